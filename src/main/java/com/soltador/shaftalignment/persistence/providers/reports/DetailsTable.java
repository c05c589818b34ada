/*
 * Reads, inserts, updates and soft-deletes rows of the measurement_details report table for
 * ReportsProvider, through static methods that each take an open database and a content URI. Both
 * reads add a filter that keeps only live rows, those whose deleted_at is NULL or 0, and bind the
 * extra "0" as the last selection argument. single returns a report together with its linked As
 * Found and As Corrected measurement_result rows and its photos. delete stamps a UTC deleted_at
 * timestamp instead of removing rows, and carries the same stamp to the report's photos and linked
 * results. Every write throws unless the database is writable.
 */
package com.soltador.shaftalignment.persistence.providers.reports;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.soltador.persistence.contract.ReportPhotoContract;
import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.shaftalignment.persistence.contract.ShaftResultContract;
import com.soltador.utilities.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DetailsTable {
	private static final String TAG = DetailsTable.class.getSimpleName();
	
	/**
	 * The live-row clause is appended to any caller selection. For example, "x = ?" with args
	 * {"7"} becomes "x = ? AND (deleted_at IS NULL OR deleted_at = ?)" with args {"7", "0"}.
	 */
	protected static Cursor multiple(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "multiple(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
        if (selection == null) {
        	selection = "(deleted_at IS NULL OR deleted_at = ?)";
        } else {
        	selection += " AND (deleted_at IS NULL OR deleted_at = ?)";
        }
		String[] selArgs = null;
        // With no caller args, the added clause's single placeholder still needs a value, so a
        // one-element array holding "0" is built.
        if (selectionArgs == null || selectionArgs.length == 0) {
        	selArgs = new String[1];
        	selArgs[0] = Long.toString(0);
        } else {
        	// The "0" goes after the caller's args because placeholders bind by position and the
        	// added clause comes last.
        	List<String> args = new ArrayList<String>();
        	for (int i = 0; i < selectionArgs.length; i++) {
        		args.add(selectionArgs[i]);
        	}
        	args.add(Long.toString(0));
        	selArgs = args.toArray(new String[args.size()]);
        }
        return db.query("measurement_details", projection, selection, selArgs, null, null, sortOrder);
	}
	
	/**
	 * Single shaft alignment report
	 * @return An array of cursors:<br />
	 * 			0 index - Shaft alignment report cursor<br />
	 * 			followed by the As Found result and the As Corrected result, each only if set<br />
	 * 			and last the photos cursor (possibly empty)<br />
	 * 
	 * In case shaft alignment report had failed the selection an array holding only
	 * the report cursor will be returned
	 */
	protected static Cursor[] single(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "single(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		long rId = ContentUris.parseId(uri);

		// With no selection, the URI id is the filter. For ".../17" this gives "_id = ? AND ..."
		// with args {"17", "0"} once the "0" is appended below. When a selection is passed, the
		// URI id does not filter the report query and is used only for the photos query.
		if (selection == null) {
			selection = "_id = ? AND (deleted_at IS NULL OR deleted_at = ?)";
			selectionArgs = new String[] {Long.toString(rId)};
		} else {
			selection += " AND (deleted_at IS NULL OR deleted_at = ?)";
		}
		String[] selArgs = null;
		if (selectionArgs == null || selectionArgs.length == 0) {
			selArgs = new String[1];
			selArgs[0] = Long.toString(0);
		} else {
			List<String> args = new ArrayList<String>(Arrays.asList(selectionArgs));
			args.add(Long.toString(0));
			selArgs = args.toArray(new String[args.size()]);
		}
		
		List<Cursor> cursors = new ArrayList<Cursor>();
		cursors.add(db.query("measurement_details", projection, selection, selArgs, null, null, sortOrder));
		// Further cursors are added only when the report query returns a row. Result cursors are
		// optional, so only index 0 is fixed. For example, with only As Corrected set, the array
		// holds three cursors: report, As Corrected, photos.
		if (cursors.get(0).moveToFirst()) {
			// getColumnIndex gives -1 when the projection leaves the column out, so a narrow
			// projection skips the result lookup.
			int res0 = cursors.get(0).getColumnIndex("resultasfound");
			if (res0 > -1 && !cursors.get(0).isNull(res0)) {
				long r0Id = cursors.get(0).getLong(res0);
				cursors.add(db.query("measurement_result", ShaftResultContract.ALL_COLUMNS, "_id = ?", new String[] {Long.toString(r0Id)}, null, null, null));
			}

			int res1 = cursors.get(0).getColumnIndex("resultascorrected");
			if (res1 > -1 && !cursors.get(0).isNull(res1)) {
				long r1Id = cursors.get(0).getLong(res1);
				cursors.add(db.query("measurement_result", ShaftResultContract.ALL_COLUMNS, "_id = ?", new String[] {Long.toString(r1Id)}, null, null, null));
			}
			// Photos are chosen by the URI id and get their own live-row filter, with "0" bound
			// directly.
			cursors.add(db.query("photos", ReportPhotoContract.ALL_COLUMNS, "reportId = ? AND (deleted_at IS NULL OR deleted_at = ?)", new String[] {Long.toString(rId), "0"}, null, null, null));
		}

		return cursors.toArray(new Cursor[cursors.size()]);
	}
	
	protected static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) throws SQLException {
        Log.d(TAG, "insert(" + uri.toString() + ", values)");
        // insertOrThrow raises SQLException on a failed insert rather than returning -1. The
        // returned URI is always built on REPORTS_URI, whatever URI came in.
        if (db.isReadOnly()) {
        	throw new RuntimeException("You need to open the database as writable when inserting!");
        }
        Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
        long id = db.insertOrThrow("measurement_details", null, values);
        return ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id);
	}
	
	protected static int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) throws RuntimeException {
        Log.d(TAG, "update(" + uri.toString() + ")");
        if (db.isReadOnly()) {
        	throw new RuntimeException("You need to open the database as writable when updating!");
        }
        Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
        // Only the last path segment picks the row; selection and selectionArgs are not applied.
        // An empty segment updates nothing and returns 0, and a non-numeric one is rethrown as a
        // RuntimeException.
        String segment = uri.getLastPathSegment();
        if (TextUtils.isEmpty(segment)) {
        	return 0;
        } else {
        	try {
		        long rId = Long.parseLong(segment);
		        return db.update("measurement_details", values, "_id = ?", new String[] {Long.toString(rId)});
        	} catch (NumberFormatException ex) {
        		throw new RuntimeException("Failed to update report, bad report Id", ex);
        	}
        }
	}
	
	protected static int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete(" + uri.toString() + ")");
        if (db.isReadOnly()) {
        	throw new RuntimeException("You need to open the database as writable when deleting!");
        }
        long rId = ContentUris.parseId(uri);
        // Linked result ids come from the report row of the URI id, which also chooses the marked
        // rows.
        Cursor c = db.query("measurement_details", new String[] {"resultasfound", "resultascorrected"}, "_id = ?", new String[] {Long.toString(rId)}, null, null, null);
        // If no report has this id, nothing is marked and 0 is returned. An unset link leaves its
        // id at -1.
        if (c.moveToFirst()) {
        	long asFoundId = -1;
	        int asFoundInd = c.getColumnIndex("resultasfound");
	        if (asFoundInd != -1 && !c.isNull(asFoundInd)) {
	        	asFoundId = c.getLong(asFoundInd);
	        }

	        long asCorrectedId = -1;
	        int asCorrectedInd = c.getColumnIndex("resultascorrected");
	        if (asCorrectedInd != -1 && !c.isNull(asCorrectedInd)) {
	        	asCorrectedId = c.getLong(asCorrectedInd);
	        }
	        
	        // The cursor is closed before the updates, since it is no longer read.
	        c.close();
			ContentValues values = new ContentValues();
			try {
				values.put("deleted_at", ReportsProvider.getUtcTimestamp(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// One ContentValues, and so one timestamp, is used for the report, its photos and both
			// results, so they all share the same deleted_at. Linked rows are marked only when the
			// report row itself matched.
			int ret = db.update("measurement_details", values, "_id = ?", new String[]{Long.toString(rId)});
			//Successfully soft-deleted shaft alignment report
			if (ret > 0) {
				//soft delete attached photos
				db.update("photos", values, "reportId = ?", new String[]{Long.toString(rId)});
				//soft delete As Found result
				db.update("measurement_result", values, "_id = ?", new String[]{Long.toString(asFoundId)});
				//soft delete As Corrected result
				db.update("measurement_result", values, "_id = ?", new String[]{Long.toString(asCorrectedId)});
			}
			return ret;
        } else {
        	c.close();
        }
		return 0;
	}
}
