package com.melnerio.model

/** A billing country; a row of the countries_data table. */
class CountryData(val name: String, val code: String, val states: ArrayList<CountryStates>)
