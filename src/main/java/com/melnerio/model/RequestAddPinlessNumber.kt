/*
 * Immutable pair of a session token and a number, both nullable.
 */
package com.melnerio.model

class RequestAddPinlessNumber(val sessionToken: String?, val number: String?)
