/*
 * Hands name and id to TransitionEffect; the id picks shader and variant.
 */
package com.brirolio.imageeditor.transition;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class Transition3 extends TransitionEffect {
    public Transition3(String name, int id) {
        super(name, id);
    }
}
