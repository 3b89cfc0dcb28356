package app.ui.calls

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The views of one SMS message row (layout connectivity_status); MainListAdapter fills the fields. */
class SmsMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var dateView: TextView
    lateinit var messageView: TextView
    lateinit var statusView: TextView
    lateinit var addressView: TextView
    lateinit var progressBar: ProgressBar
}
