/*
 * Carries out the action picked from a recent call's long-press menu. Index 0 deletes the call at
 * once, index 1 asks for confirmation first, and index 2 copies the number. Any other index does
 * nothing.
 */
package app.ui.calls

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.melnerio.R
import com.melnerio.model.RecentCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecentCallMenuListener(
    val adapter: RecentCallsAdapter,
    val call: RecentCall,
    val position: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                val viewModel = this.adapter.viewModel
                val id = this.call.id
                // The two deletes run as separate IO coroutines with no ordering between them, and
                // both run independently of the list update below, which happens at once.
                CoroutineScope(Dispatchers.IO).launch { viewModel.deleteRecentCall(id) }
                CoroutineScope(Dispatchers.IO).launch { viewModel.deleteCallDetails(id) }
                // position was captured when the listener was built and must still index
                // calls. A null list throws here.
                this.adapter.calls!!.removeAt(this.position)
                // A full data refresh rebinds every row, so listeners built later carry positions
                // that match the shortened list.
                this.adapter.notifyDataSetChanged()
            }
            // On confirmation, the same adapter, call and position are handed to
            // DeleteRecentCallConfirmListener; choosing no goes to DeleteRecentCallDialogListener.
            1 -> {
                val ctx = this.adapter.context
                val txt = ctx.getString(R.string.txtDeleteRecent)
                AlertDialog.Builder(ctx)
                    .setMessage(txt)
                    .setPositiveButton(ctx.getText(R.string.txt_yes), DeleteRecentCallConfirmListener(this.adapter, this.call, this.position))
                    .setNegativeButton(ctx.getText(R.string.txt_no), DeleteRecentCallDialogListener())
                    .show()
            }
            2 -> {
                val clipboardText = this.call.number
                val ctx = this.adapter.context
                val txt = ctx.getString(R.string.callTimesDialog)

                val clipboardManager = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip's content is the call's number, and the callTimesDialog string is only
                // the clip's label.
                val clipData = ClipData.newPlainText(txt, clipboardText)
                clipboardManager.setPrimaryClip(clipData)

                Toast.makeText(ctx, ctx.getString(R.string.txt_cpied_to_clip), Toast.LENGTH_LONG).show()
            }
        }
    }
}
