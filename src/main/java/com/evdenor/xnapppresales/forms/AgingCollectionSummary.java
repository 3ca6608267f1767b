/*
 * Shows a four-row summary of the invoices in CollectionsV2.invoices, grouped by invoice age in
 * days, with a count and a total balance for each age band. onCreate runs the steps in a fixed
 * order. initViews allocates the 4x3 agingTable and the row list, computeAgingBuckets fills the
 * table, and loadAgingData turns each table row into a map keyed by column name and hands the list
 * to a ReadOnlyListAdapter. Each step catches and logs its own exceptions, so if one step fails
 * the later steps still run on whatever state is present.
 */
package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.ListView;

import app.adapters.ReadOnlyListAdapter;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AgingCollectionSummary extends XnappBaseActivity {

	public ArrayList<HashMap<String, String>> agingRows;
	public ListView agingListView;
	/**
	 * Rows are the bands 0-10, 11-20, 21-30 and 30+, and columns are label, invoice count and
	 * formatted balance total. initViews allocates it, so computeAgingBuckets must run after
	 * initViews.
	 */
	public String[][] agingTable;

	@Override
	public void onNavigateBack() {
		finish();
	}

	// Groups the invoices into age buckets by days and sums their amounts.
	public final void computeAgingBuckets(){
		int count0To10 = 0;
		int count11To20 = 0;
		int count21To30 = 0;
		int count30Plus = 0;
		double value0To10 = 0;
		double value11To20 = 0;
		double value21To30 = 0;
		double value30Plus = 0;
		try {
			for(int i=0;i<CollectionsV2.invoices.size();i++){
				CollectionsV2.Invoice invoice = CollectionsV2.invoices.get(i);
				if(invoice==null) continue;
				// Math.abs folds past and future dates together, so an invoice dated 5 days ahead
				// lands in 0-10, the same as one that is 5 days old.
				int ageingDays=(int) Math.abs(AppUtils.getDaysDifference(invoice.getInvoiceDate()));
				double amount = invoice.getBalanceAmount();
				// Each band includes its upper edge: 10 days counts in 0-10, 11 in 11-20, 30 in
				// 21-30 and 31 in 30+.
				if(ageingDays >= 0 && ageingDays <= 10){
					count0To10 += 1;
					value0To10 += amount;
				}else if(ageingDays > 10 && ageingDays <= 20){
					count11To20 += 1;
					value11To20+=amount;
				}else if(ageingDays > 20 && ageingDays <= 30){
					count21To30+=1;
					value21To30+=amount;
				}else if(ageingDays > 30){
					count30Plus+=1;
					value30Plus+=amount;
				}
			}
			// The table is written only after every invoice is counted, so an exception during the
			// loop leaves all cells unset.
			agingTable[0][0] = "0-10";
			agingTable[0][1] = AppUtils.formatNumber(count0To10);
			agingTable[0][2] = AppUtils.formatNumber(value0To10);

			agingTable[1][0] = "11-20";
			agingTable[1][1] = AppUtils.formatNumber(count11To20);
			agingTable[1][2] = AppUtils.formatNumber(value11To20);

			agingTable[2][0] = "21-30";
			agingTable[2][1] = AppUtils.formatNumber(count21To30);
			agingTable[2][2] = AppUtils.formatNumber(value21To30);

			agingTable[3][0] = "30+";
			agingTable[3][1] = AppUtils.formatNumber(count30Plus);
			agingTable[3][2] = AppUtils.formatNumber(value30Plus);

		} catch (Exception ex) {
			ErrorLogger.logError("createAgingData", ex, this.getClass().getSimpleName());
		}
	}

	public final void initViews(){
		try {
			agingListView = (ListView) findViewById(R.id.listView_aging);
			agingRows = new ArrayList<HashMap<String, String>>();
			agingTable = new String[4][3];
		} catch (Exception ex) {
			ErrorLogger.logError("initialize", ex, this.getClass().getSimpleName());
		}
	}

	public float [] columnWeights = { 7f, 3f, 1f, 3f };

	public final void loadAgingData() {
		try {
			final String[] columnKeys = new String[] { "Aging", "Nos", "Values" };

			// Loops over exactly the four bands that computeAgingBuckets writes; if that step
			// threw, the unfilled cells reach the maps as null.
			for (int i = 0; i < 4; ++i) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put(columnKeys[0], agingTable[i][0]);
				row.put(columnKeys[1], agingTable[i][1]);
				row.put(columnKeys[2], agingTable[i][2]);
				// agingRows is only appended to, so a second call would add a second set of four
				// rows to the list.
				agingRows.add(row);
			}

			agingListView.setAdapter(new ReadOnlyListAdapter(this, R.layout.common_listview_readonly, columnKeys,
					agingRows, columnWeights, columnKeys.length, -1));

		} catch (Exception ex) {
			ErrorLogger.logError("loadAgingData", ex, this.getClass().getSimpleName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.onActivityResume(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// Returns before any layout or data work when AppUtils reports that the activity
			// should close.
			if (AppUtils.shouldCloseActivity(this)) {
				finish();
				return;
			}

			setContentView(R.layout.aging_collection_summary);
			setupActionBar(false, false, true, false, false, new int[] {}, new int[] {},
					getString(R.string.LblTitle_AgeingCOllectionSummary));

			initViews();

			computeAgingBuckets();

			loadAgingData();

		} catch (Exception ex) {
			ErrorLogger.logError("onCreate", ex, this.getClass().getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		AppUtils.onActivityDestroy(this, "AgingCollectionSummary - onDestroy");
		super.onDestroy();
	}
}
