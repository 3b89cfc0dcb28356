/*
 * Refreshes the speed dial form for a typed number. It stores the normalized number, looks up the
 * number's country off the main thread, then shows the flag, reformats the field and dims the save
 * button when the number is invalid. Views are touched after the lookup resumes, so load must run
 * in a coroutine on the main thread.
 */
package app.sip

import com.melnerio.ui.SetSpeedDial

class SpeedDialCountryLoader(
    private val dial: SetSpeedDial,
    private val number: String
) {
    suspend fun load() {
        // submit() accepts a number only once it is normalized
        dial.normalizedNumber = dial.numbersManager.normalizeNumber(number)
        val countryCodeClass =
            SpeedDialNumberFormatter(dial, number).format()
        if (countryCodeClass != null) {
            val countryName =
                if (countryCodeClass.countryName != null) countryCodeClass.countryName!! else ""
            dial.countryName = countryName
            // An empty or missing country name ends the method here, skipping the flag, the
            // reformatting and the save button update.
            if (countryName == "") {
                return
            }

            val flagName = countryCodeClass.flagName
            dial.flagImage.setImageResource(
                dial.resources.getIdentifier(
                    flagName,
                    "drawable",
                    dial.packageName
                )
            )
        }

        val formattedNumber = dial.numbersManager.formatNumber(number)
        if (formattedNumber != number) {
            dial.numberET.setText(formattedNumber)
            dial.numberET.setSelection(
                dial.numberET.getText().length
            )
        }

        if (dial.numbersManager.isValidNumber(number)) {
            dial.saveRL.alpha = 1.0f
        } else {
            dial.saveRL.alpha = 0.5f
        }
    }
}
