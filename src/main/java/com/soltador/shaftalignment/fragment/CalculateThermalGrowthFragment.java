/*
 * Turns hot and cold foot temperatures into the cold positions of M's feet. calculate first
 * requires the machine's F1-to-F2 length. It then reads eight temperatures as kelvin, four lengths
 * converted from mm to metres and two materials, and puts every input into the result Intent. Each
 * material's growth over its shaft height and temperature change feeds relativeFeet, which is
 * shared with the feet values calculator. The result is negated, then returned as two vertical
 * foot extras before the activity finishes.
 */
package com.soltador.shaftalignment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.object.Materials;
import com.soltador.objects.Machine;
import com.soltador.shaftalignment.R;

import static com.soltador.common.activity.CommonCalculationActivity.readValue;

/**
 * Thermal growth calculator: the temperatures (°C, stored in kelvin) at the four feet when hot and
 * when cold, the materials of S and M and their shaft heights give the growth of each foot. It
 * answers the inputs and the cold positions of M's feet relative to S's shaft line that
 * compensate the growth, from which EditTargetValuesActivity computes the vertical targets.
 */
public class CalculateThermalGrowthFragment extends Fragment {

    public static final String TAG = CalculateThermalGrowthFragment.class.getSimpleName();

    /**
     * Only the stored extras are affected: growth uses high-minus-low differences, which are the
     * same in kelvin as in °C.
     */
    private static final double ZERO_CELSIUS = 273.15;

    /** High and low temperature of the feet NDE S, DE S, DE M and NDE M. */
    private static final int[] TEMPERATURES = {R.id.ndes_high_temp, R.id.ndes_low_temp, R.id.des_high_temp, R.id.des_low_temp,
            R.id.dem_high_temp, R.id.dem_low_temp, R.id.ndem_high_temp, R.id.ndem_low_temp};
    /**
     * Index-aligned with TEMPERATURES: a high value at each even index and its low at the next odd
     * one, the pairs calculate subtracts.
     */
    private static final String[] TEMPERATURE_EXTRAS = {"EXTRA_NDES_HIGH_TEMP", "EXTRA_NDES_LOW_TEMP", "EXTRA_DES_HIGH_TEMP", "EXTRA_DES_LOW_TEMP",
            "EXTRA_DEM_HIGH_TEMP", "EXTRA_DEM_LOW_TEMP", "EXTRA_NDEM_HIGH_TEMP", "EXTRA_NDEM_LOW_TEMP"};
    /**
     * Heights of S and M, S feet length, S to M; calculate reads them by these indices, and
     * LENGTH_EXTRAS follows the same order.
     */
    private static final int[] LENGTHS = {R.id.height_s, R.id.height_m, R.id.s_feet, R.id.s_to_m};
    private static final String[] LENGTH_EXTRAS = {"EXTRA_HEIGHT_S", "EXTRA_HEIGHT_M", "EXTRA_S_FEET", "EXTRA_S_TO_M"};

    public static CalculateThermalGrowthFragment newInstance(Machine machine) {
        CalculateThermalGrowthFragment fragment = new CalculateThermalGrowthFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_MACHINE", machine);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calculate_thermal_growth, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spinner materialS = view.findViewById(R.id.material_s);
        Spinner materialM = view.findViewById(R.id.material_m);
        // One adapter serves both spinners. Because calculate maps a spinner position to
        // Materials.values()[position], the order of R.array.materials must match the enum order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(), R.array.materials, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        materialS.setAdapter(adapter);
        materialM.setAdapter(adapter);

        // May be null; feetLength then treats the length as 0 and shows its toast.
        Machine machine = requireArguments().getParcelable("ARG_MACHINE");
        view.findViewById(R.id.calculate).setOnClickListener(v -> calculate(view, machine));
    }

    private void calculate(View view, Machine machine) {
        // A 0 length means a toast has already been shown; nothing is returned and the activity
        // stays open.
        double f1ToF2 = CalculateFeetValuesFragment.feetLength(this, machine);
        if (f1ToF2 == 0) return;
        Intent data = new Intent();
        double[] kelvins = new double[TEMPERATURES.length];
        for (int i = 0; i < TEMPERATURES.length; i++) {
            // Example: 60 °C is stored as 333.15.
            kelvins[i] = readValue((EditText) view.findViewById(TEMPERATURES[i])) + ZERO_CELSIUS;
            data.putExtra(TEMPERATURE_EXTRAS[i], kelvins[i]);
        }
        double[] lengths = new double[LENGTHS.length];
        for (int i = 0; i < LENGTHS.length; i++) {
            // Entered in mm; 250 becomes 0.25 m.
            lengths[i] = readValue((EditText) view.findViewById(LENGTHS[i])) / 1000;
            data.putExtra(LENGTH_EXTRAS[i], lengths[i]);
        }
        Materials materialS = Materials.values()[((Spinner) view.findViewById(R.id.material_s)).getSelectedItemPosition()];
        Materials materialM = Materials.values()[((Spinner) view.findViewById(R.id.material_m)).getSelectedItemPosition()];
        // Enum constants go in as Serializable extras.
        data.putExtra("EXTRA_MATERIAL_S", materialS);
        data.putExtra("EXTRA_MATERIAL_M", materialM);

        // The S feet use S's height and material, the M feet use M's. Each growth takes its foot's
        // high-minus-low temperature, in the argument order relativeFeet expects: NDE S, DE S, DE
        // M, NDE M.
        double[] relative = CalculateFeetValuesFragment.relativeFeet(
                materialS.growth(lengths[0], kelvins[0] - kelvins[1]),
                materialS.growth(lengths[0], kelvins[2] - kelvins[3]),
                materialM.growth(lengths[1], kelvins[4] - kelvins[5]),
                materialM.growth(lengths[1], kelvins[6] - kelvins[7]),
                lengths[2], lengths[3], f1ToF2);
        // Cold, M's feet have to stand where the growth will lift them from.
        data.putExtra("EXTRA_VERTICAL_FOOT_1", -relative[0]);
        // Only vertical feet are returned; no horizontal foot extras are put.
        data.putExtra("EXTRA_VERTICAL_FOOT_2", -relative[1]);
        requireActivity().setResult(Activity.RESULT_OK, data);
        requireActivity().finish();
    }
}
