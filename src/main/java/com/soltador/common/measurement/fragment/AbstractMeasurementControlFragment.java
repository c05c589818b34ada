/*
 * Relays button clicks to the host's listeners and keeps the Record and Done enabled states in
 * fields. Those fields are applied either at once, by a post to the UI thread, or later when
 * createView runs. The subclass must pass the inflated panel to createView before any show, hide
 * or text method, because those use the button fields directly. The Record button follows per-unit
 * warnings sent by ShaftWarning. Distance and rotation callbacks are empty here.
 */
package com.soltador.common.measurement.fragment;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.measurement.ShaftWarning;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measurement.listener.IDistanceListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IShaftAlignmentCalculationsListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.objects.Machine;

import java.util.ArrayList;
import java.util.List;

/**
 * Button panel of the measurement screen: record, remeasure, adjust, adjustment done, done, the 93
 * degree toggle of fixed positions, device selection and unit information. Each button is handed
 * on to the host's listeners; the subclass decides per state which buttons show. Record is
 * disabled while the measurement warning reports a unit that can not measure.
 */
public abstract class AbstractMeasurementControlFragment extends Fragment implements View.OnClickListener,
        IMeasurementControlFragment, IMeasureStateListener, IDeviceRotationListener, IToleranceLimitListener,
        IDistanceListener, IShaftAlignmentCalculationsListener {

    /**
     * There is no duplicate check, so a listener added twice gets every click twice.
     */
    protected final List<IMeasurementControlFragment.IFragmentListener> mFragmentListeners = new ArrayList<>();
    /**
     * Never assigned in this class; onResume and updateUIComponents do nothing while it is null.
     */
    protected IMeasureState mCurrentState;
    protected Button mRecordButton;
    protected Button mRemeasureButton;
    protected Button mAdjustButton;
    protected Button mAdjustmentDoneButton;
    protected Button mDoneButton;
    protected Button mToggle93Button;
    /**
     * True from createView until onDestroyView.
     */
    protected boolean mInitializedView;
    protected boolean mAutoMeasure;
    protected boolean mAutoMeasureStarted;
    protected boolean mHorizontalOffsetOK;
    protected boolean mHorizontalRatioOK;
    protected boolean mVerticalOffsetOK;
    protected boolean mVerticalRatioOK;
    /**
     * Starts true and is cleared either by a state with id 11 or through setNewMeasurement.
     */
    private boolean mNewMeasurement = true;
    private boolean mFixedPositions;
    /**
     * Holds the value while no view exists, so that createView can apply it.
     */
    private boolean mDoneEnabled = true;
    /**
     * Set only from ShaftWarning messages, indexed by DeviceType ordinal; false means the unit can
     * record.
     */
    private final boolean[] mUnitWarning = new boolean[DeviceType.values().length];

    public void addMeasureButtonListener(IMeasurementControlFragment.IFragmentListener listener) {
        mFragmentListeners.add(listener);
    }

    /**
     * Looks up the buttons in the inflated panel and returns it.
     */
    protected View createView(View view) {
        mRecordButton = bind(view, R.id.record_button);
        mRemeasureButton = bind(view, R.id.remeasure_button);
        mAdjustButton = bind(view, R.id.adjust_button);
        mAdjustmentDoneButton = bind(view, R.id.adjustment_done_button);
        mDoneButton = bind(view, R.id.done_button);
        mToggle93Button = bind(view, R.id.toggle_93_button);
        // These two buttons need only the click listener, because onClick tells them apart by view
        // id.
        bind(view, R.id.select_device_button);
        bind(view, R.id.info_button);
        // Applies the Done and Record states stored while no view existed, because runOnView
        // skipped them then.
        mDoneButton.setEnabled(mDoneEnabled);
        updateRecordEnabled();
        mInitializedView = true;
        return view;
    }

    /**
     * findViewById returns null for an id missing from the layout, so every id bound here must
     * exist or setOnClickListener throws.
     */
    private Button bind(View view, int id) {
        Button button = view.findViewById(id);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentState != null) {
            updateButtonText();
            updateUIComponents();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInitializedView = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toggle goes to the subclass only and never reaches the host's listeners.
        if (id == R.id.toggle_93_button) {
            onToggle93ButtonPressed();
            return;
        }
        // Each listener gets the same callback, in the order they were added. A view id not
        // matched here does nothing.
        for (IMeasurementControlFragment.IFragmentListener listener : mFragmentListeners) {
            if (id == R.id.record_button) {
                listener.onMeasureButtonClicked();
            } else if (id == R.id.done_button) {
                listener.onMeasurementDone();
            } else if (id == R.id.adjust_button) {
                listener.onStartAlignment();
            } else if (id == R.id.remeasure_button) {
                listener.onRemeasure();
            } else if (id == R.id.select_device_button) {
                listener.requestSelectHardware(v);
            } else if (id == R.id.info_button) {
                listener.requestShowInformation(v);
            }
        }
    }

    /**
     * A measurement stays new until its first result.
     */
    @Override
    public void onNewMeasurementState(IMeasureState newState) {
        if (newState != null && newState.getId() == 11) {
            mNewMeasurement = false;
        }
    }

    protected abstract void updateButtonText();

    protected abstract void onToggle93ButtonPressed();

    /**
     * The 93 degree toggle shows only in fixed positions mode, and only while measuring.
     */
    protected void updateUIComponents() {
        // Before createView or before the first state, visibility stays as the layout set it. The
        // id range is inclusive: with fixed positions, id 5 shows the toggle and id 8 hides it.
        if (mToggle93Button != null && mCurrentState != null) {
            int id = mCurrentState.getId();
            mToggle93Button.setVisibility(mFixedPositions && id >= 2 && id <= 7 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set by FixedPositionsHelper, which exists only in fixed positions mode.
     */
    public void setFixedPositions(boolean fixedPositions) {
        // Visibility is not refreshed here; the new value shows at the next updateUIComponents.
        mFixedPositions = fixedPositions;
    }

    /**
     * The measurement warning tells per unit whether it can measure; rotation helpers are not
     * handled here.
     */
    @Override
    public void onToleranceLimitReached(Class sender, DeviceType type, ToleranceState state) {
        // Messages are matched by class identity, so tolerance states from DeviceRotationHelper
        // are ignored.
        if (sender == ShaftWarning.class) {
            // Only the WRONG states block recording. A low battery (ACCEPTABLE_NEG) leaves Record
            // enabled.
            mUnitWarning[type.ordinal()] = state == ToleranceState.WRONG_POS || state == ToleranceState.WRONG_NEG;
            // The flag is stored before the post, so a later createView picks it up even if the
            // view does not exist yet.
            runOnView(new Runnable() {
                @Override
                public void run() {
                    updateRecordEnabled();
                }
            });
        }
    }

    /**
     * ORs over all units: if one unit is WRONG_NEG and the other EXCELLENT, Record is disabled.
     */
    private void updateRecordEnabled() {
        if (mRecordButton != null) {
            boolean warning = false;
            for (boolean w : mUnitWarning) {
                warning |= w;
            }
            mRecordButton.setEnabled(!warning);
        }
    }

    /**
     * A missing laser spot reaches the panel through the measurement warning.
     */
    @Override
    public void onDistanceValue(DeviceType type, double position) {
    }

    @Override
    public void onRotationFeedbackValue(DeviceType type, float x, float z) {
    }

    @Override
    public void onRotationMeasurementValue(DeviceType type, float angle, float tolerance) {
    }

    /**
     * Called from the GL thread once the result image is captured.
     */
    public void enableDoneButton() {
        setDoneEnabled(true);
    }

    public void disableDoneButton() {
        setDoneEnabled(false);
    }

    /**
     * Stored first, so the value survives even when runOnView drops the runnable because the view
     * is missing.
     */
    private void setDoneEnabled(final boolean enabled) {
        mDoneEnabled = enabled;
        runOnView(new Runnable() {
            @Override
            public void run() {
                // Reads the field when it runs rather than the argument, so quick successive calls
                // all end on the latest value.
                mDoneButton.setEnabled(mDoneEnabled);
            }
        });
    }

    /**
     * Runs on the UI thread once the buttons exist; before that createView applies the values.
     */
    private void runOnView(Runnable runnable) {
        // mDoneButton serves as the sign that createView has run. post queues the runnable on the
        // UI thread whatever thread calls this.
        if (mDoneButton != null) {
            mDoneButton.post(runnable);
        }
    }

    protected Machine getMachine() {
        // Returns null once the fragment is detached. The cast throws if the application object is
        // not a TksaApplication.
        return getActivity() == null ? null : ((TksaApplication) getActivity().getApplication()).getMachine();
    }

    public boolean isNewMeasurement() {
        return mNewMeasurement;
    }

    public void setNewMeasurement(boolean newMeasurement) {
        mNewMeasurement = newMeasurement;
    }

    public void setFilterLength(int filterLength) {
        // The panel records on a press; the manager filters the readings.
    }

    /**
     * These show, hide and text helpers throw NullPointerException if called before createView has
     * set the buttons.
     */
    protected void setRecordButtonText(String text) {
        mRecordButton.setText(text);
    }

    protected void showRecordButton() {
        mRecordButton.setVisibility(View.VISIBLE);
    }

    protected void hideRecordButton() {
        mRecordButton.setVisibility(View.GONE);
    }

    public void showRemeasureButton() {
        mRemeasureButton.setVisibility(View.VISIBLE);
    }

    protected void hideRemeasureButton() {
        mRemeasureButton.setVisibility(View.GONE);
    }

    protected void showAdjustButton() {
        mAdjustButton.setVisibility(View.VISIBLE);
    }

    protected void hideAdjustButton() {
        mAdjustButton.setVisibility(View.GONE);
    }

    protected void showAdjustmentDoneButton() {
        mAdjustmentDoneButton.setVisibility(View.VISIBLE);
    }

    protected void hideAdjustmentDoneButton() {
        mAdjustmentDoneButton.setVisibility(View.GONE);
    }

    protected void showDoneButton() {
        mDoneButton.setVisibility(View.VISIBLE);
    }

    protected void hideDoneButton() {
        mDoneButton.setVisibility(View.GONE);
    }
}
