package com.brirolio.imageeditor.animation;

/**
 * The animation of a layer. update(elapsed) computes the layer's transform for the time since the
 * layer's start: entrance animations run once over the duration and then leave the layer as it
 * is, repeating animations cycle with the duration as period. Moves are fractions of the canvas,
 * y up; rotation is in degrees, clockwise.
 */
public class TextAnimation {
    /**
     * In milliseconds. duration must be positive, because the repeating branch takes elapsed %
     * duration, which throws on a long 0.
     */
    public static final long DEFAULT_DURATION = 1000;
    private static final float SLIDE = 0.3f;

    private AnimationType type;
    private long duration;

    private transient float alpha = 1f;
    private transient float scaleX = 1f;
    private transient float scaleY = 1f;
    private transient float translateX;
    private transient float translateY;
    private transient float rotation;

    public TextAnimation(AnimationType type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public AnimationType getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Every value is reset first, so nothing carries over from a previous frame or type.
     */
    public void update(long elapsed) {
        alpha = 1f;
        scaleX = 1f;
        scaleY = 1f;
        translateX = 0f;
        translateY = 0f;
        rotation = 0f;
        if (type.getValue() < AnimationType.BOUNCE.getValue()) {
            // Clamped, so a negative elapsed shows the start pose and anything past duration the
            // end pose. For example, 250 of 1000 ms gives p = 0.25.
            float p = Math.max(0f, Math.min(1f, elapsed * 1f / duration));
            float rest = 1f - p;
            switch (type) {
                case FADE:
                    alpha = p;
                    break;
                case ZOOM_IN:
                    scaleX = scaleY = p;
                    break;
                case ZOOM_OUT:
                    // Starts at double size and shrinks to 1, e.g. 1.75 at p = 0.25.
                    scaleX = scaleY = 1f + rest;
                    break;
                // Falls through on purpose: each faded slide sets alpha, then shares the plain
                // slide's move.
                case FADED_RIGHT:
                    alpha = p;
                case SLIDE_RIGHT:
                    // Starts 0.3 of the canvas to the left and slides right to rest.
                    translateX = -SLIDE * rest;
                    break;
                case FADED_LEFT:
                    alpha = p;
                case SLIDE_LEFT:
                    translateX = SLIDE * rest;
                    break;
                case FADED_DOWN:
                    alpha = p;
                case SLIDE_DOWN:
                    translateY = SLIDE * rest;
                    break;
                case FADED_UP:
                    alpha = p;
                case SLIDE_UP:
                    translateY = -SLIDE * rest;
                    break;
                default:
                    break;
            }
            return;
        }
        // Phase of the current cycle in radians, e.g. 250 of 1000 ms gives π/2.
        double turn = 2 * Math.PI * (elapsed % duration) / duration;
        switch (type) {
            case BOUNCE:
                // Taking |sin| gives two hops per cycle, each up to 0.05 of the canvas.
                translateY = (float) (0.05 * Math.abs(Math.sin(turn)));
                break;
            case SHAKE:
                rotation = (float) (10 * Math.sin(turn));
                break;
            case RANDOMIZE:
                // Different frequencies keep the jitter from tracing a simple loop.
                translateX = (float) (0.01 * Math.sin(7 * turn));
                translateY = (float) (0.01 * Math.cos(5 * turn));
                break;
            case ROTATE_RIGHT:
                rotation = (float) Math.toDegrees(turn);
                break;
            case ROTATE_LEFT:
                rotation = (float) -Math.toDegrees(turn);
                break;
            case FLIP_HORIZONTAL:
                // Shrinks through 0 to -1, a mirror image, at mid-cycle and comes back.
                scaleX = (float) Math.cos(turn);
                break;
            case FLIP_VERTICAL:
                scaleY = (float) Math.cos(turn);
                break;
            case HEART_BEAT:
                // Only the positive halves of sin(2·turn) count, giving two beats per cycle that
                // peak at 1.15.
                scaleX = scaleY = (float) (1 + 0.15 * Math.max(0, Math.sin(2 * turn)));
                break;
            case PENDULUM_SWING:
                rotation = (float) (20 * Math.sin(turn));
                break;
            default:
                // FLICKER: full opacity for the first half cycle, 0.3 for the second.
                alpha = turn < Math.PI ? 1f : 0.3f;
                break;
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getRotation() {
        return rotation;
    }
}
