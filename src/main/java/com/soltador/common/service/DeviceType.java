package com.soltador.common.service;

/**
 * Which measuring unit: the stationary unit S or the movable unit M.
 */
public enum DeviceType {
    STATIONARY,
    MOVABLE
}
