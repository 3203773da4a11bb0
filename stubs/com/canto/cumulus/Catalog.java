// Stand-in for Cumulus: a catalog over a folder. Opening it catalogues every file under the folder
// (a record per file, IDs from 1 in path order); its subfolders are the category tree.
package com.canto.cumulus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Catalog {

	final String sName;
	final List<Record> records = new ArrayList<Record>();
	final Categories tree = new Categories();
	final StringEnumList formats = new StringEnumList();
	final RecordLayout layout = new RecordLayout(new FieldDefinitions(Arrays.asList(
			new FieldDefinition("Record Name", GUID.UID_REC_RECORD_NAME, 0, null),
			new FieldDefinition("Asset Name", GUID.UID_REC_ASSET_NAME, 0, null),
			new FieldDefinition("File Format", GUID.UID_REC_FORMAT, 7, formats),
			new FieldDefinition("Volume Name", GUID.UID_REC_VOLUME_NAME, 0, null),
			new FieldDefinition("Folder Name", GUID.UID_REC_FOLDER_NAME, 0, null),
			new FieldDefinition("Asset Creation Date", GUID.UID_REC_ASSET_CREATION_DATE, 4, null),
			new FieldDefinition("Asset Modification Date", GUID.UID_REC_ASSET_MODIFICATION_DATE, 4, null),
			new FieldDefinition("Notes", GUID.UID_REC_NOTES, 0, null),
			new FieldDefinition("Horizontal Pixels", GUID.UID_REC_HORIZONTAL_PIXELS, 2, null),
			new FieldDefinition("Vertical Pixels", GUID.UID_REC_VERTICAL_PIXELS, 2, null),
			new FieldDefinition("Thumbnail", GUID.UID_REC_THUMBNAIL, 6, null))));
	private final Map<File, Category> folders = new HashMap<File, Category>();

	Catalog(String sName, File fFolder) {
		this.sName = sName;
		if (!fFolder.isDirectory()) return;
		addCategories(fFolder, tree, null);
		try (Stream<Path> paths = Files.walk(fFolder.toPath())) {
			for (Path p : paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				records.add(new Record(this, records.size() + 1, p.toFile(), folders.get(p.toFile().getParentFile())));
			}
		} catch (IOException e) {
			throw new CumulusException(e.toString());
		}
	}

	private void addCategories(File fFolder, Categories cats, Category parent) {
		File[] subs = fFolder.listFiles(File::isDirectory);
		Arrays.sort(subs);
		for (File f : subs) {
			Category cat = new Category(this, folders.size() + 1, f.getName(), parent);
			folders.put(f, cat);
			cats.list.add(cat);
			addCategories(f, cat.subs, cat);
		}
	}

	public String getName() {
		return sName;
	}

	public String getFullName() {
		return sName;
	}

	public RecordLayout getRecordLayout() {
		return layout;
	}
}
