/*
 * Shows a route review screen in one of two modes chosen by the launching intent: collection, with
 * an ageing table, a linearity table and charts, or a list of route messages. onCreate binds views
 * in initViews, creates the QuotaQuery that every loader reads cursors from, then runs the loaders
 * for that mode; the toolbar handler reruns them when the view changes. Loaders only append to the
 * shared lists collectionRows and routeRows, so each switch clears both first. currentView gates
 * the chart toggle, linearityShown tracks the ageing/linearity swap, and leaving finishes the
 * activity with one of three result codes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evdenor.xnappsales.ulth.R;

import adapters.ExtendListAdapter;
import app.adapters.ReadOnlyListAdapter;
import chartviews.ChartView;
import charts.BarChartBuilder;
import charts.LineChartBuilder;
import app.data.AppSettings;
import app.data.QuotaQuery;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class RouteReview extends XnappBaseActivity {

    /**
     * List views for the ageing table, the linearity table and the message list, all bound in
     * initViews.
     */
    public ListView ageingListView, linrtyListView, messagesListView;
    /**
     * Total overdue and days remaining figures, filled by loadTotals in collection mode or hidden
     * by hideTotals in messages mode.
     */
    public TextView totalOverdueText, daysRemainingText;
    /**
     * Created in onCreate after initViews; the three loaders read their cursors from it, so it
     * must exist before any of them runs.
     */
    public QuotaQuery routeData;

    /**
     * 0 for the dashboard, 1 for collection and 2 for messages; toggleRouteChart switches the
     * chart only when this is 1.
     */
    public int currentView = 0;
    /**
     * Read from the ROUTEREVIEW_TYPE extra; 1 opens the collection view and any other value opens
     * the messages view.
     */
    public int routeReviewType;

    /**
     * Row lists handed to the list adapters. collectionRows holds the ageing rows in collection
     * view and the message rows in messages view; routeRows holds the four linearity rows. Loaders
     * only append, so callers clear both lists first.
     */
    public ArrayList<HashMap<String, String>> routeRows, collectionRows;

    /**
     * Top-level bodies switched by the view handlers; chartFooterLayout is hidden while the
     * collection chart is shown.
     */
    public LinearLayout salesBody, collectionBody, messagesBody, chartBody, chartFooterLayout;

    /**
     * The toolbar back button goes through goBack, so the activity ends with RESULT_CANCELED.
     */
    @Override
    public void onBackClicked() {
        goBack();
    }

    /**
     * The toolbar next button ends the activity with RESULT_OK through goNext.
     */
    @Override
    public void onNextPressed() {
        goNext();
    }

    /**
     * Dispatches toolbar items. Ids 1, 2 and 3 switch between dashboard, collection and messages,
     * and 113 is the chart toggle. The filter and next items are matched in the default branch.
     * Any exception is logged and the item still counts as handled; only an unknown id returns
     * false.
     */
    @Override
    public boolean onToolbarMenuItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            switch (itemId){
                // The dashboard choice leaves this screen: returnRouteData finishes with result
                // code 1, so the views are only hidden here, not reloaded.
                case 1 :

                    ErrorLogger.i("RouteReview - onOptionsItemSelected Case 0", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
                    titleToolbar.setTitle(R.string.LblText_Dashboard);
                    collectionRows.clear();
                    routeRows.clear();
                    collectionBody.setVisibility(View.GONE);
                    messagesBody.setVisibility(View.GONE);
                    salesBody.setVisibility(View.GONE);
                    returnRouteData();
                    currentView = 0;
                    break;

                // Both row lists are cleared because loadCollectionData appends ageing rows to
                // collectionRows and loadLinrtData appends four rows to routeRows; without the
                // clear, rows from the previous load would repeat.
                case 2:
                    titleToolbar.setTitle(R.string.LblText_Collection);
                    collectionRows.clear();
                    routeRows.clear();

                    collectionBody.setVisibility(View.VISIBLE);
                    salesBody.setVisibility(View.GONE);
                    messagesBody.setVisibility(View.GONE);
                    loadCollectionData();
                    loadLinrtData();
                    // The chart toggle item is shown only in collection view, here and in
                    // collection mode of onCreate.
                    menuToolbar.getMenu().findItem(113).setVisible(true);

                    currentView = 1;
                    // Any open chart is closed, so the ageing table is visible again and the
                    // filter item can swap it with the linearity table.
                    chartBody.setVisibility(View.GONE);
                    chartFooterLayout.setVisibility(View.VISIBLE);
                    footerToolbar.getMenu().findItem(R.id.item_filter).setVisible(true);
                    break;

                // The chart toggle item is hidden in messages view, and collectionRows is cleared
                // because loadRouteMessages appends its message rows to that same list.
                case 3:
                    menuToolbar.getMenu().findItem(113).setVisible(false);
                    ErrorLogger.i("RouteReview - onOptionsItemSelected Case 2", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
                    titleToolbar.setTitle(R.string.LblText_Msgs);
                    collectionRows.clear();
                    routeRows.clear();

                    collectionBody.setVisibility(View.GONE);
                    salesBody.setVisibility(View.GONE);
                    messagesBody.setVisibility(View.VISIBLE);
                    loadRouteMessages();

                    currentView = 2;
                    chartBody.setVisibility(View.GONE);
                    break;

                // Switches between the collection tables and the collection chart.
                case 113:
                    toggleRouteChart();
                    break;

                default:
                    if (itemId == R.id.item_filter) {
                        toggleLinearity();
                    } else if (itemId == R.id.item_next) {
                        goNext();
                    } else {
                        return false;
                    }
                    break;
            }
        } catch (Exception ex) {
            ErrorLogger.e("onToolBarMenuItemSelected", ex, this.getClass().getSimpleName());
        }
        return true;
    }

    /**
     * Ends the screen with RESULT_CANCELED; used by the toolbar back button and the hardware back
     * key.
     */
    public final void goBack() {
        ErrorLogger.i("RouteReview - setBackView", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Ends the screen with RESULT_OK, from the toolbar next button or the next menu item.
     */
    public void goNext() {
        ErrorLogger.i("RouteReview - btnNext",this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Shows or hides the collection chart. All three bodies are hidden first. In collection view
     * (currentView 1), the chart body's current visibility decides the direction, and the filter
     * item is hidden along with the table and shown again when the table returns.
     */
    public void toggleRouteChart() {
        ErrorLogger.i("RouteReview - btnShowRouteChart", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");

        collectionBody.setVisibility(View.GONE);
        salesBody.setVisibility(View.GONE);
        messagesBody.setVisibility(View.GONE);

         if (currentView == 1) {
            if (chartBody.getVisibility() == View.GONE) {
                // Title word order follows the language: when the language code equals
                // CHART_FIRST_LANGUAGE the chart label comes first, otherwise the collection label
                // does.
                if (AppSettings.getLanguageCode().equalsIgnoreCase(AppConstants.CHART_FIRST_LANGUAGE)) {
                    titleToolbar.setTitle(getString(R.string.LblText_Chart) + " " + getString(R.string.LblText_Collection));
                } else {
                    titleToolbar.setTitle(getString(R.string.LblText_Collection) + " " + getString(R.string.LblText_Chart));
                }

                chartBody.setVisibility(View.VISIBLE);
                chartFooterLayout.setVisibility(View.GONE);
                Toolbar footerToolbar = findViewById(R.id.toolbar_footer);
                footerToolbar.getMenu().findItem(R.id.item_filter).setVisible(false);
            } else {
                chartBody.setVisibility(View.GONE);
                collectionBody.setVisibility(View.VISIBLE);
                chartFooterLayout.setVisibility(View.VISIBLE);
                titleToolbar.setTitle(R.string.LblText_Collection);
                Toolbar footerToolbar = findViewById(R.id.toolbar_footer);
                footerToolbar.getMenu().findItem(R.id.item_filter).setVisible(true);
            }
        }
    }

    /**
     * Binds view fields and creates the two row lists. It sets the title through titleToolbar, so
     * it must run after setupToolbars. It must also run before any loader, because the loaders
     * append to collectionRows and routeRows.
     */
    public final void initViews() {
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandablelistView_RouteReview);
        ageingListView = (ListView)findViewById(R.id.listView_RouteCollectionAgeing);
        linrtyListView = (ListView)findViewById(R.id.listView_RouteCollectionLinrt);
        messagesListView = (ListView)findViewById(R.id.listView_RouteReviewMessages);
        totalOverdueText = (TextView)findViewById(R.id.txt_TotalOL);
        daysRemainingText = (TextView)findViewById(R.id.txt_DaysRemaining);


        collectionRows = new ArrayList<>();
        routeRows = new ArrayList<>();

        salesBody = (LinearLayout) findViewById(R.id.linBodySales);
        collectionBody = (LinearLayout)findViewById(R.id.linBodycollection);
        messagesBody = (LinearLayout) findViewById(R.id.linBodyMessages);
        chartBody = (LinearLayout) findViewById(R.id.linBodyChart);
        chartFooterLayout = (LinearLayout) findViewById(R.id.HRchart);

        titleToolbar.setTitle(R.string.LblText_Sales);

        // Ageing and linearity containers inside the collection body, swapped by toggleLinearity.
        collectionLayout = (LinearLayout) findViewById(R.id.linBodyCollection);
        linearityLayout = (LinearLayout) findViewById(R.id.linBodyLinearity);

        String lang = AppConfig.language;

        if(lang != null && lang.length() != 0){
            lang.equalsIgnoreCase(getString(R.string.LblText_English));
        }

    }

    /**
     * Builds the ageing table. Each cursor row is a document with a balance and an age in days,
     * and the age is tested against buckets that start at the ageing start and step by the
     * interval up to the limit. A match adds one to the bucket's count and the balance to its
     * value, stored in countList and valueList as single-entry maps keyed by bucket start. Then
     * one table row per bucket and a final overdue row are built, and the figures of filled
     * buckets go to loadCollectionsChart.
     */
    public final void loadCollectionData() {
        try {
            // Column widths and row keys for ReadOnlyListAdapter; aFrom names the range label, the
            // document count and the value.
            float[] width = new float[]{ 10.2f, 2.2f, 4f, 4f};
            String[] aFrom = new String[] { "ageing", "Docs", "Values"};
            // Chart inputs keyed by the index of the list entry that held the bucket, so only
            // buckets with documents reach the chart.
            final HashMap<String, String> totalLabels = new HashMap<>();
            final HashMap<String, String> totalValues = new HashMap<>();

            AppSettings.getAgeingStart();
            int ageingInterval = AppSettings.getAgeingInterval();
            int ageingLimit = AppSettings.getAgeingLimit();
            Cursor c = routeData.getCollectionAgeing();

            // Sum and count of documents older than the limit, reported in the overdue row.
            double overdueAmount = 0.00d;
            int overdueTotal = 0;
            int bucket = 1;
            double balAmount;
            int dayDiff;

            HashMap<String, String> thisCount = new HashMap<>();
            HashMap<String, String> thisValue = new HashMap<>();
            final ArrayList<HashMap<String, String>> countList = new ArrayList<>();
            final ArrayList<HashMap<String, String>> valueList = new ArrayList<>();
            valueList.clear();

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        balAmount = c.getDouble(c.getColumnIndex("BalanceAmount"));
                        dayDiff = (int) c.getDouble(c.getColumnIndex("InvoiceDateDiff"));
                        bucket = 1;
                        // AppSettings.getAgeingInterval() must be above zero. With zero or less,
                        // lowerDays never reaches ageingLimit and this loop does not end for the row.
                        for (int lowerDays = AppSettings.getAgeingStart(); lowerDays < ageingLimit; lowerDays += ageingInterval) {
                            // Fresh maps for each bucket test; on a match, one of them is placed
                            // into the lists in place of the entry it updates.
                            thisCount = new HashMap<>();
                            thisValue = new HashMap<>();

                            // The lower bound is inclusive only for the first bucket, and the
                            // upper bound is bucket * ageingInterval, which does not depend on the start.
                            // With start 0, interval 10 and limit 30 the tests are 0–10, 11–20
                            // and 21–30.
                            if ((lowerDays == AppSettings.getAgeingStart() ? dayDiff >= lowerDays : dayDiff > lowerDays)  &&  dayDiff <= bucket * ageingInterval) {
                                try {
                                    // On the first match each list is seeded with a zero entry,
                                    // which the search below then finds and raises. Trace: the
                                    // first document in bucket 0 seeds {0:"0"}, the search finds
                                    // it at index 0 and replaces it with {0:"1"}.
                                    if (countList.size() == 0) {
                                        thisCount.put(String.valueOf(lowerDays), "0");
                                        countList.add(thisCount);
                                    }
                                    if(valueList.size() ==0){
                                        thisValue.put(String.valueOf(lowerDays), "0");
                                        valueList.add(thisValue);
                                    }
                                    boolean found = false;
                                    boolean foundInValues = false;

                                    // Searches for the bucket's entry. When found, a new map
                                    // holding the incremented count replaces it at the same index,
                                    // so each bucket keeps one entry and its position. With two
                                    // earlier documents in bucket 10, the entry goes from 2 to 3.
                                    for(int j= 0; j < countList.size(); j++ ){
                                        if(countList.get(j).containsKey(String.valueOf(lowerDays))) {
                                            int cValue = Integer.valueOf(countList.get(j).get(String.valueOf(lowerDays)));
                                            thisCount.put(String.valueOf(lowerDays), String.valueOf(cValue+1));
                                            countList.set(j, thisCount);
                                            found = true;
                                            break;
                                        }
                                    }

                                    // The same search for values adds the balance to the stored
                                    // sum as a double string: an entry of 150.0 plus a balance of
                                    // 25.5 becomes 175.5.
                                    for(int j= 0; j < valueList.size(); j++ ){
                                        if(valueList.get(j).containsKey(String.valueOf(lowerDays))) {
                                            double cValue = Double.valueOf(valueList.get(j).get(String.valueOf(lowerDays)));
                                            thisValue.put(String.valueOf(lowerDays), String.valueOf(cValue+balAmount));
                                            valueList.set(j, thisValue);
                                            foundInValues = true;
                                            break;
                                        }
                                    }

                                    // A bucket not yet in the list gets a new entry with count
                                    // one, appended after earlier buckets. List order therefore
                                    // follows first appearance, not age.
                                    if (!found) {
                                        thisCount.put(String.valueOf(lowerDays), "1");
                                        countList.add(thisCount);
                                    }

                                    // A new value entry starts at this document's balance.
                                    if (!foundInValues){
                                        thisValue.put(String.valueOf(lowerDays), String.valueOf(balAmount));
                                        valueList.add(thisValue);
                                    }

                                } catch (Exception ex) {
                                    ErrorLogger.e("loadCollectionData", ex, this.getClass().getSimpleName());
                                    // a failed bucket does not advance the bucket counter
                                    continue;
                                }
                            }
                            // The bucket number sets the upper bound of the next test.
                            bucket += 1;
                        }

                        // This test is strictly greater, so a document exactly ageingLimit days old is
                        // not overdue. It shows only in a bucket whose upper bound reaches ageingLimit.
                        if (dayDiff > ageingLimit) {
                            overdueAmount += balAmount ;
                            overdueTotal += 1;
                        }
                    }while (c.moveToNext());

                    if(overdueTotal > 0) {
                        // Overdue totals use the key ageingLimit + ageingInterval, one interval past the limit,
                        // which no bucket start below ageingLimit can equal. They go into fresh maps of
                        // their own.
                        thisCount = new HashMap<>();
                        thisValue = new HashMap<>();
                        thisCount.put(String.valueOf(ageingLimit+ageingInterval), String.valueOf(overdueTotal));
                        thisValue.put(String.valueOf(ageingLimit+ageingInterval), String.valueOf(overdueAmount));
                    }
                    countList.add(thisCount);
                    valueList.add(thisValue);
                }
                // The cursor is closed whether or not it had rows.
                c.close();
            }

            // One table row per bucket, walking the same starts as the matching loop. The label
            // adds 1 to every start after the first, because the integer sum is taken before the
            // string join: start 0 and interval 10 give 0 - 10, then 1 + 10 gives 11 - 20, then 21
            // - 30.
            for (int i = AppSettings.getAgeingStart(); i < ageingLimit; i += ageingInterval) {
                HashMap<String, String> thisRow = new HashMap<>();
                String countTemp = "0";
                int rngBegin = ((i == AppSettings.getAgeingStart()) ? 0 : 1);
                String range = rngBegin + i + " - " + (i + ageingInterval);
                thisRow.put(aFrom[0], range);

                // Copies the bucket's count. Entries scanned before the match write 0 and the
                // match overwrites it; if countList is empty, no count is written for the row.
                for(int j=0; j< countList.size(); j++){
                    if(countList.get(j).containsKey(String.valueOf(i))){
                        countTemp =  String.valueOf(countList.get(j).get(String.valueOf(i)));
                        thisRow.put(aFrom[1], countTemp);
                        // The chart label is keyed by the list index of the matching entry.
                        totalLabels.put(String.valueOf(j), range);
                        break;
                    }
                    else
                        thisRow.put(aFrom[1], "0");
                }

                String valTemp = countTemp;
                // On a match, the balance sum is rounded to two places and formatted for both the
                // table and the chart.
                for(int j=0; j< valueList.size(); j++){
                    if(valueList.get(j).containsKey(String.valueOf(i))){
                        valTemp = String.valueOf(valueList.get(j).get(String.valueOf(i)));
                        thisRow.put(aFrom[2], AppUtils.formatAmount( AppUtils.round(Double.parseDouble(valTemp), 2)));
                        totalValues.put(String.valueOf(j), AppUtils.formatAmount( AppUtils.round(Double.parseDouble(valTemp), 2)));
                        break;
                    }
                    else
                        thisRow.put(aFrom[2], valTemp);
                }
                collectionRows.add(thisRow);
            }

            // Overdue row, labelled with the limit and a plus sign (for example 30+), filled from
            // the entries under key ageingLimit + ageingInterval by the same scans as the bucket
            // rows.
            String countTemp = "0";
            HashMap<String, String> thisRow = new HashMap<>();
            thisRow.put(aFrom[0], String.valueOf("" + ageingLimit + "+"));

            for(int i =0; i < countList.size(); i++){
                if(countList.get(i).containsKey(String.valueOf(ageingLimit+ageingInterval))){
                    countTemp =  String.valueOf(countList.get(i).get(String.valueOf(ageingLimit+ageingInterval)));
                    thisRow.put(aFrom[1], countTemp);
                    totalLabels.put(String.valueOf(i), String.valueOf("" + ageingLimit + "+"));
                    break;
                }
                else
                    thisRow.put(aFrom[1], "0");
            }

            String valTemp = countTemp;
            for(int j=0; j< valueList.size(); j++){
                if(valueList.get(j).containsKey(String.valueOf(ageingLimit+ageingInterval))){
                    valTemp = String.valueOf(valueList.get(j).get(String.valueOf(ageingLimit+ageingInterval)));
                    thisRow.put(aFrom[2], AppUtils.formatAmount( AppUtils.round(Double.parseDouble(valTemp), 2)));
                    totalValues.put(String.valueOf(j), AppUtils.formatAmount( AppUtils.round(Double.parseDouble(valTemp), 2)));
                    break;
                }
                else
                    thisRow.put(aFrom[2], valTemp);
            }

            collectionRows.add(thisRow);
            // The adapter reads the three aFrom keys of each row; bucket rows come first and the
            // overdue row last.
            ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(this, R.layout.common_listview_readonly, aFrom, collectionRows, width, 3, -1);
            ageingListView.setAdapter(adapter);

            loadCollectionsChart(totalLabels, totalValues);

        } catch (Exception ex) {
            ErrorLogger.e("loadCollectionData", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Draws the collection bar chart from the label and value maps built by loadCollectionData.
     * Labels and amounts are taken from each map's values in iteration order, and each bar gets a
     * random colour.
     */
    public final void loadCollectionsChart(final HashMap<String, String> days, final HashMap<String, String> values) {
        try {
            ArrayList<String> labels = new ArrayList<>();
            labels.addAll(days.values());

            ArrayList<String> vals = new ArrayList<>();
            vals.addAll(values.values());

            double[] amt = new double[values.size()];
            int[] colour = new int[labels.size()];
            String[] labelList = new String[days.size()];

            for (int i = 0; i < labels.size(); i++) {
                labelList[i] = labels.get(i);
                colour[i] = randomColor();
            }

            // Amounts arrive formatted, so commas are stripped before parsing; the text 1,250.50
            // is parsed as 1250.50.
            for (int i = 0; i < vals.size(); i++) {
                String s = vals.get(i);
                if (s.contains(",")) {
                    s = s.replace(",", "");
                }
                amt[i] = AppUtils.parseAmount(s);
            }

            BarChartBuilder barChartBuilder = new BarChartBuilder(amt, colour, labelList);
            ChartView chartView = barChartBuilder.createView(this);
            // Add newly created chart view to Layout
            LinearLayout chartSegment = findViewById(R.id.HRchart1);
            ViewGroup.LayoutParams chartSegmentParams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Old views are removed so a reload leaves a single chart in HRchart1.
            chartSegment.removeAllViews();
            chartSegment.addView(chartView, chartSegmentParams);
            chartView.start();

        } catch (Exception ex) {
            ErrorLogger.e("loadCollectionsChart", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Finishes with result code 1, which equals Activity.RESULT_FIRST_USER. This keeps the
     * dashboard choice apart from next (RESULT_OK) and back (RESULT_CANCELED).
     */
    public final void returnRouteData(){
        try{
            setResult(1);
            finish();
        }
        catch(Exception ex){
            ErrorLogger.e("loadRouteReviewData", ex, this.getClass().getSimpleName());

        }
    }

    /**
     * Fills the total overdue and days remaining fields from a new QuotaQuery, not routeData; only
     * collection mode of onCreate calls it.
     */
    public final void loadTotals(){
        QuotaQuery dbQuery = new QuotaQuery(this);
        totalOverdueText.setText(String.valueOf(dbQuery.getTotalOverdue()));
        daysRemainingText.setText(String.valueOf(dbQuery.getDaysRemaining()));
    }

    /**
     * In messages mode, hides both totals plus textView2 and textView3 with INVISIBLE, so the
     * layout keeps their space.
     */
    public final void hideTotals(){
        daysRemainingText.setVisibility(View.INVISIBLE);
        totalOverdueText.setVisibility(View.INVISIBLE);
        findViewById(R.id.textView2).setVisibility(View.INVISIBLE);
        findViewById(R.id.textView3).setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the sales and collection line chart from maps keyed "1" to "4", the three day ranges
     * and the total, as filled by loadLinrtData. The chart container and its separator are set to
     * GONE before the chart is added.
     */
    public final void loadLinrtChart(final HashMap<String, String> sales,
                                final HashMap<String, String> collections){
        try{
            String[] aFrom = new String[] { "linrty" , "1", "2", "3", "4"};
            LinearLayout chartSeparator = findViewById(R.id.chartSeparator);
            chartSeparator.setVisibility(View.GONE);
            LinearLayout chart = findViewById(R.id.HRchart2);
            chart.setVisibility(View.GONE);

            // The arrays hold one point per key "1" to "4". Sales always has key "4" from
            // loadLinrtData but holds "1" to "3" only for ranges present in the cursor.
            double[] saleLinrt = new double[aFrom.length - 1];
            double[] colLinrt = new double[aFrom.length - 1];
            String[] xAxisLabels = new String[4];
            xAxisLabels[0] = getString(R.string.LblText_0_10);
            xAxisLabels[1] = getString(R.string.LblText_11_20);
            xAxisLabels[2] = getString(R.string.LblText_21_30);
            xAxisLabels[3] = getString(R.string.LblText_30plus);
            // Axis ranges passed to LineChartBuilder as fixed pairs, not derived from the data.
            double vMin = 2d;
            double vMax = 7.5d;
            double hMin = 1d;
            double hMax = 600000d;

            // An empty sales map draws nothing; loadLinrtData always puts key "4", so that caller
            // always reaches the chart.
            if (sales.size() <= 0) {
                return;
            }

            try {
                // Point i reads key i + 1 from both maps, and a range missing from either map
                // keeps 0 on both lines. With only keys 1 and 4 present, points 2 and 3 are zero.
                for (int i = 0; i < 4; i++) {
                    if (sales.get(aFrom[i + 1]) == null || collections.get(aFrom[i + 1]) == null) {
                        continue;
                    }
                    saleLinrt[i] = AppUtils.parseAmount(sales.get(aFrom[i + 1]).contains(",")?sales.get(aFrom[i + 1]).replace(",", ""): sales.get(aFrom[i + 1]));
                    colLinrt[i] = AppUtils.parseAmount(collections.get(aFrom[i + 1]).contains(",")?collections.get(aFrom[i + 1]).replace(",", ""):collections.get(aFrom[i + 1]));
                }
            } catch (Exception ex) {
                // the first range that cannot be read ends the loop; the remaining points stay at zero
            }

            // Sales are drawn in magenta and collections in cyan, with the four range labels on
            // the x axis.
            LineChartBuilder linrtChartBuilder = new LineChartBuilder(saleLinrt, colLinrt, Color.MAGENTA, Color.CYAN, (getString(R.string.LblText_Linrty) + " " + getString(R.string.LblText_Chart))   , "", "", new double[]{vMin, vMax}, new double[]{hMin, hMax}, getString(R.string.LblText_Sales), getString(R.string.LblText_Collection), xAxisLabels);
            ChartView chartView = linrtChartBuilder.createView(this);

            // Add newly created chart view to Layout
            ViewGroup.LayoutParams barChartSegmentParams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The old chart is removed first, so a reload replaces it.
            chart.removeAllViews();
            chart.addView(chartView, barChartSegmentParams);
        }
        catch(Exception ex){
            ErrorLogger.e("loadLinrtChart", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Builds the linearity table: three rows for the day ranges coded "1", "2" and "3" in the
     * cursor, plus a total row, each with sales and collections. All cells start at 0, so a range
     * absent from the cursor shows zeros. The same formatted figures go into salesList and
     * collectionsList for loadLinrtChart, with key "4" for the totals.
     */
    public final void loadLinrtData(){
        try {
            float[] width = new float[]{10.2f, 2.2f, 4f, 4f};
            String[] aFrom = new String[]{"linrty", "Sales", "Colls"};
            final HashMap<String, String> mpOneToTen = new HashMap();
            final HashMap<String, String> mpElevenToTwenty = new HashMap();
            final HashMap<String, String> mpTwentyOneToThirty = new HashMap();
            final HashMap<String, String> mpTotal = new HashMap();

            mpOneToTen.put(aFrom[0], getString(R.string.LblText_0_10));
            mpElevenToTwenty.put(aFrom[0], getString(R.string.LblText_11_20));
            mpTwentyOneToThirty.put(aFrom[0], getString(R.string.LblText_21_30));
            mpTotal.put(aFrom[0], getString(R.string.LblText_Total));

            Cursor result = routeData.getLinearity();
            double totalSales = 0.00d;
            double totalCollections = 0.00d;
            mpOneToTen.put(aFrom[1], String.valueOf(0));
            mpElevenToTwenty.put(aFrom[1], String.valueOf(0));
            mpTwentyOneToThirty.put(aFrom[1], String.valueOf(0));
            mpTotal.put(aFrom[1], String.valueOf(0));

            mpOneToTen.put(aFrom[2], String.valueOf(0));
            mpElevenToTwenty.put(aFrom[2], String.valueOf(0));
            mpTwentyOneToThirty.put(aFrom[2], String.valueOf(0));
            mpTotal.put(aFrom[2], String.valueOf(0));

            final HashMap<String, String> salesList = new HashMap<>();
            final HashMap<String, String> collectionsList = new HashMap<>();

            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        String rng = result.getString(result.getColumnIndex("Range"));
                        // Sales and collections are read as text and parsed. A null or non-numeric
                        // value throws, and the outer catch skips the rest, so no adapter is set
                        // on the list.
                        double sales = Double.valueOf(result.getString(result.getColumnIndex("TotalSales")));
                        double collections = Double.valueOf(result.getString(result.getColumnIndex("TotalCollections")));

                        // A repeated range code overwrites that row's cells but is still added to
                        // the totals. Trace: range 1 with 100 and 40 plus range 3 with 50 and 10
                        // give totals 150 and 50, and key 2 stays absent from the chart maps.
                        if (rng.compareTo("1") == 0) {
                            mpOneToTen.put(aFrom[1], AppUtils.formatAmount(sales));
                            mpOneToTen.put(aFrom[2], AppUtils.formatAmount(collections));
                            salesList.put("1", AppUtils.formatAmount(sales));
                            collectionsList.put("1",AppUtils.formatAmount(collections));
                        } else if (rng.compareTo("2") == 0) {
                            mpElevenToTwenty.put(aFrom[1], AppUtils.formatAmount(sales));
                            mpElevenToTwenty.put(aFrom[2], AppUtils.formatAmount(collections));
                            salesList.put("2", AppUtils.formatAmount(sales));
                            collectionsList.put("2",AppUtils.formatAmount(collections));
                        } else if (rng.compareTo("3") == 0) {
                            mpTwentyOneToThirty.put(aFrom[1], AppUtils.formatAmount(sales));
                            mpTwentyOneToThirty.put(aFrom[2], AppUtils.formatAmount(collections));
                            salesList.put("3", AppUtils.formatAmount(sales));
                            collectionsList.put("3", AppUtils.formatAmount(collections));
                        } else {
                            // rows outside the three ranges are left out of the totals
                            continue;
                        }

                        totalSales = totalSales + sales;
                        totalCollections = totalCollections + collections;
                    } while (result.moveToNext());
                }
                result.close();
            }

            // Totals are written after the loop, so they cover every counted row.
            mpTotal.put(aFrom[1], AppUtils.formatAmount(totalSales));
            mpTotal.put(aFrom[2], AppUtils.formatAmount(totalCollections));
            salesList.put("4", AppUtils.formatAmount(totalSales));
            collectionsList.put("4", AppUtils.formatAmount(totalCollections));

            // Four rows are appended in fixed order, which is why callers clear routeRows before
            // each load.
            routeRows.add(mpOneToTen);
            routeRows.add(mpElevenToTwenty);
            routeRows.add(mpTwentyOneToThirty);
            routeRows.add(mpTotal);

            ReadOnlyListAdapter roAdapter = new ReadOnlyListAdapter(this, R.layout.common_listview_readonly, aFrom, routeRows, width, 3, -1);
            linrtyListView.setAdapter(roAdapter);
           loadLinrtChart(salesList, collectionsList);

        } catch (Exception ex) {
            ErrorLogger.e("loadLinrtData", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Lists route messages, one row per cursor row, with the text under messages and the code
     * under id. Rows are appended to collectionRows, the list the ageing table also uses, so
     * callers clear it first.
     */
    public final void loadRouteMessages(){
        try {
            float[] width = new float[]{1f, 1f, 0f, 0f};
            String[] aFrom = new String[]{"messages", "id"};

            Cursor c = routeData.getRouteMessages();
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        HashMap<String, String> thisRow = new HashMap<>();
                        String message = c.getString(c.getColumnIndex("Message"));
                        String code = c.getString(c.getColumnIndex("MessageCode"));
                        thisRow.put(aFrom[0], message);
                        thisRow.put(aFrom[1], code);
                        collectionRows.add(thisRow);
                    } while (c.moveToNext());
                }
                c.close();
            }

            ExtendListAdapter adapter = new ExtendListAdapter(this, R.layout.common_listview_extend, aFrom, collectionRows, width,
                    2, -1, null, true);
            messagesListView.setAdapter(adapter);

        } catch (Exception ex) {
            ErrorLogger.e("loadRouteMessages", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Swaps the ageing and linearity containers inside the collection body; linearityShown 0 means
     * ageing is shown and 1 means linearity is shown.
     */
    public void toggleLinearity() {
         if(linearityShown == 0) {
             collectionLayout.setVisibility(View.GONE);
             linearityLayout.setVisibility(View.VISIBLE);
             linearityShown = 1;
         } else {
             linearityLayout.setVisibility(View.GONE);
             collectionLayout.setVisibility(View.VISIBLE);
             linearityShown = 0;
         }
     }

    /**
     * Colour for one chart bar. nextInt(255) gives each channel a value from 0 to 254, and a new
     * Random per call makes the colours change on each reload.
     */
    public final int randomColor() {
        Random r = new Random();
        return Color.rgb(r.nextInt(255),r.nextInt(255),r.nextInt(255));
    }

    //------------------------------------
    //  Lifecycle Event Overrides
    //------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // shouldCloseActivity is checked before any layout is set, and the method returns so no
        // views are bound or loaded.
        super.onCreate(savedInstanceState);


        if (AppUtils.shouldCloseActivity(this)) {

            RouteReview.this.finish();
            return;
        }

        setContentView(R.layout.route_review_layout);
        // Toolbars must exist before initViews sets the title. The id array passes 113 and
        // item_next, which onToolbarMenuItemSelected handles and findItem(113) later looks up.
        setupToolbars(true, true, true, false, false, new int[]{113, R.id.item_next},null, getString(R.string.TitleText_RouteReview));
        initViews();

        // Created after initViews and before the loaders, which read their cursors through it.
        routeData = new QuotaQuery(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry extras; a missing ROUTEREVIEW_TYPE key reads as 0 and
        // selects messages mode.
        routeReviewType = extras.getInt("ROUTEREVIEW_TYPE");

        // Collection mode mirrors toolbar case 2, shows the chart toggle item and also loads the
        // totals.
        if(routeReviewType == 1) {
            titleToolbar.setTitle(R.string.LblText_Collection);
            currentView = 1;
            collectionRows.clear();
            routeRows.clear();

            collectionBody.setVisibility(View.VISIBLE);
            salesBody.setVisibility(View.GONE);
            messagesBody.setVisibility(View.GONE);
            loadCollectionData();
            loadLinrtData();
            menuToolbar.getMenu().findItem(113).setVisible(true);
            loadTotals();

        }else{
            // Messages mode mirrors toolbar case 3 and hides the totals.
            titleToolbar.setTitle(R.string.LblText_Msgs);
            collectionRows.clear();
            routeRows.clear();

            collectionBody.setVisibility(View.GONE);
            salesBody.setVisibility(View.GONE);
            messagesBody.setVisibility(View.VISIBLE);
            loadRouteMessages();

            currentView = 2;
            menuToolbar.getMenu().findItem(113).setVisible(false);
            hideTotals();

        }

        ErrorLogger.i("RouteReview - OnCreate", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
    }

    /**
     * Notifies AppUtils before the base class tears the activity down.
     */
    @Override
    public void onDestroy()
    {
        AppUtils.onActivityDestroyed(this,"RouteReview - onDestroy");
        super.onDestroy();

    }

    /**
     * Only the first back key event goes through goBack. Every other key, including auto-repeated
     * back events, returns false and is left unhandled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }

        return false;
    }

    /**
     * Reports the resume to AppUtils after the base class resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        AppUtils.onActivityResumed(this);
    }

    /**
     * Containers swapped by toggleLinearity, bound in initViews.
     */
    public LinearLayout collectionLayout;
    public LinearLayout linearityLayout;

    /**
     * 0 while the ageing list is shown, 1 while the linearity list is shown.
     */
    public int linearityShown = 0;

}
