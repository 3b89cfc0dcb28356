package app.sip

import android.text.Editable
import android.text.TextWatcher
import com.melnerio.ui.BillingInfoActivity

/**
 * Watchers of the billing form's state (kind 0) and country (kind 1) inputs: each clears its
 * layout's error once more than two characters are typed; the country text also becomes the view
 * model's selected country, which loads that country's states.
 */
class BillingTextWatcher(val activity: BillingInfoActivity, val kind: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val binding = activity.binding ?: return
        val text = s.toString()
        if (kind == 0) {
            if (text.length > 2) binding.tiEditState.error = null
        } else {
            if (text.length > 2) binding.tiEditCountry.error = null
            activity.viewModel.selectedCountry.value = text
        }
    }
}
