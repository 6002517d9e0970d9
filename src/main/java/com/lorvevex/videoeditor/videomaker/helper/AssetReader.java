/*
 * Reads files bundled in the app's assets. openAsset opens a stream through the AssetManager,
 * readAssetText decodes a whole asset as UTF-8 text, and readAssetList passes that text to
 * JsonUtils to parse a list of the given class.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

public class AssetReader {

    public static InputStream openAsset(Context context, String path) throws IOException {
        return context.getAssets().open(path);
    }

    public static String readAssetText(Context context, String path) {
        InputStream inputStream = null;
        String text = null;
        try {
            inputStream = openAsset(context, path);
            // The buffer is sized from available() and filled with a single read; the method
            // returns null if opening or reading throws.
            byte[] utf8 = new byte[inputStream.available()];
            inputStream.read(utf8);
            text = new String(utf8, Charset.forName("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    public static <T> List<T> readAssetList(Context context, String path, Class<T> clazz) {
        return JsonUtils.parseList(readAssetText(context, path), clazz);
    }
}
