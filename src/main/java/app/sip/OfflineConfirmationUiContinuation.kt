package app.sip

import com.melnerio.ui.OfflineCallingConfirmation
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Main-thread step of OfflineConfirmationContinuation: finds the access number and asks for the forward. */
class OfflineConfirmationUiContinuation(
    private val confirmation: OfflineCallingConfirmation,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        confirmation.setUpAccessNumber()
    }
}
