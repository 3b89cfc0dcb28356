/*
 * Gathers the ids of pending messages into the caller's list, then asks the API for their status
 * and stores every non-pending result back through the repository.
 */
package app.viewmodel.tasks

import android.app.Activity
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.ui.viewmodels.SmsViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import java.util.Locale

suspend fun SendPendingSms(viewModel: SmsViewModel, smsList: MutableList<Long>, activity: Activity) {
    viewModel.apply {
        repository.getPendingSms().forEach {
            // Negative platform ids are stored back and sent as their unsigned 32-bit value
            if (it.platformId < 0) {
                // For example, -5 is rewritten as 4294967291, with status and message kept.
                repository.updateSmsStatus(it.id, it.platformId + 4294967296L, it.status!!, it.message)
            }
            // smsList is appended to and never cleared, so ids already in it are sent again.
            smsList.add(if (it.platformId < 0) it.platformId + 4294967296L else it.platformId)
        }
        if (smsList.size > 0) {
            apiCalls.sendSms(smsList, activity)?.onEach {
                it!!.forEach {
                    // The lowercased comparison also skips "PENDING"; any stored result clears
                    // sync.
                    if (it.status!!.lowercase(Locale.getDefault()) != "pending") {
                        repository.updateCompleteSms(it.status!!.lowercase(Locale.getDefault()), it.message!!, it.id)
                        sync = false
                    }
                }
                logger.writeLog(activity, ApiCallsRef::class.java, "Api method called checkSmsStatus")
            }?.catch {
                // Failures from the request or the onEach block both end here.
                errorSms(activity)
            }?.collect()
        }
    }
}
