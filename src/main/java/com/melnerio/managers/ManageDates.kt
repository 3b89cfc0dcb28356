package com.melnerio.managers

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/** Dates of the SMS and call lists, from milliseconds since the epoch. */
class ManageDates @Inject constructor() {

    /** The time for today's messages ("9:41 AM"), the date for older ones ("Mar 04"). */
    fun formatDate(timeStamp: Long): String {
        val pattern = if (DateUtils.isToday(timeStamp)) "h:mm a" else "MMM dd"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeStamp))
    }

    /** Date and time, "Mar 04 2024, 9:41 AM". */
    fun convertMillisToDate(millis: Long): String =
        SimpleDateFormat("MMM dd yyyy, h:mm a", Locale.getDefault()).format(Date(millis))
}
