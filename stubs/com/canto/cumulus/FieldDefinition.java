// Stand-in for Cumulus: a field's name, ID and type (0 string, 1 boolean, 2 integer, 3 double, 4 date, 6 picture, 7 string list).
package com.canto.cumulus;

public class FieldDefinition {

	final String sName;
	final GUID uid;
	final int iType;
	final StringEnumList list;

	FieldDefinition(String sName, GUID uid, int iType, StringEnumList list) {
		this.sName = sName;
		this.uid = uid;
		this.iType = iType;
		this.list = list;
	}

	public int getFieldType() {
		return iType;
	}

	public StringEnumList getStringEnumList() {
		return list;
	}
}
