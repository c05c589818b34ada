/*
 * Keeps three warning flags per unit in arrays indexed by DeviceType ordinal. The battery stub,
 * the connection listener and onDistanceValue each set one flag and then call update. update works
 * out the state for that one unit and tells the listeners only when it differs from the last state
 * sent. The rotation and measure-state callbacks do nothing. The roll state of a unit never
 * reaches this class.
 */
package com.soltador.common.measurement;

import android.os.RemoteException;

import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measurement.listener.IDistanceListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener.ToleranceState;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.BatteryListener;
import com.soltador.common.service.ConnectionListener;
import com.soltador.common.service.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches both units for what keeps them from measuring and tells its listeners per unit, with
 * itself as the sender: WRONG_NEG while a unit is not connected or no laser spot falls on its
 * detector, ACCEPTABLE_NEG while its battery is low, else EXCELLENT. Demo mode has no warnings.
 * The roll against its target is DeviceRotationHelper's to judge.
 */
public class ShaftWarning implements IDeviceRotationListener, IMeasureStateListener, IDistanceListener {

    /** Battery percent below which a unit is warned of. */
    public static final int LOW_BATTERY = 10;

    /**
     * addListener skips a listener that is already present (by equals), so each listener hears a
     * change once.
     */
    private final List<IToleranceLimitListener> mListeners = new ArrayList<>();
    /**
     * Every flag starts false, so a unit counts as connected, lit and charged until a callback
     * reports otherwise.
     */
    private final boolean[] mDisconnected = new boolean[DeviceType.values().length];
    private final boolean[] mNoLaser = new boolean[DeviceType.values().length];
    private final boolean[] mBatteryLow = new boolean[DeviceType.values().length];
    /**
     * Holds the last state sent per unit. It starts null, so the first update of each unit always
     * notifies, even for EXCELLENT.
     */
    private final ToleranceState[] mStates = new ToleranceState[DeviceType.values().length];
    private boolean mDemoMode;

    private final BatteryListener mBatteryStub = new BatteryListener() {
        @Override
        public void onBatteryLevel(DeviceType type, int percent) {
            // The comparison is strict: 9 percent sets the flag, 10 percent clears it.
            mBatteryLow[type.ordinal()] = percent < LOW_BATTERY;
            update(type);
        }
    };

    private final ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void onNewDevice(MeasuringUnit unit) throws RemoteException {
            // The flag is indexed by the unit's type, so a new unit of the same type replaces the
            // old one's entry.
            mDisconnected[unit.getDeviceType().ordinal()] = false;
            update(unit.getDeviceType());
        }

        @Override
        public void onConnectionLost(MeasuringUnit unit) throws RemoteException {
            mDisconnected[unit.getDeviceType().ordinal()] = true;
            update(unit.getDeviceType());
        }
    };

    public void addListener(IToleranceLimitListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(IToleranceLimitListener listener) {
        mListeners.remove(listener);
    }

    public BatteryListener getBatteryStub() {
        return mBatteryStub;
    }

    public ConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    /**
     * Each type is re-evaluated at once, so listeners hear the switch without waiting for a
     * reading. For example, a disconnected unit turns from WRONG_NEG to EXCELLENT when demo mode
     * comes on.
     */
    public void setDemoMode(boolean demoMode) {
        mDemoMode = demoMode;
        for (DeviceType type : DeviceType.values()) {
            update(type);
        }
    }

    @Override
    public void onDistanceValue(DeviceType type, double position) {
        // Only NaN means no spot. Any number, including 0 at the centre, clears the flag.
        mNoLaser[type.ordinal()] = Double.isNaN(position);
        update(type);
    }

    @Override
    public void onRotationFeedbackValue(DeviceType type, float x, float z) {
    }

    @Override
    public void onRotationMeasurementValue(DeviceType type, float angle, float tolerance) {
    }

    @Override
    public void onNewMeasurementState(IMeasureState newState) {
    }

    /**
     * The order of the checks sets precedence: a lost connection or missing spot outranks a low
     * battery. A disconnected unit at 5 percent is reported WRONG_NEG, not ACCEPTABLE_NEG.
     */
    private void update(DeviceType type) {
        int i = type.ordinal();
        ToleranceState state = ToleranceState.EXCELLENT;
        if (!mDemoMode && (mDisconnected[i] || mNoLaser[i])) {
            state = ToleranceState.WRONG_NEG;
        } else if (!mDemoMode && mBatteryLow[i]) {
            state = ToleranceState.ACCEPTABLE_NEG;
        }
        // Repeated readings that give the same state send nothing, which keeps a steady stream of
        // distance values quiet.
        if (state != mStates[i]) {
            mStates[i] = state;
            // The copy lets a listener add or remove listeners inside its callback without
            // disturbing this loop.
            for (IToleranceLimitListener listener : new ArrayList<>(mListeners)) {
                listener.onToleranceLimitReached(ShaftWarning.class, type, state);
            }
        }
    }
}
