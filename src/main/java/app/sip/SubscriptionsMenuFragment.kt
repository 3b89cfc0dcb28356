/*
 * Shows a more-menu RecyclerView and a subscriptions ListView, both rebuilt from JSON cached in
 * SharedPreferences and driven by an activity-scoped MainActivityViewModel. Attaching builds a
 * context wrapper and a lazily created FragmentComponentManager, then fills the managers once from
 * the generated component. onCreateView binds the two lists and hooks updates to them from the
 * view model's LiveData and from a static Handler on MoreMenuFragment, which onDestroyView clears.
 * Each onResume asks the view model for data and rebuilds both lists from the cache.
 */
package app.sip

import app.ui.calls.MainListAdapter
import app.ui.calls.SubscriptionsAdapter
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import fragments.MoreMenuFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnerio.R
import com.melnerio.managers.ManageMoreMenu
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.managers.ManageSubscriptions
import com.melnerio.managers.ManageUI
import com.melnerio.model.MoreMenuClass
import com.melnerio.model.Subscription
import com.melnerio.tools.BaseClass
import com.melnerio.ui.MainActivity
import com.melnerio.ui.viewmodels.MainActivityViewModel
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import databinding.SubscriptionsMenuBinding
import di.FragmentComponentImpl
import app.login.Injectable

/**
 * Both onAttach overloads run ensureComponentManager and initInjection; the componentContext null
 * check and the injected flag make every call after the first a no-op.
 */
class SubscriptionsMenuFragment : Fragment(), Injectable, GeneratedComponentManager<Any> {
    /**
     * Set in initInjection from the singleton component; baseClass, by contrast, is a fresh
     * BaseClass.
     */
    lateinit var UIManager: ManageUI
    lateinit var baseClass: BaseClass
    /**
     * Created once by ensureComponentManager and handed out by getContext and by Hilt's attach
     * check.
     */
    private var componentContext: Context? = null
    private var disableGetContextFix = false
    /**
     * Volatile so the unlocked null check in generatedComponent sees a manager that another thread
     * published.
     */
    @Volatile private var componentManager: FragmentComponentManager? = null
    private val componentLock = Any()
    private var injected = false
    /**
     * Activity-scoped, so this fragment shares the instance with MainActivity and its other
     * fragments.
     */
    private val viewModel: MainActivityViewModel by activityViewModels()
    private lateinit var moreMenuManager: ManageMoreMenu
    private lateinit var subscriptionsManager: ManageSubscriptions

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // androidx Fragment.onAttach(Context) dispatches to onAttach(Activity) when the host has
        // an activity, so these calls usually find the work already done.
        ensureComponentManager()
        initInjection()
        this.mContext = context
        // Throws ClassCastException if the host is anything other than MainActivity.
        this.mActivity = context as MainActivity
    }

    private lateinit var mContext: Context
    private lateinit var mActivity: MainActivity
    private var binding: SubscriptionsMenuBinding? = null
    private lateinit var subscriptionLV: ListView
    private lateinit var moreMenuLV: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_subscriptions_menu, container, false)
        // Tracks which lookup failed for the exception below: it stays more_menu_list unless that
        // view is found and subscriptions is not.
        var missingId = R.id.more_menu_list
        val moreMenuList = view.findViewById<RecyclerView>(R.id.more_menu_list)
        if (moreMenuList != null) {
            // Assumes the layout root is a NestedScrollView; any other root throws
            // ClassCastException here.
            val root = view as NestedScrollView
            val subscriptions = view.findViewById<ListView>(R.id.subscriptions)
            if (subscriptions != null) {
                binding = SubscriptionsMenuBinding(root, moreMenuList, subscriptions)
                subscriptionLV = binding!!.subscriptions
                moreMenuLV = binding!!.moreMenuList
                ManageUI.showOnBoardingTips(
                    requireActivity(),
                    "more_menu",
                    (getRequiredContext() as MainActivity).parentContainer,
                )

                // Bound to viewLifecycleOwner, so both observers are removed when the view is
                // destroyed; argument 1 serves the more menu and 0 the subscriptions.
                viewModel.moreMenuLiveData.observe(viewLifecycleOwner, Observer(MoreMenuUpdater(this, 1)))
                viewModel.subscriptionsLiveData.observe(viewLifecycleOwner, Observer(MoreMenuUpdater(this, 0)))
                // ApiCalls' messages: 8 rebuilds the subscriptions, any other the more menu.
                MoreMenuFragment.handler = Handler(Looper.getMainLooper()) { msg ->
                    MoreMenuUpdater(this, if (msg.what == 8) 0 else 1).invoke(msg.obj)
                    // Returning true marks the message as handled.
                    true
                }
                return root
            }
            missingId = R.id.subscriptions
        }
        // For example, if only the subscriptions ListView is absent, the message names the
        // subscriptions resource.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the static handler no longer refers to this fragment once its views are gone.
        MoreMenuFragment.handler = null
    }

    override fun onResume() {
        super.onResume()
        // Extra pages are requested only with a session id; the lists are then rebuilt from
        // whatever is cached before refreshData runs.
        val sessionID = baseClass.sessionId
        if (sessionID != null) {
            viewModel.loadMorePages(getRequiredContext(), sessionID)
        }
        this.setupSubscriptions()
        this.setupMoreMenu()
        viewModel.refreshData(getRequiredContext())
    }

    /**
     * Builds the more-menu list from the cached JSON and wires the adapter.
     */
    fun setupMoreMenu() {
        if (this.isDetached) return
        val prefs = moreMenuManager.preferences
        // With no stored value the default "" makes Gson return null, so the loop is skipped and
        // only the fixed entries below are added.
        val jsonString = prefs.getString("more_menu_list", "")
        val jsonData = Gson().fromJson<Array<MoreMenuClass>?>(
            jsonString,
            object : TypeToken<Array<MoreMenuClass>>() {}.type,
        )
        val requiredContext = this.getRequiredContext()

        val moreMenuList = ArrayList<MoreMenuClass>()
        // Last section position seen; a header row is inserted each time an item's position rises
        // above it.
        var currentPosition = 0
        jsonData?.forEach { item ->
            val hasSectionHeader: Boolean
            // Example: positions 1, 1, 2 give header 1, item, item, header 2, item; an item whose
            // position is not higher (including 0) gets no header row and hasSectionHeader true.
            if (item.position > currentPosition) {
                currentPosition = item.position
                moreMenuList.add(MoreMenuClass(currentPosition, item.header))
                // False only for the first item of a section whose header is null.
                hasSectionHeader = item.header != null
            } else {
                hasSectionHeader = true
            }
            moreMenuList.add(
                MoreMenuClass(
                    item.badgeCount,
                    item.position,
                    item.name,
                    item.subtitle,
                    item.type,
                    hasSectionHeader,
                ).apply { url = item.url },
            )
        }

        // Fixed section 99 with a null header, appended after all cached items.
        moreMenuList.add(MoreMenuClass(99, null))
        // Ends up true only when the phone is capable and notification_displayed is still false;
        // that gives a badge count of 1 on the offline-calling entry, otherwise 0.
        val isOfflineCallsAvailable = !ManageOfflineCalls.isPhoneCapable(requiredContext).let { isPhoneCapable ->
            if (!isPhoneCapable) return@let true
            val prefs = requiredContext.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
            prefs.getBoolean("notification_displayed", false)
        }
        moreMenuList.add(
            MoreMenuClass(
                if (isOfflineCallsAvailable) 1 else 0,
                99,
                requiredContext.getString(R.string.offline_calling),
                "",
                "settings",
                false,
            ),
        )
        moreMenuList.add(
            MoreMenuClass(0, 99, requiredContext.getString(R.string.log_out), "", "log_out", true),
        )

        // A new adapter replaces the old one on every call, so repeated onResume calls do not
        // stack entries.
        this.moreMenuLV.adapter = MainListAdapter(this.mActivity, moreMenuList)
        this.moreMenuLV.layoutManager = LinearLayoutManager(requireContext())
        // The list sits inside the NestedScrollView root, which does the scrolling.
        this.moreMenuLV.isNestedScrollingEnabled = false
    }

    fun setupSubscriptions() {
        if (this.isDetached) return
        val requiredContext = getRequiredContext()
        // Mode 0 is MODE_PRIVATE.
        val prefs = requiredContext.getSharedPreferences("customer_subscriptions", 0)
        val string = prefs.getString("customer_subscriptions_result", "")
        // A missing or empty value yields null and returns early, leaving any previous adapter in
        // place.
        val subscriptions = Gson().fromJson<Array<Subscription>?>(
            string,
            object : TypeToken<Array<Subscription>>() {}.type,
        ) ?: return
        this.subscriptionLV.adapter = SubscriptionsAdapter(
            requiredContext,
            arrayListOf(*subscriptions),
        )
        ManageUI.setListViewHeightToContent(this.subscriptionLV)
    }

    /**
     * Wraps the default factory through Hilt's fragment factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Returns the context stored in onAttach; calling it before attach throws
     * UninitializedPropertyAccessException.
     */
    private fun getRequiredContext(): Context = this.mContext

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = componentContext
        // Passes when no wrapper exists yet or the wrapper's activity is this one; otherwise
        // throws IllegalStateException.
        Preconditions.checkState(
            contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments " +
                "should not be retained.",
        )
        ensureComponentManager()
        initInjection()
    }

    private fun ensureComponentManager() {
        if (componentContext == null) {
            // Uses super.getContext() because the overridden getContext returns this wrapper.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    private fun initInjection() {
        if (!injected) {
            injected = true
            // Both casts throw ClassCastException if the generated component is of another type.
            val hiltGeneratedFragmentComponent =
                generatedComponent() as SubscriptionsMenuInjector
            val entryPoint = hiltGeneratedFragmentComponent as FragmentComponentImpl
            val appComponent = entryPoint.singletonComponent
            appComponent.applicationContext()
            // Only moreMenuManager comes from a provider; subscriptionsManager and baseClass are
            // built directly.
            this.moreMenuManager = appComponent.manageMoreMenuProvider.get()
            this.subscriptionsManager = ManageSubscriptions()
            this.UIManager = appComponent.manageUI()
            this.baseClass = BaseClass()
        }
    }

    override fun getContext(): Context? {
        // Returns null only before attach, unless the get-context fix is disabled; otherwise always
        // the wrapper.
        return if (super.getContext() == null && !disableGetContextFix) {
            null
        } else {
            // Builds the wrapper lazily when getContext is reached before onAttach has run.
            ensureComponentManager()
            componentContext
        }
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val wrappedInflater = super.onGetLayoutInflater(savedInstanceState)
        // Clones the inflater so views inflated for this fragment get the component context
        // wrapper.
        return wrappedInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(wrappedInflater, this),
        )
    }

    override fun generatedComponent(): Any {
        // Double-checked locking: the second null check inside the lock keeps two threads from
        // each creating a manager.
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Left empty; injection happens in initInjection.
     */
    override fun inject() {}
}
