package com.melnerio.managers

import android.content.Context
import com.google.gson.Gson
import com.melnerio.model.CurrencyClass
import javax.inject.Inject

/** The currencies an account can be created in, as ApiCalls.getCurrencies keeps them in the "currencies" preferences. */
class ManageCurrencies @Inject constructor() {

    /** The kept list; null when none is kept. */
    fun getCurrencies(context: Context): Array<CurrencyClass>? {
        val json = context.getSharedPreferences("currencies", Context.MODE_PRIVATE).getString("currencies_list", null)
        return Gson().fromJson(json, Array<CurrencyClass>::class.java)
    }
}
