package com.melnerio.managers

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import javax.inject.Inject

/** The device's contacts: the permission to read them, their names and photos, and adding a number. */
open class ManageContacts @Inject constructor() {

    fun hasContactsPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    /** Opens the contacts app on a new contact with the number, or on a contact to add it to. */
    fun addToContacts(number: String, toExistingContact: Boolean, activity: Activity) {
        val intent = if (toExistingContact) {
            Intent(Intent.ACTION_INSERT_OR_EDIT).setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
        } else {
            Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
        }
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number)
        activity.startActivity(intent)
    }

    /** The display name of the contact with this number; null without permission or match. */
    fun getContactName(context: Context, number: String?): String? {
        if (number.isNullOrEmpty() || !hasContactsPermission(context)) return null
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    /** Shows the contact's thumbnail, cut to a circle when rounded; a contact without one leaves the view as it is. */
    fun loadContactPhoto(contactId: Long, imageView: ImageView, rounded: Boolean) {
        val context = imageView.context
        val uri = ContentUris.withAppendedId(contactsUri, contactId)
        val bitmap = ContactsContract.Contacts.openContactPhotoInputStream(context.contentResolver, uri)
            ?.use { BitmapFactory.decodeStream(it) } ?: return
        if (rounded) {
            imageView.setImageDrawable(RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply { isCircular = true })
        } else {
            imageView.setImageBitmap(bitmap)
        }
    }

    /** Callers use these both on an injected instance and statically, as ManageContacts.loadContactPhoto. */
    companion object : ManageContacts() {
        @JvmField
        val contactsUri: Uri = ContactsContract.Contacts.CONTENT_URI
    }
}
