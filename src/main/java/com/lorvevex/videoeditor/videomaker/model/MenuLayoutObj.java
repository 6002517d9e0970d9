/*
 * Menu entry data holding a display name, an int icon resource and a type string, set through
 * either constructor or the Lombok setters.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class MenuLayoutObj {
    private String name;
    private int resourceIcon;
    private String type;

    public MenuLayoutObj() {
    }

    public MenuLayoutObj(String name, int resourceIcon, String type) {
        this.name = name;
        this.resourceIcon = resourceIcon;
        this.type = type;
    }
}
