/*
 * Shows one line telling whether the user set target values, and reports clicks on the whole card
 * to a listener. It passes the card itself, so the listener can tell which card was clicked.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;

/**
 * Card telling whether thermal growth target values are set; a click opens their editor.
 */
public class TargetValuesCard extends FontHandlingFragment {

    public interface OnTargetValuesCardChangedListener {
        void onNew_Target_Horizontal_Offset(double newTargetHorizontalOffset);
        void onCardClicked(TargetValuesCard targetCard);
    }

    private OnTargetValuesCardChangedListener mListener;
    private TextView mState;

    /**
     * The mode is kept in the fragment's arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static TargetValuesCard newInstance(int mode) {
        TargetValuesCard card = new TargetValuesCard();
        Bundle arguments = new Bundle();
        arguments.putInt("mode", mode);
        card.setArguments(arguments);
        return card;
    }

    public void setListener(OnTargetValuesCardChangedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_target_values, container, false);
        mState = view.findViewById(R.id.target_values_state);
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCardClicked(this);
            }
        });
        return view;
    }

    /**
     * True shows the set text and false the not-set text. mState exists only after onCreateView
     * has run.
     */
    public void setUsersTargetValues(boolean usersTargetValues) {
        mState.setText(usersTargetValues ? R.string.TargetValuesSetKey : R.string.TargetValuesNotSetKey);
    }
}
