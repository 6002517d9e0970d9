/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class m1 extends TransitionEffect {
    public m1(String name, int id) {
        super(name, id);
    }
}
