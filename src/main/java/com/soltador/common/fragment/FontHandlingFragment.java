package com.soltador.common.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.soltador.common.helper.FontHelper;

/**
 * Fragment base that applies the app fonts to its views.
 */
public class FontHandlingFragment extends Fragment {

    protected View setFont(View view, FontHelper.FontStyle style) {
        return FontHelper.setFont(getContext(), view, style);
    }
}
