/*
 * Marks the as-found result step (id 11) with no target roll, NaN, and one string resource for
 * both the title and the button text.
 */
package com.soltador.common.measurement.state;

import android.os.Parcel;

import com.soltador.common.R;

/**
 * The result of the as-found series (id 11).
 */
public class ResultAsFoundState extends BaseState {

    public ResultAsFoundState(BaseStateMachine stateMachine) {
        super(stateMachine, 11, Float.NaN, R.string.NavResultAsFoundKey, "", R.string.NavResultAsFoundKey);
    }

    protected ResultAsFoundState(Parcel in) {
        super(in);
    }
}
