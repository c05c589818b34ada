package com.soltador.common.measurement.state;

import android.os.Parcelable;

/**
 * A step of the measurement. Ids: 2, 3, 4 the three positions of the as-found series and 5, 6, 7
 * those of the as-corrected series; 11 as-found result, 12 as-corrected result, 13 not measuring,
 * 14 shimming, 15 live horizontal alignment, 16 remeasure, 17 live vertical alignment.
 */
public interface IMeasureState extends Parcelable {

    int getId();

    /**
     * String resource of the screen's title in this state.
     */
    int getSubtitle();

    /**
     * String resource of the record button's text in this state.
     */
    int getButtonText();

    /**
     * Roll in radians the units are to be turned to, NaN where no roll is wanted.
     */
    float getTargetRoll();

    void setTargetRoll(float targetRoll);

    /**
     * Turns the target to the other side of the top, for a user turning the other way.
     */
    void reverseTargetRoll();

    void setPreviousMeasurements(float[] previousRolls);
}
