package com.soltador.calculation;

import java.util.Arrays;

/**
 * Each unit's laser is parallel to its shaft, and each detector reads the other laser's spot along
 * the unit's radial direction: constant + V cos(roll) + H sin(roll), roll 0 at the top. V and H are
 * where the other shaft's line lies at the detector against the detector's own shaft, vertically
 * and horizontally: the movable line against the stationary one at the stationary unit, the
 * stationary line against the movable one at the movable unit. The three positions of a series
 * give constant, V and H of both detectors, and these the offset at the coupling and the ratio
 * (slope) of the movable shaft against the stationary one.
 */
public class ShaftCalculation extends Calculation {
    /** Constant, V and H of the stationary and the movable unit's readings. */
    private final double[] mStationary = new double[3];
    private final double[] mMovable = new double[3];
    private double mLengthSToC;
    private double mLengthCToM;
    private double mVerticalOffset;
    private double mVerticalRatio;
    private double mHorizontalOffset;
    private double mHorizontalRatio;

    @Override
    public void init() {
        super.init();
        Arrays.fill(mStationary, 0);
        Arrays.fill(mMovable, 0);
        mVerticalOffset = mVerticalRatio = mHorizontalOffset = mHorizontalRatio = 0;
    }

    @Override
    protected void calculate() {
        fit(mStationaryPos, mStationary);
        fit(mMovablePos, mMovable);
        updateCoupling();
    }

    /**
     * Solves constant + V cos(roll) + H sin(roll) through the three positions (Cramer's rule).
     */
    private void fit(double[] readings, double[] result) {
        double[][] rows = new double[POSITIONS][];
        for (int i = 0; i < POSITIONS; i++) {
            rows[i] = new double[]{1, Math.cos(mRoll[i]), Math.sin(mRoll[i])};
        }
        double det = det(rows);
        for (int k = 0; k < 3; k++) {
            double[][] replaced = new double[POSITIONS][];
            for (int i = 0; i < POSITIONS; i++) {
                replaced[i] = rows[i].clone();
                replaced[i][k] = readings[i];
            }
            result[k] = det(replaced) / det;
        }
    }

    private static double det(double[][] m) {
        return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
                - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
                + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
    }

    /**
     * With y(x) = offset + ratio * x the movable line against the stationary one, x from the coupling
     * towards the movable unit: the stationary unit sees y(-lengthSToC), the movable one -y(lengthCToM).
     */
    private void updateCoupling() {
        double length = mLengthSToC + mLengthCToM;
        mVerticalRatio = -(mStationary[1] + mMovable[1]) / length;
        mVerticalOffset = mStationary[1] + mVerticalRatio * mLengthSToC;
        mHorizontalRatio = -(mStationary[2] + mMovable[2]) / length;
        mHorizontalOffset = mStationary[2] + mHorizontalRatio * mLengthSToC;
    }

    @Override
    public void setDistances(double lengthSToC, double lengthCToM) {
        mLengthSToC = lengthSToC;
        mLengthCToM = lengthCToM;
        updateCoupling();
    }

    @Override
    public void setLiveValues(double stationaryPos, double movablePos, double roll, boolean vertical) {
        live(mStationary, stationaryPos, roll, vertical);
        live(mMovable, movablePos, roll, vertical);
        updateCoupling();
    }

    private static void live(double[] fit, double reading, double roll, boolean vertical) {
        double cos = Math.cos(roll);
        double sin = Math.sin(roll);
        if (vertical) {
            fit[1] = (reading - fit[0] - fit[2] * sin) / cos;
        } else {
            fit[2] = (reading - fit[0] - fit[1] * cos) / sin;
        }
    }

    @Override
    public double getVerticalOffset() {
        return mVerticalOffset;
    }

    @Override
    public double getVerticalRatio() {
        return mVerticalRatio;
    }

    @Override
    public double getHorizontalOffset() {
        return mHorizontalOffset;
    }

    @Override
    public double getHorizontalRatio() {
        return mHorizontalRatio;
    }
}
