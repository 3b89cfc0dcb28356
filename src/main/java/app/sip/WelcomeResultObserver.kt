/*
 * Turns values pushed into the Welcome screen into navigation, purchase checks and order handling.
 * Three int observers behave identically, each running a purchase check on the value 1. A state
 * observer routes to MainActivity, to OrderStatus with the pending order, or back to the welcome
 * buttons, and hides the spinner in every case. Order results are saved through SessionHelper, and
 * successful or pending ones open OrderStatus, with analytics tracked on a detached IO coroutine
 * through trackOrderGtm. Unsent tokens are resent on IO through sendPurchaseTokens, which creates
 * one order per token.
 */
package app.sip

import android.content.Intent
import android.view.View
import app.billing.SessionHelper
import com.melnerio.model.PurchaseTokenObject
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.ui.InAppPurchaseActivity
import com.melnerio.ui.MainActivity
import com.melnerio.ui.OrderStatus
import com.melnerio.ui.Welcome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WelcomeResultObserver(
    private val activity: Welcome
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        if (value == 1) {
            activity.useful.checkPurchases(activity)
        }
    }
}

/**
 * Behaves exactly like WelcomeResultObserver.
 */
class WelcomeResultObserver2(
    private val activity: Welcome
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        if (value == 1) {
            activity.useful.checkPurchases(activity)
        }
    }
}

/**
 * Also behaves exactly like WelcomeResultObserver.
 */
class WelcomeResultObserver3(
    private val activity: Welcome
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        if (value == 1) {
            activity.useful.checkPurchases(activity)
        }
    }
}

class WelcomeStateObserver(
    private val activity: Welcome
) : (Pair<String, String?>) -> Unit {
    override fun invoke(stateAndData: Pair<String, String?>) {
        val state = stateAndData.first
        val data = stateAndData.second
        // The Welcome screen is finished after either navigation, so it does not stay behind the
        // new screen.
        if (state == "has_pin") {
            val intent = Intent(activity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivity(intent)
            activity.finish()
        } else if (state == "pending_order") {
            val intent = Intent(activity, OrderStatus::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The second element of the pair may be null and is stored as the extra unchanged.
            intent.putExtra("pending_order", data)
            activity.startActivity(intent)
            activity.finish()
        } else {
            // Any other state, including an unknown one, reloads the welcome buttons with true.
            activity.loadWelcomeButtons(true)
        }
        // The spinner is hidden even after finish(), because the view still exists until the
        // activity is destroyed.
        activity.spinner.visibility = View.GONE
    }
}

class WelcomeOrderObserver(
    private val activity: Welcome
) : (ResultCreateGoogleOrder?) -> Unit {
    override fun invoke(result: ResultCreateGoogleOrder?) {
        if (result != null) {
            if (result.status == "successful") {
                SessionHelper.savePendingOrder(result, activity)
                // Tracking is launched without being awaited and uses a scope with no parent, so
                // it keeps running after OrderStatus opens.
                CoroutineScope(Dispatchers.IO).launch {
                    trackOrderGtm(activity, result)
                }
                activity.writeLog.log(
                    activity,
                    MainActivity::class.java,
                    "observeBackendResponse: Response is successful ${result.toString()}"
                )
                SessionHelper.savePendingOrder(result, activity)
                activity.startActivity(Intent(activity, OrderStatus::class.java))
            } else if (result.status == "pending") {
                SessionHelper.savePendingOrder(result, activity)
                activity.startActivity(Intent(activity, OrderStatus::class.java))
                activity.writeLog.log(
                    activity,
                    InAppPurchaseActivity::class.java,
                    "observeBackendResponse: Response not null and status ${result.status}"
                )
            } else if (result.status == "failed") {
                // Billing info is cleared only on this exact message, and this screen shows no
                // toast for a failure.
                if (result.message == "Invalid customer info") {
                    SessionHelper.clearBillingInfo(activity)
                }
                activity.writeLog.log(
                    activity,
                    MainActivity::class.java,
                    "observeBackendResponse: Response not null and status ${result.status}, ${result.message}"
                )
            }
        } else {
            activity.writeLog.log(activity, MainActivity::class.java, "observeBackendResponse: Response is null")
        }
    }
}

class WelcomeUnsentPurchasesObserver(
    private val activity: Welcome
) : (List<PurchaseTokenObject>?) -> Unit {
    override fun invoke(tokens: List<PurchaseTokenObject>?) {
        // The list is skipped when null or empty, and the resend runs on IO without being awaited.
        if (!tokens.isNullOrEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                sendPurchaseTokens(tokens, activity)
            }
        }
    }
}
