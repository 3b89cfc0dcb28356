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
        val txtResendSms = ctx.getString(R.string.txt_resend_sms)
        val txtSave = ctx.getString(R.string.txt_saveForDial)
        val txtCpy = ctx.getString(R.string.txt_cpy)

        val items = arrayOf<CharSequence>(txtResendSms, txtSave, txtCpy)

        // Item order defines the indices 0, 1 and 2 handled by RecentCallMenuListener.
        AlertDialog.Builder(ctx)
            .setTitle(this.call.name)
            .setItems(items, RecentCallMenuListener(this.adapter, this.call, this.position))
            .show()
        // Returning true consumes the press, so no ordinary click follows.
        return true
    }
}
