/*
 * Fills the members that a screen's object graph supplies to social login screens, taking each one
 * from the activity's generated component. The tracker and analytics getters return fields set in
 * injectMembers, so reading them before it runs throws UninitializedPropertyAccessException.
 */
package app.login

import android.app.Activity
import app.analytics.GtmUtils
import app.billing.ActivityComponentHolder
import com.melnerio.managers.ManageUI
import com.melnerio.tools.BaseClass
import logging.AppLogger

/** What Login and MultipleLinesScreen share: the graph's members, filled once in the shape of StartUpInjector. */
abstract class LoginScreen : SocialLoginActivity() {
    lateinit var gtmUtils: GtmUtils
    override lateinit var uiManager: ManageUI
    lateinit var writeLog: AppLogger

    /**
     * Guards injectMembers so that a repeated call keeps the objects from the first call.
     */
    var injected = false

    override val tracker: AppLogger
        get() = writeLog

    override fun getAnalytics(): GtmUtils = gtmUtils

    override val activity: Activity
        get() = this

    override fun injectMembers() {
        if (injected) return
        injected = true
        // The cast throws ClassCastException when the generated component is not an
        // ActivityComponentHolder.
        val component = (generatedComponent() as ActivityComponentHolder).component
        apiCalls = component.apiCallsRefProvider.get()
        baseClass = BaseClass()
        connectivity = component.connectivity()
        useful = component.useful()
        api = component.interfaceApiProvider.get()
        gtmUtils = component.gtmUtils()
        uiManager = component.manageUI()
        writeLog = component.writeLog()
    }
}
