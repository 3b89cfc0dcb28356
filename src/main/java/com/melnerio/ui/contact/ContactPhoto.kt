package com.melnerio.ui.contact

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decodes a contact's photo thumbnail bytes. */
fun convertToBitmap(photoThumbnail: ByteArray): Bitmap =
    BitmapFactory.decodeByteArray(photoThumbnail, 0, photoThumbnail.size)
