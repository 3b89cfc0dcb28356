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
import callbacks.FragmentListener
import com.melnerio.R
import com.melnerio.ui.viewmodels.RecentCallsViewModel
import di.FragmentComponentImpl

/**
 * Displays a list of recent phone calls.
 */
class RecentCallsFragment : r0.v_2(), FragmentListener, F7.b_2 {

    /**
     * Created once on first need from the base context, then reused by p() and the attach
     * callbacks.
     */
    private var componentContext: D7.j? = null
    private var disableGetContextFix = false
    @Volatile
    private var componentManager: D7.f_2? = null
    private val componentManagerLock = Any()
    private var injected = false
    private var binding: RecentCallsBinding? = null
    lateinit var recentCallsAdapter: RecentCallsAdapter
    private var recentCalls: ArrayList<Any> = ArrayList()
    lateinit var toolbar: Toolbar
    lateinit var recentCallsLV: RecyclerView
    lateinit var emptyView: View
    private val viewModel: RecentCallsViewModel by viewModels()

    /**
     * Both attach callbacks can run. The injected flag limits dependency injection to one time per
     * fragment instance.
     */
    override fun C(activity: Activity) {
        U = true
        val context = componentContext
        // Re-attaching to a different activity fails this check. Attaching again to the same one
        // passes.
        t2.d_2.b(
            context == null || D7.f_2.b(context) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initializeComponentContext()
        if (!injected) {
            injected = true
            (e() as RecentCallsInjector as FragmentComponentImpl).singletonComponent.gtmUtils()
        }
    }

    override fun D(context: Context) {
        super.D(context)
        initializeComponentContext()
        if (!injected) {
            injected = true
            (e() as RecentCallsInjector as FragmentComponentImpl).singletonComponent.gtmUtils()
        }
    }

    override fun F(inflater: LayoutInflater, container: ViewGroup?,
                   savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recent_calls, container, false)
        // missingId follows each lookup in turn, so the exception names the first missing view:
        // empty text, toolbar, then list.
        var missingId = 2131231158
        val emptyText = r2.u_2.d(view, 2131231158) as TextView?
        if (emptyText != null) {
            missingId = 2131231478
            val myToolbar = r2.u_2.d(view, 2131231478) as Toolbar?
            if (myToolbar != null) {
                missingId = 2131231683
                val callsList = r2.u_2.d(view, 2131231683) as RecyclerView?
                if (callsList != null) {
                    val layout = view as RelativeLayout
                    binding = RecentCallsBinding(layout, emptyText, myToolbar, callsList, 24)

                    emptyView = binding!!.empty as TextView
                    recentCallsLV = binding!!.recentCallsList as RecyclerView
                    toolbar = binding!!.myToolbar as Toolbar
                    toolbar.setTitle(R.string.recent_calls)
                    val titleBar = toolbar
                    val context = T()
                    // Applies the title text appearance
                    titleBar.B = R.style.white_toolbar_title
                    val titleView = titleBar.r
                    titleView?.setTextAppearance(context, R.style.white_toolbar_title)
                    // A fresh list is created on every view creation, and the adapter is handed
                    // that same list object.
                    recentCalls = ArrayList()
                    recentCallsAdapter = RecentCallsAdapter(S(), recentCalls)
                    recentCallsLV.setHasFixedSize(true)
                    n()
                    val linearLayoutManager = LinearLayoutManager(1)
                    recentCallsLV.layoutManager = linearLayoutManager
                    val dividerItemDecoration = I0.k_2(
                        recentCallsLV.context, linearLayoutManager.p
                    )
                    recentCallsLV.i(dividerItemDecoration)
                    recentCallsLV.adapter = recentCallsAdapter
                    // This observer only switches visibility. Empty data shows the empty text and
                    // hides the list, and otherwise the reverse.
                    viewModel.callsLiveData.observe(u()) { callsData ->
                        if (callsData.data.isEmpty()) {
                            emptyView.visibility = View.VISIBLE
                            recentCallsLV.visibility = View.GONE
                        }
                        else {
                            emptyView.visibility = View.GONE
                            recentCallsLV.visibility = View.VISIBLE
                        }
                    }
                    return layout
                }
            }
        }
        val message = "Missing required view with ID: " + view.resources.getResourceName(missingId)
        throw NullPointerException(message)
    }

    /**
     * The inflater is cloned around a D7.j context, so views inflated by this fragment get that
     * context instead of the plain one.
     */
    override fun J(bundle: Bundle?): LayoutInflater {
        val inflater = super.J(bundle)
        return inflater.cloneInContext(D7.j(inflater, this))
    }

    fun initializeComponentContext() {
        if (componentContext == null) {
            componentContext = D7.j(super.p(), this)
            disableGetContextFix = android.support.v4.media.session.a_2.n(super.p())
        }
    }

    /**
     * Double-checked locking: the field is volatile, so the unlocked check sees a fully built
     * manager, and only one thread creates it.
     */
    override fun e(): Any {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = D7.f_2(this)
                }
            }
        }
        return componentManager!!.e()
    }

    override fun onFragmentEvent() {
        // Nothing to do for this screen
    }

    override fun j(): androidx.lifecycle.k0_2 {
        return I8.h_2.n(this, super.j())
    }

    override fun p(): Context? {
        // Before attach this returns null unless disableGetContextFix is set. Otherwise it returns
        // the component context, built on first use.
        if (super.p() == null && !disableGetContextFix) {
            return null
        }
        initializeComponentContext()
        return componentContext
    }
}
