/*
 * Rebuilds the pinless contact list from a JSON array of numbers kept in the "offline_calling"
 * shared preferences and hands it to the view model. loadPinlessContacts does the work, and the
 * LoadPinlessContacts class wraps it as a suspend function of CoroutineScope so it can be passed
 * as a coroutine block; the scope it receives is ignored.
 */
package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnerio.model.ContactNumberClass
import com.melnerio.ui.viewmodels.OfflineCallingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun loadPinlessContacts(context: Context, offlineCallingViewModel: OfflineCallingViewModel) {
    val contactNumberClassList = ArrayList<ContactNumberClass>()
    // Because a default is given, a missing key reads the same as an empty stored string and takes
    // the empty-list branch.
    val storedNumbers = context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).getString("pinless_numbers", "")!!
    if (storedNumbers.isEmpty()) {
        // Both outcomes are launched in viewModelScope without being awaited, so the action is
        // cancelled if the view model is cleared.
        offlineCallingViewModel.viewModelScope.launch { pinlessListEmptyAction(offlineCallingViewModel, contactNumberClassList) }
    } else {
        // Text that is not a JSON string array makes Gson throw, and the !! throws if the text
        // parses to null.
        val numbers = Gson().fromJson<Array<String>>(storedNumbers, object : TypeToken<Array<String>>() {}.type)!!
        for (number in numbers) {
            // Numbers with no country match are left out of the list. The numbers are stored as
            // dialled ("+44..."); the prefix lookup takes digits only.
            val country = offlineCallingViewModel.repository.getCountryByNumber(offlineCallingViewModel.manageNumbers.normalizeNumber(number))
            if (country != null) {
                contactNumberClassList.add(ContactNumberClass(offlineCallingViewModel.manageNumbers.formatNumber(number), "", "", country))
            }
        }
        offlineCallingViewModel.viewModelScope.launch { pinlessListLoadedAction(offlineCallingViewModel, contactNumberClassList) }
    }
}

/** Runs loadPinlessContacts as a coroutine block (ViewModelLauncher, OfflineCallingContinuation). */
class LoadPinlessContacts(
    private val context: Context,
    private val offlineCallingViewModel: OfflineCallingViewModel,
) : suspend (CoroutineScope) -> Unit {
    suspend fun execute() = loadPinlessContacts(context, offlineCallingViewModel)

    override suspend fun invoke(scope: CoroutineScope) = execute()
}
