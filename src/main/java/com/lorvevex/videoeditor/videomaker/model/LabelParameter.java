/*
 * Mutable label style holder: a resource string, two shape color strings and an int type, with
 * Lombok accessors.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class LabelParameter {
    public LabelParameter() {
    }

    /**
     * Overwrites both default shape color strings with the given from and to values.
     */
    public LabelParameter(String res, String from, String to, int type) {
        this.res = res;
        shapeFromColor = from;
        shapeToColor = to;
        this.type = type;
    }

    String res;
    String shapeFromColor = "#00000000";
    String shapeToColor = "#00000000";
    int type;
}
