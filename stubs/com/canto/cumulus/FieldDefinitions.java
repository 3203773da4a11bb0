// Stand-in for Cumulus: the field definitions of a catalog's record layout.
package com.canto.cumulus;

import java.util.List;

public class FieldDefinitions {

	final List<FieldDefinition> defs;

	FieldDefinitions(List<FieldDefinition> defs) {
		this.defs = defs;
	}

	public FieldDefinition getFieldDefinitionByID(GUID uid) {
		for (FieldDefinition d : defs) {
			if (d.uid.equals(uid)) return d;
		}
		return null;
	}
}
