/*
 * Keeps one shared Room database per process, built lazily by getInstance and closed by
 * disposeDatabase; both take the companion's lock, so a dispose never interleaves with a build,
 * and the next getInstance after a dispose opens a fresh database.
 */
package com.obleno.mercury.plugin.internal.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import mercury.MercuryEventDao

/**
 * Basic Room database structure
 */
internal abstract class MercuryEventDatabase : RoomDatabase() {

    abstract fun mercuryEventDao(): MercuryEventDao

    companion object {
        private const val DATABASE_NAME = "mercury-analytics.db"
        /**
         * Volatile so that the unlocked first read in getInstance sees an instance published by
         * another thread.
         */
        @Volatile
        internal var sharedInstance: MercuryEventDatabase? = null

        fun getInstance(context: Context): MercuryEventDatabase {
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: Room.databaseBuilder<MercuryEventDatabase>(
                        context.applicationContext,
                        MercuryEventDatabase::class.java,
                        DATABASE_NAME
                ).enableMultiInstanceInvalidation()
                        .build()
                        .also { sharedInstance = it }
            }
        }

        fun disposeDatabase() {
            synchronized(this) {
                sharedInstance?.close()
                sharedInstance = null
            }
        }
    }
}
