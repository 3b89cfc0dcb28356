/*
 * Assigns a number to the first slot in mSpeedDialList on the server, then replaces the local
 * speed dials with the server's list. Each step is gated: the number must belong to a contact with
 * a non-empty name, and the device must be online. The speed-dial manager must also allow the
 * assignment, and mSpeedDialList must be non-empty. If any check fails, the function returns
 * without changing anything.
 */
package app.viewmodel.tasks

import android.content.Context
import android.util.Log
import com.melnerio.model.ContactNumberClass
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.viewmodels.OfflineCallingConfirmationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun setSpeedDialTask(
    viewModel: OfflineCallingConfirmationViewModel,
    dialNumber: String,
    context: Context,
    updatedSpeedDialList: MutableList<SpeedDialClass>,
    mSpeedDialList: MutableList<SpeedDialClass>
) {
    val contact = viewModel.repository.getContact(context, dialNumber)
    // Wrapped in a one-element list so that canAssign can check it against updatedSpeedDialList.
    val contactNumber = ContactNumberClass(dialNumber, "")
    contactNumber.displayNumber = viewModel.numberManager.formatForDisplay(dialNumber)
    val contactNumbersList: MutableList<ContactNumberClass> = mutableListOf()
    contactNumbersList.add(contactNumber)

    if (contact.getName() != null && contact.getName() != "") {

        if (viewModel.connectivityChecker.isOnline(context)) {

            if (viewModel.speedDialManager.canAssign(contactNumbersList, updatedSpeedDialList)) {
                var response: Boolean

                if (mSpeedDialList.size > 0) {
                    Log.d("DEBUG_LOG","apiCalls.setSpeedDial")
                    // The !! throws if the API returns null for the assignment.
                    response = viewModel.apiCalls.setSpeedDial(
                            SpeedDialClass(
                                mSpeedDialList[0].position.toString(),
                            contact.getName(),
                            dialNumber
                        ), context
                    )!!

                    if (response) {
                        val speedDials = viewModel.apiCalls.getSpeedDialList(context)

                        // A null list from the server leaves the local speed dials untouched.
                        if (speedDials != null) {
                            val repository = viewModel.repository
                            // Joined, so the old list is gone before the server's list is saved.
                            CoroutineScope(Dispatchers.IO).launch {
                                repository.deleteAllSpeedDials()
                            }.join()

                            for (speedDial in speedDials) {
                                // Each server entry is inserted with true as its second argument.
                                viewModel.repository.insertSpeedDial(speedDial, true)
                            }
                        }
                    }

                }
            }
        }
    }
}
