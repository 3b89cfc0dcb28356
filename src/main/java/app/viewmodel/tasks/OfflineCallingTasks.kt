package app.viewmodel.tasks

import android.content.Context
import com.melnerio.model.ContactNumberClass
import com.melnerio.model.ResultAddPinlessNumber
import com.melnerio.ui.viewmodels.OfflineCallingViewModel

/** No pinless numbers are stored: the screen shows its empty-list text. */
fun pinlessListEmptyAction(viewModel: OfflineCallingViewModel, numbers: ArrayList<ContactNumberClass>) {
    viewModel.offlineNumbers.value = numbers
}

/** The stored pinless numbers with a known country, for the screen's list. */
fun pinlessListLoadedAction(viewModel: OfflineCallingViewModel, numbers: ArrayList<ContactNumberClass>) {
    viewModel.offlineNumbers.value = numbers
}

/** Stores the numbers of an add-pinless answer and logs the call (OfflineCallingPinlessAddAction). */
fun offlineCallingPinlessAddAction(viewModel: OfflineCallingViewModel, context: Context, method: String, result: ResultAddPinlessNumber) {
    OfflineCallingPinlessAddAction(viewModel, context, method, null).invoke(result, null)
}

/** After the request ends, the list is read again from the stored pinless numbers. */
suspend fun reloadPinlessNumbers(viewModel: OfflineCallingViewModel, context: Context) {
    loadPinlessContacts(context, viewModel)
}
