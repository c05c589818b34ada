package com.soltador.common.measurement.state;

import android.os.Parcel;

import com.soltador.common.R;

/**
 * The correction is done and the machine is to be measured again (id 16).
 */
public class RemeasureState extends BaseState {

    public RemeasureState(BaseStateMachine stateMachine) {
        super(stateMachine, 16, Float.NaN, R.string.NavRemeasureKey, "", R.string.NavRemeasureKey);
    }

    protected RemeasureState(Parcel in) {
        super(in);
    }
}
