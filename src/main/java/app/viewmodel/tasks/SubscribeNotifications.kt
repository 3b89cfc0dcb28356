/*
 * Subscribes or unsubscribes the notification token depending on type, where true means subscribe.
 * On a "successful" status it persists the setting, shows a confirmation toast on the main thread
 * and emits notificationsEnabled. Any other status logs, shows a failure toast and emits
 * notificationsError. Flow errors are reported under the caller's method name and then get the
 * same failure toast and emission.
 */
package app.viewmodel.tasks

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.melnerio.R
import com.melnerio.ui.viewmodels.SettingsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun SubscribeNotifications(context: Context, viewModel: SettingsViewModel, method: String, type: Boolean) {
    viewModel.apply {
        apiCalls.subscribeNotificationToken(type, context)?.onEach {
            // Null items are skipped, with no toast, preference write or emission.
            it?.let { response ->
                Log.d("DEBUG_LOG", "notificationStatus  " + response.status)
                // The match is exact and case-sensitive; anything else takes the failure path.
                if (response.status == "successful") {
                    // The flag is written only here, so it changes only after the server reports
                    // success.
                    context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("notifications_enabled", type).apply()
                    val message = when (type) {
                        true -> R.string.notifications_subscribed
                        else -> R.string.notifications_unsubscribed
                    }
                    // Toasts must be shown on the main thread, and withContext suspends collection
                    // until the toast is shown.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                    viewModelScope.launch { notificationsEnabled.emit(type) }
                } else {
                    val message = when (type) {
                        true -> R.string.notifications_subscribe_failed
                        else -> R.string.notifications_unsubscribe_failed
                    }
                    appLogger.writeLog(context, SettingsViewModel::class.java, "unsubscribeNotificationToken couldn't be saved")
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                    // The emitted value is the requested type, so observers can tell which
                    // direction failed.
                    viewModelScope.launch { notificationsError.emit(type) }
                }
            }
        }?.catch {
            // method is supplied by the caller and used only in this report.
            apiCalls.reportError(context, method, it.message.toString())
            val message = when (type) {
                true -> R.string.notifications_subscribe_failed
                else -> R.string.notifications_unsubscribe_failed
            }
            withContext(Dispatchers.Main) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
            // The same emission as a rejected status, so observers handle both failure paths
            // alike.
            viewModelScope.launch { notificationsError.emit(type) }
        }?.collect()
    }
}
