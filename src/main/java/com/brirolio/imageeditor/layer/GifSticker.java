/*
 * Plays a list of bitmaps as an animated layer. getFrameIndex maps the time since startTime onto a
 * frame, restarting every duration milliseconds, and render swaps that frame into bitmap and its
 * texture before Layer.render draws it. The Builder writes the fields directly; it keeps the frame
 * list as given and makes the first frame the starting bitmap.
 */
package com.brirolio.imageeditor.layer;

import android.graphics.Bitmap;

import com.brirolio.imageeditor.utils.TextureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An animated sticker: its frames share the GIF's duration evenly and repeat over the layer's
 * time range.
 */
public class GifSticker extends ImageSticker {
    private int duration;
    private transient List<Bitmap> frames = new ArrayList<>();

    /**
     * Index of the frame shown elapsed milliseconds after the layer's start.
     */
    int getFrameIndex(long elapsed) {
        // With no duration or no frames this gives frame 0; a zero duration would otherwise divide
        // by zero.
        if (duration <= 0 || frames.isEmpty()) {
            return 0;
        }
        // This evaluates left to right as (elapsed % duration) * size / duration. For example,
        // duration 1000, 4 frames and elapsed 2600 give 600 * 4 / 1000 = 2.
        return (int) (elapsed % duration * frames.size() / duration);
    }

    @Override
    public void render() {
        if (frames != null && !frames.isEmpty() && time >= startTime && time <= endTime) {
            Bitmap frame = frames.get(getFrameIndex(time - startTime));
            // The texture is rebuilt only when the frame changes. The field is set directly, not
            // through setBitmap, so bitmapWidth and bitmapHeight keep the builder's values.
            if (frame != bitmap) {
                bitmap = frame;
                texture = TextureManager.createTexture(frame, texture);
            }
        }
        super.render();
    }

    public static class Builder {
        private final GifSticker sticker = new GifSticker();

        public Builder setBitmaps(List<Bitmap> bitmaps) {
            sticker.frames = bitmaps;
            if (!bitmaps.isEmpty()) {
                sticker.bitmap = bitmaps.get(0);
            }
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

        public Builder setWidth(int width) {
            // Sets bitmapWidth, the layout size, not the canvas width.
            sticker.bitmapWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            sticker.bitmapHeight = height;
            return this;
        }

        public Builder setDuration(int duration) {
            sticker.duration = duration;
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
         * Returns the same instance on every call.
         */
        public GifSticker build() {
            return sticker;
        }
    }
}
