// Stand-in for Cumulus: the catalogs a server serves.
package com.canto.cumulus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServerCatalogs {

	private final File fFolder;
	private final List<ServerCatalog> list = new ArrayList<ServerCatalog>();

	ServerCatalogs(File fFolder) {
		this.fFolder = fFolder;
	}

	public int countServerCatalogs() {
		return list.size();
	}

	public ServerCatalog getServerCatalog(int i) {
		return list.get(i);
	}

	public ServerCatalog addServerCatalog(String sName) {
		ServerCatalog cat = new ServerCatalog(new File(fFolder, sName), sName);
		list.add(cat);
		return cat;
	}
}
