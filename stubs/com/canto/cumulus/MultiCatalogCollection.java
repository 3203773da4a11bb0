// Stand-in for Cumulus: the records of one or more catalog collections, counted through all of them.
package com.canto.cumulus;

import java.util.List;

public class MultiCatalogCollection {

	final List<CatalogCollection> collections;

	public MultiCatalogCollection(List<CatalogCollection> collections) {
		this.collections = collections;
	}

	public int countCatalogs() {
		return collections.size();
	}

	public CatalogCollection getCatalogCollection(int i) {
		return collections.get(i);
	}

	public int countRecords() {
		int iCount = 0;
		for (CatalogCollection c : collections) iCount += c.list.size();
		return iCount;
	}

	public Record getRecord(int i) {
		for (CatalogCollection c : collections) {
			if (i < c.list.size()) return c.list.get(i);
			i -= c.list.size();
		}
		throw new CumulusException("no record " + i);
	}
}
