/*
 * Robolectric tests of the machine form screen. Each test puts a machine in the application and
 * builds the activity through start. It then drives the views and answers the activities the
 * screen started with fake results. Finally it checks the held machine, the library rows through
 * TestSupport and the default preferences. start must run before text, click or answer, since they
 * all read mActivity, and answer must get a request taken from that same activity. setUp grants
 * camera and storage and sets a metric display, so typed lengths are read as millimetres.
 */
package com.soltador.shaftalignment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.barcode.Barcode;
import com.soltador.GlobalValues;
import com.soltador.common.activity.BarcodeReaderActivity;
import com.soltador.common.activity.EditTolerancesActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.shaftalignment.fragment.MachineInfoFragment;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.objects.ShaftReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.soltador.shaftalignment.TestSupport.insertMachine;
import static com.soltador.shaftalignment.TestSupport.machineCount;
import static com.soltador.shaftalignment.TestSupport.machineValue;
import static com.soltador.shaftalignment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MachineInfoActivityTest {

    private TksaApplication mApplication;
    private SharedPreferences mPreferences;
    /**
     * Replaced by each call to start, so the helpers always act on the screen built last.
     */
    private MachineInfoActivity mActivity;

    @Before
    public void setUp() {
        // The cast fails unless the test application is the app's TksaApplication.
        mApplication = (TksaApplication) RuntimeEnvironment.getApplication();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mApplication);
        shadowOf(mApplication).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes synchronously, so the metric unit is stored before the first screen reads
        // it.
        mPreferences.edit().putString("display_unit", "METRIC").commit();
    }

    /**
     * The screen takes its machine from the application, so the machine is handed over before the
     * activity is built. The reverse_side extra is fixed to false. setup() runs create, start and
     * resume, so the views exist on return.
     */
    private ShaftMachine start(ShaftMachine machine) {
        mApplication.setMachine(machine);
        mActivity = Robolectric.buildActivity(MachineInfoActivity.class,
                new Intent(mApplication, MachineInfoActivity.class).putExtra("reverse_side", false)).setup().get();
        return machine;
    }

    private ShaftMachine machine() {
        return (ShaftMachine) mApplication.getMachine();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next activity started for a result, or null if the click started none; answer
     * needs a non-null request.
     */
    private ShadowActivity.IntentForResult click(int id) {
        mActivity.findViewById(id).performClick();
        return shadowOf(mActivity).getNextStartedActivityForResult();
    }

    /**
     * Always answers RESULT_OK; the request's intent picks which pending request of the activity
     * receives the result.
     */
    private void answer(ShadowActivity.IntentForResult request, Intent result) {
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /**
     * Wraps the text as a Barcode's raw value under the extra key the screen reads scan results
     * from.
     */
    private static Intent barcode(String text) {
        Barcode barcode = new Barcode();
        barcode.rawValue = text;
        return new Intent().putExtra("EXTRA_BARCODE_KEY", barcode);
    }

    /**
     * Reads the most recent dialog, so call it right after the step that opens the dialog under
     * test.
     */
    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Each new machine takes the next free ID number: the first save gives ID0 and the second ID1.
     * A machine with a known uuid is updated in its own row, so the count stays at two.
     */
    @Test
    public void backSavesANewMachineWithTheNextIdAndAKnownOneInPlace() throws Exception {
        start(new ShaftMachine());
        // Leaving the screen is what writes the machine.
        mActivity.onBackPressed();
        assertEquals(1, machineCount("machineid = ?", "ID0"));
        String uuid = machine().getMachineUuid();
        assertFalse(uuid.isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        // The default true in getBooleanExtra makes this fail if the extra is absent, so it proves
        // the screen sent false when no length changed.
        assertFalse(shadowOf(mActivity).getResultIntent().getBooleanExtra("updated_distances", true));

        start(new ShaftMachine());
        mActivity.onBackPressed();
        assertEquals(1, machineCount("machineid = ?", "ID1"));

        // a known machine is loaded by its uuid, edited and updated in its row
        ShaftMachine known = new ShaftMachine();
        known.setMachineUuid(uuid);
        start(known);
        // The row for that uuid is loaded in the background, so the test waits until the held
        // machine has taken the stored ID0.
        waitFor(() -> "ID0".equals(machine().getMachineId()));
        // lengths are typed in the display unit, mm
        EditText distance = mActivity.findViewById(R.id.distance_c_to_m);
        distance.setText("250");
        // The typed value is passed on through the DONE editor action, as a user would finish
        // typing.
        distance.onEditorAction(EditorInfo.IME_ACTION_DONE);
        mActivity.onBackPressed();
        // 250 mm typed reaches the row as 0.25 m, and the same metre value goes to the
        // m_length_c_to_m preference.
        assertEquals(0.25, Double.parseDouble(machineValue(uuid, "lengthCToMU")), 1e-9);
        assertEquals("0.25", mPreferences.getString("m_length_c_to_m", null));
        assertTrue(shadowOf(mActivity).getResultIntent().getBooleanExtra("updated_distances", false));
        // Two rows in all: the known machine was not inserted again.
        assertEquals(2, machineCount(null));
    }

    /**
     * A new machine takes the default tolerance class: index 1, 1000-2000 rpm, angle 0.0008 and
     * offset 0.0001. A class chosen in the editor is written back to the preferences and to the
     * held machine.
     */
    @Test
    public void toleranceDefaultsComeFromAndGoToThePreferences() throws Exception {
        start(new ShaftMachine());
        assertEquals(1, machine().getToleranceIndex());
        assertEquals("1000-2000", machine().getToleranceRpm());
        assertEquals(0.0008, machine().getAcceptableAngleTolerance(), 1e-12);
        assertEquals(0.0001, machine().getAcceptableOffsetTolerance(), 1e-12);
        assertTrue(text(R.id.tolerance).startsWith("1000-2000"));

        ((View) mActivity.findViewById(R.id.tolerance).getParent()).performClick();
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(11, request.requestCode);
        // The editor is built from the request's intent so it sees what the screen sent. Clicking
        // item 2 of its list sets its result at once.
        Activity editor = Robolectric.buildActivity(EditTolerancesActivity.class, request.intent).setup().get();
        ((ListView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 2, 2);
        ShadowActivity chosen = shadowOf(editor);
        assertEquals(2, chosen.getResultIntent().getIntExtra("index", -1));
        assertEquals(0.0007, chosen.getResultIntent().getDoubleExtra("ang_err", 0), 1e-12);
        assertEquals(0.00007, chosen.getResultIntent().getDoubleExtra("offset_err", 0), 1e-12);
        assertEquals(0, chosen.getResultIntent().getIntExtra("coupling", -1));
        // The editor's own result is fed back to the screen; index 2 is the 2000-3000 rpm class.
        answer(request, chosen.getResultIntent());
        assertEquals(2, mPreferences.getInt("tolerance_index", -1));
        assertEquals("2000-3000", mPreferences.getString("shaft_rpm", null));
        assertEquals("2000-3000", machine().getToleranceRpm());
        assertTrue(text(R.id.tolerance).startsWith("2000-3000"));
        // with no machine held, the tolerances go to a new one
        mApplication.setMachine(null);
        ((MachineInfoFragment) mActivity.getSupportFragmentManager().findFragmentByTag("MachineInfoFragment"))
                .updateTolerances(0, "2000-3000", 0.0007, 0.00007, 2);
        // machine() now returns the machine the fragment created, not null.
        assertEquals("2000-3000", machine().getToleranceRpm());

        // a machine with an id hands its own tolerances to the preferences
        ShaftMachine named = new ShaftMachine();
        named.setMachineId("Fan");
        named.setToleranceIndex(4);
        named.setToleranceRpm("4000-6000");
        // Because the machine has an id, its own index 4 and rpm class overwrite the preference
        // values instead of taking them.
        start(named);
        assertEquals(4, mPreferences.getInt("tolerance_index", -1));
        assertEquals("4000-6000", mPreferences.getString("shaft_rpm", null));
    }

    /**
     * Walks the QR flow on one screen. A denied camera is requested first. An unknown code finds
     * nothing, and a code held by a library row is refused. A new code is assigned, then removed.
     * Finding by a known code loads that machine.
     */
    @Test
    public void qrCodesAreAssignedRefusedWhenUsedFoundAndRemoved() throws Exception {
        // The Pump row holds QR-PUMP and a lengthSUToC of 0.6, used both by the refusal and by the
        // find below.
        String pumpUuid = insertMachine("machineid", "Pump", "tagUUID", "QR-PUMP", "lengthSUToC", "0.6");
        shadowOf(mApplication).denyPermissions(Manifest.permission.CAMERA);
        start(new ShaftMachine());
        // the first find asks for the camera, then reads the code to find a machine
        mActivity.findViewById(R.id.find_machine_button).performClick();
        // With the camera denied, the find button requests the permission under code 66 instead of
        // starting the scanner.
        assertEquals(66, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        shadowOf(mApplication).grantPermissions(Manifest.permission.CAMERA);
        // Granting and replaying the callback with result 0, PERMISSION_GRANTED, is what starts
        // the scan, which reuses code 66.
        mActivity.onRequestPermissionsResult(66, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult firstFind = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(66, firstFind.requestCode);
        answer(firstFind, barcode("QR-UNKNOWN"));
        assertEquals(mActivity.getString(R.string.MachineLibraryNoMachineFoundKey), dialogTitle());
        // The QR label keeps its no-code text, since a failed find assigns nothing.
        assertEquals(mActivity.getString(R.string.MachineNoQRCodeKey), text(R.id.qr_code));

        ShadowActivity.IntentForResult scan = click(R.id.qr_button);
        assertEquals(BarcodeReaderActivity.class.getName(), scan.intent.getComponent().getClassName());
        answer(scan, barcode("QR-PUMP"));
        assertEquals(mActivity.getString(R.string.MachineQRCodeAlreadyUsedKey), dialogTitle());
        // The refused code leaves the raw tag null.
        assertNull(machine().getRawTag());
        answer(click(R.id.qr_button), barcode("QR-NEW"));
        assertEquals("QR-NEW", machine().getRawTag());
        assertEquals("QR-NEW", text(R.id.qr_code));

        // With a code assigned, the QR button opens a confirmation dialog instead of the scanner,
        // and its positive button removes the code.
        mActivity.findViewById(R.id.qr_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the dialog before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(machine().getRawTag());

        answer(click(R.id.find_machine_button), barcode("QR-PUMP"));
        // The find loads the Pump row in the background, so the test waits for its uuid to be
        // held.
        waitFor(() -> pumpUuid.equals(machine().getMachineUuid()));
        assertEquals("Pump", text(R.id.machine_id));
        // the found machine's lengths go where the measurement's 3D view reads them
        assertEquals("600", text(R.id.distance_s_to_c));
        assertEquals("0.6", mPreferences.getString("vertical_s_length_s_to_c", null));
    }

    /**
     * Camera photos are read from GlobalValues.output and kept in the app's files directory.
     * Gallery photos for an extra slot arrive as a uri and are stored in that slot of the report
     * the application holds.
     */
    @Test
    public void photosFromCameraAndGalleryAreStoredScaledAndShown() throws Exception {
        ShaftReport report = new ShaftReport();
        // The report gives the extra photo slots somewhere to be written.
        mApplication.setMeasurement(report);
        start(new ShaftMachine());
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);

        // the camera writes the picture to GlobalValues.output and answers without data
        ShadowActivity.IntentForResult camera = click(R.id.add_photo_button);
        // The add button sets GlobalValues.output and starts the camera with request code 1. The
        // test then writes a JPEG there, playing the camera's part.
        assertEquals(1, camera.requestCode);
        assertFalse(GlobalValues.output.getName().contains(":"));
        GlobalValues.output.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(GlobalValues.output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(camera, new Intent());
        // The screen keeps the stored path in photoData, and that file lies directly in the app's
        // files directory.
        File stored = new File(machine().getPhotoData());
        assertTrue(stored.exists());
        assertEquals(mApplication.getFilesDir(), stored.getParentFile());
        assertNotNull(((ImageView) mActivity.findViewById(R.id.machine_photo)).getDrawable());

        // the gallery answers the picture's uri; an extra photo goes to its slot of the report
        ViewGroup extraPhotos = mActivity.findViewById(R.id.extra_photos);
        extraPhotos.getChildAt(1).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(mActivity).getNextStartedActivityForResult();
        // The slot index is added to the base code, so slot 1 asks with 43114.
        assertEquals(43113 + 1, gallery.requestCode);
        // The JPEG written above is reused as the picked file.
        answer(gallery, new Intent().setData(Uri.fromFile(GlobalValues.output)));
        assertNotNull(((ImageView) extraPhotos.getChildAt(1)).getDrawable());
        // Only the clicked slot gets an image; slot 0 stays empty.
        assertNull(((ImageView) extraPhotos.getChildAt(0)).getDrawable());
        assertTrue(new File(report.getExtraPhotos().get(1).getPhotoData()).exists());
    }
}
