/*
 * Robolectric tests of TestActivity. One checks that a click on the rotate button leaves the
 * custom text view at 45 degrees. The other checks that drawing that view issues exactly two
 * drawText calls, both with the same string.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorvevex.videoeditor.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void rotateTurnsTheTextViewBy45Degrees() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        activity.findViewById(R.id.fabRotate).performClick();

        assertEquals(45f, activity.findViewById(R.id.tvCustom).getRotation(), 0f);
    }

    @Test
    public void theTextViewOutlinesTheTextItFills() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        // This canvas subclass records each string passed to drawText and draws nothing. The test
        // can then count the text draws and compare them. The 10×10 bitmap only gives the canvas
        // something to back it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };

        activity.findViewById(R.id.tvCustom).draw(canvas);

        // Two calls are required: one, or a third, fails the test.
        assertEquals(2, texts.size());
        assertEquals(texts.get(0), texts.get(1));
    }
}
