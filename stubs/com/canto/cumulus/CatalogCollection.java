// Stand-in for Cumulus: records of one catalog, found by category.
package com.canto.cumulus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatalogCollection {

	final Catalog catalog;
	List<Record> list;

	public CatalogCollection(Catalog catalog, List<Record> list) {
		this.catalog = catalog;
		this.list = list;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public Categories getCategoryTree() {
		return catalog.tree;
	}

	public CatalogCollection cloneCatalogCollection() {
		return new CatalogCollection(catalog, new ArrayList<Record>(list));
	}

	/** Leaves the records of those categories in the collection. */
	public void findMatchingRecords(int[] iCategoryIDs) {
		list = new ArrayList<Record>();
		for (Record r : catalog.records) {
			if ((r.category != null) && Arrays.stream(iCategoryIDs).anyMatch(i -> i == r.category.getID())) list.add(r);
		}
	}

	public MultiCatalogCollection getRecords() {
		return new MultiCatalogCollection(Arrays.asList(this));
	}

	/**
	 * Closing does nothing in this stub, unlike Cumulus, where close() closes the collection.
	 */
	public void close() {
	}
}
