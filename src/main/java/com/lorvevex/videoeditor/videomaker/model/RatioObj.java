/*
 * Ratio option entry with a name, a type string, two icon resources and a selected flag, with
 * Lombok accessors.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class RatioObj {
    private String name;
    private int resourceIcon;
    private int resourceIconSelected;
    private String type;
    private boolean selected;

    public RatioObj() {
    }

    /**
     * Sets all five fields; the no-arg constructor leaves them null, 0 or false.
     */
    public RatioObj(String name, int resourceIcon, int resourceIconSelected, String type, boolean selected) {
        this.name = name;
        this.resourceIcon = resourceIcon;
        this.resourceIconSelected = resourceIconSelected;
        this.type = type;
        this.selected = selected;
    }
}
