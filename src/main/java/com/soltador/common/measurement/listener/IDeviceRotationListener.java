package com.soltador.common.measurement.listener;

import com.soltador.common.service.DeviceType;

/**
 * Rolls of a unit, as DeviceRotationHelper hands them on after each reading. The roll is the
 * unit's angle about its shaft in radians, 0 at the top; the 3D scene turns the opposite way.
 */
public interface IDeviceRotationListener {

    /**
     * @param x the latest roll as the scene turns it (the negated roll), continuous across +-PI
     * @param z the same, averaged over the filter length
     */
    void onRotationFeedbackValue(DeviceType type, float x, float z);

    /**
     * @param angle     the roll, averaged over the filter length
     * @param tolerance its signed difference to the current state's target roll (NaN without one)
     */
    void onRotationMeasurementValue(DeviceType type, float angle, float tolerance);
}
