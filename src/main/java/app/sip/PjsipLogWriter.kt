package app.sip

import android.util.Log
import com.melnerio.tools.BaseClass
import com.melnerio.ui.MainActivity
import org.pjsip.pjsua2.LogEntry
import org.pjsip.pjsua2.LogWriter

/**
 * Custom PJSIP log writer that writes log messages to logcat and, when enabled,
 * appends them to the stored SIP log.
 */
class PjsipLogWriter : LogWriter() {
    override fun write(entry: LogEntry) {
        val listener = SipController.listener
        // Without a listener the entry goes only to logcat. A listener of any type other than
        // MainActivity makes the cast throw.
        if (listener != null) {
            val activity = listener as MainActivity
            activity.baseClass
            val info = BaseClass.provisioningInfo
            // The entry is stored only when provisioning info exists and its log level is above
            // zero.
            if (info != null && info.debugLevel > 0) {
                // trimIndent drops the outer blank lines and the shared indent. For a single-line
                // msg "abc", this appends "\nabc".
                val message = ("\n            \n            " + entry.msg + "\n            ").trimIndent()
                val builtLogs = activity.logBuilder.append(message).toString()
                // The size limit is checked on UTF-8 bytes, not characters.
                val bytes = builtLogs.toByteArray(Charsets.UTF_8)
                // Only store the accumulated log while it stays below about 1 MB
                if (bytes.size < 1000000) {
                    activity.pjsipLogPreferences.edit()
                        .putString("pjsipLog_message", builtLogs)
                        .apply()
                }
            }
        }

        Log.d("MyApp", entry.msg)
    }
}
