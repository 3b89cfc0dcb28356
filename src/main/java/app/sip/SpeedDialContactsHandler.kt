package app.sip

import com.melnerio.managers.ManageContacts
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.SpeedDialMore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callback of the speed dial screen:
 * 0 loads the contact's photo for the given contact id,
 * otherwise handles the received list on the main dispatcher.
 */
class SpeedDialContactsHandler(
    val source: SpeedDialMore,
    val promise: Int
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val activity = source
        when (promise) {
            0 -> {
                // A null argument throws here. An id of 0 skips the photo load.
                val remoteBinding = (p1 as Long?)!!
                if (remoteBinding != 0L) {
                    activity.contactsManager
                    ManageContacts.loadContactPhoto(remoteBinding, activity.profileImg, true)
                }
                return Unit
            }
            else -> {
                val operationType = p1 as List<*>
                // fetchPrices runs in a new main-dispatcher coroutine, so invoke returns before it
                // finishes.
                CoroutineScope(Dispatchers.Main).launch {
                    SpeedDialOfflineUpdater(activity, operationType as List<SpeedDialClass>).run()
                }
                return Unit
            }
        }
    }

}
