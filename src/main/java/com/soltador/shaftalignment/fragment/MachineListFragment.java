package com.soltador.shaftalignment.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;

/**
 * Fragment to display the machine library list screen. This fragment derives from {@link CommonMachineListFragment}
 * and implements the necessary functionality for the given project.
 */
public class MachineListFragment extends CommonMachineListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    public static final String TAG = MachineListFragment.class.getSimpleName();


    // Cursor Loader IDs
    public static final int MACHINE_LIST_LOADER = 9001;

    // Fragment Arguments
    public static final String ARG_QUERY = "ARG_QUERY";

    /**
     * Creates a new instance of the {@link MachineListFragment} class
     *
     * @return a new instance of the {@link MachineListFragment} class
     */
    public static MachineListFragment newInstance(Bundle args)
    {
        MachineListFragment fragment = new MachineListFragment();

        // Null args leave the fragment without arguments.
        if (args != null)
        {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The first run has no query, so the full library loads; later runs come from the search
        // callbacks.
        runQueryLoader(MACHINE_LIST_LOADER, null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // destroy the loader if it exists
        if (getLoaderManager().getLoader(MACHINE_LIST_LOADER) != null)
        {
            getLoaderManager().destroyLoader(MACHINE_LIST_LOADER);
        }
    }

    @Override
    protected void runQueryLoader(int id, Bundle arguments)
    {
        // try to restart the loader if it exists; otherwise make a new one
        Loader loader = getLoaderManager().getLoader(id);
        // A loader that was reset is started with initLoader. A live one is restarted so the new
        // query replaces the old.
        if ((loader != null) && !loader.isReset())
        {
            getLoaderManager().restartLoader(id, arguments, this);
        }
        else
        {
            getLoaderManager().initLoader(id, arguments, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments)
    {
        Loader result = null;

        // determine which loader to create
        switch (id)
        {
            // the machine list loader
            case MACHINE_LIST_LOADER:

                // determine if we need to apply a machine id query
                boolean hasSearchQuery = (arguments != null) && arguments.containsKey(ARG_QUERY);

                // Only the three list columns, sorted by machineid. The term is wrapped in % and
                // bound as a parameter, so "ab" matches any id containing "ab". A % or _ typed by
                // the user still acts as a LIKE wildcard.
                result = new CursorLoader(getActivity(), MachinesProvider.MACHINES_URI,
                        new String[]{"_id", "machineid", "machineUuid"},
                        hasSearchQuery ? "machines.machineid LIKE ? " : null,
                        hasSearchQuery ? new String[] {"%" + arguments.getString(ARG_QUERY) + "%"} : null,
                        "machineid ASC");
                break;

            default:
                return null;
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // determine which loader has finished
        switch (loader.getId())
        {
            case MACHINE_LIST_LOADER:
                swapCursor(cursor);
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
            case MACHINE_LIST_LOADER:
                swapCursor(null);
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean onQueryTextSubmit(String s)
    {
        // create a bundle to move the query to the loader
        Bundle arguments = null;
        // An empty query sends null arguments, which drops the filter and lists every machine.
        if (!TextUtils.isEmpty(s))
        {
            arguments = new Bundle();
            arguments.putString(ARG_QUERY, s);
        }

        runQueryLoader(MACHINE_LIST_LOADER, arguments);

        return true;
    }

    @Override
    protected boolean onQueryTextChange(String s)
    {
        // create a bundle to move the query to the loader
        Bundle arguments = null;
        // Same as submit, so the list is filtered on every keystroke.
        if (!TextUtils.isEmpty(s))
        {
            arguments = new Bundle();
            arguments.putString(ARG_QUERY, s);
        }

        runQueryLoader(MACHINE_LIST_LOADER, arguments);

        return true;
    }

    @Override
    protected void deleteMachine(String machineUUID)
    {
        getActivity().getContentResolver().delete(
                Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUUID), null, null);
    }

}
