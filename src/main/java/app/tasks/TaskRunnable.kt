/*
 * Runs one of two jobs on whatever thread executes it: releasing a ToneGenerator, or taking one
 * call-quality sample for an InCallScreen. The quality path finds the current call's active audio
 * stream, reads its RTCP stats and computes the receive loss percentage since the previous sample.
 * It then keeps a running average across consecutive poor samples. All state between ticks lives
 * on the screen object, so the loss deltas only make sense when the same InCallScreen is passed
 * each time.
 */
package app.tasks

import android.media.ToneGenerator
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MainActivity
import com.melnerio.ui.viewmodels.InCallScreenViewModel
import org.pjsip.pjsua2.pjmedia_type
import org.pjsip.pjsua2.pjsua_call_media_status
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.AppLogger
import app.sip.SipController

/**
 * A Runnable that runs the task [kind] selects; [payload] is the object the task works on.
 */
class TaskRunnable(val kind: Int, val payload: Any) : Runnable {

    override fun run() {
        when (kind) {
            // Kind 28 only releases the tone generator; every other kind casts payload to
            // InCallScreen, and a different payload type throws ClassCastException outside the try
            // below.
            28 -> (payload as ToneGenerator).release()

            else -> {
                val screen = payload as InCallScreen
                // Throws NullPointerException when the endpoint is null; this line is outside the
                // try, so that exception is not sent to Crashlytics.
                MainActivity.endpoint!!
                // Stats are read only on threads that SipController registers. Otherwise the tick does
                // nothing.
                if (SipController.registerThread(Thread.currentThread().name)) {
                    try {
                        val call = MainActivity.currentCall
                        if (call != null) {
                            val media = call.getInfo().getMedia()
                            val size = media.size()
                            // -1 means no active audio stream was found. The loop does not stop at
                            // a match, so when several audio streams are active the last one wins:
                            // active audio at indexes 0 and 2 gives 2.
                            var audioMediaIdx = -1
                            var i = 0L
                            while (i < size) {
                                val index = i.toInt()
                                val mediaInfo = media.get(index)
                                if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                                    mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
                                ) {
                                    audioMediaIdx = index
                                }
                                i += 1L
                            }
                            if (audioMediaIdx != -1) {
                                val activeCall = MainActivity.currentCall!!
                                val callStats = activeCall.getStreamStat(audioMediaIdx)
                                val packetsLost = callStats.rtcp.rxStat.loss
                                screen.rxPackets = callStats.rtcp.rxStat.pkt
                                screen.txPackets = callStats.rtcp.txStat.pkt
                                val packetsSinceLastMeasurement = screen.rxPackets - screen.lastRxPackets
                                if (packetsSinceLastMeasurement > 0L) {
                                    // Integer percentage of received packets lost since the last
                                    // tick, e.g. loss rising from 100 to 130 over 150 new packets
                                    // gives 100*30/150 = 20, which counts as poor.
                                    val rxLossRate = 100 * (packetsLost - screen.lastLoss) / packetsSinceLastMeasurement
                                    if (rxLossRate > 15L) {
                                        val averageLoss = screen.averageLoss
                                        val measurementQty = screen.poorSamples
                                        val measurementNum = measurementQty + 1
                                        // Running mean over the streak, e.g. average 20 over 2
                                        // samples plus a new 26 gives (40+26)/3 = 22.
                                        screen.averageLoss = (averageLoss * measurementQty + rxLossRate) / measurementNum
                                        screen.poorSamples = measurementNum
                                    } else {
                                        // A sample at or below 15% breaks the streak: quality 0 is
                                        // posted and the counters restart.
                                        screen.viewModel.callQuality.postValue(0L)
                                        screen.poorSamples = 0
                                        screen.averageLoss = 0L
                                    }
                                } else {
                                    // No newly received packets is handled the same as a good
                                    // sample.
                                    screen.viewModel.callQuality.postValue(0L)
                                    screen.poorSamples = 0
                                    screen.averageLoss = 0L
                                }
                                // After several poor samples in a row the call quality indicator is updated
                                if (screen.poorSamples > 4) {
                                    // Fires on the fifth consecutive poor sample, posts the
                                    // averaged loss as the quality value, then starts a new
                                    // streak.
                                    screen.showQualityIndicator()
                                    val averageLoss = screen.averageLoss
                                    AppLogger.write(
                                        screen,
                                        InCallScreen::class.java,
                                        "CallQuality: Updating screen quality indicator to avg quality of $averageLoss"
                                    )
                                    val viewModel: InCallScreenViewModel = screen.viewModel
                                    viewModel.callQuality.postValue(screen.averageLoss)
                                    screen.poorSamples = 0
                                    screen.averageLoss = 0L
                                }
                                // Baselines advance only when an active audio stream was found and
                                // no exception was thrown.
                                screen.lastLoss = packetsLost
                                screen.lastRxPackets = screen.rxPackets
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure reading call info or stats is only recorded, and the
                        // baselines stay unchanged for the next tick.
                        FirebaseCrashlytics.getInstance().recordException(Exception("getStreamStat exception error: $e"))
                    }
                }
            }
        }
    }
}
