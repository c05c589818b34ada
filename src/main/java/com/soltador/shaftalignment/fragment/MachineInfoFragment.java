/*
 * Shows the editable machine-information cards for the shaft machine held by TksaApplication and
 * saves that machine to the machines content provider. A list loader feeds the machine library
 * cursor to MachineIdCard. A uuid loader reloads a stored machine into the application after
 * onCreate, then refreshes every card. Tolerance values move both ways between the machine and the
 * default SharedPreferences keys tolerance_index, shaft_rpm, angle_tolerance_error and
 * offset_tolerance_error. sendMachineInformation inserts the machine when it has no uuid and
 * updates its row otherwise, then hands it to mFragmentListener.
 */
package com.soltador.shaftalignment.fragment;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonMachineInfoFragment;
import com.soltador.common.view.cards.DistancesCard;
import com.soltador.common.view.cards.GapCard;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ReportInformationCard;
import com.soltador.common.view.cards.TargetValuesCard;
import com.soltador.common.view.cards.ToleranceCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.objects.Machine;
import com.soltador.shaftalignment.helper.FirebaseAnalyticsHelper;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.persistence.contract.MachineLibraryContract;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;
import com.soltador.utilities.Log;

/**
 * Fragment to display the machine information screen, deriving from {@link CommonMachineInfoFragment}
 * and implementing necessary additions.
 */
public class MachineInfoFragment extends CommonMachineInfoFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Log tag for this fragment's debug messages.
     */
    public static final String TAG = MachineInfoFragment.class.getSimpleName();


    private FirebaseAnalytics mFirebaseAnalytics;// for logging Firebase events


    // Cursor loader IDs
    private static final int MACHINE_LIST_LOADER = 101;
    /**
     * onCreateLoader, onLoadFinished and onDestroy switch on these ids, so the two values must
     * stay distinct from each other and from any other loader this fragment's LoaderManager runs.
     */
    private static final int MACHINE_UUID_LOADER = 102;

    /**
     * Creates a new instance of the {@link MachineInfoFragment} class
     *
     * @param machine A {@link Machine} object passed as arguments to the fragment
     * @param isReverse whether the machine is viewed from the reverse side
     * @return a new instance of the {@link MachineInfoFragment} class
     */
    public static MachineInfoFragment newInstance(Machine machine, boolean isReverse)
    {
        // The machine and the reverse-side flag travel in the argument bundle under the literal
        // keys below, so any reader of these arguments must use the same strings.
        MachineInfoFragment fragment = new MachineInfoFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("ARG_MACHINE", machine);
        arguments.putBoolean("reverse_side", isReverse);
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    protected void addCards()
    {
        // Cards are later found by class through getCard, and each update method skips a card that
        // getCard does not return, so a card left out here is never refreshed. The distances card
        // alone receives the reverse-side flag.
        addCardFragments(
                MachineIdCard.newInstance(),
                DistancesCard.newInstance(mOnReverseSide),
                GapCard.newInstance(),
                PhotoCard.newInstance(),
                ToleranceCard.newInstance(),
                VerticalAdjustmentCard.newInstance(),
                TargetValuesCard.newInstance(1),
                ReportInformationCard.newInstance()
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Kept for sendMachineInformation, which logs an event once a new machine would take the
        // library past ten entries.
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(getActivity());
        // 'arguments' aren't necessarily sent on 'configuration change'; therefore
        // retrieve the variables from {@link TksaApplication} if appropriate
        if ((((TksaApplication) getActivity().getApplication()).getMachine() != null)
                && !TextUtils.isEmpty(((TksaApplication) getActivity().getApplication()).getMachine()
                .getMachineUuid()))
        {
            // Only a machine that already has a uuid is reloaded. Its stored row then replaces the
            // application's machine once MACHINE_UUID_LOADER finishes, while an unsaved machine
            // stays as it is in memory.
            Bundle args = new Bundle();
            args.putString("ARG_MACHINE_UUID",
                    ((TksaApplication) getActivity().getApplication()).getMachine().getMachineUuid());
            loadArguments(args);
        }
    }

   @Override
    public void onStart()
    {
        // Listeners are set on every start, after the cards exist, and they replace any listener
        // set before.
        super.onStart();

        // install listeners
        ToleranceCard vc = (ToleranceCard) getCard(ToleranceCard.class);
        if (vc != null)
        {
            vc.setListener(new ToleranceCard.OnToleranceCardChangedListener()
            {
                @Override
                public void onCardClicked(ToleranceCard toleranceCard)
                {
                    // Opening the tolerance editor passes 0 as its argument.
                    mFragmentListener.onEditTolerances(0);
                }
            });
        }

        TargetValuesCard tvc = (TargetValuesCard) getCard(TargetValuesCard.class);

           if (tvc != null)
        {
            tvc.setListener(new TargetValuesCard.OnTargetValuesCardChangedListener()
            {
                // Offset changes from this card are ignored here; only a click on the card is
                // acted on.
                @Override
                public void onNew_Target_Horizontal_Offset(double newTargetHorizontalOffset)
                {
                }

                @Override
                public void onCardClicked(TargetValuesCard targetCard)
                {
                    mFragmentListener.onEditThermalGrowthCompensation();
                }

            });
        }

        // start the machine list loader
        getLoaderManager().initLoader(MACHINE_LIST_LOADER, null, this);

        // update the cards
        updateCards(null);
    }

    @Override
    public void onDestroy()
    {
        // Each loader is destroyed only if the LoaderManager still holds it, because the uuid
        // loader is normally destroyed as soon as it delivers.
        super.onDestroy();

        // destroy the loaders
        if (getLoaderManager().getLoader(MACHINE_LIST_LOADER) != null)
        {
            getLoaderManager().destroyLoader(MACHINE_LIST_LOADER);
        }

        if (getLoaderManager().getLoader(MACHINE_UUID_LOADER) != null)
        {
            getLoaderManager().destroyLoader(MACHINE_UUID_LOADER);
        }
    }

    /**
     * The argument is ignored; every update method reads the machine from TksaApplication instead.
     */
    @Override
    protected void updateCards(Machine machine)
    {
        updateMachineIdCard();
        updateDistancesCard();
        updateGapCard();
        updatePhotoCard();
        updateToleranceCard();
        updateVerticalAdjustmentCard();
        updateTargetValuesCard();
        updateReportInformationCard();
    }

    @Override
    protected void updateDistancesCard()
    {
        Log.d(TAG, "updateDistancesCard()");

        // update the distances
        ShaftMachine shaftMachine = (ShaftMachine)((TksaApplication) getActivity().getApplication()).getMachine();
        DistancesCard cd = (DistancesCard) getCard(DistancesCard.class);

        // Without a machine or a distances card nothing is changed.
        if ((shaftMachine != null) && (cd != null))
        {
            cd.setLengthStoC(shaftMachine.getLengthSToC());
            cd.setLengthCtoM(shaftMachine.getLengthCToM());
            cd.setLengthMtoF1(shaftMachine.getLengthMToF1());
            cd.setLengthF1toF2(shaftMachine.getLengthF1ToF2());
            // Tells the card whether the TKSA 71 flag of the parent fragment is set.
            cd.setUsesTksa71(mUsingTksa71);
        }
    }

    private void updateTargetValuesCard()
    {
        Log.d(TAG, "updateTargetValuesCard()");

        // update whether any thermal growth target values are set
        ShaftMachine shaftMachine = (ShaftMachine)((TksaApplication) getActivity().getApplication()).getMachine();
        TargetValuesCard cd = (TargetValuesCard) getCard(TargetValuesCard.class);

        if ((shaftMachine != null) && (cd != null))
        {
            // True when any one of the four thermal growth values is non-zero. For example, all
            // four at 0 gives false, and a vertical offset of 0.05 with the rest at 0 gives true.
            cd.setUsersTargetValues((shaftMachine.getThermalGrowthHorizontalAngle() != 0)
                    || (shaftMachine.getThermalGrowthHorizontalOffset() != 0)
                    || (shaftMachine.getThermalGrowthVerticalAngle() != 0)
                    || (shaftMachine.getThermalGrowthVerticalOffset() != 0));

        }
    }

    private void updateToleranceCard() {
        Log.d(TAG, "updateToleranceCard()");

        ShaftMachine shaftMachine = (ShaftMachine) ((TksaApplication) getActivity().getApplication()).getMachine();
        ToleranceCard vc = (ToleranceCard) getCard(ToleranceCard.class);
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Nothing happens when the application holds no machine.
        if (shaftMachine != null) {
            // Only a null machine id counts as a new machine. An empty-string id takes the else
            // branch and is treated as a stored machine.
            if (shaftMachine.getMachineId() == null){

                Log.d(TAG, "updateToleranceCard() machine not null ");

                if (vc != null) {

                    // On a fresh install with none of these keys written, the machine gets index
                    // 1, rpm range "1000-2000", angle 0.0008 and offset 0.0001.
                    int toleranceIndex= preferenceManager.getInt("tolerance_index",1);
                    String shaft_rpm = preferenceManager.getString("shaft_rpm", "1000-2000");
                    // Tolerances are kept as strings, so a stored value that is not a number makes
                    // Double.parseDouble throw NumberFormatException.
                    double angle_tolerance = Double.parseDouble(preferenceManager.getString("angle_tolerance_error", String.valueOf(0.0008)));
                    double offset_tolerance = Double.parseDouble(preferenceManager.getString("offset_tolerance_error", String.valueOf(0.0001)));

                    // The defaults are copied onto the machine only when the tolerance card
                    // exists, so without the card a new machine keeps its own values.
                    shaftMachine.setToleranceIndex(toleranceIndex);
                    Log.d("DefaultValues", "Machine id  null "+toleranceIndex);
                    shaftMachine.setToleranceRpm(shaft_rpm);
                    shaftMachine.setAcceptableAngleTolerance(angle_tolerance);
                    shaftMachine.setAcceptableOffsetTolerance(offset_tolerance);


                    vc.setTolerance(shaft_rpm, angle_tolerance, offset_tolerance);

                }
            }

            else{

                Log.d("DefaultValues", "Machine id not null "+shaftMachine.getToleranceRpm());

                if (vc != null) {
                    vc.setTolerance(shaftMachine.getToleranceRpm(), shaftMachine.getAcceptableAngleTolerance(), shaftMachine.getAcceptableOffsetTolerance());
                }

                // A stored machine's tolerances become the new preference values, so the next new
                // machine and updateTolerances start from them. Each write is a separate
                // synchronous commit.
                preferenceManager.edit().putInt("tolerance_index", shaftMachine.getToleranceIndex()).commit();
                preferenceManager.edit().putString("shaft_rpm", String.valueOf(shaftMachine.getToleranceRpm())).commit();
                preferenceManager.edit().putString("angle_tolerance_error", String.valueOf(shaftMachine.getAcceptableAngleTolerance())).commit();
                preferenceManager.edit().putString("offset_tolerance_error", String.valueOf(shaftMachine.getAcceptableOffsetTolerance())).commit();

                Log.d(TAG, "ELSE updateToleranceCard() machine null ");
            }
        }
    }


    /**
     * When the application holds a machine, the passed values are not used. The machine is
     * reloaded from the stored preferences, with angle default 0.0008 when the key was never
     * written, and then the card is refreshed.
     */
    @Override
    public void updateTolerances(int coupling, String rpm,double angle_tolerance,double offset_tolerance, int preselectedIndex)
    {
        ShaftMachine shaftMachine =  (ShaftMachine)((TksaApplication) getActivity().getApplication()).getMachine();

        // With no machine in the application, a new ShaftMachine is created, registered globally
        // and given exactly the passed values.
        if (shaftMachine == null ) {
            shaftMachine = new ShaftMachine();
            ((TksaApplication) getActivity().getApplication()).setMachine(shaftMachine);

            Log.d("DefaultValues", "Tolerance value @oupdate tolereance " +rpm+"index "+preselectedIndex);
            shaftMachine.setToleranceIndex(preselectedIndex);
            shaftMachine.setToleranceRpm(rpm);
            shaftMachine.setAcceptableAngleTolerance(angle_tolerance);
            shaftMachine.setAcceptableOffsetTolerance(offset_tolerance);
        }

        else {

            SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(getContext());

            int toleranceIndex= preferenceManager.getInt("tolerance_index",1);
            String shaft_rpm = preferenceManager.getString("shaft_rpm", "1000-2000");
            double angleTolerance= Double.parseDouble(preferenceManager.getString("angle_tolerance_error", String.valueOf(0.0008)));
            double offsetTolerance= Double.parseDouble(preferenceManager.getString("offset_tolerance_error", String.valueOf(0.0001)));

            shaftMachine.setToleranceIndex(toleranceIndex);
            shaftMachine.setToleranceRpm(shaft_rpm);
            Log.d("DefaultValues", "Tolerance value @oupdate tolereance machine else " +shaft_rpm+" index "+toleranceIndex);
            shaftMachine.setAcceptableAngleTolerance(angleTolerance);
            shaftMachine.setAcceptableOffsetTolerance(offsetTolerance);
        }

        Log.d(TAG, "@updateTolerance override method");
        // Refreshing the card also runs the id check above, which either re-copies the preference
        // values or writes the machine's values back to preferences.
        updateToleranceCard();
    }


    @Override
    public void sendMachineInformation() {
        Log.d(TAG, "sendMachineInformation()");

        // make sure it's ok to save
        if (canSave()) {

            // canSave decides whether anything is written or the listener is called at all.
            ShaftMachine shaftMachine = (ShaftMachine) ((TksaApplication) getActivity().getApplication()).getMachine();
            // The values are taken once here. That is why later changes to the machine, such as a
            // generated id, must also be put into machineData directly.
            ContentValues machineData = shaftMachine.getValues();

            SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(getContext());

            // The gap flag comes only from preferences, default false, and is set both on the
            // machine object and in the row data.
            boolean useGap = preferenceManager.getBoolean("angular_error_gap", false);

            Log.d("CommonMachineDetailsFragment","mUSEGAP @MachineINFo " +useGap);

            if (useGap == true){
                shaftMachine.usesGap(true);
                // update the Machine table
                machineData.put("usesGap", true);
            }
            else {
                shaftMachine.usesGap(false);
                machineData.put("usesGap", false);
            }

            // The saved tolerance index is the preference value, not the machine's own index, and
            // defaults to 1.
            int preselectedIndexSaved = preferenceManager.getInt("tolerance_index",1);
            Log.d("DefaultValues ", "@sendmachineinf "+shaftMachine.getToleranceRpm()+" "+shaftMachine.getToleranceIndex()+" index from SF "+preselectedIndexSaved );
            // Update the machine record table
            machineData.put("toleranceIndex",preselectedIndexSaved );

            // An empty uuid means the machine has no row yet, so it is inserted. Otherwise its row
            // is updated.
            if (TextUtils.isEmpty(shaftMachine.getMachineUuid())) {
                // This is going to insert the machine into the machine list library only upon pressing the add button

                SharedPreferences preferenceManager1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                MachineIdCard machineIfoCard = (MachineIdCard)getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
                // The count includes the machine being added. For example, ten stored machines
                // give 11, which is above 10, so the analytics event is logged and the
                // ElevenMachinesInLibraryKey flag is set.
                int m_count=machineIfoCard.getNumberOfMachinesInLibrary();
                m_count = m_count +1;
                if (m_count>10) {
                    Bundle bundle=new Bundle();
                    bundle.putString(FirebaseAnalyticsHelper.MACHINES_COUNT, ""+m_count);
                    mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.MACHINE_INFORMATION,bundle);
                    preferenceManager1.edit().putBoolean("ElevenMachinesInLibraryKey", true).apply();
                }
                // machine identifier
                if (TextUtils.isEmpty(shaftMachine.getMachineId()))
                {
                    Log.d(TAG, "machine ID null ");
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // A running counter names unnamed machines: with the counter unset, the first
                    // gets "ID0" and the stored counter becomes 1, so the next gets "ID1".
                    int id = prefs.getInt("default_machine_id_count", 0);
                    prefs.edit().putInt("default_machine_id_count", id + 1).commit();
                    shaftMachine.setMachineId("ID" + id);

                    // update the Machine table
                    machineData.put("machineid", shaftMachine.getMachineId());
                }
                // Insert the values in the Machine table
                Uri insertUri = getActivity().getContentResolver().insert(MachinesProvider.MACHINES_URI, machineData);
                // Storing the uuid makes the next save of this machine take the update branch. A
                // machine that was not inserted gets no uuid.
                if (insertUri != null) {
                    shaftMachine.setMachineUuid(insertUri.getLastPathSegment());
                }
            } else {

                // update the Machine table
                Log.d("Testing_uses_Gap", "sendMachineInformation(1) " + shaftMachine.usesGap());
                // The row is addressed by appending the uuid to the machines URI, the same form
                // the uuid loader reads.
                getActivity().getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI,
                        shaftMachine.getMachineUuid()), machineData, null, null);


            }
            // The listener receives the machine after the save, including any uuid or id assigned
            // above.
            mFragmentListener.onMachineInformation(shaftMachine);
        }
    }

    @Override
    public void setQrCode(String s)
    {
        // retrieve the global variables
        Machine machine = ((TksaApplication) getActivity().getApplication()).getMachine();
        // The raw tag is set on the application's machine, and only the machine-id card is
        // refreshed.
        machine.setRawTag(s);
        updateMachineIdCard();
    }

    @Override
    public void updateThermalGrowthCompensation()
    {
        // Thermal growth edits only affect the target-values card.
        updateTargetValuesCard();
    }

    @Override
    public void loadArguments(Bundle arguments)
    {
        // Bundles without a machine uuid are ignored, so the current machine is not reloaded.
        if ((arguments != null) && arguments.containsKey("ARG_MACHINE_UUID"))
        {
            runQueryLoader(MACHINE_UUID_LOADER, arguments);
        }
    }

    @Override
    protected void runQueryLoader(int id, Bundle arguments)
    {
        // try to restart the loader if it exists; otherwise make a new one
        Loader loader = getLoaderManager().getLoader(id);
        // A live loader is restarted so the new arguments take effect. initLoader would reuse an
        // existing loader and ignore them, so it is used only when there is no live loader.
        if ((loader != null) && !loader.isReset())
        {
            getLoaderManager().restartLoader(id, arguments, this);
        }
        else
        {
            getLoaderManager().initLoader(id, arguments, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments)
    {
        Loader loader = null;

        // determine which loader to create
        switch (id)
        {
            // Reads every row of the machine library with all contract columns, with no filter or
            // sort order.
            case MACHINE_LIST_LOADER:
                loader = new CursorLoader(getActivity(),
                        MachinesProvider.MACHINES_URI,
                        MachineLibraryContract.ALL_COLUMNS,
                        null, null, null);
                break;

            case MACHINE_UUID_LOADER:
                // Without a uuid argument no loader is built and null is returned.
                if ((arguments != null) && arguments.containsKey("ARG_MACHINE_UUID"))
                {
                    loader = new CursorLoader(getActivity(),
                            Uri.withAppendedPath(MachinesProvider.MACHINES_URI,
                                    arguments.getString("ARG_MACHINE_UUID")),
                            MachineLibraryContract.ALL_COLUMNS,
                            null, null, null);
                }
                break;

            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // determine which loader has finished
        switch (loader.getId())
        {
            case MACHINE_LIST_LOADER:
                // The library cursor goes to the card found by its tag among the child fragments.
                // If that card is absent, the cursor is not handed on.
                MachineIdCard machineIfoCard = (MachineIdCard)
                        getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
                if (machineIfoCard != null)
                {
                    machineIfoCard.swapCursor(data);
                }
                break;

            case MACHINE_UUID_LOADER:
                // An empty result leaves the application's machine unchanged, but the cards are
                // still refreshed.
                if (data.moveToFirst())
                {
                    ShaftMachine machine = new ShaftMachine(data);
                    ((TksaApplication) getActivity().getApplication()).setMachine(machine);
                    // The loaded machine replaces the global one before its distances are stored
                    // and the cards are redrawn.
                    storeDistances(machine);
                }

                // destroy the loader
                LoaderManager.getInstance(this).destroyLoader(MACHINE_UUID_LOADER);

                // update the machine information
                updateCards(null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // determine which loader was reset
        switch (loader.getId())
        {
            // The card drops its reference to the library cursor. The uuid loader needs no
            // handling here because it is destroyed right after it first delivers data.
            case MACHINE_LIST_LOADER:
                MachineIdCard machineIfoCard = (MachineIdCard)
                        getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
                if (machineIfoCard != null)
                {
                    machineIfoCard.swapCursor(null);
                }
                break;

            default:
                break;
        }
    }

}
