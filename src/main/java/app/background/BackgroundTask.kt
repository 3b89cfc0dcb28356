/*
 * Runs one of three jobs when executed, chosen by the integer mode fixed at construction; any
 * other mode does nothing. The target and argument are untyped and each mode casts them to the
 * types it expects, so a mismatched pair fails with ClassCastException at run time. Mode 5 shows a
 * short toast through a ToastMessenger's context. Mode 7 syncs an InCallScreen's Bluetooth state
 * from its audio manager. Mode 8 decides whether MainActivity should show a mobile data warning,
 * then posts a MainActivityTask to the given Handler.
 */
package app.background

import alerts.ToastMessenger

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.widget.Toast

import calls.MainActivityTask

import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MainActivity

import java.util.Date

class BackgroundTask : Runnable {
    val target: Any?
    val argument: Any?
    val mode: Int

    constructor (target: Any?, mode: Int, argument: Any?) {
        this.mode = mode
        this.target = target
        this.argument = argument
    }

    override fun run () {
        when (mode) {
            // Mode 5 expects a ToastMessenger target and a String argument that is used as the
            // toast text.
            5 ->
                run {
                    val messenger: ToastMessenger = target as ToastMessenger
                    val arg: String = argument as String
                    Toast.makeText(messenger.context, arg, Toast.LENGTH_SHORT).show()
                    return
                }
            7 -> {
                val screen: InCallScreen = target as InCallScreen
                val context: Context = argument as Context
                // SCO or A2DP being on counts as connected; when neither is on, nothing is
                // changed, so bluetoothConnected keeps whatever value it had before.
                if (screen.getAudioManager().isBluetoothScoOn || screen.getAudioManager().isBluetoothA2dpOn) {
                    screen.onBluetoothConnected()
                    logging.AppLogger.log(context, InCallScreen::class.java, "BluetoothA2dp state is connected")
                    screen.bluetoothConnected = true
                    screen.bluetoothToggle().setActivated(true)
                }
                return
            }
            8 -> {
                val activity = target as MainActivity
                val handler = argument as Handler

                run {
                    val hasConnection: Boolean
                    // Fails when the lateinit connectivity helper is not set yet
                    activity.connectivity
                    val systemService = activity.getSystemService(Context.CONNECTIVITY_SERVICE)
                    val cm = systemService as ConnectivityManager
                    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                    // Only an active, connected mobile network qualifies; no network or a
                    // non-mobile one takes the else branch and clears the warning flag.
                    hasConnection =
                        activeNetwork != null &&
                            activeNetwork.isConnected &&
                            activeNetwork.type == ConnectivityManager.TYPE_MOBILE

                    if (hasConnection) {
                        val sp = activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        // The stored value is the earliest time the next warning may appear; a
                        // missing key reads as 0, so the first check on mobile always passes the
                        // date test.
                        val warningDate = sp.getLong("data_warning", 0)
                        val currentDate = System.currentTimeMillis()
                        val now = Date(currentDate)
                        val nextWarning = Date(warningDate)
                        if (nextWarning.before(now)) {
                            // When all three settings allow a warning, the next allowed time is
                            // pushed forward; otherwise the preference stays unchanged and
                            // showDataWarning keeps its earlier value.
                            if (!MainActivity.dataWarningSuppressed && MainActivity.dataWarningEnabled && MainActivity.dataWarningThreshold > 0) {
                                val editor = sp.edit()
                                // 1000L*60*60*24*30 is 2,592,000,000 ms (30 days), and times 8/10
                                // it becomes 2,073,600,000 ms (24 days); the leading Long keeps
                                // the product from overflowing Int.
                                val warningLifetime = 1000L * 60 * 60 * 24 * 30 * 8 / 10
                                editor.putLong("data_warning", System.currentTimeMillis() + warningLifetime)
                                editor.apply()
                                activity.showDataWarning = true
                            }
                        }
                    } else {
                        activity.showDataWarning = false
                    }

                    // Posted on every path through mode 8, after showDataWarning has been set or
                    // cleared, so the posted task sees the updated flag.
                    handler.post(MainActivityTask(activity, 0))
                    return@run
                }
                return
            }
        }
    }
}
