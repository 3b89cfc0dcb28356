/*
 * Binds the pinless numbers into pinless_number_item rows held by PinlessNumberHolder. Each bind
 * casts the item to ContactNumberClass, writes its number and resets the row's delete state. It
 * then attaches a ClickHandler of mode 0 that holds this adapter, the row's holder and that
 * number.
 */
package app.ui.calls

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.model.ContactNumberClass
import com.melnerio.ui.viewmodels.OfflineCallingViewModel

/** The pinless numbers with a delete button each; a tap on it runs ClickHandler mode 0. */
class NumbersAdapter(
    val activity: Activity,
    val numbers: List<Any>,
    val viewModel: OfflineCallingViewModel,
    val manageUI: ManageUI = ManageUI()
) : RecyclerView.Adapter<PinlessNumberHolder>() {

    override fun getItemCount(): Int = numbers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PinlessNumberHolder =
        PinlessNumberHolder(LayoutInflater.from(activity).inflate(R.layout.pinless_number_item, parent, false))

    override fun onBindViewHolder(holder: PinlessNumberHolder, position: Int) {
        // The list is typed Any, so an item that is not a ContactNumberClass makes this cast throw
        // ClassCastException when its row is bound.
        val number = numbers[position] as ContactNumberClass
        holder.numberView.text = number.number
        // Both visibilities are set on every bind, because a recycled row may still carry a hidden
        // button or a visible progress bar from the number it showed before.
        holder.deleteButton.visibility = View.VISIBLE
        holder.progress.visibility = View.GONE
        holder.deleteButton.setOnClickListener(ClickHandler(this, holder, number, 0))
    }
}

/** A pinless number row: the number, its delete button and the progress shown while deleting. */
class PinlessNumberHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The three views are looked up once, when the holder is built, and each id must exist in the
     * inflated layout for these non-null fields.
     */
    val numberView: TextView = itemView.findViewById(R.id.pinless_number)
    val deleteButton: ImageView = itemView.findViewById(R.id.pinless_number_delete)
    val progress: ProgressBar = itemView.findViewById(R.id.pinless_number_progress)
}
