// Stand-in for Cumulus: a button of the host window's toolbar, showing its Pixmap as icon.
package com.canto.cumulus.ui;

import com.canto.cumulus.Pixmap;
import com.canto.cumulus.ui.event.ActionHandler;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ToolbarButton {

	final JButton button = new JButton();
	private ActionHandler handler;
	private String sCommand;

	public ToolbarButton(Pixmap pm) {
		if (pm != null) button.setIcon(new ImageIcon(pm.getAsJPEG(Math.max(pm.getWidth(), pm.getHeight()))));
		button.addActionListener(e -> MenuItem.click(handler, this, sCommand));
	}

	public void setActionHandler(ActionHandler handler) {
		this.handler = handler;
	}

	public void setActionCommand(String sCommand) {
		this.sCommand = sCommand;
		button.setActionCommand(sCommand);
	}

	public String getActionCommand() {
		return sCommand;
	}

	public void setTooltip(String sTip) {
		button.setToolTipText(sTip);
	}
}
