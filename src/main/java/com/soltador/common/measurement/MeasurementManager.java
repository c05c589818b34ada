package com.soltador.common.measurement;

import android.content.Context;

import com.soltador.calculation.Calculation;
import com.soltador.calculation.CalculationUtil;
import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IShaftAlignmentCalculationsListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.objects.Machine;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a measurement: the state machine and its current state, the rotation and distance helper of
 * each unit, the calculation, and the listeners of its values.
 */
public abstract class MeasurementManager implements IMeasureStateListener {
    protected final Context mContext;
    protected final BaseStateMachine mStateMachine = new BaseStateMachine();
    protected IMeasureState mCurrentMeasureState;
    protected Calculation mCalculations;
    protected boolean mReverseMeasurement;
    /**
     * The roll of the position saved last: both units' rolls averaged over the filter length.
     */
    protected float mAverageRoll;
    private Machine mMachine;
    private final Map<DeviceType, DeviceRotationHelper> mRotationHelpers = new EnumMap<>(DeviceType.class);
    private final Map<DeviceType, DeviceDistanceHelper> mDistanceHelpers = new EnumMap<>(DeviceType.class);
    private final List<IShaftAlignmentCalculationsListener> mListeners = new ArrayList<>();

    protected MeasurementManager(Context context) {
        mContext = context;
        mStateMachine.addListener(this);
        for (DeviceType type : DeviceType.values()) {
            mRotationHelpers.put(type, new DeviceRotationHelper(type, mStateMachine));
            mDistanceHelpers.put(type, new DeviceDistanceHelper(type));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Follows every state the machine is set to.
     */
    @Override
    public void onNewMeasurementState(IMeasureState newState) {
        mCurrentMeasureState = newState;
    }

    public abstract void startMeasuring(boolean plmFormat);

    /**
     * Takes the units' roll for the current position when it lies within the state's acceptable
     * deviance of the target; otherwise, or without a target, nothing is saved.
     */
    public boolean saveMeasuredValues() {
        IMeasureState state = mCurrentMeasureState;
        float roll = getCurrentRoll();
        if (state == null || Float.isNaN(roll) || Float.isNaN(state.getTargetRoll())
                || CalculationUtil.diffAngles(roll, state.getTargetRoll()) > DeviceRotationHelper.getAcceptableDeviance(state)) {
            return false;
        }
        mAverageRoll = roll;
        return true;
    }

    /**
     * Both units' rolls averaged over the filter length and between the units, in (-PI, PI].
     */
    private float getCurrentRoll() {
        float stationary = getDeviceRotationHelper(DeviceType.STATIONARY).getAverageRoll();
        float movable = getDeviceRotationHelper(DeviceType.MOVABLE).getAverageRoll();
        return (float) CalculationUtil.wrapAngle(stationary + CalculationUtil.wrapAngle(movable - stationary) / 2);
    }

    protected double getCurrentPosition(DeviceType type) {
        return getDeviceDistanceHelper(type).getAveragePosition();
    }

    public void setFilterLength(int filterLength) {
        for (DeviceType type : DeviceType.values()) {
            getDeviceRotationHelper(type).setFilterLength(filterLength);
            getDeviceDistanceHelper(type).setFilterLength(filterLength);
        }
    }

    /**
     * Takes the machine's distances for the calculation and the feet.
     */
    public void applyMachineSettings(Machine machine) {
        mMachine = machine;
        if (machine != null) {
            mCalculations.setDistances(machine.getLengthSToC(), machine.getLengthCToM());
        }
    }

    /**
     * Hands the calculation's result to the listeners.
     */
    public void broadcastValues() {
        double[] v = getValues();
        broadcastValuesForShaftAlignment(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
    }

    public void broadcastValuesForShaftAlignment(double horizontalAngle, double horizontalOffset, double frontFootMove,
                                                 double backFootMove, double verticalAngle, double verticalOffset,
                                                 double frontFootShims, double backFootShims,
                                                 double globalHorizontalRatio, double globalVerticalRatio) {
        for (IShaftAlignmentCalculationsListener listener : new ArrayList<>(mListeners)) {
            listener.onValue(horizontalAngle, horizontalOffset, frontFootMove, backFootMove, verticalAngle,
                    verticalOffset, frontFootShims, backFootShims, globalHorizontalRatio, globalVerticalRatio);
        }
    }

    /**
     * In live vertical (14, 17) or horizontal (15) alignment, takes the latest readings as the new
     * state of that direction and hands the values to the listeners.
     */
    protected void setLiveValues() {
        IMeasureState state = mCurrentMeasureState;
        int id = state == null ? 0 : state.getId();
        double stationary = getCurrentPosition(DeviceType.STATIONARY);
        double movable = getCurrentPosition(DeviceType.MOVABLE);
        float roll = getCurrentRoll();
        if ((id != 14 && id != 15 && id != 17) || Double.isNaN(stationary) || Double.isNaN(movable) || Float.isNaN(roll)) {
            return;
        }
        mCalculations.setLiveValues(stationary, movable, roll, id != 15);
        double[] v = getValues();
        for (IShaftAlignmentCalculationsListener listener : new ArrayList<>(mListeners)) {
            listener.onLiveValue(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
        }
    }

    /**
     * The values in the listeners' order. The feet are the movable shaft's line at the front and
     * back foot of the machine; the angles are the ratios.
     */
    private double[] getValues() {
        double front = mMachine == null ? 0 : mMachine.getLengthCToM() + mMachine.getLengthMToF1();
        double back = mMachine == null ? 0 : front + mMachine.getLengthF1ToF2();
        double hRatio = mCalculations.getHorizontalRatio();
        double hOffset = mCalculations.getHorizontalOffset();
        double vRatio = mCalculations.getVerticalRatio();
        double vOffset = mCalculations.getVerticalOffset();
        return new double[]{hRatio, hOffset, hOffset + hRatio * front, hOffset + hRatio * back,
                vRatio, vOffset, vOffset + vRatio * front, vOffset + vRatio * back, hRatio, vRatio};
    }

    protected void updateReverseMeasurementValue(boolean reverse) {
        mReverseMeasurement = reverse;
    }

    public void addListener(IShaftAlignmentCalculationsListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public Calculation getCalculations() {
        return mCalculations;
    }

    public IMeasureState getCurrentMeasureState() {
        return mCurrentMeasureState;
    }

    public BaseStateMachine getStateMachine() {
        return mStateMachine;
    }

    public DeviceRotationHelper getDeviceRotationHelper(DeviceType type) {
        return mRotationHelpers.get(type);
    }

    public DeviceDistanceHelper getDeviceDistanceHelper(DeviceType type) {
        return mDistanceHelpers.get(type);
    }
}
