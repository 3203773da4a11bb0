/*
 * Checks what loading the plug-in adds to the host window. Host.open has already loaded it once,
 * so the counts of menus, Quick sub-menus and toolbar components are taken first. Loading it again
 * must add exactly one QuickExport sub-menu and a separator and button to the toolbar, and no
 * second Quick menu.
 */
package com.zaldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.canto.cumulus.ui.Application;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The host loads the plug-in, which registers its menu and toolbar button. */
public class QuickExportejpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void initializeAddsTheQuickMenuAndTheToolbarButton() throws Exception {
		Host.open(Host.server(tmp.getRoot(), 40, 30));
		JMenuBar bar = Host.window().getJMenuBar();
		int iMenus = bar.getMenuCount();
		JMenu quick = quickMenu(bar);
		int iSubMenus = quick.getMenuComponentCount();
		JToolBar toolbar = Host.search(Host.window(), JToolBar.class, t -> true);
		int iTools = toolbar.getComponentCount();

		Application.getInstance().loadEJP("com.zaldaro.QuickExportejp");

		// The menu count is unchanged, and the new sub-menu joins the one Quick menu.
		assertEquals("an existing Quick menu is reused", iMenus, bar.getMenuCount());
		assertEquals(iSubMenus + 1, quick.getMenuComponentCount());
		// The new sub-menu is appended after the existing ones.
		JMenu sub = (JMenu) quick.getMenuComponent(iSubMenus);
		assertEquals("QuickExport 6.6", sub.getText());
		List<String> items = new ArrayList<String>();
		for (Component c : sub.getMenuComponents()) items.add(((JMenuItem) c).getText() + "=" + ((JMenuItem) c).getActionCommand());
		// Each item's action command is the scripting command the export tests send.
		assertEquals(List.of("Export all=cmd.EXPORT.all", "Export selected=cmd.EXPORT.selected", "Export all categories=cmd.EXPORT.cat"), items);

		assertEquals(iTools + 2, toolbar.getComponentCount());
		assertEquals(JToolBar.Separator.class, toolbar.getComponent(iTools).getClass());
		JButton button = (JButton) toolbar.getComponent(iTools + 1);
		assertNotNull("the button shows /QuickExport.jpg", button.getIcon());
		assertEquals(24, button.getIcon().getIconWidth());
		assertEquals("Export selected", button.getToolTipText());
	}

	/**
	 * Returns the only Quick menu, or null if there is none; a second one fails the test.
	 */
	static JMenu quickMenu(JMenuBar bar) {
		JMenu quick = null;
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if ("Quick".equals(bar.getMenu(i).getText())) {
				assertEquals("one Quick menu", null, quick);
				quick = bar.getMenu(i);
			}
		}
		return quick;
	}
}
