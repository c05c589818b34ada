package com.soltador.common.measurement.listener;

import com.soltador.common.measurement.state.IMeasureState;

/**
 * Told each state that the state machine is set to.
 */
public interface IMeasureStateListener {

    void onNewMeasurementState(IMeasureState newState);
}
