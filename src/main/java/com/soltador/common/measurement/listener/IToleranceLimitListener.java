package com.soltador.common.measurement.listener;

import com.soltador.common.service.DeviceType;

/**
 * Told when a unit's state against a limit changes; the sender class tells which limit.
 */
public interface IToleranceLimitListener {

    /**
     * Worst first: listeners that combine two units take the lower ordinal. POS means the value lies
     * above its target, NEG below.
     */
    enum ToleranceState {
        WRONG_POS,
        WRONG_NEG,
        ACCEPTABLE_POS,
        ACCEPTABLE_NEG,
        EXCELLENT
    }

    void onToleranceLimitReached(Class sender, DeviceType type, ToleranceState state);
}
