/*
 * Sends the payload as DTMF digits on the current call from the thread running this task. The mode
 * is ignored because every value takes the same branch.
 */
package app.background

import app.sip.SipController

import com.melnerio.ui.MainActivity

class IndexingDtmfTask (val payload: String?, val mode: Int) : Runnable {
    override fun run () {
        when (mode) {
            else -> {
                // The SIP endpoint has to exist before the thread is registered
                MainActivity.endpoint!!
                // If registration returns false, the digits are dropped; a failure while dialing
                // is recorded to Crashlytics and is not rethrown.
                if (SipController.registerThread(Thread.currentThread().name)) {
                    try {
                        MainActivity.currentCall!!.dialDtmf(payload)
                    } catch (e: java.lang.Exception) {
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(java.lang.Exception("sendDTMF: $e"))
                    }
                }
            }
        }
    }
}
