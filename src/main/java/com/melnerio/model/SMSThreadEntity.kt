package com.melnerio.model

/** The sms_threads row under the name the SMS list screen uses. */
typealias SMSThreadEntity = SmsThread
