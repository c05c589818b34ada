/*
 * Serves the photos table for ReportsProvider. multiple passes the caller's query through
 * unchanged, so soft-deleted photos are included. insert adds a row and returns its id under
 * PHOTOS_URI, and delete soft-deletes one photo by setting deleted_at to the current UTC
 * timestamp. Each write first checks that the database is writable.
 */
package com.soltador.shaftalignment.persistence.providers.reports;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.utilities.Log;

import java.text.ParseException;
import java.util.Date;

public class PhotosTable {
	private static final String TAG = PhotosTable.class.getSimpleName();
	
	protected static Cursor multiple(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "multiple(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
        return db.query("photos", projection, selection, selectionArgs, null, null, sortOrder);
	}
	
	protected static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) throws SQLException {
        Log.d(TAG, "insert(" + uri.toString() + ", values)");
        if (db.isReadOnly()) {
        	throw new RuntimeException("You need to open the database as writable when inserting!");
        }
        Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
        // insertOrThrow raises SQLException on a failed insert. The new id is appended to
        // PHOTOS_URI, not to the incoming URI.
        long id = db.insertOrThrow("photos", null, values);
        return ContentUris.withAppendedId(ReportsProvider.PHOTOS_URI, id);
	}
	
	protected static int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update(" + uri.toString() + ")");
        if (db.isReadOnly()) {
        	throw new RuntimeException("You need to open the database as writable when updating!");
        }
        Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
        throw new RuntimeException("Not implemented yet");
	}
	
	protected static int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete(" + uri.toString() + ")");
        if (db.isReadOnly()) {
        	throw new RuntimeException("You need to open the database as writable when deleting!");
        }
        // The photo is chosen only by the URI id; selection and selectionArgs are not applied.
        long pId = ContentUris.parseId(uri);
        Cursor c = db.query("photos", new String[] {"reportId"}, "_id = ?", new String[] {Long.toString(pId)}, null, null, null);
        if (c.moveToFirst()) {
	        int idIndex = c.getColumnIndex("_id");
	        if (idIndex > -1) {
	        	ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, c.getLong(idIndex));
	        }
        }
        c.close();
		// Only deleted_at changes, so the row stays in the table. The return value is the number
		// of rows stamped, 0 when no photo has this id.
		ContentValues values = new ContentValues();
		try {
			values.put("deleted_at", ReportsProvider.getUtcTimestamp(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return db.update("photos", values, "_id = ?", new String[] {Long.toString(pId)});
	}
}
