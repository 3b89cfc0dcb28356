package com.melnerio.managers

import android.app.Dialog
import android.view.View

/**
 * A button of ManageUI.customDialog: kind 0 is the positive button, which hands 1 to onClick, and
 * kind 1 the negative one, which hands 0. Either closes the dialog first.
 */
class PurchaseContinuation(private val dialog: Dialog, private val onClick: (Int) -> Any?, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        onClick(if (kind == 0) 1 else 0)
    }
}
