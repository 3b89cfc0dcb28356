package app.sip

import com.melnerio.model.PurchaseTokenObject
import com.melnerio.ui.Welcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the welcome record from the view model's repository on the IO dispatcher and returns it in
 * the caller's context.
 */
suspend fun loadWelcomeData(activity: Welcome): PurchaseTokenObject {
    val repo = activity.welcomeViewModel.repository
    return withContext(Dispatchers.IO) {
        repo.loadWelcomeRecord()
    }
}
