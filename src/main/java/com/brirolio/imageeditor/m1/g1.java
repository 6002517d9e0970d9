/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class g1 extends TransitionEffect {
    public g1(String name, int id) {
        super(name, id);
    }
}
