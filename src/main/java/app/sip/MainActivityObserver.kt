/*
 * Turns values pushed into MainActivity into calls on that activity, with each class a
 * one-argument function object that holds the activity. Provisioning state writes the shared
 * MainActivity.startupMode and checks the companion flags navigatingAway, activityAlive,
 * startedCount and enabled, so what it does depends on how those flags were set before the value
 * arrives. Backend order results are saved through SessionHelper, and a successful one is tracked
 * on a detached IO coroutine while OrderStatus opens. Unsent purchase tokens are resynced, and
 * app-update info either shows a snackbar or starts a flexible update flow.
 */
package app.sip

import android.content.Intent
import android.content.IntentSender
import android.util.Log
import android.widget.Toast
import app.billing.SessionHelper
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.melnerio.model.PurchaseResult
import com.melnerio.model.PurchaseTokenObject
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.tools.BaseClass
import com.melnerio.ui.MainActivity
import com.melnerio.ui.OrderStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Only the value 1 runs a purchase check through the activity's utilities, and every other int is
 * ignored.
 */
class MainActivityObserver(
    private val activity: MainActivity
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        if (value == 1) activity.utilities.checkPurchases(activity)
    }
}

class ProvisioningStateObserver(
    private val activity: MainActivity
) : (String) -> Unit {
    /**
     * An empty state is skipped before logging, and a state outside the four handled strings is
     * logged but changes nothing.
     */
    override fun invoke(state: String) {
        if (state.isNotEmpty()) {
            Log.d("MainActivity", "onCreate: State is $state")
            when (state) {
                "failed" -> {
                    MainActivity.startupMode = 1
                    // Dialog work is done only while the activity is alive, not navigating away
                    // and has been started at least once.
                    if (MainActivity.navigatingAway.not() && MainActivity.activityAlive &&
                        MainActivity.startedCount > 0 && !MainActivity.enabled
                    ) {
                        // Setting enabled before posting UiRunnable(activity, 1) means a second
                        // "failed" arrives while enabled is true and posts nothing, until
                        // something else resets the flag.
                        MainActivity.enabled = true
                        activity.runOnUiThread(UiRunnable(activity, 1))
                    }
                }
                "successful" -> {
                    // The "successful" state sets startupMode to 3 before the guards, so the mode
                    // changes even when SIP registration is skipped.
                    MainActivity.startupMode = 3
                    if (MainActivity.navigatingAway.not() && MainActivity.activityAlive &&
                        MainActivity.startedCount > 0
                    ) {
                        activity.registerSipAccount()
                    }
                    // The UI refresh depends only on foregroundState being 1, not on the alive and
                    // started guards above, so it can run when registration did not.
                    if (MainActivity.foregroundState == 1) {
                        activity.updateUi()
                        val data = BaseClass.pendingData
                        if (data != null) {
                            // Pending data shared through BaseClass is passed on only after
                            // updateUi has run.
                            activity.viewModel.handlePendingData(activity, data)
                        }
                    }
                }
                "session_expired",
                "unsuccessful" -> {
                    // Both states reset startupMode to 1, but only "session_expired" shows a
                    // dialog, and only under the same guards as the other branches; "unsuccessful"
                    // only changes the mode.
                    MainActivity.startupMode = 1
                    if (state == "session_expired" && MainActivity.navigatingAway.not() &&
                        MainActivity.activityAlive && MainActivity.startedCount > 0
                    ) {
                        activity.showSessionExpired()
                    }
                }
            }
        }
    }
}

class SessionExpiredObserver(
    private val activity: MainActivity
) : (Boolean) -> Unit {
    override fun invoke(expired: Boolean) {
        // A false value is ignored, and unlike the provisioning path no activity-state flags are
        // checked before showing the dialog.
        if (expired) activity.showSessionExpired()
    }
}

class CallStatusObserver(
    private val activity: MainActivity
) : (Int) -> Unit {
    override fun invoke(callStatus: Int) {
        // The call status is stored on every value, even when the activity is in the background,
        // while the UI refresh and pending-data handling wait for foregroundState 1 and a live
        // activity.
        activity.setCallStatus(callStatus)
        if (MainActivity.foregroundState == 1 && MainActivity.activityAlive) {
            activity.updateUi()
            val data = BaseClass.pendingData
            if (data != null) {
                activity.viewModel.handlePendingData(activity, data)
            }
        }
    }
}

class PendingOrderObserver(
    private val activity: MainActivity
) : (PurchaseResult?) -> Unit {
    override fun invoke(result: PurchaseResult?) {
        // A non-null result shows the same fixed dialog whatever it contains, and null shows
        // nothing.
        if (result != null) {
            activity.uiManager.customDialog(
                activity,
                "Order pending",
                "We are processing your order. We will let you know when is ready.",
                null,
                false,
                true,
                false,
                "OK",
                true
            )
        }
    }
}

class CreateOrderObserver(
    private val activity: MainActivity
) : (ResultCreateGoogleOrder?) -> Unit {
    override fun invoke(result: ResultCreateGoogleOrder?) {
        Log.d("MainActivity", "onCreate: RESULT CREATE GOOGLE ORDER CALLED")
        // The status string picks the branch, and any status other than the three listed does
        // nothing at all.
        if (result != null) {
            if (result.status == "successful") {
                activity.logWriter.log(
                    activity,
                    MainActivity::class.java,
                    "observeBackendResponse: Response is successful ${result.toString()}"
                )
                SessionHelper.savePendingOrder(result, activity)
                // Tracking runs in a new scope with no parent job and is not awaited, so
                // OrderStatus is started before tracking finishes.
                CoroutineScope(Dispatchers.IO).launch {
                    trackPurchaseOrder(activity, result)
                }
                activity.startActivity(Intent(activity, OrderStatus::class.java))
            } else if (result.status == "pending") {
                SessionHelper.savePendingOrder(result, activity)
                activity.logWriter.log(
                    activity,
                    MainActivity::class.java,
                    "observeBackendResponse: Response not null and status ${result.status}"
                )
            } else if (result.status == "failed") {
                // Billing info is cleared only on this exact message, and every failure still
                // shows the toast.
                if (result.message == "Invalid customer info") {
                    SessionHelper.clearBillingInfo(activity)
                }
                Toast.makeText(activity, "Purchase order failed!", Toast.LENGTH_SHORT).show()
                activity.logWriter.log(
                    activity,
                    MainActivity::class.java,
                    "observeBackendResponse: Response not null and status ${result.status}, ${result.message}"
                )
            }
        } else {
            activity.logWriter.log(activity, MainActivity::class.java, "observeBackendResponse: Response is null")
        }
    }
}

/**
 * Passes a list of unsent purchase tokens to syncPurchaseTokens on the activity.
 */
class UnsentPurchasesObserver(
    private val activity: MainActivity
) : (List<PurchaseTokenObject>?) -> Unit {
    override fun invoke(tokens: List<PurchaseTokenObject>?) {
        // Null or empty lists are skipped. Syncing is not awaited; it runs on the main dispatcher,
        // as sendOrderToBackend sets orderLiveData's value.
        if (!tokens.isNullOrEmpty()) {
            Log.d("MainActivity", "onCreate: Token not sent to server are: ${tokens.size}")
            CoroutineScope(Dispatchers.Main).launch {
                activity.syncPurchaseTokens(tokens)
            }
        }
    }
}

/**
 * Shows the update snackbar once the reported install is fully downloaded.
 */
class UpdateDownloadedObserver(
    private val activity: MainActivity
) : (AppUpdateInfo) -> Unit {
    override fun invoke(appUpdateInfo: AppUpdateInfo) {
        // Any other install status leaves this observer without effect.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showUpdateSnackbar()
        }
    }
}

class UpdateAvailableObserver(
    private val activity: MainActivity
) : (AppUpdateInfo) -> Unit {
    override fun invoke(appUpdateInfo: AppUpdateInfo) {
        // Both conditions must hold, so an update that allows only other update types is logged as
        // "No Update available".
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
        ) {
            Log.d("MainActivity", "Update available")
            try {
                // The update manager starts a flow at most once for the same info object, with
                // request code 155.
                activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 155)
            } catch (e: IntentSender.SendIntentException) {
                // A failed launch is only printed, and no retry is made.
                e.printStackTrace()
            }
        } else {
            Log.d("MainActivity", "No Update available")
        }
    }
}
