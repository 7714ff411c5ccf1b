/*
 * Reads one row of the old blood-pressure table from a Cursor and rebuilds its reading time in
 * milliseconds. The constructor throws on any missing column. getTimeInMillis combines the
 * separate date and time columns in the device's time zone.
 */
package com.ixbebex.cardiojournal.core.legacy;

import android.database.Cursor;

import java.util.Calendar;

/**
 * A row of the tonometr table at schema versions 1 to 3: the time is kept in separate columns
 * (month as Calendar counts it, from 0).
 */
class BpRecord_v3 {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int systolic;
    public int diastolic;
    public int pulse;
    public String comment;

    BpRecord_v3(Cursor cursor) {
        year = cursor.getInt(cursor.getColumnIndexOrThrow("year"));
        month = cursor.getInt(cursor.getColumnIndexOrThrow("month"));
        day = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
        hour = cursor.getInt(cursor.getColumnIndexOrThrow("hour"));
        minute = cursor.getInt(cursor.getColumnIndexOrThrow("minute"));
        systolic = cursor.getInt(cursor.getColumnIndexOrThrow("systolic"));
        diastolic = cursor.getInt(cursor.getColumnIndexOrThrow("diastolic"));
        pulse = cursor.getInt(cursor.getColumnIndexOrThrow("pulse"));
        comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
    }

    long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds first, so the value depends only on the
        // columns: hour 8, minute 5 gives exactly 08:05:00.000 local time on that day, and month 0
        // means January.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }
}
