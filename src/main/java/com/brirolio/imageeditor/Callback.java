/*
 * Declares a no-argument onCompleted() callback that signals something has finished.
 */
package com.brirolio.imageeditor;

public interface Callback {
    void onCompleted();
}
