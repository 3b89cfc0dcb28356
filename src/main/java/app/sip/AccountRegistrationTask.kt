/*
 * Starts the pjsua2 SIP stack on first use, then creates or re-applies a SIP account, keeping
 * shared state in MainActivity's static fields. While MainActivity.sipManager is null, register()
 * builds a SipController, configures and initialises the endpoint, opens IPv4 and IPv6 transports
 * and starts the library. Each call then records the current thread's name. It either creates a
 * new SipAccount while fewer than four are stored, or re-applies a stored one chosen by
 * MainActivity.retryCount. Once retryCount reaches four, it posts a UiRunnable instead.
 */
package app.sip

import android.util.Log
import app.billing.SessionHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.ui.MainActivity
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AuthCredInfo
import org.pjsip.pjsua2.pj_log_decoration
import org.pjsip.pjsua2.pjsip_transport_type_e
import org.pjsip.pjsua2.pjsua_ipv6_use

class AccountRegistrationTask(private val activity: MainActivity, private val logLevel: Int, private val idUri: String, private val registrarDomain: String, private val username: String, private val password: String, private val proxyUri: String, private val ipv6: Boolean) {

    fun register() {
        // Assigned in both branches of the ipv6 check before natConfig.iceEnabled reads it.
        var useIce: Boolean

        // A failed libCreate()/libInit() only ends the initialisation; the account setup below still runs.
        if (MainActivity.sipManager == null) run init@{
            MainActivity.sipManager = SipController(activity)
            val pjLogLevel = logLevel.toLong()

            val transportConfig = MainActivity.sipManager!!.transportConfig

            // The activity becomes the listener before libCreate(), so it stays set even when a
            // later step fails.
            SipController.listener = activity

            try {
                SipController.endpoint!!.libCreate()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("libCreate(): $e"))
                return@init
            }

            val epConfig = MainActivity.sipManager!!.epConfig

            //Media Settings
            epConfig.medConfig.noVad = true
            epConfig.medConfig.ecOptions = 899
            epConfig.medConfig.ecTailLen = 0

            //Logging settings
            epConfig.logConfig.level = pjLogLevel
            epConfig.logConfig.consoleLevel = pjLogLevel
            MainActivity.sipManager!!.logWriter = PjsipLogWriter()
            epConfig.logConfig.writer = MainActivity.sipManager!!.logWriter
            // Clears only the carriage-return and newline decoration bits and keeps the others:
            // the two flags are ORed, inverted and ANDed in.
            epConfig.logConfig.decor =
                epConfig.logConfig.decor and
                        (pj_log_decoration.PJ_LOG_HAS_CR.swigValue() or
                                pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()).toLong().inv()

            //Settings ua config
            epConfig.uaConfig.setUserAgent(SessionHelper.getUserAgent(activity))

            try {
                SipController.endpoint!!.libInit(epConfig)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("libInit(): $e"))
                return@init
            }

            // Each transport family has its own try, so a failed TLS pair does not stop UDP or
            // TCP; within a pair, an exception on the IPv4 transport skips the IPv6 one.
            try {
                SipController.endpoint!!.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, transportConfig)
                SipController.endpoint!!.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS6, transportConfig)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Can't create TLS transport: $e"))
            }

            try {
                SipController.endpoint!!.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig)
                SipController.endpoint!!.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP6, transportConfig)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Can't create UDP transport: $e"))
            }

            try {
                SipController.endpoint!!.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, transportConfig)
                SipController.endpoint!!.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP6, transportConfig)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Can't create TCP transport: $e"))
            }

            try {
                 // In pjsip a priority of 0 disables the codec, so PCMA at 8000 Hz mono is not
                 // offered.
                 SipController.endpoint!!.codecSetPriority("PCMA/8000/1", 0)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("disable codec: $e"))
            }

            try {
                // A libStart() failure is only recorded; the account setup below still runs.
                SipController.endpoint!!.libStart()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("MyApp - libStart() error: $e"))
            }

            Log.d("MyApp", "init: App init called!")
        }


        SipController.registerThread(Thread.currentThread().name)

        // The shown code adds to registeredThreads only here, so it holds at most four accounts. A
        // failed creation adds nothing, so the next call tries to create again.
        if (MainActivity.sipManager!!.registeredThreads.size < 4) {
            MainActivity.accountConfig = AccountConfig().apply {
                this.idUri = this@AccountRegistrationTask.idUri
            }

            MainActivity.accountConfig!!.regConfig.registrarUri = "sip:$registrarDomain"
            // Realm "*" lets pjsip use these credentials for any realm the server challenges with.
            val authCred = AuthCredInfo("Digest", "*", username, 0, password)
            MainActivity.accountConfig!!.sipConfig.authCreds.add(authCred)
            val proxyVector = MainActivity.accountConfig!!.sipConfig.proxies
            proxyVector.add(proxyUri)

            // An IPv6 proxy switches the account's media to IPv6 and turns ICE off; any other
            // proxy keeps ICE on.
            if (ipv6) {
                activity.logWriter.log(activity.context, MainActivity::class.java, "Proxy: " + proxyUri + " is v6")
                val accCfgMediaCfg = MainActivity.accountConfig!!.mediaConfig
                accCfgMediaCfg.ipv6Use = pjsua_ipv6_use.PJSUA_IPV6_ENABLED
                MainActivity.accountConfig!!.mediaConfig = accCfgMediaCfg
                useIce = false
            } else {
                useIce = true
            }

            MainActivity.accountConfig!!.natConfig.iceEnabled = useIce

            var account: SipAccount? = SipAccount(MainActivity.accountConfig!!)
            try {
                account!!.create(MainActivity.accountConfig!!)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Error on creating a new account. Uri: " + MainActivity.accountConfig!!.idUri + ". Error: " + e))
                account = null
            }

            if (account != null) {
                MainActivity.sipManager!!.registeredThreads.add(account)
            }
            // Assigned even when null, so a failed creation leaves sipCallback null rather than
            // pointing at an earlier account.
            MainActivity.sipCallback = account
        } else {
            // retryCount 0 to 3 picks the stored accounts in the order they were added, one per
            // call. The increment comes before modify(), so a failed modify still moves on to the
            // next account.
            if (MainActivity.retryCount < 4) {
                MainActivity.sipCallback = MainActivity.sipManager!!.registeredThreads[MainActivity.retryCount] as SipAccount
                MainActivity.accountConfig = MainActivity.sipCallback!!.accountConfig
                MainActivity.retryCount++

                try {
                    // Passes the account's own config back unchanged, re-applying it.
                    MainActivity.sipCallback!!.modify(MainActivity.accountConfig)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(Exception("Error on modifying an account. Uri: " + MainActivity.accountConfig?.idUri + ". Error: " + e))
                }
            } else {
                // After four retries nothing is registered or re-applied here.
                activity.runOnUiThread(UiRunnable(activity, 1))
            }
        }
    }
}
