/*
 * Builds the route dashboard screen. It reads target rows from a QuotaQuery cursor and sorts them
 * into top-level rows (salesItems) and per-group child rows (otherItems), then feeds both lists to
 * two expandable-list adapters that render the same rows with different layouts. onCreate may
 * first show an end-of-day sync prompt, then calls loadSalesData, which fills the lists, computes
 * route totals through updateRouteTarget and only then creates the adapters; loadQuota may follow
 * for the cap quota header. The adapters link a parent to its children by matching each child's
 * group text against a key taken from the parent's name or local name, and while building views
 * they write display type and colour back into the shared SalesTarget objects. The toolbar,
 * options menu, back key and activity results all end in finish() with a result code, and the
 * static finishRequested flag marks the main-menu exit.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.charts.DashboardChart;
import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.QuotaQuery;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;

import model.SalesTarget;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.adapters.ExpandableAdapterBase;

public class DashBoard extends XnappBaseActivity {
	
	/**
	 * Top-level rows shown as groups in both lists, in cursor order; adapters index it by group
	 * position, so it must be filled before either adapter is built.
	 */
	public ArrayList<SalesTarget> salesItems = null;
	/**
	 * Child rows belonging to some group; filterItems searches it again on every group, child and
	 * count request instead of storing children per parent.
	 */
	public ArrayList<SalesTarget> otherItems = null;
	
	/**
	 * Shared query object used by updateRouteTarget for carry-forward and summed amounts;
	 * loadSalesData assigns it before that call, and loadQuota later replaces it with a new
	 * instance.
	 */
	public QuotaQuery targetDb = null;
	
	/**
	 * Request code for the beat selection screen; a RESULT_OK from it closes this screen with the
	 * same result.
	 */
	public static int beatSelectionRequestCode = 10;
	public static int b2bRequestCode = 100;
	/**
	 * Static, so it outlives this instance; the Main Menu item sets it true and confirmExit sets
	 * it false, while both exits return RESULT_CANCELED, making this flag the only difference
	 * between them.
	 */
	public static boolean finishRequested = false; 
	
	public LinearLayout reviewDetailsLayout;
	public LinearLayout profileLayout;
	public int profileVisibleState = 0;		//0 - Profile Layout shown, 1 - Review Details Layout shown
	
	public LinearLayout quotaLayout;
	public TextView capQuotaText;
	public TextView availableCapQuotaText;
	
	public ExpandableListView routeReviewList;
	public ExpandableListView dashboardList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A blocked app closes the screen before any layout is set, so none of the view lookups
		// below run.
		if (AppUtils.isBlocked(this)) {
			finish();
			return;
		}

		setContentView(R.layout.dashboard_layout);					
		
		initToolbar(true, true, true, false,
				false, new int[]{301, 103, R.id.item_next}, null,
				getString(R.string.LblText_Dashboard));
		
		// Prompt and allow user to do EOD
		boolean isEODSkipped = getIntent().getBooleanExtra(
				AppConstants.EXTRA_SKIP_EOD_PROMPT, false);

		// The prompt uses the last EOD upload time, falling back to the SOD download time when no
		// upload time is stored.
		String eodTime = AppUtils.getStringPref(
				XnappSync.EODUPLOADTIME_KEY, this);
		if (eodTime.equals("")) {
			eodTime = AppUtils.getStringPref(XnappSync.SODDOWNLOADTIME_KEY,
					this);
		}

		double eodTimeValue = AppUtils.parseDateValue(eodTime,
				AppUtils.getDateFormat("dd/MM/yyyy HH:mm:ss"));
		String formatedEodTime = AppUtils.formatDateTime(eodTimeValue);
		// Everything from the first '.' of the formatted time is dropped before it goes into the
		// prompt text.
		int i = formatedEodTime.indexOf(".");
		formatedEodTime = formatedEodTime.substring(0, i);

		// The prompt is considered only when the caller did not pass the skip extra and the route
		// session mode is 3 or 4; both variants fire only when the parsed sync time is greater
		// than the configured EOD time value.
		if (!isEODSkipped
				&& ((RouteSession.getMode() == 4) || (RouteSession
						.getMode() == 3))) {
			if ((RouteInfo.getEodPromptMode() == 1)
					&& (eodTimeValue > AppSettings.getEodTimeValue())) {
				// Prompt mode 1 offers OK and Cancel; Cancel has no listener, so it only dismisses
				// the dialog and the dashboard stays open.
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setMessage(
								getString(R.string.Msg_EOD_Sync) + " '"
										+ formatedEodTime + "' "
										+ getString(R.string.Msg_SyncNow))
						.setPositiveButton(getString(R.string.Msg_Ok),
								new DialogInterface.OnClickListener() {
									// OK disables itself so a second tap cannot finish again, then
									// returns result code 100 to the caller.
									public void onClick(
											DialogInterface dialog,
											int which) {
										((AlertDialog) dialog).getButton(
												DialogInterface.BUTTON_POSITIVE)
												.setEnabled(false);
										setResult(100);
										finish();
									}
								})
						.setNegativeButton(getString(R.string.Msg_Cancel),
								null).show();
			} else if ((RouteInfo.getEodPromptMode() == 2)
					&& (eodTimeValue > AppSettings.getEodTimeValue())) {
				// Prompt mode 2 shows the same message with OK as its only button.
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setMessage(
								getString(R.string.Msg_EOD_Sync) + " '"
										+ formatedEodTime + "' "
										+ getString(R.string.Msg_SyncNow))
						.setPositiveButton(getString(R.string.Msg_Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										((AlertDialog) dialog).getButton(
												DialogInterface.BUTTON_POSITIVE)
												.setEnabled(false);
										setResult(100);
										finish();
									}
								}).show();
			}
		}
		
		try{
			// These lookups must precede loadSalesData and loadQuota, which write into the fields;
			// any exception in this block is logged and leaves the screen partly filled.
			dashboardList = (android.widget.ExpandableListView)findViewById(R.id.expandablelistView_Dashboard);
			routeReviewList = (android.widget.ExpandableListView)findViewById(R.id.expandablelistView_RouteReview);
			reviewDetailsLayout = (LinearLayout) findViewById(R.id.linBodyReviewDetails);
			profileLayout = (LinearLayout) findViewById(R.id.linBodyProfile);
			
			quotaLayout = (LinearLayout)findViewById(R.id.linInfoQuota);
			capQuotaText = (TextView)findViewById(R.id.tvCapQuota);
			availableCapQuotaText = (TextView)findViewById(R.id.tvAvailableCapQuota);
			
			// Populate grid with values
			loadSalesData();
			
			// The cap quota header is filled only when the route's quota flag is set; loadQuota
			// also keeps it hidden unless the limit is positive.
			if (RouteInfo.getQuotaFlag() != 0) {
				loadQuota();
			}
			
			// A separate QuotaQuery for the header counts, independent of targetDb.
			QuotaQuery queryObj = new QuotaQuery(this);
			
			this.toolbar.setTitle(SalesmanDao.getSalesmanName());
		    ((TextView)this.findViewById(R.id.tvRoute)).setText(Html.fromHtml(getString(R.string.LblText_Route_col) + "<b>"+ RouteInfo.getRouteName() +"</b>"));
		    ((TextView)this.findViewById(R.id.tvDate)).setText(Html.fromHtml(getString(R.string.LblText_Date_col) + "<b>"+ AppUtils.getDateFormat("dd/MM/yyyy") +"</b>"));
		    ((TextView)this.findViewById(R.id.tvTotalPjp)).setText(Html.fromHtml(getString(R.string.LblText_Total_Pjp) + "<b>"+ queryObj.getPjpCount() +"</b>"));
            // Assortment figures appear only when the query reports assortment; the percentage is
            // achieved over target, e.g. 30 of 40 gives 75.0, and a zero target shows 0 without
            // dividing.
            if (queryObj.hasAssortment()) {
                findViewById(R.id.assortment_outlet_details).setVisibility(View.VISIBLE);

                int target = queryObj.getAssortmentCount(false);
                int achieved = queryObj.getAssortmentCount(true);
                ((TextView)findViewById(R.id.tgt_value)).setText(Html.fromHtml(getString(R.string.LblText_TGT) + " <b>"+ target +"</b>"));
                ((TextView)findViewById(R.id.ach_value)).setText(Html.fromHtml(getString(R.string.LblText_ACH) + " <b>"+ achieved +"</b>"));
                ((TextView)findViewById(R.id.ach_percentage)).setText(AppUtils.formatPercent((target > 0 ?
                        (Double.valueOf(achieved) / (double)target) * 100.0 : 0.0f)));
            }

			// With the first access flag '0' and an isBackKey extra, the screen moves straight on
			// through goNext after loading, as if Next were pressed.
			if ((AppConfig.accessFlags.charAt(0) == '0') && (getIntent().getBooleanExtra("isBackKey", false) == true)){
				goNext();
			}
			
			ErrorLogger.info("DashBoard - onCreate", this.getClass().getSimpleName(), 2, "NAV");
		}
		catch (Exception ex) {
			ErrorLogger.error("onCreate", ex, getClass().getSimpleName());
		}
	}
	
	/**
	 * Reads the first row of the quota cursor and shows the cap limit and what remains of it; a
	 * null or empty cursor leaves both at 0, so the layout stays hidden.
	 */
	public final void loadQuota() {
		try {
			
			Cursor data = null;
			NumberFormat fmt;
			double capqty = 0;
			double totalordered = 0;
			
			targetDb = new QuotaQuery(this);
			data = targetDb.getQuotaCursor();
			
			if(data != null){
				if (data.moveToFirst()) {
					capqty = data.getDouble(data.getColumnIndex("SalesQuotaLimit"));
					totalordered = data.getDouble(data.getColumnIndex("SalesQuotaUsed"));			
				}
				
				// Closed whether or not a row was read.
				data.close();
			}
			
			fmt = NumberFormat.getInstance();
								
			// Available is limit minus used, e.g. 1000 - 250 = 750; it is not clamped, so usage
			// above the limit shows a negative value.
			if (capqty > 0){
				quotaLayout.setVisibility(View.VISIBLE);
				capQuotaText.setText(Html.fromHtml(getString(R.string.LblText_Cap_Quota) + "<b>"+ fmt.format(capqty) +"</b>"));
				availableCapQuotaText.setText(Html.fromHtml(getString(R.string.LblText_Available_Cap_Quota) + "<b>"+ fmt.format(capqty-totalordered) +"</b>"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recomputes the route-level achievement for the invoice or Value row at targetIndex from
	 * totals gathered by loadSalesData, writes the header views and stores the results on that
	 * SalesTarget for the adapters. sales is the invoice achievement, target the row's target and
	 * targetMTD its month target.
	 */
	public final void updateRouteTarget(int targetIndex, long sales, long openOrder, double target, double targetMTD) {
		SalesTarget st = salesItems.get(targetIndex);
		
		// Display mode 1 shows the route target as a quantity, any other mode as money.
		if (AppSettings.getTargetDisplayMode() == 1) {
			((TextView)this.findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>" + AppUtils.formatQuantity(st.getTargetQuantity(), 0) + "</b>"));
		} else {				
			((TextView)this.findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>" + AppUtils.formatMoney(st.getTarget()) + "</b>"));
		}
		
	    TextView actualMTDText = (TextView)this.findViewById(R.id.tvActualMTD);
    	TextView achievedText = (TextView)this.findViewById(R.id.tvAchieved);
    	
    	double percentAchieved = 0;    	
    	double tillDateAchieved = 0;
    	double achieved = 0;
    	
    	// Read before branching although only achieved mode 3 adds it.
    	double carryForward = targetDb.getCarryForward();
    	    	
    	// The achieved mode picks what counts as achieved: 1 invoice sales only, 2 plus open
    	// orders, 3 plus carry-forward, 4 plus sumAmount(false) minus sumAmount(true). A mode
    	// outside 1 to 4 leaves achieved and both percentages at 0 and the Actual MTD text
    	// unchanged.
    	if (AppSettings.getAchievedMode() == 1) {
    		achieved = sales;
			actualMTDText.setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>"+ AppUtils.formatMoney(achieved) +"</b>"));
    		
    		// Both percentages are guarded by target only; percentAchieved divides by the month
    		// target and tillDateAchieved by the target. Example: mode 2 with sales 4000 and open
    		// orders 500 gives 4500, which is 75 against target 6000 and 50 against month target
    		// 9000.
    		if (target != 0) {
    		 	percentAchieved = (achieved / targetMTD) * 100;
    		 	tillDateAchieved = (achieved / target) * 100;
    	    }
	    	
    	} else if (AppSettings.getAchievedMode() == 2) {
    		achieved = sales + openOrder;
			actualMTDText.setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>"+ AppUtils.formatMoney(achieved) +"</b>"));
    		
    		if (target != 0) {
    		 	percentAchieved = (achieved / targetMTD) * 100;
    		 	tillDateAchieved = (achieved / target) * 100;
    	    }
    		
    	} else if (AppSettings.getAchievedMode() == 3) {
    		achieved = sales + openOrder + carryForward;
			actualMTDText.setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>"+ AppUtils.formatMoney(achieved) +"</b>"));
    		
            if (target != 0) {
            	percentAchieved = (achieved / targetMTD) * 100;            		
            	tillDateAchieved = (achieved / target) * 100;
    		}
	
    	} else if (AppSettings.getAchievedMode() == 4) {
    		long invoiceAmount = targetDb.sumAmount(false);
    		long returnAmount = targetDb.sumAmount(true);
    		    		
    		// Example: sales 4000, open orders 500, sums 2000 and 300 give 4000 + 500 + 2000 - 300
    		// = 6200.
    		achieved = sales + openOrder + invoiceAmount - returnAmount;
			actualMTDText.setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>"+ AppUtils.formatMoney(achieved) +"</b>"));
    		
    		if (target != 0) {
    		 	percentAchieved = (achieved / targetMTD) * 100;
    		 	tillDateAchieved = (achieved / target) * 100;
	    	}
    	}
    	
    	achievedText.setText(AppUtils.formatMoney(achieved));
    	int color;
    	
    	// Display type 1 shows money achieved, 2 a Pass/Fail label, any other value the till-date
    	// percentage; every branch colours by comparing percentAchieved with the row threshold,
    	// green at or above it.
    	if (st.getDisplayType() == 1) {
    		achievedText.setText(AppUtils.formatMoney(achieved));
    		if (percentAchieved >= st.getThreshold()) {
    			color = getResources().getColor(R.color.green);
    		} else {
    			color = getResources().getColor(R.color.red);
    		}
    	} else if (st.getDisplayType() == 2) {
    		if (percentAchieved >= st.getThreshold()) {
    			achievedText.setText(getString(R.string.LblText_Pass));
    			color = getResources().getColor(R.color.green);
    		} else {
    			achievedText.setText(getString(R.string.LblText_Fail));
    			color = getResources().getColor(R.color.red);
    		}
    	} else {
    		// The label shows tillDateAchieved while the colour follows percentAchieved, so e.g.
    		// 75% shows red when percentAchieved is 50 and the threshold 60.
    		achievedText.setText(AppUtils.formatMoney(Math.round(tillDateAchieved)) + "%");
    		if (percentAchieved >= st.getThreshold()) {
    			color = getResources().getColor(R.color.green);
    		} else {
    			color = getResources().getColor(R.color.red);
    		}
    	}
    	
    	achievedText.setTextColor(color);
    	
    	// Balance is what remains of the target, floored at 0: target 6000 with achieved 4500
    	// leaves 1500, with achieved 7000 leaves 0.
    	double balance = target - achieved;
    		    	
    	if (balance < 0) {
    		balance = 0;
    	}
    	
		// Unless the row is named Value, the sales label from settings becomes the key the
		// adapters read for this row: the local name in a non-English language, the name in
		// English. Children are then those whose group matches that label.
		if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) && 
				(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
    		if (!st.getName().trim().equalsIgnoreCase("Value")) {
    			st.setName(getString(R.string.LblText_Sales));
        		st.setLocalName(AppSettings.getSalesLabel());
    		}
		} else {
    		if (!st.getName().trim().equalsIgnoreCase("Value")) {
        		st.setName(AppSettings.getSalesLabel());
        		st.setLocalName(getString(R.string.LblText_Sales));
    		}
		}
		
    	// The till-date percentage goes to the month field and the month-target percentage to
    	// percentAchieved, which the adapters compare with the threshold.
    	st.setAchieved(achieved);
    	st.setPercentAchievedMonth((int)Math.round(tillDateAchieved));
    	st.setPercentAchieved((int)Math.round(percentAchieved));
    	st.setBalance(balance);    	
	}
	
	/**
	 * Renders salesItems as groups and their matching otherItems as children in the route review
	 * list's details layouts.
	 */
	public class RouteReviewAdapter extends ExpandableAdapterBase {
		
		public RouteReviewAdapter() {
			super(salesItems.size(), 3);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View viewGroup = null;
			
			try {
				
				// With group expand mode 1, each group is expanded as soon as its view is built.
				if (AppSettings.getGroupExpandMode() == 1) {
				   routeReviewList.expandGroup(groupPosition);
				}
				
				// A new row is inflated on every call and convertView is not reused, so nothing
				// set on an earlier row carries over.
				LayoutInflater li = (LayoutInflater) DashBoard.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
				viewGroup = li.inflate(R.layout.dashboard_details_group_layout, null);

				if (viewGroup != null){
					TextView lblValue = (TextView)viewGroup.findViewById(R.id.tv1);				
					TextView tvTarget = (TextView)viewGroup.findViewById(R.id.tv2);
					TextView tvBalance = (TextView)viewGroup.findViewById(R.id.tv3);
					TextView tvAchieved = (TextView)viewGroup.findViewById(R.id.tv4);
					TextView tvAchievedAmount = (TextView)viewGroup.findViewById(R.id.tv5);					
					
					SalesTarget st = salesItems.get(groupPosition);
						
					lblValue.setText(st.getName());
					
					// Display mode 1 shows target quantity and achieved quantity; otherwise the
					// target and the threshold balance in money.
					if (AppSettings.getTargetDisplayMode() == 1) {
						tvTarget.setText(AppUtils.formatQuantity(st.getTargetQuantity(), 0));
						tvBalance.setText(AppUtils.formatQuantity(st.getAchievedQuantity(), 0));						
					} else {			
						tvTarget.setText(AppUtils.formatMoney(st.getTarget()));
						tvBalance.setText(AppUtils.formatMoney(st.getThresholdBalance()));						
					}
					
					tvAchievedAmount.setText(AppUtils.formatMoney(st.getAchieved()));

				    // Key for finding children: the local name outside English, the name in
				    // English. Because loadSalesData swaps the name columns by language, this
				    // reads the TargetName column in both cases, or the sales label once
				    // updateRouteTarget has renamed the row.
				    String name = st.getName();
				    if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) &&
				    		(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
				    	name = st.getLocalName();
				    }						

				    int flag = 1;										
				    ArrayList<SalesTarget> arSubItem = filterItems(name);
					
				    // A group with zero target, zero percent and at least one child becomes an
				    // aggregate: display type 2 is set on the shared object, so later calls and
				    // the other list see it too, and it passes only if every child's percentage
				    // reaches that child's own threshold.
				    if ((st.getTarget() == 0) && (st.getPercentAchieved() == 0) && (arSubItem.size() > 0)) {
				    	st.setDisplayType(2);

						for (SalesTarget stSubCell : arSubItem) {
							if (stSubCell.getPercentAchieved() < stSubCell.getThreshold()) {								
								flag = 0;
							}
						}
				    }
					
					if (st.getDisplayType() == 1) {
						tvAchieved.setText(AppUtils.formatMoney(st.getAchieved()));
						if (st.getPercentAchieved() >= st.getThreshold()) {
							st.setColor(getResources().getColor(R.color.green));
						} else {
							st.setColor(getResources().getColor(R.color.red));
						}
					} else if (st.getDisplayType() == 2) {						
						// Aggregates take the children's verdict; other type-2 rows compare their
						// own percentage with their threshold.
						if ((st.getTarget() == 0) && (st.getPercentAchieved() == 0) && (arSubItem.size() > 0)) {
							if (flag == 1) {
								tvAchieved.setText(getString(R.string.LblText_Pass));				
								st.setColor(getResources().getColor(R.color.green));
							} else {
								tvAchieved.setText(getString(R.string.LblText_Fail));
								st.setColor(getResources().getColor(R.color.red));
							}
						} else {
					    	if (st.getPercentAchieved() >= st.getThreshold()) {
								tvAchieved.setText(getString(R.string.LblText_Pass));
								st.setColor(getResources().getColor(R.color.green));
					    	} else {
								tvAchieved.setText(getString(R.string.LblText_Fail));
								st.setColor(getResources().getColor(R.color.red));
					    	}
						}
					
	    	    		// Pass/Fail rows show no target or balance, so both columns are blanked.
	    	    		tvTarget.setText("");
	    	    		tvBalance.setText("");
					} else {
						// The colour is stored on the item for later use rather than applied to
						// the view here.
						tvAchieved.setText(AppUtils.formatMoney(st.getPercentage()) + "%");
						if (st.getPercentAchieved() >= st.getThreshold()) {
							st.setColor(getResources().getColor(R.color.green));
						} else {
							st.setColor(getResources().getColor(R.color.red));
						}
					}
				}
					
			} catch (Exception ex) {
				ErrorLogger.error("getGroupView", ex, this.getClass().getSimpleName());
			}
			
	        // Null when inflation throws, after the error is logged.
	        return viewGroup;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View viewChild = null;
				
			try {
				
				// Children are recomputed from the parent's key on each call; childPosition
				// indexes the filtered list, which keeps otherItems order.
				SalesTarget stParent = salesItems.get(groupPosition);
					
				LayoutInflater li = (LayoutInflater) DashBoard.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewChild = li.inflate(R.layout.dashboard_details_child_layout, null);
						
			
				if (viewChild != null) {
					TextView lblValue = (TextView)viewChild.findViewById(R.id.tv1);				
					TextView tvTarget = (TextView)viewChild.findViewById(R.id.tv2);
					TextView tvThreshold = (TextView)viewChild.findViewById(R.id.tv3);
					TextView tvAchieved = (TextView)viewChild.findViewById(R.id.tv4);
					TextView tvAchievedAmount = (TextView)viewChild.findViewById(R.id.tv5);
					
					SalesTarget st = null;
				    int size = 0;
				    
				    String name = stParent.getName();
				    if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) &&
				    		(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
				    	name = stParent.getLocalName();
				    }						

				    ArrayList<SalesTarget> arSubItem = filterItems(name);
				    size = arSubItem.size();
				    
				    // With no matching children the inflated layout is returned with its texts
				    // unset.
				    if (size > 0) {
						st = arSubItem.get(childPosition);
						
						lblValue.setText(st.getName());							
						tvAchievedAmount.setText(AppUtils.formatMoney(st.getAchieved()));
						tvTarget.setText(AppUtils.formatMoney(st.getTarget()));
						tvThreshold.setText(AppUtils.formatMoney(st.getThresholdBalance()));
						
						// A child's own display type from the cursor is used as is; type 2 blanks
						// its target and threshold columns.
						if (st.getDisplayType() == 1) {
							tvAchieved.setText(AppUtils.formatMoney(st.getAchieved()));
						} else if (st.getDisplayType() == 2) {
				    		if (st.getPercentAchieved() >= st.getThreshold()) {
								tvAchieved.setText(getString(R.string.LblText_Pass));
				    		} else {
								tvAchieved.setText(getString(R.string.LblText_Fail));
				    		}
		    	    		tvTarget.setText("");
		    	    		tvThreshold.setText("");
						} else {
							tvAchieved.setText(AppUtils.formatMoney(st.getPercentage()) + "%");
						}
						
				    }
				}
					
			} catch (Exception ex) {
				ErrorLogger.error("getChildView", ex, this.getClass().getSimpleName());
			}
			
			return viewChild;
		}
		
	    /**
	     * Returns, in otherItems order, every row whose group equals the key ignoring case; a null
	     * or empty key gives an empty list.
	     */
	    public final ArrayList<SalesTarget> filterItems(String group) {
	    	ArrayList<SalesTarget> filteredItems = new ArrayList<SalesTarget>();   

	    	if ((group == null) || (group.equals(""))) {
	    		filteredItems.clear();		    		
	    	} else {
		    	for (SalesTarget st: otherItems) {
		    		if (st.getGroup().equalsIgnoreCase(group)) {
		    			filteredItems.add(st);
		    		}
		    	}
	    	}
	    	
	    	return filteredItems;
	    }

		/**
		 * Uses the same key rule as the views so the count and the child positions agree; any
		 * exception, such as a bad group position, reports 0 children.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			
			try {
			
				SalesTarget stParent = salesItems.get(groupPosition);
				String name = stParent.getName();					
				
				if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) && 
						(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
					name = stParent.getLocalName();
				}
				
			    ArrayList<SalesTarget> arSubItem = filterItems(name);    
			    size = arSubItem.size();
			} catch(Exception ex) {
				size = 0;
			}
			
			return size;
		}
	}
	
	/**
	 * Renders the same rows for the main dashboard list, giving each row a DashboardChart fed with
	 * the shown text, a percentage and the stored colour.
	 */
	public class DashboardAdapter extends ExpandableAdapterBase {
		
		public DashboardAdapter() {
			super(salesItems.size(), 3);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View viewGroup = null;
			
			try {
								
				LayoutInflater li = (LayoutInflater) DashBoard.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
				viewGroup = li.inflate(R.layout.dashboard_main, null);

				if (viewGroup != null){
					
					// Same expand rule as the route review list, applied only after inflation
					// succeeds.
					if (AppSettings.getGroupExpandMode() == 1) {
					   dashboardList.expandGroup(groupPosition);
					}
					
					TextView lblValue = (TextView)viewGroup.findViewById(R.id.tvLabel);				
					TextView tvValue = (TextView)viewGroup.findViewById(R.id.tvValue);
					TextView tvTarget = (TextView)viewGroup.findViewById(R.id.tvTarget);
					DashboardChart bulletChart1 = (DashboardChart)viewGroup.findViewById(R.id.bulletChart1);
					
					SalesTarget st = salesItems.get(groupPosition);
						
					lblValue.setText(st.getName());

					if (AppSettings.getTargetDisplayMode() == 1) {					
						tvTarget.setText(AppUtils.formatQuantity(st.getTargetQuantity(), 0));
					} else {					
						tvTarget.setText(AppUtils.formatMoney(st.getTarget()));
					}					

				    String name = st.getName();
				    if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) &&
				    		(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
				    	name = st.getLocalName();
				    }						

				    int flag = 1;				    
				    int failedItemCount = 0;
				    									
				    ArrayList<SalesTarget> arSubItem = filterItems(name);
					
				    // Same aggregate rule as the route review group, but failed children are also
				    // counted to grade a failing aggregate.
				    if ((st.getTarget() == 0) && (st.getPercentAchieved() == 0) && (arSubItem.size() > 0)) {
				    	st.setDisplayType(2);

						for (SalesTarget stSubCell : arSubItem) {
							if (stSubCell.getPercentAchieved() < stSubCell.getThreshold()) {
								failedItemCount++;								
								flag = 0;
							}
						}
				    }
					
				    int color;
					if (st.getDisplayType() == 1) {
						tvValue.setText(AppUtils.formatMoney(st.getAchieved()));
						if (st.getPercentAchieved() >= st.getThreshold()) {
							st.setColor(getResources().getColor(R.color.green));
						} else {
							st.setColor(getResources().getColor(R.color.red));
						}
						
						// The chart takes the text just set on tvValue, so that text must be
						// written first.
						bulletChart1.setChartData(tvValue.getText().toString(), st.getPercentage(), st.getColor());
					} else if (st.getDisplayType() == 2) {						
						if ((st.getTarget() == 0) && (st.getPercentAchieved() == 0) && (arSubItem.size() > 0)) {
							if (flag == 1) {
								tvValue.setText(getString(R.string.LblText_Pass));
								color = getResources().getColor(R.color.green);
							} else {
						    	// A failing aggregate turns yellow when fewer than half its
						    	// children failed: 2 of 5 is yellow since 2 < 2.5, 3 of 5 is red,
						    	// and 2 of 4 is red since 2 is not below 2.0.
						    	if (failedItemCount < (arSubItem.size()/2.0f) ) {
						    		color = getResources().getColor(R.color.yellow);							    		
								} else {
									color = getResources().getColor(R.color.red);
								}
								tvValue.setText(getString(R.string.LblText_Fail));								
							}
							
					    	st.setColor(color);
					    	
							// Aggregates are charted at 100 since the group has no percentage of
							// its own.
							bulletChart1.setChartData(tvValue.getText().toString(), 100, st.getColor());							
						} else {
					    	if (st.getPercentAchieved() >= st.getThreshold()) {
								tvValue.setText(getString(R.string.LblText_Pass));
								color = getResources().getColor(R.color.green);
					    	} else {
								tvValue.setText(getString(R.string.LblText_Fail));
								color = getResources().getColor(R.color.red);
					    	}
					    	
					    	st.setColor(color);
					    	
							bulletChart1.setChartData(tvValue.getText().toString(), st.getPercentage(), st.getColor());
						}
					
	    	    		tvTarget.setText("");
	    	    		((View) tvTarget.getParent()).setVisibility(View.GONE);   // no target: its label hides with it
					} else {
						tvValue.setText(AppUtils.formatMoney(st.getPercentage()) + "%");
						if (st.getPercentAchieved() >= st.getThreshold()) {
							st.setColor(getResources().getColor(R.color.green));
						} else {
							st.setColor(getResources().getColor(R.color.red));
						}
						
						bulletChart1.setChartData(tvValue.getText().toString(), st.getPercentage(), st.getColor());
					}
				}
					
			} catch (Exception ex) {
				ErrorLogger.error("getGroupView", ex, this.getClass().getSimpleName());
			}
			
	        return viewGroup;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View viewChild = null;
				
			try {				
				
				SalesTarget stParent = salesItems.get(groupPosition);
					
				LayoutInflater li = (LayoutInflater) DashBoard.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewChild = li.inflate(R.layout.dashboard_child, null);
						
			
				if (viewChild != null) {
					TextView lblValue = (TextView)viewChild.findViewById(R.id.tvLabel);				
					TextView tvValue = (TextView)viewChild.findViewById(R.id.tvValue);
					TextView tvTarget = (TextView)viewChild.findViewById(R.id.tvTarget);
					DashboardChart bulletChart1 = (DashboardChart)viewChild.findViewById(R.id.bulletChart1);
					
					SalesTarget st = null;
				    int size = 0;
				    
				    String name = stParent.getName();
				    if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) &&
				    		(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
				    	name = stParent.getLocalName();
				    }						

				    ArrayList<SalesTarget> arSubItem = filterItems(name);
				    size = arSubItem.size();
				    
				    if (size > 0) {
						// Children keep the colour loadSalesData gave them from their own
						// percentage and threshold; nothing here recolours them.
						st = arSubItem.get(childPosition);
						// Target shows in money for every display type and is blanked only for
						// type 2.
						tvTarget.setText(AppUtils.formatMoney(st.getTarget()));

						lblValue.setText(st.getName());							
						
						if (st.getDisplayType() == 1) {
							tvValue.setText(AppUtils.formatMoney(st.getAchieved()));
						} else if (st.getDisplayType() == 2) {
				    		if (st.getPercentAchieved() >= st.getThreshold()) {
				    			tvValue.setText(getString(R.string.LblText_Pass));
				    		} else {
				    			tvValue.setText(getString(R.string.LblText_Fail));
				    		}
		    	    		tvTarget.setText("");
						} else {
							tvValue.setText(AppUtils.formatMoney(st.getPercentage()) + "%");
						}
						
						bulletChart1.setChartData(tvValue.getText().toString(), st.getPercentage(), st.getColor());
				    }
				}
					
			} catch (Exception ex) {
				ErrorLogger.error("getChildView", ex, this.getClass().getSimpleName());
			}
			
			return viewChild;
		}
		
	    /**
	     * Same case-insensitive group filter as RouteReviewAdapter.filterItems, returning an empty
	     * list for a null or empty key.
	     */
	    public final ArrayList<SalesTarget> filterItems(String group) {
	    	ArrayList<SalesTarget> filteredItems = new ArrayList<SalesTarget>();   

	    	if ((group == null) || (group.equals(""))) {
	    		filteredItems.clear();		    		
	    	} else {
		    	for (SalesTarget st: otherItems) {
		    		if (st.getGroup().equalsIgnoreCase(group)) {
		    			filteredItems.add(st);
		    		}
		    	}
	    	}
	    	
	    	return filteredItems;
	    }

		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			
			try {
			
				SalesTarget stParent = salesItems.get(groupPosition);
				String name = stParent.getName();					
				
				if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) && 
						(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
					name = stParent.getLocalName();
				}
				
			    ArrayList<SalesTarget> arSubItem = filterItems(name);    
			    size = arSubItem.size();
			} catch(Exception ex) {
				size = 0;
			}
			
			return size;
		}
	}
	
	/**
	 * Reads the target cursor once, sorting each row into salesItems or otherItems and collecting
	 * route totals, then fills the header, calls updateRouteTarget for the first invoice or Value
	 * row, and finally builds both adapters, which depend on the finished lists.
	 */
	public final void loadSalesData() {		 
		double targetMTD = 0;
		long openOrderAchieved = 0;
		
		double target = 0;
		long invoiceAchieved = 0;
		
		String targetname = "TargetName";
		String localNameColumn = "TargetNameA";
		
		int percentageTimeUsed = 1;
		
		SalesTarget st = null;
				
		Cursor data = null;		
		
		try
		{
			Calendar c = Calendar.getInstance();
			// Default time-used figure from the day of month: day 12 gives 1200/24 = 50, day 30
			// gives 125, which is capped to 100; a result of 0 or less becomes 1.
			percentageTimeUsed = (c.get(Calendar.DAY_OF_MONTH) * 100)/24;
		    if(percentageTimeUsed > 100) percentageTimeUsed = 100;
		    if(percentageTimeUsed <= 0) percentageTimeUsed = 1;		
			
			// In a language other than English the two name columns swap, so getName returns
			// TargetNameA and getLocalName TargetName; the key used below then reads TargetName in
			// both languages, so the fixed names compare the same way.
			if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) && 
					(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
				localNameColumn = "TargetName";
				targetname = "TargetNameA";
			}
						
			targetDb = new QuotaQuery(this);
			salesItems = new ArrayList<SalesTarget>();
			otherItems = new ArrayList<SalesTarget>();
			
			data = targetDb.getTargetCursor();
			
			// A null cursor zeroes the header and leaves both lists empty, so the adapters built
			// below have no groups.
			if(data == null){
				((TextView)this.findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>"+ 0 +"</b>"));
				((TextView)this.findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>"+ 0 +"</b>"));
				((TextView)this.findViewById(R.id.tvAchieved)).setText("0");
			}
			else if (data.moveToFirst()) {
		    	do {
		    		st = new SalesTarget();
		    		
		        	st.setName(data.getString(data.getColumnIndex(targetname))); //Disp
		            st.setLocalName(data.getString(data.getColumnIndex(localNameColumn))); // Local
		            st.setAchieved(data.getLong(data.getColumnIndex("TargetAchieved"))); //TargetAchieved
		            st.setPercentAchieved(Math.round(data.getDouble(data.getColumnIndex("PercentageAchieved")))); //PercentageAchieved
		            st.setPercentAchievedMonth(Math.round(data.getFloat(data.getColumnIndex("PercentageAchievedMonth"))));
		            st.setDisplayType(data.getInt(data.getColumnIndex("DisplayIndicator"))); //DisplayIndicator
		            st.setGroup(data.getString(data.getColumnIndex("TargetGroup"))); //TargetGroup
		            st.setThreshold(Math.round(data.getDouble(data.getColumnIndex("Threshold1")))); //Threshold
		            st.setBalance(data.getDouble(data.getColumnIndex("Balance"))); //Balance
		            st.setTarget(data.getDouble(data.getColumnIndex("Target")));
		            st.setTillDateTarget(data.getDouble(data.getColumnIndex("TillDateTarget")));

		            // Initial colour from the row's own percentage against its threshold; child
		            // rows keep this colour in the charts.
		            st.setColor((st.getPercentAchieved() >= st.getThreshold()) ? 
								this.getResources().getColor(R.color.green) : this.getResources().getColor(R.color.red));
		            
		            st.setMonthTarget(data.getLong(data.getColumnIndex("MonthTarget")));
		            st.setThresholdMonthTarget(data.getDouble(data.getColumnIndex("ThresholdMonthTarget")));
		            st.setThresholdBalance(data.getDouble(data.getColumnIndex("ThresholdBalance")));

		            String name = st.getName();
				    if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) &&
				    		(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
				    	name = st.getLocalName();
				    }	
		            
			    	// Open-order rows are not listed; only their rounded achievement is kept, and
			    	// a later matching row overwrites an earlier one.
			    	if ((name.trim().equalsIgnoreCase("SalesOpenOrder")) ||
			    			(name.trim().equalsIgnoreCase("Sales OpenOrder"))) {
			    		openOrderAchieved = Math.round(st.getAchieved());
			    		
			    	} else if ((name.trim().equalsIgnoreCase("SalesInvoice")) || (name.trim().equalsIgnoreCase("Sales Invoice")) ||
			    			(name.trim().equalsIgnoreCase("Value"))) {
			    		// Invoice or Value rows become groups and supply the route totals; with
			    		// several such rows the last one's figures win.
			    		invoiceAchieved = Math.round(st.getAchieved());
			    		target = st.getTarget();
			    		targetMTD = st.getMonthTarget();
			    		salesItems.add(st);
			    		
			    		// A nonzero threshold month target replaces the day-based figure: month
			    		// target 6000 over 8000 gives 75.
			    		if (st.getThresholdMonthTarget() != 0) percentageTimeUsed = (int)Math.round(((targetMTD/st.getThresholdMonthTarget()) * 100));
			    		
			    	} else {
				    	// A row whose group is set and differs from its own key becomes a child of
				    	// that group; rows without a group, or grouped under their own key, become
				    	// top-level.
				    	if ((st.getGroup() != null) && (!st.getGroup().equals(""))
			    				&& !st.getGroup().equalsIgnoreCase(name)) {
				    		otherItems.add(st);
				    	} else {
					    	// TLS rows add the count from targetDb to their achievement and
					    	// recompute balance and percentages: achieved 40 plus count 10 is 50,
					    	// threshold balance 30 leaves balance 20, target 100 gives 50 in the
					    	// month field and month target 200 gives 25; negative percentages
					    	// become 0.
					    	if ((name.trim().equalsIgnoreCase("TLS")) || (name.trim().equalsIgnoreCase("TLSD"))){
					    		int tlsCount = targetDb.getTlsCount();
					    		double sum = st.getAchieved() + tlsCount;
					    		st.setAchieved(sum);
					    		
					    		if(st.getThresholdBalance() > tlsCount){
					    			st.setBalance(st.getThresholdBalance() - tlsCount);
					    		}
					    		else {
					    			st.setBalance(0);
					    		}
					    		
					    		double percentAchievedTD = (st.getAchieved() / st.getTarget()) * 100;
					    		if(percentAchievedTD < 0) percentAchievedTD = 0;
					    		
					    		st.setPercentAchievedMonth((int)Math.round(percentAchievedTD));
					    		
					    		double percentAchieved = (st.getAchieved() / st.getMonthTarget()) * 100;
					    		if(percentAchieved < 0) percentAchieved = 0;
					    		st.setPercentAchieved((int)Math.round(percentAchieved));
					    	}
				    		
			    			salesItems.add(st);
				    	}
			    	}
			    	
			    	// A row keyed Sales, whichever list it joined, also fills the header target,
			    	// Actual MTD and achieved views with the same display-type rules as the
			    	// adapters.
			    	if (name.trim().equalsIgnoreCase("Sales")) {
			    		if (AppSettings.getTargetDisplayMode() == 1) {
			    			((TextView)this.findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>" + AppUtils.formatQuantity(st.getTargetQuantity(), 0) + "</b>"));
			    		} else {				
			    			((TextView)this.findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>" + AppUtils.formatMoney(st.getTarget()) + "</b>"));
			    		}
	    				((TextView)this.findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>" + AppUtils.formatMoney(st.getAchieved()) + "</b>"));
	    				((TextView)this.findViewById(R.id.tvAchieved)).setText(String.valueOf(st.getPercentage()));
	    				
		    			if (st.getDisplayType() == 1) {
		    				((TextView)this.findViewById(R.id.tvAchieved)).setText(AppUtils.formatMoney(st.getAchieved()));
		    			} else if (st.getDisplayType() == 2) {
		    				if (st.getPercentAchieved() >= st.getThreshold()) {
		    					((TextView)this.findViewById(R.id.tvAchieved)).setText(getString(R.string.LblText_Pass));					    					
		    				} else {
		    					((TextView)this.findViewById(R.id.tvAchieved)).setText(getString(R.string.LblText_Fail));
		    				}
		    			} else {
		    				((TextView)this.findViewById(R.id.tvAchieved)).setText(AppUtils.formatMoney(st.getPercentage()) + "%");
		    			}
		    			
        				((TextView)this.findViewById(R.id.tvAchieved)).setTextColor(st.getColor());
	    			}
		    	} while (data.moveToNext());
		    	
				data.close();
		     }
			else {
				((TextView)this.findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>"+ 0 +"</b>"));
				((TextView)this.findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>"+ 0 +"</b>"));
				((TextView)this.findViewById(R.id.tvAchieved)).setText("0");
				
				data.close();
			}
				
			    // Only the first invoice or Value row in salesItems gets the route recalculation;
			    // the loop stops there, and with none the header keeps the values set from the
			    // cursor.
			    int index = 0;
				for (SalesTarget stParty: salesItems) {
					String name = stParty.getName();					
					
					if ((AppConfig.languageName != null) && (AppConfig.languageName.length() != 0) && 
							(!AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English)))) {
						name = stParty.getLocalName();
					}
					
			    	if ((name.trim().equalsIgnoreCase("SalesInvoice")) || (name.trim().equalsIgnoreCase("Sales Invoice")) ||
			    			(name.trim().equalsIgnoreCase("Value"))) {
			    		updateRouteTarget(index, invoiceAchieved, openOrderAchieved, target, targetMTD);
				    	break;
				    }
			    	
			    	index++;
				}
							
				((TextView)this.findViewById(R.id.tvTimeUsed)).setText(Html.fromHtml(getString(R.string.LblText_Time_use) + "<b>"+ percentageTimeUsed +"%</b>"));

				// The adapters read salesItems.size() in their constructors, so they are created
				// only after both lists are complete.
				DashboardAdapter dashboardData = new DashboardAdapter(); 	// Start dashboard
				dashboardList.setAdapter(dashboardData);
					
				RouteReviewAdapter routeReviewData = new RouteReviewAdapter(); 	// Start route review
				routeReviewList.setAdapter(routeReviewData);
				
			}catch (Exception ex){

				ErrorLogger.error("loadData", ex, this.getClass().getSimpleName());
			}				
	}
	
	/**
	 * Clears BeatSelection.keepState and returns RESULT_OK; reached from the Next toolbar item,
	 * onNextAction, the isBackKey start-up case and a RESULT_OK from the B2B dashboard.
	 */
	public void goNext() {
		try{
			ErrorLogger.info("DashBoard - btnNext", this.getClass().getSimpleName(), 2, "NAV");
			
			BeatSelection.keepState = false;
			setResult(RESULT_OK);
			finish();
		}
		catch (Exception ex) {
			ErrorLogger.error("onBtnNext", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Switches between the profile panel and the review details panel, with profileVisibleState
	 * recording which one is shown; called by the first toolbar id that handleMenuItem checks.
	 */
	public void toggleProfileDetails() {
		if(profileVisibleState == 0) {
			profileLayout.setVisibility(View.GONE);
			reviewDetailsLayout.setVisibility(View.VISIBLE);
			
			profileVisibleState = 1;
		}
		else {
			profileLayout.setVisibility(View.VISIBLE);
			reviewDetailsLayout.setVisibility(View.GONE);
			
			profileVisibleState = 0;
		}
	}
	
	@Override
	public void buildOptionsMenu(Menu menu) {
		try {
			// The menu is cleared and rebuilt on each call; the item ids 2 to 7 added here are the
			// ones handleMenuItem switches on.
			menu.clear();
			menu.add(1, 7, 0, R.string.MenuText_RouteB2BDashboard);
			menu.add(1, 2, 1, R.string.LblText_Collection);
			menu.add(1, 3, 2, R.string.LblText_MessagesNotes);
			menu.add(1, 4, 3, R.string.LblText_PJP);
			menu.add(1, 5, 4, R.string.TitleText_MainMenu);
			menu.add(1, 6, 5, R.string.TitleText_DailyReport);
			
			menu.findItem(7).setIcon(R.drawable.action_dashboard);
			menu.findItem(2).setIcon(R.drawable.action_collection);
			menu.findItem(3).setIcon(R.drawable.action_message);
			menu.findItem(4).setIcon(R.drawable.action_journey_plan);
			menu.findItem(5).setIcon(R.drawable.action_main_menu);
			menu.findItem(6).setIcon(R.drawable.action_reports);
			
			// Access flags hide items: a non-'0' third character removes PJP and a non-'0' second
			// character removes Main Menu.
			if (AppConfig.accessFlags.charAt(2) != '0') {
				menu.removeItem(4);
			}
			
			if (AppConfig.accessFlags.charAt(1) != '0') {
				menu.removeItem(5);
			} else {
				if (AppConfig.accessFlags.charAt(2) == '0') { 
					//Main Menu
					menu.findItem(5).setIcon(R.drawable.action_main_menu);
				} else {
					menu.findItem(5).setIcon(R.drawable.action_main_menu);
				}
			}
			
			// Route session mode 3 has no Collection item, and the B2B dashboard item stays only
			// when the route's B2B flag is 1.
			if (RouteSession.getMode() == 3) {
				menu.removeItem(2);
			}
			
			if (RouteInfo.getB2bDashboardFlag() != 1) {
				menu.removeItem(7);
			}
			
		} catch (Exception e) {
			ErrorLogger.error("prepareToolbarFooterOptionsMenu", e, getClass().getSimpleName());
		}
	}

	@Override
	public boolean handleMenuItem(MenuItem item) {
		int itemId = item.getItemId();
		
		// Toolbar actions are checked before the menu ids.
		if (itemId == 301) {
			toggleProfileDetails();
			return true;
		}
		
		if (itemId == R.id.item_next) {
			goNext();
			return true;
		}
		
		switch (itemId) {
			
		// Collection and Messages/Notes open the same RouteReview screen with type 1 or 2; their
		// result comes back in onActivityResult under MainMenu.dashBoardRequestCode.
		case 2:
			ErrorLogger.info("DashBoard - onOptionsItemSelected Case 1 ", this.getClass()
					.getSimpleName(), 2, "NAV");
			Intent collection = new Intent(DashBoard.this, RouteReview.class);
			collection.putExtra("ROUTEREVIEW_TYPE", 1);

			startActivityForResult(collection,
					MainMenu.dashBoardRequestCode);
			return true;
			
		case 3:
			ErrorLogger.info("DashBoard - onOptionsItemSelected Case 2 ", this.getClass()
					.getSimpleName(), 2, "NAV");
			Intent messagesNotes = new Intent(DashBoard.this, RouteReview.class);
			messagesNotes.putExtra("ROUTEREVIEW_TYPE", 2);

			startActivityForResult(messagesNotes,
					MainMenu.dashBoardRequestCode);
			return true;
			
		case 4:
			ErrorLogger.info("DashBoard - onOptionsItemSelected Case 3 ", this.getClass()
					.getSimpleName(), 2, "NAV");
			
			Intent pjp = null;
			
			// The beat selection screen is chosen by the route's version setting; a RESULT_OK from
			// either one closes this screen too.
			if (RouteInfo.getBeatSelectionVersion() == 1) {
				pjp = new Intent(DashBoard.this,
						BeatSelectionV2.class);
			} else {
				pjp = new Intent(DashBoard.this, BeatSelection.class);
			}
			
			pjp.putExtra("ShortCutButton", true);
			startActivityForResult(pjp, beatSelectionRequestCode);
			return true;
			
		case 5:
			ErrorLogger.info("DashBoard - onOptionsItemSelected Case 4 ", this.getClass()
				.getSimpleName(), 2, "NAV");
			
			// Main Menu exits with RESULT_CANCELED like the back path, but sets finishRequested
			// true.
			finishRequested = true;
			setResult(RESULT_CANCELED);			
			finish();
			return true;

		case 6:
			ErrorLogger.info("DashBoard - onOptionsItemSelected Case 5", this.getClass()
					.getSimpleName(), 2, "NAV");
			// Reports open without a request code, so returning from them leaves this screen as it
			// was.
			startActivity(new Intent(DashBoard.this, ReportsMenu.class));
			return true;

		case 7:
			ErrorLogger.info("DashBoard - onOptionsItemSelected Case 7 B2B_DASHBOARD",
					this.getClass().getSimpleName(), 2, "NAV");
			Intent b2bActivity = new Intent(DashBoard.this,RouteB2BDashboard.class);
			// A RESULT_OK from the B2B dashboard moves on through goNext.
			startActivityForResult(b2bActivity,b2bRequestCode);
			return true;				
		}
			
		// Ids not handled above are reported as not consumed.
		return false;
	}
	
	@Override
	public void onNextAction() {
		goNext();
	}
	
	@Override
	public void onBackAction() {
		confirmExit();
	}
	
	public final void confirmExit() {
		try {
			
			ErrorLogger.info("DashBoard - setBackView", this.getClass().getSimpleName(), 2, "NAV");
						
			// A non-'0' first access flag asks before exiting; with '0' the screen closes at once.
			if (AppConfig.accessFlags.charAt(0) != '0') {
				new AlertDialog.Builder(this)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(getString(R.string.Msg_Prompt))
				    .setMessage(getString(R.string.Msg_ExitQues))
				    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	// Yes is disabled after the first tap so repeated taps cannot repeat
				        	// the exit.
				        	ErrorLogger.info("go back - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
				        	((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				        	finishRequested = false;
							setResult(RESULT_CANCELED);
							finish();
				        }
				    })
				    .setNegativeButton(getString(R.string.Msg_No), null)
				    .show();
			} else {
				finishRequested = false;
				setResult(RESULT_CANCELED);
				finish();
			}
			
		} catch(Exception e) {
			ErrorLogger.error("setBackView", e, this.getClass().getSimpleName());
		}
	}
	
	@Override
	public void onToggleStatusbar() {
		try {
			LinearLayout linHeader = (LinearLayout)findViewById(R.id.linOrderHeader);
			
			// isShown is also false when an ancestor is hidden, so in that case the header is set
			// visible on the next toggle.
			if(linHeader.isShown()) {
				linHeader.setVisibility(View.GONE);
			} else {
				linHeader.setVisibility(View.VISIBLE);
			}
		} catch(Exception ex) {
			ErrorLogger.error("onToggleStatusbar", ex, getClass().getSimpleName());
		}
	}
			
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back event of a press runs the exit check; repeats and all other keys
	    // return false without being handled here.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	confirmExit();
	        return true;
	    }
	    return false;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.markResumed(this);
	}
	
	@Override
	public void onDestroy() {
		AppUtils.logActivity(this, "DashBoard - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A RouteReview result other than 1 becomes this screen's result while it stays open;
			// a result of 1 changes nothing.
			if (requestCode == MainMenu.dashBoardRequestCode && resultCode != 1) {
				setResult(resultCode);
			} else if (requestCode == beatSelectionRequestCode && resultCode == RESULT_OK) {
				setResult(resultCode);
				finish();
			} else if (requestCode == b2bRequestCode && resultCode == RESULT_OK) {
				goNext();
			}
		} catch (Exception e) {
			ErrorLogger.error("onActivityResult", e, AppConstants.LOG_TAG);
		}
	}
}
