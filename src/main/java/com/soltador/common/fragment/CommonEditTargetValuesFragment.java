/*
 * Edits four thermal growth targets on a copy of the machine and hands the copy back to the
 * hosting activity, which must implement Listener because onAttach casts the context to it. Each
 * button first copies the typed values into the copy and then calls the listener, so a calculator
 * or the save sees what is on screen. The machine holds each value 1000 times smaller than shown:
 * 0.05 in the machine shows as 50. setTemporaryValues replaces the copy and refreshes the fields,
 * and the copy survives recreation through the saved state.
 */
package com.soltador.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.activity.CommonCalculationActivity;
import com.soltador.objects.Machine;
import com.soltador.shaftalignment.R;

/**
 * Edits the four thermal growth target values of a copy of the machine ("ARG_MACHINE") and opens
 * the calculators through its activity. Offsets are shown in mm, angles in mm/m.
 */
public abstract class CommonEditTargetValuesFragment<T extends Machine> extends Fragment {

    public static final String TAG = CommonEditTargetValuesFragment.class.getSimpleName();

    /** Implemented by the activity that hosts this fragment. */
    public interface Listener<T> {
        void onOpenThermalGrowthCalculation();

        void onOpenFeetCalculation();

        void onOpenHotToColdCalculation();

        /**
         * Receives the edited copy, not the machine from the arguments.
         */
        void onTargetValuesSaved(T machine);
    }

    /**
     * Null when neither the saved state nor the arguments held ARG_MACHINE.
     */
    private T mMachine;
    private Listener<T> mListener;

    private ScrollView mScrollView;
    private EditText mVerticalOffset;
    private EditText mVerticalAngle;
    private EditText mHorizontalOffset;
    private EditText mHorizontalAngle;

    /**
     * The subclass makes the copy that this form edits.
     */
    protected abstract T getMachineClone(T machine);

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement Listener fails here with ClassCastException.
        mListener = (Listener<T>) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state comes first, so values written by onSaveInstanceState outlive recreation;
        // either way the machine is cloned again.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        T machine = bundle == null ? null : bundle.<T>getParcelable("ARG_MACHINE");
        if (machine != null) mMachine = getMachineClone(machine);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_target_values, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollView = view.findViewById(R.id.scroll);
        mVerticalOffset = view.findViewById(R.id.target_vertical_offset);
        mVerticalAngle = view.findViewById(R.id.target_vertical_angle);
        mHorizontalOffset = view.findViewById(R.id.target_horizontal_offset);
        mHorizontalAngle = view.findViewById(R.id.target_horizontal_angle);

        // A calculator starts from the values typed so far (the activity's getMachine).
        view.findViewById(R.id.open_thermal_growth).setOnClickListener(v -> { readFields(); mListener.onOpenThermalGrowthCalculation(); });
        view.findViewById(R.id.open_feet_values).setOnClickListener(v -> { readFields(); mListener.onOpenFeetCalculation(); });
        view.findViewById(R.id.open_hot_cold).setOnClickListener(v -> { readFields(); mListener.onOpenHotToColdCalculation(); });
        view.findViewById(R.id.save).setOnClickListener(v -> {
            readFields();
            mListener.onTargetValuesSaved(mMachine);
        });
        // Fields stay empty without a machine; setTemporaryValues can fill them later.
        if (mMachine != null) showFields();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A non-null field means the view exists, so readFields can copy the typed values into the
        // machine before it is saved.
        if (mMachine != null && mVerticalOffset != null) {
            readFields();
            outState.putParcelable("ARG_MACHINE", mMachine);
        }
    }

    /** Shows the target values of the given machine, which replaces the edited copy. */
    public void setTemporaryValues(T machine) {
        // The given object itself becomes the edited machine, without cloning; the fields are
        // refreshed only when the view exists, otherwise onViewCreated shows them.
        mMachine = machine;
        if (mVerticalOffset != null) showFields();
    }

    /** The machine as edited, with the values read when a calculator was opened. */
    public T getMachine() {
        // The same object that is being edited; values typed since the last button press or state
        // save are not in it yet.
        return mMachine;
    }

    public void scrollToTop() {
        if (mScrollView != null) mScrollView.smoothScrollTo(0, 0);
    }

    private void showFields() {
        // Machine units to screen: 0.05 × 1000 shows 50.
        CommonCalculationActivity.showValue(mVerticalOffset, mMachine.getThermalGrowthVerticalOffset() * 1000);
        CommonCalculationActivity.showValue(mVerticalAngle, mMachine.getThermalGrowthVerticalAngle() * 1000);
        CommonCalculationActivity.showValue(mHorizontalOffset, mMachine.getThermalGrowthHorizontalOffset() * 1000);
        CommonCalculationActivity.showValue(mHorizontalAngle, mMachine.getThermalGrowthHorizontalAngle() * 1000);
    }

    private void readFields() {
        // Screen to machine: a typed 50 / 1000 stores 0.05.
        mMachine.setThermalGrowthVerticalOffset(CommonCalculationActivity.readValue(mVerticalOffset) / 1000);
        mMachine.setThermalGrowthVerticalAngle(CommonCalculationActivity.readValue(mVerticalAngle) / 1000);
        mMachine.setThermalGrowthHorizontalOffset(CommonCalculationActivity.readValue(mHorizontalOffset) / 1000);
        mMachine.setThermalGrowthHorizontalAngle(CommonCalculationActivity.readValue(mHorizontalAngle) / 1000);
    }
}
