/*
 * Builds the full projection of a shaft report row. It appends the shaft-specific columns to the
 * common report columns inherited from CommonMeasurementDetailsContract.
 */
package com.soltador.shaftalignment.persistence.contract;

import com.soltador.persistence.contract.CommonMeasurementDetailsContract;

/**
 * Columns of a shaft alignment report: the common report columns and the machine's.
 */
public class ShaftDetailsContract extends CommonMeasurementDetailsContract {

    /**
     * These are the lowercase measurement_details names such as lengthstoc, which differ from the
     * mixed-case machines columns such as lengthSUToC.
     */
    public static final String[] SHAFT_COLUMNS = {
            "softfootcheckperformed", "acceptableangletolerance", "acceptableoffsettolerance",
            "couplingdiameter", "excellentangletolerance", "excellentoffsettolerance",
            "lengthctom", "lengthf1tof2",
            "lengthmtof1", "lengthstoc", "tolerancerpm",
            "thermalgrowthverticaloffset", "thermalgrowthhorizontaloffset",
            "thermalgrowthverticalangle", "thermalgrowthhorizontalangle"
    };

    /**
     * Sized for both arrays and filled by the static block below, which runs when the class is
     * initialised, before other code can read it.
     */
    public static final String[] ALL_COLUMNS = new String[
            CommonMeasurementDetailsContract.ALL_COLUMNS.length + SHAFT_COLUMNS.length];

    static {
        // The common columns come first, so each of them keeps the same index it has in
        // CommonMeasurementDetailsContract.ALL_COLUMNS.
        System.arraycopy(CommonMeasurementDetailsContract.ALL_COLUMNS, 0, ALL_COLUMNS, 0,
                CommonMeasurementDetailsContract.ALL_COLUMNS.length);
        // The shaft columns start right after the common ones, at offset
        // CommonMeasurementDetailsContract.ALL_COLUMNS.length.
        System.arraycopy(SHAFT_COLUMNS, 0, ALL_COLUMNS,
                CommonMeasurementDetailsContract.ALL_COLUMNS.length, SHAFT_COLUMNS.length);
    }
}
