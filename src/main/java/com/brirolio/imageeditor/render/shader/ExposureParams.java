package com.brirolio.imageeditor.render.shader;

/**
 * The vertex stage the blur effect is built with.
 */
public class ExposureParams extends ShaderProgram {
}
