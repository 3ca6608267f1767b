/*
 * Runs a per-customer stock count screen: a worker thread loads the visit's inventory rows into
 * stockItems, and the UI thread shows them through StockListAdapter in an expandable list whose
 * open row is edited with a keypad. The keypad edits one of four location quantities at a time.
 * Each quantity is held both as a number and as display text, which may be split by unit into
 * slash-separated parts, and each edit recomputes the row total and writes the item back into
 * listedItems and stockItems. Category filters, scan results and a Bluetooth scanner narrow or
 * jump within the list. On done, mandatory items are checked, qualifying rows replace the stored
 * customer inventory, and the result dialog closes the screen on success or when nothing was
 * counted. The handlers share the focused row, location, unit indexes and edit flags through
 * fields, so they depend on onKeypadNavigationGroupChanged having run for the current row.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.adapters.ExpandableAdapterBase;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerInventory;
import app.data.NormDataSource;
import app.data.RouteInfo;
import app.data.VisitSession;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.DisplayLocation;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import order.OrderData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity holds all screen state itself; the inner StockListAdapter and the anonymous
 * listeners read and write its fields directly rather than receiving them as arguments.
 */
public class StockTake extends TransactionBase {

	/**
	 * Full item list filled by loadStockTakeItems. It is the input to applyFilters, the footer
	 * counts, the mandatory check and the save. Keypad edits reach it through
	 * updateMainStockDetails, matched by item number.
	 */
	public ArrayList<OrderData.OrderItem> stockItems = new ArrayList<OrderData.OrderItem>();
	/**
	 * Rows currently shown, indexed by group position, so group positions, keypadGroupIndex and
	 * expandedGroupIndex are all indexes into this list.
	 */
	public ArrayList<OrderData.OrderItem> listedItems = new ArrayList<OrderData.OrderItem>();
	public CustomerInventory stockDataSource;

	/**
	 * Chooses which of the four quantities the keypad edits; onKeypadNavigationGroupChanged resets
	 * it to Shelf for each newly focused row and onBtnKeyPadLocation cycles it.
	 */
	public DisplayLocation locationMode = DisplayLocation.Shelf;
	/**
	 * The four location view ids stay -1 until getChildView first inflates a child row; afterwards
	 * activity-level findViewById calls use them to update the location texts while typing.
	 */
	public int shelfViewId = -1;
	public int backViewId = -1;
	public int storeViewId = -1;
	public int endCapViewId = -1;
	/**
	 * While this is -1, getChildView calls updateKeypadSelection to seed the keypad text;
	 * onBtnKeyPadLocation and updateKeypadSelection set it to the id of the location being edited.
	 */
	public int selectedViewId = -1;
	/**
	 * Rebuilt on every onDataFiltered call; its group count bounds the keypad down key and the
	 * scroll adjustment in onKeypadNavigationGroupChanged.
	 */
	public StockListAdapter stockListAdapter;
	/**
	 * Set by loadStockTakeItems from the visit's inventory status; when true, saved display texts
	 * are loaded and the last hierarchy category is preselected after loading.
	 */
	public boolean filtered = false;
	/**
	 * Filled by loadCategoryNames with at most five descriptions; only when four or more are
	 * present do the first four replace the default location captions on the child row and the
	 * location key.
	 */
	public ArrayList<String> categoryLabels = new ArrayList<String>();
	// true: the next digit replaces that location's quantity part instead of appending
	public boolean shelfEdited, backEdited, storeEdited, endCapEdited;
	// true after a +/- key changed the quantity
	public boolean keypadEdited = false;
	// unit slot of the "a/b/c/d" quantity text the keypad edits
	public int keypadPartD = 0;

	/**
	 * Cached on each group row through setTag, so recycled rows skip the findViewById lookups in
	 * getGroupView.
	 */
	public class ViewHolder {
		public TextView itemValueView;
		public TextView uomValueView;
		public TextView qtyValueView;
		public TextView itemCodeView;
		public ImageView indicatorView;
		public LinearLayout stockTakeLayout;
		public LinearLayout stockTakeLayout2;
		public LinearLayout basePackSeparator;
	}

	/**
	 * Setup order matters: initialize creates the views and data sources before loadViewInThread
	 * posts work that touches them, and the Bluetooth adapter is fetched here so that onStart,
	 * which runs after onCreate, can use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Returning right after finish skips layout inflation and every later step when the
			// shared check says the activity should not run.
			if (AppUtils.shouldFinish(this)) {
				finish();
				return;
			}
			setContentView(R.layout.stock_take);

			// Set menu and titles
			int[] menuItemIds =
					new int[]{301, 103, R.id.item_next};
			int[] footerMenuItemIds = new int[]{102};

			String activityTitle = getString(R.string.MenuBtnText_StockTake);
			initToolbar(true, true, true, true, true, menuItemIds, footerMenuItemIds, activityTitle);
			initialize();
			hideHeaders();
			loadAdvanceSpinner();
			loadViewInThread();
			initKeypad(0);
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			ErrorLogger.i("StockTake - onCreate", getClass().getSimpleName(), 2, "NAV");
			stockTakeMode = true;
		}
		catch (Exception ex) {
			ErrorLogger.e("onCreate", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Loads categories and stock rows on a worker thread, then does all view work in a runnable
	 * posted through handler; the progress dialog stays up until that runnable reaches its end.
	 */
	public final void loadViewInThread() {
		try {
			// The last argument makes the dialog non-cancelable, so the user cannot touch a
			// half-loaded list; the posted runnable dismisses it.
			progressDialog = ProgressDialog.show(StockTake.this, "", getString(R.string.Msg_Loading), true, false);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Load list of category labels from db
						categoryLabels = loadCategoryNames();

						// Load and display stock list items
						loadStockTakeItems();
						// Adapter, footer and category work must wait until both lists above are
						// filled, which is why it runs in this posted runnable rather than on the
						// worker thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								onDataFiltered(stockItems);
								onSummaryUpdated();

								// Load hierarchy navigation categories
								loadStockCategories();

								// Set the current selected category
								if (filtered) {
									// When the visit already has saved inventory, the last
									// hierarchy entry is picked; loadStockCategories appends the
									// stock-taken category last, so that view is shown first.
									int index = hierarchyList.size() - 1;
									DbCategoryBase category = getCategoryAt(index);
									selectedCategoryId = category.getId();
									selectedCategoryName = category.getName();
									selectedCategoryCode = category.getCode();
									selectedCategoryDescription = category.getDescription();
									summaryLabel.setText(selectedCategoryName);
								}
								else {
									int index = 0;
									// Otherwise the first entry is used, or, in advance stock mode
									// 1, the second-to-last one, which is the entry added just
									// before the stock-taken category.
									if (AppSettings.getAdvanceStockMode() == 1)
										index = hierarchyList.size() - 2;

									DbCategoryBase category = getCategoryAt(index);
									selectedCategoryId = category.getId();
									selectedCategoryName = category.getName();
									selectedCategoryCode = category.getCode();
									selectedCategoryDescription = category.getDescription();
									summaryLabel.setText(selectedCategoryName);
								}

								// Apply and show filtered items
								onAdvanceFilterSelected();
								// onAdvanceFilterSelected refilters stockItems with the category
								// fields set above, so the list first shows only that category;
								// the dialog is dismissed only after this step.
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
					}
					catch (Exception ex) {
						ErrorLogger.e("onCreate - run", ex, this.getClass().getSimpleName());
					}
				}
			});
			thread.start();
		}
		catch (Exception ex) {
			ErrorLogger.e("loadViewInThread", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Reads descriptions from the cursor returned by getCategoryCursor(this, 9) in cursor order.
	 * The size test runs after each add, so the loop stops at five labels: after the fifth add the
	 * size is 5 and the condition fails. A non-null cursor is closed on the normal return path.
	 */
	public final ArrayList<String> loadCategoryNames() {
		ArrayList<String> categoryLabels = new ArrayList<String>();
		Cursor cursor = CategoryQueries.getCategoryCursor(this, 9);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String categoryDesc = cursor.getString(cursor.getColumnIndex("Description"));
				categoryLabels.add(categoryDesc);
			}
			while (categoryLabels.size() <= 4 && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return categoryLabels;
	}

	/**
	 * Creates the data sources, binds the list, keypad and summary views, and installs the three
	 * list listeners that drive focusing and keypad display; onCreate runs it before any loading
	 * starts.
	 */
	public final void initialize() {
		try {
			achievementStore = new NormDataSource(this);
			resetSubNormsFilter();
			// These request codes are matched in onActivityResult: 1 for filter results and 7 for
			// scan results, while the Bluetooth enable request uses 8 there.
			filterRequestCode = 1;
			scanRequestCode = 7;
			setAllowDecimal(false);
			stockDataSource = new CustomerInventory(this);
			selectedCategoryName = getString(R.string.Msg_All);

			expandableList = (ExpandableListView) findViewById(R.id.expandableList);
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
			// keypadView and keypadLayout refer to the same layout, which stays hidden until a row
			// is focused.
			keypadView = keypadLayout;
			keypadLayout.setVisibility(View.GONE);
			// Initialize summary views
			primaryLabel = (TextView) findViewById(R.id.tvSpnCategory1);
			secondaryLabel = (TextView) findViewById(R.id.tvSpnCategory2);
			summaryLabel = (TextView) findViewById(R.id.tvSpnCategoryRB);

			// Handles every group tap itself and returns true, so the list never toggles a group
			// on its own; focusing goes through onKeypadNavigationGroupChanged.
			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					OrderData.OrderItem orderItem = listedItems.get(groupPosition);
					// Rows of type 1 are read-only here, as they are in setKeypadValue, the
					// backspace key and the out-of-stock key.
					if (orderItem.getRowType() == 1) {
						showCannotEditDialog();
					}
					else {
						// Tapping the focused row again, when the tap did not follow a scan match,
						// closes it: collapse, clear focus, hide the keypad and restore the
						// footer.
						if (!scanMatched && focusedGroup == groupPosition) {
							expandableList.collapseGroup(groupPosition);
							focusedGroup = -1;
							keypadLayout.setVisibility(View.GONE);
							footerView.setVisibility(View.VISIBLE);
							return true;
						}

						hideKeyboard();
						// Keypad visibility is read before onKeypadNavigationGroupChanged because
						// that call makes the keypad visible; the saved value decides the branch
						// below.
						int keypadVisibility = keypadLayout.getVisibility();
						onKeypadNavigationGroupChanged(groupPosition);
						if (focusedGroup != groupPosition) {
							expandableList.expandGroup(groupPosition);
							focusedGroup = groupPosition;
						}
						else {
							// Reached for the already focused row only when scanMatched is true: a
							// hidden keypad reopens the row, while a visible one clears focus and
							// hides the keypad.
							if (keypadVisibility == View.GONE) {
								expandableList.expandGroup(groupPosition);
								focusedGroup = groupPosition;
							}
							else {
								focusedGroup = -1;
								keypadLayout.setVisibility(View.GONE);
							}
						}
					}
					// scanMatched is cleared after each tap, so it affects only the tap that
					// follows a scan.
					scanMatched = false;
					return true;
				}
			});

			expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					try {
						// Auto revert base uom to selected uom
						OrderData.OrderItem orderItem = listedItems.get(groupPosition);
						// On collapse, each location's display text and the total are rebuilt from
						// the numeric quantities through convertQty, replacing any unit-split text
						// typed while the row was open, and the footer is refreshed.
						orderItem.setDisplayShelf(UomHelper.convertQty(StockTake.this,
								orderItem.getItemCode(), orderItem.getShelfStock(), true));
						orderItem.setDisplayBack(UomHelper.convertQty(StockTake.this,
								orderItem.getItemCode(), orderItem.getQtyLoc1(), true));
						orderItem.setDisplayStore(UomHelper.convertQty(StockTake.this,
								orderItem.getItemCode(), orderItem.getQtyLoc2(), true));
						orderItem.setDisplayEndCap(UomHelper.convertQty(StockTake.this,
								orderItem.getItemCode(), orderItem.getQtyLoc3(), true));
						orderItem.setDisplayTotal(UomHelper.convertQty(StockTake.this,
								orderItem.getItemCode(), orderItem.getStockQty(), true));

						onSummaryUpdated();
					}
					catch (Exception ex) {
						ErrorLogger.e("initialize-enableAutoUom", ex, this.getClass().getSimpleName());
					}
				}
			});

			expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// expandedGroupIndex doubles as the view id of that row's quantity text (see
					// getGroupView) and as the row reopened after an empty or cancelled scan.
					expandedGroupIndex = groupPosition;
				}
			});
		}
		catch (Exception ex) {
			ErrorLogger.e("initialize", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Called with stockItems after loading and with listedItems during keypad navigation; each
	 * call builds a new adapter, whose constructor makes the passed list the new listedItems.
	 */
	@Override
	public void onDataFiltered(ArrayList<OrderData.OrderItem> summaryItemsList) {
		try {
			// The focused row is collapsed and the keypad hidden, except while keypad navigation
			// is in progress (keypadUsed or pendingRefresh), where onKeypadNavigationGroupChanged
			// refocuses a row itself.
			if (focusedGroup != -1 && !keypadUsed && !pendingRefresh) {
				// Unfocus expanded group
				expandableList.collapseGroup(focusedGroup);
				focusedGroup = -1;
				// Reset group index
				keypadGroupIndex = 0;
				// Hide the keypad layout
				keypadLayout.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}

			stockListAdapter = new StockListAdapter(summaryItemsList);
			expandableList.setAdapter(stockListAdapter);
		}
		catch (Exception ex) {
			ErrorLogger.e("setAdapter", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Footer totals come from stockItems, so they cover all items and not just the filtered rows.
	 * Example: an item with qty 2 and unit volume 0.5, one with qty 0 and status 0, and one with
	 * qty 0 and status -1 give volume 1.0 and a stock-taken count of 2.
	 */
	@Override
	public void onSummaryUpdated() {
		try {
			double volume = 0;
			int totalStockTaken = 0;
			for (int i = 0; i < stockItems.size(); i++) {
				OrderData.OrderItem orderItem = stockItems.get(i);
				double itemQty = orderItem.getStockQty();
				if (itemQty > 0) {
					volume += orderItem.getUnitVolume() * itemQty;
				}

				// A row counts as taken when it has stock or its status is 0, the same rule
				// updateCustomerInventory uses to pick rows to save.
				if ((itemQty > 0) || orderItem.getStatus() == 0)
					totalStockTaken++;
			}

			TextView tvTotalItems = (TextView) findViewById(R.id.tvTotalItems);
			// The line total uses listedItems, so it follows the current filter while the taken
			// count does not.
			tvTotalItems.setText(getString(R.string.FooterText_TotalLines) + listedItems.size());

			TextView tvTotalStockTaken = (TextView) findViewById(R.id.tvTotalStockTaken);
			tvTotalStockTaken.setText(getString(R.string.LblText_Stk_Tkn_Title) + totalStockTaken);
			// The volume total appears only in advance stock mode 1; otherwise its view is hidden.
			if (AppSettings.getAdvanceStockMode() == 1) {
				TextView tvTotalVol = (TextView) findViewById(R.id.tvTotalVol);
				tvTotalVol.setText(getString(R.string.LblText_Vol_Title) + AppUtils.formatVolume(volume));
			}
			else {
				findViewById(R.id.tvTotalVol).setVisibility(View.GONE);
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("setFooter", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Rebuilds the menu with two items whose ids, 1 and 2, are the ones handleOptionsItem switches
	 * on.
	 */
	@Override
	public void prepareOptionsMenu(Menu menu) {
		try {
			menu.clear();
			menu.add(1, 1, 0, R.string.TitleText_Filter);
			menu.add(1, 2, 1, R.string.scan_barcode);

			// Set tool-bar menu item icons
			menu.findItem(1).setIcon(R.drawable.action_filter);
			menu.findItem(2).setIcon(R.drawable.action_barcode);
		}
		catch (Exception ex) {
			ErrorLogger.e("prepareToolbarFooterOptionsMenu", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Returns true when the id is handled and false otherwise, so unhandled ids reach the caller.
	 */
	@Override
	public boolean handleOptionsItem(MenuItem item) {
		switch (item.getItemId()) {
			case 1: {
				ErrorLogger.i("onOptionsItemSelected Case 0:", getClass().getSimpleName(), 2, "NAV");
				openFilterScreen();
				return true;
			}
			case 2: {
				ErrorLogger.i("onOptionsItemSelected Case 1:", getClass().getSimpleName(), 2, "NAV");
				scanBarcode();
				return true;
			}
			case 301: {
				// Show next view filter options
				showNextFilter();
				return true;
			}
			default:
				// R.id.item_next is compared in the default branch instead of as a case label; a
				// match runs the done flow.
				if (item.getItemId() == R.id.item_next) {
					onDoneClicked();
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Leaves without saving: exitStockTake resets the sub-norms filter and finishes, then
	 * navigateHome is called.
	 */
	@Override
	public void onGoBack() {
		try {
			ErrorLogger.i("setBackView", getClass().getSimpleName(), 2, "NAV");
			exitStockTake();
			AppUtils.navigateHome(StockTake.this);
		}
		catch (Exception ex) {
			ErrorLogger.e("setBackView", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Hides the keypad, then runs the mandatory check, which leads to the save and the result
	 * dialog.
	 */
	public void onDoneClicked() {
		ErrorLogger.i("btnDone", getClass().getSimpleName(), 2, "NAV");
		keypadLayout.setVisibility(View.GONE);
		checkMandatoryAndDone();
	}

	/**
	 * Posts to the UI thread, so bluetoothHandler can call it from whatever thread it runs on;
	 * each message is prefixed with the connected device name.
	 */
	public final void showToastFromTake(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(StockTake.this, deviceName + " - " + message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Resets the sub-norms filter before finishing, on both the back path and the post-save path.
	 */
	public final void exitStockTake() {
		resetSubNormsFilter();
		finish();
	}

	/**
	 * Returns 1 when rows were saved, 0 when the add failed or an exception was thrown, and 2 when
	 * no row qualified. Stored customer inventory is deleted before writing in both normal
	 * branches, so the saved set is replaced rather than merged.
	 */
	public final int updateCustomerInventory() {
		int result = 0;
		try {
			HashMap<Integer, HashMap<String, String>> inventList = new HashMap<Integer, HashMap<String, String>>();
			for (int i = 0; i < stockItems.size(); i++) {
				OrderData.OrderItem orderItem = stockItems.get(i);
				// Rows with status 3 and rows whose row type is not 0 are never written.
				if (orderItem.getStatus() != 3) {
					String itemNumber = orderItem.getItemNumber();
					boolean isItem = (orderItem.getRowType() == 0);
					if (!isItem)
						continue;

					// Only rows with stock or status 0 are saved; each becomes a map from column
					// name to string value.
					if ((orderItem.getStockQty() > 0) || (orderItem.getStatus() == 0)) {
						HashMap<String, String> inventItem = new HashMap<String, String>();
						inventItem.put("QtyLoc1Case", String.valueOf(orderItem.getQtyLoc1()));
						inventItem.put("QtyLoc2Case", String.valueOf(orderItem.getQtyLoc2()));
						inventItem.put("QtyLoc3Case", String.valueOf(orderItem.getQtyLoc3()));
						inventItem.put("ShelfStockCase", String.valueOf(orderItem.getShelfStock()));
						inventItem.put("OldestCode", String.valueOf(orderItem.getOldestCode()));
						inventItem.put("ExchangeQty", String.valueOf(orderItem.getExchangeQty()));
						inventItem.put("PriceToConsumer", AppUtils.toDisplayString(orderItem.getPrice()));
						inventItem.put("Available", String.valueOf(orderItem.getStatus()));
						inventItem.put("DisplayItemQuantity1", AppUtils.toDisplayString(orderItem.getDisplayShelf()));
						inventItem.put("DisplayItemQuantity2", AppUtils.toDisplayString(orderItem.getDisplayBack()));
						inventItem.put("DisplayItemQuantity3", AppUtils.toDisplayString(orderItem.getDisplayStore()));
						inventItem.put("DisplayItemQuantity4", AppUtils.toDisplayString(orderItem.getDisplayEndCap()));
						inventItem.put("DisplayTotalQty", AppUtils.toDisplayString(orderItem.getDisplayTotal()));

						// Keyed by the converted item number, so two rows with the same number
						// keep only the later one.
						inventList.put(AppUtils.toKey(itemNumber), inventItem);
					}
				}
			}

			if (inventList.size() > 0) {
				CustomerInventory.deleteCustomerInventory(StockTake.this);
				result = CustomerInventory.addOrUpdateCustomerInventory(StockTake.this, inventList) ? 1 : 0;
			}
			else {
				// With nothing to save, the stored inventory is still cleared and 2 is returned,
				// which showUpdateResultAlert reports as stock not taken.
				result = 2;
				CustomerInventory.deleteCustomerInventory(StockTake.this);
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("updateCustomerInventory", ex, this.getClass().getSimpleName());
		}

		return result;
	}

	/**
	 * If isMandatoryStockMissing finds a gap, the user chooses between saving anyway and returning
	 * to a category view; otherwise the save runs straight away with stockCheckSkipped set to
	 * true.
	 */
	public final void checkMandatoryAndDone() {
		try {
			boolean hasIssues = isMandatoryStockMissing();
			if (hasIssues) {

				String message = getString(R.string.Msg_MandatoryItems);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(StockTake.this);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setCancelable(false)
						.setMessage(message)
						.setNeutralButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int id) {
								// Saving despite missing mandatory stock clears stockCheckSkipped,
								// so a result of 2 shows the plain not-taken message with only the
								// OK button.
								CustomerInventory.stockCheckSkipped = false;
								showUpdateResultAlert();
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int id) {
								// Choosing No keeps the screen open, switches to the
								// second-to-last hierarchy entry and refilters so that category's
								// rows are listed.
								int index = hierarchyList.size() - 2;
								DbCategoryBase category = getCategoryAt(index);
								selectedCategoryId = category.getId();
								selectedCategoryName = category.getName();
								selectedCategoryCode = category.getCode();
								selectedCategoryDescription = category.getDescription();
								summaryLabel.setText(selectedCategoryName);
								onAdvanceFilterSelected();
							}
						})
						.show();
			}
			else {
				// With no gap found, stockCheckSkipped is set, so a result of 2 shows the proceed
				// message together with a cancel button.
				CustomerInventory.stockCheckSkipped = true;
				showUpdateResultAlert();
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("btnDone", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Saves first, then shows one non-cancelable dialog with the outcome; the OK handler closes
	 * the screen for results 1 and 2.
	 */
	public final void showUpdateResultAlert() {
		try {
			int result = updateCustomerInventory();
			String msg = "";

			// Message by result: 1 success, 0 failure, 2 with stockCheckSkipped the proceed text,
			// 2 without it the not-taken text. Any other value leaves the message empty.
			if (result == 1)
				msg = getString(R.string.Msg_StockTakenSuccess);
			else if (result == 0)
				msg = getString(R.string.Msg_StockTakenFailed);
			else if (result == 2 && CustomerInventory.stockCheckSkipped)
				msg = getString(R.string.Msg_StockNotTakenProceed);
			else if (result == 2)
				msg = getString(R.string.Msg_StockNotTaken);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.Msg_Prompt));
			alertDialog.setCancelable(false).setMessage(msg);

			alertDialog.setNeutralButton(getString(R.string.LblText_Ok),
					new DebouncedDialogClickListener() {
						@Override
						public void handleDialogClick(DialogInterface dialog, int id) {
							ErrorLogger.i("Process Done  - Ok clicked", getClass().getSimpleName(), 3, "NAV");
							AlertDialog alert = (AlertDialog) dialog;
							// The button is disabled inside its own handler, so a second tap
							// cannot run exitStockTake again.
							alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);

							// Result 0 does not exit; the dialog closes and the user stays on the
							// list.
							if (result == 1 || (result == 2 && CustomerInventory.stockCheckSkipped) || result == 2) {
								exitStockTake();
							}
						}
					});

			// Only this case offers cancel, which dismisses the dialog without leaving; the stored
			// inventory was already cleared by updateCustomerInventory.
			if (result == 2 && CustomerInventory.stockCheckSkipped) {
				// Process done without inventory data
				alertDialog.setNegativeButton(getString(R.string.LblText_cancel), null);
			}

			alertDialog.show();
		}
		catch (Exception ex) {
			ErrorLogger.e("updateCustomerInventoryAlert", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Replaces the first stockItems entry whose item number equals the edited item's; when
	 * listedItems and stockItems are the same list this writes the object onto itself. An item
	 * with no match is not added.
	 */
	public final void updateMainStockDetails(OrderData.OrderItem selected) {
		try {
			for (int i = 0; i < stockItems.size(); i++) {
				if (stockItems.get(i).getItemNumber().equals(selected.getItemNumber())) {
					stockItems.set(i, selected);
					break;
				}

			}
		}
		catch (Exception ex) {
			ErrorLogger.e("updateMainStockDetails", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Applies one keypad entry (a digit, a point, or a whole value from plus or minus) to the
	 * focused row's current location and recomputes the row totals. With slash-separated text only
	 * the part at that location's unit index changes; otherwise the value replaces the location
	 * quantity. The item is then written back to both lists.
	 */
	@Override
	public void setKeypadValue(String value) {
		try {
			String quantity = value;
			OrderData.OrderItem selectedItem = listedItems.get(keypadGroupIndex);
			if (selectedItem.getRowType() == 1) {
				showCannotEditDialog();
				return;
			}
			if (value != null) {
				String displayQuantity = "";
				String originalQty;
				int unitIndex;
				boolean fractionalPart;

				// Picks the location's current display text, its unit index and its edit flag; the
				// flag decides whether a digit replaces or extends a nonzero part.
				switch (locationMode) {
					case Shelf:
						originalQty = selectedItem.getDisplayShelf();
						unitIndex = keypadPartA;
						fractionalPart = shelfEdited;
						break;
					case Back:
						originalQty = selectedItem.getDisplayBack();
						unitIndex = keypadPartB;
						fractionalPart = backEdited;
						break;
					case Store:
						originalQty = selectedItem.getDisplayStore();
						unitIndex = keypadPartC;
						fractionalPart = storeEdited;
						break;
					case EndCap:
						originalQty = selectedItem.getDisplayEndCap();
						unitIndex = keypadPartD;
						fractionalPart = endCapEdited;
						break;
					default:
						originalQty = "";
						unitIndex = 0;
						fractionalPart = false;
						break;
				}

				double qty;
				if (originalQty.contains("/")) {
					String originalParts[] = originalQty.split("/");
					if (unitIndex <= (originalParts.length - 1)) {
						// A zero part becomes "0." on a point and the typed value otherwise; a
						// nonzero part is replaced when the flag is set and extended when it is
						// not. Example: "2/0" with unit index 1 and "5" gives "2/5"; typing "3"
						// next gives "2/53".
						if (AppUtils.parseDouble(originalParts[unitIndex]) == 0 && value.equals(".")) {
							originalParts[unitIndex] = "0" + value;
						}
						else if (AppUtils.parseDouble(originalParts[unitIndex]) == 0) {
							originalParts[unitIndex] = value;
						}
						else {
							if (fractionalPart) {
								originalParts[unitIndex] = value;
							}
							else {
								originalParts[unitIndex] = originalParts[unitIndex] + value;
							}
						}

						// Clearing the flag after the first digit makes the following digits
						// append, as in the "2/53" example.
						fractionalPart = false;
					}

					// The numeric quantity is rebuilt from every part, each scaled by its unit's
					// numerator over denominator. Example: "2/5" with units 12/1 and 1/1 gives
					// 2*12/1 + 5*1/1 = 29. The item needs at least as many units as there are
					// parts, and the text is rejoined with slashes.
					ArrayList<OrderData.ItemUnit> units = selectedItem.getUnits();
					quantity = "";
					qty = 0;
					for (int i = 0; i < originalParts.length; i++) {
						OrderData.ItemUnit unit = units.get(i);
						qty += (AppUtils.parseDouble(originalParts[i]) * unit.getNumerator() / unit.getDenominator());

						if (i == 0)
							quantity = originalParts[i];
						else
							quantity += "/" + originalParts[i];
					}
					// In slash mode the keypad field resets to "0" because the entered value lives
					// in the parts, not in the field.
					setKeypadText("0");
				}
				else {
					// Without slashes, quantity keeps the raw value and qty is its parsed number;
					// keypadEdited is cleared so a later plus or minus starts from the keypad text
					// set here.
					qty = AppUtils.parseDouble(value);
					setKeypadText(AppUtils.formatDecimal(qty, 2));
					keypadEdited = false;
				}

				// These ids were captured in getChildView, so the lookups find the value views of
				// the inflated child row.
				TextView backView = (TextView) findViewById(backViewId);
				TextView shelfView = (TextView) findViewById(shelfViewId);
				TextView storeView = (TextView) findViewById(storeViewId);
				TextView endCapView = (TextView) findViewById(endCapViewId);

				switch (locationMode) {
					case Shelf:
						shelfView.setText(quantity);
						selectedItem.setShelfQty(qty);
						selectedItem.setDisplayShelf(quantity);
						selectedItem.setShelfStockCase(qty);
						// The edit flag is written back only in slash mode, where it was cleared
						// after the edit.
						if (originalQty.contains("/"))
							shelfEdited = fractionalPart;
						break;
					case Back:
						backView.setText(quantity);
						selectedItem.setBackQty(qty);
						selectedItem.setDisplayBack(quantity);
						selectedItem.setBackStockCase(qty);
						if (originalQty.contains("/"))
							backEdited = fractionalPart;
						break;
					case Store:
						storeView.setText(quantity);
						selectedItem.setStoreQty(qty);
						selectedItem.setDisplayStore(quantity);
						selectedItem.setStoreStockCase(qty);
						if (originalQty.contains("/"))
							storeEdited = fractionalPart;
						break;
					case EndCap:
						endCapView.setText(quantity);
						selectedItem.setEndCapQty(qty);
						selectedItem.setDisplayEndCap(quantity);
						selectedItem.setEndCapStockCase(qty);
						if (originalQty.contains("/"))
							endCapEdited = fractionalPart;
						break;
					default:
						break;
				}

				// Update total qty in display position and actual stockqty
				double stockQty = 0;
				// The total is the sum of the four location quantities read back from the item
				// after the setters above.
				stockQty += selectedItem.getShelfStock();
				stockQty += selectedItem.getQtyLoc1();
				stockQty += selectedItem.getQtyLoc2();
				stockQty += selectedItem.getQtyLoc3();
				selectedItem.setTotalQty(stockQty);
				// A positive total marks the item available; a zero total leaves the status
				// unchanged here, unlike the backspace path.
				if (stockQty > 0) {
					selectedItem.setAvailable(1);
				}

				// In slash mode the total text adds matching parts across the four locations.
				// Example: shelf "1/2", back "0/3", store "0/0" and end cap "1/0" give "2/5". If
				// the four texts split into different part counts, the total text stays empty.
				if (originalQty.contains("/")) {
					String shelfParts[] = selectedItem.getDisplayShelf().split("/");
					String backParts[] = selectedItem.getDisplayBack().split("/");
					String storeParts[] = selectedItem.getDisplayStore().split("/");
					String endCapParts[] = selectedItem.getDisplayEndCap().split("/");
					if (shelfParts != null && backParts != null && storeParts != null && endCapParts != null) {
						if (shelfParts.length == backParts.length && backParts.length == storeParts.length && storeParts.length == endCapParts.length) {
							for (int i = 0; i < shelfParts.length; i++) {
								double itemTotal = AppUtils.parseDouble(shelfParts[i]) + AppUtils.parseDouble(backParts[i]) +
										AppUtils.parseDouble(storeParts[i]) + AppUtils.parseDouble(endCapParts[i]);

								// Each part sum is rounded to the currency decimal places and a
								// trailing ".0" is dropped, so 2.0 shows as "2".
								String partQuantity = String.valueOf(AppUtils.roundTo(itemTotal, CurrencySettings.getDecimalPlaces()));
								if (partQuantity.endsWith(".0")) {
									partQuantity = partQuantity.substring(0, partQuantity.length() - 2);
								}

								if (i == 0)
									displayQuantity = partQuantity;
								else
									displayQuantity = displayQuantity + "/" + partQuantity;
							}
						}
					}
				}
				else {
					// Outside slash mode the total is the plain double text, for example "5.0".
					displayQuantity = String.valueOf(stockQty);
				}

				selectedItem.setDisplayTotal(displayQuantity);
				// Show the total on the expanded row's quantity view
				TextView qtyView = (TextView) findViewById(expandedGroupIndex);
				// getGroupView sets each row's quantity view id to its group position, so a lookup
				// by expandedGroupIndex finds the expanded row's quantity text.
				qtyView.setText(displayQuantity);

				// Written back to listedItems at the focused index and to stockItems by item
				// number, so the edit survives the next filter or adapter rebuild.
				listedItems.set(keypadGroupIndex, selectedItem);
				updateMainStockDetails(selectedItem);
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("setValue", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Focuses a row for keypad entry: saves the scroll position, rebuilds the adapter from
	 * listedItems, scrolls to the row, resets the location to Shelf, picks the unit the keypad
	 * edits and shows the keypad. Group taps and the down key call it to set keypadGroupIndex and
	 * the edit flags.
	 */
	@Override
	public void onKeypadNavigationGroupChanged(int groupIndex) {
		// Record list view state
		selectedNormIndex = expandableList.getFirstVisiblePosition();
		// selectedNormIndex and selectedSubIndex record the first visible position and its top
		// offset; keypadUsed steps the index back by one, and pendingRefresh steps it forward
		// unless it already points at the last group.
		View top = expandableList.getChildAt(0);
		selectedSubIndex = (top == null) ? 0 : top.getTop();
		// Save last index
		if (keypadUsed && selectedNormIndex != 0)
			selectedNormIndex -= 1;

		// Advance scrolling if pending item refresh
		if (pendingRefresh && selectedNormIndex < (stockListAdapter.getGroupCount() - 1))
			selectedNormIndex += 1;

		// Update pending quantity
		onDataFiltered(listedItems);

		// Reset flags
		pendingRefresh = false;
		// The flags are cleared only after onDataFiltered(listedItems), so that rebuild skips its
		// collapse-and-hide step while navigation is in progress.
		keypadUsed = false;

		// Focus the selected group
		expandableList.setSelectionFromTop(groupIndex, 0);
		// keypadGroupIndex now names the row that every keypad handler edits.
		keypadGroupIndex = groupIndex;
		OrderData.OrderItem selectedItem = listedItems.get(groupIndex);
		double defQty = getSelectedQuantity(selectedItem);
		setKeypadText(AppUtils.formatDecimal(defQty, 2));

		Button locationButton = (Button) findViewById(R.id.btnKeyPadLocation);
		// The location restarts at Shelf for each focused row, so the keypad shows the shelf
		// quantity, overwriting the value set from getSelectedQuantity just above.
		locationMode = DisplayLocation.Shelf;
		setKeypadText(AppUtils.formatDecimal(selectedItem.getShelfStock(), 2));
		selectedViewId = shelfViewId;
		if (categoryLabels != null && categoryLabels.size() >= 4)
			locationButton.setText(categoryLabels.get(0));
		else
			locationButton.setText(getString(R.string.LblText_shelf));

		locationButton.setBackgroundResource(R.drawable.keypad_keys_green);

		keypadLayout.setVisibility(View.VISIBLE);
		keypadLayout.bringToFront();

		// The available key is shown only for items whose check flag is 3.
		ImageButton btnAvailable = (ImageButton) findViewById(R.id.btnKeyPadAvailable);
		if (selectedItem.getInvCheckFlag() == 3) {
			btnAvailable.setVisibility(View.VISIBLE);
		}
		else {
			btnAvailable.setVisibility(View.GONE);
		}

		selectedItem = resetDisplayQty(selectedItem);

		// All four flags start set, so the first digit typed for any location replaces a nonzero
		// unit part instead of extending it.
		shelfEdited = true;
		backEdited = true;
		storeEdited = true;
		endCapEdited = true;
		Button unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
		// Set default UOM based on used quantity UOM
		String uomCode = "";
		// The preferred unit is the scanned location when one is set, otherwise the configured
		// default unit in upper case; either is compared against upper-cased unit names and codes.
		if (!scannedLocation.equals("")) {
			uomCode = scannedLocation;
		}
		else {
			uomCode = AppConfig.defaultUom;
			uomCode = uomCode.toUpperCase();
		}

		boolean matched = false;
		// Load different unit measures
		if (selectedItem.getUnits() == null || selectedItem.getUnits().size() == 0) {
			selectedItem.setUnits(UomHelper.getUnits(this, (selectedItem.getItemCode()), true));
		}
		// Units are loaded on first use and stored on the item; a match sets all four locations to
		// the same unit index.
		ArrayList<OrderData.ItemUnit> units = selectedItem.getUnits();
		for (int i = 0; i < units.size(); i++) {
			OrderData.ItemUnit unit = units.get(i);
			if (uomCode.equals(unit.getName().toUpperCase()) || uomCode.equals(unit.getCode().toUpperCase())) {
				keypadPartA = i;
				keypadPartB = i;
				keypadPartC = i;
				keypadPartD = i;
				unitButton.setText(units.get(i).getName());
				matched = true;
				break;
			}
		}

		// Without a match the last unit is used for all four locations; an item with no units
		// shows its unit-of-measure text and keeps the previous indexes.
		if (!matched) {
			if (selectedItem.getUnits() != null && selectedItem.getUnits().size() > 0) {
				unitButton.setText(selectedItem.getUnits().get(selectedItem.getUnits().size() - 1).getName());
				keypadPartA = (selectedItem.getUnits().size() - 1);
				keypadPartB = (selectedItem.getUnits().size() - 1);
				keypadPartC = (selectedItem.getUnits().size() - 1);
				keypadPartD = (selectedItem.getUnits().size() - 1);
			}
			else {
				unitButton.setText(selectedItem.getUnitOfMeasure());
			}
		}

		// locationMode was set to Shelf above, so only the Shelf case runs here.
		switch (locationMode) {
			case Shelf:
				selectedItem.setShelfQty(selectedItem.getShelfStock());
				break;
			case Back:
				selectedItem.setBackQty(selectedItem.getQtyLoc1());
				break;
			case Store:
				selectedItem.setStoreQty(selectedItem.getQtyLoc2());
				break;
			case EndCap:
				selectedItem.setEndCapQty(selectedItem.getQtyLoc3());
				break;
			default:
				break;
		}

		// For rows with stock, every display text is rebuilt from the numeric quantities through
		// convertQty, dropping partial unit text from earlier edits.
		if (selectedItem.getStockQty() > 0) {
			selectedItem.setDisplayShelf(UomHelper.convertQty(this, selectedItem.getItemCode(), selectedItem.getShelfStock(), true));
			selectedItem.setDisplayBack(UomHelper.convertQty(this, selectedItem.getItemCode(), selectedItem.getQtyLoc1(), true));
			selectedItem.setDisplayStore(UomHelper.convertQty(this, selectedItem.getItemCode(), selectedItem.getQtyLoc2(), true));
			selectedItem.setDisplayEndCap(UomHelper.convertQty(this, selectedItem.getItemCode(), selectedItem.getQtyLoc3(), true));
			selectedItem.setDisplayTotal(UomHelper.convertQty(this, selectedItem.getItemCode(), selectedItem.getStockQty(), true));
		}
	}

	/**
	 * Syncs the keypad text and selectedViewId with the current location; getChildView calls it
	 * while selectedViewId is still -1.
	 */
	public void updateKeypadSelection() {
		OrderData.OrderItem selectedItem = listedItems.get(keypadGroupIndex);
		switch (locationMode) {
			case Shelf:
				setKeypadText(AppUtils.formatDecimal(selectedItem.getShelfStock(), 2));
				selectedViewId = shelfViewId;
				break;
			case Back:
				setKeypadText(AppUtils.formatDecimal(selectedItem.getQtyLoc1(), 2));
				selectedViewId = backViewId;
				break;
			case Store:
				setKeypadText(AppUtils.formatDecimal(selectedItem.getQtyLoc2(), 2));
				selectedViewId = storeViewId;
				break;
			case EndCap:
				locationMode = DisplayLocation.EndCap;
				setKeypadText(AppUtils.formatDecimal(selectedItem.getQtyLoc3(), 2));
				selectedViewId = endCapViewId;
				break;
			default:
				return;
		}
	}

	/**
	 * Cycles the unit the keypad edits for the current location, in unit-list order with
	 * wrap-around, resets the keypad text to "0" and sets that location's flag so the next digit
	 * replaces the part. Items with one unit or none are left alone.
	 */
	public void onBtnKeyPadUnit(View v) {
		try {
			ErrorLogger.i("onBtnKeyPadUnit", getClass().getSimpleName(), 2, "NAV");
			OrderData.OrderItem selectedItem = listedItems.get(keypadGroupIndex);
			if (selectedItem.getUnits() == null || selectedItem.getUnits().size() == 0) {
				selectedItem.setUnits(UomHelper.getUnits(this, (selectedItem.getItemCode()), true));
			}

			ArrayList<OrderData.ItemUnit> units = selectedItem.getUnits();
			if (units.size() <= 1)
				return;

			// The lookup starts at the clicked view; when v is the unit button itself,
			// findViewById returns it.
			Button unitButton = (Button) v.findViewById(R.id.btnKeyPadUnit);
			String text = unitButton.getText().toString();
			// The current unit is found by matching the button text against unit names. Example:
			// with units named CS and EA, a button showing EA moves to CS with index 0, and one
			// showing CS moves to EA with index 1.
			for (int i = 0; i < units.size(); i++) {
				if (text.equals(units.get(i).getName())) {
					String nextText;
					int nextIndex;
					if (i == units.size() - 1) {
						nextText = units.get(0).getName();
						nextIndex = 0;
					}
					else {
						nextIndex = i + 1;
						nextText = units.get(nextIndex).getName();
					}

					unitButton.setText(nextText);
					if (keypadText.trim().equals(""))
						keypadText = "0";
					setKeypadText("0");

					switch (locationMode) {
						case Shelf:
							keypadPartA = nextIndex;
							shelfEdited = true;
							break;
						case Back:
							keypadPartB = nextIndex;
							backEdited = true;
							break;
						case Store:
							keypadPartC = nextIndex;
							storeEdited = true;
							break;
						case EndCap:
							keypadPartD = nextIndex;
							endCapEdited = true;
							break;
						default:
							break;
					}
				}
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("onBtnKeyPadUnit", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Removes the last character of the current location's quantity, or of its current unit part
	 * in slash mode, then recomputes the numeric quantity, totals and status as setKeypadValue
	 * does and writes the item back to both lists.
	 */
	@Override
	public void btnKeyPadBackSpace(View v) {
		try {
			ErrorLogger.i("btnKeyPadBackSpace", this.getClass().getSimpleName(), 2, "NAV");
			OrderData.OrderItem selectedItem = listedItems.get(keypadGroupIndex);
			if (selectedItem.getRowType() == 1) {
				showCannotEditDialog();
				return;
			}
			selectedItem = resetDisplayQty(selectedItem);
			String displayQuantity = "";
			String originalQty;
			int unitIndex;
			switch (locationMode) {
				case Shelf:
					originalQty = selectedItem.getDisplayShelf();
					unitIndex = keypadPartA;
					break;
				case Back:
					originalQty = selectedItem.getDisplayBack();
					unitIndex = keypadPartB;
					break;
				case Store:
					originalQty = selectedItem.getDisplayStore();
					unitIndex = keypadPartC;
					break;
				case EndCap:
					originalQty = selectedItem.getDisplayEndCap();
					unitIndex = keypadPartD;
					break;
				default:
					originalQty = "";
					unitIndex = 0;
					break;
			}

			String quantity;
			double qty;

			// In slash mode only the part at the unit index is shortened: "12" becomes "1", a
			// single digit becomes "0", and "1.5" becomes "1." and then "1". If the unit index is
			// beyond the parts, they are left unchanged.
			if (originalQty.contains("/")) {
				String originalParts[] = originalQty.split("/");
				if (unitIndex <= (originalParts.length - 1)) {
					String qtyPart = originalParts[unitIndex];
					quantity = qtyPart.substring(0, (qtyPart.length() - 1));
					if (quantity.length() == 0) {
						quantity = "0";
					}
					else if (quantity.endsWith(".")) {
						quantity = quantity.replace(".", " ").trim();
					}

					originalParts[unitIndex] = quantity;
				}
				else {
					quantity = "0";
				}

				ArrayList<OrderData.ItemUnit> units = selectedItem.getUnits();
				qty = 0;
				// The numeric quantity is rebuilt from all parts with each unit's numerator and
				// denominator, as in setKeypadValue.
				for (int i = 0; i < originalParts.length; i++) {
					OrderData.ItemUnit unit = units.get(i);
					qty += (AppUtils.parseDouble(originalParts[i]) * unit.getNumerator() / unit.getDenominator());

					if (i == 0)
						quantity = originalParts[i];
					else
						quantity += "/" + originalParts[i];
				}
			}
			else {
				// Outside slash mode the whole display text is shortened: "25" gives "2", "7"
				// gives "0", and "3.5" gives "3".
				String keypadValue = originalQty;
				keypadValue = keypadValue.substring(0, keypadValue.length() - 1);
				if (keypadValue.length() == 0) {
					quantity = "0";
				}
				else if (keypadValue.endsWith(".")) {
					quantity = keypadValue.replace(".", " ").trim();
				}
				else {
					quantity = keypadValue;
				}

				qty = AppUtils.parseDouble(quantity);
			}

			setKeypadText("0");

			TextView backView = (TextView) findViewById(backViewId);
			TextView shelfView = (TextView) findViewById(shelfViewId);
			TextView storeView = (TextView) findViewById(storeViewId);
			TextView endCapView = (TextView) findViewById(endCapViewId);

			switch (locationMode) {
				case Shelf:
					shelfView.setText(quantity);
					selectedItem.setShelfQty(qty);
					selectedItem.setDisplayShelf(quantity);
					selectedItem.setShelfStockCase(qty);
					break;
				case Back:
					backView.setText(quantity);
					selectedItem.setBackQty(qty);
					selectedItem.setDisplayBack(quantity);
					selectedItem.setBackStockCase(qty);
					break;
				case Store:
					storeView.setText(quantity);
					selectedItem.setStoreQty(qty);
					selectedItem.setDisplayStore(quantity);
					selectedItem.setStoreStockCase(qty);
					break;
				case EndCap:
					endCapView.setText(quantity);
					selectedItem.setEndCapQty(qty);
					selectedItem.setDisplayEndCap(quantity);
					selectedItem.setEndCapStockCase(qty);
					break;
				default:
					break;
			}


			// Update total qty in display position and actual stockqty
			double stockQty = 0;
			stockQty += selectedItem.getShelfStock();
			stockQty += selectedItem.getQtyLoc1();
			stockQty += selectedItem.getQtyLoc2();
			stockQty += selectedItem.getQtyLoc3();
			selectedItem.setTotalQty(stockQty);
			// Unlike setKeypadValue, a zero total here marks the item -1, so clearing a count by
			// backspace also changes its status.
			if (stockQty > 0) {
				selectedItem.setAvailable(1);
			}
			else {
				selectedItem.setAvailable(-1);
			}
			// The total text is built per unit part exactly as in setKeypadValue, with the same
			// rounding and ".0" trimming.
			if (originalQty.contains("/")) {
				String shelfParts[] = selectedItem.getDisplayShelf().split("/");
				String backParts[] = selectedItem.getDisplayBack().split("/");
				String storeParts[] = selectedItem.getDisplayStore().split("/");
				String endCapParts[] = selectedItem.getDisplayEndCap().split("/");
				if (shelfParts != null && backParts != null && storeParts != null && endCapParts != null) {
					if (shelfParts.length == backParts.length && backParts.length == storeParts.length && storeParts.length == endCapParts.length) {
						for (int i = 0; i < shelfParts.length; i++) {
							double itemTotal = AppUtils.parseDouble(shelfParts[i]) + AppUtils.parseDouble(backParts[i]) +
									AppUtils.parseDouble(storeParts[i]) + AppUtils.parseDouble(endCapParts[i]);

							String partQuantity = String.valueOf(AppUtils.roundTo(itemTotal, CurrencySettings.getDecimalPlaces()));
							if (partQuantity.endsWith(".0")) {
								partQuantity = partQuantity.substring(0, partQuantity.length() - 2);
							}

							if (i == 0)
								displayQuantity = partQuantity;
							else
								displayQuantity = displayQuantity + "/" + partQuantity;
						}
					}
				}
			}
			else {
				displayQuantity = String.valueOf(stockQty);
			}

			selectedItem.setDisplayTotal(displayQuantity);
			// Show the total on the expanded row's quantity view
			TextView qtyView = (TextView) findViewById(expandedGroupIndex);
			qtyView.setText(displayQuantity);

			listedItems.set(keypadGroupIndex, selectedItem);
			updateMainStockDetails(selectedItem);

		}
		catch (Exception ex) {
			ErrorLogger.e("btnKeyPadBackSpace", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Maps the current location to its numeric quantity; any other location gives 0.
	 */
	public double getSelectedQuantity(OrderData.OrderItem selectedItem) {
		double quantity = 0;
		switch (locationMode) {
			case Shelf:
				quantity = selectedItem.getShelfStock();
				break;
			case Back:
				quantity = selectedItem.getQtyLoc1();
				break;
			case Store:
				quantity = selectedItem.getQtyLoc2();
				break;
			case EndCap:
				quantity = selectedItem.getQtyLoc3();
				break;
			default:
				break;
		}

		return quantity;
	}

	/**
	 * After the base handling, sets the item status: positive stock gives 1; a status other than 3
	 * and 0, or a nonzero (that is, negative) stock, gives -1; status 0 or 3 with zero stock gives
	 * 0. The focused row is then collapsed, which runs the collapse listener's display rebuild.
	 */
	@Override
	public void btnKeyPadOk(View v) {
		try {
			super.btnKeyPadOk(v);
			OrderData.OrderItem selectedItem = listedItems.get(keypadGroupIndex);
			if (selectedItem.getStockQty() > 0) {
				selectedItem.setAvailable(1);
			}
			else if (selectedItem.getStatus() != 3 && selectedItem.getStatus() != 0 || selectedItem.getStockQty() != 0) {
				selectedItem.setAvailable(-1);
			}
			else {
				selectedItem.setAvailable(0);
			}

			if (keypadGroupIndex >= 0) {
				expandableList.collapseGroup(keypadGroupIndex);
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("btnKeyPadOk", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Adds one to the current unit part in slash mode, or to the keypad text otherwise, and hands
	 * the result to setKeypadValue. Example: shelf "2/4" with unit index 1 gives 5, and
	 * setKeypadValue turns the text into "2/5".
	 */
	@Override
	public void btnKeyPadPlus(View v) {
		try {
			ErrorLogger.i("btnKeyPadPlus", getClass().getSimpleName(), 2, "NAV");

			OrderData.OrderItem selectedItem = listedItems.get(keypadGroupIndex);
			selectedItem = resetDisplayQty(selectedItem);
			String originalQty = "";
			switch (locationMode) {
				case Shelf:
					originalQty = selectedItem.getDisplayShelf();
					// The flag is set before setKeypadValue runs, so the incremented value
					// replaces the part instead of being appended to it.
					shelfEdited = true;
					break;
				case Back:
					originalQty = selectedItem.getDisplayBack();
					backEdited = true;
					break;
				case Store:
					originalQty = selectedItem.getDisplayStore();
					storeEdited = true;
					break;
				case EndCap:
					originalQty = selectedItem.getDisplayEndCap();
					endCapEdited = true;
					break;
				default:
					break;
			}

			double qtyVal = 0;
			if (originalQty.contains("/")) {
				String originalParts[] = originalQty.split("/");
				switch (locationMode) {
					case Shelf:
						qtyVal = AppUtils.parseDouble(originalParts[(keypadPartA)]) + 1;
						break;
					case Back:
						qtyVal = AppUtils.parseDouble(originalParts[(keypadPartB)]) + 1;
						break;
					case Store:
						qtyVal = AppUtils.parseDouble(originalParts[(keypadPartC)]) + 1;
						break;
					case EndCap:
						qtyVal = AppUtils.parseDouble(originalParts[(keypadPartD)]) + 1;
						break;
					default:
						qtyVal = AppUtils.parseDouble(originalParts[0]) + 1;
						break;
				}

			}
			else {
				// Outside slash mode the base value is the keypad field's text parsed as a float,
				// and keypadEdited is set.
				EditText keypadView = (EditText) findViewById(R.id.edtKeypadValue);
				if (keypadView != null) {
					keypadEdited = true;
					float defaultQty = AppUtils.parseFloat(keypadView.getText().toString()) + 1;
					qtyVal = defaultQty;
				}
			}

			// String.valueOf yields text such as "3.0"; the trailing ".0" is dropped so whole
			// numbers reach setKeypadValue as "3".
			String quantity = String.valueOf(qtyVal);
			if (quantity.endsWith(".0")) {
				quantity = quantity.substring(0, quantity.length() - 2);
			}

			setKeypadValue(quantity);
		}
		catch (Exception ex) {
			ErrorLogger.e("btnKeyPadPlus", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Mirrors the plus key with a decrement, using the same edit-flag setup so the result replaces
	 * the part.
	 */
	@Override
	public void btnKeyPadMinus(View v) {
		try {
			ErrorLogger.i("btnKeyPadMinus", getClass().getSimpleName(), 2, "NAV");
			OrderData.OrderItem selectedItem = listedItems.get(keypadGroupIndex);
			selectedItem = resetDisplayQty(selectedItem);
			String originalQty = "";
			switch (locationMode) {
				case Shelf:
					originalQty = selectedItem.getDisplayShelf();
					shelfEdited = true;
					break;
				case Back:
					originalQty = selectedItem.getDisplayBack();
					backEdited = true;
					break;
				case Store:
					originalQty = selectedItem.getDisplayStore();
					storeEdited = true;
					break;
				case EndCap:
					originalQty = selectedItem.getDisplayEndCap();
					endCapEdited = true;
					break;
				default:
					break;
			}

			double qtyVal = 0;
			if (originalQty.contains("/")) {
				String originalParts[] = originalQty.split("/");
				switch (locationMode) {
					case Shelf:
						qtyVal = AppUtils.parseDouble(originalParts[(keypadPartA)]) - 1;
						break;
					case Back:
						qtyVal = AppUtils.parseDouble(originalParts[(keypadPartB)]) - 1;
						break;
					case Store:
						qtyVal = AppUtils.parseDouble(originalParts[(keypadPartC)]) - 1;
						break;
					case EndCap:
						qtyVal = AppUtils.parseDouble(originalParts[(keypadPartD)]) - 1;
						break;
					default:
						qtyVal = AppUtils.parseDouble(originalParts[0]) - 1;
						break;
				}
			}
			else {
				EditText keypadView = (EditText) findViewById(R.id.edtKeypadValue);
				if (keypadView != null) {
					keypadEdited = true;
					float defaultQty = AppUtils.parseFloat(keypadView.getText().toString()) - 1;
					qtyVal = defaultQty;
				}
			}

			// Results below zero are clamped: a part "0" gives -1, which becomes 0.0 and is sent
			// as "0".
			String quantity = String.valueOf(qtyVal < 0 ? 0.0 : qtyVal);
			if (quantity.endsWith(".0")) {
				quantity = quantity.substring(0, quantity.length() - 2);
			}

			setKeypadValue(quantity);
		}
		catch (Exception ex) {
			ErrorLogger.e("btnKeyPadMinus", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Moves keypad focus to the next row, staying on the last one, and reopens it with the keypad.
	 */
	public void onBtnKeyPadDown(View v) {
		try {
			ErrorLogger.i("onBtnKeyPadDown", getClass().getSimpleName(), 2, "NAV");
			// Get position of next view and toggle
			if (keypadGroupIndex < (stockListAdapter.getGroupCount() - 1)) {
				keypadGroupIndex += 1;
			}

			// Set flag
			pendingRefresh = true;
			// Unfocus current view
			if (focusedGroup != -1) {
				// focusedGroup follows the new index only if a row was focused before.
				expandableList.collapseGroup(focusedGroup);
				focusedGroup = keypadGroupIndex;
			}

			// Toggle selected view
			onKeypadNavigationGroupChanged(keypadGroupIndex);
			// Expanding after the adapter rebuild opens the new row, so getChildView inflates its
			// location values.
			expandableList.expandGroup(keypadGroupIndex);
		}
		catch (Exception ex) {
			ErrorLogger.e("onBtnKeyPadDown", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Marks the focused row out of stock: every quantity and display text becomes zero, the item
	 * goes back into both lists, and the list is refiltered with its scroll position kept.
	 */
	public void onBtnKeyPadOOS(View v) {
		try {
			ErrorLogger.i("onBtnKeyPadOOS", getClass().getSimpleName(), 2, "NAV");

			OrderData.OrderItem selectedItem = listedItems.get(keypadGroupIndex);
			if (selectedItem.getRowType() == 1) {
				showCannotEditDialog();
				return;
			}

			// NOTE: 0 => Indicates OOS status
			selectedItem.setAvailable(0);

			// Clear selected item values
			selectedItem.setShelfStockCase(0);
			// Zeroing all location quantities and texts keeps totals, the saved map and the
			// slash-mode logic consistent with the status set above.
			selectedItem.setBackStockCase(0);
			selectedItem.setStoreStockCase(0);
			selectedItem.setEndCapStockCase(0);
			selectedItem.setTotalQty(0);
			selectedItem.setDisplayShelf("0");
			selectedItem.setDisplayBack("0");
			selectedItem.setDisplayStore("0");
			selectedItem.setDisplayEndCap("0");
			selectedItem.setDisplayTotal("0");

			listedItems.set(keypadGroupIndex, selectedItem);
			updateMainStockDetails(selectedItem);

			// Save list view state
			selectedNormIndex = expandableList.getFirstVisiblePosition();
			// The first visible position and its offset are saved before onAdvanceFilterSelected
			// rebuilds the list and restored afterwards, so the list does not jump to the top.
			View top = expandableList.getChildAt(0);
			selectedSubIndex = (top == null) ? 0 : top.getTop();

			onAdvanceFilterSelected();

			if (selectedNormIndex != -1) {
				expandableList.setSelectionFromTop(selectedNormIndex, selectedSubIndex);
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("onBtnKeyPadOOS", ex, this.getClass().getSimpleName());
		}
	}

	public void onBtnKeyPadAvailable(View v) {
	}

	/**
	 * Handed to BI300Service in enableBluetoothService and bound to the looper of the thread that
	 * constructs the activity. By what: 4 stores the device name from the message bundle, 1 turns
	 * arg1 into a connection toast, and 2 carries scanned bytes in obj with their length in arg1.
	 */
	public final Handler bluetoothHandler = new Handler() {
		@Override
		@TargetApi(19)
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4:
					// Save the connected device's name
					deviceName = msg.getData().getString("device_name");
					break;
				case 1:
					switch (msg.arg1) {
						case 3:
							showToastFromTake("CONNECTED");
							break;
						case 2:
							showToastFromTake("CONNECTING...");
							break;
						case 0:
						case 1:
							showToastFromTake("NOT CONNECTED");
							break;
						case 4:
							showToastFromTake("ERROR OCCURRED");
							break;
						default:
							break;
					}
					break;
				case 2:
					// Any open row is collapsed before the scan is applied.
					collapseExpandedGroup();
					byte[] buff = (byte[]) msg.obj;
					// Only the first arg1 bytes of the buffer are decoded, as UTF-8.
					String scanData = new String(buff, 0, msg.arg1, StandardCharsets.UTF_8);
					// A literal backslash-n pair in the data becomes a real newline, and the text
					// is then cut at the first carriage return. Example: "ABC123\r\n" becomes
					// "ABC123".
					if (scanData.contains("\\n"))
						scanData = scanData.replace("\\n", "\n");

					if (scanData.contains("\r"))
						scanData = scanData.substring(0, scanData.indexOf("\r"));

					// A non-blank scan goes to filterByScan; a blank one reopens the last expanded
					// row with the keypad shown and the footer hidden.
					if (!scanData.trim().equals("")) {
						filterByScan(scanData, false);
					}
					else {
						if (expandedGroupIndex != -1) {
							expandableList.expandGroup(expandedGroupIndex);
							keypadLayout.setVisibility(View.VISIBLE);
							footerView.setVisibility(View.GONE);
						}
					}
					bluetoothService.l("OK");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Shows one group row per listed item, each with a single child row holding the four location
	 * quantities. Because it reads and writes the activity's fields, drawing rows also records
	 * keypad state and the child value view ids.
	 */
	public class StockListAdapter extends ExpandableAdapterBase {

		public StockListAdapter(ArrayList<OrderData.OrderItem> list) {
			super(list.size(), 1);
			// Every new adapter makes listedItems the list it was given. After
			// onDataFiltered(stockItems) the two fields are the same list object. The group count
			// is fixed here, with exactly one child per group.
			listedItems = list;
		}

		/**
		 * Inflates a new child row on every call, ignoring convertView. Drawing a child also sets
		 * keypadGroupIndex to its group and scrolls the list toward it.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			View view = null;

			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.stocktake_list_child, null);

				if (view != null) {
					keypadGroupIndex = groupPosition;
					expandableList.smoothScrollToPosition(groupPosition);

					OrderData.OrderItem summaryOrderItem = listedItems.get(groupPosition);

					TextView tvShelf = (TextView) view.findViewById(R.id.tvShelf);
					TextView tvBack = (TextView) view.findViewById(R.id.tvBack);
					TextView tvStore = (TextView) view.findViewById(R.id.tvStore);
					TextView tvEndCap = (TextView) view.findViewById(R.id.tvEndCap);

					TextView tvShelfValue = (TextView) view.findViewById(R.id.tvShelfValue);
					TextView tvBackValue = (TextView) view.findViewById(R.id.tvBackValue);
					TextView tvStoreValue = (TextView) view.findViewById(R.id.tvStoreValue);
					TextView tvEndCapValue = (TextView) view.findViewById(R.id.tvEndCapValue);

					// Custom captions replace the layout's defaults only when four or more labels
					// were loaded.
					if (categoryLabels != null && categoryLabels.size() >= 4) {
						tvShelf.setText(categoryLabels.get(0));
						tvBack.setText(categoryLabels.get(1));
						tvStore.setText(categoryLabels.get(2));
						tvEndCap.setText(categoryLabels.get(3));
					}

					tvShelfValue.setText(summaryOrderItem.getDisplayShelf());
					tvBackValue.setText(summaryOrderItem.getDisplayBack());
					tvStoreValue.setText(summaryOrderItem.getDisplayStore());
					tvEndCapValue.setText(summaryOrderItem.getDisplayEndCap());

					// These are the layout's ids; the activity keeps them so setKeypadValue and
					// backspace can find this child's value views by id later.
					shelfViewId = tvShelfValue.getId();
					backViewId = tvBackValue.getId();
					storeViewId = tvStoreValue.getId();
					endCapViewId = tvEndCapValue.getId();

					// Drawing the child writes the item back into both lists at the drawn
					// position.
					listedItems.set(keypadGroupIndex, summaryOrderItem);
					updateMainStockDetails(summaryOrderItem);
					if (selectedViewId == -1)
						updateKeypadSelection();
				}
			}
			catch (Exception ex) {
				ErrorLogger.e("getChildView", ex, StockListAdapter.class.getSimpleName());
			}
			return view;
		}

		/**
		 * Reuses convertView through ViewHolder, fills item code, description, unit and total,
		 * then applies background, status icon, text color and separator color.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder;
			try {
				if (convertView == null) {
					holder = new ViewHolder();

					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.stocktake_list_main, null);

					holder.itemValueView = (TextView) convertView.findViewById(R.id.tvItemVal);
					holder.uomValueView = (TextView) convertView.findViewById(R.id.tvUomVal);
					holder.qtyValueView = (TextView) convertView.findViewById(R.id.tvQtyVal);
					holder.itemCodeView = (TextView) convertView.findViewById(R.id.tvItemCode);
					holder.indicatorView = (ImageView) convertView.findViewById(R.id.imgIndicator);
					holder.stockTakeLayout = (LinearLayout) convertView.findViewById(R.id.linStockTakeList);
					holder.stockTakeLayout2 = (LinearLayout) convertView.findViewById(R.id.linStockTakeList2);
					holder.basePackSeparator = (LinearLayout) convertView.findViewById(R.id.linBasePackSeparator);
					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder) convertView.getTag();
				}

				if (holder != null) {
					OrderData.OrderItem summaryOrderItem = listedItems.get(groupPosition);
					// Item code display mode 1 shows the alternate code instead of the item code.
					if (AppSettings.getItemCodeDisplayMode() == 1) {
						holder.itemCodeView.setText(summaryOrderItem.getItemCodeAlt());
					}
					else {
						holder.itemCodeView.setText(summaryOrderItem.getItemCode());
					}

					holder.itemValueView.setText(summaryOrderItem.getItemDescriptionA());
					holder.uomValueView.setText(summaryOrderItem.getUnitOfMeasure());
					// The quantity view's id is set to the group position, which lets
					// setKeypadValue and backspace find the open row's total with
					// findViewById(expandedGroupIndex).
					holder.qtyValueView.setId(groupPosition);
					// For rows with stock, the total text is rebuilt from the numeric stock
					// through convertQty, loading units first if needed.
					if (summaryOrderItem.getStockQty() > 0) {
						// Load different unit measures
						if (summaryOrderItem.getUnits() == null || summaryOrderItem.getUnits().size() == 0) {
							summaryOrderItem.setUnits(UomHelper.getUnits(StockTake.this, (summaryOrderItem.getItemCode()), true));
						}
						summaryOrderItem.setDisplayTotal(UomHelper.convertQty(StockTake.this, summaryOrderItem.getItemCode(), summaryOrderItem.getStockQty(), true));
					}

					holder.qtyValueView.setText(summaryOrderItem.getDisplayTotal());

					updateStockIndicator(holder, summaryOrderItem);
					// For the expanded row, the expanded background replaces the one set by
					// updateStockIndicator, and the icon is chosen from status: 0 gives lv_oos, 1
					// and 2 give lv_available, -1 gives lv_stocknottaken, and 3 gives oos_download
					// or downloaded depending on whether stock is zero.
					if (isExpanded) {
						if (holder.stockTakeLayout != null) {
							if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceModel != 34) {
								holder.stockTakeLayout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
								holder.stockTakeLayout2.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
							}
							else {
								holder.stockTakeLayout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
								holder.stockTakeLayout2.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
							}
						}

						int status = summaryOrderItem.getStatus();
						if (holder.indicatorView != null) {
							if (status == 0)
								holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.lv_oos));
							else if (status == 2)
								holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.lv_available));
							else if (status == -1) {
								holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.lv_stocknottaken));
							}
							else if (status == 1) {
								holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.lv_available));
							}
							else if (status == 3) {
								if (summaryOrderItem.getStockQty() == 0) {
									holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.oos_download));
								}
								else {
									holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.downloaded));
								}
							}
						}
					}

					// Apply color scheme for the view based on the selected category
					if (selectedCategoryName.toLowerCase().trim().equals("red lines") || selectedCategoryName.toLowerCase().trim().equals("red lines")) {
						holder.itemCodeView.setTextColor(Color.RED);
						holder.itemValueView.setTextColor(Color.RED);
						holder.uomValueView.setTextColor(Color.RED);
						holder.qtyValueView.setTextColor(Color.RED);
					}
					else {
						// Otherwise a comma-separated category code list on the item decides the
						// color, else the selected category description does; a result of 0 leaves
						// the current text colors in place.
						int color = 0;
						if (summaryOrderItem.getCategoryCodes() != null && summaryOrderItem.getCategoryCodes().length() > 0 && summaryOrderItem.getCategoryCodes().contains(",")) {
							color = AppUtils.parseColor(summaryOrderItem.getCategoryCodes().split(","));
						}
						else {
							color = AppUtils.parseColor(new String[]{selectedCategoryDescription});
						}

						if (color != 0) {
							holder.itemCodeView.setTextColor(color);
							holder.itemValueView.setTextColor(color);
							holder.uomValueView.setTextColor(color);
							holder.qtyValueView.setTextColor(color);
						}
					}

					// Base pack separator: highlight where the hierarchy code changes
					int prevGroupPosition = 0;
					if (groupPosition > 0) {
						prevGroupPosition = groupPosition - 1;
					}

					if (listedItems.get(prevGroupPosition).getHierarchyCode() != null && summaryOrderItem.getHierarchyCode() != null) {
						if (summaryOrderItem.getHierarchyCode().equals(listedItems.get(prevGroupPosition).getHierarchyCode())) {
							holder.basePackSeparator.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
						}
						else {
							holder.basePackSeparator.setBackgroundColor(getResources().getColor(R.color.color_lin_basepack_seperator));
						}
					}
				}
			}
			catch (Exception ex) {
				ErrorLogger.e("getGroupView", ex, StockListAdapter.class.getSimpleName());
			}
			return convertView;
		}

		/**
		 * Picks row background and status icon from stock and status. Stock of zero or more with
		 * status other than -1 gets the quantity background, except status 3, which gets the plain
		 * row and a download icon. Any other case gets the not-taken icon and the plain
		 * background.
		 */
		public final void updateStockIndicator(ViewHolder holder, OrderData.OrderItem item) {
			try {
				int status = item.getStatus();
				double qty = item.getStockQty();
				if (qty >= 0 && status != -1) {
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
							== Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceModel != 34) {
						holder.stockTakeLayout.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
						holder.stockTakeLayout2.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
					}
					else {
						holder.stockTakeLayout.setBackgroundResource(R.drawable.lstrow_qty_row1);
						holder.stockTakeLayout2.setBackgroundResource(R.drawable.lstrow_qty_row1);
					}
					if (holder.indicatorView != null) {
						if (status == 3) {
							holder.stockTakeLayout.setBackgroundResource(R.drawable.lstrow_row1);
							holder.stockTakeLayout2.setBackgroundResource(R.drawable.lstrow_row1);
							if (qty == 0) {
								holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.oos_download));
							}
							else {
								holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.downloaded));
							}
						}
						else if (status == 0) {
							holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.lv_oos));
						}
						else {
							holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.lv_available));
						}
					}
				}
				else {
					if (holder.indicatorView != null)
						holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.lv_stocknottaken));
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
							== Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceModel != 34) {
						holder.stockTakeLayout.setBackgroundResource(R.drawable.lstrow_row1_large);
						holder.stockTakeLayout2.setBackgroundResource(R.drawable.lstrow_row1_large);
					}
					else {
						holder.stockTakeLayout.setBackgroundResource(R.drawable.lstrow_row1);
						holder.stockTakeLayout2.setBackgroundResource(R.drawable.lstrow_row1);
					}
				}
			}
			catch (Exception ex) {
				ErrorLogger.e("setStockTakenIndicator", ex, StockListAdapter.class.getSimpleName());
			}
		}
	}

	/**
	 * Runs on the worker thread: clears stockItems, reads the customer's inventory rows and builds
	 * one OrderItem per row, and sets filtered and stockCheckSkipped along the way.
	 */
	public final void loadStockTakeItems() {
		try {
			stockItems.clear();
			// When the visit already has inventory status, rows come from that visit and their
			// saved display texts are loaded; otherwise rows are queried with visit id 0.
			filtered = stockDataSource.getCustomerInventoryStatus(VisitSession.getVisitId());
			Cursor cursor;
			if (filtered) {
				cursor = stockDataSource.getCustomerInventoryItems(VisitSession.getVisitId(), CustomerInfo.getCustomerId());
			}
			else {
				cursor = stockDataSource.getCustomerInventoryItems(0, CustomerInfo.getCustomerId());
			}
			String languageName = AppConfig.languageName;
			String itemDescriptionLangColumn = "ItemDescriptionA";
			String itemNameLangColumn = "ItemDescription";
			// In English or with no language set, setItemDescriptionA gets the ItemDescription
			// column and setItemDescription gets ItemDescriptionA; other languages reverse the two
			// columns.
			if (languageName == null || languageName.length() == 0 || AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English))) {
				itemNameLangColumn = "ItemDescriptionA";
				itemDescriptionLangColumn = "ItemDescription";
			}

			int mandatory = 0;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						OrderData data = new OrderData();
						OrderData.OrderItem orderItem = data.new OrderItem();
						orderItem.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
						orderItem.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
						orderItem.setItemDescriptionA(cursor.getString(cursor.getColumnIndex(itemDescriptionLangColumn)));
						orderItem.setBulkUomFlag(cursor.getString(cursor.getColumnIndex("IsBUOM")));
						orderItem.setNumerator(cursor.getDouble(cursor.getColumnIndex("Numerator")));
						orderItem.setDenominator(cursor.getDouble(cursor.getColumnIndex("Denominator")));
						// Category and hierarchy columns are read inside their own try, so a
						// failure there leaves those fields unset but keeps the row.
						try {
							orderItem.setCategoryCodeA(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getPrimaryCategoryLevel())));
							orderItem.setCategoryCodeB(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getSecondaryCategoryLevel())));
							orderItem.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
						orderItem.setItemDescription(cursor.getString(cursor.getColumnIndex(itemNameLangColumn)));
						orderItem.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
						orderItem.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
						orderItem.setShelfLife(cursor.getString(cursor.getColumnIndex("ItemShelfLife")));
						orderItem.setCodeDateFormat(cursor.getString(cursor.getColumnIndex("CodeDateFormat")));

						orderItem.setBackStockCase(cursor.getDouble(cursor.getColumnIndex("QtyLoc1Case")));
						orderItem.setStoreStockCase(cursor.getDouble(cursor.getColumnIndex("QtyLoc2Case")));
						orderItem.setEndCapStockCase(cursor.getDouble(cursor.getColumnIndex("QtyLoc3Case")));
						orderItem.setShelfStockCase(cursor.getDouble(cursor.getColumnIndex("ShelfStockCase")));
						orderItem.setOldestCode(cursor.getString(cursor.getColumnIndex("OldestCode")));

						// Stock Total
						orderItem.setTotalQty(cursor.getDouble(cursor.getColumnIndex("Qty")));
						orderItem.setExchangeQty(cursor.getDouble(cursor.getColumnIndex("ExchangeQty")));
						// Status values -1, 0, 1 and 2 are kept; any other value is stored as 3,
						// the status the save skips and that shows download icons.
						int status = cursor.getInt(cursor.getColumnIndex("Available"));
						if (status == -1 || status == 0 || status == 1 || status == 2) {
							orderItem.setAvailable(status);
						}
						else {
							orderItem.setAvailable(3);
						}

						orderItem.setInvCheckFlag(cursor.getInt(cursor.getColumnIndex("InvCheckFlag")));
						orderItem.setStockTake(cursor.getInt(cursor.getColumnIndex("StockTake")));
						orderItem.setVolume(cursor.getDouble(cursor.getColumnIndex("Volume")));
						orderItem.setTransmitIndicator(cursor.getInt(cursor.getColumnIndex("TransmitIndicator")));
						orderItem.setStockTakeFlag(cursor.getInt(cursor.getColumnIndex("StockTakeFlag")));
						orderItem.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));

						if (orderItem.getItemDescriptionB() == null)
							orderItem.setItemDescription("");

						if (orderItem.getItemDescriptionA() == null || orderItem.getItemDescriptionA().length() == 0)
							orderItem.setItemDescriptionA(orderItem.getItemDescriptionB());

						if (filtered) {
							orderItem.setDisplayShelf(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity1")));
							orderItem.setDisplayBack(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity2")));
							orderItem.setDisplayStore(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity3")));
							orderItem.setDisplayEndCap(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity4")));
							orderItem.setDisplayTotal(cursor.getString(cursor.getColumnIndex("DisplayTotalQty")));
						}

						// Missing display texts default to "0", so the keypad, backspace and slash
						// logic have a non-empty string to work on.
						if (orderItem.getDisplayShelf() == null || orderItem.getDisplayShelf().length() == 0) {
							orderItem.setDisplayShelf("0");
						}

						if (orderItem.getDisplayBack() == null || orderItem.getDisplayBack().length() == 0) {
							orderItem.setDisplayBack("0");
						}

						if (orderItem.getDisplayStore() == null || orderItem.getDisplayStore().length() == 0) {
							orderItem.setDisplayStore("0");
						}

						if (orderItem.getDisplayEndCap() == null || orderItem.getDisplayEndCap().length() == 0) {
							orderItem.setDisplayEndCap("0");
						}

						if (orderItem.getDisplayTotal() == null || orderItem.getDisplayTotal().length() == 0) {
							orderItem.setDisplayTotal("0");
						}

						orderItem.setDisplayMarkers("0,0,0");
						// Items with check flag 2 are counted as mandatory while the list is
						// built.
						stockItems.add(orderItem);
						// Count mandatory items
						if (orderItem.getInvCheckFlag() == 2) {
							mandatory += 1;
						}
					}
					while (cursor.moveToNext());
				}

				cursor.close();
			}

			// stockCheckSkipped is true when no mandatory item was loaded.
			CustomerInventory.stockCheckSkipped = mandatory <= 0;
		}
		catch (Exception ex) {
			ErrorLogger.e("loadStockTake", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * In mandatory check mode 0, any mandatory item (check flag 2) with status other than 0 and
	 * zero stock counts as missing. In other modes mandatory items are grouped by hierarchy code,
	 * and a group is missing when its total stock is zero and its combined OOS status is neither 0
	 * nor 3. Exceptions give false.
	 */
	public final boolean isMandatoryStockMissing() {
		try {
			if (RouteInfo.getMandatoryCheckMode() == 0) {
				for (OrderData.OrderItem orderItem : stockItems) {
					if (orderItem.getInvCheckFlag() == 2 && orderItem.getStatus() != 0 && orderItem.getStockQty() == 0.0) {
						return true;
					}
				}
			}
			else {
				// Sum mandatory stock per hierarchy code
				ArrayList<HashMap<String, String>> hierarchyTotals = new ArrayList<HashMap<String, String>>();
				// Each group map holds the code, the running stock total as text, and an OOS
				// status taken from the first item and replaced by the first later item whose OOS
				// status is not -1; items without a hierarchy code are ignored.
				for (int i = 0; i < stockItems.size(); i++) {
					OrderData.OrderItem orderItem = stockItems.get(i);
					if (orderItem.getInvCheckFlag() == 2 && orderItem.getHierarchyCode() != null) {
						boolean found = false;
						for (int j = 0; j < hierarchyTotals.size(); j++) {
							HashMap<String, String> total = hierarchyTotals.get(j);
							if (total.get("Hierarchycode") == null
									|| !total.get("Hierarchycode").equals(orderItem.getHierarchyCode())) {
								continue;
							}
							total.put("StockQty",
									String.valueOf(Double.valueOf(total.get("StockQty")).doubleValue() + orderItem.getStockQty()));
							if (Integer.parseInt(total.get("OOS")) == -1 && orderItem.getOosStatus() != -1) {
								total.put("OOS", String.valueOf(orderItem.getOosStatus()));
							}
							found = true;
							break;
						}
						if (found) {
							continue;
						}

						HashMap<String, String> total = new HashMap<String, String>();
						total.put("Hierarchycode", orderItem.getHierarchyCode());
						total.put("StockQty", String.valueOf(orderItem.getStockQty()));
						total.put("OOS", String.valueOf(orderItem.getOosStatus()));
						hierarchyTotals.add(total);
					}
				}

				for (int i = 0; i < hierarchyTotals.size(); i++) {
					HashMap<String, String> total = hierarchyTotals.get(i);
					// Example: two mandatory items under one code with zero stock and OOS statuses
					// -1 and 0 give status 0, so the group is not missing; with statuses -1 and -1
					// it is missing.
					if (Integer.parseInt(total.get("OOS")) != 0
							&& Double.valueOf(total.get("StockQty")).doubleValue() == 0.0
							&& Integer.parseInt(total.get("OOS")) != 3) {
						return true;
					}
				}
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("isStockMadatoryCheck", ex, this.getClass().getSimpleName());
		}
		return false;
	}

	// Get all hierarchy of categories from database.
	public final void loadStockCategories() {
		// Builds hierarchyList for the category selector from the STOCKTAKE module categories and
		// appends extra views according to settings; the stock-taken entry is added last in both
		// branches, which loadViewInThread relies on.
		try {
			if (hierarchyList != null)
				hierarchyList.clear();

			hierarchyList = achievementStore.getNormsCategoryByModule("STOCKTAKE");
			achievementStore.close();

			// With no module categories, the extra entries get fixed ids: 3 for the MSTCK entry, 2
			// for All, 4 and 5 for history and mandatory items, and 1 for stock taken.
			if (hierarchyList == null || hierarchyList.size() == 0) {
				if (AppSettings.getAdvanceStockMode() == 1) {
					if (achievementStore.hasStockTakeItems()) {
						DbCategoryBase notStockTakenCategory = new DbCategoryBase();
						notStockTakenCategory.setId(3);
						notStockTakenCategory.setCode(getString(R.string.LblText_MSTCK));
						notStockTakenCategory.setName(getString(R.string.LblText_MSTCK));
						hierarchyList.add(notStockTakenCategory);
					}

				}
				else {
					DbCategoryBase allCategory = new DbCategoryBase();
					allCategory.setId(2);
					allCategory.setCode(getString(R.string.Msg_All));
					allCategory.setName(getString(R.string.Msg_All));
					hierarchyList.add(allCategory);
				}

				if (AppSettings.getStockHistoryMode() == 1) {
					DbCategoryBase stockHistoryCategory = new DbCategoryBase();
					stockHistoryCategory.setId(4);
					stockHistoryCategory.setCode(getString(R.string.Msg_StockHistory));
					stockHistoryCategory.setName(getString(R.string.Msg_StockHistory));
					hierarchyList.add(stockHistoryCategory);

					DbCategoryBase mandatoryItemsCategory = new DbCategoryBase();
					mandatoryItemsCategory.setId(5);
					mandatoryItemsCategory.setCode(getString(R.string.Lbl_StockMandatory));
					mandatoryItemsCategory.setName(getString(R.string.Lbl_StockMandatory));
					hierarchyList.add(mandatoryItemsCategory);
				}

				DbCategoryBase stockTakenCategory = new DbCategoryBase();
				stockTakenCategory.setId(1);
				stockTakenCategory.setCode("StkTake");
				stockTakenCategory.setName(getString(R.string.Msg_StockTaken));
				hierarchyList.add(stockTakenCategory);
			}
			else {

				// With module categories present, each extra entry's id is getMaxId of the list as
				// it stands after the previous add plus a fixed offset, so the ids depend on the
				// order of the adds.
				if (AppSettings.getAdvanceStockMode() == 1) {
					if (achievementStore.hasStockTakeItems()) {
						DbCategoryBase allItemsHeader = new DbCategoryBase();
						allItemsHeader.setId(getMaxId(hierarchyList) + 4);
						allItemsHeader.setCode(getString(R.string.LblText_MSTCK));
						allItemsHeader.setName(getString(R.string.LblText_MSTCK));
						hierarchyList.add(allItemsHeader);
					}

				}

				if (AppSettings.getStockHistoryMode() == 1) {
					DbCategoryBase stockHistoryCategory = new DbCategoryBase();
					stockHistoryCategory.setId(getMaxId(hierarchyList) + 2);
					stockHistoryCategory.setCode(getString(R.string.Msg_StockHistory));
					stockHistoryCategory.setName(getString(R.string.Msg_StockHistory));
					hierarchyList.add(stockHistoryCategory);

					DbCategoryBase mandatoryItemsCategory = new DbCategoryBase();
					mandatoryItemsCategory.setId(getMaxId(hierarchyList) + 3);
					mandatoryItemsCategory.setCode(getString(R.string.Lbl_StockMandatory));
					mandatoryItemsCategory.setName(getString(R.string.Lbl_StockMandatory));
					hierarchyList.add(mandatoryItemsCategory);
				}

				DbCategoryBase stockTakenCategory = new DbCategoryBase();
				stockTakenCategory.setId(getMaxId(hierarchyList) + 1);
				stockTakenCategory.setCode("StkTake");
				stockTakenCategory.setName(getString(R.string.Msg_StockTaken));
				hierarchyList.add(stockTakenCategory);
			}

			ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			// Set the list's layout to use when the list of choices appear
			categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (DbCategoryBase category : hierarchyList) {
				categoriesAdapter.add(category.getCode());
			}

			// Refreshes the category selector from the rebuilt hierarchyList.
			loadAdvanceSpinner();
		}
		catch (Exception ex) {
			ErrorLogger.e("loadNormsCategory", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Moves the keypad to the next location in the order Shelf, Back, Store, EndCap and back to
	 * Shelf, showing that location's quantity, caption and key color. It first resets all four
	 * unit indexes to the default unit, as onKeypadNavigationGroupChanged does, but without the
	 * scanned-location preference.
	 */
	public void onBtnKeyPadLocation(View vx) {
		ErrorLogger.i("onBtnKeyPadLocation", this.getClass().getSimpleName(), 2, "NAV");
		OrderData.OrderItem selectedItem = listedItems.get(keypadGroupIndex);

		Button unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
		// Set default UOM based on used quantity UOM
		String uomCode = AppConfig.defaultUom;
		uomCode = uomCode.toUpperCase();

		boolean matched = false;
		// Load different unit measures
		if (selectedItem.getUnits() == null || selectedItem.getUnits().size() == 0) {
			selectedItem.setUnits(UomHelper.getUnits(this, (selectedItem.getItemCode()), true));
		}
		ArrayList<OrderData.ItemUnit> units = selectedItem.getUnits();
		for (int i = 0; i < units.size(); i++) {
			OrderData.ItemUnit unit = units.get(i);
			if (uomCode.equals(unit.getName().toUpperCase()) || uomCode.equals(unit.getCode().toUpperCase())) {
				keypadPartA = i;
				keypadPartB = i;
				keypadPartC = i;
				keypadPartD = i;
				unitButton.setText(units.get(i).getName());
				matched = true;
				break;
			}
		}

		if (!matched) {
			if (selectedItem.getUnits() != null && selectedItem.getUnits().size() > 0) {
				unitButton.setText(selectedItem.getUnits().get(selectedItem.getUnits().size() - 1).getName());
				keypadPartA = (selectedItem.getUnits().size() - 1);
				keypadPartB = (selectedItem.getUnits().size() - 1);
				keypadPartC = (selectedItem.getUnits().size() - 1);
				keypadPartD = (selectedItem.getUnits().size() - 1);
			}
			else {
				unitButton.setText(selectedItem.getUnitOfMeasure());
			}
		}

		Button locationButton = (Button) findViewById(R.id.btnKeyPadLocation);
		int background;
		switch (locationMode) {
			case Shelf:
				locationMode = DisplayLocation.Back;
				setKeypadText(AppUtils.formatDecimal(selectedItem.getQtyLoc1(), 2));
				selectedViewId = backViewId;
				if (categoryLabels != null && categoryLabels.size() >= 4)
					locationButton.setText(categoryLabels.get(1));
				else
					locationButton.setText(getString(R.string.LblText_Display));
				background = R.drawable.keypad_keys_blue;
				break;
			case Back:
				locationMode = DisplayLocation.Store;
				setKeypadText(AppUtils.formatDecimal(selectedItem.getQtyLoc2(), 2));
				selectedViewId = storeViewId;
				if (categoryLabels != null && categoryLabels.size() >= 4)
					locationButton.setText(categoryLabels.get(2));
				else
					locationButton.setText(getString(R.string.LblText_Store));
				background = R.drawable.keypad_keys_red;
				break;
			case Store:
				locationMode = DisplayLocation.EndCap;
				setKeypadText(AppUtils.formatDecimal(selectedItem.getQtyLoc3(), 2));
				selectedViewId = endCapViewId;
				if (categoryLabels != null && categoryLabels.size() >= 4)
					locationButton.setText(categoryLabels.get(3));
				else
					locationButton.setText(getString(R.string.LblText_EndCap));
				background = R.drawable.keypad_keys_scheme;
				break;
			case EndCap:
				locationMode = DisplayLocation.Shelf;
				setKeypadText(AppUtils.formatDecimal(selectedItem.getShelfStock(), 2));
				selectedViewId = shelfViewId;
				if (categoryLabels != null && categoryLabels.size() >= 4)
					locationButton.setText(categoryLabels.get(0));
				else
					locationButton.setText(getString(R.string.LblText_shelf));
				background = R.drawable.keypad_keys_green;
				break;
			default:
				return;
		}

		locationButton.setBackgroundResource(background);
	}

	/**
	 * Shows a non-cancelable notice that the row cannot be edited; OK just closes it.
	 */
	public final void showCannotEditDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_Prompt))
				.setCancelable(false)
				.setMessage(getString(R.string.Msg_StockCanNotEdit))
				.setNeutralButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.show();
	}

	/**
	 * The adapter comes from onCreate, the service is created once by enableBluetoothService and
	 * cleared in onDestroy, and deviceName prefixes toasts until message 4 replaces it.
	 */
	public BluetoothAdapter bluetoothAdapter = null;
	public BI300Service bluetoothService = null;
	public String deviceName = "Barcode Scanner";

	/**
	 * Clears both Bluetooth references after super.onDestroy, calling the service first if one was
	 * created.
	 */
	@Override
	public void onDestroy() {
		AppUtils.logLifecycle(this, "StockTake - onDestroy");
		super.onDestroy();

		if (bluetoothAdapter != null) {
			bluetoothAdapter = null;
		}

		if (bluetoothService != null) {
			bluetoothService.r();
			bluetoothService = null;
		}
	}

	/**
	 * Starts the scanner connection only when a device address is configured and Bluetooth mode is
	 * 1. If the adapter is off, the enable request uses code 8 and onActivityResult starts the
	 * service on RESULT_OK.
	 */
	@Override
	public void onStart() {
		super.onStart();

		try {
			String deviceAddress = AppConfig.deviceAddress;
			if (deviceAddress.length() > 0 && RouteInfo.getBluetoothMode() == 1) {
				// Enable Bluetooth Adapter if not enabled
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBTIntent, 8);
					// Other device setup will be set up in the onActivityResult
				}

				// Enable the BI300Service to perform bluetooth connections
				else {
					enableBluetoothService();
				}
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("onStart", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Filtering starts from the full stockItems list, so edits stored there through
	 * updateMainStockDetails appear in every filtered view.
	 */
	@Override
	public void onAdvanceFilterSelected() {
		applyFilters(stockItems);
	}

	/**
	 * The null check makes the connection attempt happen once per service instance; the configured
	 * address is normalized before getRemoteDevice is called.
	 */
	public final void enableBluetoothService() {
		try {
			// Initialize the BI300Service to perform bluetooth connections
			if (bluetoothService == null) {
				bluetoothService = new BI300Service(this, bluetoothHandler);
				String address = AppUtils.normalizeAddress(AppConfig.deviceAddress);
				// Get the BluetoothDevice object
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
				// Attempt to connect to the device
				bluetoothService.m(device);
			}
		}
		catch (Exception ex) {
			ErrorLogger.e("enableBI300Service", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Dispatches the three request codes: filter results update category and label fields and
	 * refilter, scan results filter by the scanned text or reopen the last row, and code 8 starts
	 * the Bluetooth service.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		AppUtils.clearTransientState(this);

		if (requestCode == filterRequestCode && resultCode == RESULT_OK) {

			// This request is from advance filter screen
			ArrayList<FilterHierarchy.FilterResponse> selectionList = data.getParcelableArrayListExtra(FilterHierarchy.EXTRA_RESULTS);
			// Remove existing items to reselect only effective filters
			resetSubNormsFilter();

			// Response type 0 sets the primary code, type 1 the secondary code, type 2 the
			// category by id, and type 3 a sub-category unless its value is "0". Types 0 and 1
			// refilter only when filterActive or busy was already set before that response, and
			// then set it.
			for (FilterHierarchy.FilterResponse response : selectionList) {
				int responseType = response.getType();
				Log.i("TAG", "respose:" + response.getValue());
				if (responseType == 0) {
					primaryCode = response.getValue();
					for (DbCategoryBase category : primaryFilters) {
						if (category.getCode().equals(primaryCode)) {
							primaryLabel.setText(category.getName());
							break;
						}
					}

					if (filterActive)
						onAdvanceFilterSelected();
					filterActive = true;
				}
				else if (responseType == 1) {
					secondaryCode = response.getValue();
					for (DbCategoryBase category : secondaryFilters) {
						if (category.getCode().equals(secondaryCode)) {
							secondaryLabel.setText(category.getName());
							break;
						}
					}

					if (busy)
						onAdvanceFilterSelected();
					busy = true;
				}
				else if (responseType == 2) {
					// The id is parsed from the response value and matched against hierarchyList;
					// with no match the name fields keep their previous values.
					selectedCategoryId = Integer.valueOf(response.getValue());
					for (DbCategoryBase category : hierarchyList) {
						if (category.getId() == Integer.valueOf(response.getValue()).intValue()) {
							selectedCategoryName = category.getName();
							selectedCategoryCode = category.getCode();
							selectedCategoryDescription = category.getDescription();
							break;
						}
					}
					summaryLabel.setText(selectedCategoryName);
					onAdvanceFilterSelected();
				}
				else if (responseType == 3) {
					if (!response.getValue().equals("0")) {
						selectedSubCategoryId = Integer.valueOf(response.getValue());
						DbCategoryBase category = achievementStore.getSubCategoryData(response.getValue());
						selectedSubCategoryName = category.getName();
						category.getDescription();
						summaryLabel.setText(selectedSubCategoryName);
						onAdvanceFilterSelected();
					}
				}
			}

		}
		else if (requestCode == scanRequestCode) {
			// A cancelled scan reopens the last expanded row with the keypad and shows a failure
			// toast.
			if (resultCode == RESULT_OK) {
				// Apply the scanned item
				String scanContent = data.getStringExtra("SCAN_RESULT");
				filterByScan(scanContent, false);
			}
			else if (resultCode == RESULT_CANCELED) {
				// Resume from focused list item
				if (expandedGroupIndex != -1) {
					expandableList.expandGroup(expandedGroupIndex);
					keypadLayout.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.GONE);
				}

				Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
			}
		}

		else if (requestCode == 8 && resultCode == RESULT_OK) {
			enableBluetoothService();
		}
	}

}
