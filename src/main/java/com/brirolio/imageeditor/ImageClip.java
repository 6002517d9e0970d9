/*
 * Image-backed clip that keeps its source file path and reads the image bounds as soon as it is
 * built. Once the surface has a size, it decodes an EXIF-rotated bitmap sized to the surface.
 * applyEffect uploads that bitmap as the clip texture, and onRender drives MediaClip's frame
 * pipeline. When the previous clip's transition overlaps this clip's start, drawFrame also renders
 * this clip into the transition-to texture.
 */
package com.brirolio.imageeditor;

import com.brirolio.imageeditor.ops.EditItem;
import com.brirolio.imageeditor.operation.EffectItem;
import com.brirolio.imageeditor.utils.GsonUtils;
import com.brirolio.imageeditor.utils.TextureManager;
import com.google.gson.Gson;

public class ImageClip extends MediaClip {

    protected String sourcePath;

    public ImageClip() {
        type = "TYPE_IMAGE";
    }

    public ImageClip(String path, long startTime, long endTime) {
        super(startTime, endTime);
        this.sourcePath = path;
        this.type = "TYPE_IMAGE";
        // Reading the bounds here gives imageWidth and imageHeight before any surface exists.
        loadImageSize(path);
    }

    @Override
    public ImageClip clone() {
        // The Gson round trip skips transient fields, so the copy keeps the no-arg defaults
        // (textureId -1, no bitmap, no surface). The context and each operation's back-link must
        // therefore be reattached by hand.
        Gson gson = GsonUtils.getGson();
        String clipJson = gson.toJson(this);
        ImageClip clip = gson.fromJson(clipJson, ImageClip.class);
        clip.setContext(context);
        for (EditItem op : clip.getOperations()) {
            op.setClip(clip);
            op.setContext(context);
            if (op instanceof EffectItem) {
                ((EffectItem) op).prepare();
            }
        }

        if (clip.getTransition() != null) {
            clip.getTransition().setClip(clip);
        }
        return clip;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    @Override
    public void onSurfaceReady(boolean reload) {
        super.onSurfaceReady(reload);

        // A zero surface size is skipped because loadRotatedBitmap divides by the larger surface
        // side when computing the sample size.
        if (surface != null &&
                surface.getSurfaceWidth() != 0 && surface.getSurfaceHeight() != 0) {
            bitmap = loadRotatedBitmap(sourcePath, surface.getSurfaceWidth(),
                    surface.getSurfaceHeight());

            updateLayout(reload);
        }
    }

    @Override
    public void applyEffect() {
        super.applyEffect();

        // The bitmap is uploaded only while no texture exists; deleteTexture sets the id back to
        // -1, which makes the next call upload again.
        if (textureId == -1) {
            textureId = TextureManager.loadTexture(bitmap, -1, true);
            System.gc();
        }

        updateLayout(true);
    }

    @Override
    public void drawFrame(long clipTime) {
        super.drawFrame(clipTime);

        if (isWithinPreviousOverlap(clipTime)) {
            drawTransitionFrame(clipTime);
        }
    }

    @Override
    public void onRender(boolean clear, long clipTime, long durationTime) {
        // The offset is recorded so that setCrop can seek back to startTime + timeOffset.
        this.timeOffset = clipTime;
        renderFrame(clear, clipTime, durationTime);
    }
}
