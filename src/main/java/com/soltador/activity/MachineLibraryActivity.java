package com.soltador.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.fragment.MachineDetailsFragment;
import com.soltador.shaftalignment.fragment.MachineListFragment;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;

/**
 * Machine library: the list of machines beside the details of the one chosen.
 */
public class MachineLibraryActivity extends AppCompatActivity implements CommonMachineListFragment.OnMachineSelectedListener {

    /** Request code of the target values editor opened from the details. */
    private static final int EDIT_TARGET_VALUES_REQUEST = 837;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_library);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.machine_list_container, MachineListFragment.newInstance(null), MachineListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onMachineSelected(String machineUuid) {
        Bundle arguments = new Bundle();
        arguments.putString("ARG_MACHINE_UUID", machineUuid);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.machine_details_container, MachineDetailsFragment.newInstance(arguments), MachineDetailsFragment.TAG)
                .commit();
    }

    /**
     * The machine answered by the target values editor is written to its library row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_TARGET_VALUES_REQUEST && resultCode == RESULT_OK) {
            ShaftMachine machine = data.getParcelableExtra("EXTRA_UPDATED_MACHINE");
            getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machine.getMachineUuid()),
                    machine.getValues(), null, null);
        }
    }
}
