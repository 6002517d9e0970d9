package com.lorvevex.videoeditor.videomaker.helper;

import m.a.a.c_2;

public class EditorSessionProvider {

    /**
     * Every caller gets whatever c_2.c() returns.
     */
    public static c_2 getSession() {
        return c_2.c();

    }

}
