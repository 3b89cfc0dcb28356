/*
 * Reply to saving or removing a notification token: status and message.
 */
package com.melnerio.model

class ResultNotificationToken {
    var status: String? = null
    var message: String? = null
}
