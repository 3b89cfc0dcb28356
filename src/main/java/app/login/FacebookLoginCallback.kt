package app.login

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

/**
 * The Facebook login's result for a social login screen, registered with the login manager in
 * SocialLoginActivity.onCreate. A cancelled login shows nothing.
 */
class FacebookLoginCallback(private val screen: SocialLoginActivity) : FacebookCallback<LoginResult> {

    /** The access token signs in as the Google credential does; the token carries no name or email. */
    override fun onSuccess(result: LoginResult) {
        val accountInfo = SocialLoginActivity.socialAccountInfo
        accountInfo.firstName = ""
        accountInfo.lastName = ""
        accountInfo.email = ""
        accountInfo.type = "facebook"
        accountInfo.token = result.accessToken.token
        screen.signInWithPassword("", "", accountInfo, "auth_facebook", false)
    }

    override fun onCancel() {}

    override fun onError(error: FacebookException) {
        OnErrorHandler(screen, "facebookLogin", 0).invoke(error)
    }
}
