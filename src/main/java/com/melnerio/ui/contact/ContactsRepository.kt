/*
 * Runs blocking content-resolver queries on the contacts provider's phone data and phone lookup.
 * Every query first checks the contacts permission through ManageContacts; without it, the result
 * is an empty list or 0 and no query runs. Phone rows come back one per number, so the full list
 * merges them by contact id, while the single-contact query keeps one entry per row.
 * getAllContacts is the only member that moves work off the calling thread.
 */
package com.melnerio.ui.contact

import android.content.Context
import android.provider.ContactsContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melnerio.managers.ManageContacts
import com.melnerio.model.ContactClass
import com.melnerio.model.ContactNumberClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Reads the device's contacts through the contacts provider; the queries block. */
class ContactsRepository(private val context: Context) {

    /** Every contact with a phone number, sorted by name, each with its numbers. */
    fun queryContacts(): ArrayList<ContactClass> {
        // LinkedHashMap keeps the first-seen order of ids, which is the provider's name order,
        // while rows of the same contact are merged.
        val contacts = LinkedHashMap<Long, ContactClass>()
        if (!ManageContacts.hasContactsPermission(context)) return ArrayList()
        // A null cursor leaves the result empty; use closes the cursor even if reading throws.
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ),
            null, null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC"
        )?.use {
            while (it.moveToNext()) {
                // The column indices follow the projection: 0 is the id, 1 the name, 2 the number.
                val id = it.getLong(0)
                val number = it.getString(2)
                // Only a contact's first row creates its entry, with that row's name and number.
                val contact = contacts.getOrPut(id) {
                    ContactClass(it.getString(1), number).apply { setId(id) }
                }
                // Every row adds a number, including the first row, whose number also went into
                // the constructor.
                contact.addNumber(ContactNumberClass(number, number))
            }
        }
        // A contact with three phone rows becomes one entry holding three numbers.
        return ArrayList(contacts.values)
    }

    /** The numbers of one contact, one entry each, carrying the contact's id and name. */
    fun queryContactNumbers(contactId: Long): ArrayList<ContactClass> {
        val result = ArrayList<ContactClass>()
        if (!ManageContacts.hasContactsPermission(context)) return result
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
            arrayOf(contactId.toString()), null
        )?.use {
            while (it.moveToNext()) {
                // Column 0 is the name and column 1 the number. A contact with two numbers yields
                // two entries with the same id and name.
                result.add(ContactClass(it.getString(0), it.getString(1)).apply { setId(contactId) })
            }
        }
        return result
    }

    /** The id of the contact holding this number, or 0 when there is none. */
    fun findContactId(number: String): Long {
        if (!ManageContacts.hasContactsPermission(context)) return 0L
        // The number is percent-encoded into the path, so characters such as '+' or '#' reach the
        // lookup intact.
        val uri = android.net.Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI, android.net.Uri.encode(number)
        )
        context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null)?.use {
            // Only the first match is used. Returning from inside use still closes the cursor.
            if (it.moveToFirst()) return it.getLong(0)
        }
        // 0 is also the result for a null cursor or no match.
        return 0L
    }

    /** All contacts, loaded off the main thread. */
    fun getAllContacts(): LiveData<List<ContactClass>> {
        val liveData = MutableLiveData<List<ContactClass>>()
        // The list is posted from the IO thread; until then, the LiveData holds no value.
        CoroutineScope(Dispatchers.IO).launch {
            liveData.postValue(queryContacts())
        }
        return liveData
    }
}
