package com.brirolio.imageeditor.render.shader;

/**
 * The plain full-frame vertex stage.
 */
public class DefaultShader extends ShaderProgram {
}
