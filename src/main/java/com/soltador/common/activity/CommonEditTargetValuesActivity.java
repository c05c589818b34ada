package com.soltador.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.fragment.CommonEditTargetValuesFragment;
import com.soltador.objects.Machine;
import com.soltador.shaftalignment.R;

/**
 * Host of the target values editor. It starts the editor with the machine from the
 * "EXTRA_MACHINE_BUNDLE" extra; the calculators start from the editor's machine and their results
 * update it. It answers RESULT_OK with the edited machine under
 * "EXTRA_UPDATED_MACHINE" when the values are saved.
 */
public abstract class CommonEditTargetValuesActivity<T extends Machine> extends AppCompatActivity
        implements CommonEditTargetValuesFragment.Listener<T> {

    private T mMachine;

    protected abstract CommonEditTargetValuesFragment createFragment(T machine);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(getClassLoader());
            mMachine = savedInstanceState.getParcelable("EXTRA_MACHINE");
        } else {
            mMachine = CommonCalculationActivity.readMachine(getIntent().getExtras());
        }
        if (getSupportFragmentManager().findFragmentByTag(CommonEditTargetValuesFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, createFragment(mMachine), CommonEditTargetValuesFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_MACHINE", mMachine);
    }

    /** The editor's machine, which holds the values typed in it; before the editor, the given one. */
    @SuppressWarnings("unchecked")
    protected T getMachine() {
        CommonEditTargetValuesFragment<T> fragment = (CommonEditTargetValuesFragment<T>) getSupportFragmentManager().findFragmentByTag(CommonEditTargetValuesFragment.TAG);
        return fragment == null || fragment.getMachine() == null ? mMachine : fragment.getMachine();
    }

    @Override
    public void onTargetValuesSaved(T machine) {
        mMachine = machine;
        Intent data = new Intent();
        data.putExtra("EXTRA_UPDATED_MACHINE", machine);
        setResult(RESULT_OK, data);
        finish();
    }
}
