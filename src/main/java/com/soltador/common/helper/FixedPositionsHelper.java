package com.soltador.common.helper;

import android.os.Bundle;

import com.soltador.common.measurement.MeasurementManager;
import com.soltador.common.measurement.fragment.AbstractMeasurementControlFragment;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorService;
import com.soltador.opengllib.AbstractGLSurfaceView;

/**
 * Fixed positions mode: the units sit on a fixture with three stops 93 degrees apart (+93, 0 and
 * -93 degrees, or the other way round) instead of measuring their roll. Each series starts at the
 * outer stop on the side of its target roll; the 93 degree toggle tells that the units were turned
 * to the next stop. The rolls of the stops are handed to the rotation helpers as fake rolls.
 */
public class FixedPositionsHelper {

    /** The outer stops, in radians either side of the top. */
    public static final float FIXED_POSITIONS_START = (float) Math.toRadians(93);

    private static final String BUNDLE_POSITION = "fixed_position";
    private static final String BUNDLE_SIDE = "fixed_position_side";

    private final MeasurementManager mMeasurementManager;
    private int mPosition;
    private float mSide = 1;

    public FixedPositionsHelper(AbstractGLSurfaceView glView, AbstractMeasurementControlFragment controlFragment,
                                MeasurementManager measurementManager, SensorService sensorService, boolean demoMode) {
        mMeasurementManager = measurementManager;
        glView.setUsesFixedPosition(true);
        controlFragment.setFixedPositions(true);
    }

    /**
     * The first position of each series starts at the outer stop on its target's side.
     */
    public void onNewMeasurementState(IMeasureState state) {
        if (state != null && (state.getId() == 2 || state.getId() == 5)) {
            mSide = state.getTargetRoll() < 0 ? -1 : 1;
            mPosition = 0;
            applyRoll();
        }
    }

    /**
     * Back to the first stop; the caller makes it the target of the new series.
     */
    public void onRemeasure() {
        mPosition = 0;
        applyRoll();
    }

    public void onToggled93Pressed() {
        mPosition = (mPosition + 1) % 3;
        applyRoll();
    }

    public void storeSavedState(Bundle outState) {
        outState.putInt(BUNDLE_POSITION, mPosition);
        outState.putFloat(BUNDLE_SIDE, mSide);
    }

    public void restoreFromBundle(Bundle bundle) {
        mPosition = bundle.getInt(BUNDLE_POSITION);
        mSide = bundle.getFloat(BUNDLE_SIDE, 1);
        applyRoll();
    }

    /**
     * The roll of the current stop.
     */
    private float getRoll() {
        return mSide * FIXED_POSITIONS_START * (1 - mPosition);
    }

    private void applyRoll() {
        for (DeviceType type : DeviceType.values()) {
            mMeasurementManager.getDeviceRotationHelper(type).setFakeRoll(getRoll());
        }
    }
}
