package app.ui.calls

import android.widget.Filter
import com.melnerio.model.ContactClass
import contactlist.ContactsAdapter
import java.util.Locale

/**
 * The contact list's search (kind 1): shows the contacts whose name or number contains the
 * query, without section letters; an empty query shows the whole list again.
 */
class ContactsFilter(val adapter: ContactsAdapter, val kind: Int) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val query = constraint?.toString()?.trim()?.lowercase(Locale.getDefault()) ?: ""
        val source = ArrayList(adapter.source)
        val matches: List<ContactClass> = if (query.isEmpty()) {
            adapter.source
        } else {
            source.filter { contact ->
                contact.id != 0L && (contact.name?.lowercase(Locale.getDefault())?.contains(query) == true ||
                        contact.number?.contains(query) == true)
            }
        }
        return FilterResults().apply {
            values = matches
            count = matches.size
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        adapter.items = results.values as List<ContactClass>
        adapter.notifyDataSetChanged()
        adapter.contactsList.onListUpdated()
    }
}
