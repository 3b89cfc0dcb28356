/*
 * One listener class serves the three buttons of the offline calling suggestion, chosen by action:
 * 0 accepts, 1 declines, and any other value opts out of future suggestions. Every branch first
 * logs an analytics event and a log line. Only the accept branch leaves the screen open, handing
 * the phone number to the offline calls manager's prompt check.
 */
package app.sip

import android.content.Context
import android.view.View
import com.melnerio.ui.SuggestOfflineCalling

/** Click actions of the offline calling suggestion, chosen by [action]. */
class SuggestOfflineClickHandler(val calling: SuggestOfflineCalling, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                calling.gtmUtils.logEvent(calling, "oc_suggest_click_yes")
                calling.writeLog.log(calling, SuggestOfflineCalling::class.java, "yesBtn button pressed")
                calling.offlineCallsManager.checkOfflineCallingPrompt(calling, calling.phoneNumber)
            }
            1 -> {
                calling.gtmUtils.logEvent(calling, "oc_suggest_click_no")
                calling.writeLog.log(calling, SuggestOfflineCalling::class.java, "noBtn button pressed")
                calling.finish()
            }
            else -> {
                calling.gtmUtils.logEvent(calling, "oc_suggest_dont_ask")
                calling.writeLog.log(calling, SuggestOfflineCalling::class.java, "doNotAskTV button pressed")
                // suggest_offline is stored as false in the offline_calling preferences before the
                // screen closes; apply writes it asynchronously.
                calling.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).edit().putBoolean("suggest_offline", false).apply()
                calling.finish()
            }
        }
    }
}
