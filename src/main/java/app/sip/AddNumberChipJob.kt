/*
 * Adds one recipient chip to the new-SMS screen: it hides the hint, shows the scroll area and
 * builds a closable chip. It then formats the number on the IO dispatcher and stores it in the
 * screen's selectedNumbers map, keyed by the chip's generated view id. A contact photo load is
 * started without waiting for it, the chip is added, and the screen is told its recipients
 * changed. Views are touched both before and after the IO switch, so the calling coroutine has to
 * run on the main thread.
 */
package app.sip

import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.viewModelScope
import com.google.android.material.chip.Chip
import com.melnerio.R
import com.melnerio.ui.NewSms
import app.callbacks.SmsCoroutineCallback
import logging.AppLogger
import app.ui.calls.ActionClickListener
import app.viewmodel.tasks.LoadContactPhoto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddNumberChipJob(
    private val sms: NewSms,
    private val displayText: String,
    private val number: String
) {

    suspend fun run() {
        sms.hintTv.visibility = View.GONE
        sms.scrollView.visibility = View.VISIBLE
        // The chip is built first so that its generated id can key the map entry. The close icon
        // listener is given the chip itself.
        val chip = Chip(sms, null).apply {
            text = displayText
            setChipBackgroundColorResource(R.color.reddish_orange_20)
            isCloseIconVisible = true
            setTextAppearance(R.style.SignupSuccessChipAppearance)
            id = ViewCompat.generateViewId()
            setEnsureMinTouchTargetSize(false)
            setOnCloseIconClickListener(ActionClickListener(sms, 10, this))
        }
        val displayNumber = withContext(Dispatchers.IO) {
            SmsPhoneNumberUtils.getInternationalNumberFormat(sms, number)
        }
        // The chip id is the key of the selected number
        sms.selectedNumbers[chip.id] = displayNumber
        val photoCallback = SmsCoroutineCallback(29, chip)
        val photoViewModel = sms.smsViewModel

        // The photo load is not awaited, so the chip is added and the log written before the photo
        // arrives. The callback keeps the chip for that later update.
        photoViewModel.viewModelScope.launch {
            LoadContactPhoto(photoViewModel, number, sms, photoCallback).execute()
        }
        sms.chipGroup.addView(chip)
        sms.onRecipientsChanged()
        val size = sms.selectedNumbers.size
        // toString turns a missing entry into "null" rather than throwing.
        val lastNumber = sms.selectedNumbers[chip.id].toString()
        AppLogger.log(sms, NewSms::class.java, "PhoneNumber Map size is $size last number is $lastNumber")
    }
}
