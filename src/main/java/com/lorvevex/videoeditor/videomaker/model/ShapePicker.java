/*
 * Shape style holder with a resource, five color strings and an int type.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class ShapePicker {
    String res;
    String fromColor;
    String toColor;
    String shapeFromColor;
    String shapeToColor;
    String strokeColor;
    int type;
}
