/*
 * Lets the user enter quantities, prices, packed dates and reasons for returned and damaged items,
 * shown in an expandable list with one group per item and one editable child row per group. A
 * background thread loads items into the static returnsDamagesList, the base class filters them
 * into groupedItems, and a new adapter is built for each filter pass. Each keypad action edits the
 * item at keypadGroupIndex, runs updateItemQuantities on it, and copies it back into the shared
 * list with updateReturnsDamagesDetails. Done opens the promotion list (request 3) or the summary
 * (request 2), and an accepted summary calls saveReturnsDamages.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.adapters.ExpandableAdapterBase;
import data.AppMode;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CollectionDbHelper;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.MessageHelper;
import app.data.NormDataSource;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SequenceCounter;
import app.invoice.inventory.GrnNavigator;
import app.invoice.inventory.InvoiceInventoryUpdater;
import app.invoice.inventory.InvoiceManager;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.ReturnReasonDialog;
import app.util.UomHelper;
import app.ui.MenuItemUtils;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.PricingMetric;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import order.OrderData;
import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class ReturnsDamages extends TransactionBase {
	/**
	 * Shared by every instance of the screen and kept after it closes; loadReturnsDamages clears
	 * it only when isInvoice is false. Counting, saving and checks read this list; the adapter
	 * shows groupedItems.
	 */
	public static ArrayList<OrderItem> returnsDamagesList = new ArrayList<OrderItem>();
	/**
	 * Replaced by each new ReturnsDamagesAdapter, so it is the list the adapter currently shows.
	 * Group positions and keypadGroupIndex index into this list, not into returnsDamagesList.
	 */
	public ArrayList<OrderItem> groupedItems;
	/**
	 * Filled by loadReasonList with returns reasons (type 8) first, then damages reasons (type
	 * 51). The spinner index math in getChildView depends on that order.
	 */
	public ArrayList<DbCategoryBase> reasonList;
	/**
	 * "-1" means no sticky reason or type is set; onCreate resets both. loadPreviousTransaction
	 * may fill them from a saved line when reasonMode is 1, and getChildView and getGroupView then
	 * apply lastTransactionType to rows.
	 */
	public static String lastReasonCode = "-1", lastTransactionType = "-1";
	public String reasonText = "", typeText = "", uomText;
	/**
	 * Month and year that updateItemQuantities joins into the packed date as "month/year". The
	 * keypad handlers reload them from the focused item before each edit, so a write never carries
	 * another row's date.
	 */
	public String dateFirstPart = "0", dateSecondPart = "0";
	/**
	 * One adapter shared by every child row's spinner: a blank entry at position 0, then the
	 * descriptions of one reason type. It is cleared and refilled whenever the row type changes.
	 */
	public ArrayAdapter<String> reasonAdapter;
	public ReturnsDamagesAdapter groupAdapter;
	/**
	 * Only created when the app type is 4; otherwise transactionHandler is created.
	 * startReturnSummary and saveReturnsDamages choose between them with the same test.
	 */
	public OrderCalculator orderDatabase;
	public InvoiceManager transactionHandler;
	/**
	 * 2 for returns, 3 for damages, -1 until onCreate or a toggle sets it; onBtnKeyPadAvailable
	 * writes it onto items as their transaction type in returns modes 1 and 2.
	 */
	public byte typeCode = -1;
	/**
	 * Reason type that onCreate keeps in the spinner: 8 for returns and 51 for damages. It stays
	 * -1 when both types are allowed.
	 */
	public int listTypeCode = -1;
	/**
	 * Price factor from the last unit switch or unit price lookup; a displayed price is the stored
	 * price times this value.
	 */
	public double unitConversion = 0;
	public PricingMetric keypadMode = PricingMetric.Qty;
	/**
	 * These view ids are captured each time getChildView binds a child row. The keypad handlers
	 * find the text views to update by calling findViewById with them on the activity.
	 */
	public int mrpViewId = -1;
	public int pkgMonthViewId = -1;
	public int pkgYearViewId = -1;
	public int qtyViewId = -1;
	public int focusViewId = -1;
	public int damagesLabelId = -1;
	public int reasonSpinnerId = -1;
	public int orderType = 0;
	/**
	 * -1 means a new transaction. loadPreviousTransaction reads the key from the intent, and
	 * saveReturnsDamages and voidTransaction then work on that stored transaction instead.
	 */
	public int previousTransactionKey = -1;
	/**
	 * previousTransactionCursor is read by loadPreviousTransaction; both cursors are set to null
	 * whenever the screen is left or saved.
	 */
	public static Cursor cachedItemsCursor, previousTransactionCursor;
	/**
	 * Created only in loadPreviousTransaction, which runs only for OrderType 1; voidTransaction
	 * needs it.
	 */
	public CollectionDbHelper collectionDb = null;
	public Button unitButton, locationButton, availableButton, levelTwoToggleButton;
	public TextView typeLabel;
	/**
	 * In returns mode 3, availableMode 1 is saleable and 2 non-saleable; levelTwoMode 1 is sales
	 * return and 2 is market return. Together they pick the transaction type: 1/1 → 2, 1/2 → 3,
	 * 2/1 → 4, 2/2 → 5.
	 */
	public int availableMode, levelTwoMode;
	/**
	 * Set from the intent in initialize. When true, loading and accepting the back prompt keep
	 * returnsDamagesList, and an accepted summary finishes without saving here.
	 */
	public static boolean isInvoice = false;
	/**
	 * True while the collapse listener runs, so onDataFiltered, which it reaches through the
	 * filter and price checks, does not collapse the group a second time.
	 */
	public boolean isGroupCollapsing = false;
	/**
	 * Set by onBtnKeyPadAvailable outside reasonMode 1 and cleared on collapse. While it is set,
	 * getChildView and getGroupView stop applying the sticky type to rows.
	 */
	public boolean isReasonDialogShown = false;
	/**
	 * The price text that updateItemQuantities writes into the item's MRP details. Every path that
	 * calls it sets this first, usually to the item's current details, so an edit elsewhere keeps
	 * the price.
	 */
	public String priceText = "0";
	// true while a +/- key computes the next quantity from the row's text
	public boolean keypadActive = false;
	// the header toolbar's search field
	public View searchInput;

	// Limits the keypad value to min..max (max -1: no upper limit).
	public void setKeypadRange(int min, int max) {
		minValue = min;
		maxValue = max;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An invalid session finishes the activity before any layout or data is touched.
		if (AppUtils.isSessionInvalid(this)) {
            finish();
        } else {
			Intent data = getIntent();
			// OrderType 1 opens a stored transaction for editing: its lines are loaded after the
			// items and the void menu item is shown.
			orderType = data.getIntExtra("OrderType", 0);

			setContentView(R.layout.returns_damages);
			setupToolbar(true, true, true,
					true, true,
					new int[]{301, 103, R.id.item_next},
					new int[]{102},
					getString(R.string.MenuBtnText_Returns));
			// The sticky reason and type are static, so they are reset here to keep a new screen
			// from starting with the last visit's choices.
			ReturnsDamages.lastReasonCode = "-1";
			ReturnsDamages.lastTransactionType = "-1";
			try {
				AppUtils.refreshScreenSettings(ReturnsDamages.this);
				// The order matters: initialize finds the views used below (typeLabel and the
				// keypad buttons) and creates the database helper, and loadReasonList builds
				// reasonAdapter before the filtering block. loadViewInThread returns at once, and
				// its data arrives later on the handler.
				initialize();
				hideHeaders();
				loadAdvanceSpinner();
				loadReasonList();
				loadViewInThread();
				initKeypad(AppFlags.enabled);

				// Returns mode 1 allows returns only, 2 damages only, 3 sales and market returns
				// with saleable toggles, and any other value both returns and damages.
				if (AppSettings.getReturnsMode() == 1) {
					typeText = getString(R.string.Lv_Returns);
					typeCode = 2;
					listTypeCode = 8;  // Returns
					typeLabel.setText(typeText);
				}
				else if (AppSettings.getReturnsMode() == 2) {
					typeText = getString(R.string.Lv_Damages);
					typeCode = 3;
					listTypeCode = 51 ;  // Damages
					typeLabel.setText(typeText);
				}
				else if (AppSettings.getReturnsMode() == 3) {
					findViewById(R.id.llKeyPadDot).setVisibility(View.VISIBLE);
					findViewById(R.id.btnKeyPadDecimal).setVisibility(View.GONE);
					levelTwoToggleButton.setText(getString(R.string.Lv_Sales_Returns));
					availableButton.setText(getString(R.string.Lv_Saleable));
					listTypeCode = 8;
				}
				else
				{
					// Mixed mode starts as returns but leaves listTypeCode at -1, so the block
					// below is skipped and the adapter keeps the returns reasons that
					// loadReasonList added.
					typeText = getString(R.string.Lv_Returns);
					typeCode = 2;
				}

				// Narrows the spinner to the reasons of the one type the mode allows, keeping the
				// blank first entry that means no reason.
				if(listTypeCode != -1){
					reasonAdapter.clear();
					reasonAdapter.add("");
					for (int i = 0; i  < reasonList.size(); i++) {
						if(reasonList.get(i).getTypeId() == listTypeCode ){
							reasonAdapter.add(reasonList.get(i).getDescription());
						}
					}
				}

				ErrorLogger.logInfo("onCreate", getClass().getSimpleName(), 2, "NAV");

			} catch (Exception e1) {
				ErrorLogger.logError("onCreate", e1, getClass().getSimpleName());
			}
		}
	}

	@Override
	public void onDestroy() {
		AppUtils.releaseResources(this, "ReturnsDamages - onDestroy");
		super.onDestroy();
	}

	/**
	 * Returns true as soon as any item in the shared list has a positive quantity and a reason
	 * code other than "-1". An item with a quantity but no reason does not count, and any
	 * exception gives false.
	 */
	public final boolean checkReturnsDamagesTaken() {
		OrderItem mainOrder;
		try {
			for (int i = 0; i < returnsDamagesList.size(); i++) {
				mainOrder = returnsDamagesList.get(i);
				if (mainOrder.getItemQuantity() > 0
						&& !mainOrder.getReasonCode().equals("-1")) {
					return true;
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError("checkReturnsDamagesTaken",ex, getClass().getSimpleName());
		}
		return false;
	}

	/**
	 * Splits a packed date into its month and year parts.
	 *
	 * @param dateTime
	 *            the packed date
	 * @return the month and the year
	 */
	public final String[] splitDate(String dateTime) {
		String sDateTimeSplit[] = null;
		String[] monthAndYear = new String[2];
		try {
			sDateTimeSplit = dateTime.split("/");
			if (sDateTimeSplit.length > 0) {
				if (sDateTimeSplit[0] != null
						&& sDateTimeSplit[0].length() != 0) {
					monthAndYear[0] = sDateTimeSplit[0];
				} else {
					monthAndYear[0] = "0";
				}
				if (sDateTimeSplit.length > 1) {
					if (sDateTimeSplit[1] != null) {
						monthAndYear[1] = sDateTimeSplit[1];
					} else {
						monthAndYear[1] = "0";
					}
				} else {
					monthAndYear[1] = "0";
				}
			} else {
				monthAndYear[0] = "0";
				monthAndYear[1] = "0";
			}
		} catch (Exception ex) {
			ErrorLogger.logError("getDate", ex, getClass().getSimpleName());
		}
		return monthAndYear;
	}

	@Override
	public void onSummaryUpdated() {
		int returns = 0, damages = 0;
		OrderItem mainOrder;
		try {
			if (AppSettings.getReturnsMode() != 3) {
				for (Iterator<OrderItem> iterator = returnsDamagesList
						.iterator(); iterator.hasNext(); ) {
					mainOrder = iterator.next();
					if (mainOrder.getItemQuantity() > 0) {
						if (mainOrder.getTransactionType().equalsIgnoreCase(String.valueOf(2)))
							returns++;
						else if (mainOrder.getTransactionType()
								.equalsIgnoreCase(String.valueOf(3)))
							damages++;
					}
				}
				TextView returnsDisp = (TextView) findViewById(R.id.tvReturns);
				returnsDisp.setText(getString(R.string.Lv_Returns) + " : "
						+ returns);
				TextView damagesDisp = (TextView) findViewById(R.id.tvDamaged);
				damagesDisp.setText(getString(R.string.Lv_Damages) + " : "
						+ damages);

				if (AppSettings.getReturnsMode() == 1) {
					findViewById(R.id.tvDamaged).setVisibility(View.GONE);
				} else if (AppSettings.getReturnsMode() == 2) {
					findViewById(R.id.tvReturns).setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError("setFooter", ex, getClass().getSimpleName());
		}

	}

	/**
	 * Caches the child row's views on its tag so a recycled row skips the lookups.
	 */
	public class ChildViewHolder {
		public TextView qtyValue;
		public TextView mrp;
		public TextView pkgDateMonth;
		public TextView pkgDateYear;
		public TextView mrpTitle;
		public Spinner reasonSpinner;
		public Button reasonButton;
	}

	public class GroupViewHolder {
		public LinearLayout list1;
		public LinearLayout list2;
		public TextView itemCode;
		public TextView itemDesc;
		public ImageView promoImage;
		public TextView orderQty;
		public TextView orderValue;
	}

	/**
	 * Gives one group per item and exactly one child per group (super(size, 1)). The constructor
	 * also replaces the activity's groupedItems, so indices held elsewhere refer to the newest
	 * filtered list.
	 */
	public class ReturnsDamagesAdapter extends ExpandableAdapterBase {
		public ReturnsDamagesAdapter(ArrayList<OrderItem> groupedItems) {
			super(groupedItems.size(), 1);
			ReturnsDamages.this.groupedItems = groupedItems;
			groups = groupedItems;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			try {
				if (convertView == null) {
					holder = new ChildViewHolder();
					// A view is inflated only when there is none to recycle; the holder is stored
					// in its tag and read back on later calls.
					convertView = ((LayoutInflater) ReturnsDamages.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.returns_damages_child, null);
					holder.qtyValue = (TextView) convertView.findViewById(R.id.tvQtyValue);
					holder.mrp = (TextView) convertView.findViewById(R.id.tvMrp);
					holder.pkgDateMonth = (TextView) convertView.findViewById(R.id.tvPkgDateMth);
					holder.pkgDateYear = (TextView) convertView.findViewById(R.id.tvPkgDateYr);
					holder.mrpTitle = (TextView) convertView.findViewById(R.id.tvMrpTitle);
					holder.reasonSpinner = (Spinner) convertView.findViewById(R.id.spinnerReason);
					holder.reasonButton = (Button) convertView.findViewById(R.id.btnSpinnerReason);
					convertView.setTag(holder);
				} else {
					holder = (ChildViewHolder) convertView.getTag();
				}

				if (holder == null) {
					return convertView;
				}

				// Scrolls the list so the group being bound, which owns the expanded child, comes
				// into view.
				expandableList.smoothScrollToPosition(groupPosition);
				final OrderItem currentReturnsDamage = groupedItems.get(groupPosition);

				String dateTime = currentReturnsDamage.getPackedDate();

				// When the packed date is null, splitDate returns nulls and both date fields show
				// empty text.
				String[] sDateTimeSplit = splitDate(dateTime);
				String sPkgDateMonth = sDateTimeSplit[0];
				String sPkgDateYear = sDateTimeSplit[1];
				holder.qtyValue.setText(currentReturnsDamage.getDisplayQuantity());
				holder.mrp.setText(currentReturnsDamage.getMrpDetails());
				holder.pkgDateMonth.setText(sPkgDateMonth);
				holder.pkgDateYear.setText(sPkgDateYear);
				byte priceListType = CustomerInfo.getPriceListType();
				// Price list types 1 to 4 retitle the MRP column as a price; the same test recurs
				// wherever prices are shown or stored.
				if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
					holder.mrpTitle.setText(getResources().getString(R.string.AdvList_Price));
				}

				// Recorded so the keypad handlers can find this row's fields by id later;
				// initKeyPadLocation reads them once focusViewId is still -1.
				mrpViewId = holder.mrp.getId();
				pkgMonthViewId = holder.pkgDateMonth.getId();
				pkgYearViewId = holder.pkgDateYear.getId();
				qtyViewId = holder.qtyValue.getId();

				// Mode 3 sets both toggle buttons and modes from the row's type: 2 →
				// sales/saleable, 3 → sales/non-saleable, 4 → market/saleable, 5 →
				// market/non-saleable. Any other type leaves them unchanged.
				if (AppSettings.getReturnsMode() == 3) {
					if (!currentReturnsDamage.getTransactionType().equals(String.valueOf(3)))
					{
						if (currentReturnsDamage.getTransactionType().equals(String.valueOf(2))) {
							levelTwoToggleButton.setText(getString(R.string.Lv_Sales_Returns));
							availableButton.setText(getString(R.string.Lv_Saleable));
							levelTwoMode = 1;
							availableMode = 1;
						}
						else if (currentReturnsDamage.getTransactionType().equals(String.valueOf(5))) {
							levelTwoToggleButton.setText(getString(R.string.Lv_Market_Return));
							availableButton.setText(getString(R.string.Lv_Non_Saleable));
							levelTwoMode = 2;
							availableMode = 2;
						}
						else if (currentReturnsDamage.getTransactionType().equals(String.valueOf(4))) {
							levelTwoToggleButton.setText(getString(R.string.Lv_Market_Return));
							availableButton.setText(getString(R.string.Lv_Saleable));
							levelTwoMode = 2;
							availableMode = 1;
						}

					}
					else {
						levelTwoToggleButton.setText(getString(R.string.Lv_Sales_Returns));
						availableButton.setText(getString(R.string.Lv_Non_Saleable));
						levelTwoMode = 1;
						availableMode = 2;
					}
				}
				else{
					int reasonMode = AppConfig.reasonMode;
					// reasonMode 1 applies the sticky type to every row. With no sticky type and
					// no toggle pressed yet, the row keeps its own type and the button shows "R"
					// or "D".
					if (reasonMode == 1) {
						if (!ReturnsDamages.lastTransactionType.equals("-1")) {
							if (ReturnsDamages.lastTransactionType.equals(String.valueOf(2))) {
								availableButton.setText(getString(R.string.Lv_Returns));
								currentReturnsDamage.setTransactionType(String.valueOf(2));
								updateReturnsDamagesDetails(currentReturnsDamage);
							} else if (ReturnsDamages.lastTransactionType.equals(String.valueOf(3))) {
								availableButton.setText(getString(R.string.Lv_Damages));
								currentReturnsDamage.setTransactionType(String.valueOf(3));
								updateReturnsDamagesDetails(currentReturnsDamage);
							}
						} else if (!isReasonDialogShown) {
							if (currentReturnsDamage.getTransactionType().equalsIgnoreCase(String.valueOf(2))) {
								availableButton.setText("R");
								currentReturnsDamage.setTransactionType(String.valueOf(2));
							} else if (currentReturnsDamage.getTransactionType().equalsIgnoreCase(String.valueOf(3))) {
								availableButton.setText("D");
								currentReturnsDamage.setTransactionType(String.valueOf(3));
							}
							updateReturnsDamagesDetails(currentReturnsDamage);
						}
					}
					else if (reasonMode != 0 && !ReturnsDamages.lastTransactionType.equals("-1") && currentReturnsDamage.getItemQuantity() <= 0) {
						if(!isReasonDialogShown) {
							if (ReturnsDamages.lastTransactionType.equals(String.valueOf(2))) {
								availableButton.setText(getString(R.string.Lv_Returns));
								currentReturnsDamage.setTransactionType(String.valueOf(2));
								updateReturnsDamagesDetails(currentReturnsDamage);
							} else if (ReturnsDamages.lastTransactionType.equals(String.valueOf(3))) {
								availableButton.setText(getString(R.string.Lv_Damages));
								currentReturnsDamage.setTransactionType(String.valueOf(3));
								updateReturnsDamagesDetails(currentReturnsDamage);
							}
						}
					}
					else {
						// Otherwise the row's type is normalised: anything other than "2" becomes
						// "3". For example, a type of "-1" read from the cursor is stored as
						// damages.
						String transactionType;
						if (currentReturnsDamage.getTransactionType().equalsIgnoreCase(String.valueOf(2))) {
							typeText = getString(R.string.Lv_Returns);
							availableButton.setText(typeText);
							transactionType = String.valueOf(2);
						} else {
							typeText = getString(R.string.Lv_Damages);
							availableButton.setText(typeText);
							transactionType = String.valueOf(3);
						}
						currentReturnsDamage.setTransactionType(transactionType);
						updateReturnsDamagesDetails(currentReturnsDamage);
					}
				}

				reasonSpinnerId = holder.reasonSpinner.getId();
				// Outside mode 3 the spinner is refilled for this row's type: returns ("2") list
				// type-8 reasons, and every other type lists type-51 reasons.
				if (AppSettings.getReturnsMode() != 3) {
					if (currentReturnsDamage.getTransactionType().equalsIgnoreCase(String.valueOf(2))) {
						reasonAdapter.clear();
						reasonAdapter.add("");
						for (int i = 0; i < reasonList.size(); i++) {
							if (reasonList.get(i).getTypeId() == 8) {
								reasonAdapter.add(reasonList.get(i).getDescription());
							}
						}
					} else {
						reasonAdapter.clear();
						reasonAdapter.add("");
						for (int i = 0; i < reasonList.size(); i++) {
							if (reasonList.get(i).getTypeId() == 51) {
								reasonAdapter.add(reasonList.get(i).getDescription());
							}
						}
					}
				}

				holder.reasonSpinner.setAdapter(reasonAdapter);

				final ChildViewHolder viewHolder = holder;
				// In reasonMode 1 the button gets no listener here. Otherwise a tap opens the
				// spinner, or shows a toast when the adapter holds only the blank entry.
				if (AppConfig.reasonMode != 1) {
					holder.reasonButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (reasonAdapter.getCount() > 1)
							viewHolder.reasonSpinner.performClick();
						else
							Toast.makeText(ReturnsDamages.this, getString(R.string.Msg_Noreasonavailable), Toast.LENGTH_LONG).show();
					}
				});
				}
				String orderReason;
				// reasonMode 1 always shows the sticky reason, and reasonMode 2 shows it for rows
				// without a quantity; other rows show their own saved reason.
				if(AppConfig.reasonMode == 1 || (AppConfig.reasonMode == 2 && currentReturnsDamage.getItemQuantity() <= 0))
					orderReason = lastReasonCode;
				else
					orderReason = currentReturnsDamage.getReasonCode();

				if (orderReason != null && !orderReason.equals("-1")) {
					int index = 0;
					try {
						// Converts a reason code to an adapter position. Returns reasons come
						// first in reasonList, so a type-8 entry sits at i + 1 after the blank.
						// Damages count only non-type-8 entries: with [R1, R2, D1, D2] and adapter
						// ["", D1, D2], D2 gets index 2. Each position is used only if it is
						// within the adapter's count.
						for (int i = 0; i < reasonList.size(); i++) {
							DbCategoryBase item = reasonList.get(i);
							if (item.getTypeId() == 8) {
								if (item.getCode().equals(orderReason)) {
									if (reasonAdapter.getCount() > i + 1)
										holder.reasonSpinner.setSelection(i + 1);
								}
							} else {
								index = index + 1;
								if (item.getCode().equals(orderReason)) {
									if (reasonAdapter.getCount() > index)
										holder.reasonSpinner.setSelection(index);
								}
							}
						}
					} catch (Exception ex) {
						ErrorLogger.logError("spinnerReason getChildView",ex, ReturnsDamagesAdapter.class.getSimpleName());
					}
				} else {
					holder.reasonSpinner.setSelection(0);
				}
				// Position 0 is the blank and clears the reason to "-1". Any other position is
				// mapped back to a code by matching descriptions across reasonList, so when two
				// reasons share a description the last one wins.
				holder.reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int itemPosition, long id) {
						String selectedItem = viewHolder.reasonSpinner.getItemAtPosition(itemPosition).toString();
						if (itemPosition != 0) {
							for (int i = 0; i < reasonList.size(); i++) {
								DbCategoryBase item = reasonList.get(i);
								if (item.getDescription().equals(selectedItem)) {
									reasonText = item.getCode();
									currentReturnsDamage.setReasonCode(reasonText);
								}
							}
						}
						else
						{
							currentReturnsDamage.setReasonCode("-1");
						}
						viewHolder.reasonButton.setText(selectedItem);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});

				// The keypad text and focus are set only once, while focusViewId is still -1.
				if (focusViewId == -1)
					initKeyPadLocation();
			} catch (Exception ex) {
				ErrorLogger.logError("getChildView",ex, ReturnsDamagesAdapter.class.getSimpleName());
			}
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			try {
				if (convertView == null) {
					holder = new GroupViewHolder();
					// The group row uses the same recycle-and-tag pattern as the child row.
					convertView = ((LayoutInflater) ReturnsDamages.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.return_list_main, null);
					holder.itemDesc = (TextView) convertView.findViewById(R.id.tvItemDesc);
					holder.orderQty = (TextView) convertView.findViewById(R.id.tvOrderQty);
					holder.orderValue = (TextView) convertView.findViewById(R.id.tvOrderValue);
					holder.itemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
					holder.promoImage = (ImageView) convertView.findViewById(R.id.imgPromo);
					holder.list1 = (LinearLayout) convertView.findViewById(R.id.linRetDamList1);
					holder.list2 = (LinearLayout) convertView.findViewById(R.id.linRetDamList2);
					convertView.setTag(holder);
				} else {
					holder = (GroupViewHolder) convertView.getTag();
				}

				if (holder == null) {
					return convertView;
				}

				holder.orderValue.setVisibility(View.VISIBLE);
				OrderItem currentReturnsDamage = groupedItems.get(groupPosition);
				// Item code mode 1 shows the EAN number in place of the item code.
				if (AppSettings.getItemCodeMode() == 1) {
					holder.itemCode.setText(currentReturnsDamage
							.getEanNumber());
				} else {
					holder.itemCode.setText(currentReturnsDamage
							.getItemCode());
				}
				holder.itemDesc.setText(currentReturnsDamage.getItemDescription());

				// On empty rows with a sticky type and no toggle pressed, the label follows the
				// sticky type. Mode 3 labels types 2 and 3 as sales returns and every other type
				// as market returns.
				if(AppConfig.reasonMode != 0 && !ReturnsDamages.lastTransactionType.equals("-1") && currentReturnsDamage.getItemQuantity() <= 0) {
					if (!isReasonDialogShown)
					{
						if (AppSettings.getReturnsMode() == 3) {
							if (currentReturnsDamage.getTransactionType().equalsIgnoreCase(String.valueOf(3)) || currentReturnsDamage.getTransactionType().equalsIgnoreCase(String.valueOf(2)))
								holder.orderQty.setText(getString(R.string.Lv_Sales_Returns));
							else
								holder.orderQty.setText(getString(R.string.Lv_Market_Return));
						}
						else {
							if (ReturnsDamages.lastTransactionType.equalsIgnoreCase(String.valueOf(2)))
								holder.orderQty.setText(getString(R.string.Lv_Returns));
							else
								holder.orderQty.setText(getString(R.string.Lv_Damages));
						}
					}
				}
				else {
					if (AppSettings.getReturnsMode() == 3) {
						if (currentReturnsDamage.getTransactionType().equalsIgnoreCase(String.valueOf(3)) || currentReturnsDamage.getTransactionType().equalsIgnoreCase(String.valueOf(2)))
							holder.orderQty.setText(getString(R.string.Lv_Sales_Returns));
						else
							holder.orderQty.setText(getString(R.string.Lv_Market_Return));
					} else {
						if (currentReturnsDamage.getTransactionType().equalsIgnoreCase(String.valueOf(2)))
							holder.orderQty.setText(getString(R.string.Lv_Returns));
						else
							holder.orderQty.setText(getString(R.string.Lv_Damages));
					}
				}

				// Kept so onBtnKeyPadAvailable can relabel this row after a toggle.
				damagesLabelId = holder.orderQty.getId();
				holder.orderValue.setText(currentReturnsDamage.getDisplayQuantity());

				// Expanded rows get the expanded background and return here, so the promo icon and
				// text colours below are set only for collapsed rows.
				if (isExpanded) {
					if (holder.list1 != null) {
						// Large screens use the large drawables unless AppConfig.deviceType is 34.
						if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceType != 34) {
							holder.list1.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
							holder.list2.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
						} else {
							holder.list1.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
							holder.list2.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
						}
					}
					return convertView;
				} else {
					// Collapsed rows that already hold a quantity get a separate background from
					// empty rows.
					if (currentReturnsDamage.getItemQuantity() > 0) {
						if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceType != 34) {
							holder.list1.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
							holder.list2.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
						} else {
							holder.list1.setBackgroundResource(R.drawable.lstrow_qty_row1);
							holder.list2.setBackgroundResource(R.drawable.lstrow_qty_row1);
						}
					} else {
						if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceType != 34) {
							holder.list1.setBackgroundResource(R.drawable.lstrow_row1_large);
							holder.list2.setBackgroundResource(R.drawable.lstrow_row1_large);
						} else {
							holder.list1.setBackgroundResource(R.drawable.lstrow_row1);
							holder.list2.setBackgroundResource(R.drawable.lstrow_row1);
						}
					}
				}

				if (currentReturnsDamage.getIsPromoEnabled().equals("1"))
					holder.promoImage.setVisibility(View.VISIBLE);
				else
					holder.promoImage.setVisibility(View.GONE);

				// Rows under the category named "red lines" are drawn in red. Otherwise the colour
				// comes from the item's "r,g,b" code, or from the category description when the
				// code has no comma; a result of 0 leaves the colours unchanged.
				if (selectedCategoryName.toLowerCase().trim().equals("red lines")
						|| selectedCategoryName.toLowerCase().trim().equals("red lines")) {
					holder.itemCode.setTextColor(Color.RED);
					holder.itemDesc.setTextColor(Color.RED);
					holder.orderQty.setTextColor(Color.RED);
					holder.orderValue.setTextColor(Color.RED);
				}
				else
				{
					int txtColor = 0;
					if(currentReturnsDamage.getColorCode() != null && currentReturnsDamage.getColorCode().length() >0 && currentReturnsDamage.getColorCode().contains((","))) {
						txtColor = AppUtils.getColorFromRgb(currentReturnsDamage.getColorCode().split(","));
					}
					else
					{
						txtColor = AppUtils.getColorFromRgb(new String[]{selectedCategoryDescription});
					}
					if(txtColor != 0) {
						holder.itemCode.setTextColor(txtColor);
						holder.itemDesc.setTextColor(txtColor);
						holder.orderQty.setTextColor(txtColor);
						holder.orderValue.setTextColor(txtColor);
					}
				}
			} catch (Exception ex) {
				ErrorLogger.logError("getGroupView",ex, ReturnsDamagesAdapter.class.getSimpleName());
			}

			return convertView;
		}
	}


	public void initKeyPadLocation(){
		// Loads the keypad with the current keypadMode's value for the item at keypadGroupIndex,
		// and points focusViewId at that field.
		try {
			ErrorLogger.logInfo("initKeyPadLocation", getClass().getSimpleName(), 2, "NAV");
			OrderItem returnDamages = groupedItems.get(keypadGroupIndex);
			String[] date = splitDate(returnDamages.getPackedDate());
			String sPkgDateMonth = date[0];
			String sPkgDateYear = date[1];

			switch (keypadMode) {
				case Qty:
					keypadMode = PricingMetric.Qty;
					setKeypadText(AppUtils.formatNumber(
							returnDamages.getItemQuantity(), 2));
					focusViewId = qtyViewId;
					break;
				case Mrp:
					setKeypadText(returnDamages.getMrpDetails());
					focusViewId = mrpViewId;
					break;
				case PkgMonth:
					setKeypadText(sPkgDateMonth);
					focusViewId = pkgMonthViewId;
					break;
				case PkgYear:
					setKeypadText(sPkgDateYear);
					focusViewId = pkgYearViewId;
					break;
				default:
					break;
			}
		}catch (Exception ex)
		{
			ErrorLogger.logError("initKeyPadLocation",ex, getClass().getSimpleName());
		}
	}

	public final void loadReturnsComments(int transactionKey) {
		try {
			// Depends on orderDatabase, which only exists for app type 4. The invoice comment text
			// is used, falling back to the delivery instruction text when it is empty, and the
			// result goes into the sales purpose that ReturnNoteDialog shows and edits.
			Cursor comment = orderDatabase.getPreOrderComment(transactionKey);
			if (comment != null && comment.moveToFirst()) {
				// Return and Damages Comment
				String commentText = comment.getString(comment.getColumnIndex("InvoiceCommentText"));
				if (commentText == null
						|| commentText.length() == 0) {
					commentText = comment.getString(comment.getColumnIndex("DeliveryInstructText"));
				}
				OrderCalculator.setSalesPurpose(commentText);
			}
			if (comment != null)
				comment.close();
		}
		catch (Exception e) {
			ErrorLogger.logError("loadReturnsComments",e, getClass().getSimpleName());
		}
	}

	public final void initialize() {
		try {
			// Read once here; later calls such as loadReturnsDamages and onGoBack use it through
			// the static field.
			isInvoice = getIntent().getBooleanExtra("isInvoice", false);
			resetSubNormsFilter();
			achievementStore = new NormDataSource(ReturnsDamages.this);
			filterRequestCode = 1;
			scanRequestCode = 7;
			// The keypad starts without decimals; onBtnKeyPadLocation turns them on only for the
			// price field.
			setAllowDecimal(false);
			if (AppMode.getAppType() == 4)
					orderDatabase = new OrderCalculator(ReturnsDamages.this);
			else
				transactionHandler = new InvoiceManager(ReturnsDamages.this);

			selectedCategoryName = getString(R.string.Msg_All);
			expandableList = (ExpandableListView) findViewById(R.id.expandableList);
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
			keypadView = keypadLayout;
			// The keypad stays hidden until a group is opened through
			// onKeypadNavigationGroupChanged.
			keypadLayout.setVisibility(View.GONE);
			primaryLabel = (TextView) findViewById(R.id.tvSpnCategory1);
			secondaryLabel = (TextView) findViewById(R.id.tvSpnCategory2);
			summaryLabel = (TextView) findViewById(R.id.tvSpnCategoryRB);
			typeLabel = (TextView) findViewById(R.id.tvType);
			unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
			locationButton = (Button) findViewById(R.id.btnKeyPadLocation);
			availableButton = (Button) findViewById(R.id.btnKeyPadAvailable);
			levelTwoToggleButton = (Button) findViewById(R.id.btnKeyPadAvailable1);
			searchInput = MenuItemUtils.getActionView(headerToolbar.getMenu().findItem(R.id.item_search));

			/*
			 * Validates the item of a group when the group is collapsed and
			 * keeps its display quantity and price.
			 */
			expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(final int groupPosition) {
					try {
						// Marks the collapse so onDataFiltered, reached through
						// onAdvanceFilterSelected or validatePriceChange below, does not collapse
						// the group again.
						isGroupCollapsing = true;
						// When the row fails the check, the dialog's OK reopens the same group
						// through onKeypadNavigationGroupChanged, so the user cannot leave an
						// incomplete row behind.
						String checkMessage = checkMandatory(groupPosition);
						if (checkMessage.length() > 0) {
							new AlertDialog.Builder(ReturnsDamages.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(getString(R.string.Msg_Prompt))
									.setMessage(checkMessage)
									.setNeutralButton(
											getString(R.string.Msg_Ok),
											new DebouncedDialogClickListener() {
										@Override
										public void handleDialogClick(DialogInterface dialog, int which) {
											try {
												ErrorLogger.logInfo("Reason is mandatory - Ok clicked", getClass().getSimpleName(), 3, "NAV");
												((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
														.setEnabled(false);
												focusedGroup = -1;
												onKeypadNavigationGroupChanged(groupPosition);
												if(focusedGroup != groupPosition) {
													expandableList.expandGroup(groupPosition);
													focusedGroup = groupPosition;
												}
											}catch (Exception ex) {
												ErrorLogger.logError("ReasonMandatory onClick", ex, ReturnsDamages.class.getSimpleName());
											}
										}
									}).show();
						} else {
							OrderItem orderDetails = groupedItems.get(groupPosition);
							// On a valid collapse, the display quantity is rebuilt from the stored
							// quantity, the list is refiltered, and the price is checked with
							// isCollapsing true, so a rejected price reopens this group.
							orderDetails.setDisplayQuantity(UomHelper.getDisplayQuantity(ReturnsDamages.this, orderDetails.getItemCode(), orderDetails.getItemQuantity(), true));
							onAdvanceFilterSelected();
							validatePriceChange(orderDetails, groupPosition, true);
						}
						// Both flags are cleared after either branch, so the next row again
						// receives the sticky type.
						isReasonDialogShown = false;
						isGroupCollapsing = false;
					} catch (Exception ex) {
						ErrorLogger.logError("initialize-groupcollapse", ex, getClass().getSimpleName());
					}
				}
			});

			expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener () {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Saved so a cancelled barcode scan can reopen this group; the per-row unit
					// and reason texts start empty.
					expandedGroupIndex = groupPosition;
					uomText="";
					reasonText = "";
				}
			});

			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent,
											View v, int groupPosition, long id) {
					// Tapping the focused group closes it and brings back the footer; returning
					// true stops the list from toggling the group itself.
					if (focusedGroup == groupPosition) {
						focusedGroup = -1;
						// To set focus only on group ui
						keypadLayout.setVisibility(View.GONE);
						footerView.setVisibility(View.VISIBLE);
						expandableList.collapseGroup(groupPosition);
						return true;
					} else {
						// Validates the focused group before another group gets expanded.
						String checkMessage = checkMandatory(focusedGroup);
						if(focusedGroup == -1 || checkMessage.length() <= 0) {

							hideKeyboard();
							int keypadVisibility = keypadLayout.getVisibility();
							// In month mode the keypad is limited to 0–12; every other field has
							// no upper limit.
							if (keypadMode == PricingMetric.PkgMonth) {
								setKeypadRange(0, 12);
							} else {
								setKeypadRange(0, -1);
							}
							// Rebuilds the adapter and moves the keypad to the tapped item before
							// the group is expanded.
							onKeypadNavigationGroupChanged(groupPosition);
							if (focusedGroup != groupPosition) {
								expandableList.expandGroup(groupPosition);
								focusedGroup = groupPosition;
							} else {
								if (keypadVisibility == View.GONE) {
									expandableList.expandGroup(groupPosition);
									focusedGroup = groupPosition;
								} else {
									focusedGroup = -1;
									keypadLayout.setVisibility(View.GONE);
									footerView.setVisibility(View.VISIBLE);
								}
							}
						}
						else
						{
							// The current row is incomplete: the message is shown and the tapped
							// group stays closed.
							new AlertDialog.Builder(ReturnsDamages.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(getString(R.string.Msg_Prompt))
									.setMessage(checkMessage)
									.setNeutralButton(
											getString(R.string.Msg_Ok),
											new DebouncedDialogClickListener() {
												@Override
												public void handleDialogClick(DialogInterface dialog, int which) {
													try {
														ErrorLogger.logInfo("Reason is mandatory - Ok clicked", getClass().getSimpleName(), 3, "NAV");
														((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
																.setEnabled(false);
														dialog.dismiss();

													}catch (Exception ex) {
														ErrorLogger.logError("ReasonMandatory onClick", ex, ReturnsDamages.class.getSimpleName());
													}
												}
											}).show();
						}
						return true;
					}
				}
			});
		} catch (Exception ex) {
			ErrorLogger.logError("initialize",ex, getClass().getSimpleName());
		}
	}

	@Override
	public void prepareToolbarOptionsMenu(Menu menu) {
		try {
			menu.clear();
			menu.add(1, 1, 0, R.string.TitleText_Filter);
			menu.add(1, 2, 1, R.string.scan_barcode);
			menu.add(1, 3, 2, R.string.TitleText_Return_Note);

			menu.add(1, 4, 3, R.string.LblText_Reason);
			menu.add(1, 5, 4, R.string.LblText_Return_VOID_Transaction);

			menu.findItem(1).setIcon(R.drawable.action_filter);
			menu.findItem(2).setIcon(R.drawable.action_barcode);
			menu.findItem(3).setIcon(R.drawable.action_message);
			menu.findItem(4).setIcon(R.drawable.action_reasons);
			menu.findItem(5).setIcon(R.drawable.action_order_void);

			if (AppConfig.reasonMode == 0) {
				menu.findItem(4).setVisible(false);
				menu.findItem(4).setEnabled(false);
			}

			if (orderType != 1) {
				menu.findItem(5).setVisible(false);
				menu.findItem(5).setEnabled(false);
			}
		} catch (Exception e) {
			ErrorLogger.logError("prepareToolbarFooterOptionsMenu", e, getClass().getSimpleName());
		}
	}

    @Override
	public boolean onToolbarItemSelected(MenuItem item) {
        // Cases 1, 2, 3, 4 and 5 are the ids added in prepareToolbarOptionsMenu; any id not
        // handled returns false so the caller can deal with it.
        switch (item.getItemId()) {
            case 1:
                ErrorLogger.logInfo("onOptionsItemSelected Case 0", getClass().getSimpleName(), 2, "NAV");
                openFilterScreen();
                break;
            case 2:
                ErrorLogger.logInfo("onOptionsItemSelected Case 1", getClass().getSimpleName(), 2, "NAV");
                scanBarcode();
                break;
	        case 3:
                // The note and reason dialogs first collapse the focused group, so the collapse
                // listener's checks run before the dialog opens.
                if (focusedGroup != -1)
                    expandableList.collapseGroup(focusedGroup);
		        new ReturnNoteDialog(ReturnsDamages.this).show();
                break;
			case 4:
                if (focusedGroup != -1)
                    expandableList.collapseGroup(focusedGroup);
                new ReturnReasonDialog (ReturnsDamages.this).show();
                break;
			case 5:
			{
				showCancelReturnDialog();
                break;
			}
            case R.id.item_next:
                onDoneClicked();
                break;
			case 301:
				showNextFilter();
				break;
            default:
                return false;
        }
        return true;
    }

	/**
	 * Edits the sales-purpose text held by OrderCalculator. Each change is saved at once, so both
	 * the Done button and the IME back key only need to close the dialog.
	 */
	public class ReturnNoteDialog extends Dialog {

		public ReturnNoteDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle(ReturnsDamages.this.getResources().getString(R.string.TitleText_Return_Note));
			setContentView(R.layout.return_comment_popup);

			try {
				final EditTextBackEvent commentText = (EditTextBackEvent) findViewById(R.id.etCommentText);
				commentText.requestFocus();
				Handler uiHandler = new Handler();
				// Half a second after the dialog is created, a down and up touch pair is
				// dispatched to the comment field at its top-left corner.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						commentText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
						commentText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
					}
				}, 500);

				commentText.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
					@Override
					public void onImeBack(EditTextBackEvent ctrl, String text) {
						ReturnNoteDialog.this.dismiss();
					}
				});

				// The text is set before the watcher is added, so filling the field does not write
				// back through it.
				commentText.setText(OrderCalculator.getSalesPurpose());
				commentText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Each change is passed through sanitizeText before being stored, so the
						// stored purpose may differ from what is on screen.
						String comment = AppUtils.sanitizeText(s.toString());
						OrderCalculator.setSalesPurpose(comment);
					}
				});

				findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							InputMethodManager imm = (InputMethodManager) ReturnsDamages.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
							ReturnNoteDialog.this.dismiss();
						} catch (Exception ex) {
							ErrorLogger.logError("onClick Done: ", ex,OrderSummary.class
									.getSimpleName());
						}

					}
				});
			} catch (Exception ex) {
				ErrorLogger.logError("Dialog onCreate: ", ex, ReturnNoteDialog.class.getSimpleName());
			}

		}
	}

	@Override
	public void onDataFiltered(ArrayList<OrderItem> returnsDamagesList) {
		try {

			if (!isGroupCollapsing) {
				if (focusedGroup != -1 && !keypadUsed && !pendingRefresh) {
					expandableList.collapseGroup(focusedGroup);
					focusedGroup = -1;
					keypadGroupIndex = 0;
					// To set focus only on group ui
					keypadLayout.setVisibility(View.GONE);
					footerView.setVisibility(View.VISIBLE);
				}
			}

            groupAdapter = new ReturnsDamagesAdapter(returnsDamagesList);
			expandableList.setAdapter(groupAdapter);
		} catch (Exception ex) {
			ErrorLogger.logError("setAdapter", ex, getClass().getSimpleName());
		}
	}

	@Override
	public void onGoBack() {
		try {
			ErrorLogger.logInfo("setBackView", getClass().getSimpleName(), 2, "NAV");
			if (checkReturnsDamagesTaken()) {
				new AlertDialog.Builder(ReturnsDamages.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setMessage(getString(R.string.Msg_DoUWantGoBack))
						.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								ErrorLogger.logInfo("Quit - Yes clicked", getClass().getSimpleName(), 3, "NAV");
								((AlertDialog) dialog).getButton(
										DialogInterface.BUTTON_POSITIVE)
										.setEnabled(false);
								if(!isInvoice)
									returnsDamagesList.clear();
								cachedItemsCursor = null;
								previousTransactionCursor = null;
								closeScreen();
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), null)
						.show();
			} else {
				returnsDamagesList.clear();
				cachedItemsCursor = null;
				previousTransactionCursor = null;
				closeScreen();
			}
		} catch (Exception ex) {
			ErrorLogger.logError("setBackView", ex, getClass().getSimpleName());
		}
	}

    @Override
    public void showGoBackDialog() {
        onGoBack();
    }

	public void onBtnKeyPadDown(View view) {
		// Moves the keypad to the next item, stopping at the last group. pendingRefresh tells
		// onKeypadNavigationGroupChanged to shift the saved scroll position down one row and stops
		// onDataFiltered from collapsing. keypadPartA starts at 0 until the default unit is
		// chosen.
		try {
			ErrorLogger.logInfo("onBtnKeyPadDown", getClass().getSimpleName(), 2, "NAV");
			if(keypadGroupIndex < groupAdapter.getGroupCount() - 1)
				keypadGroupIndex++;

			pendingRefresh = true;
			if (focusedGroup != -1) {
				expandableList.collapseGroup(focusedGroup);
				focusedGroup = keypadGroupIndex;
			}
			keypadPartA = 0;
			onKeypadNavigationGroupChanged(keypadGroupIndex);
			expandableList.expandGroup(keypadGroupIndex);
        } catch (Exception ex) {
            ErrorLogger.logError("onBtnKeyPadDown", ex, getClass().getSimpleName());
        }
	}

	@Override
	public void btnKeyPadBackSpace(View view) {
		// Removes the last character from the current field and stores the result, then recomputes
		// the item as setValue does.
		try {
			ErrorLogger.logInfo("btnKeyPadBackSpace", getClass().getSimpleName(), 2, "NAV");
			OrderItem returnDamages = groupedItems.get(keypadGroupIndex);
			TextView txtMrp = (TextView) findViewById(mrpViewId);
			TextView tvDateMonth = (TextView) findViewById(pkgMonthViewId);
			TextView tvDateYear = (TextView) findViewById(pkgYearViewId);
			TextView tvQty = (TextView) findViewById(qtyViewId);
			String[] date = splitDate(returnDamages.getPackedDate());
			String sPkgDateMonth = date[0];
			String sPkgDateYear = date[1];

			double dValue = 0;
			String value = "";
			switch (keypadMode) {
				case Mrp:
					// Drops a trailing ".0" first, then one character, and a trailing "." after
					// that: "12.0" → "1", "12.5" → "12", "5" → "0".
					value = returnDamages.getMrpDetails();
					if (value.endsWith(".0"))
						value = value.substring(0, value.length() - 2);

					value = value.substring(0, value.length() - 1);
					if (value.length() == 0) {
						value = "0";
					} else if (value.endsWith(".")) {
						value = value.replace(".", " ").trim();
					}

					dValue = 	AppUtils.parseDouble(value.replace(",", ""));
					txtMrp.setText(value);
					setKeypadText(value);
					keypadActive = false;
					break;
				case PkgMonth:
					// Backspace on a date part clears the whole part to "0" instead of removing
					// one digit.
					tvDateMonth.setText("0");
					setKeypadText("0");
					break;
				case PkgYear:
					tvDateYear.setText("0");
					setKeypadText("0");
					break;
				case Qty:
					try {
						value = returnDamages.getDisplayQuantity();
						if (value != null) {
							// A multi-unit display such as "2/5" edits only part keypadPartA, then
							// rebuilds the base quantity as the sum of each part times its unit's
							// numerator/denominator. With units 12/1 and 1/1 and part 1 selected,
							// "2/5" becomes "2/0" and the quantity is 2×12 + 0 = 24.
							if (returnDamages.getDisplayQuantity().contains("/")) {
								String[] values = null;
								values = returnDamages.getDisplayQuantity().split("/");
								if (keypadPartA <= values.length - 1) {
									value = values[keypadPartA];
									value = value.substring(0, value.length() - 1);
									if (value.length() == 0) {
										value = "0";
									} else if (value.endsWith(".")) {
										value = value.replace(".", " ").trim();
									}

									values[keypadPartA] = value;
								}

								value = "";
								dValue = 0;
								ArrayList<ItemUnit> units = returnDamages.getUnits();
								for (int qtyIndex = 0; qtyIndex < values.length; qtyIndex++) {
									ItemUnit unit = units.get(qtyIndex);

									dValue += (AppUtils.parseDouble(values[qtyIndex]) * (unit.getNumerator() / unit.getDenominator()));

									if (qtyIndex == 0)
										value = values[qtyIndex];
									else
										value += "/" + values[qtyIndex];
								}
								setKeypadText("0");
							} else {
								// A single value loses its last digit, for example "15" → "1", and
								// the quantity is the parsed result.
								if (value.length() > 0) {
									value = value.substring(0, value.length() - 1);
									if (value.length() == 0) {
										value = "0";
									} else if (value.endsWith(".")) {
										value = value.replace(".", " ").trim();
									}

									dValue = 	AppUtils.parseDouble(value);
								}
								setKeypadText(AppUtils.formatNumber(dValue, 2));
								keypadActive = false;
							}
						}
						// The new quantity goes to the entered quantity, the child text and the
						// display quantity together, so a redraw shows the same text.
						returnDamages.setEnteredQuantity(dValue);
						tvQty.setText(value);
						returnDamages.setDisplayQuantity(value);
					} catch (Exception ex) {
						ErrorLogger.logError("btnKeyPadBackSpace", ex,
								getClass().getSimpleName());
					}
					break;
				default:
					break;
			}

			// For fields other than Qty this keeps the item's current quantity, so
			// updateItemQuantities recomputes the amounts without changing it.
			double dQty = returnDamages.getItemQuantity();
			dateFirstPart = sPkgDateMonth;
			dateSecondPart = sPkgDateYear;

			// Non-price edits keep the stored price text. A price edit stores the new value as the
			// returns or damages price, chosen by the item's type.
			priceText = returnDamages.getMrpDetails();
			if (keypadMode == PricingMetric.Mrp) {
				if (returnDamages.getTransactionType().equals(String.valueOf(2))) {
					returnDamages.setReturnsPrice(dValue);
				} else if (returnDamages.getTransactionType().equals(String.valueOf(3))) {
					returnDamages.setDamagePrice(dValue);
				}
				priceText = value;
			} else if (keypadMode == PricingMetric.PkgMonth) {
				dateFirstPart = "0";
				returnDamages.setPackedDate(dateFirstPart + "/" + sPkgDateYear);
			}
			else if (keypadMode == PricingMetric.PkgYear) {
				dateSecondPart = "0";
				returnDamages.setPackedDate(sPkgDateMonth + "/" + dateSecondPart);
			} else if (keypadMode == PricingMetric.Qty) {
				returnDamages.setItemQuantity(dValue);
				dQty = dValue;
				AppUtils.formatDecimal(dValue, 2);
			}

			// Amounts are recomputed, the item is written back into the filtered list, synced to
			// the shared list by item number, and the rows are redrawn.
			returnDamages = updateItemQuantities(ReturnsDamages.this, dQty,
					returnDamages);
			groupedItems.set(keypadGroupIndex, returnDamages);
			updateReturnsDamagesDetails(returnDamages);
			groupAdapter.notifyDataSetChanged();

		} catch (Exception ex) {
			ErrorLogger.logError("btnKeyPadBackSpace", ex,
					getClass().getSimpleName());
		}
	}

	@Override
	public void setValue(String currentValue) {
		// The date parts use the entered text as it is
		String dateValue = currentValue;
		// "0." is turned into "." so that a quantity part that is still zero becomes "0." below,
		// and a price shows ".0".
		boolean isZeroDot = currentValue.equals("0.");
		try {
			String value = isZeroDot ? "." : currentValue;

			OrderItem returnDamages = groupedItems.get(keypadGroupIndex);

			// Date parts keep the raw text; every other field is parsed to a number and dateValue
			// is set to null.
			boolean hasMaxValue = (keypadMode == PricingMetric.PkgMonth ||
                            keypadMode == PricingMetric.PkgYear);
			double newValue = 0;
			if(!hasMaxValue) {
				newValue = AppUtils.parseDouble(currentValue);
				dateValue = null;
			}

			TextView tvMrp = (TextView) findViewById(mrpViewId);
			TextView tvDateMonth = (TextView) findViewById(pkgMonthViewId);
			TextView tvDateYear = (TextView) findViewById(pkgYearViewId);
			TextView tvQty = (TextView) findViewById(qtyViewId);
			String[] date = splitDate(returnDamages.getPackedDate());
			String sPkgDateMonth = date[0];
			String sPkgDateYear = date[1];
			switch (keypadMode) {
				case Mrp:
					if (value.endsWith("."))
						tvMrp.setText(value + "0");
					else
						tvMrp.setText(value);
					setKeypadText(value);
					keypadActive = false;
					break;
				case PkgMonth: {
					// A month is accepted when the year is set to a year other than the current
					// one. Otherwise a month after the current month keeps the old value: in June,
					// entering 9 in the current year leaves the month unchanged.
					double iMonth = AppUtils.parseDouble(dateValue);

					double iYear = AppUtils.parseDouble(sPkgDateYear);
					if ((iYear > 0) && (iYear != Calendar.getInstance().get(Calendar.YEAR))) {
						tvDateMonth.setText(dateValue);
					} else {
						double iCurrentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
						if (iMonth > iCurrentMonth) {
							tvDateMonth.setText(sPkgDateMonth);
							dateValue = sPkgDateMonth;
						} else {
							tvDateMonth.setText(dateValue);
						}
					}
					setKeypadText(dateValue);
					keypadActive = false;
					break;
				}
				case PkgYear: {
					// A year after the current year is rejected and the old value is kept.
					double iYearP = AppUtils.parseDouble(dateValue);

					if (iYearP > Calendar.getInstance().get(Calendar.YEAR)) {
						tvDateYear.setText(sPkgDateYear);
						dateValue = sPkgDateYear;
					} else {
						tvDateYear.setText(dateValue);
					}
					setKeypadText(dateValue);
					keypadActive = false;
					break;
				}
				case Qty:
					newValue = 0;
					try {
						// In a multi-unit quantity the key edits part keypadPartA. A zero part is
						// replaced (by "0." for a dot), and a part is also replaced while
						// pendingSearch is set by navigation, plus, minus or a unit switch;
						// otherwise the digit is appended. For example, part 1 of "2/3" with "4"
						// becomes "2/34", and pendingSearch is then cleared.
						if (returnDamages.getDisplayQuantity().contains("/")) {
							String[] values = null;
							values = returnDamages.getDisplayQuantity().split("/");
							if (keypadPartA <= values.length - 1) {
								if (AppUtils.parseDouble(values[keypadPartA]) == 0
										&& value.equals("."))
									values[keypadPartA] = "0" + value;
								else if (AppUtils.parseDouble(values[keypadPartA]) == 0)
									values[keypadPartA] = value;
								else if (pendingSearch)
									values[keypadPartA] = value;
								else
									values[keypadPartA] = values[keypadPartA] + value;

								pendingSearch = false;
							}

							value = "";
							ArrayList<ItemUnit> units = returnDamages.getUnits();
							newValue = 0;
							for (int qtyIndex = 0; qtyIndex < values.length; qtyIndex++) {
								ItemUnit unit = units.get(qtyIndex);

								newValue += (AppUtils.parseDouble(values[qtyIndex]) * (unit.getNumerator() / unit.getDenominator()));

								if (qtyIndex == 0)
									value = values[qtyIndex];
								else
									value += "/" + values[qtyIndex];
							}
							setKeypadText("0");
						} else {
							ArrayList<ItemUnit> units = returnDamages.getUnits();
							newValue =	AppUtils.parseDouble(value);
							setKeypadText(AppUtils.formatNumber(newValue, 2));
							// With a single unit whose factor is above 1, the stored quantity is
							// scaled while the display keeps what was typed: "3" with a 6/1 unit
							// stores 18.
							if(units != null && units.size()==1) {
								ItemUnit unit = units.get(0);
								if (unit.getNumerator() / unit.getDenominator() > 1)
									newValue =	AppUtils.parseDouble(value) * unit.getNumerator() / unit.getDenominator();

							}
							keypadActive = false;
						}

						returnDamages.setEnteredQuantity(newValue);
						tvQty.setText(value);
						returnDamages.setDisplayQuantity(value);
					} catch (Exception ex) {
						ErrorLogger.logError("setValue", ex, getClass().getSimpleName());
					}
					break;
				default:
					break;
			}

			double dQty = returnDamages.getItemQuantity();
			dateFirstPart = sPkgDateMonth;
			dateSecondPart = sPkgDateYear;

			priceText = returnDamages.getMrpDetails();
			if (keypadMode == PricingMetric.Mrp) {
				if (returnDamages.getTransactionType().equals(String.valueOf(2))) {
					returnDamages.setReturnsPrice(newValue);
				} else if (returnDamages.getTransactionType().equals(String.valueOf(3))) {
					returnDamages.setDamagePrice(newValue);
				}
				// For price list types 1–4, a typed price marks the item as changed (indicator 1)
				// and records the unit shown on the unit button as the price unit.
				byte priceListType = CustomerInfo.getPriceListType();
				if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
					locationButton.setText(getResources().getString(R.string.AdvList_Price));
					returnDamages.setPriceChangeIndicator(1);
					returnDamages.setPriceUom(unitButton.getText().toString());
				}

				priceText = value;
			} else if (keypadMode == PricingMetric.PkgMonth) {
				dateFirstPart = dateValue;
				returnDamages.setPackedDate(dateFirstPart + "/" + sPkgDateYear);
			}
			else if (keypadMode == PricingMetric.PkgYear) {
				dateSecondPart = dateValue;
				returnDamages.setPackedDate(sPkgDateMonth + "/" + dateSecondPart);
			} else if (keypadMode == PricingMetric.Qty) {
				returnDamages.setItemQuantity(newValue);
				dQty = newValue;
				AppUtils.formatDecimal(newValue, 2);
			}

			returnDamages = updateItemQuantities(ReturnsDamages.this, dQty,
					returnDamages);
			groupedItems.set(keypadGroupIndex, returnDamages);
			updateReturnsDamagesDetails(returnDamages);
			groupAdapter.notifyDataSetChanged();
			// Keeps the edited group in view after the redraw.
			expandableList.setSelection(keypadGroupIndex);

		} catch (Exception ex) {
			ErrorLogger.logError("setValue", ex, getClass().getSimpleName());
		}
	}

	public void onBtnKeyPadLocation(View view){
		// Each press moves the keypad to the next field: Qty → Mrp → PkgMonth → PkgYear → Qty. The
		// range and decimal settings are reset first, and each case then turns on what its field
		// needs.
		try {
			ErrorLogger.logInfo("onBtnKeyPadLocation", getClass().getSimpleName(), 2, "NAV");
			OrderItem returnDamages = groupedItems.get(keypadGroupIndex);
			String sPkgDateMonth = "0";
			String sPkgDateYear = "0";
			String[] date = splitDate(returnDamages.getPackedDate());
			sPkgDateMonth = date[0];
			sPkgDateYear = date[1];

			setKeypadRange(0, -1);
			setAllowDecimal(false);
			switch (keypadMode) {
				case Qty: {
					keypadMode = PricingMetric.Mrp;
					setKeypadText(returnDamages.getMrpDetails());
					focusViewId = mrpViewId;
					locationButton.setText(getString(R.string.LblText_RSP));
					setAllowDecimal(true);
					byte priceListType = CustomerInfo.getPriceListType();
					if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
						locationButton.setText(getResources().getString(R.string.AdvList_Price));
						setMaxLength(10);
					}
					break;
				}
				case Mrp:
					keypadMode = PricingMetric.PkgMonth;
					setKeypadText(sPkgDateMonth);
					focusViewId = pkgMonthViewId;
					locationButton.setText(getString(R.string.LblText_PkgDate_Month));
					setKeypadRange(0, 12);
					// Leaving the price field validates the entered price before the month field
					// opens.
					validatePriceChange(returnDamages, keypadGroupIndex, false);
					break;
				case PkgMonth:
					keypadMode = PricingMetric.PkgYear;
					setKeypadText(sPkgDateYear);
					focusViewId = pkgYearViewId;
					locationButton.setText(getString(R.string.LblText_PkgDate_Yr));
					setMaxLength(5);
					break;
				case PkgYear:
					keypadMode = PricingMetric.Qty;
					setKeypadText(AppUtils.formatNumber(
							returnDamages.getItemQuantity(), 2));
					focusViewId = qtyViewId;
					locationButton.setText(getString(R.string.LblText_Qty));
					setMaxLength(5);
					break;

				default:
					break;
			}

			// For price list types 1–4, the price shown is refreshed for the unit on the unit
			// button.
			byte priceListType = CustomerInfo.getPriceListType();
			if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
				double dMrp = 0;
				if (returnDamages.getTransactionType().equals(String.valueOf(2))) {
					dMrp = returnDamages.getReturnsPrice();
				} else if (returnDamages.getTransactionType().equals(String.valueOf(3))) {
					dMrp = returnDamages.getDamagePrice();
				}
				setUomPrice(returnDamages);
				groupAdapter.notifyDataSetChanged();
			}
		}catch (Exception ex)
		{
			ErrorLogger.logError("onBtnKeyPadLocation",ex, getClass().getSimpleName());
		}
	}

	public void onBtnKeyPadOOS(View view){
	}

	public void onBtnKeyPadAvailable(View view) {
		// Mode 3 flips saleable and non-saleable and derives the type with levelTwoMode (sales
		// return → 2/3, market return → 4/5). The item price is first set to the returns price.
		try {
			ErrorLogger.logInfo("onBtnKeyPadAvailable", getClass().getSimpleName(), 2, "NAV");
			OrderItem returnDamages = groupedItems.get(keypadGroupIndex);

			if (AppSettings.getReturnsMode() == 3) {
				returnDamages.setItemPrice(returnDamages.getReturnsPrice());
				String transactionType;
				if (availableButton.getText().toString().equals(getString(R.string.Lv_Saleable)))
				{
					availableButton.setText(getString(R.string.Lv_Non_Saleable));
					availableMode = 2;
					if(levelTwoMode == 1)
						transactionType = String.valueOf(3);
					else
						transactionType= String.valueOf(5);
				}
				else
				{
					availableButton.setText(getString(R.string.Lv_Saleable));
					availableMode = 1;
					if(levelTwoMode == 1)
						transactionType = String.valueOf(2);
					else
						transactionType= String.valueOf(4);
				}
				returnDamages.setTransactionType(transactionType);
				updateReturnsDamagesDetails(returnDamages);
			}
			else {
				// Other modes rebuild the spinner for the type the button is switching to: when
				// the button does not read Returns, returns reasons (type 8) are loaded, otherwise
				// damages reasons (type 51).
				if (!availableButton.getText().toString().equals(getString(R.string.Lv_Returns))) {
					reasonAdapter.clear();
					reasonAdapter.add("");
					for (int i = 0; i < reasonList.size(); i++) {
						if (reasonList.get(i).getTypeId() == 8) {
							reasonAdapter.add(reasonList.get(i).getDescription());
						}
					}
				} else {
					reasonAdapter.clear();
					reasonAdapter.add("");
					for (int i = 0; i < reasonList.size(); i++) {
						if (reasonList.get(i).getTypeId() == 51) {
							reasonAdapter.add(reasonList.get(i).getDescription());
						}
					}
				}

				Spinner reasonCombo = (Spinner) findViewById(reasonSpinnerId);
				String selectedItem = reasonCombo.getSelectedItem().toString();
				reasonCombo.setAdapter(reasonAdapter);

				// Reselects any entry whose text matches, ignoring case, the text read from the
				// spinner before the adapter was set again.
				for (int i = 0; i < reasonAdapter.getCount(); i++) {
					if (selectedItem.equalsIgnoreCase(reasonAdapter.getItem(i))) {
						reasonCombo.setSelection(i);
					}
				}

				int reasonMode = AppConfig.reasonMode;
				// In reasonMode 1 the type follows the sticky type, so the toggle stops after
				// refreshing the reasons.
				if (reasonMode != 1) {
					// Modes other than 0, 1 and 2 force the sticky type onto rows that have no
					// quantity yet, and show the matching price for price list types 1–4.
					if (reasonMode != 2 && reasonMode != 0 && !lastTransactionType.equals("-1") && returnDamages.getItemQuantity() <= 0) {
						if (lastTransactionType.equals(String.valueOf(2))) {
							availableButton.setText(getString(R.string.Lv_Returns));
							returnDamages.setTransactionType(String.valueOf(2));
							byte priceListType = CustomerInfo.getPriceListType();
							if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
								returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(returnDamages.getReturnsPrice(), CurrencySettings.getDecimalPlaces())));
								priceText = returnDamages.getMrpDetails();
							}
							updateReturnsDamagesDetails(returnDamages);
						} else if (lastTransactionType.equals(String.valueOf(3))) {
							availableButton.setText(getString(R.string.Lv_Damages));
							returnDamages.setTransactionType(String.valueOf(3));
							byte priceListType = CustomerInfo.getPriceListType();
							if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
								returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(returnDamages.getDamagePrice(), CurrencySettings.getDecimalPlaces())));
								priceText = returnDamages.getMrpDetails();
							}
							updateReturnsDamagesDetails(returnDamages);
						}
					}
					else
					{
						// Mode 0 toggles by the button text: Returns switches to damages (typeCode
						// 3), and anything else switches to returns (2). The group label is
						// relabelled through damagesLabelId and the price is validated before the
						// type changes.
						if (AppSettings.getReturnsMode() == 0) {
							if (availableButton.getText().toString().equals(getString(R.string.Lv_Returns))) {
								typeText = getString(R.string.Lv_Damages);
								((TextView) findViewById(damagesLabelId)).setText(getString(R.string.Lv_Damages));
								validatePriceChange(returnDamages, keypadGroupIndex, false);

								typeCode = 3;

								returnDamages.setTransactionType(String.valueOf(3));
								byte priceListType = CustomerInfo.getPriceListType();
								if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
									returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(returnDamages.getDamagePrice(), CurrencySettings.getDecimalPlaces())));
									priceText = returnDamages.getMrpDetails();
								}
							} else {
								typeText = getString(R.string.Lv_Returns);
								typeCode = 2;
								((TextView) findViewById(damagesLabelId)).setText(getString(R.string.Lv_Returns));

								validatePriceChange(returnDamages, keypadGroupIndex, false);

								returnDamages.setTransactionType(String.valueOf(typeCode));
								byte priceListType = CustomerInfo.getPriceListType();
								if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
									returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(returnDamages.getReturnsPrice(), CurrencySettings.getDecimalPlaces())));
									priceText = returnDamages.getMrpDetails();
								}
							}

							updateReturnsDamagesDetails(returnDamages);
							availableButton.setText(typeText);

						} else {
							// Modes 1 and 2 allow only one type, so the fixed typeCode is written
							// back onto the item.
							returnDamages.setTransactionType(String.valueOf(typeCode));
							byte priceListType = CustomerInfo.getPriceListType();
							if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
								returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(typeCode == 3 ? returnDamages.getDamagePrice() : returnDamages.getReturnsPrice(), CurrencySettings.getDecimalPlaces())));
								priceText = returnDamages.getMrpDetails();
							}
							updateReturnsDamagesDetails(returnDamages);
						}

						groupAdapter.notifyDataSetChanged();
						expandableList.setSelection(keypadGroupIndex);
					}
					// From now on getChildView and getGroupView leave the row type alone until the
					// group collapses.
					isReasonDialogShown = true;
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError("onBtnKeyPadAvailable", ex, getClass().getSimpleName());
		}
	}
	public void onBtnKeyPadToggleLevel2(View view) {
		// Flips between sales and market return and derives the type from availableMode:
		// sales+saleable 2, sales+non-saleable 3, market+saleable 4, market+non-saleable 5.
		try {
			OrderItem returnDamages = groupedItems.get(keypadGroupIndex);
			returnDamages.setItemPrice(returnDamages.getReturnsPrice());
			String transactionType;
			if (levelTwoToggleButton.getText().toString().equals(getString(R.string.Lv_Sales_Returns)))
			{
				levelTwoToggleButton.setText(getString(R.string.Lv_Market_Return));
				levelTwoMode = 2;
				if(availableMode == 1)
					transactionType = String.valueOf(4);
				else
					transactionType= String.valueOf(5);
			}
			else
			{
				levelTwoToggleButton.setText(getString(R.string.Lv_Sales_Returns));
				levelTwoMode = 1;
				if(availableMode == 1)
					transactionType = String.valueOf(2);
				else
					transactionType= String.valueOf(3);
			}
			returnDamages.setTransactionType(transactionType);
			updateReturnsDamagesDetails(returnDamages);
		} catch (Exception ex) {
			ErrorLogger.logError("onBtnKeyPadToggleLevel2", ex, getClass().getSimpleName());
		}
	}
	public final void updateReturnsDamagesDetails(OrderItem mainreturnsDamages) {
		// Replaces the first shared-list entry with the same item number; when there is no match
		// the list is unchanged. The footer counts are refreshed either way.
		try {

			for (int i = 0; i < returnsDamagesList.size(); i++) {
				if (returnsDamagesList.get(i).getItemNumber()
						.equals(mainreturnsDamages.getItemNumber())) {
					returnsDamagesList.set(i, mainreturnsDamages);
					break;
				}
			}
			onSummaryUpdated();
		} catch (Exception ex) {
			ErrorLogger.logError("updateMainReturnsDamagesDetails",ex,
					getClass().getSimpleName());
		}
	}

    public OrderItem updateItemQuantities(Context context, double dQty,
                                          OrderItem returnsDamages) {
        try {
            returnsDamages.setItemQuantity(dQty);
			returnsDamages.setMrpDetails(priceText);
            // An empty or null date part is stored as "0", so the packed date always has both
            // parts.
            if (dateFirstPart == null || dateFirstPart.length() == 0)
                dateFirstPart = "0";
            if (dateSecondPart == null || dateSecondPart.length() == 0)
                dateSecondPart = "0";

            returnsDamages.setPackedDate(dateFirstPart + "/" + dateSecondPart);
            returnsDamages.setUomQuantity(dQty);

            // BaseQty
            returnsDamages.setBaseUnitQty(String.valueOf(dQty
                    * (returnsDamages.getNumerator() / returnsDamages
                    .getDenominator()) * 1000 / 1000d));
            double dMrp = 0;
            // Mode 3 always prices with the returns price; in other modes types other than 2 and 3
            // price at 0.
            if (AppSettings.getReturnsMode() == 3 || returnsDamages.getTransactionType().equals(String.valueOf(2))) {
                dMrp = returnsDamages.getReturnsPrice();
            } else if (returnsDamages.getTransactionType().equals(String.valueOf(3))) {
                dMrp = returnsDamages.getDamagePrice();
            }
            double extendedAmount = dMrp + returnsDamages.getItemDeposit();
            returnsDamages.setExtendedAmount(returnsDamages.getUomQuantity()
                    * extendedAmount);
            returnsDamages
                    .setNetAmount((returnsDamages.getUomQuantity() * (extendedAmount
                            - returnsDamages.getItemTotalPromotion() + returnsDamages
                            .getItemExciseTax())));

        } catch (Exception ex) {
            ErrorLogger.logError("updateItemQuantities", ex, context.getClass()
                    .getSimpleName());
        }
        return returnsDamages;
    }

	public final double subtractDoubles(double a, double b) {
		// BigDecimal.valueOf uses each double's shortest decimal string, so 0.3 − 0.1 gives 0.2
		// rather than 0.19999999999999998. Errors return 0.
		BigDecimal left, right, difference;
		try {
			left = BigDecimal.valueOf(a);
			right = BigDecimal.valueOf(b);
			difference = left.subtract(right);
			return difference.doubleValue();
		} catch (Exception ex) {
			ErrorLogger.logError("substractTwoDoubleValues",ex, getClass().getSimpleName());
		}
		return 0;
	}
	@Override
	public void btnKeyPadMinus(View view) {
		try {
			ErrorLogger.logInfo("btnKeyPadMinus", getClass().getSimpleName(), 2, "NAV");
			double dNewQty = 0;
			TextView txtMrp;
			TextView tvDateMonth;
			TextView tvDateYear;
			TextView tvQty;
			OrderItem returnDamages;
			switch (keypadMode) {
				case Qty:
					// The display quantity is reset before reading; a multi-unit quantity
					// decrements only part keypadPartA.
					returnDamages = resetDisplayQty(groupedItems.get(keypadGroupIndex));

					if (returnDamages.getDisplayQuantity().contains("/")) {
						String[] values = null;
						values = returnDamages.getDisplayQuantity().split("/");
						double dValue = 0;
						dValue = AppUtils.parseDouble(values[keypadPartA]);
						dNewQty = dValue - 1;
					}
					else {
						tvQty = (TextView) findViewById(qtyViewId);
						if (tvQty != null) {
							// keypadActive is true only while the quantity text is read and
							// decremented.
							keypadActive = true;
							dNewQty = AppUtils.parseDouble(tvQty.getText().toString());
							dNewQty = subtractDoubles(dNewQty, 1);
						}
					}
					// pendingSearch makes setValue replace the part instead of appending the new
					// value to it.
					pendingSearch = true;
					break;
				case Mrp:
					txtMrp = (TextView) findViewById(mrpViewId);
					if (txtMrp != null) {
						dNewQty = AppUtils.parseDouble(txtMrp.getText().toString());
						dNewQty = subtractDoubles(dNewQty, 1);
					}
					break;
				case PkgMonth:
					tvDateMonth = (TextView) findViewById(pkgMonthViewId);
					if (tvDateMonth != null) {
						// A month of 3 becomes 2, and a month of 1 becomes 0.
						dNewQty = AppUtils.parseDouble(tvDateMonth.getText().toString()) - 1;
						if (dNewQty <= 0) {
							dNewQty = AppUtils.parseDouble(tvDateMonth.getText().toString());
							dNewQty = subtractDoubles(dNewQty, 1);
						}
					}
					break;
				case PkgYear:
					tvDateYear = (TextView) findViewById(pkgYearViewId);
					if (tvDateYear != null) {
						dNewQty = AppUtils.parseDouble(tvDateYear.getText().toString()) - 1;
						if (dNewQty <= 0) {
							dNewQty = AppUtils.parseDouble(tvDateYear.getText().toString());
							dNewQty = subtractDoubles(dNewQty, 1);
						}
					}
					break;
				default:
					break;
			}
			// Negative results are clamped to 0, so minus on 0 leaves the field at 0.
			if (dNewQty < 0)
				dNewQty = 0;
			String value = AppUtils.toPlainString(dNewQty);
			// A trailing ".0" is dropped, so 5.0 reaches setValue as "5" and is not read as a
			// decimal entry.
			if (value.endsWith(".0"))
				value = value.substring(0, value.length() - 2);

			setValue(value);
			keypadActive = false;
		} catch (Exception ex) {
			ErrorLogger.logError("btnKeyPadMinus",ex, getClass().getSimpleName());
		}
	}
	@Override
	public void btnKeyPadPlus(View view) {
		try {
			ErrorLogger.logInfo("btnKeyPadPlus", getClass().getSimpleName(), 2, "NAV");
			double dNewQty = 0;
			TextView txtMrp;
			TextView tvDateMonth;
			TextView tvDateYear;
			TextView tvQty;
			OrderItem returnDamages;
			switch (keypadMode) {
				case Qty:
					returnDamages = resetDisplayQty(groupedItems.get(keypadGroupIndex));

					if (returnDamages.getDisplayQuantity().contains("/")) {
						String[] values = null;
						values = returnDamages.getDisplayQuantity().split("/");
						String qtyValue = values[keypadPartA];
						dNewQty = AppUtils.parseDouble(qtyValue) + 1;
					}
					else {
						tvQty = (TextView) findViewById(qtyViewId);
						if (tvQty != null) {
							keypadActive = true;
							String qtyValue = tvQty.getText().toString();
							dNewQty = AppUtils.parseDouble(qtyValue) + 1;
						}
					}
					pendingSearch = true;
					break;
				case Mrp:
					txtMrp = (TextView) findViewById(mrpViewId);
					if (txtMrp != null) {
						String mrpValue = txtMrp.getText().toString();
						dNewQty = AppUtils.parseDouble(mrpValue) + 1;
					}
					break;
				case PkgMonth:
					tvDateMonth = (TextView) findViewById(pkgMonthViewId);
					tvDateYear = (TextView) findViewById(pkgYearViewId);
					if (tvDateMonth != null && tvDateYear != null) {
						float iMonth = AppUtils.parseFloat(tvDateMonth.getText().toString());
						iMonth += 1;
						float iYear = AppUtils.parseFloat(tvDateYear.getText().toString());

						// The month stays unchanged past 12, and past the current month when the
						// year is 0 or the current year. In March, with no year set, 3 stays 3.
						if ((iMonth > (Calendar.getInstance().get(Calendar.MONTH) + 1) && (iYear == 0 || iYear == Calendar.getInstance().get(Calendar.YEAR)))
								|| (iMonth > 12))
							dNewQty = AppUtils.parseDouble(tvDateMonth.getText().toString());
						else
							dNewQty = iMonth;
					}
					break;
				case PkgYear:
					tvDateYear = (TextView) findViewById(pkgYearViewId);
					if (tvDateYear != null) {

						float iYear = AppUtils.parseFloat(tvDateYear.getText().toString());
						iYear += 1;

						// The year stops at the current year.
						if (iYear > Calendar.getInstance().get(Calendar.YEAR))
							dNewQty = AppUtils.parseDouble(tvDateYear.getText().toString());
						else
							dNewQty = iYear;
					}
					break;
				default:
					break;
			}

			String value = AppUtils.toPlainString(dNewQty);

			if (value.endsWith(".0"))
				value = value.substring(0, value.length() - 2);

			setValue(value);
			keypadActive = false;
		} catch (Exception ex) {
			ErrorLogger.logError("btnKeyPadPlus",ex, getClass().getSimpleName());
		}
	}

    @Override
    public void onKeypadNavigationGroupChanged(int groupIndex) {
        if (searchInput.isFocused()) {
            searchInput.clearFocus();
        }
        selectedNormIndex = expandableList.getFirstVisiblePosition();
        View v = expandableList.getChildAt(0);
        selectedSubIndex = (v == null) ? 0 : v.getTop();

        // A keypad-triggered refresh moves the saved first-visible position up one row, and a
        // pending refresh moves it down one, within the group count.
        if (keypadUsed && selectedNormIndex != 0)
            selectedNormIndex -= 1;
        if (pendingRefresh
                && (selectedNormIndex < groupAdapter.getGroupCount() - 1))
            selectedNormIndex += 1;
        onDataFiltered(groupedItems);
        pendingRefresh = false;
        keypadUsed = false;

        expandableList.setSelectionFromTop(groupIndex, 0);
        keypadGroupIndex = groupIndex;

        if (groupIndex < groupedItems.size()) {
            OrderItem returnDamages = groupedItems.get(groupIndex);

            setKeypadText(AppUtils.formatNumber(
                    returnDamages.getItemQuantity(), 2));
            keypadMode = PricingMetric.Qty;
            setKeypadText(AppUtils.formatNumber(
                    returnDamages.getItemQuantity(), 2));
            focusViewId = qtyViewId;
            locationButton.setText(getString(R.string.LblText_Qty));

            returnDamages = resetDisplayQty(returnDamages);
            // An item with no units keeps the keypad hidden and shows a toast instead.
            if(returnDamages.getUnits().size() == 0){
                keypadLayout.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                Toast.makeText(this, "UOM is disable",
                        Toast.LENGTH_SHORT).show();
            } else {
                keypadLayout.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);
            }

            keypadLayout.bringToFront();

            // The first key after navigation replaces the current part instead of appending to it.
            pendingSearch = true;
            String defaultUom = AppConfig.defaultUom;

            defaultUom = defaultUom.toUpperCase();

            if (returnDamages.getUnits() == null || returnDamages.getUnits().size() == 0) {
                returnDamages.setUnits(UomHelper.getItemUnits(this, returnDamages.getItemCode(), true));
            }
            ArrayList<ItemUnit> units = returnDamages.getUnits();


            boolean assignedSelectedUOM = false;
            for(int unitIndex = 0; unitIndex < units.size(); unitIndex++)
            {
                ItemUnit itemUnit = units.get(unitIndex);
                // The default unit is matched by code or name, ignoring case; its index becomes
                // keypadPartA.
                if (defaultUom.equalsIgnoreCase(itemUnit.getUomCode())
                        || defaultUom.equalsIgnoreCase(itemUnit.getUomName())) {
                    keypadPartA = unitIndex;
                    unitButton.setText(units.get(unitIndex).getUomCode());
                    assignedSelectedUOM =true;
                    break;
                }
            }


            // Without a match the last unit is used, or the plain unit-of-measure text when the
            // item has no units.
            if (!assignedSelectedUOM) {
                if (returnDamages.getUnits() != null && returnDamages.getUnits().size() > 0) {
                    ItemUnit unit = returnDamages.getUnits().get(returnDamages.getUnits().size() -1);
                    unitButton.setText(unit.getUomCode());
                    keypadPartA = returnDamages.getUnits().size() -1;
                } else
                    unitButton.setText(returnDamages.getUnitsOfMeasure());
            }

            setUomPrice(returnDamages);

            String[] dates = splitDate(returnDamages.getPackedDate());
            reasonText = returnDamages.getReasonCode();
            dateFirstPart = dates[0];
            dateSecondPart = dates[1];

            priceText = returnDamages.getMrpDetails();
            returnDamages.setEnteredQuantity(returnDamages.getItemQuantity());
        }
    }

    public void onBtnKeyPadUnit(View view) {
        // Moves the unit button to the next unit, wrapping from the last to the first, and moves
        // keypadPartA with it. Items with fewer than two units are left as they are.
        ErrorLogger.logInfo("onBtnKeyPadUnit", getClass().getSimpleName(), 2, "NAV");
        OrderItem returnDamages = groupedItems.get(keypadGroupIndex);

        if (returnDamages.getUnits() == null || returnDamages.getUnits().size() == 0) {
            returnDamages.setUnits(UomHelper.getItemUnits(ReturnsDamages.this, returnDamages.getItemCode(), true));
        }
        ArrayList<ItemUnit> units = returnDamages.getUnits();

        if (units.size() <= 1) {
            return;
        }

        ItemUnit nextUnit;
        unitConversion = 0;
        double conVal ;

        String defaultUom = unitButton.getText().toString();
        for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
            ItemUnit unit = units.get(unitIndex);
            if (defaultUom.equalsIgnoreCase(unit.getUomCode())) {
                String defUomValue;
                if (unitIndex == units.size() - 1) {
                    defUomValue = units.get(0).getUomCode();
                    keypadPartA = 0;
                    // In conversion mode 1, unitConversion becomes the price factor for the new
                    // unit. Without the secondary price flag this is simply its
                    // numerator/denominator: moving to a 12/1 unit gives 12.
                    if (AppSettings.getConversionMode() == 1) {
                        if(returnDamages.getSecondaryPriceFlag() == 1 && (!unit.getIsBaseUom().equals("1") || !returnDamages.getMrpUom().equalsIgnoreCase(unit.getUomCode())))
                        {
                            if(units.get(0).getIsBaseUom().equals("1") && returnDamages.getMrpUom().equalsIgnoreCase(units.get(0).getUomCode()))
                            {
                                conVal = units.get(0).getDenominator();
                                unit = units.get(0);
                            }
                            else
                            {
                                conVal = unit.getDenominator();
                            }
                            // With the secondary price flag, the factor is the unit's
                            // denominator/numerator, or that of the first unit when it is the base
                            // MRP unit.
                            unitConversion = conVal / unit.getNumerator();
                        }
                        else {
                            conVal = units.get(0).getNumerator();
                            unitConversion = conVal / units.get(0).getDenominator();
                        }
                    }
                } else {
                    nextUnit = units.get(unitIndex + 1);
                    defUomValue = nextUnit.getUomCode();
                    keypadPartA = unitIndex + 1;
                    if (AppSettings.getConversionMode() == 1) {
                        // With the secondary price flag, the factor depends on whether the next
                        // unit is the base MRP unit; otherwise it is the ratio of the two units'
                        // denominator/numerator values, or the next unit's numerator/denominator
                        // when the conversion is inverted.
                        if(returnDamages.getSecondaryPriceFlag() == 1 && (!unit.getIsBaseUom().equals("1") || !returnDamages.getMrpUom().equals(unit.getUomCode())))
                        {
                            if(nextUnit.getIsBaseUom().equals("1") && returnDamages.getMrpUom().equalsIgnoreCase(nextUnit.getUomCode())){
                                unitConversion = nextUnit.getDenominator() / nextUnit.getNumerator();
                            }
                            else if(nextUnit.getIsBaseUom().equals("1") && !returnDamages.getMrpUom().equalsIgnoreCase(nextUnit.getUomCode()) || returnDamages.getMrpUom().equalsIgnoreCase(nextUnit.getUomCode())) {
                                unitConversion = unit.getDenominator() / unit.getNumerator();
                            }
                            else if (!returnDamages.isConversionInverted()) {
                                unitConversion = unit.getDenominator() / unit.getNumerator() / (nextUnit.getDenominator() / nextUnit.getNumerator());
                            } else {
                                unitConversion = nextUnit.getNumerator() / nextUnit.getDenominator();
                            }
                        }
                        else {
                            unitConversion = nextUnit.getNumerator() / nextUnit.getDenominator();
                        }
                    }
                }
                unitButton.setText(defUomValue);
                byte priceListType = CustomerInfo.getPriceListType();
                if (priceListType == 1 || priceListType == 2 || priceListType == 3 || priceListType == 4) {
                    double dMrp = 0;

                    if (AppSettings.getConversionMode() == 1) {
                        if (returnDamages.getTransactionType().equals(String.valueOf(2))) {
                            dMrp = returnDamages.getReturnsPrice();
                        } else if (returnDamages.getTransactionType().equals(String.valueOf(3))) {
                            dMrp = returnDamages.getDamagePrice();
                        }
                        // For price list types 1–4 in conversion mode 1, the shown price is the
                        // type's price times the factor: 2.50 with a factor of 12 shows 30.00. The
                        // alternate price and amount are scaled the same way.
                        String altExtendPrice = AppUtils.formatPrice(returnDamages.getAlternatePrice() * unitConversion);
                        returnDamages.setConvertedPrice(dMrp * unitConversion);
                        returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(returnDamages.getConvertedPrice(), CurrencySettings.getDecimalPlaces())));
                        priceText = returnDamages.getMrpDetails();
                        returnDamages.setAlternatePriceText(altExtendPrice);
                        returnDamages.setAlternateAmount(returnDamages.getAlternateAmount() * unitConversion);
                    } else {
                        if (returnDamages.getTransactionType().equals(String.valueOf(2))) {
                            dMrp = returnDamages.getReturnsPrice();
                        } else if (returnDamages.getTransactionType().equals(String.valueOf(3))) {
                            dMrp = returnDamages.getDamagePrice();
                        }
                        returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(dMrp, CurrencySettings.getDecimalPlaces())));
                    }
                    groupAdapter.notifyDataSetChanged();
                }

                if ("".equals(keypadText))
                    keypadText = "0";

                // The keypad restarts at "0" with pendingSearch set, so the next digit starts the
                // new unit's part.
                setKeypadText("0");
                pendingSearch = true;
            }
        }

        // The price is validated after every press, even when the unit did not change.
        validatePriceChange(returnDamages, keypadGroupIndex, false);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtils.refreshScreenSettings(ReturnsDamages.this);
		if (requestCode == filterRequestCode && resultCode == RESULT_OK) {
			expandableList.collapseGroup(keypadGroupIndex);

			ArrayList<FilterHierarchy.FilterResponse> response = data.getParcelableArrayListExtra(FilterHierarchy.EXTRA_FILTERS);
			resetSubNormsFilter();
			for (FilterHierarchy.FilterResponse item : response) {
				switch (item.getFilterType()){
					case 0:
						primaryCode = item.getValue();
						for (DbCategoryBase filter : primaryFilters) {
							if (filter.getCode().equals(primaryCode)) {
								primaryLabel.setText(filter.getDescription());
								break;
							}
						}
						if(filterActive)
							onAdvanceFilterSelected();
						filterActive = true;
						break;
					case 1:
						secondaryCode = item.getValue();
						for (DbCategoryBase filter : secondaryFilters) {
							if (filter.getCode().equals(secondaryCode)) {
								secondaryLabel.setText(filter.getDescription());
								break;
							}
						}
						if(busy)
							onAdvanceFilterSelected();
						busy = true;
						break;
					case 2:
						selectedCategoryId = Integer.valueOf(item.getValue());
						for(DbCategoryBase category : hierarchyList){
							if(category.getId() == Integer.valueOf(item.getValue())){
								selectedCategoryName = category.getDescription();
								selectedCategoryCode = category.getCode();
								selectedCategoryDescription = category.getCategoryCode();
								break;
							}
						}
						summaryLabel.setText(selectedCategoryName);
						onAdvanceFilterSelected();
						break;
					case 3:
						if(!item.getValue().equals("0")) {
							selectedSubCategoryId = Integer.valueOf(item.getValue());
                            DbCategoryBase category = achievementStore.getSubCategoryData(item.getValue());
                            selectedSubCategoryName = category.getDescription();
							summaryLabel.setText(selectedSubCategoryName);
							onAdvanceFilterSelected();
						}
						break;
					default:
						break;
				}
			}
		} else if (requestCode == scanRequestCode) {
			if (resultCode == RESULT_OK) {
				String scanContent = data.getStringExtra("SCAN_RESULT");
				filterByScan(scanContent, true);

			} else if (resultCode == RESULT_CANCELED) {
				if(expandedGroupIndex != -1) {
					expandableList.expandGroup(expandedGroupIndex);
					keypadLayout.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.GONE);
				}
				Toast.makeText(this, getString(R.string.Msg_SacnnedFailed),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 2) {
			OrderItem returnDamages = null;
			for (int i = 0; i < returnsDamagesList.size(); i++) {
				returnDamages = returnsDamagesList.get(i);
				if (returnDamages.getItemQuantity() > 0) {
					returnDamages = updateItemQuantities(this,
							returnDamages.getItemQuantity(), returnDamages);
					returnsDamagesList.set(i, returnDamages);
				}
			}

			if (resultCode == RESULT_OK) {
				keypadLayout.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);

				// For an invoice, accepting the summary finishes here without saving. Otherwise
				// the screen saves only when a line counts as taken, and the message reports
				// whether the save succeeded.
				if(isInvoice){
					resetSubNormsFilter();
					finish();
				} else {
					String message = "";
					if (checkReturnsDamagesTaken() && saveReturnsDamages())
						message = getString(R.string.Msg_ReturnsTakenSuccess);
					else
						message = getString(R.string.Msg_ReturnsNotTaken);
					groupAdapter.notifyDataSetChanged();		// the save empties the list

					final String shownMessage = message;
					new AlertDialog.Builder(ReturnsDamages.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.Msg_Prompt))
							.setCancelable(false)
							.setMessage(message)
							.setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
								@Override
								public void handleDialogClick(DialogInterface dialog, int which) {
									// Runs when OK is tapped, after the lines below have already
									// set both cursors to null; closeScreen then resets the
									// filters and finishes.
									if (shownMessage.equals(getString(R.string.Msg_ReturnsTakenSuccess)))
										cachedItemsCursor = null;
									previousTransactionCursor = null;
									closeScreen();
								}
							})
							.show();
				}
				cachedItemsCursor = null;
				previousTransactionCursor = null;
			}
		}


		// Request 3 is the promotion list. OK goes to promotion review (request 4) when the review
		// mode is non-zero, otherwise to the summary.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			if (CustomerInfo.getPromotionReviewMode() != 0) {
				Intent promotionIntent = new Intent(ReturnsDamages.this,
						PromotionReview.class);
				promotionIntent.putExtra("TransactionType",
						AppFlags.enabled);
				startActivityForResult(promotionIntent, 4);
				return;
			} else
				startReturnSummary();
		}
        else if (requestCode == 3 && resultCode == RESULT_CANCELED) {
            OrderItem returnDamages = null;
            for (int i = 0; i < returnsDamagesList.size(); i++) {
                returnDamages = returnsDamagesList.get(i);
                if (returnDamages.getItemQuantity() > 0) {
                    returnDamages = updateItemQuantities(this,
                            returnDamages.getItemQuantity(), returnDamages);
                    returnsDamagesList.set(i, returnDamages);
                }
            }
            footerView.getMenu().findItem(R.id.item_next).setEnabled(true);
        } else if ((requestCode == 3 && resultCode == RESULT_FIRST_USER) ||
				(requestCode == 4 && resultCode == RESULT_OK)) {
			startReturnSummary();
		} else if (requestCode == 4 && resultCode == RESULT_CANCELED) {
            footerView.getMenu().findItem(R.id.item_next).setEnabled(true);
        }
    }

	public void onDoneClicked() {
		// Continues only when at least one line has both a quantity and a reason. Promotion mode 1
		// opens the promotion list first; any other mode goes straight to the summary.
		try {
			if (checkReturnsDamagesTaken()) {
				if(RouteInfo.getPromotionMode() == 1)
					openPromotionList();
				else
					startReturnSummary();
			} else {
				new AlertDialog.Builder(ReturnsDamages.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setCancelable(false)
						.setMessage(getString(R.string.Msg_ReturnsNotTaken))
						.setNeutralButton(
								getString(R.string.Msg_Ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).show();
			}
		} catch (Exception e) {
			ErrorLogger.logError("btnDone", e, getClass().getSimpleName());
		}
	}

	public final void openPromotionList() {
		ErrorLogger.logTrace("applyPromotion - CustPromotionList",
				getClass().getSimpleName(),4);
		Intent promotionQuantityEntry = new Intent(ReturnsDamages.this, CustPromotionList.class);
		// The transaction type extra is AppFlags.enabled for app type 4 and 2 otherwise. In
		// reasonMode 1 the item type comes from the sticky type, otherwise from typeCode.
		promotionQuantityEntry.putExtra("TransactionType",
				AppMode.getAppType() == 4 ? AppFlags.enabled : 2);
		if(AppConfig.reasonMode == 1)
			promotionQuantityEntry.putExtra("ItemTransactionType", Byte.valueOf(lastTransactionType));
		else
			promotionQuantityEntry.putExtra("ItemTransactionType", typeCode);
		startActivityForResult(promotionQuantityEntry, 3);
	}

	public final void startReturnSummary()
    {
        try {
            ErrorLogger.logDebug("startReturnSummary", getClass().getSimpleName());

            // Header properties are set on the helper for the app type before the summary screen
            // opens, as request 2.
            if (AppMode.getAppType() == 4)
                orderDatabase.setHeaderProperties();
            else
                transactionHandler.setHeaderProperties();
            Intent returnSummary = new Intent(ReturnsDamages.this,
                    ReturnSummary.class);
            startActivityForResult(returnSummary, 2);
        } catch (Exception ex) {
            ErrorLogger.logError("startReturnSummary", ex, getClass()
                    .getSimpleName());
        }
    }

	/**
	 * Every write runs inside one database transaction, and setTransactionSuccessful is reached
	 * only when all earlier steps succeed. App type 4 updates the stored transaction or saves a
	 * new header, lines and exchanges and advances the order sequence; other types save a new
	 * invoice only when there is no stored key. Any exception returns false.
	 */
	public final boolean saveReturnsDamages() {
		boolean returnsTaken = true;
		XnappPreSalesMain myApp = (XnappPreSalesMain) getApplicationContext();
		try {
			myApp.dbHelper.beginTransaction();
			if (AppMode.getAppType() == 4) {
				if (previousTransactionKey != -1)
					orderDatabase.updatePreviousTransaction(previousTransactionKey, returnsDamagesList);
				else {
					orderDatabase.saveOrderHeader();
					orderDatabase.saveOrderLines(orderDatabase.getLastTransactionKey(), returnsDamagesList);
					orderDatabase.insertReturnExchanges(orderDatabase.getLastTransactionKey(), returnsDamagesList);
					SequenceCounter.setOrderSequence(SequenceCounter.getOrderSequence() + 1);
					SequenceCounter.save(ReturnsDamages.this, "OrderPrefix");
				}

				// Quota mode 1 shows a progress dialog and updates promotion quotas on a separate
				// thread, which reports back through messageHandler.
				if (AppSettings.getQuotaMode() == 1) {
					progressDialog = ProgressDialog.show(ReturnsDamages.this, "",
							getString(R.string.LblText_Location_QuotaLoading));
					Thread uploadThread = new Thread(new Runnable() {
						@Override
						public void run() {
							Message message = CategoryQueries.updatePromotionQuota(ReturnsDamages.this, CustomerInfo.getCustomerCode());
							messageHandler.sendMessage(message);
						}
					});
					uploadThread.start();
				}
			} else {
				if (previousTransactionKey == -1) {
					transactionHandler.saveInvoiceHeader(2);

					transactionHandler.saveCstTrnDetailsForReturn(returnsDamagesList);
					transactionHandler.saveReturnExchange(returnsDamagesList);
					// the van's stock takes the returned and damaged lines
					new InvoiceInventoryUpdater(ReturnsDamages.this).updateInventoryOnInvoice(returnsDamagesList, true);

					SequenceCounter.setInvoiceSequence(SequenceCounter.getInvoiceSequence() + 1);
					SequenceCounter.save(ReturnsDamages.this, "InvoicePrefix");
					new GrnNavigator(ReturnsDamages.this).open();
				}
			}

			String tempSaveMsg = "";
			// A report text is built for both app types and written to the log file only when file
			// logging is set to 1.
			if(AppMode.getAppType() == 4)
				tempSaveMsg = orderDatabase.createOrderReport(ReturnsDamages.this, previousTransactionKey, returnsDamagesList);
			else
				tempSaveMsg = transactionHandler.createInvoiceReport(2, returnsDamagesList);

			if (AppConfig.fileLogEnabled == 1)
				AppUtils.writeLogFile(AppConfig.logFilePath, 4, tempSaveMsg, null);

			myApp.dbHelper.setTransactionSuccessful();
			TransactionBase.updateAchievements(ReturnsDamages.this, returnsDamagesList, previousTransactionKey);
		} catch (Exception ex) {
			returnsTaken = false;
			ErrorLogger.logError("saveReturnsDamages", ex, getClass().getSimpleName());
		} finally {
			// The helper's state is reset and the transaction is ended whether or not the save
			// succeeded.
			if (AppMode.getAppType() == 4) {
				OrderCalculator.resetState();
			} else {
				InvoiceManager.reset();
			}
			myApp.dbHelper.endTransaction();
		}
		return returnsTaken;
	}

	/**
	 * Only reasonMode 0 checks anything. A positive quantity with a reason, or no quantity and no
	 * reason, passes; a quantity without a reason asks for a reason; a reason with zero quantity
	 * asks for a quantity. Negative quantities, other modes, -1 and errors all return "".
	 */
	public final String checkMandatory(int groupPosition){
		if (groupPosition == -1)
			return "";
		try {
			OrderItem reasonCheck = groupedItems.get(groupPosition);

			if (AppConfig.reasonMode == 0) {
				if (!reasonCheck.getReasonCode().equals("-1") && reasonCheck.getItemQuantity() > 0 ||
						reasonCheck.getReasonCode().equals("-1") && reasonCheck.getItemQuantity() == 0)
					return "";
				else if (reasonCheck.getItemQuantity() > 0 && reasonCheck.getReasonCode().equals("-1") )
					return getString(R.string.Msg_ReasonMandatory);
				else if (!reasonCheck.getReasonCode().equals("-1") && reasonCheck.getItemQuantity() == 0)
					return getString(R.string.Msg_QtyMandatory);
			}
        } catch (Exception e) {
            ErrorLogger.logError("checkMandatory", e, getClass().getSimpleName());
        }
		return "";
	}

	/***
	 * Applies the filters along with the search options.
	 */
	@Override
	public void onAdvanceFilterSelected() {
		// Filters always start from the full shared list, not from the current filtered one.
		applyFilters(returnsDamagesList);
	}

	public final void closeScreen() {
		resetSubNormsFilter();
		finish();
	}

	public final void showCancelReturnDialog() {
		// Confirming voids the stored transaction and closes the screen; No only closes the
		// dialog.
		new AlertDialog.Builder(ReturnsDamages.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_DelPrevVisit))
				.setMessage(getString(R.string.Msg_CancelReturntMSG))
				.setPositiveButton(getString(R.string.Msg_Yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								voidTransaction();

							}
						})
				.setNegativeButton(getString(R.string.Msg_No),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}).show();
	}

	public final void voidTransaction() {
		try {
			// Needs collectionDb, which loadPreviousTransaction creates only for OrderType 1, the
			// same case in which the void menu item is shown.
			collectionDb.cancelTransaction(previousTransactionKey);
			Toast.makeText(this, getString(R.string.Msg_Cancel_Return_Success), Toast.LENGTH_SHORT).show();
			resetSubNormsFilter();
			finish();
		} catch (Exception ex) {
			ErrorLogger.logError("voidTransaction", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Builds reasonList from two queries. The adapter gets a blank entry plus the returns
	 * descriptions only; damages reasons go into reasonList alone. Returns must come first for the
	 * index math in getChildView.
	 */
	public final void loadReasonList() {
		Cursor damageResponseCursor = null;
		DbCategoryBase category;

		try{
			reasonList = new ArrayList<DbCategoryBase>();
			reasonAdapter = new ArrayAdapter<String>(ReturnsDamages.this, android.R.layout.simple_spinner_item);
			reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			reasonAdapter.add("");

			// returns
			damageResponseCursor = CategoryQueries.getReasonCursor(this, 8);
			if (damageResponseCursor != null) {
				if (damageResponseCursor.moveToFirst()) {
					do {
						category = new DbCategoryBase();
						category.setCode(damageResponseCursor
								.getString(damageResponseCursor
										.getColumnIndex("ListIDCode")));
						category.setDescription(damageResponseCursor
								.getString(damageResponseCursor
										.getColumnIndex("Description")));
						category.setTypeId(damageResponseCursor.getInt(damageResponseCursor
								.getColumnIndex("ListTypeCode")));
						reasonList.add(category);
						reasonAdapter.add(category.getDescription());
					} while (damageResponseCursor.moveToNext());
				}
				damageResponseCursor.close();
			}

			//damages
			damageResponseCursor = CategoryQueries.getReasonCursor(this, 51);
			if (damageResponseCursor != null) {
				if (damageResponseCursor.moveToFirst()) {
					do {
						category = new DbCategoryBase();
						category.setCode(damageResponseCursor
								.getString(damageResponseCursor
										.getColumnIndex("ListIDCode")));
						category.setDescription(damageResponseCursor
								.getString(damageResponseCursor
										.getColumnIndex("Description")));
						category.setTypeId(damageResponseCursor.getInt(damageResponseCursor
								.getColumnIndex("ListTypeCode")));
						reasonList.add(category);
					} while (damageResponseCursor.moveToNext());
				}
				damageResponseCursor.close();
			}

		} catch (Exception ex) {
			ErrorLogger.logError("loadReasonList", ex, getClass().getSimpleName());
		}
	}

    /**
     * Loads the items to be displayed in the returns and damages transaction.
     *
     * @param context
     *            Instance of currently executing activity.
     */
	@SuppressLint("Range")
    public static void loadReturnsDamages(Context context) {
		OrderItem returnDamages;
		try {
			if(!isInvoice)
				returnsDamagesList.clear();

			// ItemDescriptionA is the main description unless the language is empty or English, in
			// which case the two columns swap.
			String itemDescFieldName = "ItemDescriptionA";
			String altItemDescFieldName = "ItemDescription";

			if (AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
				itemDescFieldName = "ItemDescription";
				altItemDescFieldName = "ItemDescriptionA";
			}


			OrderCalculator database = new OrderCalculator(context);

			Cursor returnsDamagesCursor = database.getReturnDamagesDetails();
			if (returnsDamagesCursor != null) {
				if (returnsDamagesCursor.moveToFirst()) {
					do {
						boolean isAddingReturnsDamages = (returnsDamagesCursor
								.getInt(returnsDamagesCursor.getColumnIndex("IsBUOM")) == 1);
						if (isAddingReturnsDamages) {

							returnDamages = new OrderData().new OrderItem();

							String transactionType = "-1";
							if (AppSettings.getReturnsMode() == 1) // for returns
								transactionType = String.valueOf(2);
							else if (AppSettings.getReturnsMode() == 2) // for damages
								transactionType = String.valueOf(3);
							else
								transactionType = returnsDamagesCursor.getString(returnsDamagesCursor.getColumnIndex("TransactionType"));

							returnDamages.setTransactionType(transactionType);
							returnDamages.setItemNumber(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex("ItemNumber")));
							returnDamages.setItemCode(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("ItemCode")));
							returnDamages.setEanNumber(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex("EANNumber")));
							returnDamages.setItemDescription(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex(itemDescFieldName)));
							returnDamages.setAltItemDescription(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex(altItemDescFieldName)));
							// Category columns are named by level number, such as "CategoryCode"
							// plus the primary level; failures while reading them are ignored and
							// the item is still added.
							try {
								returnDamages.setCategoryCode1(returnsDamagesCursor
										.getString(returnsDamagesCursor
												.getColumnIndex("CategoryCode"
														+ AppSettings.getPrimaryCategoryLevel())));
								returnDamages.setCategoryCode2(returnsDamagesCursor
										.getString(returnsDamagesCursor
												.getColumnIndex("CategoryCode"
														+ AppSettings.getSecondaryCategoryLevel())));
								returnDamages.setHierarchyCode(returnsDamagesCursor
										.getString(returnsDamagesCursor
												.getColumnIndex("HierarchyCode")));
							} catch (Exception e) {
							}
							returnDamages.setIsBuom(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex("IsBUOM")));
							returnDamages.setUnitsOfMeasure(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex("UnitsOfMeasure")));
							returnDamages.setNumerator(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("Numerator")));
							returnDamages.setDenominator(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("Denominator")));

							// Tax -- Excise
							returnDamages.setTaxId(returnsDamagesCursor
									.getInt(returnsDamagesCursor
											.getColumnIndex("TaxID")));


							returnDamages.setUnitCost(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("UnitCost")));
							returnDamages.setItemQuantity(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("ItemQuantity")));
							returnDamages.setSuggestedOrder(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("SuggestedOrder")));
							returnDamages.setAlternativeQty(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("AlternativeQty")));

							// A customer markup raises each price by that percentage: 10 with a
							// markup of 5 becomes 10 + 10×0.05 = 10.5.
							if (CustomerInfo.getPriceMarkup() != 0) {
								double xnapp = CustomerInfo
										.getPriceMarkup();
								returnDamages
										.setItemPrice(returnsDamagesCursor
												.getDouble(returnsDamagesCursor
														.getColumnIndex("ItemPrice"))
												+ (returnsDamagesCursor
												.getDouble(returnsDamagesCursor
														.getColumnIndex("ItemPrice")) * (xnapp / 100)));
								returnDamages
										.setReturnsPrice(returnsDamagesCursor
												.getDouble(returnsDamagesCursor
														.getColumnIndex("ItemReturnsPrice"))
												+ (returnsDamagesCursor
												.getDouble(returnsDamagesCursor
														.getColumnIndex("ItemReturnsPrice")) * (xnapp / 100)));
								returnDamages
										.setDamagePrice(returnsDamagesCursor
												.getDouble(returnsDamagesCursor
														.getColumnIndex("ItemDamagePrice"))
												+ (returnsDamagesCursor
												.getDouble(returnsDamagesCursor
														.getColumnIndex("ItemDamagePrice")) * (xnapp / 100)));
							} else {
								returnDamages.setItemPrice(returnsDamagesCursor
										.getDouble(returnsDamagesCursor
												.getColumnIndex("ItemPrice")));
								returnDamages.setReturnsPrice(returnsDamagesCursor
										.getDouble(returnsDamagesCursor
												.getColumnIndex("ItemReturnsPrice")));
								returnDamages.setDamagePrice(returnsDamagesCursor
										.getDouble(returnsDamagesCursor
												.getColumnIndex("ItemDamagePrice")));
							}


							returnDamages.setItemDeposit(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("ItemDeposit")));
							returnDamages.setUseAlternativeUom(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex("UseAlternativeUOM")));

							returnDamages.setChangeLimit(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("ChangeLimit")));
							returnDamages.setOriginalPrice(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("OriginalPrice")));
							returnDamages.setOriginalReturnsPrice(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("OriginalReturnsPrice")));
							returnDamages.setOriginalDamagePrice(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("OriginalDamagePrice")));

							returnDamages.setPriceLevel1(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("PriceLevel1")));
							returnDamages.setPriceLevel2(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("PriceLevel2")));
							returnDamages.setPriceLevel3(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("PriceLevel3")));
							returnDamages.setPriceLevel4(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("PriceLevel4")));
							returnDamages.setPriceLevel5(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("PriceLevel5")));

							returnDamages.setItemWeight(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex("ItemWeight")));
							returnDamages.setUseFixedConversion(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex("UseFixedConversion")));

							// Tax
							returnDamages.setItemExciseTax(returnsDamagesCursor.getDouble(returnsDamagesCursor
									.getColumnIndex("ItemExciseTax")));
							returnDamages.setItemTotalPromotion(returnsDamagesCursor.getDouble(returnsDamagesCursor
									.getColumnIndex("ItemTotalPromotion")));
							returnDamages.setPriceChangeIndicator(returnsDamagesCursor.getInt(returnsDamagesCursor
									.getColumnIndex("PriceChgIndicator")));

							returnDamages.setInventory(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("Inventory")));
							returnDamages.setOrderPoint(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("OrderPoint")));
							returnDamages.setIsFreeGood(returnsDamagesCursor.getInt(returnsDamagesCursor
									.getColumnIndex("IsFreeGood")));

							returnDamages.setBuildToQty(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex("BuildToQtyDay"
											+ RouteSession.getRouteDay())));
							// BaseQty
							returnDamages.setUomQuantity(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("ldtcQtywrtUOM")));
							returnDamages.setBaseUnitQty(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("BaseUnitQty")));

							returnDamages.setExtendedAmount(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("ExtendedAmount")));
							returnDamages.setNetAmount(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("NetAmount")));
							returnDamages.setIsChanged(returnsDamagesCursor
									.getString(returnsDamagesCursor
											.getColumnIndex("IsChanged")));
							returnDamages.setIsPromoEnabled(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("IsPromoEnabled")));

							// For Display
							returnDamages.setMrpDetails(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("MRPDetails")));
							int priceListEffectiveOn = CustomerInfo
									.getPriceListType();
							// For price list types 1–4 the displayed price is replaced by the
							// type's price, rounded to the currency's decimal places.
							if (priceListEffectiveOn == 1
									|| priceListEffectiveOn == 2
									|| priceListEffectiveOn == 3
									|| priceListEffectiveOn == 4) {
								double dMrp = 0;
								if(returnDamages.getTransactionType().equals(String.valueOf(2)))
									dMrp = returnDamages.getReturnsPrice();
								else if(returnDamages.getTransactionType().equals(String.valueOf(3)))
									dMrp = returnDamages.getDamagePrice();
								returnDamages
										.setMrpDetails(AppUtils.formatPrice(
												AppUtils.round(dMrp, CurrencySettings.getDecimalPlaces())));
							}
							returnDamages.setPackedDate(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("PackedDate")));

							//Reason
							returnDamages.setReasonCode(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("ReasonCode")));
							//Reason
							returnDamages.setReasonDescription(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("Description")));
							returnDamages.setReasonIndex(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("ReasonIndex")));
							returnDamages.setSequenceNumber(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("SequenceNumber")));
							returnDamages.setShortDescription(returnsDamagesCursor.getString(returnsDamagesCursor
									.getColumnIndex("ShortDescription")));

							returnDamages.setTaxId1(returnsDamagesCursor
									.getInt(returnsDamagesCursor
											.getColumnIndex("TaxID1")));

							returnDamages.setMrp(returnsDamagesCursor
									.getDouble(returnsDamagesCursor
											.getColumnIndex("MRP")));

							// A missing alternate description becomes "", and an empty main
							// description falls back to it.
							if (returnDamages.getAltItemDescription() == null)
								returnDamages.setAltItemDescription("");

							if (returnDamages.getItemDescription() == null || returnDamages.getItemDescription().length() == 0)
								returnDamages.setItemDescription(returnDamages.getAltItemDescription());

							// Every item starts with display quantity "0" and colour code "0,0,0",
							// whatever the stored quantity.
							returnDamages.setDisplayQuantity("0");

							returnDamages.setColorCode("0,0,0");
							returnDamages.setDiscountValue("0");

							if (AppSettings.getItemListMode() == 0)
								returnsDamagesList.add(returnDamages);
							else if (AppSettings.getItemListMode() == 1) {
								if (returnDamages.getInventoryQuantity() > 0) {
									returnsDamagesList.add(returnDamages);
								}
							}
						}
					} while (returnsDamagesCursor.moveToNext());
				}
				returnsDamagesCursor.close();
			}
		} catch (Exception ex) {
			ErrorLogger.logError("loadReturnsAndDamages", ex,
					context.getClass().getSimpleName());
		}
	}

	/**
	 * Replaces the shared hierarchyList with the RETURN categories and appends a returns/damages
	 * entry with the next free id. With no categories it builds "ALL" (id 2) and the
	 * returns/damages entry (id 1). In both cases the returns/damages entry is last.
	 */
	public void loadCategories() {
		try{
			if (TransactionBase.hierarchyList != null)
				TransactionBase.hierarchyList.clear();

            TransactionBase.hierarchyList = achievementStore.getNormsCategoryByModule("RETURN");
            achievementStore.close();

			DbCategoryBase category = new DbCategoryBase();
			DbCategoryBase category2;

			if (TransactionBase.hierarchyList != null && TransactionBase.hierarchyList.size() != 0){
				category2 = new DbCategoryBase();
				category2.setId(getMaxId(hierarchyList) + 1);
				category2.setCode(getString(R.string.TitleText_Ret_Dam));
				category2.setDescription(getString(R.string.TitleText_Ret_Dam));

                hierarchyList.add(category2);
			}
			else {
                category.setId(2);
                category.setCode("ALL");
                category.setDescription(getString(R.string.Msg_All));

                hierarchyList.add(category);

                category2 = new DbCategoryBase();
				category2.setId(1);
				category2.setCode(getString(R.string.TitleText_Ret_Dam));
				category2.setDescription(getString(R.string.TitleText_Ret_Dam));
                hierarchyList.add(category2);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			for (DbCategoryBase item : hierarchyList) {
				adapter.add(item.getCode());
			}
			loadAdvanceSpinner();
		}catch (Exception ex){
			ErrorLogger.logError("loadNormsCategory", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Takes PrevTransactionKey from the intent and walks the cached cursor. For each row of that
	 * transaction, the first listed item with the same number, a type other than "1" and base unit
	 * "1" takes the row's quantity, type, reason, display text, cost and packed date.
	 */
	public final void loadPreviousTransaction() {
		collectionDb = new CollectionDbHelper(this);
		previousTransactionKey = getIntent().getIntExtra("PrevTransactionKey", -1);
		Cursor cursor = previousTransactionCursor;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				if (previousTransactionCursor.getInt(previousTransactionCursor.getColumnIndex("TransactionKey")) == previousTransactionKey) {
					String itemNumber = previousTransactionCursor.getString(previousTransactionCursor.getColumnIndex("ItemNumber"));
					for (int i = 0; i < returnsDamagesList.size(); i++) {
						OrderItem returnDamages = returnsDamagesList.get(i);
						if (returnDamages.getItemNumber().equals(itemNumber)
								&& !returnDamages.getTransactionType().equalsIgnoreCase(String.valueOf(1))
								&& returnDamages.getIsBuom().equals("1")) {
							returnDamages.setItemQuantity(Double.valueOf(previousTransactionCursor.getString(previousTransactionCursor.getColumnIndex("ItemQuantity"))));
							returnDamages.setTransactionType(previousTransactionCursor.getString(previousTransactionCursor.getColumnIndex("TransactionType")));
							returnDamages.setReasonCode(previousTransactionCursor.getString(previousTransactionCursor.getColumnIndex("ReasonCode")));
							returnDamages.setDisplayQuantity(previousTransactionCursor.getString(previousTransactionCursor.getColumnIndex("DisplayItemQuantity")));
							returnDamages.setUnitCost(previousTransactionCursor.getDouble(previousTransactionCursor.getColumnIndex("UnitCost")));
							String[] date = splitDate(previousTransactionCursor.getString(previousTransactionCursor.getColumnIndex("ManufactureCode")));
							returnDamages.setPackedDate(date[0] + "/" + date[1]);
							// The price text comes from UnitCost. Price list types 1, 3 and 4 use
							// the row's ItemPrice instead and store it as the returns or damages
							// price.
							priceText = previousTransactionCursor.getString(previousTransactionCursor.getColumnIndex("UnitCost"));
							byte priceListType = CustomerInfo.getPriceListType();
							if (priceListType == 1 || priceListType == 3 || priceListType == 4) {
								double itemPrice = previousTransactionCursor.getDouble(previousTransactionCursor.getColumnIndex("ItemPrice"));
								if (returnDamages.getTransactionType().equals(String.valueOf(2))) {
									returnDamages.setReturnsPrice(itemPrice);
								} else if (returnDamages.getTransactionType().equals(String.valueOf(3))) {
									returnDamages.setDamagePrice(itemPrice);
								}
								priceText = AppUtils.formatNumber(itemPrice, CurrencySettings.getDecimalPlaces());
							}
							updateReturnsDamagesDetails(updateItemQuantities(this, returnDamages.getItemQuantity(), returnDamages));
							// In reasonMode 1 the first matching line also sets the sticky reason
							// and type, but only while both are still unset.
							if (AppConfig.reasonMode == 1 && lastReasonCode.equals("-1") && lastTransactionType.equals("-1")) {
								lastReasonCode = previousTransactionCursor.getString(previousTransactionCursor.getColumnIndex("ReasonCode"));
								lastTransactionType = previousTransactionCursor.getString(previousTransactionCursor.getColumnIndex("TransactionType"));
							}
							break;
						}
					}
				}
			} while (previousTransactionCursor.moveToNext());
			// Comments are loaded only when the cursor had at least one row.
			loadReturnsComments(previousTransactionKey);
		}
	}

	public final void loadViewInThread() {
		// The progress dialog cannot be cancelled. The items load off the UI thread, and the rest
		// runs through handler.post, since it touches views.
		try {
			progressDialog = ProgressDialog.show(ReturnsDamages.this, "",
					getString(R.string.Msg_Loading), true, false);

			final Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ReturnsDamages.loadReturnsDamages(ReturnsDamages.this);

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (orderType == 1)
									loadPreviousTransaction();
								loadCategories();
								if(orderType == 1) {
									// For OrderType 1 the last hierarchy entry, which
									// loadCategories always appends as the returns/damages
									// category, is selected before filtering.
									int indexPosition = TransactionBase.hierarchyList.size() - 1;
									DbCategoryBase selectedCategory = getCategoryAt(indexPosition);
									selectedCategoryId = selectedCategory.getId();
									selectedCategoryName = selectedCategory.getDescription();
									selectedCategoryDescription = selectedCategory.getCategoryCode();
									summaryLabel.setText(selectedCategoryName);
								}
								onAdvanceFilterSelected();
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
							}
						});
					} catch (Exception e) {
						ErrorLogger.logError("onCreate - run", e,
								getClass().getSimpleName());
					}
				}
			});
			t.start();
		} catch (Exception ex) {
			ErrorLogger.logError("loadViewInThread", ex,
					getClass().getSimpleName());
		}
	}

	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			String error = AppUtils.getErrorMessage(message.what);

			if (!error.isEmpty()) {
				Toast.makeText(ReturnsDamages.this, error, Toast.LENGTH_LONG).show();
			} else if (error.isEmpty() && message.what == 1) {
				MessageHelper.resetPromotionQuota(ReturnsDamages.this);
				ErrorLogger.logInfo("messageHandler resetPromotionQuota", getClass().getSimpleName(), 5, "TRACE");
				Toast.makeText(ReturnsDamages.this,
						getString(R.string.LblText_Location_QuotaUpdated),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Restores the display price of an item for the given unit of measure.
	 */
	public void setItemDisplayPrice(String uom, OrderItem returnDamages) {
		// Restores the original returns or damages price for the unit matching uom by code or
		// name; other types use 0. Conversion mode 1 shows the price times the unit factor. The
		// price-changed marks are cleared and the keypad resets to "0". Without a matching unit
		// nothing changes.
		double originalPrice = 0;
		try {
			if (returnDamages.getTransactionType().equals(String.valueOf(2))) {
				originalPrice = returnDamages.getOriginalReturnsPrice();
			} else if (returnDamages.getTransactionType().equals(String.valueOf(3))) {
				originalPrice = returnDamages.getOriginalDamagePrice();
			}
			ArrayList<ItemUnit> units = returnDamages.getUnits();
			for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
				ItemUnit unit = units.get(unitIndex);
				if (!uom.equalsIgnoreCase(unit.getUomCode()) && !uom.equalsIgnoreCase(unit.getUomName()))
					continue;

				if (AppSettings.getConversionMode() == 1) {
					unitConversion = units.get(unitIndex).getNumerator() / units.get(unitIndex).getDenominator();
					returnDamages.setConvertedPrice(unitConversion * originalPrice);
					returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(returnDamages.getConvertedPrice(), CurrencySettings.getDecimalPlaces())));
				} else {
					returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(originalPrice, CurrencySettings.getDecimalPlaces())));
				}
				priceText = returnDamages.getMrpDetails();
				returnDamages.setPriceChangeIndicator(0);
				returnDamages.setPriceChanged(false);
				if (returnDamages.getTransactionType().equals(String.valueOf(2))) {
					returnDamages.setReturnsPrice(originalPrice);
				} else if (returnDamages.getTransactionType().equals(String.valueOf(3))) {
					returnDamages.setDamagePrice(originalPrice);
				}
				setKeypadText("0");
				return;
			}
		} catch (Exception ex) {
			ErrorLogger.logError("setItemDisplayPrice", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Shows the price of an item for the unit of measure on the unit button.
	 */
	public final void setUomPrice(OrderItem returnDamages) {
		// Shows the current returns or damages price for the unit on the unit button, matched by
		// code or upper-cased name. In conversion mode 1 it is multiplied by
		// numerator/denominator: 2 with a 12/1 unit shows 24, formatted by formatPrice.
		try {
			double dMrp = 0;
			if (returnDamages.getTransactionType().equals(String.valueOf(2))) {
				dMrp = returnDamages.getReturnsPrice();
			} else if (returnDamages.getTransactionType().equals(String.valueOf(3))) {
				dMrp = returnDamages.getDamagePrice();
			}
			ArrayList<ItemUnit> units = returnDamages.getUnits();
			String selectedUom = unitButton.getText().toString();
			for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
				ItemUnit unit = units.get(unitIndex);
				if (!selectedUom.equalsIgnoreCase(unit.getUomCode()) && !selectedUom.equalsIgnoreCase(unit.getUomName().toUpperCase()))
					continue;

				if (AppSettings.getConversionMode() == 1) {
					unitConversion = units.get(unitIndex).getNumerator() / units.get(unitIndex).getDenominator();
					returnDamages.setConvertedPrice(dMrp * unitConversion);
					returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(returnDamages.getConvertedPrice(), CurrencySettings.getDecimalPlaces())));
				} else {
					returnDamages.setMrpDetails(AppUtils.formatPrice(AppUtils.round(dMrp, CurrencySettings.getDecimalPlaces())));
				}
				priceText = returnDamages.getMrpDetails();
				return;
			}
		} catch (Exception ex) {
			ErrorLogger.logError("setUOMPrice", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Checks only items with the secondary price flag set to 1. baseMRP converts the current price
	 * back to the MRP unit: a price of 24 for a 12/1 unit gives 2. Rejected prices are restored to
	 * the original, and when this runs during a collapse the group is reopened.
	 */
	public void validatePriceChange(OrderItem conOrderReturnsDamagesItem, int groupPos, boolean isCollapsing) {
		double changeLimit = AppUtils.round(conOrderReturnsDamagesItem.getChangeLimit(), CurrencySettings.getDecimalPlaces());
		double originalPrice;
		double currentPrice;

		if (conOrderReturnsDamagesItem.getTransactionType().equals(String.valueOf(2))) {
			originalPrice = AppUtils.round(conOrderReturnsDamagesItem.getOriginalReturnsPrice(), CurrencySettings.getDecimalPlaces());
			currentPrice = AppUtils.round(conOrderReturnsDamagesItem.getReturnsPrice(), CurrencySettings.getDecimalPlaces());
		} else if (conOrderReturnsDamagesItem.getTransactionType().equals(String.valueOf(3))) {
			originalPrice = AppUtils.round(conOrderReturnsDamagesItem.getOriginalDamagePrice(), CurrencySettings.getDecimalPlaces());
			currentPrice = AppUtils.round(conOrderReturnsDamagesItem.getDamagePrice(), CurrencySettings.getDecimalPlaces());
		} else {
			originalPrice = 0;
			currentPrice = 0;
		}

		//Secondary Price Check
		if(conOrderReturnsDamagesItem.getSecondaryPriceFlag() == 1) {
			String defaultMRPUom = conOrderReturnsDamagesItem.getMrpUom();
			double baseMRP = 0;
			String defaultUom = "";
			for (ItemUnit unit : conOrderReturnsDamagesItem.getUnits()) {
				if(unit.getIsBaseUom().equals("1"))
				{
					defaultUom = unit.getUomCode();
				}
				if (defaultMRPUom.equalsIgnoreCase(unit.getUomCode()) || defaultMRPUom.equalsIgnoreCase(unit.getUomName())) {
					baseMRP = unit.getDenominator() / unit.getNumerator() * currentPrice;
				}
			}

			// A negative price is reset to the original at once, before any limit check.
			if (conOrderReturnsDamagesItem.getTransactionType().equals(String.valueOf(2))
					? conOrderReturnsDamagesItem.getReturnsPrice() < 0
					: conOrderReturnsDamagesItem.getDamagePrice() < 0) {
				setItemDisplayPrice(unitButton.getText().toString(), conOrderReturnsDamagesItem);
				updateItemQuantities(this,
						conOrderReturnsDamagesItem.getItemQuantity(), conOrderReturnsDamagesItem);
				updateReturnsDamagesDetails(conOrderReturnsDamagesItem);
				return;
			}

			byte priceListType = CustomerInfo.getPriceListType();

			// Price list type 3 limits only increases. With original 2.00 and limit 0.50, a base
			// price of 2.60 is rejected and 2.40 is accepted as the new price; a price below the
			// original is refused.
			if (priceListType == 3) {
				if (changeLimit > 0 && changeLimit + originalPrice < AppUtils.round(baseMRP, CurrencySettings.getDecimalPlaces())) {
					Toast.makeText(this,
							getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT)
							.show();
					setItemDisplayPrice(unitButton.getText().toString(), conOrderReturnsDamagesItem);
					updateItemQuantities(this,
							conOrderReturnsDamagesItem.getItemQuantity(),
							conOrderReturnsDamagesItem);
					updateReturnsDamagesDetails(conOrderReturnsDamagesItem);
					if (!isCollapsing) {
						groupAdapter.notifyDataSetChanged();
						return;
					}
					focusedGroup = -1;
					onKeypadNavigationGroupChanged(groupPos);
					if (focusedGroup != groupPos) {
						expandableList.expandGroup(groupPos);
						focusedGroup = groupPos;
					}
				} else if (!(originalPrice > baseMRP)) {
					conOrderReturnsDamagesItem.setPriceUom(defaultUom);
					if (conOrderReturnsDamagesItem.getTransactionType().equals(String.valueOf(2))) {
						conOrderReturnsDamagesItem.setReturnsPrice(baseMRP);
					} else if (conOrderReturnsDamagesItem.getTransactionType().equals(String.valueOf(3))) {
						conOrderReturnsDamagesItem.setDamagePrice(baseMRP);
					}
					conOrderReturnsDamagesItem.setPriceChanged(true);
					updateItemQuantities(this, conOrderReturnsDamagesItem.getItemQuantity(),
							conOrderReturnsDamagesItem);
					return;
				} else {
					Toast.makeText(this,
							getResources().getString(R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT)
							.show();
					setItemDisplayPrice(unitButton.getText().toString(), conOrderReturnsDamagesItem);
					updateItemQuantities(this,
							conOrderReturnsDamagesItem.getItemQuantity(),
							conOrderReturnsDamagesItem);
					updateReturnsDamagesDetails(conOrderReturnsDamagesItem);
					if (!isCollapsing) {
						groupAdapter.notifyDataSetChanged();
						return;
					}
					focusedGroup = -1;
					onKeypadNavigationGroupChanged(groupPos);
					if (focusedGroup != groupPos) {
						expandableList.expandGroup(groupPos);
						focusedGroup = groupPos;
					}
				}
				locationButton.setText(getResources().getString(R.string.AdvList_Price));
				return;
			}

			// Types 1, 2 and 4 accept a price within ±limit of the original, for example 1.50–2.50
			// around 2.00 with a limit of 0.50; a limit of 0 accepts any price. Other types are
			// not checked.
			if (priceListType != 1 && priceListType != 2 && priceListType != 4)
				return;

			if (changeLimit > 0 && (!(originalPrice + changeLimit >= baseMRP) || !(originalPrice - changeLimit <= baseMRP))) {
				Toast.makeText(this,
						getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT)
						.show();
				setItemDisplayPrice(unitButton.getText().toString(), conOrderReturnsDamagesItem);
				updateItemQuantities(this, conOrderReturnsDamagesItem.getItemQuantity(), conOrderReturnsDamagesItem);
				updateReturnsDamagesDetails(conOrderReturnsDamagesItem);
				if (isCollapsing) {
					focusedGroup = -1;
					onKeypadNavigationGroupChanged(groupPos);
					if (focusedGroup != groupPos) {
						expandableList.expandGroup(groupPos);
						focusedGroup = groupPos;
					}
					locationButton.setText(getResources().getString(R.string.AdvList_Price));
					return;
				}
				groupAdapter.notifyDataSetChanged();
				return;
			}

			// An accepted price is stored in base terms together with the base unit code, and the
			// item is marked as changed.
			conOrderReturnsDamagesItem.setPriceUom(defaultUom);
			if (conOrderReturnsDamagesItem.getTransactionType().equals(String.valueOf(2))) {
				conOrderReturnsDamagesItem.setReturnsPrice(baseMRP);
			} else if (conOrderReturnsDamagesItem.getTransactionType().equals(String.valueOf(3))) {
				conOrderReturnsDamagesItem.setDamagePrice(baseMRP);
			}

			conOrderReturnsDamagesItem.setPriceChanged(true);
			updateItemQuantities(this, conOrderReturnsDamagesItem.getItemQuantity(),
					conOrderReturnsDamagesItem);
		}
	}


}
