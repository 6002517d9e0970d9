/*
 * Sets up EGL for a preview: the constructor opens the default display, chooses an RGBA8888
 * configuration that can render OpenGL ES 2, and creates a context and a window surface on the
 * SurfaceTexture. makeCurrent must come before any GL call on a thread, and swapBuffers shows the
 * frame. release tears everything down in reverse order.
 */
package com.brirolio.imageeditor.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * EGL display, an OpenGL ES 2 context and a window surface on the preview's SurfaceTexture.
 */
public class GLRenderer implements RenderLifecycle {
    private final RenderCallback callback;
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface surface;

    public GLRenderer(RenderCallback callback, SurfaceTexture surfaceTexture) {
        this.callback = callback;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // EGL writes the major version into index 0 and the minor into index 1.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for one matching configuration; configs[0] is used for both the context and the
        // surface.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, count, 0);
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // EGL_NO_CONTEXT means this context shares no GL objects with any other context.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture,
                new int[]{EGL14.EGL_NONE}, 0);
    }

    @Override
    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    @Override
    public void swapBuffers() {
        EGL14.eglSwapBuffers(display, surface);
    }

    /**
     * Destroys the window surface and the context and terminates the display.
     */
    public void release() {
        // Unbinds the context before destroying it and the surface. The fields are then set to
        // null, so this renderer cannot be made current again.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
        surface = null;
        context = null;
        display = null;
    }
}
