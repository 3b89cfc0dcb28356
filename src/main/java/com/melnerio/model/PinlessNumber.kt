package com.melnerio.model

/** A number registered with the server for offline (pinless) calls through an access number. */
class PinlessNumber(val id: String, val phone: String, val accessNumber: String?, val isDeleted: Boolean)
