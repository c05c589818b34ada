/*
 * Registers itself on each unit's distance helper. The first reading of each device type goes into
 * a set, and once every type has sent, the change listeners are told. A save needs the base
 * class's roll check to pass and both averaged spot positions to be numbers. The positions are
 * then stored at the calculation's current measure state and passed, with the saved roll, to the
 * calculation.
 */
package com.soltador.common.measurement;

import android.content.Context;

import com.soltador.calculation.Calculation;
import com.soltador.common.measurement.listener.IDistanceListener;
import com.soltador.common.service.DeviceType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A measurement by the two laser units: each saved position also keeps the spot positions on both
 * detectors, averaged over the filter length, and hands them to the calculation.
 */
public abstract class LaserMeasurementManager extends MeasurementManager implements IDistanceListener {

    /**
     * Fired at most once per manager, at the reading that completes the set of sending types.
     */
    public interface ChangeListener {
        /**
         * Both units send readings.
         */
        void onDevicesConnected();
    }

    /**
     * Indexed by the calculation's measure state, so that state must stay below
     * Calculation.POSITIONS.
     */
    private final double[] mMeasuredStationaryPos = new double[Calculation.POSITIONS];
    private final double[] mMeasuredMovablePos = new double[Calculation.POSITIONS];
    private final List<ChangeListener> mChangeListeners = new ArrayList<>();
    private final Set<DeviceType> mSending = EnumSet.noneOf(DeviceType.class);

    protected LaserMeasurementManager(Context context) {
        super(context);
        for (DeviceType type : DeviceType.values()) {
            getDeviceDistanceHelper(type).addListener(this);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        mChangeListeners.add(listener);
    }

    @Override
    public void onDistanceValue(DeviceType type, double position) {
        // add returns false for a type already seen, and the set is never cleared, so this is true
        // only for the reading that completes the set.
        if (mSending.add(type) && mSending.size() == DeviceType.values().length) {
            // Iterating over a copy lets a listener add listeners during the notification.
            for (ChangeListener listener : new ArrayList<>(mChangeListeners)) {
                listener.onDevicesConnected();
            }
        }
    }

    /**
     * Without a spot on both detectors nothing is saved.
     */
    @Override
    public boolean saveMeasuredValues() {
        double stationary = getCurrentPosition(DeviceType.STATIONARY);
        double movable = getCurrentPosition(DeviceType.MOVABLE);
        // The NaN checks run before the super call, so a missing spot leaves mAverageRoll
        // unchanged.
        if (Double.isNaN(stationary) || Double.isNaN(movable) || !super.saveMeasuredValues()) {
            return false;
        }
        int position = mCalculations.getMeasureState();
        setMeasuredStationaryPos(position, stationary);
        setMeasuredMovablePos(position, movable);
        // mAverageRoll was just set by the super call in the check above.
        mCalculations.setValuesForSC(stationary, movable, mAverageRoll);
        return true;
    }

    public double getMeasuredStationaryPos(int position) {
        return mMeasuredStationaryPos[position];
    }

    public void setMeasuredStationaryPos(int position, double value) {
        mMeasuredStationaryPos[position] = value;
    }

    public double getMeasuredMovablePos(int position) {
        return mMeasuredMovablePos[position];
    }

    public void setMeasuredMovablePos(int position, double value) {
        mMeasuredMovablePos[position] = value;
    }
}
