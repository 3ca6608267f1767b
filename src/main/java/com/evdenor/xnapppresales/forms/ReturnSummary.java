/*
 * Shows a read-only summary of the items being returned, with header totals, a delivery date, a
 * comment box and a search filter. onCreate() inflates the layout and binds the views, and each
 * onResume() calls loadViewInThread(). That starts a worker thread which queues, in order, the
 * header totals, the date line and the item list onto the UI thread. loadHeaderData() fills
 * filterableItems, which the later list and search steps read. When AppMode is 4, dates and
 * comments are read from and written to OrderCalculator; otherwise they go to InvoiceManager. Done
 * returns RESULT_OK, and every back path returns RESULT_CANCELED.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.adapters.DebouncedDialogClickListener;
import data.AppMode;
import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.OrderSession;
import app.data.RouteInfo;
import app.data.TaxSettings;
import app.invoice.inventory.InvoiceManager;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;

import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Screen state shared by the loading runnables, the adapter and the listeners; the view fields are
 * bound once in initializeViews(), and the totals are reset at the start of each loadHeaderData()
 * run.
 */
public class ReturnSummary extends XnappBaseActivity {
	public TextView totalValueView;
	public TextView totalTaxView;
	public TextView lineCountView;
	public TextView totalQtyView;
	public TextView schemeValueView;
	public TextView taxTitleView;
	public TextView netAmountView;
	public TextView custCodeView;
	public ListView itemListView;
	public ProgressDialog progressDialog;
	/**
	 * Source items, taken by reference from ReturnsDamages.returnsDamagesList; entries whose
	 * quantity is not positive stay here but are left out of the totals and of filterableItems.
	 */
	public ArrayList<OrderData.OrderItem> returnItems;
	/**
	 * One map per displayed row, keyed by columnKeys; it is cleared and rebuilt on every
	 * loadReturnSummaryData() run and then handed to a new adapter.
	 */
	public ArrayList<HashMap<String, String>> rowMaps = new ArrayList<HashMap<String, String>>();
	/**
	 * Set by the SummaryAdapter constructor and read by every adapter through this outer field, so
	 * building a new adapter changes the rows that any older adapter reports.
	 */
	public ArrayList<HashMap<String, String>> displayRows;
	/**
	 * Items with a positive quantity, free goods included, collected by loadHeaderData(); the list
	 * load and the search filter both start from this list.
	 */
	public ArrayList<OrderData.OrderItem> filterableItems;
	public CharSequence filterText = "";
	public double netAmount = 0;
	/**
	 * Row keys by position: 0 code, 1 description, 2 ordered quantity text, 3 value text, 5
	 * numeric quantity, 6 free-good flag as "0" or "1", 7 short description.
	 */
	public String[] columnKeys = {"Code", "Item Desc", "Ord", "Value", "Tax", "Qty", "IsFreeGood", "ShortDescription"};
	/**
	 * Created while the activity is constructed on the main thread, so the runnables the worker
	 * thread posts through it run on the UI thread.
	 */
	public Handler handler = new Handler();
	public double totalValue = 0;
	public int lineCount = 0;
	/**
	 * Static, so it is shared by every instance of this screen; loadHeaderData() sets it back to
	 * zero before it sums.
	 */
	public static double totalQty = 0.0;
	public EditText deliveryDateEdit;
	public String deliveryDate;
	public double totalBase = 0;
	public double totalDiscount = 0;

	/**
	 * Id passed to showDialog(); it is raised after the past-date warning, so the next tap asks
	 * for a new id and onCreateDialog() builds a fresh picker instead of reusing the cached one.
	 */
	public int dialogId = 1;

	/**
	 * This class is mainly used to assign the value of the selected order items to the adapter and view the adapter object within the View.
	 */
	public class SummaryAdapter extends BaseAdapter {
		/**
		 * Row layout inflated for each new row view.
		 */
		public int layoutResId;

		/**
		 * Keeps the given list itself, not a copy, through the outer displayRows field.
		 */
		public SummaryAdapter(int rid, ArrayList<HashMap<String, String>> items) {
			displayRows = items;
			layoutResId = rid;
		}
		/**
		 * Gets the number of rows in the ArrayList.
		 */
		public int getCount() {
			return displayRows.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a recycled row through the holder stored in its tag, and inflates and looks up
		 * views only when there is nothing to reuse; text and column widths are set again on every
		 * call because a recycled row still holds the previous row's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;

			try {
				/*
				 * When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
				 * We only inflate a new View when the convertView supplied by ListView is null.
				 */
				if (convertView == null) {
					holder = new ItemViewHolder();
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(layoutResId, null);

					// tv1 to tv4 take the code, description, ordered quantity and value columns in
					// that order.
					holder.codeView = (TextView) convertView.findViewById(R.id.tv1); 
					holder.descView = (TextView) convertView.findViewById(R.id.tv2);
					holder.orderView = (TextView) convertView.findViewById(R.id.tv3);
					holder.valueView = (TextView) convertView.findViewById(R.id.tv4);

					@SuppressWarnings("unused")
					LinearLayout summaryView = (LinearLayout) convertView.findViewById(R.id.linTitle);
					holder.iconView = (ImageView) convertView.findViewById(R.id.imageView2);
					convertView.setTag(holder);
				} else {
					holder = (ItemViewHolder)convertView.getTag();
				}
				//if the holder is not null then the view will be updated with data
				if (null != holder) {
					// When short descriptions are enabled, the code column shows column 7 instead
					// of the item code.
					if (AppSettings.getShowShortDescription() == 1)
						holder.codeView.setText(displayRows.get(position).get(columnKeys[7]));//ShortDescription
					else
						holder.codeView.setText(displayRows.get(position).get(columnKeys[0]));
					holder.descView.setText(displayRows.get(position).get(columnKeys[1]));
					holder.orderView.setText(displayRows.get(position).get(columnKeys[2]));
					holder.valueView.setText(displayRows.get(position).get(columnKeys[3]));
					// Width 0 with weights 3, 2 and 2 splits the row's spare width between code,
					// order and value in that ratio; the description view keeps whatever
					// parameters its layout gives it.
					LinearLayout.LayoutParams codeParameter = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT
							, 3.0f);
					holder.codeView.setLayoutParams(codeParameter);
					LinearLayout.LayoutParams orderParameter = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT
							, 2.0f);
					holder.orderView.setLayoutParams(orderParameter);
					LinearLayout.LayoutParams valueParameter = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT
							, 2.0f);
					holder.valueView.setLayoutParams(valueParameter);
					holder.iconView.setVisibility(View.GONE);
				}	
			} catch (Exception e) {
				ErrorLogger.logError("getView", e, SummaryAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}

	public class ItemViewHolder {
		public TextView codeView;
		public TextView descView, orderView, valueView;
		public ImageView iconView;
	}

	/**
	 * This method is used to initialize the variables used in this activity.
	 */
	public final void initializeViews() {
		try {
			// Shared by reference, so later changes to the returns list show up on the next
			// reload.
			returnItems = ReturnsDamages.returnsDamagesList;
			filterableItems = new ArrayList<OrderData.OrderItem>();
			itemListView = (ListView) findViewById(R.id.listView_ReturnSummary);
			totalValueView = (TextView) findViewById(R.id.txtTotalVal);
			lineCountView = (TextView) findViewById(R.id.txtNoOfLines);
			totalQtyView = (TextView) findViewById(R.id.txtTotalQty);
			schemeValueView = (TextView) findViewById(R.id.txtSchVal);
			taxTitleView = (TextView) findViewById(R.id.txtTaxTitle);
			totalTaxView = (TextView) findViewById(R.id.txtTotalTax);
			custCodeView = (TextView) findViewById(R.id.txtCustCode);
			netAmountView = (TextView) findViewById(R.id.txtNetAmt);
			deliveryDateEdit =(EditText) findViewById(R.id.editTextDeliveryDate); 
		} catch (Exception e) {
			ErrorLogger.logError("initialize", e, this.getClass().getSimpleName());
		}
	}

	/**
	 * Sums the positive-quantity items and writes the header labels; it is called from the worker
	 * thread, so all of its work is posted to the UI thread and runs before the list load that
	 * loadViewInThread() queues after it.
	 */
	public final void loadHeaderData() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						totalValue = 0.0;
						filterableItems.clear();
						totalQty = 0.0;
						lineCount = 0;
						totalBase = 0;
						totalDiscount =0;
						// Holds the tax rate of the last paid item that matches the tax-inclusive
						// rule below; each later match overwrites it, and it stays 0 when none
						// matches.
						double discountRate = 0;
						for (OrderData.OrderItem item : returnItems) {
							// Written as a negated greater-than, so zero, negative and NaN
							// quantities are all skipped.
							if(!(item.getQuantity() > 0)){
								continue;
							}
							totalQty += item.getQuantity();
							// Free goods add to the total quantity but not to the line count,
							// value, base or discount.
							if (item.getIsFreeGood() == 0) {
								lineCount += 1;
								if(AppSettings.getTaxCalculationType() == 4 && item.getTaxRate()>0 && AppSettings.getCountryCode().equals(AppConstants.COUNTRY_TAX_INCLUSIVE))
									discountRate = item.getTaxRate();
								totalValue += item.getValue();
								totalBase += item.getBasePrice()* item.getQuantity();
								totalDiscount += item.getUnitDiscount()* item.getQuantity();
							}
							// Free goods are kept for display and search even though they were
							// left out of the money totals.
							filterableItems.add(item);
						}
						double totalTXAmt;
						double tvAmount;
						double deductAmount;
						double roundedBase;
						// Totals come from OrderCalculator in mode 4 and from InvoiceManager
						// otherwise; Math.abs turns each into a magnitude whatever its sign, and
						// the minus sign is added only when the total is displayed.
						if(AppMode.getMode() == 4){
							totalDiscount += Math.abs(OrderCalculator.getPromotionTotal());
							totalTXAmt = Math.abs(OrderCalculator.getBalanceDueAmount());
							tvAmount = Math.abs(OrderCalculator.getTotalTaxes());
							deductAmount = Math.abs(OrderCalculator.getHeaderDiscountTaxOffset()); 
							
						}else{
							totalDiscount += Math.abs(InvoiceManager.getDiscountTotal());
							totalTXAmt = Math.abs(InvoiceManager.getNetPayable());
							tvAmount = Math.abs(InvoiceManager.getTaxAmount());
							deductAmount = Math.abs(InvoiceManager.getTaxDeduction());
						}
						String title = "";
						String totalTax = "";
						// The net amount is the sum of paid line values only, without the header
						// discount or tax figures.
						netAmount = totalValue;
						if(AppSettings.getVatFlag() == 1){
							title = getString(R.string.LblText_VAT_Amt); 
						}else{
							title = getString(R.string.LblText_TotalTax); 
						}
						// For tax-inclusive pricing the tax is taken out of the gross: gross minus
						// gross times 100/(100+rate); for example a gross of 112 at rate 12 gives
						// 112 - 100 = 12.
						if(AppSettings.getTaxCalculationType() == 4 && AppSettings.getCountryCode().equals(AppConstants.COUNTRY_TAX_INCLUSIVE)){
							totalBase = AppUtils.round(totalTXAmt, 2) - ((AppUtils.round(totalTXAmt, 2)) * (100/(100+(discountRate))));
							roundedBase = AppUtils.round(totalBase, CurrencySettings.getDecimalPlaces());
							totalTax = AppUtils.formatAmount(roundedBase);
						}else if(AppSettings.getTaxPercent() > 0){
							totalBase = AppUtils.round(totalBase - deductAmount, 2);
							roundedBase = AppUtils.round(totalBase, CurrencySettings.getDecimalPlaces());
							totalTax = AppUtils.formatAmount(roundedBase);
						}else{
							// With both a base and a tax amount, the base grows by the tax and the
							// tax is added in brackets; a base of 50 and tax of 6 shows as 56
							// followed by 6 in brackets.
							if(totalBase != 0 && tvAmount != 0){
								totalBase += tvAmount;
								totalTax = AppUtils.formatAmount(AppUtils.round(totalBase, CurrencySettings.getDecimalPlaces())) 
										+"(" +AppUtils.formatAmount(AppUtils.round(tvAmount, CurrencySettings.getDecimalPlaces())) + ")";
							}else{
								// When only a tax amount exists, the title also gets the global
								// tax rate as a whole percent.
								if(tvAmount != 0){
									totalTax = AppUtils.formatAmount(AppUtils.round(tvAmount, CurrencySettings.getDecimalPlaces())); 
									if(AppSettings.getVatFlag() == 1){
										title = getString(R.string.LblText_VAT_Amt) + "(" + AppUtils.formatNumber(TaxSettings.taxRate, 0) + "%)";
									}else{
										title = getString(R.string.LblText_TotalTax) + "(" + AppUtils.formatNumber(TaxSettings.taxRate, 0) + "%)";
									}
								}else{
									// When only a positive base exists, it is shown with "(0)";
									// with neither, the text is "0".
									if(totalBase > 0){
										totalTax = AppUtils.formatAmount(AppUtils.round(totalBase, CurrencySettings.getDecimalPlaces())) + "(0)";
									}else{
										totalTax = "0";
									}
								}
							}
						}
						// Amount format 1 shows a whole amount, 2 uses
						// PermissionUtils.formatAmount, and any other value rounds to the
						// currency's decimal places; all three get a leading minus sign.
						totalValueView.setText(AppSettings.getAmountFormat() == 1 ? "-"+ AppUtils.formatWholeAmount(totalTXAmt) : 
							(AppSettings.getAmountFormat() == 2 ? "-"+ PermissionUtils.formatAmount(totalTXAmt) :
								"-"+ AppUtils.formatAmount(AppUtils.round(totalTXAmt,CurrencySettings.getDecimalPlaces()))));
						lineCountView.setText(Integer.toString(lineCount));
						totalQtyView.setText(AppUtils.formatQuantity(totalQty, CurrencySettings.getDecimalPlaces()));
						netAmount = totalValue; 
						custCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode) + "<b>" + CustomerInfo.getCustomerCode() + "</b>"));
						// For the listed countries the title goes inline with the tax amount; for
						// the others, the title gets its own view, and the discount and net-amount
						// lines are filled only in that branch.
						if(AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_NET_PRICE) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_1)
								|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_2) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_3) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_4) 
								|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_5) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_6) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_7) 
								|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_8) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_NET_PRICE_ALT) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_9)){
							totalTaxView.setText(Html.fromHtml(title + ": <b>" + totalTax + "</b>"));
						}else{
							taxTitleView.setText(title);
							totalTaxView.setText(Html.fromHtml(": <b>" + totalTax + "</b>"));
							schemeValueView.setText(Html.fromHtml(getString(R.string.LblText_Discount) + "<b>" 
									+ AppUtils.formatAmount(AppUtils.round(totalDiscount, CurrencySettings.getDecimalPlaces())) + "</b>"));
							netAmountView.setText(Html.fromHtml(getString(R.string.LblText_NetAmount) + "<b>" 
									+ AppUtils.formatAmount(AppUtils.round(netAmount, CurrencySettings.getDecimalPlaces())) + "</b>"));
						}
					} catch (Exception e) {
						ErrorLogger.logError("loadHeaderData->runOnUiThread", e, getClass().getSimpleName());
					}
				}
			});
		} catch (Exception e) {
			ErrorLogger.logError("loadHeaderData", e, getClass().getSimpleName());
		}
	}

	/**
	 * This method is used fill the values of the selected items to the ArrayList object.
	 * We add the details for each item in the rowMaps array list; free goods of the same code are merged into one row.
	 * Assign the array values to the adapter object and bind the adapter object to the listview.
	 * @param items the items to show in the list
	 */
	public final void loadReturnSummaryData(ArrayList<OrderData.OrderItem> items) {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						rowMaps.clear();
						// items is filterableItems itself on a full load, or a filtered copy from
						// filterData().
						for (OrderData.OrderItem item : items) {
							HashMap<String, String> row = new HashMap<String, String>();
							row.put(columnKeys[0], item.getCode());
							row.put(columnKeys[1], item.getDescription());
							// Column 2 starts as the raw ordered quantity; only rows that have
							// free goods merged into them get a unit-of-measure formatted
							// quantity.
							row.put(columnKeys[2], String.valueOf(item.getOrderQuantity()));
							row.put(columnKeys[6], String.valueOf(item.getIsFreeGood()));
							row.put(columnKeys[7], item.getShortDescription());
							// Net-price countries show the item's net value without a discount
							// bracket.
							if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_NET_PRICE) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_NET_PRICE_ALT)){
								row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(item.getNetValue(), CurrencySettings.getDecimalPlaces())));
							}else if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_1) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_2) 
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_3) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_4) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_5) 
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_6) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_7) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_8)
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_9)) {
								// This local totalValue shadows the field of the same name, so the
								// header total is not changed here.
								double totalValue = item.getValue();
								double discount = 0;
								if(AppSettings.getVatFlag() == 1){
									double discountRate = 0;
									// With the global rate, both value and discount are grossed up
									// by the rate: a value of 100 at 10 percent shows 110, and a
									// unit discount of 2 on quantity 5 shows as 10 + 1 = 11 in
									// brackets.
									if(AppSettings.getUseGlobalTaxRate() == 1){
										discountRate =  TaxSettings.taxRate;
										totalValue = item.getValue() + item.getValue() * discountRate / 100;
									}else{
										// With per-item rates only the discount is grossed up, and
										// the value text keeps the item's plain value.
										discountRate = item.getTaxRate();
									}
									discount = (item.getUnitDiscount() * item.getQuantity()) + ((item.getUnitDiscount() * item.getQuantity())* discountRate/100);
									if(discount > 0)
										row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(totalValue, CurrencySettings.getDecimalPlaces())) 
												+"(" +AppUtils.formatAmount(AppUtils.round(discount, CurrencySettings.getDecimalPlaces())) + ")");
									else 
										row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(totalValue, CurrencySettings.getDecimalPlaces())));
								}else{
									discount = item.getUnitDiscount()* item.getQuantity();
									if(discount > 0){
										row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(item.getValue(), CurrencySettings.getDecimalPlaces())) 
												+"(" +AppUtils.formatAmount(AppUtils.round(discount, CurrencySettings.getDecimalPlaces())) + ")");	
									}
									else 
										row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(item.getValue(), CurrencySettings.getDecimalPlaces())));
								}
							}else{
								double discount = item.getUnitDiscount()* item.getQuantity();
								if(discount > 0){
									row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(item.getValue(), CurrencySettings.getDecimalPlaces())) 
											+"(" +AppUtils.formatAmount(AppUtils.round(discount, CurrencySettings.getDecimalPlaces())) + ")");
								}
								else 
									row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(item.getValue(), CurrencySettings.getDecimalPlaces())));	
							}
							// A promotion item's value text is replaced by its net or plain value
							// marked "(P)", whatever was chosen above.
							if(item.isPromotionItem()) {
								if(AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_NET_PRICE) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_1)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_2) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_3) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_4) 
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_5) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_6) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_7) 
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_8)|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_NET_PRICE_ALT) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_9)){
									row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(item.getNetValue(), CurrencySettings.getDecimalPlaces())) + "(P)");
								}else{
									row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(item.getValue(), CurrencySettings.getDecimalPlaces())) + "(P)");
								}
							} 
							row.put(columnKeys[5], String.valueOf(item.getQuantity()));
							boolean skip = false;
							// A free good merges into an earlier free-good row with the same code.
							// For example, entries with quantities 2 and 3 give one row holding
							// 5.0, with its Ord text reformatted in the current item's unit of
							// measure.
							if(item.getIsFreeGood() == 1){
								for(HashMap<String, String> row_iter : rowMaps){
									if(row_iter.get(columnKeys[0]).equals(item.getCode()) && row_iter.get(columnKeys[6]).equals("1")){
										double newQuantity = Double.parseDouble(row_iter.get(columnKeys[5])) + item.getQuantity();
										row_iter.put(columnKeys[5], String.valueOf(newQuantity));
										row_iter.put(columnKeys[2], UomHelper.formatQuantityWithUom(
												ReturnSummary.this, row_iter.get(columnKeys[0]), item.getUom(),
												newQuantity, true));
										skip = true;
										break;
									}
								}
								// This value text goes on the new row map even when the item was
								// merged, so a merged row keeps the value text of the first entry
								// for that code.
								if(AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_NET_PRICE) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_1)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_2) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_3) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_4) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_5) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_6) 
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_7) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_8)||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_NET_PRICE_ALT) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_VAT_9)) {
									row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(item.getNetValue(), CurrencySettings.getDecimalPlaces())) + "(" + getString(R.string.LblText_OrdSummaryF) + ")");
								}else{
									row.put(columnKeys[3], AppUtils.formatAmount(AppUtils.round(item.getValue(), CurrencySettings.getDecimalPlaces())) + "(" + getString(R.string.LblText_OrdSummaryF) + ")");
								}
							}
							// Merged free goods are not added as rows of their own.
							if(!skip)
								rowMaps.add(row);
						}
						// A new adapter is set on every load, which also repoints displayRows at
						// rowMaps.
						itemListView.setAdapter(new SummaryAdapter(R.layout.returnsummary_listview_readonly, rowMaps));
					} catch (Exception e) {
						ErrorLogger.logError("loadReturnSummaryData->runOnUiThread", e, getClass().getSimpleName());
					}
				}
			});
		} catch (Exception e) {
			ErrorLogger.logError("loadReturnSummaryData", e, getClass().getSimpleName());
		}
	}
	
	@Override
	public void onSearchTextChanged(String s) {
		filterText = s;
		filterData();
		AppUtils.handleSearchText(this, s);
	}

	/**
	 * This method is used to filter the data in the list view depending on the characters entered in the search text view.
	 */
	public final void filterData() {
		if (filterText.equals(""))
			loadReturnSummaryData(filterableItems);
		else {
			if (filterableItems != null) {
				ArrayList<OrderData.OrderItem> itemsView = new ArrayList<OrderData.OrderItem>();
				try {
					for (int i = 0; i < filterableItems.size(); i++) {
						OrderData.OrderItem item = filterableItems.get(i);
						if (matchesFilter(item))
							itemsView.add(item);
					}
					loadReturnSummaryData(itemsView);
				} catch (Exception e) {
					ErrorLogger.logError("filterdData", e, getClass().getSimpleName());
				}
			}
		}
	}

	/**
	 * Creates the date picker for the delivery date, starting at the stored transaction date.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		try {
			String theDate = "";
			SimpleDateFormat dateFormat ;
			if(AppMode.getMode() == 4){
				theDate = OrderCalculator.getTransactionDate();
				dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
			} else {
				theDate = InvoiceManager.getNoSaleReason();
				dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
			}
			theDate = AppUtils.formatDate(theDate, dateFormat, true);
			int mYear = Integer.valueOf(theDate.substring(6));
			int mMonth = Integer.valueOf(theDate.substring(3, 5)) - 1;
			int mDay = Integer.valueOf(theDate.substring(0, 2));

			// Set default date
			return new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
		} catch (Exception e) {
			ErrorLogger.logError("onCreateDialog", e, getClass().getSimpleName());
			return null;
		}
	}

	/**
	 * Listener called when the user is done setting a new date and closes the dialog.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			try {
				String month = "", day = "";
				// monthOfYear is zero-based, so values below 9 are months 1 to 9 and get a leading
				// zero after adding one.
				if (monthOfYear < 9)
					month = "0" + (monthOfYear + 1);
				else
					month = String.valueOf(monthOfYear + 1);
				if (dayOfMonth <= 9)
					day = "0" + dayOfMonth;
				else
					day = String.valueOf(dayOfMonth);
				// Today is built with the same padding and pattern, so both strings parse at
				// midnight and compare by day alone.
				Calendar c = Calendar.getInstance();
				int currentYear = c.get(Calendar.YEAR);
				int currentMonthOfYear = c.get(Calendar.MONTH) + 1; //by default Calendar.JANUARY = 0, to get correct date do add 1
				int currentDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
				SimpleDateFormat sdf;
				String currentMonth = "", currentDay = "";
				if (currentMonthOfYear < 10)
					currentMonth = "0" + currentMonthOfYear;
				else
					currentMonth = String.valueOf(currentMonthOfYear);
				if (currentDayOfMonth < 10)
					currentDay = "0" + currentDayOfMonth;
				else
					currentDay = String.valueOf(currentDayOfMonth);

				String pickedDate = year + "-" + month + "-" + day;
				String currentDate = currentYear + "-" + currentMonth + "-" + currentDay;

				sdf = new SimpleDateFormat("yyyy-MM-dd");

				//If the user picked a past date, store and show the current date instead and warn the user
				if(sdf.parse(currentDate).compareTo(sdf.parse(pickedDate)) > 0){
					if(AppMode.getMode() == 4){
						OrderCalculator.setTransactionDateTime(currentDate);
					}else {
						InvoiceManager.setNoSaleReason(currentDate);
					}
					deliveryDateEdit.setText(
							AppUtils.formatDate(currentDate, CurrencySettings.getDateFormat(), false));
					new AlertDialog.Builder(ReturnSummary.this).setMessage(R.string.Msg_Past_Date_Not_Allowed)
							.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).show();
					// Raising the id makes the next showDialog() build a fresh picker that opens
					// on the stored date.
					++dialogId;
				} else {
					if(AppMode.getMode() == 4){
						OrderCalculator.setTransactionDateTime(pickedDate);
					}else {
						InvoiceManager.setNoSaleReason(pickedDate);
					}
					deliveryDateEdit.setText(
							AppUtils.formatDate(pickedDate, CurrencySettings.getDateFormat(), false));
				}
			} catch (Exception e) {
				ErrorLogger.logError("mDateSetListener", e, getClass().getSimpleName());
			}
		}
	};

	/**
	 * This method collapses an expanded search view, clears the session when promotions are shown
	 * and closes the activity without a result.
	 */
	public final void setBackView() {
		try {
			Toolbar headerToolbar = (Toolbar)findViewById(R.id.toolbar_header);
			if(headerToolbar != null) {
				// An expanded search view is collapsed and the search text cleared before the
				// screen closes.
				if(headerToolbar.hasExpandedActionView()){
					headerToolbar.collapseActionView();
					filterText="";
				}
			}
			// When promotions are shown, the order session is cleared on the way back.
			if(RouteInfo.getShowPromotions() == 1)
				new OrderSession(this).clear();

			setResult(RESULT_CANCELED);
			finish();
			AppUtils.applyCloseTransition(this);
		} catch (Exception e) {
			ErrorLogger.logError("setBackView", e, getClass().getSimpleName());
		}
	}

	@Override
	public void onNavigateBack() {
		setBackView();
	}

	/**
	 * This method is used to handle the click of the done button which returns the user back to the previous activity.
	 */
	public void processDoneClick() {
		try {
			ErrorLogger.trace("btnDone", this.getClass().getSimpleName());
			Toolbar footerToolbar = (Toolbar)findViewById(R.id.toolbar_footer);
			footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
			setResult(RESULT_OK, new Intent());
			finish();
			AppUtils.applyCloseTransition(this);
		} catch (Exception e) {
			ErrorLogger.logError("ProcessDoneClick", e, this.getClass().getSimpleName());
		}
	}

	/**
	 * Handles the back key: closes the comment panel if it is open, otherwise asks
	 * whether to go back to the previous activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LinearLayout currentView = (LinearLayout)findViewById(R.id.linComment);
			if (currentView.getVisibility() == View.VISIBLE) {
				currentView.setVisibility(View.GONE);
				findViewById(R.id.linTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.linOrderHeader).setVisibility(View.VISIBLE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				return true;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.Msg_Prompt));
				builder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false)
						.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int id) {
								setBackView();
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
		}
		return false;
	}

	/**
	 * Reloads the screen data every time the activity comes back into focus.
	 */
	@Override
	public void onResume() {
		loadViewInThread();
		super.onResume();
	}

	/**
	 * Sets up the layout, toolbars, header and comment editor. The data itself is loaded in onResume().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppUtils.shouldFinish(this)) {
			finish();
			return;
		}
		try {
			ErrorLogger.trace("onCreate", this.getClass().getSimpleName());
			setContentView(R.layout.return_summary);
			setupToolbars(true, true, true, true, true
					, new int[]{103, R.id.item_next}, new int[] {102}
			, getString(R.string.TitleText_ReturnSummary));

			ViewStub stub = (ViewStub) findViewById(R.id.headerStub);
			stub.setLayoutResource(R.layout.return_summary_header);
			stub.inflate();

			setResult(RESULT_CANCELED, new Intent());
			initializeViews();
			setupCommentEditor();

			// With promotions off, the rows and separator line for the promotion details are
			// hidden.
			if(RouteInfo.getShowPromotions() ==0){
				findViewById(R.id.row2).setVisibility(View.GONE);
				findViewById(R.id.row3).setVisibility(View.GONE);
				findViewById(R.id.llLine).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ErrorLogger.logError("onCreate", e, this.getClass().getSimpleName());
		}
	}

	/**
	 * This method is used to call the methods used to display the contents on screen.
	 */
	public final void loadViewInThread() { 
		try {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);

			new Thread(new Runnable() {
				@Override
				public void run() {
					loadHeaderData();
					loadTransactionDetails();
					loadReturnSummaryData(filterableItems);

					try {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
					} catch (Exception e) {
						ErrorLogger.logError("onCreate - run", e, getClass().getSimpleName());
					}
				}
			}).start();
		} catch (Exception e) {
			ErrorLogger.logError("loadViewInThread", e, getClass().getSimpleName());
		}
	}

	/**
	 * Shows the stored date from the mode's store. The field opens the picker only when route
	 * settings allow date changes in mode 4, and is disabled otherwise.
	 */
	public final void loadTransactionDetails() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (AppMode.getMode() == 4) {
							deliveryDate = AppUtils.formatDate(OrderCalculator.getTransactionDate(),
									CurrencySettings.getDateFormat(), false);
							deliveryDateEdit.setText(deliveryDate);
						} else {
							deliveryDate = AppUtils.formatDate(InvoiceManager.getNoSaleReason(),
									CurrencySettings.getDateFormat(), false);
							deliveryDateEdit.setText(deliveryDate);
						}
						if (RouteInfo.getAllowDeliveryDateChange() == 1 && AppMode.getMode() == 4) {
							deliveryDateEdit.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									showDialog(dialogId);
								}
							});
						} else {
							deliveryDateEdit.setEnabled(false);
						}
					} catch (Exception e) {
						ErrorLogger.logError("loadTransactionDetails->runOnUiThread", e
								, getClass().getSimpleName());
					}
				}
			});
		} catch (Exception e) {
			ErrorLogger.logError("loadTransactionDetails", e, getClass().getSimpleName());
		}
	}

	@Override
	public void onToggleStatusbar() {
		try {
			LinearLayout returnHeader = (LinearLayout)findViewById(R.id.linReturnHeader);
			if(returnHeader.isShown()){
				returnHeader.setVisibility(View.GONE);
			}else{
				returnHeader.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			ErrorLogger.logError("onToggleStatusbar", e, getClass().getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		AppUtils.logActivityEvent(this, "ReturnSummary - onDestroy");
		super.onDestroy();
	}

	@SuppressLint("ClickableViewAccessibility")
	public void toggleCommentPanel() {
		try{
			ErrorLogger.trace("btnCollapseExpandComments", this.getClass().getSimpleName());
			final LinearLayout currentView = (LinearLayout) findViewById(R.id.linComment);
			if (currentView.getVisibility() == View.GONE) {
				currentView.setVisibility(View.VISIBLE);
				currentView.bringToFront();
				final EditTextBackEvent comment=(EditTextBackEvent) findViewById(R.id.etCommentText);				
				comment.requestFocus();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {				  	

						comment.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0));
						comment.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0));

					}
				}, 1000);

				// Touching the box hides the title and header and leaves full-screen mode;
				// returning false lets the box still handle the touch itself.
				comment.setOnTouchListener(new View.OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent motionEvent) {
						findViewById(R.id.linTitle).setVisibility(View.GONE);
						findViewById(R.id.linOrderHeader).setVisibility(View.GONE);

						ReturnSummary.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						ReturnSummary.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

						return false;
					}
				});
			} else {
				currentView.setVisibility(View.GONE);
			}	
		}catch(Exception e){
			ErrorLogger.logError("onBtnComment",e,this.getClass().getSimpleName());
		}		
	}

	// callBack for comment
	public final void setupCommentEditor() {
		if (AppMode.getMode() == 4) {
			OrderCalculator.setSalesPurpose("");
		} else {
			InvoiceManager.setBasketCode("");
		}
		EditTextBackEvent comment = (EditTextBackEvent) findViewById(R.id.etCommentText);
		comment.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
			@Override public void onImeBack(EditTextBackEvent ctrl, String text) {
				((LinearLayout)findViewById(R.id.linComment)).setVisibility(View.GONE);
				findViewById(R.id.linTitle).setVisibility(View.VISIBLE);
			}
		});
		comment.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The mode is read on every edit, so the text goes to OrderCalculator in mode 4
				// and to InvoiceManager otherwise.
				byte mode=AppMode.getMode();
				String remark = AppUtils.cleanText(s.toString());
				if(mode == 4)
					OrderCalculator.setSalesPurpose(remark);
				else
					InvoiceManager.setBasketCode(remark);
			}

			@SuppressWarnings("EmptyMethod")
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@SuppressWarnings("EmptyMethod")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});      

	}

	/**
	 * Only the button label changes between Credit and Cash; nothing else is stored here.
	 */
	public void toggleTrancTypeClick(View view) {
		try {
			Button btnTrancType = (Button)findViewById(R.id.btnToggleTrancType);
			btnTrancType.setText(btnTrancType.getText().equals(getString(R.string.LblText_Credit)) ? 
					getString(R.string.LblText_Cash) : getString(R.string.LblText_Credit));
		} catch (Exception e) {
			ErrorLogger.logError("toggleTrancTypeClick", e, getClass().getSimpleName());
		}
	}

	/**
	 * Builds the options menu with the comment item and, when promotions are shown, the promotion summary item.
	 */
	@Override
	public void buildOptionsMenu(Menu menu) {
		int groupId=1;
		menu.clear();
		int orderId=Menu.NONE;
		menu.add(groupId, 1, orderId, R.string.TitleText_Comment);
		menu.findItem(1).setIcon(R.drawable.menu_icon_message);
		if (RouteInfo.getShowPromotions() == 1){
			menu.add(2, 2, 1, R.string.TitleText_OdrPromoSummary);
			menu.findItem(2).setIcon(R.drawable.action_promotion_summary);
		}
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		int selectedId=item.getItemId();
		switch (selectedId) {
			case 1:
				toggleCommentPanel();
				break;
			case R.id.item_next:
				confirmDone();
				break;
			case 2:
				Intent intent = new Intent(this, PromotionSummary.class);
				startActivity(intent);
				break;
			default:
				return false;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The search text is split on spaces, and each word must appear, ignoring case, in the
	 * description, alternate description or code column. "abc 12" matches an item described as
	 * "ABC Soap" with code "X12". Two spaces in a row give an empty word, which matches any item.
	 * If an exception is thrown, the result reached so far is returned.
	 */
	public final boolean matchesFilter(OrderData.OrderItem item) {
		boolean retValue = false;
		try {
			String[] arrSearchWords;
			if (String.valueOf(filterText).contains(" "))
				arrSearchWords = String.valueOf(filterText).split(" ");
			else
				arrSearchWords = new String[]{String.valueOf(filterText)};
			for (String searchTxt : arrSearchWords) {
				boolean codeMatch;
				if (AppSettings.getShowShortDescription() == 1)
					codeMatch = item.getShortDescription().toUpperCase().contains(searchTxt.toUpperCase());
				else
					codeMatch = item.getCode().toUpperCase().contains(searchTxt.toUpperCase());
				if (!(item.getDescription().toUpperCase().contains(searchTxt.toUpperCase())||item.getAlternateDescription().toUpperCase().contains(searchTxt.toUpperCase()) || codeMatch)) {
					retValue = false;
					break;
				} else {
					retValue = true;
					continue;
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError("wildCardFilter", e, this.getClass().getSimpleName());
		}
		return retValue;
	}

	/**
	 * Only the yes answer runs processDoneClick(), and DebouncedDialogClickListener handles that
	 * click; no just closes the prompt.
	 */
	public void confirmDone() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Msg_Prompt));
		builder.setMessage(getString(R.string.Msg_DoUWantToContinue)).setCancelable(false
		).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
			@Override
			public void handleDialogClick(DialogInterface dialog, int id) {
				processDoneClick();
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
