// Stand-in for Cumulus: a list of categories.
package com.canto.cumulus;

import java.util.ArrayList;
import java.util.List;

public class Categories {

	final List<Category> list = new ArrayList<Category>();

	public int countCategories() {
		return list.size();
	}

	public Category getCategory(int i) {
		return list.get(i);
	}
}
