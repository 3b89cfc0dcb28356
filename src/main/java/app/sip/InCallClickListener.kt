/*
 * Handles clicks on the in-call screen's buttons, choosing the action from the index given at
 * construction. Index 0 takes the call off hold, 1 ends it, 2 toggles mute, 3 calls
 * setSpeakerphone(false), and 4 and 5 push autoStartEnabled into the view model's DTMF LiveData.
 * Any other index opens an audio route chooser. Every branch acts on InCallScreen and then logs
 * through AppLogger. Mute requests run on a new thread through InputMuteTask, while the icon,
 * label and isMuted flag change right away on the click thread.
 */
package app.sip

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.clicks.AudioRouteSelector
import logging.AppLogger
import app.ui.tasks.InputMuteTask
import com.melnerio.R
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MainActivity

/**
 * Button click handlers for InCallScreen: resume/end/mute/speakers/dtmf/keypad/bluetooth.
 */
class InCallClickListener(
    val screen: InCallScreen,
    val index: Int,
) : View.OnClickListener {
    /**
     * The passed view is never read, so only the index decides what a click does.
     */
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                // Passing false to setHold is the resume action, as the log message below states.
                screen.setHold(false)
                screen.writeLog
                AppLogger.log(
                    screen,
                    InCallScreen::class.java,
                    "ics_resume_call button pressed."
                )
            }

            1 -> {
                // The reason is set before endCall runs, so it is already in place during the
                // call's teardown.
                screen.endCallReason = "Call ended by user"
                // A view set to GONE takes no clicks, so the end-call row cannot be pressed again
                // while the call ends.
                screen.endCallRL.visibility = View.GONE
                screen.endCall(false, true)
                screen.writeLog
                AppLogger.log(
                    screen,
                    InCallScreen::class.java,
                    "End call button pressed."
                )
            }

            2 -> {
                //MUTE
                if (!screen.callEnded) {
                    // isMuted picks the direction: when false, InputMuteTask gets true and the
                    // active icon is shown; when true, it gets false and the plain icon returns.
                    if (!screen.isMuted) {
                        val serviceObj = MainActivity.sipService
                        // Without a sipService nothing changes, so the icon, the label and isMuted
                        // all keep their old state.
                        if (serviceObj != null) {
                            // The mute request runs on a fresh thread so the click does not wait
                            // for it. The UI switches at once, without waiting for the task to
                            // finish.
                            Thread(InputMuteTask(serviceObj, true)).start()
                            screen.mute_icon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    screen,
                                    R.drawable.ic_mute_white_active_ns
                                )
                            )
                            screen.mute_text.text = screen.getString(R.string.ics_unmute)
                            // The flag flips only after the task starts, and the next tap reads it
                            // to send the opposite request.
                            screen.isMuted = true
                            screen.writeLog
                            AppLogger.log(
                                screen,
                                InCallScreen::class.java,
                                "Call set to mute."
                            )
                        }
                    } else {
                        val serviceObj = MainActivity.sipService
                        if (serviceObj != null) {
                            Thread(InputMuteTask(serviceObj, false)).start()
                            screen.mute_icon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    screen,
                                    R.drawable.ic_mute_white_ns
                                )
                            )
                            screen.mute_text.text = screen.getString(R.string.ics_mute)
                            screen.isMuted = false
                            screen.writeLog
                            AppLogger.log(
                                screen,
                                InCallScreen::class.java,
                                "Call unmuted."
                            )
                        }
                    }
                }

                // This log line runs on every tap, even when the call has ended or no service
                // exists.
                screen.writeLog
                AppLogger.log(
                    screen,
                    InCallScreen::class.java,
                    "Mute call pressed."
                )
            }

            3 -> {
                //SPEAKER
                screen.setSpeakerphone(false)

                screen.writeLog
                AppLogger.log(
                    screen,
                    InCallScreen::class.java,
                    "Speakers button pressed."
                )
            }

            4 -> {
                //DTMFBUTTON
                screen.viewModel.dtmfLiveData.setValue(screen.autoStartEnabled)
                screen.writeLog
                AppLogger.log(
                    screen,
                    InCallScreen::class.java,
                    "Show dtmf button pressed."
                )
            }

            5 -> {
                //KEYPAD
                screen.viewModel.dtmfLiveData.setValue(screen.autoStartEnabled)
                screen.writeLog
                AppLogger.log(
                    screen,
                    InCallScreen::class.java,
                    "Keypad button pressed."
                )
            }

            else -> {
                //BLUETOOTH
                val bluetooth =
                    arrayOf<CharSequence>(
                        screen.getString(R.string.ics_menu_disable_sound),
                        screen.getString(R.string.ics_bluetooth_speakerphone),
                        screen.getString(R.string.ics_bluetooth_speaker)
                    )

                val builder = AlertDialog.Builder(screen)
                builder.setTitle(R.string.ics_dialog_title_audio_route)
                // audioStreamType is the position checked first among the three entries, and a tap
                // on any entry goes to AudioRouteSelector.
                builder.setSingleChoiceItems(bluetooth, screen.audioStreamType, AudioRouteSelector(1, screen))
                // A single-choice dialog does not close by itself when an item is picked.
                builder.create().show()

                screen.writeLog
                AppLogger.log(
                    screen,
                    InCallScreen::class.java,
                    "Bluettoth button pressed."
                )
            }
        }
    }
}
