/*
 * Handles taps on a social login button. It checks connectivity against the screen's activity, and
 * then either shows an error dialog or starts a login. A login starts only when no authentication
 * is already running. The screen's onLoginComplete is always called before the chosen login flow
 * begins. The result or failure of a login is handled elsewhere, so this listener keeps no state
 * beyond the two constructor values.
 */
package app.login

import android.view.View
import app.billing.ConnectivityChecker
import com.facebook.login.LoginManager
import com.melnerio.R
import com.melnerio.managers.ManageUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Click listener for the social login buttons. Action type 0 starts the Facebook login,
 * any other action type starts the alternative sign-in in a coroutine.
 */
class LoginClickListener(
    @JvmField val screen: SocialLoginActivity,
    @JvmField val actionType: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (actionType == 0) {
            screen.connectivity
            if (ConnectivityChecker.isConnected(screen.activity)) {
                // While screen.authenticating is true, a tap does nothing, so taps made during a
                // running login are ignored.
                if (!screen.authenticating) {
                    screen.onLoginComplete()
                    // The SDK starts FacebookActivity for the read permissions; its result comes
                    // back through SocialLoginActivity.onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(screen.activity, listOf("public_profile", "email"))
                }
            } else {
                // The flags and nulls passed here are the same in both branches, so the offline
                // dialog looks the same for either button.
                screen.uiManager.customDialog(
                    screen,
                    screen.getString(R.string.ka_title), screen.getString(R.string.ka_connection_error_msg),
                    null, false, false, false, null, true
                )
            }
        } else {
            screen.connectivity
            if (ConnectivityChecker.isConnected(screen.activity)) {
                if (!screen.authenticating) {
                    screen.onLoginComplete()
                    // The activity is read on the main thread before launching, and the coroutine
                    // uses that captured reference.
                    val activity = screen.activity
                    // requestSignIn runs on Dispatchers.IO, so onClick returns at once and the
                    // main thread is never blocked by the sign-in request.
                    CoroutineScope(Dispatchers.IO).launch {
                        screen.requestSignIn(activity)
                    }
                }
            } else {
                screen.uiManager.customDialog(
                    screen,
                    screen.getString(R.string.ka_title), screen.getString(R.string.ka_connection_error_msg),
                    null, false, false, false, null, true
                )
            }
        }
    }
}
