/*
 * Shows and edits one machine-library entry as a set of cards, writing each change straight to
 * that machine's database row. onStart wires the distance and target-value card listeners, shows
 * the placeholder and starts the machine-list loader. If the arguments hold ARG_MACHINE_UUID, it
 * also starts the single-machine loader. When that machine row arrives it becomes the current
 * machine, every card is filled and the form replaces the placeholder, while the list cursor is
 * handed to MachineIdCard. Each edit handler puts only the changed columns into ContentValues and
 * passes them to updateMachine, which updates the row addressed by getMachineUuid().
 */
package com.soltador.shaftalignment.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.GlobalValues;
import com.soltador.activity.EditTargetValuesActivity;
import com.soltador.common.activity.EditTolerancesActivity;
import com.soltador.common.fragment.CommonMachineDetailsFragment;
import com.soltador.common.view.cards.DistancesCard;
import com.soltador.common.view.cards.GapCard;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.TargetValuesCard;
import com.soltador.common.view.cards.ToleranceCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.objects.Machine;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.persistence.contract.MachineLibraryContract;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;
import com.soltador.utilities.Log;

public class MachineDetailsFragment extends CommonMachineDetailsFragment<ShaftMachine> implements LoaderManager.LoaderCallbacks<Cursor> {

    //*******************************************
    //   Constants
    //-------------------------------------------
    private static final int MACHINE_UUID_LOADER = 10002;
    /**
     * These loader ids must differ from each other because both loaders share this fragment's
     * LoaderManager.
     */
    private static final int MACHINE_LIST_LOADER = 10003;
    public static final String TAG = MachineDetailsFragment.class.getSimpleName();
    /**
     * Passed to EditTolerancesActivity as the coupling index.
     */
    private static final int COUPLING_A = 0;

    public static MachineDetailsFragment newInstance(Bundle arguments) {
        MachineDetailsFragment instance = new MachineDetailsFragment();
        // A null argument is replaced by an empty Bundle, so the arguments handed on in onStart
        // are never null.
        instance.setArguments(arguments != null ? arguments : new Bundle());

        return instance;
    }

    @Override
    protected void addCards() {
        addCardFragments(
                MachineIdCard.newInstance(),
                DistancesCard.newInstance(false),
                GapCard.newInstance(),
                PhotoCard.newInstance(),
                ToleranceCard.newInstance(),
                VerticalAdjustmentCard.newInstance(),
                TargetValuesCard.newInstance(1));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listen for distance changes from the DistancesCard
        final DistancesCard distancesCard = (DistancesCard) getCard(DistancesCard.class);
        if (distancesCard != null) {
            distancesCard.setListener(new DistancesCard.OnDistancesCardChangedListener() {
                @Override
                public void onNewDistanceStoC(double distance) {
                    ContentValues values = new ContentValues();
                    values.put("lengthSUToC", distance);
                    updateMachine(values);
                }

                @Override
                public void onNewDistanceCtoM(double distance) {
                    ContentValues values = new ContentValues();
                    DistancesCard card = (DistancesCard) getCard(DistancesCard.class);
                    values.put("lengthCToMU", distance);
                    values.put("lengthCToMF1", distance +
                            card.getDistanceMtoF1());
                    updateMachine(values);
                }

                @Override
                public void onNewDistanceMtoF1(double distance) {
                    ContentValues values = new ContentValues();
                    DistancesCard card = (DistancesCard) getCard(DistancesCard.class);
                    // M-to-F1 has no column of its own, so only the sum is stored. For example,
                    // 150 with a C-to-M of 300 stores lengthCToMF1 as 450.
                    values.put("lengthCToMF1", distance +
                            card.getDistanceCtoM());
                    updateMachine(values);
                }

                @Override
                public void onNewDistanceF1toF2(double distance) {
                    ContentValues values = new ContentValues();
                    values.put("lengthMF1ToMF2", distance);
                    updateMachine(values);
                }

                @Override
                public void focusChanged(boolean hasFocus) {
                }

                @Override
                public void onCardClicked(DistancesCard card) {

                }
            });
        }

        // Listen for clicks on the TargetValuesCard
        final TargetValuesCard targetValuesCard = (TargetValuesCard) getCard(TargetValuesCard.class);
        if (targetValuesCard != null) {
            targetValuesCard.setListener(new TargetValuesCard.OnTargetValuesCardChangedListener() {
                @Override
                public void onNew_Target_Horizontal_Offset(double value) {
                }

                @Override
                public void onCardClicked(TargetValuesCard card) {
                    // Opens the target values editor for the current machine with request code
                    // 837.
                    EditTargetValuesActivity.startActivityForResult(getActivity(), null,
                            837, getMachine());
                }
            });
        }

        // The placeholder stays until the machine loader delivers a row.
        toggleActiveViewContent(ContentType.PLACEHOLDER);
        // The list loader ignores its args, so null is passed.
        runQueryLoader(MACHINE_LIST_LOADER, null);
        // Starts the single-machine loader when the arguments name a UUID.
        loadArguments(getArguments());
    }

    /**
     * Saves the given values to this machine's row in the database
     */
    private void updateMachine(final ContentValues newMachineData) {
        ContentResolver resolver = getActivity().getContentResolver();
        // The update runs right away on the calling thread and addresses the row by the current
        // machine's UUID.
        final Uri uri = Uri.withAppendedPath(MachinesProvider.MACHINES_URI, getMachineUuid());
        resolver.update(uri, newMachineData, null, null);
    }

    @Override
    public void loadArguments(final Bundle arguments) {
        if (arguments != null) {
            // Without a UUID no machine is loaded and the placeholder stays.
            if (arguments.containsKey("ARG_MACHINE_UUID")) {
                runQueryLoader(MACHINE_UUID_LOADER, arguments);
            }
        }
    }

    @Override
    public void loadMachine(final ShaftMachine machine) {
        updateMachineIdCard(machine);
        updateDistancesCard(machine);
        updateGapCard(machine);
        updatePhotoCard(machine);
        updateToleranceCard(machine);
        updateVerticalAdjustmentCard(machine);
        updateTargetValuesCard(machine);

    }


    @Override
    protected void onMachineIdChanged(String machineId) {
        ContentValues values = new ContentValues();
        values.put("machineid", machineId);
        // Besides updating the row, this records the new ID in the static GlobalValues fields,
        // which are shared across the whole process.
        GlobalValues.isMachineIDChanged = true;
        GlobalValues.newMachineID = machineId;
        updateMachine(values);
    }

    @Override
    protected void onGapDiameterChanged(double value) {
        ContentValues values = new ContentValues();
        // The gap diameter value is stored in the coupling diameter column.
        values.put("couplingdiameter", value);
        updateMachine(values);
    }

    @Override
    protected void onDeletePhoto() {
        ContentValues values = new ContentValues();
        values.putNull("photodata");
        values.putNull("thumbnail");
        updateMachine(values);
    }

    @Override
    protected void onAdjustmentMethodChanged(VerticalAdjustmentCard.AdjustmentMethod newMethod) {
        ContentValues values = new ContentValues();
        // Stores true only for the CHOCKS method and false for any other.
        values.put("usesChocks", (newMethod == VerticalAdjustmentCard.AdjustmentMethod.CHOCKS));
        updateMachine(values);
    }

    @Override
    protected void onRequestEditTolerance(String tag) {
        // Opens the tolerance editor for coupling index 0 of this machine with request code 838.
        EditTolerancesActivity.startActivityForResult((AppCompatActivity) getActivity(), null, tag,
                COUPLING_A, 838, getMachineUuid());
    }

    @Override
    protected void updateDistancesCard(final Machine machine) {
        Log.d(TAG, "updateDistancesCard()");
        DistancesCard distancesCard = (DistancesCard) getCard(DistancesCard.class);
        if (distancesCard != null) {
            distancesCard.setLengthStoC(machine.getLengthSToC());
            distancesCard.setLengthCtoM(machine.getLengthCToM());
            distancesCard.setLengthMtoF1(machine.getLengthMToF1());
            distancesCard.setLengthF1toF2(machine.getLengthF1ToF2());
            // mUsingTksa71 comes from the base fragment and is passed through unchanged.
            distancesCard.setUsesTksa71(mUsingTksa71);
        }
    }

    //*******************************************
    //   Measurements of the Machine
    //-------------------------------------------

    private void updateToleranceCard(final ShaftMachine machine) {
        Log.d(TAG, "updateToleranceCard()");
        ToleranceCard toleranceCard = (ToleranceCard) getCard(ToleranceCard.class);
        if (toleranceCard != null) {
            toleranceCard.setTolerance(machine.getToleranceRpm(),
                    machine.getAcceptableAngleTolerance(), machine.getAcceptableOffsetTolerance());
        }
    }

    private void updateTargetValuesCard(final ShaftMachine machine) {
        Log.d(TAG, "updateTargetValuesCard()");
        TargetValuesCard targetValuesCard = (TargetValuesCard) getCard(TargetValuesCard.class);
        if (targetValuesCard != null) {
            // The machine counts as having user target values when any of the four thermal growth
            // values is non-zero, and as not having them when all four are zero.
            boolean usersTargetValues = (machine.getThermalGrowthHorizontalAngle() != 0.0 ||
                    machine.getThermalGrowthHorizontalOffset() != 0.0 || machine.getThermalGrowthVerticalAngle() != 0.0 ||
                    machine.getThermalGrowthVerticalOffset() != 0.0);
            targetValuesCard.setUsersTargetValues(usersTargetValues);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each loader is destroyed only if the LoaderManager still holds it.
        Loader<Cursor> machineUUIDLoader = getLoaderManager().getLoader(MACHINE_UUID_LOADER);
        if (machineUUIDLoader != null) {
            getLoaderManager().destroyLoader(MACHINE_UUID_LOADER);
        }

        Loader<Cursor> machineListLoader = getLoaderManager().getLoader(MACHINE_LIST_LOADER);
        if (machineListLoader != null) {
            getLoaderManager().destroyLoader(MACHINE_LIST_LOADER);
        }
    }

    @Override
    protected void runQueryLoader(int id, Bundle args) {
        Loader<Cursor> loader = getLoaderManager().getLoader(id);
        // A missing or reset loader is created with initLoader. A live one is restarted so it runs
        // again with the new args.
        if (loader == null || loader.isReset()) {
            getLoaderManager().initLoader(id, args, this);
        } else {
            getLoaderManager().restartLoader(id, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case MACHINE_UUID_LOADER:
                // The UUID is appended to MACHINES_URI, and loadArguments starts this loader only
                // when ARG_MACHINE_UUID is present.
                return new CursorLoader(getActivity(),
                        Uri.withAppendedPath(MachinesProvider.MACHINES_URI,
                                args.getString("ARG_MACHINE_UUID")),
                        MachineLibraryContract.ALL_COLUMNS,
                        null,
                        null,
                        null);
            case MACHINE_LIST_LOADER:
                return new CursorLoader(getActivity(),
                        MachinesProvider.MACHINES_URI,
                        MachineLibraryContract.ALL_COLUMNS,
                        null,
                        null,
                        null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case MACHINE_UUID_LOADER:
                // Only the first row is used. An empty result keeps the placeholder visible.
                if (data.moveToFirst()) {
                    ShaftMachine machine = new ShaftMachine(data);
                    setMachine(machine);
                    loadMachine(machine);
                    toggleActiveViewContent(ContentType.FORM);
                } else
                    toggleActiveViewContent(ContentType.PLACEHOLDER);
                break;
            case MACHINE_LIST_LOADER:
                MachineIdCard machineIdCard = (MachineIdCard) getCard(MachineIdCard.class);
                if (machineIdCard != null) {
                    // The whole machine list is handed to MachineIdCard, and nothing happens when
                    // the card is absent.
                    machineIdCard.swapCursor(data);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // No cleanup is done for either loader on reset.
        switch (loader.getId()) {
            case MACHINE_UUID_LOADER:

                break;
            case MACHINE_LIST_LOADER:

                break;
        }
    }
}
