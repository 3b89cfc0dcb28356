package com.melnerio.ui.contact

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import app.analytics.GtmUtils
import app.base.ComponentActivityBase
import app.di.ComponentManager
import app.di.ComponentProvider
import app.di.ContactsPickerInjector
import app.di.ViewModelFactories
import app.scope.TypedHolder
import com.melnerio.R
import com.melnerio.ui.MainActivity
import javax.inject.Inject

class ContactsPicker : ComponentActivityBase(), ComponentProvider {

    private var tracker: TypedHolder? = null

    @Volatile
    private var componentManager: ComponentManager? = null
    private val lock = Any()
    private var injected = false

    init {
        addOnContextAvailableListener {
            if (!injected) {
                injected = true
                (getComponent() as ContactsPickerInjector).injectContactsPicker(this)
            }
        }
    }

    private val viewModel: ContactsViewModel by viewModels()

    fun getComponentManager(): ComponentManager {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this as Activity)
                }
            }
        }
        return componentManager!!
    }

    override fun getComponent(): Any {
        return getComponentManager().getComponent()
    }

    /**
     * Performs the base class's onCreate; it must be the first call in onCreate.
     */
    fun initBase(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        if (application is ComponentProvider) {
            tracker = getComponentManager().getTracker().also {
                if (it.isUnset()) it.value = getScope()
            }
        }
    }

    @Inject
    lateinit var gtmUtils: GtmUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        initBase(savedInstanceState)
        setContentView(R.layout.contacts_picker)
        // multipleChoice is static. When the intent has no extras, the value from an earlier
        // launch is kept.
        if (intent.extras != null) multipleChoice = intent.extras!!.getBoolean("multipleChoice")
        supportFragmentManager.commit(false) {
            val frag = ContactsList()
            val extras = Bundle()
            // The picker settings reach ContactsList only through its arguments Bundle.
            extras.putBoolean("is_picker", true)
            extras.putBoolean("multiple_choice", multipleChoice)
            frag.arguments = extras
            replace(R.id.container, frag, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        tracker?.value = null
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    // handler for the result of requesting permissions.
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Only the request code and grant results are forwarded; the permission names are dropped.
        viewModel.onRequestPermissionsResult(requestCode, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        MainActivity.Companion.startedCount++
        gtmUtils.logScreenView(this, "contacts_picker_list", false)
    }

    override fun onStop() {
        super.onStop()
        MainActivity.Companion.startedCount--
    }

    companion object {
        /**
         * Shared by all ContactsPicker instances, because it lives on the companion.
         */
        var multipleChoice = false
    }
}
