/*
 * Static helpers for the video screens: widening a view's touch target, building thumbnail items,
 * converting music data, making integer ranges, reading a video's duration, checking storage
 * permission, rounding floats and sizing a thumbnail strip. Each method stands alone and shares no
 * state with the others.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.TouchDelegate;
import android.view.View;

import com.brirolio.imageeditor.IEMusic;
import com.brirolio.imageeditor.utils.BitmapUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;
import com.lorvevex.videoeditor.videomaker.ui.view.HorizontalThumbnailListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoUtils {

    public static void setTouchAreaExpand(final View view, final int px) {
        final View parent = (View) view.getParent();
        // Posted to the parent so the hit rect is read after layout. The delegate covers the view
        // plus px on every side, so a 40×40 view with px 10 becomes 60×60. A parent holds one
        // TouchDelegate, so a later call for a sibling replaces this one.
        parent.post(() -> {
            final Rect rect = new Rect();
            view.getHitRect(rect);
            rect.top -= px;
            rect.bottom += px;
            rect.left -= px;
            rect.right += px;
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        });
    }

    public static HorizontalThumbnailListView.ThumbnailItem createThumbnailItem(Bitmap bitmap, int thumbWidth,int thumbHeight) {
        // thumbWidth and thumbHeight cancel out, so the sizes equal the bitmap's own, never below
        // 1: a 120×80 bitmap gives 120, 80 and a width of 120.
        int scaledWidth = Math.max(1, (int) (bitmap.getWidth() * thumbWidth * 1.0f / thumbWidth));
        int scaledHeight = Math.max(1, (int) (bitmap.getHeight() * thumbHeight * 1.0f / thumbHeight));
        int width = (int) (thumbWidth * bitmap.getWidth() * 1.0f / thumbWidth);
        return new HorizontalThumbnailListView.ThumbnailItem(bitmap, scaledWidth, scaledHeight, 0, width);
    }


    public static MusicModel toMusicModel(IEMusic musicData){
        MusicModel musicModel = new MusicModel();
        musicModel.setSoundId(musicData.getSoundId());
        musicModel.setName(musicData.getName());
        musicModel.setPath(musicData.getPath());
        musicModel.setStartTime(musicData.getStartTime());
        musicModel.setAudioStartTime(musicData.getAudioStartTime());
        musicModel.setAudioEndTime(musicData.getAudioEndTime());
        musicModel.setDuration(musicData.getDuration());
        musicModel.setDurationAudio(musicData.getDurationAudio());
        musicModel.setLocationY(musicData.getLocationY());
        return musicModel;
    }


    public static List<Integer> rangeList(int start, int end) {
        ArrayList<Integer> list = new ArrayList<>();
        // Returns start up to end - 1; the list is empty when start >= end.
        for (int i = start; i < end; i++) {
            list.add(i);
        }
        return list;
    }


    public static long getVideoDuration(String videoPath) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Any failure leaves duration at 0, and the retriever is released in every case.
            duration = TimeUtils.parseLongSafe(time);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }


    public static boolean needsStoragePermission(Context context) {
        // Below API 23 permissions are granted at install time, so only newer devices can need a
        // request.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }


    public static float roundToPrecision(float value, int precision) {
        // The factor is 10^precision for a precision of 1 or more; a precision of 0 or less still
        // uses 10.
        int factor = 10;
        for (int i = 1; i < precision; i++) {
            factor *= 10;
        }
        float scale = factor;
        float scaled = value * scale;
        // Rounds half up for positive values: 1.236 at precision 2 scales to 123.6, whose fraction
        // 0.6 is at least 0.5, giving 124.6, cast to 124, then 1.24. A negative value has a
        // negative fraction, so -1.236 is truncated to -1.23.
        return (int) (scaled - (int) scaled >= 0.5f ? scaled + 1.0f : scaled) / scale;
    }

    public static int calcThumbWidth(Context context, long duration){
        long intervalMillis = BitmapUtils.getThumbnailIntervalMillis(duration);
        Logger.debug("TAGG", intervalMillis+"");
        // One 60 dp thumbnail per interval: 30000 ms with a 3000 ms interval and 180 px thumbnails
        // gives 30000 × 180 / 3000 = 1800 px. The product is a long until the final cast.
        return (int) (duration * DensityUtils.dpToPx(context, 60) / BitmapUtils.getThumbnailIntervalMillis(duration));
    }
}
