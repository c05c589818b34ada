/*
 * Shows the sensor status panel of the shaft measurement. All behaviour comes from
 * AbstractSensorStatusFragment; this subclass only supplies the layout it inflates.
 */
package com.soltador.shaftalignment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;
import com.soltador.shaftalignment.R;

/**
 * Sensor status panel of the shaft measurement.
 */
public class SensorStatusFragment extends AbstractSensorStatusFragment {

    public static SensorStatusFragment newInstance() {
        return new SensorStatusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the inflater does not attach the view to container; the fragment manager
        // adds the returned view itself.
        return inflater.inflate(R.layout.fragment_sensor_status, container, false);
    }
}
