package app.ui.calls

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The views of one SMS thread row (layout list_tile); MainListAdapter fills the fields. */
class SmsThreadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var nameView: TextView
    lateinit var dateView: TextView
    lateinit var snippetView: TextView
    lateinit var avatarView: ImageView
}
