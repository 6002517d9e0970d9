/*
 * Wraps a StickerSeekBar as a zero-argument Kotlin function; each invoke reads the size_2dp
 * dimension from that bar's resources and returns it as a boxed Float.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import com.lorvevex.videoeditor.videomaker.R;

import kotlin.jvm.functions.Function0;

final class StickerSeekBarSize extends kotlin.jvm.internal.Lambda<Float> implements Function0<Float> {
    final StickerSeekBar stickerSeekBar;

    StickerSeekBarSize(StickerSeekBar stickerSeekBar) {
        super(0);
        this.stickerSeekBar = stickerSeekBar;
    }

    @Override
    public Float invoke() {
        return Float.valueOf(getSize());
    }

    public final float getSize() {
        // The value is in density-scaled pixels.
        return this.stickerSeekBar.getResources().getDimension(R.dimen.size_2dp);
    }
}
