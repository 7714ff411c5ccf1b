/*
 * Builds a BpRecord from the cursor's current row, looking up each column by name; a missing
 * column makes getColumnIndexOrThrow throw IllegalArgumentException.
 */
package com.ixbebex.cardiojournal.model.infrastructure;

import android.database.Cursor;

/** Reads a record from a row of the tonometr table (schema version 5). */
public class BpRecordMapper {
    public static BpRecord fromCursor(Cursor cursor) {
        BpRecord record = new BpRecord();
        record.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        record.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("measure_time"));
        record.systolic = cursor.getInt(cursor.getColumnIndexOrThrow("systolic"));
        record.diastolic = cursor.getInt(cursor.getColumnIndexOrThrow("diastolic"));
        record.pulse = cursor.getInt(cursor.getColumnIndexOrThrow("pulse"));
        // Only a stored 1 counts as arrhythmia; 0, or any other number, reads as false.
        record.arrhythmia = cursor.getInt(cursor.getColumnIndexOrThrow("arrhythmia")) == 1;
        String comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        // A null comment becomes an empty string, matching the record's default.
        record.comment = comment == null ? "" : comment;
        record.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        record.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
        return record;
    }
}
