package app.background

import P2.q_2
import P2.r_2

import W.B0_2

import alerts.ToastMessenger

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.util.Log
import android.widget.Toast

import calls.MainActivityTask

import com.google.firebase.perf.metrics.AppStartTrace
import com.google.firebase.perf.v1.TraceMetric
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MainActivity

import g2.o_2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern

import m6.w_2

import w6.y_2

import z2.F_2

/**
 * Runnable that dispatches on mode. The types that target and argument must have depend on the
 * mode: 0 AppIndexer/TimerTask, 1 AppIndexer/String, 2 k5.c_2/CountDownLatch, 3 w_2/Context?, 4
 * AppStartTrace/y_2, 5 ToastMessenger/String, 6 unused/List, 7 InCallScreen/Context, 8
 * MainActivity/Handler, 9 r5.a_2/String?, and otherwise u6.f_2/u6.b_2. A wrong type fails the
 * cast.
 */
class BackgroundTask : Runnable {
    val target: Any?
    val argument: Any?
    val mode: Int

    constructor (target: Any?, mode: Int, argument: Any?) {
        this.mode = mode
        this.target = target
        this.argument = argument
    }

    constructor (argument: String, target: AppIndexer) : this (target, 1, argument)

    constructor (target: r5.a_2) : this (target, 9, null)

    override fun run () {
        when (mode) {
            0 -> {
                val i = target as AppIndexer
                val argument = argument as TimerTask
                if (!E2.a_2.b(AppIndexer::class.java)) {
                    try {
                        try {
                            // If already running, stop the previous timer.
                            if (null != i.timer) {
                                i.timer!!.cancel()
                            }

                            // Reset the hash
                            i.digest = null

                            // Schedule a new job.
                            val timer = Timer()
                            // Runs immediately, then every 1000 ms. A TimerTask instance can be
                            // scheduled only once; scheduling it again throws
                            // IllegalStateException, which is logged below.
                            timer.scheduleAtFixedRate(
                                argument,
                                0L,
                                1000L,
                            )
                            i.timer = timer
                        } catch (ex: Exception) {
                            Log.e(AppIndexer.TAG, "Error scheduling indexing job", ex)
                        }
                        return
                    } catch (t: Throwable) {
                        E2.a_2.a(t, AppIndexer::class.java)
                        return
                    }
                }
            }
            1 -> {
                val tree = argument as String
                val i = target as AppIndexer
                if (!E2.a_2.b(AppIndexer::class.java)) {
                    try {
                        val md5 = F_2.x("MD5", tree.toByteArray(I8.a_2.a))
                        val currentToken = AccessTokens.current()
                        // The tree is sent when no hash could be computed or when it differs from
                        // the last digest. An identical tree is skipped.
                        if (null == md5 || md5 != i.digest) {
                            val accessToken = o_2.b()
                            i.sendTree(B0_2.b(tree, currentToken, accessToken), md5)
                        }
                        return
                    } catch (t: Throwable) {
                        E2.a_2.a(t, AppIndexer::class.java)
                        return
                    }
                }
            }
            2 -> {
                val fLatch = argument as CountDownLatch
                val r = target as k5.c_2
                try {
                    val transport = r.h
                    val priority = M2.d_2.HIGHEST
                    // Only a q_2 transport can be forced to send. Any other transport just logs a
                    // warning, if that log level is enabled.
                    if (transport is q_2) {
                        val d = transport.a.b(priority)
                        r_2.a().d.a(d, 1)
                    } else {
                        val tag = a.a_2.t("ForcedSender")
                        if (Log.isLoggable(tag, Log.WARN)) {
                            Log.w(tag, "Expected instance of `TransportImpl`, got `$transport`.")
                        }
                    }
                } catch (e: Exception) {
                    // A failed upload must not keep the caller waiting.
                }

                // Release the waiting caller in every case.
                fLatch.countDown()
            }
            3 ->
                run {
                    val traceMetric = target as w_2
                    val newContext = argument as Context?
                    if (traceMetric.a == null && newContext != null) {
                        // The preferences are loaded once, and only when a context is supplied. 0
                        // is Context.MODE_PRIVATE.
                        traceMetric.a = newContext.getSharedPreferences("FirebasePerfSharedPrefs", 0)
                    }
                    return
                }
            4 ->
                run {
                    val i: AppStartTrace = target as AppStartTrace
                    val b: TraceMetric = (argument as y_2).b() as TraceMetric
                    val appState: w6.g_2 = w6.g_2.FOREGROUND_BACKGROUND
                    i.r.c(b, appState)
                    return
                }
            5 ->
                run {
                    val b: ToastMessenger = target as ToastMessenger
                    val arg: String = argument as String
                    // Toast.makeText needs a thread with a Looper.
                    Toast.makeText(b.context, arg, Toast.LENGTH_SHORT).show()
                    return
                }
            6 ->
                run {
                    val pjSipLogList = argument as List<*>
                    val instance = o5.d_2.a().b()
                    val sdf =
                        SimpleDateFormat("yyyy MMMM dd HH:mm:ss:SSSS", Locale.US)
                    val now: Date = java.sql.Date(System.currentTimeMillis())
                    val date: String = sdf.format(now)

                    // Cut the date at every whitespace character
                    val matcher = Pattern.compile("\\s").matcher(date)

                    // Behaves like String.split on single whitespace characters. No leading empty
                    // piece is dropped.
                    val split: List<String> = if (matcher.find()) {
                        val pieces = ArrayList<String>(10)
                        var start = 0
                        do {
                            pieces.add(date.substring(start, matcher.start()))
                            start = matcher.end()
                        } while (matcher.find())
                        pieces.add(date.substring(start, date.length))
                        pieces
                    } else {
                        listOf(date.toString())
                    }

                    // Drop trailing empty pieces
                    val k = if (split.isNotEmpty()) {
                        val iter: ListIterator<String> = split.listIterator(split.size)
                        var result: List<String>
                        while (true) {
                            if (!iter.hasPrevious()) {
                                result = emptyList()
                                break
                            }
                            if (iter.previous().length != 0) {
                                result = split.subList(0, iter.nextIndex() + 1)
                                break
                            }
                        }
                        result
                    } else {
                        emptyList()
                    }


                    // Destructuring needs at least four pieces; fewer throws before anything is
                    // written.
                    val (year, month, day, time) = k.toTypedArray()
                    // The log list is stored under Android_Dialer/pjSIP_log/year/month/day/time.
                    instance
                        .a("Android_Dialer")
                        .a("pjSIP_log")
                        .a(year)
                        .a(month)
                        .a(day)
                        .a(time)
                        .b(pjSipLogList)
                    return
                }
            7 -> {
                val b: InCallScreen = target as InCallScreen
                val c: Context = argument as Context
                // Either SCO or A2DP being on counts as a Bluetooth connection.
                if (b.getAudioManager().isBluetoothScoOn || b.getAudioManager().isBluetoothA2dpOn) {
                    b.onBluetoothConnected()
                    logging.AppLogger.log(c, InCallScreen::class.java, "BluetoothA2dp state is connected")
                    b.bluetoothConnected = true
                    b.bluetoothToggle().setActivated(true)
                }
                return
            }
            8 -> {
                val ma = target as MainActivity
                val h = argument as Handler

                run {
                    val hasConnection: Boolean
                    // Fails when the lateinit connectivity helper is not set yet
                    ma.connectivity
                    val systemService = ma.getSystemService(Context.CONNECTIVITY_SERVICE)
                    val cm = systemService as ConnectivityManager
                    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                    // Only a connected mobile network counts. Wi-Fi or no network clears
                    // showDataWarning.
                    hasConnection =
                        activeNetwork != null &&
                            activeNetwork.isConnected &&
                            activeNetwork.type == ConnectivityManager.TYPE_MOBILE

                    if (hasConnection) {
                        val sp = ma.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        val warningDate = sp.getLong("data_warning", 0)
                        val currentDate = System.currentTimeMillis()
                        val d2 = Date(currentDate)
                        val d1 = Date(warningDate)
                        // The stored value is the earliest time the warning may show again. 0
                        // means it may show now.
                        if (d1.before(d2)) {
                            if (!MainActivity.dataWarningSuppressed && MainActivity.dataWarningEnabled && MainActivity.dataWarningThreshold > 0) {
                                val editor = sp.edit()
                                // Long math avoids Int overflow, since 1000*60*60*24*30 =
                                // 2,592,000,000 is above Int.MAX_VALUE. Result: 2,073,600,000 ms,
                                // which is 24 days.
                                val warningLifetime = 1000L * 60 * 60 * 24 * 30 * 8 / 10
                                editor.putLong("data_warning", System.currentTimeMillis() + warningLifetime)
                                editor.apply()
                                ma.showDataWarning = true
                            }
                        }
                    } else {
                        ma.showDataWarning = false
                    }

                    // Posted in both branches, so MainActivityTask mode 0 always runs on the
                    // handler's thread with the updated flag.
                    h.post(MainActivityTask(ma, 0))
                    return@run
                }
                return
            }
            9 -> {
                val obj = target as r5.a_2
                val arg = argument as String?
                obj.b(arg)
                return
            }
            else ->
                run {
                    val obj = target as u6.f_2
                    val context = argument as u6.b_2
                    obj.d(context.a, context.b)
                }
        }
    }
}
