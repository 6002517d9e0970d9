package com.brirolio.imageeditor.animation;

/**
 * Animations of a layer: entrance animations up to FADED_UP, repeating ones from BOUNCE on.
 */
public enum AnimationType {
    NONE(0),
    FADE(1),
    ZOOM_IN(2),
    ZOOM_OUT(3),
    SLIDE_RIGHT(4),
    SLIDE_LEFT(5),
    SLIDE_DOWN(6),
    SLIDE_UP(7),
    FADED_RIGHT(8),
    FADED_LEFT(9),
    FADED_DOWN(10),
    FADED_UP(11),
    /**
     * TextAnimation treats values below this one as entrance animations. New entrance types need
     * values under 12, and the values must stay ascending.
     */
    BOUNCE(12),
    SHAKE(13),
    RANDOMIZE(14),
    ROTATE_RIGHT(15),
    ROTATE_LEFT(16),
    FLIP_HORIZONTAL(17),
    FLIP_VERTICAL(18),
    HEART_BEAT(19),
    PENDULUM_SWING(20),
    FLICKER(21);

    private final int value;

    AnimationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
