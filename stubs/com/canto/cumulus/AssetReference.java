// Stand-in for Cumulus: where a record's file is, as parts by kind (file path, file: URL).
package com.canto.cumulus;

import java.util.List;

public class AssetReference {

	private final List<AssetReferencePart> parts;

	AssetReference(List<AssetReferencePart> parts) {
		this.parts = parts;
	}

	public int countParts() {
		return parts.size();
	}

	public AssetReferencePart getPart(int i) {
		return parts.get(i);
	}

	public AssetReferencePart getPart(GUID uid) {
		for (AssetReferencePart p : parts) {
			if (p.uid.equals(uid)) return p;
		}
		return null;
	}
}
