// Stand-in for Cumulus: a menu of the host window.
package com.canto.cumulus.ui;

import javax.swing.JMenu;

public class Menu {

	final JMenu menu;

	public Menu(String sName) {
		menu = new JMenu(sName);
	}

	public void addMenuItem(MenuItem item) {
		menu.add(item.item);
	}

	public void addSubMenu(Menu sub) {
		menu.add(sub.menu);
	}
}
