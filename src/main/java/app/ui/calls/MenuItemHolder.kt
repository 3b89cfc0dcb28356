package app.ui.calls

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R

/** A row of the More menu (layout nav_item): a section header or an entry with icon and count. */
open class MenuItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val headerLayout: LinearLayout = itemView.findViewById(R.id.nav_item_header)
    val headerTitle: TextView = itemView.findViewById(R.id.nav_item_header_title)
    val rowLayout: LinearLayout = itemView.findViewById(R.id.nav_item_row)
    val iconView: ImageView = itemView.findViewById(R.id.nav_item_icon)
    val titleView: TextView = itemView.findViewById(R.id.nav_item_title)
    val countView: TextView = itemView.findViewById(R.id.nav_item_count)
    val dividerView: View = itemView.findViewById(R.id.nav_item_divider)
}

/** The More menu's holder: a tap on the row runs ActionClickListener 3 for the row's item. */
class MoreMenuHolder(adapter: MainListAdapter, itemView: View) : MenuItemHolder(itemView) {
    init {
        rowLayout.setOnClickListener(ActionClickListener(adapter, 3, this))
    }
}
