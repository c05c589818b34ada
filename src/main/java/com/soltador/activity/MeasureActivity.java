/*
 * Runs the shaft-alignment measurement screen. onCreate sets up or resumes the ongoing
 * ShaftReport, then wires the measurement manager's state machine and its rotation and distance
 * helpers to the GL view, the measurement control fragment, the sensor status fragment and
 * mShaftWarning, and then decides whether device selection or machine info opens first. Sensor
 * results arrive through onValue, which caches offsets, angles, ratios, shims and moves in fields,
 * formats them, and redraws two result papers into bitmaps handed to the GL view. storeSavedState
 * writes the cached values, units, measured points and rolls to a Bundle, and
 * setMeasurementsFromBundle replays them before restoring the saved measure state through the GL
 * queue and then the UI thread.
 */
package com.soltador.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.GlobalValues;
import com.soltador.calculation.ShaftCalculation;
import com.soltador.common.activity.BaseSensorActivity;
import com.soltador.common.activity.SelectDeviceActivity;
import com.soltador.common.activity.ShowInfoActivity;
import com.soltador.common.analytics.MeasurementApi;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;
import com.soltador.common.helper.FixedPositionsHelper;
import com.soltador.common.helper.MeasureActivityHelper;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measurement.LaserMeasurementManager;
import com.soltador.common.measurement.fragment.AbstractMeasurementControlFragment;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IShaftAlignmentCalculationsListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measurement.state.NotMeasuringState;
import com.soltador.common.measurement.state.RemeasureState;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.drawable.HorizontalPaper;
import com.soltador.drawable.VerticalPaper;
import com.soltador.objects.IMeasurementResult;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.shaftalignment.MachineInfoActivity;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.fragment.SensorStatusFragment;
import com.soltador.shaftalignment.gl.MyGLSurfaceView;
import com.soltador.shaftalignment.helper.FirebaseAnalyticsHelper;
import com.soltador.shaftalignment.measurement.ShaftAlignmentMeasurementManager;
import com.soltador.shaftalignment.measurement.fragment.MeasurementControlFragment;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.dao.ShaftDetailsDAO;
import com.soltador.shaftalignment.persistence.helper.ReportDBHelper;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.util.concurrent.Callable;

/**
 * Listens in three roles at once: to shaft alignment calculation values, to the control fragment's
 * buttons, and to changes in the laser measurement manager. The generic arguments bind the base
 * sensor activity to ShaftMachine and ShaftReport, which is why reports and machines are cast to
 * those types throughout.
 */
public class MeasureActivity extends BaseSensorActivity<ShaftMachine, ShaftReport> implements IShaftAlignmentCalculationsListener,
        MeasurementControlFragment.IFragmentListener, LaserMeasurementManager.ChangeListener {

    private static final String TAG = MeasureActivity.class.getSimpleName();
    /**
     * Request code for SelectDeviceActivity; onActivityResult uses it to save the chosen units
     * and, when the sensor status panel is hidden, to open machine info afterwards.
     */
    private static final int ACTION_SELECT_DEVICES = 1;
    /**
     * Request code for MachineInfoActivity; its result re-reads the report, reapplies machine
     * settings and may restart measuring or vertical alignment.
     */
    private static final int ACTION_MACHINE_INFO = 2;
    /**
     * Holds whether the control fragment still treats the measurement as new; written in
     * storeSavedState and handed back to the fragment in setMeasurementsFromBundle.
     */
    private static final String STATE_MEASURE_FIRST_MEASUREMENT = "state_first_measurement";
    private static final String BUNDLE_LAST_TOLERANCE_STATE = "last_Tolerance_State";
    private static final String BUNDLE_KEY_MOVABLE = "movable";
    private static final String BUNDLE_KEY_STATIONARY = "stationary";
    private static final String BUNDLE_KEY_IS_IN_DEMO = "is_in_demo";
    /**
     * Keys for the ten cached result values; storeSavedState writes all of them, but
     * setMeasurementsFromBundle reads them back only when the saved measure state has id 16.
     */
    private static final String BUNDLE_HORIZONTAL_OFFSET = "HorizontalOffset";
    private static final String BUNDLE_HORIZONTAL_RATIO = "HorizontalRatio";
    private static final String BUNDLE_HORIZONTAL_ANGLE = "HorizontalAngle";
    private static final String BUNDLE_VERTICAL_OFFSET = "VerticalOffset";
    private static final String BUNDLE_VERTICAL_ANGLE = "VerticalAngle";
    private static final String BUNDLE_FRONTFOOT_SHIMS = "FrontFootShims";
    private static final String BUNDLE_BACKFOOT_SHIMS = "BackFootShims";
    private static final String BUNDLE_BACKFOOT_MOVE = "BackFootMove";
    private static final String BUNDLE_FRONTFOOT_MOVE = "FrontFootMove";
    private static final String BUNDLE_VERTICAL_RATIO = "VerticalRatio";
    /**
     * The arrow and tolerance states are stored as the String.valueOf of whatever the GL view
     * returns and handed back to it as strings on restore.
     */
    private static final String BUNDLE_LAST_ARROW_STATE = "Arrow_last_state";
    private static final String BUNDLE_STATE_MEASURE_STATE = "MeasureState";
    /**
     * Target roll of the current state and the stationary unit's measured roll; on restore both
     * are applied only when a scene transform is present in the bundle.
     */
    private static final String BUNDLE_LAST_TARGET_ROLL = "targetRoll";
    private static final String BUNDLE_LAST_MROLL = "lastMRoll";
    private static final String BUNDLE_STATE_SHAFT_CALC_STATE = "ShaftCalculationState";
    /**
     * Prefixes for per-point values; the point index is appended, so three points give Roll0,
     * Roll1 and Roll2, matching the count stored under ShaftCalculationState.
     */
    private static final String BUNDLE_STATE_ROLL = "Roll";
    private static final String BUNDLE_STATE_STATIONARY_POS = "StationaryPos";
    private static final String BUNDLE_STATE_MOVABLE_POS = "MovablePos";
    /**
     * Holds three floats, the GL view's rotation around x, y and z, written as one float array.
     */
    private static final String BUNDLE_STATE_SCENE_TRANSFORM ="SceneTransform" ;
    /**
     * Holds the UIState ordinal so a restore can reopen the screen that was last started.
     */
    private static final String BUNDLE_UI_STATE = "state";
    /**
     * Static, so it is shared across instances; onActivityResult sets it when the gap value
     * changed, and the next onValue forces a paper redraw and clears it.
     */
    private static boolean sGapValueUpdated = false;
    /**
     * Width and height in pixels of each result bitmap, and also the x anchor passed to the
     * papers' setOffset when the GL view is on its left side.
     */
    private static final int PAPER_SIZE = 512;
    private boolean isFirstTimeLoading = true;
    private Handler mHandler;
    private View mView;
    private MeasureActivityHelper mActivityHelper;
    private MyGLSurfaceView mMyGLSurfaceView;
    private AbstractMeasurementControlFragment mMeasurementControlFragment;
    /**
     * Last state passed to onNewMeasurementState.
     */
    private IMeasureState mNewState;
    /**
     * Last values received through onValue. Shims are held negated relative to what the
     * calculation delivers, while moves, offsets, angles and ratios are held as delivered.
     */
    private double mHorizontalOffset;
    private double mHorizontalRatio;
    private double mHorizontalAngle;
    private double mVerticalAngle;
    private double mVerticalOffset;
    private double mFrontFootShims;
    private double mBackFootShims;
    private double mBackFootMove;
    private double mFrontFootMove;
    private double mVerticalRatio;
    /**
     * Display text for the papers, rebuilt in onValue; the ratio strings use gap formatting when
     * mUseGap is set and angle formatting otherwise.
     */
    private String mHorizontalRatioString;
    private String mVerticalRatioString;
    private String mVerticalOffsetString;
    private String mHorizontalOffsetString;
    /**
     * Read once in onCreate from the angular_error_gap preference; it selects gap or angle
     * formatting in onValue and the label keys in updateResultPapers.
     */
    private boolean mUseGap;
    private FixedPositionsHelper mFixedPositionsHelper;
    /**
     * True only when the uses_fixed_positions resource flag is set and the fixed_positions
     * preference is on; mFixedPositionsHelper is created only in that case.
     */
    private boolean mUsesFixedPositions;
    /**
     * Set in onStartAlignment and not cleared anywhere in this class; read through
     * isCorrectionStarted.
     */
    private boolean mCorrectionStarted;
    private VerticalPaper mVerticalPaper;
    private HorizontalPaper mHorizontalPaper;
    /**
     * Rebuilt by updateResultPapers and set to null by onValue once the GL view has received them.
     */
    private Bitmap verticalBitmap;
    private Bitmap horizontalBitmap;
    GLRenderer glRenderer;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The screen the activity most recently started; saved as an ordinal so that a restore can
     * start it again.
     */
    private UIState mUIState = UIState.MEASURING;
    private Menu mMenu;
    /**
     * True from the moment an exit screenshot is queued on the GL view until the queued callable
     * has taken it; onPause reads it to keep the GL view running meanwhile.
     */
    private boolean mScreenshotPending = false;


    /**
     * Prepares the report before the layout exists: an ongoing measurement held by the application
     * is reused, otherwise the application's machine is taken, or a new one created from the gap
     * and live_shims preferences, and the helper creates a fresh ShaftReport.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");
        // Called before the measurement manager and its rotation helpers are created in this
        // method.
        DeviceRotationHelper.setUseThirdStateException();

        mHandler = new Handler();
        /* Our own activity helper, created with a reference to ourself. */
        mActivityHelper = new MeasureActivityHelper<>(this);
        glRenderer = new GLRenderer();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The gap preference is read only here in this class, so onValue and updateResultPapers
        // keep the setting this instance started with.
        mUseGap = preferences.getBoolean("angular_error_gap", false);
        // Fixed positions need both the resource flag and the user preference; without the flag
        // the field keeps its default false.
        if (getResources().getBoolean(R.bool.uses_fixed_positions)) {
            mUsesFixedPositions = preferences.getBoolean("fixed_positions", false);
        }

        // Keeps the display on for as long as this window is shown, so a measurement is not
        // interrupted by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The manager has to exist before initializeListeners and FixedPositionsHelper, both of
        // which reach into its helpers and state machine.
        mMeasurementManager = new ShaftAlignmentMeasurementManager(this);
        ShaftReport ongoingMeasurement = (ShaftReport) ((TksaApplication) getApplication()).getOngoingMeasurement();
        // isNew is true when the application holds no ongoing measurement; it chooses between
        // creating a report and restoring values, and it decides whether machine info opens first.
        boolean isNew = ongoingMeasurement == null;
        if (isNew) {
            ShaftMachine machine = (ShaftMachine) ((TksaApplication) getApplication()).getMachine();
            if (machine == null) {
                machine = new ShaftMachine();
                machine.usesGap(mUseGap);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                machine.usesChocks(prefs.getBoolean("live_shims", false));

                ((TksaApplication) getApplication()).setMachine(machine);
            }
            // Every new measurement clears the soft foot flag, whether the machine was reused from
            // the application or just created.
            machine.setSoftFootCheckPerformed(false);
            // A new report is created from the ShaftReport class; for an ongoing measurement the
            // existing report is re-read with updateReportInfo instead.
            mActivityHelper.createReport(ShaftReport.class);
        } else {
            mActivityHelper.updateReportInfo(ongoingMeasurement);
        }

        // Create ui.
        setContentView(R.layout.activity_measure);

        // Root content view, used as the anchor view when SelectDeviceActivity and
        // MachineInfoActivity are started.
        mView = findViewById(android.R.id.content);

        mMyGLSurfaceView = findViewById(R.id.gl_surface_view);
        // The control fragment is created here but attached only by the fragment transaction in
        // onNewMeasurementState.
        mMeasurementControlFragment = MeasurementControlFragment.newInstance();
        mMeasurementControlFragment.addMeasureButtonListener(this);

        mActivityHelper.loadGLScene(mMyGLSurfaceView);

        setupToolbar(true);
        // Title from two string resources joined by " - "; onNewMeasurementState later replaces it
        // with each state's subtitle.
        setToolbarTitle(getString(com.soltador.utilities.R.string.AppNamePrefixKey) + " - " + getString(R.string.AppNameSuffixKey));
        setToolbarSubTitle(null);
        // The toolbar's right action opens machine info, the same screen a new measurement opens
        // automatically.
        setRightAction(getResources().getString(R.string.MachineInformationKey), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMachineInfo();
            }
        });


        // Listeners are wired before any bundle is replayed, so restored values and states reach
        // the GL view and both fragments.
        initializeListeners();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mActivityHelper.checkGLViewOnTop(mMyGLSurfaceView);

        if (mUsesFixedPositions) {
            // The helper receives the demo flag as it stands now, before setMeasurementsFromBundle
            // may change it from the bundle.
            mFixedPositionsHelper = new FixedPositionsHelper(mMyGLSurfaceView, mMeasurementControlFragment, mMeasurementManager, getSensorService(), isDemoMode());
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // A saved instance state takes precedence over intent extras; with neither, no units or
        // values are restored here.
        if (savedInstanceState != null) {
            setMeasurementsFromBundle(savedInstanceState, isNew);
        } else if (extras != null) {
            setMeasurementsFromBundle(extras, isNew);
        }

        // Runs after any restore, so a restored unit pair keeps device selection from opening
        // again.
        decideUIState(isNew);

        // Both papers share the coupling image and differ in the motor image; their fill color is
        // set right after creation.
        mVerticalPaper = new VerticalPaper(
                BitmapFactory.decodeResource(getResources(), R.drawable.result_koppling),
                BitmapFactory.decodeResource(getResources(), com.soltador.common.R.drawable.result_motor_vertical),
                false, true);
        mVerticalPaper.setFillColor(getResources().getColor(com.soltador.common.R.color.result_yellow));

        mHorizontalPaper = new HorizontalPaper(
                BitmapFactory.decodeResource(getResources(), R.drawable.result_koppling),
                BitmapFactory.decodeResource(getResources(), com.soltador.common.R.drawable.result_motor_horitzontal),
                false, true);
        mHorizontalPaper.setFillColor(getResources().getColor(com.soltador.common.R.color.result_yellow));

        // Starts as cancelled; nothing in this class sets RESULT_OK.
        setResult(RESULT_CANCELED);
        ((TextView) mView.findViewById(R.id.right_action)).setTypeface(FontLoader.getTypeface(this, 2));
        // Devices flagged landscape-only follow the sensor between the two landscape orientations;
        // the orientation is then locked by the helper.
        if (getResources().getBoolean(com.soltador.utilities.R.bool.landscapeOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        mActivityHelper.lockOrientation();
        // Reports are stored through ReportDBHelper over ShaftDetailsDAO; insertNewReport and
        // updateOldReport both use it.
        setReportDBHelper(new ReportDBHelper(new ShaftDetailsDAO(this)));
    }

    /**
     * onStart and onRestart only log.
     */
    @Override
    protected void onStart() {
        super.onStart();
        android.util.Log.e(TAG, "onStart: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        android.util.Log.e(TAG, "onRestart: ");
    }

    /**
     * The GL view resumes before the measurement manager so it is rendering when values come in
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()");
        mMyGLSurfaceView.onResume();
        mMeasurementManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()");
        // While an exit screenshot is pending, the GL view stays running. After a back press the
        // queued callable pauses it itself once the screenshot is taken; after a finished
        // measurement it goes with the activity.
        if (!mScreenshotPending) {
            mMyGLSurfaceView.onPause();
        }
        // The filter preferences are re-read on every pause so the manager and the control
        // fragment pick up changes made in other screens.
        mMeasurementManager.onPause();
        updateFilter();
    }

    /**
     * The back press is deferred: the screenshot is taken inside a callable queued on the GL view,
     * and only then, on the UI thread, is the GL view paused and the normal back handling run.
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed()");
        mScreenshotPending = true;
        mMyGLSurfaceView.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                mActivityHelper.takeScreenshotOnExit();
                mScreenshotPending = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The resume shortcut is added only on API level N_MR1 and later.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                            ((TksaApplication) getApplication()).addResumeShortcut();
                        }

                        mMyGLSurfaceView.onPause();
                        // MeasureActivity.super reaches the base implementation from inside the
                        // anonymous Runnable.
                        MeasureActivity.super.onBackPressed();
                    }
                });
                return null;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult()");
        if (requestCode == ACTION_SELECT_DEVICES) {
            // When the sensor status panel is hidden, machine info opens 100 ms after device
            // selection returns, whether or not units were chosen.
            if (!mSensorStatusFragment.isVisible()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMachineInfo();
                    }
                }, 100);
            }
            // Units are only saved when the selection returned RESULT_OK.
            if (resultCode == RESULT_OK) {
                saveDeviceData(data);
            }

            // After device selection the UI state goes back to MEASURING whatever the result.
            mUIState = UIState.MEASURING;
        } else if (requestCode == ACTION_MACHINE_INFO) {
            // Machine info may have replaced the application's machine (edited, loaded or found
            // by its QR code); the report holds the machine that the measurement uses.
            mActivityHelper.updateReportInfo(((TksaApplication) getApplication()).getOngoingMeasurement());
            // A null result intent skips the machine-dependent updates, but the filter refresh and
            // the possible restart below still run.
            if (data != null) {
                mMeasurementManager.applyMachineSettings(((TksaApplication) getApplication()).getMachine());
                if (MachineInfoActivity.getUpdatedDistances(data.getExtras())) {
                    // Changed distances make the GL view update through onNewDistances.
                    mMyGLSurfaceView.onNewDistances();
                }
                // For an ongoing measurement, a changed gap value is pushed through
                // broadcastValues so onValue runs again and redraws the papers. sGapValueUpdated
                // makes sure that redraw happens even when the values themselves did not change.
                if (MachineInfoActivity.getUpdatedGapValue(data.getExtras()) && !mMeasurementControlFragment.isNewMeasurement()) {
                    sGapValueUpdated = true;
                    mMeasurementManager.addListener(this);
                    mMeasurementManager.broadcastValues();
                }
                if (MachineInfoActivity.getUpdatedTolerances(data.getExtras())) {
                    // Changed tolerances redraw the papers at once from the cached values.
                    updateResultPapers();
                }
                if (MachineInfoActivity.getUpdatedLiveChocks(data.getExtras())) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean isLiveShims = prefs.getBoolean("live_shims", false);
                    // After the live chocks setting changes, vertical alignment restarts when the
                    // state is 17 and live shims are now off, or when it is 14 and they are now
                    // on; with no current state nothing restarts.
                    if (mMeasurementManager.getCurrentMeasureState() != null && mMeasurementManager.getCurrentMeasureState().getId() == 17 && !isLiveShims) {
                        ((ShaftAlignmentMeasurementManager) mMeasurementManager).startVerticalAlignment();
                    } else if (mMeasurementManager.getCurrentMeasureState() != null && mMeasurementManager.getCurrentMeasureState().getId() == 14 && isLiveShims) {
                        ((ShaftAlignmentMeasurementManager) mMeasurementManager).startVerticalAlignment();
                    }
                }
            }
            updateFilter();

            // With no current state, or in state 13, measuring starts again with the argument
            // true.
            if (mMeasurementManager.getCurrentMeasureState() == null || mMeasurementManager.getCurrentMeasureState().getId() == 13) {
                mMeasurementManager.startMeasuring(true);
            }
            // If neither unit is set after machine info, the sensor status panel opens 100 ms
            // later.
            if (getUnitM() == null && getUnitS() == null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openSensorStatus();
                    }
                }, 100);
            }
            mUIState = UIState.MEASURING;
        } else {
            // Any other request code goes to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the demo flag from the selection result. In demo mode both units are replaced by Demo
     * units; otherwise the units now held by MeasuringUnitManager are compared with the activity's
     * by serial number.
     */
    private void saveDeviceData(Intent data) {
        android.util.Log.d(TAG, "saveDeviceData: " );
        setDemoMode(SelectDeviceActivity.getDemoMode(data.getExtras()));
        if (isDemoMode()) {
            Demo unitS = new Demo(DeviceType.STATIONARY);
            unitS.setModelNo("");
            unitS.setSerialNo("Demo 1");
            setUnitS(unitS);
            Demo unitM = new Demo(DeviceType.MOVABLE);
            unitM.setModelNo("");
            unitM.setSerialNo("Demo 2");
            setUnitM(unitM);
        } else {
            MeasuringUnit oldUnitS = getUnitS();
            boolean unitsChanged = false;
            MeasuringUnit oldUnitM = getUnitM();
            MeasuringUnit currentUnitS = MeasuringUnitManager.getStationary();
            MeasuringUnit currentUnitM = MeasuringUnitManager.getMovable();

            // A manager slot left empty gets the activity's previous unit back, so the manager and
            // the activity stay in step.
            if (currentUnitS == null) {
                MeasuringUnitManager.setStationary(oldUnitS);
            }
            if (currentUnitM == null) {
                MeasuringUnitManager.setMovable(oldUnitM);
            }
            // A unit is replaced when there was none, or when both exist and their serial numbers
            // differ; for example old A1 and new B2 replaces, while a null new unit or an old unit
            // without a serial keeps the old one.
            if (oldUnitS == null || (currentUnitS != null && oldUnitS.getSerialNo() != null && !oldUnitS.getSerialNo().equals(currentUnitS.getSerialNo()))) {
                setUnitS(currentUnitS);
                unitsChanged = true;
            }
            if (oldUnitM == null || (currentUnitM != null && oldUnitM.getSerialNo() != null && !oldUnitM.getSerialNo().equals(currentUnitM.getSerialNo()))) {
                setUnitM(currentUnitM);
                unitsChanged = true;
            }

            // Any replacement drops the connections to the previous units before the lasers are
            // switched on and the new units are connected.
            if (unitsChanged) {
                Log.i(TAG, "Measuring units has changed. Disconnecting from the previously selected units.");
                disconnectFromMeasuringUnits();
            }
        }
        Log.i(TAG, "Sensor status is visible. Turning on lasers");
        // Lasers are switched on for both units, in demo mode as well.
        controlMeasuringUnitLaser(getUnitM(), getUnitS(), true);
        android.util.Log.d(TAG, "saveDeviceData: getUnitS().getName() "+getUnitS().getName());
        android.util.Log.d(TAG, "saveDeviceData: getUnitM().getName() "+getUnitM().getName()+" isDemo Mode "+isDemoMode());
        // Demo units are recorded on the report by serial only; real units as name, a comma and a
        // space, then serial.
        if(isDemoMode()) {
            android.util.Log.d(TAG, "saveDeviceData: isDemoMode true");
            ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getSerialNo());
            ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getSerialNo());
        }else {
            android.util.Log.d(TAG, "saveDeviceData: isDemoMode false");
            ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getName()+", "+getUnitS().getSerialNo());
            ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getName()+", "+getUnitM().getSerialNo());
        }
        connectToMeasuringUnits(getUnitM(), getUnitS());
        // mShaftWarning is told the final demo flag after the units are connected.
        mShaftWarning.setDemoMode(isDemoMode());
    }

    /**
     * Inserts the report, stores the returned id on it and makes it the application's measurement.
     * Without an as-corrected result the as-found result is scored and an AS_FOUND report sent;
     * otherwise the as-corrected result is scored and AS_CORRECTED sent along with adjustment
     * timings.
     */
    @Override
    public void insertNewReport(ShaftReport report) {
        Log.d(TAG, "insertNewReport()");
        report.setId(getReportDBHelper().insert(report));
        ((TksaApplication) getApplication()).setMeasurement(report);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (report.getResultAsCorrected() == null) {
            // Example: with offset tolerance 0.05 and angle tolerance 0.07, offsets 0.04 and -0.03
            // and angles 0.06 and -0.069 pass, while an offset of exactly 0.05 makes the whole
            // result fail.
            boolean withinTolerance= false;
            ShaftMeasurementResult asFound = (ShaftMeasurementResult) report.getResultAsFound();
            // A result is within tolerance only when the magnitudes of all four values are strictly
            // below the machine's limits. A value equal to its limit counts as outside.
            if (Math.abs(asFound.getHorizontalOffset()) < report.getMachine().getAcceptableOffsetTolerance()
                    && Math.abs(asFound.getVerticalOffset()) < report.getMachine().getAcceptableOffsetTolerance()
                    && Math.abs(asFound.getHorizontalAngle()) < report.getMachine().getAcceptableAngleTolerance()
                    && Math.abs(asFound.getVerticalAngle()) < report.getMachine().getAcceptableAngleTolerance())
                withinTolerance = true;


            getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_FOUND, getUnitM(), withinTolerance);

            Bundle mBundle = new Bundle();
            // Analytics values go out as strings; times and counts never stored in preferences are
            // sent as 0.
            mBundle.putString(FirebaseAnalyticsHelper.USES_HARDWARE,""+!isDemoMode());
            mBundle.putBoolean("values_uses_tolerance",withinTolerance);
            mBundle.putString(FirebaseAnalyticsHelper.MEASUREMENT_START_TIME,""+prefs.getLong("MeasurementStartTimeKey",0));
            mBundle.putString(FirebaseAnalyticsHelper.AS_FOUND_TIME,""+prefs.getLong("AsFoundTimeKey",0));
            mBundle.putString(FirebaseAnalyticsHelper.AS_FOUND_COUNT,""+prefs.getInt("AsFoundCountKey",0));
            mBundle.putString(FirebaseAnalyticsHelper.REPORT_DATE,""+report.getDate());
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, mBundle);
        } else {
            boolean withinTolerance= false;
            ShaftMeasurementResult result = (ShaftMeasurementResult) report.getResultAsCorrected();
            // Same strictly-below test as the as-found branch, applied to the as-corrected result.
            if (Math.abs(result.getHorizontalOffset()) < report.getMachine().getAcceptableOffsetTolerance()
                    && Math.abs(result.getVerticalOffset()) < report.getMachine().getAcceptableOffsetTolerance()
                    && Math.abs(result.getHorizontalAngle()) < report.getMachine().getAcceptableAngleTolerance()
                    && Math.abs(result.getVerticalAngle()) < report.getMachine().getAcceptableAngleTolerance())
                withinTolerance = true;

            getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_CORRECTED, getUnitM(), withinTolerance);

            Bundle mBundle = new Bundle();
            mBundle.putString(FirebaseAnalyticsHelper.MEASUREMENT_START_TIME,""+prefs.getLong("MeasurementStartTimeKey",0));
            // REPORT_COUNT carries the database id just assigned to the report.
            mBundle.putString(FirebaseAnalyticsHelper.REPORT_COUNT,""+report.getId());
            mBundle.putString(FirebaseAnalyticsHelper.USES_HARDWARE,""+!isDemoMode());
            mBundle.putBoolean("values_uses_tolerance",withinTolerance);
            mBundle.putString(FirebaseAnalyticsHelper.AS_CORRECTED_COUNT,""+prefs.getInt("AsCorrectedCountKey",0));
            mBundle.putString(FirebaseAnalyticsHelper.REPORT_DATE,""+report.getDate());
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, mBundle);

            // The adjustment timings are logged only for as-corrected reports, as a second event
            // next to the report event.
            Bundle mAdjustmentBundle =new Bundle();
            mAdjustmentBundle.putString(FirebaseAnalyticsHelper.VERTICAL_ADJUSTMENT_TIME,""+prefs.getLong("VerticalAdjustTimeKey",0));
            mAdjustmentBundle.putString(FirebaseAnalyticsHelper.HORIZONTAL_ADJUSTMENT_TIME,""+prefs.getLong("HorizontalAdjustTimeKey",0));
            mAdjustmentBundle.putString(FirebaseAnalyticsHelper.AS_CORRECTED_TIME,""+prefs.getLong("AsCorrectedTimeKey",0));
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.ADJUSTMENT_INFORMATION, mAdjustmentBundle);
        }
    }

    /**
     * Updates the stored report. Analytics are sent only when it has an as-corrected result, with
     * the same strict tolerance test and the same two events as insertNewReport's as-corrected
     * branch.
     */
    @Override
    protected void updateOldReport(ShaftReport report) {
        Log.d(TAG, "updateOldReport()");
        getReportDBHelper().update(report);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (report.getResultAsCorrected() != null) {
            boolean withinTolerance= false;
            ShaftMeasurementResult result = (ShaftMeasurementResult) report.getResultAsCorrected();
            if (Math.abs(result.getHorizontalOffset()) < report.getMachine().getAcceptableOffsetTolerance()
                    && Math.abs(result.getVerticalOffset()) < report.getMachine().getAcceptableOffsetTolerance()
                    && Math.abs(result.getHorizontalAngle()) < report.getMachine().getAcceptableAngleTolerance()
                    && Math.abs(result.getVerticalAngle()) < report.getMachine().getAcceptableAngleTolerance())
                withinTolerance = true;

            getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_CORRECTED, getUnitM(), withinTolerance);
            Bundle mBundle = new Bundle();
            mBundle.putString(FirebaseAnalyticsHelper.MEASUREMENT_START_TIME,""+prefs.getLong("MeasurementStartTimeKey",0));
            mBundle.putString(FirebaseAnalyticsHelper.REPORT_COUNT,""+report.getId());
            mBundle.putString(FirebaseAnalyticsHelper.USES_HARDWARE,""+!isDemoMode());
            mBundle.putBoolean("values_uses_tolerance",withinTolerance);
            mBundle.putString(FirebaseAnalyticsHelper.AS_CORRECTED_COUNT,""+prefs.getInt("AsCorrectedCountKey",0));
            mBundle.putString(FirebaseAnalyticsHelper.REPORT_DATE,""+report.getDate());
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, mBundle);

            Bundle mAdjustmentBundle =new Bundle();
            mAdjustmentBundle.putString(FirebaseAnalyticsHelper.VERTICAL_ADJUSTMENT_TIME,""+prefs.getLong("VerticalAdjustTimeKey",0));
            mAdjustmentBundle.putString(FirebaseAnalyticsHelper.HORIZONTAL_ADJUSTMENT_TIME,""+prefs.getLong("HorizontalAdjustTimeKey",0));
            mAdjustmentBundle.putString(FirebaseAnalyticsHelper.AS_CORRECTED_TIME,""+prefs.getLong("AsCorrectedTimeKey",0));
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.ADJUSTMENT_INFORMATION, mAdjustmentBundle);
        }
    }

    /**
     * Does nothing without a bound sensor service. Registers one rotation helper and one distance
     * helper per unit, the battery stubs of the sensor status fragment and mShaftWarning and two
     * connection listeners, then requests calibration data. A RemoteException ends the remaining
     * registrations and is only printed.
     */
    @Override
    protected void registerListeners() {
        Log.v(TAG, "registerListeners()");
        if (getSensorService() == null) {
            return;
        }
        try {
            getSensorService().registerConnectionListener(getConnectionListener());
            getSensorService().registerAccelerometerListener(DeviceType.STATIONARY, mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY));
            getSensorService().registerAccelerometerListener(DeviceType.MOVABLE, mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE));
            getSensorService().registerPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY));
            getSensorService().registerPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE));
            getSensorService().registerBatteryListener(mSensorStatusFragment.getBatteryStub());
            getSensorService().registerBatteryListener(mShaftWarning.getBatteryStub());
            getSensorService().registerConnectionListener(mShaftWarning.getConnectionListener());
            mShaftWarning.addListener(mSensorStatusFragment);
            getSensorService().requestCalibrationData();
        } catch (RemoteException rex) {
            rex.printStackTrace();
        }
    }

    /**
     * Unregisters the listeners registered in registerListeners, without any calibration request;
     * a RemoteException ends the remaining unregistrations and is only printed.
     */
    @Override
    protected void unregisterListeners() {
        Log.v(TAG, "unregisterListeners()");
        if (getSensorService() == null) {
            return;
        }
        try {
            getSensorService().unregisterConnectionListener(getConnectionListener());
            getSensorService().unregisterAccelerometerListener(DeviceType.MOVABLE, mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE));
            getSensorService().unregisterAccelerometerListener(DeviceType.STATIONARY, mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY));
            getSensorService().unregisterPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE));
            getSensorService().unregisterPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY));
            getSensorService().unregisterBatteryListener(mSensorStatusFragment.getBatteryStub());
            getSensorService().unregisterBatteryListener(mShaftWarning.getBatteryStub());
            getSensorService().unregisterConnectionListener(mShaftWarning.getConnectionListener());
            mShaftWarning.removeListener(mSensorStatusFragment);
        } catch (RemoteException rex) {
            rex.printStackTrace();
        }
    }

    /**
     * The base activity gets the shaft-specific sensor status fragment from here.
     */
    @Override
    protected AbstractSensorStatusFragment instantiateSensorStatusFragment() {
        return SensorStatusFragment.newInstance();
    }

    /**
     * GL rendering resumes when the sensor status panel closes and pauses while it is open.
     */
    @Override
    public void onSensorStatusClosed() {
        Log.v(TAG, "onSensorStatusClosed()");
        if (mMyGLSurfaceView != null) {
            mMyGLSurfaceView.onResume();
        }
    }

    @Override
    public void onSensorStatusOpened() {
        Log.v(TAG, "onSensorStatusOpened()");
        if (mMyGLSurfaceView != null) {
            mMyGLSurfaceView.onPause();
        }
    }

    /**
     * Only SELECTDEVICE and MACHINEINFO cause a screen to be started again when a bundle is
     * restored; MEASURING starts nothing.
     */
    private enum UIState {
        MEASURING,
        SELECTDEVICE,
        MACHINEINFO
    }

    /**
     * Records the state, attaches the control fragment into measurement_container with a fade, and
     * reacts to the state id before passing the state to the fixed positions helper and setting
     * the toolbar title from the state's subtitle resource.
     */
    @Override
    public void onNewMeasurementState(IMeasureState newState) {
        Log.d(TAG, "onNewMeasurementState(" + BaseStateMachine.resolveStateName(newState) + ")");
        super.onNewMeasurementState(newState);
        mNewState = newState;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.measurement_container, mMeasurementControlFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commitAllowingStateLoss lets the transaction run even after the instance state was
        // saved, which can happen when a state arrives during a restore.
        ft.commitAllowingStateLoss();
        // State 5 restarts the calculations; 14 and 17 report a vertical adjustment start, 15 a
        // horizontal start and 16 a horizontal finish; 2 applies machine settings and reports a
        // start. Any other id only gets the fragment, helper and title handling.
        switch (newState.getId()) {
            case 5:
                mMeasurementManager.getCalculations().restartMeasurement();
                break;
            case 14:
            case 17:
                getAnalytics().getMeasurementApi().sendStartedAdjustment(MeasurementApi.AdjustmentType.VERTICAL, getUnitM());
                break;
            case 15:
                getAnalytics().getMeasurementApi().sendStartedAdjustment(MeasurementApi.AdjustmentType.HORIZONTAL, getUnitM());
                break;
            case 16:
                getAnalytics().getMeasurementApi().sendFinishedAdjustment(MeasurementApi.AdjustmentType.HORIZONTAL, getUnitM());
                break;
            case 11:
            case 12:
                mNewState = newState;
                // The result is read from the manager when the state is entered, so it is whatever
                // the calculation holds at that moment.
                IMeasurementResult result = ((ShaftAlignmentMeasurementManager) mMeasurementManager).getMeasurementResult();
                ShaftReport currentReport = (ShaftReport) ((TksaApplication) getApplication()).getOngoingMeasurement();
                // State 11 holds the as-found result, state 12 the as-corrected one.
                if (11 == newState.getId()) {
                    currentReport.setResultAsFound(result);
                } else {
                    currentReport.setResultAsCorrected(result);
                }
                break;
            case 2:
                mMeasurementManager.applyMachineSettings(((TksaApplication) getApplication()).getMachine());
                getAnalytics().getMeasurementApi().sendStart(getUnitM(), mFirebaseAnalytics, new Bundle());
                break;
        }
        if (mFixedPositionsHelper != null) {
            mFixedPositionsHelper.onNewMeasurementState(newState);
        }
        setToolbarTitle(getResources().getString(newState.getSubtitle()));
    }

    /**
     * First refreshes the unit strings on the ongoing report, in the same format as
     * saveDeviceData, then writes everything setMeasurementsFromBundle reads back.
     */
    @Override
    protected void storeSavedState(Bundle outState) {

        if(getUnitS() !=null) {
            android.util.Log.d(TAG, "storeSavedState: getUnitS" + getUnitS().getName());
            if(isDemoMode()) {
                ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getSerialNo());
            }else{
                ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getName()+", "+getUnitS().getSerialNo());

            }
        }
        if(getUnitM() !=null) {
            android.util.Log.d(TAG, "storeSavedState: getUnitM " + getUnitM().getName());

            if(isDemoMode()) {
                ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getSerialNo());
            }else{
                ((TksaApplication) getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getName()+", "+getUnitM().getSerialNo());

            }


        }
        Log.d(TAG, "storeSavedState()");
        android.util.Log.d(TAG, "storeSavedState: STATE_MEASURE_FIRST_MEASUREMENT"+mMeasurementControlFragment.isNewMeasurement());
        android.util.Log.d(TAG, "storeSavedState: BUNDLE_STATE_MEASURE_STATE "+mMeasurementManager.getCurrentMeasureState());
        // Arrow and tolerance keys are written only when the GL view has a value, so on restore
        // those strings can be null.
        if (mMyGLSurfaceView.getLastArrowState() != null) {
            android.util.Log.d(TAG, "storeSavedState: Arrow_last_state "+mMyGLSurfaceView.getLastArrowState());
            outState.putString(BUNDLE_LAST_ARROW_STATE, String.valueOf(mMyGLSurfaceView.getLastArrowState()));
        }
        if (mMyGLSurfaceView.getLastToleranceState() != null) {
            android.util.Log.d(TAG, "storeSavedState: Last tolerance state "+mMyGLSurfaceView.getLastToleranceState().ordinal());
            outState.putString(BUNDLE_LAST_TOLERANCE_STATE, String.valueOf(mMyGLSurfaceView.getLastToleranceState()));
        }
        outState.putDouble(BUNDLE_HORIZONTAL_OFFSET, mHorizontalOffset);
        outState.putDouble(BUNDLE_HORIZONTAL_RATIO, mHorizontalRatio);
        outState.putDouble(BUNDLE_HORIZONTAL_ANGLE, mHorizontalAngle);
        outState.putDouble(BUNDLE_VERTICAL_OFFSET, mVerticalOffset);
        outState.putDouble(BUNDLE_VERTICAL_ANGLE, mVerticalAngle);
        outState.putDouble(BUNDLE_BACKFOOT_SHIMS, mBackFootShims);
        outState.putDouble(BUNDLE_BACKFOOT_MOVE, mBackFootMove);
        outState.putDouble(BUNDLE_FRONTFOOT_MOVE, mFrontFootMove);
        outState.putDouble(BUNDLE_FRONTFOOT_SHIMS, mFrontFootShims);
        outState.putDouble(BUNDLE_VERTICAL_RATIO, mVerticalRatio);
        outState.putParcelable(BUNDLE_KEY_MOVABLE, getUnitM());
        outState.putParcelable(BUNDLE_KEY_STATIONARY, getUnitS());
        outState.putBoolean(BUNDLE_KEY_IS_IN_DEMO, isDemoMode());
        outState.putBoolean(STATE_MEASURE_FIRST_MEASUREMENT, mMeasurementControlFragment.isNewMeasurement());
        android.util.Log.d(TAG, "storeSavedState: STATE_MEASURE_FIRST_MEASUREMENT "+mMeasurementControlFragment.isNewMeasurement());
        // The current state is stored as a Parcelable and may be null; its target roll is stored
        // only when it is not.
        outState.putParcelable(BUNDLE_STATE_MEASURE_STATE, mMeasurementManager.getCurrentMeasureState());
        if(mMeasurementManager.getCurrentMeasureState() != null){
            outState.putFloat(BUNDLE_LAST_TARGET_ROLL,mMeasurementManager.getCurrentMeasureState().getTargetRoll());
            android.util.Log.d(TAG, "storeSavedState: getTargetRoll "+mMeasurementManager.getCurrentMeasureState().getTargetRoll());
        }
        // The calculation's measure state serves as the number of measured points: a value of 3
        // writes indices 0, 1 and 2 for stationary position, movable position and roll.
        int measureState = mMeasurementManager.getCalculations().getMeasureState();
        outState.putInt(BUNDLE_STATE_SHAFT_CALC_STATE, measureState);
        android.util.Log.d(TAG, "storeSavedState:  BUNDLE_STATE_SHAFT_CALC_STATE "+measureState);
        for(int i=0; i<measureState; i++) {
            android.util.Log.d(TAG, "storeSavedState: BUNDLE_STATE_STATIONARY_POS "+((LaserMeasurementManager)mMeasurementManager).getMeasuredStationaryPos(i));
            outState.putDouble(BUNDLE_STATE_STATIONARY_POS + i, ((LaserMeasurementManager)mMeasurementManager).getMeasuredStationaryPos(i));
            android.util.Log.d(TAG, "storeSavedState: BUNDLE_STATE_MOVABLE_POS "+((LaserMeasurementManager)mMeasurementManager).getMeasuredMovablePos(i));
            outState.putDouble(BUNDLE_STATE_MOVABLE_POS + i, ((LaserMeasurementManager)mMeasurementManager).getMeasuredMovablePos(i));
            android.util.Log.d(TAG, "storeSavedState: BUNDLE_STATE_ROLL "+mMeasurementManager.getCalculations().getRoll(i));
            outState.putDouble(BUNDLE_STATE_ROLL + i, mMeasurementManager.getCalculations().getRoll(i));
        }
        // Stored as an ordinal, so the UIState order must stay the same for a saved bundle to map
        // back.
        outState.putInt(BUNDLE_UI_STATE, mUIState.ordinal());
        outState.putFloatArray(BUNDLE_STATE_SCENE_TRANSFORM, new float[]{mMyGLSurfaceView.getRotationX(),mMyGLSurfaceView.getRotationY(),mMyGLSurfaceView.getRotationZ()});
        android.util.Log.d(TAG, "storeSavedState: previous mRoll "+mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).getMeasuredRoll());
        // Only the stationary unit's roll is saved; on restore it seeds the previous roll of both
        // units.
        outState.putFloat(BUNDLE_LAST_MROLL,mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).getMeasuredRoll());
        if (mUsesFixedPositions) {
            mFixedPositionsHelper.storeSavedState(outState);
        }
    }

    /**
     * Takes the GL view out of first-measurement mode and has the manager store the values
     * currently measured.
     */
    @Override
    public void onMeasureButtonClicked() {
        Log.d(TAG, "onMeasureButtonClicked()");
        mMyGLSurfaceView.setFirstmeasurement(false);
        mMeasurementManager.saveMeasuredValues();
    }

    /**
     * Queues the exit screenshot, marks the measurement done and finishes the activity.
     */
    @Override
    public void onMeasurementDone() {
        Log.v(TAG, "onMeasurementDone()");
        mMyGLSurfaceView.onMeasurementComplete();
        mScreenshotPending = true;
        mMyGLSurfaceView.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                mActivityHelper.takeScreenshotOnExit();
                mScreenshotPending = false;
                return null;
            }
        });
        // The screenshot is queued on the GL thread; finish is not held back until it runs, but
        // the pending screenshot keeps the GL view running through onPause.
        setMeasurementDone(true);
        // GlobalValues.isFirstTime is shared application state; after one finished measurement it
        // stays false for later screens.
        GlobalValues.isFirstTime = false;
        finish();
    }

    /**
     * Starts vertical alignment and records that a correction has begun.
     */
    @Override
    public void onStartAlignment() {
        Log.v(TAG, "onStartAlignment()");
        ((ShaftAlignmentMeasurementManager) mMeasurementManager).startVerticalAlignment();
        mCorrectionStarted = true;
    }

    public boolean isCorrectionStarted() {
        return mCorrectionStarted;
    }

    /**
     * Re-reads the filter, puts the GL view back into first-measurement mode and restarts
     * measuring. With fixed positions the helper resets and the new state's target roll becomes
     * the movable helper's fake roll.
     */
    @Override
    public void onRemeasure() {
        Log.v(TAG, "onRemeasure()");
        updateFilter();
        mMyGLSurfaceView.setFirstmeasurement(true);
        mMeasurementManager.startMeasuring(true);

        if (mUsesFixedPositions) {
            mFixedPositionsHelper.onRemeasure();
            mMeasurementManager.getCurrentMeasureState().setTargetRoll(mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).getFakeRoll());
        }
    }

    /**
     * Keeps the sensor connection while SelectDeviceActivity is in front; unlike showSelectDevices
     * it passes false where that method passes usePreferredUnits, and it starts at once, without a
     * delay.
     */
    @Override
    public void requestSelectHardware(View v) {
        Log.v(TAG, "requestSelectHardware()");
        mUIState = UIState.SELECTDEVICE;
        setKeepConnection();
        SelectDeviceActivity.startActivityForResult(this, v, true, false, getUnitS(), getUnitM(), true, ACTION_SELECT_DEVICES);
    }

    /**
     * Keeps the sensor connection while the unit information screen is shown; no result is
     * expected from it.
     */
    @Override
    public void requestShowInformation(View v) {
        Log.v(TAG, "requestShowInformation()");
        mUIState = UIState.MEASURING;
        setKeepConnection();
        ShowInfoActivity.startActivity(this, getUnitS(), getUnitM());
    }

    /**
     * Live values take exactly the same path as final values.
     */
    @Override
    public void onLiveValue(double HorizontalAngle, double HorizontalOffset, double FrontFootMove, double BackFootMove, double VerticalAngle, double VerticalOffset, double FrontFootShims, double BackFootShims, double globalHorizontalRatio, double globalVerticalRatio) {
        onValue(HorizontalAngle, HorizontalOffset, FrontFootMove, BackFootMove, VerticalAngle, VerticalOffset, FrontFootShims, BackFootShims, globalHorizontalRatio, globalVerticalRatio);
    }

    /**
     * Caches offsets and angles, updates the global ratios, builds the display strings and redraws
     * the papers only when a shim or move differs from its cached value, or when a gap change is
     * pending.
     */
    @Override
    public void onValue(double HorizontalAngle, double HorizontalOffset, double FrontFootMove, double BackFootMove, double VerticalAngle, double VerticalOffset, double FrontFootShims, double BackFootShims, double globalHorizontalRatio, double globalVerticalRatio) {
        ValueFormatter vf = ValueFormatter.getInstance(this);
        mHorizontalOffset = HorizontalOffset;
        mHorizontalAngle = HorizontalAngle;
        mVerticalAngle = VerticalAngle;
        mVerticalOffset = VerticalOffset;
        // A NaN horizontal ratio falls back to the last global one, so the global keeps a number;
        // a NaN vertical ratio is written to the global as it is.
        if (Double.isNaN(globalHorizontalRatio)) {
            globalHorizontalRatio = GlobalValues.globalHorizontalRatio;
        }
        GlobalValues.globalHorizontalRatio = globalHorizontalRatio;
        GlobalValues.globalVerticalRatio = globalVerticalRatio;
        // Gap values are formatted against the machine's coupling diameter: metric display, or
        // system default on a metric locale, uses the diameter as is; every other case uses the
        // diameter times 3.9, so 100 becomes 390.
        if (mUseGap) {
            double diameter = ((TksaApplication) getApplication()).getMachine().getCouplingDiameter();
            Log.d(TAG,"diameter = " + diameter);
            if (!Double.isNaN(globalHorizontalRatio)) {
                mHorizontalRatio = globalHorizontalRatio;
            }
            if (!Double.isNaN(globalVerticalRatio)) {
                mVerticalRatio = globalVerticalRatio;
            }
            if(ValueFormatter.getInstance(this).getDisplayUnit() == ValueFormatter.DisplayUnit.SYSTEM_DEFAULT){
                if(ValueFormatter.isMetricDefaultForThisLocale()){
                    mHorizontalRatioString = vf.fromGapValue(mHorizontalRatio, diameter,true);
                    mVerticalRatioString = vf.fromGapValue(mVerticalRatio, diameter,true);
                    Log.d("AlignmentResult","IN METRIC DEFAULT "+mVerticalRatio + " HR "+mHorizontalRatio+ " Vertical Ratio String "+mVerticalRatioString);
                }else{
                        double couplingdiameter=diameter * 3.9;
                        mHorizontalRatioString = vf.fromGapValue(mHorizontalRatio,couplingdiameter,true);
                        mVerticalRatioString = vf.fromGapValue(mVerticalRatio, couplingdiameter,true);
                        Log.d("AlignmentResult","IN IMPERIAL DEFAULT "+mVerticalRatio + " HR "+mHorizontalRatio+ " Vertical Ratio String "+mVerticalRatioString);
                }
            }else if(ValueFormatter.getInstance(this).getDisplayUnit() == ValueFormatter.DisplayUnit.METRIC){
                mHorizontalRatioString = vf.fromGapValue(mHorizontalRatio, diameter,true);
                mVerticalRatioString = vf.fromGapValue(mVerticalRatio, diameter,true);
                Log.d("AlignmentResult","IN METRIC "+mVerticalRatio + " HR "+mHorizontalRatio+ " Vertical Ratio String "+mVerticalRatioString);
            }else{
                double couplingdiameter=diameter * 3.9;
                mHorizontalRatioString = vf.fromGapValue(mHorizontalRatio, couplingdiameter,true);
                mVerticalRatioString = vf.fromGapValue(mVerticalRatio, couplingdiameter,true);
                Log.d("AlignmentResult","IN IMPERIAL "+mVerticalRatio + " HR "+mHorizontalRatio+ " Vertical Ratio String "+mVerticalRatioString);
            }
        } else {
            // In angle mode a NaN ratio leaves both the cached value and its string unchanged.
            if (!Double.isNaN(globalHorizontalRatio)) {
                mHorizontalRatio = globalHorizontalRatio;
                mHorizontalRatioString = vf.fromAngleValue(globalHorizontalRatio, true);
            }
            if (!Double.isNaN(globalVerticalRatio)) {
                mVerticalRatio = globalVerticalRatio;
                mVerticalRatioString = vf.fromAngleValue(globalVerticalRatio, true);
            }
        }
        mVerticalOffsetString = vf.fromOffsetValue(mVerticalOffset, true);
        mHorizontalOffsetString = vf.fromOffsetValue(mHorizontalOffset, true);
        boolean needUpdate = false;

        Log.d("AlignmentResult","frontFootShims "+FrontFootShims+","+mFrontFootShims);
        // Shims are compared negated: a calculated 0.2 is cached as -0.2, so the next 0.2 compares
        // equal and causes no redraw. Double.compare separates 0.0 from -0.0, so a first zero
        // updates the cache from 0.0 to -0.0 and redraws; a NaN input sets needUpdate without
        // overwriting the cache.
        if (Double.compare(mFrontFootShims, -FrontFootShims) != 0) {
            needUpdate = true;
            if (!Double.isNaN(FrontFootShims)) {
                Log.d("AlignmentResult","frontFootShims IN IF "+FrontFootShims+","+mFrontFootShims);
                mFrontFootShims = -FrontFootShims;
            }
        }
        Log.d("AlignmentResult","backFootShims "+BackFootShims+" , "+mBackFootShims);

        if (Double.compare(mBackFootShims, -BackFootShims) != 0) {
            needUpdate = true;
            if (!Double.isNaN(BackFootShims)) {
                Log.d("AlignmentResult","backFootShims IN IF "+BackFootShims+" , "+mBackFootShims);
                mBackFootShims = -BackFootShims;
            }
        }
        Log.d("AlignmentResult","frontFootMove "+FrontFootMove+","+mFrontFootMove);
        // Moves are compared without negation, and a NaN move is cached as well, after which
        // further NaN moves compare equal.
        if (Double.compare(mFrontFootMove, FrontFootMove) != 0) {
            needUpdate = true;
            Log.d("AlignmentResult","frontFootMove IN IF "+FrontFootMove+","+mFrontFootMove);
            mFrontFootMove = FrontFootMove;
        }
        Log.d("AlignmentResult","backFootMove "+BackFootMove+","+mBackFootMove);

        if (Double.compare(mBackFootMove, BackFootMove) != 0) {
            needUpdate = true;
            Log.d("AlignmentResult","backFootMove IN IF "+BackFootMove+","+mBackFootMove);
            mBackFootMove = BackFootMove;

        }

        Log.d("AlignmentResult","need Update "+needUpdate);
        // updateResultPapers hands the new bitmaps to the GL view, after which the activity drops
        // its own references.
        if (needUpdate) {
            updateResultPapers();
            verticalBitmap = null;
            horizontalBitmap = null;
        }
        // A pending gap change redraws even when no shim or move changed, since the gap strings
        // depend on machine data rather than on these values.
        if(sGapValueUpdated) {
            updateResultPapers();
            verticalBitmap = null;
            horizontalBitmap = null;
            sGapValueUpdated = false;
        }
    }

    /**
     * Closes the vertical step and moves straight on to horizontal alignment.
     */
    @Override
    public void onVerticalAdjustmentDone() {
        ((ShaftAlignmentMeasurementManager) mMeasurementManager).verticalAlignmentDone();
        ((ShaftAlignmentMeasurementManager) mMeasurementManager).startHorizontalAlignment();
    }

    /**
     * Closes the horizontal step and puts the state machine into the remeasure state.
     */
    @Override
    public void onHorizontalAdjustmentDone() {
        ((ShaftAlignmentMeasurementManager) mMeasurementManager).horizontalAlignmentDone();
        mMeasurementManager.getStateMachine().setState(RemeasureState.class);
    }

    /**
     * Forwards to the fixed positions helper, which exists only when mUsesFixedPositions is true.
     */
    @Override
    public void onToggled93Pressed() {
        Log.d(TAG, "onToggled93Pressed()    ");
        mFixedPositionsHelper.onToggled93Pressed();
    }

    // Decide UI state: select devices when units are missing, otherwise show machine info for a new measurement.
    private void decideUIState(final boolean isNew) {
        // The check is queued on the GL view and then posted to the UI thread. Missing units take
        // precedence over isNew, so a new measurement without units first gets device selection,
        // and machine info follows from onActivityResult.
        mMyGLSurfaceView.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getUnitM() == null || getUnitS() == null) {
                            showSelectDevices(true);
                        } else if (isNew) {
                            showMachineInfo();
                        }
                    }
                });
                return null;
            }
        });
    }

    // Methods
    private void initializeListeners() {
        // The GL view follows state changes. With fixed positions it holds the rotation helpers as
        // its own listeners and gets only tolerance events from them; otherwise it receives both
        // rotation and tolerance events.
        mMeasurementManager.getStateMachine().addListener(mMyGLSurfaceView);

        if (mUsesFixedPositions) {
            mMyGLSurfaceView.addListener(DeviceType.MOVABLE, mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE));
            mMyGLSurfaceView.addListener(DeviceType.STATIONARY, mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY));
            mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addToleranceListener(mMyGLSurfaceView);
            mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addToleranceListener(mMyGLSurfaceView);
        } else {
            mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mMyGLSurfaceView);
            mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mMyGLSurfaceView);
            mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addToleranceListener(mMyGLSurfaceView);
            mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addToleranceListener(mMyGLSurfaceView);
        }

        // The activity, the control fragment, the sensor status fragment and mShaftWarning
        // subscribe to the manager and helpers below; mShaftWarning in turn notifies the GL view
        // and the control fragment.
        mMeasurementManager.getStateMachine().addListener(this);
        mMeasurementManager.addListener(this);
        mMeasurementManager.addListener(mMeasurementControlFragment);
        ((LaserMeasurementManager) mMeasurementManager).addChangeListener(this);
        mMeasurementManager.getStateMachine().addListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addToleranceListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addToleranceListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).addListener(mMeasurementControlFragment);
        mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).addListener(mMeasurementControlFragment);

        // The sensor status fragment receives rotation and distance updates from both units.
        mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mSensorStatusFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mSensorStatusFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mSensorStatusFragment);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mSensorStatusFragment);


        mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).addListener(mSensorStatusFragment);
        mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).addListener(mSensorStatusFragment);

        mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).addListener(mShaftWarning);
        mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).addListener(mShaftWarning);

        mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mShaftWarning);
        mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mShaftWarning);
        mMeasurementManager.getStateMachine().addListener(mShaftWarning);

        mShaftWarning.addListener(mMyGLSurfaceView);
        mShaftWarning.addListener(mMeasurementControlFragment);
    }

    /**
     * Always takes the units from MeasuringUnitManager; for a new measurement nothing more is
     * restored. Otherwise it restores demo mode and the UI state, resets the state machine and
     * calculations, restarts measuring, replays the saved points and defers the scene and state
     * restore.
     */
    private void setMeasurementsFromBundle(final Bundle bundle, boolean isNew) {
        setUnitM(MeasuringUnitManager.getMovable());
        setUnitS(MeasuringUnitManager.getStationary());
        if (isNew) {
            return;
        }
        //----- IMPLEMENTATION OF RESUMING THE ACTIVITY WITH THE MEASURING DATA
        setDemoMode(bundle.getBoolean(BUNDLE_KEY_IS_IN_DEMO));
        // Either unit being a Demo forces demo mode, whatever the bundle holds.
        if (getUnitM() instanceof Demo || getUnitS() instanceof Demo) {
            setDemoMode(true);
        }
        // Outside demo mode the restored units are passed to the connection listener as new
        // devices.
        if (!isDemoMode()) {
            try {
                // Announce the restored units to the connection listener.
                getConnectionListener().onNewDevice(getUnitM());
                getConnectionListener().onNewDevice(getUnitS());
            } catch (RemoteException rx) {
                rx.printStackTrace();
            }
        }
        // A missing key yields MEASURING, which starts nothing; an ordinal out of range throws
        // before the assignment, is caught, and leaves mUIState as it was.
        int ordinal = bundle.getInt(BUNDLE_UI_STATE, UIState.MEASURING.ordinal());
        try {
            mUIState = UIState.values()[ordinal];
            switch (mUIState) {
                case SELECTDEVICE:
                    showSelectDevices(true);
                    break;
                case MACHINEINFO:
                    showMachineInfo();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //----- Reset the state machine and calculations before restoring the measured values

        mMeasurementManager.getStateMachine().setState(new NotMeasuringState(mMeasurementManager.getStateMachine()));
        // The calculations are initialised before any saved point is replayed into them.
        mMeasurementManager.getCalculations().init();

        //Set Preference Filter setting to measurement manager
        updateFilter();
        mMeasurementManager.startMeasuring(false);
        mMeasurementManager.applyMachineSettings(((TksaApplication) getApplication()).getMachine());

        //Load the Measured values for shaft and laser Calculations
        int measuredValuesCount = bundle.getInt(BUNDLE_STATE_SHAFT_CALC_STATE);
        // Each saved point goes into the shaft calculation and into the laser manager's arrays at
        // the same index; a count of 0, or a missing key, skips the loop.
        for (int j = 0; j < measuredValuesCount; j++) {
            ((ShaftCalculation) mMeasurementManager.getCalculations()).setValuesForSC(bundle.getDouble(BUNDLE_STATE_STATIONARY_POS + j), bundle.getDouble(BUNDLE_STATE_MOVABLE_POS + j), bundle.getDouble(BUNDLE_STATE_ROLL + j));
            ((LaserMeasurementManager) mMeasurementManager).setMeasuredStationaryPos(j, bundle.getDouble(BUNDLE_STATE_STATIONARY_POS + j));
            ((LaserMeasurementManager) mMeasurementManager).setMeasuredMovablePos(j, bundle.getDouble(BUNDLE_STATE_MOVABLE_POS + j));
        }
        final IMeasureState measureState = bundle.getParcelable(BUNDLE_STATE_MEASURE_STATE);

        if (mUsesFixedPositions) {
            mFixedPositionsHelper.restoreFromBundle(bundle);
        }
        // The fragment's new-measurement flag is false when the key is absent.
        mMeasurementControlFragment.setNewMeasurement(bundle.getBoolean(STATE_MEASURE_FIRST_MEASUREMENT));
        // Restore the scene and the measure state through the GL queue, then on the UI thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posting with zero delay still waits until the handler's current message, such as
                // this onCreate, has returned; the work then passes through the GL queue and back
                // to the UI thread.
                mMyGLSurfaceView.enqueue(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                float[] tranforms=bundle.getFloatArray(BUNDLE_STATE_SCENE_TRANSFORM);
                                if (tranforms != null) {
                                    for(float l: tranforms) {
                                        android.util.Log.d(TAG, "run: tranforms from bundle"+l);
                                    }
                                }
                                // getFloat returns 0 for a missing key, so a bundle without a
                                // saved target roll restores 0.
                                Float targetRollFromBundle = bundle.getFloat(BUNDLE_LAST_TARGET_ROLL);
                                String arrowStateFromBundle = bundle.getString(BUNDLE_LAST_ARROW_STATE);
                                String toleranceStateFromBundle = bundle.getString(BUNDLE_LAST_TOLERANCE_STATE);
                                android.util.Log.d(TAG, "run: toleranceStateFromBundle "+toleranceStateFromBundle);

                                Float mRollFromBundle = bundle.getFloat(BUNDLE_LAST_MROLL);
                                android.util.Log.d(TAG, "run: mRollFromBundle "+mRollFromBundle);


                                // Rolls, target roll and the arrow and tolerance states are
                                // applied only when a scene transform is present; storeSavedState
                                // always writes one, but intent extras may not.
                                if (tranforms!= null) {
                                    mMyGLSurfaceView.setSceneTransform(tranforms);
                                    mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).setPreviousRoll(mRollFromBundle);
                                    // M continues from the same turn as S, or their mean roll is half a turn off
                                    mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).setPreviousRoll(mRollFromBundle);
                                    mMeasurementManager.getCurrentMeasureState().setTargetRoll(targetRollFromBundle);
                                    mMyGLSurfaceView.setArrowStateFromBundle(arrowStateFromBundle);
                                    mMyGLSurfaceView.setToleranceStateFromBundle(toleranceStateFromBundle);
                                }
                                // States 11, 12 and 14 rebroadcast from the replayed calculations.
                                // State 16 rebroadcasts the saved values instead; the shims are
                                // saved negated, so they go out as the calculation gives them.
                                // States 17 and 15 restart their alignment step.
                                switch (measureState.getId()) {
                                    case 11:
                                    case 12:
                                    case 14:
                                        mMeasurementManager.broadcastValues();
                                        break;
                                    case 16:
                                        mHorizontalRatio = bundle.getDouble(BUNDLE_HORIZONTAL_RATIO);
                                        mHorizontalOffset = bundle.getDouble(BUNDLE_HORIZONTAL_OFFSET);
                                        mFrontFootMove = bundle.getDouble(BUNDLE_FRONTFOOT_MOVE);
                                        mBackFootMove = bundle.getDouble(BUNDLE_BACKFOOT_MOVE);
                                        mVerticalAngle = bundle.getDouble(BUNDLE_VERTICAL_ANGLE);
                                        mVerticalOffset = bundle.getDouble(BUNDLE_VERTICAL_OFFSET);
                                        mFrontFootShims = -bundle.getDouble(BUNDLE_FRONTFOOT_SHIMS);
                                        mBackFootShims = -bundle.getDouble(BUNDLE_BACKFOOT_SHIMS);
                                        mVerticalRatio = bundle.getDouble(BUNDLE_VERTICAL_RATIO);
                                        mHorizontalAngle = bundle.getDouble(BUNDLE_HORIZONTAL_ANGLE);
                                        mMeasurementManager.broadcastValuesForShaftAlignment(mHorizontalAngle, mHorizontalOffset, mFrontFootMove, mBackFootMove, mVerticalAngle, mVerticalOffset, mFrontFootShims, mBackFootShims, mHorizontalRatio, mVerticalRatio);
                                        break;
                                    case 17:
                                        ((ShaftAlignmentMeasurementManager) mMeasurementManager).startVerticalAlignment();
                                        break;
                                    case 15:
                                        ((ShaftAlignmentMeasurementManager) mMeasurementManager).startHorizontalAlignment();
                                        break;
                                }
                                if (mUsesFixedPositions) {
                                    mFixedPositionsHelper.onNewMeasurementState(measureState);
                                }
                                // The saved state is set last, after the values were rebroadcast
                                // or the alignment step restarted, and after the fixed positions
                                // helper has seen it.
                                mMeasurementManager.getStateMachine().setState(measureState);
                            }
                        });
                        return null;
                    }
                });
            }
        }, 0);
    }

    /**
     * The filter length is 1 unless extended_filter is on, in which case it is filter_length with
     * a default of 1; the manager and the fragment get the same value.
     */
    private void updateFilter() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int filterLength = 1;
        if (prefs.getBoolean("extended_filter", false)) {
            filterLength = prefs.getInt("filter_length", 1);
        }
        mMeasurementManager.setFilterLength(filterLength);
        mMeasurementControlFragment.setFilterLength(filterLength);
    }

    /**
     * Sets SELECTDEVICE at once so a save within the next 800 ms records it, and again when the
     * delayed runnable starts the activity.
     */
    private void showSelectDevices(final boolean usePreferredUnits) {
        mUIState = UIState.SELECTDEVICE;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mUIState = UIState.SELECTDEVICE;
                setKeepConnection();
                SelectDeviceActivity.startActivityForResult(MeasureActivity.this, mView, true,
                        usePreferredUnits, getUnitS(), getUnitM(), true, ACTION_SELECT_DEVICES);
            }
        }, 800);
    }

    /**
     * Passes whether the GL view is on its left side, so machine info opens with the same
     * orientation.
     */
    private void showMachineInfo() {
        mUIState = UIState.MACHINEINFO;
        setKeepConnection();
        MachineInfoActivity.startActivityForResult(this, mView, ACTION_MACHINE_INFO, mMyGLSurfaceView.isOnLeftSide());
    }

    /**
     * Draws both papers into new 512 by 512 RGB_565 bitmaps on a white background and hands them
     * to the GL view together with the shims and moves as floats.
     */
    public void updateResultPapers() {
        boolean flip = mMyGLSurfaceView.isOnLeftSide();
        mVerticalPaper.setMachine(((TksaApplication) getApplication()).getMachine());
        mVerticalPaper.setFlipEngine(mMyGLSurfaceView.isOnLeftSide());
        Log.d("AlignmentResult","VR @updateResultPaper " + mVerticalRatio + " VO " + mVerticalOffset);
        // On the left side the vertical ratio keeps its sign and the anchor x is 512; otherwise it
        // is negated and x is 0. The offset is always negated: ratio 0.3 and offset 0.1 give (0.3,
        // -0.1, 512, 10) or (-0.3, -0.1, 0, 10).
        mVerticalPaper.setOffset(flip ? mVerticalRatio : -mVerticalRatio, -mVerticalOffset, flip ? PAPER_SIZE : 0, 10);
        mVerticalPaper.setOffsetString(getResources().getString(com.soltador.common.R.string.ResultVOffsetKey) + " " + mVerticalOffsetString);
        mVerticalPaper.setColors(getResources().getColor(R.color.green_mid), getResources().getColor(R.color.red));
        Log.d("AlignmentResult", "updateResultPapers: Hor " + mHorizontalRatioString + "Vert " + mVerticalRatioString);
        Log.d("AlignmentResult", "updateResultPapers: Global hor " + GlobalValues.globalHorizontalRatio + " " + GlobalValues.globalVerticalRatio);
        if (mUseGap) {
            mVerticalPaper.setAngleString(getResources().getString(com.soltador.common.R.string.ResultVGapKey) + " " + mVerticalRatioString);
            mHorizontalPaper.setAngleString(getResources().getString(com.soltador.common.R.string.ResultHGapKey) + " " + mHorizontalRatioString);
        } else {
            mVerticalPaper.setAngleString(getResources().getString(com.soltador.common.R.string.ResultVAngleKey) + " " + mVerticalRatioString);
            mHorizontalPaper.setAngleString(getResources().getString(com.soltador.common.R.string.ResultHAngleKey) + " " + mHorizontalRatioString);
        }
        verticalBitmap = Bitmap.createBitmap(PAPER_SIZE, PAPER_SIZE, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(verticalBitmap);
        canvas.drawColor(getResources().getColor(com.soltador.utilities.R.color.white));
        mVerticalPaper.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mVerticalPaper.draw(canvas);

        mHorizontalPaper.setMachine(((TksaApplication) getApplication()).getMachine());
        mHorizontalPaper.setFlipEngine(mMyGLSurfaceView.isOnLeftSide());
        // On the horizontal paper the ratio is always negated and the offset keeps its sign only
        // on the left side; the last argument is -60 where the vertical paper uses 10.
        mHorizontalPaper.setOffset(-mHorizontalRatio, flip ? mHorizontalOffset : -mHorizontalOffset, flip ? PAPER_SIZE : 0, -60);
        mHorizontalPaper.setOffsetString(getResources().getString(com.soltador.common.R.string.ResultHOffsetKey) + " " + mHorizontalOffsetString);
        mHorizontalPaper.setColors(getResources().getColor(R.color.green_mid), getResources().getColor(R.color.red));

        horizontalBitmap = Bitmap.createBitmap(PAPER_SIZE, PAPER_SIZE, Bitmap.Config.RGB_565);
        canvas = new Canvas(horizontalBitmap);
        canvas.drawColor(getResources().getColor(com.soltador.utilities.R.color.white));
        mHorizontalPaper.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mHorizontalPaper.draw(canvas);
        Log.d("AlignmentResult", "@updateResultPapers mFrontFootShims " + (float)mFrontFootShims + " mBackFootShims " + (float)mBackFootShims);

        // The shims passed here are the negated cached values, while the moves are passed as the
        // calculation delivered them.
        mMyGLSurfaceView.setResults(verticalBitmap, horizontalBitmap, (float)mFrontFootShims, (float)mBackFootShims, (float)mFrontFootMove, (float)mBackFootMove);
    }

    /**
     * Exposes the control fragment, typed as the abstract fragment, to callers outside the
     * activity.
     */
    public AbstractMeasurementControlFragment getMeasurementControlFragment() {
        return mMeasurementControlFragment;
    }

    // Ignoring connection with devices
    @Override
    public void onDevicesConnected() {

    }
}
