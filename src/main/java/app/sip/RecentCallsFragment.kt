/*
 * Shows recent calls in a RecyclerView and swaps it for an empty-state text whenever the view
 * model's data has no rows. It also holds Hilt's fragment wiring: a lazily built component
 * manager, a context wrapper created on attach and reused by getContext() and the layout inflater,
 * and a one-time injection step guarded by the injected flag. Attach runs before onCreateView, so
 * the wrapped context already exists when views are inflated and bound.
 */
package app.sip

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.RecentCallsBinding
import app.ui.calls.RecentCallsAdapter
import app.lambdas.CallbackLambda
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import app.login.DraggableScreen
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import com.melnerio.R
import com.melnerio.model.RecentCall
import com.melnerio.ui.viewmodels.RecentCallsViewModel
import di.FragmentComponentImpl

/**
 * Displays a list of recent phone calls.
 */
class RecentCallsFragment : Fragment(), DraggableScreen, GeneratedComponentManager<Any> {

    /**
     * Created once on first need from the base context, then reused by getContext() and the attach
     * callbacks.
     */
    private var componentContext: Context? = null
    /**
     * Read once when the context wrapper is built; when true, getContext() keeps returning the
     * wrapper even after the base context has gone.
     */
    private var disableGetContextFix = false
    /**
     * Volatile so the unlocked null check in generatedComponent() sees a manager another thread
     * wrote under the lock.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null
    private val componentManagerLock = Any()
    /**
     * Set on the first attach so the injection step runs once per instance, even if both onAttach
     * overloads fire.
     */
    private var injected = false
    private var binding: RecentCallsBinding? = null
    lateinit var recentCallsAdapter: RecentCallsAdapter
    private var recentCalls: ArrayList<RecentCall> = ArrayList()
    lateinit var toolbar: Toolbar
    lateinit var recentCallsLV: RecyclerView
    lateinit var emptyView: View
    private val viewModel: RecentCallsViewModel by viewModels()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val context = componentContext
        // A repeat attach must come from the activity the existing wrapper was built on, because
        // the wrapper is never rebuilt once set; a different activity fails this check.
        Preconditions.checkState(
            context == null || FragmentComponentManager.findActivity(context) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initializeComponentContext()
        if (!injected) {
            injected = true
            (generatedComponent() as RecentCallsInjector as FragmentComponentImpl).singletonComponent.gtmUtils()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initializeComponentContext()
        if (!injected) {
            injected = true
            (generatedComponent() as RecentCallsInjector as FragmentComponentImpl).singletonComponent.gtmUtils()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                   savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recent_calls, container, false)
        // Tracks which lookup is in progress so the exception below names the first view not
        // found; for example, a layout with the empty text but no toolbar reports my_toolbar.
        var missingId = R.id.empty
        val emptyText = view.findViewById<View>(R.id.empty) as TextView?
        if (emptyText != null) {
            missingId = R.id.my_toolbar
            val myToolbar = view.findViewById<View>(R.id.my_toolbar) as Toolbar?
            if (myToolbar != null) {
                missingId = R.id.recent_calls_list
                val callsList = view.findViewById<View>(R.id.recent_calls_list) as RecyclerView?
                if (callsList != null) {
                    val layout = view as RelativeLayout
                    binding = RecentCallsBinding(layout, emptyText, myToolbar, callsList, 24)

                    emptyView = binding!!.empty as TextView
                    recentCallsLV = binding!!.recentCallsList as RecyclerView
                    toolbar = binding!!.myToolbar as Toolbar
                    toolbar.setTitle(R.string.recent_calls)
                    // Applies the title text appearance
                    toolbar.setTitleTextAppearance(requireContext(), R.style.white_toolbar_title)
                    // Each new view gets a fresh list, and the adapter is built around it.
                    recentCalls = ArrayList()
                    recentCallsAdapter = RecentCallsAdapter(requireActivity(), recentCalls)
                    // Declares that the list's own size doesn't depend on its contents, so item
                    // changes don't force a relayout of the RecyclerView itself.
                    recentCallsLV.setHasFixedSize(true)
                    val linearLayoutManager = LinearLayoutManager(activity)
                    recentCallsLV.layoutManager = linearLayoutManager
                    val dividerItemDecoration = DividerItemDecoration(
                        recentCallsLV.context, linearLayoutManager.orientation
                    )
                    recentCallsLV.addItemDecoration(dividerItemDecoration)
                    // The observer below is tied to viewLifecycleOwner, so it stops when this view
                    // is destroyed and a new view observes again.
                    recentCallsLV.adapter = recentCallsAdapter
                    // Empty data shows the empty text and hides the list, and otherwise the reverse.
                    viewModel.callsLiveData.observe(viewLifecycleOwner) { callsData ->
                        if (callsData.data.isEmpty()) {
                            emptyView.visibility = View.VISIBLE
                            recentCallsLV.visibility = View.GONE
                        }
                        else {
                            emptyView.visibility = View.GONE
                            recentCallsLV.visibility = View.VISIBLE
                        }
                        // CallbackLambda 16 hands the rows to the adapter.
                        CallbackLambda(16, this).invoke(callsData.data)
                    }
                    return layout
                }
            }
        }
        // getResourceName gives the id's package:type/name form for the message.
        val message = "Missing required view with ID: " + view.resources.getResourceName(missingId)
        throw NullPointerException(message)
    }

    /**
     * The inflater is cloned around Hilt's fragment context wrapper, so views inflated by this fragment get that
     * context instead of the plain one.
     */
    override fun onGetLayoutInflater(bundle: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(bundle)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    fun initializeComponentContext() {
        // Builds the wrapper only on the first call; later calls from onAttach or getContext()
        // reuse it.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun generatedComponent(): Any {
        // Double-checked locking: the outer check skips the lock once a manager exists, and the
        // inner check stops two threads that both saw null from each building one.
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    override fun onStartDragging() {
        // Nothing to do for this screen
    }

    /**
     * viewModels() uses this factory, so RecentCallsViewModel is created through Hilt's fragment
     * factory layered over the default one.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun getContext(): Context? {
        // Before attach the base context is null and this returns null; once the fix is disabled,
        // a wrapper built earlier is returned instead.
        if (super.getContext() == null && !disableGetContextFix) {
            return null
        }
        initializeComponentContext()
        return componentContext
    }
}
