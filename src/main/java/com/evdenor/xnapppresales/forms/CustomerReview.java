/*
 * Shows one customer's review data as one of five tables: sales performance targets in an
 * expandable list, invoice ageing buckets, sales history, sales periods and promotions. The
 * "MenuId" extra picks the first table and the options menu picks later ones. Each show*View
 * method sets the toolbar title, sub-header and chart visibility, sizes the header through
 * loadHeader, then calls a load* method. That method reads a CustomerDataSource cursor into the
 * shared rows list, or into salesList and salesTargetList, and attaches an adapter. currentView
 * and backToggle carry which table is on screen into toggleChart and handleBackNavigation. Closing
 * goes through proceedNext, finishing or cancelAndFinish, and proceedNext reports to
 * CustomerDashboard statics or an activity result depending on position 5 of
 * AppConfig.configFlags.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import app.adapters.ExpandableAdapterBase;
import app.adapters.ReadOnlyListAdapter;
import charts.InvoiceAgeingChart;
import charts.SalesPerformanceChart;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerDataSource;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import chartviews.ChartView;
import model.SalesTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Reads its extras through getIntent().getExtras() in onCreate, so it expects to be started with
 * an Intent that carries "MenuId", "Channel", "iqPerfect" and "isAllZeroPerfectStore".
 */
public class CustomerReview extends XnappBaseActivity {

    /**
     * Startup view index from the "MenuId" extra: 0 sales performance, 1 invoice ageing, 2 sales
     * history, 3 promotions, 4 sales period; any other value loads no table.
     */
    public int menuId;
    /**
     * Table on screen, using the same numbering as menuId; toggleChart and handleBackNavigation
     * branch on it. showSalesPerformanceView does not set it, so 0 comes from the initial value or
     * from menu item 1.
     */
    public int currentView = 0;
    /**
     * Either 0 or 1; handleBackNavigation uses it to alternate between the sales period and sales
     * history views and resets it to 0 after the second step.
     */
    public int backToggle = 0;

    /**
     * Row store shared by the flat-list views; each load method clears and refills it, and each
     * map is keyed by the column names that method hands to ReadOnlyListAdapter. It is allocated
     * in bindViews, so no load method can run before bindViews.
     */
    public ArrayList<HashMap<String, String>> rows;
    /**
     * Group-level targets: rows with no group, or whose group equals their own grouping name. They
     * are the parents of the expandable list and the bars of the sales chart.
     */
    public ArrayList<SalesTarget> salesList;
    /**
     * Child targets whose group names a different target; ReviewExpandableAdapter picks from it by
     * case-insensitive group match.
     */
    public ArrayList<SalesTarget> salesTargetList;

    public TextView iqPerfectText;
    public TextView titleText1, titleText2, titleText3;
    public LinearLayout headerLayout, bodyLayout;

    public LinearLayout salesChartLayout, invoiceChartLayout;
    public LinearLayout subHeader1Layout, subHeader2Layout, outletLayout, avgSalesLayout;

    /**
     * Flat list used by invoice ageing, sales history and promotions; those views swap it with
     * expandableListView, which only sales performance uses.
     */
    public ListView listView;
    public ExpandableListView expandableListView;

    /**
     * Built in onCreate after bindViews and before any view is loaded; every cursor on this screen
     * comes from it.
     */
    public CustomerDataSource dataRepository;
    /**
     * Order matters: the layout and action bar come before bindViews, and the data source comes
     * before the first show*View call. When position 6 of AppConfig.configFlags is '0',
     * proceedNext runs right after the view loads, so the activity finishes as soon as it is
     * built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not stop this method, so the return keeps the rest of onCreate from
        // building views on an activity that is already closing.
        if (AppUtils.shouldFinish(this)) {
            finish();
            return;
        }

        // Set layout content view
        setContentView(R.layout.customer_review_layout);

        // Set up the action bar
        initActionBar(true,true, true, false, false, new int[]{301, 113, 103, R.id.item_next}, new int[]{}, getString(R.string.LblText_SalesHistoryPeriod));

        // Initialize the controls display
        bindViews();

        // Create the data manager
        dataRepository = new CustomerDataSource(this);

        // Get the menu ID
        menuId = getIntent().getExtras().getInt("MenuId");

        // Get Channel data from Intent
        String channelSubtype = getIntent().getExtras().getString("Channel");

        // Perfect store flags from the previous screen
        boolean iqPerfectMissed = getIntent().getExtras().getBoolean("iqPerfect");
        // Only used below: with the perfect-store setting at 1 and this flag false, the default
        // icon replaces the on/off icon chosen from iqPerfectMissed.
        boolean perfectStore = getIntent().getExtras().getBoolean("isAllZeroPerfectStore");

        // Display channel sub type
        TextView tvChannelSubType = findViewById(R.id.tvChannelSubtype);
        tvChannelSubType.setText(getString(R.string.LblText_Channel_sub_type));
        // The label stays as plain text and the channel value is wrapped in bold markup, so it
        // shows as "label + bold channel".
        tvChannelSubType.append(Html.fromHtml("<b>"+channelSubtype+"</b>"));

        // Status text for the current customer code, with the IQ Perfect label handed to the data
        // source to build it.
        iqPerfectText.setText(dataRepository.getIqPerfectStatus(CustomerInfo.getCustomerCode(), getResources().getString(R.string.LblText_IQ_Perfect)));
        // The drawable goes in the right-hand slot only: perfectoff when the previous screen
        // reported a miss, perfecton otherwise.
        iqPerfectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, (iqPerfectMissed) ? R.drawable.perfectoff : R.drawable.perfecton, 0);
        // Runs after the line above, so this override wins whenever both conditions hold.
        if (AppSettings.getPerfectStoreSetting() == 1 && !perfectStore) {
            iqPerfectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfect_default, 0);
        }

        // Load View based on menu ID
        switch (menuId) {
            // Cases 1 to 4 set currentView inside their show methods; case 0 relies on currentView
            // starting at 0.
            case 0: { // Sales
                showSalesPerformanceView();
                break;
            }
            case 1: { // Invoice Ageing
                showInvoiceAgeingView();
                break;
            }
            case 2: { // Sales History
                showSalesHistoryView();
                break;
            }
            case 3: { // Promotion
                showPromotionsView();
                break;
            }
            case 4: {
                showSalesPeriodView();
                break;
            }
            default:
                break;
        }

        // Proceed next by config value
        if (AppConfig.configFlags.charAt(6) == '0')
            proceedNext();

        // Still runs when proceedNext has already called finish above, because finish() does not
        // return from onCreate.
        ErrorLogger.info("onCreate", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
    }

    /**
     * Only the back key is consumed: true is returned after finishing, and other keys return false
     * without reaching the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ErrorLogger.info("KEYCODE_BACK", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
            // In the dashboard-driven mode (position 5 of configFlags is '1'), leaving a review
            // opened from a dashboard menu entry other than 0 marks it completed in the static
            // CustomerDashboard.reviewCompleted.
            if (AppConfig.configFlags.charAt(5) == '1' && CustomerDashboard.menuId != 0)
                CustomerDashboard.reviewCompleted = true;
            this.finish();
            return true;
        } else
            return false;
    }

    @Override
    public void onDestroy() {
        // App-wide teardown hook runs before the superclass destroys the activity.
        AppUtils.onActivityDestroy(this, "CustomerReview - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.onActivityResume(this);
    }

    /**
     * Sets RESULT_CANCELED so a caller can tell this exit from proceedNext's RESULT_OK.
     */
    @Override
    public void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Finishes without setting any result and without touching CustomerDashboard state.
     */
    public void btnCustReview(View v) {
        finish();
    }

    @Override
    public void onContinueAction() {
        proceedNext();
    }

    /**
     * Two exit modes, chosen by position 5 of configFlags. With '1', the static dashboard state is
     * reset (reviewCompleted false, menuId 0) and no result is set. Otherwise the step is logged
     * and RESULT_OK is returned. Both modes finish.
     */
    public void proceedNext() {
        if (AppConfig.configFlags.charAt(5) == '1') {
            CustomerDashboard.reviewCompleted = false;
            CustomerDashboard.menuId = 0;
        } else {
            ErrorLogger.info("btnNext", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    /**
     * Flips only panel visibility; the chart views were already built by loadSalesPerformance or
     * loadInvoiceAgeing. Only views 0 and 1 have charts. For example, on invoice ageing the first
     * tap shows invoiceChartLayout with the title "Invoice Ageing Chart", and the next tap hides
     * it and restores the plain title.
     */
    public void toggleChart() {
        switch (currentView) {
            case 0: { // Sales Performance
                // Showing a chart hides the other chart panel but leaves bodyLayout as it is;
                // hiding the chart sets bodyLayout visible again.
                if (salesChartLayout.getVisibility() == View.GONE) {
                    toolbar.setTitle(getString(R.string.LblText_SalesChart));
                    salesChartLayout.setVisibility(View.VISIBLE);
                    invoiceChartLayout.setVisibility(View.GONE);
                } else {
                    salesChartLayout.setVisibility(View.GONE);
                    bodyLayout.setVisibility(View.VISIBLE);
                    toolbar.setTitle(getString(R.string.LblText_Sales));
                }

                break;
            }
            case 1: { // Invoice Ageing
                if (invoiceChartLayout.getVisibility() == View.GONE) {
                    toolbar.setTitle(getString(R.string.LblText_InvoiceAgeing) + " " + getString(R.string.LblText_Chart));
                    invoiceChartLayout.setVisibility(View.VISIBLE);
                    salesChartLayout.setVisibility(View.GONE);
                } else {
                    invoiceChartLayout.setVisibility(View.GONE);
                    bodyLayout.setVisibility(View.VISIBLE);
                    toolbar.setTitle(getString(R.string.LblText_InvoiceAgeing));
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Ids 1 to 4 come from buildOptionsMenu, while 113 (chart), 301 (back) and item_next come from
     * the action bar set up in onCreate. Unknown ids return false. An exception in any branch is
     * logged and the method still reports the item as handled.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {

        try {
            switch (menuItem.getItemId()) {
                case 1: {
                    ErrorLogger.info("onOptionsItemSelected Case 0", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
                    showSalesPerformanceView();
                    // showSalesPerformanceView leaves currentView alone, so it is set here;
                    // without it, toggleChart and back navigation would act on the previous view.
                    currentView = 0;
                    break;
                }
                case 2: { // Invoice Ageing
                    showInvoiceAgeingView();
                    break;
                }
                case 3: {
                    showSalesHistoryView();
                    break;
                }
                case 4: {
                    showPromotionsView();
                    break;
                }
                case 113: {
                    ErrorLogger.info("btnChart", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
                    toggleChart();
                    break;
                }
                case 301: {
                    handleBackNavigation();
                    break;
                }

                case R.id.item_next:
                    proceedNext();
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            ErrorLogger.error("onOptionsItemSelected2", e, this.getClass().getSimpleName());
        }

        return true;
    }

    /**
     * Clears first so repeated builds do not duplicate items. The four ids 1 to 4 with orders 0 to
     * 3 are the ones onMenuItemSelected switches on, and the icons are attached by looking the
     * items up again after adding.
     */
    @Override
    public void buildOptionsMenu(Menu menu) {
        menu.clear();

        menu.add(Menu.FIRST, 1, 0, R.string.LblText_SalesPerformance);
        menu.add(Menu.FIRST, 2, 1, R.string.LblText_InvoiceAgeing);
        menu.add(Menu.FIRST, 3, 2, R.string.LblText_SalesHistory);
        menu.add(Menu.FIRST, 4, 3, R.string.LblText_Promotions);

        menu.findItem(1).setIcon(R.drawable.action_sales_performance);
        menu.findItem(2).setIcon(R.drawable.action_aging_invoice);
        menu.findItem(3).setIcon(R.drawable.action_sales_history);
        menu.findItem(4).setIcon(R.drawable.action_promotion);
    }

    // region Class Views

    public class GroupViewHolder {
        /**
         * Cached in the row view's tag by getGroupView so a recycled group row skips the
         * findViewById calls; holds the label, target, balance and achieved columns.
         */
        public TextView colLabel;
        public TextView colCount;
        public TextView colValue;
        public TextView colPercent;
        public LinearLayout rowLayout;
    }

    /**
     * Groups are the entries of salesList and children are entries of salesTargetList whose group
     * matches the group's grouping name. Child lookups rescan salesTargetList on every call.
     */
    public class ReviewExpandableAdapter extends ExpandableAdapterBase {

        public ReviewExpandableAdapter() {
            // The group count is taken once here, so the adapter must be built after salesList is
            // filled; loadSalesPerformance builds a new adapter each time it refills the lists.
            super(getSalesList(CustomerReview.this).size(), 3);
        }

        /**
         * Returns a new list on each call, so callers may keep it. A null or empty header gives an
         * empty list. Entries in salesTargetList always have a non-empty group, because
         * loadSalesPerformance puts null or empty groups in salesList.
         */
        public final ArrayList<SalesTarget> getFilteredList(String parentHeader) {
            ArrayList<SalesTarget> filteredList = new ArrayList<>();

            if (parentHeader != null && !parentHeader.equals("")) {
                for (SalesTarget target : getSalesTargetList(CustomerReview.this)) {
                    if (target.getTargetGroup().equalsIgnoreCase(parentHeader))
                        filteredList.add(target);
                }
            } else {
                filteredList.clear();
            }

            return filteredList;
        }

        /**
         * Builds a fresh child row on every call and ignores convertView. The child is the
         * childPosition-th match for the group's grouping name. If the group has no matches the
         * row stays unfilled, and any exception is logged with whatever view was inflated
         * returned.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            View v = null;

            try {

                SalesTarget listTarget = getSalesList(CustomerReview.this).get(groupPosition);
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.dashboard_details_child_layout, null);

                if (v != null) {
                    TextView tvType = v.findViewById(R.id.tv1);
                    TextView tvTarget = v.findViewById(R.id.tv2);
                    TextView tvBalance = v.findViewById(R.id.tv3);
                    TextView tvAchieved = v.findViewById(R.id.tv4);

                    String parentHeader;
                    // The grouping name always ends up as the value of the cursor's TargetName
                    // column. In English it is stored as the target name, and otherwise
                    // loadSalesPerformance swaps the columns so the alternate name holds it.
                    if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                        parentHeader = listTarget.getTargetName();
                    else
                        parentHeader = listTarget.getTargetNameAlt();

                    ArrayList<SalesTarget> filteredList = getFilteredList(parentHeader);

                    if (filteredList.size() > 0) {
                        SalesTarget target = filteredList.get(childPosition);

                        tvType.setText(target.getTargetName());
                        tvTarget.setText(String.valueOf(Math.round(target.getTarget())));
                        tvBalance.setText(String.valueOf(Math.round(target.getBalance())));
                        // Achieved column by display indicator: 1 shows the rounded achieved
                        // amount, 2 shows Pass or Fail by percent against threshold, anything else
                        // shows the rounded percent. For example, percent 85 and threshold 80
                        // gives "Pass" under 2 and "85%" under 0.
                        tvAchieved.setText((target.getDisplayIndicator() == 1) ? String.valueOf(Math.round(target.getTargetAchieved())) : (target.getDisplayIndicator() == 2) ? (target.getPercentAchieved() >= target.getThreshold()) ? getString(R.string.LblText_Pass) : getString(R.string.LblText_Fail) : Math.round(target.getPercentAchieved()) + "%");
                    }
                }

            } catch (Exception e) {
                ErrorLogger.error("getChildView", e, ReviewExpandableAdapter.class.getSimpleName());
            }

            return v;
        }

        /**
         * Uses the same grouping-name rule as getChildView so counts and child positions agree;
         * any exception, such as a stale group position, gives 0 children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;

            try {
                SalesTarget listTarget = getSalesList(CustomerReview.this).get(groupPosition);
                String parentHeader;
                if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                    parentHeader = listTarget.getTargetName();
                else
                    parentHeader = listTarget.getTargetNameAlt();
                count = getFilteredList(parentHeader).size();
            } catch (Exception ignored) {
            }

            return count;
        }

        /**
         * Reuses convertView and its tagged holder when given one; on first creation it inflates
         * the row, hides the fifth column and its image, and applies column weights.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View v = convertView;

            try {
                GroupViewHolder holder;

                if (v == null) {
                    holder = new GroupViewHolder();

                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = li.inflate(R.layout.dashboard_details_group_layout, null);
                    holder.colLabel = v.findViewById(R.id.tv1);
                    holder.colCount = v.findViewById(R.id.tv2);
                    holder.colValue = v.findViewById(R.id.tv3);
                    holder.colPercent = v.findViewById(R.id.tv4);

                    holder.rowLayout = v.findViewById(R.id.lstRow1);

                    v.findViewById(R.id.tv5).setVisibility(View.GONE);

                    v.findViewById(R.id.imageView2).setVisibility(View.GONE);

                    // Same weights as the header built in showSalesPerformanceView, so group
                    // columns line up with the titles: a sum of 11 split 5, 2, 2 and 2.
                    float[] columnMap = new float[]{11, 5f, 2.0f, 2.0f, 2.0f};

                    holder.rowLayout.setWeightSum(columnMap[0]);

                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, columnMap[1]);
                    holder.colLabel.setLayoutParams(layoutParams1);

                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, columnMap[2]);
                    holder.colCount.setLayoutParams(layoutParams2);

                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, columnMap[3]);
                    holder.colValue.setLayoutParams(layoutParams3);

                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, columnMap[3]);
                    holder.colPercent.setLayoutParams(layoutParams4);

                    v.setTag(holder);
                } else
                    holder = (GroupViewHolder) v.getTag();

                if (holder != null) {

                    SalesTarget listTarget = getSalesList(CustomerReview.this).get(groupPosition);
                    holder.colLabel.setText(listTarget.getTargetName());

                    String parentHeader;
                    if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                        parentHeader = listTarget.getTargetName();
                    else
                        parentHeader = listTarget.getTargetNameAlt();

                    ArrayList<SalesTarget> filteredList = getFilteredList(parentHeader);

                    boolean isPerformed = true;

                    // A group with zero target and zero percent that has children is turned into a
                    // pass/fail group. It passes only when every child's percent reaches that
                    // child's threshold, so children at 90/80 and 70/80 give Fail. The indicator
                    // change stays on the salesList entry.
                    if (listTarget.getTarget() == 0 && listTarget.getPercentAchieved() == 0 && filteredList.size() > 0) {
                        // Switch the group to pass/fail display
                        listTarget.setDisplayIndicator(2.0f);

                        for (SalesTarget target : filteredList)
                            if (target.getPercentAchieved() < target.getThreshold())
                                isPerformed = false;
                    }

                    int color;
                    // Under indicator 1 the text is the achieved amount, but the colour still
                    // comes from percent against threshold: green at or above it, red below.
                    if (listTarget.getDisplayIndicator() == 1) {
                        holder.colPercent.setText(String.valueOf(Math.round(listTarget.getTargetAchieved())));

                        color = (listTarget.getPercentAchieved() >= listTarget.getThreshold())
                                ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red);
                    } else if (listTarget.getDisplayIndicator() == 2) {
                        // Repeats the zero-target test so only the groups converted above use the
                        // children's result; other indicator-2 groups compare their own percent
                        // with their threshold.
                        if (listTarget.getTarget() == 0 && listTarget.getPercentAchieved() == 0 && filteredList.size() > 0) {
                            if (isPerformed) {
                                holder.colPercent.setText(getString(R.string.LblText_Pass));
                                color = getResources().getColor(R.color.green);
                            } else {
                                holder.colPercent.setText(getString(R.string.LblText_Fail));
                                color = getResources().getColor(R.color.red);
                            }
                        } else {
                            if (listTarget.getPercentAchieved() >= listTarget.getThreshold()) {
                                holder.colPercent.setText(getString(R.string.LblText_Pass));
                                color = getResources().getColor(R.color.green);
                            } else {
                                holder.colPercent.setText(getString(R.string.LblText_Fail));
                                color = getResources().getColor(R.color.red);
                            }
                        }
                    } else {
                        holder.colPercent.setText(Math.round(listTarget.getPercentAchieved()) + "%");

                        color = (listTarget.getPercentAchieved() >= listTarget.getThreshold())
                                ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red);
                    }

                    // The chosen colour is also stored on the SalesTarget itself.
                    listTarget.setColor(color);

                    // Target and balance are shown as whole numbers; loadSalesPerformance has
                    // already rounded them when reading.
                    holder.colCount.setText(String.valueOf(Math.round(listTarget.getTarget())));
                    holder.colValue.setText(String.valueOf(Math.round(listTarget.getBalance())));
                }
            } catch (Exception e) {
                ErrorLogger.error("getGroupView", e, ReviewExpandableAdapter.class.getSimpleName());
            }
            return v;
        }
    }

    // endregion

    // region Helpers

    public final void bindViews() {
        // Caches every view this screen uses and allocates rows, so it must run before any show or
        // load method. A failure is only logged, which leaves later fields null. The toolbar title
        // set here is replaced by whichever view loads next.
        try {
            iqPerfectText = findViewById(R.id.tvIQPerfect);

            titleText1 = findViewById(R.id.lstTitleText1);
            titleText2 = findViewById(R.id.lstTitleText2);
            titleText3 = findViewById(R.id.lstTitleText3);

            headerLayout = findViewById(R.id.lstTitle);

            listView = findViewById(R.id.listView_CustomerReview);
            expandableListView = findViewById(R.id.listView_CustomerReviewExpandable);

            bodyLayout = findViewById(R.id.linBodyReview);

            salesChartLayout = findViewById(R.id.liSalesPerfChart);
            invoiceChartLayout = findViewById(R.id.liInvoiceAgeingChart);

            subHeader1Layout = findViewById(R.id.linSubHeader1);
            subHeader2Layout = findViewById(R.id.linSubHeader2);
            outletLayout = findViewById(R.id.linsubOutlet);
            avgSalesLayout = findViewById(R.id.linsubAvgSales);

            // List Data Container
            rows = new ArrayList<>();

            toolbar.setTitle(getString(R.string.LblText_Profile));

            // Client-dependent layout: the CLIENT_WITHOUT_INFO client loses the linInfo3 block,
            // and any client code without "UL" in it loses the IQ Perfect text and its divider.
            if (AppSettings.getClientCode().equals(AppConstants.CLIENT_WITHOUT_INFO))
                findViewById(R.id.linInfo3).setVisibility(View.GONE);

            if (!AppSettings.getClientCode().contains("UL")) {
                iqPerfectText.setVisibility(View.GONE);
                findViewById(R.id.llLine).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            ErrorLogger.error("initialize", e, this.getClass().getSimpleName());
        }
    }

    /**
     * columnMap[0] is the header's weight sum and later entries are per-column weights. Two header
     * values hide the third column; a five-entry map shows a fourth column from headerValues[3].
     * So {8,3,2,3} with three titles gives three columns, and {11,5,2,2,2} with four titles gives
     * four.
     */
    public final void loadHeader(float[] columnMap, String[] headerValues) {
        try {
            TextView titleText4 = findViewById(R.id.lstTitleText4);

            ImageView imageView2 = findViewById(R.id.imageView3);

            // Header Initiate
            bodyLayout.setVisibility(View.VISIBLE);

            headerLayout.setWeightSum(columnMap[0]);

            titleText1.setText(headerValues[0]);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, columnMap[1]);
            titleText1.setLayoutParams(layoutParams1);

            titleText2.setText(headerValues[1]);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, columnMap[2]);
            titleText2.setLayoutParams(layoutParams2);

            // With two titles columnMap[3] is never read, which is why the two-column views can
            // pass a three-entry map such as {2,1,1}.
            if (headerValues.length == 2) {
                titleText3.setVisibility(View.GONE);
                findViewById(R.id.imageView2).setVisibility(View.GONE);
            } else {
                titleText3.setVisibility(View.VISIBLE);
                findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
                titleText3.setText(headerValues[2]);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, columnMap[3]);
                titleText3.setLayoutParams(layoutParams3);
            }

            // The fourth column's visibility follows the map length rather than the title count,
            // so a five-entry map needs four titles.
            if (columnMap.length == 5) {
                titleText4.setText(headerValues[3]);

                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, columnMap[4]);
                titleText4.setLayoutParams(layoutParams4);
                imageView2.setVisibility(View.VISIBLE);
                titleText4.setVisibility(View.VISIBLE);
            } else {
                imageView2.setVisibility(View.GONE);
                titleText4.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            ErrorLogger.error("loadHeader", e, this.getClass().getSimpleName());
        }
    }

    // endregion

    // region Views
    public final void showSalesPeriodView() {
        // Sales period view: hides the chart item, leaves list visibility and the back item as
        // they are, and shows both sub-headers and the average-sales block.
        menuBar.getMenu().findItem(113).setVisible(false);

        salesChartLayout.setVisibility(View.GONE);
        invoiceChartLayout.setVisibility(View.GONE);

        subHeader1Layout.setVisibility(View.VISIBLE);
        subHeader2Layout.setVisibility(View.VISIBLE);
        avgSalesLayout.setVisibility(View.VISIBLE);

        // The outlet-target row is shown only for the CLIENT_WITH_OUTLET_TARGET client; its value
        // is filled further down under the same test.
        if(AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_WITH_OUTLET_TARGET))
            outletLayout.setVisibility(View.VISIBLE);

        toolbar.setTitle(getString(R.string.LblText_SalesHistoryPeriod));

        float[] columnMap;
        String[] headerValues;

        // Uses the same avg-per-bill setting as loadSalesPeriods, so the four header titles line
        // up with the four data columns, or two with two.
        if(AppSettings.getAvgPerBillSetting() == 1) {
            columnMap = new float[]{8, 2f, 2f, 2f, 2f};
            headerValues = new String[]{getString(R.string.LblText_Period), getString(R.string.LblText_Sales), getString(R.string.LblText_NoOfBills)
                              , getString(R.string.LblText_AvgPerBill)};
        }
        else{
            columnMap = new float[]{2, 1, 1 };
            headerValues = new String[]{getString(R.string.LblText_Period), getString(R.string.LblText_Sales)};
        }

        // Header Initiate
        loadHeader(columnMap, headerValues);
        // currentView is set after loading, so while loadSalesPeriods runs it still holds the
        // previous view.
        loadSalesPeriods();
        currentView = 4;
        ((TextView) findViewById(R.id.txtAvgSales)).setText(" : " + AppUtils.formatAmount(CustomerTaxInfo.getAvgSales()));

        if(AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_WITH_OUTLET_TARGET))
            ((TextView) findViewById(R.id.txtOutletTarget)).setText(" : " + AppUtils.formatAmount(dataRepository.getOutletTarget(CustomerInfo.getCustomerCode())));

        ((TextView) findViewById(R.id.txtMTDSalesVal)).setText(" : " + AppUtils.formatAmount(CustomerTaxInfo.getMtdSales()));

    }

    /**
     * Makes the chart and back items visible and swaps in the expandable list. It leaves
     * currentView unchanged, which onMenuItemSelected covers for item 1.
     */
    public final void showSalesPerformanceView() {
        menuBar.getMenu().findItem(113).setVisible(true);
        menuBar.getMenu().findItem(301).setVisible(true);
        subHeader1Layout.setVisibility(View.GONE);
        subHeader2Layout.setVisibility(View.GONE);

        salesChartLayout.setVisibility(View.GONE);
        invoiceChartLayout.setVisibility(View.GONE);

        expandableListView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        toolbar.setTitle(getString(R.string.LblText_SalesPerformance));

        float[] columnMap = new float[]{ 11, 5f, 2.0f, 2.0f, 2.0f };
        String[] headerValues = new String[]{getString(R.string.LblText_Type),
                getString(R.string.LblText_Target),
                getString(R.string.LblText_Bal), getString(R.string.LblText_AchPerc)};

        // Header Initiate
        loadHeader(columnMap, headerValues);
        loadSalesPerformance();
    }

    /**
     * Rebuilds both target lists from the cursor. Each row is rounded to whole numbers, then goes
     * to salesList when its group is empty or equals its grouping name, and to salesTargetList
     * otherwise. A new adapter and chart are then built from the result.
     */
    public final void loadSalesPerformance() {
        try {

            rows.clear();

            salesList = new ArrayList<>();
            salesTargetList = new ArrayList<>();

            Cursor cursor = dataRepository.getSalesPerformance(CustomerInfo.getCustomerCode());
            // colIsGroup holds the column read into the alternate name; outside English the two
            // columns are swapped, so the displayed name comes from TargetNameA.
            String colTargetName = "TargetName", colIsGroup = "TargetNameA";

            if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                colTargetName = "TargetNameA";
                colIsGroup = "TargetName";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {
                        SalesTarget target = new SalesTarget();

                        target.setTargetName(cursor.getString(cursor.getColumnIndex(colTargetName)));
                        target.setTargetNameAlt(cursor.getString(cursor.getColumnIndex(colIsGroup)));
                        // Math.round on a float returns an int, so every numeric field is stored
                        // without fractions; 84.6 percent becomes 85.
                        target.setTargetAchieved(Math.round(cursor.getFloat(cursor.getColumnIndex("TargetAchieved"))));
                        target.setPercentAchieved(Math.round(cursor.getFloat(cursor.getColumnIndex("PercentageAchievedMonth"))));
                        target.setDisplayIndicator(cursor.getInt(cursor.getColumnIndex("DisplayIndicator")));
                        target.setTargetGroup(cursor.getString(cursor.getColumnIndex("TargetGroup")));
                        target.setThreshold(Math.round(cursor.getFloat(cursor.getColumnIndex("Threshold1"))));
                        target.setBalance(Math.round(cursor.getFloat(cursor.getColumnIndex("Balance"))));
                        target.setTarget(Math.round(cursor.getFloat(cursor.getColumnIndex("Target"))));

                        String header = target.getTargetName();
                        if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                            header = target.getTargetNameAlt();

                        // For example, a row grouped "" or grouped under its own name is a parent,
                        // while a row grouped "Volume" becomes a child of the parent whose
                        // grouping name is "Volume".
                        if (target.getTargetGroup() == null || target.getTargetGroup().equals("") || target.getTargetGroup().equalsIgnoreCase(header))
                            salesList.add(target);
                        else
                            salesTargetList.add(target);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            ReviewExpandableAdapter adapter = new ReviewExpandableAdapter();
            expandableListView.setAdapter(adapter);
            // Only group-level targets become chart bars; children appear only in the expandable
            // list.
            showSalesPerformanceChart(salesList);

        } catch (Exception e) {
            ErrorLogger.error("loadSalesPerformance", e,this.getClass().getSimpleName());
        }
    }

    /**
     * Called with salesList even though the parameter is named salesTargetList. It fills parallel
     * arrays of names, targets and achieved amounts and tops the y-axis at the larger of the two
     * maxima. An empty list leaves the chart panel untouched.
     */
    public final void showSalesPerformanceChart(ArrayList<SalesTarget> salesTargetList) {
        try {
            int totalItems = salesTargetList.size();

            double[] targetValue = new double[totalItems];
            double[] achievedValue = new double[totalItems];
            String[] targetTitles = new String[totalItems];

            // The x range is fixed at 0.5 to 7.5 whatever the bar count; the y default of 600000
            // is always overwritten when there is at least one target.
            double[] xAxisMapping = new double[] { 0.5, 7.5 };
            double[] yAxisMapping = new double[] { 1, 600000 };

            ArrayList<Double> targetValues = new ArrayList<>();
            ArrayList<Double> achievedValues = new ArrayList<>();

            double targetMaxValue, achievedMaxValue;

            if (totalItems > 0) {
                try {
                    for (int i = 0; i < totalItems; i++) {
                        targetTitles[i] = salesTargetList.get(i).getTargetName();

                        targetValue[i] = salesTargetList.get(i).getTarget();
                        targetValues.add(targetValue[i]);

                        achievedValue[i] = salesTargetList.get(i).getTargetAchieved();
                        achievedValues.add(achievedValue[i]);
                    }
                } catch (Exception ignored) {

                }

                targetMaxValue = Collections.max(targetValues);
                achievedMaxValue = Collections.max(achievedValues);

                // For example, targets {100, 250} and achieved {120, 90} give a y-axis top of 250.
                yAxisMapping[1] = (targetMaxValue > achievedMaxValue) ? targetMaxValue : achievedMaxValue;

                // To get chart
                SalesPerformanceChart chart = new SalesPerformanceChart(targetValue, achievedValue, Color.RED, Color.BLUE, "", "", "", xAxisMapping, yAxisMapping, getString(R.string.LblText_Target), getString(R.string.LblText_Achieved), targetTitles);

                ChartView graphicalView = chart.createView(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Removing old views first keeps only the latest chart in the panel when the data
                // is reloaded.
                salesChartLayout.removeAllViews();
                salesChartLayout.addView(graphicalView, params);
            }
        } catch (Exception e) {
            ErrorLogger.error("loadSalesPerformanceChart", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Static accessors for the inner adapter; they return the live lists, so a reload is seen by
     * the next adapter call.
     */
    public static ArrayList<SalesTarget> getSalesList(CustomerReview review) {
        return review.salesList;
    }

    public static ArrayList<SalesTarget> getSalesTargetList(CustomerReview review) {
        return review.salesTargetList;
    }

    /**
     * Invoice ageing view: shows the chart item, hides the back item and uses the flat list, with
     * three header columns weighted 3, 2 and 3 out of 8.
     */
    public final void showInvoiceAgeingView() {
        menuBar.getMenu().findItem(113).setVisible(true);
        menuBar.getMenu().findItem(301).setVisible(false);
        subHeader1Layout.setVisibility(View.GONE);
        subHeader2Layout.setVisibility(View.GONE);

        salesChartLayout.setVisibility(View.GONE);
        invoiceChartLayout.setVisibility(View.GONE);

        ErrorLogger.info("onOptionsItemSelected Case 1", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
        expandableListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        toolbar.setTitle(getString(R.string.LblText_InvoiceAgeing));

        float[] columnMap = new float[]{8, 3f, 2f, 3f };
        String[] headerValues = new String[]{getString(R.string.LblText_Ageing), getString(R.string.LblText_Docs)
                , getString(R.string.LblText_Values)};

        // Header Initiate
        loadHeader(columnMap, headerValues);
        loadInvoiceAgeing();
        currentView = 1;
    }

    /**
     * Sales history view: hides the chart item, shows the back item and both sub-headers, and
     * refreshes the average and month-to-date sales figures after loading.
     */
    public final void showSalesHistoryView() {
        menuBar.getMenu().findItem(113).setVisible(false);
        menuBar.getMenu().findItem(301).setVisible(true);

        salesChartLayout.setVisibility(View.GONE);
        invoiceChartLayout.setVisibility(View.GONE);

        ErrorLogger.info("onOptionsItemSelected Case 2", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
        expandableListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        subHeader1Layout.setVisibility(View.VISIBLE);
        subHeader2Layout.setVisibility(View.VISIBLE);

        toolbar.setTitle(getString(R.string.LblText_SalesHistory));

        float[] columnMap = new float[]{2, 1, 1 };
        String[] headerValues = new String[]{getString(R.string.LblText_VisitingDate), getString(R.string.LblText_OrderValue)};

        // Header Initiate
        loadHeader(columnMap, headerValues);
        loadSalesHistory();
        currentView = 2;

        ((TextView) findViewById(R.id.txtAvgSales)).setText(" : " + AppUtils.formatAmount(CustomerTaxInfo.getAvgSales()));
        ((TextView) findViewById(R.id.txtMTDSalesVal)).setText(" : " + AppUtils.formatAmount(CustomerTaxInfo.getMtdSales()));
    }

    /**
     * Promotions view: hides both chart and back items and the sub-headers, with code and
     * description columns.
     */
    public final void showPromotionsView() {
        menuBar.getMenu().findItem(113).setVisible(false);
        menuBar.getMenu().findItem(301).setVisible(false);
        subHeader1Layout.setVisibility(View.GONE);
        subHeader2Layout.setVisibility(View.GONE);

        salesChartLayout.setVisibility(View.GONE);
        invoiceChartLayout.setVisibility(View.GONE);

        ErrorLogger.info("onOptionsItemSelected Case 3", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
        expandableListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        toolbar.setTitle(getString(R.string.LblText_Promotions));

        float[] columnMap = new float[]{2, 1, 1 };
        String[] headerValues = new String[]{getString(R.string.LblText_PromoCode), getString(R.string.LblText_PromoDesc)};

        // Header Initiate
        loadHeader(columnMap, headerValues);
        loadPromotions();
        currentView = 3;
    }

    /**
     * Buckets pending invoices by age. Each invoice's due days fall into a slab starting at the
     * configured ageing start and stepping by the interval up to the maximum; anything beyond the
     * maximum goes into one upper bucket. Counts and balance sums are kept as strings in lists of
     * single-key maps keyed by slab start. One row per slab plus an upper row then fills rows for
     * the list and the pie chart.
     */
    public final void loadInvoiceAgeing() {
        try {

            rows.clear();

            float[] columnMap = new float[]{8, 3, 2f, 3f};
            String[] columnNames = new String[]{"type", "count", "value"};

            HashMap<String, String> rowData;

            AppSettings.getAgeingStart();
            int interval = AppSettings.getAgeingInterval();
            int maxInterval = AppSettings.getAgeingMax();
            double balanceAmount;

            Cursor cursor = dataRepository.getPendingInvoices(CustomerInfo.getCustomerCode());
            // count tracks the slab's end as count * interval; countUpper and sumUpper total
            // invoices older than the maximum.
            int slabStart = 1, upperMaxInvoiceDueDays = 1, count = 1, countUpper = 0; // For Interval
            double sumUpper = 0;
            ArrayList<HashMap<String, String>> cursorValueCount = new ArrayList<>();
            ArrayList<HashMap<String, String>> cursorValueSum = new ArrayList<>();
            cursorValueSum.clear();
            HashMap<String, String> hashMapValue = new HashMap<>();
            HashMap<String, String> hashMapSum = new HashMap<>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        String pendingBillDate = cursor.getString(cursor.getColumnIndex("InvoiceDate"));
                        balanceAmount = cursor.getDouble(cursor.getColumnIndex("BalanceAmount"));
                        count = 1;

                        // Math.abs drops the sign of the day difference and the int cast drops any
                        // fraction.
                        int dueDays = (int) Math.abs(AppUtils.getDaysFromToday(pendingBillDate));

                        for (int i = AppSettings.getAgeingStart(); i < maxInterval; i += interval) {
                            hashMapValue = new HashMap<>();
                            hashMapSum = new HashMap<>();

                            // A row joins the slab that starts at i when its due days are above i
                            // (or equal to it for the first slab) and at most count * interval;
                            // count restarts at 1 for every invoice and rises by one per slab. For
                            // example, with start 0, interval 10 and max 30 the slabs start at 0,
                            // 10 and 20 and end at 10, 20 and 30.
                            if ((i == AppSettings.getAgeingStart() ? dueDays >= i : dueDays > i) && dueDays <= (count * interval)) {
                                try {
                                    slabStart = i;

                                    // The first hit seeds each list with a zero entry for its slab
                                    // so the search below finds it and adds this invoice; for
                                    // example, the first invoice in slab 10 stores count "1" and
                                    // its balance.
                                    if (cursorValueCount.size() == 0) {
                                        hashMapValue.put(String.valueOf(slabStart), String.valueOf(0));
                                        cursorValueCount.add(hashMapValue);
                                    }

                                    if (cursorValueSum.size() == 0) {
                                        hashMapSum.put(String.valueOf(slabStart), String.valueOf(0));
                                        cursorValueSum.add(hashMapSum);
                                    }

                                    boolean rowAdded = true;
                                    // A matching slab's entry is replaced by a map holding only
                                    // the updated count, such as "1" becoming "2"; a slab not yet
                                    // present is appended with count 1 below.
                                    for (int j = 0; j < cursorValueCount.size(); j++) {
                                        HashMap<String, String> mapData = cursorValueCount.get(j);
                                        if (mapData.containsKey(String.valueOf(slabStart))) {
                                            hashMapValue.put(String.valueOf(slabStart), String.valueOf(Integer.valueOf(cursorValueCount.get(j).get(String.valueOf(slabStart))) + 1));
                                            cursorValueCount.set(j, hashMapValue);
                                            rowAdded = false;
                                            break;
                                        }
                                    }

                                    boolean sumAdded = true;
                                    for (int j = 0; j < cursorValueSum.size(); j++) {
                                        HashMap<String, String> mapData = cursorValueSum.get(j);
                                        if (mapData.containsKey(String.valueOf(slabStart))) {
                                            // Sums are parsed back from their string form, so a
                                            // balance of 150.5 added to "100.0" stores "250.5".
                                            hashMapSum.put(String.valueOf(slabStart), String.valueOf(Double.valueOf(cursorValueSum.get(j).get(String.valueOf(slabStart))) + balanceAmount));
                                            cursorValueSum.set(j, hashMapSum);
                                            sumAdded = false;
                                            break;
                                        }
                                    }

                                    if (rowAdded) {
                                        hashMapValue.put(String.valueOf(slabStart), String.valueOf(1));
                                        cursorValueCount.add(hashMapValue);
                                    }

                                    if (sumAdded) {
                                        hashMapSum.put(String.valueOf(slabStart), String.valueOf(balanceAmount));
                                        cursorValueSum.add(hashMapSum);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.error("loadCollectionData", e, this.getClass().getSimpleName());
                                    // A failed slab does not advance the slab counter
                                    continue;
                                }
                            }
                            count++;
                        }

                        // Invoices exactly at the maximum stay in the last slab; only strictly
                        // older ones reach the upper bucket. With maximum 30, 30 days goes to slab
                        // 20 and 35 days goes to the upper bucket.
                        if (dueDays > maxInterval) {
                            sumUpper += balanceAmount;
                            countUpper += 1;
                        }
                    } while (cursor.moveToNext());

                    // The upper totals are stored under maxInterval + interval, 40 for maximum 30
                    // and interval 10, a key that no slab start below the maximum uses. This only
                    // happens when the cursor returned at least one row.
                    upperMaxInvoiceDueDays = maxInterval + interval;
                    hashMapValue.put(String.valueOf(upperMaxInvoiceDueDays), String.valueOf(countUpper));
                    hashMapSum.put(String.valueOf(upperMaxInvoiceDueDays), String.valueOf(sumUpper));
                    cursorValueCount.add(hashMapValue);
                    cursorValueSum.add(hashMapSum);
                }
                cursor.close();
            }

            HashMap<String, String> hashMapValueChart = new HashMap<>();
            HashMap<String, String> hashMapSumChart = new HashMap<>();

            // Labels start each later slab one past its start so ranges do not overlap: start 0,
            // interval 10 and maximum 30 give "0 - 10", "11 - 20" and "21 - 30".
            for (int index = AppSettings.getAgeingStart(); index < maxInterval; index = index + interval) {
                String slabRange = ((index == AppSettings.getAgeingStart() ? 0 : 1) + index) + " - " + (index + interval);

                rowData = new HashMap<>();
                rowData.put(columnNames[0], slabRange);

                String countData = "0";
                // Scans every slab entry for this slab's key, writing "0" for each non-match until
                // it finds one. With no invoices at all the lists are empty and the row only gets
                // its label.
                for (int i = 0; i < cursorValueCount.size(); i++) {
                    if (cursorValueCount.get(i).containsKey(String.valueOf(index))) {
                        countData = String.valueOf(cursorValueCount.get(i).get(String.valueOf(index)));
                        rowData.put(columnNames[1], countData);
                        hashMapValueChart.put(String.valueOf(i), slabRange);
                        break;
                    } else
                        rowData.put(columnNames[1], "0");
                }

                for (int j = 0; j < cursorValueSum.size(); j++) {
                    if (cursorValueSum.get(j).containsKey(String.valueOf(index))) {
                        String sumData = String.valueOf(cursorValueSum.get(j).get(String.valueOf(index)));
                        // Sums are rounded to two places and then formatted as amounts, so the
                        // list shows display strings, not raw numbers.
                        rowData.put(columnNames[2], AppUtils.formatAmount(AppUtils.round(Double.parseDouble(sumData), 2)));
                        hashMapSumChart.put(String.valueOf(j), AppUtils.formatAmount(AppUtils.round(Double.parseDouble(sumData), 2)));
                        break;
                    } else
                        rowData.put(columnNames[2], countData);
                }
                rows.add(rowData);
            }

            // The upper row is always appended last, even when it is empty, so rows always has at
            // least one entry.
            HashMap<String, String> upperRow = new HashMap<>();
            // The upper row uses the same lookup, under key maxInterval + interval and with the
            // label "maximum+", such as "30+".
            String countData = "0";
            String upperRange = maxInterval + "+";
            upperRow.put(columnNames[0], upperRange);

            for (int i = 0; i < cursorValueCount.size(); i++) {

                if (cursorValueCount.get(i).containsKey(String.valueOf(maxInterval + interval))) {
                    countData = String.valueOf(cursorValueCount.get(i).get(String.valueOf(maxInterval + interval)));
                    upperRow.put(columnNames[1], countData);
                    hashMapValueChart.put(String.valueOf(i), upperRange);
                    break;
                } else
                    upperRow.put(columnNames[1], "0");
            }

            for (int j = 0; j < cursorValueSum.size(); j++) {
                if (cursorValueSum.get(j).containsKey(String.valueOf(maxInterval + interval))) {
                    String sumData = String.valueOf(cursorValueSum.get(j).get(String.valueOf(maxInterval + interval)));
                    upperRow.put(columnNames[2], AppUtils.formatAmount(AppUtils.round(Double.parseDouble(sumData), 2)));
                    hashMapSumChart.put(String.valueOf(j), AppUtils.formatAmount(AppUtils.round(Double.parseDouble(sumData), 2)));
                    break;
                } else
                    upperRow.put(columnNames[2], countData);
            }

            rows.add(upperRow);

            ReadOnlyListAdapter listAdapter = new ReadOnlyListAdapter(
                    this, R.layout.common_listview_readonly, columnNames, rows,
                    columnMap, 3, -1);
            listView.setAdapter(listAdapter);
            // The chart reads the same rows, so it always has one slice per list row, upper row
            // last.
            loadInvoiceAgeingChart(rows);

        } catch (Exception e) {
            ErrorLogger.error("loadInvoiceAgeing", e, this.getClass().getSimpleName());
        }
    }

    public final void loadInvoiceAgeingChart(ArrayList<HashMap<String, String>> remainingRows) {
        try {

            String[] columns = new String[]{"value"};
            // Every row is a bucket, the "+" upper row the last of them, as in the list beside it.
            double[] arrProduct = new double[remainingRows.size()];
            int[] arrColor = new int[]{Color.CYAN, Color.GRAY, Color.MAGENTA, Color.GREEN};
            String[] chartLabel = new String[]{getString(R.string.LblText_0_10), getString(R.string.LblText_11_20), getString(R.string.LblText_21_30), getString(R.string.LblText_30plus)};

            for (int i = 0; i < arrProduct.length; i++)
                arrProduct[i] = AppUtils.toDouble(remainingRows.get(i).get(columns[0]));

            if (arrProduct.length > 0) {
                // To get chart
                InvoiceAgeingChart chart = new InvoiceAgeingChart(arrProduct, arrColor, chartLabel);

                ChartView graphicalView = chart.createView(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                invoiceChartLayout.removeAllViews();
                invoiceChartLayout.addView(graphicalView, params);
                // Repaint after attaching so the new chart draws with its final layout size.
                graphicalView.repaint();
            }
        } catch (Exception e) {
            ErrorLogger.error("loadInvoiceAgeingChart", e, this.getClass().getSimpleName());
        }
    }

    /**
     * One row per sales record: the date is reformatted with the currency settings' date format,
     * and the order value is shown exactly as the cursor's string.
     */
    public final void loadSalesHistory() {
        try {
            rows.clear();

            float[] columnMap = new float[]{2, 1f, 1f};
            String[] columnNames = new String[]{"visitingDate", "orderValue"};

            Cursor cursor = dataRepository.getSalesHistory();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> rowData = new HashMap<>();

                        String dateValue = cursor.getString(cursor.getColumnIndex("SalesDate"));
                        String orderValue = cursor.getString(cursor.getColumnIndex("TotalOrderValue"));

                        dateValue = AppUtils.formatDate(dateValue, CurrencySettings.getDateFormat());

                        rowData.put(columnNames[0], dateValue);
                        rowData.put(columnNames[1], orderValue);
                        rows.add(rowData);

                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            ReadOnlyListAdapter listAdapter = new ReadOnlyListAdapter(
                    this, R.layout.common_listview_readonly, columnNames, rows,
                    columnMap, 2, -1);
            listView.setAdapter(listAdapter);

        } catch (Exception e) {
            ErrorLogger.error("loadSalesHistory", e, this.getClass().getSimpleName());
        }
    }

    /**
     * One row per sales period, named by language like the performance targets. With the
     * avg-per-bill setting at 1, each row also gets a bill count, an average per bill and an
     * "AvgValue" flag outside the displayed columns.
     */
    public final void loadSalesPeriods() {
        try {

            rows.clear();

            float[] columnMap;
            String[] columnNames;

            if(AppSettings.getAvgPerBillSetting() == 1) {
                columnMap = new float[]{8, 2f, 2f, 2f ,2f};
                columnNames = new String[]{"Period", "Sales", "NoOfBills","AvgPerBill"};
            }
            else {
                columnMap = new float[]{2, 1, 1};
                columnNames = new String[]{"Period", "Sales"};
            }

            Cursor cursor = dataRepository.getSalesPeriods();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> rowData = new HashMap<>();
                        String title = (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) ?
                                cursor.getString(cursor.getColumnIndex("TargetName")) : cursor.getString(cursor.getColumnIndex("TargetNameA"));

                        double sales = cursor.getDouble(cursor.getColumnIndex("TargetAchieved"));

                        rowData.put(columnNames[0], title);
                        rowData.put(columnNames[1], AppUtils.formatDecimal(sales, CurrencySettings.getDecimalPlaces()));

                        // Bills count and average per bill
                        if(AppSettings.getAvgPerBillSetting() == 1) {
                            double salesTarget = cursor.getDouble(cursor.getColumnIndex("SalesTarget"));
                            double threshold = cursor.getDouble(cursor.getColumnIndex("Threshold"));
                            int billCount = cursor.getInt(cursor.getColumnIndex("NoOfDocuments"));

                            // For example, sales of 900 over 3 bills gives an average of 300.
                            double averagePerBill = sales / billCount;
                            String isAvg = "false";

                            // The flag is "true" only with a non-zero target and an achieved
                            // percent at or above the threshold: sales 900, target 1000 and
                            // threshold 85 give 90 percent, so "true".
                            if (salesTarget != 0 && !(sales / salesTarget * 100 < threshold))
                                isAvg = "true";

                            rowData.put(columnNames[2], String.valueOf(billCount));
                            rowData.put(columnNames[3], AppUtils.formatDecimal(averagePerBill, CurrencySettings.getDecimalPlaces()));

                            rowData.put("AvgValue",isAvg);
                        }
                        rows.add(rowData);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            ReadOnlyListAdapter listAdapter = new ReadOnlyListAdapter(
                    this, R.layout.common_listview_readonly, columnNames, rows,
                    columnMap, columnNames.length, -1);
            listView.setAdapter(listAdapter);

        } catch (Exception e) {
            ErrorLogger.error("loadSalesHistory", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Lists promotions from the data source; a promotion with a quota only appears when
     * CategoryQueries reports quota left for its plan number, maximum, achieved amount and unit.
     */
    public final void loadPromotions() {
        try {
            rows.clear();

            float[] columnMap = new float[]{2, 1, 1};
            String[] columnNames = new String[]{"code", "desc"};

            Cursor cursor = dataRepository.getPromotions((byte) 1);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> rowData = new HashMap<>();

                        String promoCode = cursor.getString(cursor.getColumnIndex("PromotionCode"));
                        String promoDesc = cursor.getString(cursor.getColumnIndex("PromotionDescription"));
                        int allowPromotionQuota = cursor.getInt(cursor.getColumnIndex("AllowPromotionQuota"));
                        int planNum = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));
                        double maxQuota = cursor.getDouble(cursor.getColumnIndex("PromotionQuota"));
                        String uom = cursor.getString(cursor.getColumnIndex("PromotionQuotaCode"));
                        double achievedQuota = cursor.getDouble(cursor.getColumnIndex("PromotionAchieved"));

                        rowData.put(columnNames[0], promoCode);
                        rowData.put(columnNames[1], promoDesc);

                        // Promotions with a quota are added only when the quota check passes
                        if (allowPromotionQuota != 0) {
                            if (CategoryQueries.isPromotionQuotaAvailable(CustomerReview.this, planNum, maxQuota, achievedQuota, uom))
                                rows.add(rowData);
                        } else {
                            rows.add(rowData);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            ReadOnlyListAdapter listAdapter = new ReadOnlyListAdapter(this, R.layout.common_listview_readonly, columnNames, rows, columnMap, 2, -1);
            listView.setAdapter(listAdapter);

        } catch (Exception e) {
            ErrorLogger.error("loadSalesPromotions", e, this.getClass().getSimpleName());
        }
    }

    // endregion
    public void handleBackNavigation() {
        // Two modes, set by position 5 of configFlags. With '1': a dashboard menu of 0 finishes,
        // view 0 finishes and resets the dashboard menu, otherwise the history and period views
        // alternate. Without it: view 0 finishes, otherwise period and history alternate. For
        // example, from invoice ageing one back goes to period (backToggle 1), the next goes to
        // history and resets backToggle to 0.
        if (AppConfig.configFlags.charAt(5) == '1') {
            if(CustomerDashboard.menuId == 0) {
                finish();
                return;
            } else if(currentView == 0) {
                finish();
                CustomerDashboard.menuId = 0;
                return;
            } else if(backToggle == 0) {
                showSalesHistoryView();
                // showSalesHistoryView does not touch the outlet row, so a row left visible by an
                // earlier period view is hidden here.
                if(AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_WITH_OUTLET_TARGET))
                    outletLayout.setVisibility(View.GONE);
                backToggle = 1;
                return;
            } else {
                showSalesPeriodView();
            }
        } else {
            if (currentView == 0) {
                finish();
                return;
            }
            if(backToggle == 0) {
                showSalesPeriodView();
                backToggle = 1;
                return;
            } else {
                showSalesHistoryView();
            }
        }

        // Reached only after the second view of the pair is shown, so the next back press starts
        // the pair again.
        backToggle = 0;
    }
}
