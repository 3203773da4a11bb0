// Stand-in for Cumulus: the record layout of a catalog.
package com.canto.cumulus;

public class RecordLayout {

	final FieldDefinitions defs;

	RecordLayout(FieldDefinitions defs) {
		this.defs = defs;
	}

	public FieldDefinitions getFieldDefinitions() {
		return defs;
	}
}
