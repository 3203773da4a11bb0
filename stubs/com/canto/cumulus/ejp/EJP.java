// Stand-in for Cumulus: the calls the host makes on a Java plug-in (EJP).
package com.canto.cumulus.ejp;

import com.canto.cumulus.modules.ejpregistries.EJPPreferencePanel;

public interface EJP {

	void initialize(EJPContext context);

	String getID();

	String getName();

	String executeScriptingCommand(String sCommand);

	EJPPreferencePanel getPreferencePanel();

	void close();
}
