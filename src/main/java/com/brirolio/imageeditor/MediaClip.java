/*
 * Holds one timeline clip's timing, crop, layout box, rotation, background effect and ordered edit
 * operations, and draws it with OpenGL ES 2.0 onto a RenderTarget. Subclasses supply the bitmap
 * and texture through onSurfaceReady and applyEffect, and drive drawing through onRender.
 * renderFrame clears the input and output textures, lays out the box, draws the background effect
 * and then the rotated image into each, lets every operation render over the full surface, then
 * mixes in the transition to the next clip. Neighbouring clips are found by identity in the
 * EditorManager clip list. Transient fields are not serialized by Gson and are recreated lazily or
 * reassigned.
 */
package com.brirolio.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;

import com.brirolio.imageeditor.drawers.BaseRenderer;
import com.brirolio.imageeditor.drawers.FrameRenderer;
import com.brirolio.imageeditor.drawers.VideoRenderer;
import com.brirolio.imageeditor.effect.timed.TimedEffect;
import com.brirolio.imageeditor.ops.BlurFilter;
import com.brirolio.imageeditor.ops.EditItem;
import com.brirolio.imageeditor.ops.EditLayer;
import com.brirolio.imageeditor.ops.RotationState;
import com.brirolio.imageeditor.operation.TransitionOperation;
import com.brirolio.imageeditor.transitions.TransitionEffect;
import com.brirolio.imageeditor.utils.BitmapUtils;
import com.brirolio.imageeditor.utils.GeometryUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.brirolio.imageeditor.utils.TextureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of an image/video clip in the editor.
 */

public class MediaClip implements TextureRenderer {
    private static final String TAG = "s0";

    /**
     * Applied edits in the order they were added; undo removes the last one, and updateOperations
     * renders them in list order, so later edits draw over earlier ones.
     */
    protected final List<EditItem> operations = new ArrayList<>();
    /**
     * Edits removed by undo, with the most recent last; redo takes from the end, and addOperation
     * clears the list. Being transient, it is lost when a clip is serialized or cloned.
     */
    protected final transient List<EditItem> undoneOperations = new ArrayList<>();
    /**
     * Bounds on the editor timeline. duration is derived from them only in the two-argument
     * constructor, so setStartTime and setEndTime leave it unchanged.
     */
    protected long startTime;
    protected long endTime;
    // Total duration of the clip.
    protected long duration;

    // The time of the operation, base on the start time of clip.
    protected long timeOffset;

    /**
     * Transition into the next clip. It runs during the last transitionDuration before endTime,
     * and the next clip uses this duration to find its own overlap window.
     */
    protected TransitionEffect transition;
    protected long transitionDuration;

    /**
     * Layout box in surface pixels with y pointing up, so top is greater than bottom. updateLayout
     * sets it; updateOperations and drawTransition widen it to the full surface for a while and
     * then restore it.
     */
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;
    /**
     * Picks the renderer in initRenderers: "TYPE_IMAGE" gives a FrameRenderer, "TYPE_VIDEO" gives
     * a VideoRenderer, and any other value leaves renderer null.
     */
    protected String type;
    /**
     * Fractions trimmed from each side. Kept width is imageWidth * (1 - cropLeft - cropRight), so
     * 1000 px with 0.25 and 0.25 keeps 500 px.
     */
    protected float cropLeft;
    protected float cropTop;
    protected float cropRight;
    protected float cropBottom;

    /**
     * Pan and zoom feed glScissor. Because renderFrame and drawTransitionFrame call
     * updateLayout(true) just before glScissor, they are 0 and 1 there, and the scissor covers the
     * full surface from the origin.
     */
    protected float panX;
    protected float panY;
    protected float zoomX = 1;
    protected float zoomY = 1;

    /**
     * Passed to the renderer draw calls; drawBlur also multiplies the scale by renderScale.
     */
    protected float scaleX = 1;
    protected float scaleY = 1;
    protected float offsetX;
    protected float offsetY;

    /**
     * Set by setCrop. Each frame it chooses between renderer.setCrop and renderer.resetCrop.
     */
    protected boolean transformed;

    /**
     * Degrees; setRotation keeps it within 1..360 for inputs from -359 to 719. A value of 90 or
     * 270 swaps the surface axes in updateLayout and the box axes in drawRotated.
     */
    protected int rotation = 0;
    /**
     * Toggled between 0 and 180 by flip, and pushed to rotationState on every updateOperations
     * call.
     */
    protected int flipAngle = 0;
    protected transient RotationState rotationState;

    /**
     * Decoded source image; releaseBitmap recycles it and sets it to null.
     */
    protected transient Bitmap bitmap;
    /**
     * -1 means no GL texture exists; deleteTexture frees the texture and restores -1.
     */
    protected transient int textureId = -1;
    protected transient RenderTarget surface;
    protected transient Context context;
    /**
     * Parameters of the GRADIENT, IMAGE and COLOUR effects are kept so that applyEffect can
     * rebuild the effect texture when effectTexture is -1, for example after cloning.
     */
    protected int gradientStart;
    protected int gradientEnd;
    protected String imagePath;

    protected transient BlurFilter blurFilter;

    /**
     * Used only by drawBlur, so the blurred background is drawn over the whole surface at 1.5
     * times the clip scale.
     */
    protected float renderScale = 1.5f;
    /**
     * EXIF rotation recorded by loadRotatedBitmap. getRatioText and loadImageBitmap read it.
     */
    protected int bitmapRotation = 0;
    /**
     * loadImageSize stores the raw decoded bounds. loadRotatedBitmap stores the displayed size,
     * swapping width and height for a 90 or 270 degree EXIF rotation.
     */
    protected int imageWidth;
    protected int imageHeight;
    protected String aspectRatio = "0:0";
    /**
     * Only ever cleared, by drawTransition when the time is outside the transition window.
     */
    protected boolean invalidated = false;

    /**
     * renderer draws the clip texture, effectRenderer draws the background effect texture, and
     * transitionRenderer copies full-surface textures for transitions and finishRender.
     */
    protected transient BaseRenderer renderer;
    protected transient FrameRenderer effectRenderer;
    protected transient BaseRenderer transitionRenderer;

    protected int colour;

    /**
     * Chooses which background drawEffect paints and which texture applyEffect rebuilds.
     */
    protected EffectType effectType = EffectType.BLUR;

    protected int blurRadius = 1;
    /**
     * The initial sigma comes from GeometryUtils.interpolateRounded. applyBlur replaces both
     * radius and sigma, and drawBlur pushes the sigma to blurFilter every frame.
     */
    protected float blurSigma = GeometryUtils.interpolateRounded(1,
            -1.0f, 5.0f,
            0.0f, 6.0f);
    /**
     * Background effect texture; -1 means none. applyEffect rebuilds the texture only while this
     * is -1.
     */
    protected transient int effectTexture = -1;

    /**
     * Empty constructor for deserializer.
     */
    public MediaClip() {

    }

    /**
     * Default constructor. Accepts start and end times.
     *
     * @param startTime the start time of the clip
     * @param endTime   the end time of the clip
     */
    public MediaClip(long startTime, long endTime) {
        // duration is computed once here, so a clip from 2000 to 5000 gets 3000. Only this
        // constructor calls initBlur; deserialized clips get their blur filter lazily in drawBlur.
        this.startTime = startTime;
        this.endTime = endTime;
        duration = endTime - startTime;

        initBlur();
    }

    /**
     * Returns the rotation of the source bitmap, in degrees.
     *
     */
    public int getBitmapRotation() {
        return bitmapRotation;
    }

    /**
     * Sets the clip end time.
     *
     * @param endTime the clip end time
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    /**
     * Sets the bottom coordinate of the clip.
     *
     * @param bottom the clip bottom index
     */
    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public float getBlurSigma() {
        return blurSigma;
    }

    /**
     * Sets the left coordinate of the clip.
     *
     * @param left the clip left index
     */
    public void setLeft(int left) {
        this.left = left;
    }

    /**
     * Returns the index of the clip in the clip list.
     *
     * @return the clip index
     */
    public int getIndex() {
        // Searches the EditorManager list linearly, comparing by reference, so a clone with equal
        // content is not matched. Returns -1 when this clip is not in the list. getNextClip and
        // getPreviousClip repeat this search on every call.
        for (int i = 0; i < EditorManager.getInstance().getClips().size(); i++) {
            if (EditorManager.getInstance().getClip(i) == this &&
                    i <= EditorManager.getInstance().getClips().size() - 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the right coordinate of the clip.
     *
     * @param right the clip right index
     */
    public void setRight(int right) {
        this.right = right;
    }

    /**
     * Returns the time offset of the clip.
     *
     * @return the clip time offset
     */
    public long getTimeOffset() {
        return this.timeOffset;
    }

    /**
     * Assigns the edit surface the clip should draw to.
     *
     * @param surface the edit surface to attach to
     */
    public void setSurface(RenderTarget surface) {
        this.surface = surface;
    }


    public String getAspectRatio() {
        return this.aspectRatio;
    }

    /**
     * Sets the top coordinate of the clip.
     *
     * @param top the clip top index
     */
    public void setTop(int top) {
        this.top = top;
    }

    public long getDuration() {
        return this.duration;
    }

    /**
     * Sets the clip rotation (in degrees), and optionally refreshes the layout.
     *
     * @param rotation the clip rotation (degrees)
     * @param refresh  true to refresh the layout
     */
    public void setRotation(int rotation, boolean refresh) {
        // Normalization is a single pass each way: 450 becomes 90, -90 becomes 270, 0 becomes 360
        // and 720 becomes 360. updateLayout(false) keeps the pan and zoom, needs a non-null
        // surface, and refresh re-renders at the current time.
        this.rotation = rotation;

        if (this.rotation >= 360) {
            this.rotation -= 360;
        }
        if (this.rotation <= 0) {
            this.rotation += 360;
        }

        updateLayout(false);

        if (refresh) {
            EditorManager.getInstance().renderAt(EditorManager.getInstance().getCurrentTime());
        }
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Sets the clip start time.
     *
     * @param startTime the clip start time
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public TransitionOperation getFilterOperation() {
        // Returns the first TransitionOperation among the edits, or null when there is none.
        for (EditItem op : getOperations()) {
            if (op instanceof TransitionOperation) {
                return (TransitionOperation) op;
            }
        }

        return null;
    }

    void attachTransition(TransitionEffect transition, long duration) {
        this.transition = transition;
        this.transitionDuration = duration;
        // The transition gets a back-link to the clip it belongs to; transition must not be null.
        transition.setClip(this);
    }

    public RotationState getRotationState() {
        return rotationState;
    }

    boolean undo() {
        // The return value tells whether edits remain, not whether anything was undone. With an
        // empty list it logs an error and returns false.
        if (operations.size() > 0) {
            undoneOperations.add(operations.get(operations.size() - 1));
            operations.remove(operations.size() - 1);
        } else {
            Logger.error(TAG, "Can not undo.");
        }

        return !operations.isEmpty();
    }

    /**
     * Returns the next clip in the clip list.
     *
     * @return the next clip in the clip list
     */
    public MediaClip getNextClip() {
        int clipIndex = getIndex();
        // The last clip in the list gets null.
        if (clipIndex < EditorManager.getInstance().getClips().size() - 1) {
            return EditorManager.getInstance().getClip(clipIndex + 1);
        } else {
            return null;
        }
    }

    void onOperationRemoved(EditItem op) {

    }

    public List<EditItem> getOperations() {
        return operations;
    }

    protected void loadImageSize(String sourcePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so no pixels are allocated. The sizes are the
        // raw file dimensions, without EXIF rotation.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(sourcePath, options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
    }

    public float getCropBottom() {
        return cropBottom;
    }

    public float getCropLeft() {
        return cropLeft;
    }

    public float getCropRight() {
        return cropRight;
    }

    public float getCropTop() {
        return cropTop;
    }

    /**
     * Returns the previous clip in the clip list.
     *
     * @return the previous clip in the clip list
     */
    public MediaClip getPreviousClip() {
        int clipIndex = getIndex();
        // The first clip, and a clip not found in the list (index -1), both get null.
        if (clipIndex > 0) {
            return EditorManager.getInstance().getClip(clipIndex - 1);
        } else {
            return null;
        }
    }

    public int getFlipAngle() {
        return flipAngle;
    }

    public int getRotation() {
        return rotation;
    }

    public long getStartTime() {
        return startTime;
    }

    public TransitionEffect getTransition() {
        return transition;
    }

    public long getTransitionDuration() {
        return transitionDuration;
    }

    public String getType() {
        return type;
    }

    public void initBlur() {
        // Builds a Gaussian filter with 3 iterations and links it to this clip so that it renders
        // against this clip's surface.
        BlurFilter.Builder builder = new BlurFilter.Builder();
        builder.setType(BlurFilter.GAUSSIAN);
        blurFilter = builder.build();
        blurFilter.setIterations(3);
        blurFilter.setSigma(blurSigma);
        blurFilter.setClip(this);
    }

    public void initRenderers() {
        // Each renderer is created only while it is null, so repeated calls keep the existing
        // instances.
        if (transitionRenderer == null) {
            transitionRenderer = new FrameRenderer();
        }

        if (renderer == null) {
            switch (type) {
                case "TYPE_IMAGE":
                    renderer = new FrameRenderer();
                    break;
                case "TYPE_VIDEO":
                    renderer = new VideoRenderer();
                    break;
                default:
                    break;
            }
        }

        if (effectRenderer == null) {
            effectRenderer = new FrameRenderer();
        }
    }

    public void ensureRotationState() {
        // Created lazily, with flip as the caller here; updateOperations skips the rotation step
        // while this is still null.
        if (rotationState == null) {
            rotationState = new RotationState.Builder().build();
            rotationState.setClip(this);
        }
    }

    @Override
    public int getBoxHeight() {
        // Subtracting bottom from top gives a positive height because the box uses GL's upward y
        // axis.
        return top - bottom;
    }

    protected boolean isWithinPreviousOverlap(long clipTime) {
        MediaClip prev = getPreviousClip();
        if (prev == null) {
            return false;
        }

        // The window is inclusive. With a previous transition of 500 and startTime 4000, it runs
        // from 3500 to 4000.
        return clipTime >= startTime - prev.getTransitionDuration() &&
                clipTime <= startTime;
    }

    @Override
    public void swapTextures() {
        surface.reset();
    }

    protected boolean isInTransitionRange(long clipTime) {
        // The window is inclusive. With endTime 5000 and transitionDuration 1000, times from 4000
        // to 5000 match.
        return (transition != null) &&
                clipTime <= endTime &&
                clipTime >= endTime - transitionDuration;
    }

    @Override
    public void attachTexture(int textureId) {
        surface.bindTexture(textureId);
    }

    protected Bitmap loadRotatedBitmap(String sourcePath, int newWidth, int newHeight) {
        int rotation = BitmapUtils.readExifRotation(sourcePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(sourcePath, options);

        // For 90 or 270 degree EXIF rotations the width and height are swapped, so the stored size
        // matches the upright image.
        if (rotation == 0 || rotation == 180) {
            this.imageWidth = options.outWidth;
            this.imageHeight = options.outHeight;
        } else {
            this.imageWidth = options.outHeight;
            this.imageHeight = options.outWidth;
        }

        this.bitmapRotation = rotation;

        options.inJustDecodeBounds = false;
        // The sample size is the integer quotient of the longest source side over the longest
        // target side: 4000x3000 onto 1080x1920 gives 4000 / 1920 = 2. BitmapFactory rounds it
        // down to a power of two.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) /
                Math.max(newWidth, newHeight);
        Bitmap result = BitmapFactory.decodeFile(sourcePath, options);
        // If decoding fails, a blank bitmap of the target size is used so that callers always get
        // a bitmap.
        if (result == null) {
            result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }

        // Ensure EXIF is applied to the bitmap.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                    result.getHeight(), matrix, true);
        }

        return result;
    }

    @Override
    public int getBoxBottom() {
        return bottom;
    }

    public void onSurfaceReady(boolean reload) {

    }

    @Override
    public int getTransitionFromTextureId() {
        return surface.getTransitionFromTextureId();
    }

    protected Bitmap loadImageBitmap(String sourcePath, int newWidth, int newHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(sourcePath, options);

        options.inJustDecodeBounds = false;
        // Same sampling rule as loadRotatedBitmap, but the EXIF data of this path is not read. The
        // rotation applied is the negative of this clip's own bitmapRotation.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) /
                Math.max(newWidth, newHeight);
        Bitmap result = BitmapFactory.decodeFile(sourcePath, options);
        if (result == null) {
            result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }

        // Rotate back by the source bitmap rotation.
        if (bitmapRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-bitmapRotation);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                    result.getHeight(), matrix, true);
        }
        return result;
    }

    @Override
    public int getTransitionToTextureId() {
        return surface.getTransitionToTextureId();
    }

    public void applyEffect() {
        // Renderers are made first because the effect textures are drawn with them. A texture is
        // rebuilt from the stored parameters only when none exists; BLUR needs no texture.
        initRenderers();

        if (effectTexture == -1) {
            switch (effectType) {
                case BLUR:
                    break;
                case COLOUR:
                    applyColour(colour);
                    break;
                case IMAGE:
                    applyImage(imagePath);
                    break;
                case GRADIENT:
                    applyGradient(gradientStart, gradientEnd);
                    break;
            }
        }

    }

    @Override
    public int getBoxWidth() {
        return right - left;
    }

    protected void drawFrame(long clipTime) {

    }

    @Override
    public int getInputTextureId() {
        return surface.getInputTextureId();
    }

    @Override
    public int getOutputTextureId() {
        return surface.getOutputTextureId();
    }

    @Override
    public int getSurfaceHeight() {
        return surface.getSurfaceHeight();
    }

    @Override
    public int getSurfaceWidth() {
        return surface.getSurfaceWidth();
    }

    @Override
    public int getBoxLeft() {
        return left;
    }

    boolean redo() {
        if (undoneOperations.size() > 0) {
            // Moves the most recently undone edit back onto operations. The return value tells
            // whether more redo steps remain.
            operations.add(undoneOperations.get(undoneOperations.size() - 1));
            undoneOperations.remove(undoneOperations.size() - 1);
        } else {
            Logger.error(TAG, "Can not redo.");
        }

        return !undoneOperations.isEmpty();
    }

    void addOperation(EditItem op) {
        // The clip is linked before the edit is added. Any new edit wipes the redo list.
        op.setClip(this);
        operations.add(op);
        undoneOperations.clear();
    }

    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    protected void updateLayout(boolean reset) {
        // The crop shrinks the image first. For 90 or 270 degrees the surface axes are swapped, so
        // the fit is computed in the rotated frame that drawRotated uses.
        int w = (int) (imageWidth * (1.0f - cropLeft - cropRight));
        int h = (int) (imageHeight * (1.0f - cropTop - cropBottom));

        int surfaceWidth;
        int surfaceHeight;
        if (rotation == 90 || rotation == 270) {
            surfaceWidth = surface.getSurfaceHeight();
            surfaceHeight = surface.getSurfaceWidth();
        } else {
            surfaceWidth = surface.getSurfaceWidth();
            surfaceHeight = surface.getSurfaceHeight();
        }
        GeometryUtils.Size newSize = GeometryUtils.fitSize(
                new GeometryUtils.Size(w, h), new GeometryUtils.Size(surfaceWidth, surfaceHeight));
        w = newSize.width;
        h = newSize.height;

        // Centres the fitted size. If fitSize gives 1080x864 on a 1080x1920 surface, the result is
        // left 0, right 1080, bottom 528 and top 1392.
        left = (surfaceWidth - w) / 2;
        top = (surfaceHeight + h) / 2;
        right = (surfaceWidth + w) / 2;
        bottom = (surfaceHeight - h) / 2;

        if (reset) {
            panX = 0f;
            panY = 0f;
            zoomX = 1f;
            zoomY = 1f;
        }
    }

    public void deleteTexture() {
        if (textureId != -1) {
            int[] textures = {textureId};
            // A GL call, so it must run on the thread that holds the GL context.
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
    }

    protected void clearFrame() {
        // Clears the currently bound target to transparent black.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT |
                GLES20.GL_DEPTH_BUFFER_BIT);
    }

    void removeOperation(EditItem op) {
        operations.remove(op);
    }

    public void setCrop(float left, float top, float right, float bottom) {
        Logger.debug(TAG, "mBitmapRotatedDegree " + bitmapRotation);

        cropLeft = left;
        cropTop = top;
        cropRight = right;
        cropBottom = bottom;
        transformed = true;

        // renderer must already exist (initRenderers or applyEffect), and surface must be set for
        // updateLayout. The seek re-renders the frame at startTime + timeOffset so the new crop is
        // shown.
        renderer.setCrop(cropLeft, cropTop, cropRight, cropBottom);
        updateLayout(true);
        EditorManager.getInstance().seekTo(getTimeOffset() + startTime, true);

    }

    void removeOperations(List<EditItem> opsToRemove) {
        // removeAll drops every occurrence of each listed edit and does not touch the redo list.
        operations.removeAll(opsToRemove);
    }

    protected void drawEffect(boolean clearFrame) {
        // BLUR draws a blurred copy of the clip itself. The other types draw the prepared effect
        // texture, and draw nothing while that texture is -1.
        switch (effectType) {
            case BLUR:
                drawBlur(clearFrame);
                break;
            case COLOUR:
            case IMAGE:
            case GRADIENT:
                drawEffectTexture(clearFrame);
                break;
        }
    }

    void clearTransition() {
        transition = null;
    }

    protected void drawRotated(boolean clearFrame) {
        // A box computed in swapped axes needs its x and y, and its width and height, swapped back
        // before drawing.
        if (rotation == 90 || rotation == 270) {
            renderer.draw(textureId, bottom, left, getBoxHeight(),
                    getBoxWidth(), clearFrame, scaleX, scaleY,
                    offsetX, offsetY, rotation);
        } else {
            renderer.draw(textureId, left, bottom, getBoxWidth(),
                    getBoxHeight(), clearFrame, scaleX, scaleY,
                    offsetX, offsetY, rotation);
        }
    }

    public void onRender(boolean clear, long time, long duration) {

    }

    protected void drawBlur(boolean clearFrame) {
        // The clip texture is drawn over the whole surface at renderScale, then blurred. Setting
        // the sigma each frame makes a change from applyBlur visible on the next frame.
        renderer.draw(textureId, 0, 0,
                getSurfaceWidth(), getSurfaceHeight(), clearFrame,
                scaleX * renderScale, scaleY * renderScale, offsetX,
                offsetY, rotation);

        if (blurFilter == null) {
            initBlur();
        }
        blurFilter.setSigma(blurSigma);
        blurFilter.render();
    }

    protected void drawInputWith(BaseRenderer renderer, boolean swap) {
        // Copies the current input texture over the full surface with no scale, offset or
        // rotation. The swap argument goes into the renderer's clear flag.
        renderer.draw(surface.getInputTextureId(), 0, 0, surface.getSurfaceWidth(),
                surface.getSurfaceHeight(), swap, 1f, 1f, 0f, 0f, 0);
    }

    protected void drawEffectTexture(boolean clearFrame) {
        if (effectTexture != -1) {
            effectRenderer.draw(effectTexture, 0, 0, getSurfaceWidth(),
                    getSurfaceHeight(), clearFrame, scaleX, scaleY, offsetX,
                    offsetY, rotation);
        }
    }

    public void finishRender(boolean swap) {
        // The scissor test left on by renderFrame is turned off first. The input texture is then
        // copied to the default framebuffer, and the buffers are swapped only on request.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        surface.bindDefaultFrameBuffer();
        clearFrame();
        drawInputWith(transitionRenderer, false);

        if (swap) {
            surface.swapBuffers();
        }
    }



    protected void updateOperations(long time) {
        // The flip is applied before the edits so that they draw over the flipped image.
        if (rotationState != null) {
            rotationState.setAngle(flipAngle);
            rotationState.render();
        }

        for (int i = 0; i < operations.size(); i++) {
            EditItem op = operations.get(i);
            if (op instanceof EditLayer) {
                EditLayer frame = (EditLayer) op;
                frame.setTime(time);
            } else if (op instanceof TimedEffect) {
                TimedEffect effect = (TimedEffect) op;
                effect.setTime(time);
                effect.setStartTime(startTime);
                effect.setEndTime(endTime);
            }

            // Each edit renders against a full-surface box, and the layout box is restored after
            // each one.
            int left = this.left;
            int right = this.right;
            int top = this.top;
            int bottom = this.bottom;

            this.left = 0;
            this.right = getSurfaceWidth();
            this.top = getSurfaceHeight();
            this.bottom = 0;
            // One operation may be shared by several clips (layers, apply to all): it draws on this one.
            op.setClip(this);
            op.render();

            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    protected void renderFrame(boolean clear, long clipTime, long duration) {
        // Nothing can be drawn before setSurface has been called.
        if (surface == null) {
            return;
        }

        if (renderer == null) {
            initRenderers();
        }

        if (transformed) {
            renderer.setCrop(cropLeft, cropTop, cropRight, cropBottom);
        } else {
            renderer.resetCrop();
        }


        surface.beginFrame();

        // The input and output textures are cleared, then both receive the same background and
        // image. Edits and the transition then work on them.
        surface.bindTexture(surface.getInputTextureId());
        clearFrame();
        surface.bindTexture(surface.getOutputTextureId());
        clearFrame();
        updateLayout(true);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor((int) (panX * getBoxWidth()),
                (int) (panY * getBoxHeight()),
                (int) (zoomX * getSurfaceWidth()),
                (int) (zoomY * getSurfaceHeight()));
        surface.bindTexture(surface.getInputTextureId());
        drawEffect(true);
        drawRotated(true);
        surface.bindTexture(surface.getOutputTextureId());
        drawEffect(true);
        drawRotated(true);
        // The duration argument, not clipTime, is passed to the edits as their time.
        updateOperations(duration);
        drawTransition(clipTime, duration);
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    protected void drawTransition(long clipTime, long durationTime) {
        // With one clip there is no next clip to blend with.
        if (EditorManager.getInstance().getClips().size() <= 1) {
            return;
        }

        if (isInTransitionRange(durationTime)) {
            MediaClip nextClip = getNextClip();
            if (nextClip == null) {
                return;
            }

            int left = this.left;
            int right = this.right;
            int top = this.top;
            int bottom = this.bottom;

            this.left = 0;
            this.right = getSurfaceWidth();
            this.top = getSurfaceHeight();
            this.bottom = 0;
            // The current input is copied into the transition-from texture. The next clip then
            // renders itself into the transition-to texture through its drawFrame override.
            beginTransition(durationTime);
            nextClip.drawFrame(durationTime);

            // Set up transparency.
            GLES20.glEnable(GLES20.GL_BLEND);
            // Colour is blended over using source alpha, while the alpha channels are added.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA,
                    GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);

                if (transition != null) {
                    if (clipTime >= duration - transitionDuration) {
                        // Progress runs from 0 to 1 across the final transitionDuration of the
                        // duration field. With duration 5000, transitionDuration 1000 and clipTime
                        // 4500, it is 1 - 500/1000 = 0.5.
                        float transitionPosition = 1.0f - (duration - clipTime) * 1.0f / transitionDuration;
                        transition.setProgress(transitionPosition);
                        transition.render();
                    }
                }

            GLES20.glDisable(GLES20.GL_BLEND);
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        } else {
            invalidated = false;
        }
    }

    protected void beginTransition(long clipTime) {
        // Snapshots the current input texture into the transition-from texture.
        surface.bindTexture(surface.getTransitionFromTextureId());
        drawInputWith(transitionRenderer, true);
    }

    public void flip() {
        ensureRotationState();

        // Any non-zero angle resets to 0, so repeated calls alternate between 0 and 180.
        if (flipAngle == 0) {
            flipAngle = 180;
        } else {
            flipAngle = 0;
        }

        rotationState.setAngle(flipAngle);
    }

    protected void drawTransitionFrame(long clipTime) {
        // Renders this clip as the incoming side of the previous clip's transition.
        if (transformed) {
            renderer.setCrop(cropLeft, cropTop, cropRight, cropBottom);
        } else {
            renderer.resetCrop();
        }

        surface.beginFrame();

        surface.bindTexture(surface.getInputTextureId());
        clearFrame();
        updateLayout(true);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor((int) (panX * getBoxWidth()),
                (int) (panY * getBoxHeight()),
                (int) (zoomX * getSurfaceWidth()),
                (int) (zoomY * getSurfaceHeight()));
        surface.bindTexture(surface.getInputTextureId());
        drawEffect(true);
        drawRotated(true);
        updateOperations(clipTime);

        // The finished input texture is copied offscreen into the transition-to texture for the
        // previous clip's transition to read.
        int textureId = surface.getInputTextureId();
        surface.bindTexture(surface.getTransitionToTextureId());
        surface.beginOffscreen();
        clearFrame();
        transitionRenderer.draw(textureId, 0, 0,
                surface.getSurfaceWidth(), surface.getSurfaceHeight(), true, 1f,
                1f, 0f, 0f, 0f);
        surface.endOffscreen();
    }

    public String getRatioText() {
        // imageWidth and imageHeight are already swapped by loadRotatedBitmap. A 4000x3000 file
        // with EXIF 90 is stored as 3000x4000, so this returns "4000:3000".
        if (bitmapRotation == 90 || bitmapRotation == 270) {
            return imageHeight + ":" + imageWidth;
        } else {
            return imageWidth + ":" + imageHeight;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getColour() {
        return colour;
    }

    public void applyBlur(int radius, float sigma) {
        // The effect texture is freed and marked -1, so a later switch to another effect through
        // applyEffect creates a new one.
        if (effectTexture != -1) {
            TextureManager.deleteTexture(effectTexture);
            effectTexture = -1;
        }

        effectType = EffectType.BLUR;
        blurRadius = radius;
        blurSigma = sigma;
    }

    public int getGradientStart() {
        return gradientStart;
    }

    public void applyColour(int colour) {
        // The old texture is freed before a new one is built from a solid-colour bitmap.
        if (effectTexture != -1) {
            TextureManager.deleteTexture(effectTexture);
        }

        effectType = EffectType.COLOUR;
        this.colour = colour;
        effectTexture = TextureManager.createTexture(BitmapUtils.createColourBitmap(colour), -1);
    }

    public int getGradientEnd() {
        return gradientEnd;
    }

    public void applyGradient(int startColour, int endColour) {
        // The old texture is freed before a new one is built from a bitmap running from the start
        // colour to the end colour.
        if (effectTexture != -1) {
            TextureManager.deleteTexture(effectTexture);
        }

        effectType = EffectType.GRADIENT;
        this.gradientStart = startColour;
        this.gradientEnd = endColour;
        effectTexture = TextureManager.createTexture(BitmapUtils.createGradientBitmap(startColour, endColour), -1);
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Badge drawn over the clip's thumbnails; a clip has none.
     */
    public Decoration getDecoration() {
        return null;
    }

    public interface Decoration {
        /**
         * Builds the badge drawable using the given context.
         */
        Drawable render(Context context);
    }

    public void applyImage(String path) {
        // The image is sampled to the surface size, so surface must be set before this is called.
        if (effectTexture != -1) {
            TextureManager.deleteTexture(effectTexture);
        }

        effectType = EffectType.IMAGE;
        imagePath = path;
        this.effectTexture = TextureManager.createTexture(loadImageBitmap(path,
                getSurfaceWidth(), getSurfaceHeight()), -1);
    }

    public EffectType getEffectType() {
        return effectType;
    }
}
