/*
 * A render target that hands out texture ids and surface and box sizes, and swaps and attaches
 * textures.
 */
package com.brirolio.imageeditor;

public interface TextureRenderer {
	int getInputTextureId();

	int getOutputTextureId();

	int getSurfaceHeight();

	int getSurfaceWidth();

	int getBoxLeft();

	int getBoxWidth();

	int getTransitionToTextureId();

	int getBoxBottom();

	void swapTextures();

	int getBoxHeight();

	void attachTexture(int format);

	int getTransitionFromTextureId();
}
