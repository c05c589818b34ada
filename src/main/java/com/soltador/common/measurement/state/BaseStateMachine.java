package com.soltador.common.measurement.state;

import com.soltador.common.measurement.listener.IMeasureStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current measurement state and tells every listener each state it is set to, also when
 * the same state is set again.
 */
public class BaseStateMachine {
    private final List<IMeasureStateListener> mListeners = new ArrayList<>();
    private IMeasureState mCurrentState;

    public static String resolveStateName(IMeasureState state) {
        if (state == null) {
            return "none";
        }
        String name = state instanceof BaseState ? ((BaseState) state).getName() : state.getClass().getSimpleName();
        return name + " (" + state.getId() + ")";
    }

    public void addListener(IMeasureStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public IMeasureState getCurrentState() {
        return mCurrentState;
    }

    public void setState(IMeasureState state) {
        mCurrentState = state;
        for (IMeasureStateListener listener : new ArrayList<>(mListeners)) {
            listener.onNewMeasurementState(state);
        }
    }

    /**
     * Sets a new state of the given class, made with its (BaseStateMachine) constructor.
     */
    public void setState(Class<? extends IMeasureState> stateClass) {
        try {
            setState(stateClass.getConstructor(BaseStateMachine.class).newInstance(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(stateClass.getName(), e);
        }
    }
}
