package com.melnerio.model

/** A state of a billing country; a row of the country_states table. */
class CountryStates(val name: String, val code: String)
