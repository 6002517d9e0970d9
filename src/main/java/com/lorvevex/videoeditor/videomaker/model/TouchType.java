/*
 * Groups int touch-type codes in an annotation that is kept only in source.
 */
package com.lorvevex.videoeditor.videomaker.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)

@interface TouchType {

    /**
     * A negative sentinel meaning no touch action, set below the zero-based codes.
     */
    int TYPE_NONE = -1;
    int TYPE_DELETE = 0;
    int TYPE_EDIT = 1;
    int TYPE_CHANGE = 2;
    int TYPE_FLIP = 3;

    int TYPE_INSIDE = 5;
}
