/*
 * Holds two public compile-time int constants, layoutId and stringId, for other code.
 */
package app.resource.ids;

public final class ResourceIds {

    public static final int layoutId = 0x7f0b0002;

    public static final int stringId = 0x7f0b0018;
}
