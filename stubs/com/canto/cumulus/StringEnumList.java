// Stand-in for Cumulus: the entries of a string list field, each with an ID from 1.
package com.canto.cumulus;

import java.util.ArrayList;
import java.util.List;

public class StringEnumList {

	private final List<StringEnum> entries = new ArrayList<StringEnum>();

	public StringEnum getStringByID(int iID) {
		for (StringEnum e : entries) {
			if (e.iID == iID) return e;
		}
		throw new CumulusException("no string list entry " + iID);
	}

	/** The ID of the entry with this text, added where there is none. */
	int getID(String s) {
		for (StringEnum e : entries) {
			if (e.getString().equals(s)) return e.iID;
		}
		entries.add(new StringEnum(entries.size() + 1, s));
		return entries.size();
	}
}
