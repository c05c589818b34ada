package com.soltador.common.measurement.fragment;

import android.view.View;

/**
 * The measurement button panel, seen from its host.
 */
public interface IMeasurementControlFragment {

    /**
     * Button panel callbacks to the host activity.
     */
    interface IFragmentListener {

        void onMeasureButtonClicked();

        void onMeasurementDone();

        void onRemeasure();

        void onStartAlignment();

        void requestSelectHardware(View v);

        void requestShowInformation(View v);
    }
}
