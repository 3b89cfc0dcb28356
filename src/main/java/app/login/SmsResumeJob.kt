package app.login

import app.viewmodel.tasks.SendPendingSms
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Started on every resume of an SMS screen: pending messages get their status checked once.
 */
class SmsResumeJob(
    private val activity: BaseSmsActivity,
    @Suppress("UNUSED_PARAMETER") continuation: Any?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            SendPendingSms(activity.smsViewModel, ArrayList(), activity)
        }
    }
}
