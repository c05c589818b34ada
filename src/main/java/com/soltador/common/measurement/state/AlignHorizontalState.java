package com.soltador.common.measurement.state;

import android.os.Parcel;

import com.soltador.common.R;
import com.soltador.math.FloatMath;

/**
 * Live horizontal alignment (id 15), with the units turned a quarter turn from the top.
 */
public class AlignHorizontalState extends BaseState {

    public AlignHorizontalState(BaseStateMachine stateMachine) {
        super(stateMachine, 15, FloatMath.HALF_PI, R.string.NavAlignHorizontalKey, "", R.string.NavAlignHorizontalKey);
    }

    protected AlignHorizontalState(Parcel in) {
        super(in);
    }
}
