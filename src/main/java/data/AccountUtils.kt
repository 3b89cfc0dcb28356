package data

import android.content.Context
import app.billing.ConnectivityChecker

/** Account look-ups of the one-time password request. */
class AccountUtils {
    fun isOnline(context: Context): Boolean = ConnectivityChecker.isOnline(context)

    /** The signed-in account's email (prefs settings/email); null when none is kept. */
    fun getEmail(context: Context): String? =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("email", null)
}
