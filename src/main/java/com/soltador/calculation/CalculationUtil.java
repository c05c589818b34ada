package com.soltador.calculation;

import com.soltador.math.FloatMath;

/**
 * Roll arithmetic of the measurement series, in radians. A series turns the units by about a
 * quarter turn between its three positions, always in the same direction.
 */
public class CalculationUtil {

    /**
     * The angle wrapped into (-PI, PI].
     */
    public static double wrapAngle(double angle) {
        double wrapped = angle % (2 * Math.PI);
        if (wrapped > Math.PI) {
            wrapped -= 2 * Math.PI;
        } else if (wrapped <= -Math.PI) {
            wrapped += 2 * Math.PI;
        }
        return wrapped;
    }

    /**
     * How far apart two angles are, the short way round: 0 to PI.
     */
    public static float diffAngles(float a, float b) {
        return (float) Math.abs(wrapAngle((double) a - b));
    }

    /**
     * A quarter turn from the first roll towards the top.
     */
    public static double calculateTargetRollForSecondMeasurement(float firstRoll) {
        return wrapAngle(firstRoll >= 0 ? firstRoll - FloatMath.HALF_PI : firstRoll + FloatMath.HALF_PI);
    }

    /**
     * The second roll turned on by the step from the first to the second.
     */
    public static double calculateTargetRollForThirdMeasurement(float firstRoll, float secondRoll) {
        return wrapAngle(secondRoll + wrapAngle((double) secondRoll - firstRoll));
    }

    /**
     * Half the distance from the third target to the nearer of the first two rolls, so that the third
     * roll stays nearer its target than to either earlier position.
     */
    public static float calculateMaxDevianceForThirdMeasurement(float firstRoll, float secondRoll, float thirdTarget) {
        return Math.min(diffAngles(thirdTarget, firstRoll), diffAngles(thirdTarget, secondRoll)) / 2f;
    }
}
