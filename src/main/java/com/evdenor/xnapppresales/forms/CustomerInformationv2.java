/*
 * Shows the local database's customers in an expandable list, with one summary row per customer
 * and a single detail panel beneath it. onCreate checks the session and builds the toolbar and
 * list. It then calls loadCustomers, which reads cursor rows into allCustomers, and populateList,
 * which wraps that list in CustomerSelectionExpandableAdapter. The adapter's constructor stores
 * the same list in the static customerList. getGroupView draws the summary rows from that list.
 * getChildView calls getCustomerItem, so loadCustomerDetails fills in credit, geocode and category
 * data for the item each time its panel is drawn. Filter results return through onActivityResult,
 * and a broadcast receiver is registered in onResume and unregistered in onPause.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.ExpandableAdapterBase;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CreditControl;
import app.data.CustomerInfo;
import app.data.DatabaseHelper2;
import app.data.RouteInfo;
import app.data.RouteSession;

import model.CustomerDetails;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import util.FilterUtils;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Relies on CustomerSelectionBase for the allCustomers list, the totalCustomers and
 * visitedCustomers counters, the filter fields, the toolbar and helpers such as setupToolbar,
 * setupList, applyFilters and openFilter.
 */
public class CustomerInformationv2 extends CustomerSelectionBase {

    /**
     * Position of the expanded group, or -1 when none is expanded; within this class it is read
     * and written only through getExpandedGroup and setExpandedGroup from the group click
     * listener.
     */
    public int expandedGroup = -1;
    public ExpandableListView listView;
    /**
     * Static, so every instance of this screen shares one list. Each new adapter replaces it
     * through setCustomerList, and both getGroupView and loadCustomerDetails index it by group
     * position, so it must match the adapter's group count.
     */
    public static ArrayList<CustomerDetails> customerList = new ArrayList<>();

    /**
     * Caches the views of one summary row so that a recycled row skips the findViewById lookups;
     * it is stored as the row's tag in getGroupView.
     */
    public class CustomerViewHolder {
        public TextView codeView, nameView;
        public TextView addressView;
        public TextView target1View, achieved1View;
        public TextView target2View, achieved2View;
        public TextView achPercent1View, achPercent2View;
        public TextView iqData1View, iqData2View;
        public ImageView geocodeIcon;
        public ImageView noSalesIcon;
        public ImageView perfectStoreIcon;
        public ImageView visitStatusIcon;
        public TextView avgSalesView;
        public TextView psStatusView, loyaltyView;
        /**
         * Second row of the summary, made visible only when RouteInfo.getRowLayoutMode() returns
         * 1.
         */
        public RelativeLayout row2Layout;
        public LinearLayout mainLayout;
    }

    /**
     * One group per customer and exactly one child per group; the child is the detail panel with
     * credit and sales figures.
     */
    public class CustomerSelectionExpandableAdapter extends ExpandableAdapterBase {

        /**
         * Passes the counts to the base adapter and then publishes rowsCustomers as the static
         * customerList, which getGroupView reads. A failure here is logged, not thrown, so the
         * adapter is still created.
         */
        public CustomerSelectionExpandableAdapter(int groupCount, ArrayList<CustomerDetails> rowsCustomers, int childCount) {
            super(groupCount, childCount);
            try{
                setCustomerList(rowsCustomers);
            }catch (Exception ex){
                ErrorLogger.e("CustomerSelectionExpandableAdapter",ex,CustomerSelectionExpandableAdapter.class.getSimpleName());
            }

        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one detail panel, whatever childCount was passed to the constructor.
            return 1;
        }


        /**
         * Inflates a new detail layout on every call and ignores convertView. Because
         * getCustomerItem runs loadCustomerDetails, the database and credit queries repeat each
         * time the panel is drawn. If inflation throws, rowView is still null and null is
         * returned.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View rowView = null;

            try {
                rowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customerlist_mainv2, null);

                if (rowView != null) {

                    // Scrolls so that the customer whose panel is being drawn moves into view.
                    getListView(CustomerInformationv2.this).smoothScrollToPosition(groupPosition);
                    // Returns the same CustomerDetails object held in customerList, now filled
                    // with credit and category details, so those values stay on that list entry.
                    CustomerDetails customerItem = getCustomerItem(CustomerInformationv2.this, groupPosition);

                    TextView tvCreditLimit = (TextView) rowView.findViewById(R.id.tvCreditLimitValue);
                    TextView tvCreditDays = (TextView) rowView.findViewById(R.id.tvCreditDaysValue);
                    TextView tvClassification = (TextView) rowView.findViewById(R.id.tvClassificationValue);
                    TextView tvAvgSal = (TextView) rowView.findViewById(R.id.tvAvgSalValue);
                    TextView tvOSValue = (TextView) rowView.findViewById(R.id.tvOsValue);
                    TextView tvOSVal1 = (TextView) rowView.findViewById(R.id.tvOSVal1);
                    TextView tvFrqValue = (TextView) rowView.findViewById(R.id.tvFrqValue);

                    tvFrqValue.requestFocus();

                    tvCreditLimit.setText(AppUtils.formatAmount(AppUtils.roundValue(AppUtils.toDouble(customerItem.getCreditLimit()), 2)));
                    tvCreditDays.setText(String.valueOf(AppUtils.roundValue(AppUtils.toDouble(customerItem.getCreditDays()), 2)));
                    tvClassification.setText(customerItem.getClassification());
                    tvAvgSal.setText(AppUtils.formatAmount(AppUtils.roundValue(AppUtils.toDouble(customerItem.getAvgSalValue()), 2)));
                    tvOSValue.setText(AppUtils.formatAmount(AppUtils.roundValue(customerItem.getOutstandingValue(), 2)));
                    tvOSVal1.setText(AppUtils.formatAmount(AppUtils.roundValue(customerItem.getOsValue1(), 2)));
                    tvFrqValue.setText(AppUtils.formatAmount(AppUtils.roundValue(AppUtils.toDouble(customerItem.getFrequency()), 2)));
                }
            } catch (Exception e) {
                ErrorLogger.e("getChildView", e, CustomerSelectionExpandableAdapter.class.getSimpleName());
            }

            return rowView;
        }

        /**
         * Reuses convertView and its tagged holder when given one. A recycled row still shows the
         * previous customer's values, so every field below is either set or cleared on each bind.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            CustomerViewHolder viewHolder = null;
            View rowView = convertView;

            try {
                if (rowView == null) {
                    viewHolder = new CustomerViewHolder();
                    rowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customer_selection_v2, null);
                    viewHolder.codeView = (TextView) rowView.findViewById(R.id.tvCustomerCode);
                    viewHolder.addressView = (TextView) rowView.findViewById(R.id.tvAddress);
                    viewHolder.nameView = (TextView) rowView.findViewById(R.id.tvCustomerName);
                    viewHolder.geocodeIcon = (ImageView) rowView.findViewById(R.id.imgGeocodeStatus);
                    viewHolder.target1View = (TextView) rowView.findViewById(R.id.tvTarget1);
                    viewHolder.achieved1View = (TextView) rowView.findViewById(R.id.tvAchieved1);
                    viewHolder.target2View = (TextView) rowView.findViewById(R.id.tvTarget2);
                    viewHolder.achieved2View = (TextView) rowView.findViewById(R.id.tvAchieved2);
                    viewHolder.loyaltyView = (TextView) rowView.findViewById(R.id.tvLoyaltyStatus1);
                    viewHolder.psStatusView = (TextView) rowView.findViewById(R.id.tvPSStatus1);
                    viewHolder.perfectStoreIcon = (ImageView) rowView.findViewById(R.id.imgPerfectStore);
                    viewHolder.noSalesIcon = (ImageView) rowView.findViewById(R.id.imgNoSalesAlert);
                    viewHolder.visitStatusIcon = (ImageView) rowView.findViewById(R.id.imgVisitStatus);
                    viewHolder.achPercent1View = (TextView) rowView.findViewById(R.id.tvAchPercentage1);
                    viewHolder.achPercent2View = (TextView) rowView.findViewById(R.id.tvAchPercentage2);
                    viewHolder.avgSalesView = (TextView) rowView.findViewById(R.id.tvAvgSales);
                    viewHolder.iqData1View = (TextView) rowView.findViewById(R.id.tvIqData1);
                    viewHolder.iqData2View = (TextView) rowView.findViewById(R.id.tvIqData2);
                    viewHolder.mainLayout = (LinearLayout) rowView.findViewById(R.id.linMainLayout);
                    viewHolder.row2Layout = (RelativeLayout) rowView.findViewById(R.id.relRow2);

                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (CustomerViewHolder) rowView.getTag();
                }
                // A recycled view without a holder tag is returned unchanged.
                if (viewHolder == null) {
                    return rowView;
                }
                if(RouteInfo.getRowLayoutMode() != 1) {
                    viewHolder.row2Layout.setVisibility(RelativeLayout.GONE);
                }else{
                    viewHolder.row2Layout.setVisibility(RelativeLayout.VISIBLE);
                }
                // The group position indexes the static customerList, so that list must be the one
                // given to this adapter.
                CustomerDetails customerItem = (CustomerDetails) getCustomerList().get(groupPosition);

                String[] colors;
                // Text colour priority: the item's own colour value when getColorSource is not
                // null, then colors[0], then colors[1], then #222222. For example, colors {"",
                // "#FF0000"} gives red text. An unparsable colour string makes Color.parseColor
                // throw, and the outer catch leaves the row partly bound.
                colors = CustomerInfo.getRowColors(customerItem,CustomerInformationv2.this);
                if(customerItem.getColorSource() != null){
                    viewHolder.codeView.setTextColor(customerItem.getColorValue());
                    viewHolder.nameView.setTextColor(customerItem.getColorValue());
                    viewHolder.addressView.setTextColor(customerItem.getColorValue());
                }else {
                    if (colors[0] == null || colors[0].equals("")) {
                        if (colors[1] == null || colors[1].equals("")){
                            viewHolder.codeView.setTextColor(Color.parseColor("#222222"));
                            viewHolder.nameView.setTextColor(Color.parseColor("#222222"));
                            viewHolder.addressView.setTextColor(Color.parseColor("#222222"));
                        }else {
                            viewHolder.codeView.setTextColor(Color.parseColor(colors[1]));
                            viewHolder.nameView.setTextColor(Color.parseColor(colors[1]));
                            viewHolder.addressView.setTextColor(Color.parseColor(colors[1]));
                        }
                    } else {
                        viewHolder.codeView.setTextColor(Color.parseColor(colors[0]));
                        viewHolder.nameView.setTextColor(Color.parseColor(colors[0]));
                        viewHolder.addressView.setTextColor(Color.parseColor(colors[0]));
                    }
                }
                viewHolder.nameView.setText(customerItem.getDisplayName());
                viewHolder.codeView.setText(customerItem.getCode());
                // In mode 0 the text is Address1 plus at most one of Address2 or Address3, with
                // Address2 preferred. A comma is added only when Address1 is not blank. For
                // example, "Main St" with a blank Address2 and Address3 "Block 4" shows "Main
                // St,Block 4". Mode 1 shows the location display through formatAmount instead.
                if(AppSettings.getAddressMode() == 0) {
                    viewHolder.addressView.setText(customerItem.getAddress1());
                    if (customerItem.getAddress2() != null && customerItem.getAddress2().trim().length() > 0) {
                        if (customerItem.getAddress1() != null && customerItem.getAddress1().trim().length() > 0) {
                            viewHolder.addressView.append("," + customerItem.getAddress2());
                        } else {
                            viewHolder.addressView.append(customerItem.getAddress2());
                        }
                    } else if (customerItem.getAddress3() != null && customerItem.getAddress3().trim().length() > 0) {
                        if (customerItem.getAddress1() != null && customerItem.getAddress1().trim().length() > 0) {
                            viewHolder.addressView.append("," + customerItem.getAddress3());
                        } else {
                            viewHolder.addressView.append(customerItem.getAddress3());
                        }
                    }
                }else if(AppSettings.getAddressMode() == 1){
                    viewHolder.addressView.setText(AppUtils.formatAmount(customerItem.getLocationDisplay()));
                }

                // Cleared first so that a recycled row never keeps another customer's labels;
                // category type 3 gives the status description and type 4 the loyalty description.
                viewHolder.loyaltyView.setText("");
                viewHolder.psStatusView.setText("");
                if(customerItem.getPsStatusCode() != null) {
                    viewHolder.psStatusView.setText(CategoryQueries.getCategoryDescription(CustomerInformationv2.this, customerItem.getPsStatusCode(), 3));
                }
                if(customerItem.getLoyaltyCode() != null) {
                    viewHolder.loyaltyView.setText(CategoryQueries.getCategoryDescription(CustomerInformationv2.this, customerItem.getLoyaltyCode(), 4));
                }

                // All goal fields are cleared before the goals are read. When getGoals is null,
                // they stay empty and the average sales and perfect-store views below are not
                // touched.
                viewHolder.iqData1View.setText("");
                viewHolder.iqData2View.setText("");
                viewHolder.achPercent1View.setText("");
                viewHolder.achPercent2View.setText("");
                viewHolder.target1View.setText("");
                viewHolder.achieved1View.setText("");
                viewHolder.target2View.setText("");
                viewHolder.achieved2View.setText("");

                if(customerItem.getGoals() != null){
                    int index = 0;
                    int achValue = 0;
                    // With three or more goals, each goal after the first overwrites the second
                    // row, so only the first and last goals remain visible.
                    for(Object goal : customerItem.getGoals()){
                        GoalItem item = (GoalItem) goal;
                        // The first goal fills the first row, every later goal the second row
                        if(index == 0){
                            viewHolder.iqData1View.setText(item.getTitle());
                            // Type 1 shows the raw value. Type 2 shows Pass or Fail by comparing
                            // the achieved percent with the threshold, and sets achValue to 0, so
                            // its label always takes the second colour. Any other type shows the
                            // achieved percent with a percent sign.
                            if(item.getType() == 1){
                                achValue = item.getValue();
                                viewHolder.achPercent1View.setText(Integer.toString(achValue));
                            }else if(item.getType() == 2){
                                achValue = 0;
                                if(item.getAchievedPercent() >= item.getThreshold()){
                                    viewHolder.achPercent1View.setText(getString(R.string.LblText_Pass));
                                }else{
                                    viewHolder.achPercent1View.setText(getString(R.string.LblText_Fail));
                                }
                            }else{
                                achValue = item.getAchievedPercent();
                                viewHolder.achPercent1View.setText(achValue + "%");
                            }
                            // Strictly greater than 70: 71 is shown in green and 70 in coral.
                            if(achValue > 70){
                                viewHolder.achPercent1View.setTextColor(Color.parseColor("#3CB371"));
                            }else{
                                viewHolder.achPercent1View.setTextColor(Color.parseColor("#FF7F50"));
                            }
                            // Display mode 1 shows the target and achieved amounts through
                            // formatQuantity with 0 as the second argument; any other mode shows
                            // the integer target and achieved values.
                            if(AppSettings.getDisplayMode() == 1) {
                                viewHolder.target1View.setText(AppUtils.formatQuantity(item.getTargetAmount(), 0));
                                viewHolder.achieved1View.setText(AppUtils.formatQuantity(item.getAchievedAmount(), 0));
                            }else{
                                viewHolder.target1View.setText(Integer.toString(item.getTargetValue()));
                                viewHolder.achieved1View.setText(Integer.toString(item.getAchievedValue()));
                            }
                        }else{
                            viewHolder.iqData2View.setText(item.getTitle());
                            if(item.getType() == 1){
                                achValue = item.getValue();
                                viewHolder.achPercent2View.setText(Integer.toString(achValue));
                            }else if(item.getType() == 2){
                                achValue = 0;
                                if(item.getAchievedPercent() >= item.getThreshold()){
                                    viewHolder.achPercent2View.setText(getString(R.string.LblText_Pass));
                                }else{
                                    viewHolder.achPercent2View.setText(getString(R.string.LblText_Fail));
                                }
                            }else{
                                achValue = item.getAchievedPercent();
                                viewHolder.achPercent2View.setText(achValue + "%");
                            }
                            if(achValue > 70){
                                viewHolder.achPercent2View.setTextColor(Color.parseColor("#3CB371"));
                            }else{
                                viewHolder.achPercent2View.setTextColor(Color.parseColor("#FF7F50"));
                            }
                            if(AppSettings.getDisplayMode() == 1) {
                                viewHolder.target2View.setText(AppUtils.formatQuantity(item.getTargetAmount(), 0));
                                viewHolder.achieved2View.setText(AppUtils.formatQuantity(item.getAchievedAmount(), 0));
                            }else{
                                viewHolder.target2View.setText(Integer.toString(item.getTargetValue()));
                                viewHolder.achieved2View.setText(Integer.toString(item.getAchievedValue()));
                            }
                        }
                        index ++;
                    }
                    // An average of zero or less is shown as "0".
                    if(customerItem.getAvgSales() > 0){
                        viewHolder.avgSalesView.setText(String.valueOf(customerItem.getAvgSales()));
                    }else{
                        viewHolder.avgSalesView.setText("0");
                    }
                    // -1, or session mode 8, hides the icon. Otherwise 0 gives red, 1 gives green
                    // and 2 gives the default icon. Any other status leaves the icon visible with
                    // whatever background it already had.
                    int perfectStatus = customerItem.getPerfectStoreStatus();
                    if(perfectStatus != -1 && RouteSession.getSessionMode() != 8) {
                        viewHolder.perfectStoreIcon.setVisibility(ImageView.VISIBLE);
                        if (perfectStatus == 0) {
                            viewHolder.perfectStoreIcon.setBackgroundResource(R.drawable.icon_perfect_red);
                        } else if (perfectStatus == 1) {
                            viewHolder.perfectStoreIcon.setBackgroundResource(R.drawable.icon_perfect_green);
                        } else if (perfectStatus == 2) {
                            viewHolder.perfectStoreIcon.setBackgroundResource(R.drawable.icon_perfect_default);
                        }
                    }else{
                        viewHolder.perfectStoreIcon.setVisibility(ImageView.GONE);
                    }
                }

                // Status -2 hides the no-sales and perfect-store icons here, but the alert check
                // below runs afterwards and can make the no-sales icon visible again.
                if(customerItem.getGeocodeStatus() == -2){
                    viewHolder.noSalesIcon.setVisibility(ImageView.GONE);
                    viewHolder.perfectStoreIcon.setVisibility(ImageView.GONE);
                }

                // The alert shows only when the threshold is above zero, the session mode is not
                // 8, and the absolute variance exceeds the threshold. For example, a variance
                // parsing to -150 against a threshold of 100 gives 150 > 100, so the alert icon is
                // shown.
                if(AppSettings.getAlertThreshold() > 0 && RouteSession.getSessionMode() != 8) {
                    if (Math.abs(AppUtils.parseValue(customerItem.getVariance())) > AppSettings.getAlertThreshold()) {
                        viewHolder.noSalesIcon.setVisibility(ImageView.VISIBLE);
                        viewHolder.noSalesIcon.setBackgroundResource(R.drawable.alert);
                    }else{
                        viewHolder.noSalesIcon.setVisibility(ImageView.GONE);
                    }
                }
                // Geocode status -2 clears both icons. Otherwise the visit status chooses them: 1
                // gives sales with GPS match, 5 gives sales with no match, 2 gives no sales with
                // no match, and 4 gives no sales with match. Status 0, or any other value, shows
                // unserviced with no GPS icon.
                if(customerItem.getGeocodeStatus() == -2){
                    viewHolder.geocodeIcon.setImageDrawable(null);
                    viewHolder.visitStatusIcon.setImageDrawable(null);
                } else {
                    if (customerItem.getVisitStatus() == 1) {
                        viewHolder.visitStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_sales));
                        viewHolder.geocodeIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_match));
                    } else if (customerItem.getVisitStatus() == 5) {
                        viewHolder.visitStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_sales));
                        viewHolder.geocodeIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_not_match));
                    } else if (customerItem.getVisitStatus() == 0) {
                        viewHolder.visitStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_unserviced));
                        viewHolder.geocodeIcon.setImageDrawable(null);
                    } else if (customerItem.getVisitStatus() == 2) {
                        viewHolder.visitStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_no_sales));
                        viewHolder.geocodeIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_not_match));
                    } else if (customerItem.getVisitStatus() == 4) {
                        viewHolder.geocodeIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_match));
                        viewHolder.visitStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_no_sales));
                    } else {
                        viewHolder.visitStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_unserviced));
                        viewHolder.geocodeIcon.setImageDrawable(null);
                    }
                }

                    // Session mode 8 overrides the icons above. The visit icon is made invisible,
                    // and the GPS icon shows no match when either coordinate's text is exactly
                    // "0.0".
                    if(RouteSession.getSessionMode() == 8){
                        viewHolder.visitStatusIcon.setVisibility(ImageView.INVISIBLE);
                        if(customerItem.getLatitudeText().equals("0.0") || customerItem.getLongitudeText().equals("0.0"))
                            viewHolder.geocodeIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_not_match));
                        else
                            viewHolder.geocodeIcon.setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_match));
                    }

                // The row background is the only selection highlight, because onCreate sets the
                // list selector to transparent.
                if (isExpanded) {
                    viewHolder.mainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                } else {
                        viewHolder.mainLayout.setBackgroundResource(R.drawable.lv_bg_v2);
                }

            } catch (Exception e) {
                ErrorLogger.e("getGroupView", e, CustomerSelectionExpandableAdapter.class.getSimpleName());
            }
            return rowView;
        }
    }

    @Override
    public void populateList(ArrayList<CustomerDetails> customers) {
        // Building the adapter also replaces the static customerList with customers, through the
        // adapter constructor.
        listView.setAdapter(new CustomerSelectionExpandableAdapter(customers.size(), customers, 1));
    }

    /**
     * Hides toolbar item 101, which onToolbarItemSelected maps to refreshCustomers. A missing item
     * causes an exception that is logged.
     */
    public final void disableControls() {
        try {
            toolbar.getMenu().findItem(101).setVisible(false);
        } catch (Exception ex) {
            ErrorLogger.e("disableControls", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void closeScreen() {
       finish();
    }

    /**
     * Clears allCustomers and refills it from the customer cursor, keeping only the rows allowed
     * by the status rule. For each row it reads names, addresses and category codes, then adds
     * coordinates and distance. It increments totalCustomers and visitedCustomers without
     * resetting them, which is why onCreate zeroes totalCustomers first. It ends by calling
     * populateList.
     */
    public final void loadCustomers() {
        try {
            DatabaseHelper2 helper = new DatabaseHelper2(this);
            Cursor cursor = helper.getCustomerCursor();

            CustomerDetails customer;
            allCustomers.clear();
            String LAN_DISPLAY_FIELD = "CustomerName";
            String LAN_SECONDARY_FIELD = "CustomerNameA";
            // When a language is set and does not equal the English label (case ignored), the two
            // name columns swap roles, so the display name comes from CustomerNameA.
            if (AppConfig.language != null && AppConfig.language.length() > 0 &&
                    !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                LAN_DISPLAY_FIELD = "CustomerNameA";
                LAN_SECONDARY_FIELD = "CustomerName";
            }

            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        String customerStatus = cursor.getString(cursor.getColumnIndex("CustomerStatus"));
                        // When the setting is 0 only customers with status "1" are listed
                        boolean valid = (AppConfig.activeOnlyMode != 0) || customerStatus.equals("1");

                        if (valid) {
                            customer = new CustomerDetails();
                            // Logs a trace line with the customer code and service status for each
                            // row that is kept.
                            ErrorLogger.i("frmCustomerInfoLoad call for" + cursor.getString(cursor.getColumnIndex("CustomerCode")) + " and status to: " + cursor.getInt(cursor.getColumnIndex("ServiceStatus")), getClass().getSimpleName(), 3, "TRACE");
                            customer.setServiceStatus(cursor.getInt(cursor.getColumnIndex("ServiceStatus")));
                            customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("CustomerID")));
                            customer.setCustomerCode(cursor.getString(cursor.getColumnIndex("CustomerCode")));
                            customer.setDisplayName(cursor.getString(cursor.getColumnIndex(LAN_DISPLAY_FIELD)));
                            customer.setName(cursor.getString(cursor.getColumnIndex(LAN_SECONDARY_FIELD)));
                            customer.setAddress1(cursor.getString(cursor.getColumnIndex("Address1")));
                            customer.setAddress2(cursor.getString(cursor.getColumnIndex("Address2")));
                            customer.setAddress3(cursor.getString(cursor.getColumnIndex("Address3")));
                            customer.setCustomerStatus(cursor.getInt(cursor.getColumnIndex("CustomerStatus")));
                            customer.setClassification(cursor.getString(cursor.getColumnIndex("CustomerClass")));


                            // The first two column names are built from settings; for example,
                            // category index 3 reads "CategoryCode3". If a read here throws, the
                            // empty catch skips the rest of this block, so the later category
                            // fields stay unset while the customer is still added.
                            try {
                                customer.setCategoryCodeA(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryIndex1())));
                                customer.setCategoryCodeB(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryIndex2())));
                                customer.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                                customer.setCategoryCode3(cursor.getString(cursor.getColumnIndex("CategoryCode3")));
                                customer.setCategoryCode4(cursor.getString(cursor.getColumnIndex("CategoryCode4")));
                                customer.setCategoryCode5(cursor.getString(cursor.getColumnIndex("CategoryCode5")));
                                customer.setCategoryCode6(cursor.getString(cursor.getColumnIndex("CategoryCode6")));
                                customer.setCategoryCode7(cursor.getString(cursor.getColumnIndex("CategoryCode7")));
                                customer.setCategoryCode8(cursor.getString(cursor.getColumnIndex("CategoryCode8")));
                                customer.setCategoryCode9(cursor.getString(cursor.getColumnIndex("CategoryCode9")));
                            } catch (Exception ex) {
                            }

                            // Index 0 of the returned array holds the latitude and index 1 the
                            // longitude.
                            double[] coordinates = CategoryQueries.getCoordinates(this, customer.getCustomerCode());

                            customer.setLatitude(coordinates[0]);
                            customer.setLongitude(coordinates[1]);

                            float distance = Float.valueOf(GeoHelper.getDistance(customer.getCode())).floatValue();

                            customer.setDistance(distance);

                            // Makes sure the name is never null and that a blank display name
                            // falls back to the secondary name. For example, a non-English setting
                            // with an empty CustomerNameA and CustomerName "Store A" displays
                            // "Store A".
                            if (customer.getName() == null) customer.setName("");
                            if (customer.getDisplayName() == null || customer.getDisplayName().length() == 0) {
                                customer.setDisplayName(customer.getName());
                            }

                            allCustomers.add(customer);
                            totalCustomers++;
                            // Visit statuses 1 and 5 count as visited; these are the same two
                            // statuses that get the sales icon in getGroupView.
                            if (customer.getVisitStatus() == 1 || customer.getVisitStatus() == 5) visitedCustomers++;
                        }

                    } while (cursor.moveToNext());
                }
                } finally {
                    // Closes the cursor even when a row throws. That exception then reaches the
                    // outer catch, which skips populateList.
                    cursor.close();
                }
            }

            populateList(allCustomers);
        }  catch (Exception ex) {
            ErrorLogger.e("frmCustomerInfoLoad", ex, getClass().getSimpleName());
        }
    }

    /**
     * Fills in and returns the entry at index in the static customerList. The list lookup sits
     * outside both try blocks, so an invalid index propagates to the caller. Credit and category
     * lookups are in separate try blocks, so a failure in one keeps the values set by the other.
     */
    public final CustomerDetails loadCustomerDetails(int index) {
        CustomerDetails customer;

        customer = customerList.get(index);
        CustomerInfo customerInfo = new CustomerInfo(this);

        try {
            // The customer key is set before the static CustomerInfo getters are read for credit
            // loading below.
            customerInfo.setCustomerKey(customer.getCustomerCode());
            // The default division is the DivisionID of the division cursor's first row, or 0 when
            // the cursor is null or empty. A non-blank division filter together with pricing mode
            // 1 replaces the second division argument with getDefaultDivisionId. Both values are
            // passed to loadCreditDetails.
            int defaultDivision = 0;
            Cursor divisionCursor = CategoryQueries.getDivisionCursor(this);
            if (divisionCursor != null) {
                if (divisionCursor.moveToFirst()) {
                    defaultDivision = divisionCursor.getInt(divisionCursor.getColumnIndex("DivisionID"));
                }
                divisionCursor.close();
            }

            int divisionId = defaultDivision;

            if (!AppSettings.getDivisionFilter().trim().equals("") && CustomerInfo.getPricingMode() == 1) {
                divisionId = CategoryQueries.getDefaultDivisionId(this);
            }

            CreditControl creditControl = new CreditControl(this);
            creditControl.loadCreditDetails(CustomerInfo.getCustomerId(), defaultDivision, divisionId, CustomerInfo.getStatusFlag());

            // Read statically from CreditControl after loading and stored as strings; the customer
            // balance field receives the oldest invoice days.
            customer.setCreditLimit(String.valueOf(CreditControl.getCreditLimit()));
            customer.setCustomerBalance(String.valueOf(CreditControl.getOldestInvoiceDays()));

            // Refreshed only when the current status is zero or above, so a negative status such
            // as -2, which hides icons in getGroupView, is kept.
            if(customer.getGeocodeStatus() >= 0) {
                customer.setGeocodeStatus(GeoHelper.getGeocodeStatus(customer.getCustomerCode()));
            }
        } catch (Exception ex) {
            ErrorLogger.e("getCustomerRelatedDetails", ex, getClass().getSimpleName());
        }

        try {
            // Category mode 0 looks descriptions up by the primary and secondary keys with the
            // numeric category index. Any other mode looks them up by the search key with the
            // index passed as a string.
            if (AppSettings.getCategoryMode() == 0) {
                customer.setPrimaryDetail(CategoryQueries.getCategoryDescription(this, customer.getPrimaryKey(), AppSettings.getCategoryIndex1()));
                customer.setSecondaryDetail(CategoryQueries.getCategoryDescription(this, customer.getSecondaryKey(), AppSettings.getCategoryIndex2()));
            }
            else {
                customer.setPrimaryDetail(CategoryQueries.getCategoryDescriptionByCode(this, customer.getSearchKey(), String.valueOf(AppSettings.getCategoryIndex1())));
                customer.setSecondaryDetail(CategoryQueries.getCategoryDescriptionByCode(this, customer.getSearchKey(), String.valueOf(AppSettings.getCategoryIndex2())));
            }
            customer.setCreditStatus(customerInfo.getCreditStatus(customer.getCustomerCode()));
        } catch (Exception ex) {
            ErrorLogger.e("getCustomerRelatedDetails1", ex, getClass().getSimpleName());
        }

        return customer;
    }

    /**
     * The filter item opens the filter screen and returns true. Item 101 refreshes the customers
     * and then returns false, as do unknown ids. An exception is logged and returns true.
     */
    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item_filter:
                    ErrorLogger.i("CustomerSelction - onOptionsItemSelected Case 0", getClass().getSimpleName(), 3, "NAV");
                    openFilter();
                    return true;

                case 101:
                    refreshCustomers();
                    break;
                }
            return false;
        } catch (Exception ex) {
            ErrorLogger.e("onToolBarMenuItemSelected", ex, getClass().getSimpleName());
        }

        return true;
    }

    @Override
    public void prepareToolbarMenu(Menu menu) {
        try {
            // Clears the menu, then adds a single filter entry with group 1 and id 1, and sets its
            // icon.
            menu.clear();
            menu.add(1, 1, 0, R.string.TitleText_Filter);
            menu.findItem(1).setIcon(R.drawable.action_filter);
        }catch (Exception ex){
            ErrorLogger.e("prepareToolbarFooterOptionsMenu", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Request code 5 is the filter screen. On RESULT_OK the new filter list replaces
        // filterItems, is applied, and its summary is redrawn in filterLayout. Any other result
        // leaves the current filters as they are.
        if (request == 5) {
            if (result == RESULT_OK) {
                filterItems = data.getParcelableArrayListExtra(FilterHierarchy.EXTRA_HIERARCHY_FILTERS);
                applyFilters();
                FilterUtils.applyFilterSummary(this, filterLayout, filterItems);
            }
        }
    }

    /**
     * The session check runs before any layout is set, so an invalid session finishes the screen
     * with nothing built. filterItems and filterLayout are set before loadCustomers and
     * loadFilterState run, and totalCustomers is reset because loadCustomers only increments it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if(AppUtils.isSessionInvalid(this)){
            finish();
            return;
        }

        filterChanged = false;
        filterApplied = false;

        setContentView(R.layout.customer_information);

        setupToolbar(true, true, true, true, true,
                                 new int[] {101, 103},
                                 new int [] {R.id.item_filter, 102},
                                 getString(R.string.TitleText_Customer_Information));
        setupHeader();

        // Hides the info, header and title sections of the shared layout on this screen.
        findViewById(R.id.linInfo).setVisibility(View.GONE);
        findViewById(R.id.linHeader).setVisibility(View.GONE);
        findViewById(R.id.linTitle).setVisibility(View.GONE);

        listView = (ExpandableListView) findViewById(android.R.id.list);
        setupList();

        filterItems = new ArrayList<>();

        // Only one group is kept expanded at a time
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // The stored group is collapsed first, then the clicked group is expanded
                    // unless it was the one just collapsed. For example, with group 2 open, a
                    // click on 5 collapses 2, expands 5 and stores 5; clicking 5 again collapses
                    // it and stores -1. Returning true marks the click as handled, so the list
                    // does not toggle the group itself.
                    if (getExpandedGroup(CustomerInformationv2.this) != -1) {
                        getListView(CustomerInformationv2.this).collapseGroup(getExpandedGroup(CustomerInformationv2.this));
                    }

                    if (getExpandedGroup(CustomerInformationv2.this) != groupPosition) {
                        getListView(CustomerInformationv2.this).expandGroup(groupPosition);
                        setExpandedGroup(CustomerInformationv2.this, groupPosition);
                    } else {
                        setExpandedGroup(CustomerInformationv2.this, -1);
                    }

                    return true;
                }
            });

        // The transparent selector leaves the row highlight to the backgrounds that getGroupView
        // sets.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        filterLayout = (LinearLayout) findViewById(R.id.linFilterLayout);

        totalCustomers = 0;

        loadCustomers();
        disableControls();
        loadFilterState();
    }

    @Override
    public void onDestroy() {
        // The event is logged before the base class tears the screen down.
        AppUtils.logScreenEvent(this, "CustomerInformation - onDestroy");

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the empty catch ignores it.
            unregisterReceiver(filterReceiver);
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.touchSession(this);

        // Registered with a broadcast permission, so only senders holding that permission reach
        // filterReceiver. Registration happens on each resume and is paired with the unregister in
        // onPause.
        registerReceiver(filterReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
    }

    public static int getExpandedGroup(CustomerInformationv2 form) {
        return form.expandedGroup;
    }

    /**
     * Stores the group and returns the value it stored.
     */
    public static int setExpandedGroup(CustomerInformationv2 form, int group) {
        form.expandedGroup = group;
        return form.expandedGroup;
    }

    public static ExpandableListView getListView(CustomerInformationv2 form) {
        return form.listView;
    }

    /**
     * Raw list type, so callers cast elements to CustomerDetails, as getGroupView does.
     */
    public static ArrayList getCustomerList() {
        return customerList;
    }

    /**
     * Stores the given reference without copying it, so after loadCustomers this is the same list
     * object as allCustomers.
     */
    public static ArrayList setCustomerList(ArrayList list) {
        customerList = list;

        return customerList;
    }

    /**
     * Each call runs loadCustomerDetails, repeating its credit and category queries.
     */
    public static CustomerDetails getCustomerItem(CustomerInformationv2 form, int index) {
        return form.loadCustomerDetails(index);
    }
}
