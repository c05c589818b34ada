/*
 * Holds the SQL for the machines table used by MachinesProvider. Reads join machines with
 * measurement_details to return each machine with a number_of_reports count, and they hide
 * machines whose deleted_at is set. The list form counts only details whose deleted_at is 0, while
 * the single form looks one machine up by its uuid. Writes need a writable database. insert fills
 * in a random machineUuid, update matches on the URI's uuid, and delete only stamps deleted_at.
 */
package com.soltador.shaftalignment.persistence.providers.machines;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.persistence.providers.CommonProvider;
import com.soltador.shaftalignment.persistence.contract.MachineLibraryContract;
import com.soltador.utilities.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

public class MachinesTable {

    private static final String TAG = MachinesTable.class.getSimpleName();

    /**
     * Builds one grouped LEFT JOIN query, with selection appended after the deleted filter and
     * selectionArgs binding its placeholders. A bare machineUuid in selection would be ambiguous,
     * since the joined subquery also has that column.
     */
    protected static Cursor multiple(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d(TAG, "multiple(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
        // columns to return
        if (projection == null)
            projection = MachineLibraryContract.ALL_COLUMNS;
        // get columns with table name
        String[] projectionNew = new String[projection.length];
        // Every projected column gets the machines. prefix, so name becomes machines.name, because
        // machineUuid exists in both joined sources.
        for (int i = 0; i < projection.length; i++) {
            projectionNew[i] = "machines" + "." + projection[i];
        }
        // columns to return + joined one
        String columns = TextUtils.join(", ", projectionNew) + ", count(" + "measurement_details" + "." + "machineUuid" + ") as " + "number_of_reports";

        // query to execute at database side
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(columns);
        query.append("\n");
        query.append("FROM ");
        query.append("machines");
        query.append("\n");
        query.append("LEFT JOIN "); query.append("\n");
        // count only measurement details that are not deleted
        query.append("( SELECT machineUuid FROM measurement_details WHERE deleted_at IS 0 )"); query.append("\n");
        // The subquery is aliased measurement_details, and the count and the ON clause refer to
        // that alias. Its deleted_at IS 0 filter keeps only rows holding exactly 0, so rows with
        // NULL or a timestamp are left out.
        query.append("measurement_details");
        query.append("\n");
        // Because of the LEFT JOIN, a machine with no details still appears, and count() skips its
        // NULL join value to give 0. A machine with 3 details, 1 of them deleted, gets 2.
        query.append("ON "); query.append("machines"); query.append("."); query.append("machineUuid"); query.append(" = "); query.append("measurement_details"); query.append("."); query.append("machineUuid"); query.append("\n");
        // don't show deleted Machines
        query.append("Where " + "machines" + "." + "deleted_at" + " IS NULL"); query.append("\n");
        if (selection != null) {
            query.append("AND ");
            query.append(selection);
            query.append("\n");
        }
        // group by the machine's own row because of joined table; machine ids may repeat
        query.append("GROUP BY "); query.append("machines"); query.append("."); query.append("_id"); query.append("\n");
        // order by depending on sortOrder clause
        if (!TextUtils.isEmpty(sortOrder)) {
            // The machines. prefix is glued to the start of sortOrder, so it must begin with a
            // machines column: name DESC becomes ORDER BY machines.name DESC.
            query.append("ORDER BY ");query.append("machines");query.append(".");query.append(sortOrder);
        }

        return db.rawQuery(query.toString(), selectionArgs);
    }

    protected static Cursor single(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d(TAG, "single(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");

        // get Machine uuid
        String machineUuid = uri.getLastPathSegment();

        // An empty last segment returns null instead of a cursor, and the provider then skips
        // setNotificationUri.
        if (TextUtils.isEmpty(machineUuid)) {
            return null;
        }

        // select arguments depending on machine's uuid
        String[] whereArgs = new String[] { machineUuid };

        // create columns to return
        if (projection == null) {
            projection = MachineLibraryContract.ALL_COLUMNS;
        }
        // get columns with table name
        String[] projectionNew = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            projectionNew[i] = "machines" + "." + projection[i];
        }
        // columns to return + joined one
        StringBuilder builder = new StringBuilder(TextUtils.join(", ", projectionNew)).append(",\n")
                .append("count(").append("measurement_details").append(".").append("machineUuid").append(")").append(" as number_of_reports\n");

        // don't show deleted Machines
        String where = "machines" + "." + "deleted_at" + " IS NULL";

        // query to execute at database side
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(builder);
        query.append("\n");
        query.append("FROM ");
        query.append("machines");
        query.append("\n");
        query.append("LEFT JOIN "); query.append("measurement_details");
        query.append(" ON "); query.append("machines"); query.append("."); query.append("machineUuid"); query.append(" = "); query.append("measurement_details"); query.append("."); query.append("machineUuid");
        query.append("\n");
        query.append("WHERE ");
        // The machine is looked up by uuid and hidden once deleted_at is set, so a deleted or
        // unknown uuid gives an empty cursor.
        query.append("machines");query.append("."); query.append("machineUuid");query.append(" = ?"); query.append(" AND "); query.append(where);
        query.append("\n");
        if (selection != null) {
            query.append("AND ");
            query.append(selection);
            query.append("\n");
        }
        // Grouping by machineUuid folds all joined detail rows into the one result row that
        // carries the count.
        query.append("GROUP BY "); query.append("machines"); query.append("."); query.append("machineUuid");
        query.append("\n");

        return db.rawQuery(query.toString(), whereArgs);
    }

    protected static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) throws SQLException {

        Log.d(TAG, "insert(" + uri.toString() + ", values)");

        // A read-only handle is rejected with a RuntimeException before values are touched.
        if (db.isReadOnly()) {
            throw new RuntimeException("You need to open the database as writable when inserting!");
        }

        // A missing or empty machineUuid is replaced with a random UUID string. values is changed
        // in place, so the caller can read the uuid back.
        if (!values.containsKey("machineUuid")
            || TextUtils.isEmpty(values.getAsString("machineUuid"))) {
            values.put("machineUuid", UUID.randomUUID().toString());
        }

        // db.insert returns -1 when the row cannot be written, for example on a constraint
        // violation, and that is reported as null.
        if (db.insert("machines", null, values) == -1) {
            return null;
        }

        // The returned URI is keyed by uuid, not row id; null when the row was not inserted.
        return Uri
                .withAppendedPath(MachinesProvider.MACHINES_URI, values.getAsString("machineUuid"));
    }

    /**
     * Matches by uuid only. The last segment is compared with machineUuid, so machines/42 updates
     * a row whose uuid is the text 42, not the row with _id 42.
     */
    protected static int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        Log.d(TAG, "updateMachine(" + uri.toString() + ")");

        if (db.isReadOnly()) {
            throw new RuntimeException("You need to open the database as writable when updating!");
        }
        Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
        String machineIdOrMachineKey = uri.getLastPathSegment();
        if (TextUtils.isEmpty(machineIdOrMachineKey)) {
            return 0;
        }

        // Returns the number of rows changed, which is 0 when no machine has that uuid.
        return db.update("machines", values, "machineUuid"
                + " = ?", new String[] { machineIdOrMachineKey });
    }

    /**
     * A soft delete: the row stays in the table with deleted_at set, so multiple and single stop
     * returning it.
     */
    protected static int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {

        Log.d(TAG, "delete(" + uri.toString() + ")");

        if (db.isReadOnly()) {
            throw new RuntimeException("You need to open the database as writable when updating!");
        }

        // soft delete: only mark the machine as deleted
        ContentValues values = new ContentValues();
        try {
            values.put("deleted_at", CommonProvider.getUtcTimestamp(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int count = 0;
        try {
            // parseId reads the last segment as a long, so machines/42 stamps the row with _id 42.
            // machines/abc throws NumberFormatException and falls back to matching machineUuid
            // abc.
            long id = ContentUris.parseId(uri);
            count = db.update("machines", values, "_id" + " = ?", new
                    String[] { Long.toString(id) });
        } catch (NumberFormatException nfe) {
            count = db.update("machines", values, "machineUuid" + " = ?", new
                    String[] { uri.getLastPathSegment() });
        }
        // The count of stamped rows decides whether the provider notifies observers.
        return count;
    }
}
