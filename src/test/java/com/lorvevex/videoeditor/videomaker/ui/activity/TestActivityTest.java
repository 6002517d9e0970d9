package com.lorvevex.videoeditor.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;

import com.lorvevex.videoeditor.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void rotateTurnsTheTextViewBy45Degrees() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        activity.findViewById(R.id.fabRotate).performClick();

        assertEquals(45f, activity.findViewById(R.id.tvCustom).getRotation(), 0f);
    }
}
