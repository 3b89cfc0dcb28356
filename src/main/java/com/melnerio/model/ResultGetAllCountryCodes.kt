/*
 * Wraps the nullable array of country codes from the server.
 */
package com.melnerio.model

class ResultGetAllCountryCodes(var countryCodes: Array<CountryCodeClass>?)
