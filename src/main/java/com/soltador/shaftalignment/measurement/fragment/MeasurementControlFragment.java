/*
 * Drives the measurement control buttons for shaft alignment. Each new measurement state from the
 * base class is stored in mCurrentState, and then updateButtonText and updateUIComponents choose
 * the record button's text, which of the record, done, adjust, remeasure and adjustment-done
 * buttons show, and their colours. Live and final alignment values arrive through onValue, which
 * compares the offsets and global ratios against the machine's acceptable tolerances and keeps
 * four flags that colour the adjustment-done button. Button presses fan out to every registered
 * listener, each cast to this class's IFragmentListener. The current state survives recreation
 * because onSaveInstanceState parcels it and onCreate reads it back.
 */
package com.soltador.shaftalignment.measurement.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.activity.MeasureActivity;
import com.soltador.common.measurement.fragment.AbstractMeasurementControlFragment;
import com.soltador.common.measurement.fragment.IMeasurementControlFragment;
import com.soltador.common.measurement.listener.IShaftAlignmentCalculationsListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;

public class MeasurementControlFragment extends AbstractMeasurementControlFragment implements IShaftAlignmentCalculationsListener {

    /**
     * Adds the shaft-specific callbacks to the shared listener contract. Listeners in
     * mFragmentListeners are cast to this type before these calls, so a listener that implements
     * only the base interface fails with a ClassCastException.
     */
    public interface IFragmentListener extends IMeasurementControlFragment.IFragmentListener {

        void onToggled93Pressed();

        void onHorizontalAdjustmentDone();

        void onVerticalAdjustmentDone();
    }

    private static final String TAG = MeasurementControlFragment.class.getSimpleName();
    /**
     * Bundle key that onSaveInstanceState writes mCurrentState under and onCreate reads it back
     * from, so the two must stay the same.
     */
    private static final String STATE_KEY = "state";
    private static final String MACHINE_KEY = "machine";

    public static MeasurementControlFragment newInstance() {

        // Attaches an empty arguments bundle, so getArguments() returns a bundle rather than null.
        final MeasurementControlFragment fragment = new MeasurementControlFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start there is no saved bundle and mCurrentState keeps what the base class
        // set. After recreation, the state parcelled by onSaveInstanceState is restored before
        // onCreateView runs.
        if (savedInstanceState != null) {
            mCurrentState = (IMeasureState) savedInstanceState.getParcelable(STATE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_measure_controls, container, false);
        return createView(rootView);
    }

    @Override
    public void onClick(View v) {
        // Only the adjustment-done button is handled here, and every other click goes to the base
        // class. State id 15 reports horizontal adjustment done, ids 14 and 17 report vertical,
        // and any other state ignores the press.
        if (v == mAdjustmentDoneButton) {
            switch (mCurrentState.getId()) {
                case 15:
                    for (final IMeasurementControlFragment.IFragmentListener listener : mFragmentListeners) {
                        ((IFragmentListener) listener).onHorizontalAdjustmentDone();
                    }
                    break;
                case 14:
                case 17:
                    for (final IMeasurementControlFragment.IFragmentListener listener : mFragmentListeners) {
                        ((IFragmentListener) listener).onVerticalAdjustmentDone();
                    }
                    break;
                default:
                    break;
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // getView() is non-null here because onResume follows onCreateView. The cast requires the
        // host activity to be a MeasureActivity, and INVISIBLE keeps the label's layout space when
        // demo mode is off.
        final TextView demoMode = getView().findViewById(R.id.demo_mode);
        demoMode.setVisibility(((MeasureActivity)getActivity()).isDemoMode() ? View.VISIBLE : View.INVISIBLE);
        demoMode.setTypeface(FontLoader.getTypeface(getActivity(), 0));
    }

    @Override
    protected void updateUIComponents() {
        super.updateUIComponents();

        // The work is wrapped in a Runnable so runOnUiThread can run it on the UI thread,
        // whichever thread calls this method, including onValue's caller.
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                // Visibility is checked again because a posted Runnable may run after the fragment
                // has been hidden or detached.
                if (isVisible()) {
                    Log.i(TAG, "Update UI in state " + BaseStateMachine.resolveStateName(mCurrentState));
                    Log.d("GLTesting", "Update UI in state " + BaseStateMachine.resolveStateName(mCurrentState));

                    // States not listed leave every button as it was. State 16 only hides record
                    // and adjustment-done and turns remeasure green, so the other buttons keep the
                    // previous state's visibility. States 11 and 12 set remeasure back to blue,
                    // which undoes that green.
                    switch (mCurrentState.getId()) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            showRecordButton();
                            hideRemeasureButton();
                            hideAdjustmentDoneButton();
                            hideDoneButton();
                            hideAdjustButton();
                            break;
                        case 11:
                        case 12:
                            hideRecordButton();
                            showDoneButton();
                            showAdjustButton();
                            hideAdjustmentDoneButton();
                            showRemeasureButton();
                            mRemeasureButton.setBackgroundColor(getResources().getColor(R.color.skf_blue));
                            break;
                        case 14:
                        case 15:
                        case 17:
                            hideRecordButton();
                            hideRemeasureButton();
                            showAdjustmentDoneButton();
                            hideDoneButton();
                            hideAdjustButton();
                            break;
                        case 16:
                            hideRecordButton();
                            hideAdjustmentDoneButton();
                            mRemeasureButton.setBackgroundColor(getResources().getColor(R.color.green_mid));
                            break;
                        default:
                            break;
                    }

                    // Adjustment done turns green once the adjusted direction is within tolerance
                    if ((mCurrentState.getId() == 17
                            || mCurrentState.getId() == 14)
                            && mVerticalRatioOK
                            && mVerticalOffsetOK) {
                        mAdjustmentDoneButton.setBackgroundColor(MeasurementControlFragment.this
                                .getResources().getColor(R.color.green_mid));
                    } else if (mCurrentState.getId() == 15
                            && mHorizontalRatioOK
                            && mHorizontalOffsetOK) {
                        mAdjustmentDoneButton.setBackgroundColor(MeasurementControlFragment.this
                                .getResources().getColor(R.color.green_mid));
                    } else {
                        // Every other case resets the button to blue, including states where it is
                        // hidden, so a flag that drops out of tolerance turns a green button back.
                        mAdjustmentDoneButton.setBackgroundColor(MeasurementControlFragment.this
                                .getResources().getColor(R.color.skf_blue));
                    }
                }
            }
        };

        // Nothing is queued while the fragment is not visible, which also avoids calling
        // getActivity() on a detached fragment, where it returns null.
        if (isVisible()) {
            getActivity().runOnUiThread(update);
        }
    }

    @Override
    public void onNewMeasurementState(final IMeasureState newMeasureState) {
        super.onNewMeasurementState(newMeasureState);

        // A null state is ignored after the base class has seen it, so mCurrentState keeps the
        // last real state.
        if (newMeasureState == null) {
            return;
        }

        mCurrentState = newMeasureState;

        // The refresh waits until the base class has built the view and the fragment is attached,
        // because both update methods read resources and buttons that exist only then.
        if (mInitializedView && isAdded()) {
            updateButtonText();
            updateUIComponents();
        }
    }

    @Override
    protected void updateButtonText() {
        // In automatic mode, states 2 and 5 show the first Automatic key, 3 and 6 the second, and
        // 4 and 7 the third. States 11 and 12 instead clear mAutoMeasureStarted and leave the text
        // unchanged, as any other state does.
        if (mAutoMeasure) {
            switch (mCurrentState.getId()) {
                case 3:
                case 6:
                    setRecordButtonText(getResources().getString(R.string.Automatic2Key));
                    break;
                case 4:
                case 7:
                    setRecordButtonText(getResources().getString(R.string.Automatic3Key));
                    break;
                case 2:
                case 5:
                    setRecordButtonText(getResources().getString(R.string.Automatic1Key));
                    break;
                case 11:
                case 12:
                    mAutoMeasureStarted = false;
                    break;
                default:
                    break;
            }
        } else {
            // In manual mode, each state supplies the string resource id for its own record button
            // text.
            setRecordButtonText(getResources().getString(mCurrentState.getButtonText()));
        }
    }

    @Override
    protected void onToggle93ButtonPressed() {
        Log.d(TAG, "onToggle93ButtonPressed()");

        for (final IMeasurementControlFragment.IFragmentListener listener : mFragmentListeners) {
            ((IFragmentListener) listener).onToggled93Pressed();
        }
    }

    @Override
    public void onLiveValue(
            final double horizontalAngle, final double horizontalOffset,
            final double frontFootMove, final double backFootMove,
            final double verticalAngle, final double verticalOffset, final double frontFootShims,
            final double backFootShims, final double globalHorizontalRatio,
            final double globalVerticalRatio) {
        // Live values pass through the same tolerance check as final ones, so the adjustment-done
        // colour follows live readings too.
        onValue(horizontalAngle, horizontalOffset, frontFootMove, backFootMove,
                verticalAngle, verticalOffset, frontFootShims, backFootShims, globalHorizontalRatio,
                globalVerticalRatio);
    }

    @Override
    public void onValue(
            final double horizontalAngle, final double horizontalOffset, final double frontFootMove,
            final double backFootMove, final double verticalAngle, final double verticalOffset,
            final double frontFootShims, final double backFootShims,
            final double globalHorizontalRatio, final double globalVerticalRatio) {
        // Only the two offsets and the two global ratios are compared, and the ratios use the
        // angle tolerance. The bounds are strict: with an offset tolerance of 0.00013, an offset
        // of 0.0001 or -0.0001 passes but exactly 0.00013 fails. With no machine, the flags keep
        // their previous values, yet the UI is still refreshed.
        final ShaftMachine machine = (ShaftMachine) getMachine();
        if (machine != null) {
            mHorizontalOffsetOK = horizontalOffset < machine.getAcceptableOffsetTolerance()
                    && horizontalOffset > -machine.getAcceptableOffsetTolerance();
            mVerticalOffsetOK = verticalOffset < machine.getAcceptableOffsetTolerance()
                    && verticalOffset > -machine.getAcceptableOffsetTolerance();
            mHorizontalRatioOK = globalHorizontalRatio < machine.getAcceptableAngleTolerance()
                    && globalHorizontalRatio > -machine.getAcceptableAngleTolerance();
            mVerticalRatioOK = globalVerticalRatio < machine.getAcceptableAngleTolerance()
                    && globalVerticalRatio > -machine.getAcceptableAngleTolerance();
        }

        updateUIComponents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(STATE_KEY, mCurrentState);
    }
}
