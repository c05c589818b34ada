/*
 * Robolectric tests of the machine library screen, which lists library rows through a
 * cursor-backed adapter and edits the chosen row in a details fragment. Rows are inserted with
 * TestSupport.insertMachine before start, because start waits until the list is non-empty. choose
 * then opens a row's form. Each edit made through enter or a click is checked right away in the
 * row with machineValue, so the tests show each change is written as soon as it is made.
 */
package com.soltador.shaftalignment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.soltador.activity.MachineLibraryActivity;
import com.soltador.common.activity.EditTolerancesActivity;
import com.soltador.shaftalignment.fragment.MachineDetailsFragment;
import com.soltador.shaftalignment.objects.ShaftMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.soltador.shaftalignment.TestSupport.insertMachine;
import static com.soltador.shaftalignment.TestSupport.machineCount;
import static com.soltador.shaftalignment.TestSupport.machineValue;
import static com.soltador.shaftalignment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MachineLibraryTest {

    private MachineLibraryActivity mActivity;
    private ListView mList;

    /**
     * Fails through waitFor if no rows exist, so each test inserts first.
     */
    private MachineLibraryActivity start() throws Exception {
        mActivity = Robolectric.setupActivity(MachineLibraryActivity.class);
        mList = mActivity.findViewById(R.id.machine_list);
        waitFor(() -> mList.getAdapter() != null && !mList.getAdapter().isEmpty());
        return mActivity;
    }

    /**
     * A cursor adapter's item is its cursor moved to the position, so the column is read by name
     * from that row.
     */
    private String machineIdAt(int position) {
        Cursor cursor = (Cursor) mList.getAdapter().getItem(position);
        return cursor.getString(cursor.getColumnIndex("machineid"));
    }

    /** Chooses the machine at the position and waits for its form. */
    private View choose(int position) throws Exception {
        // Passes the adapter's id for the position, as a real click would.
        mList.performItemClick(null, position, mList.getAdapter().getItemId(position));
        // Runs the pending fragment transaction so the details fragment can be found by its tag at
        // once.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        Fragment details = mActivity.getSupportFragmentManager().findFragmentByTag(MachineDetailsFragment.TAG);
        // Fields are only read once the cards are visible, which the tests take as the sign that
        // the chosen row has loaded.
        waitFor(() -> details.getView().findViewById(R.id.cards).getVisibility() == View.VISIBLE);
        return details.getView();
    }

    private static void enter(View form, int field, String text) {
        EditText edit = form.findViewById(field);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Rows come back ordered by machine id, so Fan 2 comes first. The search matches any part of
     * the id, so "ump" keeps both pumps.
     */
    @Test
    public void searchFiltersTheListAndDeleteAsksFirst() throws Exception {
        insertMachine("machineid", "Pump 1");
        insertMachine("machineid", "Fan 2");
        insertMachine("machineid", "Pump 3");
        start();
        assertEquals(3, mList.getAdapter().getCount());
        assertEquals("Fan 2", machineIdAt(0));

        SearchView search = mActivity.findViewById(R.id.machine_search);
        search.setQuery("ump", false);
        waitFor(() -> mList.getAdapter().getCount() == 2);
        assertEquals("Pump 1", machineIdAt(0));
        // Clearing the query brings back all three rows.
        search.setQuery("", false);
        waitFor(() -> mList.getAdapter().getCount() == 3);

        // A long click on position 0, Fan 2, opens a confirmation dialog; only its positive button
        // deletes the row.
        mList.getOnItemLongClickListener().onItemLongClick(mList, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> mList.getAdapter().getCount() == 2);
        assertEquals(0, machineCount("machineid = ?", "Fan 2"));
    }

    /**
     * Each card of the details form writes its change straight into the chosen row, and the row is
     * checked after every step.
     */
    @Test
    public void everyCardEditIsWrittenToTheChosenMachinesRow() throws Exception {
        String uuid = insertMachine("machineid", "Pump 1", "photodata", "/nowhere.png", "tolerancerpm", "1000-2000");
        start();
        View form = choose(0);
        assertEquals("Pump 1", ((EditText) form.findViewById(R.id.machine_id)).getText().toString());

        enter(form, R.id.machine_id, "Pump 1b");
        assertEquals("Pump 1b", machineValue(uuid, "machineid"));
        // lengths are typed in the display unit (this locale's: inches) and stored in metres; the
        // coupling-to-foot column holds the sum of coupling-to-M and M-to-foot
        enter(form, R.id.distance_c_to_m, "4");
        enter(form, R.id.distance_m_to_f1, "2");
        enter(form, R.id.distance_s_to_c, "8");
        enter(form, R.id.distance_f1_to_f2, "12");
        // 4 in × 0.0254 = 0.1016 m. The foot column holds (4 + 2) in = 0.1524 m. 8 in is 0.2032 m
        // and 12 in is 0.3048 m.
        assertEquals(0.1016, Double.parseDouble(machineValue(uuid, "lengthCToMU")), 1e-9);
        assertEquals(0.1524, Double.parseDouble(machineValue(uuid, "lengthCToMF1")), 1e-9);
        assertEquals(0.2032, Double.parseDouble(machineValue(uuid, "lengthSUToC")), 1e-9);
        assertEquals(0.3048, Double.parseDouble(machineValue(uuid, "lengthMF1ToMF2")), 1e-9);
        // A 5 in coupling diameter is stored as 0.127 m.
        enter(form, R.id.coupling_diameter, "5");
        assertEquals(0.127, Double.parseDouble(machineValue(uuid, "couplingdiameter")), 1e-9);
        // usesGap reads 0 for this row; the chocks button sets usesChocks to 1.
        assertEquals("0", machineValue(uuid, "usesGap"));
        form.findViewById(R.id.adjustment_chocks).performClick();
        assertEquals("1", machineValue(uuid, "usesChocks"));
        // Deleting the photo leaves the column null, not holding a path.
        form.findViewById(R.id.delete_photo_button).performClick();
        assertNull(machineValue(uuid, "photodata"));
        // a photo from the camera is stored scaled and written to the row
        form.findViewById(R.id.add_photo_button).performClick();
        Bitmap photo = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // The camera answers with a bitmap in the data extra; a 2000 × 1000 picture is stored 1024
        // wide.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Bitmap stored = BitmapFactory.decodeFile(machineValue(uuid, "photodata"));
        assertEquals(1024, stored.getWidth());

        // tolerances: the editor writes the chosen class to the machine's row
        ((View) form.findViewById(R.id.tolerance).getParent()).performClick();
        ShadowActivity.IntentForResult tolerances = shadowOf(mActivity).getNextStartedActivityForResult();
        // The tolerance editor is asked here with 838. No result is passed back to the library
        // screen, so the click on item 3 changes the row by itself, giving 3000-4000 rpm and index
        // 3.
        assertEquals(838, tolerances.requestCode);
        Activity editor = Robolectric.buildActivity(EditTolerancesActivity.class, tolerances.intent).setup().get();
        ((ListView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 3, 3);
        assertEquals("3000-4000", machineValue(uuid, "tolerancerpm"));
        assertEquals("3", machineValue(uuid, "toleranceIndex"));

        // target values: the library row takes the answered machine's values
        ((View) form.findViewById(R.id.target_values_state).getParent()).performClick();
        ShadowActivity.IntentForResult targets = shadowOf(mActivity).getNextStartedActivityForResult();
        // The target values screen is asked with 837. Its answer carries a whole machine, and the
        // row with that machine's uuid takes its values.
        assertEquals(837, targets.requestCode);
        ShaftMachine answered = new ShaftMachine();
        answered.setMachineUuid(uuid);
        answered.setMachineId("Pump 1b");
        answered.setThermalGrowthVerticalOffset(0.02);
        shadowOf(mActivity).receiveResult(targets.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_UPDATED_MACHINE", answered));
        assertEquals(0.02, Double.parseDouble(machineValue(uuid, "thermalgrowthverticaloffset")), 1e-9);
    }
}
