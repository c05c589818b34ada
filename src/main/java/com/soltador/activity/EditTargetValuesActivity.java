/*
 * Lets the user edit a shaft machine's target values. It opens three calculator screens and writes
 * their results back into the machine. The static starter packs the machine into a nested bundle,
 * and createFragment supplies the fragment for it. Each request code has its own branch in
 * onActivityResult, which on success updates the machine's thermal growth offsets and angles. It
 * then gives the tagged fragment a new ShaftMachine built from the machine and scrolls it to the
 * top. Request codes it does not know are passed to the base class.
 */
package com.soltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import com.soltador.common.activity.CommonEditTargetValuesActivity;
import com.soltador.common.fragment.CommonEditTargetValuesFragment;
import com.soltador.common.object.Materials;
import com.soltador.shaftalignment.fragment.EditTargetValuesFragment;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.utilities.Log;

public class EditTargetValuesActivity extends CommonEditTargetValuesActivity<ShaftMachine> {

	/** The Constant TAG. */
	private static final String TAG = EditTargetValuesActivity.class.getSimpleName();

	/** The Constant REQ_CALC_THERMAL_GROWTH. */
	private static final int REQ_CALC_THERMAL_GROWTH 	= 123;

	/** The Constant REQ_CALC_FEET_VALUES. */
	private static final int REQ_CALC_FEET_VALUES 		= 124;

	/** The Constant REQ_CALC_HOT_TO_COLD. */
	private static final int REQ_CALC_HOT_TO_COLD 		= 125;

	/**
	 * The caller gets the result through its own onActivityResult under requestCode; a null view
	 * only drops the transition animation.
	 */
	public static void startActivityForResult(Activity activity, View view, int requestCode, final ShaftMachine machine) {
		Log.d(TAG, "startActivityForResult" +
			"(" + activity + ", " + view + ", " + requestCode + ", " + machine + ")");

		Intent intent = new Intent(activity, EditTargetValuesActivity.class);
		Bundle extras = new Bundle();
		Bundle machineBundle = new Bundle();
		// Sets the class loader this inner bundle uses when unparcelling, so the ShaftMachine can
		// be read back out of EXTRA_MACHINE.
		machineBundle.setClassLoader(ShaftMachine.class.getClassLoader());
		machineBundle.putParcelable("EXTRA_MACHINE", machine);
		extras.putBundle("EXTRA_MACHINE_BUNDLE", machineBundle);
		intent.putExtras(extras);

		// With a view, a shared-element transition named "thermalgrowth" is used; the receiving
		// layout needs a matching transition name for the animation to link up.
		if (view != null) activity.startActivityForResult(intent, requestCode,
			ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "thermalgrowth").toBundle());
		else activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected CommonEditTargetValuesFragment createFragment(ShaftMachine machine) {
		Log.d(TAG, "createFragment(" + machine + ")");
		// The base class receives this fragment; it is later looked up by
		// CommonEditTargetValuesFragment.TAG when a calculator result arrives.
		return EditTargetValuesFragment.newInstance(machine);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every branch changes the machine only on RESULT_OK; RESULT_CANCELED is just logged and
		// any other result code is ignored.
		switch (requestCode) {
			case REQ_CALC_THERMAL_GROWTH:
				if (resultCode == RESULT_OK) {
					Log.e(TAG, "REQ_CALC_THERMAL_GROWTH - RESULT_OK");

					// Bundle.getDouble returns 0.0 for a missing key, so an absent extra silently
					// stores zero rather than failing.
					Bundle extras = intent.getExtras();

					getMachine().setNdeSHighTemp(extras.getDouble("EXTRA_NDES_HIGH_TEMP"));
					getMachine().setDeSHighTemp(extras.getDouble("EXTRA_DES_HIGH_TEMP"));
					getMachine().setDeMHighTemp(extras.getDouble("EXTRA_DEM_HIGH_TEMP"));
					getMachine().setNdeMHighTemp(extras.getDouble("EXTRA_NDEM_HIGH_TEMP"));

					getMachine().setNdeSLowTemp(extras.getDouble("EXTRA_NDES_LOW_TEMP"));
					getMachine().setDeSLowTemp(extras.getDouble("EXTRA_DES_LOW_TEMP"));
					getMachine().setDeMLowTemp(extras.getDouble("EXTRA_DEM_LOW_TEMP"));
					getMachine().setNdeMLowTemp(extras.getDouble("EXTRA_NDEM_LOW_TEMP"));

					// Materials is read as a Serializable and stored on the machine by its enum
					// name, not as the object.
					Materials materialS = (Materials) extras.getSerializable("EXTRA_MATERIAL_S");
					getMachine().setMaterialS(materialS.name());
					Materials materialM = (Materials) extras.getSerializable("EXTRA_MATERIAL_M");
					getMachine().setMaterialM(materialM.name());

					getMachine().setHeightS(extras.getDouble("EXTRA_HEIGHT_S"));
					getMachine().setHeightM(extras.getDouble("EXTRA_HEIGHT_M"));

					getMachine().setLengthSf1ToSf2(extras.getDouble("EXTRA_S_FEET"));
					getMachine().setLengthStoM(extras.getDouble("EXTRA_S_TO_M"));

					// Calculate the thermal growth offset and angle from Foot values...
					double verticalFoot1 = extras.getDouble("EXTRA_VERTICAL_FOOT_1");
					double verticalFoot2 = extras.getDouble("EXTRA_VERTICAL_FOOT_2");
					// The foot readings define a line; angle is the rise per unit of F1-to-F2
					// length, and the offset extrapolates back from foot 1 by dist. Example: foot1
					// 0.10, foot2 0.30, F1ToF2 200, dist 300 gives angle 0.001 and offset 0.10 -
					// 300 * 0.001 = -0.20. A zero F1ToF2 length yields an infinite or NaN angle,
					// since this is double division.
					double dist = getMachine().getLengthCToM() + getMachine().getLengthMToF1();
					double verticalAngle = (verticalFoot2 - verticalFoot1) / getMachine().getLengthF1ToF2();
					double verticalOffset = verticalFoot1 - (dist * verticalAngle);
					if (Log.isEnabled()) Log.d(TAG, "{\n" +
						"\tverticalAngle = " +
									"(" + verticalFoot2 + " - " + verticalFoot1 + " / " +
									getMachine().getLengthF1ToF2() + "\n" +
						"\tverticalOffset = " +
									verticalFoot1 + " - " +
									"(" + (getMachine().getLengthCToM() + getMachine().getLengthMToF1()) + " * " + verticalAngle + ")\n" +
						"}");
					// Values are multiplied by 1000 for display only; the stored values stay
					// unscaled.
					if (Log.isEnabled()) Log.e(TAG, "{\n" +
						"\tverticalFoot1: " + verticalFoot1*1000 + ",\n" +
						"\tverticalFoot2: " + verticalFoot2*1000 + ",\n" +
						"\tverticalAngle: " + verticalAngle*1000 + ",\n" +
						"\tverticalOffset: " + verticalOffset*1000 + "\n" +
						"}");

					// Only vertical thermal growth is set here; the horizontal offset and angle
					// keep their previous values.
					getMachine().setThermalGrowthVerticalOffset(verticalOffset);
					getMachine().setThermalGrowthVerticalAngle(verticalAngle);

					// The fragment is found by tag and cast without a null check, and it is handed
					// a new ShaftMachine built from the current machine.
					CommonEditTargetValuesFragment fragment = (CommonEditTargetValuesFragment) getSupportFragmentManager().findFragmentByTag(CommonEditTargetValuesFragment.TAG);
					fragment.setTemporaryValues(new ShaftMachine(getMachine()));
					fragment.scrollToTop();
				}
				else if (resultCode == RESULT_CANCELED) {
					Log.e(TAG, "REQ_CALC_THERMAL_GROWTH - RESULT_CANCELED");
				}
				break;
			case REQ_CALC_FEET_VALUES:
				if (resultCode == RESULT_OK) {
					Log.e(TAG, "REQ_CALC_FEET_VALUES - RESULT_OK");

					Bundle extras = intent.getExtras();

					getMachine().setNdesVertical(extras.getDouble("EXTRA_NDES_VERTICAL"));
					getMachine().setDesVertical(extras.getDouble("EXTRA_DES_VERTICAL"));
					getMachine().setDemVertical(extras.getDouble("EXTRA_DEM_VERTICAL"));
					getMachine().setNdemVertical(extras.getDouble("EXTRA_NDEM_VERTICAL"));

					getMachine().setNdesHorizontal(extras.getDouble("EXTRA_NDES_HORIZONTAL"));
					getMachine().setDesHorizontal(extras.getDouble("EXTRA_DES_HORIZONTAL"));
					getMachine().setDemHorizontal(extras.getDouble("EXTRA_DEM_HORIZONTAL"));
					getMachine().setNdemHorizontal(extras.getDouble("EXTRA_NDEM_HORIZONTAL"));

					getMachine().setLengthSf1ToSf2(extras.getDouble("EXTRA_S_FEET"));
					getMachine().setLengthStoM(extras.getDouble("EXTRA_S_TO_M"));

					// Calculate the thermal growth offset and angle from Foot values...
					double verticalFoot1 = extras.getDouble("EXTRA_VERTICAL_FOOT_1");
					double verticalFoot2 = extras.getDouble("EXTRA_VERTICAL_FOOT_2");
					double horizontalFoot1 = extras.getDouble("EXTRA_HORIZONTAL_FOOT_1");
					double horizontalFoot2 = extras.getDouble("EXTRA_HORIZONTAL_FOOT_2");

					// NOTE: Target offset and angle are calculated the same as Measurement Position offset and angle, except
					//	we have to flip the sign of each value making it negative.
					double verticalAngle = -(verticalFoot2-verticalFoot1) / getMachine().getLengthF1ToF2();
					// With the same inputs as the thermal branch (foot1 0.10, foot2 0.30, F1ToF2
					// 200, dist 300) this gives angle -0.001 and offset -(0.10 + 300 * -0.001) =
					// 0.20, exactly the negation of that branch's result.
					double verticalOffset = -(verticalFoot1 + ((getMachine().getLengthCToM() + getMachine().getLengthMToF1()) * verticalAngle));
					double horizontalAngle = -(horizontalFoot2-horizontalFoot1) / getMachine().getLengthF1ToF2();
					double horizontalOffset = -(horizontalFoot1 + ((getMachine().getLengthCToM() + getMachine().getLengthMToF1()) * horizontalAngle));

					// Unlike the thermal branch, this one replaces both the vertical and the
					// horizontal offsets and angles.
					getMachine().setThermalGrowthVerticalOffset(verticalOffset);
					getMachine().setThermalGrowthVerticalAngle(verticalAngle);

					getMachine().setThermalGrowthHorizontalOffset(horizontalOffset);
					getMachine().setThermalGrowthHorizontalAngle(horizontalAngle);

					CommonEditTargetValuesFragment fragment = (CommonEditTargetValuesFragment) getSupportFragmentManager().findFragmentByTag(CommonEditTargetValuesFragment.TAG);
					fragment.setTemporaryValues(new ShaftMachine(getMachine()));
					fragment.scrollToTop();
				}
				else if (resultCode == RESULT_CANCELED) {
					Log.e(TAG, "REQ_CALC_FEET_VALUES - RESULT_CANCELED");
				}
				break;
			case REQ_CALC_HOT_TO_COLD:
				if (resultCode == RESULT_OK) {
					Log.e(TAG, "REQ_CALC_HOT_TO_COLD - RESULT_OK");

					Bundle extras = intent.getExtras();

					// The hot-to-cold calculator returns finished target values, so they are
					// stored as given, along with the ids of the two reports they came from.
					getMachine().setHotReportId(extras.getLong("EXTRA_HOT_REPORT_ID"));
					getMachine().setColdReportId(extras.getLong("EXTRA_COLD_REPORT_ID"));

					getMachine().setThermalGrowthVerticalOffset(extras.getDouble("EXTRA_TARGET_VERTICAL_OFFSET"));
					getMachine().setThermalGrowthVerticalAngle(extras.getDouble("EXTRA_TARGET_VERTICAL_ANGLE"));

					getMachine().setThermalGrowthHorizontalOffset(extras.getDouble("EXTRA_TARGET_HORIZONTAL_OFFSET"));
					getMachine().setThermalGrowthHorizontalAngle(extras.getDouble("EXTRA_TARGET_HORIZONTAL_ANGLE"));

					CommonEditTargetValuesFragment fragment = (CommonEditTargetValuesFragment) getSupportFragmentManager().findFragmentByTag(CommonEditTargetValuesFragment.TAG);
					fragment.setTemporaryValues(new ShaftMachine(getMachine()));
					fragment.scrollToTop();
				}
				else if (resultCode == RESULT_CANCELED) {
					Log.e(TAG, "REQ_CALC_HOT_TO_COLD - RESULT_CANCELED");
				}
				break;
			default:
				// Request codes not defined here are left to the base class.
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	@Override
	public void onOpenThermalGrowthCalculation() {
		// The request code passed here selects the REQ_CALC_THERMAL_GROWTH branch, which applies
		// the calculator's result to the machine.
		CalculateThermalGrowthActivity.startActivityForResult(EditTargetValuesActivity.this, null, REQ_CALC_THERMAL_GROWTH, false, getMachine());
	}

	@Override
	public void onOpenFeetCalculation() {
		// Results return through the REQ_CALC_FEET_VALUES branch, which rebuilds both vertical and
		// horizontal targets from the feet readings.
		CalculateFeetValuesActivity.startActivityForResult(EditTargetValuesActivity.this, null, REQ_CALC_FEET_VALUES, false, getMachine());
	}

	@Override
	public void onOpenHotToColdCalculation() {
		// Results return through the REQ_CALC_HOT_TO_COLD branch, which stores the targets and the
		// report ids without recomputing them.
		CalculateHotColdActivity.startActivityForResult(EditTargetValuesActivity.this, null, REQ_CALC_HOT_TO_COLD, false, getMachine());
	}

}
