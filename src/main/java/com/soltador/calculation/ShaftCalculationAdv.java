package com.soltador.calculation;

/**
 * The calculation the shaft alignment measurement uses.
 */
public class ShaftCalculationAdv extends ShaftCalculation {
}
