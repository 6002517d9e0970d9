package com.brirolio.imageeditor;

import java.io.File;

/**
 * stop() and save() throw when called; setProgress does nothing.
 */
public class SaveCallback {
	public void stop() {
		throw null;
	}

	public void setProgress(float progress) {
	}

	public void save(File outFile) {
		throw null;
	}
}
