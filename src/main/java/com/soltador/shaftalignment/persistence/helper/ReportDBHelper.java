package com.soltador.shaftalignment.persistence.helper;

import android.content.ContentValues;

import com.soltador.objects.ReportPicture;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.dao.ShaftDetailsDAO;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;

/**
 * Stores ShaftReports: a report row with its as-found and as-corrected results and its photos.
 */
public class ReportDBHelper {

    private final ShaftDetailsDAO dao;

    public ReportDBHelper(ShaftDetailsDAO dao) {
        this.dao = dao;
    }

    /**
     * Inserts the report, its results and its photos.
     *
     * @return the id of the new report
     */
    public long insert(ShaftReport report) {
        saveResults(report);
        long reportId = dao.insert(ReportsProvider.REPORTS_URI, report.getValues());
        for (ReportPicture picture : report.getExtraPhotos()) {
            if (picture != null) {
                ContentValues values = picture.getValues();
                values.put("reportId", reportId);
                dao.insert(ReportsProvider.PHOTOS_URI, values);
            }
        }
        return reportId;
    }

    /**
     * Updates the report row and its results; a result that was not stored yet is inserted.
     */
    public void update(ShaftReport report) {
        saveResults(report);
        dao.update(ReportsProvider.REPORTS_URI, report.getId(), report.getValues());
    }

    public void delete(long reportId) {
        dao.deleteReport(reportId);
    }

    public void markReportRead(long reportId) {
        ContentValues values = new ContentValues();
        values.put("unread", false);
        dao.update(ReportsProvider.REPORTS_URI, reportId, values);
    }

    private void saveResults(ShaftReport report) {
        ShaftMeasurementResult asFound = (ShaftMeasurementResult) report.getResultAsFound();
        if (asFound != null) {
            report.setAsFoundId(save(asFound, report.getAsFoundId()));
        }
        ShaftMeasurementResult asCorrected = (ShaftMeasurementResult) report.getResultAsCorrected();
        if (asCorrected != null) {
            report.setAsCorrectedId(save(asCorrected, report.getAsCorrectedId()));
        }
    }

    private long save(ShaftMeasurementResult result, long id) {
        if (id == 0) {
            return dao.insert(ReportsProvider.MEASUREMENTS_URI, result.getValues());
        }
        dao.update(ReportsProvider.MEASUREMENTS_URI, id, result.getValues());
        return id;
    }
}
