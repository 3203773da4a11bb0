// Stand-in for Cumulus: one entry of a string list.
package com.canto.cumulus;

public class StringEnum {

	final int iID;
	private final String s;

	StringEnum(int iID, String s) {
		this.iID = iID;
		this.s = s;
	}

	public String getString() {
		return s;
	}
}
