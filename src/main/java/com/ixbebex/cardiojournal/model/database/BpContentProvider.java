/*
 * Serves the blood-pressure table "tonometr" through a content provider. A static UriMatcher sorts
 * each URI into the whole-table path "bp" or the single-row path "bp/<number>", and every
 * operation branches on that match. For a single-row URI, delete, update and query add an "_id =
 * <id>" condition to the caller's selection. Writes run in a transaction on the database from
 * DatabaseHelper and then notify observers, while query ties its cursors to
 * BpContract.CONTENT_URI.
 */
package com.ixbebex.cardiojournal.model.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixbebex.cardiojournal.core.legacy.DatabaseHelper;

public class BpContentProvider extends ContentProvider {

	/**
	 * Shared by all instances and filled once in the static block; a URI that fits neither pattern
	 * matches NO_MATCH and lands in the default branches.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Set in onCreate; every operation opens its database through this helper.
	 */
	private DatabaseHelper dbHelper;

	// Uri
	// authority
	static final String AUTHORITY = "com.ixbebex.cardiojournal.provider";

	// path
	static final String BP_PATH = "bp";

	// Типы данных
	// набор строк
	static final String BP_CONTENT_TYPE = "vnd.android.cursor.dir/bp_table";

	// одна строка
	static final String BP_CONTACT_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/bp_row";

	// UriMatcher
	// общий Uri
	static final int URI_BP_RECORDS = 1;

	// Uri с указанным ID
	static final int URI_BP_RECORDS_ID = 2;

	// Описание и создание UriMatcher
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, BP_PATH, URI_BP_RECORDS);
		// "#" matches only a numeric segment, so "bp/12" gives URI_BP_RECORDS_ID while "bp/abc"
		// matches nothing and is rejected.
		uriMatcher.addURI(AUTHORITY, BP_PATH + "/#", URI_BP_RECORDS_ID);
	}

	@Override
	public boolean onCreate() {
		Log.d("BpContentProvider", "onCreate");
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.d("BpContentProvider", "delete, " + uri.toString());
		// A whole-table URI keeps the caller's selection as given; a null selection makes
		// SQLiteDatabase.delete remove every row.
		switch (uriMatcher.match(uri)) {
		case URI_BP_RECORDS:
			// удаление по переданному значению selection
			Log.d("BpContentProvider", "URI_CONTACTS");
			break;
		case URI_BP_RECORDS_ID:
			// добавляем условие конкретного Id
			String id = uri.getLastPathSegment();
			String selectionById = "_id = " + id;
			Log.d("BpContentProvider", "URI_BP_RECORDS_ID, " + id);
			// Example: URI "bp/5" with selection "datetime > ?" becomes "datetime > ? AND _id =
			// 5"; with no selection it is just "_id = 5".
			if (TextUtils.isEmpty(selection)) {
				selection = selectionById;
			} else {
				selection = selection + " AND " + selectionById;
			}

			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// setTransactionSuccessful must come before endTransaction for the delete to commit; if
		// delete throws, endTransaction in finally rolls it back.
		db.beginTransaction();
		int count;
		try {
			count = db.delete("tonometr", selection, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Observers of the request URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		Log.d("BpContentProvider", "getType, " + uri.toString());
		switch (uriMatcher.match(uri)) {
		case URI_BP_RECORDS:
			return BP_CONTENT_TYPE;
		case URI_BP_RECORDS_ID:
			return BP_CONTACT_CONTENT_ITEM_TYPE;
		}
		// Unmatched URIs give null here instead of the exception the other operations throw.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.d("BpContentProvider", "insert, " + uri.toString());
		// Only the whole-table URI is accepted; inserting through "bp/<id>" throws.
		if (uriMatcher.match(uri) != URI_BP_RECORDS)
			throw new IllegalArgumentException("Wrong URI: " + uri);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		Uri result;
		try {
			// SQLiteDatabase.insert returns -1 on error, and that value is appended as the id
			// below.
			long rowId = db.insert("tonometr", null, values);
			db.setTransactionSuccessful();
			// The returned URI is built from BpContract.CONTENT_URI, not from the incoming URI.
			result = ContentUris.withAppendedId(BpContract.CONTENT_URI, rowId);
		} finally {
			db.endTransaction();
		}

		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		switch (uriMatcher.match(uri)) {
		case URI_BP_RECORDS:
			Log.d("BpContentProvider", "URI_BP_RECORDS");
			if (TextUtils.isEmpty(sortOrder)) {
				// Without a caller sort order, the newest records come first.
				sortOrder = "datetime DESC";
			}
			break;
		case URI_BP_RECORDS_ID:

			// получаем id
			String id = uri.getLastPathSegment();
			// добавляем его к условию выборки
			String selectionById = "_id = " + id;
			Log.d("BpContentProvider", "URI_BP_RECORDS_ID, " + id);
			if (TextUtils.isEmpty(selection)) {
				selection = selectionById;
			} else {
				selection = selection + " AND " + selectionById;
			}

			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The query runs without a transaction; group and having are not used.
		Cursor cursor = db.query("tonometr", projection, selection,
				selectionArgs, null, null, sortOrder);

		/*
		 * установка уведомлений
		 */
		cursor.setNotificationUri(getContext().getContentResolver(),
				BpContract.CONTENT_URI);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.d("BpContentProvider", "update, " + uri.toString());
		// Same flow as delete: whole-table updates use the selection as given, row updates add the
		// id condition.
		switch (uriMatcher.match(uri)) {
		case URI_BP_RECORDS:
			Log.d("BpContentProvider", "URI_CONTACTS");
			// обновление по переданным параметрам selection и selectionArgs
			break;
		case URI_BP_RECORDS_ID:
			String id = uri.getLastPathSegment();
			String selectionById = "_id = " + id;
			Log.d("BpContentProvider", "URI_BP_RECORDS_ID, " + id);
			// добавляем ID к условию выборки
			if (TextUtils.isEmpty(selection)) {
				selection = selectionById;
			} else {
				selection = selection + " AND " + selectionById;
			}
			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		int count;
		try {
			count = db.update("tonometr", values, selection,
					selectionArgs);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Notifies the request URI after the commit, even when the count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
