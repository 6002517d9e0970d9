/*
 * Produces images from video and views. extractFrames samples frames at even steps on a new
 * background thread and passes each one, after BitmapUtils.fitFrame, to the listener. captureView
 * renders a view into a bitmap and crops half a screen width from each side.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.View;

import com.lorvevex.videoeditor.videomaker.listener.BitmapListener;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

public class VideoFrameUtils {

    public static void extractFrames(
            DataVideoObj dataVideoObj,
            BitmapListener bitmapListener
    ) {

        new Thread(() -> {

            /** set input path of data source ... */
            int videoDuration = (int) dataVideoObj.getDurationLong();
            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(dataVideoObj.getIconResource());

            int skipMs = 2000;

            // Splits the duration into ten steps; a duration under 10 ms still steps by 1 ms, so the
            // loop always advances.
            int time = Math.max(1, videoDuration / 10);

            // The loop steps by time until it reaches the duration. That gives 10 frames when the
            // duration is a multiple of 10 and up to 11 otherwise; for example, 10005 ms gives
            // steps of 1000 and frames at 0 through 10000.
            for (int pointer = 0; pointer < videoDuration; pointer += time) {
                int scale;

                if (pointer + skipMs > videoDuration) {
                    // Within skipMs of the end, the width becomes the remaining span as a percent
                    // of one step; for 25 ms (step 2), the frame at 24 gets 50, while the one at 0
                    // gets 1250.
                    scale = ((int) (((videoDuration - pointer) * 1.f / time) * 100));
                } else scale = 100;

                // A remainder under 1% of a step rounds down to 0, which is replaced by 100.
                if (scale == 0) scale = 100;

                Bitmap frame;
                // getScaledFrameAtTime is only available from API level 27
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    // Frame times are in milliseconds and are converted to microseconds, and the
                    // frame is scaled to fit within scale by 100 pixels.
                    frame = mediaMetadataRetriever.getScaledFrameAtTime(
                            pointer * 1000L,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                            scale,
                            100
                    );
                } else {
                    frame = mediaMetadataRetriever.getFrameAtTime(
                            pointer * 1000L,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                    );
                }

                bitmapListener.onBitmapChanged(
                        com.brirolio.imageeditor.utils.BitmapUtils.fitFrame(dataVideoObj.getIconResource(), frame, scale, 100, true),
                        10
                );
            }

            return;
        }).

                start();

    }

    public static Bitmap captureView(View view) {

        int screenWidth = ScreenUtils.getScreenWidth(view.getContext());
        Bitmap bm;

        // createBitmap rejects a zero dimension, so a view that has not been laid out yet gets a
        // 1x1 bitmap.
        bm = Bitmap.createBitmap(view.getWidth()==0?1:view.getWidth(), view.getHeight()==0 ?1:view.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bm);
        //Draw the view in the canvas
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);

        // Trims screenWidth/2 from each side, so the view must be wider than the screen; for
        // example, a 3240 px wide view on a 1080 px screen keeps columns 540 to 2699.
        Bitmap cropped = Bitmap.createBitmap(bm, screenWidth/2, 0,    bm.getWidth() - screenWidth, bm.getHeight());

        bm.recycle();
        return cropped;

    }
}
