/*
 * Checks TransitionEffect.getGroup against paired ids and groups; pairs like 12/13 and 56/57
 * straddle group boundaries.
 */
package com.brirolio.imageeditor.transitions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TransitionEffectTest {

    @Test
    public void idPicksTheGroupShader() {
        int[] ids = {0, 12, 13, 22, 23, 35, 46, 56, 57, 63};
        int[] groups = {0, 0, 1, 1, 2, 3, 4, 4, 5, 5};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(groups[i], new TransitionEffect("t", ids[i]).getGroup());
        }
    }
}
