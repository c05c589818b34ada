/*
 * Builds SQL that adds an INTEGER updated_at column to measurement_details, and SQL that drops it.
 * The methods return the scripts as text without running them.
 */
package com.soltador.shaftalignment.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddUpdatedAtToDetails extends DbMigration {

    private static final String TAG = AddUpdatedAtToDetails.class.getSimpleName();

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "upgrade()");

        // With no DEFAULT clause, existing detail rows hold NULL in updated_at until an update
        // writes a value.
        String script =
            "ALTER TABLE " + "measurement_details" + "\n" +
            "ADD COLUMN " + "updated_at" + " INTEGER";
        return script;
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "downgrade()");

        String script =
            "ALTER TABLE " + "measurement_details" + "\n" +
            "DROP COLUMN " + "updated_at" + ";";
        return script;
    }

}
