package com.melnerio.database

import I.y_2
import J0.i_2
import J0.r_2
import N0.a_2
import N0.c_2
import dao.RecentCallsDao
import dbdelegate.KcDatabaseOpenDelegate

/**
 * Room-style database implementation. It creates the open helper, lists the tracked tables and
 * lazily builds the single RecentCallsDao.
 */
class KcDatabase_Impl : KcDatabase() {
    @Volatile
    @JvmField
    var _recentCallsDao: RecentCallsDao? = null

    override fun e(config: i_2): c_2 {
        val helperDelegate = y_2(
            config,
            KcDatabaseOpenDelegate(this),
            "d3d5c7326716c1c0fc43f920a0be7728",
            "8e0c2a87e3be0e6a453e8b8aa8c5730d"
        )
        val sqliteConfig = a_2(config.a, config.b, helperDelegate, false, false)
        val helper = config.c.l(sqliteConfig)
        return helper
    }

    override fun f(autoMigrationSpecs: LinkedHashMap<*, *>): List<*> {
        return ArrayList<Any>()
    }

    override fun h(): Set<*> {
        return HashSet<Any>()
    }

    override fun d(): r_2 {
        var shadowTablesMap = HashMap<String, MutableSet<String>>(0)
        var viewTables = HashMap<String, MutableSet<String>>(0)
        // Table names are passed in a fixed order. Both maps are empty because no shadow or view
        // tables are declared here.
        return r_2(this, shadowTablesMap, viewTables, "countries", "speed_dials", "call_logs", "recent_calls", "sms", "sms_threads", "rates_cache", "countries_data", "country_states", "purchase_token")
    }

    override fun i(): Map<*, *> {
        var fallback = HashMap<Class<*>, List<Class<*>>>()
        fallback.put(RecentCallsDao::class.java, emptyList())
        return fallback
    }

    override fun getDao(): RecentCallsDao {
        val dao = this._recentCallsDao
        if (dao != null) {
            return dao
        }
        // Double-checked locking. The volatile read above skips the lock once the DAO exists, and
        // the recheck under the lock stops two threads from each building a RecentCallsDao.
        synchronized(this) {
            if (this._recentCallsDao == null) {
                this._recentCallsDao = RecentCallsDao(this)
            }
            return this._recentCallsDao!!
        }
    }
}
