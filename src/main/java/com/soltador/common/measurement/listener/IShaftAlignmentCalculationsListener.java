package com.soltador.common.measurement.listener;

/**
 * Alignment values: offsets and feet in metres, angles as ratios. The feet are those of the movable
 * machine: horizontal moves and vertical positions (the shims needed are their negation).
 */
public interface IShaftAlignmentCalculationsListener {

    /**
     * A result of a completed series.
     */
    void onValue(double horizontalAngle, double horizontalOffset, double frontFootMove, double backFootMove,
                 double verticalAngle, double verticalOffset, double frontFootShims, double backFootShims,
                 double globalHorizontalRatio, double globalVerticalRatio);

    /**
     * The values while a direction is aligned, from the latest readings.
     */
    void onLiveValue(double horizontalAngle, double horizontalOffset, double frontFootMove, double backFootMove,
                     double verticalAngle, double verticalOffset, double frontFootShims, double backFootShims,
                     double globalHorizontalRatio, double globalVerticalRatio);
}
