package app.billing

import android.content.Context
import android.net.ConnectivityManager

/**
 * Whether the device has a network connection. Screens hold it as an injected field and others
 * call it statically, so it is one object.
 */
object ConnectivityChecker {

    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isOnline(context: Context?): Boolean = isConnected(context)
}
