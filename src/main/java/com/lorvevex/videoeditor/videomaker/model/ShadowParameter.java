/*
 * Shadow offset x and y plus radius as ints, all 0 until set.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class ShadowParameter {
    int x;
    int y;
    int radius;
}
