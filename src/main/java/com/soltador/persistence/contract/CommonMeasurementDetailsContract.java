package com.soltador.persistence.contract;

/**
 * Columns of the measurement_details table (the reports) that every report has.
 */
public class CommonMeasurementDetailsContract {

    public static final String[] ALL_COLUMNS = {
            "_id", "name", "notes", "date", "unread", "displayunit", "usesgap",
            "company", "operator", "logofilename", "serialdeviceunits", "serialdeviceunitm",
            "resultasfound", "resultascorrected", "signaturedata", "signaturedate",
            "machineid", "machineUuid", "photodata", "created_at", "updated_at", "deleted_at"
    };
}
