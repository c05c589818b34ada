package com.soltador.common.measuringunit;

import com.soltador.common.service.DeviceType;

/**
 * The unit of the device selection's demo choice. Its readings come through the sensor link like
 * those of a real unit.
 */
public class Demo extends MeasuringUnit {

    public Demo(DeviceType deviceType) {
        super(deviceType, "Demo");
    }
}
