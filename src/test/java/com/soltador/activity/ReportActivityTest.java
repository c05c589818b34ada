/*
 * Robolectric tests that store reports directly through ReportsProvider, open them in
 * ReportActivity and check the rendered report page; one also edits a report in EditReportActivity
 * and returns. insertReport writes the result rows first and stores their ids in the details row.
 * showReport starts ReportActivity from a plain activity and waits until the page shows a date.
 * Loading and inflation run off the main thread, so each check on a newly loaded page goes through
 * waitFor, which idles the main looper between polls.
 */
package com.soltador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soltador.common.view.cards.ReportTemplateCard;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.ImageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The report screen and its edit screen, on reports stored through ReportsProvider. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheStoredReportInItsOwnUnit() throws Exception {
        // The as-found horizontal offset of 0.3 mm is above the 0.1 mm acceptable offset
        // tolerance, while every as-corrected value stays within it. The title colours asserted
        // below expect red and green for these two results.
        long id = insertReport(fullReport(), result(0.00005, 0.0003, 0.0005, 0.0002), result(0.00002, -0.00003, 0.0001, 0.0002));
        ReportActivity activity = showReport(id);
        View page = page(activity);

        assertEquals("Pump 7", activity.getTitle().toString());
        assertEquals("M-12", text(page, R.id.machine_id));
        assertEquals("Acme", text(page, R.id.company));
        assertEquals("Ann", text(page, R.id.operator));
        assertEquals("Checked twice", text(page, R.id.notes));
        // metric, as the report was stored, although this locale defaults to imperial
        assertEquals("100", text(page, R.id.length_stoc));
        assertEquals("0000-1000", text(page, R.id.speed));
        assertEquals("Offset (mm)", text(page, R.id.offset_title));
        // This matches acceptableoffsettolerance: 0.0001 m × 1000 = 0.10 mm, shown with two
        // decimals.
        assertEquals("0.10", text(page, R.id.offset));
        // thermalgrowthverticaloffset 0.00005 m gives 0.05 mm.
        assertEquals("0.05", text(page, R.id.thermal_vertical_offset_value));
        // The horizontal thermal angle was never stored, so its field shows a dash.
        assertEquals("-", text(page, R.id.thermal_horizontal_angle_value));
        assertEquals("S-100", text(page, R.id.serial_no_unit_s));
        assertEquals("M-200", text(page, R.id.serial_no_unit_m));
        assertEquals("Yes", text(page, R.id.soft_foot_check));
        // The as-found vertical offset 0.00005 m gives 0.05, and the horizontal offset 0.0003 m
        // gives 0.30.
        assertEquals("0.05", text(page, R.id.offset_vert_as_found));
        assertEquals("0.30", text(page, R.id.offset_hor_as_found));
        assertEquals(colour(R.color.red), ((TextView) page.findViewById(R.id.as_found_title)).getCurrentTextColor());
        // The negative as-corrected horizontal offset keeps its sign: -0.00003 m gives -0.03.
        assertEquals("-0.03", text(page, R.id.offset_hor_as_corrected));
        assertEquals(colour(R.color.green_mid), ((TextView) page.findViewById(R.id.as_corrected_title)).getCurrentTextColor());
        // Only checks that a date is present, not its formatted text.
        assertTrue(text(page, R.id.signature_date).length() > 0);
        // No photos were stored for this report, so the extra photos page stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.report_extra_photos_page).getVisibility());
    }

    @Test
    public void editsTheReportAndShowsTheEditedValues() throws Exception {
        // A library machine with the same uuid-1 as the report, which carries its own machine id
        // M-99.
        ContentValues machine = new ContentValues();
        machine.put("machineUuid", "uuid-1");
        machine.put("machineid", "M-99");
        context.getContentResolver().insert(MachinesProvider.MACHINES_URI, machine);
        ContentValues details = fullReport();
        details.remove("machineid"); // linked to the library machine, with no id of its own
        // No as-corrected result: insertReport then leaves resultascorrected unset.
        long id = insertReport(details, result(0, 0, 0, 0), null);
        ReportActivity activity = showReport(id);

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_edit_report);
        // Edit starts EditReportActivity for a result; the receiveResult call further down answers
        // this same intent.
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(EditReportActivity.class.getName(), edit.intent.getComponent().getClassName());

        ActivityController<EditReportActivity> controller = Robolectric.buildActivity(EditReportActivity.class, edit.intent).setup();
        EditReportActivity editActivity = controller.get();
        EditText name = editActivity.findViewById(R.id.report_name_input);
        CheckBox machineId = editActivity.findViewById(R.id.machine_id_checkbox);
        // The name and the machine-id checkbox are filled in asynchronously, so both are awaited
        // before any field is read.
        waitFor(() -> "Pump 7".equals(name.getText().toString()) && machineId.getVisibility() == View.VISIBLE);
        assertEquals("Acme", ((EditText) editActivity.findViewById(R.id.company_name)).getText().toString());
        // The checkbox offers the library machine's id, because the report itself has no
        // machineid.
        assertTrue(machineId.getText().toString().contains("M-99"));

        // the template card tells its listener when its name fields gain and lose the focus
        EditText company = editActivity.findViewById(R.id.company_name);
        // The card is found by its TAG among the child fragments of the EditReportFragment.
        ReportTemplateCard card = (ReportTemplateCard) editActivity.getSupportFragmentManager().findFragmentByTag("EditReportFragment")
                .getChildFragmentManager().findFragmentByTag(ReportTemplateCard.TAG);
        List<Object> focus = new ArrayList<>();
        // A dynamic proxy records the argument of each onFocusChanged call. It forwards every call
        // to the card's parent fragment, which the test treats as the listener it replaces.
        card.setListener((ReportTemplateCard.OnReportTemplateCardChangedListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ReportTemplateCard.OnReportTemplateCardChangedListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onFocusChanged")) {
                        focus.add(args[0]);
                    }
                    return method.invoke(card.getParentFragment(), args);
                }));
        company.requestFocus();
        name.requestFocus();
        // Expected [true, false]: the company field gains focus and then loses it to the report
        // name, which raises no event of its own.
        assertEquals(Arrays.asList(true, false), focus);

        name.setText("Pump 8");
        ((EditText) editActivity.findViewById(R.id.report_notes_input)).setText("Realigned");
        // The surrounding spaces are expected to be trimmed on save, since the page later shows
        // Beta.
        company.setText(" Beta ");
        company.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Checking the box takes the library machine's id for the report, which the page later
        // shows as M-99.
        machineId.setChecked(true);
        // an extra photo picked in its slot is stored with the report
        String picture = ImageHelper.generateFullPath(context, "picked.png");
        ImageHelper.storeImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), picture);
        android.view.ViewGroup extraPhotos = editActivity.findViewById(R.id.extra_photos);
        // Clicking the third slot (index 2) starts a picker for a result. The next call answers it
        // with a file URI of the 40×30 bitmap stored above.
        extraPhotos.getChildAt(2).performClick();
        shadowOf(editActivity).receiveResult(shadowOf(editActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new java.io.File(picture))));
        // The slot shows the picked image once the result has been handled.
        assertTrue(((android.widget.ImageView) extraPhotos.getChildAt(2)).getDrawable() != null);
        shadowOf(editActivity).clickMenuItem(R.id.action_save_report);
        // Saving finishes the edit screen with RESULT_OK, and that result is handed back to
        // ReportActivity further down.
        assertEquals(Activity.RESULT_OK, shadowOf(editActivity).getResultCode());
        assertTrue(editActivity.isFinishing());

        try (Cursor machines = context.getContentResolver().query(MachinesProvider.MACHINES_URI, null, null, null, null)) {
            machines.moveToFirst();
            // The machine row was inserted without photodata, so this value shows that saving the
            // report also wrote the report's photo path to the library machine.
            assertEquals("/photos/pump.png", machines.getString(machines.getColumnIndex("photodata")));
        }
        // Delivers the edit screen's OK result to ReportActivity. The page is expected to reload,
        // so the new title and machine id are awaited.
        shadow.receiveResult(edit.intent, Activity.RESULT_OK, null);
        View page = page(activity);
        waitFor(() -> "Pump 8".equals(activity.getTitle().toString()) && "M-99".equals(text(page, R.id.machine_id)));
        assertEquals("Realigned", text(page, R.id.notes));
        assertEquals("Beta", text(page, R.id.company));
        // The photo picked in the edit screen now makes the extra photos page visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.report_extra_photos_page).getVisibility());
    }

    @Test
    public void showsAReportWithEmptyFields() throws Exception {
        ContentValues details = new ContentValues();
        // Only the date and the display unit are set, so every other field falls back to its empty
        // case.
        details.put("date", 1700000000000L);
        details.put("displayunit", "METRIC");
        long id = insertReport(details, result(0, 0, 0, 0), null);
        ReportActivity activity = showReport(id);
        View page = page(activity);

        // With no name, the title falls back to Report and the name line is hidden.
        assertEquals("Report", activity.getTitle().toString());
        assertEquals(View.GONE, page.findViewById(R.id.report_name).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.corporate_logo).getVisibility());
        assertEquals("", text(page, R.id.notes));
        // A missing signature date leaves the field empty instead of showing a date.
        assertEquals("", text(page, R.id.signature_date));
        assertEquals("As corrected", text(page, R.id.as_corrected_title));
        // softfootcheckperformed was not set, so the column default 0 reads as No.
        assertEquals("No", text(page, R.id.soft_foot_check));
    }

    private ContentValues fullReport() throws Exception {
        // Stores a real 4×4 PNG, so signaturedata points to a readable file.
        String signature = ImageHelper.generateFullPath(context, "signature.png");
        ImageHelper.storeImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), signature);
        ContentValues details = new ContentValues();
        details.put("name", "Pump 7");
        details.put("notes", "Checked twice");
        details.put("date", 1700000000000L);
        details.put("displayunit", "METRIC");
        details.put("company", "Acme");
        details.put("operator", "Ann");
        details.put("serialdeviceunits", "S-100");
        details.put("serialdeviceunitm", "M-200");
        details.put("signaturedata", signature);
        details.put("signaturedate", 1700000000000L);
        details.put("machineid", "M-12");
        // uuid-1 matches the library machine that the edit test inserts. photodata is only a path
        // string, and no file is written for it.
        details.put("machineUuid", "uuid-1");
        details.put("photodata", "/photos/pump.png");
        details.put("softfootcheckperformed", 1);
        // The tolerances are in metres and ratios: 0.1 mm offset and 0.001, which shows as 0.10
        // mm/100mm.
        details.put("acceptableoffsettolerance", 0.0001);
        details.put("acceptableangletolerance", 0.001);
        details.put("lengthstoc", 0.1);
        details.put("tolerancerpm", "0000-1000");
        details.put("thermalgrowthverticaloffset", 0.00005);
        return details;
    }

    /**
     * Offsets are in metres and angles are ratios. The parameter order (vertical offset,
     * horizontal offset, vertical angle, horizontal angle) differs from the column order in
     * ShaftResultContract.
     */
    private static ContentValues result(double verticalOffset, double horizontalOffset, double verticalAngle, double horizontalAngle) {
        ContentValues values = new ContentValues();
        values.put("verticaloffset", verticalOffset);
        values.put("horizontaloffset", horizontalOffset);
        values.put("verticalangle", verticalAngle);
        values.put("horizontalangle", horizontalAngle);
        return values;
    }

    private long insertReport(ContentValues details, ContentValues asFound, ContentValues asCorrected) {
        // Result rows are inserted first because the details row stores their generated ids;
        // details is changed in place.
        details.put("resultasfound", ContentUris.parseId(context.getContentResolver().insert(ReportsProvider.MEASUREMENTS_URI, asFound)));
        if (asCorrected != null) {
            details.put("resultascorrected", ContentUris.parseId(context.getContentResolver().insert(ReportsProvider.MEASUREMENTS_URI, asCorrected)));
        }
        // Returns the new report's _id, parsed from the URI that insert returns.
        return ContentUris.parseId(context.getContentResolver().insert(ReportsProvider.REPORTS_URI, details));
    }

    private ReportActivity showReport(long id) throws Exception {
        // A plain activity acts as the launcher, so ReportActivity.startActivity builds the intent
        // the test then creates ReportActivity from.
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        ReportActivity.startActivity(grid, id);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // A filled date field is taken as the sign that the report has loaded into the inflated
        // page.
        waitFor(() -> page(activity) != null && text(page(activity), R.id.date).length() > 0);
        return activity;
    }

    private static View page(Activity activity) {
        android.view.ViewGroup container = activity.findViewById(R.id.report_container);
        // Returns null while the container is missing or empty, so waitFor can poll without
        // throwing.
        return container == null || container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int colour(int id) {
        // Resolves a colour resource to the int that getCurrentTextColor returns, for comparison.
        return context.getColor(id);
    }

    /** Loaders and the report page's inflation run on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 polls 20 ms apart, so about 10 s, before failing.
        for (int i = 0; i < 500; i++) {
            // Runs the work posted to the main looper before each check of the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
