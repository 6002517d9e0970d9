/*
 * Background pattern choice holding an int resource, a background path string and an int type,
 * with Lombok accessors.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class PatternPicker {
    public PatternPicker() {
    }

    public PatternPicker(int res, String bgPath, int type) {
        this.res = res;
        this.bgPath = bgPath;
        this.type = type;
    }

    int res;
    String bgPath;
    int type;
}
