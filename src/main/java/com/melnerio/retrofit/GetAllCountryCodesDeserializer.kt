/*
 * Gson deserializer that unwraps the "country_codes_list" array of a response object into
 * ResultGetAllCountryCodes, leaving element parsing to the Gson context.
 */
package com.melnerio.retrofit

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.melnerio.model.CountryCodeClass
import com.melnerio.model.ResultGetAllCountryCodes
import java.lang.reflect.Type

class GetAllCountryCodesDeserializer : JsonDeserializer<ResultGetAllCountryCodes> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ResultGetAllCountryCodes {
        val jsonObject = json.asJsonObject
        val country = jsonObject.get("country_codes_list")
        // An absent or null list gives a null array, which is passed on as is.
        val countryCodeArray = context.deserialize<Any?>(country, Array<CountryCodeClass>::class.java) as Array<CountryCodeClass>?

        return ResultGetAllCountryCodes(countryCodeArray)
    }
}
