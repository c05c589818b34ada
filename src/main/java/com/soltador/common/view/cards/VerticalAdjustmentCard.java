/*
 * Lets the user choose between shim and chock vertical adjustment through a radio group, and
 * reports each user change to a listener. setAdjustmentMethod shows a stored choice without
 * echoing it back. It does this through the mSetting flag, which silences the change listener
 * while the group is changed from code.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;

/**
 * Card choosing how the machine is adjusted vertically: with shims, or with adjustable chocks.
 */
public class VerticalAdjustmentCard extends FontHandlingFragment {

    public enum AdjustmentMethod {
        SHIMS, CHOCKS
    }

    public interface OnVerticalAdjustmentCardChangedListener {
        void onAdjustmentMethodChanged(AdjustmentMethod method);
    }

    private OnVerticalAdjustmentCardChangedListener mListener;
    private RadioGroup mMethods;
    /**
     * True only while setAdjustmentMethod checks a button, so that change is not reported as a
     * choice by the user.
     */
    private boolean mSetting;

    public static VerticalAdjustmentCard newInstance() {
        return new VerticalAdjustmentCard();
    }

    public void setListener(OnVerticalAdjustmentCardChangedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_vertical_adjustment, container, false);
        mMethods = view.findViewById(R.id.adjustment_method);
        mMethods.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than the chocks button maps to SHIMS, including -1, which RadioGroup
            // passes when the group is cleared.
            if (mListener != null && !mSetting) {
                mListener.onAdjustmentMethodChanged(checkedId == R.id.adjustment_chocks
                        ? AdjustmentMethod.CHOCKS : AdjustmentMethod.SHIMS);
            }
        });
        return view;
    }

    public void setAdjustmentMethod(AdjustmentMethod method) {
        // RadioGroup.check calls the change listener synchronously, so the flag has to be raised
        // before the call and lowered after it. mMethods is set only in onCreateView, so this
        // needs the view to exist.
        mSetting = true;
        mMethods.check(method == AdjustmentMethod.CHOCKS ? R.id.adjustment_chocks : R.id.adjustment_shims);
        mSetting = false;
    }
}
