/*
 * Checks that DatabaseHelper brings older tonometr_journal.db files up to version 5 without losing
 * rows. legacyDb writes a table in an old schema with raw SQL and stamps its version. readUpgraded
 * then opens the file through DatabaseHelper, which upgrades it, and reads every row back through
 * BpRecord_v5.
 */
package com.ixbebex.cardiojournal.core.legacy

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun legacyDb(version: Int, create: String, vararg rows: String) {
        val file = context.getDatabasePath("tonometr_journal.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(create)
            rows.forEach { db.execSQL("INSERT INTO tonometr VALUES ($it)") }
            // The stored user version is what makes DatabaseHelper treat the file as old and run
            // its upgrade.
            db.version = version
        }
    }

    private fun readUpgraded(): List<List<Any>> {
        val helper = DatabaseHelper(context)
        val db = helper.readableDatabase
        assertEquals(5, db.version)
        val rows = ArrayList<List<Any>>()
        helper.getBpRecordsCursor(db).use { c ->
            while (!c.isAfterLast) {
                val r = BpRecord_v5(c)
                rows.add(listOf(r.measureTime, r.systolic, r.diastolic, r.pulse, r.comment, r.isArrhythmia))
                c.moveToNext()
            }
        }
        db.close()
        return rows
    }

    @Test
    fun version1TableComesOutAtVersion5() {
        legacyDb(1, "CREATE TABLE tonometr (_id INTEGER PRIMARY KEY AUTOINCREMENT, year INTEGER, month INTEGER, " +
                "day INTEGER, hour INTEGER, minute INTEGER, systolic INTEGER, diastolic INTEGER, pulse INTEGER)",
            "1, 2014, 2, 10, 8, 30, 120, 80, 70", "2, 2014, 2, 11, 21, 5, 140, 90, 65")
        // Builds the expected instant from the old year, month, day, hour and minute columns.
        // Calendar takes the month as stored (0-based), and clear() leaves seconds and
        // milliseconds at zero.
        val time = { d: Int, h: Int, m: Int -> Calendar.getInstance().apply { clear(); set(2014, 2, d, h, m) }.timeInMillis }
        // Version 1 had no comment or arrhythmia columns, so these come out as empty text and
        // false. The rows are compared as sets because their order is not asserted.
        assertEquals(
            setOf(listOf(time(10, 8, 30), 120, 80, 70, "", false), listOf(time(11, 21, 5), 140, 90, 65, "", false)),
            readUpgraded().toSet())
    }

    @Test
    fun version4TableKeepsArrhythmiaAndComment() {
        legacyDb(4, "CREATE TABLE tonometr (_id INTEGER PRIMARY KEY AUTOINCREMENT, datetime INTEGER, systolic INTEGER, " +
                "diastolic INTEGER, pulse INTEGER, arrhythmia INTEGER, latitude REAL, longitude REAL, comment TEXT)",
            "1, 1500000000000, 130, 85, 77, 1, 0, 0, 'after walk'")
        // From version 4, the millisecond datetime and the comment are kept, and arrhythmia 1
        // comes out as true.
        assertEquals(listOf(listOf<Any>(1500000000000L, 130, 85, 77, "after walk", true)), readUpgraded())
    }
}
