/*
 * Room row for the error table: id 0 lets Room assign the key on insert, and ErrorReporterImpl
 * writes each row with published false.
 */
package com.welredor.android.errorreporting.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "error")
data class ErrorEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val time: Date,
    val published: Boolean,
    val userId: String?,
    val domain: String?,
    val url: String?,
    val referrer: String?,
    val errorMessage: String,
    val stackTrace: String?,
    val additionalDetails: String?,
    val userAgent: String
)
