/*
 * Pins TimeUtils' stepping, duration formatting and safe parsing to the expected outputs under a
 * US default locale.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Before
    public void setUp() {
        // Fixes the decimal separator to a dot so "01:01.2" does not depend on the machine's
        // locale.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void snapToStepGivesOneStepPerBand() {
        assertEquals(300, TimeUtils.snapToStep(1000));
        assertEquals(400, TimeUtils.snapToStep(1500));
        assertEquals(700, TimeUtils.snapToStep(2100));
        assertEquals(1800, TimeUtils.snapToStep(4400));
        assertEquals(2200, TimeUtils.snapToStep(5000));
    }

    @Test
    public void durationsRoundBeforeChoosingTheForm() {
        assertEquals("45 s", TimeUtils.formatDuration(45_000));
        // 59 950 ms rounds to 60 s before the form is chosen, giving "01:00" rather than a seconds
        // form; 61 249 ms is 61.2 s, shown as 01:01.2.
        assertEquals("01:00", TimeUtils.formatDuration(59_950));
        assertEquals("01:01.2", TimeUtils.formatMinutesSecondsTenths(61_249));
    }

    @Test
    public void unparsableTextCountsAsZero() {
        assertEquals(0, TimeUtils.parseLongSafe("12a"));
        assertEquals(0, TimeUtils.parseLongSafe(null));
        assertEquals(42, TimeUtils.parseLongSafe("42"));
    }
}
