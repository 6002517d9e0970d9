package com.brirolio.imageeditor;

/**
 * Texture IDs and controls used by a renderer for each frame.
 */
public interface TextureRenderer {
	int getInputTextureId();

	int getOutputTextureId();

	int getSurfaceHeight();

	int getSurfaceWidth();

	int getOutputIndex();

	int getSurfaceIndex();

	int getTemporaryIndex();

	int getTransitionFromIndex();

	void swapTextures();

	int getFrameIndex();

	void attachTexture(int format);

	int getTransitionToIndex();
}
