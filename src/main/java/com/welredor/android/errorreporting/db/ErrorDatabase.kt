package com.welredor.android.errorreporting.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.welredor.android.errorreporting.db.model.ErrorEntity
import oi.ErrorDao

/**
 * The engine's error store (Room; its generated code is written by hand in ErrorDatabase_Impl).
 */
@Database(entities = [ErrorEntity::class], version = 1, exportSchema = false)
abstract class ErrorDatabase : RoomDatabase() {
  abstract fun errorDao(): ErrorDao

  companion object {
    /**
     * This is the file name Room opens. Changing it opens a new, empty file.
     */
    const val NAME = "welredor-errors.db"
  }
}
