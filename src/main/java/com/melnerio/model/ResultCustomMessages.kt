/*
 * Wraps the server's nullable array of custom messages.
 */
package com.melnerio.model

class ResultCustomMessages(var messages: Array<CustomMessageClass>?)
