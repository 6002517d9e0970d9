package com.brirolio.imageeditor;

import java.io.File;

/**
 * stop() and save() throw when called; setSpeed does nothing.
 */
public class SaveCallback {
	public void stop() {
		throw null;
	}

	public void setSpeed(float speed) {
	}

	public void save(File outFile) {
		throw null;
	}
}
