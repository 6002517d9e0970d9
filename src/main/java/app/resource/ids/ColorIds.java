/*
 * Holds one public compile-time int constant, colorId, for other code to reference.
 */
package app.resource.ids;

public final class ColorIds {

    public static final int colorId = 0x7f100003;
}
