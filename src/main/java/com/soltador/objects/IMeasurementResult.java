package com.soltador.objects;

/**
 * A measurement result as stored in a report, with the image of the result screen.
 */
public interface IMeasurementResult {

    String getImageData();

    void setImageData(String imageData);
}
