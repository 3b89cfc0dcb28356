/*
 * Publishes the username as the first element of the name pair, with null second. A null username
 * throws.
 */
package app.viewmodel.tasks

import com.melnerio.ui.viewmodels.WelcomeViewModel

class PostWelcomeName(
    private val viewModel: WelcomeViewModel,
    private val username: String?,
) {
    suspend fun run() {
        viewModel.nameLiveData.value =
            Pair(
                username!!,
                null,
            )
    }
}
