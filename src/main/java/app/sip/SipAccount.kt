/*
 * Wraps a pjsua2 account so that registration results reach the UI. onRegState reads the code,
 * reason and expiry from the native callback and then launches handleRegState on the Main
 * dispatcher. handleRegState sets the shared MainActivity.registrationStatus flag, and then either
 * updates the activity's call status or logs the failure.
 */
package app.sip

import com.melnerio.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.OnRegStateParam

class SipAccount(config: AccountConfig?) : Account() {
     var accountConfig : AccountConfig? = config

    override fun onRegState(prm: OnRegStateParam) {
        // SipController.listener must be set before any registration callback arrives, or the !!
        // throws. The cast below expects that listener to be the MainActivity.
        val listener = SipController.listener!!

        val code = prm.code
        val reason = prm.reason
        val expiration = prm.expiration
        val activity = listener as MainActivity

        CoroutineScope(Dispatchers.Main).launch {
            handleRegState(expiration, code, activity, reason)
        }
    }
}

/**
 * Registration result on the main thread: 200 with a positive expiry means registered, which
 * SessionHelper.placeCall requires; anything else leaves the account unregistered.
 */
fun handleRegState(expiration: Long, code: Int, activity: MainActivity, reason: String?) {
    if (code == 200 && expiration > 0) {
        MainActivity.registrationStatus = 1
        activity.setCallStatus(3)
    } else {
        MainActivity.registrationStatus = 0
        activity.logWriter.log(activity, MainActivity::class.java, "Registration failed: $code $reason")
    }
}
