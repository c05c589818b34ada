package com.soltador.common.measuringunit;

import com.soltador.common.service.DeviceType;

/**
 * A unit with an inclinometer, so its roll is measured rather than set from fixed positions.
 */
public class Tksa71 extends MeasuringUnit {

    public Tksa71(DeviceType deviceType, String name) {
        super(deviceType, name);
    }
}
