package com.melnerio.tools

import android.app.Application
import android.content.Context
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.melnerio.model.NotificationData
import com.melnerio.model.ProvisioningInfo
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import di.AppComponent
import module.AppModule
import module.ContextModule

/**
 * The application class. It holds the session's state for the whole process; the instances that the
 * graph hands out read and write the same state. It is the root of the graph: it holds the singleton
 * component, built on first use, which EntryPointAccessors and the activities' components reach.
 */
class BaseClass : Application(), GeneratedComponentManagerHolder {

    private val componentManager = ApplicationComponentManager {
        val builder = AppComponent.Builder()
        builder.contextModule = ContextModule(this)
        builder.appModule = AppModule(this)
        builder.build()
    }

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    var sessionToken: String?
        get() = Companion.sessionToken
        set(value) {
            Companion.sessionToken = value
        }

    val sessionId: String?
        get() = Companion.sessionId

    var provisioningInfo: ProvisioningInfo?
        get() = Companion.provisioningInfo
        set(value) {
            Companion.provisioningInfo = value
        }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        // FirebaseInitProvider does this on a device; Robolectric starts no providers.
        FirebaseApp.initializeApp(this)
        // As FacebookInitProvider does on a device.
        FacebookSdk.sdkInitialize(this)
    }

    companion object {
        @JvmField
        var appContext: Context? = null

        @JvmField
        var sessionToken: String? = null

        @JvmField
        var token: String? = null

        @JvmField
        var sessionId: String? = null

        @JvmField
        var provisioningInfo: ProvisioningInfo? = null

        @JvmField
        var pendingData: NotificationData? = null
    }
}
