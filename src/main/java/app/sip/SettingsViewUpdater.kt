/*
 * A callback that pushes a value observed by the settings screen into its views, with mode saying
 * what the value is. Mode 0 is a Boolean notification state, shown as status text and switch
 * position. Mode 1 is a Boolean that shows or hides the notification spinner. Mode 2 is a Boolean
 * dial pad sound state. Any other mode carries a country whose name, dialing code and flag fill
 * the default country row.
 */
package app.sip

import android.view.View
import com.melnerio.R
import com.melnerio.model.CountryCodeClass
import com.melnerio.ui.Settings
import java.util.Locale

class SettingsViewUpdater(
    private val settings: Settings,
    private val mode: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (mode == 0) {
            val enabled = value as Boolean
            val statusText =
                settings.getString(if (enabled) R.string.enabled else R.string.disabled)

            settings.notificationStatusTV.setText(statusText)
            settings.notificationSwitch.setChecked(enabled)
        } else if (mode != 1) {
            if (mode == 2) {
                val enabled = value as Boolean
                val statusText =
                    settings.getString(if (enabled) R.string.enabled else R.string.disabled)

                settings.dialPadSoundTV.setText(statusText)
                settings.dialPadSoundSwitch.setChecked(enabled)
            } else {
                // A null country returns early and leaves the row as it was.
                val countryCodeClass = value as CountryCodeClass? ?: return
                settings.defaultCountryNameTV.setText(countryCodeClass.countryName)

                // For example, prefix 44 shows "(+44)".
                val dialingCode = "(+${countryCodeClass.prefix})"
                settings.defaultCountryCodeTV.setText(dialingCode)

                // Flag drawables are named "x_" followed by the lowercase ISO code
                val flagResName =
                    if (countryCodeClass.isoCode == null) {
                        "unknown_flag"
                    } else {
                        "x_" + countryCodeClass.isoCode?.lowercase(Locale.getDefault())
                    }

                // getIdentifier looks the drawable up by name at runtime and returns 0 when no
                // resource matches, for example for an ISO code that has no flag drawable.
                settings.countryFlagView.setImageResource(
                    settings.resources.getIdentifier(
                        flagResName,
                        "drawable",
                        settings.packageName
                    )
                )
            }
        } else if ((value as Boolean).equals(true)) {
            settings.notificationSpinner.setVisibility(View.VISIBLE)
        } else {
            settings.notificationSpinner.setVisibility(View.GONE)
        }
    }
}
