/*
 * Hosts a module's report edit form in R.id.container, added once under a fixed tag so that a
 * re-created activity keeps the form the fragment manager restored. The save item in the options
 * menu finds that tagged form, calls saveReport, answers RESULT_OK and closes. The up arrow closes
 * without setting a result here.
 */
package com.soltador.common.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonEditReportFragment;

/**
 * Hosts the edit form of the report given by the EXTRA_REPORT_ID extra. Save writes the report
 * and answers RESULT_OK; up leaves it unchanged.
 */
public abstract class CommonEditReportActivity extends AppCompatActivity {

    private static final String FRAGMENT_TAG = "EditReportFragment";

    /** The module's edit form for the report. */
    protected abstract CommonEditReportFragment getEditReportFragment(long reportId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.EditReportKey);
        // After a re-creation the fragment manager restores the form by itself, and adding it
        // again would stack a second form over it. A missing EXTRA_REPORT_ID passes id 0 to the
        // subclass.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, getEditReportFragment(getIntent().getLongExtra("EXTRA_REPORT_ID", 0)), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save relies on the tagged form that onCreate added, and the result is set only after
        // saveReport returns.
        if (item.getItemId() == R.id.action_save_report) {
            ((CommonEditReportFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).saveReport();
            setResult(RESULT_OK);
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
