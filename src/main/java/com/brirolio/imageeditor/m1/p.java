/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class p extends TransitionEffect {
    public p(String name, int id) {
        super(name, id);
    }
}
