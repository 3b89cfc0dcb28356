package app.ui.calls

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A country row of CountryVoiceAdapter mode 0; the adapter sets the views after building it. */
class CountryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var name: TextView
    lateinit var flag: ImageView
    lateinit var check: ImageView
}
