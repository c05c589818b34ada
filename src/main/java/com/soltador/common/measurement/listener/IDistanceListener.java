package com.soltador.common.measurement.listener;

import com.soltador.common.service.DeviceType;

/**
 * Positions of the laser spot on a unit's detector, in metres from its centre along the unit's
 * radial direction (NaN while no spot falls on it).
 */
public interface IDistanceListener {

    void onDistanceValue(DeviceType type, double position);
}
