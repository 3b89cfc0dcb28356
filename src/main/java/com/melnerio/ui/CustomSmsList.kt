/*
 * Shows the SMS conversation with one phone number, taken from the "number" extra, on top of
 * BaseSmsActivity's layout and hooks. onCreate fills the injected members before super.onCreate.
 * If the number is present, it formats the number, builds the list, observes the view model's
 * messages and keeps the view scrolled to the last one. Without a number it records the error to
 * Crashlytics, logs it and closes. A global layout listener scrolls back to the bottom while the
 * soft keyboard seems open, and showError forwards outgoing text to the view model.
 */
package com.melnerio.ui

import app.ui.calls.MainListAdapter
import app.analytics.GtmUtils
import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.managers.ManageNumbers
import com.melnerio.ui.viewmodels.SmsViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import logging.AppLogger
import app.login.BaseSmsActivity
import app.login.SmsInjector
import viewbinding.CustomSmsListBinding

@AndroidEntryPoint
class CustomSmsList : BaseSmsActivity() {
    @Inject lateinit var gtmUtils: GtmUtils
    @Inject lateinit var numbersManager: ManageNumbers
    @Inject lateinit var writeLog: AppLogger
    lateinit var decorView: View
    lateinit var customSmsListAdapter: MainListAdapter
    private var binding: CustomSmsListBinding? = null
    lateinit var smsListLV: RecyclerView
    lateinit var mViewModel: SmsViewModel

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "sms_conversation", false)
    }

    /**
     * This getter is the only place binding is set, so each read inflates a fresh binding and
     * replaces the previous one.
     */
    override val layoutView: View
        get() {
            binding = CustomSmsListBinding.inflate(layoutInflater)
            return binding!!.root
        }

    override fun getLogger(): AppLogger {
        return writeLog
    }

    override fun loadContent() {}

    override fun sendSms() {}

    /**
     * Wraps the default factory through SmsInjector; the ViewModelProvider(this) call in onCreate
     * picks up this factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = SmsInjector.viewModelFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        // No generated injector sets these; they come from the application's graph.
        SmsInjector.inject(this)
        val component = SmsInjector.component(this)
        gtmUtils = component.gtmUtils()
        numbersManager = component.manageNumbersProvider.get()
        writeLog = component.writeLog()
        // Runs only after the fields are assigned, so getLogger() and the other members are ready
        // if the base class calls them during creation.
        super.onCreate(savedInstanceState)

        // binding is set only by the layoutView getter, so this line relies on that getter having
        // run during super.onCreate.
        smsListLV = binding!!.customSmsList

        val extras = intent.extras
        if (extras != null) {
            savedNumber = extras.getString("number")
        }

        getLogger().i(this, CustomSmsList::class.java, "Phone number is $savedNumber")
        // A null or empty number takes the else branch. No view model, adapter or layout listener
        // is created, and the screen finishes.
        if (savedNumber != null && savedNumber != "") {

            mViewModel = ViewModelProvider(this).get(SmsViewModel::class.java)

            savedText = numbersManager.formatNumber(savedNumber)
            getLogger().i(this, CustomSmsList::class.java, "Formatted number is: $savedText")

            val smsList: ArrayList<Any> = ArrayList()
            customSmsListAdapter = MainListAdapter(smsList, this, mViewModel, 0)

            smsListLV.setHasFixedSize(true)
            val linearLayoutManager = LinearLayoutManager(this)
            smsListLV.layoutManager = linearLayoutManager
            smsListLV.adapter = customSmsListAdapter

            savedNumber?.let {
                mViewModel.getSmsList(it).observe(this, Observer { smss ->
                    val smsListInternal = smss!!.toMutableList<Any?>()
                    // No trailing null row: the message rows' binding takes no null item.
                    customSmsListAdapter.items = smsListInternal as ArrayList<out Any>
                    customSmsListAdapter.notifyDataSetChanged()
                    // Scrolls to the newest message. With 12 items it jumps to position 11; an
                    // empty list skips the scroll.
                    val size = customSmsListAdapter.itemCount
                    if (size > 0) {
                        smsListLV.scrollToPosition(size - 1)
                    }
                })
            }
            decorView = window.decorView
            decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        } else {
            FirebaseCrashlytics.getInstance().recordException(Exception("Can't find number in customSms bundle"))
            getLogger().i(this, CustomSmsList::class.java, "Can't find number in customSms bundle$savedNumber")
            finish()
        }
    }

    /**
     * Sends savedText, the formatted number, with toastMessage through the view model, then clears
     * the message input.
     */
    override fun showError(toastMessage: String) {
        mViewModel.sendSms(savedText, this, toastMessage)
        bodyET.setText("")
    }

    override fun getHostActivity(): Activity {
        return this
    }

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        //r will be populated with the coordinates of your view that area still visible.
        decorView.getWindowVisibleDisplayFrame(r)
        // Example: a root height of 2200 and a visible frame from 80 to 1280 give 2200 - 1200 =
        // 1000, above 500, so the list refreshes and scrolls to the end. This repeats on every
        // layout pass while the gap stays above 500.
        val heightDiff = (decorView.rootView.height - (r.bottom - r.top)).toFloat()
        if (heightDiff > 500) { // if more than 500 pixels, its probably a keyboard...
            customSmsListAdapter.notifyDataSetChanged()
            val size = customSmsListAdapter.itemCount
            if (size > 0) {
                smsListLV.scrollToPosition(size - 1)
            }
        }
    }
}
