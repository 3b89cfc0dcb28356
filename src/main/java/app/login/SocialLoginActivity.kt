/*
 * Base activity for social sign-in screens: it binds the social buttons, runs Google sign-in
 * through the Credential Manager and hands every login to the shared login view model. onCreate
 * must run first. It creates the Facebook callback manager, logs out any old Facebook session,
 * builds the Credential Manager and, when Play services are present, the Google request that
 * requestSignIn needs. A Google credential fills the companion's socialAccountInfo, which
 * handleSignIn then passes to loginViewModel.login, while signInWithPassword sends caller-supplied
 * fields instead. Subclasses supply the layout, logger, analytics and UI manager, and
 * onLoginComplete runs on each loginResult update.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import com.facebook.CallbackManager
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import app.analytics.GtmUtils
import app.clicks.ClickDispatcher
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
import kotlinx.coroutines.withContext
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.melnerio.R
import java.util.ArrayList
import java.util.Locale

abstract class SocialLoginActivity : BaseSocialActivity(0) {

    /**
     * googleLoginRL is assigned only in addActionOnSocialButtons when Play services are present,
     * so onGoogleClick throws UninitializedPropertyAccessException if it runs before that.
     */
    lateinit var googleLoginRL: MaterialButton
    open lateinit var appleBtn: MaterialButton
    lateinit var callbackManager: CallbackManager

    var authenticating: Boolean = false

    var apiCallsFlag = false
    lateinit var apiCalls: ApiCallsRef
    open lateinit var baseClass: BaseClass
    open lateinit var connectivity: ConnectivityChecker
    open lateinit var useful: SessionHelper
    lateinit var api: InterfaceAPI

    open var apiEndpoint: String = ""

    lateinit var credentialManager: CredentialManager
    lateinit var credentialRequest: GetCredentialRequest
    val loginViewModel: LoginViewModel by viewModels()

    /**
     * Companion state is shared by every instance of every subclass, so a new login screen sees
     * the account fields and flags that an earlier one left behind.
     */
    companion object {
        var loginInProgress: Boolean = false
        var sharedCallback: AlertDialog? = null
        // A single object whose fields are overwritten in place by each Google sign-in; it is
        // never replaced.
        val socialAccountInfo: SocialAccountInfo = SocialAccountInfo()
    }

    /**
     * activity is the context these methods use for dialogs, intents and the Play services check;
     * it is supplied separately from this.
     */
    abstract val tracker: logging.AppLogger

    abstract fun getAnalytics(): GtmUtils

    abstract val activity: Activity

    abstract val uiManager: ManageUI

    abstract fun getLayoutView(): View

    fun signInWithPassword(
            uiText: String,
            uiHash: String,
            accountInfo: SocialAccountInfo,
            authType: String,
            createAccount: Boolean
    ) {
        // The preference is read on each call, so a change to the sandbox flag takes effect on the
        // next sign-in. A true flag gives "mobile_api_sandbox", and false or absent gives
        // "mobile_api".
        val sharedPref = getSharedPreferences("api_preferences", Context.MODE_PRIVATE)
        val sandbox = sharedPref.getBoolean("sandbox", false)
        apiEndpoint = if (sandbox) "mobile_api_sandbox" else "mobile_api"

        apiCallsFlag = true

        // The login runs in a new coroutine on the main thread, so this method returns before it
        // finishes; the outcome reaches onLoginComplete through the loginResult observer set in
        // onCreate.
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
        uiManager.customDialog(this,
                getString(R.string.attention), getString(R.string.social_login_unavailable), null,
                false, false, false, null, true)
    }

    open fun onNetworkStateChanged(internetAvailable: Boolean) {
    }

    open fun onLoginComplete() {}

    open fun onSocialSignIn(responseBody: String) {
        //do nothing
    }

    /**
     * Runs in requestSignIn's coroutine after getCredential succeeds and switches to the main
     * thread only to show the parse-error dialog.
     */
    suspend fun handleSignIn(result: GetCredentialResponse) {
        // Clear any stored credential state before handling the new credential
        // Suspends until the stored credential state is cleared, before the new credential is
        // read. Without a provider this throws ClearCredentialProviderConfigurationException.
        credentialManager.clearCredentialState(ClearCredentialStateRequest())

        // Handle the successfully returned credential.
        val credential = result.credential

        // Only the Google ID token branch writes socialAccountInfo, and a token that fails to parse
        // ends the sign-in there. Every other branch just logs, leaving the shared object's earlier
        // contents, which are still sent to login below.
        when (credential) {
            is PublicKeyCredential -> {
                val responseJson = credential.authenticationResponseJson
                Log.d("SocialLoginActivity", "handleSignIn: PublicKeyCredential - $responseJson")
            }

            is PasswordCredential -> {
                Log.d("SocialLoginActivity", "handleSignIn: is PasswordCredential")
            }

            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        // Use the googleid library to extract the token

                        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

                        socialAccountInfo.firstName = googleIdTokenCredential.givenName
                        socialAccountInfo.lastName = googleIdTokenCredential.familyName
                        socialAccountInfo.email = googleIdTokenCredential.id
                        socialAccountInfo.token = googleIdTokenCredential.idToken
                        // The "google" type tags the account source, which openCreateAccount later
                        // forwards as the "type" extra.
                        socialAccountInfo.type = "google"
                    } catch (e: GoogleIdTokenParsingException) {
                        Log.e("SocialLoginActivity", "Received an invalid google id token response", e)
                        // An unreadable token ends the sign-in as a failed request does.
                        withContext(Dispatchers.Main) {
                            uiManager.customDialog(activity, getString(R.string.ka_err_title), getString(R.string.social_login_error))
                        }
                        return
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
        // Runs for every credential type except after a parse failure, and always reports
        // "auth_google".
        loginViewModel.login(this, "", "",
                "auth_google", socialAccountInfo)
    }

    open fun onAppleLogin() {
        //do nothing :(
    }

    /**
     * Opens the web login in WebPageView with login_type "apple". The URL is picked by the
     * company_name string resource, and a name that matches none of the four cases starts the page
     * with no url extra.
     */
    open fun onAppleClick() {
        tracker
        logging.AppLogger.log(this, this::class.java, "Apple login button pressed.")
        val intent = Intent(this, WebPageView::class.java)
        intent.putExtra("login_type", "apple")
        when (getString(R.string.company_name)) {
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
        // The login_attempt event is logged before the page starts, with create_account fixed to
        // "false".
        val params = Bundle()
        params.putString("login_type", "apple")
        params.putString("create_account", "false")
        getAnalytics()
        GtmUtils.logEventWithParams("login_attempt", this, params)
        startActivity(intent)
    }

    /**
     * Copies the account fields into CreateAccount's extras and sets authenticating.
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing CreateAccount in the task receive the intent, and
     * the activities above it are finished.
     */
    fun openCreateAccount(accountInfo: SocialAccountInfo) {
        authenticating = true
        val acctIntent = Intent(activity, CreateAccount::class.java)
        acctIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        acctIntent.putExtra("firstName", accountInfo.firstName)
        acctIntent.putExtra("lastName", accountInfo.lastName)
        acctIntent.putExtra("email", accountInfo.email)
        acctIntent.putExtra("type", accountInfo.type)
        acctIntent.putExtra("token", accountInfo.token)
        // fromScreen is the lower-cased simple class name of activity; for example, a class named
        // LoginScreen gives "loginscreen".
        val fromScreen = activity.javaClass
                .simpleName.lowercase(Locale.getDefault())
        acctIntent.putExtra("fromScreen", fromScreen)
        startActivity(acctIntent)
    }

    fun addActionOnSocialButtons(view: View) {

        val loginButton: MaterialButton = view.findViewById(R.id.facebook_login_button)
        loginButton.setOnClickListener { onAppleClick() }

        // The Google button is shown and bound only under the same Play services check that
        // onCreate uses to build credentialRequest; otherwise it keeps the visibility set by the
        // layout.
        if (SessionHelper.isGooglePlayServicesAvailable(activity)) {
            googleLoginRL = view.findViewById(R.id.google_login_layout)
            googleLoginRL.visibility = View.VISIBLE

            googleLoginRL.setOnClickListener { onGoogleClick() }
        }

        val appleButton: MaterialButton = view.findViewById(R.id.apple_login_button)
        appleBtn = appleButton
        // appleBtn is assigned here, and handleClick reads it, so handleClick needs this method to
        // have run first.
        appleBtn.setOnClickListener(ClickDispatcher(4, this))
    }

    open fun onGoogleClick() {
        // The Google button is passed as the clicked view to LoginClickListener kind 1.
        LoginClickListener(this, 1).onClick(googleLoginRL)
    }

    /**
     * The Google sign-in of LoginClickListener: the Credential Manager's credential goes to
     * handleSignIn. A cancelled or failed request ends the authentication with a dialog.
     */
    suspend fun requestSignIn(activity: Activity) {
        // If Play services were absent at onCreate, no request exists, and this returns silently
        // without any dialog.
        if (!::credentialRequest.isInitialized) return
        try {
            // getCredential suspends until the user picks an account or the request fails.
            val result = credentialManager.getCredential(activity, credentialRequest)
            handleSignIn(result)
        } catch (e: GetCredentialException) {
            Log.e("SocialLoginActivity", "requestSignIn: ${e.message}")
            withContext(Dispatchers.Main) {
                // On failure, authenticating is cleared. A GetCredentialCancellationException
                // selects the cancel text, and any other GetCredentialException selects the
                // generic error.
                authenticating = false
                val message = if (e is GetCredentialCancellationException) R.string.social_login_canceled else R.string.social_login_error
                uiManager.customDialog(activity, getString(R.string.ka_err_title), getString(message))
            }
        }
    }

    /** The social button bound through ClickDispatcher kind 4: the Facebook login. */
    open fun handleClick() {
        LoginClickListener(this, 0).onClick(appleBtn)
    }

    @Deprecated("Deprecated in Java")
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forward the result to the registered callback, falling back to the shared registry
        callbackManager.onActivityResult(requestCode, resultCode, data)
        // Being final, this cannot be overridden by subclasses, so the Facebook forwarding always
        // happens; super still receives every result afterwards.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback manager must exist before registerCallback below uses it and before any
        // onActivityResult arrives.
        callbackManager = CallbackManager.Factory.create()
        val resultContract = ActivityResultContracts.StartActivityForResult()
        registerForActivityResult(resultContract) { }

        AppEventsLogger.activateApp(application, null)
        setContentView(getLayoutView())

        // Clears the shared flag each time a login screen is created.
        loginInProgress = false

        // Reset any previous login session: the access token, authentication token and profile
        // are cleared and express login is turned off.
        LoginManager.getInstance().logOut()
        // The login's result comes back through callbackManager in onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(this))

        // Created on every launch, whereas credentialRequest exists only when the Play services
        // branch below runs.
        credentialManager = CredentialManager.create(this)

        if (SessionHelper.isGooglePlayServicesAvailable(activity)) {
            // useful must already hold a value here, or this lateinit read throws.
            val clientId = useful.getClientId(this, "google")
            val signInWithGoogleOption = GetSignInWithGoogleOption.Builder(clientId).setNonce("KC").build()

            val listOfOptions = ArrayList<GetSignInWithGoogleOption>()
            listOfOptions.add(signInWithGoogleOption)

            // The request carries a single option, Sign in with Google.
            credentialRequest = GetCredentialRequest(listOfOptions.toList())
        }


        // The observer is bound to this activity's lifecycle, and each new loginResult value calls
        // onLoginComplete whatever it holds.
        loginViewModel.loginResult.observe(this) { onLoginComplete() }
    }


}
