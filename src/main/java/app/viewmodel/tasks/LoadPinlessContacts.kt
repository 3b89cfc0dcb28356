package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnerio.model.ContactNumberClass
import com.melnerio.model.CountryCodeClass
import com.melnerio.ui.viewmodels.OfflineCallingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun loadPinlessContacts(context: Context, offlineCallingViewModel: OfflineCallingViewModel) {
    val contactNumberClassList = ArrayList<ContactNumberClass>()
    // The numbers are stored as a JSON string array; a missing key reads as empty.
    val string = context.getSharedPreferences("offline_calling", 0).getString("pinless_numbers", "")!!
    if (string.isEmpty()) {
        // Both result actions run in viewModelScope, so they end when the view model is cleared.
        offlineCallingViewModel.viewModelScope.launch { pinlessListEmptyAction(offlineCallingViewModel, contactNumberClassList) }
    } else {
        val numbers = Gson().fromJson<Array<String>>(string, object : TypeToken<Array<String>>() {}.type)!!
        for (info in numbers) {
            // Numbers with no country match are left out of the list. The numbers are stored as
            // dialled ("+44..."); the prefix lookup takes digits only.
            val countryCode = offlineCallingViewModel.repository.getCountryByNumber(offlineCallingViewModel.manageNumbers.normalizeNumber(info)) as CountryCodeClass?
            if (countryCode != null) {
                contactNumberClassList.add(ContactNumberClass(offlineCallingViewModel.manageNumbers.formatNumber(info), "", "", countryCode))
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
