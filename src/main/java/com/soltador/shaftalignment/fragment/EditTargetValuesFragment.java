/*
 * Shaft-machine form of the target values editor. newInstance puts the machine under "ARG_MACHINE"
 * only when one is given, and getMachineClone copies a machine through ShaftMachine's copy
 * constructor.
 */
package com.soltador.shaftalignment.fragment;

import android.os.Bundle;

import com.soltador.common.fragment.CommonEditTargetValuesFragment;
import com.soltador.shaftalignment.objects.ShaftMachine;

public class EditTargetValuesFragment extends CommonEditTargetValuesFragment<ShaftMachine> {



    public static EditTargetValuesFragment newInstance(final ShaftMachine machine) {
        EditTargetValuesFragment instance = new EditTargetValuesFragment();

        final Bundle args = new Bundle();
        if (machine != null) {
            args.putParcelable("ARG_MACHINE", machine);
        }
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected ShaftMachine getMachineClone(ShaftMachine machine) {
        return new ShaftMachine(machine);
    }
}
