package com.lorvevex.videoeditor.videomaker.listener;

import com.lorvevex.videoeditor.videomaker.model.TransitionObj;

/**
 * Called when a transition is applied, to the current clip or to all clips.
 */
public interface TransitionListener {
    /**
     * When applyAll is false, only the current clip takes obj.
     */
    void onTransitionChanged(TransitionObj obj, boolean applyAll);
}
