// The start of the stand-in host: opens a server folder (default stubs/sample) as the current collection,
// loads com.zaldaro.QuickExportejp as Cumulus does, and shows the window.
package com.canto.cumulus.ui;

import com.canto.cumulus.Server;

import java.io.File;

public class Cumulus {

	public static void main(String[] args) throws Exception {
		Application app = Application.getInstance();
		app.open(new Server(new File(args.length > 0 ? args[0] : "stubs/sample")));
		app.loadEJP("com.zaldaro.QuickExportejp");
		app.show();
	}
}
