// Part of the stand-in for the link to the measuring units (see SensorService).
package com.soltador.common.service;

import android.os.RemoteException;

import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * Told when a unit is connected and when its connection is lost.
 */
public interface ConnectionListener {

    void onNewDevice(MeasuringUnit unit) throws RemoteException;

    void onConnectionLost(MeasuringUnit unit) throws RemoteException;
}
