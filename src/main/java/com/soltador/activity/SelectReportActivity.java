package com.soltador.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.contract.ShaftResultContract;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the hot/cold calculator choose one of the stored reports that have an as-found result. It
 * answers the report's id, name, date, thumbnail path and as-found result.
 */
public class SelectReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SelectReportTitleKey);
        final List<ShaftReport> reports = new ArrayList<>();
        final List<String> thumbnails = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(ReportsProvider.REPORTS_URI, null,
                "resultasfound IS NOT NULL", null, "_id DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ShaftReport report = new ShaftReport(cursor);
                reports.add(report);
                thumbnails.add(cursor.getString(cursor.getColumnIndex("thumbnail")));
                labels.add(report.getDate() == null ? name(report)
                        : name(report) + " (" + DateFormat.getDateFormat(this).format(report.getDate()) + ")");
            }
        }
        if (reports.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.SelectReportEmptyKey);
            setContentView(empty);
            return;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> select(reports.get(position), thumbnails.get(position)));
        setContentView(list);
    }

    private void select(ShaftReport report, String thumbnail) {
        Intent data = new Intent()
                .putExtra("DATA_REPORT_ID", report.getId())
                .putExtra("DATA_NAME", name(report))
                .putExtra("DATA_DATE", report.getDate())
                .putExtra("DATA_THUMBNAIL", thumbnail);
        try (Cursor cursor = getContentResolver().query(ReportsProvider.MEASUREMENTS_URI, ShaftResultContract.ALL_COLUMNS,
                "_id = ?", new String[]{Long.toString(report.getAsFoundId())}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                data.putExtra("DATA_RESULT_AS_FOUND", new ShaftMeasurementResult(cursor));
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** The report's name; a report stored by a measurement has none and goes by its machine id, as in the grid. */
    private static String name(ShaftReport report) {
        return TextUtils.isEmpty(report.getName()) ? report.getMachine().getMachineId() : report.getName();
    }
}
