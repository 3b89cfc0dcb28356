/*
 * Runs one of several jobs chosen by mode, casting target and argument to the types that mode
 * expects. Any mode without its own branch (5, 7, 8 and others) falls through to else. Modes 0 and
 * 1 work on an AppIndexer. Mode 0 reschedules the periodic task and clears the stored digest, so
 * the next mode-1 run finds the values different and sends its tree. Mode 2 releases a
 * CountDownLatch whatever happens, and mode 6 splits the current time into four pieces for a log
 * upload.
 */
package app.background

import P2.q_2
import P2.r_2

import W.B0_2

import android.content.Context
import android.util.Log

import com.google.firebase.perf.metrics.AppStartTrace
import com.google.firebase.perf.v1.TraceMetric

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

/** Library modes 0-4, 6, 9 and else moved out of BackgroundTask; kept out of the build. */
internal class BackgroundTaskLibraryKinds(val target: Any?, val mode: Int, val argument: Any?) : Runnable {
    /**
     * Mode 1, with the tree string as the argument.
     */
    constructor (argument: String, target: AppIndexer) : this (target, 1, argument)

    /**
     * Mode 9 with no argument, so b receives null.
     */
    constructor (target: r5.a_2) : this (target, 9, null)

    override fun run () {
        when (mode) {
            0 -> {
                val i = target as AppIndexer
                val argument = argument as TimerTask
                // Modes 0 and 1 do nothing when E2.a_2.b returns true for AppIndexer.
                if (!E2.a_2.b(AppIndexer::class.java)) {
                    try {
                        try {
                            // If already running, stop the previous timer.
                            if (null != i.timer) {
                                // Each indexer keeps at most one timer, so the old one is
                                // cancelled before a new one is stored.
                                i.timer!!.cancel()
                            }

                            // Reset the hash
                            i.digest = null

                            // Schedule a new job.
                            val timer = Timer()
                            // Runs the task at once and then every 1000 ms.
                            timer.scheduleAtFixedRate(
                                argument,
                                0L,
                                1000L,
                            )
                            i.timer = timer
                        } catch (ex: Exception) {
                            // A scheduling failure is only logged here and does not reach
                            // E2.a_2.a.
                            Log.e(AppIndexer.TAG, "Error scheduling indexing job", ex)
                        }
                        return
                    } catch (t: Throwable) {
                        // Any Throwable that escapes the inner block goes to E2.a_2.a, and the
                        // mode ends.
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
                        // The tree is sent together with md5 when md5 is null or differs from the
                        // stored digest; an equal value sends nothing.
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
                    // Only a q_2 transport gets the HIGHEST-priority send. Any other type logs a
                    // warning, and only when the tag is loggable at WARN.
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
                        // Set only once: an existing preferences object or a null context leaves
                        // the field as it is.
                        traceMetric.a = newContext.getSharedPreferences("FirebasePerfSharedPrefs", 0)
                    }
                    return
                }
            4 ->
                run {
                    val i: AppStartTrace = target as AppStartTrace
                    val b: TraceMetric = (argument as y_2).b() as TraceMetric
                    val appState: w6.g_2 = w6.g_2.FOREGROUND_BACKGROUND
                    // Hands the metric to i.r.c with the FOREGROUND_BACKGROUND state.
                    i.r.c(b, appState)
                    return
                }
            6 ->
                run {
                    val pjSipLogList = argument as List<*>
                    val instance = o5.d_2.a().b()
                    // The US locale keeps English month names, which contain no spaces, so the
                    // formatted text has exactly three spaces.
                    val sdf =
                        SimpleDateFormat("yyyy MMMM dd HH:mm:ss:SSSS", Locale.US)
                    val now: Date = java.sql.Date(System.currentTimeMillis())
                    val date: String = sdf.format(now)

                    // Cut the date at every whitespace character
                    val matcher = Pattern.compile("\\s").matcher(date)

                    // Cuts at each whitespace match; with no match the whole string is the only
                    // piece.
                    val split: List<String> = if (matcher.find()) {
                        val pieces = ArrayList<String>(10)
                        var start = 0
                        do {
                            pieces.add(date.substring(start, matcher.start()))
                            start = matcher.end()
                        } while (matcher.find())
                        // The text after the last match becomes the final piece.
                        pieces.add(date.substring(start, date.length))
                        pieces
                    } else {
                        listOf(date.toString())
                    }

                    // Drop trailing empty pieces
                    val k = if (split.isNotEmpty()) {
                        // Walks back from the end to the last non-empty piece, and if every piece
                        // is empty the result is empty.
                        val iter: ListIterator<String> = split.listIterator(split.size)
                        var result: List<String>
                        while (true) {
                            if (!iter.hasPrevious()) {
                                result = emptyList()
                                break
                            }
                            if (iter.previous().length != 0) {
                                // After previous(), nextIndex() is the index of the piece just
                                // returned, so adding 1 keeps that piece.
                                result = split.subList(0, iter.nextIndex() + 1)
                                break
                            }
                        }
                        result
                    } else {
                        emptyList()
                    }


                    // Destructuring needs at least four pieces or it throws. The three spaces give
                    // the year, the month name, the day and the time.
                    val (year, month, day, time) = k.toTypedArray()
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
