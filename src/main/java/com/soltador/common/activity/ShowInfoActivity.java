/*
 * Shows one text block per role, each with the role label above the unit's name, serial and model.
 * The text comes from the parcelable extras that startActivity puts in.
 */
package com.soltador.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * Shows the name, serial and model of both measuring units.
 */
public class ShowInfoActivity extends AppCompatActivity {

    private static final String EXTRA_UNIT_S = "unit_s";
    private static final String EXTRA_UNIT_M = "unit_m";

    public static void startActivity(Activity activity, MeasuringUnit unitS, MeasuringUnit unitM) {
        Intent intent = new Intent(activity, ShowInfoActivity.class);
        intent.putExtra(EXTRA_UNIT_S, unitS);
        intent.putExtra(EXTRA_UNIT_M, unitM);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_info);
        setTitle(R.string.MeasureInfoKey);
        show(R.id.unit_s_info, R.string.SelectDeviceStationaryKey, EXTRA_UNIT_S);
        show(R.id.unit_m_info, R.string.SelectDeviceMovableKey, EXTRA_UNIT_M);
    }

    /**
     * A missing extra, such as a null unit passed to startActivity, shows a dash under the role
     * label instead of the details.
     */
    private void show(int viewId, int roleId, String extra) {
        MeasuringUnit unit = getIntent().getParcelableExtra(extra);
        String text = getString(roleId) + "\n" + (unit == null ? "-"
                : getString(R.string.UnitInfoKey, unit.getName(), unit.getSerialNo(), unit.getModelNo()));
        ((TextView) findViewById(viewId)).setText(text);
    }
}
