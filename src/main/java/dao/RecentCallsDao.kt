package dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.melnerio.model.BillingInfo
import com.melnerio.model.CountryCodeClass
import com.melnerio.model.CountryData
import com.melnerio.model.CountryStates
import com.melnerio.model.PurchaseTokenObject
import com.melnerio.model.RatesClass
import com.melnerio.model.RecentCall
import com.melnerio.model.SpeedDialClass

/**
 * The DAO that KcDatabase.getDao() hands out, in the shape of Room's generated implementation: the
 * recent calls, the speed dials with their rates, the countries and the purchase tokens.
 */
class RecentCallsDao(@JvmField val database: RoomDatabase) {

    private val recentCallInsertion = database.insertion<RecentCall>(
        "INSERT OR ABORT INTO `recent_calls` (`id`,`name`,`fallbackName`,`callerId`,`contactId`,`callCount`,`number`,`flag`,`date`,`callType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"
    ) { s, c -> s.bindAll(c.id, c.name, c.fallbackName, c.callerId, c.contactId, c.callCount, c.number, c.flag, c.date, c.callType) }

    private val speedDialInsertion = database.insertion<SpeedDialClass>(
        "INSERT OR REPLACE INTO `speed_dials` (`position`,`id`,`name`,`number`,`flag`,`callRate`,`smsRate`,`countryCode`,`accessNumber`) VALUES (?,?,?,?,?,?,?,?,?)"
    ) { s, d -> s.bindAll(d.position, d.id, d.name, d.number, d.flag, d.callRate, d.smsRate, d.countryCode, d.accessNumber) }

    private val rateInsertion = database.insertion<RatesClass>(
        "INSERT OR REPLACE INTO `rates_cache` (`countryCode`,`accessNumber`,`rate`,`timestamp`) VALUES (?,?,?,?)"
    ) { s, r -> s.bindAll(r.countryCode, r.accessNumber, r.rate, r.timestamp) }

    private val countryInsertion = database.insertion<CountryCodeClass>(
        "INSERT OR REPLACE INTO `countries` (`isoCode`,`countryName`,`localName`,`searchName`,`prefix`,`flagName`) VALUES (?,?,?,?,?,?)"
    ) { s, c -> s.bindAll(c.isoCode, c.countryName, c.localName, c.searchName, c.prefix, c.flagName) }

    private val billingCountryInsertion = database.insertion<CountryData>(
        "INSERT OR REPLACE INTO `countries_data` (`code`,`name`) VALUES (?,?)"
    ) { s, c -> s.bindAll(c.code, c.name) }

    private val billingStateInsertion = database.insertion<CountryStates>(
        "INSERT OR REPLACE INTO `country_states` (`code`,`name`) VALUES (?,?)"
    ) { s, c -> s.bindAll(c.code, c.name) }

    private val purchaseInsertion = database.insertion<PurchaseTokenObject>(
        "INSERT OR REPLACE INTO `purchase_token` (`token`,`productCode`,`purchaseTimestamp`,`sentToBackend`,`sentToBackendTime`,`orderId`,`storeId`,`appVersion`,`billingInfo`,`signature`) VALUES (?,?,?,?,?,?,?,?,?,?)"
    ) { s, p ->
        s.bindAll(
            p.token, p.productCode, p.purchaseTimestamp, p.sentToBackend, p.sentToBackendTime, p.orderId,
            p.storeId, p.appVersion, p.billingInfo?.let { Gson().toJson(it) }, p.signature
        )
    }

    private val deleteAllSpeedDialsStatement = database.statement("DELETE FROM speed_dials")
    private val clearRatesStatement = database.statement("DELETE FROM rates_cache")

    fun insertRecentCall(call: RecentCall): Long = database.insert(recentCallInsertion, call)

    /** The newest recent call, as a list of at most one row. */
    fun getLastRecentCall(): LiveData<List<RecentCall>> =
        database.liveRows(arrayOf("recent_calls"), "SELECT * FROM recent_calls ORDER BY date DESC LIMIT 1", ::readRecentCall)

    /** Every stored call, newest first: the recent-calls tab's list. */
    fun getRecentCalls(): LiveData<List<RecentCall>> =
        database.liveRows(arrayOf("recent_calls"), "SELECT * FROM recent_calls ORDER BY date DESC", ::readRecentCall)

    fun insertSpeedDial(speedDial: SpeedDialClass): Long = database.insert(speedDialInsertion, speedDial)

    fun deleteAllSpeedDials(): Int = database.update(deleteAllSpeedDialsStatement)

    fun getSpeedDials(): List<SpeedDialClass> =
        database.rows("SELECT * FROM speed_dials ORDER BY position", read = ::readSpeedDial)

    fun getSpeedDialsLiveData(): LiveData<List<SpeedDialClass>> =
        database.liveRows(arrayOf("speed_dials"), "SELECT * FROM speed_dials ORDER BY position", ::readSpeedDial)

    fun findSpeedDials(number: String): List<SpeedDialClass> =
        database.rows("SELECT * FROM speed_dials WHERE number = ?", number, read = ::readSpeedDial)

    fun insertRate(rate: RatesClass): Long = database.insert(rateInsertion, rate)

    fun clearRates(): Int = database.update(clearRatesStatement)

    fun insertCountries(countries: List<CountryCodeClass>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            countryInsertion.insert(countries)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /** Every stored country, by name: the country picker's list. */
    fun getCountries(): LiveData<List<CountryCodeClass>> =
        database.liveRows(arrayOf("countries"), "SELECT * FROM countries ORDER BY countryName", ::readCountry)

    fun getCountryByCode(isoCode: String): CountryCodeClass? =
        database.rows("SELECT * FROM countries WHERE isoCode = ?", isoCode, read = ::readCountry).firstOrNull()

    /** The country whose dialling prefix starts the number; the longest prefix wins. */
    fun getCountryByNumber(number: String): CountryCodeClass? =
        database.rows(
            "SELECT * FROM countries WHERE prefix <> '' AND ? LIKE prefix || '%' ORDER BY length(prefix) DESC LIMIT 1",
            number, read = ::readCountry
        ).firstOrNull()

    fun countBillingCountries(): Int = database.rows("SELECT COUNT(*) FROM countries_data") { it.getInt(0) }.first()

    /** Stores the billing form's countries (countries_data) and their states (country_states) in one transaction. */
    fun insertBillingCountries(countries: List<CountryData>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            for (country in countries) {
                billingCountryInsertion.insert(country)
                billingStateInsertion.insert(country.states)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun insertPurchase(purchase: PurchaseTokenObject): Long = database.insert(purchaseInsertion, purchase)

    fun getPurchaseByToken(token: String?): PurchaseTokenObject? =
        database.rows("SELECT * FROM purchase_token WHERE token = ?", token, read = ::readPurchase).firstOrNull()

    fun getLatestPurchase(): PurchaseTokenObject? =
        database.rows("SELECT * FROM purchase_token ORDER BY purchaseTimestamp DESC LIMIT 1", read = ::readPurchase).firstOrNull()

    fun getUnsentPurchases(): LiveData<List<PurchaseTokenObject>> =
        database.liveRows(arrayOf("purchase_token"), "SELECT * FROM purchase_token WHERE sentToBackend = 0", ::readPurchase)

    private fun readRecentCall(c: Cursor) = RecentCall().apply {
        id = c.long("id")
        name = c.text("name")
        fallbackName = c.text("fallbackName")
        callerId = c.text("callerId")
        contactId = c.text("contactId")
        callCount = c.int("callCount")
        number = c.text("number")
        flag = c.text("flag")
        date = c.long("date")
        callType = c.int("callType")
    }

    private fun readSpeedDial(c: Cursor) = SpeedDialClass(c.text("position"), c.text("name"), c.text("number")).apply {
        id = c.int("id")
        flag = c.text("flag")
        callRate = c.text("callRate")
        smsRate = c.text("smsRate")
        countryCode = c.text("countryCode")
        accessNumber = c.text("accessNumber")
    }

    private fun readCountry(c: Cursor) = CountryCodeClass().apply {
        isoCode = c.text("isoCode")
        countryName = c.text("countryName")
        localName = c.text("localName")
        searchName = c.text("searchName")
        prefix = c.text("prefix")
        flagName = c.text("flagName")
    }

    private fun readPurchase(c: Cursor) = PurchaseTokenObject(
        c.text("token")!!, c.text("productCode"), c.long("purchaseTimestamp"), c.int("sentToBackend") != 0,
        c.long("sentToBackendTime"), c.text("orderId"), c.text("storeId"), c.text("appVersion"),
        c.text("billingInfo")?.let { Gson().fromJson(it, BillingInfo::class.java) }, c.text("signature")
    )
}
