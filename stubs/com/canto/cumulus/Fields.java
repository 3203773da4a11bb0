// Stand-in for Cumulus: the fields of a record or category, by name or by ID.
package com.canto.cumulus;

import java.util.List;

public class Fields {

	final List<Field> fields;

	Fields(List<Field> fields) {
		this.fields = fields;
	}

	public Field getField(String sName) {
		for (Field f : fields) {
			if (f.def.sName.equalsIgnoreCase(sName)) return f;
		}
		throw new CumulusException("no field " + sName);
	}

	public Field getFieldByID(GUID uid) {
		for (Field f : fields) {
			if (f.def.uid.equals(uid)) return f;
		}
		throw new CumulusException("no field " + uid);
	}
}
