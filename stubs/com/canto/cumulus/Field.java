// Stand-in for Cumulus: one value of a record or category; a value set is kept once the record is saved.
package com.canto.cumulus;

public class Field {

	final FieldDefinition def;
	private Object oValue;
	private Object oEdited;
	private boolean bEdited = false;

	Field(FieldDefinition def, Object oValue) {
		this.def = def;
		this.oValue = oValue;
	}

	public boolean getHasValue() {
		return oValue != null;
	}

	public Object getValue() {
		return oValue;
	}

	public GUID getFieldUID() {
		return def.uid;
	}

	public void setValue(Object o) {
		oEdited = o;
		bEdited = true;
	}

	void save() {
		if (bEdited) oValue = oEdited;
		bEdited = false;
	}

	public String toString() {
		return (oValue == null) ? "" : oValue.toString();
	}
}
