/*
 * Builds a version-1 database file by hand, with three bare tables and one machine row, then opens
 * it through ShaftDbHelper so that the helper upgrades it. The test then checks that the version
 * reached 5, that the asserted columns were added, and that the row which existed before the
 * upgrade holds a value in the new machine column.
 */
package com.soltador.shaftalignment.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltador.shaftalignment.persistence.helper.ShaftDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShaftDbHelperTest {

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columns;
    }

    @Test
    public void databaseOfVersionOneGainsTheMigrationsColumns() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the same path the helper opens, so the helper finds this prebuilt file instead of
        // creating a fresh one.
        File file = context.getDatabasePath(ShaftDbHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE machines (_id INTEGER PRIMARY KEY, machineUuid TEXT)");
        old.execSQL("CREATE TABLE measurement_details (_id INTEGER PRIMARY KEY, machineUuid TEXT)");
        old.execSQL("CREATE TABLE measurement_result (_id INTEGER PRIMARY KEY)");
        old.execSQL("INSERT INTO machines (machineUuid) VALUES ('old')");
        // Version 1 makes the helper run its upgrade path up to 5 rather than its create path.
        old.setVersion(1);
        // The file is closed so the helper can open it afresh.
        old.close();

        ShaftDbHelper helper = new ShaftDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(5, db.getVersion());
        assertTrue(columns(db, "measurement_details").contains("updated_at"));
        assertTrue(columns(db, "measurement_details").contains("lengthStoM"));
        assertTrue(columns(db, "measurement_result").contains("updated_at"));
        Cursor cursor = db.rawQuery("SELECT ndes_low_temperature FROM machines WHERE machineUuid = 'old'", null);
        assertTrue(cursor.moveToFirst());
        // The row inserted before the upgrade must read exactly 293.0 in the added column.
        assertEquals(293.0, cursor.getDouble(0), 0);
        cursor.close();
        helper.close();
    }
}
