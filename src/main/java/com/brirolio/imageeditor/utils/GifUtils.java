package com.brirolio.imageeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

public class GifUtils {
    private static final String TAG = "GifUtils";

    /**
     * Decodes every frame of a GIF (an asset, or a file path when fromExternal) on a background
     * thread. Each frame goes through perFrame with its delay in ms; the list of what perFrame
     * returns is delivered to onLoaded on the main thread.
     */
    public static void loadGif(Context context, String asset, boolean fromExternal,
                               BiFunction<Bitmap, Integer, Bitmap> perFrame, Consumer<List<Bitmap>> onLoaded) {
        // Decoding runs on its own thread. If opening or reading fails, the error is logged and
        // onLoaded still gets the list, which is then empty.
        new Thread(() -> {
            List<Bitmap> frames = new ArrayList<>();
            // When fromExternal is set, asset is opened as a file path. The stream is closed on
            // both the success and the failure path.
            try (InputStream in = fromExternal ? new FileInputStream(asset) : context.getAssets().open(asset)) {
                // The whole file is buffered because the header parser and the decoder both read
                // from one ByteBuffer.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                ByteBuffer data = ByteBuffer.wrap(out.toByteArray());
                GifHeader header = new GifHeaderParser().setData(data).parseHeader();
                GifDecoder decoder = new StandardGifDecoder(
                        new GifBitmapProvider(Glide.get(context).getBitmapPool()), header, data);
                // advance() must run before getNextFrame(); the first call moves to frame 0.
                for (int i = 0; i < decoder.getFrameCount(); i++) {
                    decoder.advance();
                    Bitmap frame = decoder.getNextFrame();
                    // A frame that fails to decode is skipped, so the list can hold fewer frames
                    // than getFrameCount().
                    if (frame != null) {
                        // The decoder reuses its bitmap, so each frame is copied first.
                        frames.add(perFrame.apply(frame.copy(Bitmap.Config.ARGB_8888, false),
                                decoder.getNextDelay()));
                    }
                }
                // Hands the decoder's own bitmaps back to Glide's pool; the copies made above are
                // unaffected.
                decoder.clear();
            } catch (IOException e) {
                Logger.error(TAG, "Can not read gif " + asset + ": " + e.getMessage());
            }
            TaskRunner.postToMainThread(() -> onLoaded.accept(frames));
        }).start();
    }
}
