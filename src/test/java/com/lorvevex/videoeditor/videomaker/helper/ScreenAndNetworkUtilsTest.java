/*
 * Runs the screen, density and network helpers under Robolectric device qualifiers and a shadowed
 * ConnectivityManager.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndNetworkUtilsTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tallScreenHasRatioAboveOneAndAHalfAndPadsByItsWidth() {
        Context context = RuntimeEnvironment.getApplication();
        // xhdpi scales by 2, so 360 dp becomes 720 px, and 640 / 360 ≈ 1.78 puts the ratio above
        // 1.5.
        assertEquals(720, ScreenUtils.getScreenWidth(context));
        assertTrue(ScreenUtils.getScreenRatio(context) > 1.5f);
        assertEquals(ScreenUtils.getScreenWidth(context), ScreenUtils.getPaddingWidth(context));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpRoundToWholePixels() {
        Context context = RuntimeEnvironment.getApplication();
        // hdpi scales by 1.5: 1 dp is 1.5 px and rounds up to 2, and 3 dp is 4.5 px and rounds to
        // 5.
        assertEquals(2, DensityUtils.dpToPx(context, 1));
        assertEquals(5, DensityUtils.dpToPx(context, 3f));
    }

    @Test
    public void noActiveNetworkMeansOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts with an active network, so it first reads as available; clearing the
        // active network info then makes it offline.
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected(context));
    }
}
