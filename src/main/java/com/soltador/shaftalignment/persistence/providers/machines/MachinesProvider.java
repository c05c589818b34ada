/*
 * Exposes the machines table through a content provider. URIs are matched as either the collection
 * or a single item, and the SQL work is passed to MachinesTable. Before writing, insert and update
 * stamp or strip bookkeeping columns in the caller's ContentValues. The dbHelper created in
 * onCreate supplies the readable or writable database for each call. When rows change, observers
 * are notified: on the collection URI for insert, and on the request URI for update and delete
 * unless an update carries IGNORE_NOTIFICATIONS.
 */
package com.soltador.shaftalignment.persistence.providers.machines;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.soltador.persistence.providers.CommonProvider;
import com.soltador.shaftalignment.persistence.helper.ShaftDbHelper;
import com.soltador.utilities.Log;

import java.text.ParseException;
import java.util.Date;

public class MachinesProvider extends CommonProvider {

    private static final String TAG = MachinesProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.soltador.shaftalignment.persistence.providers.machines";
    /**
     * A marker key for update where only its presence matters. It is removed before the write, so
     * it never reaches the table as a column.
     */
    public static final String IGNORE_NOTIFICATIONS = "ignore_notifications";
    public static final String MACHINES_STRING = "machines";
    public static final String MACHINES_URI_STRING = "content://" + AUTHORITY + "/" + MACHINES_STRING;
    public static final Uri MACHINES_URI = Uri.parse(MACHINES_URI_STRING);

    // The following numbers are for the UriMatcher and they have big relation with the URIs defined above

    private static final int MACHINES = 1;
    /**
     * MACHINE_ID and MACHINE_KEY both count as item URIs. getType gives them the same MIME type,
     * and MachinesTable reads the last segment itself.
     */
    private static final int MACHINE_ID = 2;
    private static final int MACHINE_KEY = 3;

    /**
     * query and update compare getType's result with these constants. getType's literals must stay
     * equal to them, or those branches are never taken.
     */
    protected static final String DIR_CURSOR = "vnd.android.cursor.dir/vnd." + AUTHORITY;
    protected static final String ITEM_CURSOR = "vnd.android.cursor.item/vnd." + AUTHORITY;

    private ShaftDbHelper dbHelper;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, MACHINES_STRING, MACHINES);
        // # matches a numeric segment and * matches any one segment, so both machines/42 and
        // machines/abc are item URIs. Deeper paths match neither pattern.
        uriMatcher.addURI(AUTHORITY, MACHINES_STRING + "/#", MACHINE_ID);
        uriMatcher.addURI(AUTHORITY, MACHINES_STRING + "/*", MACHINE_KEY);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new ShaftDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType(" + uri.toString() + ")");
        switch (uriMatcher.match(uri)) {
            case MACHINES:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY;
            case MACHINE_ID:
            case MACHINE_KEY:
                return "vnd.android.cursor.item/vnd." + AUTHORITY;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    private String resolveUriType(Uri uri) {
        // Takes the first path segment, so machines/abc resolves to machines. Any other first
        // segment throws, and a URI with no path segments fails at get(0).
        String uriPath = uri.getPathSegments().get(0);
        switch (uriPath) {
            case MachinesProvider.MACHINES_STRING:
                return MachinesProvider.MACHINES_STRING;
            default:
                throw new RuntimeException("Bad uri type");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        Log.d(TAG, "query(" + uri.toString() + ")");

        // Runs before getType, so an unknown table name throws a RuntimeException here rather than
        // getType's IllegalArgumentException.
        String uriType = resolveUriType(uri);

        if (getType(uri).equals(DIR_CURSOR)) {
            switch (uriType) {
                case MACHINES_STRING:
                    cursor = MachinesTable.multiple(dbHelper.getReadableDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                    break;
                default:
                    break;
            }
        } else if (getType(uri).equals(ITEM_CURSOR)) {
            switch (uriType) {
                case MACHINES_STRING:
                    // For machines/abc the whole URI is passed on, and MachinesTable.single reads
                    // abc as the machine uuid. It returns null when that segment is empty.
                    cursor = MachinesTable.single(dbHelper.getReadableDatabase(), uri, projection, selection, selectionArgs, sortOrder);
                    break;
                default:
                    break;
            }
        }
        if (cursor != null)
        {
            // Registers the cursor on the requested URI so that a notifyChange for that URI
            // reaches it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert(" + uri.toString() + ")");
        Uri result = null;
        // Uses the last segment, so only the collection URI inserts. For machines/abc the last
        // segment is abc, and null is returned without any write.
        String targetTable = uri.getLastPathSegment();
        long now;
        // The caller's ContentValues are changed in place. If the timestamp throws ParseException,
        // the stack trace is printed and the row is inserted without created_at.
        if (!values.containsKey("created_at")) {
            try {
                now = CommonProvider.getUtcTimestamp(new Date());
                values.put("created_at", now);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // _id is dropped so the database assigns the row id.
        if (values.containsKey("_id")) {
            values.remove("_id");
        }

        switch (targetTable) {
            case MACHINES_STRING:
                result = MachinesTable.insert(dbHelper.getWritableDatabase(), uri, values);
                break;
            default:
                return result;
        }
        if (result != null) {
            // Notifies the collection URI rather than the returned item URI, so observers of the
            // list see the new machine.
            getContext().getContentResolver().notifyChange(MACHINES_URI, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update(" + uri.toString() + ")");
        int result = 0;
        int ignoreNotifications = 0;
        // Use IGNORE_NOTIFICATIONS extra key to pass information whether to
        // notify observers or not. Notify observers on default.
        if (values.containsKey(IGNORE_NOTIFICATIONS)) {
            values.remove(IGNORE_NOTIFICATIONS);
            ignoreNotifications = 1;
        }

        switch (getType(uri)) {
            case DIR_CURSOR:
                // Only item URIs can be updated. The collection URI fails here, and a URI that
                // matches no pattern has already thrown inside getType.
                throw new RuntimeException("Does not support multiple updates!");
            case ITEM_CURSOR:
                // Update the time stamp
                long now;
                // updated_at is stamped only when the caller did not supply it. On ParseException
                // the update still runs without it.
                if (!values.containsKey("updated_at")) {
                    try {
                        now = CommonProvider.getUtcTimestamp(new Date());
                        values.put("updated_at", now);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // We don't want to allow to change created_at column
                if (values.containsKey("created_at")) {
                    values.remove("created_at");
                }
                // We don't want to allow to change machineUuid column
                if (values.containsKey("machineUuid")) {
                    values.remove("machineUuid");
                }
                // We don't want to allow to change _id column
                if (values.containsKey("_id")) {
                    values.remove("_id");
                }
                String uriType = resolveUriType(uri);
                switch (uriType) {
                    case MACHINES_STRING:
                        result = MachinesTable.update(dbHelper.getWritableDatabase(), uri, values, selection, selectionArgs);
                        break;
                    default:
                        break;
                }
            default:
                break;
        }

        // Observers are told only when at least one row changed and the values carried no
        // IGNORE_NOTIFICATIONS key.
        if (result > 0) {
            if (ignoreNotifications == 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        Log.d(TAG, "delete(" + uri.toString() + ")");
        int result = 0;
        // Delete accepts any URI whose first segment is machines. MachinesTable.delete turns it
        // into a soft delete keyed by id or uuid.
        String uriType = resolveUriType(uri);
        switch (uriType) {
            case MACHINES_STRING:
                result = MachinesTable.delete(dbHelper.getWritableDatabase(), uri, selection, selectionArgs);
                break;
            default:
                break;
        }

        if (result > 0) {
            // result counts the machines marked deleted, so a URI that matched nothing notifies no
            // one.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

}
