/*
 * Describes a blur choice by type, id and a drawable resource name, and turns that name into an
 * Android resource id at runtime.
 */
package com.lorvevex.videoeditor.videomaker.model;

import android.content.Context;

import com.lorvevex.videoeditor.videomaker.R;

import lombok.Data;

@Data
public class BlurPicker {
    private int type;
    private int id;
    private String resource;
    private boolean isSelected;

    public int getResourceId(Context context) {
        try {
            // Looks the name up among this app package's drawables.
            return context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback drawable is used only when the lookup throws.
            return R.drawable.icon_text_modify;
        }
    }

    @Override
    public String toString() {
        return "BlurPicker{type='" + type + "', id=" + id + '}';
    }
}
