package data

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import androidx.lifecycle.LiveData
import com.google.gson.GsonBuilder
import com.melnerio.R
import com.melnerio.database.KcDatabase
import com.melnerio.model.ContactClass
import com.melnerio.model.CountryCodeClass
import com.melnerio.model.PurchaseTokenObject
import com.melnerio.model.RatesClass
import com.melnerio.model.RecentCall
import com.melnerio.model.ResultCountryAndStateDeserializer
import com.melnerio.model.ResultCountryAndStates
import com.melnerio.model.SmsThread
import com.melnerio.model.SpeedDialClass
import dao.RecentCallsDao
import java.util.Locale

/**
 * The app's repository over KcDatabase, the device's contacts and the settings: speed dials and
 * their rates, countries, recent calls, purchase tokens. Its calls block, so callers run them off
 * the main thread.
 */
class PreferencesRepository(context: Context) {

    private val database = KcDatabase.getInstance(context)

    val recentCallDao: RecentCallsDao
        get() = database.getDao()

    val countriesDao: RecentCallsDao
        get() = database.getDao()

    /**
     * Fills the billing form's countries and their states from res/raw/billing_countries while
     * countries_data is empty (a fresh install).
     */
    fun loadBillingCountries(context: Context) {
        val dao = database.getDao()
        if (dao.countBillingCountries() > 0) return
        val gson = GsonBuilder()
            .registerTypeAdapter(ResultCountryAndStates::class.java, ResultCountryAndStateDeserializer())
            .create()
        val result = context.resources.openRawResource(R.raw.billing_countries).reader().use {
            gson.fromJson(it, ResultCountryAndStates::class.java)
        }
        dao.insertBillingCountries(result.countries)
    }

    fun savePurchase(purchase: PurchaseTokenObject) {
        database.getDao().insertPurchase(purchase)
    }

    fun getPurchaseByToken(token: String?): PurchaseTokenObject? = database.getDao().getPurchaseByToken(token)

    /** The latest stored purchase, or an empty record when there is none. */
    fun loadWelcomeRecord(): PurchaseTokenObject = database.getDao().getLatestPurchase()
        ?: PurchaseTokenObject("", null, 0, false, 0, null, null, null, null, null)

    /** The stored purchase tokens whose order has not been sent to the server yet. */
    fun getUnsentPurchases(): LiveData<List<PurchaseTokenObject>> = database.getDao().getUnsentPurchases()

    fun getSpeedDialsLiveData(): LiveData<List<SpeedDialClass>> = database.getDao().getSpeedDialsLiveData()

    /** The stored speed dials in digit order. */
    fun loadSpeedDialsFromCache(): List<SpeedDialClass> = database.getDao().getSpeedDials()

    fun findSpeedDials(number: String): List<SpeedDialClass> = database.getDao().findSpeedDials(number)

    /**
     * Stores a speed dial in place of the one stored for the same digit; both callers pass true for
     * [replace], and it is not read.
     */
    fun insertSpeedDial(speedDial: SpeedDialClass, replace: Boolean) {
        database.getDao().insertSpeedDial(speedDial)
    }

    fun deleteAllSpeedDials() {
        database.getDao().deleteAllSpeedDials()
    }

    fun clearRates() {
        database.getDao().clearRates()
    }

    fun insertRate(rate: RatesClass) {
        database.getDao().insertRate(rate)
    }

    fun getCountryByCode(isoCode: String): CountryCodeClass? = database.getDao().getCountryByCode(isoCode)

    fun getCountryByNumber(number: String): CountryCodeClass? = database.getDao().getCountryByNumber(number)

    /** The ISO code of the country chosen in the settings, or else of the device's locale. */
    fun getCountryCode(context: Context): String =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("default_country", null)
            ?: Locale.getDefault().country

    /**
     * Stores a call placed from the offline-calling confirmation as a recent call. The argument
     * order is the caller's (SaveContactTask). The contact's id is kept apart from the caller id,
     * so that the recent-calls row shows the number.
     */
    fun saveCall(
        number: String,
        name: String?,
        contactId: String,
        callType: Int,
        date: Long,
        callCount: Int,
        context: Context,
        fallbackName: String
    ) {
        val call = RecentCall()
        call.number = number
        call.name = name
        call.contactId = contactId
        call.callType = callType
        call.date = date
        call.callCount = callCount
        call.fallbackName = fallbackName
        database.getDao().insertRecentCall(call)
    }

    fun getSmsThread(number: String): SmsThread? = database.getSmsDao().getThread(number)

    /** The id of the device contact with this number, or 0 when there is none. */
    fun getContactIdByPhone(context: Context, number: String): Long {
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null)?.use {
            if (it.moveToFirst()) {
                return it.getLong(0)
            }
        }
        return 0L
    }

    fun getContactNameByPhone(context: Context, number: String): String? {
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) {
                return it.getString(0)
            }
        }
        return null
    }

    /** The device contact with this id; an unknown id gives a contact with id 0 and no name. */
    fun getContactById(context: Context, id: Long): ContactClass {
        val contact = ContactClass()
        context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI, arrayOf(ContactsContract.Contacts.DISPLAY_NAME),
            "${ContactsContract.Contacts._ID} = ?", arrayOf(id.toString()), null
        )?.use {
            if (it.moveToFirst()) {
                contact.id = id
                contact.name = it.getString(0)
            }
        }
        return contact
    }

    fun getContact(context: Context, number: String): ContactClass =
        getContactById(context, getContactIdByPhone(context, number))

    /** The contact's content URI, or null when no contact has this number. */
    fun getContactUri(context: Context, number: String): Uri? {
        val id = getContactIdByPhone(context, number)
        return if (id != 0L) ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id) else null
    }

    companion object {
        /** Opens the app's database ahead of the first repository call. */
        fun initialize(context: Context) {
            KcDatabase.getInstance(context)
        }
    }
}
