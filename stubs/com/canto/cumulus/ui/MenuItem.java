// Stand-in for Cumulus: an item of the host window's menus. A click calls its ActionHandler
// on a thread of its own, never on Swing's event thread.
package com.canto.cumulus.ui;

import com.canto.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public class MenuItem {

	final JMenuItem item;
	private ActionHandler handler;
	private String sCommand;

	public MenuItem(String sText) {
		item = new JMenuItem(sText);
		item.addActionListener(e -> click(handler, this, sCommand));
	}

	static void click(ActionHandler h, Object source, String s) {
		if (h != null) new Thread(() -> h.handleAction(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, s))).start();
	}

	public void setActionHandler(ActionHandler handler) {
		this.handler = handler;
	}

	public void setActionCommand(String sCommand) {
		this.sCommand = sCommand;
		item.setActionCommand(sCommand);
	}

	public String getActionCommand() {
		return sCommand;
	}
}
