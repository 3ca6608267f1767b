/*
 * Shows a read-only invoice summary (header totals, norm or category compliance counters and a
 * searchable list of lines) and lets the user confirm or abandon the invoice. onCreate picks a
 * header layout by market and binds views. Each onResume starts a worker thread that posts
 * loadHeaderData, loadHighlightedHeaderData and buildInvoiceLines to the UI thread in that order,
 * so allItems is refilled before lines are built from it. Amounts and flags come from static
 * InvoiceManager, AppSettings and CreditControl state. Confirming finishes with RESULT_OK after
 * optional prompts; backing out, picking an unmet norm or a negative order value resets the
 * OrderSession first.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapters.DebouncedDialogClickListener;
import app.invoice.inventory.GrnNavigator;
import app.invoice.inventory.InvoiceManager;
import app.bluetooth.ZebraLabelPrinter;
import app.data.AppSettings;
import app.data.CreditControl;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.NormDataSource;
import app.data.OrderSession;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.TaxSettings;
import order.NormCatalog.NormItem;
import order.OrderData.OrderItem;
import app.report.PrintDocumentBuilder;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.POReferenceDialog;
import app.util.PermissionUtils;
import app.util.UomHelper;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.PremiumOrder;
import com.evdenor.xnapppresales.forms.PromotionSummary;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class InvoiceSummaryV2 extends XnappBaseActivity {
	/**
	 * Application object, cast in initializeViews; it supplies the error text and promotion and
	 * quota notices that onCreate shows, and the sales, achieved and target totals shown in the
	 * alternate header.
	 */
	public XnappPreSalesMain appState;
	/**
	 * Header views bound in initializeViews. Which ones are bound depends on the market:
	 * schemeValueView is looked up only outside the market list, and loadHeaderData writes it only
	 * in that same branch.
	 */
	public TextView custBalanceView,  taxView, totalQtyView, 
			totalValueView, lineCountView, header1View, header2View, netAmountView,schemeValueView,volDiscountView,custCodeView,
			totalDemandQtyView;

	/**
	 * Indeterminate, non-cancelable dialog shown by loadDataInBackground and closed by a runnable
	 * posted after the three load steps.
	 */
	public ProgressDialog loadingDialog;
	/**
	 * Created while the activity is constructed on the main thread, so its posts run on the UI
	 * thread, queued behind the runnables the load steps posted before them.
	 */
	public Handler handler = new Handler();

	/**
	 * Sum of getLineAmount over normal lines (type 0) that pass the quantity filter;
	 * loadHeaderData copies it into netTotal, rounded when round-off is on.
	 */
	public double subTotal = 0;
	public int lineCount = 0;
	/**
	 * Static, so one list is shared by every instance; buildInvoiceLines clears and refills it on
	 * each run, and the adapter reads it through displayLines.
	 */
	public static ArrayList<InvoiceLine> invoiceLines = new ArrayList<InvoiceLine>();
	/**
	 * Assigned the same list object as InvoiceSales.salesItems, so item changes made here, such as
	 * filled-in remarks or discount quantity, are seen through the shared sales items too.
	 */
	public ArrayList<OrderItem> inputItems;
	/**
	 * Items with a positive quantity, or with a positive demand quantity when market demand is on,
	 * rebuilt by loadHeaderData; the list search, the premium order screen and the draft document
	 * all start from it.
	 */
	public ArrayList<OrderItem> allItems;
	/**
	 * Intent extra keys under which confirmDone returns the fiscal code and the basket text when
	 * the invoice flow mode is 2.
	 */
	public static String poReferenceExtra = "POREFERENCE";
	public static String commentsExtra = "COMMENTS";
	/**
	 * Current search text; empty means the full list. The back key clears it when it collapses the
	 * search view.
	 */
	public CharSequence searchText = "";
	/**
	 * subTotal, rounded by AppUtils.roundAmount when round-off is enabled;
	 * checkCreditLimitAndFinish compares it with the customer's available credit.
	 */
	public double netTotal = 0;
	/**
	 * Sum of unit tax × quantity over every built line, free and merged lines included; while it
	 * is 0 the adapter hides each line's tax text.
	 */
	public double orderAmount =0;
	/**
	 * Starts as the unit tax × quantity total of normal lines; loadHeaderData then turns it into
	 * the tax figure shown in taxView, by a formula that depends on the market and settings.
	 */
	public double extendedValue = 0;
	/**
	 * Set by each new InvoiceLineAdapter to the list it was given; getCount and getView read this
	 * outer field, not a field of the adapter.
	 */
	public ArrayList<InvoiceLine> displayLines;
	public ListView orderListView;
	/**
	 * Per-line discounts (per unit times discount or order quantity) plus the InvoiceManager
	 * discount total, shown as the scheme value.
	 */
	public double discountTotal = 0;
	/**
	 * Items of the first two compliance categories; they keep their previous contents (empty at
	 * first) when fewer than two categories exist.
	 */
	public ArrayList<OrderItem> category1Items = new ArrayList<>();
	public ArrayList<OrderItem> category2Items = new ArrayList<>();
	/**
	 * Achieved counts shown in the two category headers, zeroed before each recount in
	 * loadHighlightedHeaderData.
	 */
	public int header1Count = 0;
	public int header2Count = 0;
	public double vatAmount=0;
	/**
	 * Running totals that bindNormCell adds to for each norm cell; onResume zeroes both before a
	 * reload so they don't grow on every return to the screen.
	 */
	public double normTargetTotal=0;
	public int normAchievedCount=0;
	/**
	 * Cleared when the promotion summary or premium order screen is opened; while false, the
	 * items-left prompt is skipped. Only onCreate and that prompt's own Yes button set it back to
	 * true.
	 */
	public boolean active=true;
	/**
	 * Market-dependent label computed in populateMenu, used for the reference menu item, its
	 * dialog and the mandatory-reference prompt.
	 */
	public String poReferenceLabel="";
	/**
	 * Holds the string returned by PrintDocumentBuilder.build, passed on to shareDocument as the
	 * ticket to print.
	 */
	public String poReference="";
	/**
	 * Order and demand quantity totals from loadHeaderData; setResultOkAndFinish uses them to spot
	 * an invoice with demand but no quantity.
	 */
	public double itemValueTotal = 0, demandQtyTotal = 0;
	public LinearLayout tableRow2Layout;
	/**
	 * The items-left prompt from loadHighlightedHeaderData, kept so onPause can dismiss it.
	 */
	public AlertDialog pendingDialog;
	public int printMode=0; //1 for print 2 is for email 3 is for print & email
	/**
	 * Colours captured from the header views before any is turned red, so a category that becomes
	 * complete gets its original colours back.
	 */
	private ColorStateList header1Colors, header2Colors;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_summary_v2);

		ErrorLogger.i("onCreate", this.getClass().getSimpleName(), 4, "NAV");

		initToolbars(true, true, true, true, true,new int[]{103, R.id.item_next},
				new int[]{102}, getString(R.string.TitleText_InvoiceSummary));
		ViewStub stub = (ViewStub) findViewById(R.id.headerStub);

		// Markets in this list get the alternate header layout. The same list decides, in
		// initializeViews and loadHeaderData, which header views are looked up and filled, so a
		// market added here needs adding to those checks too.
		if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_LINE_TAX_MARKET)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET) ||
				AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_SECOND)||
				AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FOURTH)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FIFTH)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET_SECOND)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET_SECOND)){
			stub.setLayoutResource(R.layout.order_summary_header_vn_v1);
		}
		else{
			stub.setLayoutResource(R.layout.order_summary_header_th_v1);
		}
		// The header must be inflated before initializeViews looks its views up with findViewById.
		stub.inflate();
		try {
			active=true;
			// Default result, so any exit that does not set another result reports a cancel to the
			// caller.
			setResult(RESULT_CANCELED, new Intent());

			// Binds views and points inputItems at the sales items; the data itself is loaded in
			// onResume, which runs after onCreate returns.
			initializeViews();

			// checkOrderValueLessPromotion shows its own blocking dialog and returns true when a
			// line amount or the net payable is negative; only otherwise are the minimum-SKU error
			// and the promotion or quota notices shown.
			if(!checkOrderValueLessPromotion()){
				if(!appState.lastError.isEmpty()) {
					AppUtils.showMessageDialog(InvoiceSummaryV2.this, getString(R.string.LblText_MinSKU), appState.lastError);
				}

				if(!appState.promotionNotices.isEmpty()||!appState.quotaNotices.isEmpty()){
					AppUtils.showMessagesDialog(InvoiceSummaryV2.this, appState.promotionNotices, appState.quotaNotices);
				}
			}
			ErrorLogger.i("OnCreate:End", this.getClass().getSimpleName(), 4, "NAV");
		} catch (Exception e) {
			ErrorLogger.e("onCreate", e, this.getClass().getSimpleName());

		}

	}

	// This method will load the data in thread to display the data faster on screen with loading dialog
	public final void loadDataInBackground() {
		try {
			loadingDialog = ProgressDialog.show(this,"",getString(R.string.Msg_Loading), true,false);
			// The worker thread does no calculation itself. Each load method wraps its work in
			// runOnUiThread, so the thread only queues three UI-thread runnables and then the
			// dismiss runnable, which the main looper runs in that order.
			Thread t = new Thread(new Runnable()
			{
				public void run() {
					// do the thing that takes a long time

					loadHeaderData();
					loadHighlightedHeaderData();
					// Relies on the runnable queued by loadHeaderData having already rebuilt
					// allItems; both run on the UI thread in the order they were posted.
					buildInvoiceLines(allItems);
					try{
						handler.post(new Runnable()
						{
							public void run()
							{
								if(loadingDialog!=null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
						});
					}
					catch (Exception e) {
						ErrorLogger.e("onCreate - run", e, getClass().getSimpleName());

					}
				}
			});
			t.start();
		} catch (Exception e) {
			ErrorLogger.e("loadViewInThread", e, this.getClass().getSimpleName());

		}
	}



	// This method will calculate all the header information which includes
	// totals , count etc..
	public final void loadHeaderData() {

		try {
			// Every total is reset and recomputed from inputItems on each run; the work runs on
			// the UI thread because it writes to views.
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					try {
						subTotal = 0;
						// allItems is rebuilt from nothing here, so the line builder and the
						// search only ever see items that pass the filter below.
						allItems.clear();
						itemValueTotal = 0;
						demandQtyTotal = 0;
						lineCount = 0;
						extendedValue = 0.0;
						discountTotal = 0;
						vatAmount = 0;
						double vat_TotalAmount = 0;
						double specialTaxValue=0;
						for (OrderItem item : inputItems) {
							// Show non-zero items in order summary
							if (item.getQuantity() > 0 || (AppSettings.getMarketDemand() == 1 && item.getDemandQty() > 0)) {

								// Order text without a slash is parsed as the quantity, so "12"
								// adds 12; text with a slash is not a plain number, so the item's
								// numeric quantity is added instead.
								if (!item.getOrderQtyText().contains("/")) {
									itemValueTotal = itemValueTotal + Double.valueOf(item.getOrderQtyText());
								} else {
									itemValueTotal = itemValueTotal + item.getQuantity();
								}

								if (AppSettings.getMarketDemand() == 1) {
									if (!item.getOrderQtyText().contains("/")) {
										// Demand quantity follows the same slash rule, keyed on
										// the order text; a null demand text adds nothing.
										if (item.getDemandQtyText() != null)
											demandQtyTotal = demandQtyTotal + Double.valueOf(item.getDemandQtyText());
									} else {
										demandQtyTotal = demandQtyTotal + item.getDemandQty();
									}
								}

								// Only line type 0 counts toward the line count and money totals;
								// free lines (type 1) still go into allItems and the quantity
								// total.
								if (item.getLineType() == 0) {
									lineCount = lineCount + 1;
									vat_TotalAmount = vat_TotalAmount + item.getGrossAmount();
									subTotal = subTotal + item.getLineAmount();
									// For the special-tax market with tax type 4, the rate of the
									// last qualifying line is kept and later used to back the tax
									// out of the net payable.
									if(AppSettings.getTaxType() == 4 && item.getTaxRate()>0 && AppSettings.getCountryCode().equals(AppConstants.SPECIAL_TAX_MARKET))
										specialTaxValue = item.getTaxRate();
									extendedValue = extendedValue + (item.getUnitTax() * item.getQuantity());
									// With discount quantity mode 1 the per-unit discount is
									// multiplied by the discount quantity, otherwise by the
									// ordered quantity: 2.5 off on 4 units adds 10.
									discountTotal = discountTotal
											+ (item.getDiscount() * (AppSettings.getDiscountQtyMode() == 1 ? item.getDiscountQty() : item.getQuantity()));
									vatAmount = vatAmount + item.getVatAmount();
								}
								allItems.add(item);
							}
						}
						// In tax-inclusive mode the summed VAT is replaced by the gross total plus
						// VAT on it: gross 1000 at vatRate 7 gives 1070, shown later as the amount
						// with VAT.
						if (AppSettings.getTaxInclusive() == 1) {
							vatAmount = vat_TotalAmount + ((vat_TotalAmount * TaxSettings.vatRate) / 100);
						}
						// Amount format 1 and 2 use their own currency formatters; any other value
						// rounds to the currency's decimal places first.
						if(AppSettings.getAmountFormat() == 1){
							totalValueView.setText(AppUtils.formatCurrency(InvoiceManager.getNetPayable()));
						}
						else if(AppSettings.getAmountFormat() == 2){
							totalValueView.setText(PermissionUtils.formatAmount(InvoiceManager.getNetPayable()));
						}
						else{
							totalValueView.setText(AppUtils.formatAmount(AppUtils.round(InvoiceManager.getNetPayable(), CurrencySettings.getDecimalPlaces())));
						}
						lineCountView.setText(getString(R.string.FooterText_TotalLines) + "\n" + lineCount);
						totalQtyView.setText(getString(R.string.FooterText_TotalCount) + "\n"
								+ AppUtils.formatAmount( AppUtils.round(itemValueTotal, CurrencySettings.getDecimalPlaces())));
						custBalanceView.setText(AppUtils.formatAmount(CreditControl.getCustomerBalanceDue()));
						custCodeView.setText(CustomerInfo.getCustomerCode());
						// Round-off only affects the net total shown and used for the credit
						// check; subTotal keeps the unrounded sum.
						netTotal = AppSettings.getRoundOff() > 0 ? AppUtils.roundAmount(subTotal)
								: subTotal;
						// The order-level discount from InvoiceManager is added on top of the
						// per-line discounts summed above.
						discountTotal = discountTotal + InvoiceManager.getDiscountTotal();
						String campaignBudget = AppUtils.formatAmount(appState.totalSales);
						String promotionalIsUtilised = AppUtils.formatAmount(appState.totalAchieved);
						String kpiTarget = AppUtils.formatAmount(appState.totalTarget);
						String taxLabel = getString(R.string.LblText_TotalTax);
						if (AppSettings.getVatEnabled() == 1) {
							taxLabel = getString(R.string.LblText_VAT_Amt);
						} else {
							if (AppSettings.getSalesTaxLabel() == 1)
								taxLabel = getString(R.string.LblText_TotalSalesTax);
						}
						String netpayable="0";
						// Backs the tax out of the net payable rounded to two places: net 1100 at
						// rate 10 gives 1100 − 1100 × 100/110 = 100. If no line set a rate,
						// 100/100 leaves a tax of 0.
						if(AppSettings.getTaxType() == 4 && AppSettings.getCountryCode().equals(AppConstants.SPECIAL_TAX_MARKET)) {
							extendedValue =  AppUtils.round(InvoiceManager.getNetPayable(), 2) - (AppUtils.round(InvoiceManager.getNetPayable(), 2) *
									(100/(specialTaxValue + 100)));
							netpayable = AppUtils.formatAmount(AppUtils.round(extendedValue, CurrencySettings.getDecimalPlaces()));
						}
						else if (AppSettings.getOrderValueMinusPromo() > 0) {
							extendedValue = extendedValue - InvoiceManager.getPromoDiscount();
							extendedValue = AppUtils.round(extendedValue, 2);
							netpayable = AppUtils.formatAmount(AppUtils.round(extendedValue, CurrencySettings.getDecimalPlaces()));
						}
						else {
							// The tax text is the combined figure with the invoice tax in brackets
							// (extended 50 plus tax 20 shows "70(20)"), or only the invoice tax
							// with the rate added to the label, or the extended value followed by
							// "(0)". With neither positive it stays "0".
							if (extendedValue > 0 && InvoiceManager.getTaxAmount() > 0) {
								extendedValue = extendedValue + InvoiceManager.getTaxAmount();
								netpayable = AppUtils.formatAmount(AppUtils.round(extendedValue, CurrencySettings.getDecimalPlaces()))
										+ "(" + AppUtils.formatAmount(AppUtils.round(InvoiceManager.getTaxAmount(), CurrencySettings.getDecimalPlaces())) + ")";
							} else if (InvoiceManager.getTaxAmount() > 0) {
								netpayable = AppUtils.formatAmount(AppUtils.round(InvoiceManager.getTaxAmount(), CurrencySettings.getDecimalPlaces()));
								if (AppSettings.getVatEnabled() == 1) {
									taxLabel = getString(R.string.LblText_VAT_Amt) + "(" + AppUtils.formatNumber(TaxSettings.vatRate, 0) + "%)";
								} else {
									taxLabel = getString(R.string.LblText_TotalTax);
									if (AppSettings.getSalesTaxLabel() == 1)
										taxLabel = getString(R.string.LblText_TotalSalesTax);
									taxLabel = taxLabel + "(" + AppUtils.formatNumber(TaxSettings.vatRate, 0) + "%)";
								}
							} else if (extendedValue > 0) {
								netpayable = AppUtils.formatAmount(AppUtils.round(extendedValue, CurrencySettings.getDecimalPlaces())) + "(0)";
							}
						}
						// The negation of the market list in onCreate: these markets have the
						// header with scheme value and net amount views.
						if (!(AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET)
								|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET)
								|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_LINE_TAX_MARKET)
								|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET) ||
								AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_SECOND)||
								AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_THIRD) ||AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FOURTH)
								|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FIFTH)
								|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET_SECOND)
								|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET_SECOND))){
							custBalanceView.setText(Html.fromHtml(getString(R.string.LblText_CustBal)
									+ "<b>" + AppUtils.formatAmount(CreditControl.getCustomerBalanceDue()) + "</b>"));
							custCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode)
									+ "<b>" + CustomerInfo.getCustomerCode() + "</b>"));
							schemeValueView.setText(Html.fromHtml(getString(R.string.LblText_Discount)
									+ "<b>" + AppUtils.formatAmount(AppUtils.round(discountTotal, CurrencySettings.getDecimalPlaces())) + "</b>"));
							netAmountView.setText(Html.fromHtml(getString(R.string.LblText_NetAmount)
									+ "<b>" + AppUtils.formatAmount(AppUtils.round(netTotal, CurrencySettings.getDecimalPlaces())) + "</b>"));
							taxView.setText(Html.fromHtml(taxLabel + ": <b>" + netpayable + "</b>"));
							// With the volume-discount flag off, this slot shows the amount with
							// VAT (vatAmount) or the gross total; with it on, the InvoiceManager
							// discount total.
							if (AppConfig.showVolumeDiscount != 1) {
								if (AppSettings.getVatEnabled() == 1) {
									volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat)
											+ "<b>" + AppUtils.formatAmount(AppUtils.round(vatAmount,
											CurrencySettings.getDecimalPlaces())) + "</b>"));
								} else {
									volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt)
											+ "<b>" + AppUtils.formatAmount(AppUtils.round(vat_TotalAmount, CurrencySettings.getDecimalPlaces())) + "</b>"));
								}
							} else {
								volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc)
										+ "<b>" + AppUtils.formatAmount(AppUtils.round(InvoiceManager.getDiscountTotal(),
										CurrencySettings.getDecimalPlaces())) + "</b>"));
							}
						}
						else{

							// These title views exist only in the header layout that onCreate
							// picks for the listed markets; they show the application's sales,
							// achieved and target totals.
							TextView txtLPTitle = (TextView) findViewById(R.id.txtLPTitle);
							txtLPTitle.setText(Html.fromHtml(getString(R.string.LblText_LP) + "<b>"
									+ campaignBudget + "</b>"));

							TextView txtDTTitle = (TextView) findViewById(R.id.txtDTTitle);
							txtDTTitle.setText(Html.fromHtml(getString(R.string.LblText_DT) + "<b>"
									+ promotionalIsUtilised + "</b>"));

							TextView txtONITitle = (TextView) findViewById(R.id.txtONITitle);
							txtONITitle.setText(Html.fromHtml(getString(R.string.LblText_ONI) + "<b>"
									+ kpiTarget + "</b>"));
							custBalanceView.setText(Html.fromHtml(getString(R.string.LblText_CustBal)
									+ "<b>" + AppUtils.formatAmount(CreditControl.getCustomerBalanceDue()) + "</b>"));
							custCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode)
									+ "<b>" + CustomerInfo.getCustomerCode() + "</b>"));

							taxView.setText(Html.fromHtml(taxLabel + ": <b>" + netpayable + "</b>"));
							if (AppConfig.showVolumeDiscount == 1) {
								volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc)
										+ "<b>" + AppUtils.formatAmount(AppUtils.round(InvoiceManager.getDiscountTotal(),
										CurrencySettings.getDecimalPlaces())) + "</b>"));
							} else {
								if (AppSettings.getVatEnabled() == 1) {
									volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat)
											+ "<b>" + AppUtils.formatAmount(AppUtils.round(vatAmount,
											CurrencySettings.getDecimalPlaces())) + "</b>"));
								} else {
									volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt)
											+ "<b>" + AppUtils.formatAmount(AppUtils.round(vat_TotalAmount, CurrencySettings.getDecimalPlaces())) + "</b>"));
								}
							}
						}
						// The demand total view is hidden when market demand is off.
						if (AppSettings.getMarketDemand() == 1) {
							totalDemandQtyView.setText(getString(R.string.LblText_Tot_DQty) + "\n"
									+ Html.fromHtml("<b>" + AppUtils.formatAmount(AppUtils.round(demandQtyTotal, CurrencySettings.getDecimalPlaces())) + "</b>"));
						} else {
							totalDemandQtyView.setVisibility(View.GONE);
						}




					} catch (Exception e) {
						ErrorLogger.e("loadHeaderData->runOnUiThread", e,
								getClass().getSimpleName());
					}
				}
			});
		} catch (Exception e) {
			ErrorLogger.e("loadHeaderData", e, this.getClass().getSimpleName());

		}
	}


	// This method will calculate all the header information which includes
	// Headers (1 and 2) total items , categories etc..
	public final void loadHighlightedHeaderData() {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					NormDataSource normDataSource = new NormDataSource(InvoiceSummaryV2.this);

					// Target-perfect-store mode builds the norm grid instead of the two category
					// headers and hides the second header row.
					if(AppSettings.getTargetPerfectStore()==1) {
						try {
							ErrorLogger.i("LoadHighlightedHeaderData:EnableTargerPerfectStore",
									getClass().getSimpleName(), 4, "NAV");
							ArrayList<NormItem> normItems = normDataSource.getNormDatas(CustomerInfo.getCustomerId());
							// bindNormCell adds each norm's target and achieved count to
							// normTargetTotal and normAchievedCount, which the check below reads.
							buildCustomNormsViews(normItems);

							findViewById(R.id.tableRow2).setVisibility(View.GONE);

							if (!active)
								return;

							// The prompt appears only when targets remain and the remaining count
							// is within the customer's threshold: target 10, achieved 7 and
							// threshold 5 leave 3, so it shows; with 7 left it would not.
							if (normTargetTotal - normAchievedCount > 0) {

								if (normTargetTotal - normAchievedCount <= normDataSource.getThresholdCount(CustomerInfo.getCustomerId())) {
									AlertDialog.Builder builder2 = new AlertDialog.Builder(InvoiceSummaryV2.this);
									builder2.setMessage(getString(R.string.Msg_Only) + " " + AppUtils.formatDecimals(normTargetTotal - normAchievedCount, 0)
											+ " " + getString(R.string.Msg_ItemsLeft));
									builder2.setPositiveButton(getString(R.string.Msg_Yes),
													new DebouncedDialogClickListener() {
														@Override
														public void handleDialogClick(DialogInterface dialog, int id){
															// Yes leads to the usual back confirmation, so the
															// user can leave the screen and add the missing
															// items.
															active = true;
															showBackConfirmation();
															dialog.dismiss();
														}
													});
									builder2.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,int id) {
															dialog.dismiss();
														}
													});
									// Kept so that onPause can close the prompt.
									pendingDialog = builder2.show();
								}
							}
						} catch (Exception e) {
							ErrorLogger.e("loadHighlightedHeaderData->runOnUiThread", e,
									InvoiceSummaryV2.class.getSimpleName());
						}


					}
					else {
						// Otherwise the compliance categories fetched with argument 2 drive the
						// two header counters; only the first two are used.
						ArrayList<DbCategoryBase> dbCategoryBases=normDataSource.getComplianceNorms(2);
						ErrorLogger.i("LoadHighlightedHeaderData:DisabledTargetPerfectStore",
								getClass().getSimpleName(), 4, "NAV");
						header1Count = 0;
						header2Count = 0;
						// Fewer than two categories hides the header views, or in app mode 6 the
						// saved second row, and the counters below run over the old category
						// lists.
						if(dbCategoryBases.size()>=2) {
							category1Items = TransactionBase.getNormsDataList(InvoiceSummaryV2.this, dbCategoryBases.get(0).getCategoryId(), true, inputItems, false);
							category2Items = TransactionBase.getNormsDataList(InvoiceSummaryV2.this, dbCategoryBases.get(1).getCategoryId(), true, inputItems, false);
						}
						else {
							if (RouteSession.getAppMode() != 6) {
								header1View.setVisibility(View.GONE);
								header2View.setVisibility(View.GONE);
								findViewById(R.id.tableRow2).setVisibility(View.GONE);
							} else
								tableRow2Layout.setVisibility(View.GONE);
						}

						// Norm count mode 0 counts each category item with a positive quantity;
						// other modes count item groups whose combined quantity reaches a minimum.
						if (AppSettings.getNormCountMode() == 0) {
							for (OrderItem item : category1Items) {
								if (item.getQuantity() > 0)
									header1Count++;
							}

							for (OrderItem item : category2Items) {
								if (item.getQuantity() > 0)
									header2Count++;
							}
						} else {
							String header1Groups = "";
							String header2Groups = "";

							for (OrderItem item : category1Items) {
								// Sums the quantities of all order items with this item's group
								// code, so group G with items ordered 2 and 3 totals 5; a null
								// group code on either side adds nothing.
								double qty = 0;
								for (OrderItem outItem : inputItems) {
									if(item.getGroupCode()!=null && outItem.getGroupCode()!=null ) {
										if (item.getGroupCode().equals(outItem.getGroupCode()))
											qty = qty + outItem.getQuantity();
									}
								}

								// Norm quantity mode 1 compares the group total with the item's
								// minimum quantity, other modes with its SO value. A group counts
								// once: with a minimum of 4, the total 5 counts G once even when
								// both of its items are in the category.
								if (AppSettings.getNormQtyMode() == 1) {
									// Groups already counted are kept in a comma-joined string and
									// matched whole, between commas.
									if (item.getGroupCode() != null && !(header1Groups + ",").contains("," + item.getGroupCode() + ",")) {
										if (qty >= item.getMinQty()) {
											header1Count++;
											header1Groups = header1Groups + ","
													+ item.getGroupCode();
										}
									}

								} else {
									if (item.getGroupCode() != null && !(header1Groups + ",").contains("," + item.getGroupCode() + ",")) {
										if (qty >= item.getSoValue()) {
											header1Count++;
											header1Groups = header1Groups + ","
													+ item.getGroupCode();
										}
									}

								}
							}

							// Same group counting as above, for the second category.
							for (OrderItem item : category2Items) {
								double qty = 0;
								for (OrderItem outItem : inputItems) {
									if(item.getGroupCode()!=null && outItem.getGroupCode()!=null ) {
										if (item.getGroupCode().equals(outItem.getGroupCode())) {
											qty = qty + outItem.getQuantity();
										}
									}
								}

								if (AppSettings.getNormQtyMode() == 1) {
									if (item.getGroupCode() != null &&  !(header2Groups + ",").contains("," + item.getGroupCode() + ",")) {
										if (qty >= item.getMinQty()) {
											header2Count++;
											header2Groups = header2Groups + ","
													+ item.getGroupCode();
										}
									}
								} else {
									if (item.getGroupCode() != null && !(header2Groups + ",").contains("," + item.getGroupCode() + ",")) {
										if (qty >= item.getSoValue()) {
											header2Count++;
											header2Groups = header2Groups + ","
													+ item.getGroupCode();
										}
									}
								}
							}
						}
						if (RouteSession.getAppMode() != 6) {
							if(dbCategoryBases.size()>=2) {
								// Header text is the achieved count followed by the category's
								// item count in brackets, for example 3(5); a null description
								// leaves the view empty.
								String header1Text = header1Count + "(" + dbCategoryBases.get(0).getItemCount() + ")";
								header1View.setText(dbCategoryBases.get(0).getCategoryDescription() != null ? Html

										.fromHtml(dbCategoryBases.get(0)
												.getCategoryDescription()
												+ ": <u><b>"
												+ header1Text
												+ "</b></u>") : "");
								String header2Text = header2Count + "(" + dbCategoryBases.get(1).getItemCount() + ")";
								header2View.setText(dbCategoryBases.get(1).getCategoryDescription() != null ? Html
										.fromHtml(dbCategoryBases.get(1)
												.getCategoryDescription()
												+ ": <u><b>"
												+ header2Text
												+ "</b></u>") : "");

								// A complete category shows bold text without underline, its
								// original colours and no click action.
								if (dbCategoryBases.get(0).getItemCount() == header1Count) {
									header1View.setText(dbCategoryBases.get(0).getCategoryDescription() != null ? Html
											.fromHtml(dbCategoryBases.get(0)
													.getCategoryDescription()
													+ ": <b>"
													+ header1Text
													+ "</b>") : "");
									header1View.setTextColor(header1Colors);
									header1View.setOnClickListener(null);
								} else {
									// An incomplete category turns red; tapping it resets the
									// order session and finishes with result code 2 and the first
									// category's id under "normID".
									header1View.setTextColor(getResources().getColor(
											R.color.red));
									if(RouteSession.getAppMode() != 6) {
										header1View.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												new OrderSession(InvoiceSummaryV2.this).reset();
												ErrorLogger.i("TextHeaderValue1 Clicked Finish-Category1",
														getClass().getSimpleName(), 4, "NAV");
												Intent returnIntent = new Intent();
												returnIntent.putExtra("normID",dbCategoryBases.get(0).getCategoryId());
												setResult(2, returnIntent);
												finish();
											}
										});
									}
								}

								// Same handling for the second category, which finishes with
								// result code 3.
								if (dbCategoryBases.get(1).getItemCount() == header2Count) {
									header2View.setText(dbCategoryBases.get(1).getCategoryDescription() != null ? Html
											.fromHtml(dbCategoryBases.get(1)
													.getCategoryDescription()
													+ ": <b>"
													+ header2Text
													+ "</b>") : "");
									header2View.setTextColor(header2Colors);
									header2View.setOnClickListener(null);
								} else {
									header2View.setTextColor(getResources().getColor(
											R.color.red));
									if(RouteSession.getAppMode() != 6) {
										header2View.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												new OrderSession(InvoiceSummaryV2.this).reset();
												ErrorLogger.i("TextHeaderValue2 Clicked Finish-Category2",
														getClass().getSimpleName(), 4, "NAV");
												Intent returnIntent = new Intent();
												returnIntent.putExtra("normID",dbCategoryBases.get(1).getCategoryId());
												setResult(3, returnIntent);
												finish();
											}
										});
									}
								}
							}
						}
					}
				}
			});
		} catch (Exception e) {
			ErrorLogger.e("loadHighlightedHeaderData", e, this.getClass()
					.getSimpleName());

		}
	}

	/*
	 * This method will build the list view lines for the given items
	 */
	public final void buildInvoiceLines(final ArrayList<OrderItem> inputOrderItems) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					try {

						// orderAmount and the static line list are rebuilt from the given items on
						// each call, so a search simply rebuilds from the filtered subset.
						orderAmount=0;
						invoiceLines.clear();

						String unitPriceStr;

						//Build Line Items
						for (OrderItem item : inputOrderItems) {

							InvoiceLine line = new InvoiceLine();
							line.setItemCode(item.getItemCode());
							line.setItemDescription(item.getDescription());

							line.setOrderText(item.getOrderQtyText());
							line.setStockText(item.getStockText());
							line.setQuantity(item.getQuantity());
							line.setSoValue(item.getSoValue());
							line.setItemValue(item.getItemValue());
							// A non-numeric sequence throws, the outer catch logs it, and the list
							// keeps only the lines built so far with no new adapter set.
							if (item.getSequence() != null)
								line.setSequence(Integer.parseInt(item.getSequence()));
							else
								line.setSequence(0);
							// A remark of "0" is replaced with the item's SO text, written back to
							// the shared item itself.
							if (item.getRemarks() != null && item.getRemarks().equals("0"))
								item.setRemarks(UomHelper.getSoText(InvoiceSummaryV2.this, item.getItemCode(), item.getSoValue()));

							line.setRemarks(item.getRemarks());

							line.setPromoAmount(AppUtils.formatRoundedAmount(item.getPromoAmount(), CurrencySettings.getDecimalPlaces()));
							line.setColorCodes(item.getColorCodes());
							// Sum of shelf, back, display and other stock, formatted with the
							// item's units for the customer-stock row.
							double unitCost = item.getShelfStock() + item.getBackStock() + item.getDisplayStock() + item.getOtherStock();
							line.setCstStock(UomHelper.formatQuantity(InvoiceSummaryV2.this,
									item.getItemCode(), unitCost,
									true));
							// Gross-price markets show the gross amount on the line; the other
							// listed markets show the line amount with a tax-aware discount text.
							if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET)
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET_SECOND)) {
								line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getGrossAmount(), CurrencySettings.getDecimalPlaces())));
							}
							else if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET)
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET)
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_LINE_TAX_MARKET)
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_SECOND)
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FOURTH)
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FIFTH)
									|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET_SECOND)) {
								// With VAT on, the shown discount includes tax on it: discount 10,
								// rate 7 and 3 units give (10 + 0.7) × 3 = 32.1. Tax-inclusive
								// mode uses the global VAT rate and adds it to the line amount;
								// otherwise the line's own rate is used and the line amount is
								// shown as is.
								if (AppSettings.getVatEnabled() == 1) {
									double lineTax;
									double proRated_TotalAmount;
									if (AppSettings.getTaxInclusive() == 1) {
										lineTax = TaxSettings.vatRate;
										proRated_TotalAmount = item.getLineAmount() + ((item.getLineAmount() * lineTax) / 100);
									} else {
										lineTax = item.getTaxRate();
										proRated_TotalAmount = item.getLineAmount();
									}
									// A zero discount quantity is replaced by the ordered quantity
									// on the shared item, so later reads of that item see the new
									// value.
									if (item.getDiscountQty() == 0)
										item.setDiscountQty(item.getQuantity());
									double rate = (item.getDiscount() + ((item.getDiscount() * lineTax) / 100))
											* (AppSettings.getDiscountQtyMode() == 1 ? item.getDiscountQty() : item.getQuantity());

									// A positive discount is rounded and formatted; zero or
									// negative goes through formatNegativeAmount, while the line
									// amount text is the same either way.
									if (rate > 0) {
										line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(proRated_TotalAmount, CurrencySettings.getDecimalPlaces())));
										unitPriceStr = AppUtils.formatAmount(AppUtils.round(rate, CurrencySettings.getDecimalPlaces()));

									} else {
										line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(proRated_TotalAmount, CurrencySettings.getDecimalPlaces())));
										unitPriceStr = AppUtils.formatNegativeAmount(rate);
									}
									line.setDiscountText(unitPriceStr);
								} else {
									double rate = item.getDiscount()
											* (AppSettings.getDiscountQtyMode() == 1 ? item.getDiscountQty() : item.getQuantity());

									if (rate > 0) {
										line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getLineAmount(), CurrencySettings.getDecimalPlaces())));
										unitPriceStr = AppUtils.formatAmount(AppUtils.round(rate, CurrencySettings.getDecimalPlaces()));

									} else {
										line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getLineAmount(), CurrencySettings.getDecimalPlaces())));
										unitPriceStr = AppUtils.formatNegativeAmount(rate);
									}
									line.setDiscountText(unitPriceStr);
								}
							} else {
								double rate = item.getDiscount()
										* (AppSettings.getDiscountQtyMode() == 1 ? item.getDiscountQty() : item.getQuantity());

								if (rate > 0) {
									line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getLineAmount(), CurrencySettings.getDecimalPlaces())));
									unitPriceStr = AppUtils.formatAmount(AppUtils.round(rate, CurrencySettings.getDecimalPlaces()));

								} else {
									line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getLineAmount(), CurrencySettings.getDecimalPlaces())));
									unitPriceStr = AppUtils.formatNegativeAmount(rate);
								}
								line.setDiscountText(unitPriceStr);
							}

							// Rounded for display on the line, but orderAmount adds the unrounded
							// value.
							double lineValue = item.getUnitTax() * item.getQuantity();
							line.setLineValue(AppUtils.round(lineValue, CurrencySettings.getDecimalPlaces()));

							line.setDemandQtyText(UomHelper.formatQuantity(InvoiceSummaryV2.this,
									item.getItemCode(), item.getDemandQty(),
									true));
							line.setQuantity(item.getQuantity());
							line.setLineType(item.getLineType());
							line.setPremium(item.isPremium());
							line.setAltDescription(item.getAltCode());
							line.setDiscount(item.getDiscount());
							// unitPriceStr is reused for the unit price: rounded, then a trailing
							// ".0" is cut, so 25.0 becomes "25" while 25.5 stays.
							unitPriceStr = String.valueOf(AppUtils.round(item.getUnitPrice(), CurrencySettings.getDecimalPlaces()));
							if (unitPriceStr.endsWith(".0"))
								unitPriceStr = unitPriceStr.substring(0, unitPriceStr.length() - 2);
							line.setUnitPriceText(unitPriceStr);

							// Free goods of the same item are merged into one line
							boolean isPresent = false;
							// A free line whose item already has a free line adds its quantity to
							// that line and is not appended: free quantities 2 and 3 of one item
							// end as one line of 5 with reformatted order text. The first matching
							// line wins.
							if (item.getLineType() == 1) {
								for (int i = 0; i < invoiceLines.size(); i++) {
									InvoiceLine freeLines = invoiceLines.get(i);
									if (freeLines.getItemCode().equals(item.getItemCode())
											&& freeLines.getLineType() == 1) {
										double qty = freeLines.getQuantity() + item.getQuantity();
										freeLines.setQuantity(qty);
										freeLines.setOrderText(UomHelper.formatQuantityWithUom(InvoiceSummaryV2.this,
												freeLines.getItemCode(),
												item.getUom(), qty,
												true));
										invoiceLines.set(i, freeLines);
										isPresent = true;
										break;
									}
								}
								// The free label is appended in brackets to the amount; when the
								// line was merged above, this text belongs to the discarded line.
								if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET_SECOND))
									line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getGrossAmount(), CurrencySettings.getDecimalPlaces()))
											+ "(" + getString(R.string.LblText_OrdSummaryF) + ")");
								else if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_LINE_TAX_MARKET)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_SECOND)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FOURTH)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FIFTH)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET_SECOND)) {
									line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getGrossAmount(), CurrencySettings.getDecimalPlaces()))
											+ "(" + getString(R.string.LblText_OrdSummaryF) + ")");
								}
								else {
									line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getLineAmount(), CurrencySettings.getDecimalPlaces()))
											+ "(" + getString(R.string.LblText_OrdSummaryF) + ")");
								}

							}
							// Premium lines show the plain amount, replacing any free label set
							// just above.
							if (item.isPremium()) {
								if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_LINE_TAX_MARKET)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_SECOND)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FOURTH)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FIFTH)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET_SECOND)
										|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET_SECOND)) {
									line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getGrossAmount(), CurrencySettings.getDecimalPlaces())));
								} else {
									line.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getLineAmount(), CurrencySettings.getDecimalPlaces())));
								}
							}
							// Merged free lines still add their unit-tax value to orderAmount.
							orderAmount = orderAmount + lineValue;
							if (!isPresent)
								invoiceLines.add(line);
						}
						// LineComparator puts the highest sequence first and the reverse makes the
						// order ascending; as the sort is stable, lines with equal sequence end up
						// opposite to their build order. Sequences 3, 1, 2 end as 1, 2, 3.
						if (AppSettings.getSortBySequence() == 1) {
							Collections.sort(invoiceLines, new LineComparator());
							Collections.reverse(invoiceLines);
						}
						// A new adapter is made on each build; its constructor points displayLines
						// at the list.
						InvoiceLineAdapter adapter = new InvoiceLineAdapter(
								InvoiceSummaryV2.this,
								R.layout.invoicesummary_listview_readonly_v2,
								invoiceLines);
						orderListView.setAdapter(adapter);

					} catch (Exception e) {
						ErrorLogger.e("loadInvoiceSummaryData->runOnUiThread",
								e, getClass().getSimpleName());
					}
				}
			});
		} catch (Exception e) {
			ErrorLogger.e("loadInvoiceSummaryData", e, this.getClass()
					.getSimpleName());

		}
	}

	/*
	 * This method will initialize global variables and views here
	 */
	public final void initializeViews() {

	try {
		// The application object must be this app's XnappPreSalesMain, or the cast throws and the
		// catch below leaves the remaining views unbound.
		appState = (XnappPreSalesMain) this.getApplicationContext();
		// Shared with the sales screen, not copied.
		inputItems = InvoiceSales.salesItems;
		allItems = new ArrayList<OrderItem>();
		// Delivery-date views start hidden; outside the listed markets the title is shown again
		// and used for the payment type instead.
		findViewById(R.id.editTextDeliveryDate).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtDeliveryDateTitle).setVisibility(View.INVISIBLE);
		if(AppSettings.getVatEnabled() == 1)
			((TextView)findViewById(R.id.txtTotalValTitle)).setText(getString(R.string.LblText_Net_invoice_Amt));
		else
			((TextView)findViewById(R.id.txtTotalValTitle)).setText(getString(R.string.LblText_Total_Val_Title));
		if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_LINE_TAX_MARKET)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_SECOND)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FOURTH)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FIFTH)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_PRICE_MARKET_SECOND)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PRORATED_MARKET_SECOND)){
			custBalanceView = (TextView) findViewById(R.id.txtCustBal);
			custCodeView = (TextView) findViewById(R.id.txtCustCode);
			taxView = (TextView) findViewById(R.id.txtTaxTitle);
			volDiscountView = (TextView) findViewById(R.id.txtVolDiscount);
			// In the listed markets the tax view is hidden unless tax-inclusive mode is on.
			if(AppSettings.getTaxInclusive() == 0)
				taxView.setVisibility(View.INVISIBLE);
		}
		else{
			findViewById(R.id.editTextDeliveryDate).setVisibility(View.GONE);
			findViewById(R.id.txtDeliveryDateTitle).setVisibility(View.VISIBLE);
			custBalanceView = (TextView) findViewById(R.id.txtCustBal);
			schemeValueView = (TextView) findViewById(R.id.txtSchVal);
			taxView = (TextView) findViewById(R.id.txtTaxTitle);
			custCodeView = (TextView) findViewById(R.id.txtCustCode);
			volDiscountView = (TextView) findViewById(R.id.txtVolDiscount);
			netAmountView = (TextView) findViewById(R.id.txtNetAmt);
			TextView dateTitle = (TextView) findViewById(R.id.txtDeliveryDateTitle);
			// Payment type 0 shows the cash label; any other value shows the credit label, in
			// bold.
			if(CustomerInfo.getPaymentType() == 0) {
				dateTitle.setText(getString(R.string.LblText_Payment_Type));
				dateTitle.append(
						Html.fromHtml("<b>"+getString(R.string.LblText_Cash)+"</b>")
				);
			} else {

				dateTitle.setText(getString(R.string.LblText_Payment_Type));
				dateTitle.append(
						Html.fromHtml("<b>"+getString(R.string.LblText_Credit)+"</b>")
				);
			}
		}
		headerToolbar.setTitle(getString(R.string.LblText_InvoiceSummary)+ "-"+CustomerInfo.getCustomerName());
		orderListView = (ListView) findViewById(R.id.listView_OrderSummary);
		totalValueView = (TextView) findViewById(R.id.txtTotalVal);
		lineCountView = (TextView) findViewById(R.id.txtNoOfLinesTitle);
		// In app modes other than 6 the two category header views and their colours are kept; in
		// mode 6 the second row is kept in tableRow2Layout and hidden.
		if(RouteSession.getAppMode() != 6) {
			header1View = (TextView) findViewById(R.id.txtHeader1Val);
			header2View = (TextView) findViewById(R.id.txtHeader2Val);
			header1Colors = header1View.getTextColors();
			header2Colors = header2View.getTextColors();
		}
		else{
			tableRow2Layout= findViewById(R.id.tableRow2);
			findViewById(R.id.tableRow2).setVisibility(View.GONE);
		}
		totalQtyView = (TextView) findViewById(R.id.txtTotalQtyTitle);
		// netAmountView is looked up here for every market, so it exists even where the market
		// branch above skipped it.
		netAmountView = (TextView) findViewById(R.id.txtNetAmt);
		totalDemandQtyView = (TextView) findViewById(R.id.txtTotDQty);
	} catch (Exception e) {
		ErrorLogger.e("initialize", e, this.getClass().getSimpleName());

	}
}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Zeroed before the reload, since bindNormCell only adds to these totals.
			normTargetTotal=0;
			normAchievedCount=0;
			AppUtils.onScreenResume(this);

			// Runs on every resume, so returning from the promotion summary or premium order
			// screen recalculates totals and rebuilds the list.
			loadDataInBackground();

		} catch (Exception e) {
			ErrorLogger.e("onResume", e,
					this.getClass().getSimpleName());

		}
	}

	/*
	 * This method will show or hide the order header
	 */
	public void onToggleStatusbar() {
		try {
			LinearLayout linOrderHeader = (LinearLayout) findViewById(R.id.linOrderHeader);
			// isShown is also false when an ancestor is hidden or the view is detached; in that
			// case this makes the header visible.
			if (linOrderHeader.isShown()) {
				linOrderHeader.setVisibility(View.GONE);
			} else {
				linOrderHeader.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			ErrorLogger.e("onToggleStatusbar", e, this.getClass()
					.getSimpleName());

		}
	}

	/*
	 * This will apply search filter to list when user
	 * enters search item in edit text
	 */
	public final void applySearchFilter() {

		// Empty search text shows all of allItems again.
		if (searchText.equals("")) {
			buildInvoiceLines(allItems);
		} else {
			// Matching is a case-insensitive substring test on description, short description, and
			// the alt code or item code by setting; "ab" matches code "CAB-10". Only the list is
			// filtered; header totals stay as they are.
			if (allItems != null) {

				ArrayList<OrderItem> filterdData = new ArrayList<OrderItem>();

				try {
					for (int j = 0; j < allItems.size(); j++) {
						OrderItem item = allItems.get(j);
						boolean codeMatches=false;
						if(AppSettings.getShowAltCode() == 1)
							codeMatches = item.getAltCode().toUpperCase()
									.contains(searchText.toString().toUpperCase());
						else
							codeMatches = item.getItemCode().toUpperCase()
									.contains(searchText.toString().toUpperCase());
						if (item.getDescription().toUpperCase()
								.contains(searchText.toString().toUpperCase())
								|| item.getShortDescription()
								.toUpperCase()
								.contains(
										searchText.toString().toUpperCase())
								|| codeMatches) {
							filterdData.add(item);
						}
					}
					buildInvoiceLines(filterdData);

				} catch (Exception e) {
					ErrorLogger.e("filterdData", e, this.getClass()
							.getSimpleName());

				}

			}
		}
	}

	@Override
	public void OnSearch(String searchContent) {
		ErrorLogger.i("OnSearch:"+searchContent, this.getClass().getSimpleName(), 4, "NAV");
		// Stores the text first, since applySearchFilter reads the field.
		searchText = searchContent;
		applySearchFilter();
		AppUtils.onSearchApplied(InvoiceSummaryV2.this, searchContent);
	}



	@Override
	public void onBackAction() {
		showBackConfirmation();
	}

	@Override
	public void onDoneAction() {
		confirmDone();
	}

	@Override
	public void onToggleHeader() {
		onToggleStatusbar();
	}



	@Override
	public boolean onMenuItemClicked(MenuItem item){
		int itemId ;
		itemId = item.getItemId();
		// Ids 0–5 come from populateMenu; item_next is the footer toolbar's Next item.
		switch (itemId) {
			case 0:
				ErrorLogger.i("Invoice Comments", this.getClass().getSimpleName(), 4, "NAV");
				CommentDialog commentDialog = new CommentDialog(InvoiceSummaryV2.this);
				commentDialog.show();
				return true;
			case 1:
				// Cleared before opening another screen, which keeps the items-left prompt from
				// showing on the way back.
				active=false;
				startActivity(new Intent(InvoiceSummaryV2.this, PromotionSummary.class));
				return true;
			case 2:
				try{
					active=false;
					Intent mainIntent = new Intent(InvoiceSummaryV2.this, PremiumOrder.class);
					// PremiumOrder gets allItems through a static field, so it works on the same
					// list and item objects.
					PremiumOrder.orderItems = allItems;
					mainIntent.putExtra("TransactionType", 2);
					startActivity(mainIntent);
				}
				catch(Exception e){
					ErrorLogger.e("Other Item Click : ", e, InvoiceSummaryV2.class.getSimpleName());
				}
				return true;
			case 3:
				ErrorLogger.i("POReference", this.getClass().getSimpleName(), 4, "NAV");
				POReferenceDialog poReferenceDialog = new POReferenceDialog(InvoiceSummaryV2.this,2, poReferenceLabel);
				poReferenceDialog.show();
				return true;
			case 4:
			case 5:
				if(itemId == 4)
					showDraftDocumentDialog(4);
				else
					showDraftDocumentDialog(5);
				return true;
			case R.id.item_next:
				// In reference mode 2 the reference is mandatory: Next is blocked while the fiscal
				// code is null or blank, and the prompt names the field with poReferenceLabel.
				if(AppSettings.getPoReferenceMode() == 2 && (InvoiceManager.getFiscalCode() == null
						|| InvoiceManager.getFiscalCode().trim().equals(""))){
					ErrorLogger.i("Alert:POReference Mandatory", this.getClass().getSimpleName(), 3, "NAV");
					AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(this);
					logoutBuilder.setTitle(getString(R.string.Msg_Prompt));
					logoutBuilder.setMessage(poReferenceLabel+ " "+getString(R.string.Msg_PoPrompt)).setCancelable(true)
							.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog poAlertDialog = logoutBuilder.create();
					poAlertDialog.show();
				}
				else {
					confirmDone();
				}
				return true;
			default:
				return false;
		}
	}



	// This method will add menu items to menu dynamically
	@Override
	public void populateMenu(Menu menu) {
		// The menu is rebuilt from scratch; the group, id and order of each item are the same
		// number.
		menu.clear();
		// Item 0 is titled as an invoice note in the listed markets and as a comment elsewhere;
		// both open CommentDialog.
		menu.add(1, 0, 0, AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET)
						|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET)
						|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_SECOND)
						|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_THIRD)
						|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FOURTH)
						|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.INVOICE_NOTE_MARKET_FIFTH) ?
						R.string.TitleText_Invoice_Note : R.string.TitleText_Comment);
		menu.findItem(0).setIcon(R.drawable.action_notes);
		menu.add(2, 1, 1, R.string.TitleText_OdrPromoSummary);
		menu.findItem(1).setIcon(R.drawable.action_promotion_summary);
		menu.add(3, 2, 2, R.string.MenuText_Other);
		menu.findItem(2).setIcon(R.drawable.action_other_items);
		// Reference label: PO number for the two PO markets, MI number for the MI market, PO
		// reference otherwise.
		poReferenceLabel = AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PO_NUMBER_MARKET)
				|| AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PO_NUMBER_MARKET_SECOND) ? getString(R.string.TitleText_PO_Number)
				: AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET)?getString(R.string.TextTitle_MInumberInvoice)
				: getString(R.string.TitleText_PO_Reference);

		menu.add(4, 3, 3,poReferenceLabel);

		menu.findItem(3).setIcon(R.drawable.action_mi_number);
		menu.add(5, 4, 4, R.string.LblText_DraftInvoiceDocument);
		menu.findItem(4).setIcon(R.drawable.action_share);
		menu.add(6, 5, 5, R.string.LblText_DraftInvoicePriceList);
		menu.findItem(5).setIcon(R.drawable.action_share);
		// With either draft setting on and a share mode other than 0, only the item whose setting
		// is 0 is removed: document 1 and price list 0 keeps item 4 and drops 5, both on keeps
		// both. Otherwise both are removed.
		if ((RouteInfo.getDraftDocumentSetting() == 1 || RouteInfo.getDraftPriceListSetting() == 1) && AppSettings.getDraftShareMode() != 0) {
			if (RouteInfo.getDraftDocumentSetting() == 0) {
				menu.removeItem(4);
			} else if (RouteInfo.getDraftPriceListSetting() == 0) {
				menu.removeItem(5);
			}
		} else {
			menu.removeItem(4);
			menu.removeItem(5);
		}
		// The reference item goes when reference mode is 0 or the config hides it.
		if (AppSettings.getPoReferenceMode() == 0 || AppConfig.hidePoReference == 1){
			menu.removeItem(3);
		}

		if (AppSettings.getOtherItemsEnabled() == 0) {
			menu.removeItem(2);
		}

	}

	/*
	 * This method will show the go back confirmation alert
	 */
	public final void showBackConfirmation() {

		AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(this);
		logoutBuilder.setTitle(getString(R.string.Msg_Prompt));
		// Not cancelable; Yes resets the order session, reports a cancel and finishes, No just
		// closes the dialog.
		logoutBuilder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false)
				.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener()
						{
								@Override
								public void handleDialogClick(DialogInterface dialog, int id)
								{
									new OrderSession(InvoiceSummaryV2.this).reset();
									ErrorLogger.i("setBackView: Finish - Cancelled", getClass().getSimpleName(), 4, "NAV");
									setResult(RESULT_CANCELED);
									finish();
									AppUtils.onScreenExit(InvoiceSummaryV2.this);
								}
						})
				.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog logoutAlert = logoutBuilder.create();
		logoutAlert.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press collapses an expanded search view, otherwise it asks before
		// leaving. Repeats of a held key are not consumed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar_header);
			if (actionBarToolbar.hasExpandedActionView()) {
				actionBarToolbar.collapseActionView();
				searchText = "";
			} else {
				showBackConfirmation();
			}

			return true;
		}
		return false;
	}
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		try{
			// The business date is formatted dd/MM/yyyy with an English locale and cut by
			// position: characters 0–1 day, 3–4 month, 6 onward year. The month is lowered by one
			// because DatePickerDialog months start at 0. A parse failure is logged and null
			// returned.
			String currentDate = AppUtils.formatDate(RouteSession
							.getBusinessDate(),
					new SimpleDateFormat("dd/MM/yyyy", new Locale("en")),
					true);
			int year =  Integer.valueOf(currentDate.substring(6));
			int month = Integer.valueOf(currentDate.substring(3, 5)) - 1;
			int day = Integer.valueOf(currentDate.substring(0, 2));
			dialog = new DatePickerDialog(this,mDateSetListener,year, month, day);
		}
		catch (Exception e) {
			ErrorLogger.e("onCreateDialog", e, this.getClass().getSimpleName());

		}
		return dialog;
	}

	// This listener will be used by local dialog to do actions after date is
	// selected.

	public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yearSelected, int monthOfYear,
							  int dayOfMonth) {
			try{
				// Builds yyyy-MM-dd: monthOfYear below 9 means a one-digit month, so 8 gives "09";
				// days up to 9 are padded, so 5 gives "05".
				int month = monthOfYear + 1;
				String monthDisplay = monthOfYear < 9 ? "0" + (month) : String
						.valueOf(month);
				String dateDisplay = dayOfMonth <= 9 ? "0" + dayOfMonth
						: String.valueOf(dayOfMonth);
				String date = yearSelected + "-" + monthDisplay + "-"
						+ dateDisplay;
				InvoiceManager.setDeliveryDate(date);
			}
			catch (Exception e) {
				ErrorLogger.e("mDateSetListener", e, getClass().getSimpleName());

			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		try {

			// Closes the items-left prompt so it does not stay on screen while the activity is
			// paused.
			if (pendingDialog != null) {
				pendingDialog.dismiss();
			}

		} catch (Exception e) {
			ErrorLogger.e("onPause", e, this.getClass().getSimpleName());
		}
	}

	public void confirmDone() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Msg_Prompt));
			// Not cancelable, so the user must pick Yes or No.
			builder.setMessage(getString(R.string.Msg_DoUWantToContinue)).setCancelable(false)
					.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener()
							{
									@Override
									public void handleDialogClick(DialogInterface dialog, int id)
									{
										ErrorLogger.i("InvoiceSummaryV2 Done- Yes clicked Finish-Ok", getClass().getSimpleName(), 3, "NAV");
										((AlertDialog)dialog).getButton(DialogInterface.BUTTON1).setEnabled(false);
										// Invoice flow mode 2 skips the credit and demand checks
										// and returns the fiscal code and basket text straight
										// away.
										if(AppSettings.getInvoiceFlowMode() == 2){
											Intent returnIntent = new Intent();
											returnIntent.putExtra(poReferenceExtra, InvoiceManager.getFiscalCode());
											// The basket code is the text CommentDialog stores, so
											// this extra carries the invoice note.
											returnIntent.putExtra(commentsExtra, InvoiceManager.getBasketCode());
											// Clear the InvoiceSessions
											new GrnNavigator(InvoiceSummaryV2.this).clearSessions();
											setResult(RESULT_OK, returnIntent);
											finish();
										} else {
											checkCreditLimitAndFinish();
										}
										dialog.dismiss();
									}
							})
					.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ErrorLogger.i("InvoiceSummaryV2 Done- No clicked", getClass().getSimpleName(), 3, "NAV");
							((AlertDialog)dialog).getButton(DialogInterface.BUTTON2).setEnabled(false);
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			ErrorLogger.e("btnDone", e, this.getClass().getSimpleName());

		}
	}

	public final void checkCreditLimitAndFinish() {
		try {
			ErrorLogger.i("btnSave", this.getClass().getSimpleName(), 4, "NAV");
			// Available credit is limit − balance due + current order amount: limit 5000, balance
			// 4500 and order 200 give 700, so a net total of 800 exceeds it.
			double totalCustBal = CreditControl.getCreditLimit() - CreditControl.getCustomerBalanceDue() + CreditControl.getOrderAmount();
			// Only payment type 1 is checked; any other type goes straight on to finish.
			if (netTotal > totalCustBal  && CustomerInfo.getPaymentType() == 1){
				// The invoice type is set to 1 before the alert, and the OK button then continues
				// to finish as usual.
				InvoiceManager.setInvoiceType((byte) 1);
				new AlertDialog.Builder(InvoiceSummaryV2.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.MenuBtnText_Invoice))
						.setMessage(getString(R.string.Msg_CreditLimit_Exceeded))
						.setNeutralButton(getString(R.string.Msg_Ok),new DebouncedDialogClickListener()
						{
								@Override
								public void handleDialogClick(DialogInterface dialog, int id)
								{
									ErrorLogger.i("InvoiceSummaryV2 Credit Limit Exceeded clicked", getClass().getSimpleName(), 3, "NAV");
									((AlertDialog)dialog).getButton(DialogInterface.BUTTON3).setEnabled(false);
									setResultOkAndFinish();
								}
						})
						.show();
			} else {
				setResultOkAndFinish();
			}
			// Runs as soon as the alert is shown or setResultOkAndFinish returns, not after the OK
			// tap.
			AppUtils.onScreenExit(InvoiceSummaryV2.this);
		}catch (Exception e) {
			ErrorLogger.e("btnDone", e, this.getClass().getSimpleName());
		}
	}

	public final void setResultOkAndFinish(){
		try{
			Intent returnIntent;
			if (AppSettings.getMarketDemand() == 1) {
				// With market demand on, an invoice with demand but no ordered quantity needs a
				// Yes (RESULT_OK) or No (RESULT_CANCELED) before the screen closes.
				if (itemValueTotal == 0 && demandQtyTotal > 0) {
					new AlertDialog.Builder(InvoiceSummaryV2.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.LblText_Market_Demand))
							.setMessage(getString(R.string.Msg_Save_NoStock))
							.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener()
							{
									@Override
									public void handleDialogClick(DialogInterface dialog, int id)
									{
										ErrorLogger.i("No stock - Yes clicked Finish-Ok", getClass().getSimpleName(), 3, "NAV");
										((AlertDialog)dialog).getButton(DialogInterface.BUTTON1).setEnabled(false);
										((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(false);
										Intent returnIntent = new Intent();
										setResult(RESULT_OK, returnIntent);
										finish();
									}
							})
							.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
								@Override
								public void handleDialogClick(DialogInterface dialog, int id)
								{
									ErrorLogger.i("No stock - No clicked Finish-Canceled", getClass().getSimpleName(), 3, "NAV");
									((AlertDialog)dialog).getButton(DialogInterface.BUTTON1).setEnabled(false);
									Intent returnIntent = new Intent();
									setResult(RESULT_CANCELED, returnIntent);
									finish();
								}
							})
							.show();
					// Returns so the finish below doesn't close the screen while the question is
					// open.
					return;
				} else {
					returnIntent = new Intent();
					ErrorLogger
							.i("SetResultOk MarketDemandEnabled Finish-Ok",getClass().getSimpleName(),
									3, "NAV");
					setResult(RESULT_OK, returnIntent);
				}
			} else {
				ErrorLogger.i("SetResultOk Finish-Ok", getClass().getSimpleName(),
						3, "NAV");
				((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(false);
				returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
			}
			finish();
		} catch (Exception e) {
			ErrorLogger.e("setResultOk", e,this.getClass().getSimpleName());
		}
	}

	public void shareDocument(String soTicket,int mode)
	{
		try {
			// Only mode 1 in a market whose code contains the label-print market prints a label
			// with the ticket; other modes do nothing here.
			if(mode == 1 && AppSettings.getCountryCode().contains(AppConstants.LABEL_PRINT_MARKET)) {
				new ZebraLabelPrinter(InvoiceSummaryV2.this).printLabel(soTicket, "", "");
			}

		} catch (Exception e) {
			ErrorLogger.e("shareDocument", e, InvoiceSummaryV2.class.getSimpleName());
		}
	}

	public final void showDraftDocumentDialog(int requestFrom) {
		try {
			String triggerMsg;
			String positiveMsg;
			String negativeMsg;
			// Share mode 1 asks about printing, 2 about email, any other value offers Print and
			// Email buttons; printMode records the choice.
			if(AppSettings.getDraftShareMode() == 1) {
				triggerMsg = getString(R.string.Msg_DoyouwantPrint);
				positiveMsg = getString(R.string.Msg_Yes);
				negativeMsg = getString(R.string.Msg_No);
				printMode=1;
			}
			else if(AppSettings.getDraftShareMode() == 2) {
				triggerMsg = getString(R.string.Msg_DoyouwantEmail);
				positiveMsg = getString(R.string.Msg_Yes);
				negativeMsg = getString(R.string.Msg_No);
				printMode=2;
			}
			else {
				triggerMsg = getString(R.string.Msg_DoyouwantPrintEmail);
				positiveMsg = getString(R.string.TitleText_Print);
				negativeMsg = getString(R.string.LblText_email);
				printMode=3;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Msg_Prompt));
			builder.setMessage(triggerMsg).setCancelable(true)
					.setPositiveButton(positiveMsg,new DebouncedDialogClickListener()
							{
									@Override
									public void handleDialogClick(DialogInterface dialog, int id)
									{
										// For the draft document with its setting on, label-print
										// markets build the document from allItems and send its
										// ticket to shareDocument; other markets get a toast
										// instead.
										if (requestFrom == 4) {
											if(RouteInfo.getDraftDocumentSetting()==1) {
												if (AppSettings.getCountryCode().contains(AppConstants.LABEL_PRINT_MARKET)) {
													PrintDocumentBuilder pdfCreator=new PrintDocumentBuilder();
													poReference=pdfCreator.build(InvoiceSummaryV2.this,allItems, 2);

													// Mode 3 is narrowed to 1 before sharing; the field
													// is set again at the start of the next call.
													if(printMode ==3){
														printMode=1;
													}
													shareDocument(poReference, printMode);
												} else {
													Toast.makeText(InvoiceSummaryV2.this,
															getString(R.string.Msg_PrintNotAvailable), Toast.LENGTH_SHORT).show();
												}
											}
										} else if (requestFrom == 5) {
											RouteInfo.getDraftPriceListSetting();
										}
									}
							})
					.setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		} catch (Exception e) {
			ErrorLogger.e("showDraftDocumentCustomerDialog", e, InvoiceSummaryV2.class.getSimpleName());
		}
	}


	/**
	 * Display row built by buildInvoiceLines and read by InvoiceLineAdapter, holding mostly
	 * preformatted text. The adapter shows promoAmount in the unit-price view, discountText in the
	 * promotion view and unitPriceText in the weight view.
	 */
	public class InvoiceLine {
		public String itemCode;
		public String itemDescription;
		public String altDescription;
		public String stockText;
		public String orderText;
		/**
		 * Line discount text; exactly "0.0" hides the promotion views.
		 */
		public String discountText;
		public String unitPriceText;
		public String lineAmountText;
		/**
		 * The item's promo amount, rounded and formatted; parsed back to a number when net unit
		 * price is on.
		 */
		public String promoAmount;
		public String cstStock;
		public String demandQtyText;
		public double discount;
		public double quantity;
		/**
		 * Sort key for LineComparator; 0 when the item has no sequence.
		 */
		public int sequence;
		public double soValue;
		/**
		 * Unit tax × quantity, rounded; 0 hides the line tax layout.
		 */
		public double lineValue;
		public double itemValue;
		/**
		 * Type 1 marks a free line, merged per item and shown with the free-good icon.
		 */
		public int lineType;
		public boolean premium;
		/**
		 * Comma-separated colour codes for the description text.
		 */
		public String colorCodes;

		/** The unit value of the line's item. */
		public double getUnitCost() {
			return itemValue;
		}

		public void setItemCode(String itemCode) {
			this.itemCode = itemCode;
		}

		public void setItemDescription(String itemDescription) {
			this.itemDescription = itemDescription;
		}

		public void setDiscount(double discount) {
			this.discount = discount;
		}

		public void setStockText(String stockText) {
			this.stockText = stockText;
		}

		public void setOrderText(String orderText) {
			this.orderText = orderText;
		}

		public void setLineAmountText(String lineAmountText) {
			this.lineAmountText = lineAmountText;
		}

		public void setPremium(boolean premium) {
			this.premium = premium;
		}

		public void setPromoAmount(String promoAmount) {
			this.promoAmount = promoAmount;
		}

		public void setQuantity(double quantity) {
			this.quantity = quantity;
		}

		public void setSequence(int sequence) {
			this.sequence = sequence;
		}

		public void setAltDescription(String altDescription) {
			this.altDescription = altDescription;
		}

		public void setSoValue(double soValue) {
			this.soValue = soValue;
		}

		public void setLineValue(double lineValue) {
			this.lineValue = lineValue;
		}

		public void setUnitPriceText(String unitPriceText) {
			this.unitPriceText = unitPriceText;
		}

		public String getDiscountText() {
			return discountText;
		}

		public void setDiscountText(String discountText) {
			this.discountText = discountText;
		}

		public String getColorCodes() {
			return colorCodes;
		}

		public void setColorCodes(String colorCodes) {
			this.colorCodes = colorCodes;
		}

		public double getItemValue() {
			return itemValue;
		}

		public void setItemValue(double itemValue) {
			this.itemValue = itemValue;
		}

		public String getCstStock() {
			return cstStock;
		}

		public void setCstStock(String cstStock) {
			this.cstStock = cstStock;
		}

		public String getDemandQtyText() {
			return demandQtyText;
		}

		public void setDemandQtyText(String demandQtyText) {
			this.demandQtyText = demandQtyText;
		}

		public int getLineType() {
			return lineType;
		}



		public void setRemarks(String remarks) {
		}

		public void setLineType(int lineType) {
			this.lineType = lineType;
		}


		public String getItemCode() {
			return itemCode;
		}

		public String getItemDescription() {
			return itemDescription;
		}
		public double getDiscount() {
			return discount;
		}
		public String getStockText() {
			return stockText;
		}

		public String getOrderText() {
			return orderText;
		}

		public String getLineAmountText() {
			return lineAmountText;
		}

		public String getPromoAmount() {
			return promoAmount;
		}

		public double getQuantity() {
			return quantity;
		}

		public int getSequence() {
			return sequence;
		}

		public String getAltDescription() {
			return altDescription;
		}

		public double getSoValue() {
			return soValue;
		}

		public double getLineValue() {
			return lineValue;
		}

		public String getUnitPriceText() {
			return unitPriceText;
		}

		public boolean isPremium() {
			return premium;
		}
	}

	public class InvoiceLineAdapter extends BaseAdapter {

		/**
		 * Writes the outer displayLines field; the context argument is not kept.
		 */
		public InvoiceLineAdapter(Context context,int resource,ArrayList<InvoiceLine> objects) {
			displayLines=objects;
			this.layoutResID = resource;
		}
        public int layoutResID;

		@Override
		public int getCount() {
			return displayLines.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LineViewHolder holder = null;
			try {
				// A new row is inflated only when no recycled view is given; its views are found
				// once and kept in a LineViewHolder tag.
				if (convertView == null) {
					LayoutInflater vi;
					vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(layoutResID, null);
					holder = new LineViewHolder();
					holder.demandQtyView = (TextView) convertView.findViewById(R.id.tvDemandQty);
					holder.weightView = (TextView)convertView.findViewById(R.id.tvWeight);
					holder.itemCodeView = (TextView) convertView
							.findViewById(R.id.tvItemCode);
					holder.promoAmountView = (TextView) convertView
							.findViewById(R.id.tvPromoAmt);
					holder.itemDescView = (TextView) convertView
							.findViewById(R.id.tvItemDesc);
					holder.orderView = (TextView) convertView
							.findViewById(R.id.tvOrder);
					holder.lineAmountView = (TextView) convertView
							.findViewById(R.id.tvTotalLineAmt);
					holder.soValueView = (TextView) convertView
							.findViewById(R.id.tvSOVal);
					holder.lineTaxView = (TextView) convertView
							.findViewById(R.id.tvLineLevelTax);
					holder.cstStockView = (TextView)convertView.findViewById(R.id.tvCstStock);
					holder.unitPriceView = (TextView)convertView.findViewById(R.id.tvUnitPrice);
					holder.thbView = (TextView) convertView.findViewById(R.id.tvTHB);
					holder.promotionIcon = (ImageView) convertView
							.findViewById(R.id.imgPromotion);
					holder.soAchievedIcon = (ImageView) convertView
							.findViewById(R.id.imgSOAchieved);
					ImageView lineTaxIcon = (ImageView) convertView
							.findViewById(R.id.imgLineLevelTax);

					holder.unitPriceIcon = (ImageView) convertView
							.findViewById(R.id.imgUnitPrice);
					holder.row3Layout=(LinearLayout)convertView.findViewById(R.id.lstRow3);
					holder.freegoodIcon = (ImageView) convertView
							.findViewById(R.id.imgFreegood);
					holder.tableLayout=(LinearLayout) convertView.findViewById(R.id.thblayout);
					holder.lineTaxLayout=(RelativeLayout) convertView.findViewById(R.id.lin_LineLevelTax);
					holder.demandQtyLayout=(RelativeLayout)convertView.findViewById(R.id.linDemandQty);
					holder.weightLayout=(LinearLayout)convertView.findViewById(R.id.linWeight);

					convertView.setTag(holder);
				} else {
					holder = (LineViewHolder) convertView.getTag();
				}
				if (holder != null) {

					InvoiceLine orderLine = displayLines
							.get(position);

					if (AppSettings.getShowAltCode() == 1) {
						holder.itemCodeView
								.setText(orderLine.getAltDescription());
					} else {
						holder.itemCodeView
								.setText(orderLine.getItemCode());
					}
					holder.itemDescView
							.setText(orderLine.getItemDescription());
					holder.orderView.setText(orderLine.getOrderText());

					holder.lineAmountView.setText(orderLine.getLineAmountText());
					holder.soValueView.setText(String.valueOf(orderLine.getSoValue()));

					// Net unit price parses promoAmount and subtracts the per-unit discount, so
					// "50" with discount 5 shows 45.0; with no discount, promoAmount is shown as
					// is.
					if (AppSettings.getNetUnitPrice() == 1) {
						String unitPrice;
						if (orderLine.getDiscount() > 0)
							unitPrice = String.valueOf(AppUtils.round((Double.parseDouble(orderLine.getPromoAmount()) - orderLine.getDiscount()), CurrencySettings.getDecimalPlaces()));
						else
							unitPrice = orderLine.getPromoAmount();
						holder.unitPriceView.setText(unitPrice);
						holder.unitPriceIcon.setBackgroundResource(R.drawable.lv_icon_unit_price_green);

					} else {
						holder.unitPriceView.setText(orderLine.getPromoAmount());
						holder.unitPriceIcon.setBackgroundResource(R.drawable.lv_icon_unit_price);

					}

					holder.cstStockView.setText(orderLine.getCstStock());
					holder.thbView.setText(AppSettings.getCurrencyLabel());

					// The tax text is hidden when orderAmount is 0 or in the no-line-tax market;
					// the weight row follows the show-weight flag either way.
					if (orderAmount == 0 || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_LINE_TAX_MARKET)) {
						holder.lineTaxView.setVisibility(View.INVISIBLE);

						if(AppSettings.getShowWeight() == 1) {
							holder.weightLayout.setVisibility(View.VISIBLE);
							holder.weightView.setText(orderLine.getUnitPriceText());
						}
						else{
							holder.weightLayout.setVisibility(View.INVISIBLE);
						}

					} else {

						holder.lineTaxView.setText(AppUtils.formatAmount(orderLine.getLineValue()));

						if(AppSettings.getShowWeight() == 1) {
							holder.weightLayout.setVisibility(View.VISIBLE);
							holder.weightView.setText(orderLine.getUnitPriceText());
						}
						else{
							holder.weightLayout.setVisibility(View.INVISIBLE);
						}
					}

					// The demand column shows only with market demand on and an app mode other
					// than 6.
					if(AppSettings.getMarketDemand() == 1 && RouteSession.getAppMode() != 6){
						holder.demandQtyLayout.setVisibility(View.VISIBLE);
						holder.demandQtyView.setText(orderLine.getDemandQtyText());
					}
					else{
						holder.demandQtyLayout.setVisibility(View.GONE);
					}

					// The tax layout follows the line's own value, separately from the orderAmount
					// check above.
					if (orderLine.getLineValue() == 0) {

						holder.lineTaxLayout.setVisibility(View.INVISIBLE);
					}


					else {
						holder.lineTaxLayout.setVisibility(View.VISIBLE);
						holder.lineTaxView.setText(AppUtils.formatAmount(orderLine.getLineValue()));
					}

					// The star is lit when an SO value exists and is met: SO 6 with quantity 6
					// lights it, SO 0 never does.
					if (orderLine.getSoValue() > 0
							&& orderLine.getQuantity() >= orderLine.getSoValue())
						holder.soAchievedIcon.setBackgroundResource(R.drawable.star);
					else
						holder.soAchievedIcon.setBackgroundResource(R.drawable.star_disabled);

					String promoAmount = orderLine.getDiscountText();

					// Only the exact text "0.0" hides the promotion amount and icon.
					if (promoAmount.equals("0.0")) {
						holder.promoAmountView.setVisibility(View.INVISIBLE);
						holder.promotionIcon.setVisibility(View.INVISIBLE);

					} else {
						holder.promoAmountView.setVisibility(View.VISIBLE);
						holder.promotionIcon.setVisibility(View.VISIBLE);
						holder.promoAmountView.setText(promoAmount);
					}

					// Free and premium lines hide the amount and detail rows and show an icon:
					// premium icon for premium lines, free-good icon otherwise.
					if (orderLine.getLineType() == 1 || orderLine.isPremium()) {
						holder.row3Layout.setVisibility(View.GONE);
						holder.tableLayout.setVisibility(View.GONE);
						holder.lineAmountView.setVisibility(View.GONE);
						holder.promoAmountView.setVisibility(View.INVISIBLE);
						holder.promotionIcon.setVisibility(View.INVISIBLE);
						holder.freegoodIcon.setVisibility(View.VISIBLE);
						if (orderLine.isPremium())
							holder.freegoodIcon.setBackgroundResource(R.drawable.lv_icon_premium);
						else
							holder.freegoodIcon.setBackgroundResource(R.drawable.lv_icon_freegood);
					} else {
						holder.tableLayout.setVisibility(View.VISIBLE);
						holder.lineAmountView.setVisibility(View.VISIBLE);
						holder.freegoodIcon.setVisibility(View.GONE);
						// The customer-stock row shows only when the route setting is 1.
						if(RouteInfo.getCustomerStockSetting() == 1) {
							holder.row3Layout.setVisibility(View.VISIBLE);
							holder.cstStockView.setVisibility(View.VISIBLE);
						}
						else{
							holder.row3Layout.setVisibility(View.GONE);
						}
					}

					// Only codes containing a comma are parsed; a single code or no code leaves
					// the description black.
					int color = 0;
					if (orderLine.getColorCodes() != null && orderLine.getColorCodes().length() > 0) {
						if (orderLine.getColorCodes().contains(",")) {
							String[] colorcodes = orderLine.getColorCodes().split(",");
							color = AppUtils.parseColor(colorcodes);
						}
					}
					if (color != 0) {
						holder.itemDescView.setTextColor(color);
					} else {
						holder.itemDescView.setTextColor(Color.BLACK);
					}
				}
			} catch (Exception e) {
				ErrorLogger.e("getView", e, InvoiceLineAdapter.class
						.getSimpleName());
			}

			return convertView;
		}

	}

	/**
	 * Views of one list row, stored on the row with setTag so recycled rows skip findViewById.
	 */
	public class LineViewHolder {
		public TextView itemCodeView;
		public TextView itemDescView;
		public TextView orderView;
		public TextView lineAmountView;
		public TextView promoAmountView;
		public TextView soValueView;
		public TextView lineTaxView;
		public TextView cstStockView;
		public TextView unitPriceView;
		public TextView weightView;
		public TextView thbView;
		public TextView demandQtyView;

		public ImageView soAchievedIcon;
		public ImageView unitPriceIcon;
		public ImageView promotionIcon;
		public ImageView freegoodIcon;

		public LinearLayout tableLayout;
		public LinearLayout row3Layout;
		public RelativeLayout lineTaxLayout;
		public RelativeLayout demandQtyLayout;
		public LinearLayout weightLayout;
	}

	/**
	 * Returns 1 when left has the lower sequence, so a sort with this comparator puts the highest
	 * sequence first. It returns 0 for equal sequences.
	 */
	public class LineComparator implements Comparator<InvoiceLine> {
		@Override
		public int compare(InvoiceLine left, InvoiceLine right) {
			return Integer.compare(right.getSequence(), left.getSequence());
		}
	}

	/*
	 * This dialog shows the invoice comment and stores the values entered by the user
	 */
	public class CommentDialog extends Dialog {

		public CommentDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setTitle(getResources().getString(R.string.TitleText_Invoice_Note));
			this.setContentView(R.layout.order_comment_popup);

			// There is no Done button; the text is stored as it is typed.
			findViewById(R.id.btnDone).setVisibility(View.GONE);

			try {
				final EditTextBackEvent commentInput = (EditTextBackEvent) findViewById(R.id.etCommentText);

				commentInput.requestFocus();
				final Handler handler = new Handler();
				// 500 ms after creation a synthetic down and up touch at (0, 0) is sent to the
				// field, giving it the same handling as a user tap.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final MotionEvent tapEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
						commentInput.dispatchTouchEvent(tapEvent);

						final MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
						commentInput.dispatchTouchEvent(upEvent);
					}
				}, 500);
				// The IME back key hides the keyboard and closes the dialog, but only while the
				// keyboard is accepting text.
				commentInput.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
					@Override
					public void onImeBack(EditTextBackEvent ctrl, String text) {
						InputMethodManager imm = (InputMethodManager)
								getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isAcceptingText()) {
							imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
							dismiss();
						}
					}
				});
				commentInput.setText(InvoiceManager.getBasketCode());
				TextView remainChr=(TextView)findViewById(R.id.tvRemainChr);
				// The counter shows 100 minus the current length: a 30-character note shows
				// "70/100".
				int remainingChr=100-InvoiceManager.getBasketCode().length();
				remainChr.setText(remainingChr+"/100");
				commentInput.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s,
												  int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						TextView remainChr=(TextView)findViewById(R.id.tvRemainChr);
						int remainingChr=100-s.length();
						remainChr.setText( remainingChr+"/100");
						// Every change is sanitised and stored at once, so closing the dialog by
						// any means keeps the last text.
						InvoiceManager.setBasketCode(AppUtils.sanitizeText(s.toString()));
					}
				});
			} catch (Exception e) {
				ErrorLogger.e("Dialog onCreate: ", e, CommentDialog.class.getSimpleName());
			}
		}
	}

	public final boolean checkOrderValueLessPromotion() {
		boolean lessThanPromo = false;
		try{
			// Reads the shared sales items directly, since onCreate calls this before any data is
			// loaded.
			for (OrderItem item : InvoiceSales.salesItems) {
				if (item.getLineAmount() < 0) {
					lessThanPromo = true;
					break;
				}
			}
			// A negative line amount or a negative net payable both trigger the message.
			if(lessThanPromo || InvoiceManager.getNetPayable() <0){
				String orderValueLess = getString(R.string.Msg_OrderValueLessPromotion)+"\n",prefix,suffix;
				for (OrderCalculator.OrderLine item : InvoiceManager.promotions) {
					// Promotion types 4 and 7 are left out. Types 1–3 show amount × quantity (2.5
					// × 4 shows 10), others the amount alone, each as "code : description :
					// amount.".
					if (item.getPromotionTypeCode() != 4 && item.getPromotionTypeCode() != 7) {
						if (item.getPromotionTypeCode() == 1 || item.getPromotionTypeCode() == 2 || item.getPromotionTypeCode() == 3) {
							prefix = AppUtils.formatRoundedAmount(item.getAmount() * item.getQuantity(), CurrencySettings.getDecimalPlaces());
						}
						else {
							prefix = AppUtils.formatRoundedAmount(item.getAmount(), CurrencySettings.getDecimalPlaces());
						}
						suffix = "\n";
						orderValueLess += item.getItemCode() + " : " + item.getDescription() + " : " + prefix + "." + suffix;
					}
				}
				orderValueLess += getString(R.string.Msg2_OrderValueLessPromotionInvoice);
				lessThanPromo=true;
				// Not cancelable; OK resets the order session and finishes with a cancel.
				new AlertDialog.Builder(InvoiceSummaryV2.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.MenuBtnText_Order))
						.setMessage(orderValueLess)
						.setCancelable(false)
						.setNeutralButton(getString(R.string.Msg_Ok),new DebouncedDialogClickListener()
						{
								@Override
								public void handleDialogClick(DialogInterface dialog, int id)
								{
									ErrorLogger.i("value lesser than Promotion Amount clicked Finish-Canceled", getClass().getSimpleName(), 3, "NAV");
									((AlertDialog)dialog).getButton(DialogInterface.BUTTON3).setEnabled(false);
									new OrderSession(InvoiceSummaryV2.this).reset();
									setResult(RESULT_CANCELED);
									finish();
								}
						})
						.show();
			}
		}catch (Exception e){
			ErrorLogger.e("checkOrderValueLessPromotion", e, this.getClass().getSimpleName());
		}
		// True whenever the blocking dialog was shown.
		return lessThanPromo;
	}

	public final void buildCustomNormsViews(ArrayList<NormItem> items) {
		try{
			if(items.size()>0) {
				LinearLayout llCustom = (LinearLayout) findViewById(R.id.llCustom);
				llCustom.removeAllViews();
				// Two norms per row, so rows = ceil(n/2): 5 norms give 2 + 1 = 3 rows starting at
				// indexes 0, 2 and 4, and the last row has only a left cell.
				int noOfRow = (items.size() / 2) + items.size() % 2;
				int count = 0;
				for (int i = 1; i <= noOfRow; i++) {
					if (i == 1)
						count = 0;
					else
						count = count + 2;


					LinearLayout parentLayout = new LinearLayout(InvoiceSummaryV2.this);
					parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
					parentLayout.setWeightSum(2);

					LinearLayout lstRow = createNormRowLayout();
					LinearLayout lstRow2 = new LinearLayout(InvoiceSummaryV2.this);
					// A 2-pixel-wide grey divider between the cells and a 2-pixel-high one under
					// each row.
					lstRow2.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT, 0));
					lstRow2.setBackgroundColor(Color.parseColor("#e5e5e5"));
					LinearLayout lstRow3 = new LinearLayout(InvoiceSummaryV2.this);
					lstRow3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2, 0));
					lstRow3.setBackgroundColor(Color.parseColor("#e5e5e5"));
					LinearLayout lstRow1 = createNormRowLayout();

					TextView tvNormDesc = null;
					TextView tvNormDesc1 = null;

					for (int j = 1; j <= 2; j++) {
						if (j == 1) {
							tvNormDesc = new TextView(InvoiceSummaryV2.this, null, R.style.linInfo_text);
							bindNormCell(items, count, tvNormDesc, lstRow);
						} else {
							if (items.size() > count + 1) {
								tvNormDesc1 = new TextView(InvoiceSummaryV2.this, null, R.style.linInfo_text);
								bindNormCell(items, count + 1, tvNormDesc1, lstRow1);
							} else {
								break;
							}
						}

					}

					// The right container is added even when it has no cell, so the left cell
					// keeps half the width.
					parentLayout.addView(lstRow);
					parentLayout.addView(lstRow2);

					parentLayout.addView(lstRow1);
					llCustom.addView(parentLayout);
					llCustom.addView(lstRow3);
				}
			}
			else{
				// With no norms the whole grid is hidden.
				findViewById(R.id.llCustom).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ErrorLogger.e("customNormsViews",e,InvoiceSummaryV2.class.getSimpleName());
		}

	}

	public final void bindNormCell(ArrayList<NormItem> items, int index, TextView textViewCell, LinearLayout lstRow) {
		textViewCell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		textViewCell.setPadding(2, 0, 0, 0);
		textViewCell.setTextColor(Color.BLACK);
		String normDescription = items.get(index).getDescription();
		int achievedCount = items.get(index).getAchievedCount();
		final int normId=items.get(index).getNormId();
		final String normCode=items.get(index).getNormCode();
		String thresholdText = AppUtils.formatDecimals(items.get(index).getTarget(),0);
		// The target is formatted with no decimals and parsed back; an empty text counts as 0.
		double threshold=Double.valueOf(thresholdText.length() <= 0 ? "0" : thresholdText);
		NormDataSource normDataSource=new NormDataSource(InvoiceSummaryV2.this);
		// The norm with id 0 and code "ASSORTMENT" adds achievements over all assortment norm ids
		// to its stored count.
		if(normId == 0 && items.get(index).getNormCode().equalsIgnoreCase("ASSORTMENT")){
			int count=0;
			for(int assortmentNormId:normDataSource.getAssortmentNormIds()) {
				count = count + TransactionBase.countAchievements(InvoiceSummaryV2.this, inputItems, assortmentNormId);
			}
			achievedCount=achievedCount+count;
		}
		else {
			// A parent norm adds the achievements of its child norms; any other norm adds its own
			// from the current order items.
			if(items.get(index).getHasChildren() ==1) {
				int count = 0;
				for (int childNormId : normDataSource.getChildNormIds(items.get(index).getGroupId())) {
					count = count + TransactionBase.countAchievements(InvoiceSummaryV2.this, inputItems, childNormId);
				}
				achievedCount = achievedCount + count;
			}
			else{
				achievedCount = achievedCount + TransactionBase.countAchievements(InvoiceSummaryV2.this, inputItems, items.get(index).getNormId());
			}
		}
		// These totals feed the items-left check in loadHighlightedHeaderData.
		normTargetTotal=normTargetTotal+threshold;
		normAchievedCount=normAchievedCount+achievedCount;
		textViewCell.setText(Html.fromHtml(normDescription
				+ "<b>" + achievedCount + "(" + AppUtils.formatDecimals(threshold,0) + ")</b>"));

		// A met target turns the cell green; an unmet one turns it red and underlined, and tapping
		// its row resets the session and finishes with result code 2 plus the norm's id and code.
		if(achievedCount>=threshold) {
			textViewCell.setTextColor(Color.GREEN);
		}
		else if(achievedCount<threshold){
			textViewCell.setTextColor(Color.RED);
			textViewCell.setText(Html.fromHtml(normDescription
					+ "<u><b>" + achievedCount + "(" + AppUtils.formatDecimals(threshold,0) + ")</u></b>"));
			lstRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new OrderSession(InvoiceSummaryV2.this).reset();
					ErrorLogger.i("Norm Clicked Finish - Category1", getClass().getSimpleName(), 4, "NAV");
					Intent returnIntent = new Intent();
					returnIntent.putExtra("normID",normId);
					returnIntent.putExtra("normCode",normCode);
					setResult(2, returnIntent);
					finish();
				}
			});
		}
		else {
			textViewCell.setTextColor(Color.BLACK);
		}

		lstRow.addView(textViewCell);
	}


	public final LinearLayout createNormRowLayout() {
		LinearLayout lstRow = new LinearLayout(InvoiceSummaryV2.this, null, R.style.linSubHeader);
		lstRow.setGravity(Gravity.CENTER_VERTICAL);
		// Zero width with weight 1 lets the two cells split the parent's weight sum of 2 evenly.
		lstRow.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		lstRow.setPadding(0, 1, 0, 1);
		lstRow.setWeightSum(1.0f);
		// The minimum height is in pixels.
		lstRow.setMinimumHeight(68);
		return lstRow;
	}
}
