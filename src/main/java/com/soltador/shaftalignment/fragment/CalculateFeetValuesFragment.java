package com.soltador.shaftalignment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.objects.Machine;
import com.soltador.shaftalignment.R;

import static com.soltador.common.activity.CommonCalculationActivity.readValue;

/**
 * Feet values calculator: from the vertical and horizontal movement of the four feet (mm) it
 * answers the positions of M's feet F1 and F2 relative to the line of S's shaft, from which
 * EditTargetValuesActivity computes the four target values.
 */
public class CalculateFeetValuesFragment extends Fragment {

    public static final String TAG = CalculateFeetValuesFragment.class.getSimpleName();

    private static final int[] FIELDS = {R.id.ndes_vertical, R.id.des_vertical, R.id.dem_vertical, R.id.ndem_vertical,
            R.id.ndes_horizontal, R.id.des_horizontal, R.id.dem_horizontal, R.id.ndem_horizontal, R.id.s_feet, R.id.s_to_m};
    private static final String[] EXTRAS = {"EXTRA_NDES_VERTICAL", "EXTRA_DES_VERTICAL", "EXTRA_DEM_VERTICAL", "EXTRA_NDEM_VERTICAL",
            "EXTRA_NDES_HORIZONTAL", "EXTRA_DES_HORIZONTAL", "EXTRA_DEM_HORIZONTAL", "EXTRA_NDEM_HORIZONTAL", "EXTRA_S_FEET", "EXTRA_S_TO_M"};

    public static CalculateFeetValuesFragment newInstance(Machine machine) {
        CalculateFeetValuesFragment fragment = new CalculateFeetValuesFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_MACHINE", machine);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Positions of M's feet F1 (drive end) and F2 relative to S's shaft line, when S's feet move
     * by ndeS and deS and M's feet by deM and ndeM. S's feet are sFeet apart, F1 is sToM from S's
     * drive end foot and F2 another f1ToF2 further. Without an S feet length S does not tilt.
     */
    public static double[] relativeFeet(double ndeS, double deS, double deM, double ndeM,
                                        double sFeet, double sToM, double f1ToF2) {
        double slope = sFeet == 0 ? 0 : (deS - ndeS) / sFeet;
        return new double[]{deM - (deS + slope * sToM), ndeM - (deS + slope * (sToM + f1ToF2))};
    }

    /**
     * M's F1-to-F2 length, without which no target angle can be computed: 0 after telling the
     * user so.
     */
    static double feetLength(Fragment fragment, Machine machine) {
        double f1ToF2 = machine == null ? 0 : machine.getLengthF1ToF2();
        if (f1ToF2 == 0) Toast.makeText(fragment.requireContext(), R.string.CalculateNoF1ToF2Key, Toast.LENGTH_LONG).show();
        return f1ToF2;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calculate_feet_values, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Machine machine = requireArguments().getParcelable("ARG_MACHINE");
        view.findViewById(R.id.calculate).setOnClickListener(v -> calculate(view, machine));
    }

    private void calculate(View view, Machine machine) {
        double f1ToF2 = feetLength(this, machine);
        if (f1ToF2 == 0) return;
        double[] values = new double[FIELDS.length];
        Intent data = new Intent();
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = readValue((EditText) view.findViewById(FIELDS[i])) / 1000;
            data.putExtra(EXTRAS[i], values[i]);
        }
        double[] vertical = relativeFeet(values[0], values[1], values[2], values[3], values[8], values[9], f1ToF2);
        double[] horizontal = relativeFeet(values[4], values[5], values[6], values[7], values[8], values[9], f1ToF2);
        data.putExtra("EXTRA_VERTICAL_FOOT_1", vertical[0]);
        data.putExtra("EXTRA_VERTICAL_FOOT_2", vertical[1]);
        data.putExtra("EXTRA_HORIZONTAL_FOOT_1", horizontal[0]);
        data.putExtra("EXTRA_HORIZONTAL_FOOT_2", horizontal[1]);
        requireActivity().setResult(Activity.RESULT_OK, data);
        requireActivity().finish();
    }
}
