/*
 * Gson deserializer that unwraps the "numbers_rates_list" array of a response object into
 * ResultGetRatesForNumbers, leaving element parsing to the Gson context.
 */
package com.melnerio.retrofit

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.melnerio.model.RatesClass
import com.melnerio.model.ResultGetRatesForNumbers
import java.lang.reflect.Type

class GetRatesForNumberDeserializer : JsonDeserializer<ResultGetRatesForNumbers> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ResultGetRatesForNumbers {
        val jsonObject = json.asJsonObject
        val country = jsonObject.get("numbers_rates_list")
        // An absent or null list gives a null array, which is passed on as is.
        val ratesArray = context.deserialize<Any?>(country, Array<RatesClass>::class.java) as Array<RatesClass>?
        return ResultGetRatesForNumbers(ratesArray)
    }
}
