package com.soltador.common.measurement.state;

import android.os.Parcel;

/**
 * One position of a measurement series (ids 2 to 7): the units are turned to the target roll and
 * the readings there are saved.
 */
public class FreeMeasuringState extends BaseState {

    /**
     * @param stateClass the class the state stands as; the position is told by the id
     */
    public FreeMeasuringState(BaseStateMachine stateMachine, int id, Class<? extends IMeasureState> stateClass,
                              double targetRoll, int subtitle, String name, int buttonText) {
        super(stateMachine, id, targetRoll, subtitle, name, buttonText);
    }

    protected FreeMeasuringState(Parcel in) {
        super(in);
    }
}
