// Stand-in for Cumulus: a record of one file, with its fields, category and asset reference.
// convertAsset serves every converter one way: ImageIO reads the asset and a JPEG is written.
package com.canto.cumulus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Record {

	final Catalog catalog;
	final int iID;
	final File file;
	final Category category;
	final Fields fields;

	Record(Catalog catalog, int iID, File file, Category category) throws IOException {
		this.catalog = catalog;
		this.iID = iID;
		this.file = file;
		this.category = category;
		String sFormat = file.getName().substring(file.getName().lastIndexOf('.') + 1).toUpperCase();
		BufferedImage bi = null;
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				sFormat = reader.getFormatName().toUpperCase();
				reader.setInput(in);
				bi = reader.read(0);
			}
		}
		BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
		List<Field> list = new ArrayList<Field>();
		Object[] values = { file.getName(), file.getName(), catalog.formats.getID(sFormat),
				Files.getFileStore(file.toPath()).name(), file.getParentFile().getName(),
				new Date(attrs.creationTime().toMillis()), new Date(attrs.lastModifiedTime().toMillis()), null };
		for (int i = 0; i < values.length; i++) {
			list.add(new Field(catalog.layout.defs.defs.get(i), values[i]));
		}
		if (bi != null) {
			float f = Math.min(1f, 256f / Math.max(bi.getWidth(), bi.getHeight()));
			byte[] jpeg = Pixmap.toJPEG(Pixmap.scale(bi, Math.round(bi.getWidth() * f), Math.round(bi.getHeight() * f)), 0.9f);
			list.add(new Field(catalog.layout.defs.defs.get(8), bi.getWidth()));
			list.add(new Field(catalog.layout.defs.defs.get(9), bi.getHeight()));
			list.add(new Field(catalog.layout.defs.defs.get(10), Pixmap.createPixmapFromJPEG(jpeg).getPack().getData(0)));
		}
		fields = new Fields(list);
	}

	public CatalogCollection getCatalogCollection() {
		return new CatalogCollection(catalog, catalog.records);
	}

	public int getID() {
		return iID;
	}

	public Fields getFields() {
		return fields;
	}

	public Categories getCategories() {
		Categories cats = new Categories();
		if (category != null) cats.list.add(category);
		return cats;
	}

	public AssetReference getAssetReference() {
		GUID uid = System.getProperty("os.name").toLowerCase().startsWith("win") ? GUID.UID_AS_WIN_FILE : GUID.UID_AS_UNIX_FILE;
		return new AssetReference(Arrays.asList(new AssetReferencePart(uid, file.getAbsolutePath()),
				new AssetReferencePart(GUID.UID_AS_URL, file.getAbsoluteFile().toURI().toString())));
	}

	public File copyAssetTo(File fFolder) throws IOException {
		File fCopy = new File(fFolder, file.getName());
		Files.copy(file.toPath(), fCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return fCopy;
	}

	/** Writes the asset as a JPEG into the folder, sized by Width=/Height= (pixels or N%), quality JPEGQuality= (0 to 10). */
	public File convertAsset(File fFolder, String sParams, GUID converter) throws IOException {
		BufferedImage bi = ImageIO.read(file);
		if (bi == null) throw new CumulusException("cannot convert " + file.getName());
		int iW = -1, iH = -1;
		float fQuality = 0.8f;
		for (String s : sParams.trim().split("\\s+")) {
			if (s.startsWith("Width=")) iW = toSize(s.substring(6), bi.getWidth());
			if (s.startsWith("Height=")) iH = toSize(s.substring(7), bi.getHeight());
			if (s.startsWith("JPEGQuality=")) fQuality = Float.parseFloat(s.substring(12)) / 10f;
		}
		if (iW < 0) iW = (iH < 0) ? bi.getWidth() : bi.getWidth() * iH / bi.getHeight();
		if (iH < 0) iH = bi.getHeight() * iW / bi.getWidth();
		String sName = file.getName().contains(".") ? file.getName().substring(0, file.getName().lastIndexOf('.')) : file.getName();
		File fOut = new File(fFolder, sName + ".jpg");
		try (OutputStream out = new FileOutputStream(fOut)) {
			out.write(Pixmap.toJPEG(Pixmap.scale(bi, iW, iH), fQuality));
		}
		return fOut;
	}

	private static int toSize(String s, int iFull) {
		if (s.endsWith("%")) return Math.round(iFull * Float.parseFloat(s.substring(0, s.length() - 1)) / 100f);
		return Math.round(Float.parseFloat(s));
	}

	public void save() {
		for (Field f : fields.fields) f.save();
	}

	public String toString() {
		return file.getName();
	}
}
