/*
 * Sepia filter that pairs a SepiaParams holder with the DefaultShader program and forwards
 * strength, radius, offset, speed, angle and time to it. Every setter first makes programId the
 * current GL program. All values pass through unchanged, except time, which is wrapped and
 * converted from milliseconds to seconds.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.SepiaParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.utils.GeometryUtils;

public class SepiaEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new SepiaParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }

    public void setStrength(float strength) {
        // The cast assumes params holds the SepiaParams made by createParams; any other type
        // throws ClassCastException.
        GLES20.glUseProgram(programId);
        ((SepiaParams) params).setStrength(strength);
    }

    public void setRadius(float radius) {
        GLES20.glUseProgram(programId);
        ((SepiaParams) params).setRadius(radius);
    }

    public void setOffset(float offset) {
        GLES20.glUseProgram(programId);
        ((SepiaParams) params).setOffset(offset);
    }

    public void setSpeed(float speed) {
        GLES20.glUseProgram(programId);
        ((SepiaParams) params).setSpeed(speed);
    }

    public void setAngle(float angle) {
        GLES20.glUseProgram(programId);
        ((SepiaParams) params).setAngle(angle);
    }

    public void setTime(float time) {
        GLES20.glUseProgram(programId);
        // Wrap to a 60 second cycle and map milliseconds to seconds.
        time = time % 60000;
        // Example: 75000 ms wraps to 15000 and maps to about 15 seconds; any input that is a
        // multiple of 60000 gives 0.
        time = GeometryUtils.interpolateRounded(time, 0.0f, 60000.0f, 0.0f, 60.0f);
        ((SepiaParams) params).setTime(time);
    }
}
