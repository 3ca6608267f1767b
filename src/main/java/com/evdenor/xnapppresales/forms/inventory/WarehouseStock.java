/*
 * Shows warehouse stock as a list, narrows it by search text and up to three category selections,
 * and prints a stock document. onCreate starts loadStockInBackground, which fills the static
 * stockItems list from a cursor on a worker thread. It then builds the category lists and shows
 * every row on the UI thread through handler. Search text arrives through onSearchTextChanged and
 * category choices come back from the FilterHierarchy screen in onActivityResult under request
 * code 5; both end in applyFilter, which installs a new adapter. AppSettings.getCategoryFilterType
 * picks definition categories (0) or prefix-coded hierarchy nodes (any other value) for levels one
 * and two, while level three selects an item type.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;
import app.util.ViewCleaner;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.RouteInfo;

import app.loadsheet.PrintDataBuilder;
import app.loadsheet.StockPrintDataBuilder;
import app.loadsheet.StockQueries;

import app.bluetooth.PrintConnection;
import app.bluetooth.ZebraLabelPrinter;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.FilterHierarchy;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class WarehouseStock extends XnappBaseActivity {

	public ListView listView;
	/**
	 * Static, so it is shared by every instance of this screen and outlives any one of them.
	 * loadStock clears and refills it, and applyFilter reads it as the unfiltered source. Each map
	 * holds string values under ItemCode, ItemDescription, ItemDescriptionA, HierarchyCode,
	 * ItemTypeCode, DisplayQuantity and DisplayExpiringQty.
	 */
	public static ArrayList<HashMap<String, String>> stockItems = new ArrayList<HashMap<String, String>>();
	public ProgressDialog loadingDialog;
	public TextView countView;
	public ProgressDialog printDialog;
	/**
	 * Created while the activity is constructed on the main thread, so posts made through it from
	 * worker threads run on the UI thread. printStock replaces it, and onDestroy empties its queue
	 * and sets it to null.
	 */
	public Handler handler=new Handler();
	/**
	 * StockAdapter reads these by index. Index 0 goes to the tv6 cell and index 1 to the tv1 cell.
	 * Index 1 is also the item code given to the quantity formatter, indexes 2 and 3 are the two
	 * quantities, and index 4 is the item type.
	 */
	public String[] columnNames = new String[] { "ItemDescription", "ItemCode", "DisplayQuantity", "DisplayExpiringQty", "ItemTypeCode"};
	/**
	 * weight0 (3) becomes the row layout's weight sum, and the next three size the tv1, quantity
	 * and expiring cells. A zero for the second or third weight hides that cell.
	 */
	public float[] columnWeights = new float[] { 3F, 1F, 1F, 1F};
	/**
	 * The row at this position gets the highlight background; -1 matches no position, so every row
	 * gets the plain background.
	 */
	public int highlightIndex =-1;

	public TextView categoryView1, categoryView2, categoryView3;

	/**
	 * An empty value means no text filter; matchesWildCardFilter splits this into words.
	 */
	public CharSequence filterText="";
	/**
	 * Selected code per level. "0" means nothing chosen, and applyFilter treats "ALL" the same
	 * way.
	 */
	public String category1Code = "0";
	public String category2Code = "0";
	public String category3Code = "0";

	/**
	 * Every kept hierarchy node of every level, led by an "ALL" row. loadCategoryHierarchy fills
	 * it, and loadHierarchySpinner narrows it into categoryList2.
	 */
	public ArrayList<DbCategoryBase> hierarchyList;
	/**
	 * Choices for the three filter levels. Each list starts with an All row, which
	 * openFilterForLevel sends when its level has no selection.
	 */
	public ArrayList<DbCategoryBase> categoryList1;
	public ArrayList<DbCategoryBase> categoryList2;
	public ArrayList<DbCategoryBase> categoryList3 ;

	public PrintConnection printer;

	@Override
	public void onSearchTextChanged(String query)
	{
		// Stored before filtering so applyFilter and matchesWildCardFilter see the new text.
		filterText=query;
		applyFilter();
		AppUtils.handleSearchText(this, query);

	}

	@Override
	public boolean onToolbarItemSelected(MenuItem item) {
		try {
			// Ids match the items added in populateOptionsMenu: 1 opens the filter screen and 2
			// prints. Unknown ids return false so the default handling can take them. A thrown
			// exception is logged and the item is still reported as handled.
			switch (item.getItemId()) {
				case 1: //Filter
					openFilter();
					break;
				case 2://Print
					printStock();
					break;
				default:
					return false;
			}
		}
		catch (Exception ex) {
			ErrorLogger.logError("onOptionsItemSelected2", ex, getClass().getSimpleName());
		}
		return true;
	}

	@Override
	public void onBackPressedAction() {
		// The toolbar back action and the hardware back key both go through handleBack.
		handleBack();
	}


	@Override
	public void populateOptionsMenu(Menu menu) {

		// Cleared first so that repeated calls do not add the same two items again.
		menu.clear();
		menu.add(1, 1, 0, R.string.TitleText_Filter);
		menu.findItem(1).setIcon(R.drawable.menu_icon_filter);
		menu.add(1, 2, 1, R.string.TitleText_Print);
		menu.findItem(2).setIcon(R.drawable.btn_print);
	}

	public void openFilter() {
		// The toolbar path sends -1 as the selected level, while tapping a category label sends 1
		// to 3.
		openFilterForLevel(-1);
	}

	/**
	 * Collects one current code per level for the filter screen. A level with no selection ("0" or
	 * the localized All text) sends the code of its list's first row, which every loader in this
	 * class makes the All entry; a chosen level sends its own code. When level two has no list yet
	 * and hierarchy mode is on, loadHierarchySpinner builds the list first and nothing is added
	 * for that level.
	 */
	public void openFilterForLevel(int preferredLevel) {
		try {

			ArrayList<String> selectedCategories = new ArrayList<String>();
			if(category1Code.equals("0") || category1Code.equals(getString(R.string.Msg_All)))
			{
				if(categoryList1!=null)
				{
					selectedCategories.add(categoryList1.get(0).getCategoryNumber());
				}
			}
			else
			{
				selectedCategories.add(category1Code);
			}

			if(category2Code.equals("0") || category2Code.equals(getString(R.string.Msg_All)))
			{
				if(categoryList2 == null)
				{
					if(AppSettings.getCategoryFilterType() == 1)
					{
						loadHierarchySpinner();
					}
				}
				else
				{
					selectedCategories.add(categoryList2.get(0).getCategoryNumber());
				}
			}
			else
			{
				selectedCategories.add(category2Code);
			}

			if(category3Code.equals("0") || category3Code.equals(getString(R.string.Msg_All)))
			{
				// categoryList3 is built only by loadAdvanceSpinner after stock loads. Before that
				// this line throws, the catch below logs it, and the filter screen is not opened.
				selectedCategories.add(categoryList3.get(0).getCategoryNumber());
			}
			else
			{
				selectedCategories.add(category3Code);
			}


			Intent intent = new Intent(this, FilterHierarchy.class);
			// The lists reach the filter screen through static fields on FilterHierarchy rather
			// than the intent, so they are set before the activity starts. A fresh outer list
			// holds the three levels in order, which makes the level count sent below 3.
			FilterHierarchy.categoryLists = new ArrayList<ArrayList<DbCategoryBase>>();
			FilterHierarchy.hierarchyItems = hierarchyList;
			FilterHierarchy.categoryLists.add(categoryList1);
			FilterHierarchy.categoryLists.add(categoryList2);
			FilterHierarchy.categoryLists.add(categoryList3);
			intent.putExtra(FilterHierarchy.EXTRA_LEVEL_COUNT, FilterHierarchy.categoryLists.size());
			intent.putExtra(FilterHierarchy.EXTRA_FILTER_TYPE, AppSettings.getCategoryFilterType());
			intent.putStringArrayListExtra(FilterHierarchy.EXTRA_SELECTED_CODES, selectedCategories);
			intent.putExtra(FilterHierarchy.EXTRA_SELECTED_LEVEL, preferredLevel);
			// onActivityResult acts only on this request code.
			startActivityForResult(intent, 5);

		}
		catch (Exception ex)
		{
			ErrorLogger.logError("btnCollapseExpandInfo", ex, getClass().getSimpleName());
		}
	}


	public  void printStock() {
		try
		{
			if(printer != null && printer.connected&& AppSettings.getPrinterType().equals(AppConstants.PRINTER_TYPE_DIRECT))
			{
				printer.close();
			}

			printDialog = ProgressDialog.show(this, getString(R.string.TitleText_Print), getString(R.string.LblText_Printing));
			// Created on the calling UI thread. The worker reads this field only after printing
			// has finished, so if onDestroy has set it to null by then, no completion dialog is
			// posted.
			handler=new Handler();
			new Thread(new Runnable() {
				public void run() {
					// Gives the print thread a message loop, which quits once the print has finished.
					Looper.prepare();

					PrintDataBuilder pDataBuilder = new PrintDataBuilder();
					String docText = pDataBuilder.build();

					// Direct printer types (either constant, ignoring case) print through the
					// PrintConnection, except printer model 15, which builds the stock-specific
					// document and prints it with ZebraLabelPrinter. Every other printer type
					// sends the generic document through ZebraLabelPrinter.
					if( AppSettings.getPrinterType().equalsIgnoreCase(AppConstants.PRINTER_TYPE_DIRECT) || AppSettings.getPrinterType().equalsIgnoreCase(AppConstants.PRINTER_TYPE_DIRECT_ALT))
					{
						if( RouteInfo.getPrinterModel() != 15)
						{
							printer.sendLabel("", docText, "");
						}
						else
						{
							StockPrintDataBuilder spDataBuilder  = new StockPrintDataBuilder();
							docText = spDataBuilder.build();
							ZebraLabelPrinter zebraPrinter = new ZebraLabelPrinter(WarehouseStock.this);
							zebraPrinter.printLabel(docText, "","");
						}
					}
					else
					{
						ZebraLabelPrinter zebraPrinter = new ZebraLabelPrinter(WarehouseStock.this);
						zebraPrinter.printLabel(docText, "","");
					}



					// Copied to a local so the null check and the post use the same reference even
					// if onDestroy clears the field in between.
					Handler uiHandler = handler;
					if (uiHandler != null)
					uiHandler.post(new Runnable() {
						public void run() {
							if(printDialog != null && printDialog.isShowing())
								printDialog.dismiss();

							new AlertDialog.Builder(WarehouseStock.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setCancelable(false)
									.setTitle(getString(R.string.TitleText_WareHouseStock))
									.setMessage(getString(R.string.Msg_PrintCompleted))
									.setNeutralButton(getString(R.string.Msg_Ok),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													ErrorLogger.logEvent("Printing completed clicked", getClass().getSimpleName(), 3, "NAV");
													((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
													if (dialog != null)
														dialog.dismiss();
												}
											}).show();
						}
					});


					// Because quitSafely is called before loop, loop delivers only the messages
					// already due on this thread's queue, then returns and lets the thread end.
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();
		}
		catch (Exception ex)
		{
			ErrorLogger.logError("btnPrint", ex, getClass().getSimpleName());
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results from the filter screen opened in openFilterForLevel are handled. Any other
		// result code leaves the current filter unchanged.
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {

				// Each response sets one level, and they are applied in the order returned. A
				// level-one change therefore rebuilds categoryList2 before a following level-two
				// response looks up its description there.
				for (FilterHierarchy.FilterResponse response : data.<FilterHierarchy.FilterResponse>getParcelableArrayListExtra(FilterHierarchy.EXTRA_RESULTS)) {

					switch (response.getLevel()) {
						case 0:
							// The label shows the matching row's description, and an unknown code
							// leaves the old label. In hierarchy mode the level-two list is then
							// rebuilt from the children of this code, which also resets the
							// level-two label to All.
							category1Code = response.getCode();
							for(DbCategoryBase categoryBase : categoryList1)
							{
								if(categoryBase.getCategoryNumber().equals(category1Code))
								{
									categoryView1.setText(categoryBase.getCategoryDescription());
									break;
								}
							}
							if(AppSettings.getCategoryFilterType() == 1)
								loadHierarchySpinner();
							break;

						case 1:
							category2Code = response.getCode();
							// The rebuild runs before the label lookup because
							// loadHierarchySpinner resets the level-two label to its All row. In
							// the reverse order it would overwrite the chosen description.
							if(AppSettings.getCategoryFilterType() == 1)
								loadHierarchySpinner();
							for(DbCategoryBase categoryBase : categoryList2)
							{
								if(categoryBase.getCategoryNumber().equals(category2Code))
								{
									categoryView2.setText(categoryBase.getCategoryDescription());
									break;
								}
							}
							break;

						case 2:
							category3Code = response.getCode();
							for(DbCategoryBase categoryBase : categoryList3)
							{
								if(categoryBase.getCategoryNumber().equals(category3Code))
								{
									categoryView3.setText(categoryBase.getCategoryDescription());
									break;
								}
							}
							break;
						default:
							break;
					}
				}


				// Runs once after all responses, so the list reflects every changed level
				// together.
				applyFilter();


			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 	
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warehouse_stock_layout);

		try 
		{
			// Kept for the life of the screen; printStock uses it for direct printers and
			// onDestroy closes it.
			printer= new PrintConnection(this);

			initToolbar(true, true, true, true, true, new int[]{103}, new int[]{102},  getString(R.string.TitleText_WareHouseStock));
			initViews();
			// Loading starts after initViews because its completion step writes to listView,
			// countView and the category labels.
			loadStockInBackground();
		} 
		catch (Exception ex) 
		{
			ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (listView != null) 
		{
			listView.setAdapter(null);	
		}
		// Removing pending callbacks and then nulling handler keeps queued work, such as the print
		// completion dialog, from running after the screen is gone.
		if(handler!=null)
			handler.removeCallbacksAndMessages(null);
		// Open dialogs are dismissed here so their windows are not left attached to a destroyed
		// activity.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();

		if(printDialog != null && printDialog.isShowing())
			printDialog.dismiss();

		ViewCleaner.clear(this.listView);
		listView = null;
		loadingDialog = null;
		printDialog = null;
		handler=null;

		try {
			if(printer!=null)
				printer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first event of a held back key is handled. Back keys are consumed here, and
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			handleBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void ontvSpnCategoryClick(View v)
	{
		// Each category label opens the filter screen with its own level preselected, numbered 1
		// to 3.
		switch (v.getId()) {
			case R.id.tvSpnCategory1:
				openFilterForLevel(1);
				break;

			case R.id.tvSpnCategory2:
				openFilterForLevel(2);
				break;

			case R.id.tvSpnCategory3:
				openFilterForLevel(3);
				break;

			default:
				break;
		}
	}

	/**
	 * Rebuilds the visible list from stockItems using filterText and the three category codes,
	 * then installs a new adapter and updates the count. Levels one and two match exactly on
	 * CategoryCode1 and CategoryCode2 in filter type 0, or by prefix on HierarchyCode in any other
	 * type. Level three is an item type: "4" keeps only type 4 items and "5" only type 5.
	 */
	public final void applyFilter()
	{
		try
		{
			// A null source leaves the current adapter in place.
			if (stockItems == null) return;

			ArrayList<HashMap<String, String>> filteredData = new ArrayList<HashMap<String, String>>();
			// "ALL" from the hierarchy and level-three lists means no selection, the same as "0".
			String category1 = category1Code.equals("ALL") ? "0" : category1Code;
			String category2 = category2Code.equals("ALL") ? "0" : category2Code;
			String category3 = category3Code.equals("ALL") ? "0" : category3Code;

		for (int i = 0; i < stockItems.size(); i++) {

			HashMap<String, String> item = stockItems.get(i);

			// A default of "0" means the item has no code at that level. Every category test
			// refuses a "0" item code, so an uncoded item never passes one.
			String cat1 = "0";
			String cat2 = "0";
			String baseItem = "0";
			String type = "1";
			// Only the keys for the active filter type are read. In type 0, baseItem stays "0", so
			// the prefix tests never match; otherwise cat1 and cat2 stay "0".
			if(AppSettings.getCategoryFilterType() == 0) {
				if (item != null && item.get("CategoryCode1") != null)
					cat1 = item.get("CategoryCode1").replace("'", "");
				if (item != null && item.get("CategoryCode2") != null)
					cat2 = item.get("CategoryCode2").replace("'", "");
			}
			else
			{
				if (item != null && item.get("HierarchyCode") != null)
					baseItem = item.get("HierarchyCode").replace("'", "");
			}
			if (item != null && item.get("ItemTypeCode") != null)
				type = item.get("ItemTypeCode");

			// Each item is added first and removed only when the branch for the current inputs
			// rejects it, so a branch with an empty body keeps the item.
			filteredData.add(item);
			// With no text and no category, every item stays, and the adapter step below shows
			// stockItems directly.
			if (!filterText.equals("") || !category1.equals("0") || !category2.equals("0") || !category3.equals("0") //at least one given
					) {

				//Wild card filter
				if (//3 given
						(!filterText.equals("") && !category1.equals("0") && !category2.equals("0") && !category3.equals("0"))) {
					// Branches run from most to least specific, so each combination of inputs
					// reaches exactly one of them. The order is: text with all three levels, text
					// with two levels, three levels without text, text with one level, two levels
					// without text, and finally a single level or text alone.
					if(!matchesWildCardFilter(item))
						filteredData.remove(item);
					else
					{
						// Example in hierarchy mode: with category1 "01" and category2 "0103", an
						// item coded "010305" is kept because it starts with both, and one coded
						// "0201" is removed.
						if (((cat1.equals(category1) && !cat1.equals("0")) && (cat2.equals(category2) && !cat2.equals("0")))
								|| (baseItem.startsWith(category1) && baseItem.startsWith(category2)  && !baseItem.equals("0")))
						{
							// Level three then filters by item type. With "4" selected a type "4"
							// item survives, and every other type is removed.
							if (category3.equals("ALL") //Category 3 is for item type
									|| (category3.equals(String.valueOf(4)) && type.equals(String.valueOf(4))) //Free goods
									|| (category3.equals(String.valueOf(5)) && type.equals(String.valueOf(5))) //POSM
									)
							{

							} else {
								filteredData.remove(item);
							}
						}
						else {
							filteredData.remove(item);
						}
					}
				}
				else if(!filterText.equals("") && !category1.equals("0") && !category2.equals("0")) //Text cat1 and cat2 given
				{
					// The text must match and level one and level two must both pass; no item-type
					// test applies here.
					if (!(matchesWildCardFilter(item) && (((cat1.equals(category1) && !cat1.equals("0")) && (cat2.equals(category2) && !cat2.equals("0")))
							|| (baseItem.startsWith(category1) && baseItem.startsWith(category2) && !baseItem.equals("0")))))
					{
						filteredData.remove(item);
					}
				}
				else if(!filterText.equals("") && !category1.equals("0") && !category3.equals("0")) //cat1 and cat3 given
				{
					if(!matchesWildCardFilter(item))
						filteredData.remove(item);
					else
					{
						// Level two is not selected in this branch, so only level one is tested
						// before the item type.
						if (!((cat1.equals(category1) && !cat1.equals("0") ) || (baseItem.startsWith(category1) && !baseItem.equals("0"))))
						{
							filteredData.remove(item);
						}
						else
						{
							if (category3.equals("ALL") //Category 3 is for item type
									|| (category3.equals(String.valueOf(4)) && type.equals(String.valueOf(4))) //Free goods
									|| (category3.equals(String.valueOf(5)) && type.equals(String.valueOf(5))) //POSM
									)
							{

							} else {
								filteredData.remove(item);
							}
						}

					}
				}
				else if(!filterText.equals("") && !category2.equals("0") && !category3.equals("0"))  //cat2 and cat3 given
				{
					if(!matchesWildCardFilter(item))
						filteredData.remove(item);
					else
					{
						if (!((cat2.equals(category2) && !cat2.equals("0")) || (baseItem.startsWith(category2) && !baseItem.equals("0"))))
						{
							filteredData.remove(item);
						}
						else
						{
							if (category3.equals("ALL") //Category 3 is for item type
									|| (category3.equals(String.valueOf(4)) && type.equals(String.valueOf(4))) //Free goods
									|| (category3.equals(String.valueOf(5)) && type.equals(String.valueOf(5))) //POSM
									)
							{

							} else {
								filteredData.remove(item);
							}
						}

					}
				}
				else if (!category1.equals("0") && !category2.equals("0") && !category3.equals("0")) //cat1, cat2 and cat3 given without text
				{
					// Without text, both levels must match before the item type is checked. The
					// match is exact on both definition codes, or by a hierarchy code that starts
					// with both selected codes.
					if (!((cat1.equals(category1) && !cat1.equals("0") && cat2.equals(category2) && !cat2.equals("0"))
							|| (baseItem.startsWith(category1) && !baseItem.equals("0") && baseItem.startsWith(category2))))
					{
						filteredData.remove(item);
					} else {
						if (category3.equals("ALL")                                                            //Category 3 is for item type
								|| (category3.equals(String.valueOf(4)) && type.equals(String.valueOf(4))) //Free goods
								|| (category3.equals(String.valueOf(5)) && type.equals(String.valueOf(5))) //POSM
								)
						{

						} else {
							filteredData.remove(item);
						}
					}
				}
				else if (!filterText.equals("") && !category1.equals("0")) //cat1 given
				{
					if(!matchesWildCardFilter(item))
						filteredData.remove(item);
					else if (!((cat1.equals(category1)  && !cat1.equals("0")) || (baseItem.startsWith(category1)  && !baseItem.equals("0"))) )
					{
						filteredData.remove(item);
					}
				}
				else if (!filterText.equals("") && !category2.equals("0")) //cat2 given
				{
					if(!matchesWildCardFilter(item))
						filteredData.remove(item);
					else if (!((cat2.equals(category2) && !cat2.equals("0")) || (baseItem.startsWith(category2) &&  !baseItem.equals("0"))))
					{
						filteredData.remove(item);
					}
				}
				else if (!filterText.equals("") && !category3.equals("0")) //cat3 given
				{
					if(!matchesWildCardFilter(item))
						filteredData.remove(item);
					else
					{
						if (category3.equals("ALL")                                                            //Category 3 is for item type
								|| (category3.equals(String.valueOf(4)) && type.equals(String.valueOf(4))) //Free goods
								|| (category3.equals(String.valueOf(5)) && type.equals(String.valueOf(5))) //POSM
								)
						{

						} else {
							filteredData.remove(item);
						}

					}
				}
				else if (!category1.equals("0") && !category2.equals("0")) //cat1 and cat2 given
				{
					// Both levels must match: exactly on both definition codes, or by a hierarchy
					// code that starts with both selected codes.
					if (!((cat1.equals(category1) && !cat1.equals("0")) && (cat2.equals(category2)  && !cat2.equals("0")))
							&& !((baseItem.startsWith(category1)  && !baseItem.equals("0"))  && baseItem.startsWith(category2)))
					{
						filteredData.remove(item);
					}
				}
				else if (!category1.equals("0") && !category3.equals("0")) //cat1 and cat3 given
				{
					if (!((cat1.equals(category1)  && !cat1.equals("0")) || (baseItem.startsWith(category1)  && !baseItem.equals("0"))))
					{
						filteredData.remove(item);
					} else {
						if (category3.equals("ALL")                                                            //Category 3 is for item type
								|| (category3.equals(String.valueOf(4)) && type.equals(String.valueOf(4))) //Free goods
								|| (category3.equals(String.valueOf(5)) && type.equals(String.valueOf(5))) //POSM
								)
						{

						} else {
							filteredData.remove(item);
						}
					}
				}
				else if (!category2.equals("0") && !category3.equals("0")) //cat2 and cat3 given
				{
					// Level two alone decides the category part here, followed by the item-type
					// test.
					if (!((cat2.equals(category2)  && !cat2.equals("0"))  || (!baseItem.equals("0") && baseItem.startsWith(category2)) ))
					{
						filteredData.remove(item);
					} else {
						if (category3.equals("ALL")                                                            //Category 3 is for item type
								|| (category3.equals(String.valueOf(4)) && type.equals(String.valueOf(4))) //Free goods
								|| (category3.equals(String.valueOf(5)) && type.equals(String.valueOf(5))) //POSM
								)
						{

						} else {
							filteredData.remove(item);
						}
					}
				}
				//check cat3 separately
				else if (category3.equals("ALL")                                                            //Category 3 is for item type
						|| (category3.equals(String.valueOf(4)) && type.equals(String.valueOf(4))) //Free goods
						|| (category3.equals(String.valueOf(5)) && type.equals(String.valueOf(5))) //POSM
						)
				{

				}
				else if (category3.equals(String.valueOf(4)) || category3.equals(String.valueOf(5))) //item type given but not matched
				{
					// A lone level-three selection of 4 or 5 that the item's type does not equal
					// removes the item; the branch above keeps a matching type.
					filteredData.remove(item);
				}
				else if( (matchesWildCardFilter(item) && !filterText.equals(""))
						|| (cat1.equals(category1) && !cat1.equals("0"))
						|| (baseItem.startsWith(category1) && !baseItem.equals("0") && !category1.equals("0"))
						|| (cat2.equals(category2) && !cat2.equals("0"))
						|| (baseItem.startsWith(category2) && !baseItem.equals("0") && !category2.equals("0"))
						)
				{

				}
				else
				{
					// Text alone keeps items that contain all its words. A lone level-one or
					// level-two selection keeps items whose code equals it or whose hierarchy code
					// starts with it. Anything else reaching here is removed.
					filteredData.remove(item);
				}
			}
		}

		// set adapter
			if(filterText.equals("") && category1.equals("0") && category2.equals("0") && category3.equals("0"))
			{
			// With no filter, the shared stockItems list itself backs the adapter; otherwise the
			// new filteredData list does. Both use the same column setup as the initial load, and
			// the count shows the number of rows displayed.
			listView.setAdapter(new StockAdapter(this,
					R.layout.common_listview_extend,
					columnNames, stockItems, columnWeights,
					columnNames.length - 3, highlightIndex, new int[] { 2, 3 }));

				if(countView != null)
				{
					countView.setText(getString(R.string.LblText_Count) + " : " + stockItems.size());
				}
			}
			else
			{
			listView.setAdapter(new StockAdapter(this,
					R.layout.common_listview_extend,
					columnNames, filteredData, columnWeights,
					columnNames.length - 3, highlightIndex, new int[] { 2, 3 }));

				if(countView != null)
				{
					countView.setText(getString(R.string.LblText_Count) + " : " + filteredData.size());
				}
			}

		}
		catch (Exception ex)
		{
			ErrorLogger.logError("filterdData", ex, getClass().getSimpleName());
		}
	}

	public final void initViews()
	{
		try 
		{
			listView = (ListView) findViewById(R.id.listWareHouse_Stock);
			TextView tvDays =(TextView) findViewById(R.id.tvExpDays);// initiate TextView
			tvDays.setText(getString(R.string.LblText_ExpiryDays)+" "+AppSettings.getExpiryDays());

			// The category labels are kept in fields because the loaders and onActivityResult
			// write the current level descriptions into them.
			categoryView1 = findViewById(R.id.tvSpnCategory1);
			categoryView2 = findViewById(R.id.tvSpnCategory2);
			categoryView3 = findViewById(R.id.tvSpnCategory3);
			countView = findViewById(R.id.tvCount);

		} 
		catch (Exception ex) 
		{
			ErrorLogger.logError("initalize", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Builds the three level lists after stock has loaded. Type 0 queries definition categories
	 * for the configured level-one and level-two ids, any other type builds the hierarchy lists,
	 * and level three is always the fixed item-type list. It runs on the UI thread because each
	 * loader writes a label.
	 */
	public final void loadAdvanceSpinner()
	{
		try {
			if (AppSettings.getCategoryFilterType() == 0) {
				loadCategorySpinner(AppSettings.getCategoryLevel1(), 0);
				loadCategorySpinner(AppSettings.getCategoryLevel2(), 0);
			} else {
				loadCategoryHierarchy();
			}
			loadCategory3Spinner();
		}
		catch (Exception ex)
		{
			ErrorLogger.logError("loadAdvanceSpinner", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Level three is a fixed list: All with code "ALL", then codes "4" and "5", which applyFilter
	 * compares with each item's ItemTypeCode. The label starts at All.
	 */
	public void loadCategory3Spinner() {

		try {
			categoryView3.setText(getString(R.string.Msg_All));
			categoryList3 = new ArrayList<DbCategoryBase>();
			{
				DbCategoryBase row = new DbCategoryBase();
				row.setCategoryNumber("ALL");
				row.setCategoryId(0);
				row.setCategoryDescription(getString(R.string.Msg_All));
				categoryList3.add(row);
			}

			{
				DbCategoryBase row = new DbCategoryBase();
				row.setCategoryNumber(String.valueOf(4));
				row.setCategoryId(4);
				row.setCategoryDescription(getString(R.string.LblText_FreeGoods));
				categoryList3.add(row);
			}

			{
				DbCategoryBase row = new DbCategoryBase();
				row.setCategoryNumber(String.valueOf(5));
				row.setCategoryId(5);
				row.setCategoryDescription(getString(R.string.Fltr_text_POSM));
				categoryList3.add(row);
			}

		} catch (Exception ex) {
			ErrorLogger.logError("loadAdvanceSpinner3", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Rebuilds categoryList2 from hierarchyList as an "ALL" row followed by the nodes at the
	 * configured level-two type. When level one has a code, only nodes whose code starts with it
	 * are kept; for example, with "01" selected, "0103" stays and "0201" is dropped. hierarchyList
	 * must already be filled by loadCategoryHierarchy; otherwise the loop throws, the catch logs
	 * it and categoryList2 keeps its old value.
	 */
	public final void loadHierarchySpinner()
	{
		try
		{
			ArrayList<DbCategoryBase> temp = new ArrayList<DbCategoryBase>();
			{
				DbCategoryBase row = new DbCategoryBase();
				row.setCategoryNumber("ALL");
				row.setCategoryDescription(getString(R.string.Msg_All));
				temp.add(row);
			}
			String selectedCat1 = category1Code;
			if(selectedCat1.equals("0") || category1Code.equals("ALL"))
			{
				selectedCat1 = null;
			}
			for (int i = 0; i < hierarchyList.size(); i++)
			{
				DbCategoryBase categoryBase = hierarchyList.get(i);
				if(selectedCat1 == null)
				{
					if(categoryBase.getTypeId() == AppSettings.getCategoryLevel2())
					{
						temp.add(categoryBase);
					}
				}
				else if(categoryBase.getTypeId() == AppSettings.getCategoryLevel2() && categoryBase.getCategoryNumber().startsWith(selectedCat1))
				{
					temp.add(categoryBase);
				}
			}
			categoryList2 = temp;
			// The level-two label goes back to All even though category2Code is not changed here.
			categoryView2.setText(categoryList2.get(0).getCategoryDescription());
		}
		catch (Exception ex)
		{
			ErrorLogger.logError("loadAdvanceSpinnerForHierarchy", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Fills categoryList1 or categoryList2 from a cursor, led by an All row whose code is the
	 * localized All text rather than "ALL". Type 0 reads CategoryNumber and CategoryDescription
	 * for the given category id. Type 1 reads hierarchy rows, and only for the level-one id. Any
	 * other type builds just the All row and stores nothing.
	 */
	public final void loadCategorySpinner(int categoryId, int type)
	{
		try
		{
			ArrayList<DbCategoryBase> temp = new ArrayList<DbCategoryBase>();
			Cursor cursor = null;
			if(type == 0) //by definition
			{
				cursor = CategoryQueries.getCategories(this, categoryId);

			}
			else if(type == 1) //by hierarchy
			{
				if(categoryId == AppSettings.getCategoryLevel1())
				{
					cursor = CategoryQueries.getHierarchyByLevel(this, categoryId, null);
				}
			}

			if(type == 0 || type == 1) {
				DbCategoryBase row = new DbCategoryBase();
				row.setCategoryNumber(getString(R.string.Msg_All));
				row.setCategoryDescription(getString(R.string.Msg_All));
				temp.add(row);
			}
			String descriptionColumn="Hierarchy_NameA";
			String defaultColumn="Hierarchy_Name";
			// With no language, an empty one or English, Hierarchy_Name is read first and
			// Hierarchy_NameA is the fallback when that is null or empty; other languages reverse
			// the two.
			if(AppConfig.language == null ||AppConfig.language.length() == 0||  AppConfig.language.equalsIgnoreCase( getString(R.string.LblText_English)))
			{
				defaultColumn="Hierarchy_NameA";
				descriptionColumn="Hierarchy_Name";
			}
			if(cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						DbCategoryBase row = new DbCategoryBase();

						if(type == 0) //by definition
						{
							row.setCategoryNumber(cursor.getString(cursor.getColumnIndex("CategoryNumber")));
							row.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
						}
						else if(type == 1) //by hierarchy
						{
							row.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));

							row.setCategoryDescription(cursor.getString(cursor.getColumnIndex(descriptionColumn)));

							if(row.getCategoryDescription() == null || row.getCategoryDescription().length() == 0)
								row.setCategoryDescription(cursor.getString(cursor.getColumnIndex(defaultColumn)));

						}
						temp.add(row);

					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			// The list goes to level one when categoryId equals the configured level-one id and to
			// level two otherwise, and that label is reset to the All row. Type 1 with any other
			// id builds a list that is not stored.
			if(type==0) //by definition
			{
				if(categoryId == AppSettings.getCategoryLevel1())
				{
					categoryList1 =temp;
					categoryView1.setText(categoryList1.get(0).getCategoryDescription());
				}
				else
				{
					categoryList2 =temp;
					categoryView2.setText(categoryList2.get(0).getCategoryDescription());
				}
			}
			else if(type==1) //by hierarchy
			{
				if(categoryId == AppSettings.getCategoryLevel1())
				{
					categoryList1 =temp;
					categoryView1.setText(categoryList1.get(0).getCategoryDescription());
					if(AppSettings.getCategoryFilterType() == 1)
						loadHierarchySpinner();
				}

			}
		}
		catch (Exception ex)
		{
			ErrorLogger.logError("loadCategoryAdvanceSpinner", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Builds hierarchyList and the level-one list from the hierarchy nodes. A node is kept only
	 * when at least one code from getItemHierarchyCodes starts with its Parent_Hierarchy code, so
	 * nodes with no items beneath them are left out. For example, with item code "010305", node
	 * "0103" is kept and "0201" is not. Kept nodes of every level go into hierarchyList with
	 * Hierarchy_Level as type id. Those at the configured level-one type also go into
	 * categoryList1, and both lists start with the same "ALL" row.
	 */
	public final void loadCategoryHierarchy()
	{
		try
		{
			ArrayList<DbCategoryBase> temp = new ArrayList<DbCategoryBase>();
			ArrayList<String> newHierarchy = CategoryQueries.getItemHierarchyCodes(this);
			hierarchyList =	new ArrayList<DbCategoryBase>();
			DbCategoryBase row = new DbCategoryBase();
			row.setCategoryNumber("ALL");
			row.setCategoryDescription(getString(R.string.Msg_All));
			temp.add(row);
			hierarchyList.add(row);
			String descriptionColumn="Hierarchy_NameA";
			String defaultColumn="Hierarchy_Name";

			Cursor cursor = CategoryQueries.getHierarchies(this);
			if(AppConfig.language == null ||AppConfig.language.length() == 0||  AppConfig.language.equalsIgnoreCase( getString(R.string.LblText_English)))
			{
				defaultColumn="Hierarchy_NameA";
				descriptionColumn="Hierarchy_Name";
			}
			if(cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						DbCategoryBase row1 = new DbCategoryBase();
						String hierarchy = cursor.getString(cursor.getColumnIndex("Parent_Hierarchy"));
						row1.setCategoryNumber(hierarchy);
						row1.setCategoryDescription(cursor.getString(cursor.getColumnIndex(descriptionColumn)));
						int hierarchyLevel = cursor.getInt(cursor.getColumnIndex("Hierarchy_Level"));
						row1.setTypeId(hierarchyLevel);
						if(row1.getCategoryDescription() == null || row1.getCategoryDescription().length() == 0)
							row1.setCategoryDescription(cursor.getString(cursor.getColumnIndex(defaultColumn)));

						for(int i=0; i< newHierarchy.size(); i++)
						{
							String nHierarchy = newHierarchy.get(i);
							// The loop stops at the first match, so a node is added at most once
							// however many item codes fall under it.
							if(nHierarchy.startsWith(hierarchy))
							{
								if(hierarchyLevel == AppSettings.getCategoryLevel1())
									temp.add(row1);
								hierarchyList.add(row1);
								break;
							}
						}

					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			categoryList1 = temp;
			categoryView1.setText(categoryList1.get(0).getCategoryDescription());
			// In hierarchy mode the level-two list is then derived from the new hierarchyList and
			// the current level-one code.
			if(AppSettings.getCategoryFilterType() == 1)
				loadHierarchySpinner();

		}
		catch (Exception ex)
		{
			ErrorLogger.logError("loadCategoryAdvanceSpinner", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Shows a progress dialog that cannot be cancelled and reads stock on a worker thread. It then
	 * posts the UI work through handler: building the category lists, showing every row
	 * unfiltered, setting the count and closing the dialog. If loadStock throws before the post,
	 * the error is logged and the dialog stays open.
	 */
	public final void loadStockInBackground()
	{
		try {
			loadingDialog = ProgressDialog.show(this, "",getString(R.string.Msg_Loading), true, false);
			new Thread(new Runnable() {
				public void run() {
					try {
						loadStock();
						// handler belongs to the UI thread, so this runnable runs there, after
						// stockItems has been filled.
						handler.post(new Runnable() {
							public void run() {
								loadAdvanceSpinner();
								listView.setAdapter(new StockAdapter(WarehouseStock.this,
										R.layout.common_listview_extend,
										columnNames, stockItems, columnWeights,
										columnNames.length - 3, highlightIndex, new int[] { 2, 3 }));

								if(countView != null)
								{
									countView.setText(getString(R.string.LblText_Count) + " : " + stockItems.size());
								}
								if (loadingDialog != null && loadingDialog.isShowing())
									loadingDialog.dismiss();
							}
						});
					
					}
					catch (Exception ex)
					{
						ErrorLogger.logError("onCreate - run", ex, getClass().getSimpleName());
					}
				}
			}).start();
		}
		catch (Exception ex)
		{
			ErrorLogger.logError("loadViewInThread", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Replaces the contents of stockItems with one map per cursor row. ItemDescription uses the
	 * preferred-language column when it is non-empty and the other column otherwise, and
	 * ItemDescriptionA always holds the other column or "". The search can therefore match either
	 * language.
	 */
	public final void loadStock() {
		Cursor crsrStock = new StockQueries(this).getStockCursor();
		if (crsrStock != null) {
			// Cleared only after a cursor is obtained, so a null cursor keeps the previous rows.
			// An exception partway through keeps the rows read so far, and the finally block
			// closes the cursor in both cases.
			stockItems.clear();
			try {
				HashMap<String, String> itemDataMap;
				String descriptionColumn = "ItemDescriptionA";
				String defaultColumn = "ItemDescription";
				if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language
						.equalsIgnoreCase(getString(R.string.LblText_English))) {
					defaultColumn = "ItemDescriptionA";
					descriptionColumn = "ItemDescription";
				}
				if (crsrStock.moveToFirst()) {
					do {
						itemDataMap = new HashMap<String, String>();

						itemDataMap.put("ItemCode", crsrStock.getString(crsrStock
								.getColumnIndex("ItemCode")));

						itemDataMap.put("ItemDescription",  crsrStock.getString(crsrStock
								.getColumnIndex(descriptionColumn)) !=null
								&& crsrStock.getString(crsrStock
								.getColumnIndex(descriptionColumn)).length() !=0 ? crsrStock.getString(crsrStock
								.getColumnIndex(descriptionColumn)) : crsrStock.getString(crsrStock
								.getColumnIndex(defaultColumn)));

						itemDataMap.put("ItemDescriptionA", crsrStock.getString(crsrStock
								.getColumnIndex(defaultColumn)) != null ? crsrStock.getString(crsrStock
								.getColumnIndex(defaultColumn)):"");

						itemDataMap.put("HierarchyCode", crsrStock.getString(crsrStock
								.getColumnIndex("HierarchyCode")));
						try
						{
							itemDataMap.put("ItemTypeCode", String.valueOf(crsrStock.getInt(crsrStock.getColumnIndex("ItemTypeCode"))));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}


						itemDataMap.put("DisplayQuantity", crsrStock.getString(crsrStock
								.getColumnIndex("Quantity")));

						itemDataMap.put("DisplayExpiringQty", crsrStock.getString(crsrStock
								.getColumnIndex("ExpiringQty")));

						stockItems.add(itemDataMap);
					} while (crsrStock.moveToNext());
				}
			} catch (Exception ex) {
				ErrorLogger.logError("LoadWareHouseStock", ex, getClass().getSimpleName());
			} finally {
				crsrStock.close();
			}
		}
	}

	/**
	 * With the toolbar search open, back collapses it and clears the search text; otherwise the
	 * screen finishes. With no toolbar nothing closes. clearSearch runs again after either path.
	 */
	public final void handleBack()
	{
		try
		{
			if(toolbar != null)
			{
				if(toolbar.hasExpandedActionView())
				{
					toolbar.collapseActionView();
					filterText="";
					AppUtils.clearSearch(this);
				}
				else
				{
					finish();
				}
			}

			AppUtils.clearSearch(this);
		}
		catch (Exception ex)
		{
			ErrorLogger.logError("setBackView", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Splits the search text on spaces and requires every word to appear, ignoring case, in the
	 * item's description, code or ItemDescriptionA. Example: "cola 500" matches "Cola Zero 500ml"
	 * because both COLA and 500 occur. "cola 330" does not, since the first missing word ends the
	 * loop with false. Empty text gives one empty word, which every string contains, so it
	 * matches.
	 */
	public final boolean matchesWildCardFilter(HashMap<String, String> item) {
		//split the search criteria to check for any wildcard
		boolean result=false;
		try {
			String arrWildCardFilter[]=null;
			if (String.valueOf(filterText).contains(" ")) {
				//split the text and store in array, then compare with criteria
				arrWildCardFilter = String.valueOf(filterText).split(" ");
			} else {
				arrWildCardFilter = new String[]{String.valueOf(filterText)};
			}
			for (String filter : arrWildCardFilter) {
				filter=filter.toUpperCase();

				if ( item.get("ItemDescription").toUpperCase().contains(filter) ||
						item.get("ItemCode").toUpperCase().contains(filter) ||
						item.get("ItemDescriptionA").toUpperCase().contains(filter) ) {
					result=true;
				}else {
					result=false;
					break;
				}
			}
		}catch (Exception e){
			// A missing map value throws inside the loop; the error is logged and the result
			// reached so far is returned.
			ErrorLogger.logError("wildCardFilter", e, getClass().getSimpleName());
		}
		return result;
	}


	/**
	 * Draws each stock row from a list of maps using a view holder. A row view is inflated and its
	 * child views looked up once, then reused through the view tag. Column order, weights and
	 * right-aligned column indexes come from the constructor.
	 */
	public class StockAdapter extends BaseAdapter {

		public Context context;
		public ArrayList<HashMap<String, String>> items;
		public String[] columns;
		public ArrayList<Integer> rightAlignedColumns;
		public int rowLayoutId;
		public float weight0, weight1, weight2, weight3;
		public int selectedIndex;
		public boolean showSeparator = false;

		public StockAdapter(Context context, int rowLayoutId, String[] columns,
							ArrayList<HashMap<String, String>> items, float[] weights,
							int indexOfHiddenColumn, int selectedIndex,
							int[] rightAlignedColumnArray) {
			try {
				this.context = context;
				this.items = items;
				this.columns = columns;

				this.rowLayoutId = rowLayoutId;

				// Weights missing from the array stay 0, which getView treats as hidden for the
				// second and third cells.
				if (weights.length > 0)
					weight0 = weights[0];

				if (weights.length > 1)
					weight1 = weights[1];

				if (weights.length > 2)
					weight2 = weights[2];

				if (weights.length > 3)
					weight3 = weights[3];


				this.selectedIndex = selectedIndex;

				// Kept as a list so getView can test membership with contains; a null array
				// right-aligns nothing.
				rightAlignedColumns = new ArrayList<Integer>();
				if (rightAlignedColumnArray != null) {
					for (int column : rightAlignedColumnArray) {
						rightAlignedColumns.add(column);
					}
				}
			} catch (Exception ex) {
				ErrorLogger.logError("ListViewExtendAdapter", ex,
						StockAdapter.class.getSimpleName());
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View vi = convertView;
			try {
				// Views set GONE here stay hidden for the row's whole life, since getView never
				// shows them again.
				if (convertView == null) {
					holder = new ViewHolder();
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					vi = inflater.inflate(rowLayoutId, null);

					holder.descriptionView = (TextView) vi.findViewById(R.id.tv1);

					holder.quantityView = (TextView) vi.findViewById(R.id.tv2);

					holder.expiringView = (TextView) vi.findViewById(R.id.tv3);

					holder.typeView = (TextView) vi.findViewById(R.id.tv4);

					holder.extraView = (TextView) vi.findViewById(R.id.tv5);

					holder.codeView = (TextView) vi.findViewById(R.id.tv6);

					holder.iconView1 = (ImageView) vi.findViewById(R.id.imageView1);

					ImageView iconView2 = (ImageView) vi.findViewById(R.id.imageView2);

					holder.iconView2 = (ImageView) vi.findViewById(R.id.imageView3);

					holder.iconView3 = (ImageView) vi.findViewById(R.id.imageView4);

					holder.row1Layout = (LinearLayout) vi.findViewById(R.id.lstRow1);

					holder.separatorLayout =  (LinearLayout) vi.findViewById(R.id.linBasePackSeparator);

					holder.iconView3.setVisibility(View.GONE);
					holder.extraView.setVisibility(View.GONE);

					holder.iconView2.setVisibility(View.GONE);
					holder.typeView.setVisibility(View.GONE);

					vi.setTag(holder);
				} else {
					holder = (ViewHolder) vi.getTag();
				}

				// A recycled view without a holder tag is returned unfilled.
				if (holder == null) {
					return vi;
				}


				// Only ever shown, never hidden here, so a recycled row keeps whatever separator
				// visibility it already had.
				if(this.showSeparator)
				{
					holder.separatorLayout.setVisibility(View.VISIBLE);
				}

				// The weight sum is weight0 (3 on this screen), against which the tv1, quantity
				// and expiring cells are sized with weight1 to weight3 (1 each).
				holder.row1Layout
						.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, weight0));
				holder.row1Layout.setWeightSum(weight0);

				// set view values from current item
				HashMap<String, String> item = items.get(position);

				// Column 0 (ItemDescription on this screen) goes to tv6 and column 1 (ItemCode) to
				// tv1.
				holder.codeView.setText(item.get(columns[0]));

				if (columns.length > 1) {
					holder.descriptionView.setVisibility(View.VISIBLE);
					holder.descriptionView
							.setLayoutParams(new LinearLayout.LayoutParams(0,
									android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
									weight1));

					if (rightAlignedColumns.contains(1)) {
						holder.descriptionView.setGravity(Gravity.END);
						holder.descriptionView.setPadding(0, 0, 8, 0);
					}
					holder.descriptionView.setText(item.get(columns[1]));
				}

				if (columns.length > 2) {
					holder.quantityView.setVisibility(View.VISIBLE);
					holder.quantityView
							.setLayoutParams(new LinearLayout.LayoutParams(0,
									android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
									weight2));
					if (rightAlignedColumns.contains(2)) {
						holder.quantityView.setGravity(Gravity.END);
						holder.quantityView.setPadding(0, 0, 8, 0);
					}



					// Formatted from the item code (column 1), the item type parsed as an integer
					// (column 4) and the quantity parsed as a double (column 2); for example, "12"
					// becomes 12.0. A non-numeric or missing value throws, and the catch below
					// logs it with the rest of the row left as it was.
					holder.quantityView.setText( UomHelper.formatQuantity(WarehouseStock.this,item.get(columns[1]),Integer.valueOf(item.get(columns[4])), Double.valueOf(item.get(columns[2])), false));


				}

				if (columns.length > 3) {
					holder.expiringView.setVisibility(View.VISIBLE);
					holder.expiringView
							.setLayoutParams(new LinearLayout.LayoutParams(0,
									android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
									weight3));
					if (rightAlignedColumns.contains(3)) {
						holder.expiringView.setGravity(Gravity.END);
						holder.expiringView.setPadding(0, 0, 8, 0);
					}

					// Same formatting for the expiring quantity, read from column 3.
					holder.expiringView.setText( UomHelper.formatQuantity(WarehouseStock.this,item.get(columns[1]),Integer.valueOf(item.get(columns[4])), Double.valueOf(item.get(columns[3])), false));


				}

				// A zero weight hides the cell and iconView1; with the weights of 1 from this
				// screen, neither case applies.
				if (weight1 == 0) {
					holder.descriptionView.setVisibility(View.GONE);
					holder.iconView1.setVisibility(View.GONE);
				}

				if (weight2 == 0) {
					holder.iconView1.setVisibility(View.GONE);
					holder.quantityView.setVisibility(View.GONE);
				}

				// Both branches set a background because a recycled view keeps the previous row's
				// background.
				if (position == selectedIndex) {
					holder.row1Layout.setBackgroundResource(R.drawable.lstrow_dullgreen);
				} else {
					holder.row1Layout.setBackgroundResource(R.drawable.lstrow_row1);
				}

			} catch (Exception ex) {
				ErrorLogger.logError("getView", ex, StockAdapter.class.getSimpleName());
			}
			return vi;
		}

		/**
		 * Holds the looked-up child views of one row so getView avoids repeated findViewById
		 * calls.
		 */
		public class ViewHolder {
			public TextView descriptionView, quantityView, expiringView,
					typeView, codeView, extraView;
			public ImageView iconView1, iconView2, iconView3;
			public LinearLayout row1Layout;
			public LinearLayout separatorLayout;
		}
	} 
}
