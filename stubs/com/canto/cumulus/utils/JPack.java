// Stand-in for Cumulus: keyed values, as the host stores an EJP's preferences.
package com.canto.cumulus.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class JPack {

	protected final Map<Integer, Object> values = new LinkedHashMap<Integer, Object>();

	public String getString(int iKey) {
		return (String) values.get(iKey);
	}

	public void putString(int iKey, String s) {
		values.put(iKey, s);
	}
}
