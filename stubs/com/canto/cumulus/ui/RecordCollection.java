// Stand-in for Cumulus: the records shown in the host window, and those selected in it.
package com.canto.cumulus.ui;

import com.canto.cumulus.CatalogCollection;
import com.canto.cumulus.CumulusSession;
import com.canto.cumulus.MultiCatalogCollection;
import com.canto.cumulus.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordCollection {

	private final MultiCatalogCollection records;
	private final List<Record> selected;
	private final CumulusSession session;

	RecordCollection(MultiCatalogCollection records, List<Record> selected, CumulusSession session) {
		this.records = records;
		this.selected = selected;
		this.session = session;
	}

	public CumulusSession getCumulusSession() {
		return session;
	}

	public MultiCatalogCollection getMultiCatalogCollection() {
		return records;
	}

	public RecordCollection getSelectedRecords() {
		List<CatalogCollection> cols = new ArrayList<CatalogCollection>();
		for (int i = 0; i < records.countCatalogs(); i++) {
			List<Record> list = new ArrayList<Record>();
			for (Record r : selected) {
				if (r.getCatalogCollection().getCatalog() == records.getCatalogCollection(i).getCatalog()) list.add(r);
			}
			cols.add(new CatalogCollection(records.getCatalogCollection(i).getCatalog(), list));
		}
		return new RecordCollection(new MultiCatalogCollection(cols), selected, session);
	}
}
