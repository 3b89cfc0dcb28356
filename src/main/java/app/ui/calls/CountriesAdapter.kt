package app.ui.calls

import android.app.Activity
import com.melnerio.model.CountryCodeClass

/**
 * The country picker's adapter (CountryPickerScreen, filled by CallbackLambda 9): the
 * CountryListAdapter over the stored countries, whose rows save the default country
 * (ActionClickListener 0).
 */
fun CountriesAdapter(countryCodes: List<*>, activity: Activity): CountryListAdapter =
    CountryListAdapter(activity, countryCodes.filterIsInstance<CountryCodeClass>())
