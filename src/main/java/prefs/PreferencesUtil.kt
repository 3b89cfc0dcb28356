package prefs

import android.content.Context

/** Reads and writes single values of the app's SharedPreferences files. */
object PreferencesUtil {

    /**
     * The value of [key] in [file]; [type] says how it is stored: 0 String, 1 Int, 2 Long,
     * 3 Boolean, 4 Float. A null [defaultValue] reads as null, 0 or false.
     */
    @JvmStatic
    fun getValue(context: Context, file: String, key: String, type: Int, defaultValue: Any?): Any? {
        val prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE)
        return when (type) {
            1 -> prefs.getInt(key, defaultValue as Int? ?: 0)
            2 -> prefs.getLong(key, defaultValue as Long? ?: 0L)
            3 -> prefs.getBoolean(key, defaultValue as Boolean? ?: false)
            4 -> prefs.getFloat(key, defaultValue as Float? ?: 0f)
            else -> prefs.getString(key, defaultValue as String?)
        }
    }

    /** Stores [value] under [key] in [file], in the form of its type. */
    @JvmStatic
    fun saveValue(context: Context, file: String, value: Any?, key: String) {
        val editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value as String?)
        }
        editor.apply()
    }
}
