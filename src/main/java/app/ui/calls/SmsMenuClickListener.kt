/*
 * Carries out the item picked in a dialog for one SMS list row, working on the MainListAdapter
 * that owns the row. The two public constructors set kind from the item's type: a message object
 * gives the message actions, and a thread address string gives the thread actions. onClick
 * switches first on kind and then on the chosen index. The delete actions edit the adapter's
 * shared list, refresh it and start a job on Dispatchers.IO through the SmsViewModel held in the
 * adapter's viewModel field.
 */
package app.ui.calls

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.viewmodel.tasks.DeleteSms
import app.viewmodel.tasks.DeleteSmsJob
import com.melnerio.R
import com.melnerio.managers.OfflineDialogListener
import com.melnerio.managers.SuggestDialogListener
import com.melnerio.model.SmsClass
import com.melnerio.ui.NewSms
import com.melnerio.ui.viewmodels.SmsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// kind 0 handles the menu of a single message, kind 1 the menu of a whole thread
class SmsMenuClickListener private constructor(
    private val kind: Int,
    private val owner: MainListAdapter,
    private val item: Any,
    private val context: Context,
    private val position: Int,
) : DialogInterface.OnClickListener {

    constructor(owner: MainListAdapter, item: SmsClass, context: Context, position: Int) :
            this(0, owner, item, context, position)

    /**
     * Here position comes before context, the reverse of the message constructor, so callers must
     * keep to this order.
     */
    constructor(owner: MainListAdapter, item: String, position: Int, context: Context) :
            this(1, owner, item, context, position)

    /**
     * which is the index of the chosen dialog item; any index that no branch handles does nothing.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 0) {
            val smsMessage = item as SmsClass
            when (which) {
                0 -> {
                    val smsText = smsMessage.smsText

                    // Copy action: the text goes to the system clipboard under a localized label,
                    // and then a short toast confirms it.
                    val clipboardLabel = context.getString(R.string.ui_copy_clipboard)
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText(clipboardLabel, smsText)

                    clipboard.setPrimaryClip(clip)
                    val successToast = Toast.makeText(
                        context,
                        context.getString(R.string.ui_copy_clipboard_success),
                        Toast.LENGTH_SHORT
                    )
                    successToast.show()
                }
                1 -> {
                    // Forward action: opens NewSms with the message text filled in and the number
                    // extra left blank.
                    val forwardIntent = Intent(context, NewSms::class.java)
                    forwardIntent.putExtra("content_sms", smsMessage.smsText)
                    forwardIntent.putExtra("number", "")
                    context.startActivity(forwardIntent)
                }
                2 -> {
                    // The row is removed and the list refreshed before the background job starts,
                    // so the screen does not wait for storage. position must still be a valid
                    // index, or removeAt throws IndexOutOfBoundsException.
                    val currentList = owner.items!!
                    currentList.removeAt(position)
                    owner.notifyDataSetChanged()
                    // This cast succeeds only for adapters built with the SMS constructor, which
                    // stores an SmsViewModel in viewModel.
                    val smsViewModel = owner.viewModel as SmsViewModel
                    CoroutineScope(Dispatchers.IO).launch { DeleteSms(smsViewModel, smsMessage, context) }
                }
                3 -> {
                    // number must be non-null here; otherwise !! throws NullPointerException before any
                    // dialog appears.
                    val destination = smsMessage.number!!

                    val deleteConfirmationBuilder = AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.ui_confirm_contact_add))

                    // Yes passes the number to SuggestDialogListener; No closes the dialog through
                    // CloseDialogListener with code 0.
                    deleteConfirmationBuilder.setPositiveButton(
                        context.getText(R.string.ui_yes),
                        SuggestDialogListener(owner, destination, context)
                    )
                    deleteConfirmationBuilder.setNegativeButton(context.getString(R.string.ui_no), CloseDialogListener(0))
                    deleteConfirmationBuilder.show()
                }
            }
        } else {
            val destination = item as String
            when (which) {
                0 -> {
                    val smsViewModel = owner.viewModel as SmsViewModel
                    // Here the deletion job starts first and the row is removed afterwards, the
                    // reverse of the message branch. Both branches run their job on
                    // Dispatchers.IO.
                    CoroutineScope(Dispatchers.IO).launch(block = DeleteSmsJob(smsViewModel, destination))
                    val currentList = owner.items!!
                    currentList.removeAt(position)
                    owner.notifyDataSetChanged()
                }
                1 -> {
                    val deleteConfirmationBuilder = AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.ui_delete_thread))

                    // Yes goes to OfflineDialogListener with code 3 and the adapter; No uses
                    // CloseDialogListener with code 1.
                    deleteConfirmationBuilder.setPositiveButton(
                        context.getString(R.string.ui_yes),
                        OfflineDialogListener(3, context, owner)
                    )
                    deleteConfirmationBuilder.setNegativeButton(context.getString(R.string.ui_no), CloseDialogListener(1))
                    deleteConfirmationBuilder.show()
                }
            }
        }
    }
}
