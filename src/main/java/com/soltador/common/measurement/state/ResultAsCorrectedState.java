/*
 * Marks the as-corrected result step (id 12) with no target roll, NaN, and one string resource for
 * both the title and the button text.
 */
package com.soltador.common.measurement.state;

import android.os.Parcel;

import com.soltador.common.R;

/**
 * The result of the as-corrected series (id 12).
 */
public class ResultAsCorrectedState extends BaseState {

    public ResultAsCorrectedState(BaseStateMachine stateMachine) {
        super(stateMachine, 12, Float.NaN, R.string.NavResultAsCorrectedKey, "", R.string.NavResultAsCorrectedKey);
    }

    protected ResultAsCorrectedState(Parcel in) {
        super(in);
    }
}
