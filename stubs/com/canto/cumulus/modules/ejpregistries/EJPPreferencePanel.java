// Stand-in for Cumulus: a plug-in's preference panel, shown by the host's Preferences item.
package com.canto.cumulus.modules.ejpregistries;

import com.canto.cumulus.Pack;

import javax.swing.JPanel;

public interface EJPPreferencePanel {

	JPanel getPanel(Pack prefsPack);

	void savePreferences();
}
