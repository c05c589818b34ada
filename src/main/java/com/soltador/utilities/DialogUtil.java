package com.soltador.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * Dialog helpers.
 */
public class DialogUtil {

    /**
     * Widens a shown dialog to 90% of the screen width, or at most 600dp, so that it is neither
     * squeezed on phones nor stretched on tablets.
     */
    public static void fixDialogWidth(Activity activity, Dialog dialog) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.min((int) (metrics.widthPixels * 0.9f), (int) (600 * metrics.density));
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
