package com.melnerio.managers

import android.app.Dialog
import android.view.View

/** Closes the dialog. The kind tells its call sites apart; each of them only closes it. */
class DialogDismissListener(private val dialog: Dialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
