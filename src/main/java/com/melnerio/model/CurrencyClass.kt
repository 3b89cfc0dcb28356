/*
 * Makes a currency Parcelable, so it can be passed in intents and bundles.
 */
package com.melnerio.model

import android.os.Parcel
import android.os.Parcelable

class CurrencyClass(var id: Int, var name: String?, var code: String?, var isDefault: Boolean) : Parcelable {

    /**
     * Writes the fields in the same order createFromParcel reads them back, with isDefault stored
     * as the int 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(code)
        dest.writeInt(if (isDefault) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CurrencyClass> = object : Parcelable.Creator<CurrencyClass> {
            // Reads id, name and code, then the flag; any nonzero int counts as the default
            // currency.
            override fun createFromParcel(source: Parcel): CurrencyClass =
                CurrencyClass(source.readInt(), source.readString(), source.readString(), source.readInt() != 0)

            override fun newArray(size: Int): Array<CurrencyClass?> = arrayOfNulls(size)
        }
    }
}
