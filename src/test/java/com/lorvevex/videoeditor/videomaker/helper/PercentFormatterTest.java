/*
 * Checks the label helpers: wheel values and plain numbers get a percent sign, so 50 reads "50%"
 * and 120 reads "120%", and concat joins its parts in order with nothing added.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PercentFormatterTest {

    @Test
    public void wheelValuesAndCountsBecomeLabels() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("50%", PercentFormatter.formatPercent(context, 50));
        assertEquals("120%", PercentFormatter.format(context, 120));
        assertEquals("3 videos", PercentFormatter.concat("3", " ", "videos"));
    }
}
