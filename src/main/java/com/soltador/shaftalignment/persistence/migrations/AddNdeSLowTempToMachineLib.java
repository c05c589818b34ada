/*
 * Builds SQL that adds an ndes_low_temperature FLOAT column to the machines table, and SQL that
 * drops it again. Both scripts are returned as text and not executed here.
 */
package com.soltador.shaftalignment.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddNdeSLowTempToMachineLib extends AddTemperatureColumnsMigration {

    private static final String TAG = AddNdeSLowTempToMachineLib.class.getSimpleName();

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "upgrade()");

        // DEFAULT_KELVIN is 293, so Double.toString yields "293.0" and rows already present read
        // 293.0 in the new column.
        String script =
            "ALTER TABLE " + "machines" + "\n" +
            "ADD COLUMN " + "ndes_low_temperature" + " FLOAT " +
            "DEFAULT " + Double.toString(DEFAULT_KELVIN);
        return script;
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "downgrade()");

        String script =
            "ALTER TABLE " + "machines" + "\n" +
            "DROP COLUMN " + "ndes_low_temperature" + ";";
        return script;
    }

}
