package com.soltador.common.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.soltador.utilities.FontLoader;

/**
 * Applies the app fonts to views.
 */
public class FontHelper {

    /** The font styles; the ordinal is the FontLoader index. */
    public enum FontStyle {
        LIGHT, MEDIUM, BOLD
    }

    /**
     * Sets the typeface of a text view, or of the label of a flat button, and returns the view.
     */
    public static View setFont(Context context, View view, FontStyle style) {
        if (view instanceof ButtonFlat) {
            ((ButtonFlat) view).getTextView().setTypeface(FontLoader.getTypeface(context, style.ordinal()));
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(FontLoader.getTypeface(context, style.ordinal()));
        }
        return view;
    }
}
