package app.ui.calls

import android.content.DialogInterface

/** The "no" button of the SMS menu's confirmations (0 message, 1 thread): it only closes the dialog. */
class CloseDialogListener(private val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
