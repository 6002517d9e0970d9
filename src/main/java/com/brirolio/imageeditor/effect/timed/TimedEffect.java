package com.brirolio.imageeditor.effect.timed;

import com.brirolio.imageeditor.effect.BlurEffectFilter;
import com.brirolio.imageeditor.effect.ColorEffectFilter;
import com.brirolio.imageeditor.effect.ContrastEffectFilter;
import com.brirolio.imageeditor.effect.DistortEffectFilter;
import com.brirolio.imageeditor.effect.EffectFilter;
import com.brirolio.imageeditor.effect.EffectType;
import com.brirolio.imageeditor.effect.EmbossEffectFilter;
import com.brirolio.imageeditor.effect.ExposureEffectFilter;
import com.brirolio.imageeditor.effect.GlowEffectFilter;
import com.brirolio.imageeditor.effect.GrainEffectFilter;
import com.brirolio.imageeditor.effect.InvertEffectFilter;
import com.brirolio.imageeditor.effect.MosaicEffectFilter;
import com.brirolio.imageeditor.effect.PixelateEffectFilter;
import com.brirolio.imageeditor.effect.SepiaEffectFilter;
import com.brirolio.imageeditor.effect.SharpenEffectFilter;
import com.brirolio.imageeditor.effect.TintEffectFilter;
import com.brirolio.imageeditor.effect.VignetteEffectFilter;
import com.brirolio.imageeditor.ops.EditItem;

/**
 * A video effect of a clip, drawn between its start and end time with the effect's clock running
 * from the start.
 */
public class TimedEffect extends EditItem {
    private EffectType type;
    private long startTime;
    private long endTime;
    /**
     * Transient fields are not kept with the item, so the filter is rebuilt on the next render.
     */
    private transient long time;
    private transient EffectFilter filter;

    /**
     * The effect of type, or null for NONE (no effect).
     */
    public static TimedEffect create(EffectType type) {
        if (type == EffectType.NONE) {
            return null;
        }
        // Start and end stay 0 until set, so until then the window is time 0 only.
        TimedEffect effect = new TimedEffect();
        effect.type = type;
        return effect;
    }

    private static EffectFilter createFilter(EffectType type) {
        switch (type) {
            case BLUR:
                return new BlurEffectFilter();
            case COLOR:
                return new ColorEffectFilter();
            case CONTRAST:
                return new ContrastEffectFilter();
            case DISTORT:
                return new DistortEffectFilter();
            case EMBOSS:
                return new EmbossEffectFilter();
            case EXPOSURE:
                return new ExposureEffectFilter();
            case GLOW:
                return new GlowEffectFilter();
            case GRAIN:
                return new GrainEffectFilter();
            case INVERT:
                return new InvertEffectFilter();
            case MOSAIC:
                return new MosaicEffectFilter();
            case PIXELATE:
                return new PixelateEffectFilter();
            case SEPIA:
                return new SepiaEffectFilter();
            case SHARPEN:
                return new SharpenEffectFilter();
            case TINT:
                return new TintEffectFilter();
            default:
                return new VignetteEffectFilter();
        }
    }

    public EffectType getType() {
        return type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Milliseconds since the effect's start, or -1 outside its start..end window.
     */
    long getElapsed() {
        // Both ends are inclusive. With start 2000 and end 5000, time 3500 gives 1500 and 5000
        // gives 3000, but 5001 gives -1. An end before the start never draws.
        if (time < startTime || time > endTime) {
            return -1;
        }
        return time - startTime;
    }

    @Override
    public void render() {
        long elapsed = getElapsed();
        if (elapsed < 0) {
            return;
        }
        // Made lazily here, because its program can only be linked on the GL thread.
        if (filter == null) {
            filter = createFilter(type);
        }
        // init links only on its first call and returns the same id afterwards.
        program = filter.init();
        // Set before pass so that setUniforms uploads this frame's clock. As a float, milliseconds
        // stay exact up to 2^24, about 4.6 hours.
        filter.setTime(elapsed);
        pass();
    }

    @Override
    protected void setUniforms(int program) {
        filter.apply();
    }
}
