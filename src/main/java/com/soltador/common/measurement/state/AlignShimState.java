package com.soltador.common.measurement.state;

import android.os.Parcel;

import com.soltador.common.R;

/**
 * Vertical correction by the shim values of the result, without live values (id 14).
 */
public class AlignShimState extends BaseState {

    public AlignShimState(BaseStateMachine stateMachine) {
        super(stateMachine, 14, Float.NaN, R.string.NavAlignShimKey, "", R.string.NavAlignShimKey);
    }

    protected AlignShimState(Parcel in) {
        super(in);
    }
}
