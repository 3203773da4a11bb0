/*
 * Tests Watermark on JPEG files and on a record's thumbnail, judging the drawing by counting
 * coloured pixels. Host.image paints every picture plain white, so reddish or dark pixels can only
 * come from the mark. The file tests check placement, that a parameter string and separate
 * arguments give identical bytes, and a missing or unreadable input. The record tests read the
 * thumbnail back as a Pixmap.
 */
package com.zaldaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.canto.cumulus.Field;
import com.canto.cumulus.GUID;
import com.canto.cumulus.Pixmap;
import com.canto.cumulus.Record;
import com.canto.cumulus.Server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A watermark on a JPEG file and on a record's thumbnail. */
public class WatermarkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Watermark mark = new Watermark();

	static int countReddish(BufferedImage bi) {
		// Counts clearly red pixels: red above 150, green and blue below 100.
		return count(bi, 0, 0, bi.getWidth(), bi.getHeight(), c -> c.getRed() > 150 && c.getGreen() < 100 && c.getBlue() < 100);
	}

	/**
	 * Counts the pixels with x in [x0,x1) and y in [y0,y1) that pass the test.
	 */
	static int count(BufferedImage bi, int x0, int y0, int x1, int y1, java.util.function.Predicate<Color> test) {
		int iCount = 0;
		for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) if (test.test(new Color(bi.getRGB(x, y)))) iCount++;
		return iCount;
	}

	@Test
	public void addWatermarkToFile2DrawsTheTextWhereTheParametersSay() throws Exception {
		File in = Host.image(new File(tmp.getRoot(), "in.jpg"), 200, 100);
		File out = new File(tmp.getRoot(), "out.jpg");
		// y=50% of 100 puts the baseline at 50, so 12-point text lies in the box from x 10 to 60
		// and y 38 to 52.
		mark.addWatermarkToFile2(in, out, "mark=Proof,x=10,y=50%,size=12,font=Dialog,color=255:0:0", ",");

		BufferedImage bi = ImageIO.read(out);
		assertEquals(200, bi.getWidth());
		assertEquals(100, bi.getHeight());
		int iInside = count(bi, 10, 38, 60, 52, c -> c.getRed() > 150 && c.getGreen() < 120);
		assertTrue("red text at x=10, baseline y=50", iInside > 20);
		// Every red pixel of the picture falls inside that box.
		assertEquals("nothing else", iInside, count(bi, 0, 0, 200, 100, c -> c.getRed() > 150 && c.getGreen() < 120));
	}

	@Test
	public void aTokenWithNoNameIsTheMarkAndNoParametersDrawWatermark() throws Exception {
		File in = Host.image(new File(tmp.getRoot(), "in.jpg"), 200, 100);
		File[] out = new File[4];
		for (int i = 0; i < 4; i++) out[i] = new File(tmp.getRoot(), i + ".jpg");
		// A token with no name is the mark, and a null separator still splits on ; since the
		// result must equal the same values given as arguments.
		mark.addWatermarkToFile2(in, out[0], "Proof;color=RED", null);
		mark.addWatermarkToFile(in, out[1], "Proof", "", "", "", "", "RED");
		// Empty parameters must give the same bytes as mark Watermark with every other argument
		// empty.
		mark.addWatermarkToFile2(in, out[2], "", ",");
		mark.addWatermarkToFile(in, out[3], "Watermark", "", "", "", "", "");

		assertArrayEquals(Files.readAllBytes(out[1].toPath()), Files.readAllBytes(out[0].toPath()));
		assertArrayEquals(Files.readAllBytes(out[3].toPath()), Files.readAllBytes(out[2].toPath()));
		// The default colour is dark, with red below 100.
		assertTrue("dark text drawn", count(ImageIO.read(out[2]), 0, 0, 200, 100, c -> c.getRed() < 100) > 50);
	}

	@Test
	public void anInputFileThatIsNotThereWritesNothing() {
		File out = new File(tmp.getRoot(), "out.jpg");
		// A missing input raises nothing and writes no output.
		mark.addWatermarkToFile2(new File(tmp.getRoot(), "none.jpg"), out, "mark=Proof", ",");
		assertFalse(out.exists());
	}

	@Test
	public void aFileThatIsNoJPEGIsKeptAndTheErrorReported() throws Exception {
		File in = new File(tmp.getRoot(), "notes.jpg");
		Files.write(in.toPath(), "no picture".getBytes());
		// The input is also the output; the exception is thrown, and the file keeps its bytes.
		assertThrows(RuntimeException.class, () -> mark.addWatermarkToFile2(in, in, "mark=Proof", ","));

		assertEquals("no picture", new String(Files.readAllBytes(in.toPath())));
	}

	Record record() throws Exception {
		// The 300x200 picture gives the 256x171 thumbnail checked below.
		Host.image(new File(tmp.getRoot(), "Photos/img.jpg"), 300, 200);
		return new Server(tmp.getRoot()).getServerCatalogs().getServerCatalog(0).open().getRecords().getRecord(0);
	}

	static BufferedImage thumbnail(Record record, int iW, int iH) throws Exception {
		// Checks the Pixmap's size, then decodes it as a JPEG whose longer side is the larger of
		// iW and iH.
		Pixmap pm = new Pixmap((byte[]) record.getFields().getFieldByID(GUID.UID_REC_THUMBNAIL).getValue());
		assertEquals(iW + "x" + iH, pm.getWidth() + "x" + pm.getHeight());
		return ImageIO.read(new ByteArrayInputStream(pm.getAsJPEG(Math.max(iW, iH))));
	}

	@Test
	public void addWatermarkToThumbnailMarksTheThumbnailAndSavesTheRecord() throws Exception {
		Record record = record();
		Field thumbnail = record.getFields().getFieldByID(GUID.UID_REC_THUMBNAIL);
		Object before = thumbnail.getValue();
		mark.addWatermarkToThumbnail(record, "Proof", "10", "50%", "60", "Dialog", "RED");

		// The field now holds a different value, so the record was saved.
		assertFalse("saved", before == thumbnail.getValue());
		assertTrue(countReddish(thumbnail(record, 256, 171)) > 500);
	}

	@Test
	public void addWatermarkToCumulusFieldorigWritesANewPicturePack() throws Exception {
		Record record = record();
		// The field is named as text; the new pack is checked for 24 bits per pixel.
		mark.addWatermarkToCumulusFieldorig(record, "Thumbnail", "thumbnail", "Proof", "10", "50%", "60", "Dialog", "RED");

		Pixmap pm = new Pixmap((byte[]) record.getFields().getFieldByID(GUID.UID_REC_THUMBNAIL).getValue());
		assertEquals(24, pm.getBitsPerPixel());
		assertTrue(countReddish(thumbnail(record, 256, 171)) > 500);
	}

	@Test
	public void valueToIntReadsPixelsAndPercentages() {
		// Spaces are trimmed, and 50% of 200 gives 100.
		assertEquals(35, mark.valueToInt(" 35 ", 200, 20));
		assertEquals(100, mark.valueToInt("50%", 200, 20));
		// 10 percent of 200 gives 20; unreadable or empty text gives the default.
		assertEquals(20, mark.valueToInt("10 percent", 200, 20));
		assertEquals("text that is no number", 20, mark.valueToInt("abc", 200, 20));
		assertEquals(7, mark.valueToInt("", 200, 7));
	}

	@Test
	public void getColorTakesANameOrRGB() {
		assertEquals(Color.red, mark.getColor("red"));
		assertEquals(new Color(10, 20, 30), mark.getColor("10:20:30"));
		// Two parts, or a name not known, give black.
		assertEquals("a wrong count of parts", Color.black, mark.getColor("10:20"));
		assertEquals(Color.black, mark.getColor("pink"));
	}
}
