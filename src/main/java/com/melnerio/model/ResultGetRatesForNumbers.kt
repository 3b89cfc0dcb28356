/*
 * Wraps a nullable array of rates, each one a RatesClass.
 */
package com.melnerio.model

class ResultGetRatesForNumbers(var rates: Array<RatesClass>?)
