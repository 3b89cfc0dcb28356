/*
 * A long press on a recent call row opens a dialog titled with the call's name and offering three
 * actions. The chosen index goes to RecentCallMenuListener, which is built with the same adapter,
 * call and position.
 */
package app.ui.calls

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melnerio.R
import com.melnerio.model.RecentCall

class RecentCallLongClickListener(
    val adapter: RecentCallsAdapter,
    val call: RecentCall,
    val position: Int
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val ctx = this.adapter.context
        val txtDelete = ctx.getString(R.string.delete)
        val txtDeleteAsk = ctx.getString(R.string.txtDeleteRecent)
        val txtCpy = ctx.getString(R.string.txt_cpy)

        val items = arrayOf<CharSequence>(txtDelete, txtDeleteAsk, txtCpy)

        // Item order defines the indices 0, 1 and 2 handled by RecentCallMenuListener: delete,
        // delete after a question, copy.
        AlertDialog.Builder(ctx)
            .setTitle(this.call.name)
            .setItems(items, RecentCallMenuListener(this.adapter, this.call, this.position))
            .show()
        // Returning true consumes the long press, so the row's normal click does not also fire.
        return true
    }
}
