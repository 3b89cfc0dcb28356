/*
 * Runs one of several callback bodies, chosen by the kind code, so one class can serve as the
 * observer or mapper for several screens. It handles a purchase order result, a speed-dial name
 * for the call screen, a custom message button, a contact shown on the offline-calling suggestion,
 * a plan list for the purchase view model, and a speed-dial name search. owner and payload are
 * fixed at construction, and arg arrives with each invocation. Each branch casts these three to
 * the types it expects, so a kind must be paired with matching objects.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Process
import android.util.Log
import android.view.View
import android.widget.Toast
import app.actions.Action
import app.billing.SessionHelper
import com.android.billingclient.api.ProductDetails as ProductInfo
import logging.AppLogger
import app.text.StringBuilderUtil
import com.melnerio.model.ContactClass
import com.melnerio.model.CustomButton
import com.melnerio.model.CustomMessageClass
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.model.SpeedDialClass
import com.melnerio.model.VoiceProduct
import com.melnerio.ui.InAppPurchaseActivity
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MainActivity
import com.melnerio.ui.OrderStatus
import com.melnerio.ui.SuggestOfflineCalling
import com.melnerio.ui.WebPageView
import com.melnerio.ui.viewmodels.InAppPurchaseViewModel
import com.melnerio.ui.viewmodels.InCallScreenViewModel
import java.util.ArrayList
import java.util.regex.Pattern
import kotlin.jvm.internal.Lambda

/**
 * Each kind selects one branch below, and the branch casts owner, payload and arg to its own types.
 * A mismatch between kind and the objects passed in throws ClassCastException.
 */
class ResultCallback(
    val owner: Any?,
    val kind: Int,
    val payload: Any?
) : Lambda<Any?>(1), Action {

    /**
     * Kinds 5, 6, 7 and 8 return Unit, kind 9 returns a new list of VoiceProduct, and every other
     * kind falls through to the speed-dial search, which returns a name or null.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            5 -> {
                val response = arg as ResultCreateGoogleOrder?
                val activity = owner as InAppPurchaseActivity

                // Dismiss loading dialog if showing
                val dialogHolder = activity.purchaseManager
                // purchaseManager and its dialog may each be null, so both are checked before
                // dismissing; the dialog is closed before the response is even looked at.
                if (dialogHolder != null) {
                    val dialog = dialogHolder.dialog
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                }

                if (response != null) {
                    // Statuses are matched as exact strings; a response whose status is none of
                    // successful, pending or failed matches no branch, so nothing is logged and
                    // the activity stays open.
                    if (response.status == "successful") {
                        activity.stopLoading()
                        val responseStr = response.toString()
                        AppLogger.writeLog(
                            activity,
                            InAppPurchaseActivity::class.java,
                            "observeBackendResponse: Response is successful $responseStr"
                        )
                        // In this kind, payload must be a non-null String, passed on as the
                        // message id for the purchase log.
                        val messageId = payload as String
                        activity.gtmUtils.logGooglePurchase(response, activity, messageId)
                        activity.clearPurchase()
                        SessionHelper.savePendingOrder(response, activity)
                        activity.finish()
                        activity.startActivity(Intent(activity, OrderStatus::class.java))
                    } else if (response.status == "pending") {
                        // Pending takes the successful path minus the purchase log, and it stops
                        // loading after starting OrderStatus rather than before.
                        activity.clearPurchase()
                        SessionHelper.savePendingOrder(response, activity)
                        activity.finish()
                        activity.startActivity(Intent(activity, OrderStatus::class.java))
                        activity.stopLoading()
                        AppLogger.writeLog(
                            activity,
                            InAppPurchaseActivity::class.java,
                            "observeBackendResponse: Response not null and status ${response.status}"
                        )
                    } else if (response.status == "failed") {
                        // Only this exact message clears the stored purchase and billing info; any
                        // other failure keeps them and still shows the toast and closes.
                        if (response.message == "Invalid customer info") {
                            activity.clearPurchase()
                            SessionHelper.clearBillingInfo(activity)
                        }
                        activity.stopLoading()
                        AppLogger.writeLog(
                            activity,
                            InAppPurchaseActivity::class.java,
                            StringBuilderUtil.concat(
                                "observeBackendResponse: Response not null and status ",
                                response.status, ", ", response.message
                            )
                        )
                        Toast.makeText(
                            activity,
                            "Something went wrong, try again later",
                            Toast.LENGTH_LONG
                        ).show()
                        activity.finish()
                    }
                } else {
                    // A null response closes the screen with no toast and keeps the stored
                    // purchase.
                    activity.finish()
                    activity.stopLoading()
                    AppLogger.writeLog(
                        activity,
                        InAppPurchaseActivity::class.java,
                        "observeBackendResponse: Response is null"
                    )
                }
                return Unit
            }

            6 -> {
                val name = arg as String?
                Log.d("InCallScreen", "initUI: SpeedDial observer called with name: $name")
                // owner holds the dialed number, which becomes the display name when the lookup
                // finds none; for example, name null and owner 5551234 show 5551234 in both text
                // views.
                val original = owner as String?
                val displayName = if (name != null) name else original
                val activity = payload as InCallScreen
                // contact is cleared, then updated with the raw name, which may be null, not with
                // displayName.
                activity.contact.clear()
                activity.contact.update(name)
                activity.dstNumberTextView.text = original
                activity.dstNameTextView.text = displayName
                return Unit
            }

            7 -> {
                val button = arg as CustomButton
                val activity = owner as MainActivity
                val sessionHelper = activity.utilities
                val customMessage = payload as CustomMessageClass

                val sharedPreferences: SharedPreferences = sessionHelper.appContext
                    .getSharedPreferences("custom_messages", Context.MODE_PRIVATE)
                Log.d("Useful", "saveCustomMessageClicked: CustomMessage clicked ID:${customMessage.id}")
                // The message id is saved as true before the button action runs, so it is stored
                // even when the action ends the process.
                sharedPreferences.edit().putBoolean(customMessage.id, true).apply()

                // Actions are matched exactly; an unknown action leaves only the preference write.
                if (button.action == "open_url_browser") {
                    val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(button.url))
                    activity.context.startActivity(openURL)
                } else if (button.action == "open_url_webview") {
                    val openURLInWebView = Intent(activity.context, WebPageView::class.java)
                    openURLInWebView.putExtra("url", button.url)
                    openURLInWebView.putExtra("name", button.name)
                    activity.context.startActivity(openURLInWebView)
                } else if (button.action == "force_close") {
                    // The app logs out, asks for a garbage collection, then kills its own process,
                    // so the process ends here.
                    activity.utilities.logOut(activity)
                    Runtime.getRuntime().gc()
                    Process.killProcess(Process.myPid())
                }
                return Unit
            }

            8 -> {
                val contact = arg as ContactClass?
                if (contact != null) {
                    val activity = owner as SuggestOfflineCalling

                    // Ids of zero or below count as no stored contact, so no photo is loaded.
                    if (contact.id > 0) {
                        val contactsManager = activity.manageContacts
                        val contactId = contact.id
                        val imageView = activity.iconView
                        contactsManager.loadContactPhoto(contactId, imageView, true)
                    }

                    val number = payload as String?
                    if (contact.name != null) {
                        activity.nameText.text = contact.name
                        activity.numberText.text = number
                    } else {
                        activity.nameText.text = number
                        activity.numberText.visibility = View.GONE

                    }
                }
                return Unit
            }

            9 -> {
                val planItems = arg as List<ProductInfo>?
                val instance = owner as InAppPurchaseViewModel
                val selected = payload as ProductInfo?
                val productList = ArrayList<VoiceProduct>()
                // planItems must be non-null here. Each plan is wrapped with false unless it
                // equals selected; for example, three plans with the second one selected give
                // false, true, false. A null selected marks none.
                for (productInfo in planItems!!) {
                    var product = VoiceProduct(productInfo, false)
                    if (productInfo == selected) {
                        product = VoiceProduct(productInfo, true)
                    }
                    productList.add(product)
                }
                return productList
            }

            else -> {
                // getNameFromSpeedDial
                val speedDialList = arg as List<SpeedDialClass?>
                val viewModel = owner as InCallScreenViewModel
                val number = payload as String
                Log.d("InCallScreenViewModel", "getNameFromSpeedDial: SpeedDial list size is ${speedDialList.size}")
                var name: String? = null
                // When hasSpeedDials reports none, the list is not searched and null is returned.
                if (viewModel.speedDials.hasSpeedDials(viewModel.context)) {
                    // Every non-digit is stripped from the dialed number before comparing; for
                    // example, +1 (555) 010 becomes 1555010. Stored numbers are compared as they
                    // are, so they match only when saved as digits alone.
                    val pattern = Pattern.compile("[^\\d]")
                    val matcher = pattern.matcher(number)
                    val num = matcher.replaceAll("")
                    Log.d("InCallScreenViewModel", "getNameFromSpeedDial: Number is $num")
                    for (item in speedDialList) {
                        // A null entry in the list throws here.
                        val item = item!!
                        Log.d("InCallScreenViewModel", "getNameFromSpeedDial: SpeedDialItem number is: ${item.number}")
                        // The first equal entry wins and stops the loop, so later duplicates are
                        // never used.
                        if (num == item.number) {
                            Log.d("InCallScreenViewModel", "getNameFromSpeedDial: Name from SpeedDial is ${item.name}")
                            name = item.name
                            break
                        }
                    }
                }
                return name
            }
        }
    }
}
