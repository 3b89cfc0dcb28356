/*
 * Maps a status string to a posted online code: 1 for "online" and 3 for anything else, including
 * "offline".
 */
package app.viewmodel.tasks

import com.melnerio.ui.viewmodels.MainActivityViewModel

suspend fun updateStatusTask(
    viewModel: MainActivityViewModel,
    amStatus: String
) {
    if (amStatus == "online") {
        viewModel.onlineStatus.postValue(1)
    } else if (amStatus == "offline") {
        viewModel.onlineStatus.postValue(3)
    } else {
        viewModel.onlineStatus.postValue(3)
    }
}
