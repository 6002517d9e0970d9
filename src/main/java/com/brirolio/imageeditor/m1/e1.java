/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class e1 extends TransitionEffect {
    public e1(String name, int id) {
        super(name, id);
    }
}
