/*
 * Checks TextAnimation values at given times. An entrance animation holds its final values after
 * its duration, and a looping one wraps time by its duration.
 */
package com.brirolio.imageeditor.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextAnimationTest {

    @Test
    public void entranceRunsOnceOverItsDuration() {
        TextAnimation fade = new TextAnimation(AnimationType.FADED_RIGHT, 1000);
        fade.update(0);
        assertEquals(0f, fade.getAlpha(), 0f);
        // At time 0 the faded-right text is invisible and shifted to -0.3.
        assertEquals(-0.3f, fade.getTranslateX(), 1e-6f);
        fade.update(500);
        assertEquals(0.5f, fade.getAlpha(), 1e-6f);
        // 2500 is past the 1000 ms duration, so alpha and offset stay at their end values.
        fade.update(2500);
        assertEquals(1f, fade.getAlpha(), 0f);
        assertEquals(0f, fade.getTranslateX(), 0f);
    }

    @Test
    public void loopRepeatsWithTheDurationAsPeriod() {
        TextAnimation rotate = new TextAnimation(AnimationType.ROTATE_RIGHT, 1000);
        rotate.update(250);
        assertEquals(90f, rotate.getRotation(), 1e-3f);
        // 3250 wraps to 250, the same quarter period, which gives a quarter turn of 90 degrees.
        rotate.update(3250);
        assertEquals(90f, rotate.getRotation(), 1e-3f);
    }
}
