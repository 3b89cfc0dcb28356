/*
 * Fetches the contact for a number from the view model's repository, then passes it to the view
 * model's contact callback.
 */
package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.melnerio.ui.viewmodels.OfflineCallingConfirmationViewModel
import kotlinx.coroutines.launch

suspend fun loadContactTask(
    viewModel: OfflineCallingConfirmationViewModel,
    number: String,
    context: Context
) {
    val contact = viewModel.repository.getContact(context,number)

    // The callback runs in a new coroutine on the view model's scope, so this function returns
    // without waiting for it.
    viewModel.viewModelScope.launch {
        viewModel.onContactLoaded(contact)
    }
}
