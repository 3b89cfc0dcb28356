package com.melnerio.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.melnerio.R

/** Plain message dialogs of the account screens. */
object Dialogs {
    /** Shows message with an OK button; not shown once the activity is finishing. */
    @JvmStatic
    fun AlertDialog(activity: Activity, cancelable: Boolean, message: String?): AlertDialog? {
        if (activity.isFinishing) return null
        return AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
