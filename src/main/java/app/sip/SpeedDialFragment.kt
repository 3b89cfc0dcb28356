/*
 * Shows the speed-dial list in a RecyclerView fed by SpeedDialViewModel's LiveData, with a
 * progress overlay that is hidden on the first update. The fragment does its own Hilt-style setup.
 * onAttach wraps the context, and injectOnce then fills the managers from the singleton component
 * reached through generatedComponent. The default ViewModel factory comes from that same
 * component. onCreateView binds the required child views by hand and throws if any is absent. The
 * speedDialCall extension reads connectivity, speedDialsManager, offlineCallsManager and useful,
 * so injection must have run first.
 */
package app.sip

import app.ui.calls.MainListAdapter
import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bindings.SpeedDialBinding
import com.melnerio.R
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.managers.ManageSpeedDials
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import app.billing.ConnectivityChecker
import app.billing.SessionHelper
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import di.FragmentComponentImpl
import javax.inject.Inject
import app.login.Injectable

class SpeedDialFragment : Fragment(), Injectable, GeneratedComponentManager<Any> {

    /**
     * injectOnce assigns these fields directly; inject() below is empty.
     */
    @Inject
    lateinit var connectivity: ConnectivityChecker

    @Inject
    lateinit var speedDialsManager: ManageSpeedDials

    @Inject
    lateinit var offlineCallsManager: ManageOfflineCalls

    @Inject
    lateinit var useful: SessionHelper


    private var _binding: SpeedDialBinding? = null
    private val binding: SpeedDialBinding
        get() = _binding!!

    val viewModel: SpeedDialViewModel by viewModels()
    var progressBarContainer: RelativeLayout? = null
    lateinit var toolbar: Toolbar

    /**
     * Activity overload. It checks that any re-attach uses the same activity as the wrapped
     * context, because the wrapper from the first attach is kept.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextLocal = chainedContext
        check(contextLocal == null || FragmentComponentManager.findActivity(contextLocal) === activity) {
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        }
        initContext()
        injectOnce()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContext()
        injectOnce()
    }

    /**
     * Inflaters cloned here use the component-aware context wrapper, so views inflated by this
     * fragment see the wrapped context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val original = super.onGetLayoutInflater(savedInstanceState)
        return original.cloneInContext(
            FragmentComponentManager.createContextWrapper(original, this)
        )
    }

    /**
     * The wrapper is created only once, and later attaches reuse it. contextFromActivity records
     * whether the get-context fix is disabled, which decides getContext's result after detach.
     */
    private fun initContext() {
        if (chainedContext == null) {
            chainedContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            contextFromActivity = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * Returns null once the fragment is detached, unless the fix is disabled. In that case the
     * wrapper from the first attach keeps being returned.
     */
    override fun getContext(): Context? {
        return if (super.getContext() == null && !contextFromActivity) {
            null
        } else {
            initContext()
            chainedContext
        }
    }

    /**
     * Both onAttach overloads call this, and both can run for a single attach. The injected flag
     * makes sure the assignments happen only once per fragment instance.
     */
    private fun injectOnce() {
        if (!injected) {
            injected = true
            val component = generatedComponent()
            // The component must implement both SpeedDialFragmentInjector and FragmentComponentImpl, or these
            // casts throw ClassCastException.
            val appComponent = (((component as SpeedDialFragmentInjector) as FragmentComponentImpl).singletonComponent)
            this.connectivity = appComponent.connectivity()
            appComponent.gtmUtils()
            this.speedDialsManager = appComponent.speedDialsManager()
            this.offlineCallsManager = appComponent.offlineCallsManager()
            this.useful = appComponent.useful()
        }
    }

    /**
     * Builds the factory through the singleton component, wrapping the fragment's default factory.
     * by viewModels() reads it lazily when viewModel is first accessed.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ((generatedComponent() as SpeedDialFragmentInjector) as FragmentComponentImpl).singletonComponent.viewModelFactory(DefaultViewModelFactories.getFragmentFactory(
            this,
            super.defaultViewModelProviderFactory
        ))

    /**
     * Double-checked lazy creation: the volatile field and the lock ensure there is a single
     * FragmentComponentManager even under concurrent calls.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    override fun inject() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_speed_dials, container, false)

        // Bind the required child views; the id looked up last names the missing one
        var id = R.id.main_sd_list
        val mainSdList = view.findViewById<RecyclerView>(id)
        if (mainSdList != null) {
            id = R.id.my_toolbar
            val myToolbar = view.findViewById<Toolbar>(id)
            if (myToolbar != null) {
                // For example, a layout that lacks sd_progress_bar passes the first two checks and
                // leaves id at R.id.sd_progress_bar, so the throw at the end reports that resource
                // name.
                id = R.id.sd_progress_bar
                if (view.findViewById<ContentLoadingProgressBar>(id) != null) {
                    id = R.id.sd_progress_bar_container
                    val sdProgressBarContainer = view.findViewById<RelativeLayout>(id)
                    if (sdProgressBarContainer != null) {
                        // The inflated root is cast to RelativeLayout and passed twice to the
                        // binding; a root of any other type throws ClassCastException.
                        val speedDialRoot = view as RelativeLayout
                        _binding = SpeedDialBinding(
                            speedDialRoot,
                            mainSdList,
                            myToolbar,
                            sdProgressBarContainer,
                            speedDialRoot
                        )
                        val root = binding.root

                        speedDialsLV = binding.mainSdList
                        progressBarContainer = binding.sdProgressBarContainer
                        toolbar = binding.myToolbar

                        toolbar.setTitle(R.string.title_speed_dials)
                        toolbar.setTitleTextAppearance(requireContext(), R.style.ToolbarTitleText)

                        // The binding does not hold the progress bar, so it is looked up again
                        // here to tint its spinner dark gray.
                        root.findViewById<ContentLoadingProgressBar>(R.id.sd_progress_bar)
                            .indeterminateDrawable.setColorFilter(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.dark_gray
                                ),
                                PorterDuff.Mode.SRC_IN
                            )

                        // A fresh list is created for each view and handed to the adapter. The
                        // observer below clears and refills this same instance rather than
                        // replacing it.
                        speedDialItems = ArrayList<SpeedDialClass>()
                        speedDialsAdapter = MainListAdapter(requireContext(), speedDialItems, this)

                        speedDialsLV.setHasFixedSize(true)
                        val layoutManager = LinearLayoutManager(activity)
                        speedDialsLV.setLayoutManager(layoutManager)
                        speedDialsLV.addItemDecoration(
                            DividerItemDecoration(
                                requireActivity(),
                                layoutManager.getOrientation()
                            )
                        )
                        speedDialsLV.setAdapter(speedDialsAdapter)

                        // Observed with the view lifecycle owner, so a recreated view registers
                        // its own observer. Every emission replaces the whole list and redraws all
                        // rows.
                        viewModel.speedDialsLiveData.observe(
                            getViewLifecycleOwner()
                        ) { groupItems ->
                            progressBarContainer?.setVisibility(View.GONE)
                            speedDialItems.clear()
                            speedDialItems.addAll(groupItems)
                            speedDialsAdapter.notifyDataSetChanged()
                        }
                        return root
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    private var chainedContext: Context? = null
    private var contextFromActivity = false
    @Volatile
    private var componentManager: FragmentComponentManager? = null
    private val componentManagerLock = Any()
    private var injected = false

    /**
     * Set in onCreateView; reading it before the view is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var speedDialsAdapter: MainListAdapter
    /**
     * List of objects loaded into the adapter
     */
    var speedDialItems: ArrayList<SpeedDialClass> = ArrayList<SpeedDialClass>()

    /**
     * Instance of speed-dials recycler view
     */
    lateinit var speedDialsLV: RecyclerView
        /**
         * Writable only inside this class, where onCreateView assigns it from the binding.
         */
        private set
}
