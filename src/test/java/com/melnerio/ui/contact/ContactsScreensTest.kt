/*
 * Tests MainActivity's contacts tab and ContactInfo over the DeviceContacts provider, registered
 * under the contacts authority. The provider keeps its rows in a static list that setUp refills
 * before each test, and a test adds rows to it to make a contact appear. Its query answers only
 * phone-table URIs, and filters by contact id when selection args are given. The tab is read once
 * its fragment has a view, and its adapter is polled because contacts load asynchronously.
 */
package com.melnerio.ui.contact

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.melnerio.R
import com.melnerio.ui.MainActivity
import com.melnerio.ui.ServerScreenTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The contacts tab of the main screen, and a contact opened from it. */
@RunWith(RobolectricTestRunner::class)
class ContactsScreensTest : ServerScreenTest(resetViewModelFactory = true) {
    /** The device's contacts provider: at first two contacts, Ann with two numbers and Bob with one. */
    class DeviceContacts : ContentProvider() {
        companion object {
            /**
             * Each row is contact id, display name and number, so a contact with several numbers
             * has several rows. The list is static so the provider instance Robolectric creates
             * and the tests use the same rows.
             */
            val rows = ArrayList<Array<Any>>()
        }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // Without a projection, the three known columns are used; any other requested column
            // comes back null.
            val columns = projection ?: arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER)
            val cursor = MatrixCursor(columns)
            // URIs outside the phone table get an empty cursor.
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                // With selection args, only rows whose contact id equals the first arg match,
                // whatever the selection text says. A query for contact 2 therefore gets Bob's
                // single row.
                rows.filter { args == null || it[0].toString() == args[0] }.forEach { row ->
                    cursor.addRow(columns.map { c -> when (c) { Phone.CONTACT_ID -> row[0]; Phone.DISPLAY_NAME -> row[1]; Phone.NUMBER -> row[2]; else -> null } })
                }
            }
            return cursor
        }
        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        DeviceContacts.rows.clear()
        DeviceContacts.rows += listOf(arrayOf<Any>(1L, "Ann", "+441632960001"), arrayOf<Any>(1L, "Ann", "+441632960002"),
            arrayOf<Any>(2L, "Bob", "+33170000001"))
        // Registered under ContactsContract.AUTHORITY, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        logIn()
    }

    private fun contactsTab(main: MainActivity): ContactsList {
        // The fragment is added and its view created asynchronously, so the wait covers both
        // before the tab is read.
        runMainLooperUntil { main.supportFragmentManager.fragments.any { it is ContactsList && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<ContactsList>().single()
    }

    @Test
    fun theContactsTabListsTheDeviceContactsAndOpensOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = contactsTab(main)
        // Ann's two numbers make a single entry, so three rows give four items: two letters and
        // two contacts.
        runMainLooperUntil { list.contactsAdapter.items.size == 4 }
        // A letter row before each first letter, then the contacts.
        assertEquals(listOf("A", "Ann", "B", "Bob"), list.contactsAdapter.items.map { it.name })

        // With no window to lay it out, the RecyclerView is measured and laid out by hand, so that
        // a holder exists at position 3, which is Bob.
        list.contactsListLV.measure(0, 0)
        list.contactsListLV.layout(0, 0, 480, 1600)
        list.contactsListLV.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ContactInfo::class.java.name, opened.component!!.className)
        // Bob's contact id, 2, is passed on to ContactInfo.
        assertEquals(2L, opened.getLongExtra("contactId", 0))

        val info = Robolectric.buildActivity(ContactInfo::class.java, opened).setup().get()
        runMainLooperUntil { info.contactAdapter.count > 0 }
        assertEquals("Bob", info.headerVG.findViewById<TextView>(R.id.name).text.toString())
        // One adapter entry, for Bob's one number.
        assertEquals(1, info.contactAdapter.count)
    }

    @Test
    fun withoutThePermissionTheTabExplainsWhyAndReadsNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = contactsTab(main)
        // Without READ_CONTACTS, the rationale becomes visible.
        runMainLooperUntil { list.rationaleRL.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, list.rationaleRL.visibility)
        // The list stays hidden, and no contacts are read into the adapter.
        assertEquals(View.GONE, list.contactsListLV.visibility)
        assertEquals(0, list.contactsAdapter.itemCount)
    }

    @Test
    fun aContactAddedWhileAwayGetsItsLetterInTheSideIndex() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val list = contactsTab(controller.get())
        runMainLooperUntil { list.contactsAdapter.items.size == 4 }
        // Carl is added to the rows while the tab already shows four items.
        DeviceContacts.rows += arrayOf<Any>(3L, "Carl", "+40310000001")
        // The pause and resume make the tab read the contacts again.
        controller.pause().resume()
        // Carl brings a C letter row and his own row, so four items become six.
        runMainLooperUntil { list.contactsAdapter.items.size == 6 }

        // The lowest third of a 900 px side index is its third letter.
        list.sideIndexLL.layout(0, 0, 40, 900)
        // Dispatching global layout lets the index react to the size just set.
        list.sideIndexLL.viewTreeObserver.dispatchOnGlobalLayout()
        // A touch at y 750 of 900 falls in the lowest third, from 600 to 900, which is the third
        // letter, C.
        list.sideIndexLL.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20f, 750f, 0))
        assertEquals("C", list.selectedIndex.text.toString())
    }
}
