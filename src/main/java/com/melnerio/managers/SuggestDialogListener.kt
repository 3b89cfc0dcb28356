/*
 * Handles a dialog's button for two callers, taking its action from the constructor used: the
 * ManageOfflineCalls form (action 0) continues into checkOfflineCallingPrompt for the number, and
 * the MainListAdapter form (action 1) deletes that number's SMS. The two constructors take number
 * and context in opposite orders.
 */
package com.melnerio.managers

import app.ui.calls.MainListAdapter
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.melnerio.ui.viewmodels.SmsViewModel
import app.viewmodel.tasks.DeleteSmsJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SuggestDialogListener : DialogInterface.OnClickListener {
    val action: Int
    val owner: Any
    val context: Context
    val number: String

    constructor(owner: ManageOfflineCalls, context: Context, number: String) {
        this.action = 0
        this.owner = owner
        this.context = context
        this.number = number
    }

    constructor(owner: MainListAdapter, number: String, context: Context) {
        this.action = 1
        this.owner = owner
        this.context = context
        this.number = number
    }

    override fun onClick(di: DialogInterface, i: Int) {
        when (action) {
            0 -> {
                val manager = owner as ManageOfflineCalls
                di.cancel()
                manager.analytics.logEvent(context, "oc_nc_suggest_click_yes")
                // Depending on the stored switch this opens the confirmation screen or the enable
                // dialog.
                manager.checkOfflineCallingPrompt(context, number)
            }
            else -> {
                val adapter = owner as MainListAdapter
                val smsViewModel = adapter.viewModel as SmsViewModel
                // Deletion runs on the IO dispatcher without being awaited, and the context must
                // be an Activity because it is finished right after.
                CoroutineScope(Dispatchers.IO).launch(block = DeleteSmsJob(smsViewModel, number))
                di.cancel()
                (context as Activity).finish()
            }
        }
    }
}
