// Stand-in for Cumulus: a served catalog with its shared and web flags; a name with no folder opens an empty catalog.
package com.canto.cumulus;

import java.io.File;

public class ServerCatalog {

	private final File fFolder;
	private final String sName;
	private boolean bShared = false;
	private boolean bWeb = false;

	ServerCatalog(File fFolder, String sName) {
		this.fFolder = fFolder;
		this.sName = sName;
	}

	public CatalogCollection open() {
		Catalog catalog = new Catalog(sName, fFolder);
		return new CatalogCollection(catalog, catalog.records);
	}

	public boolean getIsShared() {
		return bShared;
	}

	public void setIsShared(boolean b) {
		bShared = b;
	}

	public boolean getIsPublishedToInternet() {
		return bWeb;
	}

	public void setIsPublishedToInternet(boolean b) {
		bWeb = b;
	}
}
