/*
 * Shows the ranges of one promotion's plans as a table and lets a long press pass a range's values
 * on to other tabs. onCreate picks a seven- or five-weight column layout from
 * AppSettings.getAllowRepeatRange(). loadPromotionData then reads the promotion selected in
 * PromotionDetailsMainV1's static fields, turns each plan row from DatabaseHelper2 into a map
 * keyed by header names, and binds the list to PromotionRowAdapter. The adapter sizes each row
 * from the weights, marks plan boundaries with a separator, and wires long presses to
 * loadQualification or loadAssignment, which write the chosen values back into
 * PromotionDetailsMainV1's static fields and switch the parent's tab. The header key arrays are
 * built in three places in the same order, and every reader uses fixed indexes, so all three must
 * stay in step.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.DatabaseHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Expects to run inside a PromotionDetailsMainV1 parent, because loadQualification and
 * loadAssignment cast getParent() to that type; if the cast fails, the exception is only logged
 * and no tab changes.
 */
public class PromotionMinMax extends Activity {
	
	/**
	 * Weights handed to PromotionRowAdapter: index 0 is the row's weight sum, and each later index
	 * is the width of the next visible column, so the later entries add up to the first
	 * (1.2+1.2+1.2+1.7+1.2+1.8 = 8.3, and 1.2+1.2+1.7+1.2 = 5.3).
	 */
	public float[] columnWeights = null;
	
	/**
	 * One map per plan range, keyed by the header names; created empty by initRowsAndWindow,
	 * filled by loadPromotionData, and shared with the adapter, which reads it by list position.
	 */
	public ArrayList<HashMap<String, String>> rows=  null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this call comes before
		// any layout work.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // When AppUtils says to close, the method returns before setContentView, so no field is
        // set and none of the views exist.
        if (AppUtils.shouldFinish(this)) {
	    	//finish without loading the user interface
	        finish();	
	        return;
        }
        
		setContentView(R.layout.promotion_min_max);
		
		
		// A nonzero setting adds the max and repeat columns, giving seven weights for six visible
		// columns; otherwise five weights serve four columns, and the max and repeat headers plus
		// two separators are hidden so the header lines up with the rows.
		if(AppSettings.getAllowRepeatRange()!=0)
			columnWeights = new float[]{ 8.3f, 1.2f, 1.2f, 1.2f, 1.7f, 1.2f, 1.8f };
		
		else{
			columnWeights = new float[]{ 5.3f, 1.2f, 1.2f, 1.7f, 1.2f};
			
			TextView maxHeader = (TextView) findViewById(R.id.tvMax);
			TextView repeatHeader = (TextView) findViewById(R.id.tvRepeat);
			
			LinearLayout headerLayout = (LinearLayout)findViewById(R.id.linMinMax);
			
			ImageView secondSeparator = (ImageView) findViewById(R.id.ivSep2);
			ImageView thirdSeparator = (ImageView) findViewById(R.id.ivSep3);
			
			maxHeader.setVisibility(View.GONE);
			repeatHeader.setVisibility(View.GONE);
			
			// Set to 5.3 to match columnWeights[0] of the reduced layout once the two header cells
			// are gone.
			headerLayout.setWeightSum(5.3f);
			
			secondSeparator.setVisibility(View.GONE);
			thirdSeparator.setVisibility(View.GONE);
		}
		
		// Must run before loadPromotionData, which appends to rows without creating it.
		initRowsAndWindow();		
		
		loadPromotionData();
	}
	
	/**Initializes the list rows to be displayed in the list view 
	 * and sets the window to full screen.*/
	public final void initRowsAndWindow() {

		rows = new ArrayList<HashMap<String, String>>();

		//hide status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Full screen means adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN;
		// onToggleStatusbar swaps both and later restores this pair.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
	}
	
	/**
	 * Queries the selected promotion's plans and binds them to the list view. Any failure is kept
	 * in dataError and logged once at the end, so on error the list may be left with no adapter.
	 */
	public final void loadPromotionData() {
		Cursor promDetails = null;
		Exception dataError = null;
		
		ListView lvPromotionMain = (ListView)findViewById(R.id.listView_promotionMain);
		
		try {
			
			// This key order sets the column order the adapter and the long-press handlers rely
			// on: with repeat ranges the plan number is index 6 and the exclusion option index 7;
			// without them they are 4 and 5.
			String[] headers = null;
			
			if(AppSettings.getAllowRepeatRange()!=0)
				headers = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};
			
			else headers = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
			
			DatabaseHelper2 db2 = new DatabaseHelper2(this);
			
			// The labeled block lets a null cursor jump past row building and adapter binding,
			// while the finally clause still runs.
			query:try {
				// For the callers CustPromoList and PromotionSummary the selection is read from
				// arrayPromoSummaryList; any other callingClass value reads arrayPromoList. Both
				// lists are indexed with the same promotionPosition.
				if(PromotionDetailsMainV1.callingClass.equals("CustPromoList")||PromotionDetailsMainV1.callingClass.equals("PromotionSummary"))
				{
					//without a promotion ID the plans are looked up by plan number
					if(PromotionDetailsMainV1.arrayPromoSummaryList.get(PromotionDetailsMainV1.promotionPosition).getPromotionId() == null || 
							PromotionDetailsMainV1.arrayPromoSummaryList.get(PromotionDetailsMainV1.promotionPosition).getPromotionId().length() == 0)
					{
						int promotionPlanNumber = PromotionDetailsMainV1.arrayPromoSummaryList.get(PromotionDetailsMainV1.promotionPosition).getPromotionPlanNumber();
						
						promDetails = db2.getPromotionPlansByPlanNumber(promotionPlanNumber);	
					}
					else
					{
						//Get corresponding promotion plans using PromotionID
						String promotionID = PromotionDetailsMainV1.arrayPromoSummaryList.get(PromotionDetailsMainV1.promotionPosition).getPromotionId();
						promDetails = db2.getPromotionPlansById(promotionID);
					}
					
				}
				else
				{
					//without a promotion ID the plans are looked up by plan number
					if(PromotionDetailsMainV1.arrayPromoList.get(PromotionDetailsMainV1.promotionPosition).getPromotionId() == null || 
							PromotionDetailsMainV1.arrayPromoList.get(PromotionDetailsMainV1.promotionPosition).getPromotionId().length() == 0)
					{
						int promPlanNumber = PromotionDetailsMainV1.arrayPromoList.get(PromotionDetailsMainV1.promotionPosition).getPromotionPlanNumber();
						promDetails = db2.getPromotionPlansByPlanNumber(promPlanNumber);	
					}
					else
					{
						//Get corresponding promotion plans using PromotionID
						String promotionID = PromotionDetailsMainV1.arrayPromoList.get(PromotionDetailsMainV1.promotionPosition).getPromotionId();
						promDetails = db2.getPromotionPlansById(promotionID);
					}
				}
				
				if (promDetails == null) break query;
			
				HashMap<String, String> rowdata;
				
				// These locals are overwritten for every cursor row, so each map holds only values
				// from its own row.
				String exclusionOption = "";
				String repeatCycle ="";
				int uomQualification = 0;
				int uomAssignment = 0;
				
				if (promDetails.moveToFirst()) {
		
					do {
						rowdata = new HashMap<String, String>();
						
						// RepeatingRange is compared as text: exactly "1" gives "Yes", any other
						// value gives "No".
						if(promDetails.getString(promDetails.getColumnIndex("RepeatingRange")).equals("1"))
							repeatCycle = "Yes";
						
						else
							repeatCycle = "No";
						
						
						// A RangeBasis of 2 shows the amount label as the min unit instead of
						// QualificationUOM; PromotionTypeCode picks the unit shown beside the
						// promotion amount.
						uomQualification = promDetails.getInt(promDetails.getColumnIndex("RangeBasis"));
						uomAssignment = promDetails.getInt(promDetails.getColumnIndex("PromotionTypeCode"));
						
						// Each map receives every key in headers. For example, a cursor row with
						// RangeBasis 2 and PromotionTypeCode 2 gets the amount label under uomMin
						// and "%" under uomPromo.
						if(AppSettings.getAllowRepeatRange() != 0)//min, max and repeat columns
						{
							rowdata.put(headers[0], AppUtils.formatNumber(promDetails.getDouble(promDetails.getColumnIndex("RangeLow"))));
							
							if(uomQualification == 2)
								rowdata.put(headers[1], getString(R.string.LblText_Promo_UOM_Amt));
							
							else rowdata.put(headers[1], promDetails.getString(promDetails.getColumnIndex("QualificationUOM")));
							
							rowdata.put(headers[2], AppUtils.formatNumber(promDetails.getDouble(promDetails.getColumnIndex("RangeHigh"))));						
							rowdata.put(headers[3], promDetails.getString(promDetails.getColumnIndex("PromotionAmount")));
							
							// In this layout only type codes 1 and 2 become the amount label and
							// "%"; any other code shows the row's AssignmentUOM.
							if(uomAssignment == 1)
								rowdata.put(headers[4], getString(R.string.LblText_Promo_UOM_Amt));
								
							else if(uomAssignment == 2)
								rowdata.put(headers[4], "%");
							
							else rowdata.put(headers[4], promDetails.getString(promDetails.getColumnIndex("AssignmentUOM")));
							
							rowdata.put(headers[5], repeatCycle);
							
							rowdata.put(headers[6], promDetails.getString(promDetails.getColumnIndex("PromotionPlanNumber")));
							exclusionOption = promDetails.getString(promDetails.getColumnIndex("ExclusionOption"));
							rowdata.put(headers[7], exclusionOption);
						}
						
						else //min column only
						{
							rowdata.put(headers[0], AppUtils.formatNumber(promDetails.getDouble(promDetails.getColumnIndex("RangeLow"))));
							
							if(uomQualification == 2)
								rowdata.put(headers[1], getString(R.string.LblText_Promo_UOM_Amt));
							
							else rowdata.put(headers[1], promDetails.getString(promDetails.getColumnIndex("QualificationUOM")));
							
							rowdata.put(headers[2], promDetails.getString(promDetails.getColumnIndex("PromotionAmount")));
							
							// Here codes 5 and 6 are grouped with 1 and 2, so code 6 shows "%" and
							// code 5 the amount label, unlike the repeat layout above.
							if(uomAssignment == 1 || uomAssignment == 5)
								rowdata.put(headers[3], getString(R.string.LblText_Promo_UOM_Amt));
								
							else if(uomAssignment == 2 || uomAssignment == 6)
								rowdata.put(headers[3], "%");
							
							else rowdata.put(headers[3], promDetails.getString(promDetails.getColumnIndex("AssignmentUOM")));
							
							rowdata.put(headers[4], promDetails.getString(promDetails.getColumnIndex("PromotionPlanNumber")));
							exclusionOption = promDetails.getString(promDetails.getColumnIndex("ExclusionOption"));
							rowdata.put(headers[5], exclusionOption);
							
						}
						
						rows.add(rowdata);
						
					}while(promDetails.moveToNext());					
				}
				
				// visibleColumns is headers.length - 1, so 7 or 5, and the adapter hides column
				// slots from that count up. A highlightRow of -1 matches no position, so every row
				// gets the normal background.
				PromotionRowAdapter adapter = new PromotionRowAdapter(
						this,
						R.layout.common_listview,
						headers,
						rows,
						columnWeights,
						headers.length -1,										
						-1
					);
				
				lvPromotionMain.setAdapter(adapter);
				
			} catch (Exception ex) { dataError = ex; }
			finally { if (promDetails != null) promDetails.close(); }
			
		} catch (Exception ex) { dataError = ex; }

		// The inner catch covers the lookup, the query and row building; the outer one covers
		// earlier work such as creating DatabaseHelper2. Both feed this single log call.
		if (dataError != null) 
			ErrorLogger.logError("loadPromotionData", dataError, getClass().getSimpleName());
	}
	
	/**
	 * Shows the status bar for AppConstants.statusBarDelay milliseconds, then returns to full
	 * screen. The task runs on the timer's own thread, so it cancels the timer to end that thread
	 * and posts the window change through runOnUiThread, since window flags are changed on the UI
	 * thread.
	 */
	public void onToggleStatusbar(View v) {
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {          
			    @Override
			    public void run() {
			    	timer.cancel();
			    	runOnUiThread(new Runnable() {
						@Override
						public void run() {
			    			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);			
			    			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
						}			    		
			    	});
			    }
			}, AppConstants.statusBarDelay);
		} catch (Exception ex) {
			ErrorLogger.logError("onToggleStatusbar", ex, getClass().getSimpleName());
		}
	}
	
	
	@Override
	public void onDestroy() {
		//Called before the activity is destroyed
		AppUtils.onActivityDestroyed(this, "PromotionMinMax - onDestroy");
		// AppUtils is notified first, while the activity has not yet been passed to the
		// framework's teardown.
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Display settings are reapplied on every resume and every configuration change; here
			// a failure is logged, while in onConfigurationChanged it propagates.
			AppUtils.applyDisplaySettings(this);
		} catch (Exception ex) {
			ErrorLogger.logError("onResume", ex, getClass().getSimpleName());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppUtils.applyDisplaySettings(this);
	}
	
	/**
	 * Static entry points used by the adapter's long-press listeners; each one only forwards to
	 * the matching instance method on the given activity.
	 */
	public static void startQualification(PromotionMinMax promotionMinMax, HashMap<String, String> rowData){
		promotionMinMax.loadQualification(rowData);
	}
	
	public static void startAssignment(PromotionMinMax promotionMinMax, HashMap<String, String> rowData){
		promotionMinMax.loadAssignment(rowData);
	}
	
	/**
	 * Runs only when PromotionDetailsMainV1.quotaTab is nonzero. It sets selectionMode to "Range",
	 * converts the row's plan number and min with AppUtils.toInt, stores the plan's RangeLow from
	 * getRangeValue as the minimum, and then asks the parent to show the quota tab.
	 */
	public final void loadQualification(HashMap<String, String> rowData){
		try{
			if(PromotionDetailsMainV1.quotaTab != 0)
			{
				PromotionDetailsMainV1.selectionMode = "Range";
				
				String[] headers = null;
				
				// This must match loadPromotionData's key order, because the plan number is read
				// at index 6 or 4.
				if(AppSettings.getAllowRepeatRange()!=0)
				{
					headers = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};
				
					//get promotion plan number
					PromotionDetailsMainV1.selectedPlanNumber = AppUtils.toInt(rowData.get(headers[6]));
				}
				else
				{
					headers = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
					
					//get promotion plan number
					PromotionDetailsMainV1.selectedPlanNumber = AppUtils.toInt(rowData.get(headers[4]));
				}

				//get minimum value
				PromotionDetailsMainV1.qualificationValue = AppUtils.toInt(rowData.get(headers[0]));
				
				// getRangeValue with true returns the plan's stored RangeLow, or 0 when no row is
				// found or the lookup fails.
				PromotionDetailsMainV1.minQualificationValue = getRangeValue(PromotionDetailsMainV1.selectedPlanNumber, true);
				
				((PromotionDetailsMainV1)getParent()).selectTab(PromotionDetailsMainV1.quotaTab);
			}
		}
		catch(Exception ex){
			ErrorLogger.logError("loadQualification", ex, getClass().getSimpleName());
		}
	}
	
	/**
	 * Mirrors loadQualification for the promotion amount. It needs a nonzero mechanicsTab, reads
	 * the amount at index 3 or 2 and the plan number at 6 or 4, stores the plan's PromotionAmount
	 * through getRangeValue with false, and then selects the mechanics tab.
	 */
	public final void loadAssignment(HashMap<String, String> rowData){
		try{
			if(PromotionDetailsMainV1.mechanicsTab != 0)
			{
				PromotionDetailsMainV1.selectionMode = "Range";
				
				String[] headers = null;
				
				if(AppSettings.getAllowRepeatRange()!=0)
				{
					headers = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};
				
					//get promotion plan number
					PromotionDetailsMainV1.selectedPlanNumber = AppUtils.toInt(rowData.get(headers[6]));
					
					//get promotion amount
					PromotionDetailsMainV1.assignmentValue = AppUtils.toInt(rowData.get(headers[3]));	
				}
				else
				{
					headers = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
				
					//get promotion plan number
					PromotionDetailsMainV1.selectedPlanNumber = AppUtils.toInt(rowData.get(headers[4]));
					
					//get promotion amount
					PromotionDetailsMainV1.assignmentValue = AppUtils.toInt(rowData.get(headers[2]));
				}
				
				PromotionDetailsMainV1.minAssignmentValue = getRangeValue(PromotionDetailsMainV1.selectedPlanNumber, false);
				
				((PromotionDetailsMainV1)getParent()).selectTab(PromotionDetailsMainV1.mechanicsTab);
			}
		}
		catch(Exception ex){
			ErrorLogger.logError("loadAssignment", ex, getClass().getSimpleName());
		}
	}
	
	/**
	 * Reads the first row from getPromotionPlan and returns RangeLow when the flag is true,
	 * otherwise PromotionAmount, both as int. It yields 0 for a null or empty cursor and after any
	 * logged exception, so callers can't tell a stored 0 from a failed lookup. The cursor is
	 * closed in the finally clause on every path.
	 */
	public final int getRangeValue(int promotionPlanNumber, boolean getCloseCode)
	{
		int minValue = 0;
		
		Cursor resultSet = null;
		
		try
		{
			DatabaseHelper2 db2 = new DatabaseHelper2(this);
			
			resultSet = db2.getPromotionPlan(promotionPlanNumber);
			
			if(resultSet != null && resultSet.moveToFirst())
			{
				if(getCloseCode)
				{
					minValue = resultSet.getInt(resultSet.getColumnIndex("RangeLow"));
				}
				else
				{
					minValue = resultSet.getInt(resultSet.getColumnIndex("PromotionAmount"));
				}
			}
		}
		catch(Exception ex)
		{
			// Errors from this method show up in the log under the name "getMinValues".
			ErrorLogger.logError("getMinValues", ex, getClass().getSimpleName());
			minValue = 0;
		}
		finally
		{
			if(resultSet != null) resultSet.close();
		}
		
		return minValue;
	}
	
	/**
	 * Binds each row map to a recycled row view with up to six text columns. It sizes each column
	 * from the weights, draws a separator where the plan number changes, and attaches the
	 * long-press handlers.
	 */
	public class PromotionRowAdapter extends BaseAdapter {		
		/** Class that holds references to the UI widgets represented in each row. */
		public class RowViewHolder {
			public LinearLayout rowLayout;
			public TextView column0Text;
			public TextView column1Text;
			public TextView column2Text;
			public TextView column3Text;
			public TextView column4Text;
			public TextView column5Text;
			/**
			 * Icons are only ever hidden, together with the text slot they sit beside.
			 */
			public ImageView icon1;
			public ImageView icon2;
			public ImageView icon3;
			public ImageView icon4;
			public ImageView icon6;
			public LinearLayout separatorLayout;
		}
		
		public Context context;
		
		/** Number of visible columns in each row. */
		public int visibleColumnCount;	
		
		/** Row layout ID. */
		public int layoutResId;
		/** Keys of the columns to be displayed. */
		public String[] columns;
		/**
		 * Position drawn with the highlighted background; any negative value highlights nothing.
		 */
		public int highlightRow;
		public ArrayList<HashMap<String, String>> rows;
		
		public ArrayList<Integer> rightAlignedColumns;
		
		/**
		 * weight0 is both the row's layout weight and its weight sum; weight1 to weight6 size text
		 * columns 0 to 5. Missing array entries leave a field at 0, so the five-weight array
		 * leaves weight5 and weight6 at 0.
		 */
		public float weight0, weight1, weight2, weight3, weight4, weight5, weight6;
		
		@SuppressWarnings("unchecked")
		public PromotionRowAdapter(
				Context ctx, 
				int layoutResId,				
				String[] columns, 
				ArrayList<HashMap<String, String>> rows, 
				float[] columnWeights,
				int visibleColumns,
				int highlightRow) {
			super();

			// A failure here is only logged, and the fields not yet assigned keep their defaults.
			try {
				this.context = ctx;
				LayoutInflater.from(context);
			
				this.rows = rows;
				this.columns = columns;
				this.layoutResId = layoutResId;
				
				if (columnWeights.length > 0) weight0 = columnWeights[0];
				if (columnWeights.length > 1) weight1 = columnWeights[1];
				if (columnWeights.length > 2) weight2 = columnWeights[2];
				if (columnWeights.length > 3) weight3 = columnWeights[3];
				if (columnWeights.length > 4) weight4 = columnWeights[4];
				if (columnWeights.length > 5) weight5 = columnWeights[5];
				if (columnWeights.length > 6) weight6 = columnWeights[6];
				
				this.visibleColumnCount = visibleColumns;
				this.highlightRow = highlightRow;
				
				rightAlignedColumns = new ArrayList<Integer>(); 

			} catch (Exception ex) {
				
				ErrorLogger.logError("ListViewAdapter", ex, PromotionRowAdapter.class.getSimpleName());

			}
		}
		
		@Override
		public int getCount() {
			// The count comes straight from the shared rows list, so it grows with whatever
			// loadPromotionData added before binding.
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; getView reads rows directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RowViewHolder holder = null;
			
			try {
			
				// A recycled view carries its holder in the tag, so child views are looked up only
				// when a new row is inflated.
				if (row != null) {
					holder = (RowViewHolder)row.getTag();

				} else {
					holder = new RowViewHolder();
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(layoutResId, null);
					
					holder.rowLayout = (LinearLayout)row.findViewById(R.id.lstRow1);
					holder.column0Text = (TextView)row.findViewById(R.id.tv1);
					holder.column1Text = (TextView)row.findViewById(R.id.tv2);
					holder.column2Text = (TextView)row.findViewById(R.id.tv3);
					holder.column3Text = (TextView)row.findViewById(R.id.tv4);
					holder.column4Text = (TextView)row.findViewById(R.id.tv5);
					holder.column5Text = (TextView)row.findViewById(R.id.tv6);
					
					holder.icon1 = (ImageView)row.findViewById(R.id.imageView1);
					holder.icon2 = (ImageView)row.findViewById(R.id.imageView2);
					holder.icon3 = (ImageView)row.findViewById(R.id.imageView3);
					holder.icon4 = (ImageView)row.findViewById(R.id.imageView4);
					holder.icon6 = (ImageView)row.findViewById(R.id.imageView6);
					
					//separator is a linear layout
					holder.separatorLayout = (LinearLayout)row.findViewById(R.id.linPromoSeparator);
					
					row.setTag(holder);
				}
				
				// Only a recycled view without a holder tag reaches here, and it is returned as it
				// is.
				if (holder == null) return row;
									
				final HashMap<String, String> rowData = rows.get(position);
				
				// Fresh layout params are set on every bind, so the weights hold even when the
				// view was last used at another position.
				holder.rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						weight0
						));
				
				holder.rowLayout.setWeightSum(weight0);
				
				holder.column0Text.setLayoutParams(new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						weight1
						));
				holder.column0Text.setText(rowData.get(columns[0]));
				
				if(this.columns.length > 1)
				{
					holder.column1Text.setVisibility(View.VISIBLE);
					holder.column1Text.setLayoutParams(new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							weight2
							));
					
					if (rightAlignedColumns.contains(1)) {
						holder.column1Text.setGravity(Gravity.RIGHT);
						holder.column1Text.setPadding(0, 0, 8, 0);
					}
					
					holder.column1Text.setText(rowData.get(columns[1]));
				}
				
				if(this.columns.length > 2)
				{
					holder.column2Text.setVisibility(View.VISIBLE);
					holder.column2Text.setLayoutParams(new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							weight3
							));
					
					if (rightAlignedColumns.contains(2)) {
						holder.column2Text.setGravity(Gravity.RIGHT);
						holder.column2Text.setPadding(0, 0, 8, 0);
					}
					
					// The stored text is parsed with Double.valueOf and reformatted to the
					// currency's decimal places; with repeat ranges this slot is the max value,
					// otherwise the promotion amount.
					holder.column2Text.setText(AppUtils.formatDecimal(Double.valueOf(rowData.get(columns[2])), CurrencySettings.getDecimalPlaces()));
				}
				
				if(this.columns.length > 3)
				{					
					holder.column3Text.setVisibility(View.VISIBLE);
					holder.column3Text.setLayoutParams(new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							weight4
							));
					
					Context ctxt = context;
					ProductInfo productInfo = new ProductInfo();
					
					// Compares the adapter context's class name with ProductInfo's. Only on a
					// match is column 3 right-aligned and decimal-formatted; with this activity as
					// context it shows the raw text.
					if(ctxt.getClass().getName().compareTo(productInfo.getClass().getName())==0)
					{
						holder.column3Text.setGravity(Gravity.RIGHT);
						holder.column3Text.setText(String.valueOf(AppUtils.formatDecimal(Double.valueOf(rowData.get(columns[3])), CurrencySettings.getDecimalPlaces())));
					}
					
					else{
						
						if (rightAlignedColumns.contains(3)) {
							holder.column3Text.setGravity(Gravity.RIGHT);
							holder.column3Text.setPadding(0, 0, 8, 0);
						}
						holder.column3Text.setText(rowData.get(columns[3]));
					}
					
				}
				
				// In the five-weight layout this slot holds the plan number with weight5 of 0 and
				// width 0, so it takes no share of the row.
				if(this.columns.length > 4)
				{					
					holder.column4Text.setVisibility(View.VISIBLE);
					holder.column4Text.setLayoutParams(new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							weight5
							));
					
					if (rightAlignedColumns.contains(4)) {
						holder.column4Text.setGravity(Gravity.RIGHT);
						holder.column4Text.setPadding(0, 0, 8, 0);
					}
					
					holder.column4Text.setText(rowData.get(columns[4]));
				}
				
				// Filled whenever a sixth key exists; in the five-weight layout the
				// visibleColumnCount check below hides it again.
				if(this.columns.length > 5)	{
					holder.column5Text.setVisibility(View.VISIBLE);
					holder.column5Text.setLayoutParams(new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							weight6
							));
					
					if (rightAlignedColumns.contains(5)) {
						holder.column5Text.setGravity(Gravity.RIGHT);
						holder.column5Text.setPadding(0, 0, 8, 0);
					}
					
					holder.column5Text.setText(rowData.get(columns[5]));
				}
				
				// A zero weight for the first or second column hides that column together with
				// icon1.
				if(weight1 == 0) {
					holder.column0Text.setVisibility(View.GONE);
					holder.icon1.setVisibility(View.GONE);
				}
				if(weight2 == 0) {
					holder.icon1.setVisibility(View.GONE);
					holder.column1Text.setVisibility(View.GONE);
				}			
				
				
				// Slots from visibleColumnCount upward are hidden with their icons: a count of 5
				// hides column 5, and a count of 7 hides nothing. This runs after the slots were
				// made visible above, so the count has the last word.
				if(visibleColumnCount < 6)
				{
					holder.icon6.setVisibility(View.GONE);
					holder.column5Text.setVisibility(View.GONE);
				}
				if(visibleColumnCount < 5)
				{
					holder.icon4.setVisibility(View.GONE);
					holder.column4Text.setVisibility(View.GONE);
				}
				if(visibleColumnCount < 4)
				{
					holder.icon3.setVisibility(View.GONE);
					holder.column3Text.setVisibility(View.GONE);
				}
				if(visibleColumnCount < 3)
				{
					holder.icon2.setVisibility(View.GONE);
					holder.column2Text.setVisibility(View.GONE);
				}
				if(visibleColumnCount < 2)
				{
					holder.icon1.setVisibility(View.GONE);
					holder.column1Text.setVisibility(View.GONE);
				}
				
				if (position == highlightRow) {
		    		// Large screens get the _large backgrounds unless AppConfig.deviceType is 34.
		    		if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceType != 34) {
		    			holder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen_large);
		    		} else holder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen);
		    	} else {
		    		if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceType != 34) {
		    			holder.rowLayout.setBackgroundResource(R.drawable.lstrow_large);
		    		} else holder.rowLayout.setBackgroundResource(R.drawable.lstrow);
		    	}
				
				// Reset on every bind because a recycled row may still show the separator from an
				// earlier position.
				holder.separatorLayout.setVisibility(View.GONE);
				
				// The first row never gets a separator, since there is no previous row to compare
				// it with.
				if(position > 0)
				{
					String currPromotionID= "";
					String prevPromotionID="";
					String currAssignment="";
					String prevAssignment="";
					String currQualiAmt ="";
					
					if(AppSettings.getAllowRepeatRange() != 0)//min, max and repeat columns
					{
						currPromotionID = rowData.get(columns[6]);//promotion plan number
						prevPromotionID = rows.get(position - 1).get(columns[6]);//promotion plan number of the previous row
						currAssignment = rowData.get(columns[3]);//promotion amount
						prevAssignment = rows.get(position - 1).get(columns[3]); //promotion amount of the previous row
						currQualiAmt = rowData.get(columns[7]);//exclusion option
					}
					else
					{
						//same keys as above at other positions of the headers array
						currPromotionID = rowData.get(columns[4]);//promotion plan number
						prevPromotionID = rows.get(position - 1).get(columns[4]);//promotion plan number of the previous row
						currAssignment = rowData.get(columns[2]);//promotion amount
						prevAssignment = rows.get(position - 1).get(columns[2]); //promotion amount of the previous row
						currQualiAmt = rowData.get(columns[5]);//exclusion option
					}
					
					
					// Plan numbers are compared as text with the previous row, in the cursor's
					// order. Grey marks the start of a new plan; it turns blue when the exclusion
					// option reads as 0 and the promotion amount equals the previous row's, e.g.
					// both amounts 5 with exclusion option 0.
					if(!currPromotionID.equals(prevPromotionID))
					{
						//first row of a new promotion plan shows the separator
						holder.separatorLayout.setVisibility(View.VISIBLE);
						
						holder.separatorLayout.setBackgroundColor(Color.parseColor("#696969"));
						
						if(AppUtils.toDouble(currQualiAmt) == 0 && AppUtils.toDouble(currAssignment) == AppUtils.toDouble(prevAssignment))
						{
							holder.separatorLayout.setVisibility(View.VISIBLE);
							holder.separatorLayout.setBackgroundColor(Color.BLUE);
						}
					}
				}
				
				// Listeners are replaced on each bind, so a recycled cell always acts on the
				// rowData of its current position. Long-pressing the min or its unit starts the
				// qualification path.
				holder.column0Text.setOnLongClickListener(new OnLongClickListener() {
	
					@Override
					public boolean onLongClick(View v) {
						startQualification(PromotionMinMax.this, rowData);
						return true;
					}
				});
	
				holder.column1Text.setOnLongClickListener(new OnLongClickListener() {
	
					@Override
					public boolean onLongClick(View v) {
						startQualification(PromotionMinMax.this, rowData);
						return true;
					}
				});
				
				// The promotion amount and its unit sit in slots 3 and 4 with repeat ranges and in
				// slots 2 and 3 without them, so the assignment listeners move with them.
				if(AppSettings.getAllowRepeatRange() != 0){
					//long-click on the promotion amount cell
					holder.column3Text.setOnLongClickListener(new OnLongClickListener() {
	
						@Override
						public boolean onLongClick(View v) {
							startAssignment(PromotionMinMax.this, rowData);
							return true;
						}
					});
					
					//long-click on the promotion UOM cell
					holder.column4Text.setOnLongClickListener(new OnLongClickListener() {
	
						@Override
						public boolean onLongClick(View v) {
							startAssignment(PromotionMinMax.this, rowData);
							return true;
						}
					});
				}
				else{
					//long-click on the promotion amount cell
					holder.column2Text.setOnLongClickListener(new OnLongClickListener() {
	
						@Override
						public boolean onLongClick(View v) {
							startAssignment(PromotionMinMax.this, rowData);
							return true;
						}
					});
					
					//long-click on the promotion UOM cell
					holder.column3Text.setOnLongClickListener(new OnLongClickListener() {
	
						@Override
						public boolean onLongClick(View v) {
							startAssignment(PromotionMinMax.this, rowData);
							return true;
						}
					});
				}                    
				
			} catch (Exception ex) {
				ErrorLogger.logError("getView", ex, PromotionRowAdapter.class.getSimpleName());
			}				
			
			// The row is returned even after a logged failure, and it may then show only partly
			// bound values.
			return row;
		}
				
	}
	
	
}
