/*
 * Adds shaft-specific behaviour to the laser measurement manager: it installs the shaft
 * calculation, advances the three-position measurement sequence through the state machine, and
 * runs a live alignment loop. The loop is a Runnable posted to a Handler that calls setLiveValues
 * every 100 ms while horizontal alignment, or vertical alignment with live shims, is active.
 * mLiveAlignmentRunnig remembers whether the loop is wanted, so onPause stops it and onResume
 * restarts it. getMeasurementResult copies the offsets and angles from the calculation object into
 * a result object.
 */
package com.soltador.shaftalignment.measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.soltador.calculation.CalculationUtil;
import com.soltador.calculation.ShaftCalculationAdv;
import com.soltador.common.measurement.LaserMeasurementManager;
import com.soltador.common.measurement.state.AlignHorizontalState;
import com.soltador.common.measurement.state.AlignShimState;
import com.soltador.common.measurement.state.AlignVerticalState;
import com.soltador.common.measurement.state.BaseState;
import com.soltador.common.measurement.state.FreeMeasuringState;
import com.soltador.common.measurement.state.ResultAsCorrectedState;
import com.soltador.common.measurement.state.ResultAsFoundState;
import com.soltador.math.FloatMath;
import com.soltador.objects.IMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.utilities.Log;

public class ShaftAlignmentMeasurementManager extends LaserMeasurementManager {
    private final static String TAG = ShaftAlignmentMeasurementManager.class.getSimpleName();
    private final LiveAlignment mLiveAlignment = new LiveAlignment();
    /**
     * This is the wanted state of the loop, set only by updateLiveAlignmentState, so it survives a
     * pause even though the loop itself stops.
     */
    private boolean mLiveAlignmentRunnig;

    public ShaftAlignmentMeasurementManager(Context context) {
        super(context);
        Log.v(TAG, "ShaftAlignmentMeasurementManager()");
        // Set after super so that every later roll, offset and ratio query goes to the shaft
        // calculation.
        mCalculations = new ShaftCalculationAdv();
    }

    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()");
        if (mLiveAlignment != null) {
            mLiveAlignment.setRunning(mLiveAlignmentRunnig);
        }

    }

    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()");
        // The remembered flag is left untouched here, which lets onResume start the loop again if
        // alignment was live.
        mLiveAlignment.setRunning(false);

    }

    private class LiveAlignment implements Runnable {
        private static final long RERUN_TIME = 100L;
        /**
         * The no-argument Handler uses the Looper of the thread that creates the manager, so
         * setLiveValues runs on that thread.
         */
        private final Handler mHandler = new Handler();
        private boolean mIsRunning = false;

        public void run() {
            ShaftAlignmentMeasurementManager.this.setLiveValues();
            this.runConditionally();
        }

        /**
         * Each run reposts itself after RERUN_TIME, and clearing mIsRunning ends the chain at the
         * next check.
         */
        private void runConditionally() {
            if (mIsRunning) {
                mHandler.postDelayed(this, RERUN_TIME);
            }
        }

        public void setRunning(boolean running) {
            Log.v(TAG, "LiveAlignment:setRunning() " + running);
            this.mIsRunning = running;
            // Pending posts are removed first, so calling this twice queues only one loop; the
            // first run then comes 100 ms later, not at once.
            this.mHandler.removeCallbacks(this);
            this.runConditionally();
        }
    }

    private void updateLiveAlignmentState(boolean runnig) {
        Log.v(TAG, "updateLiveAlignmentState() " + runnig);
        mLiveAlignmentRunnig = runnig;
        mLiveAlignment.setRunning(mLiveAlignmentRunnig);
    }

    public void startMeasuring(boolean plmFormat) {
        // Without plmFormat this call does nothing and the measurement is not reset.
        if (plmFormat) {
            mCalculations.restartMeasurement();

            // The sequence starts at id 2 when there is no current state or its id is 11, and at
            // id 5 otherwise; saveMeasuredValues then counts 2 to 3 to 4 or 5 to 6 to 7.
            int measureId = 2;
            if (mCurrentMeasureState != null) {
                if (mCurrentMeasureState.getId() != 11) {
                    measureId = 5;
                }
            }
            float newRoll;
            // The first target roll is +HALF_PI normally and -HALF_PI for a reverse measurement.
            if (mReverseMeasurement) {
                newRoll = -FloatMath.HALF_PI;
            } else {
                newRoll = FloatMath.HALF_PI;
            }
            FreeMeasuringState newState = new FreeMeasuringState(mStateMachine, measureId, FreeMeasuringState.class, newRoll, com.soltador.shaftalignment.R.string.NavMeasurePos1Key, "", com.soltador.shaftalignment.R.string.Measure1Key);
            mStateMachine.setState(newState);
            mCurrentMeasureState = newState;
        }
    }

    /**
     * After the base class saves a point, this advances the sequence and returns the base class's
     * result.
     */
    public boolean saveMeasuredValues() {
        Log.v(TAG, "saveMeasuredValues()");
        boolean done = super.saveMeasuredValues();
        if (done) {
            float[] previousValues = new float[0];
            int id = mCurrentMeasureState.getId();
            double newRoll;
            float maxDeviance;
            float[] previousRolls;
            switch (id) {
                case 2:
                case 5:
                    // The second target roll comes only from the first position's average roll,
                    // which is also passed on as the single previous roll.
                    newRoll = CalculationUtil.calculateTargetRollForSecondMeasurement(mAverageRoll);
                    int nextSecondaryMeasureId = mCurrentMeasureState.getId() == 2 ? 3 : 6;
                    previousRolls = new float[]{mAverageRoll};
                    mCurrentMeasureState = new FreeMeasuringState(mStateMachine, nextSecondaryMeasureId, FreeMeasuringState.class, newRoll, com.soltador.shaftalignment.R.string.NavMeasurePos2Key, "", com.soltador.shaftalignment.R.string.Measure2Key);
                    mCurrentMeasureState.setPreviousMeasurements(previousRolls);
                    break;
                case 3:
                case 6:
                    // The third target and its allowed deviance use the stored first roll from
                    // getRoll(0) together with the current average roll.
                    newRoll = CalculationUtil.calculateTargetRollForThirdMeasurement((float) mCalculations.getRoll(0), mAverageRoll);
                    int nextTertiaryMeasureId = mCurrentMeasureState.getId() == 3 ? 4 : 7;
                    previousRolls = new float[]{(float) mCalculations.getRoll(0), mAverageRoll};
                    mCurrentMeasureState = new FreeMeasuringState(mStateMachine, nextTertiaryMeasureId, FreeMeasuringState.class, newRoll, com.soltador.shaftalignment.R.string.NavMeasurePos3Key, "", com.soltador.shaftalignment.R.string.Measure3Key);
                    mCurrentMeasureState.setPreviousMeasurements(previousRolls);
                    maxDeviance = CalculationUtil.calculateMaxDevianceForThirdMeasurement((float) mCalculations.getRoll(0), mAverageRoll, (float) newRoll);
                    ((BaseState) (mCurrentMeasureState)).setAcceptableDeviance(maxDeviance);
                    break;
                case 7:
                case 4:
                    // Finishing the third position flips the reverse flag, so the next sequence is
                    // measured the other way, then opens the as-found result after id 4 or the
                    // as-corrected result after id 7.
                    updateReverseMeasurementValue(!mReverseMeasurement);
                    if (mCurrentMeasureState.getId() == 4) {
                        mCurrentMeasureState = new ResultAsFoundState(mStateMachine);
                    } else {
                        mCurrentMeasureState = new ResultAsCorrectedState(mStateMachine);
                    }
                    mCurrentMeasureState.setPreviousMeasurements(previousValues);
                    broadcastValues();
                default:
                    break;
            }
        }
        // This runs even when the save failed or the id matched no case, and it then reapplies the
        // unchanged current state.
        mStateMachine.setState(mCurrentMeasureState);
        return done;
    }

    public void verticalAlignmentDone() {
        this.updateLiveAlignmentState(false);
    }

    public void horizontalAlignmentDone() {
        this.updateLiveAlignmentState(false);
    }

    public void startHorizontalAlignment() {
        this.updateLiveAlignmentState(true);
        mStateMachine.setState(AlignHorizontalState.class);
    }

    public void startVerticalAlignment() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The live loop runs during vertical alignment only when the live_shims preference is on,
        // which defaults to false; otherwise AlignShimState runs without live updates.
        if (sp.getBoolean("live_shims", false)) {
            this.updateLiveAlignmentState(true);
            mStateMachine.setState(AlignVerticalState.class);
        } else {
            mStateMachine.setState(AlignShimState.class);
        }

    }

    public IMeasurementResult getMeasurementResult() {
        // A fresh result object is built on each call from the calculation's current values.
        ShaftMeasurementResult result = new ShaftMeasurementResult();
        result.setHorizontalAngle(mCalculations.getHorizontalRatio());
        result.setHorizontalOffset(mCalculations.getHorizontalOffset());
        result.setVerticalAngle(mCalculations.getVerticalRatio());
        result.setVerticalOffset(mCalculations.getVerticalOffset());
        return result;
    }
}
