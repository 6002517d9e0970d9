/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class i0 extends TransitionEffect {
    public i0(String name, int id) {
        super(name, id);
    }
}
