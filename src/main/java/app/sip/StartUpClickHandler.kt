/*
 * One listener class serves the start-up screen and its login provider dialog, with the action
 * number chosen when each listener is built. Actions 0 and 1 move to the login or account creation
 * screen; action 1 instead opens a dialog when the is_gambia resource is true. Actions 2 and 3
 * switch sandbox testing off or on through shared preferences and the loading overlay. Actions 4
 * to 6 are wired only from that dialog, which is kept in screen.progressDialog so actions 5 and 6
 * can cancel it.
 */
package app.sip

import android.content.Context
import android.content.Intent
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.melnerio.R
import com.melnerio.ui.CreateAccount
import com.melnerio.ui.Login
import com.melnerio.ui.StartUp

/** Click actions of the start-up screen, chosen by [action]. */
class StartUpClickHandler(val screen: StartUp, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // navigating is set before the new activity starts and the screen is finished.
                screen.navigating = true
                val intent = Intent(screen, Login::class.java)
                // CLEAR_TOP removes any activities above an existing Login in the task instead of
                // stacking a new copy on them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                screen.startActivity(intent)
                screen.finish()
            }
            1 -> {
                if (screen.resources.getBoolean(R.bool.is_gambia)) {
                    val viewGroup = screen.findViewById<ViewGroup?>(R.id.main)
                    val dialogView = LayoutInflater.from(screen).inflate(R.layout.dialog_popup_loginprovider, viewGroup, false)
                    // The dialog is stored on the screen, not in a local, because later clicks
                    // with actions 5 and 6 cancel it from there.
                    screen.progressDialog = Dialog(screen)
                    // The transparent background is set only when the dialog has a window, so a
                    // null window is skipped rather than dereferenced.
                    if (screen.progressDialog!!.window != null) {
                        screen.progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    }
                    // Android requires window features to be requested before setContentView, so
                    // this order must hold.
                    screen.progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    screen.progressDialog!!.setContentView(dialogView)
                    val emailBtn = screen.progressDialog!!.findViewById<MaterialButton?>(R.id.emailBtn)
                    val createAccountBtn = screen.progressDialog!!.findViewById<MaterialButton?>(R.id.createAccBtn)
                    val phoneNumberBtn = screen.progressDialog!!.findViewById<MaterialButton?>(R.id.phoneNumberBtn)
                    screen.progressDialog!!.setCancelable(true)
                    screen.progressDialog!!.show()
                    // Button wiring: createAccBtn gets action 4, jumpNext gets action 5 (cancel
                    // the dialog), cancel gets action 6, handled by the else branch below.
                    createAccountBtn!!.setOnClickListener(StartUpClickHandler(screen, 4))
                    dialogView.findViewById<TextView?>(R.id.jumpNext)!!.setOnClickListener(StartUpClickHandler(screen, 5))
                    dialogView.findViewById<TextView?>(R.id.cancel)!!.setOnClickListener(StartUpClickHandler(screen, 6))
                    screen.addActionOnSocialButtons(dialogView)
                } else {
                    screen.navigating = true
                    val intent = Intent(screen, CreateAccount::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    screen.startActivity(intent)
                    screen.finish()
                }
            }
            2 -> {
                // navigatedAway works as a toggle: when true it is cleared and sandbox is turned
                // off; when false the overlay is shown and the flag set, so the next click turns
                // sandbox off.
                if (screen.navigatedAway) {
                    screen.navigatedAway = false
                    screen.getSharedPreferences("api_preferences", Context.MODE_PRIVATE).edit().putBoolean("sandbox", false).apply()
                    Toast.makeText(screen, "Sandbox testing stopped!", Toast.LENGTH_SHORT).show()
                } else {
                    screen.loadingOverlay!!.visibility = View.VISIBLE
                    screen.navigatedAway = true
                }
            }
            3 -> {
                // An empty store ID only shows a toast; nothing is saved and the overlay stays
                // visible.
                if (screen.sandboxStoreIdInput!!.text!!.toString().length == 0) {
                    Toast.makeText(screen, "Please provide a store ID.", Toast.LENGTH_SHORT).show()
                } else {
                    // The store ID goes to screen.prefs while the sandbox flag goes to the
                    // api_preferences file, so the two values live in separate preference stores.
                    screen.prefs.edit().putString("sandbox_store_id", screen.sandboxStoreIdInput!!.text.toString()).apply()
                    screen.loadingOverlay!!.visibility = View.GONE
                    screen.getSharedPreferences("api_preferences", Context.MODE_PRIVATE).edit().putBoolean("sandbox", true).apply()
                    val inputMethodManager = screen.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The clicked view's window token is used to hide the keyboard.
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
            4 -> {
                Toast.makeText(screen, "Apple button pressed!", Toast.LENGTH_SHORT).show()
            }
            5 -> {
                screen.progressDialog!!.cancel()
            }
            else -> {
                // Action 6 and any other unmatched value land here: an email login_attempt event
                // with create_account set to true is logged, then the dialog is cancelled and
                // CreateAccount is opened.
                val bundle = Bundle()
                bundle.putString("login_type", "email")
                bundle.putString("create_account", "true")
                screen.gtmUtils.logEventWithParams("login_attempt", screen, bundle)
                screen.navigating = true
                screen.progressDialog!!.cancel()
                val intent = Intent(screen, CreateAccount::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                screen.startActivity(intent)
                screen.finish()
            }
        }
    }
}
