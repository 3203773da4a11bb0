// Stand-in for Cumulus: the host's registries.
package com.canto.cumulus.modules;

import com.canto.cumulus.modules.ejpregistries.GeneralEJPRegistry;

public class RegistryManager {

	private static final RegistryManager instance = new RegistryManager();
	private final GeneralEJPRegistry ejpRegistry = new GeneralEJPRegistry();

	public static RegistryManager getInstance() {
		return instance;
	}

	public GeneralEJPRegistry getGeneralEJPRegistry() {
		return ejpRegistry;
	}
}
