/*
 * Runs MeasureActivity end to end under Robolectric. Each test goes through device selection and
 * machine information to the first position, then feeds roll and laser spot readings through the
 * shared SensorService singleton and checks states, buttons, results and what is stored. startNew
 * answers the screens MeasureActivity opens by pausing it, delivering their results and resuming
 * it. measureSeries turns both units to each target roll the current state asks for and records
 * three times. Time moves only when the main looper is idled, so steps are followed by idle().
 * State ids checked: 2 at the first position, 11 after an as-found series, 14 to 16 while
 * adjusting, 5 on remeasure and 12 after it.
 */
package com.soltador.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.activity.MeasureActivity;
import com.soltador.activity.ReportActivity;
import com.soltador.common.R;
import com.soltador.common.helper.FixedPositionsHelper;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measurement.LaserMeasurementManager;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.fragment.AbstractMeasurementControlFragment;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.measuringunit.Tksa71;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorService;
import com.soltador.objects.Machine;
import com.soltador.shaftalignment.GridActivity;
import com.soltador.shaftalignment.ShaftApplication;
import com.soltador.shaftalignment.gl.MyGLSurfaceView;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.providers.reports.ReportsProvider;
import com.soltador.utilities.ValueFormatter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The measurement screen as the app runs it: device selection and machine information answered as
 * the host would, readings of a simulated misalignment handed to the sensor link stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {
    /** The misalignment: offsets in metres, angles as ratios. */
    private static final double V_OFFSET = 0.0004, V_RATIO = 0.0006, H_OFFSET = -0.0003, H_RATIO = 0.0002;
    /**
     * Distance that turns each angle into the spot shift it adds at either unit in measureSeries.
     */
    private static final double LENGTH = 0.05;

    /**
     * A process-wide singleton: setUp resets it so that the readings, connections and units of one
     * test don't carry into the next.
     */
    private final SensorService link = SensorService.getInstance();
    private ShaftApplication app;
    /**
     * Kept so that tests can pause, resume, recreate and destroy the activity startNew built.
     */
    private ActivityController<MeasureActivity> controller;

    @Before
    public void setUp() {
        app = (ShaftApplication) RuntimeEnvironment.getApplication();
        link.reset();
        // Units with serials 100 and 200; showsSensorStatusAndUnitInformation looks for these
        // serials in the status and info texts.
        link.switchOn(unit(DeviceType.STATIONARY, "100"));
        link.switchOn(unit(DeviceType.MOVABLE, "200"));
        // Set to null so that no unit chosen in an earlier test stays selected in these static
        // fields.
        MeasuringUnitManager.setStationary(null);
        MeasuringUnitManager.setMovable(null);
    }

    private static MeasuringUnit unit(DeviceType type, String serial) {
        MeasuringUnit unit = new Tksa71(type, "Unit");
        unit.setSerialNo(serial);
        return unit;
    }

    private static void idle(long millis) {
        // Advances the looper clock by millis and runs every post due in that time; long waits
        // such as idle(10000) let the screen's timed work complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A new measurement up to the first position: device selection, then machine information. */
    private MeasureActivity startNew() {
        // Uses the OK button, which takes the two units switched on in setUp.
        return startNew(new Intent(app, MeasureActivity.class), R.id.ok_button);
    }

    /** choice: the device selection's OK (the units switched on) or demo button. */
    private MeasureActivity startNew(Intent intent, int choice) {
        controller = Robolectric.buildActivity(MeasureActivity.class, intent).setup();
        MeasureActivity activity = controller.get();
        // The screen asks for device selection only after posted work, so the looper is idled
        // first.
        idle(1000);
        ShadowActivity shadow = shadowOf(activity);
        Intent select = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SelectDeviceActivity.class.getName(), select.getComponent().getClassName());
        // the screen is paused while the screens it opened show
        controller.pause();
        Activity selection = Robolectric.buildActivity(SelectDeviceActivity.class, select).setup().get();
        // Clicking finishes the selection screen; its result code and intent are handed back
        // unchanged.
        selection.findViewById(choice).performClick();
        shadow.receiveResult(select, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        controller.resume();
        // MachineInfoActivity opens after device selection's result, again after posted work.
        idle(200);
        Intent info = shadow.getNextStartedActivityForResult().intent;
        assertTrue(info.getComponent().getClassName().endsWith("MachineInfoActivity"));
        controller.pause();
        // An OK with an empty extras bundle accepts the machine information as it stands.
        shadow.receiveResult(info, Activity.RESULT_OK, new Intent().putExtras(new android.os.Bundle()));
        controller.resume();
        idle(100);
        // State 2: ready for the first position.
        assertEquals(2, state(activity).getId());
        return activity;
    }

    private static IMeasureState state(BaseSensorActivity activity) {
        // mMeasurementManager is read directly; its current state carries the id and target roll
        // the tests check.
        return activity.mMeasurementManager.getCurrentMeasureState();
    }

    /** Turns the units to each target roll, hands the readings of the misalignment and records. */
    private void measureSeries(MeasureActivity activity, double vOffset, double vRatio, double hOffset, double hRatio) {
        // Three positions, each at the roll the current state asks for, so the series follows
        // whatever order the states set.
        for (int i = 0; i < 3; i++) {
            double roll = state(activity).getTargetRoll();
            // Both units report the same roll, so they turn together.
            link.handRoll(DeviceType.STATIONARY, (float) roll);
            link.handRoll(DeviceType.MOVABLE, (float) roll);
            // Roll-0 example: S's spot is at 0.001 + (0.0004 - 0.00003) = 0.00137 m and M's at
            // -0.002 - (0.0004 + 0.00003) = -0.00243 m; the sine terms add the horizontal part as
            // the roll turns. The constants 0.001 and -0.002 do not vary with roll, and the tests
            // still expect V_OFFSET back to 1e-7.
            link.handSpotPosition(DeviceType.STATIONARY, 0.001 + (vOffset - vRatio * LENGTH) * Math.cos(roll)
                    + (hOffset - hRatio * LENGTH) * Math.sin(roll));
            link.handSpotPosition(DeviceType.MOVABLE, -0.002 - (vOffset + vRatio * LENGTH) * Math.cos(roll)
                    - (hOffset + hRatio * LENGTH) * Math.sin(roll));
            // click() asserts that the record button is visible before pressing it.
            click(activity, R.id.record_button);
        }
        // Ten seconds of looper time for the work that follows the last record.
        idle(10000);
    }

    private static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        // A hidden button fails here instead of taking a silent click.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle(100);
    }

    private static Object field(Object object, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on exactly this class, so the declaring
        // class is passed in, such as MyGLSurfaceView for the shims.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private ShaftReport ongoing() {
        // The application holds the measurement in progress; done clears it.
        return (ShaftReport) app.getOngoingMeasurement();
    }

    @Test
    public void measuresAsFoundAndSavesTheReport() throws Exception {
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        // The measurement starts from the grid's menu, as in the app, so the grid can later take
        // its result for that request.
        shadowOf(grid).clickMenuItem(R.id.action_new_measurement);
        Intent request = shadowOf(grid).getNextStartedActivityForResult().intent;
        MeasureActivity activity = startNew(request, R.id.ok_button);
        measureSeries(activity, V_OFFSET, V_RATIO, H_OFFSET, H_RATIO);

        // State 11: the as-found result is ready.
        assertEquals(11, state(activity).getId());
        assertEquals(View.GONE, activity.findViewById(R.id.record_button).getVisibility());
        for (int id : new int[]{R.id.done_button, R.id.adjust_button, R.id.remeasure_button}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // every button that the control panel shows is on the (narrow) screen
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        for (int id : new int[]{R.id.select_device_button, R.id.info_button, R.id.done_button, R.id.adjust_button, R.id.remeasure_button}) {
            int[] at = new int[2];
            activity.findViewById(id).getLocationOnScreen(at);
            // Each button must lie wholly within the decor view's width.
            assertTrue(at[0] >= 0 && at[0] + activity.findViewById(id).getWidth() <= screenWidth);
        }
        ShaftMeasurementResult found = (ShaftMeasurementResult) ongoing().getResultAsFound();
        // The image path is set later; the loop gives it both real time and looper time for up to
        // 100 rounds, and the asserts below need that path.
        for (int i = 0; i < 100 && found.getImageData() == null; i++) {
            Thread.sleep(20);
            idle(100);
        }
        // V_OFFSET comes back as the vertical offset and H_RATIO as the horizontal angle, each to
        // 1e-7.
        assertEquals(V_OFFSET, found.getVerticalOffset(), 1e-7);
        assertEquals(H_RATIO, found.getHorizontalAngle(), 1e-7);
        assertTrue(new File(found.getImageData()).exists());
        // The offset text the screen keeps is the formatter's output for the found value.
        assertEquals(ValueFormatter.getInstance(activity).fromOffsetValue(found.getVerticalOffset(), true),
                field(activity, MeasureActivity.class, "mVerticalOffsetString"));
        assertTrue(activity.findViewById(R.id.done_button).isEnabled());

        // machine information again: it replaces the machine (one loaded from the library), which
        // the report then holds
        click(activity, R.id.right_action);
        Intent info = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A copy of the current machine with a new id, set on the application while machine
        // information is open, as if it had been chosen from the library.
        ShaftMachine loaded = new ShaftMachine((ShaftMachine) app.getMachine());
        loaded.setMachineId("Motor B");
        app.setMachine(loaded);
        controller.pause();
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, new Intent().putExtras(new android.os.Bundle()));
        controller.resume();
        idle(100);
        // The report takes the very object the application now holds.
        assertSame(loaded, ongoing().getMachine());

        click(activity, R.id.done_button);
        // Done finishes with RESULT_OK and clears the measurement in progress.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(app.getOngoingMeasurement());
        // The id used below is read back from the JSON kept in default preferences under
        // "myobject".
        String json = PreferenceManager.getDefaultSharedPreferences(app).getString("myobject", "");
        long id = new JSONObject(new JSONObject(json).getString("machine")).getLong("id");
        boolean reported = false;
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            // At least one report_information event must carry values_uses_tolerance.
            reported |= event.name.equals("report_information") && event.params.containsKey("values_uses_tolerance");
        }
        assertTrue(reported);

        // the grid takes the finished measurement (request 1) and stores its thumbnail
        shadowOf(grid).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The report row is looked up by that id and must hold a thumbnail file and the new
        // machine id, Motor B.
        try (Cursor cursor = app.getContentResolver().query(ReportsProvider.REPORTS_URI, null, "_id = ?",
                new String[]{Long.toString(id)}, null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(new File(cursor.getString(cursor.getColumnIndex("thumbnail"))).exists());
            assertEquals("Motor B", cursor.getString(cursor.getColumnIndex("machineid")));
        }
    }

    @Test
    public void correctsAndRemeasures() throws Exception {
        MeasureActivity activity = startNew();
        measureSeries(activity, V_OFFSET, V_RATIO, H_OFFSET, H_RATIO);
        click(activity, R.id.adjust_button);
        // State 14: adjusting.
        assertEquals(14, state(activity).getId());
        // the shim texture's view is measured before its number is set, as MyGLSurfaceView does it:
        // it keeps room for the number
        View shim = View.inflate(activity, com.soltador.shaftalignment.R.layout.shim_distance, null);
        shim.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView number = shim.findViewById(com.soltador.shaftalignment.R.id.distance);
        number.setText("12.34");
        // The width measured before the text was set must still fit "12.34" between its paddings.
        assertTrue(number.getMeasuredWidth() - number.getTotalPaddingLeft() - number.getTotalPaddingRight()
                >= number.getPaint().measureText("12.34"));
        // While adjusting, the record, done, adjust and remeasure buttons are all gone.
        for (int id : new int[]{R.id.record_button, R.id.done_button, R.id.adjust_button, R.id.remeasure_button}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        click(activity, R.id.adjustment_done_button);
        // State 15 shows live values.
        assertEquals(15, state(activity).getId());
        // live values: the movable unit's spot follows its horizontal move
        double before = (Double) field(activity, MeasureActivity.class, "mHorizontalOffset");
        link.handSpotPosition(DeviceType.MOVABLE, 0.001);
        idle(300);
        // A new spot position from M changes the horizontal offset within 300 ms of looper time.
        assertTrue(before != (Double) field(activity, MeasureActivity.class, "mHorizontalOffset"));
        click(activity, R.id.adjustment_done_button);
        // State 16 waits for remeasuring.
        assertEquals(16, state(activity).getId());
        idle(10000);
        // turned while it waits to remeasure: the 3D view shows the shims with their sign
        float shims = (Float) field(activity.findViewById(R.id.gl_surface_view), MyGLSurfaceView.class, "mFrontFootShims");
        // The measured misalignment gives non-zero front foot shims.
        assertTrue(shims != 0);
        // Recreation builds a new activity; the shims must come back exactly, with delta 0.
        controller.recreate();
        activity = controller.get();
        idle(10000);
        assertEquals(shims, (Float) field(activity.findViewById(R.id.gl_surface_view), MyGLSurfaceView.class, "mFrontFootShims"), 0);
        click(activity, R.id.remeasure_button);
        // Remeasure goes back to state 5 for a new series.
        assertEquals(5, state(activity).getId());
        // A tenth of the vertical offset and of the horizontal ratio, with no vertical ratio or
        // horizontal offset.
        measureSeries(activity, V_OFFSET / 10, 0, 0, H_RATIO / 10);
        // State 12: the corrected result is ready, while the as-found result keeps V_OFFSET.
        assertEquals(12, state(activity).getId());
        ShaftMeasurementResult corrected = (ShaftMeasurementResult) ongoing().getResultAsCorrected();
        assertEquals(V_OFFSET / 10, corrected.getVerticalOffset(), 1e-7);
        assertEquals(V_OFFSET, ((ShaftMeasurementResult) ongoing().getResultAsFound()).getVerticalOffset(), 1e-7);

        // saved with both results, which its report screen shows
        ShaftReport report = ongoing();
        click(activity, R.id.done_button);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The report is opened by the id the ongoing report had before done cleared it.
        ReportActivity.startActivity(host, report.getId());
        Activity shown = Robolectric.buildActivity(ReportActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Values load later, so the loop runs up to 500 rounds of 10 ms of real and looper time
        // until the corrected field is filled.
        for (int i = 0; i < 500 && text(shown, R.id.offset_vert_as_corrected).isEmpty(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertFalse(text(shown, R.id.offset_vert_as_found).isEmpty());
        assertFalse(text(shown, R.id.offset_vert_as_corrected).isEmpty());
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view reads as empty, so the polling loop keeps waiting instead of failing.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void resumesAnUnfinishedMeasurementFromTheShortcut() {
        MeasureActivity activity = startNew();
        measureSeries(activity, V_OFFSET, V_RATIO, H_OFFSET, H_RATIO);
        // Leaving by back before done finishes the screen without a finished report.
        activity.onBackPressed();
        idle(100);
        assertTrue(activity.isFinishing());
        // Fully destroyed, so nothing of this activity serves the resume.
        controller.pause().stop().destroy();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // A dynamic shortcut with id "resume" is left behind.
        assertEquals("resume", shortcuts.getDynamicShortcuts().get(0).getId());

        // The grid, started from the shortcut's intent, itself starts MeasureActivity for result.
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, shortcuts.getDynamicShortcuts().get(0).getIntent())
                .setup().get();
        Intent resume = shadowOf(grid).getNextStartedActivityForResult().intent;
        MeasureActivity resumed = Robolectric.buildActivity(MeasureActivity.class, resume).setup().get();
        idle(1000);
        // Back at state 11, with the same as-found offset.
        assertEquals(11, state(resumed).getId());
        assertEquals(V_OFFSET, ((ShaftMeasurementResult) ongoing().getResultAsFound()).getVerticalOffset(), 1e-7);
        idle(10000);
        click(resumed, R.id.done_button);
        // Done removes the shortcut.
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void keepsTheMeasurementWhenTurned() {
        // The demo button instead of OK.
        MeasureActivity activity = startNew(new Intent(app, MeasureActivity.class), R.id.demo_button);
        measureSeries(activity, V_OFFSET, V_RATIO, H_OFFSET, H_RATIO);
        // M's recorded position 2, compared exactly after the turn.
        double position = ((LaserMeasurementManager) activity.mMeasurementManager).getMeasuredMovablePos(2);
        // the units turn on through 6 o'clock: their rolls run on past -PI
        for (float roll : new float[]{-2.0f, -2.8f, 3.0f, 1.57f}) {
            // The sequence -2.0, -2.8, 3.0 crosses the ±π wrap between -2.8 and 3.0 and ends at
            // 1.57.
            link.handRoll(DeviceType.STATIONARY, roll);
            link.handRoll(DeviceType.MOVABLE, roll);
        }
        idle(100);
        // Recreated as a device turn would recreate it.
        controller.recreate();
        MeasureActivity turned = controller.get();
        idle(1000);
        // after the recreation both units continue from the same turn
        link.handRoll(DeviceType.STATIONARY, 1.57f);
        link.handRoll(DeviceType.MOVABLE, 1.57f);
        // Both units get the same roll, so their measured rolls must agree within 1e-3 after the
        // wrap and the recreation.
        assertEquals(turned.mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).getMeasuredRoll(),
                turned.mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).getMeasuredRoll(), 1e-3);
        assertEquals(11, state(turned).getId());
        assertTrue(turned.isDemoMode());
        // The demo units, with their own serials, take the place of units 100 and 200.
        assertEquals("Demo 1", turned.getUnitS().getSerialNo());
        assertEquals("Demo 2", turned.getUnitM().getSerialNo());
        // Delta 0: recorded positions survive recreation unchanged.
        assertEquals(position, ((LaserMeasurementManager) turned.mMeasurementManager).getMeasuredMovablePos(2), 0);
        assertEquals(V_OFFSET, turned.mMeasurementManager.getCalculations().getVerticalOffset(), 1e-7);
        assertEquals(View.VISIBLE, turned.findViewById(R.id.done_button).getVisibility());
    }

    @Test
    public void showsSensorStatusAndUnitInformation() throws Exception {
        MeasureActivity activity = startNew();
        // Battery 55 on M and a NaN spot on S, which the status texts show as 55% and "no laser".
        link.handBatteryLevel(DeviceType.MOVABLE, 55);
        link.handSpotPosition(DeviceType.STATIONARY, Double.NaN);
        activity.openSensorStatus();
        idle(100);
        String s = ((TextView) activity.findViewById(R.id.sensor_status_s)).getText().toString();
        String m = ((TextView) activity.findViewById(R.id.sensor_status_m)).getText().toString();
        assertTrue(s, s.contains("100") && s.contains("Connected") && s.contains("no laser"));
        assertTrue(m, m.contains("200") && m.contains("55%"));
        // no laser spot on S: nothing can be recorded
        assertFalse(activity.findViewById(R.id.record_button).isEnabled());
        link.loseConnection(DeviceType.MOVABLE);
        // Losing the connection updates M's status text without any idling.
        assertTrue(((TextView) activity.findViewById(R.id.sensor_status_m)).getText().toString().contains("Not connected"));

        click(activity, R.id.info_button);
        // The info screen is started without a result request.
        Intent info = shadowOf(activity).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(ShowInfoActivity.class, info).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.unit_s_info)).getText().toString().contains("100"));
        assertTrue(((TextView) shown.findViewById(R.id.unit_m_info)).getText().toString().contains("200"));
    }

    @Test
    public void fixedPositionsTurnTheUnitsStopByStop() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fixed_positions", true).commit();
        MeasureActivity activity = startNew();
        // With fixed positions on, M's rotation helper reports a fake roll that the toggle button
        // steps.
        DeviceRotationHelper helper = activity.mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE);
        float start = helper.getFakeRoll();
        assertEquals(FixedPositionsHelper.FIXED_POSITIONS_START, Math.abs(start), 1e-6);
        // The starting stop has the sign of the first target roll.
        assertEquals(Math.signum(state(activity).getTargetRoll()), Math.signum(start), 0);
        click(activity, R.id.toggle_93_button);
        assertEquals(0, helper.getFakeRoll(), 1e-6);
        click(activity, R.id.toggle_93_button);
        // Each press moves one stop: the start, then 0, then the opposite side.
        assertEquals(-start, helper.getFakeRoll(), 1e-6);
    }

    @Test
    public void withinToleranceComparesMagnitudes() {
        MeasureActivity activity = startNew();
        ShaftReport report = ongoing();
        report.getMachine().setAcceptableOffsetTolerance(0.001);
        report.getMachine().setAcceptableAngleTolerance(0.001);
        // -0.0005 lies within 0.001 by magnitude and -0.01 does not; a signed comparison would
        // take both as below the tolerance.
        for (double offset : new double[]{-0.0005, -0.01}) {
            ShaftMeasurementResult result = new ShaftMeasurementResult();
            result.setVerticalOffset(offset);
            report.setResultAsFound(result);
            // insertNewReport logs the event whose latest entry is checked.
            activity.insertNewReport(report);
            java.util.List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
            // Expected: true for -0.0005 and false for -0.01.
            assertEquals(offset > -0.001, events.get(events.size() - 1).params.getBoolean("values_uses_tolerance"));
        }
    }

    @Test
    public void adjustmentDoneTurnsGreenWithinTolerance() {
        MeasureActivity activity = startNew();
        measureSeries(activity, V_OFFSET, V_RATIO, H_OFFSET, H_RATIO);
        click(activity, R.id.adjust_button);
        Machine machine = app.getMachine();
        // Tolerances are set after entering adjustment, and each onValue call is checked against
        // them.
        machine.setAcceptableOffsetTolerance(0.001);
        machine.setAcceptableAngleTolerance(0.001);
        AbstractMeasurementControlFragment panel = activity.getMeasurementControlFragment();
        View done = activity.findViewById(R.id.adjustment_done_button);
        int green = activity.getResources().getColor(R.color.green_mid);
        int blue = activity.getResources().getColor(R.color.skf_blue);
        // Only the sixth value changes between the two calls: 0.0005 is within 0.001, and -0.002
        // is outside it.
        panel.onValue(0, 0, 0, 0, 0, 0.0005, 0, 0, 0, -0.0005);
        // Green within tolerance, blue otherwise.
        assertEquals(green, ((ColorDrawable) done.getBackground()).getColor());
        panel.onValue(0, 0, 0, 0, 0, -0.002, 0, 0, 0, -0.0005);
        assertEquals(blue, ((ColorDrawable) done.getBackground()).getColor());
    }

    @Test
    public void resultPapersShowGapOrAngle() throws Exception {
        for (boolean gap : new boolean[]{false, true}) {
            // Both settings of angular_error_gap are run, each with a fresh machine and
            // measurement.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("angular_error_gap", gap).commit();
            // With machine and measurement cleared, startNew begins this round without the
            // previous round's values.
            app.setMachine(null);
            app.setMeasurement(null);
            MeasureActivity activity = startNew();
            // The last value, 0.002, is expected in the vertical ratio text.
            activity.onValue(0, 0, 0, 0, 0, 0, 1e-4, 1e-4, 0.001, 0.002);
            ValueFormatter vf = ValueFormatter.getInstance(activity);
            // The expected gap uses the machine's coupling diameter, scaled by a fixed factor in
            // locales whose default is not metric.
            double diameter = app.getMachine().getCouplingDiameter() * (ValueFormatter.isMetricDefaultForThisLocale() ? 1 : 3.9);
            assertEquals(gap ? vf.fromGapValue(0.002, diameter, true) : vf.fromAngleValue(0.002, true),
                    field(activity, MeasureActivity.class, "mVerticalRatioString"));
            // Destroyed so that the next round's startNew builds a fresh controller.
            controller.pause().stop().destroy();
        }
    }
}
