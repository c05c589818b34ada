/*
 * Lists five rpm classes, with the caller's current class checked. Each row shows the class's
 * angle tolerance times 100 and its offset tolerance times 1000. A tap on row i uses index i in
 * all three parallel arrays, so SPEEDS, ANGLE_TOLERANCES and OFFSET_TOLERANCES must keep the same
 * length and order. The choice goes back to the caller of startActivityForResult. When a machine
 * uuid was passed, the choice is first written to that machine's row through the content resolver.
 */
package com.soltador.common.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;

import java.util.Arrays;

/**
 * Offers the rpm classes with their acceptable angle and offset tolerances. Choosing one answers
 * "index", "speed", "ang_err", "offset_err" and the given "coupling"; with a machine uuid the
 * choice is also written to that machine's library row.
 */
public class EditTolerancesActivity extends AppCompatActivity {

    /**
     * Row i is built from entry i of each array. For example, row 1 is 1000-2000 with an angle
     * tolerance of 0.0008 and an offset tolerance of 0.0001.
     */
    static final String[] SPEEDS = {"0-1000", "1000-2000", "2000-3000", "3000-4000", "4000-6000"};
    /** Angle tolerances in mm per mm (0.0008 = 0.08 mm / 100 mm). */
    static final double[] ANGLE_TOLERANCES = {0.001, 0.0008, 0.0007, 0.0006, 0.0005};
    /** Offset tolerances in metres (0.0001 = 0.10 mm). */
    static final double[] OFFSET_TOLERANCES = {0.00013, 0.0001, 0.00007, 0.00005, 0.00003};

    /**
     * A null machineUuid means the choice is only returned and not stored.
     */
    public static void startActivityForResult(AppCompatActivity activity, View view, String rpm,
            int coupling, int requestCode, String machineUuid) {
        Intent intent = new Intent(activity, EditTolerancesActivity.class);
        intent.putExtra("speed", rpm);
        intent.putExtra("coupling", coupling);
        intent.putExtra("machine_uuid", machineUuid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ToleranceTitleKey);

        String[] rows = new String[SPEEDS.length];
        for (int i = 0; i < SPEEDS.length; i++) {
            // Converts the values to per-100 mm angle and millimetre offset for display. Index 4
            // shows about 0.0005 × 100 = 0.05 and 0.00003 × 1000 = 0.03.
            rows[i] = getString(R.string.ToleranceRowKey, SPEEDS[i], ANGLE_TOLERANCES[i] * 100, OFFSET_TOLERANCES[i] * 1000);
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        // The preselection needs an exact match of the caller's rpm string. An unknown or missing
        // speed gives -1 and leaves no row checked.
        int current = Arrays.asList(SPEEDS).indexOf(getIntent().getStringExtra("speed"));
        if (current >= 0) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> choose(position));
        setContentView(list);
    }

    /**
     * When there is a uuid, the provider update is issued before the result is set and the screen
     * finishes.
     */
    private void choose(int index) {
        String machineUuid = getIntent().getStringExtra("machine_uuid");
        if (machineUuid != null) {
            ContentValues values = new ContentValues();
            values.put("toleranceIndex", index);
            values.put("tolerancerpm", SPEEDS[index]);
            values.put("acceptableangletolerance", ANGLE_TOLERANCES[index]);
            values.put("acceptableoffsettolerance", OFFSET_TOLERANCES[index]);
            getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), values, null, null);
        }
        Intent result = new Intent();
        result.putExtra("index", index);
        result.putExtra("speed", SPEEDS[index]);
        result.putExtra("ang_err", ANGLE_TOLERANCES[index]);
        result.putExtra("offset_err", OFFSET_TOLERANCES[index]);
        // The coupling is passed back unchanged, with 0 when it was absent, so the result carries
        // the coupling it was asked for.
        result.putExtra("coupling", getIntent().getIntExtra("coupling", 0));
        setResult(RESULT_OK, result);
        finish();
    }
}
