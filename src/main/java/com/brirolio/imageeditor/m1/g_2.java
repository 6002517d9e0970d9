/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class g_2 extends TransitionEffect {
    public g_2(String name, int id) {
        super(name, id);
    }
}
