package com.evdenor.xnapppresales.structures;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdenor.xnapppresales.common.MultiFilter;

import java.util.ArrayList;

/**
 * One filter level picked on the filter screen: the level index, the id picked ("ALL" for all,
 * "Selected" for a multi-select level), its label and, for a multi-select level, the picked
 * entries. Two responses are equal when they are for the same level, so callers test
 * contains(new FilterResponse(level, "-1")) to ask whether a level is set.
 */
public class FilterResponse implements Parcelable {

	public int level;
	public String id;
	public String description;
	public ArrayList<MultiFilter> filters;

	public FilterResponse() {}

	public FilterResponse(int level, String id) {
		this.level = level;
		this.id = id;
	}

	public FilterResponse(int level, String id, String description) {
		this(level, id);
		this.description = description;
	}

	public FilterResponse(int level, String id, String description, ArrayList<MultiFilter> filters) {
		this(level, id, description);
		this.filters = filters;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getType() {
		return level;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabel() {
		return description;
	}

	public ArrayList<MultiFilter> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<MultiFilter> filters) {
		this.filters = filters;
	}

	public ArrayList<MultiFilter> getMultiFilters() {
		return filters;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FilterResponse && ((FilterResponse) o).level == level;
	}

	@Override
	public int hashCode() {
		return level;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(level);
		dest.writeString(id);
		dest.writeString(description);
		dest.writeTypedList(filters);
	}

	public FilterResponse(Parcel source) {
		level = source.readInt();
		id = source.readString();
		description = source.readString();
		filters = source.createTypedArrayList(MultiFilter.CREATOR);
	}

	public static final Creator<FilterResponse> CREATOR = new Creator<FilterResponse>() {
		@Override
		public FilterResponse createFromParcel(Parcel source) {
			return new FilterResponse(source);
		}

		@Override
		public FilterResponse[] newArray(int size) {
			return new FilterResponse[size];
		}
	};
}
