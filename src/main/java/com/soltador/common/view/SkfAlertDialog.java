package com.soltador.common.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog: an AppCompat alert dialog in the given style.
 */
public class SkfAlertDialog extends AlertDialog {

    protected SkfAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
