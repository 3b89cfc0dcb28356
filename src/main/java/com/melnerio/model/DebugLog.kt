package com.melnerio.model

/** The stored PJSIP log sent to the server. */
class DebugLog(@JvmField val message: String?, @JvmField val level: Int)
