/*
 * Shows the coupling diameter in the display unit. When its field loses focus or its edit is done,
 * it reports the typed value in metres to the listener.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;

/**
 * Card with the coupling diameter, which turns angles into gaps; shown and typed in the display
 * unit, handed on in metres.
 */
public class GapCard extends FontHandlingFragment {

    public interface OnGapCardChangedListener {
        void onGapDiameterChanged(double diameter);
    }

    private OnGapCardChangedListener mListener;
    private EditText mDiameter;

    public static GapCard newInstance() {
        return new GapCard();
    }

    public void setListener(OnGapCardChangedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_gap, container, false);
        mDiameter = view.findViewById(R.id.coupling_diameter);
        MachineIdCard.showDistanceUnit(view.findViewById(R.id.coupling_diameter_title));
        // Empty or non-numeric text gives NaN, which is not passed on, so the listener hears
        // nothing for that edit.
        MachineIdCard.onCommit(mDiameter, () -> {
            double diameter = MachineIdCard.metresIn(mDiameter);
            if (mListener != null && !Double.isNaN(diameter)) {
                mListener.onGapDiameterChanged(diameter);
            }
        });
        return view;
    }

    /**
     * Takes metres. The field exists only once onCreateView has run.
     */
    public void setCouplingDiameter(double diameter) {
        MachineIdCard.showDistance(mDiameter, diameter);
    }
}
