/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class l_2 extends TransitionEffect {
    public l_2(String name, int id) {
        super(name, id);
    }
}
