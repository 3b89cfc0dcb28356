package app.sip

import com.melnerio.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.OnRegStateParam

class SipAccount : Account() {
     var accountConfig : AccountConfig? = null

    /**
     * The result is read on the callback thread and handled on the main thread. listener must be
     * set and be a MainActivity, or this throws.
     */
    override fun onRegState(prm: OnRegStateParam) {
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
