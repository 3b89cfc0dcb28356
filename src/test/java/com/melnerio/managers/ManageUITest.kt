/*
 * Checks that ManageUI.customDialog reports through onClick which button closed it, 1 for
 * btn_positive and 0 for btn_negative, and that a click dismisses the dialog.
 */
package com.melnerio.managers

import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.melnerio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManageUITest {

    @Test
    fun theDialogTellsWhichButtonClosedIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val answers = ArrayList<Int>()
        // customDialog returns the dialog already shown, which is why its buttons can be found in
        // its view.
        val dialog = ManageUI().customDialog(activity, "Log out?", onClick = { answers.add(it) })
        dialog.findViewById<Button>(R.id.btn_positive)!!.performClick()
        assertFalse(dialog.isShowing)
        // A second dialog is needed, since the first one is already dismissed.
        ManageUI().customDialog(activity, "Log out?", onClick = { answers.add(it) })
            .findViewById<Button>(R.id.btn_negative)!!.performClick()
        // The order shows one answer per dialog, each given as its button was clicked.
        assertEquals(listOf(1, 0), answers)
    }
}
