package com.evdenor.xnapppresales.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a multi-select filter level (category or status), sent between the item and
 * customer screens and the filter screen. Code, label and included are the filter-side names of
 * the category number, description and active flag.
 */
public class MultiFilter implements Parcelable {

	public int categoryId;
	public String categoryNumber;
	public String categoryDescription;
	public boolean active;
	public int filterType;

	public MultiFilter() {}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryNumber() {
		return categoryNumber;
	}

	public void setCategoryNumber(String categoryNumber) {
		this.categoryNumber = categoryNumber;
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	// the value compared when a filter is removed is its category number
	public String getValue() {
		return categoryNumber;
	}

	public void setFilterCode(String filterCode) {
		this.categoryNumber = filterCode;
	}

	public void setFilterLabel(String filterLabel) {
		this.categoryDescription = filterLabel;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public void setIncluded(boolean included) {
		this.active = included;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(categoryId);
		dest.writeString(categoryNumber);
		dest.writeString(categoryDescription);
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeInt(filterType);
	}

	public MultiFilter(Parcel source) {
		categoryId = source.readInt();
		categoryNumber = source.readString();
		categoryDescription = source.readString();
		active = source.readByte() == 1;
		filterType = source.readInt();
	}

	public static final Creator<MultiFilter> CREATOR = new Creator<MultiFilter>() {
		@Override
		public MultiFilter createFromParcel(Parcel source) {
			return new MultiFilter(source);
		}

		@Override
		public MultiFilter[] newArray(int size) {
			return new MultiFilter[size];
		}
	};
}
