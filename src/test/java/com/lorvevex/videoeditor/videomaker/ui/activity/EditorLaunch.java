package com.lorvevex.videoeditor.videomaker.ui.activity;

import java.lang.reflect.Field;

/** Test helper: the editor's start guard is static, and a test that only checks the editor's intent never destroys it. */
public final class EditorLaunch {

    private EditorLaunch() {
    }

    public static void forgetRunningEditor() throws Exception {
        Field running = VideoGenerateNewActivity.class.getDeclaredField("activityRunning");
        running.setAccessible(true);
        // The field is static, so no instance is passed. False lets the next editor start proceed.
        running.setBoolean(null, false);
    }
}
