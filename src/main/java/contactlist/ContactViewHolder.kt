package contactlist

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R

/** A contact row, or a section letter when the row layout has no photo. */
class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.contact_row_name) ?: view as TextView
    val photoView: ImageView? = view.findViewById(R.id.contact_row_photo)
    lateinit var checkBox: CheckBox
    lateinit var overlayView: View
}
