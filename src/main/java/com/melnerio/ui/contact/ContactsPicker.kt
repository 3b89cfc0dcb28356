/*
 * Hosts a ContactsList fragment in picker mode. onCreate reads the "multipleChoice" flag from the
 * launching intent into a static field. It then commits the fragment with "is_picker" set to true
 * and "multiple_choice" set to that flag. Dependencies and the view model come from a lazily
 * created activity component, as in ContactInfo. Permission results go straight to the view model,
 * and onStart and onStop adjust the counter shared through MainActivity.
 */
package com.melnerio.ui.contact

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import app.analytics.GtmUtils
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import app.sip.ActivityInjectionCallback
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import com.melnerio.R
import com.melnerio.ui.MainActivity
import javax.inject.Inject

class ContactsPicker : AppCompatActivity(), GeneratedComponentManager<Any> {


    @Volatile
    private var componentManager: ActivityComponentManager? = null
    private val lock = Any()
    @JvmField
    var injected = false

    init {
        addOnContextAvailableListener(ActivityInjectionCallback(this, 7))
    }

    private val viewModel: ContactsViewModel by viewModels()

    fun getComponentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    override fun generatedComponent(): Any {
        return getComponentManager().generatedComponent()
    }

    fun initBase(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
    }

    @Inject
    lateinit var gtmUtils: GtmUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        initBase(savedInstanceState)
        setContentView(R.layout.contacts_picker)
        // getBoolean gives false when the key is absent. When there are no extras at all, the
        // static field keeps the value left by an earlier launch.
        if (intent.extras != null) multipleChoice = intent.extras!!.getBoolean("multipleChoice")
        // commit(false) does not allow state loss. replace swaps out any fragment already in
        // R.id.container.
        supportFragmentManager.commit(false) {
            val frag = ContactsList()
            val extras = Bundle()
            extras.putBoolean("is_picker", true)
            extras.putBoolean("multiple_choice", multipleChoice)
            frag.arguments = extras
            replace(R.id.container, frag, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    // handler for the result of requesting permissions.
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Passes the request code and grant results, with this activity, to the view model, which
        // handles the permission outcome.
        viewModel.onRequestPermissionsResult(requestCode, grantResults, this)
    }

    override fun onStart() {
        super.onStart()
        MainActivity.startedCount++
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "contacts_picker_list", false)
    }

    override fun onStop() {
        super.onStop()
        MainActivity.startedCount--
    }

    companion object {
        /**
         * Lives in the companion object, so every ContactsPicker instance shares one value that
         * lasts as long as the process.
         */
        var multipleChoice = false
    }
}
