package com.melnerio.ui.viewmodels

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

/**
 * View model of RechargeWebFragment. networkState is true while the device has a network; the
 * recharge page is shown only then.
 */
class RechargeViewModel(application: Application) : AndroidViewModel(application) {

    val networkState: LiveData<Boolean> = NetworkStateLiveData(application)

    /** Follows the default network while observed (API 24+). */
    private class NetworkStateLiveData(application: Application) : LiveData<Boolean>() {
        private val connectivityManager = application.getSystemService(ConnectivityManager::class.java)

        private val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                postValue(true)
            }

            override fun onLost(network: Network) {
                postValue(false)
            }
        }

        override fun onActive() {
            super.onActive()
            value = connectivityManager.activeNetwork != null
            connectivityManager.registerDefaultNetworkCallback(callback)
        }

        override fun onInactive() {
            super.onInactive()
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }
}
