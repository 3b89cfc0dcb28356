/*
 * Tells Room how to build and wipe the KcDatabase_Impl schema at version 1, and passes create and
 * open events back to that database. Room's open helper calls createAllTables for a new file, and
 * dropAllTables followed by createAllTables when a migration is destructive.
 */
package dbdelegate

import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import com.melnerio.database.KcDatabase_Impl

/**
 * The open delegate of KcDatabase_Impl (schema version 1): creates and drops its ten tables, with
 * the columns of the models stored in them.
 */
class KcDatabaseOpenDelegate(private val database: KcDatabase_Impl) : RoomOpenHelper.Delegate(1) {

    /**
     * Every statement uses IF NOT EXISTS, so a table that is already in the file keeps its
     * definition and rows.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`isoCode` TEXT NOT NULL, `countryName` TEXT, `localName` TEXT, `searchName` TEXT, `prefix` TEXT, `flagName` TEXT, PRIMARY KEY(`isoCode`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `speed_dials` (`position` TEXT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT, `number` TEXT, `flag` TEXT, `callRate` TEXT, `smsRate` TEXT, `countryCode` TEXT, `accessNumber` TEXT, PRIMARY KEY(`position`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `call_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `recent_calls` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `fallbackName` TEXT, `callerId` TEXT, `contactId` TEXT, `callCount` INTEGER NOT NULL, `number` TEXT, `flag` TEXT, `date` INTEGER NOT NULL, `callType` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `sms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `smsText` TEXT, `smsTimeStamp` INTEGER NOT NULL, `status` TEXT, `message` TEXT, `platformId` INTEGER NOT NULL, `seen` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `sms_threads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `contactName` TEXT, `timeStamp` INTEGER NOT NULL, `text` TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `rates_cache` (`countryCode` TEXT NOT NULL, `accessNumber` TEXT, `rate` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`countryCode`))")
        // countries_data and country_states are each keyed by code; a country's states are found
        // through a code prefix, not through a foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `countries_data` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`code`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `country_states` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`code`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_token` (`token` TEXT NOT NULL, `productCode` TEXT, `purchaseTimestamp` INTEGER NOT NULL, `sentToBackend` INTEGER NOT NULL, `sentToBackendTime` INTEGER NOT NULL, `orderId` TEXT, `storeId` TEXT, `appVersion` TEXT, `billingInfo` TEXT, `signature` TEXT, PRIMARY KEY(`token`))")
        db.execSQL(RoomMasterTable.CREATE_QUERY)
        // Room reads this row on later opens and compares it with the identity hash its open
        // helper was given. If they differ, opening fails, so this value must change together with
        // the table definitions above.
        db.execSQL(RoomMasterTable.createInsertQuery("d3d5c7326716c1c0fc43f920a0be7728"))
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        // This list must name the same tables as createAllTables; room_master_table is left in
        // place.
        for (table in listOf("countries", "speed_dials", "call_logs", "recent_calls", "sms", "sms_threads", "rates_cache", "countries_data", "country_states", "purchase_token")) {
            db.execSQL("DROP TABLE IF EXISTS `$table`")
        }
        // Runs after the drops; the open helper then recreates the tables with createAllTables.
        database.onDelegateDestructiveMigration(db)
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
        database.onDelegateCreate(db)
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        database.onDelegateOpen(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Removes Room's FTS sync triggers before any migration step runs.
        dropFtsSyncTriggers(db)
    }

    /**
     * None of the ten tables is an FTS table, so there are no triggers to rebuild after a
     * migration.
     */
    override fun onPostMigrate(db: SupportSQLiteDatabase) {
    }
}
