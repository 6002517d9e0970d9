/*
 * Builds a fresh anti-aliased stroke Paint on every invoke for a SeekBarSlideshow, coloured
 * color_while_60 and as thick as the slideshow_seekbar_height dimension, matching the blue paint
 * in every setting but colour.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.lorvevex.videoeditor.videomaker.R;

import kotlin.jvm.functions.Function0;

final class SlideshowSeekBarWhitePaint extends kotlin.jvm.internal.Lambda<Paint> implements Function0<Paint> {
    final SeekBarSlideshow slideshow;

    SlideshowSeekBarWhitePaint(SeekBarSlideshow seekBarSlideshow) {
        // super(0) records the function's arity as zero, matching Function0.
        super(0);
        this.slideshow = seekBarSlideshow;
    }

    @Override
    public final Paint invoke() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(slideshow.getContext(), R.color.color_while_60));
        // getDimension already yields density-scaled pixels, so the stroke width is used as read.
        paint.setStrokeWidth(slideshow.getContext().getResources().getDimension(R.dimen.slideshow_seekbar_height));
        return paint;
    }
}
