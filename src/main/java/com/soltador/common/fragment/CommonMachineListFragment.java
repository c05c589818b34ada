/*
 * Shows a searchable list of machines from a cursor that the subclass supplies through swapCursor,
 * after loading it in its own runQueryLoader. A tap reads the row's uuid and hands it to the host
 * activity, which must implement OnMachineSelectedListener. A long press asks for confirmation and
 * then calls the subclass's deleteMachine. Search text goes to the subclass's abstract query
 * methods. onCreateView creates the adapter, so it must run before swapCursor or any tap.
 */
package com.soltador.common.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.widget.SearchView;

import com.soltador.common.R;
import com.soltador.common.view.SkfAlertDialog;

/**
 * Searchable list of the library's machines. A tap hands the machine's uuid to the host; a long
 * press deletes the machine after a confirmation.
 */
public abstract class CommonMachineListFragment extends FontHandlingFragment {

    /**
     * The host activity implements this; the tap handler casts getActivity() to it, so any other
     * host fails with a ClassCastException on the first tap.
     */
    public interface OnMachineSelectedListener {
        void onMachineSelected(String machineUuid);
    }

    /**
     * Created in onCreateView with no cursor; swapCursor and uuidAt both need it to exist already.
     */
    private SimpleCursorAdapter mAdapter;

    protected abstract void runQueryLoader(int id, Bundle arguments);

    protected abstract boolean onQueryTextSubmit(String query);

    protected abstract boolean onQueryTextChange(String query);

    protected abstract void deleteMachine(String machineUuid);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_machine_list, container, false);
        // Starts with a null cursor, so the list is empty until swapCursor; each row shows the
        // "machineid" column in the platform's single-text layout.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{"machineid"}, new int[]{android.R.id.text1}, 0);
        ListView list = view.findViewById(R.id.machine_list);
        list.setAdapter(mAdapter);
        // This view shows while the adapter has no rows, including before the first cursor
        // arrives.
        list.setEmptyView(view.findViewById(R.id.machine_list_empty));
        list.setOnItemClickListener((parent, item, position, id) ->
                ((OnMachineSelectedListener) getActivity()).onMachineSelected(uuidAt(position)));
        list.setOnItemLongClickListener((parent, item, position, id) -> {
            // The uuid is read now, so the dialog deletes the row that was pressed even if the
            // cursor changes before the user confirms.
            final String machineUuid = uuidAt(position);
            new SkfAlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.DeleteMachineKey))
                    .setNegativeButton(getString(R.string.CancelKey), null)
                    .setPositiveButton(getString(R.string.DeleteMachineKey), (dialog, which) -> deleteMachine(machineUuid))
                    .create()
                    .show();
            // Returning true consumes the long press, so no tap is reported for it as well.
            return true;
        });
        ((SearchView) view.findViewById(R.id.machine_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The listener's methods share names with the fragment's abstract ones; the
                // qualified this sends the call to the subclass rather than back into this method.
                return CommonMachineListFragment.this.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return CommonMachineListFragment.this.onQueryTextChange(query);
            }
        });
        return view;
    }

    private String uuidAt(int position) {
        // The adapter's getItem moves its cursor to the position and returns that same cursor,
        // positioned on the tapped row.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        return cursor.getString(cursor.getColumnIndex("machineUuid"));
    }

    protected void swapCursor(Cursor cursor) {
        // A null cursor empties the list and brings back the empty view.
        mAdapter.swapCursor(cursor);
    }
}
