package com.brirolio.imageeditor.m1;

import com.brirolio.imageeditor.transitions.TransitionEffect;

public class r extends TransitionEffect {
    public r(String name, int id) {
        super(name, id);
    }
}
