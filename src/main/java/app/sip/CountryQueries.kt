package app.sip

import androidx.lifecycle.LiveData
import com.melnerio.model.CountryCodeClass
import dao.RecentCallsDao
import dao.liveRows
import dao.text

/** Every stored country, by name: the country picker's list. */
fun RecentCallsDao.getCountries(): LiveData<List<CountryCodeClass>> =
    database.liveRows(arrayOf("countries"), "SELECT * FROM countries ORDER BY countryName") { c ->
        CountryCodeClass().apply {
            isoCode = c.text("isoCode")
            countryName = c.text("countryName")
            localName = c.text("localName")
            searchName = c.text("searchName")
            prefix = c.text("prefix")
            flagName = c.text("flagName")
        }
    }
