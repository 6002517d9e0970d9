/*
 * Image entry record holding a path, a type string and an added time, with Lombok-generated
 * accessors.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class ImageModel {
    String imagePath;
    String type;
    long dateAdded;
}
