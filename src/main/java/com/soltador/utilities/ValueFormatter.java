package com.soltador.utilities;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Formats values kept in SI units (distances and offsets in metres, angles as ratios) in a display
 * unit: METRIC shows distances in mm, offsets in mm and angles in mm/100mm; IMPERIAL_THOU shows
 * distances in inches, offsets in thou and angles in thou/in; SYSTEM_DEFAULT picks one by locale.
 * The display unit of the app is the preference "display_unit" (a DisplayUnit name).
 */
public class ValueFormatter {

    public enum DisplayUnit {
        SYSTEM_DEFAULT,
        METRIC,
        IMPERIAL_THOU
    }

    private static final double METRES_PER_INCH = 0.0254;
    private static final double METRES_PER_THOU = 0.0000254;

    private static ValueFormatter instance;

    private final Context context;

    private ValueFormatter(Context context) {
        this.context = context;
    }

    public static synchronized ValueFormatter getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ValueFormatter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Metric everywhere except in the countries that use imperial units.
     */
    public static boolean isMetricDefaultForThisLocale() {
        String country = Locale.getDefault().getCountry();
        return !("US".equals(country) || "LR".equals(country) || "MM".equals(country));
    }

    public DisplayUnit getDisplayUnit() {
        String unit = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("display_unit", DisplayUnit.SYSTEM_DEFAULT.name());
        return DisplayUnit.valueOf(unit);
    }

    private static boolean isMetric(DisplayUnit unit) {
        return unit == DisplayUnit.METRIC
                || (unit == DisplayUnit.SYSTEM_DEFAULT && isMetricDefaultForThisLocale());
    }

    private static String format(double value, int decimals, boolean withUnit, String unit) {
        String text = String.format(Locale.getDefault(), "%." + decimals + "f", value);
        return withUnit ? text + " " + unit : text;
    }

    public String fromDistanceValue(double metres, boolean withUnit) {
        return fromDistanceValue(metres, withUnit, getDisplayUnit());
    }

    public String fromDistanceValue(double metres, boolean withUnit, DisplayUnit unit) {
        return isMetric(unit) ? format(metres * 1000, 0, withUnit, getDistanceUnit(unit))
                : format(metres / METRES_PER_INCH, 2, withUnit, getDistanceUnit(unit));
    }

    /**
     * A distance typed in the display unit (mm or in), in metres.
     */
    public double toDistanceValue(double value) {
        return isMetric(getDisplayUnit()) ? value / 1000 : value * METRES_PER_INCH;
    }

    public String fromOffsetValue(double metres, boolean withUnit) {
        return fromOffsetValue(metres, withUnit, getDisplayUnit());
    }

    public String fromOffsetValue(double metres, boolean withUnit, DisplayUnit unit) {
        return isMetric(unit) ? format(metres * 1000, 2, withUnit, getOffsetUnit(unit))
                : format(metres / METRES_PER_THOU, 1, withUnit, getOffsetUnit(unit));
    }

    public String fromAngleValue(double ratio, boolean withUnit) {
        return fromAngleValue(ratio, withUnit, getDisplayUnit());
    }

    public String fromAngleValue(double ratio, boolean withUnit, DisplayUnit unit) {
        return isMetric(unit) ? format(ratio * 100, 2, withUnit, getAngleUnit(unit))
                : format(ratio * 1000, 1, withUnit, getAngleUnit(unit));
    }

    /**
     * The gap that an angle opens across the coupling: angle times coupling diameter.
     */
    public String fromGapValue(double ratio, double couplingDiameter, boolean withUnit) {
        return fromGapValue(ratio, couplingDiameter, withUnit, getDisplayUnit());
    }

    public String fromGapValue(double ratio, double couplingDiameter, boolean withUnit, DisplayUnit unit) {
        return fromOffsetValue(ratio * couplingDiameter, withUnit, unit);
    }

    public String getDistanceUnit(DisplayUnit unit) {
        return isMetric(unit) ? "mm" : "in";
    }

    public String getOffsetUnit(DisplayUnit unit) {
        return isMetric(unit) ? "mm" : "thou";
    }

    public String getAngleUnit(DisplayUnit unit) {
        return isMetric(unit) ? "mm/100mm" : "thou/in";
    }
}
