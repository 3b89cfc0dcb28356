/*
 * Backs the app's Room database: the open helper built here hands create, open and migration
 * events to KcDatabaseOpenDelegate, which calls back into the onDelegate methods below to run
 * registered callbacks and start invalidation tracking. The same ten table names appear in the
 * invalidation tracker and in clearAllTables, so a table added to the schema has to be added to
 * both lists. Each DAO is built on first request and then reused, one per database instance.
 */
package com.melnerio.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import dao.RecentCallsDao
import database.SmsDaoImpl
import dbdelegate.KcDatabaseOpenDelegate

/**
 * Room-style database implementation. It creates the open helper, lists the tracked tables and
 * lazily builds the RecentCallsDao and the SmsDaoImpl.
 */
class KcDatabase_Impl : KcDatabase() {
    /**
     * Volatile so that the unlocked first read in getDao sees a DAO fully published by another
     * thread; with the synchronized block this is double-checked locking.
     */
    @Volatile
    @JvmField
    var _recentCallsDao: RecentCallsDao? = null

    @Volatile
    @JvmField
    var _smsDao: SmsDaoImpl? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The two strings go to RoomOpenHelper as its identity and legacy hashes, which it
        // compares with the hash stored in an existing database file when opening it.
        val helperDelegate = RoomOpenHelper(
            config,
            KcDatabaseOpenDelegate(this),
            "d3d5c7326716c1c0fc43f920a0be7728",
            "8e0c2a87e3be0e6a453e8b8aa8c5730d"
        )
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, helperDelegate, false, false)
        val helper = config.sqliteOpenHelperFactory.create(sqliteConfig)
        return helper
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList<Migration>()
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet<Class<out AutoMigrationSpec>>()
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        var shadowTablesMap = HashMap<String, String>(0)
        var viewTables = HashMap<String, MutableSet<String>>(0)
        // No shadow tables or views are given, so only changes to these ten tables are tracked.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "countries", "speed_dials", "call_logs", "recent_calls", "sms", "sms_threads", "rates_cache", "countries_data", "country_states", "purchase_token")
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        var fallback = HashMap<Class<*>, List<Class<*>>>()
        // Both DAOs are registered with no required type converters.
        fallback.put(RecentCallsDao::class.java, emptyList())
        fallback.put(SmsDaoImpl::class.java, emptyList())
        return fallback
    }

    override fun clearAllTables() {
        // Deleting blocks on disk I/O, so a call from the main thread is rejected.
        super.assertNotMainThread()
        val db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            for (table in listOf("countries", "speed_dials", "call_logs", "recent_calls", "sms", "sms_threads", "rates_cache", "countries_data", "country_states", "purchase_token")) {
                db.execSQL("DELETE FROM `$table`")
            }
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // After the deletes are committed, a full checkpoint moves the write-ahead log back
            // into the main file; the cursor is closed at once because only the side effect is
            // wanted.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite cannot VACUUM inside a transaction, so compaction is skipped when this call
            // sits inside an outer transaction that endTransaction left open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun getDao(): RecentCallsDao {
        val dao = this._recentCallsDao
        if (dao != null) {
            return dao
        }
        // Second check under the lock: two threads that both saw null still create only one DAO.
        synchronized(this) {
            if (this._recentCallsDao == null) {
                this._recentCallsDao = RecentCallsDao(this)
            }
            return this._recentCallsDao!!
        }
    }

    override fun getSmsDao(): SmsDaoImpl {
        val dao = this._smsDao
        if (dao != null) {
            return dao
        }
        synchronized(this) {
            if (this._smsDao == null) {
                this._smsDao = SmsDaoImpl(this)
            }
            return this._smsDao!!
        }
    }

    // The open delegate is a class of its own, so it reaches RoomDatabase's protected members
    // through these, as an inner class of generated code does through synthetic accessors.
    fun onDelegateCreate(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onCreate(db) }
    }

    fun onDelegateOpen(db: SupportSQLiteDatabase) {
        // mDatabase is set before the tracker is initialized and before callbacks run, so both
        // find an open database.
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }

    fun onDelegateDestructiveMigration(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onDestructiveMigration(db) }
    }
}
