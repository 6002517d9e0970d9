/*
 * Adds nothing to TransitionEffect; its constructor forwards name and id.
 */
package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class m_2 extends TransitionEffect {
    public m_2(String name, int id) {
        super(name, id);
    }
}
