/*
 * Adds canvas-size setters and a Builder to Layer. Layer uses the canvas width and height to scale
 * the sticker from bitmap pixels to view pixels.
 */
package com.brirolio.imageeditor.layer;

import android.graphics.Bitmap;

/**
 * A sticker picture from the assets or the device, placed on a canvas of the image size.
 */
public class ImageSticker extends Layer {

    /**
     * This is the canvas width in pixels; 0 makes the view width stand in.
     */
    public void setCanvasWidth(int width) {
        setWidth(width);
    }

    public void setCanvasHeight(int height) {
        setHeight(height);
    }

    public static class Builder {
        private final ImageSticker sticker = new ImageSticker();

        public Builder setBitmap(Bitmap bitmap) {
            // This goes through Layer.setBitmap, so bitmapWidth and bitmapHeight come from the
            // bitmap and any existing texture is deleted.
            sticker.setBitmap(bitmap);
            return this;
        }

        public Builder setAsset(String asset) {
            sticker.asset = asset;
            return this;
        }

        public Builder setFromExternal(boolean fromExternal) {
            sticker.fromExternal = fromExternal;
            return this;
        }

        public Builder setPosition(float x, float y) {
            sticker.offsetX = x;
            sticker.offsetY = y;
            return this;
        }

        public Builder setScale(float scale) {
            sticker.scale = scale;
            return this;
        }

        public Builder setTimeRange(long startTime, long endTime) {
            sticker.startTime = startTime;
            sticker.endTime = endTime;
            return this;
        }

        public Builder setRotation(float rotation) {
            sticker.rotation = rotation;
            return this;
        }

        /**
         * Returns the same instance on each call, so later setter calls still change it.
         */
        public ImageSticker build() {
            return sticker;
        }
    }
}
