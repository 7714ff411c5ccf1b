/*
 * Opens the blood-pressure journal SQLite database at version 5 and migrates older tonometr tables
 * up to that schema. onUpgrade runs the steps in order. Each step takes the current old version,
 * returns whether it ran, and has onUpgrade bump a local counter so the next step sees the raised
 * version. Steps 3→4 and 4→5 rebuild the table: they copy rows into a temporary table, drop and
 * recreate tonometr, then copy back, each inside its own transaction. getBpRecordsCursor reads
 * every row of the current table.
 */
package com.ixbebex.cardiojournal.core.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    /**
     * Adds the comment column to a version 1 table and leaves the database untouched for any later
     * version. The transaction makes the ALTER commit or roll back on its own.
     */
    private boolean upgradeDatabaseVersionFrom_1to2(SQLiteDatabase db, int oldVersion) {
        // upgrade to 2 version
        if (oldVersion <= 1) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE tonometr ADD COLUMN comment TEXT ;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } else {
            return false;
        }
    }

    // upgrade to 4 version from 3
    private boolean upgradeDatabaseVersionFrom_3to4(SQLiteDatabase db, int oldVersion) {
        // This step runs for any version up to 3, so onUpgrade must already have raised versions 1
        // and 2 to 3 before calling it.
        if (oldVersion <= 3) {
            Log.d(TAG, "start create updating from 3 to 4");
            db.beginTransaction();
            try {
                // create temporary table
                String sqlTemporaryCreate = "create temporary table tonometr_tmp ( "
                        + "_id integer primary key autoincrement, "
                        + "datetime integer, "
                        + "systolic integer, "
                        + "diastolic integer, "
                        + "pulse integer, "
                        + " arrhythmia integer, "
                        + " latitude real, "
                        + "longitude real, "
                        + "comment text);";

                db.execSQL(sqlTemporaryCreate);

                // The version 3 table keeps the time split into year, month, day, hour and minute
                // columns. Rows are read newest first, so autoincrement gives the newest reading
                // the lowest new _id.
                String sqlSelectAll = "SELECT * FROM tonometr ORDER BY year DESC, month DESC, day " +
                        "DESC, hour DESC, minute DESC ;";

                Cursor cursor = db.rawQuery(sqlSelectAll, null);

                // An empty table skips the copy loop, but the schema is still rebuilt below.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        BpRecord_v3 bp3 = new BpRecord_v3(cursor);

                        // Only time, pressures, pulse and comment carry over. Arrhythmia stays
                        // false, latitude and longitude stay 0.0, and id stays -1 so the converter
                        // omits _id.
                        BpRecord_v4 bpContent = new BpRecord_v4();
                        bpContent.datetime = bp3.getTimeInMillis();
                        bpContent.systolic = bp3.systolic;
                        bpContent.diastolic = bp3.diastolic;
                        bpContent.pulse = bp3.pulse;
                        bpContent.comment = bp3.comment;

                        // insertOrThrow throws on failure before setTransactionSuccessful is
                        // reached, so endTransaction rolls the whole step back.
                        db.insertOrThrow("tonometr_tmp", null, BpRecord_v4.Converter
                                .convertToContentValues(bpContent));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                db.execSQL("drop table tonometr;");
                db.execSQL("create table tonometr ( "
                        + "_id integer primary key autoincrement, "
                        + "datetime integer, "
                        + "systolic integer, "
                        + "diastolic integer, "
                        + "pulse integer, "
                        + "arrhythmia integer, "
                        + "latitude real, "
                        + "longitude real, "
                        + "comment text);");
                // select * copies by column position, so the temporary and the new table must
                // declare the same columns in the same order.
                db.execSQL("insert into tonometr select * from tonometr_tmp;");
                db.execSQL("drop table tonometr_tmp;");

                db.setTransactionSuccessful();
                Log.d(TAG, "success");

            } finally {
                db.endTransaction();
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean upgradeDatabaseVersionFrom_4to5(SQLiteDatabase db, int oldVersion) {
        // This step needs exactly 4, which holds because onUpgrade raises every lower starting
        // version to 4 before calling it.
        if (oldVersion == 4) {
            Log.d(TAG, "buildOutgoingDataRequest create updating from 4 to 5");
            db.beginTransaction();
            Cursor cr = null;
            try {
                // create temporary table
                String sqlTemporaryCreate = "create temporary table tonometr_tmp ( "
                        + "_id integer primary key autoincrement, "
                        + "uuid text, "
                        + "last_update_time integer, "
                        + "sync_time integer, "
                        + "deleted integer, "
                        + "measure_time integer, "
                        + "systolic integer, "
                        + "diastolic integer, "
                        + "pulse integer, "
                        + "arrhythmia integer, "
                        + "latitude real, "
                        + "longitude real, "
                        + "comment text, "
                        + "health_rate integer" + " );";

                db.execSQL(sqlTemporaryCreate);

                // Reads every version 4 row in no set order. Columns are looked up by name, so the
                // old column order does not matter here.
                cr = db.query("tonometr", null, null, null, null, null, null, null);

                if (cr.getCount() > 0) {
                    cr.moveToFirst();

                    do {
                        BpRecord_v5 bp_record = new BpRecord_v5();

                        Log.d(TAG, "success 1");
                        bp_record.setMeasureTime(cr.getLong
                                (cr.getColumnIndex("datetime")));
                        Log.d(TAG, "success 2");
                        bp_record.setSystolic
                                (cr.getInt(cr.getColumnIndex("systolic")));
                        Log.d(TAG, "success 3");
                        bp_record.setDiastolic
                                (cr.getInt(cr.getColumnIndex("diastolic")));
                        Log.d(TAG, "success 4");
                        bp_record.setPulse
                                (cr.getInt(cr.getColumnIndex("pulse")));
                        Log.d(TAG, "success 5");

                        // A null comment becomes an empty string before it is set on the version 5
                        // record.
                        String comment = cr.getString(cr.getColumnIndex("comment"));
                        if (null == comment)
                            comment = "";

                        bp_record.setComment(comment);
                        Log.d(TAG, "success 6");
                        // Arrhythmia is stored as an integer, and only the value 1 becomes true; 0
                        // or any other number becomes false.
                        bp_record.setArrhythmia(1 == cr.getInt(cr.getColumnIndex("arrhythmia")));
                        Log.d(TAG, "success 7");
                        bp_record.setLatitude
                                (cr.getFloat(cr.getColumnIndex("latitude")));
                        Log.d(TAG, "success 8");
                        bp_record.setLongitude(cr.getFloat(cr.getColumnIndex
                                ("longitude")));

                        Log.d(TAG, "success 9");
                        // Each migrated row gets the moment of migration as its last update time.
                        bp_record.setLastUpdateTime(System.currentTimeMillis());

                        db.insertOrThrow("tonometr_tmp", null, bp_record.toContentValues());

                    } while (cr.moveToNext());
                }

                cr.close();

                db.execSQL("drop table tonometr;");
                db.execSQL("create table tonometr ( "
                        + "_id integer primary key autoincrement, "
                        + "uuid text, "
                        + "last_update_time integer, "
                        + "sync_time integer, "
                        + "deleted integer, "
                        + "measure_time integer, "
                        + "systolic integer, "
                        + "diastolic integer, "
                        + "pulse integer, "
                        + "arrhythmia integer, "
                        + "latitude real, "
                        + "longitude real, "
                        + "comment text, "
                        + "health_rate integer"
                        + " );");
                // Both tables declare the same 14 columns in the same order, which the positional
                // select * copy relies on.
                db.execSQL("insert into tonometr select * from tonometr_tmp;");
                db.execSQL("drop table tonometr_tmp;");

                db.setTransactionSuccessful();
                Log.d(TAG, "success");
            } catch (Exception e) {
                Log.d(TAG, "БЛЯДСТВО СЛУЧИЛОСЬ");
                e.printStackTrace();
                // setTransactionSuccessful was not reached, so endTransaction in finally rolls the
                // whole step back. onUpgrade then fails, so the version stays 4.
                return false;
            } finally {
                // Closing here covers the path where an exception left the cursor open.
                if (cr != null)
                    cr.close();
                db.endTransaction();
            }
            return true;
        } else {
            return false;
        }
    }

    // should be constructor for use when gets Context;
    public DatabaseHelper(Context context) {
        // With version 5 fixed here, SQLiteOpenHelper calls onUpgrade with the stored version
        // whenever it opens a file at a lower version.
        super(
                context,
                "tonometr_journal.db",
                null,
                5);
    }

    // should be getter for bp records cursor when gets SQLiteDatabase;
    public Cursor getBpRecordsCursor(SQLiteDatabase db) {
        // Returns all rows of tonometr, and the caller owns the cursor and must close it.
        Cursor cr = db.rawQuery("SELECT * FROM tonometr;", null);

        // moveToFirst leaves the cursor on the first row when there is one, so callers can read it
        // without moving first. An empty table only logs.
        if (!cr.moveToFirst()) {
            Log.d(TAG, "getBpRecordsCursor() is empty");
        }

        return cr;
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        // Only logs, so no schema is created here.
        Log.d(TAG, "--- onCreate database called ---");
    }

    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.d(TAG, "--- onOpen database ---");
    }

    // Update database;
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "--- onUpgrade database buildOutgoingDataRequest ---");
        Log.d(TAG, "--- old version --- " + oldVersion);
        Log.d(TAG, "--- new version --- " + newVersion);

        // Worked example: starting at 1, step 1→2 runs and the counter becomes 2, the 2→3 check
        // makes it 3, step 3→4 makes it 4, and then 4→5 runs. Starting at 3, only the last two
        // steps run.
        boolean upg = upgradeDatabaseVersionFrom_1to2(db, oldVersion); // change database to version 2

        if (upg)
            oldVersion += 1;

        // version 2 to 3 needs no schema change
        if (oldVersion <= 2)
            oldVersion += 1;

        upg = upgradeDatabaseVersionFrom_3to4(db, oldVersion);

        if (upg)
            oldVersion += 1;

        // Since every lower start has been raised to 4 by now, a false result here can only come
        // from the catch block. Throwing aborts the open.
        if (!upgradeDatabaseVersionFrom_4to5(db, oldVersion))
            throw new SQLiteException("upgrade from version 4 to 5 failed");

        Log.d(TAG, "--- onUpgrade database finish ---");
    }
}
