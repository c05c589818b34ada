package com.soltador.persistence.helper;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of a database's version history. Each method returns the SQL script that moves the
 * schema up to its version or back down from it; CommonDbHelper executes it.
 */
public abstract class DbMigration {

    public abstract String upgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract String downgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
