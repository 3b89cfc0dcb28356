/*
 * Gson deserializer that turns a JSON object, whose values are country objects, into a
 * ResultCountryAndStates. Each value's "name", "code" and "states" become one CountryData holding
 * a CountryStates list; the keys of the outer object are only used to reach the values. A single
 * malformed country makes the whole parse throw.
 */
package com.melnerio.model

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ResultCountryAndStateDeserializer : JsonDeserializer<ResultCountryAndStates> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ResultCountryAndStates {
        val jsonObject = json.asJsonObject
        val countriesArray = ArrayList<CountryData>()

        val elementList = jsonObject.keySet()
        // Countries are added in the order the outer object yields its keys, so the result list
        // follows that order.
        for (s in elementList) {
            val countryObject = jsonObject.get(s).asJsonObject
            val countryName = countryObject.get("name").asString
            val countryCode = countryObject.get("code").asString

            val statesArray = countryObject.get("states")
            val statesList = ArrayList<CountryStates>()

            // A missing "states" key gives null and a JSON null gives JsonNull; neither is a
            // JsonArray, so both reach the throw below, as does an object value.
            if (statesArray is JsonArray) {
                for (currentState in statesArray) {
                    val stateName = currentState.asJsonObject.get("name").asString
                    val stateCode = currentState.asJsonObject.get("code").asString
                    statesList.add(CountryStates(stateName, stateCode))
                }
            } else {
                throw IllegalStateException("Not a JSON Array: $statesArray")
            }
            countriesArray.add(CountryData(countryName, countryCode, statesList))
        }

        val result = ResultCountryAndStates()
        result.countries = countriesArray
        return result
    }
}
