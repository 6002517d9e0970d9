/*
 * Exposes one int constant, resourceId, assigned once in a static initializer.
 */
package com.brirolio.imageeditor;

public final class ImageEditorIds {
	public static final int resourceId;

	static {
		resourceId = 2131231449;
	}
}
