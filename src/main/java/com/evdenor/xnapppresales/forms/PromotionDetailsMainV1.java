/*
 * Shows one promotion's details: a header panel with basic value, type, quota mode, condition
 * type, minimum SKU value, mechanics, dates and remarks, above a swipeable set of tabs. onCreate
 * uses the CallingClass extra to pick the source list from the calling screen's static lists.
 * loadPromoPlanNo then fixes the plan number and quota fields, getPromotionPosition finds the
 * promotion's index, and initialize fills the panel, builds the tabs through loadTabs and loads
 * the dates through loadPromoDetails. The promotion state lives in public static fields, so it can
 * be reached without an instance. The Previous and Next menu items step through arrSelectedItems
 * and rerun the same chain for the new plan.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;

import app.adapters.PromotionPagerAdapter;
import app.data.DatabaseHelper2;
import data.FeatureFlags;
import app.data.ItemRecord;
import app.data.MessageHelper;
import app.reports.MechanicsTabFragment;
import app.reports.PromotionListFragment;
import app.reports.PromotionQualificationFragment;
import model.PromoSummaryItem;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;

public class PromotionDetailsMainV1 extends XnappBaseFragmentActivity {
	
	public TextView startDateView, endDateView, descriptionView, uomView;
	public SlidingTabLayout sliding_tabs_promotion_details;
    public ViewPager pager_promotion_details;
    
    /**
     * callingClass decides which list is read: "CustPromoList" and "PromotionSummary" read
     * arrayPromoSummaryList, and every other value reads arrayPromoList. Both lists are static, so
     * a list that onCreate's switch does not assign keeps whatever an earlier launch put there.
     */
    public static ArrayList<ItemRecord> arrayPromoList =  new ArrayList<ItemRecord>(); 
	public static ArrayList<PromoSummaryItem> arrayPromoSummaryList =  new ArrayList<PromoSummaryItem>();
    /**
     * promotionPosition indexes the active source list and is set only by getPromotionPosition,
     * which matches entries against promoPlanNumber.
     */
    public static int promotionPosition, promoPlanNumber, promoTypeCode, promoQualification, customerId;
    public static String callingClass, quotaCode;
    
    /**
     * Tracks the header panel state for btnCollapseExpand only.
     */
    public boolean infoExpanded = true;
    /**
     * Items of arrayPromoList that share the launching PromoItemNumber. It is filled in
     * loadPromoPlanNo and walked in order by nextFilter and previousFilter.
     */
    public ArrayList<ItemRecord> arrSelectedItems = new ArrayList<ItemRecord>();
    /**
     * Quota row count for the current plan and quota code. A value above zero lets loadTabs add
     * the quota tab.
     */
    public int quotaCount = 0;
    /**
     * Page count handed to the pager adapter. Each loadTabs call rebuilds it from zero.
     */
    public int tabCount = 0;
    
    public static int promoTypeTab;
    public static int summaryTab;
    public static int routeTab;
    public static int customerTab;
    public static int quotaTabIndex;
    /**
     * loadTabs assigns these tab indices, with -1 meaning the tab is not present for the current
     * promotion.
     */
    public static int mechanicsTab;
    public static int quotaTab;
    public static int infoTab;
    public static int locationTab;
    public static int customerTab2;
    public static int lastTab;
    
    // Range row picked on the range tab, read by the qualification and assignment tabs
    public static int selectedPlanNumber, qualificationValue, minQualificationValue, assignmentValue, minAssignmentValue;
    public static String selectionMode;
    
    /**
     * Read from the current promotion in loadTabs. A value of 0 adds the info tab, and any
     * non-zero value makes initialize open on customerTab2 instead of calling selectInitialTab.
     */
    public int promoMode = 0;

	@Override
	public void toggleStatusBar() {
		try{
			LinearLayout linInfo = (LinearLayout)findViewById(R.id.linInfo);
			// manual toggle to show and hide the info panel
			if(linInfo.isShown()){
				linInfo.setVisibility(View.GONE);
			}else{
				linInfo.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {
			ErrorLogger.logError("onToggleStatusbar", e, getClass().getSimpleName());
		}
	}
    
    @Override
	public boolean onCustomMenuItemSelected(MenuItem item) {
		try{		
			switch (item.getItemId()) {
			case 132:
				previousFilter();
				return true;
			case 133:
				nextFilter();
				return true;
			default:
				return false;
			}
		}catch (Exception e) {
			ErrorLogger.logError("onOptionsItemSelected2", e, getClass().getSimpleName());
		}
		return true;
	}
    
    @Override
	public void prepareOneClickSubMenu(Menu menu) {
		menu.clear();
		
		menu.add(Menu.FIRST, 132, 0, R.string.LblText_Previous);
		menu.findItem(132).setIcon(R.drawable.action_left_arrow);
		menu.add(Menu.FIRST, 133, 0, R.string.LblText_Next);
		menu.findItem(133).setIcon(R.drawable.action_right_arrow);
		
	}

    /**
     * Linear search for the first entry whose plan number equals promoPlanNumber. Example: plans
     * [10, 20, 30] with promoPlanNumber 20 set promotionPosition to 1. With no match the old
     * position stays, and later reads use the previous promotion.
     */
    public final void getPromotionPosition(){
    	try{
    		if(callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")){    		
    			for(int i = 0; i < arrayPromoSummaryList.size(); i++){
    				int planNumber = arrayPromoSummaryList.get(i).getPromoPlanNumber();
        			if(promoPlanNumber == planNumber){        			
        				promotionPosition = i;
        				break;
        			}
        		}
    		}else{
    			for(int j = 0; j < arrayPromoList.size(); j++){
    				int planNumber = arrayPromoList.get(j).getPromoPlanNumber();
        			if(promoPlanNumber == planNumber){        			
        				promotionPosition = j;
        				break;
        			}
        		}
    		}
    	}catch (Exception e) {
			ErrorLogger.logError("getPromotionPosition", e, getClass().getSimpleName());
		}
    }
    
    public final String getUomText(){
    	// use the UOM of the quota code when one is set, otherwise the UOM of the item
    	Cursor itemUOM = null;
    	DatabaseHelper2 dbHandler = new DatabaseHelper2(PromotionDetailsMainV1.this);

		if(callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")){
			
	        // A null quota code and an empty one are treated alike; both fall back to the item's
	        // UOM.
	        if (arrayPromoSummaryList.get(promotionPosition).getQuotaCode() == null || arrayPromoSummaryList.get(promotionPosition).getQuotaCode().length() == 0) {
	        	itemUOM = dbHandler.getItemUom(arrayPromoSummaryList.get(promotionPosition).getItemId(), false);
	        	
	        }else {        
	        	itemUOM = dbHandler.getPromoUom(arrayPromoSummaryList.get(promotionPosition).getQuotaCode(), false);
	        	
	        }

			
		}else{
			
			if(arrayPromoList.get(promotionPosition).getQuotaCode() == null || arrayPromoList.get(promotionPosition).getQuotaCode().length() == 0 )
	        {
	        	itemUOM = dbHandler.getItemUom(arrayPromoList.get(promotionPosition).getItemId(), false);
	        
			}else{
				itemUOM = dbHandler.getPromoUom(arrayPromoList.get(promotionPosition).getQuotaCode(), false);
				
	        }
			
		}
        
        String uomText = "";
        // Only the first row's UnitsOfMeasure is used. No cursor or no row gives an empty string,
        // and the cursor is closed either way before returning.
        if(null != itemUOM && itemUOM.moveToFirst()){
        	uomText = itemUOM.getString(itemUOM.getColumnIndex("UnitsOfMeasure"));
        }
        if(null != itemUOM){
        	itemUOM.close();
        }
        return uomText;
    }

	@SuppressLint("ClickableViewAccessibility")
	public final void initialize(){
		try{
			LinearLayout linInfo, linPromoViewPager;
			
			linPromoViewPager = (LinearLayout)findViewById(R.id.linPromoViewPager);
			linInfo = (LinearLayout)findViewById(R.id.linInfo);
			
			TextView txtBasic = (TextView)findViewById(R.id.txtBasic);
			TextView txtPromoType = (TextView)findViewById(R.id.txt_PromoType);
			TextView txtPromoDesc = (TextView)findViewById(R.id.txtDesc);
			TextView txtPromoQuota = (TextView)findViewById(R.id.txt_PromoQuota);
			
			startDateView = (TextView)findViewById(R.id.tvStartDate);
			endDateView = (TextView)findViewById(R.id.tvEndDate);
			descriptionView = (TextView)findViewById(R.id.tvDescription);
			TextView txtMechanics = (TextView) findViewById(R.id.txt_Promo_MechanicsValue);
			uomView = (TextView) findViewById(R.id.tvUOM);
			
			TextView tvConditionType = (TextView) findViewById(R.id.tvConditionType);
			TextView tvMinSKUValue = (TextView) findViewById(R.id.txt_MinSKUValue);
			
			findViewById(R.id.linBorderVertical5).setVisibility(View.VISIBLE);	// hidden again below when mechanics or description is missing
			// Both branches read the same fields from different record types, so a change to one
			// branch usually needs the same change in the other.
			if(callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")){
				txtPromoDesc.setText(arrayPromoSummaryList.get(promotionPosition).getPromoDescription());
				headerToolbar.setTitle(arrayPromoSummaryList.get(promotionPosition).getPromoTitle());
				
				txtBasic.setText(String.valueOf(arrayPromoSummaryList.get(promotionPosition).getBasicValue()));
				txtPromoType.setText(arrayPromoSummaryList.get(promotionPosition).getPromoTypeName());
				
				// Non-zero values are shown as they are; zero is shown as "0".
				if(arrayPromoSummaryList.get(promotionPosition).getMinSkuValue() != 0)
	        		tvMinSKUValue.setText(String.valueOf(arrayPromoSummaryList.get(promotionPosition).getMinSkuValue()));
				else
					tvMinSKUValue.setText("0");
				
				// The label comes from the quota type and the location-quota flag. Type 0 gives
				// LblText_NoQuota, or LblText_ByLocationQuota when the flag is 1; types 1 to 3
				// pick the route, customer or route-and-customer label in the same way. Example:
				// type 2 with flag 1 shows LblText_ByLocationANDCustomer. Any other type leaves
				// the previous promotion's label in place.
				switch (Integer.valueOf(arrayPromoSummaryList.get(promotionPosition).getQuotaType())) {
					case 0:
						if(arrayPromoSummaryList.get(promotionPosition).getLocationQuota() == 1)
							txtPromoQuota.setText(getString(R.string.LblText_ByLocationQuota));
						else
							txtPromoQuota.setText(getString(R.string.LblText_NoQuota));
						break;
					case 1:
						if(arrayPromoSummaryList.get(promotionPosition).getLocationQuota() == 1)
							txtPromoQuota.setText(getString(R.string.LblText_ByLocationANDRoute));
						else
							txtPromoQuota.setText(getString(R.string.LblText_ByRouteQuota));
						break;
					case 2:
						if(arrayPromoSummaryList.get(promotionPosition).getLocationQuota() == 1)
							txtPromoQuota.setText(getString(R.string.LblText_ByLocationANDCustomer));
						else
							txtPromoQuota.setText(getString(R.string.LblText_ByCustomerQuota));
						break;
					case 3:
						if(arrayPromoSummaryList.get(promotionPosition).getLocationQuota() == 1)
							txtPromoQuota.setText(getString(R.string.LblText_ByLocationANDRouteAndCustomer));
						else
							txtPromoQuota.setText(getString(R.string.LblText_ByRouteCustomer));
						break;
					default:
						break;
				}
				
				String strConditionType = arrayPromoSummaryList.get(promotionPosition).getConditionType();
	        	if(strConditionType != null && strConditionType.length() > 0)
	        		tvConditionType.setText(strConditionType);
	        	else
	        		tvConditionType.setText("");
	        	
	        	if(arrayPromoSummaryList.get(promotionPosition).getMechanics() != null){
	        		 // Each mechanics digit is replaced by its label: "1" by Incremental Sales,
	        		 // "2" by Running Rate and "3" by Growth. So "1,3" becomes those two labels
	        		 // separated by a comma. A blank value or "0" hides the row and its border. In
	        		 // this branch a null value leaves both views in their previous state.
	        		 if(!arrayPromoSummaryList.get(promotionPosition).getMechanics().isEmpty() && !arrayPromoSummaryList.get(promotionPosition).getMechanics().equals("0")){
	                     findViewById(R.id.lin_PromoMechanics).setVisibility(View.VISIBLE);
	                     String strpromoType = arrayPromoSummaryList.get(promotionPosition).getMechanics();
	                     txtMechanics.setText(strpromoType
	                             .replace("1", getString(R.string.LblText_Incremental_Sales))
	                             .replace("2", getString(R.string.LblText_Running_Rate))
	                             .replace("3", getString(R.string.LblText_Growth)));
	                 }else{
	                     findViewById(R.id.lin_PromoMechanics).setVisibility(View.GONE);
	                     findViewById(R.id.linBorderVertical5).setVisibility(View.GONE);
	                 }
	        	}
			}else{
				txtPromoDesc.setText(arrayPromoList.get(promotionPosition).getPromoDescription());

				headerToolbar.setTitle(arrayPromoList.get(promotionPosition).getPromoTitle());
				
				txtBasic.setText(String.valueOf(arrayPromoList.get(promotionPosition).getBasicValue()));
								
				txtPromoType.setText(arrayPromoList.get(promotionPosition).getPromoTypeName());
				
				// This branch gets the minimum SKU value from MessageHelper, keyed by plan and
				// detail id. The int cast drops any fraction, so 2.9 shows as 2.
				int promOutputVal = (int) MessageHelper.getMinSkuValue(this, promoPlanNumber, arrayPromoList.get(promotionPosition).getPromoDetailId());
				
	        	if(promOutputVal != 0)
	        		tvMinSKUValue.setText(String.valueOf(promOutputVal));
				else
					tvMinSKUValue.setText("0");
				
				switch (arrayPromoList.get(promotionPosition).getQuotaType()) {
					case 0:
						if(arrayPromoList.get(promotionPosition).getLocationQuota() == 1)
							txtPromoQuota.setText(getString(R.string.LblText_ByLocationQuota));
						else
							txtPromoQuota.setText(getString(R.string.LblText_NoQuota));
						break;
					case 1:
						if(arrayPromoList.get(promotionPosition).getLocationQuota() == 1)
							txtPromoQuota.setText(getString(R.string.LblText_ByLocationANDRoute));
						else
							txtPromoQuota.setText(getString(R.string.LblText_ByRouteQuota));
						break;
					case 2:
						if(arrayPromoList.get(promotionPosition).getLocationQuota() == 1)
							txtPromoQuota.setText(getString(R.string.LblText_ByLocationANDCustomer));
						else
							txtPromoQuota.setText(getString(R.string.LblText_ByCustomerQuota));
						break;
					case 3:
						if(arrayPromoList.get(promotionPosition).getLocationQuota() == 1)
							txtPromoQuota.setText(getString(R.string.LblText_ByLocationANDRouteAndCustomer));
						else
							txtPromoQuota.setText(getString(R.string.LblText_ByRouteCustomer));
						break;
					default:
						break;
				}
				
				String strConditionType = arrayPromoList.get(promotionPosition).getConditionType();
	        	if(strConditionType != null && strConditionType.length() > 0)
	        		tvConditionType.setText(strConditionType);
	        	else
	        		tvConditionType.setText("");
	        	
	        	// promo mechanics
	        	 try {
	        		 // Unlike the summary branch, a null value here hides the row. Exceptions are
	        		 // logged so tab setup still runs.
	        		 if(arrayPromoList.get(promotionPosition).getMechanics() != null
	        				 && !arrayPromoList.get(promotionPosition).getMechanics().isEmpty() 
	        				 && !arrayPromoList.get(promotionPosition).getMechanics().equals("0")){
					     findViewById(R.id.lin_PromoMechanics).setVisibility(View.VISIBLE);
					     String strpromoType = arrayPromoList.get(promotionPosition).getMechanics();
					     txtMechanics.setText(strpromoType
					     	.replace("1", getString(R.string.LblText_Incremental_Sales))
					     	.replace("2", getString(R.string.LblText_Running_Rate))
					     	.replace("3", getString(R.string.LblText_Growth)));
					 }else{
					     findViewById(R.id.lin_PromoMechanics).setVisibility(View.GONE);
					     findViewById(R.id.linBorderVertical5).setVisibility(View.GONE);
					 }
				} catch (Exception e) {
					ErrorLogger.logError("marrPromoList", e, getClass().getSimpleName());
					}
	           
			}
			// Must run before the adapter is built, because the adapter receives tabCount and the
			// tab selection below reads the indices that loadTabs assigns.
			loadTabs();
			pager_promotion_details = (ViewPager) findViewById(R.id.pager_promotion_details);
			sliding_tabs_promotion_details = (SlidingTabLayout) findViewById(R.id.sliding_tabs_promotion_details);
	        // A new adapter on each call replaces the previous plan's pages.
	        pager_promotion_details.setAdapter(new PromotionPagerAdapter(getSupportFragmentManager(), this, tabCount));
	        sliding_tabs_promotion_details.setViewPager(pager_promotion_details);
	        
	        if(promoMode != 0){    	
	        	selectTab(customerTab2);    	
	        }
	        else{
	        	selectInitialTab();
	        }
	        
	        // The UOM row starts hidden; the page listener shows it when the location tab is
	        // reached.
	        findViewById(R.id.llUOM).setVisibility(View.GONE);
	        findViewById(R.id.linBorderVertical2).setVisibility(View.GONE);
	        
	        sliding_tabs_promotion_details.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        	@Override
	        	public void onPageSelected(int position) {	        		
	        		// the UOM row is shown only on the location tab
	        		if(position == locationTab){
	        			findViewById(R.id.llUOM).setVisibility(View.VISIBLE);
	        			findViewById(R.id.linBorderVertical2).setVisibility(View.VISIBLE);
	        			
	        			// Queried on every visit to the tab, so it follows the promotion chosen by
	        			// the latest navigation.
	        			uomView.setText(getUomText());
	        		}else{
	        			findViewById(R.id.llUOM).setVisibility(View.GONE);
	        			findViewById(R.id.linBorderVertical2).setVisibility(View.GONE);
	        		}
	        	}
	        	
	        	@Override
	        	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        	}
	        	
	        	@Override
	        	public void onPageScrollStateChanged(int state) {
	        	}
	        	
			  });
			
			// Both touch listeners return false, so touches still reach the tab strip and the
			// pager's swipe handling.
			sliding_tabs_promotion_details.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
					event.getAction();
				return false;
				}
			});
			
			pager_promotion_details.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
					event.getAction();
				return false;
				}
			});

			sliding_tabs_promotion_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
	        // Fills descriptionView, which the check below reads, so it has to run first.
	        loadPromoDetails();
	        
	        // linInn5 is hidden only when the remarks are empty and the mechanics text is empty or
	        // "0".
	        if(descriptionView.getText().toString().length() == 0 &&
	        		(txtMechanics.getText().toString().equals("0")|| txtMechanics.getText().toString().isEmpty())){
	        	findViewById(R.id.linInn5).setVisibility(View.GONE);
	        	
	        }else{
	        	findViewById(R.id.linInn5).setVisibility(View.VISIBLE);
	        }
	        
		}catch (Exception e) {
			ErrorLogger.logError("initialize", e, getClass().getSimpleName());
		}
	}
	
	/**
	 * Reads the remarks, start date and end date for the plan and customer from the first row of
	 * getPromoDetails. Empty remarks hide the long description section and its border. Exceptions
	 * are logged.
	 */
	public final void loadPromoDetails(){
		Cursor order_details = null;
		try{
			DatabaseHelper2 helper = new DatabaseHelper2(this);
			order_details = helper.getPromoDetails(promoPlanNumber, customerId);
			if(order_details != null){
				if(order_details.moveToFirst()){
					descriptionView.setText(order_details.getString(order_details.getColumnIndex("PromotionRemarks")));
					
					// hide the long description section when there is no description
		        	if(descriptionView.getText().toString().length() == 0){
		        		findViewById(R.id.llLongDesc).setVisibility(View.GONE);
		        		findViewById(R.id.linBorderVertical5).setVisibility(View.GONE);
		            }else{
		            	findViewById(R.id.llLongDesc).setVisibility(View.VISIBLE);
		            }
		        	
					startDateView.setText(AppUtils.formatDate(
							order_details.getString(order_details.getColumnIndex("StartDate")), 1));
					endDateView.setText(AppUtils.formatDate(
							order_details.getString(order_details.getColumnIndex("EndDate")), 1));
				}
			}
			order_details.close();
		}catch (Exception e) {
			ErrorLogger.logError("loadMorePromoDetails", e, getClass().getSimpleName());
		}
	}
	
	/**
	 * Order-taking and invoice-sales callers collect every arrayPromoList item whose promo item
	 * number equals the PromoItemNumber extra, and take the plan, quota code, type code and
	 * qualification from the first match. Other callers read these values from intent extras, with
	 * qualification defaulting to 1 and the others to 0. After that, the quota count is cached for
	 * loadTabs.
	 */
	public final void loadPromoPlanNo(){
		try{
			
			if(callingClass.equals("OrderTaking") || callingClass.equals("InvoiceSales") ){
				// With no items there is nothing to step through, so Previous and Next are hidden.
				if(arrayPromoList == null || arrayPromoList.size() == 0){
					footerToolbar.getMenu().findItem(132).setVisible(false);
					footerToolbar.getMenu().findItem(133).setVisible(false);
				} else{
						
						String promoItemNum = getIntent().getStringExtra("PromoItemNumber");
						if(promoItemNum != null){
							for(int i = 0; i < arrayPromoList.size(); i++){	
								ItemRecord selItem = arrayPromoList.get(i);
								if (promoItemNum.equals(selItem.getPromoItemNumber())) {
									arrSelectedItems.add(selItem);
								}
							}
						}
						
						
						// Reads the first collected item, so at least one item must share the
						// PromoItemNumber extra.
						promoPlanNumber = arrSelectedItems.get(0).getPromoPlanNumber();
						quotaCode = arrSelectedItems.get(0).getQuotaCode();
						arrSelectedItems.get(0).getQuotaType();
						promoTypeCode = arrSelectedItems.get(0).getPromoTypeCode();
						promoQualification = arrSelectedItems.get(0).getPromoQualification();				
						
						// A single match leaves nothing to step through, so Previous and Next are
						// hidden.
						if(arrSelectedItems.size() == 1){
							footerToolbar.getMenu().findItem(132).setVisible(false);
							footerToolbar.getMenu().findItem(133).setVisible(false);
						}
				}
				
				
			}else{
				footerToolbar.getMenu().findItem(132).setVisible(false);
				footerToolbar.getMenu().findItem(133).setVisible(false);
				promoPlanNumber = getIntent().getIntExtra("PromoPlanNumber", 0);				
				quotaCode = getIntent().getStringExtra("QuotaCode");				
				getIntent().getIntExtra("AllowQuota", 0);
				promoTypeCode = getIntent().getIntExtra("PromoTypeCode", 0);
				promoQualification = getIntent().getIntExtra("PromoQualification",1);					
			}	
			
			DatabaseHelper2 dbHandler = new DatabaseHelper2(this);
			quotaCount = dbHandler.getQuotaCount(promoPlanNumber,quotaCode);
			int summaryCount = dbHandler.getSummaryCount(promoPlanNumber,quotaCode);			
			// A summary row for this plan, quota code and customer is inserted only when
			// getSummaryCount reports none.
			if(summaryCount == 0){
				dbHandler.insertPromoSummary(promoPlanNumber, quotaCode, customerId);
			}
		}catch (Exception e) {
			ErrorLogger.logError("loadPromoPlanNo", e, getClass().getSimpleName());
		}   	 
	}
	
	/**
	 * Gives consecutive page indices to the tabs that are present, in this order: info, quota,
	 * mechanics, location, customer, last. Absent tabs stay -1, and tabCount ends as the number of
	 * tabs assigned. Example: promoMode 0, qualification 1, quotaCount 2, type code 4, quota type
	 * 3 and location flag 1 give indices 0 to 5 and tabCount 6.
	 */
	public final void loadTabs(){
		try{
    	mechanicsTab = -1;
    	quotaTab = -1;
    	locationTab = -1;
    	customerTab2 = -1;
    	infoTab = -1;
    	lastTab = -1;
    	tabCount = 0;
    	if(callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")){	
    		if(arrayPromoSummaryList.size()>0){
    			promoMode =arrayPromoSummaryList.get(promotionPosition).getPromoMode();
    		}
    		    		
    	}else{
    		if(arrayPromoList.size()>0)	
    			promoMode = arrayPromoList.get(promotionPosition).getPromoMode();
    	}
    	
    	// The info tab needs promoMode 0. The quota tab also needs a non-zero qualification and at
    	// least one quota row.
    	if(promoMode == 0){
    		infoTab = tabCount++;    		
    	}
		if(promoQualification != 0){
			if(quotaCount > 0){
				if(promoMode == 0){
					quotaTab = tabCount++;					
				}
			}
		}    	
    		
    	// The mechanics tab is added only for promotion type codes 4 and 7.
    	if(promoTypeCode == 4 || promoTypeCode == 7){
    		mechanicsTab = tabCount++;
    	}
		
		if(callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")){	
    		
			if(arrayPromoSummaryList.get(promotionPosition).getQuotaType() == 1 || arrayPromoSummaryList.get(promotionPosition).getQuotaType() == 3){
				locationTab = tabCount++;
			}
				
			// The customer tab is added for quota types 2 and 3, or otherwise when promoMode is 2.
			if(arrayPromoSummaryList.get(promotionPosition).getQuotaType() == 2 || arrayPromoSummaryList.get(promotionPosition).getQuotaType() == 3){		
				customerTab2 = tabCount++;
			}else{
				if(promoMode == 2){
					customerTab2 = tabCount++;
				}
			}
				
			if(arrayPromoSummaryList.get(promotionPosition).getLocationQuota() == 1){
				lastTab = tabCount++;
			}
			
		}else{
			if(arrayPromoList.get(promotionPosition).getQuotaType()  == 1 || arrayPromoList.get(promotionPosition).getQuotaType() == 3){			
				locationTab = tabCount++;
			}
				
			if(arrayPromoList.get(promotionPosition).getQuotaType() == 2 || arrayPromoList.get(promotionPosition).getQuotaType() == 3){				
				customerTab2 = tabCount++;
			}else{
				if(promoMode == 2){
					customerTab2 = tabCount++;
				}
			}
				
			if(arrayPromoList.get(promotionPosition).getLocationQuota() == 1){
				lastTab = tabCount++;
			}
			
		}
		}catch (Exception e) {
			ErrorLogger.logError("loadTabs", e, getClass().getSimpleName());
		}
	}
	
	/**
	 * Moves promoPlanNumber to the next entry in arrSelectedItems and wraps at the end: with plans
	 * [10, 20, 30] and current 30, it moves to 10. It then refreshes the position and the fields
	 * derived from it, and calls initialize to rebuild the screen. If the current plan is not in
	 * the list, the plan stays the same and the same promotion is redrawn.
	 */
	public final void nextFilter() {
		
		try {
			
			for(int i = 0; i < arrSelectedItems.size(); i++){
				int planNumber = arrSelectedItems.get(i).getPromoPlanNumber();				
    			if(promoPlanNumber == planNumber){
    				if(i < (arrSelectedItems.size()-1)){
    					promoPlanNumber = arrSelectedItems.get(i + 1).getPromoPlanNumber();
        				arrSelectedItems.get(i + 1).getQuotaType();
    				}else{
    					promoPlanNumber = arrSelectedItems.get(0).getPromoPlanNumber();
        				arrSelectedItems.get(0).getQuotaType();
    				}
    				break;
    			}		
    		}
			
			getPromotionPosition();
			// These reads use arrayPromoList, the list that loadPromoPlanNo's order-taking and
			// invoice-sales branch draws arrSelectedItems from.
			promoTypeCode = arrayPromoList.get(promotionPosition).getPromoTypeCode();
			quotaCode = arrayPromoList.get(promotionPosition).getQuotaCode();
			promoQualification = arrayPromoList.get(promotionPosition).getPromoQualification();
			// Re-queried before initialize because loadTabs reads quotaCount to decide whether the
			// quota tab exists.
			quotaCount = new DatabaseHelper2(this).getQuotaCount(promoPlanNumber, quotaCode);
			
			initialize();
			
		} catch (Exception e) {
			ErrorLogger.logError("onBtnNextFilter", e, getClass().getSimpleName());	
		}
	}



	/**
	 * Mirror of nextFilter that moves one step back and wraps at the start: with plans [10, 20,
	 * 30] and current 10, it moves to 30.
	 */
	public final void previousFilter() {
		try {
			
			for(int i = 0; i < arrSelectedItems.size(); i++){
				int planNumber = arrSelectedItems.get(i).getPromoPlanNumber();
    			if(promoPlanNumber == planNumber){
    				if(i == 0){
    					promoPlanNumber = arrSelectedItems.get(arrSelectedItems.size() - 1).getPromoPlanNumber();
        				arrSelectedItems.get(arrSelectedItems.size() - 1).getQuotaType();
    				}else{
    					promoPlanNumber = arrSelectedItems.get(i - 1).getPromoPlanNumber();
        				arrSelectedItems.get(i - 1).getQuotaType();
    				}
    				break;
    			}		
    		}
			
			getPromotionPosition();
			promoTypeCode = arrayPromoList.get(promotionPosition).getPromoTypeCode();
			quotaCode = arrayPromoList.get(promotionPosition).getQuotaCode();
			promoQualification = arrayPromoList.get(promotionPosition).getPromoQualification();
			quotaCount = new DatabaseHelper2(this).getQuotaCount(promoPlanNumber, quotaCode);
			 
			initialize();
			
			
		} catch (Exception e) {
			ErrorLogger.logError("onBtnPrevFilter", e, getClass().getSimpleName());
		}
	}
	
	/**
	 * Opens on the first present tab in the order info, quota, mechanics, location, customer.
	 * lastTab is not considered, and when none of these tabs exists the pager keeps its current
	 * page.
	 */
	public final void selectInitialTab(){
    	if(infoTab != -1){
    		pager_promotion_details.setCurrentItem(infoTab);
    	}else if(quotaTab != -1){
    		pager_promotion_details.setCurrentItem(quotaTab);
    	}else if(mechanicsTab != -1){
    		pager_promotion_details.setCurrentItem(mechanicsTab);
    	}else if(locationTab != -1){
    		pager_promotion_details.setCurrentItem(locationTab);
    	}else if(customerTab2 != -1){
    		pager_promotion_details.setCurrentItem(customerTab2);
    	}
	}
    
    /**
     * Refreshes after switching so the fragment on the chosen page reloads for the current plan.
     */
    public void selectTab(int position) {
    	pager_promotion_details.setCurrentItem(position);
    	refreshTabFragment();
    	
    }
    
    public final void refreshTabFragment(){    	
    	// pager fragments are tagged "android:switcher:<pager id>:<position>"
    	Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_promotion_details + ":" + pager_promotion_details.getCurrentItem());
    	// Nothing reloads when the page's fragment has not been created yet. Only the info, quota
    	// and mechanics tabs are reloaded, and the fragment found at each of those positions is
    	// cast to that tab's type, so it must be of that type.
    	if(currentFragment != null){
    		if(pager_promotion_details.getCurrentItem() == infoTab){
        		((PromotionListFragment)currentFragment).reload();
        	}else if(pager_promotion_details.getCurrentItem() == quotaTab){
        		((PromotionQualificationFragment)currentFragment).reload();
        	}else if(pager_promotion_details.getCurrentItem() == mechanicsTab){
        		((MechanicsTabFragment)currentFragment).reload();
        	}
    	}
    }
    
    /**
     * Flips the panel based on infoExpanded, not on the panel's actual visibility.
     */
    public void btnCollapseExpand(View v) {
        final LinearLayout linInfo = (LinearLayout) findViewById(R.id.linInfo);
        if (infoExpanded) {
            infoExpanded = false;
            linInfo.setVisibility(View.GONE);
        } else {
            infoExpanded = true;
            linInfo.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns right after finish so none of the setup below runs.
		if(AppUtils.shouldCloseActivity(this)) {
			finish();
			return;
		}
		ErrorLogger.logInfo("onCreate",getClass().getSimpleName(),4,"NAV");
		setContentView(R.layout.promotion_main_layout_v1);
		
		// The ids 132 and 133 passed here must match the Previous and Next ids used by the menu
		// code.
		setupToolbars(true, false, true, false, false, new int[]{132, 133}, null, getString(R.string.LblText_Promotions));
		
		new DatabaseHelper2(this);
			
		try{
			callingClass = getIntent().getStringExtra("CallingClass");
			customerId = getIntent().getExtras().getInt("CustomerID");
			// A missing CallingClass makes this switch throw, which the catch logs, so nothing is
			// loaded. An unlisted value assigns no list.
			switch (callingClass) {
				case "PromotionInfo":
					// FilterID 0 selects all promotions; any other value selects the filtered set.
					int filterID = getIntent().getIntExtra("FilterID", 0);
					if (filterID == 0) {
						arrayPromoList = PromotionInfo.allPromotions;
					} else {
						arrayPromoList = PromotionInfo.filteredPromotions;
					}
					break;
				case "OrderTaking":
					// A mode flag of 1 selects the V2 price details; any other value selects the
					// original ones.
					if (FeatureFlags.getOrderTakingMode() != 1)
						arrayPromoList = TransactionBase.priceDetails;
					else
						arrayPromoList = TransactionBaseV2.priceDetails;
					break;
				case "InvoiceSales":
					if (FeatureFlags.getInvoiceSalesMode() != 1)
						arrayPromoList = TransactionBase.priceDetails;
					else
						arrayPromoList = TransactionBaseV2.priceDetails;
					break;
				case "CustPromoList":
				case "PromotionSummary":
					if (CustPromotionList.isFiltered)
						arrayPromoSummaryList = CustPromotionList.filteredPromoList;
					else
						arrayPromoSummaryList = CustPromotionList.promoList;
					break;
				case "LoyaltyPromotion":
					arrayPromoList = CustomerLoyaltyPromotions.promoList;
					break;
			}
			// The order matters: the plan number has to be known before its position is searched,
			// and the position has to be set before initialize reads the list.
			loadPromoPlanNo();
			getPromotionPosition();
			initialize();
		}catch (Exception e) {
			ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
		}
	}
	
	@Override
	public void onDestroy() {
		AppUtils.onActivityDestroyed(this,"PromotionDetailsMain - onDestroy");
		super.onDestroy();		
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back with no key repeat sets result code 6 and finishes. Repeats and other keys return
		// false without reaching the superclass handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
		    if(event.getRepeatCount() == 0){
				setResult(6);
			    finish();
			    return true;
		    }
		}
		return false;
	}
		
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {		
		try {
			float deltaX = e2.getX() - e1.getX();
			float deltaY = e1.getY() - e2.getY();
			if (Math.abs(deltaY) < 250.0F && Math.abs(deltaX) >= 120.0F) {
				return true;
			}

			if (Math.abs(deltaX) < 250.0F && Math.abs(deltaY) >= 30.0F) {
				return true;
			}
		} catch (Exception e) {
			ErrorLogger.logError("onFling", e, getClass().getSimpleName());
		}
		return false;
	}
}
