package app.ui.calls

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** One list row; ClickDispatcher kind 5 forwards a click on a child view to the whole row. */
class ItemViewHolder(val rowView: View) : RecyclerView.ViewHolder(rowView)
