package com.soltador.common.measurement.helper;

import com.soltador.common.measurement.listener.IDistanceListener;
import com.soltador.common.service.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the spot positions on one unit's detector from the sensor link, keeps them over the filter
 * length and hands each on to its listeners.
 */
public class DeviceDistanceHelper implements IDistanceListener {
    private final DeviceType mType;
    private final List<IDistanceListener> mListeners = new ArrayList<>();
    private final ReadingFilter mFilter = new ReadingFilter();

    public DeviceDistanceHelper(DeviceType type) {
        mType = type;
    }

    public void addListener(IDistanceListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setFilterLength(int filterLength) {
        mFilter.setLength(filterLength);
    }

    /**
     * The position averaged over the filter length, NaN before the first reading.
     */
    public double getAveragePosition() {
        return mFilter.average();
    }

    /**
     * Readings of the other unit are left to its own helper.
     */
    @Override
    public void onDistanceValue(DeviceType type, double position) {
        if (type != mType) {
            return;
        }
        mFilter.add(position);
        for (IDistanceListener listener : new ArrayList<>(mListeners)) {
            listener.onDistanceValue(type, position);
        }
    }
}
