/*
 * Shows custom messages one at a time as dialogs, waiting six seconds before each. show() pulls
 * entries through nextMessage(), which skips those with empty text. It builds a dialog only when
 * the "custom_messages" preferences hold no true flag under the message id. Button actions decide
 * whether the dialog can be cancelled. Qualifying buttons go onto the layout's two buttons, all
 * sharing one ResultCallback.
 */
package app.sip

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.callbacks.ResultCallback
import app.analytics.GtmUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.R
import com.melnerio.managers.DialogButtonListener
import com.melnerio.model.CustomMessageClass
import com.melnerio.ui.MainActivity
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

class CustomMessageShower(private val messages: Array<CustomMessageClass>, private val activity: MainActivity) {

    suspend fun show() {
        val iterator = messages.iterator()

        // With no message holding text, show() returns at once without waiting.
        var current = nextMessage(iterator) ?: return
        delay(TimeUnit.SECONDS.toMillis(6L))

        while(true) {

            Log.d("MainActivity", "onResume: Message shown")
            // Logged for every message reached, including those whose stored flag skips the
            // dialog.
            GtmUtils.logEvent(activity, "custom_message_shown")

            val shared = activity.utilities.appContext.getSharedPreferences("custom_messages", 0)

            if (!shared.getBoolean(current.id, false)) {

                val selector: (Any?) -> Any? = ResultCallback(activity, 7, current)::invoke

                val alertBuilder = AlertDialog.Builder(activity, R.style.AppTheme_Base)
                val inflater = activity.layoutInflater
                val dialogView = inflater.inflate(R.layout.custom_message, null)
                val messageView = dialogView.findViewById<TextView>(R.id.messageview)
                val headerTxt = dialogView.findViewById<TextView>(R.id.headertxt)
                val crossBtn = dialogView.findViewById<ImageView>(R.id.crossbtn)
                val builderButton = dialogView.findViewById<Button>(R.id.builderbutton)
                val builderButton2 = dialogView.findViewById<Button>(R.id.builderbutton2)

                messageView.text = current.text
                alertBuilder.setView(dialogView)
                val alert = alertBuilder.create()

                current.buttons?.let { buttons ->
                    if (buttons.isNotEmpty()) {

                        // Cancelable is set true for each button before the first force_close and
                        // false at it. With a null or empty list it is never set, so the dialog
                        // keeps its default.
                        for (button in buttons) {
                            // A force_close button keeps the dialog open whatever buttons follow.
                            if (button?.action == "force_close") {
                                alert.setCancelable(false)
                                break
                            } else {
                                alert.setCancelable(true)
                            }
                        }
                    }
                }

                // Counts only qualifying buttons, those with a label and one of the four actions.
                // Example: [cancel "No", force_close "OK"] puts "No" on builderButton at position
                // 0 and "OK" on builderButton2 at position 1, and the dialog cannot be cancelled.
                var count = 0

                current.buttons?.let { customButtons ->

                    for (i in customButtons.indices) {
                        val currentButton = customButtons[i]!!
                        val label = currentButton.label

                        if (!label.isNullOrEmpty() && (currentButton.action == "open_url_browser" || currentButton.action == "open_url_webview" || currentButton.action == "cancel" || currentButton.action == "force_close")) {

                            if (count == 0) {
                                builderButton?.let {
                                    builderButton.text = currentButton.label
                                    builderButton.setOnClickListener(DialogButtonListener(selector, currentButton, alert, 0))
                                }
                                // Hidden with the first qualifying button and shown only if a
                                // second follows, so a single-button message shows one button.
                                builderButton2?.visibility = View.GONE
                            }

                            if (count == 1) {
                                builderButton2?.let {
                                    builderButton2.text = currentButton.label
                                    builderButton2.setOnClickListener(DialogButtonListener(selector, currentButton, alert, 1))
                                }
                                builderButton2?.visibility = View.VISIBLE
                            }

                            // A qualifying button at count 2 takes builderButton2 in place of the
                            // second. Qualifying buttons after that increase count but set nothing.
                            if (count == 2) {
                                builderButton2?.text = currentButton.label
                                builderButton2?.setOnClickListener(DialogButtonListener(selector, currentButton, alert, 2))
                            }
                            count++
                        }
                    }
                }

                // A failing show() is recorded and the loop moves on to the next message.
                if (!activity.isFinishing) {
                    try {
                        alert.show()
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(Exception("Failed to show the alert dialog: $e"))
                    }
                }
            }

            // The wait follows finding the next message, so no delay comes after the last one.
            current = nextMessage(iterator) ?: return
            delay(TimeUnit.SECONDS.toMillis(6L))
        }
    }

    /**
     * Advances the shared iterator, so skipped items are consumed; returns null when no item with
     * text remains.
     */
    private fun nextMessage(iterator: Iterator<CustomMessageClass>): CustomMessageClass? {
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.text != "") {
                return item
            }
        }
        return null
    }
}
