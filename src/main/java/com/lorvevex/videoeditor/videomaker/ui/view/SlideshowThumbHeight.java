/*
 * Wraps a SeekBarSlideshow as a zero-argument Kotlin function; each invoke reads the
 * seekbar_slideshow_height_thumb dimension from that bar's resources and returns it as a boxed
 * Float.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import com.lorvevex.videoeditor.videomaker.R;

import kotlin.jvm.functions.Function0;

final class SlideshowThumbHeight extends kotlin.jvm.internal.Lambda<Float> implements Function0<Float> {
    final SeekBarSlideshow seekBarSlideshow;

    SlideshowThumbHeight(SeekBarSlideshow seekBarSlideshow) {
        super(0);
        this.seekBarSlideshow = seekBarSlideshow;
    }

    @Override
    public Float invoke() {
        return Float.valueOf(getThumbHeight());
    }

    public final float getThumbHeight() {
        // The value is in pixels already scaled for the screen's density.
        return this.seekBarSlideshow.getResources().getDimension(R.dimen.seekbar_slideshow_height_thumb);
    }
}
