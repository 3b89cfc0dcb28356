/*
 * Handles taps on a speed dial entry in MainListAdapter. Action 0 opens SpeedDialMore with the
 * entry's fields. Action 2 starts a speed dial call through the fragment held in the adapter's
 * viewModel. Action 1, or any other value, edits the entry through ManageSpeedDials.
 */
package app.ui.calls

import android.content.Intent
import android.view.View
import app.sip.SpeedDialFragment
import app.sip.speedDialCall
import com.melnerio.managers.ManageSpeedDials
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.SpeedDialMore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpeedDialClickListener(
    val adapter: MainListAdapter,
    val item: SpeedDialClass,
    action: Int
) : View.OnClickListener {

    val action = action

    override fun onClick(v: View?) {

        when (action) {
            0 -> {
                val moreIntent =
                    Intent(adapter.context, SpeedDialMore::class.java)

                // Each field of the entry goes out as an extra, and the digit comes from
                // item.position.
                moreIntent.putExtra("digit", item.position)
                moreIntent.putExtra("name", item.name)
                moreIntent.putExtra("number", item.number)
                moreIntent.putExtra("flag", item.flag)
                moreIntent.putExtra("call_rate", item.callRate)
                moreIntent.putExtra("sms_rate", item.smsRate)
                moreIntent.putExtra("id", item.id)

                adapter.context.startActivity(moreIntent)

            }

            1 -> {

                val digit = item.position
                val name = item.name
                val number = item.number
                val context = adapter.context

                (adapter.manager as ManageSpeedDials).editSpeedDial(digit, name, number, context)

            }

            2 -> {

                // Here adapter.viewModel holds the SpeedDialFragment. speedDialCall runs in a new
                // coroutine on the main dispatcher, so onClick returns before the call runs.
                val fragment = adapter.viewModel as SpeedDialFragment
                CoroutineScope(Dispatchers.Main).launch {
                    fragment.speedDialCall(item)
                }
            }

            else -> {

                // This is identical to action 1, so unknown action values fall back to editing the
                // entry.
                val digit = item.position
                val name = item.name
                val number = item.number
                val context = adapter.context

                (adapter.manager as ManageSpeedDials).editSpeedDial(digit, name, number, context)

            }
        }
    }
}
