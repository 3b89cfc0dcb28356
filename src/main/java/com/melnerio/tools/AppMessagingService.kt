package com.melnerio.tools

import com.google.firebase.messaging.FirebaseMessagingService
import di.AppComponent
import di.AppInjector

/** The app's Firebase Cloud Messaging service: each new token is stored and sent to the server. */
class AppMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        (AppInjector.get(this) as AppComponent).apiCallsProvider.get().refreshNotificationToken(this, token)
    }
}
