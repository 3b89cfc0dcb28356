package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.credentials.exceptions.ClearCredentialProviderConfigurationException
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.android.material.button.MaterialButton
import com.melnerio.managers.ManageUI
import com.melnerio.model.SocialAccountInfo
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.retrofit.InterfaceAPI
import com.melnerio.tools.BaseClass
import com.melnerio.ui.CreateAccount
import com.melnerio.ui.WebPageView
import com.melnerio.ui.viewmodels.LoginViewModel
import app.billing.ConnectivityChecker
import app.billing.SessionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.ArrayList
import java.util.Locale

abstract class SocialLoginActivity : BaseSocialActivity(0) {

    lateinit var googleLoginRL: MaterialButton
    open lateinit var appleBtn: MaterialButton
    lateinit var callbackManager: z2.g_2

    var authenticating: Boolean = false

    var apiCallsFlag = false
    lateinit var apiCalls: ApiCallsRef
    open lateinit var baseClass: BaseClass
    open lateinit var connectivity: ConnectivityChecker
    open lateinit var useful: SessionHelper
    lateinit var api: InterfaceAPI

    open var apiEndpoint: String = ""

    lateinit var credentialManager: E7.a_2
    lateinit var credentialRequest: b0.s
    val loginViewModel: LoginViewModel by viewModels()

    companion object {
        var loginInProgress: Boolean = false
        var sharedCallback: i.e_2? = null
        // Lives in the companion, so every instance shares this one object and it outlives any
        // single activity.
        val socialAccountInfo: SocialAccountInfo = SocialAccountInfo()
    }

    abstract fun getTracker(): logging.AppLogger

    abstract fun getAnalytics(): g1.c_2

    abstract fun getContextActivity(): Activity

    abstract fun getUiManager(): ManageUI

    abstract fun getLayoutView(): View

    fun signInWithPassword(
            uiText: String,
            uiHash: String,
            accountInfo: SocialAccountInfo,
            authType: String,
            createAccount: Boolean
    ) {
        val sharedPref = getSharedPreferences("api_preferences", Context.MODE_PRIVATE)
        val sandbox = sharedPref.getBoolean("sandbox", false)
        // A missing "sandbox" preference counts as false, which selects "mobile_api".
        apiEndpoint = if (sandbox) "mobile_api_sandbox" else "mobile_api"

        apiCallsFlag = true

        CoroutineScope(Dispatchers.Main).launch {
            loginViewModel.login(
                    this@SocialLoginActivity,
                    uiText,
                    uiHash,
                    authType,
                    accountInfo,
                    createAccount
            )
        }
    }

    fun showAlertDialog() {
        getUiManager().customDialog(this,
                getString(2131820785), getString(2131821169), null,
                false, false, false, null, true)
    }

    open fun onNetworkStateChanged(internetAvailable: Boolean) {
    }

    open fun onLoginComplete() {}

    open fun onSocialSignIn(responseBody: String) {
        //do nothing
    }

    /**
     * Clears stored credential state, copies the Google ID token fields into socialAccountInfo,
     * then starts login.
     */
    suspend fun handleSignIn(result: b0.t_2) {
        // Clear any stored credential state before handling the new credential
        val manager = credentialManager
        val clearRequest = b0.a_2()
        // Suspends until the clear-state callback resumes the coroutine, so the stored credential
        // state is cleared before the new credential is read. Cancelling the coroutine cancels the
        // provider call through cancellationSignal.
        suspendCancellableCoroutine<Unit> { continuation ->
            val cancellationSignal = CancellationSignal()
            continuation.invokeOnCancellation(b0.i_2(cancellationSignal, 0))
            val callback = b0.j(continuation)
            val executor = b0.g_2(0)
            val provider = I3.J1_2.a(I3.J1_2(manager.q, 3))
            if (provider == null) {
                callback.b(ClearCredentialProviderConfigurationException("clearCredentialStateAsync no provider dependencies found - please ensure the desired provider dependencies are added"))
            } else {
                provider.onClearCredential(clearRequest, cancellationSignal, executor, callback)
            }
        }

        // Handle the successfully returned credential.
        val credential = result.a

        // Only the Google ID token branch writes socialAccountInfo. Every other branch just logs,
        // leaving the shared object's earlier contents, which are still sent to login below.
        when (credential) {
            is b0.y_2 -> {
                val responseJson = credential.s
                Log.d("SocialLoginActivity", "handleSignIn: PublicKeyCredential - $responseJson")
            }

            is b0.w_2 -> {
                Log.d("SocialLoginActivity", "handleSignIn: is PasswordCredential")
            }

            is b0.r_2 -> {
                if (credential.q == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                    try {
                        // Use the googleid library to extract the token

                        val googleIdTokenCredential = t2.d_2.d(credential.r as Bundle)

                        socialAccountInfo.firstName = googleIdTokenCredential.v
                        socialAccountInfo.lastName = googleIdTokenCredential.u
                        socialAccountInfo.email = googleIdTokenCredential.s
                        socialAccountInfo.token = googleIdTokenCredential.t
                        socialAccountInfo.type = "google"
                    } catch (e: GoogleIdTokenParsingException) {
                        Log.e("SocialLoginActivity", "Received an invalid google id token response", e)
                    }
                } else {
                    Log.e("SocialLoginActivity", "Unexpected type of credential")
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                Log.e("SocialLoginActivity", "Unexpected type of credential")
            }
        }

        Log.d("SocialLoginActivity", "handleSignInGoogle: SocialInfo is $socialAccountInfo")
        // Runs for every credential type, including after a parse failure, and always reports
        // "auth_google".
        loginViewModel.login(this, "", "",
                "auth_google", socialAccountInfo)
    }

    open fun onAppleLogin() {
        //do nothing :(
    }

    open fun onAppleClick() {
        getTracker()
        logging.AppLogger.log(this, this::class.java, "Apple login button pressed.")
        val intent = Intent(this, WebPageView::class.java)
        intent.putExtra("login_type", "apple")
        // If the string matches none of these branches, no "url" extra is set, but the activity is
        // still started.
        when (getString(2131820734)) {
            "Tello" -> {
                intent.putExtra("url", "https://brand-a.example/account/process_login?login_action=login&login_type=apple&app_login=true")
            }
            "CallIndia" -> {
                intent.putExtra("url", "https://brand-b.example/account/process_login?login_action=login&login_type=apple&app_login=true")
            }
            "PhoneClub" -> {
                intent.putExtra("url", "https://brand-c.example/account/process_login?login_action=login&login_type=apple&app_login=true")
            }
            "MelneRio" -> {
                intent.putExtra("url", "https://brand-d.example/account/process_login?login_action=login&login_type=apple&app_login=true")
            }
        }
        val params = Bundle()
        params.putString("login_type", "apple")
        params.putString("create_account", "false")
        getAnalytics()
        g1.c_2.z("login_attempt", this, params)
        startActivity(intent)
    }

    fun openCreateAccount(accountInfo: SocialAccountInfo) {
        // Marked before CreateAccount starts, so the flag is already set while the new screen
        // opens.
        authenticating = true
        val acctIntent = Intent(getContextActivity(), CreateAccount::class.java)
        // If CreateAccount is already in the task, the activities above it are closed and that
        // instance receives the intent.
        acctIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        acctIntent.putExtra("firstName", accountInfo.firstName)
        acctIntent.putExtra("lastName", accountInfo.lastName)
        acctIntent.putExtra("email", accountInfo.email)
        acctIntent.putExtra("type", accountInfo.type)
        acctIntent.putExtra("token", accountInfo.token)
        val fromScreen = getContextActivity().javaClass
                .simpleName.lowercase(Locale.getDefault())
        acctIntent.putExtra("fromScreen", fromScreen)
        startActivity(acctIntent)
    }

    fun addActionOnSocialButtons(view: View) {

        val loginButton: MaterialButton = view.findViewById(2131231181)
        loginButton.setOnClickListener { onAppleClick() }

        if (SessionHelper.isGooglePlayServicesAvailable(getContextActivity())) {
            googleLoginRL = view.findViewById(2131231223)
            googleLoginRL.visibility = View.VISIBLE

            googleLoginRL.setOnClickListener { onGoogleClick() }
        }

        val appleButton: MaterialButton = view.findViewById(2131230822)
        appleBtn = appleButton
        appleBtn.setOnClickListener(I2.e_2(4, this))
    }

    open fun onGoogleClick() {
        // does nothing
    }

    /**
     * The instance registry is tried first. The shared registry is consulted only when no instance
     * callback exists for requestCode, and super is always called afterwards. Final, so subclasses
     * cannot skip this routing.
     */
    @Deprecated("Deprecated in Java")
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forward the result to the registered callback, falling back to the shared registry
        val callback = callbackManager.a.get(requestCode) as z2.f_2?
        if (callback != null) {
            callback.a(data, resultCode)
        } else {
            // The shared map is read while holding the lock on z2.g_2.b.
            val staticCallback = synchronized(z2.g_2.b) {
                z2.g_2.c.get(requestCode) as z2.f_2?
            }
            staticCallback?.a(data, resultCode)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        callbackManager = z2.g_2()
        val resultContract = g.a_2(1)
        t(h2.l_2(26), resultContract)

        g2.r_2.i(application, null)
        setContentView(getLayoutView())

        // Companion state, so this reset affects every instance each time one is created.
        loginInProgress = false

        // Reset any previous login session
        val loginManagerHolder = I2.A_2.b
        loginManagerHolder.c()
        val loginManager = loginManagerHolder.c()
        g2.e_2.f.w().c(null, true)
        r2.u_2.m(null)
        g2.j.f.i().a(null, true)

        // apply() writes asynchronously, so a read of this flag straight after may still come from
        // the in-memory copy.
        val editor = loginManager.a.edit()
        editor.putBoolean("express_login_allowed", false)
        editor.apply()

        val callbackLoginManager = loginManagerHolder.c()
        val manager = callbackManager
        val loginCallback = com.google.gson.internal.e_2(10, this)
        val requestCode = r2.s.d(1)
        // Registers the login callback under requestCode so onActivityResult can route the
        // matching result to it.
        manager.a.put(requestCode, I2.x_2(callbackLoginManager, loginCallback))

        credentialManager = E7.a_2(this, 2)

        // credentialRequest is assigned only when Google sign-in is available. Reading it
        // otherwise throws UninitializedPropertyAccessException, and the same holds for
        // googleLoginRL.
        if (SessionHelper.isGooglePlayServicesAvailable(getContextActivity())) {
            val clientId = useful.getClientId(this, "google")
            val signInWithGoogleOption = P3.b_2(clientId, "KC")

            val listOfOptions = ArrayList<P3.b_2>()
            listOfOptions.add(signInWithGoogleOption)

            credentialRequest = b0.s(p8.i_2.N(listOfOptions))
        }


        // The observer is bound to this activity's lifecycle. onLoginComplete runs on every
        // emission and ignores the emitted value.
        loginViewModel.loginResult.observe(this) { onLoginComplete() }
    }


}
