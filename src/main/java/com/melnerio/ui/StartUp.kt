package com.melnerio.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.analytics.GtmUtils
import app.lambdas.CallbackLambda
import app.login.ScreenChangeListener
import app.sip.DeferredViewRunnable
import app.sip.StartUpClickHandler
import app.sip.StartUpInjector
import com.google.android.material.textfield.TextInputEditText
import com.melnerio.R
import com.melnerio.managers.ManageUI
import logging.AppLogger

/**
 * The first screen without a session: a carousel of three pages that turns by itself, and the
 * ways in (log in, create an account, Apple login through WebPageView). A hidden tap on the logo
 * opens the sandbox store-ID overlay.
 */
class StartUp : StartUpInjector() {
    lateinit var gtmUtils: GtmUtils
    override lateinit var uiManager: ManageUI
    lateinit var writeLog: AppLogger

    var navigating = false
    var navigatedAway = false
    var progressDialog: Dialog? = null
    lateinit var prefs: SharedPreferences
    var loadingOverlay: View? = null
    var sandboxStoreIdInput: TextInputEditText? = null

    var viewPager: ViewPager? = null
    var retryCount = 1
    var timeoutHandler: Handler? = null
    var timeoutRunnable: Runnable? = null

    companion object {
        /** Set while a StartUp exists: WebPageView reports the end of an Apple login here (what 1). */
        var sharedHandler: Handler? = null
        private const val PAGE_DELAY_MS = 4000L
    }

    override val tracker: AppLogger
        get() = writeLog

    override fun getAnalytics(): GtmUtils = gtmUtils

    override val activity: Activity
        get() = this

    override fun getLayoutView(): View = layoutInflater.inflate(R.layout.activity_start_up, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)

        viewPager = findViewById(R.id.viewPager)
        viewPager!!.adapter = PagesAdapter()
        viewPager!!.addOnPageChangeListener(ScreenChangeListener(this, 1))

        findViewById<View>(R.id.start_up_login).setOnClickListener(StartUpClickHandler(this, 0))
        findViewById<View>(R.id.start_up_create_account).setOnClickListener(StartUpClickHandler(this, 1))
        findViewById<View>(R.id.logo).setOnClickListener(StartUpClickHandler(this, 2))
        findViewById<View>(R.id.start_up_store_id_save).setOnClickListener(StartUpClickHandler(this, 3))
        loadingOverlay = findViewById(R.id.start_up_store_id_overlay)
        sandboxStoreIdInput = findViewById(R.id.start_up_store_id_input)

        // A token from the Apple login page signs in with it; a page closed without one counts
        // as a canceled login (code 2).
        sharedHandler = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == 1) {
                val appleToken = msg.obj as String?
                if (appleToken != null) {
                    signInWithPassword("", "", socialAccountInfo, appleToken, true)
                } else {
                    CallbackLambda(22, this).invoke(2)
                }
            }
            true
        }

        timeoutHandler = Handler(Looper.getMainLooper())
        timeoutRunnable = DeferredViewRunnable(0, this)
        postTimeoutCallback()
    }

    /** Turns the carousel to its next page after a while. */
    fun postTimeoutCallback() {
        timeoutHandler!!.postDelayed(timeoutRunnable!!, PAGE_DELAY_MS)
    }

    override fun onDestroy() {
        timeoutHandler?.removeCallbacks(timeoutRunnable!!)
        sharedHandler = null
        super.onDestroy()
    }

    /** The carousel's three pages, one text each. */
    private inner class PagesAdapter : PagerAdapter() {
        private val pages = intArrayOf(R.string.start_up_page_1, R.string.start_up_page_2, R.string.start_up_page_3)

        override fun getCount(): Int = pages.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = layoutInflater.inflate(R.layout.start_up_page, container, false) as TextView
            page.setText(pages[position])
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
