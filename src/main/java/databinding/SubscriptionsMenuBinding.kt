package databinding

import android.widget.ListView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/** The More tab's view binding (layout fragment_subscriptions_menu). */
class SubscriptionsMenuBinding(
    val root: NestedScrollView,
    val moreMenuList: RecyclerView,
    val subscriptions: ListView
)
