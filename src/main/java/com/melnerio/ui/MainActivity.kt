/*
 * Hosts the main tabbed screen and the app's startup routing. onCreate first builds the
 * bottom-navigation menu and a ViewPager whose pages depend on speed dials and the "has_mr"
 * preference. It then sends the user to another screen when no session token or PIN is stored, and
 * otherwise loads provisioning or registers the SIP account. Companion fields hold process-wide
 * state, and a main-thread Handler created in onCreate dispatches numbered messages such as SIP
 * library teardown, state strings, call info and review prompts. Billing callbacks are forwarded
 * into the view model, Play in-app updates are checked, and onDestroy clears some preferences and
 * may kill the process.
 */
package com.melnerio.ui

import app.ui.calls.TabPagerAdapter
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.viewpager.widget.ViewPager
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.sip.AccountRegistrationTask
import app.sip.CustomMessageShower
import app.sip.ProvisioningStateObserver
import app.sip.PendingOrderObserver
import app.sip.CreateOrderObserver
import app.sip.UnsentPurchasesObserver
import app.sip.ObserverFunctionWrapper
import app.sip.DialPadFragment
import app.PurchasesListener
import app.sip.RechargeWebFragment
import app.sip.RecentCallsFragment
import app.sip.SipAccount
import app.sip.SipCall
import app.sip.SipController
import app.sip.SpeedDialFragment
import app.sip.SubscriptionsMenuFragment
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnerio.R
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageMoreMenu
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.managers.ManageSpeedDials
import com.melnerio.managers.ManageUI
import com.melnerio.model.CustomMessageClass
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.tools.BaseClass
import com.melnerio.ui.contact.ContactsList
import com.melnerio.ui.viewmodels.MainActivityViewModel
import com.melnerio.tools.SipLogWorker
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import app.login.BaseSocialActivity
import app.clicks.ClickDispatcher
import app.login.ScreenChangeListener
import network.NetworkCallback
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.CallInfo
import prefs.PreferencesUtil
import app.billing.BillingClientWrapper
import app.billing.BillingListener
import app.billing.ConnectivityChecker
import app.billing.SessionHelper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : BaseSocialActivity(1), BillingListener, SharedPreferences.OnSharedPreferenceChangeListener,
    Handler.Callback {

    /**
     * Static state shared with code outside this class; it lives as long as the process, so values
     * survive activity recreation unless onCreate resets them, as it does for callStatusCode,
     * navigatingAway, progressVisible and activityAlive.
     */
    companion object {
        /**
         * Holds the last code passed to setCallStatus; onCreate writes 3 directly, without
         * updating the view model text.
         */
        var callStatusCode = 0
        /**
         * Set true by setCallStatus(1) and read by updateUi to show the loading bar.
         */
        var progressVisible = false
        /**
         * Phone number read from the first row of an ACTION_VIEW contact URI in onCreate; "" when
         * the query returns no row or no cursor.
         */
        var nativeDialerNumber: String = ""
        /**
         * Set true just before starting another activity and finishing, so onDestroy does not kill
         * the process the next screen runs in.
         */
        var navigatingAway = false
        var enabled = false
        /**
         * True from onCreate until onDestroy or showSessionExpired sets it false.
         */
        var activityAlive = false
        /**
         * Incremented in onStart and decremented in onStop.
         */
        var startedCount = 0
        /**
         * onStart loads all data only while this equals 1.
         */
        var foregroundState = 1
        var sessionState = 1
        /**
         * Set to 2 when provisioning must be fetched and to 3 when cached provisioning info is
         * used to register directly.
         */
        var startupMode = 1
        var retryCount = 0
        /**
         * The msg.what value that makes handleMessage destroy the SIP library and finish the
         * activity.
         */
        const val destroyLibMessage = 0
        var pendingNumber = ""
        /**
         * Main-thread Handler created in onCreate with this activity as its callback, so messages
         * posted from other threads run handleMessage on the UI thread.
         */
        @JvmField
        var handler: Handler? = null
        // Set by ApiCalls: 2 while the request runs, 3 on a response, 1 on an error.
        @JvmField
        var morePagesStatus = 0
        @JvmField
        var subscriptionsStatus = 0
        var accountConfig: AccountConfig? = null
        /**
         * handleMessage cases 0 and 4 read this; case 0 requires it to be non-null.
         */
        var sipManager: SipController? = null
        var sipService: SipCall? = null
        var sipCallback: SipAccount? = null
        var loggedOut = false
        var callDirection = 1
        var speedDialState = 1
        var registrationStatus = 0
        var canPlaceCall = true
        var calledNumber = ""
        var dataWarningSuppressed = false
        var dataWarningEnabled = false
        var dataWarningThreshold = 0
        /**
         * Reads SipController.endpoint on every access, so it reflects the null written by
         * handleMessage case 0.
         */
        val endpoint get() = SipController.endpoint
        // The call in progress is the SipCall that CallPlacer stores and SipCall clears on
        // disconnect; the profile a call needs is the registered account.
        val currentCall get() = sipService
        val sipProfile get() = sipCallback
    }

    val logBuilder = StringBuilder()
    @Inject
    lateinit var speedDialsManager: ManageSpeedDials
    @Inject
    lateinit var manageMoreMenu: ManageMoreMenu
    lateinit var settingsPreferences: SharedPreferences
    lateinit var pagerAdapter: TabPagerAdapter
    lateinit var viewPager: ViewPager
    lateinit var parentContainer: ViewGroup
    lateinit var loadingBar: ProgressBar
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Review manager created in onCreate and used only by showReviewDialog.
     */
    lateinit var fileStore: ReviewManager

    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Listener most recently registered by checkForUpdates; it shows the restart snackbar once a
     * download completes.
     */
    var updateListener: InstallStateUpdatedListener? = null

    /**
     * Registered as the default network callback in onCreate on API 24+ and unregistered in
     * onDestroy.
     */
    val networkCallback = NetworkCallback(this)
    /**
     * Stays null when onCreate returns early, so onDestroy's safe call then skips unregistering.
     */
    var connectivityManager: ConnectivityManager? = null

    @Inject
    lateinit var billingClientWrapper: BillingClientWrapper

    lateinit var context: Context
    @Inject
    lateinit var apiCalls: ApiCallsRef
    @Inject
    lateinit var connectivity: ConnectivityChecker
    @Inject
    lateinit var uiManager: ManageUI
    @Inject
    lateinit var contactsManager: ManageContacts
    @Inject
    lateinit var offlineCallsManager: ManageOfflineCalls
    var updateShown = false
    var showDataWarning = false
    @Inject
    lateinit var baseClass: BaseClass
    /**
     * Opened in onCreate from the "pjsipLog" preferences file.
     */
    lateinit var pjsipLogPreferences: SharedPreferences
    @Inject
    lateinit var utilities: SessionHelper
    @Inject
    lateinit var logWriter: AppLogger

    val viewModel: MainActivityViewModel by viewModels()

    /**
     * Maps a status code to a status string for the view model: 1 shows "connecting" and turns on
     * progress, 2 shows "registering", and any other value shows "ready". For example,
     * setCallStatus(2) stores 2 and posts the registering text without touching progressVisible.
     */
    fun setCallStatus(value: Int) {
        callStatusCode = value
        viewModel.updateCallStatus(
            when (value) {
                1 -> {
                    progressVisible = true
                    getString(R.string.call_status_connecting)
                }
                2 -> getString(R.string.call_status_registering)
                else -> getString(R.string.call_status_ready)
            }
        )
    }

    /** The loading bar shows while the call status is one with progress (status 1). */
    fun updateUi() {
        loadingBar.visibility = if (progressVisible) View.VISIBLE else View.GONE
    }

    /**
     * Registers an install-state listener, then asks Play for update info; when a flexible update
     * is available it starts the update flow with request code 155, which onActivityResult
     * handles. When the download finishes, the listener shows the restart snackbar.
     */
    fun checkForUpdates() {
        val updateStatusListener = InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar()
            }
        }
        // Keeps the listener in updateListener and registers it with the update manager in one
        // chain.
        updateStatusListener.also { updateListener = it }.let { listener ->
            appUpdateManager.registerListener(listener)
        }

        appUpdateManager.appUpdateInfo.also {
            Log.d("MainActivity", "Checking for updates")
        }.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                // Request code 155 must match the value onActivityResult checks.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 155)
            }
        }
    }

    /**
     * Shows an indefinite snackbar on parent_cl whose RESTART action calls completeUpdate to
     * install the downloaded update. It is called from the install listener and from onResume when
     * a download is already complete.
     */
    fun showUpdateSnackbar() {
        Snackbar.make(
            findViewById(R.id.parent_cl),
            "An update has just been downloaded.",
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            setAction("RESTART") { appUpdateManager.completeUpdate() }
            setActionTextColor(resources.getColor(R.color.snackbar_action_text))
            show()
        }
    }

    /**
     * Builds SIP URIs from the cached provisioning info and runs AccountRegistrationTask on an IO
     * coroutine. Nothing happens when provisioningInfo is null. When username or domain is null,
     * the failure is recorded in Crashlytics and the log instead. Fields are passed as read: sip
     * from username, username from password, appid from domain.
     */
    fun registerSipAccount() {
        baseClass.provisioningInfo?.let { provisioningInfo ->

            val sip = provisioningInfo.username
            val username = provisioningInfo.password
            val appid = provisioningInfo.domain
            val token = provisioningInfo.proxy

            if (sip != null && appid != null) {

                // The registering status is shown before the background task starts, on the main
                // thread.
                setCallStatus(2)
                val schema = provisioningInfo.transport

                // Example: transport "udp", username "100", domain "host" and proxy "px" give
                // transport ";transport=udp", idUri "sip:100@host;transport=udp" and server
                // "sip:px;transport=udp".
                val transport = ";transport=$schema"
                // True when the proxy string starts with "["; it is passed to the registration
                // task as a flag.
                val bracketedServer = provisioningInfo.proxy.startsWith("[")
                val server = "sip:${provisioningInfo.proxy}$transport"

                val idUri = "sip:$sip@$appid$transport"

                // Registration runs on the IO dispatcher, so it does not block the UI thread.
                CoroutineScope(Dispatchers.IO).launch {
                    AccountRegistrationTask(this@MainActivity, provisioningInfo.debugLevel, idUri, appid, sip, username, server, bracketedServer).register()
                }.start()
            } else {
                FirebaseCrashlytics.getInstance().recordException(Exception("provisioning info are missing"))
                logWriter.write(
                    this@MainActivity,
                    MainActivity::class.java,
                    "Provisioning info are missing."
                )
            }
        }
    }

    /**
     * Must run first in onCreate because it calls super.onCreate and setContentView before any
     * view is looked up. It registers the settings listener, inflates one of two menus, adds the
     * notification badge, wires item selection to the pager and builds the adapter.
     */
    fun initViews(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        installSplashScreen()

        setContentView(R.layout.activity_main)

        parentContainer = findViewById(R.id.parent_cl)

        // Registers this activity for changes in the "settings" file, so a change to "has_mr"
        // rebuilds the menu and pages; cleanupOnDestroy unregisters it.
        settingsPreferences = getSharedPreferences("settings", 0).also {
            it.registerOnSharedPreferenceChangeListener(this)
        }

        viewPager = findViewById(R.id.viewPager)
        val navigation = findViewById(R.id.navView) as BottomNavigationView
        bottomNavigationView = navigation

        // The menu variant is read from manageMoreMenu's preferences, while the mr flag passed to
        // initializeAdapter below comes from settingsPreferences.
        val menuRes =
            if (manageMoreMenu.preferences.getBoolean("has_mr", false)) R.menu.bottom_nav_menu_mr
            else R.menu.bottom_nav_menu

        Log.d(
            "TabsActivity",
            "onCreate: MR Option is ${manageMoreMenu.preferences.getBoolean("has_mr", false)}"
        )

        bottomNavigationView.inflateMenu(menuRes)

        (PreferencesUtil.getValue(this, "more_menu", "total_notifications", 1, null) as Int).also {
            Log.d("DEBUG_LOG", "notifications: $it")
            if (it > 0) {
                bottomNavigationView.getOrCreateBadge(R.id.nav_more).apply {
                    backgroundColor = Color.RED
                    badgeTextColor = Color.WHITE
                    maxCharacterCount = 3
                    number = it
                    isVisible = true
                }
            }
        }

        // The menu items and the pages are in the same order, so a selected item shows the page at
        // its index.
        bottomNavigationView.setOnItemSelectedListener { item ->
            for (index in 0 until bottomNavigationView.menu.size()) {
                if (bottomNavigationView.menu.getItem(index) == item) viewPager.currentItem = index
            }
            true
        }

        // Set after the listener is attached, so the initial selection also goes through the
        // listener.
        bottomNavigationView.selectedItemId = R.id.nav_dialpad
        // Looks up the same navView again; it is the view already assigned above.
        bottomNavigationView = findViewById(R.id.navView)
        loadingBar = findViewById(R.id.loading_bar)

        // Runs after the menu is inflated because initializeAdapter removes menu items that have
        // no page, which keeps the menu indexes matched to the pages.
        initializeAdapter(settingsPreferences.getBoolean("has_mr", false))

        // Keeps every page alive offscreen; with 5 pages the limit is 4.
        viewPager.offscreenPageLimit = pagerAdapter.fragments.size - 1
        // Chooses the starting page by menu size. With the pages initializeAdapter adds, the dial
        // pad is index 1 when there is no speed-dial page (Recents, DialPad, ...) and index 2 when
        // there is one (SpeedDial, Recents, DialPad, ...).
        val currentTabPos = when (bottomNavigationView.menu.size()) {
            4 -> 1
            else -> 2
        }.also {
            Log.d("DEBUG_LOG", "currentTabPos:$it")
        }

        viewPager.currentItem = currentTabPos
        viewPager.addOnPageChangeListener(ScreenChangeListener(this, 0))

    }

    /**
     * Creates a new adapter on each call and adds pages in this order: speed dials (only if any
     * exist, otherwise their menu item is removed), recents, dial pad, recharge (only with speed
     * dials and mr, which also removes the contacts menu item), contacts (only when
     * manageMoreMenu's has_mr is false) and more. It is called from initViews and again from
     * onSharedPreferenceChanged.
     */
    fun initializeAdapter(mr: Boolean) {

        pagerAdapter = TabPagerAdapter(this, supportFragmentManager)
        Log.d("TabsActivity", "initializeAdapter: MR Option for adapter is $mr")

        if (speedDialsManager.hasSpeedDials(this@MainActivity)) {
            pagerAdapter.addFragment(
                fragment = SpeedDialFragment(),
                title = getString(R.string.tab_speed_dials),
                drawableResId = R.drawable.ic_tab_speed_dials
            )
        } else {
            bottomNavigationView.menu.removeItem(R.id.nav_speeddials)
        }

        pagerAdapter.addFragment(
            fragment = RecentCallsFragment(),
            title = getString(R.string.tab_recents),
            drawableResId = R.drawable.ic_tab_recents
        )

        pagerAdapter.addFragment(
            fragment = DialPadFragment(),
            title = getString(R.string.tab_dialpad),
            drawableResId = R.drawable.ic_tab_dialpad
        )

        if (speedDialsManager.hasSpeedDials(this@MainActivity) && mr) {

            pagerAdapter.addFragment(
                fragment = RechargeWebFragment(),
                title = getString(R.string.mobile_recharge),
                drawableResId = R.drawable.ic_tab_recharge
            )

            //Remove Contacts Fragment from PagerAdapter
            val phoneFragment = ContactsList()
            pagerAdapter.fragments.remove(phoneFragment)
            pagerAdapter.notifyDataSetChanged()

            //Remove Contacts item from the navigation
            bottomNavigationView.menu.removeItem(R.id.nav_contacts2)

        }

        // The contacts page depends on the stored has_mr flag from manageMoreMenu, not on the mr
        // argument.
        val hasMr = manageMoreMenu.preferences.getBoolean("has_mr", false)

        if (hasMr == false) {
            pagerAdapter.addFragment(
                fragment = ContactsList(),
                title = getString(R.string.tab_contacts),
                drawableResId = R.drawable.ic_tab_contacts
            )
        }

        pagerAdapter.addFragment(
            fragment = SubscriptionsMenuFragment(),
            title = getString(R.string.tab_more),
            drawableResId = R.drawable.ic_tab_more
        )

        viewPager.adapter = pagerAdapter
    }

    /**
     * Sets up views and static state, then routes the user. With no session token it goes to
     * StartUp or Login, and without a PIN to Welcome. Otherwise it checks for updates and, when
     * online, loads or registers provisioning, custom messages and offline countries. Offline
     * calls and the network callback are set up last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        initViews(savedInstanceState)

        getString(R.string.app_name)
        // Sets the code directly, so the view model keeps whatever status text it already has.
        callStatusCode = 3
        navigatingAway = false
        progressVisible = false
        activityAlive = true
        var preferences: SharedPreferences

        // onCreate runs on the main thread, so myLooper() is non-null here, and messages sent to
        // handler reach handleMessage.
        handler = Handler(Looper.myLooper()!!, this)
        context = this

        fileStore = ReviewManagerFactory.create(this)
        appUpdateManager = AppUpdateManagerFactory.create(this)

        pjsipLogPreferences = getSharedPreferences("pjsipLog", 0)

        // These observers have empty bodies; observing only keeps the LiveData sources active
        // while the activity is started.
        viewModel.insertPinlessState.observe(this) { }
        viewModel.deletePinless.observe(this) { }

        // A missing key gives "", which Gson parses to null, so no custom messages are shown; a
        // stored JSON array is shown on the main dispatcher.
        val customMessagesJson = getSharedPreferences("custom_messages", 0).getString("custom_messages", "")
        val customMessages: Array<CustomMessageClass>? = Gson().fromJson<Array<CustomMessageClass>>(
            customMessagesJson,
            object : TypeToken<Array<CustomMessageClass>>() {}.type
        )
        if (customMessages != null) {
            CoroutineScope(Dispatchers.Main).launch {
                CustomMessageShower(customMessages, this@MainActivity).show()
            }
        }

        viewModel.getCustomMessage.observe(this) { }

        viewModel.getOfflineCallingCountries.observe(this) { }

        viewModel.updateMR.observe(this) { }

        // Static registration of this activity as the billing listener, so purchase results reach
        // onPurchaseUpdated, onPurchaseFailed and onOrderCreated.
        BillingClientWrapper.listener = this

        // Each LiveData below is wrapped with an observer class that receives this activity, so
        // results such as loaded provisioning come back here.
        viewModel.repository.getUnsentPurchases().observe(this, ObserverFunctionWrapper(0, UnsentPurchasesObserver(this) as (Any?) -> Unit))

        viewModel.insertOrderRepository.observe(this, ObserverFunctionWrapper(0, PendingOrderObserver(this) as (Any?) -> Unit))

        viewModel.createOrderRepository.observe(this, ObserverFunctionWrapper(0, CreateOrderObserver(this) as (Any?) -> Unit))

        viewModel.provisioningLiveData.observe(this, ObserverFunctionWrapper(0, ProvisioningStateObserver(this) as (Any?) -> Unit))

        // A VIEW intent carries a contact data URI; its number is read only when contacts
        // permission is held.
        if (intent != null && intent.action != null && intent.action == Intent.ACTION_VIEW) {

            val uri = Uri.parse(intent.dataString)

            if (contactsManager.hasContactsPermission(this)) {

                val cursor =
                    contentResolver.query(
                        uri,
                        null,
                        null,
                        null,
                        null
                    )

                var number = ""
                if (cursor != null) {

                    // Only the first row's data1 column is read. An empty result or a null cursor
                    // leaves nativeDialerNumber as "".
                    if (cursor.moveToNext()) {
                        number =
                            cursor.getString(
                                cursor.getColumnIndex("data1")
                            )
                    }

                    cursor.close()
                }
                nativeDialerNumber = number

            } else {

                // Without contacts permission nativeDialerNumber keeps its previous value.
                Toast.makeText(
                    applicationContext,
                    getString(R.string.contacts_permission_denied),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        preferences = getSharedPreferences("settings", 0)

        // A missing token is read as "", which means no logged-in session.
        baseClass.sessionToken = preferences.getString("session_token", "")

        // With no session, route to StartUp when an account exists, otherwise to Login. The early
        // return skips update checks, provisioning and the network callback, so
        // connectivityManager stays null.
        if (baseClass.sessionToken == "") {

            (utilities.hasAccount(this)).let {
                if (it) {
                    navigatingAway = true
                    startActivity(
                        Intent(
                            this@MainActivity,
                            StartUp::class.java
                        )
                    )
                    finish()
                } else {

                    navigatingAway = true
                    startActivity(
                        Intent(
                            this@MainActivity,
                            Login::class.java
                        )
                    )
                    finish()
                }
            }

            return
        }

        // A session without a stored PIN goes to Welcome with FLAG_ACTIVITY_CLEAR_TOP, and the
        // rest of setup is skipped.
        if (!preferences.getBoolean("has_pin", false)) {

            navigatingAway = true
            startActivity(
                Intent(
                    this@MainActivity,
                    Welcome::class.java
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
            finish()
            return
        }

        checkForUpdates()

        // When offline only a dialog is shown; provisioning, registration and custom messages are
        // not attempted in this onCreate.
        if (!connectivity.isConnected(this)) {

            uiManager.customDialog(
                this,
                getString(R.string.no_internet),
                getString(R.string.internet_connection_required),
                null,
                false,
                false,
                false,
                null,
                true
            )

        } else {

            // With no cached provisioning info it is fetched, and ProvisioningStateObserver
            // receives the result; cached info registers the SIP account at once.
            if (baseClass.provisioningInfo == null) {
                startupMode = 2

                baseClass.sessionToken?.let { sessionToken ->
                    viewModel.loadProvisioning(this, sessionToken)
                }
            } else {
                startupMode = 3
                registerSipAccount()
            }

            baseClass.sessionToken?.let { sessionToken ->
                viewModel.loadCustomMessages(this, sessionToken)
            }

            if (offlineCallsManager.isOfflineCallingEnabled(this)) {
                viewModel.loadOfflineCallingCountries(this)
            }
        }

        val singleThreadExecutor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        singleThreadExecutor.execute {
        }

        // Offline calls load whether or not the device is online, unlike the offline countries
        // above.
        if (offlineCallsManager.isOfflineCallingEnabled(this)) {
            viewModel.loadOfflineCalls(this)
        }

        //Network callback starts
        val manager: ConnectivityManager = getSystemService(ConnectivityManager::class.java)
        connectivityManager = manager

        // registerDefaultNetworkCallback exists only from API 24 (N); on older devices no callback
        // is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.registerDefaultNetworkCallback(networkCallback)
        }

    }

    /**
     * Calls super.onDestroy and then unregisters the settings listener registered in initViews;
     * onDestroy calls it first.
     */
    fun cleanupOnDestroy() {
        super.onDestroy()

        settingsPreferences.unregisterOnSharedPreferenceChangeListener(this)

    }

    override fun onDestroy() {
        cleanupOnDestroy()

        // The "logCat" preferences are cleared each time the activity is destroyed.
        getSharedPreferences(
            "logCat",
            MODE_PRIVATE
        ).apply {
            edit().clear().apply()
        }

        activityAlive = false

        connectivityManager?.unregisterNetworkCallback(networkCallback)

        // Resets the sandbox flag and sandbox store id in "api_preferences" on every destroy.
        val sharedPreferences = this.getSharedPreferences("api_preferences", MODE_PRIVATE)
        sharedPreferences.edit().putBoolean("sandbox", false).apply()
        sharedPreferences.edit().putString("sandbox_store_id", "").apply()

        // Kill the process last, unless another activity was started from here or the activity
        // is only recreated for a configuration change
        if (!navigatingAway && !isChangingConfigurations) {
            Log.d("DEBUG_LOG", "kill process")
            Runtime.getRuntime().gc()
            // Ends the whole process, including any SIP state held in companion fields.
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * New intents for the running activity go to apiCalls.handleIntent rather than the ACTION_VIEW
     * handling in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        apiCalls.handleIntent(
            this,
            intent
        )
    }

    /**
     * Turns the outcome of any permission request into a string sent as message 13 to
     * ContactsList's handler. If the first result is granted it sends "loadAdapter". If it is
     * denied or empty, it sends "rational" when a rationale should be shown for READ_CONTACTS, and
     * "settings" otherwise. The request code is not checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val result =
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                "loadAdapter"
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
                    "rational"
                else
                    "settings"
            }

        ContactsList.handler?.obtainMessage(
            13,
            result
        )?.sendToTarget()
    }

    /**
     * Only reassigns context to this instance.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        context = this
    }

    /**
     * Refreshes status with the session token, then checks the customer id and store id. An empty
     * customer id, or a null or empty store id, shows the session-expired dialog. It also queries
     * in-app purchases and shows the restart snackbar if an update finished downloading while the
     * app was in the background.
     */
    override fun onResume() {
        super.onResume()

        baseClass.sessionToken?.let { sessionToken ->
            viewModel.updateStatus(this, sessionToken)
        }

        if (utilities.getCustomerId(context).isNotEmpty()) {

            SessionHelper.getStoreId(context).let { storeId ->
                if (storeId == null || storeId.isEmpty()) {

                    Log.d("MainActivity", "onResume: CustomerID or StoreID null!")
                    showSessionExpired()

                }
            }

        } else {

            Log.d("MainActivity", "onResume: CustomerID or StoreID null!")
            showSessionExpired()
        }

        CoroutineScope(Dispatchers.IO).launch {
        }

        billingClientWrapper.billingClient.queryPurchasesAsync("inapp", PurchasesListener())

        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar()
            }
        }

    }

    /**
     * Reacts only to "has_mr" changes. A null key (as after clear()) fails the equals check, and a
     * removed key fails contains. Both branches clear and re-inflate the menu before
     * initializeAdapter runs, so its item removals apply to the fresh menu.
     */
    override fun onSharedPreferenceChanged(sharedPref: SharedPreferences?, key: String?) {

        if (key.equals("has_mr", ignoreCase = false)) {

            if (sharedPref != null && sharedPref.contains(key)) {

                val state = sharedPref.getBoolean(key, false)

                if (state) {

                    bottomNavigationView.menu.clear()
                    bottomNavigationView.inflateMenu(R.menu.bottom_nav_menu_mr)

                    Log.d(
                        "TabsActivity",
                        "onSharedPreferenceChanged: MR option triggerred: ${
                            sharedPref.getBoolean(
                                key,
                                false
                            )
                        }"
                    )
                    initializeAdapter(mr = state)

                } else {

                    bottomNavigationView.menu.clear()
                    bottomNavigationView.inflateMenu(R.menu.bottom_nav_menu)

                    Log.d(
                        "TabsActivity",
                        "onSharedPreferenceChanged: MR option triggerred: ${
                            sharedPref.getBoolean(
                                key,
                                false
                            )
                        }"
                    )
                    initializeAdapter(mr = state)
                }
            }
        }
    }

    /**
     * Counts starts, and reloads all data on each start while foregroundState is 1 and a session
     * token exists.
     */
    override fun onStart() {
        super.onStart()
        ++startedCount

        if (foregroundState == 1) {
            baseClass.sessionToken?.let { sessionToken ->
                viewModel.loadAllData(this, sessionToken)
            }
        }
    }

    /**
     * Each stop enqueues a separate one-time SipLogWorker request. It waits at least 5 minutes and
     * runs only on an unmetered network with battery not low. Linear backoff grows the retry delay
     * by 10 s per attempt: 10 s, 20 s, 30 s and so on.
     */
    override fun onStop() {
        super.onStop()
        --startedCount

        val builder =
            Constraints.Builder()

        builder.setRequiredNetworkType(NetworkType.UNMETERED)
        builder.setRequiresBatteryNotLow(true)

        OneTimeWorkRequest.Builder(
            SipLogWorker::class.java
        ).apply {
            setConstraints(builder.build())

            setInitialDelay(5, TimeUnit.MINUTES)

            setBackoffCriteria(
                BackoffPolicy.LINEAR,
                10000,
                TimeUnit.MILLISECONDS
            )
        }.also {
            WorkManager.getInstance(this@MainActivity)
                .enqueue(
                    listOf(it.build())
                )
        }
    }

    /**
     * Runs on the main looper through the companion handler. It returns true for what 0, 11, 2 and
     * 4, and false for 7 and unknown codes.
     */
    override fun handleMessage(msg: Message): Boolean {

        when (msg.what) {

            destroyLibMessage -> {
                // Requires sipManager to be set; the !! throws before anything is destroyed
                // otherwise.
                sipManager!!
                Runtime.getRuntime().gc()

                try {
                    // A libDestroy failure is recorded in Crashlytics, and delete, clearing the
                    // endpoint and finish still run; the endpoint must be non-null here.
                    SipController.endpoint!!.libDestroy()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(Exception("Error on destroying lib: $e"))
                }

                SipController.endpoint!!.delete()
                SipController.endpoint = null

                finish()
            }

            11 -> {
                val state = msg.obj as String
                Log.d("MainActivity", "handleMessage: PJSIP STATE IS $state")

                viewModel.setPjsipState(state)
            }

            // Forwards the CallInfo to the in-call screen only if its handler exists.
            2 -> {

                val callInfo = msg.obj as CallInfo

                InCallScreen.uiHandler?.obtainMessage(2, callInfo)?.sendToTarget()
            }

            4 -> {
                if (sipManager != null) {
                    Thread {
                    }
                }
            }

            // Prompts for a review after a call when call_quality is at most 7 and call_duration
            // is at least 720. A missing quality defaults to 100, so no prompt appears. If
            // "dialog_showed" exists, the prompt is delayed 1.5 s; otherwise days_passed_dialog is
            // read as a millisecond time and at least 90 days must have passed.
            7 -> {

                this.getSharedPreferences("ratings", Context.MODE_PRIVATE)
                    .apply {

                        val callQuality = getLong("call_quality", 100)
                        val callDuration = getInt("call_duration", 0)

                        if (callQuality <= 7 && callDuration >= 720) {

                            if (this.contains("dialog_showed")) {

                                // Handler() binds to the current thread's looper, which is the
                                // main looper here.
                                Handler().postDelayed({
                                    showReviewDialog()
                                }, 1500)

                            } else {

                                // Example: a stored time 100 days ago gives 100 ≥ 90 and the
                                // prompt shows. The default 1 makes timeSpan nearly the current
                                // epoch time, which is far above 90 days.
                                val daysPassed = getLong("days_passed_dialog", 1)
                                val currentMillis = System.currentTimeMillis()
                                val timeSpan = currentMillis - daysPassed

                                if (TimeUnit.MILLISECONDS.toDays(timeSpan).toInt() >= 90) {

                                    Handler().postDelayed({
                                        showReviewDialog()
                                    }, 1500)

                                }
                            }
                        }

                    }
                return false
            }

            else -> return false
        }

        return true
    }

    /**
     * Requests review info and launches the review flow only if the request succeeds; failures are
     * ignored silently.
     */
    private fun showReviewDialog() {
        fileStore.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                fileStore.launchReviewFlow(this, task.result)
            }
        }
    }

    /**
     * Handles only request code 155 from checkForUpdates. A cancel shows a toast, an in-app update
     * failure restarts the check, and other result codes do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val RC_365 = when (requestCode) {
            155 -> 155
            else -> -2
        }
        if (RC_365 == 155) {
            when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    Toast.makeText(
                        this, "Update canceled!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {

                    checkForUpdates()

                    Log.e("MainActivity", "Update flow failed! Result code: $resultCode")

                }
            }
        }
    }

    /**
     * On the recharge page, the fragment may consume Back itself. Otherwise the default handling
     * runs, which can finish the activity and reach onDestroy's process kill.
     */
    override fun onBackPressed() {

        val currentPage = pagerAdapter.getItem(viewPager.currentItem)

        if (currentPage is RechargeWebFragment && currentPage.handleBackPress()) {

            // Do nothing.

        } else {
            super.onBackPressed()
        }
    }

    override fun onPurchaseFailed(billingResult: BillingResult) {
        Log.d(
            "MainActivity",
            "onPurchaseFailure: Purchase FAILED, BillingResult is $billingResult"
        )
        Toast.makeText(
            this,
            "Something went wrong, try again later!",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Maps the purchase state to view model results: PURCHASED means success and PENDING means
     * loading. Any other state becomes an error carrying the state number as text, for example "0"
     * for the unspecified state.
     */
    override fun onPurchaseUpdated(purchase: Purchase) {

        Log.d("MainActivity", "onPurchaseSuccess: INTERFACE METHOD CALLED - SOME STATE ")

        when (purchase.purchaseState) {

            Purchase.PurchaseState.PURCHASED -> {
                viewModel.setPurchaseResultSuccess(purchase)
            }

            Purchase.PurchaseState.PENDING -> {
                viewModel.setPurchaseResultLoading(purchase)
            }

            else -> {
                viewModel.setPurchaseResultError(purchase.purchaseState.toString())
            }

        }
    }

    /**
     * postValue may be called from any thread; CreateOrderObserver receives the order.
     */
    override fun onOrderCreated(order: ResultCreateGoogleOrder) {
        viewModel.createOrderRepository.postValue(order)
    }

    /**
     * Marks the activity as no longer alive, shows a non-cancellable-style dialog with a login
     * button and writes a log entry. onResume calls it when the customer id or store id is
     * missing.
     */
    fun showSessionExpired() {
        activityAlive = false

        uiManager.customDialog(
            this,
            getString(R.string.session_expired),
            getString(R.string.session_expired_prompt),
            R.drawable.error_session_expired,
            false,
            false,
            false,
            getString(R.string.btn_login),
            true
        ) { }

        logWriter.write(
            this@MainActivity,
            MainActivity::class.java,
            "Session expired message shown."
        )

    }

}
