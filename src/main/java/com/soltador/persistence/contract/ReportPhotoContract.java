package com.soltador.persistence.contract;

/**
 * Columns of the photos table: the extra photos of a report.
 */
public class ReportPhotoContract {

    public static final String[] ALL_COLUMNS = {
            "_id", "reportId", "photoIndex", "photodata", "created_at", "updated_at", "deleted_at"
    };
}
