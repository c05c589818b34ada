/*
 * Lists the stored reports in a grid, newest first. A CursorLoader queries ReportsProvider for
 * every column and row, sorted by date descending. Each delivered cursor is swapped into a
 * CursorAdapter that binds name, machine id, date, unread mark and thumbnail. Taps and long
 * presses go to the host AbstractGridActivity with the report's row id; a tap also passes whether
 * the report has been read.
 */
package com.soltador.shaftalignment.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.activity.AbstractGridActivity;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.ImageHelper;

import java.util.Date;

/**
 * Grid of the stored reports, newest first: name, machine id, date, unread mark and thumbnail.
 * A tap opens a report, a long press deletes it; both go to the grid activity.
 */
public class ReportGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = ReportGridFragment.class.getSimpleName();

    /**
     * Loader id, unique within this fragment's LoaderManager.
     */
    private static final int REPORTS_LOADER = 1;

    /**
     * Created in onCreateView, which runs before onViewCreated starts the loader, so
     * onLoadFinished has an adapter to fill.
     */
    private CursorAdapter mAdapter;

    public static ReportGridFragment newInstance() {
        return new ReportGridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_grid, container, false);
        // Starts with no cursor; rows arrive only through the loader callbacks.
        mAdapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.report_grid_item, parent, false);
            }

            // The date column holds milliseconds since the epoch and is shown in the device's date
            // format.
            @Override
            public void bindView(View item, Context context, Cursor cursor) {
                ((TextView) item.findViewById(R.id.report_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
                ((TextView) item.findViewById(R.id.machine_id)).setText(cursor.getString(cursor.getColumnIndex("machineid")));
                ((TextView) item.findViewById(R.id.date)).setText(
                        DateFormat.getDateFormat(context).format(new Date(cursor.getLong(cursor.getColumnIndex("date")))));
                // INVISIBLE, not GONE, keeps the mark's space, so items line up whether or not
                // they are read.
                item.findViewById(R.id.unread_mark).setVisibility(isUnread(cursor) ? View.VISIBLE : View.INVISIBLE);
                // A null thumbnail clears the image explicitly; recycled item views would
                // otherwise keep a previous report's picture.
                String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                ((ImageView) item.findViewById(R.id.thumbnail)).setImageBitmap(
                        thumbnail == null ? null : ImageHelper.readBitmap(thumbnail));
            }
        };
        GridView grid = view.findViewById(R.id.report_grid);
        grid.setAdapter(mAdapter);
        grid.setEmptyView(view.findViewById(R.id.report_grid_empty));
        // getItem returns the cursor moved to that position, and id is its _id. The first argument
        // is true for a report that has been read.
        grid.setOnItemClickListener((parent, item, position, id) ->
                ((AbstractGridActivity) getActivity()).onReportSelected(!isUnread((Cursor) mAdapter.getItem(position)), id));
        // Returning true consumes the long press, so no tap is reported for it.
        grid.setOnItemLongClickListener((parent, item, position, id) -> {
            ((AbstractGridActivity) getActivity()).onDeleteReport(id);
            return true;
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses an existing loader with this id, so a recreated view gets the last
        // cursor without a new query.
        LoaderManager.getInstance(this).initLoader(REPORTS_LOADER, null, this);
    }

    /**
     * Any non-zero value counts as unread.
     */
    private static boolean isUnread(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("unread")) != 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        // Null projection, selection and arguments ask for all columns of all reports.
        return new CursorLoader(getActivity(), ReportsProvider.REPORTS_URI, null, null, null, "date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader owns and closes its cursors.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.swapCursor(null);
    }
}
