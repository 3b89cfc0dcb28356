/*
 * Shows a list of currencies for the user to pick one, starting from the currency passed in under
 * the "currency" extra, and returns the pick to the caller under the same key when the save button
 * is pressed. The view model feeds the screen through a chain of LiveData: the currency list
 * arrives, then the system currency is requested, then its amount. Row selections come back
 * through selectedCurrency. Until a non-empty list arrives, the list and save button stay hidden
 * behind the empty view. When the cached currencies have expired, a network callback refetches
 * whenever internet becomes available, until onDestroy unregisters it.
 */
package com.melnerio.ui

import adapters.CurrenciesAdapter
import adapters.CurrenciesAdapterListener
import app.analytics.GtmUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import com.melnerio.R
import com.melnerio.model.CurrencyClass
import com.melnerio.ui.viewmodels.CurrenciesListViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.CurrenciesBinding
import javax.inject.Inject
import logging.AppLogger
import app.billing.SessionHelper
import di.AppComponent
import di.AppInjector

@AndroidEntryPoint
class CurrenciesList : AppCompatActivity(), CurrenciesAdapterListener {
    val viewModel: CurrenciesListViewModel by viewModels()
    private lateinit var currenciesAdapter: CurrenciesAdapter
    private lateinit var currencyInfoView: TextView
    private lateinit var emptyTV: TextView
    private lateinit var currenciesLV: RecyclerView
    private lateinit var saveBtn: Button
    /**
     * Currency the save button returns. It is set from the launch extra, then replaced by each
     * selection the view model reports, and stays null if neither happens.
     */
    var selectedCurrency: CurrencyClass? = null
    @Inject lateinit var gtmUtils: GtmUtils
    @Inject lateinit var useful: SessionHelper
    @Inject lateinit var writeLog: AppLogger
    private var binding: CurrenciesBinding? = null

    /**
     * The listener fires during super.onCreate, so these fields are assigned before onCreate's
     * body or onResume reads them.
     */
    init {
        // Nothing generates an injector here: the members come from the application's component.
        addOnContextAvailableListener {
            val component = AppInjector.get(this) as AppComponent
            gtmUtils = component.gtmUtils()
            useful = component.useful()
            writeLog = component.writeLog()
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            viewModel.getCurrencies(this@CurrenciesList)
        }
    }

    /** Whether onCreate registered networkCallback, which onDestroy then unregisters. */
    private var networkCallbackRegistered = false

    /**
     * Matches any network that advertises internet capability; no transport type is required.
     */
    private val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build()

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "currencies", false)
    }

    @SuppressLint("PrivateResource")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CurrenciesBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        currencyInfoView = binding!!.currencyInfo
        emptyTV = binding!!.currenciesEmptyList
        currenciesLV = binding!!.currenciesList
        saveBtn = binding!!.currencySaveButton

        saveBtn.setOnClickListener { saveButtonClickListener() }

        val supportBar = supportActionBar
        if (supportBar != null) {
            supportBar.setDisplayHomeAsUpEnabled(true)
            supportBar.title = getString(R.string.appCurrency)
        }

        // Adapter
        currenciesAdapter = CurrenciesAdapter(this)
        val linearLayoutManager = LinearLayoutManager(this)
        currenciesLV.layoutManager = linearLayoutManager
        currenciesLV.setHasFixedSize(true)
        currenciesLV.adapter = currenciesAdapter

        // Starts in the empty state: the list and save button stay GONE until the currencies
        // observer reports a non-empty list.
        setEmptyState(true)

        // API 33 and up use the typed overload and older levels the untyped one; either yields
        // null when the caller passed no currency.
        selectedCurrency = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("currency", CurrencyClass::class.java)
        } else {
            intent.getParcelableExtra("currency")
        }

        // The adapter's selection is overridden only when a currency was passed in, so a missing
        // extra leaves the adapter's own default.
        if (selectedCurrency != null) {
            currenciesAdapter.selectedCurrency = selectedCurrency
        }

        // The fetch starts before the observers attach; LiveData still hands the latest value to
        // an observer once it becomes active, so an early result is not lost.
        viewModel.getCurrencies(this)

        // Each list emission requests the system currency again, and that observer then requests
        // its amount, so every refresh runs the whole chain once.
        viewModel.currencies.observe(this, Observer { currencies ->
            currenciesAdapter.updateList(currencies)
            setEmptyState(currencies.isEmpty())
            viewModel.getSystemCurrency()
        })

        viewModel.systemCurrency.observe(this, Observer { systemCurrency ->
            currenciesAdapter.systemCurrency = systemCurrency
            viewModel.getSystemCurrencyAmount()
        })

        viewModel.systemCurrencyAmount.observe(this, Observer { systemCurrencyAmount ->
        })

        // A row click (ActionClickListener 1) picks the currency that the save button returns.
        viewModel.selectedCurrency.observe(this, Observer { currency ->
            selectedCurrency = currency
            currenciesAdapter.selectedCurrency = currency
        })

        // Refetch is armed only when the cached currencies have expired. Each time a network with
        // internet capability becomes available, onAvailable calls getCurrencies again, until
        // onDestroy unregisters it. That callback runs on a ConnectivityManager thread, not the
        // main thread.
        if (useful.isCacheExpired(this, "currencies")) {
            val cm = getSystemService(ConnectivityManager::class.java)
            cm.registerNetworkCallback(
                networkRequest,
                networkCallback
            )
            networkCallbackRegistered = true
        }
    }

    /**
     * Returns RESULT_OK even when selectedCurrency is null, so the caller can receive a null
     * "currency" extra.
     */
    private fun saveButtonClickListener() {
        val intent = Intent()
        intent.putExtra("currency", selectedCurrency)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard matches the conditional registration in onCreate; unregistering a callback
        // that was never registered makes ConnectivityManager throw.
        if (networkCallbackRegistered) {
            getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(networkCallback)
        }
    }

    /**
     * Home (up) goes back the same way as the system back action, and the result of super is still
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this@CurrenciesList.onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * true hides the list and save button and shows the empty text; false does the reverse. Only
     * these three views change.
     */
    private fun setEmptyState(showEmptyList: Boolean) {
        if (!showEmptyList) {
            saveBtn.visibility = View.VISIBLE
            currenciesLV.visibility = View.VISIBLE
            emptyTV.visibility = View.GONE
        } else {
            saveBtn.visibility = View.GONE
            currenciesLV.visibility = View.GONE
            emptyTV.visibility = View.VISIBLE
        }
    }

    companion object {
        // Receives ApiCalls' results; null while no screen listens.
        @JvmField
        var handler: Handler? = null
    }
}
