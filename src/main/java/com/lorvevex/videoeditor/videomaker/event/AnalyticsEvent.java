package com.lorvevex.videoeditor.videomaker.event;

import lombok.Data;

/**
 * Asks the editor to preview a time range: status is "STATUS_PREVIEW_TRANSITION" or
 * "STATUS_PREVIEW_OPERATOR", seekTime -1 means none, and operator is the layer to preview.
 */
@Data
public class AnalyticsEvent {
    String status;
    long startTime;
    /**
     * While this stays -1, the preview starts at startTime.
     */
    long seekTime = -1;
    /**
     * Set by BasePanel as end minus start.
     */
    long duration;
    Object operator;
}
