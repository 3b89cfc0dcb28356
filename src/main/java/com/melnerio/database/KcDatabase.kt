package com.melnerio.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.RecentCallsDao
import database.SmsDaoImpl

/** The app's Room database; Room.databaseBuilder finds KcDatabase_Impl by its name. */
abstract class KcDatabase : RoomDatabase() {

    abstract fun getDao(): RecentCallsDao

    abstract fun getSmsDao(): SmsDaoImpl

    companion object {
        @Volatile
        private var instance: KcDatabase? = null
        private var instanceContext: Context? = null

        /** One database for the application, which every repository shares; a new application
         *  (each test starts one) gets its own. */
        fun getInstance(context: Context): KcDatabase = synchronized(this) {
            val appContext = context.applicationContext
            if (instance == null || instanceContext !== appContext) {
                instance = Room.databaseBuilder(appContext, KcDatabase::class.java, "kc_database").build()
                instanceContext = appContext
            }
            instance!!
        }
    }
}
