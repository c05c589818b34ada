/*
 * Screen for viewing and editing the application's current machine through a MachineInfoFragment.
 * The static launcher passes a "reverse_side" flag and, on API 21+, a shared-element transition.
 * onCreate builds and adds the fragment from the application's machine unless one is already held.
 * onActivityResult handles three request codes. After a thermal growth edit, it stores any
 * returned machine in the application and refreshes the fragment. A found barcode loads the
 * matching library machine into the fragment by UUID, or shows a not-found dialog. An added
 * barcode is rejected if already stored; otherwise it becomes the machine's tag and an analytics
 * event is logged. Other codes go to the base class.
 */
package com.soltador.shaftalignment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.activity.EditTargetValuesActivity;
import com.soltador.common.activity.CommonMachineInfoActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.IMachineInfoFragment;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.shaftalignment.fragment.MachineInfoFragment;
import com.soltador.shaftalignment.helper.FirebaseAnalyticsHelper;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.persistence.contract.MachineLibraryContract;
import com.soltador.shaftalignment.persistence.providers.machines.MachinesProvider;

import java.util.ArrayList;
import java.util.List;

public class MachineInfoActivity extends CommonMachineInfoActivity implements IMachineInfoFragment.IMachineInformationFragmentListener {

    private static final String TAG = MachineInfoActivity.class.getSimpleName();

    /**
     * Created in onCreate and used only when a new QR code is assigned to the machine.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The given view becomes the shared element under the transition name "select_device", and
     * requestCode comes back to the caller's onActivityResult.
     */
    public static void startActivityForResult(AppCompatActivity activity, View view, int requestCode, boolean isReverseSide) {
        Intent intent = new Intent(activity, MachineInfoActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("reverse_side", isReverseSide);
        intent.putExtras(bundle);

        // Scene transitions need API 21, so older devices start the activity without the
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "select_device");
            activity.startActivityForResult(intent, requestCode, compat.toBundle());
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The fragment is created and added only when the field is still null at this point, so it
        // is not added twice.
        if (mMachineInfoFragment == null) {
            mMachineInfoFragment = MachineInfoFragment.newInstance(((TksaApplication) getApplication()).getMachine(), isOnReverseSide());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mMachineInfoFragment, "MachineInfoFragment")
                    .commit();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode " + requestCode);
        if(requestCode == EDIT_THERMALGROWTH_REQUEST) {
            if(resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                // The returned machine replaces the application's machine only when the extra is
                // present.
                if(b.containsKey("EXTRA_UPDATED_MACHINE")) {
                    ShaftMachine shaftMachine = b.getParcelable("EXTRA_UPDATED_MACHINE");
                    ((TksaApplication) getApplication()).setMachine(shaftMachine);
                }
                // The fragment is refreshed on every RESULT_OK, even when no updated machine came
                // back.
                mMachineInfoFragment.updateThermalGrowthCompensation();
            }
        } else if(requestCode == REQ_FIND_BARCODE) {
            if (resultCode == RESULT_OK) {
                Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
                // Selects library machines whose tagUUID equals the scanned raw value; only the
                // first matching row is used.
                Cursor cursor = getContentResolver().query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS,
                        "tagUUID = ?", new String[]{barcode.rawValue}, null);
                if (cursor.moveToFirst()) {
                    ShaftMachine shaftMachine = new ShaftMachine(cursor);
                    Bundle bundle = new Bundle();
                    // The fragment receives only the machine UUID under ARG_MACHINE_UUID and loads
                    // the machine from that.
                    bundle.putString("ARG_MACHINE_UUID", shaftMachine.getMachineUuid());
                    mMachineInfoFragment.loadArguments(bundle);
                } else {
                    new SkfAlertDialog.Builder(MachineInfoActivity.this, R.style.AppCompatAlertDialogStyle)
                            .setTitle(getString(R.string.MachineLibraryNoMachineFoundKey))
                            .setPositiveButton(getString(R.string.OkKey), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                // The cursor is closed after both the found and the not-found branch.
                cursor.close();
            }
        } else if(requestCode == REQ_ADD_BARCODE) {
            if (resultCode == RESULT_OK) {
                Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
                // An empty scanned value ends handling before any query is made.
                if (TextUtils.isEmpty(barcode.rawValue))
                    return;

                Cursor cursor = getContentResolver().query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS,
                        "tagUUID = ?", new String[]{barcode.rawValue}, null);
                // The query already limits rows to tagUUID equal to the scanned value, so the list
                // only collects copies of that value. contains() is therefore true exactly when
                // some library machine already has this code. For example, if one machine is
                // tagged "A" and "A" is scanned, tags is ["A"] and the already-used dialog
                // appears.
                List<String> tags = new ArrayList<>();

                if (cursor.moveToFirst()) {
                    do {
                        tags.add(cursor.getString(cursor.getColumnIndex("tagUUID")));
                    } while (cursor.moveToNext());
                }

                Log.d(TAG, "onActivityResult: tags size " + tags.size());
                if(tags.contains(barcode.rawValue)) {
                    Log.d(TAG, "Already has Barcode " + barcode.rawValue);
                    new SkfAlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                            .setTitle(getString(R.string.MachineQRCodeAlreadyUsedKey))
                            .setPositiveButton(getString(R.string.OkKey), null)
                            .create()
                            .show();
                } else {
                    Log.d(TAG, "onActivityResult: new Barcode");
                    tags.add(barcode.rawValue);
                    ((TksaApplication) getApplication()).getMachine().setRawTag(barcode.rawValue);
                    mMachineInfoFragment.setQrCode(barcode.rawValue);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // The flag is read before it is set. Concatenating the boolean gives the
                    // analytics parameter "false" on the first assignment and "true" on every
                    // later one.
                    boolean registeredCardOnce = prefs.getBoolean("ElevenQRCodesInLibraryKey", false);

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalyticsHelper.QR_CODES_COUNT, registeredCardOnce +"");
                    mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.MACHINE_INFORMATION, params);

                    // The flag is written only once, on the first assignment; later assignments
                    // leave it unchanged.
                    if (!registeredCardOnce) {
                        prefs.edit().putBoolean("ElevenQRCodesInLibraryKey", true).apply();
                    }
                }
                // The cursor is closed for both the duplicate and the new-code branch.
                cursor.close();
            }
        } else {
            // Any other request code, whatever its result, is handled by the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFragmentOnCreateOptionsMenu(Fragment fragment) {

    }


    @Override
    public void onEditThermalGrowthCompensation() {
        // The result returns under EDIT_THERMALGROWTH_REQUEST, so it goes through the thermal
        // growth branch of onActivityResult.
        EditTargetValuesActivity.startActivityForResult(MachineInfoActivity.this, findViewById(R.id.content), EDIT_THERMALGROWTH_REQUEST, (ShaftMachine) ((TksaApplication) getApplication()).getMachine());
    }

    @Override
    public void onEditTargetValues() {
        // Uses the same request code as onEditThermalGrowthCompensation, so its result takes the
        // same branch, including the fragment refresh.
        EditTargetValuesActivity.startActivityForResult(MachineInfoActivity.this, findViewById(R.id.content), EDIT_THERMALGROWTH_REQUEST, (ShaftMachine) ((TksaApplication) getApplication()).getMachine());
    }

    @Override
    protected void deleteQrCodeFor(String deleteQRCodeForMachineUuid) {
        // Clears the QR code shown in the fragment by setting it to null.
        mMachineInfoFragment.setQrCode(null);
    }

}
