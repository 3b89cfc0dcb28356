package db

import androidx.room.RoomSQLiteQuery
import com.melnerio.model.CountryData
import com.melnerio.model.CountryStates
import com.melnerio.model.ProductCodeAndId
import dao.RecentCallsDao
import java.util.concurrent.Callable

/**
 * Runs a query over the dao's database and reads its rows. Kind 10: countries_data rows as
 * CountryData, each with the country_states rows whose ISO 3166-2 code starts with the country
 * code and "-". Any other kind: the productId column as ProductCodeAndId.
 */
class QueryCallable(
    val dao: RecentCallsDao,
    val query: RoomSQLiteQuery,
    val kind: Int
) : Callable<List<Any>?> {

    override fun call(): List<Any> {
        val database = dao.database
        val cursor = database.query(query)
        val rows = ArrayList<Any>()
        try {
            if (kind == 10) {
                val codeIndex = cursor.getColumnIndexOrThrow("code")
                val nameIndex = cursor.getColumnIndexOrThrow("name")
                while (cursor.moveToNext()) {
                    val code = cursor.getString(codeIndex)
                    rows.add(CountryData(cursor.getString(nameIndex), code, statesOf(code)))
                }
            } else {
                val idIndex = cursor.getColumnIndexOrThrow("productId")
                while (cursor.moveToNext()) {
                    val product = ProductCodeAndId()
                    product.productId = cursor.getString(idIndex)
                    rows.add(product)
                }
            }
        } finally {
            cursor.close()
        }
        return rows
    }

    private fun statesOf(countryCode: String): ArrayList<CountryStates> {
        val states = ArrayList<CountryStates>()
        val cursor = dao.database.query(
            "SELECT * FROM country_states WHERE code LIKE ? ORDER BY name",
            arrayOf<Any?>("$countryCode-%")
        )
        try {
            while (cursor.moveToNext()) {
                states.add(
                    CountryStates(
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("code"))
                    )
                )
            }
        } finally {
            cursor.close()
        }
        return states
    }

    /** Like Room's generated callables, the query goes back to the pool only with this callable. */
    protected fun finalize() {
        query.release()
    }
}
