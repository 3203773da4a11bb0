// Stand-in for Cumulus: one part of an asset reference.
package com.canto.cumulus;

public class AssetReferencePart {

	final GUID uid;
	private final String sDisplay;

	AssetReferencePart(GUID uid, String sDisplay) {
		this.uid = uid;
		this.sDisplay = sDisplay;
	}

	public String getDisplayString() {
		return sDisplay;
	}
}
