package com.soltador.common.helper;

import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * Holds the currently selected stationary and movable units for the whole app.
 */
public class MeasuringUnitManager {
    private static MeasuringUnit sStationary;
    private static MeasuringUnit sMovable;

    public static MeasuringUnit getStationary() {
        return sStationary;
    }

    public static void setStationary(MeasuringUnit unit) {
        sStationary = unit;
    }

    public static MeasuringUnit getMovable() {
        return sMovable;
    }

    public static void setMovable(MeasuringUnit unit) {
        sMovable = unit;
    }
}
