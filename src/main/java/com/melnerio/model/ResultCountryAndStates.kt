package com.melnerio.model

/** The countries with their states, built by ResultCountryAndStateDeserializer. */
class ResultCountryAndStates {
    var countries: ArrayList<CountryData> = ArrayList()
}
