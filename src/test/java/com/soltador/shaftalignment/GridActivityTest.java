/*
 * Exercises the report grid against the reports content provider. Rows inserted through the
 * resolver appear newest first. A tap marks the report read and opens ReportActivity, and a long
 * press asks before deleting and clears an ongoing measurement with the same id. The library menu
 * item starts MachineLibraryActivity for a result. Grid updates are loaded asynchronously, so the
 * test polls with waitFor instead of checking at once. The second test checks that a resume
 * shortcut starts a measurement on first creation only.
 */
package com.soltador.shaftalignment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltador.activity.MachineLibraryActivity;
import com.soltador.activity.MeasureActivity;
import com.soltador.activity.ReportActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.soltador.shaftalignment.TestSupport.resolver;
import static com.soltador.shaftalignment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

    /**
     * The new row id is parsed from the URI the provider returns. Every report starts unread.
     */
    private static long insertReport(String name, String machineId, long date) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("machineid", machineId);
        values.put("date", date);
        values.put("unread", true);
        return ContentUris.parseId(resolver().insert(ReportsProvider.REPORTS_URI, values));
    }

    /**
     * Returns -1 when no row has the id, which is how a deletion is confirmed.
     */
    private static int unread(long reportId) {
        try (Cursor cursor = resolver().query(ReportsProvider.REPORTS_URI, null, "_id = ?",
                new String[]{String.valueOf(reportId)}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("unread")) : -1;
        }
    }

    @Test
    public void gridShowsReportsNewestFirstOpensAndDeletesThem() throws Exception {
        long older = insertReport("Pump report", "P-1", 1_000_000L);
        // The larger date must sort first, so this later-inserted report takes position 0.
        long newer = insertReport("Fan report", "F-2", 2_000_000L);
        GridActivity activity = Robolectric.setupActivity(GridActivity.class);
        GridView grid = activity.findViewById(R.id.report_grid);
        // The adapter is filled asynchronously after setup, so its count is polled until both rows
        // are there.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Fan report", ((TextView) first.findViewById(R.id.report_name)).getText().toString());
        assertEquals("F-2", ((TextView) first.findViewById(R.id.machine_id)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.unread_mark).getVisibility());

        // a tap marks the report read and opens it; the grid follows the change
        grid.performItemClick(first, 0, newer);
        assertEquals(ReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, unread(newer));
        // The provider change reaches the grid later, so the unread mark is polled until it is
        // hidden.
        waitFor(() -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.unread_mark).getVisibility() == View.INVISIBLE);

        // deleting asks first; the ongoing measurement of that report is cleared
        ShaftReport ongoing = new ShaftReport();
        // The ongoing measurement carries the id of the report about to be deleted, so the delete
        // must clear it.
        ongoing.setId(older);
        ((TksaApplication) activity.getApplication()).setMeasurement(ongoing);
        // Position 1 is the older report, because the newest is shown first.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, older);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the confirmation dialog's positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(-1, unread(older));
        assertNull(((TksaApplication) activity.getApplication()).getOngoingMeasurement());

        shadowOf(activity).clickMenuItem(R.id.action_library);
        ShadowActivity.IntentForResult library = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MachineLibraryActivity.class.getName(), library.intent.getComponent().getClassName());
        // The library is started for a result with request code 2.
        assertEquals(2, library.requestCode);
    }

    @Test
    public void aShortcutResumesTheMeasurementOnlyOnceNotOnRecreation() {
        ActivityController<GridActivity> grid = Robolectric.buildActivity(GridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GridActivity.class).putExtra("shortcut", "resume_alignment")).setup();
        assertEquals(MeasureActivity.class.getName(), shadowOf(grid.get()).getNextStartedActivity().getComponent().getClassName());
        // Recreating the activity keeps the same intent and shortcut extra, yet no second
        // MeasureActivity may be started.
        grid.recreate();
        assertNull(shadowOf(grid.get()).getNextStartedActivity());
    }
}
