/*
 * Shows an options dialog when a message or conversation row in MainListAdapter is long-pressed.
 * Mode 0 treats `item` as an SmsClass and offers copy, translate, share and delete; any other mode
 * treats it as an SmsThread and offers delete and save contact. The index of the tapped option
 * goes to SmsMenuClickListener, which is built with the row position captured when this listener
 * was created.
 */
package app.ui.calls

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melnerio.R
import com.melnerio.model.SmsClass
import com.melnerio.model.SmsThread

class ItemLongClickListener(
    val adapter: RecyclerView.Adapter<*>,
    val item: Any,
    val position: Int,
    val mode: Int
) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {

        when (mode) {
            0 -> {
                val thisAdapter = adapter as MainListAdapter
                val smsItem = item as SmsClass

                val context = thisAdapter.context
                // initialize the list of options
                val options = arrayOf<CharSequence>(
                    context.getString(R.string.copy_clipboard),
                    context.getString(R.string.translate),
                    context.getString(R.string.share),
                    context.getString(R.string.delete)
                )

                // SmsMenuClickListener receives the index of the tapped entry, so the order of the
                // options array decides which action runs.
                val listener = SmsMenuClickListener(thisAdapter, smsItem, context, position)

                // initialize the dialog box
                val builder = MaterialAlertDialogBuilder(context)
                builder.setTitle(context.getString(R.string.options))
                builder.setItems(options, listener)

                val dialog = builder.create()
                dialog.show()
                // Returning true marks the long press as handled, so the view does not also treat
                // it as an ordinary click.
                return true
            }

            else -> {
                val thisAdapter = adapter as MainListAdapter
                val thread = item as SmsThread
                // !! throws for a thread without a number. This branch passes the number, not the
                // thread, to a different SmsMenuClickListener constructor.
                val number = thread.number!!

                val context = thisAdapter.context
                // initialize the list of options
                val options = arrayOf<CharSequence>(
                    context.getString(R.string.delete),
                    context.getString(R.string.save_contact)
                )

                val listener = SmsMenuClickListener(thisAdapter, number, position, context)

                // initialize the dialog box
                val builder = MaterialAlertDialogBuilder(context)
                builder.setTitle(context.getString(R.string.choose_a_action))
                builder.setItems(options, listener)

                val dialog = builder.create()
                dialog.show()
                return true
            }
        }
    }
}
