/*
 * Holds four string fields, and Lombok @Data generates their getters, setters, equals, hashCode
 * and toString.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class VideoItemObj {

    private String name;

    private String iconResource;

    private String dateTimeCreated;

    private String duration;

}
