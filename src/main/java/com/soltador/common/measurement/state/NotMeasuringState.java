package com.soltador.common.measurement.state;

import android.os.Parcel;

import com.soltador.common.R;

/**
 * No measurement runs (id 13); a measurement starts from here.
 */
public class NotMeasuringState extends BaseState {

    public NotMeasuringState(BaseStateMachine stateMachine) {
        super(stateMachine, 13, Float.NaN, R.string.NavNotMeasuringKey, "", R.string.NavNotMeasuringKey);
    }

    protected NotMeasuringState(Parcel in) {
        super(in);
    }
}
