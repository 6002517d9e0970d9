/*
 * Builds short label strings by plain concatenation; the text depends only on the value, so 50
 * gives "50%".
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;

/**
 * Label text for the style wheels ("50%") and counts such as "3 videos".
 */
public class PercentFormatter {
    public static String formatPercent(Context context, int value) {
        return value + "%";
    }

    public static String format(Context context, int value) {
        return formatPercent(context, value);
    }

    /**
     * Joins the parts in order with no separator, so concat("3", " videos") gives "3 videos".
     */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
