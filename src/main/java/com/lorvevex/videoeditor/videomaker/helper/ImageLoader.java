/*
 * Loads local image files into ImageViews with Glide and resolves drawable resource ids from their
 * names.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorvevex.videoeditor.videomaker.R;

import java.io.File;

public class ImageLoader {

    /**
     * getIdentifier returns 0 for an unknown name instead of throwing, so the fallback icon is
     * used only if the lookup itself throws.
     */
    public static int getDrawableId(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.icon_text_modify;
        }
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Uri uri = Uri.fromFile(new File(url));
        Glide.with(context)
                .load(uri)
                .into(imageView);
    }

    /**
     * Like loadImage, plus a thumbnail request.
     */
    public static void loadImageWithThumbnail(Context context, String url, ImageView imageView) {
        Uri uri = Uri.fromFile(new File(url));
        Glide.with(context)
                .load(uri)
                .thumbnail(.1f) // shows a 10% size preview while the full image loads
                .into(imageView);
    }
}
