// Stand-in for the Cumulus licence server: it always refuses a module licence, whatever the module,
// session, date or setting, and has nothing to release.
package com.canto.cumulus.modules;

import com.canto.cumulus.CumulusSession;

public class ModuleRegistry {

	private static final ModuleRegistry instance = new ModuleRegistry();

	public static ModuleRegistry getInstance() {
		return instance;
	}

	public boolean allocateModuleLicense(CumulusSession session, int iModule) {
		return false;
	}

	public void releaseModuleLicense(CumulusSession session, int iModule) {
	}
}
