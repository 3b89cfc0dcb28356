/*
 * Looks up the country of a number typed on the dial pad and shows its name in the fragment's
 * label. The lookup runs on the IO dispatcher, and the label is set back in the caller's context.
 */
package app.sip

import android.widget.TextView
import com.melnerio.R
import data.PreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** InputWatcher 4: shows the country of the number typed on the dial pad in its country label. */
class PendingCountLoader(
    private val fragment: DialPadFragment,
    private val number: String,
    @Suppress("UNUSED_PARAMETER") continuation: Any?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With no view, the loader returns and leaves the label untouched.
        val label = fragment.view?.findViewById<TextView>(R.id.dial_pad_country_name) ?: return
        val digits = fragment.manageNumbers.normalizeNumber(number)
        // An empty normalized number skips the lookup.
        val country = if (digits.isEmpty()) null else withContext(Dispatchers.IO) {
            PreferencesRepository(fragment.requireContext()).getCountryByNumber(digits)
        }
        // An empty number or an unmatched country clears the label.
        label.text = country?.countryName ?: ""
    }
}
