// Stand-in for Cumulus: a category, one folder of the catalog; its fields hold its name as "Category Name".
package com.canto.cumulus;

import java.util.Arrays;

public class Category {

	final Catalog catalog;
	final int iID;
	final String sName;
	final Category parent;
	final Categories subs = new Categories();

	Category(Catalog catalog, int iID, String sName, Category parent) {
		this.catalog = catalog;
		this.iID = iID;
		this.sName = sName;
		this.parent = parent;
	}

	public String getName() {
		return sName;
	}

	public int getID() {
		return iID;
	}

	public int getLevel() {
		return (parent == null) ? 0 : parent.getLevel() + 1;
	}

	public Category getParentCategory() {
		return parent;
	}

	public Categories getSubCategories() {
		return subs;
	}

	public CatalogCollection getCatalogCollection() {
		return new CatalogCollection(catalog, catalog.records);
	}

	public Fields getFields() {
		return new Fields(Arrays.asList(new Field(new FieldDefinition("Category Name", GUID.UID_CAT_NAME, 0, null), sName)));
	}
}
