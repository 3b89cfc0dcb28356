package app.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.melnerio.managers.ManageUI
import com.melnerio.ui.SetSpeedDial

/**
 * Editor actions of a form's last field. Kind 1: SetSpeedDial's number field, where "done" hides
 * the keyboard and saves, as the save button does.
 */
class EditorActionListener(val kind: Int, val activity: SetSpeedDial) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        ManageUI.hideKeyboard(activity, activity.numberET.windowToken)
        activity.submit(false)
        return true
    }
}
