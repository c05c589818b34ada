package com.soltador.common.analytics;

import android.content.Context;

/**
 * Hands out the analytics facades of a screen.
 */
public class Analytics {

    private final MeasurementApi mMeasurementApi;

    public Analytics(Context context) {
        mMeasurementApi = new MeasurementApi(context);
    }

    public MeasurementApi getMeasurementApi() {
        return mMeasurementApi;
    }
}
