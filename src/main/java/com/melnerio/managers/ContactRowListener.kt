package com.melnerio.managers

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.melnerio.model.ContactClass

/** The dial button of ManageOfflineCalls.inflateContactRow: an offline call to the contacts' first number. */
class ContactRowListener(
    private val contacts: ArrayList<ContactClass>,
    private val manager: ManageOfflineCalls,
    private val row: ViewGroup,
    private val activity: AppCompatActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val number = contacts.firstOrNull { !it.number.isNullOrEmpty() }?.number ?: return
        manager.checkOfflineCallingPrompt(activity, number)
    }
}
