/*
 * Caches the last battery percentage and detector spot position per unit in arrays indexed by
 * DeviceType ordinal. The battery stub and the distance callback fill these caches. Each new
 * value, and every tolerance-limit callback, rebuilds both units' texts from the caches, the
 * host's selected units and the units SensorService reports as connected. refresh does nothing
 * until the view exists and the host is a BaseSensorActivity, so onViewCreated calls it to show
 * values received earlier. Rotation callbacks are ignored.
 */
package com.soltador.common.fragment.sensorstatus;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.activity.BaseSensorActivity;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measurement.listener.IDistanceListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.BatteryListener;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorService;
import com.soltador.utilities.ValueFormatter;

/**
 * Sensor status panel: for each unit its name and serial, whether it is connected, its battery
 * and where the laser spot falls on its detector. The subclass gives the layout, with a text per
 * unit and a close button.
 */
public abstract class AbstractSensorStatusFragment extends Fragment
        implements IDeviceRotationListener, IDistanceListener, IToleranceLimitListener {

    /**
     * Slot per ordinal of STATIONARY and MOVABLE; -1 means no level received yet, and the battery
     * line is left out until one arrives.
     */
    private final int[] mBattery = {-1, -1};
    /**
     * NaN means no spot on that detector, shown with the no-laser text instead of an offset.
     */
    private final double[] mPosition = {Double.NaN, Double.NaN};

    /**
     * Handed out by getBatteryStub so the caller can register it wherever battery levels are
     * reported.
     */
    private final BatteryListener mBatteryStub = new BatteryListener() {
        @Override
        public void onBatteryLevel(DeviceType type, int percent) {
            mBattery[type.ordinal()] = percent;
            refresh();
        }
    };

    public BatteryListener getBatteryStub() {
        return mBatteryStub;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The close button leaves the closing to the host activity.
        view.findViewById(R.id.sensor_status_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseSensorActivity) getActivity()).closeSensorStatus();
            }
        });
        // Shows values that arrived before the view existed.
        refresh();
    }

    @Override
    public void onDistanceValue(DeviceType type, double position) {
        mPosition[type.ordinal()] = position;
        refresh();
    }

    /**
     * The measurement warning reports connection changes among others.
     */
    @Override
    public void onToleranceLimitReached(Class sender, DeviceType type, ToleranceState state) {
        // The sender and state are not used; refresh re-reads the connection state itself.
        refresh();
    }

    @Override
    public void onRotationFeedbackValue(DeviceType type, float x, float z) {
    }

    @Override
    public void onRotationMeasurementValue(DeviceType type, float angle, float tolerance) {
    }

    private void refresh() {
        View view = getView();
        // Callbacks can come before the view is created or after it is gone; they are then
        // skipped, while the caches still keep the values.
        if (view == null || !(getActivity() instanceof BaseSensorActivity)) {
            return;
        }
        BaseSensorActivity activity = (BaseSensorActivity) getActivity();
        show(view.findViewById(R.id.sensor_status_s), DeviceType.STATIONARY, activity.getUnitS(), activity.isDemoMode());
        show(view.findViewById(R.id.sensor_status_m), DeviceType.MOVABLE, activity.getUnitM(), activity.isDemoMode());
    }

    private void show(TextView text, DeviceType type, MeasuringUnit unit, boolean demo) {
        int i = type.ordinal();
        MeasuringUnit connected = SensorService.getInstance().getConnectedUnit(type);
        StringBuilder sb = new StringBuilder(getString(type == DeviceType.STATIONARY
                ? R.string.SelectDeviceStationaryKey : R.string.SelectDeviceMovableKey));
        if (unit != null) {
            sb.append(": ").append(unit.getName()).append(", ").append(unit.getSerialNo());
        }
        // Connected in demo mode, or when the selected unit's serial equals the serial of the unit
        // the service reports as connected for this type. For example, selected "A1" and connected
        // "A1" shows connected; no connected unit, or no selected unit, shows disconnected.
        sb.append('\n').append(getString(demo || (unit != null && connected != null && unit.getSerialNo().equals(connected.getSerialNo()))
                ? R.string.SensorConnectedKey : R.string.SensorDisconnectedKey));
        // The line only appears once a level of zero or more has been received.
        if (mBattery[i] >= 0) {
            sb.append('\n').append(getString(R.string.SensorBatteryKey, mBattery[i]));
        }
        // The spot position is formatted like an offset value.
        sb.append('\n').append(getString(R.string.SensorDetectorKey, Double.isNaN(mPosition[i])
                ? getString(R.string.SensorNoLaserKey) : ValueFormatter.getInstance(getActivity()).fromOffsetValue(mPosition[i], true)));
        text.setText(sb);
    }
}
