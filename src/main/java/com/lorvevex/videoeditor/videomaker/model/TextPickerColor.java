/*
 * Pair of from and to color strings with Lombok accessors.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class TextPickerColor {
    private String from;
    private String to;
}
