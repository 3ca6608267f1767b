/*
 * Runs the stock-take screen, where a customer's stock is counted per item at four locations:
 * shelf, back, store and end cap. onCreate wires the views and list listeners. A background thread
 * then fills stockItems and allStockItems with the same row objects, and the view work that
 * follows builds the category list and default filters and shows filteredItems through
 * StockTakeAdapter. Tapping a row opens the keypad, whose handlers edit the row's per-location
 * texts and case values; collapsing the row totals them into Qty. When hierarchy stock mode is 1,
 * status changes spread to every row sharing a hierarchy code. Done checks mandatory stock and
 * then shows dialogs that either refilter the list or finish the screen.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.adapters.ExpandableAdapterBase;
import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.CustomerInventory;
import app.data.NormDataSource;
import app.data.RouteInfo;
import app.data.VisitSession;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import util.FilterViewHelper;
import app.util.UomHelper;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.DisplayLocation;
import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;

import order.OrderData;
import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class StockTakeV2 extends TransactionBaseV2 {
	
	/**
	 * Set from getCustomerInventoryStatus for the current visit session. When true, the session's
	 * own inventory rows and their stored display texts are loaded, and the last category
	 * (StkTake) becomes the start filter. When false, rows are read with visit id 0.
	 */
	public boolean					isDisplayQtyEnabled				= false;
	/**
	 * Default adapter taken in onCreate and dropped in onDestroy; onStart dereferences it, so it
	 * must be set before onStart runs whenever an address is configured and Bluetooth mode is 1.
	 */
	public BluetoothAdapter			bluetoothAdapter				= null;
	/**
	 * Built at most once by enableBI300Service, which only constructs it while null, and released
	 * and nulled in onDestroy.
	 */
	public BI300Service				bi300Service					= null;
	/**
	 * Prefix of every toast from showToast; replaced by the device name carried in handler message
	 * 4.
	 */
	public String					scannerName						= "Barcode Scanner";
	/**
	 * Created in initialize; loadStockTakeItems reads both the inventory status and the inventory
	 * rows through it.
	 */
	public CustomerInventory		stockTakeDataSource;
	/**
	 * Filled with the same OrderItem objects as stockItems at the end of loading, so a status set
	 * through either list shows in both. The hierarchy status updates walk this list so rows
	 * hidden by the current filter are updated too.
	 */
	public ArrayList<OrderItem>		allStockItems					= new ArrayList<>();
	/**
	 * Filled while loading with each distinct hierarchy code of a row whose Qty is above 0 or
	 * whose availability is 0 or 3 (a null code can be added once); loadStockTakeAtHierarchyLevel
	 * marks not-taken rows in these groups.
	 */
	public ArrayList<String>		notTakenHierarchyCodes;
	/**
	 * Its text is the unit name the keypad works in; the keypad handlers compare it with unit
	 * names to pick which part of a "/" split location text to show or edit.
	 */
	public Button					unitButton;
	// rows of the customer inventory; the keypad edits these objects
	public ArrayList<OrderItem>		stockItems						= new ArrayList<>();
	// entries of the multi-filter mode 1 spinner (ALL, StkTake)
	public ArrayList<DbCategoryBase>	advanceCategories				= new ArrayList<>();
	/**
	 * Filled only by the mandatory-stock dialog in multi filter mode 1 with a single StkTake
	 * filter; cleared by resetState and resetFilters.
	 */
	public ArrayList<MultiFilter>	multiFilters					= new ArrayList<>();
	// shelf, display, store and end cap labels (category type 9)
	public ArrayList<String>		locationLabels					= new ArrayList<>();
	/**
	 * Category id, as text, of the first hierarchy entry whose number is "ALL"; stays "0" when the
	 * list has none.
	 */
	public String					allCategoryId					= "0";
	/**
	 * Number of the category picked by applyFilterSelection or by the start and mandatory-stock
	 * category choices.
	 */
	public String					selectedCategoryNumber			= "";
	/**
	 * Rebuilt by every onDataFiltered call. The keypad handlers call notifyDataSetChanged on it,
	 * so it must exist before any key is pressed.
	 */
	public StockTakeAdapter			stockAdapter;
	// true: the next digit replaces that location's quantity part instead of appending
	public boolean					shelfEdited, backEdited, storeEdited, endCapEdited;
	/**
	 * Cleared after a single-unit value is written in setKeypadValue.
	 */
	public boolean					decimalPending					= false;
	/**
	 * Set once initialize has bound the views in onCreate.
	 */
	public boolean					viewsReady						= false;
	/**
	 * Set at the end of a successful onCreate.
	 */
	public boolean					screenCreated					= false;
	// row highlighted as the keypad target (-1 none)
	public int						currentRow						= -1;
	// 0 colours item names with the selected category's code, else with secondaryColorCode
	public int						colorMode						= 0;
	public String					secondaryColorCode				= "";
	// true while applyFilterSelection filters: the search that ends applyFilters keeps to the rows its filters left
	public boolean					filtering						= false;
	
	/**
	 * Clears the loaded rows and the sub norm filter, at start and when the screen closes.
	 */
	public void resetState() {
		stockItems.clear();
		allStockItems.clear();
		multiFilters.clear();
		// The sub norm filter is reset with the rows so a new screen starts without the previous
		// pick.
		resetSubNormsFilter();
	}
	
	// Category header rows take no quantity: the keypad closes.
	public void onCategoryHeaderClicked() {
		// The keypad and footer bar swap visibility as a pair at every place in this class;
		// changing one without the other leaves both shown or both hidden.
		keypadLayout.setVisibility(View.GONE);
		footerBar.setVisibility(View.VISIBLE);
	}
	
	// The stock row holding the same item as a shown row (the shown row itself when none).
	public OrderItem getMatchingItem(OrderItem orderItem) {
		for (OrderItem item : stockItems) {
			// Matches on item number only. A row with a null number is skipped, and a shown row
			// whose number is null never matches, so it is returned as is. For example, shown row
			// "A12" returns the stockItems row "A12" when that row is a different object.
			if (item.getItemNumber() != null && item.getItemNumber().equals(orderItem.getItemNumber())) {
				return item;
			}
		}
		return orderItem;
	}
	
	public void setCurrentRow(int row) {
		// -1 clears the highlight; the redraw makes the adapter draw the new highlight at once.
		currentRow = row;
		if (stockAdapter != null) {
			stockAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Takes the category of the type 2 filter response as the list category, the level picks (types 0 and 1) as
	 * the level codes, and filters stockItems.
	 */
	public void applyFilterSelection() {
		if (filterResponses == null) {
			// Guards the loop below when no filter has been set yet; an empty list leaves the
			// category fields as they were.
			filterResponses = new ArrayList<>();
		}
		for (FilterResponse response : filterResponses) {
			// Only the type 2 response names a category; levels 0 and 1 are read by
			// takeLevelPicks. The inner break stops at the first hierarchy entry whose id, as
			// text, equals the response value, for example value "7" matching id 7.
			if (response.getType() == 2) {
				for (DbCategoryBase category : TransactionBase.hierarchyList) {
					if (Integer.toString(category.getCategoryId()).equals(response.getValue())) {
						// Both the list category fields and the selected category fields are set
						// together, since the adapter colours rows by selectedCategoryCode and
						// other code reads categoryId.
						categoryId = category.getCategoryId();
						categoryNumber = category.getCategoryNumber();
						categoryName = category.getCategoryDescription();
						categoryCode = category.getCategoryCode();
						selectedCategoryId = category.getCategoryId();
						selectedCategoryName = category.getCategoryDescription();
						selectedCategoryNumber = category.getCategoryNumber();
						selectedCategoryCode = category.getCategoryCode();
						break;
					}
				}
			}
		}
		summaryLabel.setText(selectedCategoryName);    // the count follows the picked name, as onItemCategorySelected sets it
		takeLevelPicks();
		// The flag is raised only around applyFilters so a search run inside it narrows
		// filteredItems; once lowered, a later search starts again from all stockItems.
		filtering = true;
		applyFilters(stockItems);
		filtering = false;
	}
	
	@Override
	public void onAdvanceFilterSelected() {
		applyFilterSelection();
	}
	
	// Every level back to ALL, with the first hierarchy entry as category.
	@Override
	public void resetFilters() {
		multiFilters.clear();
		// Multi filters are cleared here because the base reset does not know about this screen's
		// list.
		super.resetFilters();
	}
	
	// Shows the filter chips and filters the list with them.
	public void refreshFilters() {
		// The chips are redrawn first so they match the filters that applyFilterSelection then
		// applies.
		FilterViewHelper.applyFilters(this, filterLayout, filterResponses);
		applyFilterSelection();
	}
	
	// Shows the chips of the current filters.
	public void loadFilterData() {
		FilterViewHelper.applyFilters(this, filterLayout, filterResponses);
	}
	
	// Writes an edited row back over the row of the same item in the list.
	public void updateItemList(ArrayList<OrderItem> items, OrderItem orderItem) {
		// Only the first row with the same item number is replaced, and nothing happens when none
		// matches. For example, with rows A1, B2, A1, an edited A1 replaces index 0 only.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getItemNumber() != null && items.get(i).getItemNumber().equals(orderItem.getItemNumber())) {
				items.set(i, orderItem);
				return;
			}
		}
	}
	
	public final void enableBI300Service() {
		try {
			String deviceAddress;
			// The null check keeps a second call from building another service once one exists.
			// Any failure, including a missing adapter or a bad address, is logged and not thrown.
			if (bi300Service == null) {
				bi300Service = new BI300Service(this,
						bi300Handler);
				// The configured address is formatted before the adapter resolves it to a remote
				// device.
				deviceAddress = AppUtils.formatDeviceAddress(AppConfig.bluetoothAddress);
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress); // Device address
				this.bi300Service.m(device);
			}
		} catch (Exception ex) {
			ErrorLogger.logError("enableBI300Service", ex,
					getClass().getSimpleName());
		}
	}
	
	public final void initialize() {
		try {
			
			// Fresh filter lists so nothing from an earlier screen instance carries over.
			filterResponses = new ArrayList<>();
			advanceCategories = new ArrayList<>();
			// Shared static store; loadStockTakeCategories reads the norms categories through it,
			// so it must be set before loading.
			TransactionBase.achievementStore = new NormDataSource(this);
			resetState();
			// Request codes matched in onActivityResult: 1 for the filter screen and 7 for the
			// scanner.
			filterRequestCode = 1;
			scanRequestCode = 7;
			// Stock counts are entered as whole numbers on the keypad unless a handler sets the
			// value otherwise.
			setAllowDecimal(false);
			
			stockTakeDataSource = new CustomerInventory(this);
			
			selectedCategoryName = getString(R.string.Msg_All);
			
			expandableList = (ExpandableListView) findViewById(R.id.lvStockTake);
			
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad1);
			// The base class uses keypadView for the same layout.
			keypadView = keypadLayout;
			primaryLabel = (TextView) findViewById(R.id.tvSpnCategory1);
			secondaryLabel = (TextView) findViewById(R.id.tvSpnCategory2);
			summaryLabel = (TextView) findViewById(R.id.tvSpnCategoryRB);
			// The screen opens with the keypad hidden and the footer shown, as when no row is
			// open.
			keypadLayout.setVisibility(View.GONE);
			footerBar.setVisibility(View.VISIBLE);
			filterLayout = (LinearLayout) findViewById(R.id.linFilterLayout);
			unitButton = (Button) findViewById(R.id.btnStkKeyPadUnit);
			// Created here, before loadStockTakeItems adds to it from the background thread.
			notTakenHierarchyCodes = new ArrayList<>();
			
			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
					// Item type "1" marks a category header row, which takes no quantity.
					if ("1".equals(filteredItems.get(groupPosition).getItemType())) {
						onCategoryHeaderClicked();
						
					} else {
						// groupClickFlag is static and is reset to false at the end of each click.
						// While it is false, the previous open row is closed before the new one
						// opens.
						if (!TransactionBaseV2.groupClickFlag) {
							
							// Tapping the open row again closes it and confirms the entry through
							// btnKeyPadOk. It returns early so the row is not reopened below.
							if (expandedGroup == groupPosition) {
								expandableList.collapseGroup(groupPosition);
								expandedGroup = -1;
								keypadLayout.setVisibility(View.GONE);
								footerBar.setVisibility(View.VISIBLE);
								btnKeyPadOk(null);
								return true;
							} else if (expandedGroup != -1) {
								// Another row is open: its pending entry is applied first, then it
								// is collapsed. The collapse listener totals that row before the
								// tapped row takes the keypad.
								applyCalculation();
								expandableList.collapseGroup(expandedGroup);
								expandedGroup = -1;
							}
						}
						// To handle multi tapping and call group click twice
						hideKeyboard();
						// Read before openKeypad, which always makes the keypad visible, so the
						// branch below can tell whether this tap found it open.
						int beforeClickKeypadState = keypadLayout.getVisibility();
						
						// openKeypad sets keypadGroupIndex and the unit, so refreshKeypad must
						// follow it, not precede it.
						openKeypad(groupPosition);
						refreshKeypad();
						
						// A different row is expanded and recorded as expandedGroup so the next
						// tap on it counts as a second tap.
						if (expandedGroup != groupPosition) {
							expandableList.expandGroup(groupPosition);
							expandedGroup = groupPosition;
						} else {
							// If keypad is open, and clicked again on the same
							// row, keypad was visible earlier the unit is getting
							// toggled and keypad is getting closed and value is
							// not saved
							if (beforeClickKeypadState == View.GONE) {
								expandableList.expandGroup(groupPosition);
								expandedGroup = groupPosition;
							} else {
								expandedGroup = -1;
								keypadLayout.setVisibility(View.GONE);
								footerBar.setVisibility(View.VISIBLE);
							}
						}
					}
					
					// To avoid multi tapping
					groupClickFlag = false;
					
					// Returning true stops the list from toggling the group itself; expansion is
					// driven entirely by this listener.
					return true;
				}
			});
			
			expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				
				@Override
				public void onGroupCollapse(int groupPosition) {
					
					try {
						
						// Cleared first so a group click after any collapse, including one made by
						// btnKeyPadOk or OOS, sees no open row.
						expandedGroup = -1;
						
						OrderItem orderItem = filteredItems.get(groupPosition);
						
						keypadLayout.setVisibility(View.GONE);
						footerBar.setVisibility(View.VISIBLE);
						// Negative location values are clamped to 0 before summing. For example,
						// shelf 2, back -1, store 0.5 and end cap 0 become back 0 and Qty 2.5.
						if (orderItem.getShelfStockCase() < 0) {
							orderItem.setShelfStockCase(0);
						}
						double stockQty = 0;
						stockQty += orderItem.getShelfStockCase();
						
						if (orderItem.getQtyLoc1Case() < 0) {
							orderItem.setQtyLoc1Case(0);
						}
						stockQty += orderItem.getQtyLoc1Case();
						
						if (orderItem.getQtyLoc2Case() < 0) {
							orderItem.setQtyLoc2Case(0);
						}
						stockQty += orderItem.getQtyLoc2Case();
						
						if (orderItem.getQtyLoc3Case() < 0) {
							orderItem.setQtyLoc3Case(0);
						}
						stockQty += orderItem.getQtyLoc3Case();
						
						orderItem.setQty(stockQty);
						
						// Each location text is rebuilt from its numeric value, replacing the
						// partial text typed on the keypad with the formatted unit breakdown.
						orderItem.setShelfText(UomHelper.formatWithUom(StockTakeV2.this, orderItem.getItemNumber(), orderItem.getShelfStockCase(), true));
						orderItem.setBackText(UomHelper.formatWithUom(StockTakeV2.this, orderItem.getItemNumber(), orderItem.getQtyLoc1Case(), true));
						orderItem.setStoreText(UomHelper.formatWithUom(StockTakeV2.this, orderItem.getItemNumber(), orderItem.getQtyLoc2Case(), true));
						orderItem.setEndCapText(UomHelper.formatWithUom(StockTakeV2.this, orderItem.getItemNumber(), orderItem.getQtyLoc3Case(), true));
						orderItem.setTotalText(UomHelper.formatWithUom(StockTakeV2.this, orderItem.getItemNumber(), orderItem.getQty(), true));
						
						// The edited row is written back into stockItems by item number so the
						// footer and later filtering see the new Qty.
						updateItemList(stockItems, orderItem);
						
						updateFooter();
						// Cleared so the next openKeypad falls back to the default search unit
						// instead of the last scanned one.
						scannedLocation = "";
						
					} catch (Exception ex) {
						
						ErrorLogger.logError("initialize-enableAutoUom", ex, getClass().getSimpleName());
					}
					
				}
			});
			
			expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				
				@Override
				public void onGroupExpand(int groupPosition) {
					// Remembered so that a cancelled scan or an empty scanned code can reopen the
					// row that was being edited.
					lastExpandedGroup = groupPosition;
				}
			});
			
		} catch (Exception e) {
			ErrorLogger.logError("initialize", e,
					getClass().getSimpleName());
		}
	}
	
	/**
	 * Created without a looper, so it runs messages on the thread that builds this activity.
	 * Message 4 renames the scanner, 2 carries a scan, and 1 reports the connection state.
	 */
	public final Handler bi300Handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4: {	// device name
					Bundle bundle = msg.getData();
					scannerName = bundle.getString("device_name");
					break;
				}
				case 2: { // scanned data
					// Each scan first clears the sub norm filter so the scanned item is searched
					// among all rows.
					resetSubNormsFilter();
					byte[] barcode = (byte[]) msg.obj;
					// arg1 holds the number of valid bytes in the buffer; only those are decoded
					// as UTF-8.
					String code = new String(barcode, 0, msg.arg1, StandardCharsets.UTF_8);
					// A literal backslash followed by n becomes a real newline. The text is then
					// cut at the first carriage return, so "12345\r\n" becomes "12345".
					if (code.contains("\\n"))
						code = code.replace("\\n", "\n");
					if (code.contains("\r"))
						code = code.substring(0, code.indexOf("\r"));
					// A blank scan does not search. It reopens the last expanded row and its
					// keypad, as a cancelled camera scan does in onActivityResult.
					if (!code.trim().equals("")) {
						filterByScan(code, false);
					} else {
						if (lastExpandedGroup != -1) {
							expandableList.expandGroup(lastExpandedGroup);
							keypadLayout.setVisibility(View.VISIBLE);
							footerBar.setVisibility(View.GONE);
						}
					}
					bi300Service.l("OK");
					break;
				}
				case 1: { // connection state
					// arg1 values 0 and 1 both show NOT CONNECTED; values other than 0 to 4 show
					// nothing.
					switch (msg.arg1) {
						case 3:
							showToast("CONNECTED");
							break;
						case 4:
							showToast("ERROR OCCURRED");
							break;
						case 2:
							showToast("CONNECTING...");
							break;
						case 0:
						case 1:
							showToast("NOT CONNECTED");
							break;
						default:
							break;
					}
					break;
				}
				default:
					break;
			}
		}
	};
	
	public final void showToast(final String text) {
		// Posted to the UI thread so the handler or any worker thread can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(StockTakeV2.this, scannerName + " - " + text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public final boolean isMandatoryStockMissing() {
		try {
			// Hierarchy mode 0 checks rows one by one. A record type 2 row is missing when its
			// availability is not 0, its Qty is 0 and its inventory check flag is not 3. For
			// example, availability -1, Qty 0 and flag 1 is missing.
			if (RouteInfo.getHierarchyMode() == 0) { // No hierarchy levels
				for (OrderItem orderItem : stockItems) {
					if (orderItem.getRecordType() == 2 && orderItem.getAvailable() != 0 && orderItem.getQty() == 0 && orderItem.getInvCheckFlag() != 3) {
						return true;
					}
				}
			} else {
				// One map per hierarchy code with three string values: the code, the summed Qty
				// and one availability kept as "OOS". Rows without a hierarchy code are left out
				// of the check.
				ArrayList<HashMap<String, String>> hierarchyList = new ArrayList<HashMap<String, String>>();
				
				for (int i = 0; i < stockItems.size(); i++) {
					OrderItem orderItem = stockItems.get(i);
					
					if (orderItem.getRecordType() == 2) {
						if (orderItem.getHierarchyCode() != null) {
							// Checking for first item
							if (hierarchyList.size() == 0) {
								HashMap<String, String> hierarchyValue = new HashMap<String, String>();
								hierarchyValue.put("Hierarchycode", orderItem.getHierarchyCode());
								hierarchyValue.put("StockQty", String.valueOf(orderItem.getQty()));
								hierarchyValue.put("OOS", String.valueOf(orderItem.getAvailable()));
								hierarchyList.add(hierarchyValue);
							} else {
								// Checking for hierarchy record exists in hierarchyList
								boolean hierarchyrecordExists = false;
								for (int j = 0; j < hierarchyList.size(); j++) {
									if (hierarchyList.get(j).get("Hierarchycode") != null) {
										
										if (hierarchyList.get(j).get("Hierarchycode").equals(orderItem.getHierarchyCode())) {
											hierarchyrecordExists = true;
											HashMap<String, String> hierarchyValue = hierarchyList.get(j);
											// Add the qty of this item to the hierarchy total
											hierarchyValue.put("StockQty", String.valueOf(Double.valueOf(hierarchyValue.get("StockQty")) + orderItem.getQty()));
											// The group keeps the availability of its first row
											// unless that is -1 and a later row has another value.
											// For example, rows with availability -1 then 1 leave
											// "OOS" as 1.
											if (Integer.parseInt(hierarchyValue.get("OOS")) == -1) {
												if (orderItem.getAvailable() != -1) {
													// Replace the default availability with this item's one
													hierarchyValue.put("OOS", String.valueOf(orderItem.getAvailable()));
												}
											}
											
											break;
										}
									}
								}
								// Hierarchy record not exists, add to hierarchyList
								if (!hierarchyrecordExists) {
									HashMap<String, String> hierarchyValue = new HashMap<String, String>();
									hierarchyValue.put("Hierarchycode", orderItem.getHierarchyCode());
									hierarchyValue.put("StockQty", String.valueOf(orderItem.getQty()));
									hierarchyValue.put("OOS", String.valueOf(orderItem.getAvailable()));
									hierarchyList.add(hierarchyValue);
								}
							}
						}
					}
				}
				// Checking for missing mandatory stock based on HierarchyStockMode
				
				for (int i = 0; i < hierarchyList.size(); i++) {
					// Stock mode 1 flags a group whose kept availability is still -1 and whose
					// total is 0. Other modes flag any group whose availability is neither 0 nor 3
					// with total 0. For example, availabilities 2 and -1 with Qty 0 keep 2, which
					// is missing only outside mode 1.
					if (RouteInfo.getHierarchyStockMode() == 1) {
						if (Integer.parseInt(hierarchyList.get(i).get("OOS")) == -1 && Double.valueOf(hierarchyList.get(i).get("StockQty")) == 0 && Integer.parseInt(hierarchyList.get(i).get("OOS")) != 3) {
							return true;
						}
					} else {
						if (Integer.parseInt(hierarchyList.get(i).get("OOS")) != 0 && Double.valueOf(hierarchyList.get(i).get("StockQty")) == 0 && Integer.parseInt(hierarchyList.get(i).get("OOS")) != 3) {
							return true;
						}
					}
				}
			}
			
		} catch (Exception ex) {
			ErrorLogger.logError("isStockMadatoryCheck", ex, getClass()
					.getSimpleName());
		}
		// Reached when nothing is missing or when an exception was logged, so a failure counts as
		// no missing stock.
		return false;
	}
	
	public void loadStockAdvanceSpinner() {
		try {
			// Cleared first so repeated calls do not duplicate the two fixed entries: ALL with id
			// 0 and StkTake with id 1.
			advanceCategories.clear();
			
			DbCategoryBase category = new DbCategoryBase();
			category.setCategoryNumber("ALL");
			category.setCategoryId(0);
			category.setCategoryDescription(getString(R.string.Msg_All));
			advanceCategories.add(category);
			
			DbCategoryBase category2 = new DbCategoryBase();
			category2.setCategoryId(1);
			category2.setCategoryNumber("StkTake");
			category2.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
			advanceCategories.add(category2);
			
		} catch (Exception ex) {
			ErrorLogger.logError("loadAdvanceSpinner5", ex, getClass()
					.getSimpleName());
		}
		
	}
	
	public final void loadStockTakeCategories() {
		try {
			// The old static list is cleared before it is replaced, which also empties that list
			// object for any code still holding it.
			if (TransactionBase.hierarchyList != null) {
				TransactionBase.hierarchyList.clear();
			}
			TransactionBase.hierarchyList = TransactionBase.achievementStore.getNormsCategoryByModule("STOCKTAKE");
			
			TransactionBase.achievementStore.loadSubCategoryItems();
			
			
			DbCategoryBase category;
			// Without norms categories the ids are fixed: 3 for the MSTCK entry (stock-take mode 1
			// with stock-take items), 2 for ALL (other modes), 4 and 5 for history and mandatory
			// (history mode 1), and 1 for StkTake.
			if (TransactionBase.hierarchyList == null || TransactionBase.hierarchyList.size() == 0) {
				
				if (AppSettings.getStockTakeMode() == 1)
				{
					if (TransactionBase.achievementStore.hasStockTakeItems()) {
						category = new DbCategoryBase();
						category.setCategoryId(3);
						category.setCategoryNumber(getString(R.string.LblText_MSTCK));
						category.setCategoryDescription(getString(R.string.LblText_MSTCK));
						TransactionBase.hierarchyList.add(category);
					}
				} else {
					category = new DbCategoryBase();
					category.setCategoryId(2);
					category.setCategoryNumber("ALL");
					category.setCategoryDescription(getString(R.string.Msg_All));
					TransactionBase.hierarchyList.add(category);
				}
				
				if (AppSettings.getStockHistoryMode() == 1) {
					category = new DbCategoryBase();
					category.setCategoryId(4);
					category.setCategoryNumber(getString(R.string.Msg_StockHistory));
					category.setCategoryDescription(getString(R.string.Msg_StockHistory));
					TransactionBase.hierarchyList.add(category);
					
					category = new DbCategoryBase();
					category.setCategoryId(5);
					category.setCategoryNumber(getString(R.string.Lbl_StockMandatory));
					category.setCategoryDescription(getString(R.string.Lbl_StockMandatory));
					TransactionBase.hierarchyList.add(category);
				}
				category = new DbCategoryBase();
				category.setCategoryId(1);
				category.setCategoryNumber("StkTake");
				category.setCategoryDescription(getString(R.string.Msg_StockTaken));
				TransactionBase.hierarchyList.add(category);
				
			} else {
				
				if (AppSettings.getStockTakeMode() == 1)
				{
					if (TransactionBase.achievementStore.hasStockTakeItems()) {
						category = new DbCategoryBase();
						// With norms categories each new id is computed from the list after the
						// previous entry was added, so every id depends on the entries added
						// before it.
						category.setCategoryId(getMaxId(TransactionBase.hierarchyList) + 4);
						category.setCategoryNumber(getString(R.string.LblText_MSTCK));
						category.setCategoryDescription(getString(R.string.LblText_MSTCK));
						TransactionBase.hierarchyList.add(category);
					}
				}
				
				if (AppSettings.getStockHistoryMode() == 1) {
					category = new DbCategoryBase();
					category.setCategoryId(getMaxId(TransactionBase.hierarchyList) + 2);
					category.setCategoryNumber(getString(R.string.Msg_StockHistory));
					category.setCategoryDescription(getString(R.string.Msg_StockHistory));
					TransactionBase.hierarchyList.add(category);
					
					category = new DbCategoryBase();
					category.setCategoryId(getMaxId(TransactionBase.hierarchyList) + 3);
					category.setCategoryNumber(getString(R.string.Lbl_StockMandatory));
					category.setCategoryDescription(getString(R.string.Lbl_StockMandatory));
					TransactionBase.hierarchyList.add(category);
				}
				
				// StkTake is added last in both branches. Index size - 1 is therefore StkTake, and
				// size - 2 is the entry before it, which is the mandatory entry when history mode
				// is 1. loadViewInThread and confirmStockTake rely on these positions.
				category = new DbCategoryBase();
				category.setCategoryId(getMaxId(TransactionBase.hierarchyList) + 1);
				category.setCategoryNumber("StkTake");
				category.setCategoryDescription(getString(R.string.Msg_StockTaken));
				TransactionBase.hierarchyList.add(category);
			}
			
			loadAdvanceSpinner();
			
			
			// The default filter set: levels 0, 1 and 3 at ALL, type 2 for the selected category,
			// and type 4 for the multi filter.
			filterResponses.clear();
			filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
			filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
			filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
			filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), selectedCategoryName));
			filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));
			
			FilterViewHelper.applyFilters(this, filterLayout, filterResponses);
			
			for (DbCategoryBase hierarcyFilter : TransactionBase.hierarchyList) {
				if (hierarcyFilter.getCategoryNumber().equals("ALL")) {
					allCategoryId = Integer.toString(hierarcyFilter.getCategoryId());
					break;
				}
			}
			
		} catch (Exception ex) {
			ErrorLogger.logError("loadNormsCategory", ex, getClass()
					.getSimpleName());
		}
	}
	
	public final void loadStockTakeItems() {
		
		try {
			// stockItems is cleared here, but allStockItems is only appended to at the end;
			// resetState clears both lists.
			stockItems.clear();
			isDisplayQtyEnabled = stockTakeDataSource.getCustomerInventoryStatus(VisitSession.getVisitSessionId());
			Cursor cursor;
			if (isDisplayQtyEnabled) {
				cursor = stockTakeDataSource.getCustomerInventoryItems(VisitSession.getVisitSessionId(), CustomerInfo.getCustomerId());
			} else {
				cursor = stockTakeDataSource.getCustomerInventoryItems(0, CustomerInfo.getCustomerId());
			}
			// By default the description comes from ItemDescriptionA and the localized description
			// from ItemDescription. A non-empty, non-English language swaps the two columns.
			String sortBy = "ItemDescriptionA";
			String searchBy = "ItemDescription";
			
			if (AppConfig.language != null
					&& AppConfig.language.length() != 0
					&& !AppConfig.language
							.equalsIgnoreCase(getString(R.string.LblText_English))) {
				sortBy = "ItemDescription";
				searchBy = "ItemDescriptionA";
			}
			
			int itemCount = 0;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						OrderData orderData = new OrderData();
						OrderItem orderItem = orderData.new OrderItem();
						
						orderItem.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
						orderItem.setItemCode(cursor.getString(cursor
								.getColumnIndex("ItemCode")));
						orderItem.setLocalizedDescription(cursor
								.getString(cursor.getColumnIndex(searchBy)));
						orderItem.setBuomFlag(cursor
								.getString(cursor.getColumnIndex("IsBUOM")));
						orderItem.setNumerator(cursor.getDouble(cursor
								.getColumnIndex("Numerator")));
						orderItem.setDenominator(cursor.getDouble(cursor
								.getColumnIndex("Denominator")));
						
						// Category and hierarchy columns are read in their own try block, so a
						// failure here is printed and the row still loads without these fields.
						try {
							orderItem.setCategoryCode1(cursor.getString(cursor
									.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel1())));
							orderItem.setCategoryCode2(cursor.getString(cursor
									.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel2())));
							orderItem.setHierarchyCode(cursor
									.getString(cursor.getColumnIndex("HierarchyCode")));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						orderItem.setDescription(cursor.getString(cursor
								.getColumnIndex(sortBy)));
						orderItem.setUnitsOfMeasure(cursor
								.getString(cursor
										.getColumnIndex("UnitsOfMeasure")));
						orderItem.setEanNumber(cursor.getString(cursor
								.getColumnIndex("EANNumber")));
						orderItem.setShelfLife(cursor
								.getString(cursor
										.getColumnIndex("ItemShelfLife")));
						orderItem.setCodeDateFormat(cursor
								.getString(cursor
										.getColumnIndex("CodeDateFormat")));
						orderItem.setQtyLoc1Case(cursor.getDouble(cursor
								.getColumnIndex("QtyLoc1Case")));
						orderItem.setQtyLoc2Case(cursor.getDouble(cursor
								.getColumnIndex("QtyLoc2Case")));
						orderItem.setQtyLoc3Case(cursor.getDouble(cursor
								.getColumnIndex("QtyLoc3Case")));
						orderItem.setShelfStockCase(cursor.getDouble(cursor
								.getColumnIndex("ShelfStockCase")));
						orderItem.setOldestCode(cursor.getString(cursor
								.getColumnIndex("OldestCode")));
						orderItem.setQty(cursor.getDouble(cursor
								.getColumnIndex("Qty")));
						orderItem.setExchangeQty(cursor.getDouble(cursor
								.getColumnIndex("ExchangeQty")));
						int available = cursor.getInt(cursor
								.getColumnIndex("Available"));
						// Availability -1, 0, 1 and 2 are kept as read. Any other value is stored
						// as 3 for both availability and stock status, and that row's units are
						// loaded at once. For example, 5 becomes 3.
						if (available == -1 || available == 0 || available == 1 || available == 2) {
							orderItem.setAvailable(available);
							orderItem.setStockStatus(available);
						} else {
							// Any other availability is treated as mandatory stock
							available = 3;
							orderItem.setAvailable(available);
							orderItem.setStockStatus(available);
							if (orderItem.getUnits() == null
									|| orderItem.getUnits().size() == 0) {
								orderItem.setUnits(UomHelper.loadUnits(this, orderItem.getItemNumber(), true));
							}
						}
						
						orderItem.setInvCheckFlag(cursor.getInt(cursor
								.getColumnIndex("InvCheckFlag")));
						orderItem.setStockTakeCount(cursor.getInt(cursor
								.getColumnIndex("StockTake")));
						orderItem.setVolume(cursor.getDouble(cursor
								.getColumnIndex("Volume")));
						orderItem.setTransmitIndicator(cursor.getInt(cursor
								.getColumnIndex("TransmitIndicator")));
						orderItem.setStockTakeFlag(cursor.getInt(cursor
								.getColumnIndex("StockTakeFlag")));
						orderItem.setShortDescription(cursor
								.getString(cursor
										.getColumnIndex("ShortDescription")));
						
						if (orderItem.getDescription() == null) {
							orderItem.setDescription("");
						}
						
						// An empty localized description falls back to the description, which was
						// made non-null just above.
						if (orderItem.getLocalizedDescription() == null || orderItem.getLocalizedDescription().length() == 0) {
							orderItem.setLocalizedDescription(orderItem.getDescription());
						}
						
						{
							// Stored display texts are used only for the session's own inventory.
							// Any text still empty is then rebuilt from its numeric value when the
							// check flag is 1 or 3, or set to "0" otherwise; for example, flag 2
							// with shelf value 4 shows "0".
							if (isDisplayQtyEnabled) {
								
								orderItem.setShelfText(cursor
										.getString(cursor
												.getColumnIndex("DisplayItemQuantity1")));
								orderItem.setBackText(cursor
										.getString(cursor
												.getColumnIndex("DisplayItemQuantity2")));
								orderItem.setStoreText(cursor
										.getString(cursor
												.getColumnIndex("DisplayItemQuantity3")));
								orderItem.setEndCapText(cursor
										.getString(cursor
												.getColumnIndex("DisplayItemQuantity4")));
								orderItem.setTotalText(cursor
										.getString(cursor
												.getColumnIndex("DisplayTotalQty")));
							}
							if (orderItem.getShelfText() == null || orderItem.getShelfText().length() == 0) {
								if (orderItem.getInvCheckFlag() == 3 || orderItem.getInvCheckFlag() == 1) {
									orderItem.setShelfText(UomHelper.formatWithUom(this, orderItem.getItemNumber(), orderItem.getShelfStockCase(), true));
								} else {
									orderItem.setShelfText("0");
								}
							}
							
							if (orderItem.getBackText() == null || orderItem.getBackText().length() == 0) {
								if (orderItem.getInvCheckFlag() == 3 || orderItem.getInvCheckFlag() == 1) {
									orderItem.setBackText(UomHelper.formatWithUom(this, orderItem.getItemNumber(), orderItem.getQtyLoc1Case(), true));
								} else {
									orderItem.setBackText("0");
								}
							}
							
							if (orderItem.getStoreText() == null || orderItem.getStoreText().length() == 0) {
								if (orderItem.getInvCheckFlag() == 3 || orderItem.getInvCheckFlag() == 1) {
									orderItem.setStoreText(UomHelper.formatWithUom(this, orderItem.getItemNumber(), orderItem.getQtyLoc2Case(), true));
								} else {
									orderItem.setStoreText("0");
								}
							}
							
							if (orderItem.getEndCapText() == null || orderItem.getEndCapText().length() == 0) {
								if (orderItem.getInvCheckFlag() == 3 || orderItem.getInvCheckFlag() == 1) {
									orderItem.setEndCapText(UomHelper.formatWithUom(this, orderItem.getItemNumber(), orderItem.getQtyLoc3Case(), true));
								} else {
									orderItem.setEndCapText("0");
								}
							}
							
							if (orderItem.getTotalText() == null || orderItem.getTotalText().length() == 0) {
								if (orderItem.getInvCheckFlag() == 3 || orderItem.getInvCheckFlag() == 1) {
									orderItem.setTotalText(UomHelper.formatWithUom(this, orderItem.getItemNumber(), orderItem.getQty(), true));
								} else {
									orderItem.setTotalText("0");
								}
								
							}
						}
						// Every loaded row starts with breakdown text "0,0,0".
						orderItem.setBreakdownText("0,0,0");
						// Rows already counted (Qty above 0) or with availability 0 or 3 add their
						// hierarchy code once to notTakenHierarchyCodes.
						if ((orderItem.getQty() > 0 || orderItem.getAvailable() == 0 || orderItem.getAvailable() == 3) && !notTakenHierarchyCodes.contains(orderItem.getHierarchyCode())) {
							notTakenHierarchyCodes.add(orderItem.getHierarchyCode());
						}
						stockItems.add(orderItem);
						
						if (orderItem.getRecordType() == 2) {
							itemCount++;
						}
					} while (cursor.moveToNext());
				}
				
				cursor.close();
			}
			allStockItems.addAll(stockItems);
			// No record type 2 row sets the static stockCheckSkipped flag, which
			// showUpdateResultAlert reads to pick its message.
			if (itemCount <= 0) {
				CustomerInventory.stockCheckSkipped = true;
			} else {
				CustomerInventory.stockCheckSkipped = false;
			}
			
		} catch (Exception ex) {
			ErrorLogger.logError("loadStockTake", ex, getClass()
					.getSimpleName());
		}
	}
	
	public final void loadStockTakeAtHierarchyLevel() {
		try {
			// Only hierarchy stock mode 1 changes anything. Each row with availability -1 whose
			// hierarchy code was collected during loading gets stock status 2. For example, a code
			// with one counted row and one row at -1 marks the second row 2.
			if (RouteInfo.getHierarchyStockMode() == 1) {
				for (int i = 0; i < notTakenHierarchyCodes.size(); i++) {
					for (OrderItem orderItem : stockItems) {
						if (orderItem.getHierarchyCode() != null) {
							if (notTakenHierarchyCodes.get(i).equals(orderItem.getHierarchyCode()) && orderItem.getAvailable() == -1) {
								orderItem.setStockStatus(2);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError("loadStockTakeAtHeirarchyLevel", e, getClass().getSimpleName());
		}
		
	}
	
	public final void loadViewInThread() {
		try {
			// The dialog cannot be cancelled and is dismissed only at the end of the posted view
			// work.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						// Location labels and inventory rows are read on the worker thread;
						// everything touching views is posted through handler.
						locationLabels = loadLocationLabels();
						
						loadStockTakeItems();
						loadStockTakeAtHierarchyLevel();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// The category list is rebuilt after the rows exist, so the footer
								// and filters see the loaded data.
								updateFooter();
								loadStockTakeCategories();
								// The start category is StkTake, the last entry, for the session's
								// own inventory. Otherwise it is the entry before StkTake in
								// stock-take mode 1, and the first entry in other modes.
								if (isDisplayQtyEnabled) {
									// Current Category for FILTER
									int categoryPosition = TransactionBase.hierarchyList.size() - 1;
									DbCategoryBase category = getCategoryAt(categoryPosition);
									selectedCategoryId = category.getCategoryId();
									selectedCategoryName = category.getCategoryDescription();
									selectedCategoryNumber = category.getCategoryNumber();
									selectedCategoryCode = category.getCategoryCode();
								} else {
									int categoryPosition = 0;
									if (AppSettings.getStockTakeMode() == 1) {
										categoryPosition = TransactionBase.hierarchyList.size() - 2;
									} else {
										categoryPosition = 0;
									}
									
									// Current Category for FILTER
									DbCategoryBase category = getCategoryAt(categoryPosition);
									selectedCategoryId = category.getCategoryId();
									selectedCategoryName = category.getCategoryDescription();
									selectedCategoryNumber = category.getCategoryNumber();
									selectedCategoryCode = category.getCategoryCode();
								}
								
								// Reset to the defaults so the type 2 response carries the start
								// category just chosen.
								filterResponses.clear();
								filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
								filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
								filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
								filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), selectedCategoryName));
								filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));
								
								FilterViewHelper.applyFilters(StockTakeV2.this, filterLayout, filterResponses);
								
								for (DbCategoryBase hierarcyFilter : TransactionBase.hierarchyList) {
									if (hierarcyFilter.getCategoryNumber().equals("ALL")) {
										allCategoryId = Integer.toString(hierarcyFilter.getCategoryId());
										break;
									}
								}
								
								applyFilterSelection();     // the level labels named as the V2 order names them (applyFilters)
								// The search runs after the filter so the list shown is filtered
								// first and then searched.
								filterSearchResults();
								
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
					} catch (Exception ex) {
						ErrorLogger.logError("onCreate - run", ex, getClass()
								.getSimpleName());
					}
				}
			}).start();
		} catch (Exception ex) {
			ErrorLogger.logError("loadViewInThread", ex, getClass()
					.getSimpleName());
		}
	}
	
	public void onDoneClicked() {
		
		// Done hides the keypad before the mandatory check so any dialog shows over the list.
		ErrorLogger.logInfo("btnDone", getClass().getSimpleName(),
				2, "NAV");
		keypadLayout.setVisibility(View.GONE);
		footerBar.setVisibility(View.VISIBLE);
		confirmStockTake();
	}
	
	public final void exitStockTake() {
		// Rows are cleared before finishing so the next screen starts empty.
		resetState();
		finish();
	}
	
	public final void showUpdateResultAlert() {
		try {
			// Status 1 reports success, 0 failure, and 2 picks between two messages by the static
			// stockCheckSkipped flag.
			int stockTakeStatus = getStockTakeStatus(stockItems);
			String message = "";
			if (stockTakeStatus == 1) { // stock taken
				message = getString(R.string.Msg_StockTakenSuccess);
			} else if (stockTakeStatus == 0) {
				message = getString(R.string.Msg_StockTakenFailed);
			} else if (stockTakeStatus == 2 && CustomerInventory.stockCheckSkipped) {
				message = getString(R.string.Msg_StockNotTakenProceed);
			} else if (stockTakeStatus == 2) {
				message = getString(R.string.Msg_StockNotTaken);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(StockTakeV2.this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.Msg_Prompt));
			// The dialog can only be left through its buttons.
			builder.setCancelable(false);
			builder.setMessage(message);
			
			builder.setNeutralButton(getString(R.string.LblText_Ok),
					new DebouncedDialogClickListener() {
						@Override
						public void handleDialogClick(DialogInterface dialog, int id) {
							ErrorLogger.logInfo(
									"Process Done  - Ok clicked",
									getClass().getSimpleName(),
									3, "NAV");
							// The button is disabled on the first tap so a second tap cannot run
							// exit twice.
							final AlertDialog alertDialog = (AlertDialog) dialog;
							alertDialog
									.getButton(AlertDialog.BUTTON_NEUTRAL)
									.setEnabled(false);
							
							// Statuses 1 and 2 finish the screen; status 0 only closes the dialog
							// and stays on the list.
							if (stockTakeStatus == 1) { // process done
								exitStockTake();
							} else if (stockTakeStatus == 2
									&& CustomerInventory.stockCheckSkipped) { // proceed stock take
								exitStockTake();
							} else if (stockTakeStatus == 2) {
								exitStockTake();
							}
						}
					});
			// Cancel is offered only for status 2 with the skipped flag set, letting the user
			// return to counting.
			if (stockTakeStatus == 2 && CustomerInventory.stockCheckSkipped)
				builder.setNegativeButton(getString(R.string.LblText_cancel),
						null);
			builder.show();
		} catch (Exception e) {
			ErrorLogger.logError("updateCustomerInventoryAlert", e,
					getClass().getSimpleName());
		}
	}
	
	@Override
	public void onDataFiltered(ArrayList<OrderItem> items) {
		try {
			// Another list (a search, a filter): the open row closes first as OK does (its collapse totals the count and
			// hides the keypad), so the next keys reach no row of the new list.
			if (items != filteredItems && expandedGroup != -1) {
				btnKeyPadOk(null);
			}
			// The adapter constructor also points filteredItems at the given list, which the
			// keypad handlers then index by keypadGroupIndex.
			stockAdapter = new StockTakeAdapter(items);
			expandableList.setAdapter(stockAdapter);
		} catch (Exception e) {
			ErrorLogger.logError("setAdapter", e,
					getClass().getSimpleName());
		}
	}
	
	@Override
	public void onGoBack() {
		try {
			ErrorLogger.logInfo("setBackView", getClass().getSimpleName(),
					2, "NAV");
			// Rows are cleared and the screen finishes before navigation is reset.
			exitStockTake();
			AppUtils.resetNavigation(this);
		} catch (Exception e) {
			ErrorLogger.logError("setBackView", e,
					getClass().getSimpleName());
		}
	}
	
	@Override
	public void updateFooter() {
		try {
			int stockTaken = 0;
			double totalVolume = 0;
			
			// Taken and volume counts cover all stockItems, while the line count covers only the
			// filtered rows. For example, Qty 2 at volume 0.5 adds 1.0, and an out-of-stock row
			// with Qty 0 counts as taken but adds no volume.
			for (OrderItem orderItem : stockItems) {
				double qty = orderItem.getQty();
				if (qty > 0) {
					totalVolume += orderItem.getVolume() * qty;
				}
				if (qty > 0 || (orderItem.getAvailable() == 0)) { // out of stock
					stockTaken += 1;
				}
			}
			TextView tvTotalItems = ((TextView) findViewById(R.id.tvTotalItems));
			tvTotalItems.setText(getString(
					R.string.FooterText_TotalLines)
					+ filteredItems.size());
			
			
			TextView totalStockTaken = ((TextView) findViewById(R.id.tvTotalStockTaken));
			totalStockTaken.setText(getString(R.string.LblText_Stk_Tkn_Title)
					+ stockTaken);
			
			// Volume is shown only in stock-take mode 1; in other modes its view is hidden.
			if (AppSettings.getStockTakeMode() == 1) {
				TextView tvTotalVolume = ((TextView) findViewById(R.id.tvTotalVol));
				tvTotalVolume.setText(getString(R.string.LblText_Vol_Title)
						+ AppUtils.formatVolume(totalVolume));
			} else {
				findViewById(R.id.tvTotalVol).setVisibility(View.GONE);
			}
			
		} catch (Exception ex) {
			ErrorLogger.logError("setFooter", ex, getClass()
					.getSimpleName());
		}
	}
	
	@Override
	public boolean onToolbarItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_next: {
				onDoneClicked();
				return true;
			}
			case R.id.item_filter:
			// Id 1 is the Filter item added in prepareOptionsMenu; it shares the toolbar filter
			// action.
			case 1: {
				keypadLayout.setVisibility(View.GONE);
				footerBar.setVisibility(View.VISIBLE);
				ErrorLogger.logInfo("onOptionsItemSelected Case 0:", getClass().getSimpleName(),
						2, "NAV");
				openFilterScreen();
				return true;
			}
			case 2: {
				ErrorLogger.logInfo("onOptionsItemSelected Case 1:", getClass().getSimpleName(),
						2, "NAV");
				scanBarcode();
				return true;
			}
			// Id 301 is passed to setupToolbar in onCreate; it resets every filter and reapplies
			// the defaults.
			case 301: {
				resetFilters();
				refreshFilters();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void prepareOptionsMenu(Menu menu) {
		try {
			// Rebuilt on each call: Filter as id 1 and Scan as id 2, both in group 1.
			menu.clear();
			
			menu.add(1, 1, 0, R.string.TitleText_Filter);
			menu.add(1, 2, 1, R.string.scan_barcode);
			
			menu.findItem(1).setIcon(R.drawable.action_filter);
			menu.findItem(2).setIcon(R.drawable.action_barcode);
			
		} catch (Exception ex) {
			ErrorLogger.logError("prepareToolbarFooterOptionsMenu", ex,	getClass().getSimpleName());
		}
	}
	
	@Override
	public void btnKeyPadBackSpace(View view) {
		try {
			// The keypad value is reset to "0" and redrawn before the row is edited; the shown
			// text is set again below.
			keypadValue = "0";
			refreshKeypad();
			double value = 0;
			String displayVal = "0";
			OrderItem orderItem = filteredItems.get(keypadGroupIndex);
			ArrayList<OrderItem> childsToNotify = new ArrayList<>();
			if ("1".equals(orderItem.getItemType())) {
				onCategoryHeaderClicked();
				return;
			}
			// Edits are made on the stockItems row for the same item, not necessarily on the shown
			// row object.
			OrderItem item = getMatchingItem(orderItem);
			
			String locationText = "";
			int selectedIndex = 0;
			
			switch (displayLocation) {
				case EndCap:
					locationText = item.getEndCapText();
					selectedIndex = endCapIndex;
					break;
				case Store:
					locationText = item.getStoreText();
					selectedIndex = storeIndex;
					break;
				case Back:
					locationText = item.getBackText();
					selectedIndex = backIndex;
					break;
				case Shelf:
					locationText = item.getShelfText();
					selectedIndex = shelfIndex;
					break;
			}
			
			// A "/" text holds one part per unit. The last character of the selected part is
			// dropped, an emptied part becomes "0", and a trailing "." is removed. For example,
			// "2/15" at index 1 becomes "2/1". The value is then the sum of each part times
			// numerator over denominator, so there must be a unit for every part.
			if (locationText.contains("/")) {
				String tempString = "";
				String breakDownUnitValue[] = locationText.split("/");
				
				if (selectedIndex <= breakDownUnitValue.length - 1) {
					
					String keypadValuetemp = breakDownUnitValue[selectedIndex];
					
					keypadValuetemp = keypadValuetemp.substring(0, keypadValuetemp.length() - 1);
					if (keypadValuetemp.length() == 0) {
						keypadValuetemp = "0";
					} else if (keypadValuetemp.endsWith(".")) {
						keypadValuetemp = keypadValuetemp.replace(".", " ").trim();
					}
					
					breakDownUnitValue[selectedIndex] = keypadValuetemp;
				}
				
				ArrayList<ItemUnit> units = item.getUnits();
				for (int i = 0; i < breakDownUnitValue.length; i++) {
					ItemUnit unit = units.get(i);
					
					value += (AppUtils.parseQuantity(breakDownUnitValue[i])
							* unit.getNumerator() / unit.getDenominator());
					
					if (i == 0) {
						tempString = breakDownUnitValue[i];
						
					} else {
						tempString = tempString + "/"
								+ breakDownUnitValue[i];
					}
					
				}
				
				displayVal = tempString;
				
				String[] displayValArr = displayVal.split("/");
				ArrayList<ItemUnit> unitArr = item.getUnits();
				for (int i = 0; i < displayValArr.length; i++) {
					
					// The keypad shows the part whose unit name matches the unit button.
					if (unitArr.get(i).getUnitName().equals(unitButton.getText().toString())) {
						setKeypadText(displayValArr[i]);
					}
				}
				
			} else {
				
				// A single-unit text loses its last character and is parsed as typed, without any
				// unit factor. For example, "12" becomes "1", and "1.5" becomes "1." and then "1".
				displayVal = locationText.substring(0, locationText.length() - 1);
				if (displayVal.length() == 0) {
					displayVal = "0";
				} else if (displayVal.endsWith(".")) {
					displayVal = displayVal.replace(".", " ").trim();
				}
				
				value = AppUtils.parseQuantity(displayVal);
				
				setKeypadText(displayVal);
				
			}
			
			// Value, text and case quantity of the current location are kept in step; the case
			// quantity is what the collapse listener sums.
			switch (displayLocation) {
				case EndCap:
					item.setEndCapValue(value);
					item.setEndCapText(displayVal);
					item.setQtyLoc3Case(value);
					break;
				case Store:
					item.setStoreValue(value);
					item.setStoreText(displayVal);
					item.setQtyLoc2Case(value);
					break;
				case Back:
					item.setBackValue(value);
					item.setBackText(displayVal);
					item.setQtyLoc1Case(value);
					break;
				case Shelf:
					item.setShelfValue(value);
					item.setShelfText(displayVal);
					item.setShelfStockCase(value);
					break;
			}
			double qty = 0;
			double shelfTemp = 0;
			double backTemp = 0;
			double storeTemp = 0;
			double endCapTemp = 0;
			shelfTemp += item.getShelfStockCase();
			backTemp += item.getQtyLoc1Case();
			storeTemp += item.getQtyLoc2Case();
			endCapTemp += item.getQtyLoc3Case();
			qty = shelfTemp + backTemp + storeTemp + endCapTemp;
			
			// Any positive total marks the row taken (1). Otherwise the status depends on the
			// other rows of its hierarchy when stock mode is 1, or it is simply set to -1.
			if (qty > 0) {
				item.setStockStatus(1); // stock taken indicator
			} else {
				if (RouteInfo.getHierarchyStockMode() == 1) {
					for (int j = 0; j < filteredItems.size(); j++) {
						OrderItem filteredItem = filteredItems.get(j);
						if (filteredItem.getHierarchyCode() != null && item.getHierarchyCode() != null
								&& filteredItem.getHierarchyCode().equals(item.getHierarchyCode())) {
							qty = filteredItem.getShelfStockCase() + filteredItem.getQtyLoc1Case()
									+ filteredItem.getQtyLoc2Case() + filteredItem.getQtyLoc3Case();
						}
					}
					// Every row sharing the hierarchy code is collected for the check below. A row
					// with the same group key is reset to -1 when the edited item is out of stock,
					// or available with Qty above 0.
					for (int j = 0; j < allStockItems.size(); j++) {
						OrderItem orderItemTemp = allStockItems.get(j);
						
						if (orderItemTemp.getHierarchyCode() != null && item.getHierarchyCode() != null
								&& orderItemTemp.getHierarchyCode().equals(item.getHierarchyCode())) {
							if (Objects.equals(item.getGroupKey(), orderItemTemp.getGroupKey())
									&& (item.getAvailable() == 0 || item.getQty() > 0 && item.getAvailable() == 1)) {
								orderItemTemp.setStockStatus(-1);
							}
							childsToNotify.add(orderItemTemp);
							allStockItems.set(j, orderItemTemp);
						}
					}
				} else {
					{
						item.setStockStatus(-1);
					}
				}
			}
			
			// The matched stockItems row is placed at the shown position, so the filtered list and
			// stockItems then hold the same object.
			filteredItems.set(keypadGroupIndex, item);
			
			// For qty-limited items, remaining = limit - (this item's Qty + Qty of other group
			// keys with the same hierarchy code), floored at 0. For example, limit 10, own 3 and
			// others 4 leave 3 for every row of that hierarchy in both lists.
			if (item.isQtyLimited()) {
				if (item.getLimitQty() > 0) {
					double totalStock = item.getQty();
					
					for (OrderItem orderItemOther : stockItems) {
						if (!orderItemOther.getGroupKey().equals(item.getGroupKey())
								&& orderItemOther.getHierarchyCode() != null && item.getHierarchyCode() != null
								&& orderItemOther.getHierarchyCode().equals(item.getHierarchyCode())) {
							totalStock += orderItemOther.getQty();
						}
					}
					
					for (int i = 0; i < filteredItems.size(); i++) {
						OrderItem filteredItem = filteredItems.get(i);
						if (filteredItem.getHierarchyCode() != null && item.getHierarchyCode() != null
								&& filteredItem.getHierarchyCode().equals(item.getHierarchyCode())) {
							double remaining = item.getLimitQty() - totalStock;
							if (remaining < 0) {
								remaining = 0;
							}
							filteredItem.setRemainingQty(remaining);
							filteredItem.setRemainingText(UomHelper.formatWithUom(this, item.getItemNumber(), remaining, true));
							filteredItems.set(i, filteredItem);
						}
					}
					
					for (int i = 0; i < stockItems.size(); i++) {
						OrderItem stockItem = stockItems.get(i);
						if (stockItem.getHierarchyCode() != null && item.getHierarchyCode() != null
								&& stockItem.getHierarchyCode().equals(item.getHierarchyCode())) {
							double remaining = item.getLimitQty() - totalStock;
							if (remaining < 0) {
								remaining = 0;
							}
							
							stockItem.setRemainingQty(remaining);
							stockItem.setRemainingText(UomHelper.formatWithUom(this, item.getItemNumber(), remaining, true));
							stockItems.set(i, stockItem);
						}
					}
				}
			} else {
				updateItemList(stockItems, item);
			}
			// If any row of the hierarchy is out of stock or has a positive location sum, every
			// row in it that is not out of stock becomes 1. Otherwise every row becomes -1.
			if (childsToNotify.size() > 0) {
				boolean isQtyGreaterThanZero = false;
				for (int k = 0; k < childsToNotify.size(); k++) {
					OrderItem childItem = childsToNotify.get(k);
					double qtyOther = 0;
					double shelfOther = 0;
					double backOther = 0;
					double storeOther = 0;
					double endCapOther = 0;
					
					shelfOther += childItem.getShelfStockCase();
					backOther += childItem.getQtyLoc1Case();
					storeOther += childItem.getQtyLoc2Case();
					endCapOther += childItem.getQtyLoc3Case();
					qtyOther = shelfOther + backOther + storeOther + endCapOther;
					if (childsToNotify.get(k).getAvailable() == 0 || qtyOther > 0) {
						isQtyGreaterThanZero = true;
					}
				}
				
				if (isQtyGreaterThanZero) {
					
					for (int k = 0; k < allStockItems.size(); k++) {
						OrderItem orderOOS = allStockItems.get(k);
						if (orderOOS.getHierarchyCode() != null && item.getHierarchyCode() != null
								&& orderOOS.getHierarchyCode().equals(item.getHierarchyCode())) {
							if (orderOOS.getAvailable() != 0)
								orderOOS.setStockStatus(1);
							allStockItems.set(k, orderOOS);
						}
					}
				} else {
					for (int k = 0; k < allStockItems.size(); k++) {
						OrderItem orderOOS = allStockItems.get(k);
						if (orderOOS.getHierarchyCode() != null && item.getHierarchyCode() != null
								&& orderOOS.getHierarchyCode().equals(item.getHierarchyCode())) {
							orderOOS.setStockStatus(-1);
							allStockItems.set(k, orderOOS);
						}
					}
				}
			}
			// Redraws the list so the changed texts, totals and status icons show at once.
			stockAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			ErrorLogger.logError("btnKeyPadBackSpace", e,
					getClass().getSimpleName());
		}
	}
	
	@Override
	public void btnKeyPadOk(View view) {
		try {
			// The base handling runs first; collapsing the row then fires the collapse listener,
			// which totals it and hides the keypad.
			super.btnKeyPadOk(view);
			if (keypadGroupIndex >= 0) {
				expandableList.collapseGroup(keypadGroupIndex);
			}
		} catch (Exception e) {
			ErrorLogger.logError("btnKeyPadOk", e,
					getClass().getSimpleName());
		}
	}
	
	// Exit from stock take when no mandatory items are missing
	public final void confirmStockTake() {
		try {
			// Nothing missing goes straight to the result alert with the skipped flag set.
			// Otherwise stock mandatory mode 1 shows only OK, and other modes ask Yes to proceed
			// or No to go back.
			if (isMandatoryStockMissing()) {
				AlertDialog.Builder builder = null;
				if (RouteInfo.getStockMandatoryMode() == 1) {
					builder = new AlertDialog.Builder(StockTakeV2.this)
							.setIcon(
									android.R.drawable.ic_dialog_alert)
							.setTitle(
									getString(R.string.Msg_Prompt))
							.setCancelable(false)
							.setMessage(
									getString(R.string.Msg_StockMandatory))
							.setNeutralButton(
									getString(R.string.Msg_Ok),
									new DebouncedDialogClickListener() {
										
										public void handleDialogClick(
												DialogInterface dialog,
												int id) {
											// The entry before StkTake is selected, which is the
											// mandatory entry when history mode is 1, so the list
											// shows the rows still to count.
											int categoryPosition = TransactionBase.hierarchyList.size() - 2;
											DbCategoryBase category = getCategoryAt(categoryPosition);
											selectedCategoryId = category.getCategoryId();
											selectedCategoryName = category.getCategoryDescription();
											selectedCategoryNumber = category.getCategoryNumber();
											selectedCategoryCode = category.getCategoryCode();
											
											filterResponses
													.clear();
											filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
											filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
											filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
											filterResponses
													.add(new FilterResponse(
															2,
															Integer.toString(selectedCategoryId),
															selectedCategoryName));
											// In multi filter mode 1 a single StkTake filter of
											// type 1, not included, is attached to the type 4
											// response; other modes keep the plain ALL response.
											if (AppSettings.getMultiFilterMode() == 1) {
												multiFilters.clear();
												MultiFilter filter = new MultiFilter();
												filter.setFilterCode("StkTake");
												filter.setFilterLabel(getString(R.string.Msg_StockNotTaken));
												filter.setFilterType(1);
												filter.setIncluded(false);
												multiFilters.add(filter);
												
												filterResponses
														.add(new FilterResponse(
																4,
																"StkTake",
																getString(R.string.Msg_MultiSelected),
																multiFilters));
											} else {
												filterResponses.add(new FilterResponse(4,
														"ALL",
														getString(R.string.Msg_MultiSelected)));
											}
											
											FilterViewHelper.applyFilters(
													StockTakeV2.this,
													filterLayout,
													filterResponses);
											
											for (DbCategoryBase hierarcyFilter : TransactionBase.hierarchyList) {
												if (hierarcyFilter
														.getCategoryNumber()
														.equals(
																"ALL")) {
													allCategoryId = Integer.toString(hierarcyFilter.getCategoryId());
													break;
												}
											}
											
											// Search is rerun so the list reflects the new filter
											// responses and chips.
											filterSearchResults();
										}
									});
				} else {
					builder = new AlertDialog.Builder(StockTakeV2.this)
							.setIcon(
									android.R.drawable.ic_dialog_alert)
							.setTitle(
									getString(R.string.Msg_Prompt))
							.setCancelable(false)
							.setMessage(
									getString(R.string.Msg_MandatoryItems))
							.setNeutralButton(
									getString(R.string.Msg_Yes),
									new DebouncedDialogClickListener() {
										
										public void handleDialogClick(
												DialogInterface dialog,
												int id) {
											
											// With the flag cleared, a status of 2 shows the
											// not-taken message without a Cancel button.
											CustomerInventory.stockCheckSkipped = false;
											showUpdateResultAlert();
										}
									})
							.setNegativeButton(
									getString(R.string.Msg_No),
									new DebouncedDialogClickListener() {
										
										public void handleDialogClick(
												DialogInterface dialog,
												int id) {
											int categoryPosition = TransactionBase.hierarchyList.size() - 2;
											DbCategoryBase category = getCategoryAt(categoryPosition);
											selectedCategoryId = category.getCategoryId();
											selectedCategoryName = category.getCategoryDescription();
											selectedCategoryNumber = category.getCategoryNumber();
											selectedCategoryCode = category.getCategoryCode();
											
											filterResponses
													.clear();
											filterResponses
													.add(new FilterResponse(
															0,
															"ALL",
															getString(R.string.Msg_All)));
											filterResponses
													.add(new FilterResponse(
															1,
															"ALL",
															getString(R.string.Msg_All)));
											filterResponses
													.add(new FilterResponse(
															3,
															"ALL",
															getString(R.string.Msg_All)));
											filterResponses
													.add(new FilterResponse(
															2,
															Integer.toString(selectedCategoryId),
															selectedCategoryName));
											filterResponses
													.add(new FilterResponse(
															4,
															"Selected",
															getString(R.string.Msg_MultiSelected)));
											FilterViewHelper.applyFilters(
													StockTakeV2.this,
													filterLayout,
													filterResponses);
											
											for (DbCategoryBase hierarcyFilter : TransactionBase.hierarchyList) {
												if (hierarcyFilter
														.getCategoryNumber()
														.equals(
																"ALL")) {
													allCategoryId = Integer.toString(hierarcyFilter.getCategoryId());
													break;
												}
											}
											
											filterSearchResults();
										}
									});
				}
				builder.show();
			} else {
				// Set before the alert so status 2 shows the proceed message with a Cancel button.
				CustomerInventory.stockCheckSkipped = true;
				showUpdateResultAlert();
			}
		} catch (Exception ex) {
			ErrorLogger.logError("btnDone", ex,
					getClass().getSimpleName());
		}
	}
	
	public void openKeypad(int groupPosition) {
		{
			// The adapter is rebuilt on the same filteredItems list, so onDataFiltered does not
			// close the row being opened.
			onDataFiltered(filteredItems);
			// Scrolls the tapped row to the top so the keypad does not cover it.
			expandableList.setSelectionFromTop(groupPosition, 0);
			keypadGroupIndex = groupPosition;
			
			// set previously selected row to normal color
			setCurrentRow(-1);
			
			OrderItem orderItem = filteredItems.get(groupPosition);
			
			if ("".equals(keypadInput)) {
				keypadInput = "0";
			}
			
			setKeypadText("0");
			
			Button keypadLocation = (Button) findViewById(R.id.btnKeyPadLocation);
			// Every opening starts at the shelf location. Its label comes from the first location
			// label when at least four labels exist, or from the shelf string otherwise.
			displayLocation = DisplayLocation.Shelf;
			
			if (locationLabels != null && locationLabels.size() >= 4) {
				
				keypadLocation.setText(locationLabels.get(0));
			} else {
				keypadLocation.setText(getString(R.string.LblText_shelf));
			}
			keypadLocation.setBackgroundResource(R.drawable.keypad_keys_green);
			
			keypadLayout.setVisibility(View.VISIBLE);
			footerBar.setVisibility(View.GONE);
			keypadLayout.bringToFront();
			OrderItem item = getMatchingItem(orderItem);
			
			// All four flags are set so the first key at any location counts as a fresh entry.
			shelfEdited = true;
			backEdited = true;
			storeEdited = true;
			endCapEdited = true;
			
			// A scanned unit wins over the configured default search unit. Both are compared in
			// upper case with each unit's name and alias, so "case" matches a unit named "CASE".
			String unitToBeSelected;
			if (!(scannedLocation.equals(""))) {
				unitToBeSelected = scannedLocation;
			} else {
				unitToBeSelected = AppConfig.defaultSearch.toUpperCase();
			}
			
			if (item.getUnits() == null || item.getUnits().size() == 0) {
				item.setUnits(UomHelper.loadUnits(this, item.getItemNumber(), true));
			}
			
			final ArrayList<ItemUnit> units = item.getUnits();
			
			boolean defaultUnitFix = false;
			
			for (int i = 0; i < units.size(); i++) {
				ItemUnit unit = units.get(i);
				if (unitToBeSelected.equals(unit.getUnitName().toUpperCase()) || unitToBeSelected.equals(unit.getUnitAlias().toUpperCase())) {
					shelfIndex = i;
					backIndex = i;
					storeIndex = i;
					endCapIndex = i;
					unitButton.setText(units.get(i).getUnitName());
					defaultUnitFix = true;
					break;
				}
			}
			
			// With no matching unit the last unit is chosen for all four locations. With no units
			// at all the button shows the item's default unit and the indices keep their earlier
			// values.
			if (!defaultUnitFix) {
				if (item.getUnits() != null && item.getUnits().size() > 0) {
					unitButton.setText(item.getUnits().get(item.getUnits().size() - 1).getUnitName());
					
					shelfIndex = item.getUnits().size() - 1;
					backIndex = item.getUnits().size() - 1;
					storeIndex = item.getUnits().size() - 1;
					endCapIndex = item.getUnits().size() - 1;
				} else {
					unitButton.setText(item.getDefaultUnit());
				}
			}
			
			// displayLocation was just set to Shelf, so only the shelf value is copied here.
			switch (displayLocation) {
				case EndCap:
					item.setEndCapValue(item.getQtyLoc3Case());
					break;
				case Store:
					item.setStoreValue(item.getQtyLoc2Case());
					break;
				case Back:
					item.setBackValue(item.getQtyLoc1Case());
					break;
				case Shelf:
					item.setShelfValue(item.getShelfStockCase());
					break;
			}
			// Rows already counted have their total and texts rebuilt from the case values. The
			// keypad value then becomes the shelf part for the chosen unit; for example, shelf
			// "1/6" with the second unit chosen gives "6".
			if (item.getQty() > 0) {
				double qty = 0;
				double shelfTemp = 0;
				double backTemp = 0;
				double storeTemp = 0;
				double endCapTemp = 0;
				shelfTemp += item.getShelfStockCase();
				backTemp += item.getQtyLoc1Case();
				storeTemp += item.getQtyLoc2Case();
				endCapTemp += item.getQtyLoc3Case();
				qty = shelfTemp + backTemp + storeTemp + endCapTemp;
				item.setQty(qty);
				item.setShelfText(
						UomHelper.formatWithUom(this, item.getItemNumber(), item.getShelfStockCase(), true));
				item.setBackText(
						UomHelper.formatWithUom(this, item.getItemNumber(), item.getQtyLoc1Case(), true));
				item.setStoreText(
						UomHelper.formatWithUom(this, item.getItemNumber(), item.getQtyLoc2Case(), true));
				item.setEndCapText(
						UomHelper.formatWithUom(this, item.getItemNumber(), item.getQtyLoc3Case(), true));
				item.setTotalText(UomHelper.formatWithUom(this, item.getItemNumber(), item.getQty(), true));
				
				if (item.getShelfText().contains("/")) {
					
					String breakDownUnitValue[] = item.getShelfText().split("/");
					
					ArrayList<ItemUnit> unitArr = item.getUnits();
					for (int i = 0; i < breakDownUnitValue.length; i++) {
						
						if (unitArr.get(i).getUnitName().equals(unitButton.getText().toString())) {
							keypadValue = breakDownUnitValue[i];
						}
					}
				}
			}
		}
	}
	
	@Override
	public void setKeypadValue(String value) {
		
		try {
			double valueTemp = 0;
			ArrayList<OrderItem> childsToNotify = new ArrayList<>();
			
			// Keeps the edited row in view while keys are pressed.
			expandableList.setSelection(keypadGroupIndex);
			OrderItem orderItem = filteredItems.get(keypadGroupIndex);
			if ("1".equals(orderItem.getItemType())) {
				onCategoryHeaderClicked();
				return;
			}
			
			String displayVal = "";
			boolean edited = false;
			String locationText = "";
			int selectedIndex = 0;
			
			switch (displayLocation) {
				case EndCap:
					edited = endCapEdited;
					locationText = orderItem.getEndCapText();
					selectedIndex = endCapIndex;
					break;
				case Store:
					edited = storeEdited;
					locationText = orderItem.getStoreText();
					selectedIndex = storeIndex;
					break;
				case Back:
					edited = backEdited;
					locationText = orderItem.getBackText();
					selectedIndex = backIndex;
					break;
				case Shelf:
					edited = shelfEdited;
					locationText = orderItem.getShelfText();
					selectedIndex = shelfIndex;
					break;
			}
			
			// With a "/" text the selected part is set to the typed value, or to "0." when the
			// part is zero and the key is ".". For example, "0/0" with index 1 and value "5"
			// becomes "0/5". The value is each part times numerator over denominator, summed.
			if (locationText.contains("/")) {
				String tempString = "";
				String breakDownUnitValue[] = locationText
						.split("/");
				
				if (selectedIndex <= breakDownUnitValue.length - 1) {
					if (AppUtils.parseQuantity(breakDownUnitValue[selectedIndex]) == 0 && value.equals(".")) {
						breakDownUnitValue[selectedIndex] = "0.";
					} else if (AppUtils.parseQuantity(breakDownUnitValue[selectedIndex]) == 0) {
						breakDownUnitValue[selectedIndex] = value;
					} else if (edited) {
						breakDownUnitValue[selectedIndex] = value;
					} else {
						breakDownUnitValue[selectedIndex] = value;
					}
					// Written back to the location's flag only when the text was split, since only
					// split texts read it.
					edited = false;
				}
				
				ArrayList<ItemUnit> units = orderItem.getUnits();
				for (int i = 0; i < breakDownUnitValue.length; i++) {
					
					ItemUnit unit = units.get(i);
					
					valueTemp += (AppUtils.parseQuantity(breakDownUnitValue[i]) * unit.getNumerator() / unit.getDenominator());
					
					if (i == 0) {
						tempString = breakDownUnitValue[i];
					} else {
						tempString = tempString + "/" + breakDownUnitValue[i];
					}
				}
				
				displayVal = tempString;
			} else {
				
				// A single-unit value is converted with the first unit's factor. For example, "6"
				// with numerator 1 and denominator 12 gives 0.5.
				displayVal = value;
				
				ItemUnit unit = orderItem.getUnits().get(0);
				valueTemp = AppUtils.parseQuantity(value)
						* unit.getNumerator() / unit.getDenominator();
				setKeypadText(value);
				
				decimalPending = false;
			}
			switch (displayLocation) {
				case EndCap:
					orderItem.setEndCapValue(valueTemp);
					orderItem.setEndCapText(displayVal);
					orderItem.setQtyLoc3Case(valueTemp);
					if (locationText.contains("/")) {
						endCapEdited = edited;
					}
					break;
				case Store:
					orderItem.setStoreValue(valueTemp);
					orderItem.setStoreText(displayVal);
					orderItem.setQtyLoc2Case(valueTemp);
					if (locationText.contains("/")) {
						storeEdited = edited;
					}
					break;
				case Back:
					orderItem.setBackValue(valueTemp);
					orderItem.setBackText(displayVal);
					orderItem.setQtyLoc1Case(valueTemp);
					if (locationText.contains("/")) {
						backEdited = edited;
					}
					break;
				case Shelf:
					orderItem.setShelfValue(valueTemp);
					orderItem.setShelfText(displayVal);
					orderItem.setShelfStockCase(valueTemp);
					if (locationText.contains("/")) {
						shelfEdited = edited;
					}
					break;
			}
			// First location with a positive quantity
			double shelfOrdQTY = orderItem.getShelfStockCase();
			if (shelfOrdQTY <= 0) {
				shelfOrdQTY = orderItem.getQtyLoc1Case();
			}
			if (shelfOrdQTY <= 0) {
				shelfOrdQTY = orderItem.getQtyLoc2Case();
			}
			if (shelfOrdQTY <= 0) {
				shelfOrdQTY = orderItem.getQtyLoc3Case();
			}
			// A positive location marks the row taken. In hierarchy mode 1, rows of its hierarchy
			// with the same group key become 1 when the edited row's total is positive or they are
			// out of stock; rows with another group key become 1 when their availability is -1, 2
			// or 3.
			if (shelfOrdQTY > 0) {
				if (RouteInfo.getHierarchyStockMode() == 1) {
					OrderItem orderItemTemp;
					for (int j = 0; j < allStockItems.size(); j++) {
						orderItemTemp = allStockItems.get(j);
						if (orderItemTemp.getHierarchyCode() == null || orderItem.getHierarchyCode() == null || !orderItemTemp.getHierarchyCode().equals(orderItem.getHierarchyCode())) {
							orderItem.setStockStatus(1);
						} else {
							double totShelfOrdQTY = 0;
							totShelfOrdQTY += orderItem.getShelfStockCase();
							totShelfOrdQTY += orderItem.getQtyLoc1Case();
							totShelfOrdQTY += orderItem.getQtyLoc2Case();
							totShelfOrdQTY += orderItem.getQtyLoc3Case();
							if (Objects.equals(orderItemTemp.getGroupKey(), orderItem.getGroupKey())) {
								if (totShelfOrdQTY > 0 || orderItemTemp.getAvailable() == 0) {
									orderItemTemp.setStockStatus(1);
								}
							} else {
								if (orderItemTemp.getAvailable() == -1 || orderItemTemp.getAvailable() == 3 || orderItemTemp.getAvailable() == 2) {
									orderItemTemp.setStockStatus(1);
								}
							}
							allStockItems.set(j, orderItemTemp);
						}
					}
				} else {
					orderItem.setStockStatus(1);
				}
			} else {
				// A zero entry follows the same hierarchy rule as backspace: if any row of the
				// hierarchy is out of stock or counted, the rows not out of stock become 1,
				// otherwise all become -1.
				if (RouteInfo.getHierarchyStockMode() == 1) {
					OrderItem orderItemTemp;
					for (int j = 0; j < allStockItems.size(); j++) {
						orderItemTemp = allStockItems.get(j);
						
						if (orderItemTemp.getHierarchyCode() == null
								|| orderItem.getHierarchyCode() == null
								|| !orderItemTemp.getHierarchyCode().equals(orderItem.getHierarchyCode()))
							continue;
						else {
							if (Objects.equals(orderItem.getGroupKey(), orderItemTemp.getGroupKey())
									&& (orderItem.getAvailable() == 0 || orderItem.getQty() > 0 && orderItem.getAvailable() == 1)) {
								orderItemTemp.setStockStatus(-1);
							}
							childsToNotify.add(orderItemTemp);
							allStockItems.set(j, orderItemTemp);
						}
					}
					if (childsToNotify.size() > 0) {
						boolean isQtyGreaterThanZero = false;
						for (int k = 0; k < childsToNotify.size(); k++) {
							OrderItem childItem = childsToNotify.get(k);
							double qtyOther = 0;
							
							qtyOther += childItem.getShelfStockCase();
							qtyOther += childItem.getQtyLoc1Case();
							qtyOther += childItem.getQtyLoc2Case();
							qtyOther += childItem.getQtyLoc3Case();
							if (childsToNotify.get(k).getAvailable() == 0 || qtyOther > 0) {
								isQtyGreaterThanZero = true;
							}
						}
						
						if (isQtyGreaterThanZero) {
							
							for (int k = 0; k < allStockItems.size(); k++) {
								OrderItem orderOOS = allStockItems.get(k);
								if (orderOOS.getHierarchyCode() != null
										&& orderItem.getHierarchyCode() != null
										&& orderOOS.getHierarchyCode().equals(orderItem.getHierarchyCode())) {
									if (orderOOS.getAvailable() != 0)
									{
										orderOOS.setStockStatus(1);
									}
									allStockItems.set(k, orderOOS);
								}
							}
						} else {
							for (int k = 0; k < allStockItems.size(); k++) {
								OrderItem orderOOS = allStockItems.get(k);
								if (orderOOS.getHierarchyCode() != null
										&& orderItem.getHierarchyCode() != null
										&& orderOOS.getHierarchyCode().equals(orderItem.getHierarchyCode())) {
									orderOOS.setStockStatus(-1);
									allStockItems.set(k, orderOOS);
								}
							}
						}
					}
				} else {
					orderItem.setStockStatus(-1);
				}
			}
			
			filteredItems.set(keypadGroupIndex, orderItem);
			
			// Remaining quantity for limited items is computed as in btnKeyPadBackSpace, using
			// this row's Qty and the rows of other group keys.
			if (orderItem.isQtyLimited()) {
				if (orderItem.getLimitQty() > 0) {
					double totalStock = orderItem.getQty();
					
					for (OrderItem orderItemOther : stockItems) {
						if (!orderItemOther.getGroupKey().equals(orderItem.getGroupKey())
								&& orderItemOther.getHierarchyCode() != null && orderItem.getHierarchyCode() != null
								&& orderItemOther.getHierarchyCode().equals(orderItem.getHierarchyCode())) {
							totalStock += orderItemOther.getQty();
						}
					}
					
					for (int i = 0; i < filteredItems.size(); i++) {
						OrderItem filteredItem = filteredItems.get(i);
						if (filteredItem.getHierarchyCode() != null && orderItem.getHierarchyCode() != null
								&& filteredItem.getHierarchyCode().equals(orderItem.getHierarchyCode())) {
							double remaining = orderItem.getLimitQty() - totalStock;
							if (remaining < 0) {
								remaining = 0;
							}
							
							filteredItem.setRemainingQty(remaining);
							filteredItem.setRemainingText(
									UomHelper.formatWithUom(this, orderItem.getItemNumber(), remaining, true));
							filteredItems.set(i, filteredItem);
						}
					}
					
					for (int i = 0; i < stockItems.size(); i++) {
						OrderItem stockItem = stockItems.get(i);
						if (stockItem.getHierarchyCode() != null && orderItem.getHierarchyCode() != null
								&& stockItem.getHierarchyCode().equals(orderItem.getHierarchyCode())) {
							double remaining = orderItem.getLimitQty() - totalStock;
							if (remaining < 0) {
								remaining = 0;
							}
							
							stockItem.setRemainingQty(remaining);
							stockItem.setRemainingText(
									UomHelper.formatWithUom(this, orderItem.getItemNumber(), remaining, true));
							stockItems.set(i, stockItem);
						}
					}
				}
			} else {
				updateItemList(stockItems, orderItem);
			}
			
			stockAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ErrorLogger.logError("setValue", ex, getClass()
					.getSimpleName());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The session is refreshed on every returned result before it is handled.
		AppUtils.refreshSession(this);
		
		// A filter result re-enables Next, replaces the filter responses, and filters before
		// redrawing the chips.
		if (requestCode == filterRequestCode && resultCode == RESULT_OK) {
			footerBar.getMenu().findItem(R.id.item_next).setEnabled(true);
			filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.EXTRA_FILTERS);
			applyFilterSelection();
			FilterViewHelper.applyFilters(this, filterLayout, filterResponses);
		} else if (requestCode == scanRequestCode) {
			if (resultCode == RESULT_OK) {
				// A scanned code is searched as with the Bluetooth scanner. A cancelled scan
				// reopens the last expanded row and its keypad and shows a failure toast.
				filterByScan(data.getStringExtra("SCAN_RESULT"), false);
			} else if (resultCode == RESULT_CANCELED) {
				if (lastExpandedGroup != -1) {
					expandableList.expandGroup(lastExpandedGroup);
					keypadLayout.setVisibility(View.VISIBLE);
					footerBar.setVisibility(View.GONE);
				}
				Toast.makeText(StockTakeV2.this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
			}
		}
		// Bluetooth enable request
		else if (requestCode == 8 && resultCode == RESULT_OK) {
			enableBI300Service();
		}
	}
	
	public void onBtnKeyPadAvailable(View v) {
	}
	
	public void onBtnKeyPadOOS(View v) {
		try {
			ErrorLogger.logInfo("onBtnKeyPadOOS",
					getClass().getSimpleName(),
					2, "NAV");
			OrderItem orderItem = filteredItems.get(keypadGroupIndex);
			if ("1".equals(orderItem.getItemType())) {
				onCategoryHeaderClicked();
				return;
			}
			
			// OOS sets status 0 and zeroes every location, Qty and value. The location texts are
			// formatted for zero and the total text is "0".
			orderItem.setStockStatus(0); // OOS
			orderItem.setShelfStockCase(0);
			orderItem.setQtyLoc1Case(0);
			orderItem.setQtyLoc2Case(0);
			orderItem.setQtyLoc3Case(0);
			orderItem.setQty(0);
			orderItem.setShelfValue(0);
			orderItem.setBackValue(0);
			orderItem.setStoreValue(0);
			orderItem.setEndCapValue(0);
			
			orderItem.setShelfText(UomHelper
					.formatWithUom(this, orderItem.getItemNumber(), 0, true));
			orderItem.setBackText(UomHelper
					.formatWithUom(this, orderItem.getItemNumber(), 0, true));
			orderItem.setStoreText(UomHelper
					.formatWithUom(this, orderItem.getItemNumber(), 0, true));
			orderItem.setEndCapText(UomHelper
					.formatWithUom(this, orderItem.getItemNumber(), 0, true));
			orderItem.setTotalText("0");
			filteredItems.set(keypadGroupIndex, orderItem);
			
			// Here the total is summed over the shown rows of the hierarchy, this row now counting
			// 0. For example, limit 10 with other rows at 3 and 2 leaves 5.
			if (orderItem.isQtyLimited()) {
				if (orderItem.getLimitQty() > 0) {
					double totalStock = 0;
					
					for (OrderItem orderItemOther : filteredItems) {
						if (orderItemOther.getHierarchyCode() != null
								&& orderItem.getHierarchyCode() != null
								&& orderItemOther.getHierarchyCode().equals(
										orderItem.getHierarchyCode())) {
							totalStock += orderItemOther.getQty();
						}
					}
					
					for (int i = 0; i < filteredItems.size(); i++) {
						OrderItem filteredItem = filteredItems.get(i);
						if (filteredItem.getHierarchyCode() != null
								&& orderItem.getHierarchyCode() != null
								&& filteredItem.getHierarchyCode().equals(
										orderItem.getHierarchyCode())) {
							double remaining = orderItem.getLimitQty()
									- totalStock;
							if (remaining < 0) {
								remaining = 0;
							}
							
							filteredItem.setRemainingQty(remaining);
							filteredItem
									.setRemainingText(UomHelper.formatWithUom(
											this, orderItem.getItemNumber(),
											remaining, true));
							filteredItems.set(i, filteredItem);
							
							updateItemList(stockItems, orderItem);
						}
					}
				}
			} else {
				
				updateItemList(stockItems, orderItem);
			}
			// In hierarchy mode 1, other rows of the same group key at -1 become 1. Rows of other
			// group keys become 1 when their availability is -1, 2 or 3.
			if (RouteInfo.getHierarchyStockMode() == 1) {
				OrderItem orderItemTemp;
				for (int j = 0; j < allStockItems.size(); j++) {
					orderItemTemp = allStockItems.get(j);
					if (orderItemTemp.getHierarchyCode() == null
							|| orderItem.getHierarchyCode() == null
							|| !orderItemTemp.getHierarchyCode().equals(orderItem.getHierarchyCode())) {
						continue;
					} else {
						if (Objects.equals(orderItemTemp.getGroupKey(), orderItem.getGroupKey())) {
							if (orderItemTemp != orderItem && orderItemTemp.getAvailable() == -1) { orderItemTemp.setStockStatus(1); }
						} else {
							if (orderItemTemp.getAvailable() == -1|| orderItemTemp.getAvailable() ==  3||orderItemTemp.getAvailable() ==  2) {
								orderItemTemp.setStockStatus(1);
							}
						}
						allStockItems.set(j, orderItemTemp);
					}
				}
			}
			keypadLayout.setVisibility(View.GONE);
			footerBar.setVisibility(View.VISIBLE);
			
			// Collapsing fires the collapse listener, which clamps, totals and writes the zeroed
			// row back.
			if (keypadGroupIndex >= 0) {
				expandableList.collapseGroup(keypadGroupIndex);
			}
		} catch (Exception ex) {
			ErrorLogger.logError("onBtnKeyPadOOS", ex,
					getClass().getSimpleName());
		}
	}
	
	public void onBtnKeyPadUnit(View view) {
		try {
			// The pending entry is applied before the unit changes, so it is stored under the unit
			// it was typed in.
			applyCalculation();
			ErrorLogger.logInfo("onBtnKeyPadUnit",
					getClass().getSimpleName(),
					2, "NAV");
			OrderItem orderItem = filteredItems.get(keypadGroupIndex);
			
			if (orderItem.getUnits() == null || orderItem.getUnits().size() == 0) {
				orderItem.setUnits(UomHelper.loadUnits(this, orderItem.getItemNumber(), true));
			}
			
			ArrayList<ItemUnit> units = orderItem.getUnits();
			
			// An item with one unit or none has nothing to cycle to.
			if (units.size() <= 1)
			{
				return;
			}
			
			String tag = unitButton.getText().toString();// button value
			// The next unit after the one named by the button is chosen, wrapping from the last to
			// the first. For example, units A, B, C on C select A. The tag was read before the
			// loop, so only one unit matches.
			for (int i = 0; i < units.size(); i++) {
				
				if (tag.equals(units.get(i).getUnitName())) {
					// Cycle to the next unit, wrapping to the first
					int nextUnitIndex = 0;
					if (i == units.size() - 1) {
						nextUnitIndex = 0;
						unitButton.setText(units.get(0).getUnitName());
					} else {
						nextUnitIndex = i + 1;
						unitButton.setText(units.get(
								nextUnitIndex).getUnitName());
					}
					
					if (keypadInput.trim().equals("")) {
						// To handle empty entry when unit changes
						keypadInput = "0";
					}
					
					// The next key starts a fresh value in the new unit, and the current
					// location's flag and index follow the choice.
					setKeypadText("0");
					
					switch (displayLocation) {
						case EndCap:
							endCapEdited = true;
							endCapIndex = nextUnitIndex;
							break;
						case Store:
							storeEdited = true;
							storeIndex = nextUnitIndex;
							break;
						case Back:
							backEdited = true;
							backIndex = nextUnitIndex;
							break;
						case Shelf:
							shelfEdited = true;
							shelfIndex = nextUnitIndex;
							break;
					}
				}
				
			}
			
			// If the location's text has parts, the keypad value becomes the part of the newly
			// chosen unit.
			switch (displayLocation) {
				case EndCap:
					if (orderItem.getEndCapText().contains("/")) {
						String breakDownUnitValue[] = orderItem.getEndCapText().split("/");
						
						ArrayList<ItemUnit> unitArr = orderItem.getUnits();
						for (int i = 0; i < breakDownUnitValue.length; i++) {
							
							if (unitArr.get(i).getUnitName().equals(unitButton.getText().toString())) {
								keypadValue = breakDownUnitValue[i];
							}
						}
					}
					
					break;
				case Store:
					if (orderItem.getStoreText().contains("/")) {
						String breakDownUnitValue[] = orderItem.getStoreText().split("/");
						
						ArrayList<ItemUnit> unitArr = orderItem.getUnits();
						for (int i = 0; i < breakDownUnitValue.length; i++) {
							
							if (unitArr.get(i).getUnitName().equals(unitButton.getText().toString())) {
								keypadValue = breakDownUnitValue[i];
							}
						}
					}
					break;
				case Back:
					if (orderItem.getBackText().contains("/")) {
						String breakDownUnitValue[] = orderItem.getBackText().split("/");
						
						ArrayList<ItemUnit> unitArr = orderItem.getUnits();
						for (int i = 0; i < breakDownUnitValue.length; i++) {
							
							if (unitArr.get(i).getUnitName().equals(unitButton.getText().toString())) {
								keypadValue = breakDownUnitValue[i];
							}
						}
					}
					break;
				case Shelf:
					if (orderItem.getShelfText().contains("/")) {
						String breakDownUnitValue[] = orderItem.getShelfText().split("/");
						
						ArrayList<ItemUnit> unitArr = orderItem.getUnits();
						for (int i = 0; i < breakDownUnitValue.length; i++) {
							
							if (unitArr.get(i).getUnitName().equals(unitButton.getText().toString())) {
								keypadValue = breakDownUnitValue[i];
							}
						}
					}
					break;
			}
			
			stockAdapter.notifyDataSetChanged();
			
		} catch (Exception ex) {
			ErrorLogger.logError("onBtnKeyPadUnit", ex,
					getClass().getSimpleName());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// An expired session finishes the screen before any view is built.
			if (AppUtils.isSessionExpired(this)) {
				finish();
				return;
			}
			setContentView(R.layout.stock_take_v2);
			// The id arrays place 301 (reset filters) and Next in one toolbar group and Filter in
			// another.
			setupToolbar(true, true, true, true, true, new int[]{301, 103, R.id.item_next}, new int[]{R.id.item_filter, 102}, getString(R.string.MenuBtnText_StockTake));
			
			// Views must be bound before loading starts, since the posted work in loadViewInThread
			// uses them.
			initialize();
			viewsReady = true;
			loadAdvanceSpinner();
			loadViewInThread();
			// The ALL and StkTake spinner entries are only built in multi filter mode 1.
			if (AppSettings.getMultiFilterMode() == 1) {
				loadStockAdvanceSpinner();
			}
			loadFilterData();
			selectedCategoryName = getString(R.string.Msg_All);
			
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			ErrorLogger.logInfo("StockTake - onCreate",	getClass().getSimpleName(),
					2, "NAV");
			
			screenCreated = true;
			
			
		} catch (Exception ex) {
			ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
		}
	}
	
	@Override
	public void onDestroy() {
		AppUtils.logEvent(this, "StockTake - onDestroy");
		super.onDestroy();
		if (bluetoothAdapter != null) {
			bluetoothAdapter = null;
		}
		
		// The scanner service is released only if it was created, then dropped so no later
		// callback reaches it.
		if (bi300Service != null) {
			bi300Service.r();
			bi300Service = null;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			// Unregistering a receiver that was never registered throws; the exception is ignored.
			unregisterReceiver(orderFilterReceiver);
		} catch (Exception ignore) {
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			AppUtils.refreshSession(this);
			
			// Only senders holding the named permission can deliver the filter-changed broadcast.
			registerReceiver(orderFilterReceiver, new IntentFilter(
					"com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"),
					"com.evdenor.xnappsales.BROADCAST_PERMISSION",
					null);
		} catch (Exception ignore) {
			
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		try {
			// The scanner is used only with a configured address and Bluetooth mode 1. A disabled
			// adapter triggers an enable request whose result, code 8, starts the service in
			// onActivityResult.
			if (AppConfig.bluetoothAddress.length() > 0
					&& RouteInfo
					.getBluetoothMode() == 1) {
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent,
							8);
				} else {
					enableBI300Service();
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError("onStart", e, getClass().getSimpleName());
		}
	}
	
	@Override
	public void filterSearchResults() {
		if (filtering) {                            // within applyFilterSelection: the rows the filters left
			applySearchFilter(filteredItems);
			return;
		}
		// Outside applyFilterSelection, a search starts from all stockItems.
		applySearchFilter(stockItems);
	}
	
	
	/**
	 * Caches one row's views; displayLocation holds the view that shows the back-location text.
	 */
	public class ViewHolder {
		public TextView itemDescription, quantity, itemCode;
		public ImageView statusImage;
		public LinearLayout topRow1, topRow2, mainLayout;
		public TextView shelfTitle, displayTitle, storeTitle, endCapTitle;
		public TextView shelfLocation, displayLocation, storeLocation, endCapLocation;
	}
	
	public class StockTakeAdapter extends ExpandableAdapterBase {
		
		public StockTakeAdapter(ArrayList<OrderItem> allData) {
			super(allData.size(), 1);
			// The adapter takes over the activity's filteredItems, so positions in this list are
			// the keypad's row indices.
			filteredItems = allData;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// Rows have no children; expanding a group only changes its background and marks the
			// keypad row.
			return 0;
		}
		
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View view,
								 ViewGroup parent) {
			
			try {
				ViewHolder holder = null;
				final OrderItem orderItem;
				
				// A new row view is inflated only when none is recycled; a recycled one reuses the
				// holder stored in its tag.
				if (view == null) {
					holder = new ViewHolder();
					
					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = li.inflate(R.layout.stock_taking_main_v2, null);
					holder.itemDescription = (TextView) view.findViewById(R.id.tvItemDesc);
					
					holder.quantity = (TextView) view.findViewById(R.id.tvQty);
					holder.itemCode = (TextView) view.findViewById(R.id.tvItemCode);
					holder.statusImage = (ImageView) view.findViewById(R.id.imgStockStatus);
					
					holder.topRow1 = (LinearLayout) view.findViewById(R.id.linTopRow1);
					holder.topRow2 = (LinearLayout) view.findViewById(R.id.linTopRow2);
					holder.mainLayout = (LinearLayout) view.findViewById(R.id.linMainLayout);
					
					holder.shelfTitle = (TextView) view.findViewById(R.id.tvShelfLocationTitle);
					holder.displayTitle = (TextView) view.findViewById(R.id.tvDisplayLocationTitle);
					holder.storeTitle = (TextView) view.findViewById(R.id.tvStoreLocationTitle);
					holder.endCapTitle = (TextView) view.findViewById(R.id.tvEndCapLocationTitle);
					
					holder.shelfLocation = (TextView) view.findViewById(R.id.tvShelfLocation);
					holder.displayLocation = (TextView) view.findViewById(R.id.tvDisplayLocation);
					holder.storeLocation = (TextView) view.findViewById(R.id.tvStoreLocation);
					holder.endCapLocation = (TextView) view.findViewById(R.id.tvEndCapLocation);
					
					view.setTag(holder);
				} else {
					
					holder = (ViewHolder) view.getTag();
					
				}
				
				if (holder != null) {
					
					orderItem = filteredItems.get(groupPosition);
					
					// Item code mode 1 shows the item code; other modes show the item number.
					if (AppSettings.getItemCodeMode() == 1) {
						holder.itemCode.setText(orderItem.getItemCode());
					} else {
						holder.itemCode.setText(orderItem.getItemNumber());
					}
					
					holder.itemDescription
							.setText(orderItem.getLocalizedDescription());
					
					// The quantity view's id is set to the row position.
					holder.quantity.setId(groupPosition);
					holder.quantity.setText(orderItem.getTotalText());
					
					setStockTakenIndicator(holder, orderItem);
					// The expanded state sets the row backgrounds after the indicator, so it
					// decides the final background.
					if (isExpanded) {
						holder.topRow1
								.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
						
						holder.topRow2
								.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
					} else {
						holder.topRow1
								.setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
						
						holder.topRow2
								.setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
					}
					
					int available = orderItem.getAvailable();
					
					// For availabilities -1 to 3 this icon replaces the one set by
					// setStockTakenIndicator; other values keep the indicator's icon.
					Drawable icon;
					if (holder.statusImage != null) {
						if (available == 0) {
							icon = getResources()
									.getDrawable(
											R.drawable.lv_oos);
							holder.statusImage
									.setImageDrawable(icon); // OOS
						} else if (available == 1) {
							icon = getResources()
									.getDrawable(
											R.drawable.lv_available);
							holder.statusImage
									.setImageDrawable(icon);
						} else if (available == 2) {
							icon = getResources()
									.getDrawable(
											R.drawable.lv_available);
							holder.statusImage
									.setImageDrawable(icon);
						} else if (available == -1) {
							icon = getResources() // stock not taken
									.getDrawable(
											R.drawable.lv_stocknottaken);
							holder.statusImage.setImageDrawable(icon);
						} else if (available == 3) {
							if (orderItem.getQty() == 0) {
								icon = getResources().getDrawable(R.drawable.oos_download);
							} else {
								icon = getResources().getDrawable(R.drawable.downloaded);
							}
							holder.statusImage.setImageDrawable(icon);
						}
					}
					
					// A category named "red lines", in any case and trimmed, draws every
					// description red.
					if (selectedCategoryName.toLowerCase().trim().equals("red lines") || selectedCategoryName.toLowerCase().trim().equals("red lines")) {
						holder.itemDescription
								.setTextColor(Color.RED);
					} else {
						
						int color = 0;
						
						// Comma-separated colour codes on the item win. Otherwise colorMode 0 uses
						// the selected category's code and other modes use secondaryColorCode. A
						// parsed 0 leaves the text with whatever colour it had.
						if (orderItem.getColorCodes() != null
								&& orderItem.getColorCodes().length() > 0
								&& orderItem.getColorCodes().contains(",")) {
							color = AppUtils
									.parseColor(orderItem
											.getColorCodes().split(","));
						} else {
							if (colorMode == 0) {
								color = AppUtils
										.parseColor(new String[]{ selectedCategoryCode });
							} else {
								color = AppUtils
										.parseColor(
												new String[]{secondaryColorCode});
							}
						}
						
						if (color != 0) {
							holder.itemDescription
									.setTextColor(color);
						}
					}
					
					// The first row compares with itself, but the position check below still gives
					// it the full top margin.
					int preIndex = 0;
					
					if (groupPosition > 0) {
						preIndex = groupPosition - 1;
					}
					
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mainLayout
							.getLayoutParams();
					int margin = (int) getResources()
							.getDimension(
									R.dimen.list_view_main_row_divider_margin_v2);
					int dividerHeight = (int) getResources()
							.getDimension(
									R.dimen.list_view_main_row_divider_height_v2);
					
					// Rows of the same hierarchy are drawn joined together
					if (filteredItems.get(preIndex).getHierarchyCode() != null && orderItem.getHierarchyCode() != null) {
						if (groupPosition > 0 && orderItem.getHierarchyCode().equals(filteredItems.get(preIndex).getHierarchyCode())) {
							// A negative top margin pulls the row up over the divider. When either
							// hierarchy code is null, the margins are left as the recycled view
							// had them.
							lp.setMargins(margin, -dividerHeight, margin, 0);
						} else {
							lp.setMargins(margin, margin, margin, 0);
						}
					}
					
					holder.mainLayout.setLayoutParams(lp);
					
					// Titles change only when at least four location labels were loaded; otherwise
					// the layout's own titles stay.
					if (locationLabels != null && locationLabels.size() >= 4) {
						holder.shelfTitle.setText(locationLabels.get(0));
						holder.displayTitle.setText(locationLabels.get(1));
						holder.storeTitle.setText(locationLabels.get(2));
						holder.endCapTitle.setText(locationLabels.get(3));
					}
					
					holder.shelfLocation.setText(orderItem.getShelfText());
					holder.displayLocation.setText(orderItem.getBackText());
					holder.storeLocation.setText(orderItem.getStoreText());
					holder.endCapLocation.setText(orderItem.getEndCapText());
					
				}
				
			} catch (Exception ex) {
				ErrorLogger.logError("getGroupView", ex,
						getClass().getSimpleName());
			}
			
			return view;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			// No child views are built since every group has zero children.
			return convertView;
		}
		
		public final void setStockTakenIndicator(ViewHolder holder, OrderItem orderItem) {
			try {
				
				int available = orderItem.getAvailable();
				
				Drawable icon;
				
				double qty = orderItem.getQty();
				
				// A row counts as taken when Qty is 0 or more and its availability is not -1: out
				// of stock gets the OOS icon, 3 gets a download icon chosen by Qty, and any other
				// value gets the available icon. Availability -1 gets the not-taken icon.
				if (qty >= 0 && available != -1) {
					holder.topRow1
							.setBackgroundResource(R.drawable.lstrow_qty_row1);
					holder.topRow2
							.setBackgroundResource(R.drawable.lstrow_qty_row1);
					
					Drawable statusIcon;
					
					ImageView statusView = holder.statusImage;
					if (statusView == null) {
						return;
					}
					if (available == 0) {
						statusIcon = getResources().getDrawable(R.drawable.lv_oos);
						statusView.setImageDrawable(statusIcon);
					} else if (available != 3) {
						statusIcon = getResources().getDrawable(R.drawable.lv_available);
						statusView.setImageDrawable(statusIcon);
					} else {
						// Availability 3 rows use the plain row background instead of the quantity
						// background.
						holder.topRow1.setBackgroundResource(R.drawable.lstrow_row1);
						holder.topRow2.setBackgroundResource(R.drawable.lstrow_row1);
						if (qty == 0) {
							statusIcon = getResources().getDrawable(R.drawable.oos_download);
							statusView.setImageDrawable(statusIcon);
						} else {
							statusIcon = getResources().getDrawable(R.drawable.downloaded);
							statusView.setImageDrawable(statusIcon);
						}
					}
					
				} else {
					
					icon = getResources().getDrawable(R.drawable.lv_stocknottaken);
					
					if (holder.statusImage == null) {
						return;
					}
					holder.statusImage.setImageDrawable(icon);
				}
				
			} catch (Exception ex) {
				ErrorLogger.logError("setStockTakenIndicator", ex,
						StockTakeAdapter.class.getSimpleName());
			}
		}
		
	}
	
}
