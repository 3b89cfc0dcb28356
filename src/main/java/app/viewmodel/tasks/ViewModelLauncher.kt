package app.viewmodel.tasks

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnerio.ui.viewmodels.CreateAccountViewModel
import com.melnerio.ui.viewmodels.OfflineCallingViewModel
import com.melnerio.ui.viewmodels.SmsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * kind picks the task: 0 loads currencies, 1 loads pinless contacts, any other value starts SMS
 * polling. viewModel and context must match that choice or the cast throws ClassCastException.
 */
class ViewModelLauncher(
    private val kind: Int,
    private val viewModel: ViewModel,
    private val context: Context,
) {
    fun execute() = when (kind) {
        0 -> {
            val createAccountViewModel = viewModel as CreateAccountViewModel
            // Currencies are read on the calling thread, before the coroutine starts.
            val currencies = createAccountViewModel.manageCurrencies.getCurrencies(context)
            createAccountViewModel.viewModelScope.launch {
                LoadCurrencies(createAccountViewModel, currencies).execute()
            }
        }
        1 -> {
            val offlineCallingViewModel = viewModel as OfflineCallingViewModel
            // This scope is not tied to the view model, so clearing the view model does not cancel
            // the load.
            CoroutineScope(Dispatchers.IO).launch {
                LoadPinlessContacts(context, offlineCallingViewModel).execute()
            }
        }
        else -> {
            val smsViewModel = viewModel as SmsViewModel
            val activity = context as Activity
            smsViewModel.loaded = true

            // Poll at most nine times, every 4 seconds, while the flag stays set
            CoroutineScope(Dispatchers.IO).launch {
                for (turn in 1..9) {
                    // The flag is checked before the wait, so clearing it during a delay still
                    // lets that turn's send run.
                    if (smsViewModel.loaded) {
                        delay(4000)
                        val smsList = ArrayList<Long>()
                        // Each send gets its own list and coroutine, so a slow send can overlap
                        // the next turn's.
                        CoroutineScope(Dispatchers.IO).launch {
                            SendPendingSms(smsViewModel, smsList, activity)
                        }
                    } else break
                }
            }
        }
    }
}
