// Stand-in for Cumulus: a picture as a Pack (TWid, THei, TBpp, TCol, TCom, TQua and the JPEG bytes in TDat).
package com.canto.cumulus;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Pixmap {

	private final Pack pack;

	public Pixmap(byte[] data) {
		pack = Pack.read(data);
	}

	public static Pixmap createPixmapFromJPEG(byte[] jpegData) {
		BufferedImage bi = readImage(jpegData);
		Pack p = Pack.newRecordPack();
		p.putInt(Pack.buildKey("TWid"), bi.getWidth());
		p.putInt(Pack.buildKey("THei"), bi.getHeight());
		p.putInt(Pack.buildKey("TBpp"), 24);
		p.putInt(Pack.buildKey("TCol"), 1);
		p.putInt(Pack.buildKey("TCom"), 1);
		p.putInt(Pack.buildKey("TQua"), 9);
		p.putItemData(Pack.buildKey("TDat"), Pack.PACK_TYPE_BYTE, jpegData);
		return new Pixmap(p.getData(0));
	}

	public Pack getPack() {
		return pack;
	}

	public int getWidth() {
		return pack.getInt(Pack.buildKey("TWid"));
	}

	public int getHeight() {
		return pack.getInt(Pack.buildKey("THei"));
	}

	public int getBitsPerPixel() {
		return pack.getInt(Pack.buildKey("TBpp"));
	}

	public int getColorMode() {
		return pack.getInt(Pack.buildKey("TCol"));
	}

	public int getCompressMethod() {
		return pack.getInt(Pack.buildKey("TCom"));
	}

	public int getQuality() {
		return pack.getInt(Pack.buildKey("TQua"));
	}

	/** The picture as JPEG, scaled to iSize on its longest side. */
	public byte[] getAsJPEG(int iSize) {
		BufferedImage bi = readImage(pack.getItemData(Pack.buildKey("TDat")));
		float f = (float) iSize / Math.max(bi.getWidth(), bi.getHeight());
		return toJPEG(scale(bi, Math.round(bi.getWidth() * f), Math.round(bi.getHeight() * f)), 0.9f);
	}

	static BufferedImage readImage(byte[] data) {
		try {
			BufferedImage bi = ImageIO.read(new ByteArrayInputStream(data));
			if (bi != null) return bi;
		} catch (IOException e) {
		}
		throw new CumulusException("no picture");
	}

	static BufferedImage scale(BufferedImage bi, int iW, int iH) {
		BufferedImage result = new BufferedImage(Math.max(iW, 1), Math.max(iH, 1), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(bi, 0, 0, result.getWidth(), result.getHeight(), Color.WHITE, null);
		g.dispose();
		return result;
	}

	static byte[] toJPEG(BufferedImage bi, float fQuality) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
			param.setQuality(fQuality, false);
			encoder.setJPEGEncodeParam(param);
			encoder.encode(bi);
			return out.toByteArray();
		} catch (IOException e) {
			throw new CumulusException(e.toString());
		}
	}
}
