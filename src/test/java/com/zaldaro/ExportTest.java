/*
 * Runs whole exports through the host. Host.server writes white JPEGs img1, img2 and so on into
 * Photos. The menu, the toolbar button or a scripting command starts an export, and Host answers
 * the template chooser, folder chooser and progress window. The tests read back the pages written
 * into out, checking paging, thumbnails, the selection, stored templates, stopping early and the
 * saved log. The last test drives a ProcessWindow directly.
 */
package com.zaldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Exports of all or selected records, through the menu, the toolbar and scripting. */
public class ExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exportAllWritesPagesOfRowsTimesColumnsWithThumbnails() throws Exception {
		int[] sizes = new int[26];
		// Thirteen images of 40x30, given as width and height pairs.
		for (int i = 0; i < 26; i += 2) { sizes[i] = 40; sizes[i + 1] = 30; }
		Host.open(Host.server(tmp.getRoot(), sizes));
		File out = tmp.newFolder("out");
		Host.clickMenu("Export all");
		List<Object> offered = Host.choose("HTML-Thumbnail");
		Host.chooseFile(out);
		Host.close("Stop");

		assertEquals(List.of("HTML-Thumbnail", "HTML-Thumbnail & Preview", "HTML-for print", "tab-delimited text"), offered);
		String sPage1 = Host.read(new File(out, "Photos1.htm"));
		String sPage2 = Host.read(new File(out, "Photos2.htm"));
		assertFalse(new File(out, "Photos3.htm").exists());
		assertTrue(sPage1.contains("<title>Photos-1</title>"));
		assertTrue(sPage2.contains("<title>Photos-2</title>"));
		// Three rows of four per page: 13 records give 12 on page one, 1 on page two, and no third
		// page. Splitting on the tag and subtracting one counts the images.
		assertEquals("3 rows of 4", 12, sPage1.split("<img src=").length - 1);
		assertEquals(1, sPage2.split("<img src=").length - 1);
		assertTrue(sPage1.contains("<img src='thumbnail/Photos_1.jpg'>"));
		assertTrue(sPage2.contains("<img src='thumbnail/Photos_13.jpg'>"));
		assertTrue(sPage1.contains("\rimg1.jpg\r</b>"));
		assertTrue(sPage1.contains("\rJPEG\r"));
		// The navigation on a page links to every page.
		assertTrue(sPage2.contains("page(s):&nbsp;<a href='Photos1.htm'>1</a>&nbsp;<a href='Photos2.htm'>2</a>&nbsp;"));
		BufferedImage thumb = ImageIO.read(new File(out, "thumbnail/Photos_13.jpg"));
		assertEquals(128, thumb.getWidth());
		// The 40x30 picture is scaled up to 128 wide, and 30*128/40 = 96.
		assertEquals(96, thumb.getHeight());
	}

	@Test
	public void exportSelectedWithNoneSelectedSaysThereAreNoRecords() throws Exception {
		// Host.open clears the selection, so Export selected has no records.
		Host.open(Host.server(tmp.getRoot(), 40, 30));
		Host.clickMenu("Export selected");
		Host.choose("tab-delimited text");
		assertTrue(Host.message().contains("There are no records to export."));
	}

	@Test
	public void theToolbarButtonExportsOnlyTheSelectedRecords() throws Exception {
		File out = tmp.newFolder("out");
		Host.open(Host.server(tmp.getRoot(), 40, 30, 50, 20, 60, 10));
		// Row 1 is the second record, img2.jpg, which must be the only data line.
		Host.select(1);
		JToolBar toolbar = Host.search(Host.window(), JToolBar.class, t -> true);
		// The plug-in's button is the toolbar's last component.
		Host.press((JButton) toolbar.getComponent(toolbar.getComponentCount() - 1));
		Host.choose("tab-delimited text");
		Host.chooseFile(out);
		Host.close("Stop");

		String[] lines = Host.read(new File(out, "Photos1.txt")).split("\r\n");
		assertEquals("Record Name\tFile Format\tVolume Name\tFolder Name\tAsset Creation Date\tAsset Modification Date", lines[0]);
		assertEquals(2, lines.length);
		String[] values = lines[1].split("\t");
		assertEquals("img2.jpg", values[0]);
		assertEquals("JPEG", values[1]);
		assertEquals("Photos", values[3]);
		// The last column is the asset's modification date in Date.toString form; the volume name
		// in values[2] is not checked.
		assertEquals(new java.util.Date(new File(tmp.getRoot(), "Photos/img2.jpg").lastModified()).toString(), values[5]);
	}

	@Test
	public void theScriptCommandExportsAllAndAnswersOK() throws Exception {
		File out = tmp.newFolder("out");
		Host.open(Host.server(tmp.getRoot(), 40, 30, 50, 20));
		String[] answer = new String[1];
		// The command blocks until the export ends, so it runs on its own thread while this thread
		// answers the dialogs.
		Thread script = new Thread(() -> answer[0] = Host.ejp.executeScriptingCommand("cmd.EXPORT.all"));
		script.start();
		Host.choose("tab-delimited text");
		Host.chooseFile(out);
		Host.close("Stop");
		script.join(30000);

		assertEquals("OK", answer[0]);
		// One header line plus one line for each of the two records.
		assertEquals(3, Host.read(new File(out, "Photos1.txt")).split("\r\n").length);
	}

	@Test
	public void templatesStoredForThePlugInReplaceTheBuiltInOnes() throws Exception {
		File out = tmp.newFolder("out");
		Host.open(Host.server(tmp.getRoot(), 40, 30, 50, 20, 60, 10));
		// One column and two rows per page make two pages from three records. FILEEXT list.txt
		// names them list1.txt and list2.txt, and <$page$> gives list-1.
		Host.store("<NAME_0>names</NAME_0>\r<ROWS>2</ROWS>\r<COLS>1</COLS>\r"
				+ "<ROWPREF></ROWPREF>\r<ROWSUF>#CRLF#</ROWSUF>\r<COLPREF>[</COLPREF>\r<COLSUF>]</COLSUF>\r<FILEEXT>list.txt</FILEEXT>\r"
				+ "<HEADER>\r<$page$>#CRLF#\r</HEADER>\r<ITEM>\r<$Record Name$>\r</ITEM>\r<FOOTER>\r<$navigation$>\r</FOOTER>");
		try {
			Host.clickMenu("Export all");
			assertEquals(List.of("names"), Host.choose("names"));
			Host.chooseFile(out);
			Host.close("Stop");
		} finally {
			// Cleared in finally, so a failed export leaves no stored template behind.
			Host.store(null);
		}

		String sLinks = "page(s):&nbsp;<a href='list1.txt'>1</a>&nbsp;<a href='list2.txt'>2</a>&nbsp;";
		assertEquals("list-1\r\n[img1.jpg]\r\n[img2.jpg]\r\n" + sLinks, Host.read(new File(out, "list1.txt")));
		assertEquals("list-2\r\n[img3.jpg]\r\n" + sLinks, Host.read(new File(out, "list2.txt")));
	}

	@Test
	public void stopCancelsTheRecordsLeft() throws Exception {
		File out = tmp.newFolder("out");
		File photos = tmp.newFolder("Photos");
		// A hundred one-byte files give enough records for Cancel to land before all are written.
		for (int i = 0; i < 100; i++) java.nio.file.Files.write(new File(photos, "n" + i + ".txt").toPath(), new byte[1]);
		Host.open(tmp.getRoot());
		Host.clickMenu("Export all");
		Host.choose("tab-delimited text");
		Host.chooseFile(out);
		Host.close("Cancel");

		int iLines = Host.read(new File(out, "Photos1.txt")).split("\r\n").length;
		// The header alone is one line; under 50 lines means the export stopped early after
		// writing something.
		assertTrue("stopped after " + iLines, iLines > 0 && iLines < 50);
	}

	@Test
	public void saveWritesTheLogOfTheProgressWindow() throws Exception {
		File out = tmp.newFolder("out");
		File log = new File(tmp.getRoot(), "log.txt");
		Host.open(Host.server(tmp.getRoot(), 40, 30, 50, 20));
		Host.clickMenu("Export all");
		Host.choose("tab-delimited text");
		Host.chooseFile(out);
		// The progress window shows Stop once it is done, so the log is complete before Save.
		Host.find(JButton.class, b -> "Stop".equals(b.getText()) && b.isShowing());
		Host.click("Save");
		Host.chooseFile(log);
		Host.close("Stop");

		// The saved log is the start line, one line per record, and DONE, joined by CRLF.
		assertEquals(".Start Export\r\nimg1.jpg\r\nimg2.jpg\r\nDONE", Host.read(log));
	}

	@Test
	public void aProgressWindowShownAgainStillShowsTheProgress() throws Exception {
		ProcessWindow pw = new ProcessWindow("QuickExport - Exporting", 400, 200, "Cancel", false);
		pw.show("QuickExport - Exporting", "Cancel");
		// Total 4 and done 2 give the label 2/4 - 50%; the record name gets its own label.
		pw.setState(4, 2, "img2.jpg", "img2.jpg\r\n");
		// The empty task returns only after the updates already queued on the event thread have
		// run.
		SwingUtilities.invokeAndWait(() -> { });
		try {
			assertTrue(Host.search(pw.aFrame, JLabel.class, l -> "2/4 - 50%".equals(l.getText())) != null);
			assertTrue(Host.search(pw.aFrame, JLabel.class, l -> "img2.jpg".equals(l.getText())) != null);
		} finally {
			pw.close(0, "Stop");
		}
	}
}
