/*
 * Lists the columns of a measurement_result row, one alignment result with its offsets, angles and
 * image.
 */
package com.soltador.shaftalignment.persistence.contract;

/**
 * Columns of the measurement_result table.
 */
public class ShaftResultContract {

    public static final String[] ALL_COLUMNS = {
            "_id", "horizontalangle", "horizontaloffset", "verticalangle", "verticaloffset",
            "imagedata", "created_at", "updated_at", "deleted_at"
    };
}
