package com.soltador.shaftalignment.persistence.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;

/**
 * The rows of the shaft alignment reports (measurement_details) and of their results and photos,
 * written through ReportsProvider.
 */
public class ShaftDetailsDAO {

    private final ContentResolver resolver;

    public ShaftDetailsDAO(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * @return the id of the new row
     */
    public long insert(Uri tableUri, ContentValues values) {
        return ContentUris.parseId(resolver.insert(tableUri, values));
    }

    public int update(Uri tableUri, long id, ContentValues values) {
        return resolver.update(ContentUris.withAppendedId(tableUri, id), values, null, null);
    }

    /**
     * Soft delete of a report with its results and photos.
     */
    public int deleteReport(long reportId) {
        return resolver.delete(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId),
                "_id = ?", new String[] {Long.toString(reportId)});
    }
}
