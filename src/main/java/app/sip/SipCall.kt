/*
 * Handles pjsua2 callbacks for one call. onCallState posts the current CallInfo as message 2 to
 * MainActivity.handler when this call is the one held in MainActivity.sipService, and clears that
 * reference on disconnect. It then releases the native call object once the call is disconnected.
 * onCallMediaState connects each active audio stream both ways to the sound device. It writes
 * Crashlytics logs when no stream was connected or when the wiring was slow.
 */
package app.sip

import android.os.Message
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.ui.MainActivity
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AudDevManager
import org.pjsip.pjsua2.AudioMedia
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.CallInfo
import org.pjsip.pjsua2.OnCallMediaStateParam
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.pjmedia_type
import org.pjsip.pjsua2.pjsip_inv_state
import org.pjsip.pjsua2.pjsua_call_media_status

class SipCall(account: Account?, callId: Int) : Call(account, callId) {

    override fun onCallState(prm: OnCallStateParam) {
        if (SipController.listener != null && MainActivity.sipService != null) {
            // Only the tracked call is reported; callbacks for other call ids go straight to the
            // cleanup below.
            if (id == MainActivity.sipService!!.id) {
                var callInfo: CallInfo? = null
                try {
                    callInfo = info
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(Exception("notifyCallState: $e"))
                }

                // The message is sent even when info could not be read, so the handler can receive
                // a null CallInfo.
                Message.obtain(MainActivity.handler, 2, callInfo).sendToTarget()

                if (callInfo != null) {
                    if (callInfo.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                        MainActivity.sipService = null
                    }
                }
            }
        }


        // This runs whether or not the call was reported above, so the native object is released
        // on every disconnect. After delete(), this object must not be touched.
        try {
            val callInfo = info
            if (callInfo.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                SipController.endpoint!!.utilLogWrite(3, "MyCall", this.dump(true, ""))
                // Release the underlying native call object
                this.delete()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(Exception("Error on deleting call: $e"))
        }
    }

    override fun onCallMediaState(prm: OnCallMediaStateParam) {
        val callInfo: CallInfo

        try {
            callInfo = this.info!!
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(Exception("onCallMediaState getInfo(): $e"))

            return
        }
        // micFailed becomes true once any stream is connected or is on local hold. While it stays
        // false, errorMessage holds the reason the loop stopped.
        var micFailed = false
        var errorMessage: String

        val startTime = System.currentTimeMillis()

        val media = callInfo.media
        val size = media.size.toLong()
        var index = 0L
        // The loop stops at the first entry that is missing, not audio, not active or not
        // castable. For example, with two active audio entries both are connected, the loop ends
        // with "CallMediaInfoVector is empty", and nothing is logged because micFailed is true.
        while (true) {
            if (index >= size) {
                errorMessage = "CallMediaInfoVector is empty"

                break
            }

            // Get the media
            val callMedia = getMedia(index)
            val mediaInfo = media[index.toInt()]

            errorMessage = "Media is null"
            if (callMedia == null) {
                break
            }

            if (mediaInfo.type != pjmedia_type.PJMEDIA_TYPE_AUDIO) {
                errorMessage = "Other media type: " + mediaInfo.type

                break
            }

            if (mediaInfo.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD) {
                micFailed = true
            }

            if (mediaInfo.status != pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                errorMessage = "Media not active"

                break
            }

            val audioMedia = AudioMedia.typecastFromMedia(callMedia)

            if (audioMedia == null) {
                break
            }

            // Connect the call audio media to sound device
            try {
                try {
                    audioMedia.adjustRxLevel(1.5f)
                    audioMedia.adjustTxLevel(1.5f)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(Exception("Error while adjusting levels: $e"))
                }

                // Capture feeds into the call, and received call audio feeds the playback device.
                val deviceManager: AudDevManager = SipController.endpoint!!.audDevManager()
                deviceManager.captureDevMedia.startTransmit(audioMedia)
                audioMedia.startTransmit(deviceManager.playbackDevMedia)

                micFailed = true
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Error while connecting audio media to sound device: $e"))
            }

            index++
        }

        val duration = System.currentTimeMillis() - startTime

        // This writes a breadcrumb log, not a recorded exception, when connecting the ports took
        // over 2000 ms.
        if (duration > 2000) {
            FirebaseCrashlytics.getInstance().log("Call delayed. Connecting ports duration: $duration")
        }

        if (!micFailed) {
            FirebaseCrashlytics.getInstance().log("Error on starting audio: $errorMessage")
        }
    }
}
