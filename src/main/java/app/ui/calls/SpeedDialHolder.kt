/*
 * Holds a speed-dial row's views as lateinit fields. Reading one before it is assigned throws
 * UninitializedPropertyAccessException. SpeedDialPickerAdapter assigns all ten in
 * onCreateViewHolder, before any bind reads them.
 */
package app.ui.calls

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The views of one speed-dial row (layout speeddial_layout_item); MainListAdapter fills the fields. */
class SpeedDialHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var typeView: TextView
    lateinit var nameView: TextView
    lateinit var numberView: TextView
    lateinit var labelView: TextView
    lateinit var actionView: TextView
    lateinit var iconView: ImageView
    lateinit var iconTint: ImageView
    lateinit var filledLayout: RelativeLayout
    lateinit var emptyLayout: RelativeLayout
    lateinit var removeButton: RelativeLayout
}
