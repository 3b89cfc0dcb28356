package app.viewmodel.tasks

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.room.RoomSQLiteQuery
import com.google.gson.Gson
import com.melnerio.model.BillingInfo
import com.melnerio.model.CountryData
import com.melnerio.ui.viewmodels.BillingInfoViewModel
import db.QueryCallable
import kotlinx.coroutines.Dispatchers

/**
 * The billing form's switchMap steps. Kind 0: a country name to its CountryData (or null);
 * 1: the stored billing info to the CountryData of its country code; 2: a CountryData to the names
 * of its states. The lookups read the database on IO.
 */
class ViewModelTask(val viewModel: BillingInfoViewModel, val kind: Int) : (Any?) -> LiveData<Any?> {

    override fun invoke(input: Any?): LiveData<Any?> {
        return when (kind) {
            0 -> findCountry("SELECT * FROM countries_data WHERE name = ?", input as String?)
            1 -> {
                val info = input as BillingInfo?
                // BillingInfo keeps its country code in a private field, so it is read from its JSON.
                val code = info?.let { Gson().toJsonTree(it).asJsonObject.get("country")?.asString }
                findCountry("SELECT * FROM countries_data WHERE code = ?", code)
            }
            else -> {
                val country = input as CountryData?
                MutableLiveData<Any?>(country?.states?.map { it.name } ?: emptyList<String>())
            }
        }
    }

    private fun findCountry(sql: String, value: String?): LiveData<Any?> = liveData(Dispatchers.IO) {
        if (value == null) {
            emit(null)
        } else {
            val query = RoomSQLiteQuery.acquire(sql, 1)
            query.bindString(1, value)
            emit(QueryCallable(viewModel.repository.countriesDao, query, 10).call().firstOrNull())
        }
    }
}
