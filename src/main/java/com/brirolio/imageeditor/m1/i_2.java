/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class i_2 extends TransitionEffect {
    public i_2(String name, int id) {
        super(name, id);
    }
}
