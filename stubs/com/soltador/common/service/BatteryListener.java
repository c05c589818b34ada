// Part of the stand-in for the link to the measuring units (see SensorService).
package com.soltador.common.service;

import android.os.RemoteException;

/**
 * Told the battery level of a connected unit, in percent.
 */
public interface BatteryListener {

    void onBatteryLevel(DeviceType type, int percent) throws RemoteException;
}
