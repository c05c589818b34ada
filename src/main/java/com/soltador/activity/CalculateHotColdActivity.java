/*
 * Starts the hot/cold calculation screen, hosts its fragment and feeds it the reports the user
 * picks. The static starter packs an optional reference machine and a reverse-side flag into the
 * launch intent, and onCreate builds the fragment from getMachine() inside R.id.container. The
 * fragment is expected to launch a report picker with REQ_SELECT_HOT_REPORT or
 * REQ_SELECT_COLD_REPORT. onActivityResult routes the returned report to the matching hot or cold
 * setter on the fragment.
 */
package com.soltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import com.soltador.common.activity.CommonCalculationActivity;
import com.soltador.objects.Machine;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.fragment.CalculateHotColdFragment;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.objects.ShaftMeasurementResult;

import java.util.Date;

public class CalculateHotColdActivity extends CommonCalculationActivity {
  private static final String TAG = CalculateHotColdActivity.class.getSimpleName();
  /**
   * Report id used when a returned intent carries no DATA_REPORT_ID extra.
   */
  private static final int DEFAULT_NO_REPORT = -1;
  /**
   * Request codes handled in onActivityResult; any other code is handed to the base class.
   */
  public static final int REQ_SELECT_HOT_REPORT = 1;
  public static final int REQ_SELECT_COLD_REPORT = 2;

  public static void startActivityForResult(Activity activity, View sharedElementView,
      int requestCode, boolean isCoupledVerticallyWithOtherSide, Machine referenceMachine) {
    Intent intent = new Intent(activity, CalculateHotColdActivity.class);
    Bundle bundle = new Bundle();
    // With no reference machine the nested machine bundle is omitted, so the receiver finds no
    // EXTRA_MACHINE_BUNDLE key.
    if (referenceMachine != null) {
      Bundle machineBundle = new Bundle();
      machineBundle.setClassLoader(ShaftMachine.class.getClassLoader());
      machineBundle.putParcelable("EXTRA_MACHINE", referenceMachine);
      bundle.putBundle("EXTRA_MACHINE_BUNDLE", machineBundle);
    }
    bundle.putBoolean("ON_REVERSE_SIDE_KEY", isCoupledVerticallyWithOtherSide);
    intent.putExtras(bundle);
    // Shared-element animation is used only on API 21 or later with a view to animate from;
    // otherwise the screen opens normally.
    if (Build.VERSION.SDK_INT >= 21 && sharedElementView != null) {
      activity.startActivityForResult(intent, requestCode,
          ActivityOptionsCompat
              .makeSceneTransitionAnimation(activity, sharedElementView, "calculate_hot_cold")
              .toBundle());
    } else {
      activity.startActivityForResult(intent, requestCode);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Creates and adds the fragment only while the inherited mCalculateFragment is unset, so a
    // held one is not added again.
    if (mCalculateFragment == null) {
      mCalculateFragment = CalculateHotColdFragment.newInstance(getMachine());
      getSupportFragmentManager().beginTransaction()
          .add(R.id.container, mCalculateFragment, CalculateHotColdFragment.TAG)
          .commit();
    }
  }

  /**
   * Both branches read the same five extras and differ only in which setter receives them. A
   * result other than RESULT_OK for these two codes is dropped without reaching the base class.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQ_SELECT_HOT_REPORT) {
      if (resultCode == Activity.RESULT_OK) {
        // A missing id comes back as -1, so a report with id 7 yields 7 while an intent without
        // the key yields DEFAULT_NO_REPORT.
        long reportId = data.getLongExtra("DATA_REPORT_ID",
            DEFAULT_NO_REPORT);
        Date creationDate = (Date) data.getSerializableExtra("DATA_DATE");
        String thumbnail = data.getStringExtra("DATA_THUMBNAIL");
        String reportName = data.getStringExtra("DATA_NAME");
        // mCalculateFragment is cast to CalculateHotColdFragment, which holds because onCreate
        // only ever installs that type here.
        ShaftMeasurementResult asFound = data.getParcelableExtra("DATA_RESULT_AS_FOUND");
        ((CalculateHotColdFragment) mCalculateFragment).setHotResult(reportId, reportName, creationDate, thumbnail, asFound);
      }
    } else if (requestCode == REQ_SELECT_COLD_REPORT) {
      if (resultCode == Activity.RESULT_OK) {
        long reportId = data.getLongExtra("DATA_REPORT_ID",
            DEFAULT_NO_REPORT);
        Date creationDate = (Date) data.getSerializableExtra("DATA_DATE");
        String thumbnail = data.getStringExtra("DATA_THUMBNAIL");
        String reportName = data.getStringExtra("DATA_NAME");
        ShaftMeasurementResult asFound = data.getParcelableExtra("DATA_RESULT_AS_FOUND");
        ((CalculateHotColdFragment) mCalculateFragment).setColdResult(reportId, reportName, creationDate, thumbnail, asFound);
      }
    } else {
      // Request codes other than the two report picks, including those the base class may issue,
      // fall through here.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
