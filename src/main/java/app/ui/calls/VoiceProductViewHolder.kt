package app.ui.calls

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R

/** A voice credit row of CountryVoiceAdapter mode 1 (layout layout_voice_item, a card). */
class VoiceProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val card: CardView = view as CardView
    val title: TextView = view.findViewById(R.id.title)
    val subtitle: TextView = view.findViewById(R.id.subtitle)
    val price: TextView = view.findViewById(R.id.price)
}
