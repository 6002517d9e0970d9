package com.brirolio.imageeditor.operation;

import com.brirolio.imageeditor.ops.EditItem;

/**
 * A slot of the Adjust tab that no control sets; it passes the frame through unchanged.
 */
public class TintOperation extends EditItem {
}
