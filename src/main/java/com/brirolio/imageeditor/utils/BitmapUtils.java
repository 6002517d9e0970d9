package com.brirolio.imageeditor.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.ImageClip;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.VideoClip;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    /**
     * Side of the gradient bitmap; the texture is stretched over the surface.
     */
    private static final int GRADIENT_SIZE = 256;
    /**
     * Colour of a thumbnail slot whose frame is not loaded yet.
     */
    private static final int PLACEHOLDER_COLOUR = 0xFF333333;

    /**
     * Receives one thumbnail: the clip's group index and the slot inside the group.
     */
    public interface ThumbnailCallback {
        void onThumbnail(Bitmap bitmap, int index, int position);
    }

    /**
     * EXIF orientation of an image file in degrees: 0, 90, 180 or 270.
     */
    public static int readExifRotation(String path) {
        // An unreadable file counts as unrotated, as do flipped and transposed orientations, which
        // fall to the default.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.error(TAG, "Can not read exif of " + path + ": " + e.getMessage());
            return 0;
        }
    }

    public static Bitmap createColourBitmap(int colour) {
        // A single pixel is enough for a flat colour.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /**
     * A top-to-bottom gradient from start to end.
     */
    public static Bitmap createGradientBitmap(int start, int end) {
        Bitmap bitmap = Bitmap.createBitmap(GRADIENT_SIZE, GRADIENT_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The gradient runs along y only; CLAMP holds the end colours at the edges.
        paint.setShader(new LinearGradient(0, 0, 0, GRADIENT_SIZE, start, end, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawRect(0, 0, GRADIENT_SIZE, GRADIENT_SIZE, paint);
        return bitmap;
    }

    /**
     * The frame at timeMs (at most durationMs), fitted in width x height; a bitmap of that size
     * filled with colour when the source gives no frame.
     */
    public static Bitmap extractVideoFrame(MediaMetadataRetriever retriever, long timeMs, long durationMs,
                                           boolean exact, int width, int height, int colour) {
        // A duration of zero or less leaves the time unclamped; milliseconds become the
        // microseconds the retriever takes.
        long time = durationMs > 0 ? Math.min(timeMs, durationMs) : timeMs;
        Bitmap frame = retriever.getFrameAtTime(time * 1000,
                exact ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null) {
            // The blank fills all of width x height, while a fitted frame may be smaller on one
            // side.
            Bitmap blank = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blank.eraseColor(colour);
            return blank;
        }
        // The retriever's frame is owned here, so it is recycled once scaled.
        return fitFrame(null, frame, width, height, true);
    }

    /**
     * Scales a frame to fit in width x height, keeping its proportions; recycles the source when
     * asked and a new bitmap was made. The video path names the frame's source.
     */
    public static Bitmap fitFrame(String videoPath, Bitmap frame, int width, int height, boolean recycle) {
        if (frame == null) {
            return null;
        }
        // 1920x1080 into 200x200 takes scale 0.104 from the width, giving 200x113; max(1) stops a
        // thin side rounding to zero.
        float scale = Math.min(width * 1f / frame.getWidth(), height * 1f / frame.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                Math.max(1, Math.round(frame.getHeight() * scale)), true);
        // createScaledBitmap may hand back the source itself, and recycling it then would free the
        // result.
        if (recycle && scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    /**
     * Milliseconds of timeline covered by one thumbnail: one second for timelines up to 30 s,
     * then one more second per further 30 s, so long projects keep a short strip.
     */
    public static long getThumbnailIntervalMillis(long durationMs) {
        // Integer division: 29 s gives 1000 ms, 30 s gives 2000, 95 s gives 4000.
        return (durationMs / 30000 + 1) * 1000;
    }

    /**
     * Placeholder thumbnails for one clip, one per thumbnail interval of its duration.
     */
    public static List<Bitmap> buildThumbnailList(MediaClip clip, EditorManager config, int width, int height) {
        List<Bitmap> list = new ArrayList<>();
        // Same count as generateThumbnails, so every published slot has a placeholder to replace.
        int count = getThumbnailCount(clip, config);
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PLACEHOLDER_COLOUR);
            list.add(bitmap);
        }
        return list;
    }

    /**
     * Real thumbnails for one clip, published one by one: the image itself, or the video frame at
     * each interval of the clip's source range. Stops when cancelled.
     */
    public static void generateThumbnails(int groupIndex, MediaClip clip, EditorManager config, int width, int height,
                                          ThumbnailCallback callback, BooleanSupplier cancelled) {
        int count = getThumbnailCount(clip, config);
        // The interval comes from the whole timeline, not the clip, so all clips share one strip
        // scale.
        long interval = getThumbnailIntervalMillis(config.getTotalDuration());
        if (clip instanceof ImageClip) {
            // Decoded once, and the same bitmap goes to every slot; recycling it for one slot
            // recycles it for all.
            Bitmap image = decodeScaled(((ImageClip) clip).getSourcePath(), width, height);
            for (int i = 0; i < count && !cancelled.getAsBoolean(); i++) {
                callback.onThumbnail(image, groupIndex, i);
            }
        } else if (clip instanceof VideoClip) {
            VideoClip video = (VideoClip) clip;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(video.getPath());
                for (int i = 0; i < count && !cancelled.getAsBoolean(); i++) {
                    // Timeline time inside the clip maps to source time through the speed.
                    long time = video.getSourceStartTime() + (long) (i * interval * video.getSpeed());
                    // Clamped to the source end; a missing frame becomes a placeholder-coloured
                    // slot.
                    callback.onThumbnail(extractVideoFrame(retriever, time, video.getSourceEndTime(), false,
                            width, height, PLACEHOLDER_COLOUR), groupIndex, i);
                }
            } catch (RuntimeException e) {
                Logger.error(TAG, "Can not read frames of " + video.getPath() + ": " + e.getMessage());
            } finally {
                try {
                    // release() is declared to throw IOException; it is only logged so the loop's
                    // outcome stands.
                    retriever.release();
                } catch (IOException e) {
                    Logger.error(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * A bitmap from the assets, or from a file path when fromExternal; null when unreadable.
     */
    public static Bitmap loadBitmap(AssetManager assets, String path, boolean fromExternal) {
        // try-with-resources closes the stream even when decoding fails; undecodable data returns
        // null from decodeStream.
        try (InputStream in = fromExternal ? new FileInputStream(path) : assets.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.error(TAG, "Can not load " + path + ": " + e.getMessage());
            return null;
        }
    }

    private static int getThumbnailCount(MediaClip clip, EditorManager config) {
        long interval = getThumbnailIntervalMillis(config.getTotalDuration());
        // Ceiling division, at least 1: a 2500 ms clip at a 1000 ms interval gets 3 slots, a
        // zero-length clip 1.
        return (int) Math.max(1, (clip.getDuration() + interval - 1) / interval);
    }

    private static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The smaller ratio keeps the decoded image at least the target size: 4000x3000 into
        // 200x100 asks for 20. The decoder may round this to a power of two. max(1) covers a zero
        // target or an unreadable size.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(1, width),
                options.outHeight / Math.max(1, height)));
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An undecodable file gives a target-sized placeholder, never null.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PLACEHOLDER_COLOUR);
            return bitmap;
        }
        // BitmapFactory does not apply EXIF orientation, so it is applied here.
        int rotation = readExifRotation(path);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // A 90 or 270 turn swaps width and height; filtering smooths the rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
