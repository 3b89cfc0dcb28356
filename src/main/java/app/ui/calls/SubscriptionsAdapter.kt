/*
 * Feeds a list view one row per subscription from the list it was given. The list view asks for
 * the count, then for a view at each position. Each view reuses a recycled row when one is passed
 * in.
 */
package app.ui.calls

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.melnerio.R
import com.melnerio.model.Subscription

/** Rows of the customer's subscriptions in the more-menu tab: the name and the status of each. */
class SubscriptionsAdapter(
    private val context: Context,
    private val subscriptions: ArrayList<Subscription>,
) : BaseAdapter() {

    override fun getCount(): Int = subscriptions.size

    override fun getItem(position: Int): Any = subscriptions[position]

    /**
     * The id is the position, so an item's id changes when rows before it are added or removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Only a null convertView needs inflating, since a recycled row already has both text
        // views. Passing parent gives the row its layout params, and false leaves adding the row
        // to the list view.
        val row = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.subscription_row, parent, false)
        val subscription = subscriptions[position]
        row.findViewById<TextView>(R.id.subscription_name).text = subscription.name
        row.findViewById<TextView>(R.id.subscription_status).text = subscription.status
        return row
    }
}
