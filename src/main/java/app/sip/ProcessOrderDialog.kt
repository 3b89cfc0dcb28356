/*
 * Builds a progress dialog the user cannot dismiss and stores it in the host
 * InAppPurchaseActivity's purchaseManager.dialog.
 */
package app.sip

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melnerio.R
import com.melnerio.ui.InAppPurchaseActivity

/** The order-in-progress dialog of InAppPurchaseActivity; it cannot be cancelled by the user. */
class ProcessOrderDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        // Each call builds a new dialog, which replaces the stored one; a host of another type, or
        // one without a purchaseManager, gets nothing stored.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.process_order_title)
            .setMessage(R.string.process_order_message)
            .setView(ProgressBar(requireContext()))
            .create()
        (activity as? InAppPurchaseActivity)?.purchaseManager?.dialog = dialog
        return dialog
    }
}
