/*
 * Lombok data holder for a two-color gradient option with an int type.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class GradientPicker {
    String fromColor;
    String toColor;
    int type;
}
