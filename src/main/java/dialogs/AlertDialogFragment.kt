package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melnerio.R

/**
 * A confirmation dialog with a title, a message, an OK button and, when showCancelButton is set, a
 * Cancel button. Both buttons, and a cancel by back press, go to listener with the button
 * (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE).
 */
class AlertDialogFragment : DialogFragment() {
    var title: String? = null
    var message: String? = null
    var showCancelButton = false
    var listener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, listener)
        if (showCancelButton) {
            builder.setNegativeButton(R.string.cancel, listener)
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
    }
}
