/*
 * Collects a reading's fields through chained setters and checks them in build(). The time starts
 * as the moment the builder was made. build() returns the same record on every call, so setter
 * calls made afterwards change a record that was already returned.
 */
package com.ixbebex.cardiojournal.model.infrastructure;

import com.ixbebex.cardiojournal.model.exceptions.BloodPressureException;

import java.util.Calendar;

/** Builds a record; build() refuses values that are not a reading. */
public class BpRecordBuilder {
    private final BpRecord record = new BpRecord();

    public BpRecordBuilder() {
        record.timestamp = System.currentTimeMillis();
    }

    public BpRecordBuilder setSystolic(int systolic) { record.systolic = systolic; return this; }
    public BpRecordBuilder setDiastolic(int diastolic) { record.diastolic = diastolic; return this; }
    public BpRecordBuilder setPulse(int pulse) { record.pulse = pulse; return this; }
    public BpRecordBuilder setTime(Calendar time) { record.timestamp = time.getTimeInMillis(); return this; }
    public BpRecordBuilder setNote(String note) { record.comment = note; return this; }
    public BpRecordBuilder setArrhythmia(boolean arrhythmia) { record.arrhythmia = arrhythmia; return this; }
    public BpRecordBuilder setLatitude(double latitude) { record.latitude = latitude; return this; }
    public BpRecordBuilder setLongitude(double longitude) { record.longitude = longitude; return this; }

    public BpRecord build() throws BloodPressureException {
        // Zero or negative values fail; for example, pulse 0 is refused.
        if (record.systolic <= 0 || record.diastolic <= 0 || record.pulse <= 0)
            throw new BloodPressureException("Systolic, diastolic and pulse must be positive");
        // Equal values fail too: 120/120 is refused, while 120/80 passes.
        if (record.diastolic >= record.systolic)
            throw new BloodPressureException("Diastolic must be below systolic");
        return record;
    }
}
