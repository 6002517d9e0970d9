/*
 * Mutable text layout settings with Lombok-generated accessors; text size defaults to 18.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class AdjustParameter {
    int alignType = 0;
    int textSize = 18;
    float spacing = 0f;
    float lineHeight = 0f;
}
