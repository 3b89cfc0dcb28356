/*
 * Builds picker rows from speeddial_layout_item. onCreateViewHolder looks up and stores each view
 * once and hides the parts a picker row does not use. onBindViewHolder fills the name, the
 * formatted number and the position text, then hands the row's entry to picker.returnSpeedDial on
 * a tap.
 */
package app.ui.calls

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R
import com.melnerio.managers.ManageNumbers
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.SpeedDialPicker

/** The speed dials of SpeedDialPicker (only those with a number); a tap returns the row's one. */
class SpeedDialPickerAdapter(val picker: SpeedDialPicker, val speedDials: List<SpeedDialClass>) :
    RecyclerView.Adapter<SpeedDialHolder>() {

    override fun getItemCount(): Int = speedDials.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedDialHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.speeddial_layout_item, parent, false)
        val holder = SpeedDialHolder(view)
        holder.typeView = view.findViewById<TextView>(R.id.item_text3)
        holder.nameView = view.findViewById<TextView>(R.id.item_text1)
        holder.numberView = view.findViewById<TextView>(R.id.item_text2)
        holder.labelView = view.findViewById<TextView>(R.id.item_text4)
        holder.actionView = view.findViewById<TextView>(R.id.speed_dial_title)
        holder.iconView = view.findViewById<ImageView>(R.id.speed_dial_call_icon)
        holder.iconTint = view.findViewById<ImageView>(R.id.view_contact_main_icon)
        holder.filledLayout = view.findViewById<RelativeLayout>(R.id.frameLayout3)
        holder.emptyLayout = view.findViewById<RelativeLayout>(R.id.empty_slot)
        // Every lateinit field of the holder is assigned here, so the bind below can read any of
        // them.
        holder.removeButton = view.findViewById<RelativeLayout>(R.id.outgoing)
        // A picker row only shows the entry: no call button, no empty-slot prompt
        holder.removeButton.visibility = View.GONE
        // The hiding is done at creation and not at bind, because nothing in the bind shows these
        // views again, so a recycled holder keeps them hidden.
        holder.emptyLayout.visibility = View.GONE
        holder.labelView.visibility = View.GONE
        holder.actionView.visibility = View.GONE
        return holder
    }

    override fun onBindViewHolder(holder: SpeedDialHolder, position: Int) {
        val speedDial = speedDials[position]
        holder.nameView.text = speedDial.name
        holder.numberView.text = ManageNumbers.formatForDisplay(speedDial.number)
        // The entry's position fills the format argument of the
        // speed_dial_item_details_number_type string.
        holder.typeView.text = picker.getString(R.string.speed_dial_item_details_number_type, speedDial.position)
        // The lambda captures this bind's speedDial, and each bind replaces the listener, so a
        // recycled row returns the entry it shows now.
        holder.itemView.setOnClickListener { picker.returnSpeedDial(speedDial) }
    }
}
