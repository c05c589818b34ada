package com.soltador.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.helper.ReportDBHelper;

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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_library) {
            onLibrarySelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * "resume_alignment" reopens the measurement screen, which resumes the ongoing measurement.
     */
    protected void resolveShortcutAction(String shortcutId) {
        if ("resume_alignment".equals(shortcutId)) {
            startActivity(new Intent().setClassName(this, "com.soltador.activity.MeasureActivity"));
        }
    }

    /**
     * Writes the report's values to its stored row.
     */
    protected void updateReport(ShaftReport report, Intent data, CommonReportFragmentHelper helper) {
        mReportDBHelper.update(report);
    }
}
