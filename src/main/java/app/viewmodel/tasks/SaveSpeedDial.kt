/*
 * Sends a speed-dial entry to the server and reacts to the reply. A true Boolean starts a
 * background SpeedDialSync and shows the confirmation on the main thread. A non-Boolean reply goes
 * to SpeedDialNullResponseAction on IO, and false does nothing. A thrown Error is logged with the
 * method name. Exceptions are not caught here and reach the caller.
 */
package app.viewmodel.tasks

import android.app.Activity
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.SetSpeedDial
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SaveSpeedDial(
    private val viewModel: SpeedDialViewModel,
    private val digit: String?,
    private val name: String,
    private val number: String?,
    private val isRemoval: Boolean,
    private val hostActivity: Activity,
) {
    suspend fun run() {
        val methodName = "setSpeedDial"
        try {
            val speedDialResponse =
                viewModel.apiCallsRef.setSpeedDial(
                    SpeedDialClass(
                        digit,
                        name,
                        number
                    ),
                    viewModel.application,
                )
            // Only a Boolean counts as a reply. Anything else, null included, takes the else
            // branch.
            if (speedDialResponse is Boolean) {
                if (speedDialResponse == true) {
                    // The sync runs in its own scope and is not awaited, so the toast and finish
                    // do not wait for the refreshed list.
                    CoroutineScope(Dispatchers.IO).launch {
                        SpeedDialSync(viewModel).run()
                    }
                    withContext(Dispatchers.Main) {
                        ShowSpeedDialResult(
                            viewModel,
                            digit,
                            name,
                            number,
                            isRemoval,
                            hostActivity
                        ).run()
                    }
                }
            } else {
                withContext(Dispatchers.IO) {
                    SpeedDialNullResponseAction(viewModel, methodName, null).invoke(this, null)
                }
            }
        } catch (ex: Error) {
            val code =
                "OnError called for method $methodName with error: " +
                        " ${ex.message}"
            viewModel.logHelper.logFailure(
                viewModel.application,
                SetSpeedDial::class.java,
                code
            )
        }
    }
}
