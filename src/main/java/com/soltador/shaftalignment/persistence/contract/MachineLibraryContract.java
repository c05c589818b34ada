/*
 * Lists the column names of the machines table, for queries that read a whole machine row through
 * one projection.
 */
package com.soltador.shaftalignment.persistence.contract;

/**
 * Columns of the machines table (the machine library).
 */
public class MachineLibraryContract {

    /**
     * ndes_low_temperature is not among the columns that ShaftDbHelper.onCreate creates, so a
     * query with this projection needs a table that has gained that column.
     */
    public static final String[] ALL_COLUMNS = {
            "_id", "machineUuid", "machineid", "tagUUID", "photodata", "thumbnail",
            "usesGap", "usesChocks", "toleranceIndex", "tolerancerpm",
            "acceptableoffsettolerance", "acceptableangletolerance",
            "excellentoffsettolerance", "excellentangletolerance", "couplingdiameter",
            "lengthSUToC", "lengthCToMU", "lengthCToMF1", "lengthMF1ToMF2",
            "thermalgrowthverticaloffset", "thermalgrowthverticalangle",
            "thermalgrowthhorizontaloffset", "thermalgrowthhorizontalangle",
            "ndes_low_temperature", "created_at", "updated_at", "deleted_at"
    };
}
