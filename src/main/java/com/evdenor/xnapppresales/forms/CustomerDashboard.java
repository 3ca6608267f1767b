/*
 * Shows one customer's dashboard: a header of channel, cabinet and growth figures, or a
 * configurable header built from dashboard items, above a list of sales targets drawn as bullet
 * charts. onCreate reads the customer details from the intent and opens the cabinet and
 * customer-info cursors. It then loads the targets, which set the iqPerfectMissed and
 * allZeroPerfectStore flags that either header path reads to pick the perfect-store icon. The
 * configurable header is used only when the field count for CUST_DASHBOARD/CUST_DASHBOARD_HEADER
 * is above zero, and both header paths close the two cursors afterwards. Navigation opens the
 * review screen with request code 0 or the B2B dashboard with request code 1, and onActivityResult
 * decides whether this screen then finishes with RESULT_OK.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppSettings;
import app.data.CustomerDataSource;
import app.data.CustomerProfileDao;
import app.data.CustomerTaxInfo;
import data.FeatureFlags;
import model.CustomerDetails;
import model.DashboardItem;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CustomizedFormBuilder;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.charts.DashboardChart;

import java.util.ArrayList;

public class CustomerDashboard extends XnappBaseActivity {
	
	/**
	 * Bound in bindViews and filled by loadHeader. iqPerfectView is hidden when the client code
	 * does not contain "UL".
	 */
	public TextView channelSubtypeView, iqPerfectView, cabinetView,
	percentGrowthView, cabinetCapacityView;

	public ListView listView;
	public String channel;

	/**
	 * Opened by loadCabinetDetails and loadPercentGrowth and left open, so populateDashboardRows
	 * can read mapped columns from their first rows. Each header path closes them afterwards.
	 */
	public Cursor assetCursor, customerInfoCursor;
	/**
	 * Only loadTargets sets this, and only to true. The header icon and the review intent's
	 * "iqPerfect" extra both read it.
	 */
	public boolean iqPerfectMissed = false;
	/**
	 * Becomes true in perfect-store mode 1 once any target row has IncludeTargetForPerfectStore
	 * set to 1. If it stays false, the header shows the perfect_default icon.
	 */
	public boolean allZeroPerfectStore = false;
	/**
	 * Static and only read here. When screen flag 5 is '1', onActivityResult finishes this screen
	 * only if it is true.
	 */
	public static boolean reviewCompleted;

	/**
	 * Static, so the value survives between instances. openReview sends it as the "MenuId" extra,
	 * and it is set to 4 whenever screen flag 5 is '1'.
	 */
	public static int menuId;

	/**
	 * Filled from the first row of the customer-info cursor. It stays 0 if that cursor is null or
	 * empty.
	 */
	public float percentGrowth;
	/**
	 * Both read from the first asset row and null if there is none. A null totalVolume hides the
	 * cabinet-capacity row in loadHeader.
	 */
	public String cabinetNo;
	public String totalVolume;

	public CustomerDataSource customerDataSource;
	public CustomerDetails custDetails;
	public CustomizedFormBuilder dashboardBuilder;
	/**
	 * Returned by loadCustomizedData. Each item carries its own field view, which
	 * populateDashboardRows fills or hides.
	 */
	public ArrayList<DashboardItem> headerItems;
	/**
	 * Taken from the intent's CustomerDetails. It is the key for every customerDataSource query in
	 * this screen.
	 */
	public int customerPosition;

	@Override
	public void finishWithCancel() {
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	public void onNextPressed() {
		openNextScreen();
	}

	@Override
	public boolean handleMenuItem(MenuItem item) {
		
		// Menu ids 1, 2 and 3 come from onPrepareMenu and open the review with MenuId 0, 1 and 2
		// respectively. All of them use request code 0, so onActivityResult takes its non-B2B
		// branch on return.
		final Intent reviewIntent = new Intent(this, CustomerReview.class);

		reviewIntent.putExtra("Channel", channel);
		reviewIntent.putExtra("iqPerfect", iqPerfectMissed);
		reviewIntent.putExtra("isAllZeroPerfectStore", allZeroPerfectStore);

		switch (item.getItemId()) {
			case 1:
				reviewIntent.putExtra("MenuId", 0);
				startActivityForResult(reviewIntent, 0);
				return (true);

			case 2:
				reviewIntent.putExtra("MenuId", 1);
				startActivityForResult(reviewIntent, 0);
				return (true);

			case 3:
				reviewIntent.putExtra("MenuId", 2);
				startActivityForResult(reviewIntent, 0);
				return (true);

			// 301 is one of the action-bar ids registered in onCreate. It opens the review with
			// whatever the static menuId currently holds.
			case 301:
			case R.id.item_filter:
				openReview();
				return (true);

			case R.id.item_next:
				openNextScreen();
				return (true);
		}

		return (false);
	}

	@Override
	public void onPrepareMenu(Menu menu) {
		
		try {
			// The menu is cleared first so that each prepare call rebuilds the same three items
			// instead of adding duplicates. Their order values 0, 1 and 2 keep them in that
			// sequence.
			menu.clear();
			menu.add(1, 1, 0, R.string.LblText_SalesPerformance);
			menu.add(1, 2, 1, R.string.LblText_InvoiceAgeing);
			menu.add(1, 3, 2, R.string.LblText_SalesHistory);
			menu.findItem(1).setIcon(R.drawable.action_sales_performance);
			menu.findItem(2).setIcon(R.drawable.action_aging_invoice);
			menu.findItem(3).setIcon(R.drawable.action_sales_history);
		} catch (Exception e) {
			ErrorLogger.e("onPrepareOptionsMenu", e, getClass().getSimpleName());
		}
	}

	/**
	 * Unlike the menu cases, the MenuId comes from the static field, so it depends on whoever last
	 * set menuId.
	 */
	public void openReview() {
		final Intent reviewIntent = new Intent(CustomerDashboard.this,
				CustomerReview.class);

		reviewIntent.putExtra("Channel", channel);
		reviewIntent.putExtra("iqPerfect", iqPerfectMissed);
		reviewIntent.putExtra("isAllZeroPerfectStore", allZeroPerfectStore);
		reviewIntent.putExtra("MenuId", menuId);

		startActivityForResult(reviewIntent, 0);
	}

	public void openNextScreen(){

		try{

			ErrorLogger.i("btnNext", getClass().getSimpleName(), 2, "NAV");

			// With the B2B flag at 1, the B2B dashboard opens with request code 1, and its
			// RESULT_OK later finishes this screen with RESULT_OK as well. Otherwise this screen
			// finishes with RESULT_OK immediately.
			if(FeatureFlags.getB2BDashboardFlag() == 1){
				
				final Intent b2bIntent = new Intent(CustomerDashboard.this, CustB2BDashboard.class);
				b2bIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", custDetails);
				startActivityForResult(b2bIntent, 1);
			}
			else {
				
				setResult(RESULT_OK);
				finish();
			}
		}catch(Exception e){
			ErrorLogger.e("btnNext", e, getClass().getSimpleName());
		}
	} 

	/**
	 * Only the first row is read. If the cursor is null or empty, cabinetNo and totalVolume keep
	 * their earlier values. The cursor is left open for populateDashboardRows.
	 */
	public final void loadCabinetDetails(int customerPosition) {

		try{

			assetCursor = customerDataSource.getCabinetDetails(customerPosition);

			if (assetCursor != null && assetCursor.moveToFirst()) {
				cabinetNo = assetCursor.getString(assetCursor.getColumnIndex("CabinetNo"));
				totalVolume = assetCursor.getString(assetCursor.getColumnIndex("TotalVolume"));
			}
		}
		catch(Exception e){
			ErrorLogger.e("getCabinetsDetails", e, getClass().getSimpleName());
		}

	}

	public final void loadPercentGrowth(int customerPosition) {

		try{

			// Kept in a field rather than a local because populateDashboardRows reads other
			// columns from the same row later.
			customerInfoCursor = customerDataSource.getCustomerInfo(customerPosition);

			if (customerInfoCursor != null && customerInfoCursor.moveToFirst()) {
				percentGrowth = customerInfoCursor.getFloat(customerInfoCursor.getColumnIndex("PercentGrowth"));
			}
		}
		catch(Exception e){
			ErrorLogger.e("getPercentGrowth", e, getClass().getSimpleName());
		}
	}

	public final void bindViews() {
		channelSubtypeView = (TextView) findViewById(R.id.tvChannelSubtype);
		iqPerfectView = (TextView) findViewById(R.id.tvIQPerfect);
		cabinetView = (TextView) findViewById(R.id.tvCabinet);
		percentGrowthView = (TextView) findViewById(R.id.tvPercentGrowth);
		cabinetCapacityView = (TextView) findViewById(R.id.tvCabinetCapacity);
		listView = (ListView) findViewById(R.id.lvCustomerDashboard);
		
		// Any client code without "UL" hides the IQ-perfect label and its separator line.
		if (!AppSettings.getClientCode().contains("UL")) {
			iqPerfectView.setVisibility(View.GONE);
			findViewById(R.id.llLine).setVisibility(View.GONE);
		}
	}


	/**
	 * Builds each header item's text from its mapped columns, split on ':'. A numeric part picks a
	 * fixed value: 23 gives "IQ", 24 the channel, 25 and 26 the tax values, and any other number
	 * gives an empty string. Any other part is a column name read according to the item's
	 * dimension. Example: an item with dimension ASSETDETAILS and mapping "CabinetNo:24" yields
	 * the formatted cabinet number, the item's separator, then the channel.
	 */
	public final void populateDashboardRows() {

		try {

			// moveToFirst rewinds both cursors, which the load methods already moved, and returns
			// false when a cursor is empty. That false makes column reads fall back to empty
			// values.
			boolean infoRecordExists = customerInfoCursor != null && customerInfoCursor.moveToFirst();
			boolean assetRecordExists = assetCursor != null && assetCursor.moveToFirst();

			for (DashboardItem infoItem : headerItems) {

				String mappedColumnName = infoItem.getMappedColumns();
				String cumulativeColumnData;

				if (mappedColumnName != null && !mappedColumnName.equals("")) {

					String[] columns = mappedColumnName.split(":");

					cumulativeColumnData = "";

					for (int i = 0; i < columns.length; i++) {

						String column = columns[i];
						// A part that is not a number fails to parse, which leaves index at 0 and
						// routes the part to a column lookup. A literal "0" takes the same route.
						int index = 0;

						try {
							index = Integer.parseInt(column);
						} catch (Exception e) {
							e.printStackTrace();
						}

						String columnData;

						if (index != 0) {
							switch (index) {
								case 23:
									columnData = "IQ";
									break;
								case 24:
									columnData = channel;
									break;
								case 25:
									double targetValue = CustomerTaxInfo.getPrimaryValue();
									columnData = String.valueOf(targetValue);
									break;
								case 26:
									targetValue = CustomerTaxInfo.getSecondaryValue();
									columnData = String.valueOf(targetValue);
									break;
								default:
									columnData = "";
									break;
							}
						}
						else {

							// Missing or empty customer-info values become "0", so items of this
							// dimension are never hidden for lack of data. Missing asset values
							// stay empty and can hide their item.
							if (infoItem.getDimension().equalsIgnoreCase("CUSTOMERINFORMATION")) {

								if (infoRecordExists) {
									columnData = customerInfoCursor.getString(customerInfoCursor.getColumnIndex(column));
								} else {
									columnData = "";
								}

								if (columnData == null || columnData.equalsIgnoreCase("")) {
									columnData = "0";
								}
							}
							else if (infoItem.getDimension().equalsIgnoreCase("ASSETDETAILS")) {

								if (assetRecordExists) {
									columnData = assetCursor.getString(assetCursor.getColumnIndex(column));
								} else {
									columnData = "";
								}
							}
							else {
								// For any other dimension the part itself is ignored and the
								// item's default value is used.
								columnData = infoItem.getDefaultValue();

							}
						}

						if (columnData == null) {
							columnData = "";
						}

						// Items with format 5 keep their raw text, and empty parts are never
						// formatted.
						if (!columnData.equals("") && infoItem.getFormat() != 5) {
							columnData = dashboardBuilder.formatFieldValue(infoItem, columnData);
						}

						// A separator is added only between two non-empty parts. Example: parts
						// "", "A", "B" give "A" + separator + "B".
						if (!cumulativeColumnData.equals("") && !columnData.equals("")) {
							cumulativeColumnData += dashboardBuilder.getSeparator(infoItem.getSeparatorType());
						}

						cumulativeColumnData += columnData; 
					}
				}
				else {
					// With no mapping at all, the item shows its default value.
					cumulativeColumnData = infoItem.getDefaultValue();
				}

				// An item whose combined text is empty has its view hidden. Items with a non-empty
				// value whose display type is not 0 or 6 are left untouched.
				if (cumulativeColumnData.equals("")) {
					infoItem.getFieldView().setVisibility(View.GONE);
				}
				else if (infoItem.getDisplayType() == 0 ||
						infoItem.getDisplayType() == 6) {
					// Text containing "IQ" is shown as a perfect-store icon rather than as text,
					// chosen the same way as in loadHeader.
					if (cumulativeColumnData.contains("IQ")) {

						if (iqPerfectMissed) {
							((TextView) infoItem.getFieldView())
									.setCompoundDrawablesWithIntrinsicBounds(0, 0,
											R.drawable.perfectoff, 0);
						} else {
							((TextView) infoItem.getFieldView())
									.setCompoundDrawablesWithIntrinsicBounds(0, 0,
											R.drawable.perfecton, 0);
						}
						// In mode 1, a customer with no flagged target gets the neutral icon,
						// which overrides the on/off choice just made.
						if (AppSettings.getPerfectStoreMode() == 1 && !allZeroPerfectStore) {

							((TextView) infoItem.getFieldView())
									.setCompoundDrawablesWithIntrinsicBounds(0, 0,
											R.drawable.perfect_default, 0);
						}
					}
					else {
						((TextView) infoItem.getFieldView()).setText(cumulativeColumnData); 
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {

			// The cursors are closed here whether or not an exception occurred, so a second call
			// would see closed cursors.
			if (customerInfoCursor != null && !customerInfoCursor.isClosed()) {
				customerInfoCursor.close();
			}

			if (assetCursor != null && !assetCursor.isClosed()) {
				assetCursor.close();
			}
		}
	}

	/**
	 * Reads every target row for the customer, colours each one green or red against its
	 * threshold, and updates the perfect-store flags before handing the rows to the list adapter.
	 */
	public final void loadTargets() {

		Cursor targetCursor = null;

		try {

			ArrayList<TargetRow> targets = new ArrayList<TargetRow>();
			String targetNameColumn = "TargetName";
			String targetNameAltColumn = "TargetNameA";
			targetCursor = customerDataSource.getTargets(customerPosition);

				// For any configured language other than English, the primary and alternate name
				// columns are swapped, so the list shows TargetNameA.
				if (AppConfig.language != null
						&& AppConfig.language.length() != 0
						&& !AppConfig.language
								.equalsIgnoreCase(this.getString(R.string.LblText_English))) {
					targetNameColumn = "TargetNameA";
					targetNameAltColumn = "TargetName";
				}

				
				if (targetCursor != null) {
					if (targetCursor.moveToFirst()) {

						do {
							
							TargetRow row = new TargetRow();

							row.setTargetName(targetCursor.getString(targetCursor.getColumnIndex(targetNameColumn)));
							row.setTargetNameAlt(targetCursor.getString(targetCursor.getColumnIndex(targetNameAltColumn)));
							// Float values are rounded to whole numbers before they are stored.
							// Example: 87.6 becomes 88.
							row.setTargetAchieved(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("TargetAchieved"))));
							row.setPercentageAchieved(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("PercentageAchieved"))));
							row.setPercentageAchievedMonth(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("PercentageAchievedMonth"))));
							row.setDisplayIndicator(targetCursor.getInt(targetCursor.getColumnIndex("DisplayIndicator")));
							row.setTargetGroup(targetCursor.getString(targetCursor.getColumnIndex("TargetGroup")));
							row.setThreshold1(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("Threshold1"))));
							row.setTarget(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("Target"))));
							row.setTillDateTarget(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("TillDateTarget"))));
							row.setTillDateValue(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("TillDateTarget"))));
							row.setIncludeTargetForPerfectStore(targetCursor.getInt(targetCursor.getColumnIndex("IncludeTargetForPerfectStore")));
							row.setMonthTarget(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("MonthTarget"))));
							row.setThresholdMonthTarget(targetCursor.getDouble(targetCursor.getColumnIndex("ThresholdMonthTarget")));

							// The comparison uses the rounded values. Example: an achieved 79.6
							// rounds to 80 and is green against a threshold of 80.
							if (row.getPercentageAchieved() >= row.getThreshold1()) {
								row.setColor(this.getResources().getColor(R.color.green));
							} else {
								row.setColor(this.getResources().getColor(R.color.red));

								// In mode 0, any row below its threshold with a nonzero target
								// sets iqPerfectMissed. Rows with a zero target never do.
								if (AppSettings.getPerfectStoreMode() == 0 && row.getTarget() != 0.0f) {
									iqPerfectMissed = true;
								}
							}

							// In mode 1, only rows flagged IncludeTargetForPerfectStore count. Any
							// such row sets allZeroPerfectStore even when it meets its threshold,
							// and a flagged row below threshold with a nonzero target sets
							// iqPerfectMissed.
							if (AppSettings.getPerfectStoreMode() == 1) {
								if (row.getIncludeTargetForPerfectStore() == 1) {
									allZeroPerfectStore = true;
									if (row.getPercentageAchieved() < row.getThreshold1()) {
										if (row.getTarget() != 0) {
											iqPerfectMissed = true;
										}
									}
								}
							}
							targets.add(row);
						}
						while (targetCursor.moveToNext());
					}

					targetCursor.close();
				}


			// The adapter is set even when there are no rows, which gives an empty list.
			DashboardAdapter adapter = new DashboardAdapter(this, targets);
			listView.setAdapter(adapter);
		}
		catch (Exception e) {
			ErrorLogger.e("loadCustomerDashboardData", e, getClass().getSimpleName());
		}
	}

	public final void loadHeader() {
		try {
			// Each label is followed by its value in bold through Html.fromHtml.
			channelSubtypeView.setText(this
					.getString(R.string.LblText_Channel_sub_type));
			channelSubtypeView.append(android.text.Html.fromHtml("<b>"
					+ channel + "</b>"));
			cabinetView.setText(this
					.getString(R.string.LblText_NumOf_Cabinets));
			cabinetView.append(android.text.Html.fromHtml("<b>" + cabinetNo
					+ "</b>"));
			percentGrowthView.setText(this
					.getString(R.string.LblText_PercentGrowth));
			percentGrowthView.append(android.text.Html.fromHtml("<b>"
					+ percentGrowth + "</b>"));
			if (totalVolume != null) {
				findViewById(R.id.LinearLayout01).setVisibility(View.VISIBLE);
				cabinetCapacityView.setVisibility(View.VISIBLE);
				cabinetCapacityView
						.setText(getString(R.string.LblText_Cabinets_Capacity));

				cabinetCapacityView.append(android.text.Html
						.fromHtml("<b>" + totalVolume + "</b>"));
			} else {
				findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
				cabinetCapacityView.setVisibility(View.GONE);
			}
			// The label text comes from the data source, with the localized "IQ Perfect" string
			// passed in as an argument.
			iqPerfectView.setText(customerDataSource.getIqPerfectLabel(customerPosition, getResources().getString(R.string.LblText_IQ_Perfect)));

			// iqPerfectMissed true means a counted target was missed and shows the perfectoff icon.
			if (iqPerfectMissed) {
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfectoff, 0);
			} else {
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfecton, 0);
			}
			// The neutral icon replaces the on/off icon in mode 1 when no target was flagged for
			// the perfect store.
			if (AppSettings.getPerfectStoreMode() == 1 && !allZeroPerfectStore) {
				iqPerfectView
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.perfect_default, 0);
			}
		} catch (Exception e) {
			ErrorLogger.e("loadCustomerDashboardHeader", e, getClass().getSimpleName());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK from the B2B dashboard, request code 1, finishes this screen with RESULT_OK
		// too. Any other result, including a non-OK B2B result, falls into the branch below.
		if(requestCode == 1 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		else{
			// With screen flag 5 at '1', the screen finishes only once reviewCompleted is true,
			// and it sets no result itself, so Android's default RESULT_CANCELED applies unless a
			// result was set earlier. Otherwise it finishes with RESULT_OK only when the returning
			// screen reported RESULT_OK.
			if (AppConfig.screenFlags.charAt(5) == '1') {
				if (!reviewCompleted) {
					return;
				} 
			}
			else{
				if (resultCode != RESULT_OK) {
					return;
				}
				setResult(RESULT_OK);
			}

			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Returning before setContentView leaves every view and field unset. Nothing below may run
		// in that case.
		if (AppUtils.shouldCloseScreen(this)) {
			finish();
			return;
		}

		setContentView(R.layout.customer_dashboard_layout);

		try {

			dashboardBuilder = new CustomizedFormBuilder(CustomerDashboard.this);

			// Of these action ids, 301 and item_next are routed through handleMenuItem.
			this.setupActionBar(true, true, true, false,
					false, new int[]{
					
							301,
							103,
							R.id.item_next},
					new int[]{}, getString(R.string.TitleText_CustomerDashboard));

			bindViews();

			customerDataSource = new CustomerDataSource(this);

			custDetails = (CustomerDetails) getIntent().getSerializableExtra(
					"com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
			channel = custDetails.getChannel();
			customerPosition = custDetails.getCustomerPosition();

			LinearLayout headerLayout = (LinearLayout) findViewById(R.id.llCustomHeader);

			// Builds the configurable header views inside headerLayout and returns the items that
			// populateDashboardRows fills later.
			headerItems = dashboardBuilder.loadCustomizedData(CustomerDashboard.this, headerLayout,
					"CUST_DASHBOARD", "CUST_DASHBOARD_HEADER");

			
			loadCabinetDetails(customerPosition);
			loadPercentGrowth(customerPosition);
			// loadTargets must run before populateDashboardRows or loadHeader, because it sets
			// iqPerfectMissed and allZeroPerfectStore, which both of those read to pick the
			// perfect-store icon.
			loadTargets();

			// A field count above zero selects the configurable header and hides the fixed one.
			// Otherwise the fixed header is filled by loadHeader.
			if (new CustomerProfileDao(this).getFieldCount("CUST_DASHBOARD", "CUST_DASHBOARD_HEADER") > 0) {

				findViewById(R.id.llHeader).setVisibility(View.GONE);
				populateDashboardRows();
			}
			else {
				headerLayout.setVisibility(View.GONE);
				loadHeader();

				// loadHeader does not close the cursors, so this path closes them here itself.
				if (customerInfoCursor != null && !customerInfoCursor.isClosed()) {
					customerInfoCursor.close();
				}

				if (assetCursor != null && !assetCursor.isClosed()) {
					assetCursor.close();
				}
			}

			// flag position 6 set to '0' moves straight on to the next screen
			if (AppConfig.screenFlags.charAt(6) == '0') {
				// If the B2B flag is off this call finishes the activity, yet execution continues
				// and the flag-5 check below can still open the review.
				openNextScreen();
			}

			// flag position 5 set to '1' opens the review directly
			if (AppConfig.screenFlags.charAt(5) == '1') {
				// MenuId 4 is what the review receives whenever it is opened because of screen
				// flag 5.
				menuId = 4;
				openReview();
			}

			ErrorLogger.i("CustomerDashboard - OnCreate", getClass().getSimpleName(), 2, "NAV");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The screen is released before the superclass teardown runs.
		AppUtils.releaseScreen(this, "CustomerDashboard - onDestroy");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// With screen flag 5 at '1', the back key opens the review instead of leaving.
			// Otherwise the screen finishes with RESULT_CANCELED. Other keys return false.
			if (AppConfig.screenFlags.charAt(5) == '1') {
				menuId = 4;
				openReview();
			} else {

				ErrorLogger.i("KEYCODE_BACK", getClass().getSimpleName(), 2, "NAV");

				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
		}

		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.onScreenResumed(this);
	}
	
	/**
	 * Renders one TargetRow per list item. It reuses recycled views through a holder stored in the
	 * view's tag.
	 */
	public class DashboardAdapter extends ArrayAdapter<TargetRow> {

		public DashboardAdapter(Activity context, ArrayList<TargetRow> row) {
			super(context, R.layout.dashboard_child, row);
			this.context = context;
			this.rows = row;
		}

		public final ArrayList<TargetRow> rows;
		public final Activity context;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DashboardViewHolder viewHolder = null;
			TargetRow row = rows.get(position);

			try {
		
				// A fresh view gets a new holder stored as its tag. A recycled view supplies its
				// existing holder, so findViewById runs once per inflated view.
				if (convertView == null) {
					convertView = context.getLayoutInflater().inflate(
							R.layout.dashboard_child, null);
					viewHolder = new DashboardViewHolder();
					viewHolder.label = (TextView) convertView
							.findViewById(R.id.tvLabel);
					viewHolder.value = (TextView) convertView
							.findViewById(R.id.tvValue);
					viewHolder.target = (TextView) convertView
							.findViewById(R.id.tvTarget);
					viewHolder.chart = (DashboardChart) convertView
							.findViewById(R.id.bulletChart1);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (DashboardViewHolder) convertView.getTag();
				}
		
				if (viewHolder != null) {
					
					viewHolder.label.setText(row.getTargetName());
					viewHolder.value
							.setText(String.valueOf(row.getTargetAchieved()));
					
					// Target display mode 1 shows thresholdMonthTarget with no decimals. Any other
					// mode shows the rounded target.
					if (AppSettings.getTargetDisplayMode() == 1) {
						viewHolder.target
								.setText(AppUtils.formatNumber(
										row.getThresholdMonthTarget(), 0));
					} else {
						viewHolder.target.setText(
								String.valueOf(Math.round(row.getTarget())));
					}

					// An indicator of 1 shows the absolute achieved value. Any other value shows
					// the monthly percentage followed by "%". Both branches recompute the row
					// colour exactly as loadTargets does, then pass the shown text, the monthly
					// percentage and that colour to the chart.
					if (row.getDisplayIndicator() == 1.0f) {

						viewHolder.value
								.setText(AppUtils.formatValue(row
										.getTargetAchieved()));
						if (row.getPercentageAchieved() >= row.getThreshold1()) {
							row.setColor(CustomerDashboard.this.getResources()
									.getColor(R.color.green));
						} else {
							row.setColor(CustomerDashboard.this.getResources()
									.getColor(R.color.red));
						}
						viewHolder.chart.setValues(viewHolder.value.getText()
								.toString(), row
								.getPercentageAchievedMonth(), row.getColor2());
					} else {

						viewHolder.value.setText(AppUtils.formatValue(row
								.getPercentageAchievedMonth())
								+ "%");
						if (row.getPercentageAchieved() >= row.getThreshold1()) {
							row.setColor(CustomerDashboard.this.getResources()
									.getColor(R.color.green));
						} else {
							row.setColor(CustomerDashboard.this.getResources()
									.getColor(R.color.red));
						}
						viewHolder.chart.setValues(viewHolder.value.getText()
								.toString(), row
								.getPercentageAchievedMonth(), row.getColor2());
					}
				}
			} catch (Exception e) {
				ErrorLogger.e("CustomerDashBoardAdapter", e, this.getClass().getSimpleName());
			}
			
			return (convertView);
		}

		public class DashboardViewHolder {
			public TextView label = null;
			public TextView value = null;
			public TextView target = null;
			public DashboardChart chart = null;
		}
	}

	/**
	 * Holds one target row built by loadTargets and read by the adapter. The numeric values are
	 * already rounded to whole numbers when they are set.
	 */
	public class TargetRow {
		/**
		 * A resolved green or red colour value rather than a resource id. The chart reads it
		 * through getColor2.
		 */
		public int color;
		public String targetName;
		public float targetAchieved;
		public float percentageAchieved;
		public float percentageAchievedMonth;
		public float target;
		public float threshold1;
		/**
		 * Set from an integer column. The adapter compares it with 1.0f to choose absolute or
		 * percentage display.
		 */
		public float displayIndicator;
		public int includeTargetForPerfectStore;
		public double thresholdMonthTarget;

		public int getColor2() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}
		
		public String getTargetName() {
			return targetName;
		}
		
		public void setTargetName(String targetName) {
			this.targetName = targetName;
		}
		
		public void setTargetNameAlt(String altTarget) {
		}
		
		public float getTargetAchieved() {
			return targetAchieved;
		}
		
		public void setTargetAchieved(float tAchieved) {
			this.targetAchieved = tAchieved;
		}

		public void setTargetGroup(String targetGroup) {
		}

		public float getPercentageAchieved() {
			return percentageAchieved;
		}
		
		public void setPercentageAchieved(float tPerAchieved) {
			this.percentageAchieved = tPerAchieved;
		}
		
		public float getPercentageAchievedMonth() {
			return percentageAchievedMonth;
		}
		
		public void setPercentageAchievedMonth(float tPerAchievedMonth) {
			this.percentageAchievedMonth = tPerAchievedMonth;
		}
		
		public float getTarget() {
			return target;
		}
		
		public void setTarget(float tTarget) {
			this.target = tTarget;
		}
		
		public float getThreshold1() {
			return threshold1;
		}
		
		public void setThreshold1(float tThreshold1) {
			this.threshold1 = tThreshold1;
		}
		
		public void setTillDateTarget(float tillDateTarget) { }

		public void setTillDateValue(float tillDateValue) {
		}
		
		public float getDisplayIndicator() {
			return displayIndicator;
		}
		
		public void setDisplayIndicator(float displayIndicator) {
			this.displayIndicator = displayIndicator;
		}
		
		public int getIncludeTargetForPerfectStore() {
			return includeTargetForPerfectStore;
		}
		
		public void setIncludeTargetForPerfectStore(int includeIQ) {
			this.includeTargetForPerfectStore = includeIQ;
		}

		public void setMonthTarget(float monthTarget) {
		}

		public double getThresholdMonthTarget() {
			return thresholdMonthTarget;
		}

		public void setThresholdMonthTarget(double thresholdMonthTarget) {
			this.thresholdMonthTarget = thresholdMonthTarget;
		}
	}
}
