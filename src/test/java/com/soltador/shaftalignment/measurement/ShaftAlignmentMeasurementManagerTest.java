/*
 * Drives a ShaftAlignmentMeasurementManager under Robolectric with roll and spot readings computed
 * from a known misalignment, and checks that the manager's result, its value callbacks and its
 * live values give that misalignment back. setUp builds the manager for one fixed machine geometry
 * and records every announced state and every value callback. It also connects one Demo unit per
 * device type to the SensorService link, with the manager's rotation and distance helpers
 * registered as listeners. hand pushes a roll and a spot for both units through the link,
 * measureSeries saves three positions, and assertResult checks offsets, angles and feet against
 * Misalignment's own straight-line geometry.
 */
package com.soltador.shaftalignment.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IShaftAlignmentCalculationsListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measurement.state.RemeasureState;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorService;
import com.soltador.math.FloatMath;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Readings of a simulated misalignment go through the sensor link stand-in, the helpers, the states
 * and the calculation of the manager, which must give that misalignment back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShaftAlignmentMeasurementManagerTest {
    /**
     * Tolerance for offsets and feet in metres and for angles as ratios; the misalignments below
     * are tenths of a millimetre, so 1e-7 is three orders smaller and still catches a sign or
     * geometry slip.
     */
    private static final double EPS = 1e-7;

    /**
     * Two shafts seen from the side: the stationary shaft's axis is the line 0, the movable one's
     * axis is offset + ratio * x, x in metres from the coupling towards the movable machine, for the
     * vertical and the horizontal direction. Each unit's laser runs parallel to its own shaft, at the
     * same place around the shaft as the other unit's detector, which reads the spot along the
     * radial direction (sin roll, cos roll) of (horizontal, vertical), roll 0 at the top.
     */
    private static class Misalignment {
        final double vOffset, vRatio, hOffset, hRatio;

        Misalignment(double vOffset, double vRatio, double hOffset, double hRatio) {
            this.vOffset = vOffset;
            this.vRatio = vRatio;
            this.hOffset = hOffset;
            this.hRatio = hRatio;
        }

        /** The movable axis at x as (horizontal, vertical). */
        double[] movableAxis(double x) {
            // Straight-line axis per direction: with vOffset 0.00042 and vRatio -0.0011, the
            // vertical at x = 0.35 is 0.00042 - 0.000385 = 0.000035.
            return new double[]{hOffset + hRatio * x, vOffset + vRatio * x};
        }

        /** Spot of the movable laser on the stationary detector, less that detector's centre. */
        double stationaryReading(double roll) {
            // The movable laser runs parallel to the movable axis, so at the stationary detector
            // (x = -S_TO_C = -0.12) the spot lies at that axis' radial position, added to the
            // mount error. Example: hOffset -0.00031, hRatio 0.0007, roll π/2 give radial -0.00031
            // - 0.000084 = -0.000394 and a reading of about 0.0013 - 0.000394 = 0.000906.
            return MOUNT_S + radial(movableAxis(-S_TO_C), roll);
        }

        /** Spot of the stationary laser on the movable detector, less that detector's centre. */
        double movableReading(double roll) {
            return MOUNT_M - radial(movableAxis(C_TO_M), roll);
        }

        /**
         * Projects a (horizontal, vertical) point on the direction of roll: roll 0 keeps only the
         * vertical, π/2 only the horizontal.
         */
        private static double radial(double[] p, double roll) {
            return p[0] * Math.sin(roll) + p[1] * Math.cos(roll);
        }
    }

    /**
     * Lengths in metres, also given to mMachine: the stationary detector sits 0.12 before the
     * coupling, the movable one 0.15 after it, and the feet lie 0.35 and 0.75 after it, where
     * assertResult evaluates the axis.
     */
    private static final double S_TO_C = 0.12, C_TO_M = 0.15, M_TO_F1 = 0.2, F1_TO_F2 = 0.4;
    /** Where each spot falls when the shafts are in line: the units are not mounted exactly. */
    private static final double MOUNT_S = 0.0013, MOUNT_M = -0.0008;

    /**
     * Every state the state machine announces, in order; readingFarFromTheTargetIsRefused counts
     * how much it grows.
     */
    private final List<IMeasureState> mStates = new ArrayList<>();
    /**
     * One ten-value array per onValue call, arguments kept in the order received.
     */
    private final List<double[]> mValues = new ArrayList<>();
    /**
     * One ten-value array per onLiveValue call; the tests run the main looper before reading it.
     */
    private final List<double[]> mLiveValues = new ArrayList<>();
    private ShaftAlignmentMeasurementManager mManager;
    private ShaftMachine mMachine;
    private SensorService mLink;

    @Before
    public void setUp() throws Exception {
        DeviceRotationHelper.setUseThirdStateException();
        Context context = RuntimeEnvironment.getApplication();
        mManager = new ShaftAlignmentMeasurementManager(context);
        mMachine = new ShaftMachine();
        mMachine.setLengthSToC(S_TO_C);
        mMachine.setLengthCToM(C_TO_M);
        mMachine.setLengthMToF1(M_TO_F1);
        mMachine.setLengthF1ToF2(F1_TO_F2);
        // The manager and assertResult share these four lengths, so expected and computed feet
        // come from one geometry.
        mManager.applyMachineSettings(mMachine);
        mManager.getStateMachine().addListener(new IMeasureStateListener() {
            @Override
            public void onNewMeasurementState(IMeasureState newState) {
                mStates.add(newState);
            }
        });
        mManager.addListener(new IShaftAlignmentCalculationsListener() {
            @Override
            public void onValue(double a, double b, double c, double d, double e, double f, double g, double h, double i, double j) {
                mValues.add(new double[]{a, b, c, d, e, f, g, h, i, j});
            }

            @Override
            public void onLiveValue(double a, double b, double c, double d, double e, double f, double g, double h, double i, double j) {
                mLiveValues.add(new double[]{a, b, c, d, e, f, g, h, i, j});
            }
        });
        // The units connect through the link as the measurement screen connects them.
        mLink = SensorService.getInstance();
        // The link comes from getInstance, so it is reset before this test's units connect.
        mLink.reset();
        // One Demo unit per DeviceType; each type's rotation helper listens for that unit's roll,
        // and each distance helper is registered for spot positions.
        for (DeviceType type : DeviceType.values()) {
            Demo unit = new Demo(type);
            mLink.connect(unit);
            mLink.registerAccelerometerListener(type, mManager.getDeviceRotationHelper(type));
            mLink.registerPhotoDiodeListener(mManager.getDeviceDistanceHelper(type));
        }
    }

    /** What the units send at a roll. */
    private void hand(Misalignment m, double roll) {
        // Both units report the same roll, as units on a coupling turned together would; the spots
        // are computed at the float-rounded roll so that they match the roll the manager receives.
        mLink.handRoll(DeviceType.STATIONARY, (float) roll);
        mLink.handRoll(DeviceType.MOVABLE, (float) roll);
        mLink.handSpotPosition(DeviceType.STATIONARY, m.stationaryReading((float) roll));
        mLink.handSpotPosition(DeviceType.MOVABLE, m.movableReading((float) roll));
    }

    private int currentId() {
        return mManager.getCurrentMeasureState().getId();
    }

    /** Measures the three positions of a series a little off their targets. */
    private void measureSeries(Misalignment m, int firstId) {
        // Offsets from each target in radians, different at every position and small enough to be
        // accepted, while 0.6 is refused in readingFarFromTheTargetIsRefused.
        double[] offTarget = {0.05, -0.08, 0.1};
        for (int i = 0; i < 3; i++) {
            // Each saved position must advance the state id by exactly one from firstId.
            assertEquals(firstId + i, currentId());
            hand(m, mManager.getCurrentMeasureState().getTargetRoll() + offTarget[i]);
            assertTrue(mManager.saveMeasuredValues());
        }
    }

    private void assertResult(Misalignment m, double[] values) {
        // Angles are compared with the ratios, the feet with the movable axis at 0.35 and 0.75;
        // the callback's ten values must be horizontal angle, offset, front and rear foot, the
        // same four for the vertical, then both angles again.
        ShaftMeasurementResult result = (ShaftMeasurementResult) mManager.getMeasurementResult();
        assertEquals(m.vOffset, result.getVerticalOffset(), EPS);
        assertEquals(m.vRatio, result.getVerticalAngle(), EPS);
        assertEquals(m.hOffset, result.getHorizontalOffset(), EPS);
        assertEquals(m.hRatio, result.getHorizontalAngle(), EPS);
        double[] front = m.movableAxis(C_TO_M + M_TO_F1);
        double[] back = m.movableAxis(C_TO_M + M_TO_F1 + F1_TO_F2);
        assertEquals(front[1], result.getVerticalFrontFoot(mMachine), EPS);
        assertEquals(back[1], result.getVerticalRearFoot(mMachine), EPS);
        assertEquals(front[0], result.getHorizontalFrontFoot(mMachine), EPS);
        assertEquals(back[0], result.getHorizontalRearFoot(mMachine), EPS);
        double[] expected = {m.hRatio, m.hOffset, front[0], back[0], m.vRatio, m.vOffset, front[1], back[1], m.hRatio, m.vRatio};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("value " + i, expected[i], values[i], EPS);
        }
    }

    private double[] last(List<double[]> values) {
        // Newest entry; an empty list throws IndexOutOfBoundsException.
        return values.get(values.size() - 1);
    }

    @Test
    public void asFoundSeriesGivesTheMisalignmentAndTheFeet() {
        Misalignment m = new Misalignment(0.00042, -0.0011, -0.00031, 0.0007);
        mManager.startMeasuring(true);
        // The series starts in state 2 with its first target at π/2; three saves lead to state 11
        // and exactly one onValue call.
        assertEquals(FloatMath.HALF_PI, mManager.getCurrentMeasureState().getTargetRoll(), 0);
        measureSeries(m, 2);
        assertEquals(11, currentId());
        assertEquals(1, mValues.size());
        assertResult(m, mValues.get(0));
    }

    @Test
    public void asCorrectedSeriesFollowsWithTheOtherFirstTarget() {
        mManager.startMeasuring(true);
        measureSeries(new Misalignment(0.0004, 0.001, 0.0002, -0.0003), 2);
        // Forcing the remeasure state gives id 16; the next series starts at -π/2, runs through
        // states 5 to 7 and ends in 12, where the as-found series ended in 11.
        mManager.getStateMachine().setState(RemeasureState.class);
        assertEquals(16, currentId());
        mManager.startMeasuring(true);
        assertEquals(-FloatMath.HALF_PI, mManager.getCurrentMeasureState().getTargetRoll(), 0);
        Misalignment corrected = new Misalignment(-0.00003, 0.00002, 0.00001, -0.00004);
        measureSeries(corrected, 5);
        assertEquals(12, currentId());
        assertResult(corrected, last(mValues));
        // The next series turns the first way again.
        mManager.getStateMachine().setState(RemeasureState.class);
        mManager.startMeasuring(true);
        assertEquals(FloatMath.HALF_PI, mManager.getCurrentMeasureState().getTargetRoll(), 0);
    }

    @Test
    public void liveAlignmentFollowsTheAlignedDirection() {
        mManager.startMeasuring(true);
        Misalignment found = new Misalignment(0.0005, -0.0009, 0.0003, 0.0006);
        measureSeries(found, 2);
        // commit() writes the flag synchronously, so startVerticalAlignment already sees it; with
        // it the state is 17, without it 14 as in shimmingWithoutLiveShimsGivesNoLiveValues.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("live_shims", true).commit();
        mManager.startVerticalAlignment();
        assertEquals(17, currentId());
        // The machine is shimmed: only the vertical changes.
        Misalignment shimmed = new Misalignment(0.00002, -0.00001, found.hOffset, found.hRatio);
        // Units held at roll 0.02, just off the top.
        hand(shimmed, 0.02);
        // Running the main looper for 100 ms lets posted work deliver the live values before they
        // are checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(mLiveValues.isEmpty());
        assertResult(shimmed, last(mLiveValues));

        mManager.verticalAlignmentDone();
        mManager.startHorizontalAlignment();
        assertEquals(15, currentId());
        Misalignment moved = new Misalignment(shimmed.vOffset, shimmed.vRatio, -0.00001, 0.00003);
        // Units held just short of π/2, the horizontal side.
        hand(moved, FloatMath.HALF_PI - 0.03);
        // The list already holds vertical entries, so growth is measured from its current size.
        int before = mLiveValues.size();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(mLiveValues.size() > before);
        assertResult(moved, last(mLiveValues));

        // Once done, the live values stop.
        mManager.horizontalAlignmentDone();
        before = mLiveValues.size();
        // Five times the earlier wait, yet no new live value may arrive.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(before, mLiveValues.size());
    }

    @Test
    public void shimmingWithoutLiveShimsGivesNoLiveValues() {
        mManager.startMeasuring(true);
        Misalignment m = new Misalignment(0.0005, -0.0009, 0.0003, 0.0006);
        measureSeries(m, 2);
        mManager.startVerticalAlignment();
        assertEquals(14, currentId());
        // Same found misalignment at roll 0, looper run for 500 ms, yet nothing live arrives.
        hand(m, 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(mLiveValues.isEmpty());
    }

    @Test
    public void readingFarFromTheTargetIsRefused() {
        Misalignment m = new Misalignment(0.0001, 0.0002, 0.0003, 0.0004);
        mManager.startMeasuring(true);
        // The first position is saved at its exact target, π/2, moving to state 3.
        hand(m, FloatMath.HALF_PI);
        assertTrue(mManager.saveMeasuredValues());
        int states = mStates.size();
        // 0.6 off the next target is refused: the id stays 3, exactly one more state is announced,
        // the calculations' measure state reads 1, and a reading at the target then saves and
        // moves on to 4.
        hand(m, mManager.getCurrentMeasureState().getTargetRoll() + 0.6);
        assertFalse(mManager.saveMeasuredValues());
        assertEquals(3, currentId());
        assertEquals(states + 1, mStates.size());
        assertEquals(1, mManager.getCalculations().getMeasureState());
        hand(m, mManager.getCurrentMeasureState().getTargetRoll());
        assertTrue(mManager.saveMeasuredValues());
        assertEquals(4, currentId());
    }

    @Test
    public void savedPositionIsTheAverageOverTheFilterLength() {
        mManager.setFilterLength(3);
        mManager.startMeasuring(true);
        Misalignment m = new Misalignment(0.0001, 0.0002, 0.0003, 0.0004);
        // With a filter length of 3 only the last three of four readings count: float rolls 1.5,
        // 1.55 and 1.6 average 1.55, 1.0 drops out, and the 1e-6 tolerance allows for the float
        // rounding.
        double[] rolls = {1.0, 1.5, 1.55, 1.6};
        double spots = 0, sum = 0;
        for (int i = 0; i < rolls.length; i++) {
            hand(m, rolls[i]);
            if (i > 0) {
                sum += (float) rolls[i];
                spots += m.stationaryReading((float) rolls[i]);
            }
        }
        assertTrue(mManager.saveMeasuredValues());
        assertEquals(sum / 3, mManager.getCalculations().getRoll(0), 1e-6);
        assertEquals(spots / 3, mManager.getMeasuredStationaryPos(0), EPS);
    }

    @Test
    public void nothingIsSavedWithoutASpotOnBothDetectors() {
        mManager.startMeasuring(true);
        // Both rolls and only the stationary spot are sent; without a movable spot the save fails
        // and the series stays in state 2.
        mLink.handRoll(DeviceType.STATIONARY, FloatMath.HALF_PI);
        mLink.handRoll(DeviceType.MOVABLE, FloatMath.HALF_PI);
        mLink.handSpotPosition(DeviceType.STATIONARY, 0.001);
        assertFalse(mManager.saveMeasuredValues());
        assertEquals(2, currentId());
    }
}
