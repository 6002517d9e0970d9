/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class e_2 extends TransitionEffect {
    public e_2(String name, int id) {
        super(name, id);
    }
}
