package app.ui.calls

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** A subscription row; imageView is the hint that ActionClickListener 6 fades in and out. */
class SubscriptionHolder(itemView: View, val imageView: ImageView) : RecyclerView.ViewHolder(itemView)
