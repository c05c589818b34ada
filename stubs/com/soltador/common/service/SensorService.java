// Stand-in for the link to the measuring units, a device (Bluetooth in the field) that is not
// available here. It has no values of its own: a run switches units on and hands it their readings
// (switchOn, handRoll, handSpotPosition, handBatteryLevel, loseConnection), and it relays the
// readings of connected units to the registered listeners on the caller's thread.
package com.soltador.common.service;

import android.os.RemoteException;

import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IDistanceListener;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SensorService {
    private static final SensorService INSTANCE = new SensorService();

    private final List<MeasuringUnit> mSwitchedOn = new ArrayList<>();
    private final Map<DeviceType, MeasuringUnit> mConnected = new EnumMap<>(DeviceType.class);
    private final Map<DeviceType, List<DeviceRotationHelper>> mAccelerometerListeners = new EnumMap<>(DeviceType.class);
    private final List<IDistanceListener> mPhotoDiodeListeners = new ArrayList<>();
    private final List<BatteryListener> mBatteryListeners = new ArrayList<>();
    private final List<ConnectionListener> mConnectionListeners = new ArrayList<>();
    private final Map<DeviceType, Float> mRolls = new EnumMap<>(DeviceType.class);
    private final Map<DeviceType, Double> mSpotPositions = new EnumMap<>(DeviceType.class);

    public static SensorService getInstance() {
        return INSTANCE;
    }

    // ---- the app's side

    /**
     * The units that are switched on, to choose from.
     */
    public List<MeasuringUnit> getUnits() {
        return new ArrayList<>(mSwitchedOn);
    }

    /**
     * Connects a unit that is switched on (a unit of the same type and serial number), as the
     * stationary or movable one its type says. Demo units need not be switched on.
     */
    public void connect(MeasuringUnit unit) throws RemoteException {
        boolean switchedOn = unit instanceof Demo;
        for (MeasuringUnit on : mSwitchedOn) {
            switchedOn |= on.getDeviceType() == unit.getDeviceType() && on.getSerialNo() != null
                    && on.getSerialNo().equals(unit.getSerialNo());
        }
        if (!switchedOn) {
            throw new RemoteException("unit not switched on: " + unit.getSerialNo());
        }
        mConnected.put(unit.getDeviceType(), unit);
        for (ConnectionListener listener : new ArrayList<>(mConnectionListeners)) {
            listener.onNewDevice(unit);
        }
    }

    public void disconnect(MeasuringUnit unit) {
        mConnected.remove(unit.getDeviceType(), unit);
    }

    public MeasuringUnit getConnectedUnit(DeviceType type) {
        return mConnected.get(type);
    }

    public void registerAccelerometerListener(DeviceType type, DeviceRotationHelper listener) throws RemoteException {
        List<DeviceRotationHelper> listeners = mAccelerometerListeners.get(type);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mAccelerometerListeners.put(type, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterAccelerometerListener(DeviceType type, DeviceRotationHelper listener) throws RemoteException {
        if (mAccelerometerListeners.containsKey(type)) {
            mAccelerometerListeners.get(type).remove(listener);
        }
    }

    public void registerPhotoDiodeListener(IDistanceListener listener) throws RemoteException {
        add(mPhotoDiodeListeners, listener);
    }

    public void unregisterPhotoDiodeListener(IDistanceListener listener) throws RemoteException {
        mPhotoDiodeListeners.remove(listener);
    }

    public void registerBatteryListener(BatteryListener listener) throws RemoteException {
        add(mBatteryListeners, listener);
    }

    public void unregisterBatteryListener(BatteryListener listener) throws RemoteException {
        mBatteryListeners.remove(listener);
    }

    /**
     * A new listener is told of the units connected before it came.
     */
    public void registerConnectionListener(ConnectionListener listener) throws RemoteException {
        add(mConnectionListeners, listener);
        for (MeasuringUnit unit : new ArrayList<>(mConnected.values())) {
            listener.onNewDevice(unit);
        }
    }

    public void unregisterConnectionListener(ConnectionListener listener) throws RemoteException {
        mConnectionListeners.remove(listener);
    }

    /**
     * Hands the latest readings of the connected units to the listeners again.
     */
    public void requestCalibrationData() throws RemoteException {
        for (DeviceType type : mConnected.keySet()) {
            if (mRolls.containsKey(type)) {
                handRoll(type, mRolls.get(type));
            }
            if (mSpotPositions.containsKey(type)) {
                handSpotPosition(type, mSpotPositions.get(type));
            }
        }
    }

    // ---- the run's side: what the units would send

    public void switchOn(MeasuringUnit unit) {
        add(mSwitchedOn, unit);
    }

    /**
     * The unit's roll about its shaft in radians, 0 at the top.
     */
    public void handRoll(DeviceType type, float roll) {
        if (mConnected.containsKey(type)) {
            mRolls.put(type, roll);
            if (mAccelerometerListeners.containsKey(type)) {
                for (DeviceRotationHelper listener : new ArrayList<>(mAccelerometerListeners.get(type))) {
                    listener.onRoll(roll);
                }
            }
        }
    }

    /**
     * Where the other unit's laser spot falls on this unit's detector: metres from its centre along
     * the unit's radial direction, outwards positive.
     */
    public void handSpotPosition(DeviceType type, double position) {
        if (mConnected.containsKey(type)) {
            mSpotPositions.put(type, position);
            for (IDistanceListener listener : new ArrayList<>(mPhotoDiodeListeners)) {
                listener.onDistanceValue(type, position);
            }
        }
    }

    public void handBatteryLevel(DeviceType type, int percent) throws RemoteException {
        if (mConnected.containsKey(type)) {
            for (BatteryListener listener : new ArrayList<>(mBatteryListeners)) {
                listener.onBatteryLevel(type, percent);
            }
        }
    }

    /**
     * The unit drops its connection; it stays switched on and may be connected again.
     */
    public void loseConnection(DeviceType type) throws RemoteException {
        MeasuringUnit unit = mConnected.remove(type);
        if (unit != null) {
            for (ConnectionListener listener : new ArrayList<>(mConnectionListeners)) {
                listener.onConnectionLost(unit);
            }
        }
    }

    /**
     * Back to no unit switched on and nothing registered.
     */
    public void reset() {
        mSwitchedOn.clear();
        mConnected.clear();
        mAccelerometerListeners.clear();
        mPhotoDiodeListeners.clear();
        mBatteryListeners.clear();
        mConnectionListeners.clear();
        mRolls.clear();
        mSpotPositions.clear();
    }

    private static <T> void add(List<T> list, T item) {
        if (!list.contains(item)) {
            list.add(item);
        }
    }
}
