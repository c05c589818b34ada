/*
 * Shows a machine's rpm class and its angle and offset tolerances as one formatted line, and
 * passes a tap on the card to a listener that can offer another class. The host creates the card
 * with newInstance, registers a listener with setListener and, once the view is inflated, pushes
 * values in through setTolerance. The card keeps no tolerance values of its own; the text view is
 * its only state besides the listener.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.utilities.ValueFormatter;

/**
 * Card with the machine's rpm class and its acceptable angle and offset tolerances; a click asks
 * for another class.
 */
public class ToleranceCard extends FontHandlingFragment {

    public interface OnToleranceCardChangedListener {
        void onCardClicked(ToleranceCard toleranceCard);
    }

    /**
     * May stay null, in which case taps are ignored.
     */
    private OnToleranceCardChangedListener mListener;
    private TextView mTolerance;

    public static ToleranceCard newInstance() {
        return new ToleranceCard();
    }

    public void setListener(OnToleranceCardChangedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_tolerance, container, false);
        mTolerance = view.findViewById(R.id.tolerance);
        // The listener is set on the whole inflated card, not only on the text, so a tap anywhere
        // on it counts.
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCardClicked(this);
            }
        });
        return view;
    }

    /**
     * mTolerance exists only after onCreateView, so this must be called once the view has been
     * created. Each tolerance is formatted by ValueFormatter and joined by a space to the unit for
     * the current display unit. The two results then fill the string resource together with rpm.
     */
    public void setTolerance(String rpm, double angleTolerance, double offsetTolerance) {
        ValueFormatter formatter = ValueFormatter.getInstance(getContext());
        ValueFormatter.DisplayUnit unit = formatter.getDisplayUnit();
        mTolerance.setText(getString(R.string.ToleranceCardValuesKey, rpm,
                formatter.fromAngleValue(angleTolerance, false) + " " + formatter.getAngleUnit(unit),
                formatter.fromOffsetValue(offsetTolerance, false) + " " + formatter.getOffsetUnit(unit)));
    }
}
