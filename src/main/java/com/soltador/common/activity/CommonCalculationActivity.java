package com.soltador.common.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.soltador.objects.Machine;
import com.soltador.shaftalignment.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Host of one calculator fragment. Subclasses add the fragment to R.id.container once
 * mCalculateFragment is null; the machine comes from the "EXTRA_MACHINE_BUNDLE" extra.
 */
public abstract class CommonCalculationActivity extends AppCompatActivity {

    protected Fragment mCalculateFragment;

    private Machine mMachine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        mMachine = readMachine(getIntent().getExtras());
        // After a re-creation the fragment manager already holds the calculator.
        mCalculateFragment = getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected Machine getMachine() {
        return mMachine;
    }

    /** Reads the machine that the starters put in the nested "EXTRA_MACHINE_BUNDLE". */
    public static <T extends Machine> T readMachine(Bundle extras) {
        Bundle machineBundle = extras == null ? null : extras.getBundle("EXTRA_MACHINE_BUNDLE");
        if (machineBundle == null) return null;
        machineBundle.setClassLoader(CommonCalculationActivity.class.getClassLoader());
        return machineBundle.getParcelable("EXTRA_MACHINE");
    }

    /** The number in a field; an empty or unreadable field counts as 0. */
    public static double readValue(EditText field) {
        try {
            return Double.parseDouble(field.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void showValue(TextView field, double value) {
        field.setText(new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value));
    }
}
