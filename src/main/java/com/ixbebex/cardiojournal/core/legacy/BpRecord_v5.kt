/*
 * Converts one record between an Android Cursor row and ContentValues, using the same column names
 * both ways. The no-argument constructor builds a new record with a random uuid, while the Cursor
 * constructor reads every field, the row id included. toContentValues writes every field except
 * id, so the id stays with the database.
 */
package com.ixbebex.cardiojournal.core.legacy

import android.content.ContentValues
import android.database.Cursor
import java.util.UUID

class BpRecord_v5 : Cloneable {
    /**
     * Stays -1 unless the Cursor constructor fills it from the _id column.
     */
    var id: Long = -1
    var healthRate: Int = -1
    var uuid: String = ""
    var isDeleted: Boolean = false
    var measureTime: Long = 0
    var systolic: Int = 0
    var diastolic: Int = 0
    var pulse: Int = 0
    var isArrhythmia: Boolean = false
    var latitude: Double = 0.toDouble()
    var longitude: Double = 0.toDouble()
    var comment: String = ""
    var lastUpdateTime: Long = -1
    var syncTime: Long = -1

    constructor() {
        // Only new records get a random uuid here; rows read from a cursor keep their stored uuid.
        this.uuid = UUID.randomUUID().toString()
    }

    constructor(cursor: Cursor){
        // Each column is found by name, so the cursor must include all of these; getColumnIndex
        // returns -1 for a missing one.
        this.id = cursor.getInt(cursor.getColumnIndex("_id")).toLong()
        this.measureTime = cursor.getLong(cursor.getColumnIndex("measure_time"))
        this.systolic = cursor.getInt(cursor.getColumnIndex("systolic"))
        this.diastolic = cursor.getInt(cursor.getColumnIndex("diastolic"))
        this.pulse = cursor.getInt(cursor.getColumnIndex("pulse"))
        // Flags are stored as integers and only exactly 1 reads as true, so a stored 2 becomes
        // false.
        this.isArrhythmia = cursor.getInt(cursor.getColumnIndex("arrhythmia")) == 1
        this.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"))
        this.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"))
        this.comment = cursor.getString(cursor.getColumnIndex("comment"))
        this.healthRate = cursor.getInt(cursor.getColumnIndex("health_rate"))
        this.uuid = cursor.getString(cursor.getColumnIndex("uuid"))
        this.isDeleted = cursor.getInt(cursor.getColumnIndex("deleted"))==1
        this.lastUpdateTime = cursor.getLong(cursor.getColumnIndex("last_update_time"))
        this.syncTime = cursor.getLong(cursor.getColumnIndex("sync_time"))
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        // Gives a field-by-field copy; every field is a primitive or String, so the copy shares no
        // mutable state.
        return super.clone()
    }


    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put("measure_time", measureTime)
        cv.put("systolic", systolic)
        cv.put("diastolic", diastolic)
        cv.put("pulse", pulse)
        // Written as a Boolean, which the Cursor constructor reads back by comparing the stored
        // integer with 1.
        cv.put("arrhythmia", isArrhythmia)
        cv.put("latitude", latitude)
        cv.put("longitude", longitude)
        cv.put("comment", comment)
        cv.put("health_rate", healthRate)
        cv.put("uuid", uuid)
        cv.put("deleted", isDeleted)
        cv.put("last_update_time", lastUpdateTime)
        cv.put("sync_time", syncTime)
        return cv
    }

}
