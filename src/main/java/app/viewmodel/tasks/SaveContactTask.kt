/*
 * Records a call for a contact. A contact that is not yet saved, with an id of zero or below, is
 * first given a name and an id.
 */
package app.viewmodel.tasks

import android.content.Context
import com.melnerio.model.ContactClass
import com.melnerio.ui.viewmodels.OfflineCallingConfirmationViewModel

suspend fun saveContactTask(
    contactClass: ContactClass,
    viewModel: OfflineCallingConfirmationViewModel,
    phoneNumber: String,
    context: Context,
    mContactName: String?,
    callLength: Int,
    toggleState: Long,
    toggleCircle: Int,
    note: String
) {

    var contactId = contactClass.getId()

    if (contactId <= 0L) {
        // A speed-dial name for the number takes precedence over the passed-in name, which may be
        // null.
        val speedDialName = OfflineCallingConfirmationViewModel.findSpeedDialName(viewModel, phoneNumber, context)

        if (speedDialName != null) {
            contactClass.setName(speedDialName)
        } else {
            contactClass.setName(mContactName)
        }
        contactClass.assignId()
        contactId = contactClass.getId()
    }
    // The id is passed as a string, and it already reflects any id assigned above.
    viewModel.repository.saveCall(phoneNumber,contactClass.getName(),contactId.toString(),callLength,toggleState,toggleCircle,context,note)
}
