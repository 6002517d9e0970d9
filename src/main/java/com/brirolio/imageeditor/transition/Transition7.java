/*
 * Hands name and id to TransitionEffect; the id picks shader and variant.
 */
package com.brirolio.imageeditor.transition;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class Transition7 extends TransitionEffect {
    public Transition7(String name, int id) {
        super(name, id);
    }
}
