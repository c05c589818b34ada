/*
 * Sorts the units reported by the SensorService instance into stationary units and all others. It
 * shows each group in a spinner, preselected by serial number, and offers OK and an optional demo
 * button. When the caller asks for the preferred units and both are found, onCreate selects them
 * at once and never builds the form. Every unit choice goes through select, which stores both
 * roles in MeasuringUnitManager and answers demo mode false. The demo button answers demo mode
 * true and stores nothing. Callers read the answer with getDemoMode.
 */
package com.soltador.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorService;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection of the two measuring units among those the sensor link offers, or of demo mode. The
 * chosen units go to MeasuringUnitManager; the result tells whether demo mode was chosen.
 */
public class SelectDeviceActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String EXTRA_DEMO_ALLOWED = "demo_allowed";
    private static final String EXTRA_USE_PREFERRED = "use_preferred";
    private static final String EXTRA_UNIT_S = "unit_s";
    private static final String EXTRA_UNIT_M = "unit_m";
    private static final String EXTRA_BOTH_UNITS = "both_units";
    private static final String EXTRA_DEMO_MODE = "demo_mode";

    /**
     * Spinner position i maps to entry i of these lists, because spinner builds the names in the
     * same order.
     */
    private final List<MeasuringUnit> mUnitsS = new ArrayList<>();
    private final List<MeasuringUnit> mUnitsM = new ArrayList<>();
    private Spinner mSpinnerS;
    private Spinner mSpinnerM;

    /**
     * @param demoAllowed       demo mode is offered
     * @param usePreferredUnits the given units are chosen at once when the link offers both
     * @param bothUnits         OK needs a unit of each kind
     */
    public static void startActivityForResult(Activity activity, View view, boolean demoAllowed, boolean usePreferredUnits,
                                              MeasuringUnit unitS, MeasuringUnit unitM, boolean bothUnits, int requestCode) {
        Intent intent = new Intent(activity, SelectDeviceActivity.class);
        intent.putExtra(EXTRA_DEMO_ALLOWED, demoAllowed);
        intent.putExtra(EXTRA_USE_PREFERRED, usePreferredUnits);
        intent.putExtra(EXTRA_UNIT_S, unitS);
        intent.putExtra(EXTRA_UNIT_M, unitM);
        intent.putExtra(EXTRA_BOTH_UNITS, bothUnits);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null bundle counts as not demo.
     */
    public static boolean getDemoMode(Bundle bundle) {
        return bundle != null && bundle.getBoolean(EXTRA_DEMO_MODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        Intent intent = getIntent();
        MeasuringUnit preferredS = intent.getParcelableExtra(EXTRA_UNIT_S);
        MeasuringUnit preferredM = intent.getParcelableExtra(EXTRA_UNIT_M);
        // Any device type other than STATIONARY goes to the movable list.
        for (MeasuringUnit unit : SensorService.getInstance().getUnits()) {
            (unit.getDeviceType() == DeviceType.STATIONARY ? mUnitsS : mUnitsM).add(unit);
        }
        int s = indexOf(mUnitsS, preferredS);
        int m = indexOf(mUnitsM, preferredM);
        // This shortcut needs both preferred units in the lists. If either is missing, the form is
        // shown with whatever was found preselected.
        if (intent.getBooleanExtra(EXTRA_USE_PREFERRED, false) && s >= 0 && m >= 0) {
            select(mUnitsS.get(s), mUnitsM.get(m));
            return;
        }
        mSpinnerS = spinner(R.id.unit_s, mUnitsS, s);
        mSpinnerM = spinner(R.id.unit_m, mUnitsM, m);
        findViewById(R.id.ok_button).setOnClickListener(this);
        View demo = findViewById(R.id.demo_button);
        demo.setOnClickListener(this);
        // When the extra is absent, demo mode is offered.
        demo.setVisibility(intent.getBooleanExtra(EXTRA_DEMO_ALLOWED, true) ? View.VISIBLE : View.GONE);
    }

    private Spinner spinner(int id, List<MeasuringUnit> units, int selected) {
        List<String> names = new ArrayList<>();
        for (MeasuringUnit unit : units) {
            names.add(unit.getName() + ", " + unit.getSerialNo());
        }
        Spinner spinner = findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // A preferred unit that is not in the list (-1) falls back to the first entry.
        spinner.setSelection(Math.max(selected, 0));
        return spinner;
    }

    private static int indexOf(List<MeasuringUnit> units, MeasuringUnit unit) {
        // A null unit ends the loop at once and gives -1.
        for (int i = 0; unit != null && i < units.size(); i++) {
            // Units match by serial number alone, so a different instance of the same device still
            // counts as found.
            if (units.get(i).getSerialNo().equals(unit.getSerialNo())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.demo_button) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEMO_MODE, true));
            finish();
            return;
        }
        // An empty list gives null for that role instead of reading its spinner.
        MeasuringUnit unitS = mUnitsS.isEmpty() ? null : mUnitsS.get(mSpinnerS.getSelectedItemPosition());
        MeasuringUnit unitM = mUnitsM.isEmpty() ? null : mUnitsM.get(mSpinnerM.getSelectedItemPosition());
        // When bothUnits is set, which is the default if the extra is absent, a missing role
        // leaves the screen open without any message. Otherwise a null unit is passed on to the
        // manager.
        if (getIntent().getBooleanExtra(EXTRA_BOTH_UNITS, true) && (unitS == null || unitM == null)) {
            return;
        }
        select(unitS, unitM);
    }

    private void select(MeasuringUnit unitS, MeasuringUnit unitM) {
        // Both roles are always overwritten, with null when a role had no unit.
        MeasuringUnitManager.setStationary(unitS);
        MeasuringUnitManager.setMovable(unitM);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEMO_MODE, false));
        finish();
    }
}
