/*
 * Shows one customer's dashboard: cabinet details, percent growth, a perfect-store indicator and
 * an expandable list of sales targets. It then hands off to a review screen or a B2B dashboard.
 * onCreate reads CustomerDetails from the intent and fills fields from CustomerDataSource. It then
 * builds either a profile-configured header, when CUST_DASHBOARD_HEADER fields exist, or the fixed
 * layout header. Characters of AppConfig.flags decide whether the screen moves on at once or opens
 * the review straight away. iqPerfectMissed and allZeroPerfectStore are set while targets load,
 * and both the header icons and every CustomerReview intent read them.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import app.adapters.TargetListAdapter;
import app.data.CustomerDataSource;
import app.data.CustomerProfileDao;
import app.data.RouteInfo;
import app.data.AppSettings;
import app.data.CustomerTaxInfo;
import model.CustomerDetails;
import model.DashboardItem;
import model.SalesTarget;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CustomizedFormBuilder;
import app.util.ErrorLogger;

import java.util.ArrayList;

public class CustomerDashboardV2 extends XnappBaseActivity{
	/**
	 * Index of the customer, taken from CustomerDetails, that keys every CustomerDataSource query
	 * on this screen.
	 */
	public int customerIndex;
	public TextView cabinetView, iqPerfectView, percentGrowthView, cabinetCapacityView, channelSubtypeView;
	public ExpandableListView dashboardList;
	public CustomerDataSource dataAccess;
	/**
	 * cabinetNo and totalVolume stay null when the cabinet query returns no row; cabinetNo is sent
	 * to CustomerReview under the "CustId" extra.
	 */
	public String channel, cabinetNo, totalVolume;
	/**
	 * Stays 0 when the growth query returns no row.
	 */
	public float percentGrowth; 
	/**
	 * Reused by loadCabinetDetails, loadPercentGrowth and populateCustomHeader, each of which
	 * reopens and then closes its cursor in a finally block.
	 */
	public Cursor assetCursor, growthCursor;
	public boolean iqPerfectMissed = false, allZeroPerfectStore = false;
	public CustomerDetails customerDetails;
	public ArrayList<DashboardItem> customHeaderRows;
	public CustomizedFormBuilder formRenderer;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Leaves before any layout or data work when the app reports that it needs a restart.
		if(AppUtils.isRestartRequired(this)){
			finish();
			return;
		}

		setContentView(R.layout.xv2_customer_dashboard);
		String methodName = "";
		// Exceptions in the rest of setup are only printed, so the activity stays open with
		// whatever was built before the failure.
		try {
			methodName = "OnCreate";	
			formRenderer = new CustomizedFormBuilder(this);
			setupActionBar(true, true, true, false, false, new int[]{103, R.id.item_next}, new int[]{},
					getString(R.string.TitleText_CustomerDashboard));
			findViews();
			dataAccess = new CustomerDataSource(this);
			
			customerDetails = (CustomerDetails) getIntent().getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
			channel = customerDetails.getChannel();
			customerIndex = customerDetails.getCustomerIndex();

			LinearLayout llCustomHeader = (LinearLayout) findViewById(R.id.llCustomHeader);
			
			// These three loads must run before either header is built: they fill cabinetNo,
			// totalVolume, percentGrowth, iqPerfectMissed and allZeroPerfectStore, which the headers and
			// the review intent read.
			loadCabinetDetails(customerIndex);
			loadPercentGrowth(customerIndex);
			loadCustomerDashboard();

			CustomerProfileDao customerProfileDao = new CustomerProfileDao(this);
			Long count = customerProfileDao.getFieldCount("CUST_DASHBOARD", "CUST_DASHBOARD_HEADER");
			// When the profile defines header fields, the configured header replaces the fixed
			// llHeader block; otherwise the fixed header is filled from the loaded fields.
			if(count > 0){
				llCustomHeader = (LinearLayout) findViewById(R.id.llCustomHeader);
				llCustomHeader.setVisibility(View.VISIBLE);
				// Returns one DashboardItem per configured field, each bound to a view inside
				// llCustomHeader; populateCustomHeader fills these views.
				customHeaderRows = formRenderer.loadCustomerProfileCustomizedData(this, llCustomHeader, "CUST_DASHBOARD", "CUST_DASHBOARD_HEADER", 1);
				findViewById(R.id.llHeader).setVisibility(View.GONE);
				populateCustomHeader();
			}else{
				llCustomHeader.setVisibility(View.GONE);
				loadDashboardHeader();
			}

			// When flag character 6 is '0', the dashboard is skipped right away through goNext2,
			// which either finishes this activity or starts the B2B dashboard.
			if(AppConfig.flags.charAt(6) == '0')
				goNext2();

			// When flag character 5 is '1' (review mode), the shared CustomerDashboard.menuId is
			// set to 4 before openReview, because openReview sends that value as the MenuId extra.
			if(AppConfig.flags.charAt(5) == '1'){
				CustomerDashboard.menuId = 4;
				openReview();
			}

			ErrorLogger.i("CustomerDashboard - " + methodName , getClass().getSimpleName(), Log.VERBOSE, "NAV");		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	public void onResume(){
		super.onResume();
		AppUtils.onResumeActivity(this);
	}

	/**
	 * Request code 1 comes only from goNext2's B2B screen, and an OK from it finishes this screen
	 * with OK. Returns from the review (request code 0) finish this screen only once
	 * CustomerDashboard.reviewCompleted is set in review mode, and otherwise only on RESULT_OK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			this.setResult(RESULT_OK);
			finish();
		} else{
			if(AppConfig.flags.charAt(5) == '1'){
				if(CustomerDashboard.reviewCompleted)
					finish();
			} else if(resultCode == RESULT_OK){
				this.setResult(RESULT_OK);
				finish();  
			}
		}
	}

	public void onDestroy(){
		AppUtils.onDestroyActivity(this, "CustomerDashboard - onDestroy");
		super.onDestroy();
	}

	// Control Events Handlers
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In review mode, Back reopens the review at menu 4 instead of leaving; otherwise it
		// cancels and closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(AppConfig.flags.charAt(5) == '1'){
				CustomerDashboard.menuId = 4;
				openReview();
			}	
			else{
				ErrorLogger.i("KEYCODE_BACK" , getClass().getSimpleName(), Log.VERBOSE, "NAV");
				setResult(RESULT_CANCELED);
				finish();
			}	
			return true;
		}
		return false;
	}

	@Override
	public void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean handleMenuItem(MenuItem item) {
		// Carries the same extras as openReview. The three menu entries set MenuId 0, 1 and 2
		// explicitly, while item_filter goes through openReview and so sends
		// CustomerDashboard.menuId.
		Intent reviewIntent = new Intent(this, CustomerReview.class);
		reviewIntent.putExtra("Channel", channel);
		reviewIntent.putExtra("CustId", cabinetNo);
		reviewIntent.putExtra("iqPerfect", iqPerfectMissed);
		reviewIntent.putExtra("PercentGrowth", percentGrowth);
		reviewIntent.putExtra("isAllZeroPerfectStore", allZeroPerfectStore);

		switch (item.getItemId()) {
		case Menu.FIRST: // SalesPerformanceByTarget  
			reviewIntent.putExtra("MenuId", 0);
			startActivityForResult(reviewIntent, 0);
			return true;
		case Menu.FIRST + 1: // InvoiceAgeing 
			reviewIntent.putExtra("MenuId", 1);
			startActivityForResult(reviewIntent, 0);
			return true;
		case Menu.FIRST + 2: // History 
			reviewIntent.putExtra("MenuId", 2);
			startActivityForResult(reviewIntent, 0);
			return true;
		// item_next is the action-bar item registered in onCreate's setupActionBar call.
		case R.id.item_next:
			goNext2();
			return true;
		case R.id.item_filter:
			openReview();
			return true;
		default:
			// If we got here, the user's action was not recognized.
			return false;   	   
		}
	}

	@Override
	public void goNext() {
		goNext2();		
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		try {
			// Initialize the menu
			menu.clear();
			// Add menu items 
			menu.add(Menu.FIRST, Menu.FIRST, 0, R.string.LblText_SalesPerformance);
			menu.add(Menu.FIRST, Menu.FIRST + 1, 1, R.string.LblText_InvoiceAgeing);
			menu.add(Menu.FIRST, Menu.FIRST + 2, 2, R.string.LblText_SalesHistory);
			// Image for menu item
			menu.findItem(Menu.FIRST).setIcon(R.drawable.action_sales_performance);
			menu.findItem(Menu.FIRST + 1).setIcon(R.drawable.action_aging_invoice);
			menu.findItem(Menu.FIRST + 2).setIcon(R.drawable.action_sales_history);
		} catch (Exception e) {
			ErrorLogger.e("onPrepareOptionsMenu", e, getClass().getSimpleName());
		}
	}
	
	public final void findViews(){
		channelSubtypeView = (TextView) findViewById(R.id.tvChannelSubtype);
		iqPerfectView = (TextView) findViewById(R.id.tvIQPerfect);
		cabinetView = (TextView) findViewById(R.id.tvCabinet);
		percentGrowthView = (TextView) findViewById(R.id.tvPercentGrowth);
		cabinetCapacityView = (TextView) findViewById(R.id.tvCabinetCapacity);
		dashboardList = (ExpandableListView) findViewById(R.id.lvCustomerDashboard);
	}
	
	/**
	 * Reopens both cursors, because loadCabinetDetails and loadPercentGrowth already closed
	 * theirs. Each row's field names form a colon-separated list: a numeric token picks a fixed
	 * value, and any other token is a column name. For example, "CabinetNo:TotalVolume" in an
	 * ASSETDETAILS row might yield "C12", the row's separator, then "120".
	 */
	public final void populateCustomHeader(){
		try {
			assetCursor = dataAccess.getCabinetDetails(customerIndex);
			growthCursor = dataAccess.getPercentGrowth(customerIndex);
			boolean hasCustomerData = growthCursor != null && growthCursor.moveToFirst();
			boolean hasAssetData = assetCursor != null && assetCursor.moveToFirst();
			
			int columnId = 0;
			String text = "", value = "";
			
			for(DashboardItem item : customHeaderRows){
				text = item.getFieldNames();
				if(text != null && !text.equals("")){
					String [] fields = text.split(":");
					text = "";
					columnId = 0;

					for(int iterator = 0; iterator < fields.length; iterator++) {
						columnId = 0;
						try {
							// A column-name token fails to parse and leaves columnId at 0, which
							// routes it to the cursor lookup below.
							columnId = Integer.parseInt(fields[iterator]);
						} catch (Exception e) {
							e.printStackTrace();
						}

						value = "";
						if(columnId == 0){
							// CUSTOMERINFORMATION columns come from the growth cursor, and
							// ASSETDETAILS columns from the cabinet cursor. Rows in any other
							// section use their default value.
							if(item.getSection().equalsIgnoreCase("CUSTOMERINFORMATION")){
								if(hasCustomerData)
									value = growthCursor.getString(growthCursor.getColumnIndex(fields[iterator]));
							}
							else if(item.getSection().equalsIgnoreCase("ASSETDETAILS")){ 
								if(hasAssetData)
									value = assetCursor.getString(assetCursor.getColumnIndex(fields[iterator]));
							}
							else
								value = item.getDefaultValue();
							
							// A null or empty cursor value falls back to the row's default value.
							if(value == null || value.equalsIgnoreCase(""))
								value = item.getDefaultValue();
						}
						else{
							// Token 23 produces the literal "IQ", which case 0 below detects to
							// show the perfect-store answer. Tokens 24 to 26 give the channel and
							// the two CustomerTaxInfo values.
							switch (columnId) {
							case 23:
								value = "IQ";
								break;
							case 24:
								value = channel;
								break;
							case 25:
								value = String.valueOf(CustomerTaxInfo.getPrimaryValue());
								break;
							case 26:
								value = String.valueOf(CustomerTaxInfo.getSecondaryValue());
								break;
							default:
								break;
							}
						}
						if(value == null) value = "";

						// Control type 5 values are shown as read, without the renderer's
						// formatting.
						if(!value.equals("") && item.getControlType() != 5)
							value = formRenderer.formatFieldValue(item, value);

						// A separator is added only between two non-empty parts, so an empty value
						// leaves no stray separator.
						if(!text.equals("") && !value.equals("")) // if earlier fields already produced text
							text += formRenderer.getSeparator(item.getSeparatorType()); // append separator

						text += value;	
					}
				}
				else
					text = item.getDefaultValue();

				// A row whose fields all came out empty is hidden instead of being shown blank.
				if(text.equals("")){
					item.getView().setVisibility(View.GONE);
					continue;
				}

				switch (item.getSourceType()) {
				case 0:
					// In this branch iqPerfectMissed true means a target was missed, so the text is
					// "No"; in perfect store mode 1, "NA" then overrides either answer when no target
					// counted for perfect store.
					if(text.contains("IQ")){
						if(iqPerfectMissed)
							((TextView)item.getView()).setText("No");
						else
							((TextView)item.getView()).setText("Yes");

						if(AppSettings.getPerfectStoreMode() == 1 && !allZeroPerfectStore)
							((TextView)item.getView()).setText("NA");
					}else{
						((TextView)item.getView()).setText(text);
					}
					break;
				// Source type 6 shows the perfect-store state as a background icon: red when a
				// target was missed, and green otherwise. The mode-1 override to the neutral icon
				// follows the same rule as case 0.
				case 6:
					if(iqPerfectMissed)
						item.getView().setBackgroundResource(R.drawable.icon_perfect_red);
					else
						item.getView().setBackgroundResource(R.drawable.icon_perfect_green);

					if(AppSettings.getPerfectStoreMode() == 1 && !allZeroPerfectStore)
						item.getView().setBackgroundResource(R.drawable.icon_perfect_default);
					break;
				default:
					break;
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Both cursors are closed here whether the loop finished or threw.
			if(assetCursor != null && !assetCursor.isClosed())
				assetCursor.close();
			if(growthCursor != null && !growthCursor.isClosed())
				growthCursor.close();
		}
	}
	
	/**
	 * Appends values to whatever label text the layout already holds. Percent growth replaces its
	 * text outright, and capacity shows "0" when no cabinet row gave a volume.
	 */
	public final void loadDashboardHeader()
	{
		String methodName = "";
		
		try {			
			methodName = "loadCustomerDashboardHeader";

			channelSubtypeView.append((String.valueOf(channel)));
			cabinetView.append((String.valueOf(cabinetNo)));
			percentGrowthView.setText((String.valueOf(percentGrowth)));

			if(totalVolume != null){
				cabinetCapacityView.setVisibility(View.VISIBLE);
				cabinetCapacityView.append((String.valueOf(totalVolume)));				
			}else{
				cabinetCapacityView.setText("0");
				cabinetCapacityView.setVisibility(View.VISIBLE);
			}

			// The status text comes from the data source. The icon beside it is chosen here from
			// the flags set in loadCustomerDashboard.
			iqPerfectView.setText(dataAccess.getPerfectStoreStatus(customerIndex, getResources().getString(R.string.LblText_IQ_Perfect)));

			if(iqPerfectMissed)
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_perfect_red, 0);
			else
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_perfect_green, 0);

			// In perfect-store mode 1, when no target was flagged for perfect store, the neutral
			// icon overrides the red or green one.
			if(AppSettings.getPerfectStoreMode() == 1  && !allZeroPerfectStore)
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_perfect_default, 0);
		}
		catch (Exception ex) {
			ErrorLogger.e(methodName, ex, getClass().getSimpleName()); 
		}

	}

	/**
	 * Reads only the first row of the cabinet query. With no row, cabinetNo and totalVolume keep
	 * their earlier values, which are null on first load.
	 */
	public final void loadCabinetDetails(int index){
		String methodName = "";

		try {
			methodName = "getCabinetsDetails";
			assetCursor = dataAccess.getCabinetDetails(index);

			if(assetCursor != null && assetCursor.moveToFirst()){
				cabinetNo = assetCursor.getString(assetCursor.getColumnIndex("CabinetNo"));
				totalVolume = assetCursor.getString(assetCursor.getColumnIndex("TotalVolume"));
			}
		} catch (Exception ex) {
			ErrorLogger.e(methodName, ex, getClass().getSimpleName());
		} finally{
			if(assetCursor != null && !assetCursor.isClosed())
				assetCursor.close();
		}
	}

	/**
	 * Reads only the first row. With no row, percentGrowth keeps its earlier value.
	 */
	public final void loadPercentGrowth(int index){
		String methodName = "";

		try {
			methodName = "getPercentGrowth";
			growthCursor = dataAccess.getPercentGrowth(index);

			if(growthCursor != null && growthCursor.moveToFirst()){
				percentGrowth = growthCursor.getFloat(growthCursor.getColumnIndex("PercentGrowth"));
			}	
		} catch (Exception ex) {
			ErrorLogger.e(methodName, ex, getClass().getSimpleName());
		} finally{
			if(growthCursor != null && !growthCursor.isClosed())
				growthCursor.close();
		}
	}

	/**
	 * Builds one SalesTarget per target row, colours each one, sets the perfect-store flags as it
	 * goes, and binds the list to dashboardList.
	 */
	public final void loadCustomerDashboard(){
		String methodName = "loadCustomerDashboardData";
		String fieldTargetName = "TargetName" , fieldOtherLanguageTargetName = "TargetNameA";
		String language = AppConfig.language;
		Cursor targetCursor;
		try {
			ArrayList<SalesTarget> listTarget = new ArrayList<SalesTarget>();
			ArrayList<SalesTarget> listTargetDAccess = new ArrayList<SalesTarget>();
			targetCursor = dataAccess.getTargets(customerIndex);
			
			// If the app language matches the English label, TargetName is the primary name and
			// TargetNameA the other one. Any other non-empty language swaps them, and a null or
			// empty language keeps the English defaults.
			if(language != null && language.length() != 0){ 
				if(language.equalsIgnoreCase(getString(R.string.LblText_English))){
					fieldTargetName = "TargetName";
					fieldOtherLanguageTargetName =  "TargetNameA";
				} else {
					fieldTargetName = "TargetNameA";
					fieldOtherLanguageTargetName =  "TargetName";
				}
			}

			if( targetCursor != null){
				if( targetCursor.moveToFirst()){
					do{
						SalesTarget objTarget = new SalesTarget();
						objTarget.setTargetName(targetCursor.getString(targetCursor.getColumnIndex(fieldTargetName)));
						objTarget.setOtherLanguageTargetName(targetCursor.getString(targetCursor.getColumnIndex(fieldOtherLanguageTargetName)));
						// Amounts are read as doubles and rounded with Math.round to whole
						// numbers, so a TargetAchieved of 149.5 becomes 150.
						objTarget.setTargetAchieved(Math.round(targetCursor.getDouble(targetCursor.getColumnIndex("TargetAchieved"))));
						objTarget.setPercentageAchieved(Math.round(targetCursor.getDouble(targetCursor.getColumnIndex("PercentageAchieved"))));

						objTarget.setPercentageAchievedMonth(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("PercentageAchievedMonth"))));
						objTarget.setDisplayIndicator(targetCursor.getInt(targetCursor.getColumnIndex("DisplayIndicator")));
						objTarget.setTargetGroup(targetCursor.getString(targetCursor.getColumnIndex("TargetGroup")));
						objTarget.setThreshold1(Math.round(targetCursor.getDouble(targetCursor.getColumnIndex("Threshold1"))));
						objTarget.setTarget(Math.round(targetCursor.getDouble(targetCursor.getColumnIndex("Target"))));
						objTarget.setTillDateTarget(Math.round(targetCursor.getDouble(targetCursor.getColumnIndex("TillDateTarget"))));

						// The TillDateTarget column is read twice: once as a double for the
						// till-date target and once as a float for its value.
						objTarget.setTillDateTargetValue(Math.round(targetCursor.getFloat(targetCursor.getColumnIndex("TillDateTarget"))));
						objTarget.setIncludeTargetForPerfectStore(targetCursor.getInt(targetCursor.getColumnIndex("IncludeTargetForPerfectStore")));
						objTarget.setMonthTarget(Math.round(targetCursor.getDouble(targetCursor.getColumnIndex("MonthTarget"))));
						
						objTarget.setThresholdMonthTarget(targetCursor.getDouble(targetCursor.getColumnIndex("ThresholdMonthTarget")));
						objTarget.setThresholdBalance(targetCursor.getDouble(targetCursor.getColumnIndex("ThresholdBalance")));
						objTarget.setBalance(targetCursor.getDouble(targetCursor.getColumnIndex("Balance")));

						// A target is green when the achieved value reaches its threshold. For
						// example, 80 against 75 is green and 70 against 75 is red.
						if(objTarget.getAchievedValue() >= objTarget.getThresholdValue()){
							objTarget.setColor(getResources().getColor(R.color.green));
						}
						else{
							objTarget.setColor(getResources().getColor(R.color.red));
							// In mode 0 any missed target with a non-zero target value sets
							// iqPerfectMissed. It is never reset, so one miss marks the whole customer.
							if(AppSettings.getPerfectStoreMode() == 0 && objTarget.getTargetValue() != 0)
								iqPerfectMissed = true;
						}
						
						// In mode 1 only targets flagged for perfect store count. One such target
						// is enough to set allZeroPerfectStore, and a miss among them sets
						// iqPerfectMissed.
						if(AppSettings.getPerfectStoreMode() == 1 && objTarget.getPerfectStoreFlag() == 1){
							allZeroPerfectStore = true;
							if(objTarget.getAchievedValue() < objTarget.getThresholdValue() && objTarget.getTargetValue() != 0)
								iqPerfectMissed = true;
						}
						
						listTarget.add(objTarget);

					}while(targetCursor.moveToNext());
				}
				targetCursor.close();
			}
			
			// The second list is passed to the adapter empty.
			TargetListAdapter targetListAdapter = new TargetListAdapter(this, listTarget, listTargetDAccess, dashboardList);
			dashboardList.setAdapter(targetListAdapter);
		} 
		catch (Exception e) {
			ErrorLogger.e(methodName, e, getClass().getSimpleName());
		}
	}

	/**
	 * Sends the shared CustomerDashboard.menuId, so callers set it first. Request code 0 routes
	 * the result to the review branch of onActivityResult.
	 */
	public void openReview() {		
		Intent reviewIntent = new Intent(this, CustomerReview.class);
		reviewIntent.putExtra("Channel", channel);
		reviewIntent.putExtra("CustId", cabinetNo);
		reviewIntent.putExtra("iqPerfect", iqPerfectMissed);
		reviewIntent.putExtra("PercentGrowth", percentGrowth);
		reviewIntent.putExtra("isAllZeroPerfectStore", allZeroPerfectStore);
		reviewIntent.putExtra("MenuId", CustomerDashboard.menuId);		
		startActivityForResult(reviewIntent, 0);
	}
	
	public void goNext2() {
		// In B2B mode 1, the B2B dashboard opens with the same customer details, and its OK result
		// closes this screen through onActivityResult. Otherwise this screen finishes with OK
		// straight away.
		if(RouteInfo.getB2BMode() == 1 ? true : false){
			Intent b2bIntent = new Intent(CustomerDashboardV2.this, CustB2BDashboard.class);
			b2bIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", customerDetails);
			startActivityForResult(b2bIntent, 1);
		} else{ 
			ErrorLogger.i("btnNext", getClass().getSimpleName(), Log.VERBOSE, "NAV");
			this.setResult(RESULT_OK);
			finish();
		}
	}
}
