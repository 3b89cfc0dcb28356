/*
 * Provides the activity's Hilt component through one lazily built ActivityComponentManager, which
 * both generatedComponent and the view model factory reach via componentManagerInstance. The
 * default view model factory is the component's factory wrapped around the superclass default.
 * injectMembers runs from the context-available listener registered at construction and copies
 * dependencies from the component into MainActivity's fields.
 */
package app.login

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.billing.ActivityComponentHolder
import com.melnerio.tools.BaseClass
import com.melnerio.ui.MainActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The Hilt base of MainActivity (kind 1) and SocialLoginActivity (kind 0), in the shape of the
 * generated activity base: the members are injected once, when the context is available.
 * SocialLoginActivity's subclasses inject themselves by overriding injectMembers.
 */
abstract class BaseSocialActivity(val kind: Int) : AppCompatActivity(), GeneratedComponentManager<Any> {
    /**
     * Volatile so a thread that reads it outside the lock sees a fully built manager.
     */
    @Volatile
    var componentManager: ActivityComponentManager? = null
    val componentLock = Any()
    var componentInjected = false

    init {
        addOnContextAvailableListener { injectMembers() }
    }

    override fun generatedComponent(): Any = componentManagerInstance().generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    fun componentManagerInstance(): ActivityComponentManager {
        // The outer check skips the lock once a manager exists, and the inner one stops two racing
        // threads from each creating one.
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    open fun injectMembers() {
        // Kind 0 returns here, and componentInjected makes any later call a no-op.
        if (kind != 1 || componentInjected) return
        componentInjected = true
        // A kind of 1 on anything but MainActivity throws ClassCastException here.
        val main = this as MainActivity
        val component = (generatedComponent() as ActivityComponentHolder).component
        main.speedDialsManager = component.speedDialsManager()
        main.manageMoreMenu = component.manageMoreMenuProvider.get()
        main.billingClientWrapper = component.billingClientWrapperProvider.get()
        main.apiCalls = component.apiCallsRefProvider.get()
        main.connectivity = component.connectivity()
        main.uiManager = component.manageUI()
        main.contactsManager = component.manageContacts()
        main.offlineCallsManager = component.offlineCallsManager()
        // baseClass is created directly, not taken from the component.
        main.baseClass = BaseClass()
        main.utilities = component.useful()
        main.logWriter = component.writeLog()
    }
}
