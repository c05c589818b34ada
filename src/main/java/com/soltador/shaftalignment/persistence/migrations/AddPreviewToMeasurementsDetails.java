/*
 * Builds SQL that adds a lengthStoM FLOAT column to measurement_details, and SQL that drops it.
 * Both are only built and returned as strings.
 */
package com.soltador.shaftalignment.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddPreviewToMeasurementsDetails extends AddTemperatureColumnsMigration {

    private static final String TAG = AddPreviewToMeasurementsDetails.class.getSimpleName();

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "upgrade()");

        // There is no DEFAULT clause, so rows already present hold NULL in lengthStoM, and the
        // inherited DEFAULT_KELVIN plays no part.
        String script =
            "ALTER TABLE " + "measurement_details" + "\n" +
            "ADD COLUMN " + "lengthStoM" + " FLOAT ";
        return script;
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "downgrade()");

        String script =
                "ALTER TABLE " + "measurement_details" + "\n" +
                        "DROP COLUMN " + "lengthStoM" + ";";
        return script;
    }

}
