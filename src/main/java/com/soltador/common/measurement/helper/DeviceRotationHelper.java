package com.soltador.common.measurement.helper;

import com.soltador.calculation.CalculationUtil;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener.ToleranceState;
import com.soltador.common.measurement.state.BaseState;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes one unit's rolls (from the sensor link, or set by fixed positions as a fake roll), keeps
 * them continuous across +-PI and over the filter length, hands them on to its rotation listeners
 * and tells its tolerance listeners how the roll stands against the current state's target.
 */
public class DeviceRotationHelper {
    private static boolean sUseThirdStateException;
    private final DeviceType mType;
    private final BaseStateMachine mStateMachine;
    private final List<IDeviceRotationListener> mRotationListeners = new ArrayList<>();
    private final List<IToleranceLimitListener> mToleranceListeners = new ArrayList<>();
    private final ReadingFilter mFilter = new ReadingFilter();
    private float mRoll = Float.NaN;
    private float mFakeRoll;
    private ToleranceState mToleranceState;

    public DeviceRotationHelper(DeviceType type, BaseStateMachine stateMachine) {
        mType = type;
        mStateMachine = stateMachine;
    }

    /**
     * From now on the third position of a series is held to the deviance its state was given rather
     * than to the default one.
     */
    public static void setUseThirdStateException() {
        sUseThirdStateException = true;
    }

    /**
     * How far a roll may lie from the state's target.
     */
    public static float getAcceptableDeviance(IMeasureState state) {
        boolean third = state.getId() == 4 || state.getId() == 7;
        if (state instanceof BaseState && (sUseThirdStateException || !third)) {
            return ((BaseState) state).getAcceptableDeviance();
        }
        return BaseState.DEFAULT_ACCEPTABLE_DEVIANCE;
    }

    public void addRotationListener(IDeviceRotationListener listener) {
        if (!mRotationListeners.contains(listener)) {
            mRotationListeners.add(listener);
        }
    }

    public void addToleranceListener(IToleranceLimitListener listener) {
        if (!mToleranceListeners.contains(listener)) {
            mToleranceListeners.add(listener);
        }
    }

    public void setFilterLength(int filterLength) {
        mFilter.setLength(filterLength);
    }

    /**
     * The latest roll, continuous with the ones before.
     */
    public float getMeasuredRoll() {
        return mRoll;
    }

    /**
     * The roll that the next reading continues from, as restored from a saved screen.
     */
    public void setPreviousRoll(float roll) {
        mRoll = roll;
    }

    /**
     * The roll averaged over the filter length, NaN before the first reading.
     */
    public float getAverageRoll() {
        return (float) mFilter.average();
    }

    public float getFakeRoll() {
        return mFakeRoll;
    }

    /**
     * A roll set instead of measured, where fixed positions stand for the inclinometer.
     */
    public void setFakeRoll(float roll) {
        mFakeRoll = roll;
        onRoll(roll);
    }

    /**
     * A reading of the unit's roll in radians, 0 at the top.
     */
    public void onRoll(float roll) {
        mRoll = Float.isNaN(mRoll) ? roll : mRoll + (float) CalculationUtil.wrapAngle(roll - mRoll);
        mFilter.add(mRoll);
        float average = getAverageRoll();
        IMeasureState state = mStateMachine.getCurrentState();
        float difference = state == null ? Float.NaN : (float) CalculationUtil.wrapAngle(average - state.getTargetRoll());
        for (IDeviceRotationListener listener : new ArrayList<>(mRotationListeners)) {
            listener.onRotationFeedbackValue(mType, -mRoll, -average);
            listener.onRotationMeasurementValue(mType, average, difference);
        }
        ToleranceState toleranceState = getToleranceState(state, difference);
        if (toleranceState != mToleranceState) {
            mToleranceState = toleranceState;
            for (IToleranceLimitListener listener : new ArrayList<>(mToleranceListeners)) {
                listener.onToleranceLimitReached(DeviceRotationHelper.class, mType, toleranceState);
            }
        }
    }

    /**
     * Within a quarter of the acceptable deviance the roll is excellent; without a target it always is.
     */
    private static ToleranceState getToleranceState(IMeasureState state, float difference) {
        if (Float.isNaN(difference)) {
            return ToleranceState.EXCELLENT;
        }
        float deviance = getAcceptableDeviance(state);
        if (Math.abs(difference) <= deviance / 4f) {
            return ToleranceState.EXCELLENT;
        }
        if (Math.abs(difference) <= deviance) {
            return difference > 0 ? ToleranceState.ACCEPTABLE_POS : ToleranceState.ACCEPTABLE_NEG;
        }
        return difference > 0 ? ToleranceState.WRONG_POS : ToleranceState.WRONG_NEG;
    }
}
