package com.soltador.common.activity;

import android.content.Intent;
import android.os.RemoteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltador.common.analytics.Analytics;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;
import com.soltador.common.measurement.MeasurementManager;
import com.soltador.common.measurement.ShaftWarning;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.service.ConnectionListener;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorService;
import com.soltador.objects.CommonReport;
import com.soltador.objects.IMeasurementResult;
import com.soltador.objects.Machine;
import com.soltador.shaftalignment.persistence.helper.ReportDBHelper;

import java.util.Collections;

/**
 * Base of the measurement screen. It holds the two measuring units and demo mode, the sensor link
 * with its connection to the units, the sensor status panel and the measurement warning, the
 * toolbar, and the saving of the ongoing report when the screen is left.
 * <p>
 * Finishing the measurement, or leaving the screen, saves the ongoing report once it has a result
 * (inserted the first time, updated after). A finished measurement also leaves the report as JSON
 * under "myobject" (field "machine") for the grid, returns RESULT_OK and stops being the ongoing
 * one. An unfinished one keeps its state for {@link #getResumeState()}.
 */
public abstract class BaseSensorActivity<M extends Machine, R extends CommonReport> extends AppCompatActivity
        implements IMeasureStateListener {

    private static final String TAG_SENSOR_STATUS = "sensor_status";
    private static Bundle sResumeState;
    /**
     * The grid reads the report back with a plain Gson, which can not make the results (their type
     * is an interface): they are left out, and stay in the database under the report's result ids.
     */
    private static final Gson REPORT_GSON = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return field.getDeclaredClass() == IMeasurementResult.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }).create();

    protected MeasurementManager mMeasurementManager;
    protected AbstractSensorStatusFragment mSensorStatusFragment;
    protected ShaftWarning mShaftWarning;
    private MeasuringUnit mUnitM;
    private MeasuringUnit mUnitS;
    private boolean mDemoMode;
    private boolean mKeepConnection;
    private boolean mMeasurementDone;
    private ReportDBHelper mReportDBHelper;
    private Analytics mAnalytics;

    /**
     * A connected unit becomes the measurement's unit of its type; the warning tells of lost ones.
     */
    private final ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void onNewDevice(MeasuringUnit unit) {
            if (unit.getDeviceType() == DeviceType.STATIONARY) {
                mUnitS = unit;
                MeasuringUnitManager.setStationary(unit);
            } else {
                mUnitM = unit;
                MeasuringUnitManager.setMovable(unit);
            }
        }

        @Override
        public void onConnectionLost(MeasuringUnit unit) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShaftWarning = new ShaftWarning();
        mSensorStatusFragment = (AbstractSensorStatusFragment) getSupportFragmentManager().findFragmentByTag(TAG_SENSOR_STATUS);
        if (mSensorStatusFragment == null) {
            mSensorStatusFragment = instantiateSensorStatusFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKeepConnection = false;
        connectToMeasuringUnits(mUnitM, mUnitS);
        registerListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
        if (isFinishing() && !mMeasurementDone) {
            saveOngoingMeasurement();
        }
    }

    /**
     * The units stay connected while this screen opens another one of its own, or turns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!mKeepConnection && !isChangingConfigurations()) {
            disconnectFromMeasuringUnits();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        storeSavedState(outState);
    }

    @SuppressWarnings("unchecked")
    private void saveOngoingMeasurement() {
        TksaApplication app = (TksaApplication) getApplication();
        R report = (R) app.getOngoingMeasurement();
        if (report == null) {
            return;
        }
        if (report.shouldWeModifyDb()) {
            if (report.shouldWeUseInsert()) {
                insertNewReport(report);
            } else {
                updateOldReport(report);
            }
        }
        if (mMeasurementDone) {
            sResumeState = null;
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("myobject", REPORT_GSON.toJson(Collections.singletonMap("machine", report)))
                    .apply();
            setResult(RESULT_OK, new Intent().putExtra("report_id", report.getId()));
            app.setMeasurement(null);
        } else {
            sResumeState = new Bundle();
            storeSavedState(sResumeState);
        }
    }

    /**
     * The saved state of the measurement left unfinished, to start the screen with as extras;
     * null once it is finished.
     */
    public static Bundle getResumeState() {
        return sResumeState;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewMeasurementState(IMeasureState newState) {
        // The subclass reacts per state.
    }

    public abstract void insertNewReport(R report);

    protected abstract void updateOldReport(R report);

    protected abstract void storeSavedState(Bundle outState);

    protected abstract void registerListeners();

    protected abstract void unregisterListeners();

    protected abstract AbstractSensorStatusFragment instantiateSensorStatusFragment();

    public abstract void onSensorStatusOpened();

    public abstract void onSensorStatusClosed();

    protected void openSensorStatus() {
        if (!mSensorStatusFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.soltador.common.R.id.sensor_status_container, mSensorStatusFragment, TAG_SENSOR_STATUS)
                    .commitAllowingStateLoss();
            onSensorStatusOpened();
        }
    }

    public void closeSensorStatus() {
        FragmentManager fm = getSupportFragmentManager();
        if (mSensorStatusFragment.isAdded()) {
            fm.beginTransaction().remove(mSensorStatusFragment).commitAllowingStateLoss();
            onSensorStatusClosed();
        }
    }

    protected void setupToolbar(boolean showBack) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    protected void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    protected void setToolbarSubTitle(String subTitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subTitle);
        }
    }

    protected void setRightAction(String text, View.OnClickListener listener) {
        TextView action = findViewById(com.soltador.common.R.id.right_action);
        action.setText(text);
        action.setOnClickListener(listener);
    }

    /**
     * A unit the link can not connect (not switched on) stays unconnected; the sensor status shows
     * it.
     */
    protected void connectToMeasuringUnits(MeasuringUnit unitM, MeasuringUnit unitS) {
        for (MeasuringUnit unit : new MeasuringUnit[]{unitM, unitS}) {
            try {
                if (unit != null) {
                    getSensorService().connect(unit);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void disconnectFromMeasuringUnits() {
        for (MeasuringUnit unit : new MeasuringUnit[]{mUnitM, mUnitS}) {
            if (unit != null) {
                getSensorService().disconnect(unit);
            }
        }
    }

    /**
     * The link switches a unit's laser on with its connection and off with its disconnection.
     */
    protected void controlMeasuringUnitLaser(MeasuringUnit unitM, MeasuringUnit unitS, boolean on) {
        if (on) {
            connectToMeasuringUnits(unitM, unitS);
        } else {
            disconnectFromMeasuringUnits();
        }
    }

    /**
     * Keeps the units connected while the next screen of this one shows.
     */
    protected void setKeepConnection() {
        mKeepConnection = true;
    }

    /**
     * A finished measurement is saved at once, so that the screen finishes with its result.
     */
    protected void setMeasurementDone(boolean done) {
        mMeasurementDone = done;
        if (done) {
            saveOngoingMeasurement();
        }
    }

    protected SensorService getSensorService() {
        return SensorService.getInstance();
    }

    protected ConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    protected Analytics getAnalytics() {
        if (mAnalytics == null) {
            mAnalytics = new Analytics(this);
        }
        return mAnalytics;
    }

    protected ReportDBHelper getReportDBHelper() {
        return mReportDBHelper;
    }

    protected void setReportDBHelper(ReportDBHelper reportDBHelper) {
        mReportDBHelper = reportDBHelper;
    }

    public MeasuringUnit getUnitM() {
        return mUnitM;
    }

    public MeasuringUnit getUnitS() {
        return mUnitS;
    }

    protected void setUnitM(MeasuringUnit unit) {
        mUnitM = unit;
    }

    protected void setUnitS(MeasuringUnit unit) {
        mUnitS = unit;
    }

    public boolean isDemoMode() {
        return mDemoMode;
    }

    protected void setDemoMode(boolean demoMode) {
        mDemoMode = demoMode;
    }
}
