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
    val screen: com.melnerio.ui.InCallScreen,
    val index: Int,
) : View.OnClickListener {
    /**
     * The index fixed at construction picks the action: 0 resume, 1 end, 2 mute toggle, 3 speaker,
     * 4 and 5 dial pad, and any other value opens the audio route dialog. Every branch writes the
     * log.
     */
    override fun onClick(view: View?) {
        val incall = screen
        when (index) {
            0 -> {
                incall.setHold(false)
                incall.writeLog
                AppLogger.log(
                    incall,
                    InCallScreen::class.java,
                    "ics_resume_call button pressed."
                )
            }

            1 -> {
                // The reason is set before endCall runs, so it is already in place while the call
                // is torn down.
                incall.endCallReason = "Call ended by user"
                incall.endCallRL.visibility = View.GONE
                incall.endCall(false, true)
                incall.writeLog
                AppLogger.log(
                    incall,
                    InCallScreen::class.java,
                    "End call button pressed."
                )
            }

            2 -> {
                //MUTE
                if (!incall.callEnded) {
                    // The mute state changes only while the call is live and the SIP service
                    // exists. Otherwise the icon, label and isMuted stay as they were, and only
                    // the press is logged below.
                    if (!incall.isMuted) {
                        val serviceObj = MainActivity.sipService
                        if (serviceObj != null) {
                            // The service call runs on its own thread, so the click does not wait
                            // on it. The icon, label and isMuted change right away, before that
                            // task has finished.
                            Thread(InputMuteTask(serviceObj, true)).start()
                            incall.mute_icon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    incall,
                                    R.drawable.ic_mute_white_active_ns
                                )
                            )
                            incall.mute_text.text = incall.getString(R.string.ics_unmute)
                            incall.isMuted = true
                            incall.writeLog
                            AppLogger.log(
                                incall,
                                InCallScreen::class.java,
                                "Call set to mute."
                            )
                        }
                    } else {
                        val serviceObj = MainActivity.sipService
                        if (serviceObj != null) {
                            Thread(InputMuteTask(serviceObj, false)).start()
                            incall.mute_icon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    incall,
                                    R.drawable.ic_mute_white_ns
                                )
                            )
                            incall.mute_text.text = incall.getString(R.string.ics_mute)
                            incall.isMuted = false
                            incall.writeLog
                            AppLogger.log(
                                incall,
                                InCallScreen::class.java,
                                "Call unmuted."
                            )
                        }
                    }
                }

                // This runs on every mute press, so a press that toggles the state writes the log
                // twice.
                incall.writeLog
                AppLogger.log(
                    incall,
                    InCallScreen::class.java,
                    "Mute call pressed."
                )
            }

            3 -> {
                //SPEAKER
                incall.setSpeakerphone(false)

                incall.writeLog
                AppLogger.log(
                    incall,
                    InCallScreen::class.java,
                    "Speakers button pressed."
                )
            }

            4 -> {
                //DTMFBUTTON
                incall.viewModel.dtmfLiveData.setValue(incall.autoStartEnabled)
                incall.writeLog
                AppLogger.log(
                    incall,
                    InCallScreen::class.java,
                    "Show dtmf button pressed."
                )
            }

            // Indexes 4 and 5 post the same value to dtmfLiveData, so both buttons act alike.
            5 -> {
                //KEYPAD
                incall.viewModel.dtmfLiveData.setValue(incall.autoStartEnabled)
                incall.writeLog
                AppLogger.log(
                    incall,
                    InCallScreen::class.java,
                    "Keypad button pressed."
                )
            }

            else -> {
                //BLUETOOTH
                val bluetooth =
                    arrayOf<CharSequence>(
                        incall.getString(R.string.ics_menu_disable_sound),
                        incall.getString(R.string.ics_bluetooth_speakerphone),
                        incall.getString(R.string.ics_bluetooth_speaker)
                    )

                val builder = AlertDialog.Builder(incall)
                builder.setTitle(R.string.ics_dialog_title_audio_route)
                // audioStreamType picks which of the three entries starts checked; -1 checks none.
                // AudioRouteSelector handles the choice the user makes.
                builder.setSingleChoiceItems(bluetooth, incall.audioStreamType, AudioRouteSelector(1, incall))
                builder.create().show()

                incall.writeLog
                AppLogger.log(
                    incall,
                    InCallScreen::class.java,
                    "Bluettoth button pressed."
                )
            }
        }
    }
}
