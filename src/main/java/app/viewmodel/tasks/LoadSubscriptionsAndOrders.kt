/*
 * Validates a session token, then fetches subscriptions and orders as a flow and collects it in
 * the calling coroutine. Each response is routed by its type. "has_pin" sets a flag in the
 * "settings" preferences, and a non-empty "pending_order" stores the order; both emit the type and
 * return early. Every other response falls through to caching the buttons list with an expiry
 * before emitting its type. Upstream errors are reported and not rethrown.
 */
package app.viewmodel.tasks

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.melnerio.ui.viewmodels.WelcomeViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

suspend fun LoadSubscriptionsAndOrders(viewModel: WelcomeViewModel, uid: String, context: Context) {
    viewModel.apply {
        // A null token returns before any request is made, and nothing is emitted.
        val sessionToken = sessionHelper.validateSessionToken(context, uid, false) ?: return
        // This name is used only to label the error report.
        val method = "getSubscriptionsAndOrders"
        apiCalls.fetchSubscriptionsAndOrders(context, sessionToken)?.onEach { response ->
            val type = response!!.type
            when (type) {
                "has_pin" -> {
                    val settings: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                    val settingsEditor = settings.edit()
                    settingsEditor.putBoolean("has_pin", true)
                    settingsEditor.apply()
                    // Emitting in a launched viewModelScope coroutine keeps the emit from
                    // suspending the flow collection.
                    viewModelScope.launch { subscriptionType.emit(type) }
                    return@onEach
                }
                "pending_order" -> {
                    // A null or empty order skips this branch and falls through to the button
                    // caching below, like any unknown type.
                    response.pendingOrder?.let {
                        if (it != "") {
                            val settings: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                            val settingsEditor = settings.edit()
                            settingsEditor.putString("pending_order", it)
                            settingsEditor.apply()
                            viewModelScope.launch {
                                subscriptionType.emit(type)
                                // Both emits run in order inside one coroutine, so
                                // subscriptionType is emitted before pendingOrder.
                                pendingOrder.emit(it)
                            }
                            return@onEach
                        }
                    }
                }
            }
            // Without a pin or a pending order the welcome buttons are cached for 30 minutes
            val exp = System.currentTimeMillis() + (30 * 60 * 1000)
            val welcome: SharedPreferences = context.getSharedPreferences("welcome_buttons", Context.MODE_PRIVATE)
            val welcomeEditor = welcome.edit()
            welcomeEditor.putString("welcome_buttons_list", Gson().toJson(response.buttons))
            // The stored value is an absolute expiry time, for example now + 1,800,000 ms.
            welcomeEditor.putLong("welcome_buttons_date", exp)
            welcomeEditor.apply()
            viewModelScope.launch { subscriptionType.emit(type) }
        }?.catch {
            // After reporting, collection ends normally, and the caller sees no exception.
            apiCalls.reportError(context, method, it.message.toString())
        }?.collect()
    }
}
