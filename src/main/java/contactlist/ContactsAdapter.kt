package contactlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.calls.ClickHandler
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R
import com.melnerio.managers.ManageContacts
import com.melnerio.model.ContactClass
import com.melnerio.ui.contact.ContactsList

/**
 * The A–Z contact list: section letters (contacts with id 0, as ContactsList inserts them) and
 * contact rows. In a multiple-choice picker each row has a check box that fills the selection.
 */
class ContactsAdapter(
    val context: Context,
    val source: ArrayList<ContactClass>,
    val isPicker: Boolean,
    multipleChoice: Boolean,
    val contactsList: ContactsList
) : RecyclerView.Adapter<ContactViewHolder>() {

    val multiSelectEnabled = isPicker && multipleChoice

    /** The rows shown: the whole source list, or the matches of the last search (ContactsFilter). */
    var items: List<ContactClass> = source

    override fun getItemViewType(position: Int): Int = if (items[position].id == 0L) 0 else 1

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 0) {
            return ContactViewHolder(inflater.inflate(R.layout.contacts_list_section, parent, false))
        }
        val view = inflater.inflate(R.layout.contacts_list_item, parent, false)
        val holder = ContactViewHolder(view)
        holder.checkBox = view.findViewById(R.id.contact_row_check)
        holder.overlayView = view.findViewById(R.id.contact_row_overlay)
        return holder
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = items[position]
        holder.nameView.text = contact.name
        if (getItemViewType(position) == 0) return
        holder.photoView?.setImageResource(R.drawable.blank_contact_icon)
        holder.photoView?.let { ManageContacts.loadContactPhoto(contact.id, it, true) }
        holder.checkBox.visibility = if (multiSelectEnabled) View.VISIBLE else View.GONE
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = contactsList.selectedContacts.contains(contact)
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                if (!contactsList.selectedContacts.contains(contact)) contactsList.selectedContacts.add(contact)
            } else {
                contactsList.selectedContacts.remove(contact)
            }
        }
        holder.itemView.setOnClickListener(ClickHandler(holder, this, contact, 2))
    }
}
