package app.sip

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.analytics.GtmUtils
import app.login.DraggableScreen
import app.billing.ActivityComponentHolder
import app.lambdas.CallbackLambda
import dagger.hilt.internal.GeneratedComponentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.databinding.RechargeWebBinding
import logging.AppLogger
import com.melnerio.R
import com.melnerio.managers.ManageMoreMenu
import com.melnerio.ui.viewmodels.RechargeViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.net.MalformedURLException
import java.net.URL
import javax.inject.Inject

/**
 * Shows the recharge page in a WebView and exposes RechargePurchaseBridge to it as "Android".
 */
@AndroidEntryPoint
class RechargeWebFragment : Fragment(), DraggableScreen {

    @Inject
    lateinit var gtmUtils: GtmUtils

    @Inject
    lateinit var moreMenu: ManageMoreMenu

    @Inject
    lateinit var writeLog: AppLogger

    lateinit var binding: RechargeWebBinding
    private lateinit var toolbar: Toolbar
    private lateinit var webView: WebView
    /**
     * Base address that handleBackPress() compares the WebView's current host against.
     */
    var currentUrl = ""
    private val items = ArrayList<Any>()

    private val viewModel: RechargeViewModel by viewModels()

    /** Takes the members from the host activity's component. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val component = ((requireActivity() as GeneratedComponentManager<*>).generatedComponent() as ActivityComponentHolder).component
        gtmUtils = component.gtmUtils()
        moreMenu = component.manageMoreMenuProvider.get()
        writeLog = component.writeLog()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RechargeWebBinding.inflate(inflater, container, false)
        webView = binding.webView
        toolbar = binding.toolbarRechargeWebview

        toolbar.setTitle(R.string.topup_credit)
        toolbar.setTitleTextAppearance(requireContext(), R.style.TextAppearance_Toolbar_Title)
        toolbar.setNavigationOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }

        // Exposed to page scripts as the global "Android". It is registered before any page loads,
        // because pages only get the interface after it is added.
        webView.addJavascriptInterface(
            RechargePurchaseBridge(this, requireActivity()),
            "Android"
        )
        FirebaseCrashlytics.getInstance()

        val sdk = Build.VERSION.SDK_INT
        val connectivityManager: ConnectivityManager = requireActivity().getSystemService(ConnectivityManager::class.java)

        // CallbackLambda kind 17 shows the recharge page while there is a network, else the message.
        // It is tied to the activity's lifecycle, not to this fragment's view.
        if (sdk >= 24) {
            viewModel.networkState.observe(requireActivity()) { CallbackLambda(17, this).invoke(it) }
        }

        return binding.root
    }

    /**
     * Handle Android back press with WebView navigation support.
     * Returns true if the back press was consumed (WebView navigation),
     * false if the fragment should close normally.
     */
    fun handleBackPress(): Boolean {
        // True when the WebView has moved to a different host than currentUrl. If either URL
        // cannot be parsed, it is treated as the same host.
        val shouldNavigateBack = try {
            val baseHost = URL(currentUrl).host
            val currentHost = URL(webView.url).host
            currentHost != baseHost
        } catch (e: MalformedURLException) {
            val context = requireContext()
            writeLog.log(context, RechargeWebFragment::class.java, "can't get host: ${e}")
            false
        }

        return when {
            // Pages on a different host go back through the WebView's own history.
            shouldNavigateBack -> {
                webView.goBack()
                true
            }
            webView.canGoBack() -> {
                // On the base host, the page's go_back() script handles the step back, and the
                // press counts as consumed whatever the script does.
                webView.loadUrl("javascript:app_buy_mobile_recharge.go_back();")
                true
            }
            else -> false
        }
    }

    /** The toolbar's navigation button: the same as a back press. */
    fun handleClick() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun onStartDragging() {}
}
