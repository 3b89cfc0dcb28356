/*
 * Looks up the contact id for a number and posts it to the view model's offline LiveData.
 * postValue allows this off the main thread. A null number throws.
 */
package app.viewmodel.tasks

import androidx.lifecycle.MutableLiveData
import com.melnerio.ui.viewmodels.SpeedDialViewModel

class SpeedDialLookup(
    private val viewModel: SpeedDialViewModel,
    private val number: String?,
) {
    private lateinit var stateLiveData: MutableLiveData<Any>

    suspend fun run() {
        stateLiveData = viewModel.offlineLiveData
        val contactId =
            viewModel.repository.getContactIdByPhone(viewModel.application, number!!)
        stateLiveData.postValue(contactId)
    }
}
