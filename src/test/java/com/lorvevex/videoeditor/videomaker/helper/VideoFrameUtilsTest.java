/*
 * Registers scaled frames for a 5 ms clip in Robolectric's metadata retriever shadow. It checks
 * that VideoFrameUtils delivers exactly one non-null frame per millisecond through its callback.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameUtilsTest {

    @Test
    public void clipShorterThanTenMsGivesOneFramePerMsReadInMicroseconds() throws Exception {
        String path = "/videos/short.mp4";
        // Frames exist only at whole milliseconds; the width scale shrinks toward the clip end.
        for (int ms = 0; ms < 5; ms++) {
            // Times are in microseconds, ms * 1000; widths run 500, 400, 300, 200, 100 with height
            // 100.
            ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(path), ms * 1000L,
                    (5 - ms) * 100, 100, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        }
        DataVideoObj clip = new DataVideoObj();
        clip.setIconResource(path);
        clip.setDurationLong(5);
        // Synchronized because the callback may add frames from another thread.
        List<Bitmap> frames = Collections.synchronizedList(new ArrayList<>());

        VideoFrameUtils.extractFrames(clip, (bitmap, count) -> frames.add(bitmap));

        // Waits up to 100 × 20 ms = 2 s for five frames, then 200 ms more so any surplus frame
        // would show in the exact count.
        for (int i = 0; i < 100 && frames.size() < 5; i++) Thread.sleep(20);
        Thread.sleep(200);
        assertEquals(5, frames.size());
        for (Bitmap frame : frames) assertNotNull(frame);
    }
}
