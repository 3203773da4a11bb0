/*
 * Checks QuickExport's item rules directly, without dialogs. Before each test, one 300x200 white
 * JPEG, img 1.jpg in Photos/Cats, is catalogued and its record taken. makeItem expands each tag of
 * a template against that record, writing any file a tag names under out and giving its relative
 * path. makeConvertMax and makeConvertMin turn a box into exact sizes from the record's pixels.
 */
package com.zaldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.canto.cumulus.GUID;
import com.canto.cumulus.Record;
import com.canto.cumulus.Server;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules an export rests on: each tag of an item, the converted sizes, and safe names. */
public class ExportRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	QuickExport export = new QuickExport();
	Record record;
	File asset;
	File out;

	@Before
	public void catalogueOneImage() throws Exception {
		asset = Host.image(new File(tmp.getRoot(), "Photos/Cats/img 1.jpg"), 300, 200);
		record = new Server(tmp.getRoot()).getServerCatalogs().getServerCatalog(0).open().getRecords().getRecord(0);
		out = tmp.newFolder("out");
	}

	@Test
	public void eachFieldTagResolvesFromTheRecord() throws Exception {
		// The tab and CR come back as #TAB# and #CR# in the item.
		record.getFields().getField("Notes").setValue("a\tb\r");
		record.save();
		// The folder-name GUID and categories both give Cats, catalogname gives Photos, and an
		// unknown field gives empty text.
		String sItem = export.makeItem(record, "<$Record Name$>|<$File Format$>|<$Notes$>|<$Vertical Pixels$>|<$"
				+ GUID.UID_REC_FOLDER_NAME + "$>|<$catalogname$>|<$categories$>|<$No Such Field$>|<$assetreferenceunix$>|"
				+ "<$assetreferenceurl$>|<$Asset Modification Date$>", out.getPath());

		assertEquals("img 1.jpg|JPEG|a#TAB#b#CR#|200|Cats|Photos|Cats||" + asset.getAbsolutePath() + "|"
				+ asset.getAbsoluteFile().toURI() + "|" + new java.util.Date(asset.lastModified()), sItem);
	}

	@Test
	public void fileTagsWriteTheFilesTheyName() throws Exception {
		String sItem = export.makeItem(record, "<$assetfile$> <$pixel#JPEGQuality=8 MaxWidth=60 MaxHeight=60$> <$helios#Width=50%$>"
				+ " <$opi#hi$> <$thumbnail2$> <$Thumbnail#64$>", out.getPath());

		// assetfile, helios and opi keep the asset's name, thumbnail2 turns the space into an
		// underscore, and pixel and Thumbnail#64 use the catalog name plus a number.
		assertEquals("image/img 1.jpg pixel/Photos_1.jpg helios/img 1.jpg opi/img 1.jpg thumbnail/img_1.jpg thumbnail/Photos_1.jpg", sItem);
		assertSize(300, 200, "image/img 1.jpg");
		// Fitting 300x200 inside 60x60 lets width limit: 60x40.
		assertSize(60, 40, "pixel/Photos_1.jpg");
		// Width=50% halves both sides.
		assertSize(150, 100, "helios/img 1.jpg");
		assertSize(300, 200, "opi/img 1.jpg");
		// thumbnail2 is 256 wide, and 200*256/300 = 170.7 gives 171.
		assertSize(256, 171, "thumbnail/img_1.jpg");
		// 200*64/300 = 42.7 gives 43.
		assertSize(64, 43, "thumbnail/Photos_1.jpg");
	}

	/**
	 * Both sizes are compared as one WxH string, so a failure shows both at once.
	 */
	void assertSize(int iW, int iH, String sFile) throws Exception {
		BufferedImage bi = ImageIO.read(new File(out, sFile));
		assertEquals(sFile, iW + "x" + iH, bi.getWidth() + "x" + bi.getHeight());
	}

	@Test
	public void aWatermarkTagMarksTheConvertedPicture() throws Exception {
		// Width=100% keeps 300 pixels wide; the watermark clause after the second # is drawn on
		// the converted copy.
		assertEquals("pixel/Photos_1.jpg", export.makeItem(record, "<$pixel#Width=100%#watermark(mark=XXXX,x=10,y=150,size=100,color=RED)$>", out.getPath()));

		BufferedImage bi = ImageIO.read(new File(out, "pixel/Photos_1.jpg"));
		assertEquals(300, bi.getWidth());
		assertTrue("red text drawn", WatermarkTest.countReddish(bi) > 500);
	}

	@Test
	public void makeConvertMaxFitsThePictureInsideTheBox() {
		// The box 128x128 on 300x200: the smaller ratio, 128/300, wins, so the height is
		// 200*128/300 = 85.3, giving 85. Whitespace is normalised because the result's spacing
		// varies.
		assertEquals("JPEGQuality=10 Height=85 Width=128", export.makeConvertMax(record, "JPEGQuality=10 MaxWidth=128 MaxHeight=128").replaceAll("\\s+", " "));
		// The box 300x50: height limits, and 300*50/200 gives 75.
		assertEquals("Height=50 Width=75", export.makeConvertMax(record, "MaxWidth=300 MaxHeight=50").replaceAll("\\s+", " "));
		assertEquals("no size to fit", "Width=50 Height=33", export.makeConvertMax(record, "Width=50 Height=33"));
		// A single bound sizes from that side alone; the output order follows which bound was
		// given.
		assertEquals("Height=50 Width=75", export.makeConvertMax(record, "MaxHeight=50").replaceAll("\\s+", " "));
		assertEquals("Width=60 Height=40", export.makeConvertMax(record, "MaxWidth=60").replaceAll("\\s+", " "));
	}

	@Test
	public void makeConvertMinCoversTheBox() {
		// Covering the box takes the larger ratio, 100/200, so the result is 150x100, not 100x67.
		assertEquals("Height=100 Width=150", export.makeConvertMin(record, "MinWidth=100 MinHeight=100").replaceAll("\\s+", " "));
		assertEquals("Height=100 Width=150", export.makeConvert(record, "MinWidth=100 MinHeight=100").replaceAll("\\s+", " "));
		assertEquals("Height=100 Width=150", export.makeConvertMin(record, "MinHeight=100").replaceAll("\\s+", " "));
		// MinWidth=600 doubles both sides.
		assertEquals("Width=600 Height=400", export.makeConvertMin(record, "MinWidth=600").replaceAll("\\s+", " "));
	}

	@Test
	public void textToHTMLEscapesAndCheckFileNameReplaces() {
		// é is escaped as the one byte E9, CR becomes <BR>, and parentheses and spaces pass
		// unchanged.
		assertEquals("a b%2F%E9<BR>(1)", export.textToHTML("a b/\u00e9\r(1)"));
		assertEquals("my_file_1_.jpg", export.checkFileName("my file/1!.jpg"));
	}
}
