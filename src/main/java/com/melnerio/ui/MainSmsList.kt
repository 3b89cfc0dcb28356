/*
 * Lists the SMS threads and opens NewSms from the floating button or from the empty-state card.
 * onCreate builds the adapter around threadList, then observes the threads from smsDao so that
 * each change reaches the adapter through CallbackLambda. onResume also launches
 * refreshSmsThreadsTask on the view model's scope with the current list. The view model is built
 * through SmsInjector's factory, and gtmUtils is set from SmsInjector's component before
 * super.onCreate. onStart and onStop raise and lower MainActivity.startedCount in pairs.
 */
package com.melnerio.ui

import app.ui.calls.MainListAdapter
import app.analytics.GtmUtils
import app.lambdas.CallbackLambda
import app.login.SmsInjector
import app.viewmodel.tasks.refreshSmsThreadsTask
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melnerio.R
import com.melnerio.databinding.ActivityMainSmsBinding
import com.melnerio.model.SmsThread
import com.melnerio.ui.viewmodels.SmsViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainSmsList : AppCompatActivity() {

    private lateinit var binding: ActivityMainSmsBinding
    lateinit var mViewModel: SmsViewModel
    lateinit var mainSmsListAdapter: MainListAdapter
    private var threadList: ArrayList<SmsThread> = ArrayList()
    /** The threads shown; CallbackLambda kind 12 sets it from the observed rows. */
    var smsThreads: ArrayList<*>
        get() = threadList
        set(value) {
            @Suppress("UNCHECKED_CAST")
            threadList = value as ArrayList<SmsThread>
        }
    private lateinit var mainSmsLV: RecyclerView
    private lateinit var new_sms: FloatingActionButton
    lateinit var empty: View
    lateinit var emptyCard: CardView

    @Inject
    lateinit var gtmUtils: GtmUtils

    /**
     * ViewModelProvider(this) in onCreate uses this property, so SmsViewModel is created through
     * SmsInjector, which is given the superclass's default factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = SmsInjector.viewModelFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        // No generated injector sets this; it comes from the application's graph.
        gtmUtils = SmsInjector.component(this).gtmUtils()
        super.onCreate(savedInstanceState)
        binding = ActivityMainSmsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mainSmsLV = binding.mainSmsList
        new_sms = binding.newSms
        empty = binding.emptyMessages
        emptyCard = binding.emptyMessagesCard
        new_sms.setOnClickListener{
            startActivity(Intent(this@MainSmsList, NewSms::class.java))
        }
        emptyCard.setOnClickListener{
            startActivity(Intent(this@MainSmsList, NewSms::class.java))
        }

        // toolbar
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar_title)
        val appTitle = findViewById<TextView>(R.id.toolbar_main_sms_txt)
        setSupportActionBar(toolbar)
        appTitle.text = getString(R.string.messages)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        // toolbar

        mViewModel = (ViewModelProvider(this))[SmsViewModel::class.java]

        // A fresh list is made right before the adapter is built, so the adapter and the first
        // refresh in onResume share this instance until smsThreads is set.
        threadList = ArrayList()
        mainSmsListAdapter = MainListAdapter(
            threadList, this@MainSmsList, mViewModel, 1
        )

        mainSmsLV.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mainSmsListAdapter
        }
        // Every emission replaces the adapter's threads and updates the empty card (kind 12).
        mViewModel.repository.smsDao.getSmsThreads()
            .observe(this) { threads ->
                CallbackLambda(12, this@MainSmsList).invoke(threads)
        }

    }

    override fun onStart() {
        super.onStart()
        // Paired with the decrement in onStop, so each start is undone once this activity stops.
        MainActivity.startedCount++
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, with whatever list
        // threadList holds at that moment.
        mViewModel.viewModelScope.launch {
            refreshSmsThreadsTask(threadList, mViewModel, this@MainSmsList)
        }
        gtmUtils.logScreenView(this, "main_sms_list", false)
    }


    override fun onStop() {
        super.onStop()
        MainActivity.startedCount--
    }

    /**
     * Returns true for every item, so the superclass never handles a selection here; only home
     * also finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return true
    }

}
