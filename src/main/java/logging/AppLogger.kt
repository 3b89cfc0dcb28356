package logging

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * The app logger. Each line goes to logcat, tagged with the caller's class name, and is appended
 * to the app's debug log in the "logCat" preferences, which MainActivity clears in onDestroy.
 * Callers use it both through an injected instance and statically through the companion.
 */
class AppLogger @Inject constructor() {

    // Java calls log and logError statically, so these two members take other JVM names.
    @JvmName("logInstance")
    fun log(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.DEBUG, cls, msg)

    fun writeLog(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.DEBUG, cls, msg)

    fun write(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.DEBUG, cls, msg)

    fun logMessage(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.DEBUG, cls, msg)

    fun i(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.INFO, cls, msg)

    fun warning(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.WARN, cls, msg)

    @JvmName("logErrorInstance")
    fun logError(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.ERROR, cls, msg)

    fun logFailure(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.ERROR, cls, msg)

    /** Logs msg followed by the result as JSON. */
    fun logResult(context: Context?, msg: String?, result: Any?) =
        put(context, Log.DEBUG, null, msg + " " + Gson().toJson(result))

    /** Logcat only, as Log.d. */
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    companion object {
        private const val PREFS_NAME = "logCat"
        private const val PREFS_KEY = "logCat_message"
        private const val MAX_CHARS = 100_000

        @JvmStatic
        fun log(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.DEBUG, cls, msg)

        fun writeLog(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.DEBUG, cls, msg)

        fun write(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.DEBUG, cls, msg)

        @JvmStatic
        fun logError(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.ERROR, cls, msg)

        @JvmStatic
        fun logApiCall(context: Context?, cls: Class<*>?, msg: String?) = put(context, Log.DEBUG, cls, msg)

        /** Writes the line to logcat and, given a context, appends it to the kept log (last MAX_CHARS). */
        @Synchronized
        private fun put(context: Context?, priority: Int, cls: Class<*>?, msg: String?) {
            val tag = cls?.simpleName ?: "AppLogger"
            Log.println(priority, tag, msg.toString())
            if (context == null) return
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            val kept = prefs.getString(PREFS_KEY, "") + "$time $tag: $msg\n"
            prefs.edit().putString(PREFS_KEY, kept.takeLast(MAX_CHARS)).apply()
        }
    }
}
