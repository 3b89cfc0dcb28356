package app.sip

import android.widget.ArrayAdapter
import com.google.gson.Gson
import com.melnerio.model.BillingInfo
import com.melnerio.model.CountryData
import com.melnerio.ui.BillingInfoActivity

/**
 * The billing form's observers. Kind 0: fills the form from the stored billing info; 1: puts the
 * stored country's name in the country input; 2: the country list behind the country input;
 * 3: the states of the chosen country behind the state dropdown.
 */
class BillingObserver(val activity: BillingInfoActivity, val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val binding = activity.binding ?: return
        when (kind) {
            0 -> {
                val info = value as BillingInfo? ?: return
                // BillingInfo's fields are private, so they are read from its JSON.
                val fields = Gson().toJsonTree(info).asJsonObject
                fun field(name: String): String = fields.get(name)?.asString ?: ""
                binding.firstNameEdit.setText(field("firstName"))
                binding.lastNameEdit.setText(field("lastName"))
                binding.addressEdit.setText(field("address"))
                binding.zipCodeEdit.setText(field("postalCode"))
                binding.cityEdit.setText(field("city"))
                binding.tiEditPhone.editText?.setText(field("phone"))
                binding.emailEdit.setText(field("email"))
                binding.stateInput.setText(field("state"))
            }
            1 -> {
                val country = value as CountryData? ?: return
                binding.countryInput.setText(country.name, false)
            }
            2 -> {
                val countries = value as List<CountryData>? ?: emptyList()
                activity.listOfCountries = countries
                binding.countryInput.setAdapter(
                    ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, countries.map { it.name })
                )
            }
            else -> {
                val states = value as List<String>? ?: emptyList()
                activity.listOfStates = states
                binding.dropdownInput.setAdapter(
                    ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, states)
                )
                // A state picked from the dropdown goes into the state input, which is validated.
                binding.dropdownInput.setOnItemClickListener { parent, _, position, _ ->
                    binding.stateInput.setText(parent.getItemAtPosition(position).toString())
                }
            }
        }
    }
}
