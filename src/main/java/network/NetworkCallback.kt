package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import logging.AppLogger

/** MainActivity's default-network callback: it notes in the app's log when the network comes and goes. */
class NetworkCallback(private val context: Context) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        AppLogger.log(context, NetworkCallback::class.java, "Network available")
    }

    override fun onLost(network: Network) {
        AppLogger.log(context, NetworkCallback::class.java, "Network lost")
    }
}
