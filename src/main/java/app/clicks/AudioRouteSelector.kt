package app.clicks

import android.content.DialogInterface
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.OrderStatus
import logging.AppLogger

/**
 * Choice listener of a dialog, on [kind]. Kind 1 is the audio route dialog of InCallScreen, whose
 * entries are 0 phone, 1 speaker and 2 wireless headset. Kind 2 is the positive button of
 * OrderStatusClickListener's logout dialog.
 */
class AudioRouteSelector(val kind: Int, val target: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            1 -> {
                val screen = target as InCallScreen
                val audioManager = screen.getAudioManager()
                // The current route is switched off first; the phone entry stops there.
                audioManager.isSpeakerphoneOn = false
                audioManager.isBluetoothScoOn = false
                audioManager.stopBluetoothSco()
                screen.audioStreamType = 0
                when (which) {
                    1 -> screen.setSpeakerphone(true)
                    2 -> screen.onBluetoothConnected()
                }
                AppLogger.log(screen, InCallScreen::class.java, "Audio route $which chosen.")
                dialog.dismiss()
            }
            2 -> {
                val screen = target as OrderStatus
                screen.useful.logOut(screen)
            }
        }
    }
}
