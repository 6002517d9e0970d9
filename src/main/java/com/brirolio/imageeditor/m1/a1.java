/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class a1 extends TransitionEffect {
    public a1(String name, int id) {
        super(name, id);
    }
}
