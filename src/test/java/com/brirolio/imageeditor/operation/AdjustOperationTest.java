/*
 * Checks that each adjustment operation reports its type id and starts at its neutral value.
 */
package com.brirolio.imageeditor.operation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdjustOperationTest {

    @Test
    public void adjustmentsStartNeutralInTheSlotsTheFilterTabReads() {
        AdjustOperation[] ops = {new BrightnessOperation.Builder().build(), new HighlightsOperation.Builder().build(),
                new SaturationOperation.Builder().build(), new TemperatureOperation.Builder().build(),
                new ShadowsOperation.Builder().build(), new VibranceOperation.Builder().build(),
                new ClarityOperation.Builder().build(), new SharpnessOperation.Builder().build(),
                new CurveOperation(), new GrainOperation.Builder().build(),
                new ContrastOperation.Builder().build(), new VignetteOperation.Builder().build()};
        // slots[i] goes with ops[i]; the ids are not in numeric order.
        int[] slots = {6, 7, 8, 9, 10, 11, 12, 14, 23, 13, 16, 15};
        // contrast, saturation, inverted dark corner, hue and gamma are neutral at 1, the rest at 0
        float[] neutral = {0f, 1f, 1f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f, 0f};
        for (int i = 0; i < ops.length; i++) {
            assertEquals(slots[i], ops[i].getTypeId());
            // The neutral values must match exactly, with a delta of 0.
            assertEquals(neutral[i], ops[i].getValue(), 0f);
        }
    }
}
