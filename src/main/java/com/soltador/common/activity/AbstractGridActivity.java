package com.soltador.common.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.activity.MeasureActivity;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.helper.ReportDBHelper;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.ImageHelper;

/**
 * Report grid screen: holds the report helper, offers the machine library and resolves the
 * launcher shortcuts. The grid fragment hands its taps to the abstract callbacks.
 */
public abstract class AbstractGridActivity extends AppCompatActivity {

    private ReportDBHelper mReportDBHelper;

    public abstract void onLibrarySelected();

    public abstract void onReportSelected(boolean isRead, long reportId);

    public abstract void onDeleteReport(long reportId);

    protected ReportDBHelper getReportDBHelper() {
        return mReportDBHelper;
    }

    protected void setReportDBHelper(ReportDBHelper reportDBHelper) {
        mReportDBHelper = reportDBHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.grid, menu);
        menu.add(Menu.NONE, R.id.action_new_measurement, Menu.NONE, R.string.MeasureNewKey)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_library) {
            onLibrarySelected();
            return true;
        }
        if (item.getItemId() == R.id.action_new_measurement) {
            startNewMeasurement();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new measurement, of a new machine; the finished one comes back as request 1.
     */
    protected void startNewMeasurement() {
        TksaApplication application = (TksaApplication) getApplication();
        application.setMeasurement(null);
        application.setMachine(null);
        startActivityForResult(new Intent(this, MeasureActivity.class), 1);
    }

    /**
     * "resume_alignment" reopens the measurement screen with the state it was left in, which
     * resumes the ongoing measurement.
     */
    protected void resolveShortcutAction(String shortcutId) {
        if ("resume_alignment".equals(shortcutId)) {
            Intent intent = new Intent(this, MeasureActivity.class);
            if (BaseSensorActivity.getResumeState() != null) {
                intent.putExtras(BaseSensorActivity.getResumeState());
            }
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Writes the report's values to its stored row and refreshes its stored thumbnail: the top of
     * its first page, drawn with its stored results (the report comes without them).
     */
    @SuppressWarnings("unchecked")
    protected void updateReport(ShaftReport report, Intent data, CommonReportFragmentHelper helper) {
        mReportDBHelper.update(report);
        report.setResultAsFound(readResult(report.getAsFoundId()));
        report.setResultAsCorrected(readResult(report.getAsCorrectedId()));
        View page = helper.createReportView(this, report, new FrameLayout(this));
        page.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Bitmap bitmap = ImageHelper.getBitmapFromView(page);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), Math.min(bitmap.getHeight(), bitmap.getWidth() * 4 / 3));
        String path = ImageHelper.generateFullPath(this, "report_" + report.getId() + "_thumbnail.png");
        ImageHelper.storeImage(ImageHelper.scaleBitmap(bitmap, ImageHelper.getThumbnailSize()), path);
        ContentValues values = new ContentValues();
        values.put("thumbnail", path);
        getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, report.getId()), values, null, null);
    }

    private ShaftMeasurementResult readResult(long id) {
        try (Cursor cursor = getContentResolver().query(ReportsProvider.MEASUREMENTS_URI, null, "_id = ?",
                new String[]{Long.toString(id)}, null)) {
            return cursor != null && cursor.moveToFirst() ? new ShaftMeasurementResult(cursor) : null;
        }
    }
}
