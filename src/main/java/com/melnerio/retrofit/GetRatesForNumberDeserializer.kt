package com.melnerio.retrofit

import X1.j
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.melnerio.model.RatesClass
import com.melnerio.model.ResultGetRatesForNumbers
import java.lang.reflect.Type

class GetRatesForNumberDeserializer : JsonDeserializer<ResultGetRatesForNumbers> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: j): ResultGetRatesForNumbers {
        val jsonObject = json.asJsonObject
        val country = jsonObject.get("numbers_rates_list")
        // country holds the rates list element. The cast allows null, so a null array can be
        // passed on.
        val ratesArray = context.k(country, Array<RatesClass>::class.java) as Array<RatesClass>?
        val result = ResultGetRatesForNumbers(ratesArray)
        return result
    }
}
