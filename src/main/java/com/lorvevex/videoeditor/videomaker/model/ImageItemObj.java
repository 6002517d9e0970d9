/*
 * Holds an image item's four text fields in the same shape as AllItemObj, with the same
 * Lombok-generated getters, equals, hashCode and toString.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ImageItemObj {

    private String name;
    private String iconResource;
    private String dateTimeCreated;
    private String duration;
}
