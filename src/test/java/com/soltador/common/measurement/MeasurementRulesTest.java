/*
 * Checks the roll arithmetic behind the three-position measurement series and how the rotation
 * helper grades live rolls against the target of the machine's current state. The calculation
 * checks confirm that targets, differences and allowed deviances take the short way across PI. The
 * helper test puts a BaseStateMachine into a FreeMeasuringState with a target, feeds it rolls and
 * collects the states its tolerance listener reports, then switches to a state with no target.
 * Further tests check that a state and a measuring unit come back from one parcel, and that a
 * third-position state keeps its own deviance.
 */
package com.soltador.common.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.soltador.calculation.CalculationUtil;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.BaseState;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.FreeMeasuringState;
import com.soltador.common.measurement.state.ResultAsFoundState;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.math.FloatMath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The roll rules the measurement series rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementRulesTest {
    /**
     * Float comparisons against values built from PI need some slack; 1e-5 is far above the float
     * rounding of these angles.
     */
    private static final float EPS = 1e-5f;

    @Test
    public void targetRollsTurnOnInTheSameDirectionAcrossPi() {
        // The second target comes out at zero whether the first roll was a quarter turn positive
        // or negative.
        assertEquals(0, CalculationUtil.calculateTargetRollForSecondMeasurement(FloatMath.HALF_PI), EPS);
        assertEquals(0, CalculationUtil.calculateTargetRollForSecondMeasurement(-FloatMath.HALF_PI), EPS);
        // With a first roll of HALF_PI and a second of 0, the third continues another quarter turn
        // in the same direction, to -HALF_PI.
        assertEquals(-FloatMath.HALF_PI, CalculationUtil.calculateTargetRollForThirdMeasurement(FloatMath.HALF_PI, 0), EPS);
        // A second roll short of -PI: the third lies past it, on the positive side.
        assertEquals(2 * Math.PI - 4.0, CalculationUtil.calculateTargetRollForThirdMeasurement(-1.2f, -2.6f), EPS);
        // From 3.0 over PI to -3.0: the step is 0.283, not -6.
        assertEquals(-3.0 + (2 * Math.PI - 6.0), CalculationUtil.calculateTargetRollForThirdMeasurement(3.0f, -3.0f), EPS);
        // The difference from 3.0 to -3.0 is taken across PI: 2π − 6 ≈ 0.283.
        assertEquals(2 * Math.PI - 6.0, CalculationUtil.diffAngles(3.0f, -3.0f), EPS);
        // NaN passes through the difference; JUnit's float assert counts NaN as equal to NaN even
        // with zero delta.
        assertEquals(Float.NaN, CalculationUtil.diffAngles(Float.NaN, 1f), 0);
        // The third may lie half way towards the nearer of the first two rolls.
        assertEquals(FloatMath.HALF_PI / 2, CalculationUtil.calculateMaxDevianceForThirdMeasurement(FloatMath.HALF_PI, 0, -FloatMath.HALF_PI), EPS);
        // From 3.0 to -3.0 is 0.283 across PI, so half of that difference is the allowed deviance.
        assertEquals((2 * Math.PI - 6.0) / 2, CalculationUtil.calculateMaxDevianceForThirdMeasurement(1.5f, 3.0f, -3.0f), EPS);
    }

    @Test
    public void rollToleranceAgainstTheTarget() {
        BaseStateMachine machine = new BaseStateMachine();
        // The helper is bound to the movable device and reads the target from whatever state the
        // machine holds when each roll arrives.
        DeviceRotationHelper helper = new DeviceRotationHelper(DeviceType.MOVABLE, machine);
        final List<IToleranceLimitListener.ToleranceState> states = new ArrayList<>();
        // The listener also checks that every report names the helper class as sender and the
        // movable device type.
        helper.addToleranceListener(new IToleranceLimitListener() {
            @Override
            public void onToleranceLimitReached(Class sender, DeviceType type, ToleranceState state) {
                assertEquals(DeviceRotationHelper.class, sender);
                assertEquals(DeviceType.MOVABLE, type);
                states.add(state);
            }
        });
        // Target roll 3.0, so every graded roll sits close to PI and tests the wrap.
        machine.setState(new FreeMeasuringState(machine, 2, FreeMeasuringState.class, 3.0, 0, "", 0));
        float deviance = BaseState.DEFAULT_ACCEPTABLE_DEVIANCE;
        // Across PI: -3.0 lies 0.28 above 3.0.
        float[] rolls = {3.0f, 3.0f - deviance / 2, -3.0f, -3.0f, 3.0f - deviance * 1.5f, 3.0f + deviance * 1.5f};
        for (float roll : rolls) {
            helper.onRoll(roll);
        }
        assertEquals(List.of(IToleranceLimitListener.ToleranceState.EXCELLENT,
                IToleranceLimitListener.ToleranceState.ACCEPTABLE_NEG,
                IToleranceLimitListener.ToleranceState.ACCEPTABLE_POS,
                IToleranceLimitListener.ToleranceState.WRONG_NEG,
                IToleranceLimitListener.ToleranceState.WRONG_POS), states);
        // The roll stays continuous across PI.
        assertEquals(3.0f + deviance * 1.5f, helper.getMeasuredRoll(), EPS);
        // The previous measured roll was just above 3.0, so -3.0 is unwrapped to 2π − 3 ≈ 3.283
        // rather than jumping back by about 6.
        helper.onRoll(-3.0f);
        assertEquals((float) (2 * Math.PI - 3.0), helper.getMeasuredRoll(), EPS);
        // Without a target every roll is excellent.
        machine.setState(new ResultAsFoundState(machine));
        helper.onRoll(1f);
        // Only the newest entry is checked, because the earlier reports stay in the list.
        assertEquals(IToleranceLimitListener.ToleranceState.EXCELLENT, states.get(states.size() - 1));
    }

    @Test
    public void stateAndUnitSurviveAParcel() {
        FreeMeasuringState state = new FreeMeasuringState(new BaseStateMachine(), 4, FreeMeasuringState.class, -1.2, 7, "", 9);
        state.setAcceptableDeviance(0.5f);
        Demo unit = new Demo(DeviceType.MOVABLE);
        unit.setSerialNo("Demo 2");
        // The state and the unit share one parcel, so they must be read in the order they were
        // written.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        parcel.writeParcelable(unit, 0);
        // The parcel must be rewound before reading, or the reads would start after the written
        // data.
        parcel.setDataPosition(0);
        FreeMeasuringState readState = parcel.readParcelable(getClass().getClassLoader());
        MeasuringUnit readUnit = parcel.readParcelable(getClass().getClassLoader());
        assertEquals(4, readState.getId());
        // The target was given as the double -1.2 and is read back as a float, equal to -1.2f with
        // no delta.
        assertEquals(-1.2f, readState.getTargetRoll(), 0);
        assertEquals(7, readState.getSubtitle());
        assertEquals(9, readState.getButtonText());
        assertEquals(0.5f, readState.getAcceptableDeviance(), 0);
        // The reader restores the concrete Demo class, not just the MeasuringUnit type.
        assertTrue(readUnit instanceof Demo);
        assertEquals(DeviceType.MOVABLE, readUnit.getDeviceType());
        assertEquals("Demo 2", readUnit.getSerialNo());
    }

    @Test
    public void thirdPositionKeepsItsOwnDeviance() {
        BaseStateMachine machine = new BaseStateMachine();
        FreeMeasuringState third = new FreeMeasuringState(machine, 4, FreeMeasuringState.class, -FloatMath.HALF_PI, 0, "", 0);
        third.setAcceptableDeviance(0.7f);
        // This static switch changes how the helper picks the deviance; once it is set, the
        // deviance of 0.7 set on the state is returned.
        DeviceRotationHelper.setUseThirdStateException();
        assertEquals(0.7f, DeviceRotationHelper.getAcceptableDeviance(third), 0);
    }
}
