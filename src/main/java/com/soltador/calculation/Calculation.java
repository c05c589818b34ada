package com.soltador.calculation;

/**
 * A calculation from the readings of the two units at the three positions of a series: the spot
 * positions on the stationary and the movable unit's detector and the roll of each position.
 */
public abstract class Calculation {
    public static final int POSITIONS = 3;
    protected final double[] mStationaryPos = new double[POSITIONS];
    protected final double[] mMovablePos = new double[POSITIONS];
    protected final double[] mRoll = new double[POSITIONS];
    private int mMeasureState;

    /**
     * Forgets the positions and the result.
     */
    public void init() {
        restartMeasurement();
    }

    /**
     * Forgets the positions; the last result stays until a new series is complete.
     */
    public void restartMeasurement() {
        mMeasureState = 0;
    }

    /**
     * The number of positions saved.
     */
    public int getMeasureState() {
        return mMeasureState;
    }

    public double getRoll(int position) {
        return mRoll[position];
    }

    /**
     * Saves the next position; the third completes the series and gives the result.
     */
    public void setValuesForSC(double stationaryPos, double movablePos, double roll) {
        mStationaryPos[mMeasureState] = stationaryPos;
        mMovablePos[mMeasureState] = movablePos;
        mRoll[mMeasureState] = roll;
        if (++mMeasureState == POSITIONS) {
            calculate();
        }
    }

    protected abstract void calculate();

    /**
     * Distances in metres from the stationary unit to the coupling and from the coupling to the
     * movable unit.
     */
    public abstract void setDistances(double lengthSToC, double lengthCToM);

    /**
     * Takes one reading of both units at the given roll as the new state of one direction, the other
     * direction staying as last calculated.
     */
    public abstract void setLiveValues(double stationaryPos, double movablePos, double roll, boolean vertical);

    public abstract double getVerticalOffset();

    public abstract double getVerticalRatio();

    public abstract double getHorizontalOffset();

    public abstract double getHorizontalRatio();
}
