package com.soltador.math;

/**
 * Angle constants as floats, in radians.
 */
public class FloatMath {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2f;
    public static final float TWO_PI = PI * 2f;
}
