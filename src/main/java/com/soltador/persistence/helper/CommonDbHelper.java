package com.soltador.persistence.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltador.utilities.Log;

/**
 * SQLite helper that runs a version history: getMigrations()[i] brings the schema from version
 * i + 1 to version i + 2. onCreate of a subclass creates version 1 and upgrades it.
 */
public abstract class CommonDbHelper extends SQLiteOpenHelper {

    private static final String TAG = CommonDbHelper.class.getSimpleName();

    protected CommonDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    protected abstract DbMigration[] getMigrations();

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade(" + oldVersion + ", " + newVersion + ")");
        for (int version = oldVersion; version < newVersion; version++) {
            db.execSQL(getMigrations()[version - 1].upgrade(db, oldVersion, newVersion));
        }
    }

    public static String dumpContentValuesToString(ContentValues values) {
        return String.valueOf(values);
    }
}
