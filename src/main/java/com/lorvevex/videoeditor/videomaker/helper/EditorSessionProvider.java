package com.lorvevex.videoeditor.videomaker.helper;

import org.greenrobot.eventbus.EventBus;

public class EditorSessionProvider {

    /**
     * Every caller gets whatever EventBus.getDefault() returns.
     */
    public static EventBus getEventBus() {
        return EventBus.getDefault();

    }

}
