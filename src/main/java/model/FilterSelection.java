package model;

import com.evdenor.xnapppresales.common.MultiFilter;

import java.util.ArrayList;

/**
 * The pick held for one level on the filter screen: the id and label shown, and for a
 * multi-select level the entries picked.
 */
public class FilterSelection {

	public String id;
	public String description;
	public ArrayList<MultiFilter> filters;

	public FilterSelection(String id, String description, ArrayList<MultiFilter> filters) {
		this.id = id;
		this.description = description;
		this.filters = filters;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<MultiFilter> getFilters() {
		return filters;
	}
}
