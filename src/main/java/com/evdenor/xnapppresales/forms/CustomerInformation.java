/*
 * Shows customers from the local database as an expandable list, one group row per customer, each
 * with a single child row of credit and sales figures. onCreate builds the toolbar and list, then
 * loadCustomers fills the inherited customers list from a cursor and hands it to populateAdapter.
 * CustomerExpandableAdapter's constructor stores that list in the static displayedCustomers, which
 * both row builders index by group position. Group rows read displayedCustomers directly, while
 * child rows go through loadCustomerDetails, which adds credit, category and status data to the
 * shared object. Filter results return through onActivityResult, which updates the inherited
 * filter fields and refreshes the list from customers.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapters.ExpandableAdapterBase;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CreditControl;
import app.data.CustomerInfo;
import app.data.DatabaseHelper2;
import model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import java.util.ArrayList;

public class CustomerInformation extends CustomerSelectionBase {
	/**
	 * Static, so it is shared by every instance of this screen; it is replaced each time a
	 * CustomerExpandableAdapter is built, and group and child positions index into it.
	 */
	public static ArrayList<CustomerDetails> displayedCustomers = new ArrayList<>();
	public ExpandableListView customerListView;
	/**
	 * Position of the group opened by the click listener, or -1 when none is open; only the group
	 * click listener and its static setter change it.
	 */
	public int selectedGroup = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity must close, it finishes before the layout is set, so no view or list
		// field is initialised afterwards.
		if (AppUtils.shouldCloseActivity(this)) {
			finish();
			return;
		}
		customersLoaded = true;
		setContentView(R.layout.customer_information);
		String[] titles = {getString(R.string.TitleText_Customer_Information)};
		// Menu.FIRST is 1, so the right-hand ids are 101 and 103 and the left one is 102; id 101
		// is the item hideFilterItem hides and onToolbarItemSelected maps to openSearch.
		int[] rightImageIds = {Menu.FIRST + 100, Menu.FIRST + 102};
		int[] leftImageIds = {Menu.FIRST + 101};
		setupToolbar(true, true, true, true, true,
				rightImageIds, leftImageIds, titles[0]);
		initViews();

		// The list view must be assigned before setupListView and the click listener use it, and
		// before loadCustomers sets its adapter.
		customerListView = (ExpandableListView) findViewById(android.R.id.list);
		setupListView();
		customerListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
												View v, int groupPosition, long id) {
						// The previously open group is collapsed first, so the list only shows the
						// group just clicked, if any.
						if (CustomerInformation.getSelectedGroup(CustomerInformation.this) != -1) {
							CustomerInformation.getCustomerListView(CustomerInformation.this)
									.collapseGroup(CustomerInformation.getSelectedGroup(CustomerInformation.this));
						}
						// Opening group 2 and then clicking 5 collapses 2, expands 5 and stores 5;
						// clicking 5 again collapses it and stores -1, so a second click closes
						// the row.
						if (CustomerInformation.getSelectedGroup(CustomerInformation.this) != groupPosition) {
							CustomerInformation.getCustomerListView(CustomerInformation.this).expandGroup(groupPosition);
							CustomerInformation.setSelectedGroup(CustomerInformation.this, groupPosition);
						} else {
							CustomerInformation.setSelectedGroup(CustomerInformation.this, -1);
						}
						// Returning true consumes the click, so the list's own expand or collapse
						// does not run on top of the handling above.
						return true;
					}
				});

		// The count restarts at zero because loadCustomers adds one per accepted row; visitedCount
		// is not reset here.
		customerCount = 0;
		loadCustomers();
		hideFilterItem();
		setupFilters();
	}

	public final void hideFilterItem() {
		try {
			// If no item has id 101, findItem returns null and the resulting exception is only
			// logged.
			toolbar.getMenu().findItem(101).setVisible(false);
		} catch (Exception ex) {
			ErrorLogger.e("disableControls", ex, getClass().getSimpleName());
		}
	}

	@Override
	public void populateAdapter(
			ArrayList<CustomerDetails> customerDetailsList) {
		// Building the adapter also replaces displayedCustomers with this list, so later row
		// lookups by position use it; the size becomes the group count.
		customerListView.setAdapter(new CustomerExpandableAdapter(
				customerDetailsList.size(), customerDetailsList, 1));
	}

	/**
	 * Static accessors let the anonymous click listener and the inner adapter reach instance
	 * fields through an explicit instance argument.
	 */
	public static int getSelectedGroup(CustomerInformation information) {
		return information.selectedGroup;
	}

	/**
	 * Returns the value just stored, not the previous one.
	 */
	public static int setSelectedGroup(CustomerInformation information, int selectedGroup) {
		information.selectedGroup = selectedGroup;
		return selectedGroup;
	}

	public static ExpandableListView getCustomerListView(CustomerInformation information) {
		return information.customerListView;
	}

	public static ArrayList getDisplayedCustomers() {
		return displayedCustomers;
	}

	public static ArrayList setDisplayedCustomers(
			ArrayList displayedCustomers) {
		CustomerInformation.displayedCustomers = displayedCustomers;
		return displayedCustomers;
	}

	/**
	 * Returns the same object held in displayedCustomers after loadCustomerDetails has added its
	 * details to it.
	 */
	public static CustomerDetails getCustomerAt(CustomerInformation information,
                                                int position) {
		return information.loadCustomerDetails(position);
	}

	/**
	 * Rebuilds customers from the database; clearing first means repeated calls replace the list
	 * instead of appending duplicates.
	 */
	public final void loadCustomers() {
		Cursor cursor = null;
		try {
			DatabaseHelper2 db = new DatabaseHelper2(this);
			cursor = db.getCustomers();

			boolean isInactiveVisible;
			String textColumn = "CustomerNameA";
			String valueColumn = "CustomerName";

			customers.clear();

			// With a non-empty language that is not the English label, the two name columns swap:
			// display name comes from CustomerNameA and customer name from CustomerName; otherwise
			// display name uses CustomerName.
			if (AppConfig.languageName != null
					&& AppConfig.languageName.length() > 0
					&& !AppConfig.languageName
					.equalsIgnoreCase(getString(R.string.LblText_English))) {
				valueColumn = "CustomerNameA";
				textColumn = "CustomerName";
			}

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						isInactiveVisible = true;
						// When showInactive is 0 only rows whose CustomerStatus is "1" are kept;
						// any other showInactive value keeps every row.
						if (AppConfig.showInactive == 0 && !cursor.getString(cursor.getColumnIndex("CustomerStatus")).equals("1"))
							isInactiveVisible = false;
						if (isInactiveVisible) {
							CustomerDetails cust = new CustomerDetails();
							//Print log
							ErrorLogger.i(
									"frmCustomerInfoLoad call for" + cursor.getString(cursor.getColumnIndex("CustomerCode")) + " and status to: " + cursor.getInt(cursor.getColumnIndex(
											"ServiceStatus")), getClass().getSimpleName(), Log.DEBUG, "TRACE");

							cust.setServiceStatus(cursor.getInt(cursor.getColumnIndex(
									"ServiceStatus")));
							cust.setCustomerId(cursor
									.getInt(cursor
											.getColumnIndex("CustomerID")));
							cust.setCustomerCode(cursor.getString(cursor
									.getColumnIndex("CustomerCode")));
							cust.setDisplayName(cursor.getString(cursor
									.getColumnIndex(valueColumn)));
							cust.setCustomerName(cursor.getString(cursor
									.getColumnIndex(textColumn)));
							cust.setAddress1(cursor.getString(cursor
									.getColumnIndex("Address1")));
							cust.setAddress3(cursor.getString(cursor
									.getColumnIndex("Address3")));
							cust.setCustomerStatus(cursor.getInt(cursor
									.getColumnIndex("CustomerStatus")));
							cust.setClassification(cursor.getString(cursor.getColumnIndex("CustomerClass")));
							// Category columns are read in their own try, so a failure leaves the
							// remaining category fields unset but the customer is still added; a
							// level of 2, for example, reads column CategoryCode2.
							try {
								cust.setCategoryCodeFirst(cursor
										.getString(cursor.getColumnIndex(
												"CategoryCode" + AppSettings.getCategoryLevel1())));
								cust.setCategoryCodeSecond(cursor
										.getString(cursor.getColumnIndex("CategoryCode"
												+ AppSettings.getCategoryLevel2())));
								cust.setHierarchyCode(cursor.getString(cursor
										.getColumnIndex("HierarchyCode")));

								cust.setCategoryCode3(cursor.getString(cursor
										.getColumnIndex("CategoryCode3")));
								cust.setCategoryCode4(cursor.getString(cursor
										.getColumnIndex("CategoryCode4")));
								cust.setCategoryCode5(cursor.getString(cursor
										.getColumnIndex("CategoryCode5")));
								cust.setCategoryCode6(cursor.getString(cursor
										.getColumnIndex("CategoryCode6")));
								cust.setCategoryCode7(cursor.getString(cursor
										.getColumnIndex("CategoryCode7")));
								cust.setCategoryCode8(cursor.getString(cursor
										.getColumnIndex("CategoryCode8")));
								cust.setCategoryCode9(cursor.getString(cursor
										.getColumnIndex("CategoryCode9")));
							} catch (Exception e) {
							}
							// Index 0 of the returned array is stored as balance due and index 1
							// as credit balance.
							double[] customerBal = CategoryQueries
									.getCustomerBalances(this, cust.getCustomerCode());
							cust.setBalanceDue(customerBal[0]);
							cust.setCreditBalance(customerBal[1]);
							cust.setOrderValue(cursor.getFloat(cursor
									.getColumnIndex("OrderValue")));
							// After these two steps the display name is never null: a missing
							// customer name becomes "" and an empty display name falls back to it.
							if (cust.getCustomerName() == null)
								cust.setCustomerName("");

							if (cust.getDisplayName() == null || cust.getDisplayName().length() == 0)
								cust.setDisplayName(cust.getCustomerName());

							customers.add(cust);

							customerCount = customerCount + 1;
							// visitedCount counts only customers whose visit status is 1 or 5.
							if ((cust.getVisitStatus() == 1)
									|| (cust.getVisitStatus() == 5)) {
								visitedCount = visitedCount + 1;
							}
						}

					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			// Runs even when the cursor is null, giving the adapter an empty list and so an empty
			// screen.
			populateAdapter(customers);

		} catch (Exception ex) {
			ErrorLogger.e("frmCustomerInfoLoad", ex, getClass().getSimpleName());
		} finally {
			// Closes the cursor when an exception interrupts the loop before the close above.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void closeActivity() {
		finish();
	}

	/**
	 * Holds the views of one group row, stored in the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		public TextView addressText;
		public TextView nameText;
		public TextView codeText;
		public ImageView indicatorImage;
		public LinearLayout row1Layout;
		public LinearLayout row2Layout;
	}

	@Override
	public boolean onToolbarItemSelected(MenuItem item) {
		try {
			// Id 1 is the filter item added in prepareToolbarMenu; it returns true, search and
			// unknown ids return false, and an exception falls through to return true.
			switch (item.getItemId()) {
				case 1:
					ErrorLogger.i("CustomerSelction - onOptionsItemSelected Case 0", getClass().getSimpleName(), Log.DEBUG, "NAV");
					openFilter();
					return true;
				case 101:
					openSearch();
					return false;
				default:
					return false;
			}
		} catch (Exception ex) {
			ErrorLogger.e("onToolBarMenuItemSelected", ex, getClass().getSimpleName());
		}
		return true;
	}

	@Override
	public void prepareToolbarMenu(Menu menu) {
		try {
			// Clearing first means each call leaves exactly one filter item rather than
			// accumulating copies.
			menu.clear();
			menu.add(
					Menu.FIRST, Menu.FIRST, 0,
					R.string.TitleText_Filter);
			menu.findItem(Menu.FIRST).setIcon(R.drawable.action_filter);
		} catch (Exception ex) {
			ErrorLogger.e("prepareToolbarFooterOptionsMenu", ex, getClass().getSimpleName());
		}
	}

	/**
	 * position must be a valid index into displayedCustomers; the lookup sits outside both try
	 * blocks, so a bad index throws to the caller.
	 */
	public final CustomerDetails loadCustomerDetails(int position) {

		CustomerDetails cust = displayedCustomers.get(position);

		CustomerInfo customerInfo = new CustomerInfo(this);
		try {
			customerInfo.setCustomerCode(cust.getCustomerCode());

			// Uses the DivisionID of the first division row, or 0 when the cursor is null or
			// empty.
			int divisionId = 0;
			Cursor divisionCursor = CategoryQueries.getDivisionCursor(this);
			if (divisionCursor != null) {
				if (divisionCursor.moveToFirst()) {
					divisionId = divisionCursor.getInt(divisionCursor
							.getColumnIndex("DivisionID"));
				}
				divisionCursor.close();
			}
			// Accounts of type 1 use the default division when a division code is configured
			int creditDivisionId = divisionId;
			if (!AppSettings.getDivisionCode().trim().equals("")) {
				if (CustomerInfo.getAccountType() == 1) {
					creditDivisionId = CategoryQueries.getDefaultDivisionId(this);
				}
			}

			// Credit data is loaded into CreditControl and read back through its static getters;
			// the customer id and credit check mode come from static CustomerInfo getters rather
			// than from cust.
			CreditControl creditControl = new CreditControl(this);
			creditControl.loadCreditDetails(CustomerInfo.getCustomerId(),
					divisionId, creditDivisionId,
					(byte) CustomerInfo.getCreditCheckMode());
			// Credit limit and oldest invoice days are kept as text; the child view parses them
			// back into numbers.
			cust.setCreditLimit(String.valueOf(CreditControl.getCreditLimit()));
			cust.setOldestInvoiceDays(String.valueOf(CreditControl
					.getOldestInvoiceDays()));
			// Only customers with a rank of zero or more get a geo location lookup.
			if (cust.getRank() >= 0) {
				cust.setGeoLocation(geoLocator.getLocation(cust.getCustomerCode()));
			}
		} catch (Exception ex) {
			ErrorLogger.e("getCustomerRelatedDetails", ex, getClass().getSimpleName());
		}

		// A separate try keeps credit figures already set on cust when category or status lookups
		// fail; each block logs under its own tag.
		try {
			String categoryText2;

			// Category mode 0 looks names up from each customer's own category codes and level;
			// any other mode looks them up from the hierarchy code with the level passed as text.
			if (AppSettings.getCategoryMode() == 0) {
				cust.setCategoryName1(CategoryQueries.getCategoryName(this,
						cust.getCategoryCodeFirst(),
						AppSettings.getCategoryLevel1()));
				categoryText2 = CategoryQueries.getCategoryName(this,
						cust.getCategoryCodeSecond(),
						AppSettings.getCategoryLevel2());
			} else {
				cust.setCategoryName1(CategoryQueries.getCategoryNameFor(this,
						cust.getHierarchyCode(),
						String.valueOf(AppSettings.getCategoryLevel1())));
				categoryText2 = CategoryQueries.getCategoryNameFor(this,
						cust.getHierarchyCode(),
						String.valueOf(AppSettings.getCategoryLevel2()));
			}

			cust.setCategoryName2(categoryText2);

			cust.setStatusText(customerInfo.getCustomerStatus(cust
					.getCustomerCode()));
		} catch (Exception ex) {
			ErrorLogger.e("getCustomerRelatedDetails1", ex, getClass().getSimpleName());
		}
		// cust is returned even if both blocks failed, carrying whatever fields were set before
		// the failure.
		return cust;
	}

	/**
	 * Adapter whose groups are customers from displayedCustomers, each with one child holding that
	 * customer's figures.
	 */
	public class CustomerExpandableAdapter extends ExpandableAdapterBase {

		public CustomerExpandableAdapter(int elementCount,
										 ArrayList<CustomerDetails> customers, int categoryMode) {
			super(elementCount, categoryMode);
			try {
				CustomerInformation.setDisplayedCustomers(customers);
			} catch (Exception ex) {
				ErrorLogger.e("CustomerSelectionExpandableAdapter", ex, CustomerExpandableAdapter.class.getSimpleName());
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every customer has exactly one detail child.
			return 1;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			// A new child view is inflated on each call and convertView is not reused; if
			// inflation throws, null is returned.
			View v = null;
			try {
				LayoutInflater inflater = (LayoutInflater) CustomerInformation.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.customerlist_child, null);
				if (v != null) {
					CustomerInformation.getCustomerListView(CustomerInformation.this).smoothScrollToPosition(groupPosition);
					// Details are reloaded from the database each time the child row is built, not
					// cached on the adapter.
					CustomerDetails detail = CustomerInformation.getCustomerAt(
							CustomerInformation.this, groupPosition);
					Button editButton = (Button) v.findViewById(R.id.btnEdit);
					Button selectButton = (Button) v.findViewById(R.id.btnSelect);
					Button geoCodeButton = (Button) v.findViewById(R.id.btnGeoCode);
					EditText creditLimitText = (EditText) v.findViewById(R.id.tvCreditLimitValue);
					EditText creditDaysText = (EditText) v.findViewById(R.id.tvCreditDaysValue);
					EditText classificationText = (EditText) v.findViewById(R.id.tvClassificationValue);
					EditText avgSalesText = (EditText) v.findViewById(R.id.tvAvgSalValue);
					EditText osValueText = (EditText) v.findViewById(R.id.tvOsValue);
					EditText osValue1Text = (EditText) v.findViewById(R.id.tvOSVal1);
					EditText frequencyText = (EditText) v.findViewById(R.id.tvFrqValue);
					// The edit, select and geocode buttons are hidden so the child row only
					// displays data.
					editButton.setVisibility(View.GONE);
					selectButton.setVisibility(View.GONE);
					geoCodeButton.setVisibility(View.GONE);
					frequencyText.requestFocus();

					// Text amounts are parsed, rounded to two places and formatted; credit days
					// are rounded but bypass formatNumber.
					creditLimitText.setText(AppUtils.formatNumber(AppUtils.roundTo(AppUtils.parseAmount(detail.getCreditLimitText()), 2)));
					creditDaysText.setText(String.valueOf(AppUtils.roundTo(AppUtils.parseAmount(detail.getCreditDaysText()), 2)));
					classificationText.setText(detail.getClassification());
					avgSalesText.setText(AppUtils.formatNumber(AppUtils.roundTo(AppUtils.parseAmount(detail.getAvgSalesText()), 2)));
					osValueText.setText(AppUtils.formatNumber(AppUtils.roundTo(detail.getOsValue(), 2)));
					osValue1Text.setText(AppUtils.formatNumber(AppUtils.roundTo(detail.getOsValue1(), 2)));
					frequencyText.setText(AppUtils.formatNumber(AppUtils.roundTo(AppUtils.parseAmount(detail.getFrequencyText()), 2)));

				}
			} catch (Exception ex) {
				ErrorLogger.e("getChildView", ex, CustomerExpandableAdapter.class.getSimpleName());
			}
			return v;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// A fresh row is inflated and its holder attached only when the list offers no
				// recycled view; otherwise the stored holder is reused.
				if (convertView == null) {
					holder = new ViewHolder();
					LayoutInflater inflater = (LayoutInflater) CustomerInformation.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.customerlist_main, null);
					holder.nameText = (TextView) convertView
							.findViewById(R.id.tvCustName);
					holder.addressText = (TextView) convertView
							.findViewById(R.id.tvCustAddr);
					holder.codeText = (TextView) convertView
							.findViewById(R.id.tvCustCode);
					holder.indicatorImage = (ImageView) convertView
							.findViewById(R.id.imgIndicator);
					holder.row1Layout = (LinearLayout) convertView
							.findViewById(R.id.lstRow1);
					holder.row2Layout = (LinearLayout) convertView
							.findViewById(R.id.lstRow2);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (holder != null) {
					// Group rows read displayedCustomers directly without loading details, so
					// credit and category fields may be absent here.
					CustomerDetails customerDetail = (CustomerDetails) CustomerInformation
							.getDisplayedCustomers().get(groupPosition);

					String[] statusColors = CustomerInfo.getStatusColors(
							customerDetail, CustomerInformation.this);

					// The first status colour wins when non-empty, the second is the fallback, and
					// #222222 is used when both are null or empty.
					if (statusColors[0] != null && !statusColors[0].equals("")) {
						holder.codeText
								.setTextColor(Color.parseColor(statusColors[0]));
						holder.addressText
								.setTextColor(Color.parseColor(statusColors[0]));
						holder.nameText
								.setTextColor(Color.parseColor(statusColors[0]));
					} else if (statusColors[1] != null
							&& !statusColors[1].equals("")) {
						holder.codeText
								.setTextColor(Color.parseColor(statusColors[1]));
						holder.addressText
								.setTextColor(Color.parseColor(statusColors[1]));
						holder.nameText
								.setTextColor(Color.parseColor(statusColors[1]));
					} else {
						holder.codeText.setTextColor(Color.parseColor("#222222"));
						holder.addressText.setTextColor(Color.parseColor("#222222"));
						holder.nameText.setTextColor(Color.parseColor("#222222"));
					}
					holder.codeText.setText(customerDetail.getCustomerNumber());
					// A display name "Store A" and city "North" show as "Store A (North )".
					holder.addressText.setText(customerDetail.getDisplayName()
							+ " (" + customerDetail.getCity() + " )");

					if (customerDetail.getFullName() != null) {
						holder.nameText.setText(customerDetail.getFullName());
					} else {
						holder.nameText.setText("");
					}

					// Expanded and collapsed rows differ only in background drawables; the
					// indicator choice is the same in both branches.
					if (isExpanded) {
						// row2Layout is styled only when row1Layout exists, as both come from the
						// same layout.
						if (holder.row1Layout != null) {
							// Only screens sized exactly LARGE get the _large drawables; every
							// other size class uses the normal ones.
							if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
								holder.row1Layout
										.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
								holder.row2Layout
										.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
							} else {
								holder.row1Layout
										.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
								holder.row2Layout
										.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
							}
						}
						// Visit statuses 0, 1, 2, 4 and 5 each pick an icon; any other value
						// leaves whatever image a recycled row already had.
						if (customerDetail.getVisitStatus() == 1) {
							holder.indicatorImage.setImageDrawable(getResources()
									.getDrawable(R.drawable.sale_visited));
						} else if (customerDetail.getVisitStatus() == 5) {
							holder.indicatorImage.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.sale_not_visited));
						} else if (customerDetail.getVisitStatus() == 0) {
							holder.indicatorImage.setImageDrawable(getResources()
									.getDrawable(R.drawable.lv_unserviced));
						} else if (customerDetail.getVisitStatus() == 2) {
							holder.indicatorImage
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.nosale_not_visited));
						} else if (customerDetail.getVisitStatus() == 4) {
							holder.indicatorImage.setImageDrawable(getResources()
									.getDrawable(R.drawable.nosale_visited));
						}
					} else {
						if (holder.row1Layout != null) {
							if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
								holder.row1Layout
										.setBackgroundResource(R.drawable.lstrow_row1_large);
								holder.row2Layout
										.setBackgroundResource(R.drawable.lstrow_row1_large);
							} else {
								holder.row1Layout
										.setBackgroundResource(R.drawable.lstrow_row1);
								holder.row2Layout
										.setBackgroundResource(R.drawable.lstrow_row1);
							}
						}

						if (customerDetail.getVisitStatus() == 1) {
							holder.indicatorImage.setImageDrawable(getResources()
									.getDrawable(R.drawable.sale_visited));
						} else if (customerDetail.getVisitStatus() == 5) {
							holder.indicatorImage.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.sale_not_visited));
						} else if (customerDetail.getVisitStatus() == 0) {
							holder.indicatorImage.setImageDrawable(getResources()
									.getDrawable(R.drawable.lv_unserviced));
						} else if (customerDetail.getVisitStatus() == 2) {
							holder.indicatorImage
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.nosale_not_visited));
						} else if (customerDetail.getVisitStatus() == 4) {
							holder.indicatorImage.setImageDrawable(getResources()
									.getDrawable(R.drawable.nosale_visited));
						}
					} // else(isexpanded)
				}
			} catch (Exception ex) {
				ErrorLogger.e("getGroupView", ex, CustomerExpandableAdapter.class.getSimpleName());
			}
			return convertView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The session check runs after super.onResume on every return to this screen.
		AppUtils.checkSessionOnResume(this);
	}


	@Override
	public void onDestroy() {
		AppUtils.logEvent(this, "CustomerInformation - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 with RESULT_OK is handled; data is dereferenced without a null
		// check.
		if (requestCode == 5
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<FilterHierarchy.FilterResponse> responses = data
					.getParcelableArrayListExtra(FilterHierarchy.EXTRA_RESPONSES);
			for (FilterHierarchy.FilterResponse response : responses) {
				switch (response.getFilterType()) {
					case 0:
						// Types 0 and 1 store the raw filter code, refresh filter levels in
						// category mode 1, then label the field with the first category whose code
						// matches.
						level0Number = response.getFilterValue();
						if (AppSettings.getCategoryMode() == 1) {
							refreshFilterLevels();
						}
						for (DbCategoryBase category : level0Categories) {
							if (category.getCode().equals(level0Number)) {
								level0Text.setText(category.getName());
								break;
							}
						}
						break;
					case 1:
						level1Number = response.getFilterValue();
						if (AppSettings.getCategoryMode() == 1) {
							refreshFilterLevels();
						}
						for (DbCategoryBase category : level1Categories) {
							if (category.getCode().equals(level1Number)) {
								level1Text.setText(category.getName());
								break;
							}
						}
						break;
					case 2:
						// Type 2 turns the value into a category id and matches categories by id
						// rather than code.
						level2Id = AppUtils.findCategoryId(response.getFilterValue());
						level2Name = findLevel2Name(level2Id);
						for (DbCategoryBase category : level2Categories) {
							if (category.getId() == level2Id) {
								level2Text.setText(category.getName());
								break;
							}
						}
						break;
					default:
						// Unknown filter types skip the list refresh below.
						continue;
				}
				// The list is refreshed after every recognised response, so three responses
				// refresh it three times.
				refreshList(customers);
			}
		}
	}

}
