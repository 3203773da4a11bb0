// Stand-in for Cumulus: a field, asset reference part or converter ID, written as "{...}".
package com.canto.cumulus;

public class GUID {

	public static final GUID UID_REC_RECORD_NAME = new GUID("{51B1C0A0-0001-4E00-8000-000000000001}");
	public static final GUID UID_REC_ASSET_NAME = new GUID("{51B1C0A0-0001-4E00-8000-000000000002}");
	public static final GUID UID_REC_FORMAT = new GUID("{51B1C0A0-0001-4E00-8000-000000000003}");
	public static final GUID UID_REC_VOLUME_NAME = new GUID("{51B1C0A0-0001-4E00-8000-000000000004}");
	public static final GUID UID_REC_FOLDER_NAME = new GUID("{51B1C0A0-0001-4E00-8000-000000000005}");
	public static final GUID UID_REC_ASSET_CREATION_DATE = new GUID("{51B1C0A0-0001-4E00-8000-000000000006}");
	public static final GUID UID_REC_ASSET_MODIFICATION_DATE = new GUID("{51B1C0A0-0001-4E00-8000-000000000007}");
	public static final GUID UID_REC_NOTES = new GUID("{51B1C0A0-0001-4E00-8000-000000000008}");
	public static final GUID UID_REC_THUMBNAIL = new GUID("{51B1C0A0-0001-4E00-8000-000000000009}");
	static final GUID UID_REC_HORIZONTAL_PIXELS = new GUID("{51B1C0A0-0001-4E00-8000-00000000000A}");
	static final GUID UID_REC_VERTICAL_PIXELS = new GUID("{51B1C0A0-0001-4E00-8000-00000000000B}");
	static final GUID UID_CAT_NAME = new GUID("{51B1C0A0-0001-4E00-8000-00000000000C}");

	public static final GUID UID_AS_WIN_FILE = new GUID("{51B1C0A0-0002-4E00-8000-000000000001}");
	public static final GUID UID_AS_UNIX_FILE = new GUID("{51B1C0A0-0002-4E00-8000-000000000002}");
	public static final GUID UID_AS_MAC_FILE = new GUID("{51B1C0A0-0002-4E00-8000-000000000003}");
	public static final GUID UID_AS_URL = new GUID("{51B1C0A0-0002-4E00-8000-000000000004}");
	public static final GUID UID_AS_VAULT = new GUID("{51B1C0A0-0002-4E00-8000-000000000005}");
	public static final GUID UID_AS_ZIP = new GUID("{51B1C0A0-0002-4E00-8000-000000000006}");
	public static final GUID UID_AS_OPI = new GUID("{51B1C0A0-0002-4E00-8000-000000000007}");
	public static final GUID UID_AS_PIXEL_CONVERTER = new GUID("{51B1C0A0-0002-4E00-8000-000000000008}");

	private final String sGUID;

	public GUID(String sGUID) {
		this.sGUID = sGUID.trim().toUpperCase();
	}

	public boolean equals(Object o) {
		return (o instanceof GUID) && ((GUID) o).sGUID.equals(sGUID);
	}

	public int hashCode() {
		return sGUID.hashCode();
	}

	public String toString() {
		return sGUID;
	}
}
