/*
 * Starts one Facebook read-permission login from the fragment's activity. It rejects publish
 * permissions, makes a nonce and a PKCE code verifier and challenge, builds the login request, and
 * logs a login-start event. It then registers a result callback under the login request code and
 * starts FacebookActivity for a result. The callback is registered before the activity starts, so
 * a receiver is in place when the result comes back. If the activity cannot be resolved or
 * started, the failed completion is logged and a FacebookException is thrown.
 */
package app.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import app.background.TokenRefresher
import app.billing.ConnectivityChecker
import app.clicks.LoginCallbackWrapper
import app.clicks.LoginManager
import app.clicks.LoginRequest
import app.clicks.LoginSupport
import app.crash.CrashHandler
import app.registry.CallbackRegistry
import app.requests.MessageFormatter
import app.sdk.SdkConfig
import app.util.EnumNames
import com.facebook.FacebookActivity
import com.facebook.FacebookException
import com.google.android.gms.internal.play_billing.B_2
import com.melnerio.R
import com.melnerio.managers.ManageUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Collections
import java.util.UUID
import kotlin.random.asKotlinRandom

/**
 * Library code that was inlined into LoginClickListener's action 0, kept out of the build: the
 * Facebook login SDK's LoginManager.logIn(activity, permissions) with its permission check, PKCE
 * verifier and challenge, LoginClient.Request, login-start event, static callback registration and
 * FacebookActivity start. LoginClickListener calls the SDK's public logInWithReadPermissions instead.
 */
internal class LoginClickListenerLibraryKinds(val fragment: SocialLoginActivity) {

    fun logIn() {
            fragment.onLoginComplete()
            val loginManager = LoginManager.support.getInstance()
            val activity = fragment.activity
            val permissions: Collection<String>? = listOf("public_profile", "email")
            if (permissions != null) {
                for (permission in permissions) {
                    // A single publish or manage permission aborts the login before any nonce or
                    // request is made.
                    if (LoginSupport.isPublishPermission(permission)) {
                        throw FacebookException(
                            "Cannot pass a publish or manage permission ($permission) to a request for read authorization"
                        )
                    }
                }
            }
            // The nonce must be non-empty and contain no spaces, or the require below throws
            // IllegalArgumentException.
            val nonce = UUID.randomUUID().toString()
            // PKCE code verifier: 43 to 128 characters from the unreserved URI character set
            val secureRandom = SecureRandom().asKotlinRandom()
            // The length is drawn from 43 to 128 inclusive, and each character is drawn from the
            // 66 allowed ones.
            val verifierLength = (43..128).random(secureRandom)
            val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9') + '-' + '.' + '_' + '~'
            val codeVerifier = List(verifierLength) { allowedChars.random(secureRandom) }.joinToString("")
            require(nonce.isNotEmpty() && !nonce.contains(' ') && B_2.m(codeVerifier))
            val permissionSet = if (permissions != null) HashSet(permissions) else HashSet<String>()
            // openid is always requested even though the caller did not pass it. The unmodifiable
            // view keeps later code from changing the set.
            permissionSet.add("openid")
            val requestPermissions = Collections.unmodifiableSet(permissionSet)
            Log.w(
                LoginManager.TAG,
                "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult()."
            )
            // 1 when the challenge could be hashed, 2 when the plain verifier is sent instead
            var challengeMethod = 2
            var codeChallenge: String
            // If B_2.j throws FacebookException, the verifier itself is sent as the challenge and
            // the method stays 2.
            try {
                codeChallenge = B_2.j(codeVerifier)
                challengeMethod = 1
            } catch (e: FacebookException) {
                codeChallenge = codeVerifier
            }
            val request = LoginRequest(
                requestPermissions.toSet(), SdkConfig.applicationId(), UUID.randomUUID().toString(),
                nonce, codeVerifier, codeChallenge, challengeMethod
            )
            // The request is marked as a reauthorization whenever TokenRefresher reports an active
            // token.
            request.isReauthorize = TokenRefresher.isTokenActive()
            request.pageId = null
            request.resetState = false
            request.isFoaLogin = false
            request.skipAccountCheck = false
            val logger = LoginSupport.loggerHolder.getLogger(activity)
            if (logger != null) {
                // isFoaLogin was just set to false, so this always picks fb_mobile_login_start.
                val eventName = if (request.isFoaLogin) "foa_mobile_login_start" else "fb_mobile_login_start"
                // Logging is skipped for a logger that CrashHandler has disabled. Any throwable
                // raised while logging goes to CrashHandler, not to the caller.
                if (!CrashHandler.isDisabled(logger)) {
                    try {
                        val bundle = LoginSupport.newLoggingBundle(request.authId)
                        // A JSONException here drops only the extras string, and the event is
                        // still logged without it.
                        try {
                            val extras = JSONObject()
                            extras.put("login_behavior", "NATIVE_WITH_FALLBACK")
                            extras.put("request_code", MessageFormatter.requestCode(1))
                            extras.put("permissions", TextUtils.join(",", request.permissions))
                            extras.put("default_audience", EnumNames.audienceName(request.defaultAudience))
                            extras.put("isReauthorize", request.isReauthorize)
                            val version = logger.facebookVersion
                            if (version != null) {
                                extras.put("facebookVersion", version)
                            }
                            val targetApp = request.targetApp
                            // target_app is written only for a non-zero value.
                            if (targetApp != 0) {
                                extras.put("target_app", EnumNames.targetAppName(targetApp))
                            }
                            bundle.putString("6_extras", extras.toString())
                        } catch (e: JSONException) {
                        }
                        logger.eventsLogger.logEvent(bundle, eventName)
                    } catch (e: Throwable) {
                        CrashHandler.handleThrowable(e, logger)
                    }
                }
            }
            val lock = CallbackRegistry.lock
            val requestCode = MessageFormatter.requestCode(1)
            val callback = LoginCallbackWrapper(loginManager)
            // The callback is stored only if the code has none yet, so an earlier registration
            // under the same request code is kept, not replaced.
            synchronized(lock) {
                val callbacks = CallbackRegistry.callbacks
                if (!callbacks.containsKey(requestCode)) {
                    callbacks[requestCode] = callback
                }
            }
            val intent = Intent()
            intent.setClass(SdkConfig.applicationContext(), FacebookActivity::class.java)
            intent.action = EnumNames.loginAction(request.loginBehavior)
            val requestBundle = Bundle()
            requestBundle.putParcelable("request", request)
            intent.putExtra("com.facebook.LoginFragment:Request", requestBundle)
            // A null resolveActivity result, meaning no activity matches the intent, goes straight
            // to the error path. An ActivityNotFoundException at start also falls through to it.
            if (SdkConfig.applicationContext().packageManager.resolveActivity(intent, 0) != null) {
                try {
                    activity.startActivityForResult(intent, MessageFormatter.requestCode(1))
                    // A successful start returns here and skips the failure path below.
                    return
                } catch (e: ActivityNotFoundException) {
                }
            }
            val exception = FacebookException(
                "Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest."
            )
            // The failed completion is logged with the request and the exception, and then that
            // same exception is thrown to the caller.
            LoginManager.logCompleteLogin(activity, 3, null, exception, false, request)
            throw exception
    }
}
