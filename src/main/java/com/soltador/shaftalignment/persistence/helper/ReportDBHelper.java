package com.soltador.shaftalignment.persistence.helper;

import android.content.ContentValues;

import com.soltador.objects.ReportPicture;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.dao.ShaftDetailsDAO;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;

import java.util.List;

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
        savePhotos(report, reportId);
        return reportId;
    }

    /**
     * Updates the report row and its results; a result or photo that was not stored yet is inserted.
     */
    public void update(ShaftReport report) {
        saveResults(report);
        dao.update(ReportsProvider.REPORTS_URI, report.getId(), report.getValues());
        savePhotos(report, report.getId());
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

    /**
     * Inserts the photos that were not stored yet; each then holds its new id.
     */
    private void savePhotos(ShaftReport report, long reportId) {
        List<ReportPicture> photos = report.getExtraPhotos();
        for (int i = 0; i < photos.size(); i++) {
            ReportPicture picture = photos.get(i);
            if (picture != null && picture.getId() == 0) {
                ContentValues values = picture.getValues();
                values.put("reportId", reportId);
                long id = dao.insert(ReportsProvider.PHOTOS_URI, values);
                photos.set(i, new ReportPicture(id, picture.getPhotoData(), picture.getPhotoIndex()));
            }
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
