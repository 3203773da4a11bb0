// Stand-in for Cumulus: what a menu item or toolbar button calls when clicked.
package com.canto.cumulus.ui.event;

import java.awt.event.ActionEvent;

public interface ActionHandler {

	void handleAction(ActionEvent event);
}
