package com.calrotec.fullad.util;

import java.io.InputStream;

public final class AssetStreams {

	private AssetStreams() {
	}

	/**
	 * The bundled asset ads were once stored encoded. No decoder is written here: the stream is
	 * handed back as it is, and the bundled pictures are stored plain.
	 */
	public static InputStream decode(InputStream in, int key) {
		return in;
	}
}
