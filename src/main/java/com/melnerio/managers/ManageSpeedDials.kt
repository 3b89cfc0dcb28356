package com.melnerio.managers

import android.content.Context
import android.content.Intent
import com.melnerio.R
import com.melnerio.model.ContactNumberClass
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.SetSpeedDial
import javax.inject.Inject

/** The speed dials: whether the app offers them, editing one, and which numbers may still get one. */
class ManageSpeedDials @Inject constructor() {

    fun hasSpeedDials(context: Context): Boolean = context.resources.getBoolean(R.bool.has_speed_dials)

    /** Opens SetSpeedDial on the digit, with its name and number ("" for a free slot). */
    fun editSpeedDial(digit: String?, name: String?, number: String?, context: Context) {
        val intent = Intent(context, SetSpeedDial::class.java)
            .putExtra("digit", digit)
            .putExtra("name", name)
            .putExtra("number", number)
        context.startActivity(intent)
    }

    /** True when none of the numbers is already behind one of the speed dials. */
    fun canAssign(numbers: List<ContactNumberClass>, speedDials: List<SpeedDialClass>): Boolean {
        val taken = speedDials.mapNotNull { it.number }.filter { it.isNotEmpty() }.map { ManageNumbers.formatNumber(it) }
        return numbers.none { ManageNumbers.formatNumber(it.number) in taken }
    }

    companion object {
        /** False once a speed dial was changed on the server and the local list is not yet fetched again. */
        @JvmField
        var synced: Boolean = false
    }
}
