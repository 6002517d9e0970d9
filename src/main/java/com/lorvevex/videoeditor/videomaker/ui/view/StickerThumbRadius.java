/*
 * Wraps a StickerSeekBar as a zero-argument Kotlin function; each invoke reads the
 * video_timeline_radius_thumb dimension from that bar's resources and returns it as a boxed Float.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import com.lorvevex.videoeditor.videomaker.R;

import kotlin.jvm.functions.Function0;

final class StickerThumbRadius extends kotlin.jvm.internal.Lambda<Float> implements Function0<Float> {
    final StickerSeekBar stickerSeekBar;

    StickerThumbRadius(StickerSeekBar stickerSeekBar) {
        super(0);
        this.stickerSeekBar = stickerSeekBar;
    }

    @Override
    public Float invoke() {
        return Float.valueOf(getThumbRadius());
    }

    public final float getThumbRadius() {
        // The value is in pixels already scaled for the screen's density.
        return this.stickerSeekBar.getResources().getDimension(R.dimen.video_timeline_radius_thumb);
    }
}
