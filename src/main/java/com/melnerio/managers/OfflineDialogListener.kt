/*
 * Handles dialog buttons raised from ManageOfflineCalls and from the SMS list, dispatching on an
 * action code. Codes 0 to 2 expect owner to be a ManageOfflineCalls and log the choice and cancel,
 * with 0 also opening OfflineCalling; any other code expects a MainListAdapter whose view model is
 * an SmsViewModel and clears the stored SMS tables. An owner of the other type makes the cast
 * throw.
 */
package com.melnerio.managers

import app.ui.calls.MainListAdapter
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.melnerio.ui.OfflineCalling
import com.melnerio.ui.SuggestOfflineCalling
import com.melnerio.ui.viewmodels.SmsViewModel
import app.viewmodel.tasks.ClearSmsTablesCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfflineDialogListener(val action: Int, val context: Context, val owner: Any) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (action) {
            0 -> {
                val manager = owner as ManageOfflineCalls
                manager.analytics.logEvent(context, "oc_ask_enable_choose_yes")
                di.cancel()
                // Finishing the suggestion screen keeps it from staying in the back stack under
                // the next screen.
                if (context is SuggestOfflineCalling) {
                    (context as Activity).finish()
                }
                context.startActivity(Intent(context, OfflineCalling::class.java))
            }
            1 -> {
                val manager = owner as ManageOfflineCalls
                manager.analytics.logEvent(context, "oc_ask_enable_choose_no")
                di.cancel()
                if (context is SuggestOfflineCalling) {
                    (context as Activity).finish()
                }
            }
            2 -> {
                val manager = owner as ManageOfflineCalls
                di.cancel()
                manager.analytics.logEvent(context, "oc_nc_suggest_click_no")
            }
            else -> {
                val adapter = owner as MainListAdapter
                val smsViewModel = adapter.viewModel as SmsViewModel
                @Suppress("UNCHECKED_CAST")
                CoroutineScope(Dispatchers.IO).launch(block = ClearSmsTablesCoroutine(smsViewModel, null) as suspend CoroutineScope.() -> Unit)
                adapter.items!!.clear()
                adapter.notifyDataSetChanged()
                di.cancel()
            }
        }
    }
}
