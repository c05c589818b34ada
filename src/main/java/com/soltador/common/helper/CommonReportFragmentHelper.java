package com.soltador.common.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soltador.common.R;
import com.soltador.objects.CommonReport;

/**
 * Builds and fills the report page. Subclasses inflate the page and fill it from one report; this
 * base gives them the fonts and the tolerance colouring of the cells.
 */
public abstract class CommonReportFragmentHelper<T extends CommonReport> {

    public enum UseBold {
        Yes, No
    }

    /** Receives the report page once it is inflated. */
    public interface ReportLayoutInflatedListener {
        void onReportLayoutInflated(View view);
    }

    private ReportLayoutInflatedListener mReportLayoutInflatedListener;

    /** Inflates the report page in the background and hands it to the inflated listener. */
    public abstract void createReportView(Context context, ViewGroup parent);

    /** Fills an inflated report page from the report. */
    public abstract void attachReportData(View rootView, T report);

    /** Inflates the report page into parent and fills it, in one step. */
    public abstract View createReportView(Context context, T report, ViewGroup parent);

    public void setReportLayoutInflatedListener(ReportLayoutInflatedListener listener) {
        mReportLayoutInflatedListener = listener;
    }

    protected ReportLayoutInflatedListener getReportLayoutInflatedListener() {
        return mReportLayoutInflatedListener;
    }

    protected void setFont(Context context, View view, boolean bold) {
        FontHelper.setFont(context, view, bold ? FontHelper.FontStyle.BOLD : FontHelper.FontStyle.LIGHT);
    }

    protected void setTextAndFont(Context context, View view, String text, boolean bold) {
        ((TextView) view).setText(text);
        setFont(context, view, bold);
    }

    /** A result cell: green when the value is within the tolerance, red when not. */
    protected void setResultItem(Context context, View view, String text, double value, double tolerance, UseBold bold) {
        setTextAndFont(context, view, text, bold == UseBold.Yes);
        setToleranceColour(context, view, Math.abs(value) < tolerance);
    }

    protected void setTitleItem(Context context, View view, String text, UseBold bold) {
        setTextAndFont(context, view, text, bold == UseBold.Yes);
        ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.black));
    }

    /** A result title: green when all its values are within tolerance, red when not. */
    protected void setTitleItem(Context context, View view, String text, boolean withinTolerance, UseBold bold) {
        setTextAndFont(context, view, text, bold == UseBold.Yes);
        setToleranceColour(context, view, withinTolerance);
    }

    /** Shows a dash in every value cell of the page that was left empty. */
    protected void updateReportValues(Context context, T report, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateReportValues(context, report, group.getChildAt(i));
            }
        } else if (view instanceof TextView && view.getId() != View.NO_ID && ((TextView) view).length() == 0) {
            ((TextView) view).setText("-");
        }
    }

    private void setToleranceColour(Context context, View view, boolean withinTolerance) {
        ((TextView) view).setTextColor(ContextCompat.getColor(context, withinTolerance ? R.color.green_mid : R.color.red));
    }
}
