package com.brirolio.imageeditor.render.shader;

import com.brirolio.imageeditor.drawers.BaseRenderer;

/**
 * The vertex stage of an effect filter's program.
 */
public class ShaderProgram {
    /**
     * Subclasses share the renderer's vertex shader unless they override this.
     */
    public String getVertexShader() {
        return BaseRenderer.VERTEX_SHADER;
    }
}
