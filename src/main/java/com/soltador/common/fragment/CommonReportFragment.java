package com.soltador.common.fragment;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.activity.ReportActivity;
import com.soltador.common.R;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.objects.CommonReport;
import com.soltador.utilities.ImageHelper;

/**
 * Shows one report. The helper inflates the report page; once both the page and the report are
 * there, the helper fills the page, and a thumbnail of its first page is stored with the report.
 */
public abstract class CommonReportFragment extends FontHandlingFragment
        implements CommonReportFragmentHelper.ReportLayoutInflatedListener {

    protected static final String TAG = CommonReportFragment.class.getSimpleName();

    /** The inflated report page. */
    protected View mReportView;

    private ViewGroup mContainer;
    private CommonReportFragmentHelper mFragmentHelper;
    private CommonReport mReport;

    /** Loads the report that the arguments name. */
    public abstract void loadArguments(Bundle arguments);

    public abstract void runQueryLoader(int loaderId, Bundle arguments);

    /** Hides what the thumbnail leaves out. */
    protected abstract void showOnlyThumbnailViews();

    /** Shows again what showOnlyThumbnailViews hid. */
    protected abstract void showEntireReport();

    protected abstract void updateThumbnail(long reportId, ContentValues values);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        mContainer = view.findViewById(R.id.report_container);
        mReportView = null;
        mFragmentHelper.setReportLayoutInflatedListener(this);
        mFragmentHelper.createReportView(getActivity(), mContainer);
        return view;
    }

    @Override
    public void onReportLayoutInflated(View view) {
        if (getView() == null) {
            return;
        }
        mReportView = view;
        mContainer.addView(view);
        if (mReport != null) {
            showReport();
        }
    }

    protected void setFragmentHelper(CommonReportFragmentHelper fragmentHelper) {
        mFragmentHelper = fragmentHelper;
    }

    protected void setReport(CommonReport report) {
        mReport = report;
        if (mReportView != null) {
            showReport();
        }
    }

    protected CommonReport getReport() {
        return mReport;
    }

    /** The hosting report screen; a ClassCastException when another activity hosts this. */
    protected ReportActivity getReportActivity() {
        return (ReportActivity) getActivity();
    }

    @SuppressWarnings("unchecked")
    private void showReport() {
        mFragmentHelper.attachReportData(mReportView, mReport);
        storeThumbnail();
    }

    /** Draws the first page at screen width and stores its top as the report's thumbnail. */
    private void storeThumbnail() {
        showOnlyThumbnailViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        mReportView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Bitmap page = ImageHelper.getBitmapFromView(mReportView);
        Bitmap top = Bitmap.createBitmap(page, 0, 0, page.getWidth(), Math.min(page.getHeight(), page.getWidth() * 4 / 3));
        String path = ImageHelper.generateFullPath(getActivity(), "report_" + mReport.getId() + "_thumbnail.png");
        ImageHelper.storeImage(ImageHelper.scaleBitmap(top, ImageHelper.getThumbnailSize()), path);
        ContentValues values = new ContentValues();
        values.put("thumbnail", path);
        updateThumbnail(mReport.getId(), values);
        showEntireReport();
        mReportView.requestLayout();
    }
}
