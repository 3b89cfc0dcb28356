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
    val activity: SpeedDialMore,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // A null argument throws here. An id of 0 skips the photo load.
                val contactId = (value as Long?)!!
                if (contactId != 0L) {
                    activity.contactsManager
                    ManageContacts.loadContactPhoto(contactId, activity.profileImg, true)
                }
                return Unit
            }
            else -> {
                val speedDials = value as List<*>
                // SpeedDialOfflineUpdater runs in a new main-dispatcher coroutine, so invoke returns
                // before it finishes.
                CoroutineScope(Dispatchers.Main).launch {
                    SpeedDialOfflineUpdater(activity, speedDials as List<SpeedDialClass>).run()
                }
                return Unit
            }
        }
    }

}
