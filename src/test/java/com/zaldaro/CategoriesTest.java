/*
 * Drives the category export end to end through the host's menus and dialogs, with Host clicking
 * items, picking a template and folder, and answering each per-category question. Before each
 * test, five white JPEGs are written under Photos: r.jpg at the root, a1 in A, b1 and b2 in A/B,
 * and c1 in C. That folder is then opened as the current collection. After each test, the stored
 * templates are cleared. Each test compares the written Categories file with the exact text
 * expected, or checks that cancelling opens no file chooser.
 */
package com.zaldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.canto.cumulus.Category;
import com.canto.cumulus.Server;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The category tree exported through a category template. */
public class CategoriesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The export folder, created fresh for each test; export() picks it in the file chooser.
	 */
	File out;

	@Before
	public void catalogueTwoLevels() throws Exception {
		for (String s : new String[] { "r.jpg", "A/a1.jpg", "A/B/b1.jpg", "A/B/b2.jpg", "C/c1.jpg" }) {
			Host.image(new File(tmp.getRoot(), "Photos/" + s), 20, 10);
		}
		out = tmp.newFolder("out");
		// Opened last, after all images exist. Host keeps the plug-in in a static field, so it is
		// loaded only by the first test that opens a folder.
		Host.open(tmp.getRoot());
	}

	@After
	public void builtInTemplates() {
		// Storing null leaves no stored templates, so a template stored by one test cannot change
		// the chooser list of a later one.
		Host.store(null);
	}

	/** Exports through the menu with that template, answering Yes or No for main categories A and C. */
	void export(String sTemplate, String sA, String sC) throws Exception {
		// The steps follow the dialogs in the order they appear: template chooser, folder chooser,
		// then a question for A before one for C. Each find waits up to 30 seconds and then fails.
		Host.clickMenu("Export all categories");
		// Only while no templates are stored does the chooser offer exactly these three, in this
		// order.
		assertEquals(List.of("Categories", "Categories path", "Category-Records xml"), Host.choose(sTemplate));
		Host.chooseFile(out);
		Host.find(JOptionPane.class, p -> "Export Main Category:A".equals(p.getMessage()));
		Host.click(sA);
		Host.find(JOptionPane.class, p -> "Export Main Category:C".equals(p.getMessage()));
		Host.click(sC);
		// Close waits until the progress window is gone, so the files are complete before they are
		// read.
		Host.close("Close");
	}

	@Test
	public void categoryRecordsXmlHoldsTheTreeAndTheRecordsOfEachCategory() throws Exception {
		export("Category-Records xml", "Yes", "Yes");

		// CRLF line ends, one tab per level, B nested inside A, and each record only under its own
		// category; the root r.jpg appears nowhere.
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n<database>\r\n"
				+ "<folder name=\"A\">\r\n\t<media name=\"a1.jpg\" />\r\n"
				+ "\t<folder name=\"B\">\r\n\t\t<media name=\"b1.jpg\" />\r\n\t\t<media name=\"b2.jpg\" />\r\n\t</folder>\r\n"
				+ "</folder>\r\n<folder name=\"C\">\r\n\t<media name=\"c1.jpg\" />\r\n</folder>\r\n</database>",
				Host.read(new File(out, "Categories.xml")));
	}

	@Test
	public void pathsAreTabbedByLevelAndAMainCategoryAnsweredNoIsLeftOut() throws Exception {
		export("Categories path", "Yes", "No");

		// C, answered No, is missing entirely.
		assertEquals("A\tA/B\t\r\n\r\n", Host.read(new File(out, "Categories.txt")));
	}

	@Test
	public void cancelOnTheChooserExportsNothing() throws Exception {
		Host.clickMenu("Export all categories");
		// getWantsInput picks out the template chooser without depending on its message.
		Host.find(JOptionPane.class, p -> p.getWantsInput());
		Host.click("Cancel");
		// Gives a file chooser time to appear before every showing window is searched for one.
		Thread.sleep(500);
		for (Window w : Window.getWindows()) assertNull(w.isShowing() ? Host.search(w, JFileChooser.class, c -> true) : null);
	}

	@Test
	public void categoryFieldsByNameAndAnUnknownOne() {
		// Category 0 is main category A, and its first sub-category is B, so the path is A/B.
		Category sub = new Server(tmp.getRoot()).getServerCatalogs().getServerCatalog(0).open().getCategoryTree().getCategory(0)
				.getSubCategories().getCategory(0);
		String s = new QuickExport().getCategoryFields("<$name$>|<$Category Path$>|<$Nope$>", sub);
		// An unknown field yields the error prefix and its name; what follows the name is not
		// checked.
		assertTrue(s, s.startsWith("B|A/B|Error CategoryField:Nope:"));
	}

	@Test
	public void theFilesOfTheRecordsGoToTheChosenFolder() throws Exception {
		// The stored template writes each category's name and a CRLF, then one item per record
		// holding the path of a 32-pixel thumbnail.
		Host.store("<NAME_0>thumbs</NAME_0>\r<ROWS>9</ROWS>\r<COLS>0</COLS>\r<ROWPREF><$name$>#CRLF#</ROWPREF>\r<FILEEXT>.txt</FILEEXT>\r"
				+ "<ITEM>\r<$Thumbnail#32$>#CRLF#\r</ITEM>");
		Host.clickMenu("Export all categories");
		Host.choose("thumbs");
		Host.chooseFile(out);
		Host.find(JOptionPane.class, p -> "Export Main Category:A".equals(p.getMessage()));
		Host.click("No");
		Host.find(JOptionPane.class, p -> "Export Main Category:C".equals(p.getMessage()));
		Host.click("Yes");
		Host.close("Close");

		// The item is the thumbnail's path relative to out, tab-indented under C, and that file
		// must exist.
		assertEquals("C\r\n\tthumbnail/Photos_4.jpg\r\n", Host.read(new File(out, "Categories.txt")));
		assertTrue(new File(out, "thumbnail/Photos_4.jpg").isFile());
	}

	@Test
	public void storedTemplatesWithNoCategoryTemplateOfferNone() throws Exception {
		Host.store("<NAME_0>names</NAME_0>\r<ROWS>9</ROWS>\r<COLS>1</COLS>\r<ITEM>\r<$Record Name$>\r</ITEM>");
		String[] answer = new String[1];
		// The command blocks until the export ends, so it runs on its own thread while this thread
		// answers the chooser.
		Thread script = new Thread(() -> answer[0] = Host.ejp.executeScriptingCommand("cmd.EXPORT.cat"));
		script.start();
		assertEquals(List.of(), Host.choose(null));
		// If the command has not returned within 30 seconds, answer[0] stays null and the
		// assertion fails.
		script.join(30000);

		assertEquals("OK", answer[0]);
	}
}
