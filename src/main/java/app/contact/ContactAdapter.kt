/*
 * Feeds a list view with ContactClass entries from items, one row each, using the two-line system
 * layout with the number above the label.
 */
package app.contact

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.melnerio.model.ContactClass

/** The numbers of the contact shown by ContactInfo, one row each; rows are tappable only when enabled. */
class ContactAdapter(val activity: Activity, val items: ArrayList<ContactClass>) : BaseAdapter() {

    var enabled = true

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): ContactClass = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Every row answers with the same flag, so clearing enabled makes all rows untappable
     * together.
     */
    override fun isEnabled(position: Int): Boolean = enabled

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false)
        val contact = items[position]
        view.findViewById<TextView>(android.R.id.text1).text = contact.number
        // A null label becomes an empty line, so a recycled row never keeps another contact's
        // label.
        view.findViewById<TextView>(android.R.id.text2).text = contact.label ?: ""
        return view
    }
}
