/*
 * Runtime-retained annotation whose members act as the int constants 0, 1 and 2 for rating
 * choices.
 */
package com.lorvevex.videoeditor.videomaker.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RatingType {
    int TYPE_RATED = 0;
    int TYPE_LATER = 1;
    int TYPE_NO_THANK = 2;
}
