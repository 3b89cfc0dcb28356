/*
 * Holds either an EditText or a SipCall and does the matching work when run. The constructor that
 * set mode also fixes target's type, so the casts in run match. The keyboard path tries an insets
 * controller and falls back to InputMethodManager. The call path registers the current thread with
 * the SIP controller, reads the call's media list and sets the receive level on each qualifying
 * audio stream. Call failures are recorded to Crashlytics and end quietly instead of throwing.
 */
package app.ui.tasks

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import app.sip.SipCall
import app.sip.SipController

import com.melnerio.ui.MainActivity

import org.pjsip.pjsua2.AudioMedia
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.CallInfo
import org.pjsip.pjsua2.CallMediaInfo
import org.pjsip.pjsua2.CallMediaInfoVector
import org.pjsip.pjsua2.Media
import org.pjsip.pjsua2.pjmedia_type
import org.pjsip.pjsua2.pjsua_call_media_status

/**
 * Runnable with two modes fixed by the constructor. Mode 0 shows the soft keyboard for an
 * EditText. Mode 1 sets the receive level of a SipCall's audio. The EditText constructor always
 * sets flag to false, so mode 0 never uses the WindowInsetsControllerCompat path.
 */
class InputMuteTask : Runnable {

    val mode: Int
    val target: Any
    val flag: Boolean
    constructor (target: EditText) {
        mode = 0
        this.target = target
        flag = false
    }
    constructor (target: SipCall, flag: Boolean) {
        mode = 1
        this.target = target
        this.flag = flag
    }

    private fun openAndroidKeyboard(view: View) {
        // The non-null assertion throws if the context provides no InputMethodManager.
        val imm = ContextCompat.getSystemService(view.context, InputMethodManager::class.java)!!
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun showKeyboardIfAvaliable(view: View) {
        // The insets controller is tried only when flag is set; a null controller from either
        // branch falls through to the InputMethodManager request.
        if (flag) {
            // Below API 30 the controller is built from the window of the hosting activity
            val insetsController: WindowInsetsControllerCompat? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                var context: Context? = view.context
                var window: Window? = null
                // Walks down the ContextWrapper chain until it reaches an Activity; a context that
                // is not a wrapper ends the loop with window still null.
                while (context is ContextWrapper) {
                    if (context is Activity) {
                        window = context.window
                        break
                    }
                    context = context.baseContext
                }
                if (window != null) WindowInsetsControllerCompat(window, view) else null
            } else {
                ViewCompat.getWindowInsetsController(view)
            }
            if (insetsController != null) {
                insetsController.show(WindowInsetsCompat.Type.ime())
                return
            }
        }
        openAndroidKeyboard(view)
    }
    override fun run() {
        when (mode) {
            0 -> {
                val view = target as View
                showKeyboardIfAvaliable(view)
            }
            else -> {
                val call: Call = target as SipCall
                val mute = flag
                // The SIP endpoint has to exist before the thread is registered
                MainActivity.endpoint!!
                // The boolean result is ignored here, so the media loop runs whether registration
                // returned true or false.
                SipController.registerThread(Thread.currentThread().name)
                val callInfo: CallInfo = try {
                    call.info
                } catch (e: Exception) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(Exception("setCallMute getInfo(): $e"))
                    // A failed info lookup ends the run before any level is changed.
                    return
                }

                // mute true gives level 0, which silences incoming audio; false gives 1.0, which
                // leaves the received audio at its normal level.
                val targetLevel: Float = if (!mute) 1.0f else 0f

                val mediaVector: CallMediaInfoVector = callInfo.media

                val size = mediaVector.size().toInt()

                for (i in 0 until size) {

                    val mediaInfo: CallMediaInfo = mediaVector.get(i)

                    // Only audio entries that are active or on remote hold are adjusted; other
                    // media types and other statuses are skipped. The loop index is also used as
                    // the media index for getMedia.
                    if (mediaInfo.type == pjmedia_type.PJMEDIA_TYPE_AUDIO &&

                            (mediaInfo.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||

                                    mediaInfo.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)

                    ) {

                        val media: Media? = call.getMedia(i.toLong())

                        // A null result here is skipped by the safe call below.
                        val audioMedia = AudioMedia.typecastFromMedia(media)

                        try {
                            // A failure on one stream is recorded, and the loop moves on to the
                            // next entry.
                            audioMedia?.adjustRxLevel(targetLevel)
                        } catch (e: Exception) {
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(Exception("setCallMute adjustRxLevel(): $e"))
                        }

                    }

                }
            }
        }

    }
}
