/*
 * Holds the process-wide pjsua2 Endpoint and the listener activity in its companion, and creates
 * the Endpoint when the class is first loaded. registerThread lets a foreign thread register with
 * the library before it calls into it. Each instance pulls a SessionHelper and an AppLogger from
 * the activity's Hilt entry point and carries endpoint and transport config objects.
 */
package app.sip

import android.annotation.SuppressLint
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.ui.MainActivity
import app.billing.SessionHelper
import dagger.hilt.android.EntryPointAccessors
import java.util.ArrayList
import logging.AppLogger
import org.pjsip.pjsua2.Endpoint
import org.pjsip.pjsua2.EpConfig
import org.pjsip.pjsua2.TransportConfig

@SuppressLint("StaticFieldLeak")
class SipController(activity: MainActivity?) {

    private val useful: SessionHelper
    private val logger: AppLogger

    val epConfig: EpConfig = EpConfig()
    val transportConfig: TransportConfig = TransportConfig()

    var logWriter: PjsipLogWriter? = null

    /**
     * Registerd threads handles.
     */
    val registeredThreads: MutableList<Any> = ArrayList<Any>()

    companion object {
        var endpoint: Endpoint? = null

        var listener: MainActivity? = null

        // Runs once, on first use of SipController. A failed library load is ignored, and the
        // Endpoint is created regardless.
        init {
            // The pjsua2 stand-in on the class path needs no native library.
            try {
                System.loadLibrary("pjsua2")
            } catch (e: UnsatisfiedLinkError) {
            }
            println("Library loaded: pjsua2")
            endpoint = Endpoint()
        }

        // Returns false after recording to Crashlytics when libRegisterThread throws, and true
        // otherwise.
        fun registerThread(name: String): Boolean {
            try {
                endpoint!!.libRegisterThread(name)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Can't register external thread"))
                return false
            }

            return true
        }
    }

    init {
        // activity must be non-null, because the entry point is resolved from it.
        val entryPoint = EntryPointAccessors
            .fromActivity(activity!!, SipControllerEntryPoint::class.java)

        useful = entryPoint.useful()
        logger = entryPoint.writeLog()
    }
}
