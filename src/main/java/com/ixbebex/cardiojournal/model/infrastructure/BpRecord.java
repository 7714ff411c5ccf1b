package com.ixbebex.cardiojournal.model.infrastructure;

/** One reading of the older screens: a row of the tonometr table. */
public class BpRecord {
    public long id = -1;
    public int systolic;
    public int diastolic;
    public int pulse;
    /** Time of the reading, in milliseconds. */
    public long timestamp;
    public boolean arrhythmia;
    public String comment = "";
    public double latitude;
    public double longitude;
}
