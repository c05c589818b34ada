/*
 * Backs the measurement_result part of ReportsProvider: it queries, inserts, updates by URI id,
 * and soft-deletes by stamping deleted_at, with each write first checking that the database is
 * writable. single defaults to the live row of the URI id, while multiple passes the caller's
 * query straight to SQLite.
 */
package com.soltador.shaftalignment.persistence.providers.reports;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.shaftalignment.persistence.contract.ShaftResultContract;
import com.soltador.utilities.Log;

import java.text.ParseException;
import java.util.Date;

/**
 * Static helpers for the measurement_result table. Its reads add no deleted_at filter to a
 * caller's selection, so soft-deleted results are returned as well.
 */
public class MeasurementsTable {
	private static final String TAG = MeasurementsTable.class.getSimpleName();
	
	protected static Cursor multiple(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "multiple(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
        return db.query("measurement_result", projection, selection, selectionArgs, null, null, sortOrder);
	}
	
	protected static Cursor single(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "single(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		
		// Projection and sort order are not used: all contract columns come back ordered by _id
		// for the rows the caller's selection matches, or else for the undeleted row of the URI id.
		if (selection == null) {
			selection = "_id = ? AND (deleted_at IS NULL OR deleted_at = ?)";
			// The "0" pairs with the deleted_at placeholder, so ".../5" binds {"5", "0"}. A
			// caller's own selection keeps its own args unchanged.
			selectionArgs = new String[] {Long.toString(ContentUris.parseId(uri)), "0"};
		}
		return db.query("measurement_result", ShaftResultContract.ALL_COLUMNS, selection, selectionArgs, null, null, "_id");
	}
	
	protected static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) throws SQLException {
        Log.d(TAG, "insert(" + uri.toString() + ", values)");
        if (db.isReadOnly()) {
        	throw new RuntimeException("You need to open the database as writable when inserting!");
        }
        Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
        long id = db.insertOrThrow("measurement_result", null, values);
        // The new row id is appended to MEASUREMENTS_URI, not to the incoming URI.
        return ContentUris.withAppendedId(ReportsProvider.MEASUREMENTS_URI, id);
	}
	
	protected static int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update(" + uri.toString() + ")");
        if (db.isReadOnly()) {
        	throw new RuntimeException("You need to open the database as writable when updating!");
        }
        Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
        // The row is chosen only by the URI id; selection and selectionArgs are not applied.
        // parseId throws NumberFormatException when the last segment is not a number.
        long rId = ContentUris.parseId(uri);

        return db.update("measurement_result", values, "_id = ?", new String[] {Long.toString(rId)});
	}
	
	protected static int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete(" + uri.toString() + ")");
        if (db.isReadOnly()) {
        	throw new RuntimeException("You need to open the database as writable when deleting!");
        }
		// This is a soft delete: deleted_at is set on the single row with the URI id. The row
		// count returned is 0 when no row has that id. Reports that link to the result are not
		// touched.
		ContentValues values = new ContentValues();
		try {
			values.put("deleted_at", ReportsProvider.getUtcTimestamp(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        long rId = ContentUris.parseId(uri);

        return db.update("measurement_result", values, "_id = ?",
        		new String[]{Long.toString(rId)});
	}
}
