/*
 * Starts the feet-values calculation screen and hosts its fragment. The static starter packs an
 * optional reference machine and a reverse-side flag into the launch intent. onCreate builds the
 * fragment from the base class's getMachine() and adds it to R.id.container.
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
import com.soltador.shaftalignment.fragment.CalculateFeetValuesFragment;
import com.soltador.shaftalignment.objects.ShaftMachine;

public class CalculateFeetValuesActivity extends CommonCalculationActivity {
  public static void startActivityForResult(Activity activity, View sharedElementView,
      int requestCode, boolean isCoupledVerticallyWithOtherSide, Machine referenceMachine) {
    Intent intent = new Intent(activity, CalculateFeetValuesActivity.class);
    Bundle bundle = new Bundle();
    // With no reference machine the EXTRA_MACHINE_BUNDLE key is left out entirely rather than
    // stored empty.
    if (referenceMachine != null) {
      Bundle machineBundle = new Bundle();
      machineBundle.setClassLoader(ShaftMachine.class.getClassLoader());
      machineBundle.putParcelable("EXTRA_MACHINE", referenceMachine);
      bundle.putBundle("EXTRA_MACHINE_BUNDLE", machineBundle);
    }
    bundle.putBoolean("ON_REVERSE_SIDE_KEY", isCoupledVerticallyWithOtherSide);
    intent.putExtras(bundle);
    // A scene transition needs API 21 and a view to animate from; without either, a plain start is
    // used. The name pairs the caller's view with the same-named shared element in the opened
    // screen.
    if (Build.VERSION.SDK_INT >= 21 && sharedElementView != null) {
      activity.startActivityForResult(intent, requestCode,
          ActivityOptionsCompat
              .makeSceneTransitionAnimation(activity, sharedElementView, "calculate_feet_values")
              .toBundle());
    } else {
      activity.startActivityForResult(intent, requestCode);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment is created and committed only while the inherited mCalculateFragment is unset,
    // so a held one is not added twice.
    if (mCalculateFragment == null) {
      mCalculateFragment = CalculateFeetValuesFragment.newInstance(getMachine());
      getSupportFragmentManager().beginTransaction()
          .add(R.id.container, mCalculateFragment, CalculateFeetValuesFragment.TAG)
          .commit();
    }
  }
}
