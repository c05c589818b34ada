package com.soltador.common.measurement.helper;

import java.util.ArrayDeque;

/**
 * The latest readings of one kind, as many as the filter length, and their average.
 */
class ReadingFilter {
    private final ArrayDeque<Double> mReadings = new ArrayDeque<>();
    private int mLength = 1;

    void setLength(int length) {
        mLength = Math.max(1, length);
        trim();
    }

    void add(double reading) {
        mReadings.addLast(reading);
        trim();
    }

    private void trim() {
        while (mReadings.size() > mLength) {
            mReadings.removeFirst();
        }
    }

    /**
     * NaN before the first reading.
     */
    double average() {
        double sum = 0;
        for (double reading : mReadings) {
            sum += reading;
        }
        return sum / mReadings.size();
    }
}
