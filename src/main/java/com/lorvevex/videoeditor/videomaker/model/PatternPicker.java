package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class PatternPicker {
    public PatternPicker() {
    }

    /**
     * The color argument is stored in bgPath.
     */
    public PatternPicker(int res, String color, int type) {
        this.res = res;
        this.bgPath = color;
        this.type = type;
    }

    int res;
    String bgPath;
    int type;
}
