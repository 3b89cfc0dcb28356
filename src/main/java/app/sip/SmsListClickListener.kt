/*
 * Opens the new message screen from the message list. Mode 0 and every other mode start the same
 * NewSms activity, each through its own click method.
 */
package app.sip

import android.content.Intent
import android.view.View
import com.melnerio.ui.MainSmsList
import com.melnerio.ui.NewSms

class SmsListClickListener(
    private val list: MainSmsList,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> onClickMsgButtonCreate()
            else -> onClickFloatingARC()
        }
    }

    fun onClickMsgButtonCreate() {
        list.startActivity(Intent(list, NewSms::class.java))
    }

    fun onClickFloatingARC() {
        list.startActivity(Intent(list, NewSms::class.java))
    }
}
