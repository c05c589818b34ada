package com.soltador.common.measurement.state;

import android.os.Parcel;

import com.soltador.common.R;

/**
 * Live vertical alignment (id 17), with the units at the top.
 */
public class AlignVerticalState extends BaseState {

    public AlignVerticalState(BaseStateMachine stateMachine) {
        super(stateMachine, 17, 0, R.string.NavAlignVerticalKey, "", R.string.NavAlignVerticalKey);
    }

    protected AlignVerticalState(Parcel in) {
        super(in);
    }
}
