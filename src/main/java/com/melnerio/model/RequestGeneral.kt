package com.melnerio.model

/** A server call: the method name and its parameters (a positional list or an object). */
class RequestGeneral(val method: String, val params: Any?)
