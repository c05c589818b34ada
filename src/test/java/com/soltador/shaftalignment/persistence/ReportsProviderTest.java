/*
 * Stores ShaftReport objects through ReportDBHelper and reads them back through ReportsProvider's
 * URIs, checking that one report comes back as a single cursor of its report row followed by its
 * result and photo rows. load rebuilds a report and its photos from such a cursor, and deletedAt
 * reads deleted_at straight from a table so that rows the provider hides can still be checked. The
 * tests cover a full round trip, deleting one photo, deleting whole reports, and updating a stored
 * report with a new corrected result and photo.
 */
package com.soltador.shaftalignment.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.soltador.objects.ReportPicture;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.contract.ShaftDetailsContract;
import com.soltador.shaftalignment.persistence.dao.ShaftDetailsDAO;
import com.soltador.shaftalignment.persistence.helper.ReportDBHelper;
import com.soltador.shaftalignment.persistence.helper.ShaftDbHelper;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsProviderTest {

    private Context context;
    private ContentResolver resolver;
    private ReportDBHelper reportDBHelper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Writes go through this helper, built on a ShaftDetailsDAO for the application context;
        // reads go through the resolver.
        reportDBHelper = new ReportDBHelper(new ShaftDetailsDAO(context));
    }

    private static ShaftMeasurementResult result(double offset) {
        // Horizontal offset is offset and vertical its negative: result(0.0004) gives 0.0004 and
        // -0.0004 with fixed angles 0.0002 and -0.0003.
        ShaftMeasurementResult result = new ShaftMeasurementResult();
        result.setHorizontalOffset(offset);
        result.setHorizontalAngle(0.0002);
        result.setVerticalOffset(-offset);
        result.setVerticalAngle(-0.0003);
        result.setImageData("result.png");
        return result;
    }

    private static ShaftReport report() {
        // Starts from the fake report, whose machine tolerances and company operator the
        // round-trip test reads back, then adds a machine id and uuid, two results and photos at
        // indexes 0 and 2.
        ShaftReport report = ShaftReport.setupFakeMeasurementsWithManagedObjectContext();
        report.getMachine().setMachineId("P-1");
        report.getMachine().setMachineUuid("uuid-1");
        report.setResultAsFound(result(0.0004));
        report.setResultAsCorrected(result(0.00001));
        report.getExtraPhotos().add(new ReportPicture(0, "photo-a.jpg", 0));
        report.getExtraPhotos().add(new ReportPicture(0, "photo-b.jpg", 2));
        return report;
    }

    private Cursor item(long reportId) {
        return resolver.query(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId),
                ShaftDetailsContract.ALL_COLUMNS, null, null, null);
    }

    /** Rebuilds a report from its item cursor the way the report screen does. */
    private static ShaftReport load(Cursor data, List<ReportPicture> photos) {
        // The first row must be the report; each later row is a result when the cursor has a
        // horizontalangle column there, matched by _id to the as-found or as-corrected id, and a
        // photo when it has photoIndex. A result row matching neither id is skipped.
        assertTrue(data.moveToFirst());
        ShaftReport report = new ShaftReport(data);
        while (data.moveToNext()) {
            if (data.getColumnIndex("horizontalangle") > -1) {
                long resultId = data.getLong(data.getColumnIndex("_id"));
                if (resultId == report.getAsFoundId()) {
                    report.setResultAsFound(new ShaftMeasurementResult(data));
                } else if (resultId == report.getAsCorrectedId()) {
                    report.setResultAsCorrected(new ShaftMeasurementResult(data));
                }
            }
            if (data.getColumnIndex("photoIndex") > -1) {
                photos.add(new ReportPicture(data));
            }
        }
        return report;
    }

    private long deletedAt(String table, String where, long id) {
        // Reads deleted_at of the first row whose column equals id, past the provider's filter; 0
        // means unmarked, as the kept report's rows show. Only the id is bound; table and column
        // are joined into the SQL.
        ShaftDbHelper helper = new ShaftDbHelper(context);
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT deleted_at FROM " + table + " WHERE " + where + " = ?", new String[] {Long.toString(id)});
        assertTrue(cursor.moveToFirst());
        long deletedAt = cursor.getLong(0);
        cursor.close();
        helper.close();
        return deletedAt;
    }

    @Test
    public void storedReportComesBackFromItsUriAsOneCursor() {
        ShaftReport stored = report();
        long id = reportDBHelper.insert(stored);
        // The new id is copied onto stored, since loaded takes its id from the row.
        stored.setId(id);

        Cursor data = item(id);
        // report row, as-found, as-corrected, two photos
        assertEquals(5, data.getCount());
        List<ReportPicture> photos = new ArrayList<>();
        ShaftReport loaded = load(data, photos);
        data.close();

        assertEquals(id, loaded.getId());
        // Equal getValues maps mean every report column survived the round trip.
        assertEquals(stored.getValues(), loaded.getValues());
        // Both tolerances and the operator come from the fake report, not from report().
        assertEquals(0.00013, loaded.getMachine().getAcceptableOffsetTolerance(), 0);
        assertEquals(0.00006, loaded.getMachine().getExcellentOffsetTolerance(), 0);
        assertEquals("Alex Sample", loaded.getCompany().getOperator());
        assertEquals(((ShaftMeasurementResult) stored.getResultAsFound()).getValues(),
                ((ShaftMeasurementResult) loaded.getResultAsFound()).getValues());
        assertEquals(((ShaftMeasurementResult) stored.getResultAsCorrected()).getValues(),
                ((ShaftMeasurementResult) loaded.getResultAsCorrected()).getValues());
        assertEquals(2, photos.size());
        // Photos come back in cursor order, and index 2 survives as stored.
        assertEquals("photo-b.jpg", photos.get(1).getPhotoData());
        assertEquals(2, photos.get(1).getPhotoIndex());

        // a caller's selection on the item URI binds only its own arguments
        Cursor named = resolver.query(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id),
                ShaftDetailsContract.ALL_COLUMNS, "name = 'Test 3'", null, null);
        assertEquals(5, named.getCount());
        named.close();
    }

    @Test
    public void aPhotoDeletedOnItsOwnDoesNotComeBackWithTheReport() {
        long id = reportDBHelper.insert(report());
        // The photos table is searched by report id and index 2 to find photo-b's _id.
        Cursor photo = resolver.query(ReportsProvider.PHOTOS_URI, null, "reportId = ? AND photoIndex = ?",
                new String[] {Long.toString(id), "2"}, null);
        assertTrue(photo.moveToFirst());
        resolver.delete(ContentUris.withAppendedId(ReportsProvider.PHOTOS_URI, photo.getLong(photo.getColumnIndex("_id"))), null, null);
        photo.close();

        List<ReportPicture> photos = new ArrayList<>();
        load(item(id), photos);
        // Only photo-a is left among the report's rows.
        assertEquals(1, photos.size());
        assertEquals("photo-a.jpg", photos.get(0).getPhotoData());
    }

    @Test
    public void deletingAReportMarksOnlyItsResultsAndPhotos() {
        ShaftReport kept = report();
        long keptId = reportDBHelper.insert(kept);
        // Both reports come from the same fixture, so only their ids tell them apart.
        ShaftReport deleted = report();
        long deletedId = reportDBHelper.insert(deleted);

        // The deleted_at reads below show this delete marks rows rather than removing them.
        reportDBHelper.delete(deletedId);

        Cursor list = resolver.query(ReportsProvider.REPORTS_URI, ShaftDetailsContract.ALL_COLUMNS, null, null, null);
        assertEquals(1, list.getCount());
        list.moveToFirst();
        assertEquals(keptId, list.getLong(list.getColumnIndex("_id")));
        list.close();
        Cursor gone = item(deletedId);
        assertFalse(gone.moveToFirst());
        gone.close();

        assertTrue(deletedAt("measurement_details", "_id", deletedId) > 0);
        assertTrue(deletedAt("measurement_result", "_id", deleted.getAsFoundId()) > 0);
        assertTrue(deletedAt("measurement_result", "_id", deleted.getAsCorrectedId()) > 0);
        // Only the first photo row with this reportId is read.
        assertTrue(deletedAt("photos", "reportId", deletedId) > 0);
        assertEquals(0, deletedAt("measurement_result", "_id", kept.getAsFoundId()));
        assertEquals(0, deletedAt("photos", "reportId", keptId));
        // a result's item URI gives that result alone, and none once it is deleted
        assertEquals(1, resolver.query(ContentUris.withAppendedId(ReportsProvider.MEASUREMENTS_URI, kept.getAsFoundId()), null, null, null, null).getCount());
        assertEquals(0, resolver.query(ContentUris.withAppendedId(ReportsProvider.MEASUREMENTS_URI, deleted.getAsFoundId()), null, null, null, null).getCount());

        // the ordinary delete, with no selection, marks the results of the URI's report
        ShaftReport other = report();
        long otherId = reportDBHelper.insert(other);
        resolver.delete(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, otherId), null, null);
        assertTrue(deletedAt("measurement_result", "_id", other.getAsCorrectedId()) > 0);
        assertEquals(0, deletedAt("measurement_result", "_id", kept.getAsCorrectedId()));
    }

    @Test
    public void updateStoresANewCorrectedResultAndPhotoAndMarkReadClearsUnread() {
        // A bare report with only an as-found result and one photo, so its as-corrected id stays 0
        // until update.
        ShaftReport report = new ShaftReport();
        report.setResultAsFound(result(0.0004));
        report.getExtraPhotos().add(new ReportPicture(0, "photo-a.jpg", 0));
        report.setId(reportDBHelper.insert(report));
        assertEquals(0, report.getAsCorrectedId());
        Cursor unread = item(report.getId());
        unread.moveToFirst();
        // A freshly inserted report reads unread as 1.
        assertEquals(1, unread.getInt(unread.getColumnIndex("unread")));
        unread.close();

        report.setResultAsCorrected(result(0.00002));
        report.setSerialDeviceUnitM("20001");
        report.getExtraPhotos().add(new ReportPicture(0, "photo-b.jpg", 1));
        // update must store the new corrected result, the serial and photo index 1; markReportRead
        // then sets unread to 0.
        reportDBHelper.update(report);
        reportDBHelper.markReportRead(report.getId());

        Cursor data = item(report.getId());
        List<ReportPicture> photos = new ArrayList<>();
        ShaftReport loaded = load(data, photos);
        data.close();
        assertEquals(2, photos.size());
        assertEquals("photo-b.jpg", photos.get(1).getPhotoData());
        // update writes the new corrected result's id back onto report.
        assertTrue(report.getAsCorrectedId() > 0);
        assertEquals("20001", loaded.getSerialDeviceUnitM());
        assertEquals(0.00002, ((ShaftMeasurementResult) loaded.getResultAsCorrected()).getHorizontalOffset(), 0);
        // A fresh query reads the report row as it is after markReportRead.
        Cursor row = item(report.getId());
        row.moveToFirst();
        assertEquals(0, row.getInt(row.getColumnIndex("unread")));
        assertFalse(row.isNull(row.getColumnIndex("updated_at")));
        row.close();
    }
}
