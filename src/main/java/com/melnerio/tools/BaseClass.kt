package com.melnerio.tools

import android.app.Application
import android.content.Context
import com.melnerio.model.NotificationData
import com.melnerio.model.ProvisioningInfo

/**
 * The application class. It holds the session's state for the whole process; the instances that the
 * graph hands out read and write the same state.
 */
class BaseClass : Application() {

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
