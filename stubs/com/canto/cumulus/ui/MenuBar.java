// Stand-in for Cumulus: the host window's menu bar.
package com.canto.cumulus.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

public class MenuBar {

	final JMenuBar bar = new JMenuBar();
	private final List<Menu> menus = new ArrayList<Menu>();

	/** The menu of that name, or null. */
	public Menu getMenu(String sName) {
		for (Menu m : menus) {
			if (m.menu.getText().equals(sName)) return m;
		}
		return null;
	}

	public void addMenu(Menu menu) {
		menus.add(menu);
		bar.add(menu.menu);
		bar.revalidate();
	}
}
