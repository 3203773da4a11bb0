// Stand-in for the old com.sun.image.codec.jpeg codec: reads a JPEG through javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGImageDecoder {

	private final InputStream in;

	JPEGImageDecoder(InputStream in) {
		this.in = in;
	}

	public BufferedImage decodeAsBufferedImage() throws IOException {
		// Any ImageIO format decodes here; the Sun decoder took only JPEG.
		BufferedImage bi = ImageIO.read(in);
		if (bi == null) throw new IOException("not a JPEG image");
		return bi;
	}
}
