package com.soltador.shaftalignment.fragment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.objects.Report;
import com.soltador.objects.ReportPicture;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.helper.ReportFragmentHelper;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.contract.ShaftDetailsContract;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.Log;

/**
 * Report screen that loads one report by ID through a cursor loader and hands it to the base class
 * with setReport.
 */
public class ReportFragment extends CommonReportFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    // Cursor loader IDs
    private static final int REPORT_ID_LOADER = 4542;

    /**
     * Creates a new instance of the {@link ReportFragment} class
     *
     * @param report The report passed as arguments to the fragment
     * @return a new instance of the {@link ReportFragment} class
     */
    @Deprecated
    public static ReportFragment newInstance(Report report)
    {
        // The report is passed whole under "report" with no ARG_REPORT_ID, so onCreate starts no
        // loader for it.
        ReportFragment fragment = new ReportFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("report", report);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Creates a new instance of the {@link ReportFragment} class
     *
     * @param reportId The unique ID of the report
     * @return a new instance of the {@link ReportFragment} class
     */
    public static ReportFragment newInstance(long reportId)
    {
        ReportFragment fragment = new ReportFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("ARG_REPORT_ID", reportId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set the fragment helper
        setFragmentHelper(new ReportFragmentHelper());

        // trigger the report loader
        if ((getArguments() != null) && getArguments().containsKey("ARG_REPORT_ID"))
        {
            // The loader starts only when the fragment was created with a report ID.
            runQueryLoader(REPORT_ID_LOADER, getArguments());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // destroy the loader if it exists
        if (getLoaderManager().getLoader(REPORT_ID_LOADER) != null)
        {
            getLoaderManager().destroyLoader(REPORT_ID_LOADER);
        }
    }

    @Override
    public void loadArguments(Bundle arguments)
    {
        // Logs the word "args" rather than the bundle contents; a null bundle is printed as null.
        Log.d(TAG, "loadArguments(" + (arguments != null ? "args" : arguments) + ")");

        if ((arguments != null) && arguments.containsKey("ARG_REPORT_ID"))
        {
            // this will take care of resetting the Report
            runQueryLoader(REPORT_ID_LOADER, arguments);
        }
    }

    @Override
    protected void showOnlyThumbnailViews()
    {
        mReportView.findViewById(R.id.report_extra_photos_page).setVisibility(View.GONE);
    }

    @Override
    protected void showEntireReport()
    {
        // The list is padded with nulls in onLoadFinished, so its size says nothing. The page is
        // shown only when at least one slot holds a photo.
        for (int i = 0; i < getReport().getExtraPhotos().size(); i++)
        {
            // show the extra photos page if any extra photo is present
            if ( (getReport().getExtraPhotos().get(i) != null))
            {
                mReportView.findViewById(R.id.report_extra_photos_page).setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    @Override
    protected void updateThumbnail(long reportId, ContentValues values)
    {
        // so that the loader doesn't trigger
        values.put("ignore_notifications", true);
        // The caller's ContentValues is changed in place and keeps the extra key.
        getActivity().getContentResolver().update(
                ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId), values,
                null, null);
    }

    @Override
    public void runQueryLoader(int loaderId, Bundle arguments)
    {
        Log.d(TAG, "runQueryLoader(" + loaderId + ", args)");
        // Always runs REPORT_ID_LOADER whatever loaderId is. loaderId only decides between
        // initLoader and restartLoader.
        if (getLoaderManager().getLoader(loaderId) == null)
        {
            getLoaderManager().initLoader(REPORT_ID_LOADER, arguments, this);
        }
        else
        {
            getLoaderManager().restartLoader(REPORT_ID_LOADER, arguments, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arguments)
    {
        switch (loaderId)
        {
            case REPORT_ID_LOADER:
                // arguments must be non-null. getLong returns 0 when ARG_REPORT_ID is absent, so
                // the query then targets ID 0.
                return new CursorLoader(getActivity(),
                        ContentUris.withAppendedId(ReportsProvider.REPORTS_URI,
                                arguments.getLong("ARG_REPORT_ID")),
                        ShaftDetailsContract.ALL_COLUMNS,
                        null, null, null);

            default:
                break;
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // determine which loader has finished
        switch (loader.getId())
        {
            case REPORT_ID_LOADER:
                // The first row is the report itself; later rows are measurement results and
                // pictures. Both checks below test the cursor's columns, which are the same for
                // every row, not the row's values.
                if (data.moveToFirst())
                {
                    // handle the non-variable report details
                    ShaftReport report = new ShaftReport(data);

                    // set the toolbar title to the report name, or a default title
                    try {
                        if (!TextUtils.isEmpty(report.getName()))
                        {
                            getReportActivity().setToolbarTitle(report.getName());
                        } else {
                            getReportActivity().setToolbarTitle(R.string.ReportKey);
                        }
                    } catch (ClassCastException ce) {
                        // the hosting activity is not a report activity
                    }

                    // ensure the number of positions matches the maximum number of pictures
                    if (report.getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos))
                    {
                        // Pads with null up to max_extra_report_photos. Example: 2 loaded with a
                        // maximum of 6 gives 4 nulls. set() below needs every photoIndex to fall
                        // inside this size.
                        do
                        {
                            report.getExtraPhotos().add(null);
                        } while (report.getExtraPhotos().size() < getResources().getInteger(
                                R.integer.max_extra_report_photos));
                    }

                    // repeat for the measurement results & report photos
                    if (data.moveToNext())
                    {
                        do
                        {
                            // this is a measurement result
                            if (data.getColumnIndex("horizontalangle") > -1)
                            {
                                long resultId = data.getLong(data.getColumnIndex("_id"));

                                // A result is kept only if its _id matches the as-found or
                                // as-corrected ID; any other row is dropped.
                                if (resultId == report.getAsFoundId())
                                {
                                    report.setResultAsFound(new ShaftMeasurementResult(data));
                                }
                                else if (resultId == report.getAsCorrectedId())
                                {
                                    report.setResultAsCorrected(new ShaftMeasurementResult(data));
                                }
                            }
                            // this is a report picture
                            if (data.getColumnIndex("photoIndex") > -1)
                            {
                                ReportPicture picture = new ReportPicture(data);
                                // Replaces the null placeholder at the picture's own index. An
                                // index at or beyond the list size throws
                                // IndexOutOfBoundsException.
                                report.getExtraPhotos().set(picture.getPhotoIndex(), picture);
                            }
                        } while (data.moveToNext());
                    }
                    // re-apply the machine photo data
                    report.getMachine().setPhotoData(report.getMachine().getPhotoData());

                    // set the report
                    setReport(report);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // determine which loader was reset
        switch (loader.getId())
        {
            case REPORT_ID_LOADER:
                // Nothing is released on reset; the report already set stays in place.
                loader.getId();
                break;
            default:
                break;
        }
    }
}
