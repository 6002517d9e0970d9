/*
 * Wraps an AudioSeekBar as a zero-argument Kotlin function; each invoke reads the
 * video_time_line_top_offset dimension from that bar's resources and returns it as a boxed Float.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import com.lorvevex.videoeditor.videomaker.R;

import kotlin.jvm.functions.Function0;

final class AudioSeekBarTopOffset extends kotlin.jvm.internal.Lambda<Float> implements Function0<Float> {
    final AudioSeekBar audioSeekBar;

    AudioSeekBarTopOffset(AudioSeekBar audioSeekBar) {
        super(0);
        this.audioSeekBar = audioSeekBar;
    }

    @Override
    public Float invoke() {
        return Float.valueOf(getTopOffset());
    }

    public final float getTopOffset() {
        // getDimension returns pixels already scaled for screen density, so no further conversion
        // is needed.
        return this.audioSeekBar.getResources().getDimension(R.dimen.video_time_line_top_offset);
    }
}
