package com.melnerio.managers

import android.content.Context
import javax.inject.Inject

/** The push-notification token, kept in the "settings" preferences. */
class ManageNotifications @Inject constructor() {

    /** The stored token; with nullIfEmpty an empty one also reads as none. */
    fun getNotificationToken(context: Context, nullIfEmpty: Boolean): String? {
        val token = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("notification_token", null)
        return if (nullIfEmpty && token.isNullOrEmpty()) null else token
    }
}
