/*
 * Holds one blood-pressure reading in the version 4 layout of the tonometr table, and Converter
 * turns it into ContentValues keyed by that table's column names for an insert.
 */
package com.ixbebex.cardiojournal.core.legacy;

import android.content.ContentValues;

public class BpRecord_v4 implements Cloneable{
    /**
     * The value -1 marks a record that has no database row id yet.
     */
    public long id = -1;
    public long datetime;
    public int systolic;
    public int diastolic;
    public int pulse;
    public String comment;
    public boolean arrhythmia;
    public double latitude;
    public double longitude;

    public static class Converter {
        public static ContentValues convertToContentValues(BpRecord_v4 bp_record) {
            ContentValues cv = new ContentValues();

            // Leaving _id out for a new record lets SQLite's autoincrement assign the row id.
            if (bp_record.id != -1)
                cv.put("_id", bp_record.id);

            cv.put("datetime", bp_record.datetime);
            cv.put("systolic", bp_record.systolic);
            cv.put("diastolic", bp_record.diastolic);
            cv.put("pulse", bp_record.pulse);
            cv.put("arrhythmia", bp_record.arrhythmia);
            cv.put("latitude", bp_record.latitude);
            cv.put("longitude", bp_record.longitude);
            cv.put("comment", bp_record.comment);

            return cv;
        }
    }

}
