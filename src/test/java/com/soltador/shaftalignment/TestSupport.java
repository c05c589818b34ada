/*
 * Static helpers shared by the Robolectric tests. They insert, read and count machine library rows
 * through the application's ContentResolver at MachinesProvider.MACHINES_URI, and poll a condition
 * while draining the main looper.
 */
package com.soltador.shaftalignment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the machine and grid tests: rows in the machine library, and waiting for the
 * loaders, which run on a thread pool.
 */
final class TestSupport {

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Checks up to 500 times, idling the main looper and sleeping 20 ms between checks, so it
     * waits about 10 s at most. One last idle runs anything posted by then before the assert fails
     * the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Inserts a library machine; the values are column, value pairs. Returns its uuid. */
    static String insertMachine(Object... columnValues) {
        ContentValues values = new ContentValues();
        // Reads the array two entries at a time, storing each value as its String.valueOf text. An
        // odd length throws ArrayIndexOutOfBoundsException at the missing value.
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put((String) columnValues[i], String.valueOf(columnValues[i + 1]));
        }
        // The uuid is the last path segment of the inserted row's uri.
        return resolver().insert(MachinesProvider.MACHINES_URI, values).getLastPathSegment();
    }

    static String machineValue(String machineUuid, String column) {
        try (Cursor cursor = resolver().query(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid),
                null, null, null, null)) {
            // Returns null when no row has the uuid; otherwise the column is read as text.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        }
    }

    static int machineCount(String selection, String... args) {
        // A null selection counts every row.
        try (Cursor cursor = resolver().query(MachinesProvider.MACHINES_URI, null, selection, args, null)) {
            return cursor.getCount();
        }
    }
}
