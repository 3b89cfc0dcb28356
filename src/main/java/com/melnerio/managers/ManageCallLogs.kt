package com.melnerio.managers

import android.content.Context
import android.graphics.drawable.Drawable
import android.provider.CallLog
import androidx.core.content.ContextCompat
import javax.inject.Inject

/** The call log's call types (CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE). */
class ManageCallLogs @Inject constructor() {

    /** The platform's icon of the call type; null for another type. */
    fun getCallTypeDrawable(context: Context, callType: Int): Drawable? {
        val icon = when (callType) {
            CallLog.Calls.INCOMING_TYPE -> android.R.drawable.sym_call_incoming
            CallLog.Calls.OUTGOING_TYPE -> android.R.drawable.sym_call_outgoing
            CallLog.Calls.MISSED_TYPE -> android.R.drawable.sym_call_missed
            else -> return null
        }
        return ContextCompat.getDrawable(context, icon)
    }
}
