/*
 * Content provider that serves report details, measurements and photos from one SQLite helper by
 * routing each URI to a per-table helper class. Every public operation first classifies the URI:
 * getType uses the UriMatcher to tell a collection from a single numeric item, and resolveUriType
 * (or the last path segment, for insert) picks the table. insert and update add timestamps and
 * strip _id from the caller's ContentValues before delegating. update and delete notify observers
 * only when rows changed, while insert never notifies. onCreate must run first because it creates
 * the shared dbHelper.
 */
package com.soltador.shaftalignment.persistence.providers.reports;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;

import com.soltador.persistence.providers.CommonProvider;
import com.soltador.shaftalignment.persistence.helper.ShaftDbHelper;
import com.soltador.utilities.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class ReportsProvider extends CommonProvider {
    /**
     * Every URI constant below is built from this authority, and the UriMatcher only recognises
     * URIs carrying it.
     */
    public static final String AUTHORITY = "com.soltador.shaftalignment.persistence.providers.reports";



    /**
     * getType returns these two MIME strings, and query, update and delete compare against them to
     * choose between the collection branch and the single-item branch.
     */
    protected static final String DIR_CURSOR = "vnd.android.cursor.dir/vnd.com.skf.shaftalignment.persistence.providers.reports";
    protected static final String ITEM_CURSOR = "vnd.android.cursor.item/vnd.com.skf.shaftalignment.persistence.providers.reports";

    private static final String TAG = ReportsProvider.class.getSimpleName();


    public static final String REPORTS_STRING = "reports";
    public static final String REPORTS_URI_STRING = "content://" + AUTHORITY + "/" + REPORTS_STRING;
    public static final Uri REPORTS_URI = Uri.parse(REPORTS_URI_STRING);

    public static final String MEASUREMENTS_STRING = "measurements";
    public static final String MEASUREMENTS_URI_STRING = "content://" + AUTHORITY + "/" + MEASUREMENTS_STRING;
    public static final Uri MEASUREMENTS_URI = Uri.parse(MEASUREMENTS_URI_STRING);

    public static final String PHOTOS_STRING = "photos";
    public static final String PHOTOS_URI_STRING = "content://" + AUTHORITY + "/" + PHOTOS_STRING;
    public static final Uri PHOTOS_URI = Uri.parse(PHOTOS_URI_STRING);

    /**
     * Marker key a caller can put into ContentValues for update: it is removed before the write,
     * so it never reaches a column, and it suppresses notifyChange for that call.
     */
    public static final String IGNORE_NOTIFICATIONS = "ignore_notifications";


    /**
     * Odd codes mark a whole table and even codes mark one row, since each "/#" pattern below
     * matches only a numeric last segment.
     */
    private static final int REPORTS = 1;
    private static final int REPORT_ID = 2;
    private static final int MEASUREMENTS = 3;
    private static final int MEASUREMENT_ID = 4;
    private static final int PHOTOS = 5;
    private static final int PHOTO_ID = 6;

    private static final UriMatcher uriMatcher;
    static {
        // URIs matching no pattern yield NO_MATCH, which getType turns into an
        // IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, REPORTS_STRING, REPORTS);
        uriMatcher.addURI(AUTHORITY, REPORTS_STRING + "/#", REPORT_ID);
        uriMatcher.addURI(AUTHORITY, MEASUREMENTS_STRING, MEASUREMENTS);
        uriMatcher.addURI(AUTHORITY, MEASUREMENTS_STRING + "/#", MEASUREMENT_ID);
        uriMatcher.addURI(AUTHORITY, PHOTOS_STRING, PHOTOS);
        uriMatcher.addURI(AUTHORITY, PHOTOS_STRING + "/#", PHOTO_ID);
    }

    /**
     * Created in onCreate and shared by all operations; each call asks it for a readable or
     * writable database.
     */
    private ShaftDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Construct the underlying database helper.
        // Defer opening the database until you query for it.
        dbHelper = new ShaftDbHelper(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType(" + uri.toString() + ")");

        switch (uriMatcher.match(uri)) {
            case REPORTS:
                return DIR_CURSOR;
            case REPORT_ID:
                return ITEM_CURSOR;
            case MEASUREMENTS:
                return DIR_CURSOR;
            case MEASUREMENT_ID:
                return ITEM_CURSOR;
            case PHOTOS:
                return DIR_CURSOR;
            case PHOTO_ID:
                return ITEM_CURSOR;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Looks only at the first path segment, so both "reports" and "reports/5" resolve to
     * "reports"; the item id is left in the URI for the table helper to read.
     */
    private String resolveUriType(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        String uriPath = pathSegments.get(0);

        switch(uriPath) {
            case REPORTS_STRING:
                return REPORTS_STRING;
            case MEASUREMENTS_STRING:
                return MEASUREMENTS_STRING;
            case PHOTOS_STRING:
                return PHOTOS_STRING;
            default:
                throw new RuntimeException("Bad uri type");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query(" + uri.toString() + ")");
        Cursor cursor = null;

        // Runs before getType, so a URI with an unknown first segment fails here with "Bad uri
        // type" rather than with getType's exception.
        String targetTable = resolveUriType(uri);

        if(getType(uri).equals(DIR_CURSOR)) {
            // Result(s) are **NOT** limited to a single entity
            switch(targetTable) {
                case REPORTS_STRING:
                    cursor = DetailsTable.multiple(dbHelper.getReadableDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                    // Make sure that potential listeners are getting notified
                    if(cursor != null) cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                case MEASUREMENTS_STRING:
                    cursor = MeasurementsTable.multiple(dbHelper.getReadableDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                    // Make sure that potential listeners are getting notified
                    if(cursor != null) cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                case PHOTOS_STRING:
                    cursor = PhotosTable.multiple(dbHelper.getReadableDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                    // Make sure that potential listeners are getting notified
                    if(cursor != null) cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
            }
        } else if(getType(uri).equals(ITEM_CURSOR)) {
            // Result(s) are limited to a single entity
            switch (targetTable) {
                case REPORTS_STRING:
                    // The details table returns several cursors for one report; each one gets the
                    // notification URI, then MergeCursor presents their rows one after another as
                    // a single result.
                    Cursor[] tempCursors = DetailsTable.single(dbHelper.getReadableDatabase(), uri, projection, selection, selectionArgs, sortOrder);

                    // Set the notification URI on all existing cursors
                    for(int i = 0; i < tempCursors.length; i++)
                        tempCursors[i].setNotificationUri(getContext().getContentResolver(), uri);

                    // Merge all existing cursors
                    cursor = new MergeCursor(tempCursors);


                    break;
                // Only report and measurement items have a case here, so a single photo URI leaves
                // cursor null and query returns null.
                case MEASUREMENTS_STRING:
                    cursor = MeasurementsTable.single(dbHelper.getReadableDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                    // Make sure that potential listeners are getting notified
                    if(cursor != null) cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
            }
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert(" + uri.toString() + ")");

        Uri retUri = null;

        // Uses the last segment, not resolveUriType, so only collection URIs such as
        // .../measurements hit a case; an item URI like .../reports/5 gives "5", matches nothing
        // and returns null.
        String targetTable = uri.getLastPathSegment();

        // Place current date/time in created_at column
        try {
            // Overwrites any created_at the caller supplied. If getUtcTimestamp throws
            // ParseException, put never runs and the row is inserted with whatever created_at the
            // caller passed, or none.
            values.put("created_at",
                    getUtcTimestamp(new Date()));
        } catch(ParseException e) { e.printStackTrace(); }

        // Make sure any possibly provided _id field data gets removed
        // _id values are genareted by the system and are definitely not ment to be provided by us or users!
        if(values.containsKey("_id"))
            values.remove("_id");

        // The caller's ContentValues object has been modified in place by now: created_at was
        // added and _id removed.
        switch(targetTable) {
            case(REPORTS_STRING):
                retUri =
                        DetailsTable.insert(dbHelper.getWritableDatabase(), uri, values);
                break;
            case(MEASUREMENTS_STRING):
                retUri =
                        MeasurementsTable.insert(dbHelper.getWritableDatabase(), uri, values);
                break;
            case(PHOTOS_STRING):
                retUri =
                        PhotosTable.insert(dbHelper.getWritableDatabase(), uri, values);
                break;
        }

        // Observers are not notified of inserts
        return retUri;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Log.d(TAG, "update(" + uri.toString() + ")");

        boolean ignoreNotifications = false;
        int retVal = 0;

        // Must be removed before the write because the table helpers would otherwise treat it as a
        // column value.
        if (values.containsKey(IGNORE_NOTIFICATIONS)) {
            ignoreNotifications = true;
            values.remove(IGNORE_NOTIFICATIONS);
        }

        // Place current date/time in updated_at column
        if (!values.containsKey("updated_at"))

            try {
                // Unlike created_at on insert, a caller-supplied updated_at is kept; the current
                // time is only added when the key is absent.
                values.put("updated_at",
                        getUtcTimestamp(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        // Make sure any possibly provided _id field data gets removed
        // _id values are genareted by the system and are definitely not ment to be provided by us or users!
        if (values.containsKey("_id")) {
            values.remove("_id");
        }

        // A collection URI throws a RuntimeException here, so updates must target one row, e.g.
        // .../photos/3, and a URI without a match makes getType throw first.
        switch (getType(uri)) {
            case DIR_CURSOR:
                throw new RuntimeException("TODO: Implement this!");
            case ITEM_CURSOR:
                // Resolved only after the collection case is excluded, so targetTable here always
                // names the table of a single-row URI.
                String targetTable = resolveUriType(uri);

                switch (targetTable) {
                    case REPORTS_STRING:
                        retVal =
                                DetailsTable.update(dbHelper.getWritableDatabase(), uri, values, selection, selectionArgs);
                        break;
                    case MEASUREMENTS_STRING:
                        retVal =
                                MeasurementsTable.update(dbHelper.getWritableDatabase(), uri, values, selection, selectionArgs);
                        break;
                    case PHOTOS_STRING:
                        retVal =
                                PhotosTable.update(dbHelper.getWritableDatabase(), uri, values, selection, selectionArgs);
                        break;
                }

                break;
        }

        // Let potential observers know that data changed
        if (retVal > 0 && !ignoreNotifications)
            getContext().getContentResolver().notifyChange(uri, null);

        // The row count comes from the table helper; when it is 0, or IGNORE_NOTIFICATIONS was
        // present, no notifyChange was sent.
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete(" + uri.toString() + ")");
        int retVal = 0;

        // Collection URIs are rejected before any table is touched, so deletes work one row at a
        // time through a numeric item URI.
        if(getType(uri).equalsIgnoreCase(DIR_CURSOR))
            throw new RuntimeException("Cannot delete multiples of anything yet!");

        // getType has already accepted the URI, so its first segment is one of the three table
        // names and a case below always matches.
        String targetTable = resolveUriType(uri);

        switch(targetTable) {
            case REPORTS_STRING:
                retVal =
                        DetailsTable.delete(dbHelper.getWritableDatabase(), uri, selection, selectionArgs);
                break;
            case MEASUREMENTS_STRING:
                retVal =
                        MeasurementsTable.delete(dbHelper.getWritableDatabase(), uri, selection, selectionArgs);
                break;
            case PHOTOS_STRING:
                retVal =
                        PhotosTable.delete(dbHelper.getWritableDatabase(), uri, selection, selectionArgs);
                break;
        }

        // Let potential observers know that data changed
        if(retVal > 0 && uri != null)
            getContext().getContentResolver().notifyChange(uri, null);

        // Observers of this URI were notified only if at least one row was removed; a delete that
        // matched nothing returns 0 silently.
        return retVal;
    }
}
