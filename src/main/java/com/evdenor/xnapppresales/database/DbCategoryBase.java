package com.evdenor.xnapppresales.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import app.data.CategoryQueries;

import java.util.ArrayList;

/**
 * Mutable category record used for lists and spinners. Only seven fields travel through a Parcel.
 * Clones are shallow.
 */
public class DbCategoryBase implements Parcelable, Cloneable{
	
	public int categoryId;
	public String categoryNumber;
	public String categoryDescription;
	
	public int typeId;
	public int displayOrder;
	public String categoryTitle;
	public String categoryCode;
	public int sequence;
	public boolean active;
	public int variant;
	public int parentLevel;
	public int rank;
	public String categoryLabel;
	/**
	 * Neither written to the Parcel nor copied by clone, so an unparceled object has null children
	 * and a clone shares the same list.
	 */
	public ArrayList<DbCategoryBase> children;
	public int itemCount=0;

	

	public ArrayList<DbCategoryBase> getChildren() {
		return children;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public String getCategoryNumber() {
		return categoryNumber;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}
	
	public String getCategoryLabel() {
		return categoryLabel;
	}

	public int getRank() {
		return rank;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getCategoryId() {
		return categoryId;
	}


	public void setSequence(int sequence) {
		this.sequence = sequence;
	}


	public int getSequence() {
		return sequence;
	}

	public int getVariant() {
		return variant;
	}


	public int getParentLevel() {
		return parentLevel;
	}
	
	public int getItemCount() {
		return itemCount;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setVariant(int variant) {
		this.variant = variant;
	}
	
	
	public void setParentLevel(int parentLevel) {
		this.parentLevel = parentLevel;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setChildren(ArrayList<DbCategoryBase> children) {
		this.children = children;
	}

	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}

	public void setCategoryNumber(String categoryNumber) {
		this.categoryNumber = categoryNumber;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public void setCategoryLabel(String categoryLabel) {
		this.categoryLabel = categoryLabel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes seven fields; the Parcel constructor must read them back in exactly this order
		// and with the same types.
		dest.writeInt(categoryId);
		dest.writeString(categoryNumber);
		dest.writeString(categoryDescription);
		dest.writeString(categoryCode);
		dest.writeString(categoryTitle);
		dest.writeInt(displayOrder);
		dest.writeInt(typeId);
	}
	
	/**
	 * Parcelable needs this static CREATOR to rebuild objects and arrays from a Parcel.
	 */
	public static final Creator<DbCategoryBase> CREATOR = new Creator<DbCategoryBase>() {

		@Override
		public DbCategoryBase createFromParcel(Parcel source) {
			return  new DbCategoryBase(source);
		}

		@Override
		public DbCategoryBase[] newArray(int size) {
			return new DbCategoryBase[size];
		}
	};
	
	/**
	 * Reads in the same order writeToParcel writes. sequence, active, variant, parentLevel, rank,
	 * categoryLabel and children keep their defaults, and itemCount is 0.
	 */
	public DbCategoryBase(Parcel source) {
		categoryId= source.readInt();
		categoryNumber = source.readString();
		categoryDescription = source.readString();
		categoryCode = source.readString();
		categoryTitle = source.readString();
		displayOrder = source.readInt();
		typeId = source.readInt();
	}
	
	public DbCategoryBase() {}

	@Override
	public DbCategoryBase clone() {
		try {
			return (DbCategoryBase) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * rank is not parceled, so it is lost when the object passes through a Parcel.
	 */
	public void setRank(int rank) {
		
		this.rank = rank;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	/**
	 * Returns a list whose first entry is an "ALL" item with the localized Msg_All description,
	 * followed by one entry per cursor row. Row entries get only a number and description, so
	 * their id stays 0. If a step throws, the entries added so far are still returned.
	 */
	public static ArrayList<DbCategoryBase> loadCategories(Context context,int advancedCategoryLevel) {
		
		ArrayList<DbCategoryBase> categories = new ArrayList<DbCategoryBase>();
		
		try{

			DbCategoryBase allCategoryAdvanceSpinner=new DbCategoryBase();
			allCategoryAdvanceSpinner.setCategoryNumber("ALL");
			allCategoryAdvanceSpinner.setCategoryDescription(context.getString(R.string.Msg_All));
			categories.add(allCategoryAdvanceSpinner);
			Cursor cursorAdvanceSpinner = CategoryQueries.getCategoryCursor(context, advancedCategoryLevel);
			if(cursorAdvanceSpinner!=null){
				if(cursorAdvanceSpinner.moveToFirst()){
					do{
						DbCategoryBase categorySpinner=new DbCategoryBase();
						categorySpinner.setCategoryNumber(cursorAdvanceSpinner.getString(cursorAdvanceSpinner.getColumnIndex("CategoryNumber")));
						categorySpinner.setCategoryDescription(cursorAdvanceSpinner.getString(cursorAdvanceSpinner.getColumnIndex("CategoryDescription")));
						categories.add(categorySpinner);
					}while(cursorAdvanceSpinner.moveToNext());
				}
				// Closed after the loop, since each entry has already copied its strings out of
				// the cursor.
				cursorAdvanceSpinner.close();
			}
		}catch(Exception e){
			ErrorLogger.e("loadCategoryAdvanceSpinner", e, context.getClass().getSimpleName());
		}
		return categories;
	}

	

	/** The category number, under the name the customer information screen uses. */
	public String getCode() {
		return categoryNumber;
	}

	/**
	 * Returns the same field as getDescription and getCategoryDescription.
	 */
	public String getName() {
		return categoryDescription;
	}

	public int getId() {
		return categoryId;
	}

	/**
	 * Writes categoryNumber, so getCategoryNumber and getCode both see the new value.
	 */
	public void setCode(String code) {
		this.categoryNumber = code;
	}

	public void setName(String name) {
		this.categoryDescription = name;
	}

	public void setId(int id) {
		this.categoryId = id;
	}

	public String getDescription() {
		return categoryDescription;
	}

	public void setDescription(String description) {
		this.categoryDescription = description;
	}

	/** The list filter a built-in entry stands for (0 all, 1-6 the order filters). */
	public void setFilterType(int filterType) {
		// Stored in typeId, so getTypeId returns the filter and it survives parceling.
		this.typeId = filterType;
	}

}
