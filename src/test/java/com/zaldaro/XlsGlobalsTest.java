/*
 * Checks how xlsGlobals writes and reads the list of catalogs a Server serves. server() builds a
 * Server over a fresh temporary folder whose subfolders are its catalogs, and each test compares
 * the list text with an exact expected string.
 */
package com.zaldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.canto.cumulus.Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Lists of served catalogs, written and read back. */
public class XlsGlobalsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	xlsGlobals globals = new xlsGlobals();

	/**
	 * The Server sorts the subfolders by name, so catalog indexes follow name order, not argument
	 * order.
	 */
	Server server(String... names) throws Exception {
		File folder = tmp.newFolder();
		for (String s : names) new File(folder, s).mkdir();
		return new Server(folder);
	}

	@Test
	public void servedCatalogsAreListedWithTheirSharedAndWebFlags() throws Exception {
		Server server = server("Alpha", "Beta");
		// Index 1 is "Beta", so its line shows the shared flag as true.
		server.getServerCatalogs().getServerCatalog(1).setIsShared(true);
		File list = new File(tmp.getRoot(), "list.txt");
		globals.saveServerCatalogsToFile(server, list, false, false);

		// Each line is the name, the shared flag and the web flag, joined by tabs and ended by \r.
		// The saved file must hold exactly the same text.
		assertEquals("Alpha\tfalse\tfalse\rBeta\ttrue\tfalse\r", globals.getServerCatalogsAsString(server, false, false));
		assertEquals("Alpha\tfalse\tfalse\rBeta\ttrue\tfalse\r", new String(Files.readAllBytes(list.toPath())));
	}

	@Test
	public void catalogsFromAListAreAddedUnlessTheWholeNameIsServed() throws Exception {
		Server server = server("Alpha");
		File list = new File(tmp.getRoot(), "list.txt");
		// Lines here end with \n. "Alp" is a prefix of the served "Alpha" and must still be added.
		Files.write(list.toPath(), "Alpha\ttrue\ttrue\nBeta\ttrue\tfalse\nAlp\tfalse\ttrue\n".getBytes());
		// System.out is swapped for a buffer to capture the debug messages. The finally block
		// restores it even if the call throws.
		PrintStream console = System.out;
		ByteArrayOutputStream debug = new ByteArrayOutputStream();
		System.setOut(new PrintStream(debug, true));
		try {
			globals.AddServerCatalogsFromFile(server, list, true, false);
		} finally {
			System.setOut(console);
		}

		// Alpha keeps its own false flags, not the file's true ones. Beta and Alp are appended in
		// file order with their listed flags.
		assertEquals("Alpha\tfalse\tfalse\rBeta\ttrue\tfalse\rAlp\tfalse\ttrue\r", globals.getServerCatalogsAsString(server, false, false));
		assertTrue(debug.toString().contains("Catalogs exists:Alpha"));
		assertTrue(debug.toString().contains("Catalogs added:Alp"));
	}
}
