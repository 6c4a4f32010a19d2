/*
 * Declares the app's Room database over the translation, fault-wave and local-log tables and hands
 * out one shared instance through getDatabase. Callers reach each table through its DAO accessor.
 * ListIntConverter is registered for the whole database.
 */
package com.zallavia.main.util

import android.content.Context

import androidx.room.Room
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.zallavia.local.ui.faultrecord.bean.FaultWaveBean
import com.zallavia.local.ui.faultrecord.util.FaultRecordDao
import com.zallavia.local.ui.faultrecord.util.ListIntConverter
import com.zallavia.local.ui.locallog.bean.LocalLogBean
import com.zallavia.local.ui.locallog.util.LocalLogDao
import com.zallavia.local.util.internation.TranslationBean
import com.zallavia.local.util.internation.TranslationInfoDao

@Database(entities = [TranslationBean::class, FaultWaveBean::class, LocalLogBean::class], version = 1, exportSchema = false)
@TypeConverters(ListIntConverter::class)
abstract class AppDatabase : RoomDatabase(){
    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Once set, the cached instance is returned without locking. The first call builds it
            // under the companion's lock, using the application context so no activity is held.
            return INSTANCE ?: synchronized(this) {
                // If the stored schema version differs from 1 and no migration exists, Room drops
                // and recreates the tables, losing all stored rows.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "zallavia_db"
                ).fallbackToDestructiveMigration().build()
                INSTANCE = instance
                instance
            }
        }
    }

    abstract fun faultRecordDao(): FaultRecordDao

    abstract fun localLogDao(): LocalLogDao

    abstract fun translationDao(): TranslationInfoDao
}
