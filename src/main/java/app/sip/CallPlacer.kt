/*
 * Runnable with two jobs chosen by kind: kind 0 places an outgoing audio-only SIP call to the URI
 * held in message, and any other kind shows message as a long toast. On success the call object is
 * kept in MainActivity.sipService. On failure the kind 0 path builds a second CallPlacer with kind
 * 1 carrying the error text, posts it to the UI thread, deletes the call and ends the screen's
 * call.
 */
package app.sip

import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.R
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MainActivity
import org.pjsip.pjsua2.CallOpParam

/** Places a SIP call to [message] (kind 0) or shows [message] as an error toast. */
class CallPlacer(val screen: InCallScreen, val message: String, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // A null sipManager or a false result from registerThread, which is given the
                // current thread's name, closes the screen without placing a call.
                if (MainActivity.sipManager == null || !SipController.registerThread(Thread.currentThread().name)) {
                    screen.finish()
                    return
                }
                val call = SipCall(MainActivity.sipCallback, -1)
                val param = CallOpParam(true)
                val opt = param.opt
                // The call is offered with one audio stream and no video.
                opt.audioCount = 1
                opt.videoCount = 0
                try {
                    call.makeCall(message, param)
                    screen.writeLog.log(screen, InCallScreen::class.java, "Make call with buddy uri: " + message)
                    // Reached only when makeCall returned without throwing, so a failed call is
                    // never stored here.
                    MainActivity.sipService = call
                    return
                } catch (e: Exception) {
                    var string = screen.getString(R.string.call_failed_no_network)
                    val eString = e.toString()
                    // An exception whose text contains 120101 keeps the no-network message and is
                    // not reported; any other is sent to Crashlytics with the URI and gets the
                    // generic failure message.
                    if (!eString.contains("120101")) {
                        FirebaseCrashlytics.getInstance().recordException(Exception("uri: " + message + ", errorMessage: " + e))
                        string = screen.getString(R.string.call_failed)
                    }
                    screen.writeLog.log(screen, InCallScreen::class.java, "Unable to place call." + "Uri " + message + ", errorMessage: " + e)
                    // The toast goes through runOnUiThread as a kind 1 CallPlacer, so it is made
                    // on the UI thread whichever thread runs this path.
                    screen.runOnUiThread(CallPlacer(screen, string, 1))
                    call.delete()
                    // The reason is set before endCall so it is already in place when the call is
                    // ended.
                    screen.endCallReason = "The call could not be established"
                    screen.endCall(true, true)
                    return
                }
            }
            else -> {
                Toast.makeText(screen.applicationContext, message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
