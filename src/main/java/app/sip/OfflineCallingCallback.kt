/*
 * Passes data loaded for OfflineCallingConfirmation to the right place, based on the index. Index
 * 0 treats the data as a speed dial list and sends it, with the number and contact list, to the
 * view model's setSpeedDial. Any other index treats it as a contact and fills in the screen's
 * name, number and avatar.
 */
package app.sip

import com.melnerio.model.ContactClass
import com.melnerio.model.ResultSpeedDial
import com.melnerio.ui.OfflineCallingConfirmation

class OfflineCallingCallback(
    val confirmation: OfflineCallingConfirmation,
    val number: String?,
    val index: Int,
) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        when (index) {
            0 -> {
                // With index 0, a null list or a null number throws at the !! below.
                val speedDials = data as List<ResultSpeedDial>?
                // The view model launches the speed dial update on the IO dispatcher
                confirmation.viewModel.setSpeedDial(number!!, confirmation, confirmation.contactList, speedDials!!)
            }
            else -> {
                val contactClass = data as ContactClass?
                if (contactClass != null) {
                    confirmation.contactClass = contactClass
                    // A photo loads only for a positive id; for an id of 0 or less, the avatar
                    // keeps its current image.
                    if (contactClass.id > 0) {
                        confirmation.contactsManager.loadContactPhoto(contactClass.id, confirmation.avatarImg, true)
                    }
                    confirmation.nameTV.text = contactClass.name
                    confirmation.numberTV.text = number
                }
            }
        }
    }
}
