// Stand-in for Cumulus: a server over a folder; each subfolder is a served catalog.
package com.canto.cumulus;

import java.io.File;
import java.util.Arrays;

public class Server {

	private final ServerCatalogs catalogs;

	public Server(File fFolder) {
		catalogs = new ServerCatalogs(fFolder);
		File[] subs = fFolder.listFiles(File::isDirectory);
		if (subs == null) return;
		Arrays.sort(subs);
		for (File f : subs) catalogs.addServerCatalog(f.getName());
	}

	public ServerCatalogs getServerCatalogs() {
		return catalogs;
	}
}
