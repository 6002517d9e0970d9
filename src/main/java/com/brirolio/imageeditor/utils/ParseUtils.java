package com.brirolio.imageeditor.utils;

public class ParseUtils {

    /**
     * Reads an integer from text, giving 0 for null or text that is not a number.
     */
    public static int parseInt(String text) {
        try {
            // Surrounding whitespace is allowed: " 42 " gives 42. Text outside int range gives 0.
            return Integer.parseInt(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
