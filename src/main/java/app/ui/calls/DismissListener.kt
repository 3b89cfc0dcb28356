package app.ui.calls

import android.content.DialogInterface

/**
 * Negative button of a confirmation dialog: closes the dialog and does nothing else. Kind 2 is the
 * logout confirmation of OrderStatus (OrderStatusClickListener kind 0).
 */
class DismissListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
