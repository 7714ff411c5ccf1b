/*
 * Stores the older screens' blood-pressure readings in a SQLite table and tells registered
 * listeners when it changes. One instance per process, bound to the application context, creates
 * the table if needed and serves reads, inserts and soft deletes. A delete sets a flag instead of
 * removing rows, and the ids of the latest delete are kept so that commit() can clear the flag on
 * them again. Inserts and deletes notify listeners; commit() alone does not, while reload() does.
 */
package com.ixbebex.cardiojournal.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbebex.cardiojournal.core.legacy.DatabaseHelper;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordMapper;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordRepository;
import com.ixbebex.cardiojournal.model.infrastructure.DataChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The records of the older screens in the tonometr table of the legacy database. A delete marks the
 * rows deleted (hidden from every query) and can be taken back by commit() or reload().
 */
public class BpRecordStore implements BpRecordRepository {
    private static BpRecordStore instance;

    private final DatabaseHelper helper;
    private final List<DataChangeListener> listeners = new ArrayList<>();
    private long[] lastDeleted = new long[0];

    /**
     * Synchronized so that concurrent first calls create only one store; passing the application
     * context keeps the singleton from holding an activity.
     */
    public static synchronized BpRecordStore getInstance(Context context) {
        if (instance == null) instance = new BpRecordStore(context.getApplicationContext());
        return instance;
    }

    private BpRecordStore(Context context) {
        helper = new DatabaseHelper(context);
        // Runs on the first open; "if not exists" leaves an existing table and its rows untouched.
        helper.getWritableDatabase().execSQL("create table if not exists tonometr ( _id integer primary key autoincrement, "
                + "uuid text, last_update_time integer, sync_time integer, deleted integer, measure_time integer, "
                + "systolic integer, diastolic integer, pulse integer, arrhythmia integer, latitude real, longitude real, "
                + "comment text, health_rate integer );");
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Every record that is not deleted, newest first. */
    public Cursor queryAllRecords() {
        // The cursor is returned open, and closing it is left to the caller.
        return db().query("tonometr", null, "deleted = 0", null, null, null, "measure_time DESC");
    }

    public Cursor getAllRecords() {
        return queryAllRecords();
    }

    @Override
    public BpRecord getRecord(long id) {
        // Looks up by _id without the deleted filter, so a record hidden by a delete can still be
        // read, and an unknown id gives null. try-with-resources closes the cursor after mapping.
        try (Cursor cursor = db().query("tonometr", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? BpRecordMapper.fromCursor(cursor) : null;
        }
    }

    @Override
    public long addRecord(BpRecord record) {
        ContentValues values = new ContentValues();
        // Each new row gets a fresh random uuid, an update time of now, and -1 for both sync_time
        // and health_rate.
        values.put("uuid", UUID.randomUUID().toString());
        values.put("last_update_time", System.currentTimeMillis());
        values.put("sync_time", -1);
        values.put("deleted", 0);
        values.put("measure_time", record.timestamp);
        values.put("systolic", record.systolic);
        values.put("diastolic", record.diastolic);
        values.put("pulse", record.pulse);
        values.put("arrhythmia", record.arrhythmia ? 1 : 0);
        values.put("latitude", record.latitude);
        values.put("longitude", record.longitude);
        values.put("comment", record.comment);
        values.put("health_rate", -1);
        // insertOrThrow raises an SQLException instead of returning -1, so listeners are told only
        // after a real insert.
        long id = db().insertOrThrow("tonometr", null, values);
        notifyListeners();
        return id;
    }

    private void setDeleted(long[] ids, boolean deleted) {
        ContentValues values = new ContentValues();
        values.put("deleted", deleted ? 1 : 0);
        values.put("last_update_time", System.currentTimeMillis());
        // Each id is updated on its own; ids with no row change nothing, and every row touched
        // gets the current update time.
        for (long id : ids) db().update("tonometr", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public void deleteRecords(long[] ids) {
        setDeleted(ids, true);
        // Keeping a copy means later changes to the caller's array don't change what commit()
        // restores; a second delete replaces the first, so only the newest delete can be taken
        // back.
        lastDeleted = ids.clone();
        notifyListeners();
    }

    public void delete(long[] ids) {
        deleteRecords(ids);
    }

    @Override
    public void commit() {
        // Clears the flag on the kept ids and then forgets them, so a second commit() does
        // nothing.
        setDeleted(lastDeleted, false);
        lastDeleted = new long[0];
    }

    /** Takes back the last delete and shows the records again. */
    public void reload() {
        commit();
        notifyListeners();
    }

    @Override
    public void addListener(DataChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DataChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterating over a copy lets a listener remove itself during the callback.
        for (DataChangeListener listener : new ArrayList<>(listeners)) listener.onDataChanged();
    }
}
