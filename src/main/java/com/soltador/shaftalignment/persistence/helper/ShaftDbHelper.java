/*
 * Creates and versions the shaft alignment SQLite database. onCreate builds the four tables as
 * version 1 and then calls onUpgrade from 1 to DATABASE_VERSION. A new install therefore runs the
 * same MIGRATIONS as an upgraded one. getMigrations hands that array to CommonDbHelper, and each
 * entry added to it raises DATABASE_VERSION by one.
 */
package com.soltador.shaftalignment.persistence.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.persistence.helper.DbMigration;
import com.soltador.shaftalignment.persistence.migrations.AddNdeSLowTempToMachineLib;
import com.soltador.shaftalignment.persistence.migrations.AddPreviewToMeasurementsDetails;
import com.soltador.shaftalignment.persistence.migrations.AddUpdatedAtToDetails;
import com.soltador.shaftalignment.persistence.migrations.AddUpdatedAtToResults;
import com.soltador.utilities.Log;

/**
 * The shaft alignment database: machines (the machine library), measurement_details (the
 * reports), measurement_result and photos. A machine is not deleted while deleted_at IS NULL, the
 * other rows while deleted_at is 0.
 */
public class ShaftDbHelper extends CommonDbHelper {

    private static final String TAG = ShaftDbHelper.class.getSimpleName();

    public static final String DATABASE_NAME = "shaftalignment.db";

    /**
     * Version 1 is the schema below; each migration adds one version.
     */
    private static final DbMigration[] MIGRATIONS = {
            new AddUpdatedAtToDetails(),            // 2
            new AddUpdatedAtToResults(),            // 3
            new AddPreviewToMeasurementsDetails(),  // 4
            new AddNdeSLowTempToMachineLib()        // 5
    };

    /**
     * Derived from the array length: four migrations give version 5. Entries may only be appended,
     * because reordering or removing one changes which migration a given version number runs.
     */
    public static final int DATABASE_VERSION = MIGRATIONS.length + 1;

    public ShaftDbHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    protected DbMigration[] getMigrations() {
        // Returns the shared static array itself, not a copy.
        return MIGRATIONS;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");
        // machineUuid is UNIQUE, so a second machine with the same uuid cannot be inserted.
        // deleted_at has no default here and stays NULL for live machines, unlike the 0 default in
        // the other tables.
        db.execSQL("CREATE TABLE machines (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "machineUuid TEXT UNIQUE, machineid TEXT, tagUUID TEXT, " +
                "photodata TEXT, thumbnail TEXT, " +
                "usesGap INTEGER DEFAULT 0, usesChocks INTEGER DEFAULT 0, " +
                "toleranceIndex INTEGER DEFAULT 0, tolerancerpm TEXT, " +
                "acceptableoffsettolerance REAL, acceptableangletolerance REAL, " +
                "excellentoffsettolerance REAL, excellentangletolerance REAL, couplingdiameter REAL, " +
                "lengthSUToC REAL, lengthCToMU REAL, lengthCToMF1 REAL, lengthMF1ToMF2 REAL, " +
                "thermalgrowthverticaloffset REAL DEFAULT 0, thermalgrowthverticalangle REAL DEFAULT 0, " +
                "thermalgrowthhorizontaloffset REAL DEFAULT 0, thermalgrowthhorizontalangle REAL DEFAULT 0, " +
                "created_at INTEGER, updated_at INTEGER, deleted_at INTEGER)");
        // resultasfound and resultascorrected hold _id values of measurement_result rows. unread
        // defaults to 1, so a new report stays unread until markReportRead sets it to false.
        db.execSQL("CREATE TABLE measurement_details (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, notes TEXT, date INTEGER, unread INTEGER DEFAULT 1, displayunit TEXT, " +
                "usesgap INTEGER DEFAULT 0, company TEXT, operator TEXT, logofilename TEXT, " +
                "serialdeviceunits TEXT, serialdeviceunitm TEXT, " +
                "resultasfound INTEGER, resultascorrected INTEGER, " +
                "signaturedata TEXT, signaturedate INTEGER, " +
                "machineid TEXT, machineUuid TEXT, photodata TEXT, thumbnail TEXT, " +
                "softfootcheckperformed INTEGER DEFAULT 0, " +
                "acceptableangletolerance REAL, acceptableoffsettolerance REAL, " +
                "couplingdiameter REAL, excellentangletolerance REAL, excellentoffsettolerance REAL, " +
                "lengthctom REAL, lengthf1tof2 REAL, lengthmtof1 REAL, lengthstoc REAL, tolerancerpm TEXT, " +
                "thermalgrowthverticaloffset REAL, thermalgrowthhorizontaloffset REAL, " +
                "thermalgrowthverticalangle REAL, thermalgrowthhorizontalangle REAL, " +
                "created_at INTEGER, deleted_at INTEGER DEFAULT 0)");
        // A report points to its result rows; a result row has no column that links back to its
        // report.
        db.execSQL("CREATE TABLE measurement_result (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "horizontalangle REAL, horizontaloffset REAL, verticalangle REAL, verticaloffset REAL, " +
                "imagedata TEXT, created_at INTEGER, deleted_at INTEGER DEFAULT 0)");
        // reportId holds the measurement_details _id of the photo's report, and photoIndex keeps
        // the photo's position among that report's extra photos.
        db.execSQL("CREATE TABLE photos (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "reportId INTEGER, photoIndex INTEGER, photodata TEXT, " +
                "created_at INTEGER, updated_at INTEGER, deleted_at INTEGER DEFAULT 0)");
        // Brings the new version 1 schema up to the current version, so a fresh install ends with
        // the same columns as an upgraded one.
        onUpgrade(db, 1, DATABASE_VERSION);
    }
}
