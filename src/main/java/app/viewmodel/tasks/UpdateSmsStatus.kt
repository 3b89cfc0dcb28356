/*
 * Stores a send result for one SMS. Status "successful" marks it pending with the server id, and
 * anything else marks it failed with id 0 and a localized failure text. A log entry follows either
 * way.
 */
package app.viewmodel.tasks

import android.app.Activity
import android.util.Log
import com.melnerio.R
import com.melnerio.model.ResultSendSms
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.ui.viewmodels.SmsViewModel

class UpdateSmsStatus(
    private val smsId: Long,
    private val viewModel: SmsViewModel,
    private val parent: Activity,
) {
    suspend fun execute(result: ResultSendSms) {
        // Exact, case-sensitive match, so any other text counts as failure.
        val isSuccessful = result.status == "successful"
        if (isSuccessful) {
            Log.d("SMS_LOG", "values for update are: smsId= ${smsId} resultSendSmsId= ${result.id}")
            viewModel.repository.updateSmsStatus(smsId, result.id, "pending", "")
        } else {
            viewModel.repository.updateSmsStatus(smsId, 0, "failed", parent.getString(R.string.txt_message_failed))
        }
        viewModel.logger.writeLog(parent, ApiCallsRef::class.java, "Api method called sendSms")
    }
}
