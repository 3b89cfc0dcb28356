package app.ui.calls

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The views of one recent-call row; RecentCallsAdapter fills the fields when it builds the row. */
class RecentCallHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var numberTV: TextView
    lateinit var nameTV: TextView
    lateinit var dateTV: TextView
    lateinit var flagIV: ImageView
    lateinit var callTypeIV: ImageView
    lateinit var callLayout: View
    lateinit var itemLayout: View
}
