// Stand-in for Cumulus: the base class of a plug-in's preference panel.
package com.canto.cumulus.ejp;

import com.canto.cumulus.modules.ejpregistries.EJPPreferencePanel;

public abstract class DefaultEJPPreferencePanel implements EJPPreferencePanel {

	public DefaultEJPPreferencePanel(EJP ejp) {
	}
}
