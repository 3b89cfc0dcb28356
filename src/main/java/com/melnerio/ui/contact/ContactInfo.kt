/*
 * Shows one contact's details, picked by the "contactId" long extra on the launching intent.
 * onCreate builds a list whose header holds the name, photo and shimmer placeholders, starts the
 * shimmers, and then observes view-model LiveData. The contact-data result fills the header and
 * the adapter rows and ends the loading state. The default and contact-specific country results
 * switch the country explanation and link text. Injected managers and view models come from a
 * lazily created activity component, the menu's edit action opens the contacts editor, and onStart
 * and onStop adjust a counter shared through MainActivity.
 */
package com.melnerio.ui.contact

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import app.analytics.GtmUtils
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import app.clicks.ClickDispatcher
import app.contact.ContactAdapter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import app.sip.ActivityInjectionCallback
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import logging.AppLogger
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.MaterialToolbar
import com.melnerio.R
import com.melnerio.databinding.ContactInfoBinding
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.managers.ManageSpeedDials
import com.melnerio.model.ContactClass
import com.melnerio.model.CountryCodeClass
import com.melnerio.ui.MainActivity
import javax.inject.Inject

class ContactInfo : AppCompatActivity(), GeneratedComponentManager<Any> {


    @Volatile
    private var componentManager: ActivityComponentManager? = null
    private val lock = Any()
    @JvmField
    var injected = false

    init {
        addOnContextAvailableListener(ActivityInjectionCallback(this, 6))
    }

    val viewModel: ContactInfoViewModel by viewModels()

    /**
     * Double-checked locking: the unlocked null test skips the lock once the manager exists, and
     * the second test inside the lock stops two threads that both saw null from creating two
     * managers.
     */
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

    /**
     * Calls the superclass onCreate. It is kept separate so onCreate can run it first, before any
     * view or view-model work.
     */
    fun initBase(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private lateinit var binding: ContactInfoBinding
    private lateinit var settingsLinkTV: TextView
    private lateinit var listView: ListView
    private lateinit var defaultCountryLayout: RelativeLayout
    lateinit var headerVG: ViewGroup
    private lateinit var nameTV: TextView
    private lateinit var contactImage: ImageView
    private lateinit var shimmerContactName: ShimmerFrameLayout
    private lateinit var shimmerContactDetails: ShimmerFrameLayout
    private lateinit var shimmerContactButtons: ShimmerFrameLayout
    private val contactItems: ArrayList<ContactClass> = ArrayList()
    lateinit var contactAdapter: ContactAdapter
    private var contactList: List<ContactClass> = ArrayList()
    private var defaultCountry: CountryCodeClass? = null
    @Inject
    lateinit var gtmUtils: GtmUtils
    @Inject
    lateinit var contactsManager: ManageContacts
    @Inject
    lateinit var offlineCallsManager: ManageOfflineCalls
    @Inject
    lateinit var speedDialsManager: ManageSpeedDials
    @Inject
    lateinit var writeLog: AppLogger
    var contactId: Long = 0
    /**
     * Steps run in a fixed order: base setup, the content view, the header and its shimmer views,
     * setLoading, the adapter, then the observers. The observer callbacks touch the header views,
     * so those views must be bound before the first callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initBase(savedInstanceState)
        binding = ContactInfoBinding.inflate(layoutInflater)

        setContentView(binding.root)
        settingsLinkTV = binding.dcLink
        listView = binding.contactLv
        defaultCountryLayout = binding.defaultCountryExplanation

        settingsLinkTV.setOnClickListener(
            ClickDispatcher(19, this))

        // Inflated with the list as parent but not attached (false), so the list's layout params
        // apply. It is then added as a non-selectable header before the adapter is set.
        headerVG = layoutInflater.inflate(
                R.layout.contact_info_screen, listView, false
        ) as ViewGroup
        listView.addHeaderView(headerVG, null, false)
        nameTV = headerVG.findViewById(R.id.name)
        contactImage = headerVG.findViewById(R.id.contact_photo)
        shimmerContactName = headerVG.findViewById(R.id.shimmer_name)
        shimmerContactDetails = headerVG.findViewById(R.id.shimmer_details)
        shimmerContactButtons = headerVG.findViewById(R.id.shimmer_buttons)

        // The header shows shimmer placeholders until the contact-data observer calls
        // setLoading(false).
        setLoading(isLoading = true)

        contactAdapter = ContactAdapter(this, contactItems)
        listView.adapter = contactAdapter
        contactAdapter.enabled = false

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbarTop)
        val titleView = findViewById<TextView>(R.id.title)
        setSupportActionBar(toolbar)
        titleView.text = getString(R.string.contact)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // If the extra is missing, getLong gives 0, and a null extras bundle also falls back to
        // 0L, so 0 means the id was not found.
        contactId = intent.extras?.getLong("contactId") ?: 0L

        // Log the contactId from Intent
        this.writeLog.logMessage(
            this,
            ContactInfo::class.java,
            "ContactId from Intent is: $contactId"
        )

        // Exception if contactId is not got
        if (contactId == 0L) {
            // Log the error
            val exception = Exception("Contact error: can't get contact ID.")
            FirebaseCrashlytics.getInstance().recordException(exception)
            // Finish the activity
            finish()
        }
        // Keeps a local copy of every contact. The copy is replaced each time the repository
        // emits.
        this.viewModel.contactsRepository.getAllContacts().observe(this) { result ->
            contactList = result
        }
        // Each emission replaces all rows, so repeated results never duplicate entries. The header
        // takes its name and photo from the first item and falls back to the blank icon when that
        // item has no thumbnail.
        this.viewModel.loadContactData(this).observe(this) { result ->
            contactItems.clear()
            contactItems.addAll(result)
            nameTV.text = contactItems[0].name
            val photoThumbnail = contactItems[0].photoThumbnail
            if (photoThumbnail != null) contactImage.setImageBitmap(convertToBitmap(photoThumbnail)) else contactImage.setImageResource(
                R.drawable.blank_contact_icon
            )
            setLoading(false)
            contactAdapter.notifyDataSetChanged()
        }
        // A non-null default country hides the explanation layout and shows the region-not-set
        // text.
        this.viewModel.defaultCountry.observe(this) { result ->
            defaultCountry = result
            if (defaultCountry != null){
                defaultCountryLayout.setVisibility(View.GONE);
                settingsLinkTV.text = getString(R.string.region_not_set_for_offline_contact)
            }
        }
        // A non-null country for this contact overrides defaultCountry and shows the explanation
        // layout. When both LiveData emit, the later callback decides the visibility and the link
        // text.
        this.viewModel.contactCountry.observe(this) { result ->
            if (result != null) {
                defaultCountry = result
                defaultCountryLayout.setVisibility(View.VISIBLE);
                settingsLinkTV.text = getString(R.string.change_default_country)
            }
        }
    }


    /**
     * Relabels the right-hand menu action with the "edit" string. Returning true makes the menu
     * show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_contact_info, menu)
        val title = getString(R.string.edit)
        menu.findItem(R.id.action_settings_right).title = title
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The viewModels() delegate builds view models through this factory. It wraps the default
     * factory using the activity component, so generatedComponent() must return an
     * ActivityComponentHolder or the cast throws.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))


    /**
     * Up finishes the activity. The edit action opens the contacts editor for this contactId.
     * Every item, handled or not, returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item.itemId == R.id.action_settings_right) {
            // Waits until no other thread holds the formatted-number list lock
            synchronized("SYNCRONIZEFORMATTEDNUMBERLIST") {}
            val intent = Intent(Intent.ACTION_EDIT)
            val uri: Uri = ContentUris.withAppendedId(ManageContacts.contactsUri, contactId)
            intent.data = uri
            // Asks the contacts editor to close once the save completes, so the user comes back to
            // this screen.
            intent.putExtra("finishActivityOnSaveCompleted", true)
            startActivity(intent)
            writeLog.logMessage(this, ContactInfo::class.java, "OpenEditContactScreen pressed.")
        }

        return true
    }

    /**
     * true hides the name and runs all three shimmers. false stops the shimmers, removes them from
     * layout with GONE and shows the name again.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            nameTV.visibility = View.INVISIBLE
            shimmerContactName.startShimmer()
            shimmerContactDetails.startShimmer()
            shimmerContactButtons.startShimmer()
        } else {
            shimmerContactName.stopShimmer()
            shimmerContactName.visibility = View.GONE
            shimmerContactDetails.stopShimmer()
            shimmerContactDetails.visibility = View.GONE
            shimmerContactButtons.stopShimmer()
            shimmerContactButtons.visibility = View.GONE
            nameTV.visibility = View.VISIBLE
        }
    }


    override fun onStart() {
        super.onStart()
        // Paired with the decrement in onStop, so the shared count rises by one while this
        // activity is started.
        MainActivity.startedCount++
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the speed dials are reloaded after returning from another
        // screen such as the editor.
        this.viewModel.loadSpeedDials(contactId, this)
        gtmUtils.logScreenView(this, "contact_info", false)
    }

    override fun onStop() {
        super.onStop()
        MainActivity.startedCount--
    }

    companion object {
        const val defaultValue = 0
    }
}
