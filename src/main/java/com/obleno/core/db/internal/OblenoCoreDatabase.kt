/*
 * Room database exposing an AwsPinpointTaskDao for its stored records.
 */
package com.obleno.core.db.internal

import androidx.room.RoomDatabase
import pinpoint.AwsPinpointTaskDao

abstract class OblenoCoreDatabase : RoomDatabase() {

    abstract fun awsPinpointTaskDao(): AwsPinpointTaskDao
}
