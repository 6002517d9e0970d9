package com.brirolio.imageeditor.layer;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;

import com.brirolio.imageeditor.animation.AnimationType;
import com.brirolio.imageeditor.animation.TextAnimation;
import com.brirolio.imageeditor.drawers.BaseRenderer;
import com.brirolio.imageeditor.drawers.FrameRenderer;
import com.brirolio.imageeditor.ops.EditLayer;
import com.brirolio.imageeditor.utils.TextureManager;

/**
 * A bitmap drawn over the video between its start and end time. Its position (offsetX, offsetY)
 * is the bottom-left corner as a fraction of the canvas, y up; its size is the bitmap size times
 * scale in canvas pixels (width x height, or the view itself when no canvas size is set); it turns
 * by rotation degrees clockwise about its centre. On screen the corners are, in order: 0 delete,
 * 1 edit, 2 rotate/resize handle, 3 flip.
 */
public class Layer extends EditLayer {
    /**
     * Touch distance in pixels within which a corner handle is hit.
     */
    private static final int HANDLE_RADIUS = 40;
    /**
     * Last key handed out, shared by all layers.
     */
    private static long lastKey;

    /**
     * Not copied by copyFields, so a copy keeps its own key.
     */
    protected long key = nextKey();
    protected long startTime;
    protected long endTime;
    protected float offsetX;
    protected float offsetY;
    protected float scale = 1f;
    protected float rotation;
    protected int width;
    protected int height;
    protected int bitmapWidth;
    protected int bitmapHeight;
    protected String text;
    protected String asset;
    protected boolean fromExternal;
    protected int trackIndex;
    protected Boolean flipLock;
    protected TextAnimation animation;

    protected transient Bitmap bitmap;
    /**
     * -1 means no texture has been uploaded yet; render uploads one on demand.
     */
    protected transient int texture = -1;
    protected transient BaseRenderer renderer;

    private static synchronized long nextKey() {
        // Keys strictly increase and are at least the current time in milliseconds. Two layers
        // made in the same millisecond still get different keys.
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis());
        return lastKey;
    }

    /**
     * Copies everything but the key into target, which shares the bitmap.
     */
    public static void copyFields(Layer source, Layer target) {
        target.startTime = source.startTime;
        target.endTime = source.endTime;
        target.offsetX = source.offsetX;
        target.offsetY = source.offsetY;
        target.scale = source.scale;
        target.rotation = source.rotation;
        target.width = source.width;
        target.height = source.height;
        target.bitmapWidth = source.bitmapWidth;
        target.bitmapHeight = source.bitmapHeight;
        target.text = source.text;
        target.asset = source.asset;
        target.fromExternal = source.fromExternal;
        target.trackIndex = source.trackIndex;
        target.flipLock = source.flipLock;
        // A fresh TextAnimation with the same type and duration, so updating one layer's animation
        // leaves the other's unchanged.
        target.animation = source.animation == null ? null
                : new TextAnimation(source.animation.getType(), source.animation.getDuration());
        // The bitmap is shared, but texture and renderer are not copied; the target uploads its
        // own texture on its first render.
        target.bitmap = source.bitmap;
        target.context = source.context;
    }

    public long getKey() {
        return key;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The text a text layer restarts from: blank, or its text without the surrounding spaces.
     */
    public String createEmptyText(boolean blank) {
        // A null text also gives "".
        return blank || text == null ? "" : text.trim();
    }

    public String getStickerPath() {
        return asset;
    }

    public String getImagePath() {
        return asset;
    }

    public boolean isLocalFile() {
        return fromExternal;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setVerticalPosition(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    /**
     * Null while flipping is allowed.
     */
    public Boolean getFlipLock() {
        return flipLock;
    }

    public TextAnimation getAnimation() {
        return animation;
    }

    public void setAnimationType(AnimationType type) {
        // NONE is stored as null, so render skips the animation step.
        animation = type == AnimationType.NONE ? null
                : new TextAnimation(type, TextAnimation.DEFAULT_DURATION);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A null bitmap keeps the old bitmapWidth and bitmapHeight.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
        // Deleting the old texture makes the next render upload the new bitmap.
        if (texture != -1) {
            TextureManager.deleteTexture(texture);
            texture = -1;
        }
    }

    public String describe() {
        return getClass().getSimpleName() + "{key=" + key + ", time=" + startTime + ".." + endTime
                + ", offset=" + offsetX + "," + offsetY + ", scale=" + scale + ", rotation=" + rotation
                + ", text=" + text + ", asset=" + asset + "}";
    }

    /**
     * Centre and half size of the layer in view pixels, y down: {cx, cy, halfWidth, halfHeight}.
     */
    private float[] box(int viewWidth, int viewHeight) {
        // Example: a bitmap 200 wide at scale 1.5 on a 1080-wide canvas, in a 540-wide view, gives
        // 200 * 1.5 * 540 / 1080 / 2 = 75.
        float halfWidth = bitmapWidth * scale * viewWidth / (width > 0 ? width : viewWidth) / 2f;
        float halfHeight = bitmapHeight * scale * viewHeight / (height > 0 ? height : viewHeight) / 2f;
        // offsetY counts up from the bottom, so the top edge is at (1 - offsetY) * viewHeight - 2
        // * halfHeight. With offsetY 0.25, viewHeight 960 and halfHeight 60, cy is 720 - 60 = 660.
        return new float[]{offsetX * viewWidth + halfWidth,
                (1f - offsetY) * viewHeight - halfHeight, halfWidth, halfHeight};
    }

    /**
     * Moves the bottom-left corner so that the centre lands on (cx, cy), in view pixels.
     */
    private void setCentre(float cx, float cy, int viewWidth, int viewHeight) {
        // The half size uses the current scale, so a caller changing scale must set it before
        // calling this.
        float[] b = box(viewWidth, viewHeight);
        offsetX = (cx - b[2]) / viewWidth;
        offsetY = 1f - (cy + b[3]) / viewHeight;
    }

    /**
     * The four corners in view pixels: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left of
     * the unturned layer, turned with it.
     */
    public Point[] getCornerPoints(int viewWidth, int viewHeight) {
        float[] b = box(viewWidth, viewHeight);
        // With y down, a positive angle turns the layer clockwise on screen.
        double angle = Math.toRadians(rotation);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        float[][] corners = {{-b[2], -b[3]}, {b[2], -b[3]}, {b[2], b[3]}, {-b[2], b[3]}};
        Point[] points = new Point[4];
        for (int i = 0; i < 4; i++) {
            float x = corners[i][0];
            float y = corners[i][1];
            points[i] = new Point((int) Math.round(b[0] + x * cos - y * sin),
                    (int) Math.round(b[1] + x * sin + y * cos));
        }
        return points;
    }

    /**
     * 0..3 for a corner handle, 4 inside the layer, -1 outside.
     */
    public int hitTest(Point point, int viewWidth, int viewHeight) {
        Point[] corners = getCornerPoints(viewWidth, viewHeight);
        for (int i = 0; i < corners.length; i++) {
            // Handles are tested before the body, in order 0..3, so a hit inside the layer near a
            // corner counts as the handle. Where handles overlap on a small layer, the lowest
            // index wins.
            if (Math.hypot(point.x - corners[i].x, point.y - corners[i].y) <= HANDLE_RADIUS) {
                return i;
            }
        }
        float[] b = box(viewWidth, viewHeight);
        double angle = Math.toRadians(rotation);
        float dx = point.x - b[0];
        float dy = point.y - b[1];
        // Turns the touch back by -rotation into the unturned layer's frame, where the box test is
        // axis-aligned.
        double x = dx * Math.cos(angle) + dy * Math.sin(angle);
        double y = -dx * Math.sin(angle) + dy * Math.cos(angle);
        return Math.abs(x) <= b[2] && Math.abs(y) <= b[3] ? 4 : -1;
    }

    /**
     * Pinch: scale becomes the given absolute scale about the centre, and the layer turns by the
     * angle between the old finger pair (from1, from2) and the new one (to1, to2).
     */
    public void scaleBy(float scale, int viewWidth, int viewHeight,
                        Point from1, Point from2, Point to1, Point to2) {
        // Centre is taken before scale changes, so the layer grows and shrinks about its old
        // centre.
        float[] b = box(viewWidth, viewHeight);
        double before = Math.atan2(from2.y - from1.y, from2.x - from1.x);
        double after = Math.atan2(to2.y - to1.y, to2.x - to1.x);
        // When the finger pair crosses the negative x axis the difference jumps by 360 degrees,
        // which draws the same angle.
        rotation += (float) Math.toDegrees(after - before);
        this.scale = scale;
        setCentre(b[0], b[1], viewWidth, viewHeight);
    }

    /**
     * Drag of the corner-2 handle to point: the layer turns and scales about its centre so that
     * the handle follows the finger.
     */
    public void moveTo(Point point, int viewWidth, int viewHeight) {
        float[] b = box(viewWidth, viewHeight);
        float dx = point.x - b[0];
        float dy = point.y - b[1];
        // Distance from centre to corner at scale 1. A zero-size bitmap gives 0, and the return
        // avoids dividing by it.
        double handle = Math.hypot(b[2], b[3]) / scale;
        if (handle == 0) {
            return;
        }
        // Example: half sizes 30 and 40 at scale 1 give a handle of 50. A finger 100 pixels from
        // the centre makes the scale 2.
        scale = (float) (Math.hypot(dx, dy) / handle);
        // Subtracts the unturned angle of corner 2 (+halfWidth, +halfHeight), so a finger along
        // that diagonal gives rotation 0.
        rotation = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(b[3], b[2]));
        setCentre(b[0], b[1], viewWidth, viewHeight);
    }

    /**
     * Draws the layer with its animation over the frame while the time is inside its range.
     */
    @Override
    public void render() {
        // The range is inclusive at both ends.
        if (bitmap == null || time < startTime || time > endTime) {
            return;
        }
        if (texture == -1) {
            texture = TextureManager.createTexture(bitmap, -1);
        }
        if (renderer == null) {
            renderer = new FrameRenderer();
        }
        int surfaceWidth = clip.getSurfaceWidth();
        int surfaceHeight = clip.getSurfaceHeight();
        // The input frame is copied into the output texture first, so the layer is blended over
        // the current frame.
        clip.attachTexture(clip.getOutputTextureId());
        renderer.setAlpha(1f);
        renderer.draw(clip.getInputTextureId(), 0, 0, surfaceWidth, surfaceHeight, true,
                1f, 1f, 0f, 0f, 0f);

        float alpha = 1f;
        float scaleX = 1f;
        float scaleY = 1f;
        // Animation rotation is added to the layer's own, not substituted.
        float turn = rotation;
        float[] b = box(surfaceWidth, surfaceHeight);
        if (animation != null) {
            animation.update(time - startTime);
            alpha = animation.getAlpha();
            scaleX = animation.getScaleX();
            scaleY = animation.getScaleY();
            turn += animation.getRotation();
            b[0] += animation.getTranslateX() * surfaceWidth;
            // The box is y down, so a positive translateY moves the layer up.
            b[1] -= animation.getTranslateY() * surfaceHeight;
        }
        // Offscreen rows run top-down like the bitmap, so y down maps straight onto GL rows.
        int side = Math.max(1, (int) Math.ceil(2 * Math.hypot(b[2] * scaleX, b[3] * scaleY)));
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE, ONE_MINUS_SRC_ALPHA blends colour that is already multiplied by its alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.setAlpha(alpha);
        // The scale pair is the layer's share of the square, 60 / 100 = 0.6 and 80 / 100 = 0.8
        // with the numbers above.
        renderer.draw(texture, Math.round(b[0] - side / 2f), Math.round(b[1] - side / 2f), side, side,
                true, 2 * b[2] * scaleX / side, 2 * b[3] * scaleY / side, 0f, 0f, turn);
        // Blending is switched off again, so the next full-frame copy overwrites.
        GLES20.glDisable(GLES20.GL_BLEND);
        clip.swapTextures();
    }
}
