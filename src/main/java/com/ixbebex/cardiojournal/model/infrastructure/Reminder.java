/*
 * Holds a reminder's time and text in a form that can travel in a Parcel between Android
 * components. writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.ixbebex.cardiojournal.model.infrastructure;

import android.os.Parcel;
import android.os.Parcelable;

/** A daily reminder of the older screens. */
public class Reminder implements Parcelable {
    public long id;
    public int hour;
    public int minute;
    public String comment;

    public Reminder(int hour, int minute, String comment) {
        this.hour = hour;
        this.minute = minute;
        this.comment = comment;
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: hour, minute, comment, then id. Java
            // evaluates arguments left to right, so hour is read first.
            Reminder reminder = new Reminder(in.readInt(), in.readInt(), in.readString());
            reminder.id = in.readLong();
            return reminder;
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field needs its read at the same position in createFromParcel, or every field
        // after it is read from the wrong place.
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(comment);
        dest.writeLong(id);
    }
}
