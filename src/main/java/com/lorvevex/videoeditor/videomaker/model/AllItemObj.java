/*
 * Holds an item's four text fields; Lombok generates getters, field-based equals and hashCode, and
 * toString.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class AllItemObj {

    private String name;
    private String iconResource;
    private String dateTimeCreated;
    private String duration;
}
