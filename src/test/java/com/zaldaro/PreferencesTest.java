/*
 * Opens the plug-in's Preferences item without a licence and checks what it shows. The plug-in is
 * loaded again after Host.open, and Host.menuItem takes the last item with that text. Host.message
 * reads the licence notice and answers OK. One test then goes through the demo panel and the
 * licence question and checks that no template is stored. The other checks the workgroup wording
 * for application type 2.
 */
package com.zaldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.canto.cumulus.ui.Application;
import com.canto.cumulus.modules.RegistryManager;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The preferences stay behind the module licence, which the licence server refuses. */
public class PreferencesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens the Preferences item of a newly loaded plug-in and gives the licence message it shows. */
	String openPreferences() throws Exception {
		Host.open(Host.server(tmp.getRoot(), 20, 10));
		Application.getInstance().loadEJP("com.zaldaro.QuickExportejp");
		Host.clickMenu("QuickExport Preferences...");
		return Host.message();
	}

	@Test
	public void withoutALicenceThePanelShowsTheDemoAndStoresNothing() throws Exception {
		// Nothing stored beforehand, so any preferences found afterwards came from this dialog.
		Host.store(null);
		assertEquals("QuickExport\r\n\r\nNo license for this module is available. Please contact your Cumulus dealer.", openPreferences());

		JOptionPane dialog = Host.find(JOptionPane.class, p -> p.getMessage() instanceof JPanel);
		JPanel panel = (JPanel) dialog.getMessage();
		JTextArea demo = Host.search(panel, JTextArea.class, t -> true);
		assertTrue(demo.getText().startsWith("QuickExport 6.6\r\n\r\nThis is the demo version of QuickExport."));
		// Without a licence, the panel has no template chooser.
		assertNull("no template editor", Host.search(panel, JComboBox.class, c -> true));
		Host.click("License");
		Host.find(JOptionPane.class, p -> "not available".equals(p.getMessage()));
		Host.click("Yes");
		Host.click("OK");
		// Preferences may be stored after the panel closes, so they are polled for up to 30
		// seconds.
		long lEnd = System.currentTimeMillis() + 30000;
		while (RegistryManager.getInstance().getGeneralEJPRegistry().getPreferencesAsJPack(null, "com.zaldaro.QuickExport") == null
				&& System.currentTimeMillis() < lEnd) Thread.sleep(50);

		// A pack is there, but its template string is null.
		assertNull("nothing stored", RegistryManager.getInstance().getGeneralEJPRegistry().getPreferencesAsJPack(null, "com.zaldaro.QuickExport").getString(1));
	}

	@Test
	public void aWorkgroupApplicationGetsTheWorkgroupMessage() throws Exception {
		// Type 2 selects the workgroup wording; type 1 is restored in finally for later tests.
		Application.getInstance().setApplicationType(2);
		try {
			assertEquals("QuickExport\r\n\r\nNo workgroup license for this module is available. Please contact your Cumulus dealer.", openPreferences());
		} finally {
			Application.getInstance().setApplicationType(1);
		}
		// Dismisses the panel that follows the message.
		Host.click("Cancel");
	}
}
