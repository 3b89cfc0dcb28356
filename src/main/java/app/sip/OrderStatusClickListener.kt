/*
 * Routes a click on the order status screen to one of three actions chosen by kind: 0 asks for
 * logout confirmation in a dialog, 1 restarts the screen from its own intent, and any other value
 * opens the invoice page. The listener reads the screen's strings, intent, reload flag and invoice
 * URL only when clicked, so the outcome follows the screen's state at that moment.
 */
package app.sip

import android.content.Intent
import android.view.View
import app.clicks.AudioRouteSelector
import app.ui.calls.DismissListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melnerio.R
import com.melnerio.ui.OrderStatus
import com.melnerio.ui.WebPageView
import logging.AppLogger

class OrderStatusClickListener(
    @JvmField val status: OrderStatus,
    @JvmField val kind: Int
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        // kind is fixed at construction, so one listener always performs the same action; for
        // example, kind 5 falls through to the invoice branch.
        when (kind) {
            0 -> {
                // Callback code for logout button
                status.requireDialogHelper()
                val builder = MaterialAlertDialogBuilder(status)
                builder.setMessage(status.getString(R.string.log_out_confirm))
                val positiveText = status.getString(R.string.confirm_log_out)
                // The confirm button's action is handled by AudioRouteSelector, built with kind 2
                // and the screen; this branch only builds, shows and logs the dialog.
                val positiveListener = AudioRouteSelector(2, status)
                builder.setPositiveButton(positiveText, positiveListener)
                val negativeText = status.getString(R.string.cancel)
                val negativeListener = DismissListener(2)
                builder.setNegativeButton(negativeText, negativeListener)
                builder.create().show()
                status.writeLog
                AppLogger.log(status, OrderStatus::class.java, "os_logout button pressed.")
            }
            1 -> {
                // Restarts the screen when a reload is allowed
                if (status.canReload && status.intent != null) {
                    val intent = status.intent!!
                    // The flag is added to the screen's own intent, and that same intent is
                    // relaunched, after which finish() closes the current instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    status.startActivity(status.intent)
                    status.finish()
                }
            }
            else -> {
                // Opens the invoice page
                if (status.invoiceUrl != null) {
                    val intent = Intent(status, WebPageView::class.java)
                    // Passes the URL and a fixed title to WebPageView under the url and name keys.
                    intent.putExtra("url", status.invoiceUrl)
                    intent.putExtra("name", "Invoice")
                    status.startActivity(intent)
                    status.writeLog
                    AppLogger.log(
                        status,
                        OrderStatus::class.java,
                        "os_invoice button pressed, invoice url: " + status.invoiceUrl
                    )
                }
            }
        }
    }
}
