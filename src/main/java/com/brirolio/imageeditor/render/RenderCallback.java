package com.brirolio.imageeditor.render;

/**
 * Owner of a preview surface; handed to the GL set-up of the surface it renders into.
 */
public interface RenderCallback {
}
