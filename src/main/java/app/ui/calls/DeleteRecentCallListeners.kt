package app.ui.calls

import android.content.DialogInterface
import com.melnerio.model.RecentCall

/** "Yes" of the delete-call question: deletes the call as menu item 0 does. */
class DeleteRecentCallConfirmListener(
    val adapter: RecentCallsAdapter,
    val call: RecentCall,
    val position: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        RecentCallMenuListener(adapter, call, position).onClick(dialog, 0)
        dialog.dismiss()
    }
}

/** "No" of the delete-call question: closes the dialog. */
class DeleteRecentCallDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
