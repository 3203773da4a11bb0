// Stand-in for the old com.sun.image.codec.jpeg codec: the quality of a JPEG to write, 0 to 1.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	float fQuality = 0.75f;

	/**
	 * forceBaseline is ignored here; the Sun codec used it to force baseline quantization tables.
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		fQuality = Math.max(0f, Math.min(1f, quality));
	}
}
