/*
 * Submits the line picked on MultipleLinesScreen: with a selection it shows the spinner, logs in
 * by password, Apple token or the shared social account, then calls onLoginStarted and logs the
 * press; with none it shows an error and shakes the list.
 */
package app.sip

import android.view.View
import com.melnerio.managers.ManageUI
import com.melnerio.model.SocialAccountInfo
import com.melnerio.ui.MultipleLinesScreen
import app.login.SocialLoginActivity
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.submitMultipleLines(screen: MultipleLinesScreen) {
    with(screen) {
        // -1 means no line is selected yet.
        if (MultipleLinesScreen.selectedPosition != -1) {
            spinner.visibility = View.VISIBLE
            if (password != null && password != "") login(
                MultipleLinesScreen.selectedUsername!!, password!!, SocialAccountInfo(), "", false
            )
            else if (socialProvider == "apple") login(
                MultipleLinesScreen.selectedUsername!!, "", SocialLoginActivity.socialAccountInfo, appleToken!!, true
            )
            else {
                // The social account carries the chosen username into login.
                SocialLoginActivity.socialAccountInfo.username = MultipleLinesScreen.selectedUsername
                login(MultipleLinesScreen.selectedUsername!!, "", SocialLoginActivity.socialAccountInfo, "", false)
            }
            onLoginStarted()
            writeLog.log(this, MultipleLinesScreen::class.java, "multiple_lines_button pressed.")
        } else {
            showSelectLineError()
            ManageUI.shakeView(multipleLinesLV)
        }
    }
}
