/*
 * Routes clicks on the speed-dial detail screen by a fixed action code. Codes 0 and 2 log the
 * press and place a call to owner.phoneNumber through SessionHelper. Code 1 logs and opens SMS in
 * a coroutine. Code 3, or any other value, starts the offline-call flow.
 */
package app.sip

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.melnerio.ui.SpeedDialMore
import kotlinx.coroutines.launch

class SpeedDialMoreClickListener(
    private val owner: SpeedDialMore,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> { // callImg button pressed
                owner.writeLog.log(owner, SpeedDialMore::class.java, "callImg button pressed")
                owner.sessionHelper.placeCall(owner, owner.phoneNumber, "SpeedDialMore")
            }
            1 -> { // smsImg button pressed
                owner.writeLog.log(owner, SpeedDialMore::class.java, "smsImg button pressed")
                // openSms suspends, so it is launched in the screen's lifecycle scope, which the
                // screen's destroy cancels.
                owner.lifecycleScope.launch {
                    openSms(owner)
                }
            }
            2 -> { // callRow button pressed
                owner.writeLog.log(owner, SpeedDialMore::class.java, "callRow button pressed")
                owner.sessionHelper.placeCall(owner, owner.phoneNumber, "SpeedDialMore")
            }
            // Codes outside 0 to 2 fall through to the offline flow the same as 3; for example, an
            // action of 7 behaves like 3.
            3 -> {
                owner.onOfflineCallPressed()
            }
            else -> {
                owner.onOfflineCallPressed()
            }
        }
    }
}
