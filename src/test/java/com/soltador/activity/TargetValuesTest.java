/*
 * Drives the target values editor and its thermal growth, feet values and hot/cold calculators
 * under Robolectric, and hands each calculator's result intent back to the editor as the platform
 * would. openEditor and openCalculator build activities from the intents their static starters
 * leave on a host activity. answer() takes the pending request and delivers the calculator's
 * result, and save() presses Save and reads the machine from the editor's result. Editor fields
 * show millimetres, with angles scaled the same way, while the machine and the calculators' extras
 * carry metres, so 0.1 on screen is 0.0001 stored. Every test builds its machine from machine(),
 * whose feet sit 0.2 m and 0.7 m from the coupling.
 */
package com.soltador.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.soltador.common.object.Materials;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.dao.ShaftDetailsDAO;
import com.soltador.shaftalignment.persistence.helper.ReportDBHelper;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The target values editor and its three calculators, joined as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class TargetValuesTest {

    /**
     * Tolerance for doubles that pass through text fields and unit conversions.
     */
    private static final double EPS = 1e-9;

    /** M's feet: F1 0.2 m behind the coupling, F2 0.5 m further. */
    private static ShaftMachine machine() {
        ShaftMachine machine = new ShaftMachine();
        machine.setLengthCToM(0.1);
        machine.setLengthMToF1(0.1);
        // The span between M's feet over which the calculators draw a line through the feet;
        // aZeroF1ToF2LengthGivesNoTarget sets it to 0.
        machine.setLengthF1ToF2(0.5);
        // Stored in metres; editsTheFourTargetValues expects the editor to show it as 0.1 before
        // anything is typed.
        machine.setThermalGrowthHorizontalOffset(0.0001);
        return machine;
    }

    private static EditTargetValuesActivity openEditor(ShaftMachine machine) {
        // The editor is started for result from a plain host activity; 837 is only the request
        // code the host uses.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditTargetValuesActivity.startActivityForResult(host, null, 837, machine);
        // The editor is built from the intent the starter left on the host, so it receives the
        // machine exactly as the starter packs it.
        return Robolectric.buildActivity(EditTargetValuesActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Presses the editor's button and starts the calculator it asks for. */
    private static <A extends Activity> A openCalculator(Activity editor, int button, Class<A> calculator) {
        click(editor, button);
        // Peek, not get: the request stays queued so that answer() can take it later and route the
        // result to the editor.
        Intent intent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        // Confirms that the button opened the expected calculator class.
        assertEquals(calculator.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(calculator, intent).setup().get();
    }

    /** Hands the calculator's answer back to the editor. */
    private static void answer(Activity editor, Activity calculator) {
        // Consumes the request that openCalculator only peeked at.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // result() also asserts that the calculator finished with RESULT_OK, so a calculator that
        // stayed open fails here.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result(calculator));
        // Runs the editor's posted work so its fields show the new values before the test reads
        // them.
        shadowOf(getMainLooper()).idle();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets the handlers the click posts run before any assertion.
        shadowOf(getMainLooper()).idle();
    }

    private static Intent result(Activity activity) {
        // Every caller of result() thereby asserts that the activity finished with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static ShaftMachine save(EditTargetValuesActivity editor) {
        click(editor, R.id.save);
        return result(editor).getParcelableExtra("EXTRA_UPDATED_MACHINE");
    }

    @Test
    public void editsTheFourTargetValues() {
        EditTargetValuesActivity editor = openEditor(machine());
        // 0.0001 m from machine() shows as 0.1 mm.
        assertEquals("0.1", text(editor, R.id.target_horizontal_offset));
        fill(editor, R.id.target_vertical_offset, "-0.25");
        fill(editor, R.id.target_vertical_angle, "0.05");
        // A comma decimal separator is accepted: "0,3" is stored as 0.0003 m.
        fill(editor, R.id.target_horizontal_offset, "0,3");
        // An emptied field saves as 0 rather than failing.
        fill(editor, R.id.target_horizontal_angle, "");

        ShaftMachine edited = save(editor);
        assertEquals(-0.00025, edited.getThermalGrowthVerticalOffset(), EPS);
        assertEquals(0.00005, edited.getThermalGrowthVerticalAngle(), EPS);
        assertEquals(0.0003, edited.getThermalGrowthHorizontalOffset(), EPS);
        assertEquals(0, edited.getThermalGrowthHorizontalAngle(), EPS);
        // Values the editor does not show are carried through unchanged.
        assertEquals(0.5, edited.getLengthF1ToF2(), EPS);
    }

    @Test
    public void thermalGrowthGivesTheVerticalTargets() {
        EditTargetValuesActivity editor = openEditor(machine());
        // typed, not saved: the calculator sets the vertical values only and leaves these
        fill(editor, R.id.target_horizontal_offset, "0.5");
        fill(editor, R.id.target_horizontal_angle, "0.1");
        Activity calculator = openCalculator(editor, R.id.open_thermal_growth, CalculateThermalGrowthActivity.class);
        // Steel M, shaft 500 mm high: DE M warms by 40 K and grows 0.23 mm, NDE M by 20 K.
        ((Spinner) calculator.findViewById(R.id.material_m)).setSelection(Materials.STEEL.ordinal());
        fill(calculator, R.id.height_m, "500");
        fill(calculator, R.id.dem_high_temp, "60");
        fill(calculator, R.id.dem_low_temp, "20");
        fill(calculator, R.id.ndem_high_temp, "40");
        fill(calculator, R.id.ndem_low_temp, "20");
        click(calculator, R.id.calculate);
        Intent result = result(calculator);
        // The 60 typed comes back as 333.15, that is 60 + 273.15, so this extra holds kelvin.
        assertEquals(333.15, result.getDoubleExtra("EXTRA_DEM_HIGH_TEMP", 0), EPS);
        assertEquals(Materials.STEEL, result.getSerializableExtra("EXTRA_MATERIAL_M"));

        // Trace: M's feet at 0.2 m and 0.7 m grow 0.23 and 0.115 mm, a slope of -0.23 mm/m.
        // Extended back to the coupling, the line sits at 0.23 + 0.2 × 0.23 = 0.276, and both
        // values are shown with the sign flipped.
        answer(editor, calculator);
        // M grows up when hot, so cold it is set lower and tilted up towards its NDE.
        assertEquals("-0.276", text(editor, R.id.target_vertical_offset));
        assertEquals("0.23", text(editor, R.id.target_vertical_angle));
        // The horizontal values typed before the calculator opened survive its answer.
        assertEquals("0.5", text(editor, R.id.target_horizontal_offset));
        assertEquals("0.1", text(editor, R.id.target_horizontal_angle));
        ShaftMachine saved = save(editor);
        // The saved machine holds the shown millimetres as metres: -0.276 becomes -0.000276, and
        // 0.5 becomes 0.0005.
        assertEquals(-0.000276, saved.getThermalGrowthVerticalOffset(), EPS);
        assertEquals(0.0005, saved.getThermalGrowthHorizontalOffset(), EPS);
    }

    @Test
    public void materialsOfSAndMSetTheGrowthOfTheirOwnFeet() {
        ShaftMachine machine = machine();
        // Starts the calculator directly, without the editor, to read its raw result extras.
        Activity calculator = Robolectric.buildActivity(CalculateThermalGrowthActivity.class,
                calculatorIntent(CalculateThermalGrowthActivity.class, machine)).setup().get();
        ((Spinner) calculator.findViewById(R.id.material_s)).setSelection(Materials.CAST_IRON.ordinal());
        ((Spinner) calculator.findViewById(R.id.material_m)).setSelection(Materials.ALUMINIUM.ordinal());
        fill(calculator, R.id.height_s, "1000");
        fill(calculator, R.id.height_m, "1000");
        // All four feet warm by 10 K.
        for (int id : new int[]{R.id.ndes_high_temp, R.id.des_high_temp, R.id.dem_high_temp, R.id.ndem_high_temp}) {
            fill(calculator, id, "30");
        }
        for (int id : new int[]{R.id.ndes_low_temp, R.id.des_low_temp, R.id.dem_low_temp, R.id.ndem_low_temp}) {
            fill(calculator, id, "20");
        }
        click(calculator, R.id.calculate);
        Intent result = result(calculator);
        assertEquals(Materials.CAST_IRON, result.getSerializableExtra("EXTRA_MATERIAL_S"));
        assertEquals(Materials.ALUMINIUM, result.getSerializableExtra("EXTRA_MATERIAL_M"));
        // M's feet rise 230 µm, S's 105 µm: M ends 125 µm high at both feet.
        assertEquals(-0.000125, result.getDoubleExtra("EXTRA_VERTICAL_FOOT_1", 0), EPS);
        // Equal warming at both feet gives F1 and F2 the same value, so M's line is only raised,
        // not tilted.
        assertEquals(-0.000125, result.getDoubleExtra("EXTRA_VERTICAL_FOOT_2", 0), EPS);
    }

    /**
     * Builds a calculator's start intent through its own static starter, from a throwaway host
     * with request code 1, so tests can open it without the editor.
     */
    private static Intent calculatorIntent(Class<? extends Activity> calculator, ShaftMachine machine) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (calculator == CalculateThermalGrowthActivity.class) {
            CalculateThermalGrowthActivity.startActivityForResult(host, null, 1, false, machine);
        } else {
            CalculateFeetValuesActivity.startActivityForResult(host, null, 1, false, machine);
        }
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void feetValuesGiveTheFourTargets() {
        EditTargetValuesActivity editor = openEditor(machine());
        Activity calculator = openCalculator(editor, R.id.open_feet_values, CalculateFeetValuesActivity.class);
        // dem and ndem are M's feet at 0.2 m and 0.7 m from the coupling, typed in mm.
        fill(calculator, R.id.dem_vertical, "0.2");
        fill(calculator, R.id.ndem_vertical, "0.4");
        fill(calculator, R.id.dem_horizontal, "0.1");
        fill(calculator, R.id.ndem_horizontal, "-0.1");
        click(calculator, R.id.calculate);
        answer(editor, calculator);

        // The targets are the line through the feet at the coupling, with the sign flipped.
        assertEquals("-0.12", text(editor, R.id.target_vertical_offset));
        // Trace: vertical feet 0.2 and 0.4 over 0.5 m give a slope of 0.4 mm/m. At the coupling,
        // 0.2 m before F1, the line is at 0.2 - 0.08 = 0.12, flipped to -0.12, and the angle 0.4
        // flips to -0.4.
        assertEquals("-0.4", text(editor, R.id.target_vertical_angle));
        // Horizontal: 0.1 and -0.1 give a slope of -0.4. At the coupling the line is at 0.1 + 0.08
        // = 0.18, flipped to -0.18, and the angle flips to 0.4.
        assertEquals("-0.18", text(editor, R.id.target_horizontal_offset));
        assertEquals("0.4", text(editor, R.id.target_horizontal_angle));
    }

    @Test
    public void feetAreMeasuredFromTheTiltedLineOfS() {
        Activity calculator = Robolectric.buildActivity(CalculateFeetValuesActivity.class,
                calculatorIntent(CalculateFeetValuesActivity.class, machine())).setup().get();
        // DE S rises 0.1 mm over S's 500 mm feet: S's line rises 0.16 mm at F1 (300 mm on), 0.26 mm at F2.
        fill(calculator, R.id.des_vertical, "0.1");
        // S's feet span and the S-to-M distance are typed in mm; EXTRA_S_FEET returns the span in
        // metres, 0.5.
        fill(calculator, R.id.s_feet, "500");
        fill(calculator, R.id.s_to_m, "300");
        click(calculator, R.id.calculate);
        Intent result = result(calculator);
        // Defaults of 1 make a missing extra fail instead of passing as 0. M's feet, typed as 0,
        // less S's line of 0.16 and 0.26 give the negative values.
        assertEquals(-0.00016, result.getDoubleExtra("EXTRA_VERTICAL_FOOT_1", 1), EPS);
        assertEquals(-0.00026, result.getDoubleExtra("EXTRA_VERTICAL_FOOT_2", 1), EPS);
        assertEquals(0.5, result.getDoubleExtra("EXTRA_S_FEET", 0), EPS);
        // With no horizontal input, the horizontal result is exactly 0.
        assertEquals(0, result.getDoubleExtra("EXTRA_HORIZONTAL_FOOT_1", 1), EPS);
    }

    @Test
    public void emptyFieldsCountAsZero() {
        // Both calculators are checked alike, with nothing typed.
        for (Class<? extends Activity> type : new Class[]{CalculateThermalGrowthActivity.class, CalculateFeetValuesActivity.class}) {
            Activity calculator = Robolectric.buildActivity(type, calculatorIntent(type, machine())).setup().get();
            click(calculator, R.id.calculate);
            // The default of 1 proves that the extra is written and equals 0, not merely absent.
            assertEquals(0, result(calculator).getDoubleExtra("EXTRA_VERTICAL_FOOT_1", 1), EPS);
        }
    }

    @Test
    public void aZeroF1ToF2LengthGivesNoTarget() {
        ShaftMachine machine = machine();
        // M's two feet now coincide, so no line can be drawn through them.
        machine.setLengthF1ToF2(0);
        for (Class<? extends Activity> type : new Class[]{CalculateThermalGrowthActivity.class, CalculateFeetValuesActivity.class}) {
            Activity calculator = Robolectric.buildActivity(type, calculatorIntent(type, machine)).setup().get();
            click(calculator, R.id.calculate);
            // Instead of returning a result, the calculator stays open and shows a toast.
            assertFalse(calculator.isFinishing());
            assertNotNull(ShadowToast.getLatestToast());
        }
    }

    /** Stores a report, with an as-found result unless verticalOffset is null; answers its id. */
    private static long store(Double verticalOffset, double horizontalAngle, String thumbnail) {
        Context context = RuntimeEnvironment.getApplication();
        // Every stored report carries machine id P-7, by which the chooser rows are recognised.
        ShaftReport report = ShaftReport.setupFakeMeasurementsWithManagedObjectContext();
        report.getMachine().setMachineId("P-7");
        // A report without an as-found result is stored too, so that the chooser can be checked to
        // leave it out.
        if (verticalOffset != null) {
            ShaftMeasurementResult result = new ShaftMeasurementResult();
            result.setVerticalOffset(verticalOffset);
            result.setHorizontalAngle(horizontalAngle);
            report.setResultAsFound(result);
        }
        // insert returns the new row id, used both for the provider update and as the return
        // value.
        long id = new ReportDBHelper(new ShaftDetailsDAO(context)).insert(report);
        ContentValues values = new ContentValues();
        values.put("thumbnail", thumbnail);
        values.putNull("name"); // as a measurement stores it
        // Thumbnail and name are set through the content provider after insertion, as a separate
        // update of the row with this id.
        context.getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id), values, null, null);
        return id;
    }

    /** Presses a report button of the hot/cold calculator and picks the chooser's row. */
    private static void choose(Activity calculator, int button, int requestCode, int row) {
        click(calculator, button);
        // Takes the request the button started; its request code tells the calculator whether the
        // answer is for the hot or the cold report.
        ShadowActivity.IntentForResult request = shadowOf(calculator).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        Activity chooser = Robolectric.buildActivity(SelectReportActivity.class, request.intent).setup().get();
        // The chooser's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // Only the two reports with an as-found result are offered, the newest first.
        assertEquals(2, list.getAdapter().getCount());
        // Rows are labelled with the machine id followed by " (".
        assertTrue(list.getAdapter().getItem(row).toString().startsWith("P-7 ("));
        // Clicking a row finishes the chooser; result() checks that, and its intent goes back
        // under the same request.
        list.performItemClick(null, row, row);
        shadowOf(calculator).receiveResult(request.intent, Activity.RESULT_OK, result(chooser));
    }

    @Test
    public void hotAndColdReportsGiveTheTargets() throws Exception {
        // A real 4 × 4 PNG lets the hot report's thumbnail be decoded into a bitmap later.
        File thumbnail = File.createTempFile("thumbnail", ".png");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hot report: vertical offset 0.3 mm and horizontal angle 0.2; cold report: 0.1 mm and 0.
        // The third report has no as-found result.
        long hotId = store(0.0003, 0.0002, thumbnail.getPath());
        // Stored after the hot report, so the chooser lists it first.
        long coldId = store(0.0001, 0, null);
        store(null, 0, null);

        EditTargetValuesActivity editor = openEditor(machine());
        CalculateHotColdActivity calculator = openCalculator(editor, R.id.open_hot_cold, CalculateHotColdActivity.class);
        click(calculator, R.id.calculate);
        // Calculating before both reports are chosen leaves the calculator open.
        assertFalse(calculator.isFinishing());
        // Row 1 is the older, hot report; row 0 is the newer, cold one.
        choose(calculator, R.id.select_hot_report, CalculateHotColdActivity.REQ_SELECT_HOT_REPORT, 1);
        choose(calculator, R.id.select_cold_report, CalculateHotColdActivity.REQ_SELECT_COLD_REPORT, 0);
        // The chosen hot report's thumbnail and its name, machine id then a line break, are shown.
        assertNotNull(((BitmapDrawable) ((ImageView) calculator.findViewById(R.id.hot_report_thumbnail)).getDrawable()).getBitmap());
        assertTrue(((android.widget.TextView) calculator.findViewById(R.id.hot_report_name)).getText().toString().startsWith("P-7\n"));

        click(calculator, R.id.calculate);
        // The result carries the ids of the two rows that were chosen.
        assertEquals(hotId, result(calculator).getLongExtra("EXTRA_HOT_REPORT_ID", 0));
        assertEquals(coldId, result(calculator).getLongExtra("EXTRA_COLD_REPORT_ID", 0));
        answer(editor, calculator);
        // Cold less hot: the cold machine sits where the hot one will have moved away from.
        assertEquals("-0.2", text(editor, R.id.target_vertical_offset));
        // Trace: vertical offset 0.1 - 0.3 = -0.2 mm, and horizontal angle 0 - 0.2 = -0.2.
        assertEquals("-0.2", text(editor, R.id.target_horizontal_angle));
        // Unlike the thermal growth calculator, this one overwrites the horizontal offset too:
        // machine()'s 0.1 becomes 0.
        assertEquals("0", text(editor, R.id.target_horizontal_offset));
        ShaftMachine saved = save(editor);
        // Saved in metres.
        assertEquals(-0.0002, saved.getThermalGrowthVerticalOffset(), EPS);
    }
}
