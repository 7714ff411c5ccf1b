/*
 * Copies every blood pressure row from the legacy database into the current measurement
 * repository. All rows are first read through the cursor into BpRecord_v5 objects. Each record is
 * then turned into a Measurement and saved, and the number of rows is sent to analytics. The
 * function returns true only when a cursor was obtained and every step finished without an
 * exception.
 */
package com.ixbebex.cardiojournal.core.legacy

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ixbebex.cardiojournal.core.domain.entities.Arm
import com.ixbebex.cardiojournal.core.domain.entities.Measurement

import di.AppContainer

/**
 * Imports blood pressure records from the legacy database.
 */
fun importLegacyData(context: Context): Boolean {
    var cursor: Cursor? = null
    var database: SQLiteDatabase? = null
    try {
        // All rows are read before the first save. A failure while reading therefore saves
        // nothing, while a failure during saving leaves the earlier rows saved.
        val recordList = ArrayList<BpRecord_v5>()
        val legacyDatabaseHelper = DatabaseHelper(context)
        database = legacyDatabaseHelper.readableDatabase
        cursor = legacyDatabaseHelper.getBpRecordsCursor(database)
        if (cursor != null) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast()) {
                recordList.add(BpRecord_v5(cursor))
                cursor.moveToNext()
            }
            val measurementRepository = AppContainer.get(context).measurementRepository
            for (record in recordList) {
                // Every legacy row is saved with health 2 and the left arm's ordinal.
                val measurement = Measurement(
                    systolic = record.systolic,
                    diastolic = record.diastolic,
                    pulse = record.pulse,
                    measurement_time = record.measureTime,
                    arrhythmia = record.isArrhythmia,
                    comment = record.comment,
                    health = 2,
                    arm = Arm.LEFT_ARM.ordinal
                )
                measurementRepository.saveMeasurement(measurement)
            }
            AppContainer.get(context).analytics.logImported(recordList.size)
            return true
        }
        // A null cursor counts as no import.
        return false
    } catch (e: Exception) {
        // Any exception is logged and reported as false, and the finally block still closes the
        // database and the cursor.
        AppContainer.get(context).analytics.logError(e)
        return false
    } finally {
        database?.close()
        cursor?.close()
    }
}
