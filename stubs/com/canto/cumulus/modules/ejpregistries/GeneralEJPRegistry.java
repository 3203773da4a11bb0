// Stand-in for Cumulus: the preferences the host stores for each plug-in, by its ID (kept in memory).
package com.canto.cumulus.modules.ejpregistries;

import com.canto.cumulus.CumulusSession;
import com.canto.cumulus.Pack;
import com.canto.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class GeneralEJPRegistry {

	private final Map<String, Pack> prefs = new HashMap<String, Pack>();

	/** The preferences stored for that EJP id, or null. */
	public JPack getPreferencesAsJPack(CumulusSession session, String sID) {
		return prefs.get(sID);
	}

	public void storePreferences(CumulusSession session, String sID, Pack pack) {
		prefs.put(sID, pack);
	}
}
