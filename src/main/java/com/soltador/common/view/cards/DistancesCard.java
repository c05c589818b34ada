/*
 * Binds the four distance fields of the card layout and reports each typed distance, in metres, to
 * a listener according to the field it came from. It also tells the listener of focus changes and
 * card clicks. The side comes in the fragment's arguments, so it survives recreation. The setters
 * and getters work on fields bound in onCreateView, so they need the view to exist.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;

/**
 * Card with the four machine distances: S to coupling, coupling to M, M to first foot and first
 * to second foot, shown and typed in the display unit and handed on in metres. Seen from the
 * reverse side the rows are listed the other way round.
 */
public class DistancesCard extends FontHandlingFragment {

    public interface OnDistancesCardChangedListener {
        void onNewDistanceStoC(double distance);
        void onNewDistanceCtoM(double distance);
        void onNewDistanceMtoF1(double distance);
        void onNewDistanceF1toF2(double distance);
        void focusChanged(boolean hasFocus);
        void onCardClicked(DistancesCard card);
    }

    private OnDistancesCardChangedListener mListener;
    private EditText mStoC;
    private EditText mCtoM;
    private EditText mMtoF1;
    private EditText mF1toF2;
    private boolean mUsesTksa71;

    public static DistancesCard newInstance(boolean reverseSide) {
        DistancesCard card = new DistancesCard();
        Bundle arguments = new Bundle();
        arguments.putBoolean("reverse_side", reverseSide);
        card.setArguments(arguments);
        return card;
    }

    public void setListener(OnDistancesCardChangedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_distances, container, false);
        mStoC = view.findViewById(R.id.distance_s_to_c);
        mCtoM = view.findViewById(R.id.distance_c_to_m);
        mMtoF1 = view.findViewById(R.id.distance_m_to_f1);
        mF1toF2 = view.findViewById(R.id.distance_f1_to_f2);
        MachineIdCard.showDistanceUnit(view.findViewById(R.id.distances_title));
        // Reverses the rows in place: each pass moves the current first row to index i, so A B C D
        // becomes B C D A, then C D B A, then D C B A.
        if (getArguments() != null && getArguments().getBoolean("reverse_side")) {
            LinearLayout rows = view.findViewById(R.id.distance_rows);
            for (int i = rows.getChildCount() - 1; i > 0; i--) {
                View row = rows.getChildAt(0);
                rows.removeViewAt(0);
                rows.addView(row, i);
            }
        }
        EditText[] fields = {mStoC, mCtoM, mMtoF1, mF1toF2};
        for (final EditText field : fields) {
            // Set here rather than through MachineIdCard.onCommit so that every focus change, not
            // only a loss, is also passed on to the listener.
            field.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    onDistance(field);
                }
                if (mListener != null) {
                    mListener.focusChanged(hasFocus);
                }
            });
            field.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDistance(field);
                }
                // Returning false leaves the default done handling in place. A done action and a
                // later focus loss each report the value.
                return false;
            });
        }
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCardClicked(this);
            }
        });
        return view;
    }

    /**
     * Picks the listener method by the field it is given, and any field other than the first three
     * is taken as F1 to F2. Text that is empty or not a number gives NaN and is not reported.
     */
    private void onDistance(EditText field) {
        double distance = MachineIdCard.metresIn(field);
        if (mListener == null || Double.isNaN(distance)) {
            return;
        }
        if (field == mStoC) {
            mListener.onNewDistanceStoC(distance);
        } else if (field == mCtoM) {
            mListener.onNewDistanceCtoM(distance);
        } else if (field == mMtoF1) {
            mListener.onNewDistanceMtoF1(distance);
        } else {
            mListener.onNewDistanceF1toF2(distance);
        }
    }

    /**
     * NaN when the field holds no number.
     */
    public double getDistanceCtoM() {
        return MachineIdCard.metresIn(mCtoM);
    }

    public double getDistanceMtoF1() {
        return MachineIdCard.metresIn(mMtoF1);
    }

    /**
     * Takes metres and shows them in the display unit. It needs the view to be created.
     */
    public void setLengthStoC(double length) {
        MachineIdCard.showDistance(mStoC, length);
    }

    public void setLengthCtoM(double length) {
        MachineIdCard.showDistance(mCtoM, length);
    }

    public void setLengthMtoF1(double length) {
        MachineIdCard.showDistance(mMtoF1, length);
    }

    public void setLengthF1toF2(double length) {
        MachineIdCard.showDistance(mF1toF2, length);
    }

    public void setUsesTksa71(boolean usesTksa71) {
        mUsesTksa71 = usesTksa71;
    }
}
