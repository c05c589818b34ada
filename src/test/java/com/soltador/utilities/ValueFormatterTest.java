/*
 * Checks how ValueFormatter turns values in metres into display strings under the metric,
 * imperial-thou and system-default units. Each test sets the default locale, which decides number
 * format and the system default unit, and tearDown restores it.
 */
package com.soltador.utilities;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.soltador.utilities.ValueFormatter.DisplayUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ValueFormatterTest {

    /**
     * Captured when the test instance is created, so tearDown can put back whatever locale was set
     * before the test ran.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private ValueFormatter formatter() {
        return ValueFormatter.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void metricShowsMillimetresAndMillimetresPerHundred() {
        Locale.setDefault(Locale.UK);
        ValueFormatter vf = formatter();
        // 0.00013 m is 0.13 mm. The angle 0.001 becomes 0.10 per 100 mm, and 0.3 m becomes 300 mm.
        assertEquals("0.13 mm", vf.fromOffsetValue(0.00013, true, DisplayUnit.METRIC));
        assertEquals("0.10 mm/100mm", vf.fromAngleValue(0.001, true, DisplayUnit.METRIC));
        assertEquals("300", vf.fromDistanceValue(0.3, false, DisplayUnit.METRIC));
        // gap: angle times coupling diameter
        assertEquals("-0.57", vf.fromGapValue(-0.005, 0.114, false, DisplayUnit.METRIC));
    }

    @Test
    public void imperialShowsThouAndInches() {
        Locale.setDefault(Locale.UK);
        ValueFormatter vf = formatter();
        // 0.00013 m ÷ 0.0000254 m per thou ≈ 5.12, shown as 5.1. An angle of 0.001 is 1.0 thou per
        // inch, and 0.3 m ≈ 11.81 in.
        assertEquals("5.1 thou", vf.fromOffsetValue(0.00013, true, DisplayUnit.IMPERIAL_THOU));
        assertEquals("1.0 thou/in", vf.fromAngleValue(0.001, true, DisplayUnit.IMPERIAL_THOU));
        assertEquals("11.81", vf.fromDistanceValue(0.3, false, DisplayUnit.IMPERIAL_THOU));
        assertEquals("thou", vf.getOffsetUnit(DisplayUnit.IMPERIAL_THOU));
    }

    @Test
    public void systemDefaultFollowsTheLocaleAndTheSettingWins() {
        ValueFormatter vf = formatter();
        // With no stored preference, the formatter reports SYSTEM_DEFAULT.
        assertEquals(DisplayUnit.SYSTEM_DEFAULT, vf.getDisplayUnit());
        Locale.setDefault(Locale.US);
        // Under the US locale the system default gives inches. The unit is the part after the
        // space.
        assertEquals("in", vf.fromDistanceValue(0.3, true).split(" ")[1]);
        Locale.setDefault(Locale.UK);
        assertEquals("mm", vf.getOffsetUnit(DisplayUnit.SYSTEM_DEFAULT));

        // Storing IMPERIAL_THOU makes the overload without a unit argument use thou even under the
        // UK locale.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("display_unit", DisplayUnit.IMPERIAL_THOU.name()).commit();
        assertEquals("5.1", vf.fromOffsetValue(0.00013, false));
    }
}
