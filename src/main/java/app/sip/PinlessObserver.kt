/*
 * Applies values from AddNewPinless's observed data to its number field, save button and progress
 * spinner, with the constructor's kind choosing the handling. Each call casts the value to the
 * type its kind expects, so a value of another type throws at the cast.
 */
package app.sip

import android.view.View
import android.widget.Toast
import com.melnerio.R
import com.melnerio.ui.AddNewPinless

/**
 * AddNewPinless's view-model observers, by kind: 0 server error, 1 request finished, 2 number
 * valid, 3 number empty, 4 number added.
 */
class PinlessObserver(private val activity: AddNewPinless, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                activity.numberLayout.error = value as String?
            }
            1 -> {
                // A null value throws here, since the cast is to a non-null Boolean.
                val finished = value as Boolean
                activity.spinner.visibility = if (finished) View.GONE else View.VISIBLE
                activity.saveBtn.isEnabled = finished
            }
            2 -> {
                val valid = value as Boolean
                activity.numberLayout.error = if (valid) null else activity.getString(R.string.invalid_number)
            }
            3 -> {
                val empty = value as Boolean
                activity.saveBtn.alpha = if (empty) 0.5f else 1.0f
                if (empty) activity.numberLayout.error = null
            }
            else -> {
                // Kind 4 and any other kind land here; a null or false value does nothing.
                if (value == true) {
                    Toast.makeText(activity, activity.getString(R.string.oc_pinless_number_added), Toast.LENGTH_LONG).show()
                    activity.finish()
                }
            }
        }
    }
}
