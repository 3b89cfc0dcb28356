package com.melnerio.managers

import android.app.Dialog
import android.view.View
import com.melnerio.model.CustomButton

/**
 * A button of a server message (CustomMessageShower): hands the button to the message's callback,
 * which carries out its action, then closes the dialog. The index is the button's place in the
 * dialog.
 */
class DialogButtonListener(
    private val callback: (Any?) -> Any?,
    private val button: CustomButton,
    private val dialog: Dialog,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback(button)
        dialog.dismiss()
    }
}
