/*
 * Publishes whatever the shared holder currently contains, null included, by assigning the
 * LiveData value rather than posting it, so it must run on the main thread.
 */
package app.viewmodel.tasks

import com.melnerio.model.ContactClass
import com.melnerio.ui.viewmodels.SuggestOfflineCallingViewModel
import kotlin.jvm.internal.Ref

class PostOfflineContact(
    private val viewModel: SuggestOfflineCallingViewModel,
    private val contactHolder: Ref.ObjectRef<ContactClass?>,
) {
    suspend fun run() {
        viewModel.contactLiveData.value = contactHolder.element
    }
}
