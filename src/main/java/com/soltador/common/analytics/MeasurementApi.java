package com.soltador.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * Analytics of a measurement: its start, the reports it creates and its adjustments. Events go to
 * FirebaseAnalytics. The times and counters are also kept in the preferences, where the
 * measurement screen reads them for its report events: the start time, the as-found and
 * as-corrected counts, and the times (ms since the start, or spent adjusting) of each step.
 */
public class MeasurementApi {

    public enum MeasurementType {
        AS_FOUND,
        AS_CORRECTED
    }

    public enum AdjustmentType {
        VERTICAL,
        HORIZONTAL
    }

    private final Context mContext;
    private AdjustmentType mAdjustment;
    private long mAdjustmentStart;

    public MeasurementApi(Context context) {
        mContext = context;
    }

    public void sendStart(MeasuringUnit unit, FirebaseAnalytics firebaseAnalytics, Bundle bundle) {
        prefs().edit().putLong("MeasurementStartTimeKey", System.currentTimeMillis()).apply();
        bundle.putString("unit", unitName(unit));
        firebaseAnalytics.logEvent("measurement_start", bundle);
    }

    public void sendCreatedReport(MeasurementType type, MeasuringUnit unit, boolean withinTolerance) {
        SharedPreferences prefs = prefs();
        String prefix = type == MeasurementType.AS_FOUND ? "AsFound" : "AsCorrected";
        prefs.edit()
                .putInt(prefix + "CountKey", prefs.getInt(prefix + "CountKey", 0) + 1)
                .putLong(prefix + "TimeKey", System.currentTimeMillis() - prefs.getLong("MeasurementStartTimeKey", 0))
                .apply();
        Bundle bundle = event(unit);
        bundle.putString("measurement_type", type.name());
        bundle.putBoolean("values_uses_tolerance", withinTolerance);
        log("report_created", bundle);
    }

    /**
     * Starting the horizontal adjustment ends a running vertical one.
     */
    public void sendStartedAdjustment(AdjustmentType type, MeasuringUnit unit) {
        if (mAdjustment != null && mAdjustment != type) {
            storeAdjustmentTime();
        }
        mAdjustment = type;
        mAdjustmentStart = System.currentTimeMillis();
        Bundle bundle = event(unit);
        bundle.putString("adjustment_type", type.name());
        log("adjustment_started", bundle);
    }

    public void sendFinishedAdjustment(AdjustmentType type, MeasuringUnit unit) {
        if (mAdjustment == type) {
            storeAdjustmentTime();
        }
        mAdjustment = null;
        Bundle bundle = event(unit);
        bundle.putString("adjustment_type", type.name());
        log("adjustment_finished", bundle);
    }

    private void storeAdjustmentTime() {
        String key = mAdjustment == AdjustmentType.VERTICAL ? "VerticalAdjustTimeKey" : "HorizontalAdjustTimeKey";
        prefs().edit().putLong(key, System.currentTimeMillis() - mAdjustmentStart).apply();
    }

    private Bundle event(MeasuringUnit unit) {
        Bundle bundle = new Bundle();
        bundle.putString("unit", unitName(unit));
        return bundle;
    }

    private void log(String event, Bundle bundle) {
        FirebaseAnalytics.getInstance(mContext).logEvent(event, bundle);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private static String unitName(MeasuringUnit unit) {
        return unit == null ? "none" : unit.getName();
    }
}
