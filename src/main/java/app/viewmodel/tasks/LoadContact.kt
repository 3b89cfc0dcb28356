/*
 * Loads the contact for a phone number from the view model's repository and publishes it through
 * PostOfflineContact on the view model's scope. A contact with a nonzero id is published as
 * returned. Otherwise a new ContactClass is published that carries only the name looked up by
 * phone.
 */
package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.melnerio.model.ContactClass
import com.melnerio.ui.viewmodels.SuggestOfflineCallingViewModel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class LoadContact(
    private val viewModel: SuggestOfflineCallingViewModel,
    private val phoneNumber: String?,
    private val context: Context,
) {
    suspend fun run() {
        val contactHolder = Ref.ObjectRef<ContactClass?>()

        contactHolder.element = viewModel.repository.getContact(context, phoneNumber!!)

        // An id of 0 means no stored contact. If getContact returns null, the !! here throws.
        if (contactHolder.element!!.id != 0L) {
            viewModel.viewModelScope.launch {
                PostOfflineContact(viewModel, contactHolder).run()
            }
        } else {
            val name = viewModel.repository.getContactNameByPhone(
                context,
                phoneNumber!!,
            )

            contactHolder.element = ContactClass()
            contactHolder.element!!.name = name

            viewModel.viewModelScope.launch {
                PostOfflineContact(viewModel, contactHolder).run()
            }
        }
    }
}
