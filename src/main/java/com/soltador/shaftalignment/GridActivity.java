/*
 * Hosts the shaft-alignment report grid. onCreate installs a ReportDBHelper over ShaftDetailsDAO,
 * adds the ReportGridFragment once, and on API 25+ acts on a "shortcut" extra from the launcher.
 * Grid callbacks open the machine library, open a report after marking it read, or confirm a
 * deletion that also clears a matching ongoing measurement in the application. A result for
 * request code 1 reads the JSON text stored under "myobject" in default preferences, parses its
 * "machine" field with Gson into a ShaftReport and passes it to updateReport. Every other result
 * goes to the superclass.
 */
package com.soltador.shaftalignment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltador.activity.MachineLibraryActivity;
import com.soltador.activity.ReportActivity;
import com.soltador.common.activity.AbstractGridActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.shaftalignment.fragment.ReportGridFragment;
import com.soltador.shaftalignment.helper.ReportFragmentHelper;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.shaftalignment.persistence.dao.ShaftDetailsDAO;
import com.soltador.shaftalignment.persistence.helper.ReportDBHelper;
import com.soltador.utilities.DialogUtil;
import com.soltador.utilities.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GridActivity extends AbstractGridActivity {
    private static final String TAG = GridActivity.class.getSimpleName();

    @Override
    public void onLibrarySelected() {
        Intent intent = new Intent(this, MachineLibraryActivity.class);
        // Request code 2 has no branch in this class's onActivityResult, so its result is handled
        // by the superclass.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onReportSelected(boolean isRead, long reportId) {
        // Only unread reports cause a database write; reports already read open directly.
        if (!isRead) {
            markReportAsRead(reportId);
        }
        ReportActivity.startActivity(this, reportId);
    }

    @Override
    public void onDeleteReport(final long reportId) {
        // Deletion runs only from the positive button; the neutral Cancel button has no listener,
        // so it just closes the dialog.
        AlertDialog ad = new SkfAlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(getResources().getString(R.string.DeleteReportKey))
                .setNeutralButton(getResources().getString(R.string.CancelKey), null)
                .setPositiveButton(getResources().getString(R.string.DeleteReportKey), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getReportDBHelper().delete(reportId);
                        // If the deleted report is the application's ongoing measurement, the
                        // application measurement is set to null so the deleted report is not kept
                        // as the ongoing one.
                        if (((TksaApplication)getApplication()).getOngoingMeasurement() != null && reportId == ((TksaApplication)getApplication()).getOngoingMeasurement().getId()) {
                            ((TksaApplication) getApplication()).setMeasurement(null);
                        }
                    }
                }).create();
        ad.show();
        // The width adjustment is applied after show(), once the dialog exists on screen.
        DialogUtil.fixDialogWidth(this, ad);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled here; a cancelled request 1 and every
        // other code take the else branch.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefs.edit();
            String json = prefs.getString("myobject","");
            Log.d(TAG, "json from SP " + json);
            Gson gson = new GsonBuilder().create();
            JSONObject jsonObject;
            try {
                // If the stored text is not a JSON object with a "machine" field, a JSONException
                // is thrown and caught below, and updateReport is skipped.
                jsonObject = new JSONObject(json);
                Log.d(TAG, "JSONOBject " + jsonObject.getString("machine"));
                // The "machine" field is itself JSON text, which Gson parses a second time into a
                // ShaftReport.
                updateReport(gson.fromJson(jsonObject.getString("machine"), ShaftReport.class), data, new ReportFragmentHelper());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is set before super.onCreate, so it is already in place when the base class's
        // creation code runs.
        setReportDBHelper(new ReportDBHelper(new ShaftDetailsDAO(this)));
        super.onCreate(savedInstanceState);
        // The tag lookup keeps a second grid fragment from being added when the fragment manager
        // has restored the existing one.
        if (getSupportFragmentManager().findFragmentByTag(ReportGridFragment.TAG) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, ReportGridFragment.newInstance(), ReportGridFragment.TAG);
            transaction.commit();
        }

        // Shortcut extras are only processed on API 25 and later, the level at which
        // ShortcutManager and dynamic shortcuts exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Bundle params = getIntent().getExtras();

            if (params != null && params.containsKey("shortcut")) {
                String shortcutId = params.getString("shortcut");
                // The extra is removed before the action runs, so it is not handled again if this
                // intent is read later.
                getIntent().removeExtra("shortcut");

                resolveShortcutAction(shortcutId);
            }
        }

    }

    /**
     * Writes the read flag through the helper; onReportSelected calls it only for unread reports.
     */
    private void markReportAsRead(long reportId) {
        Log.d(TAG, "markReportAsRead(" + reportId + ")");
        getReportDBHelper().markReportRead(reportId);
    }
}
