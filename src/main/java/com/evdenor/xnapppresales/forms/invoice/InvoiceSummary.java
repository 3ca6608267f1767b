/*
 * Shows a read-only summary of the current invoice's lines, totals and tax, and the customer's
 * norm or category progress, then lets the user confirm, go back or open related screens. onResume
 * zeroes the norm counters and starts loadInBackground. Its worker thread queues loadHeaderData,
 * loadHighlightedHeaderData and populateSummaryLines onto the UI thread in that order, and the
 * first of these refills sourceItems and the totals that the list and the save path read. The
 * footer and done actions lead to confirmDone, which either hands off to GrnNavigator or runs
 * saveOrder's credit check before finishWithOk. Several exits discard the OrderSession and return
 * a result code and extras to the calling screen.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.OrderSummary;
import com.evdenor.xnapppresales.forms.PremiumOrder;
import com.evdenor.xnapppresales.forms.PromotionSummary;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import app.data.AppSettings;
import app.data.CreditControl;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.NormDataSource;
import app.data.OrderCalculator;
import app.data.OrderSession;
import app.data.RouteSession;
import app.data.TaxSettings;
import app.invoice.inventory.GrnNavigator;
import app.invoice.inventory.InvoiceManager;
import app.adapters.DebouncedDialogClickListener;
import order.NormCatalog;
import order.OrderData.OrderItem;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.POReferenceDialog;
import app.util.PermissionUtils;
import app.util.UomHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Most state lives in public fields shared by the UI-thread runnables, the list adapter and the
 * dialog callbacks, so the order in which the load methods run matters more than the method
 * boundaries.
 */
public class InvoiceSummary extends XnappBaseActivity {
	/**
	 * Extra key under which confirmDone returns InvoiceManager.getFiscalCode() to the caller when
	 * it hands off to GrnNavigator.
	 */
	public static String poReferenceKey = "POREFERENCE";
	/**
	 * Extra key for the basket code, the comment text edited in CommentDialog, in that same result
	 * intent.
	 */
	public static String commentsKey = "COMMENTS";

	/**
	 * Caches the subviews of one inflated list row in the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	public class RowViewHolder{
		public TextView productView;
		public TextView detailView;
		public TextView quantityView;
		public TextView amountView;
		public TextView taxView;
		public TextView volumeView;
		public LinearLayout lin;
		public ImageView imgvw;
		public ImageView imgDemandQty;
		public ImageView imgWeightQty;
		public TextView tvDemandQty;
	}

	/**
	 * One display row built by populateSummaryLines from an OrderItem. Amount, quantity text and
	 * volume are preformatted strings, while qty and taxValue stay numeric so free lines can be
	 * merged and the tax column formatted.
	 */
	public class SummaryLine{
		public String product;
		public String detail;
		public String quantityText;
		public String amount;
		public double taxValue;
		public String demandQty;
		public double qty;
		/**
		 * Free flag of the source line as text. "1" marks a free line, and it is what the merge of
		 * repeated free products in populateSummaryLines matches on.
		 */
		public String type;
		public String volume;
		/**
		 * Parsed from the order item's rank string, or 0 when that string is null; it is read only
		 * when the sort-by-rank setting is on.
		 */
		public int rank;
		public String remarks;

		public String getDemandQty() {
			return demandQty;
		}

		public String getType() {
			return type;
		}

		public String getProduct() {
			return product;
		}

		public String getDetail() {
			return detail;
		}

		public String getQuantityText() {
			return quantityText;
		}

		public String getAmount() {
			return amount;
		}

		public double getQty() {
			return qty;
		}

		public int getRank() {
			return rank;
		}

		public String getRemarks() {
			return remarks;
		}

		public double getTaxValue() {
			return taxValue;
		}

		public String getVolume() {
			return volume;
		}

		public void setDemandQty(String demandQty) {
			this.demandQty = demandQty;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setProduct(String product) {
			this.product = product;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public void setQuantityText(String quantityText) {
			this.quantityText = quantityText;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setQty(double qty) {
			this.qty = qty;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}

		public void setTaxValue(double taxValue) {
			this.taxValue = taxValue;
		}

		public void setVolume(String volume) {
			this.volume = volume;
		}
	}

	/**
	 * Puts the higher rank first. Two lines with the same rank compare as 0.
	 */
	public class RankDescendingComparator implements Comparator<SummaryLine> {
		@Override
		public int compare(SummaryLine t1, SummaryLine t2) {
			// A lower rank returns 1, so it sorts after a higher one. populateSummaryLines
			// reverses the list after this sort, so the final order is lowest rank first: ranks
			// 2,0,5 sort to 5,2,0 and reverse to 0,2,5.
			if(t1.getRank() < t2.getRank()){
				return 1;
			}
			else if(t1.getRank() > t2.getRank()) {
				return -1;
			}
			// Collections.sort is stable and the list is reversed afterwards, so lines with equal
			// rank end up in the opposite of their insertion order.
			return 0;
		}
	}

	// custom adapter
	public class SummaryAdapter extends BaseAdapter {

		/**
		 * Row layout resource inflated for each new row.
		 */
		public int layout;

		/**
		 * The list is written to the activity's adapterLines field rather than kept in the
		 * adapter, and getCount and getView read that field. A newer adapter therefore changes
		 * what an older one would show.
		 */
		public SummaryAdapter(
				Context context,
				int resource,
				ArrayList<SummaryLine> lists) {
			adapterLines = lists;
			layout = resource;
		}

		@Override
		public int getCount() {
			// Counts adapterLines at the moment the list asks, so a change to that list shows on
			// the next layout pass.
			return adapterLines.size();
		}

		/**
		 * Returns null for every position and id 0 below; rows are bound by indexing adapterLines
		 * directly in getView.
		 */
		@Override
		public Object getItem(int y) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Fills a row from adapterLines. It also sets column visibility and the row strip's weight
		 * sum so the cells line up with the header that populateSummaryLines configures.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			try{
				RowViewHolder holder;

				// reused views
				if(row == null) {
					// A new row is inflated only when the list offers no recycled view; the holder
					// is built once and stored as the row's tag.
					LayoutInflater inflater = (LayoutInflater) InvoiceSummary.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(this.layout, null);

					// create a new "Holder" with subviews
					holder = new RowViewHolder();
					holder.productView = (TextView) row.findViewById(R.id.tv1);
					holder.detailView = (TextView) row.findViewById(R.id.tv2);
					holder.quantityView = (TextView) row.findViewById(R.id.tv3);
					holder.amountView = (TextView) row.findViewById(R.id.tv4);
					holder.taxView = (TextView) row.findViewById(R.id.tv5);
					holder.lin = (LinearLayout)row.findViewById(R.id.linTitle);
					holder.imgvw = (ImageView)row.findViewById(R.id.imageView2);
					holder.tvDemandQty = (TextView)row.findViewById(R.id.tvDemandQty);
					holder.imgDemandQty = (ImageView) row.findViewById(R.id.imgDemandQty);
					holder.imgWeightQty = (ImageView) row.findViewById(R.id.imageView4);
					holder.volumeView = (TextView) row.findViewById(R.id.tv6);
					// hang onto this holder for future recycling
					row.setTag(holder);
				}
				else{
					// A recycled row already carries the holder that was set when it was first
					// inflated.
					holder = (RowViewHolder) row.getTag();
				}
				if(holder != null){
					SummaryLine lne = adapterLines.get(position);
					// With the show-remarks setting at 1 the first column shows remarks instead of
					// the product code; filterItems matches on the same field.
					if (AppSettings.getShowRemarks() == 1) {
						holder.productView.setText(lne.getRemarks());
					}
					else{
						holder.productView.setText(lne.getProduct());
					}
					holder.detailView.setText(lne.getDetail());
					holder.quantityView.setText(lne.getQuantityText());
					holder.amountView.setText(lne.getAmount());
					// taxTotal is the sum computed by populateSummaryLines before it installs this
					// adapter, so all rows see the same value. With no tax, or in the market
					// without a tax column, the tax cell and its icon are hidden.
					if(taxTotal==0 || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_TAX_COLUMN_MARKET)){
						holder.taxView.setVisibility(View.GONE);
						// Weight sums follow the number of visible columns: 5.5 for the base
						// columns, 7.5 when the weight column is added, and 9 with both tax and
						// weight.
						holder.lin.setWeightSum((float) 5.5);
						holder.imgvw.setVisibility(View.GONE);
						if(AppSettings.getShowWeight() == 1){
							holder.lin.setWeightSum((float) 7.5);
							holder.imgWeightQty.setVisibility(View.VISIBLE);
							holder.volumeView.setVisibility(View.VISIBLE);
							holder.volumeView.setText(lne.getVolume());
						}

					}else {
						holder.taxView.setText(AppUtils.formatValue(lne.getTaxValue()));
						if(AppSettings.getShowWeight() == 1) {
							holder.lin.setWeightSum((float) 9);
							holder.imgWeightQty.setVisibility(View.VISIBLE);
							holder.volumeView.setVisibility(View.VISIBLE);
							holder.volumeView.setText(lne.getVolume());
						}
					}
					// Market demand overrides the earlier weight sum with 7 when there is no tax
					// or 8.5 with tax, and shows the demand quantity column.
					if(AppSettings.getMarketDemand()==1){
						if(taxTotal == 0){
							holder.lin.setWeightSum((float) 7);
						}else{
							holder.lin.setWeightSum((float)8.5);}
						holder.tvDemandQty.setVisibility(View.VISIBLE);
						holder.imgDemandQty.setVisibility(View.VISIBLE);
						holder.tvDemandQty.setText(lne.getDemandQty());
					}
				}
			}catch (Exception ex){
				// A failure while binding one row is logged and the row is still returned,
				// possibly half filled, so the list keeps drawing.
				ErrorLogger.error("getView",ex,SummaryAdapter.class.getSimpleName());
			}
			return row;
		}
	}

	/**
	 * Application object, read for lastError, the promotion and quota notices, and the sales
	 * totals shown in the header.
	 */
	public XnappPreSalesMain app;
	/**
	 * Refers to the same list object as InvoiceSales.invoiceLines, assigned in initializeViews; it
	 * is not a copy.
	 */
	public ArrayList<OrderItem> allItems;
	/**
	 * Rows for the list, cleared and rebuilt by each populateSummaryLines pass.
	 */
	public ArrayList<SummaryLine> summaryLines = new ArrayList<>();
	/**
	 * Set by the SummaryAdapter constructor; it is the list the adapter actually reads.
	 */
	public ArrayList<SummaryLine> adapterLines;
	public TextView totalValueView;
	public TextView noOfLinesView;
	public TextView totalQtyView;
	public TextView totalDQtyView;
	public ListView orderListView;
	/**
	 * Lines with a sold quantity, or with a demand quantity when market demand is on, free lines
	 * included. loadHeaderData refills it, and it is the base list for search filtering and for
	 * PremiumOrder.
	 */
	public ArrayList<OrderItem> sourceItems;
	/**
	 * Empty text means no filter; filterItems tests it with equals("").
	 */
	public CharSequence searchText = "";
	/**
	 * Non-free net total, passed through AppUtils.roundInvoice when rounding is on; saveOrder
	 * compares it with the available credit.
	 */
	public double invoiceTotal = 0;
	/**
	 * Sum of tax per unit times quantity over the rows last built; it decides whether the tax
	 * column shows.
	 */
	public double taxTotal = 0;
	public TextView custBalView;
	public TextView custCodeView;
	/**
	 * Total quantity of the counted lines, free ones included, shown in the footer. finishWithOk
	 * treats 0 as nothing sold.
	 */
	public double lineValueTotal = 0;
	public double demandTotal=0;
	/**
	 * Created on the main thread during construction, so loadInBackground's worker can post the
	 * dialog dismissal back to the main queue.
	 */
	public Handler handler = new Handler();
	public ProgressDialog loadingDialog;
	public TextView header1View;
	public TextView header2View;
	/**
	 * Sum of getNetAmount over non-free lines; it becomes invoiceTotal.
	 */
	public double promoTotal = 0;
	public int lineCount=0;
	/**
	 * Holds tax per unit times quantity during the loop in loadHeaderData, then is overwritten
	 * with the tax figure chosen for display.
	 */
	public double subtotal = 0;
	public double discountTotal = 0;
	public TextView schemeValView;
	public TextView volDiscountView;
	public TextView netAmtView;
	public TextView taxTitleView;

	/**
	 * Items of the first two compliance categories, rebuilt in loadHighlightedHeaderData when at
	 * least two categories exist.
	 */
	public ArrayList<OrderItem> category1Items = new ArrayList<>();

	public ArrayList<OrderItem> category2Items = new ArrayList<>();
	/**
	 * Counts shown against each category's item count in the two highlighted headers.
	 */
	public int category1Count=0;
	public int category2Count=0;
	/**
	 * Kept so onPause can dismiss the items-left prompt.
	 */
	public AlertDialog targetDialog;
	//gross amount including VAT
	public double grossAmount = 0;
	/**
	 * Accumulated by addNormView for each norm shown. onResume zeroes both fields before each
	 * reload so the totals do not stack up across resumes.
	 */
	public double normTargetTotal = 0;
	public int normCount = 0;
	/**
	 * Set to false when the user leaves for the promotion summary or the other-items screen; while
	 * false, the items-left prompt is skipped on reload. In the shown code only onCreate and that
	 * prompt's Yes button set it back to true.
	 */
	public boolean navigationEnabled = true;
	

	//label of the PO reference menu item
	public String poReferenceLabel ="";
	
	/**
	 * Codes passed to setupToolbars together with the footer item id.
	 */
	private static final int P_REQ_CODE = 102;
	private static final int P_RESP_CODE = 103;
	
	/**
	 * Filters the current sourceItems and rebuilds the list, then records the query through
	 * AppUtils.
	 */
	@Override 
	public void onSearch(String query){
		
		ErrorLogger.info("OnSearch:" + query,getClass().getSimpleName(),4,"NAV");
		this.searchText = query;
		filterItems();
		AppUtils.recordSearch(this,query);

	}
	
	/**
	 * The toolbar's back action goes through the same confirmation as the hardware back key.
	 */
	@Override
	public void onBackRequested() {
		showBackConfirm();
	}
	
	/**
	 * Goes straight to the Yes/No confirmation, without the mandatory-reference check that the
	 * footer's next item runs.
	 */
	@Override
	public void onDoneRequested() {
		confirmDone();
		
	}

	/**
	 * Toggles the order header between gone and visible, depending on whether it is currently
	 * shown.
	 */
	@Override
	public void onToggleStatusBar() {
		try {
			LinearLayout llOrderHeader = (LinearLayout) findViewById(R.id.linOrderHeader);

			if (llOrderHeader.isShown()) {
				llOrderHeader.setVisibility(android.view.View.GONE);
			} else {
				llOrderHeader.setVisibility(android.view.View.VISIBLE);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.error("onToggleStatusbar",ex,getClass().getSimpleName());
		}
	}


	/**
	 * Ids 0 to 3 are the items added in onPrepareMenu. The footer's next item is checked after the
	 * switch because its resource id is not one of those cases.
	 */
	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		
		
		// Handle item selection
        switch (item.getItemId()) {
        // Opens the comment editor, which writes straight into InvoiceManager's basket code.
        case 0:
        			ErrorLogger.info("Invoice Comments",getClass().getSimpleName(),4,"NAV");
        			new CommentDialog(this).show();
                return true;

            case 1:

            	// Suppresses the items-left prompt when this screen resumes after the promotion
            	// summary.
            	navigationEnabled = false;
            	
            	Intent promoSummary = new Intent(this,PromotionSummary.class);
	 			startActivity(promoSummary);
	 			return true;
            case 2:
				try {
					navigationEnabled = false;

					Intent i = new Intent(this,PremiumOrder.class);
					// Hands the shown lines to PremiumOrder through its static field before
					// starting it; the list object itself is shared.
					PremiumOrder.orderItems = this.sourceItems;
					i.putExtra("TransactionType",2);
					startActivity(i);
					return true;
				}catch(Exception ex)
				{
					ErrorLogger.error("Other Item Click : ",ex,InvoiceSummary.class.getSimpleName());
					return true;
				}
			// Edits the PO reference, using the label that onPrepareMenu chose for this market.
			case 3:
				ErrorLogger.info("POReference", getClass().getSimpleName(), 4, "NAV");
				new POReferenceDialog(this,2,poReferenceLabel).show();
				return true;
	    }

        if (item.getItemId() == R.id.item_next) {
	        	// With the PO reference mode at 2 the reference is required. A null or empty
	        	// fiscal code stops here with a prompt naming the label, and the user stays on
	        	// this screen.
	        	if (AppSettings.getPoReferenceMode() == 2 && (InvoiceManager.getFiscalCode() == null || InvoiceManager.getFiscalCode().isEmpty())) {
					ErrorLogger.info("Alert:POReference Mandatory", getClass().getSimpleName(), 3, "NAV");
	
					AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceSummary.this);
	
					builder.setTitle(this.getString(R.string.Msg_Prompt));
					builder.setMessage(poReferenceLabel + " " + this.getString(R.string.Msg_PoPrompt));
					builder.setCancelable(true);
	
					builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
	
	
				}
				else {

					// Otherwise the usual Yes/No confirmation runs, the same as onDoneRequested.
					confirmDone();
					}
				return true;
        }
	
	    return false;
	}

	/**
	 * Rebuilds the menu from scratch each time. Items use id values 0 to 3 so onMenuItemClick can
	 * switch on the id.
	 */
	@Override
	public void onPrepareMenu(Menu menu) {
		
		menu.clear();

	  		// Markets in the note list keep the invoice-note title; all other markets get the
	  		// generic comment title.
	  		int commentid = R.string.TitleText_Invoice_Note;
	  		if(AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_SECOND) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FOURTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FIFTH) ) {
	  				commentid = R.string.TitleText_Invoice_Note;
	  			}else {
	  				commentid = R.string.TitleText_Comment;
	  			}
	  		menu.add(1,0,0,this.getString(commentid));
	  		menu.findItem(0).setIcon(R.drawable.action_notes);

	  		menu.add(2,1,1,R.string.TitleText_OdrPromoSummary);
	        menu.findItem(1).setIcon(R.drawable.action_promotion_summary);
	        
	         menu.add(3,2,2,R.string.MenuText_Other);
	         menu.findItem(2).setIcon(R.drawable.action_other_items);

			String lblPoReference="";
			// The PO reference item is added at order 3 and removed afterwards if the mode setting
			// is 0 or AppConfig hides it, so poReferenceLabel is set either way.
			int menuOrder = 3;
			if(AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PO_NUMBER_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.PO_NUMBER_MARKET_SECOND)) {
				lblPoReference = this.getString(R.string.TitleText_PO_Number);
			}else if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET)) {
				lblPoReference = this.getString(R.string.TextTitle_MInumberInvoice);
			}else{
				lblPoReference = this.getString(R.string.TitleText_PO_Reference);
			}

			// Stored for the reference dialog and for the mandatory-reference prompt in
			// onMenuItemClick.
			poReferenceLabel = lblPoReference;

			menu.add(4, 3, menuOrder, poReferenceLabel);
			menu.findItem(3).setIcon(R.drawable.action_mi_number);

			if(AppSettings.getPoReferenceMode() == 0 || AppConfig.hidePoReference == 1) {
			    menu.removeItem(3);
			}

			// The other-items entry is removed when that setting is 0.
			if(AppSettings.getOtherItems() == 0){
	        	menu.removeItem(2);
	        }

	}

	/**
	 * Builds the toolbars and header, wires the views, then checks for negative values before it
	 * shows any pending warnings; data loading happens in onResume, which runs afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.invoice_summary);
		
		ErrorLogger.info("onCreate",getClass().getSimpleName(),4,"NAV");
		//Done button with save button
		setupToolbars(true, true, true, true, true, new int[] {P_RESP_CODE,
				R.id.item_next }, new int[] { P_REQ_CODE },
				this.getString(R.string.TitleText_InvoiceSummary));
		
		// The header layout depends on the market: the listed group gets one layout, and all other
		// markets get the alternative. Views inside the stub's layout exist only after inflate,
		// which runs before initializeViews looks views up.
		ViewStub stub = (ViewStub) findViewById(R.id.headerStub);
		if(AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET) ||
				AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_TAX_COLUMN_MARKET) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_SECOND) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FOURTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FIFTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET_SECOND) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET_SECOND)){
			stub.setLayoutResource(R.layout.order_summary_header_vn);
		}else{
			stub.setLayoutResource(R.layout.order_summary_header_th);
		}
		stub.inflate();
		
		try
		{
			navigationEnabled = true;
			// Cancelled is the default result, so leaving by any path that does not set its own
			// result reports a cancel.
			this.setResult(Activity.RESULT_CANCELED, new Intent());
			initializeViews();

			 // When values are below the promotion amount, that alert takes the place of the
			 // minimum-SKU error and the promotion or quota warnings.
			 if(!isOrderValueBelowPromotion()) {
				 if(!app.lastError.isEmpty()) {
					 AppUtils.showAlert(this,this.getString(R.string.LblText_MinSKU),app.lastError);
				 }

				 if(!app.promotionNotices.isEmpty() || !app.quotaNotices.isEmpty()) {

					 AppUtils.showWarnings(this,app.promotionNotices,app.quotaNotices);

				 }
			 }
			
			ErrorLogger.info("OnCreate:End",getClass().getSimpleName(),4,"NAV");
			
		}
		catch(Exception ex){
			ErrorLogger.error("onCreate",ex,getClass().getSimpleName());
		}


	}
	
	/**
	 * Builds the delivery-date picker, opened at the route date, for any id. If parsing fails, the
	 * error is logged and null is returned.
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		
		try{
			// The route date is formatted as dd/MM/yyyy with an English locale so the fixed
			// positions below hold: characters 0-1 are the day, 3-4 the month, and 6 onward the
			// year.
			SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
			String strDate = AppUtils.formatDate(RouteSession.getRouteDate(),simpledateformat,true);
			int year=Integer.valueOf(strDate.substring(6));
			// DatePickerDialog months run from 0 to 11, so the two-digit month is lowered by one;
			// "03" gives 2.
			int month = Integer.valueOf(strDate.substring(3,5)) -1;
			int day = Integer.valueOf(strDate.substring(0,2));
			return new DatePickerDialog(this, mDateSetListener, year, month, day);

		}catch (Exception ex)
		{
			ErrorLogger.error("onCreateDialog",ex,getClass().getSimpleName());
		}

		return null;
	}
	
	/**
	 * Converts the picked date to yyyy-MM-dd for InvoiceManager.setDeliveryDate, zero-padding day
	 * and month.
	 */
	public DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {

	            	try{
	            		String selDay;
	            		String selMonth;
	            		if(dayOfMonth<=9){
	            			selDay = "0"+dayOfMonth;
	            		}else{
	            			selDay = String.valueOf(dayOfMonth);
	            		}
	            		// monthOfYear is zero-based, so 0 becomes "01" and 11 becomes "12"; a day
	            		// of 5 becomes "05".
	            		if((monthOfYear+1)<=9){
	            			selMonth = "0"+(monthOfYear+1);
	            		}else{
	            			selMonth = String.valueOf(monthOfYear+1);
	            		}
	            		InvoiceManager.setDeliveryDate(String.valueOf(year) + "-" +selMonth  + "-" +selDay);
	            	}
	            	catch (Exception ex){
	            		ErrorLogger.error("mDateSetListener",ex,getClass().getSimpleName());
	            	}
	            }
	        };
	        
	
	 /**
	  * Handles only the first press of back, not key repeats. That key is consumed and other keys
	  * return false.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

	    		Toolbar tb = (Toolbar) findViewById(R.id.toolbar_header);
        		// An open search view is collapsed first and the search text cleared, so a second
        		// back press is needed to reach the leave prompt.
        		if(tb.hasExpandedActionView()) {
        			tb.collapseActionView();
        			searchText = "";
        		}
        		else {
	    		
        			showBackConfirm();
        		}
	    		
	    		return true;

	        }

	    	return false;
	    }
	
	
	
	/**
	 * Shows a Yes/No prompt that cannot be cancelled. Yes drops the unsaved order session and
	 * closes the screen with a cancelled result.
	 */
	public final void showBackConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.Msg_Prompt));
		builder.setMessage(this.getString(R.string.Msg_DoUWantGoBack))
				
		.setCancelable(false)
		.setPositiveButton(this.getString(R.string.Msg_Yes),new DebouncedDialogClickListener() {
			public void handleDialogClick(DialogInterface dialog, int id) {
				
    			// The session is discarded before finishing so nothing from this order carries
    			// over.
    			new OrderSession(InvoiceSummary.this).discard();
    			ErrorLogger.info("setBackView: Finish - Cancelled",getClass().getSimpleName(),4,"NAV");
    			setResult(Activity.RESULT_CANCELED);
				finish();

                AppUtils.onScreenExit(InvoiceSummary.this);

			}
		}).setNegativeButton(this.getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
					});

		AlertDialog alert = builder.create();
		alert.show();
	}

		
	/**
	 * normTargetTotal and normCount are zeroed here because addNormView only adds to them; each
	 * resume redraws the norms and reloads everything.
	 */
	@Override
	public void onResume() {
  	  super.onResume();
  	try {
		normTargetTotal = 0;
		normCount = 0;
  		AppUtils.onScreenResume(this);

  		loadInBackground();
  	}catch(Exception ex){
	  	  ErrorLogger.error("onResume",ex,getClass().getSimpleName());
	  }
    }
	
	/**
	 * Looks up the header views for the current market and labels the totals. A field left
	 * unassigned for one market group is also not used for that group in loadHeaderData.
	 */
	public final void initializeViews(){
				
		try
		{
			app = (XnappPreSalesMain)this.getApplicationContext();
			// Shares the static invoice line list; sourceItems starts empty and is filled by
			// loadHeaderData.
			allItems = InvoiceSales.invoiceLines;
			sourceItems = new ArrayList<OrderItem>();
			// Both delivery-date views start invisible, and only markets outside the listed group
			// reuse the title view to show the payment type.
			findViewById(R.id.editTextDeliveryDate).setVisibility(View.INVISIBLE);
			findViewById(R.id.txtDeliveryDateTitle).setVisibility(View.INVISIBLE);
			if(AppSettings.getVatDisplay() == 1) {
				((TextView)findViewById(R.id.txtTotalValTitle)).setText(this.getString(R.string.LblText_Net_invoice_Amt));
			}
			else{
				((TextView)findViewById(R.id.txtTotalValTitle)).setText(this.getString(R.string.LblText_Total_Val_Title));
			}
			if(AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET) ||
					AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_TAX_COLUMN_MARKET) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_SECOND) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FOURTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FIFTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET_SECOND) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET_SECOND)){
				custBalView = (TextView)findViewById(R.id.txtCustBal);
				custCodeView = (TextView)findViewById(R.id.txtCustCode);
				taxTitleView = (TextView)findViewById(R.id.txtTaxTitle);
				volDiscountView = (TextView)findViewById(R.id.txtVolDiscount);
				// With account VAT off, the tax row is removed and the tax title is hidden but
				// keeps its space.
				if(AppSettings.getAccountVat() == 0){
					findViewById(R.id.tableRow4).setVisibility(View.GONE);
					taxTitleView.setVisibility(View.INVISIBLE);
				}
			}else{
				findViewById(R.id.editTextDeliveryDate).setVisibility(View.GONE);
				findViewById(R.id.txtDeliveryDateTitle).setVisibility(View.VISIBLE);
				custBalView = (TextView)findViewById(R.id.txtCustBal);
				schemeValView = (TextView)findViewById(R.id.txtSchVal);
				taxTitleView = (TextView)findViewById(R.id.txtTaxTitle);
				custCodeView = (TextView)findViewById(R.id.txtCustCode);
				volDiscountView = (TextView)findViewById(R.id.txtVolDiscount);
				netAmtView = (TextView)findViewById(R.id.txtNetAmt);
				//display the payment type of the invoice
				TextView paymentTypeTitle = (TextView)findViewById(R.id.txtDeliveryDateTitle);
				Spanned paymentType;

				// Payment type 0 shows the cash label in bold after the title; any other value
				// shows the credit label.
				if(CustomerInfo.getPaymentType()==0){
					paymentTypeTitle.setText(this.getString(R.string.LblText_Payment_Type));
					paymentType = Html.fromHtml("<b>"+this.getString(R.string.LblText_Cash)+"</b>");
				}else{
					paymentTypeTitle.setText(this.getString(R.string.LblText_Payment_Type));
					paymentType = Html.fromHtml("<b>"+this.getString(R.string.LblText_Credit)+"</b>");
				}
				paymentTypeTitle.append(paymentType);
			}
			
			headerToolbar.setTitle(this.getString(R.string.LblText_InvoiceSummary)+"-"+CustomerInfo.getName());
			
			orderListView = (ListView) findViewById(R.id.listView_OrderSummary);
			
			totalValueView = (TextView) findViewById(R.id.txtTotalVal);
			
			noOfLinesView = (TextView) findViewById(R.id.txtNoOfLinesTitle);
			
			//Header-1 and Header-2
			header1View = (TextView)findViewById(R.id.txtHeader1Val);
			header2View = (TextView)findViewById(R.id.txtHeader2Val);
		
			totalQtyView =(TextView)findViewById(R.id.txtTotalQtyTitle);

			// The net amount view is looked up again for every market, after the market-specific
			// branch.
			netAmtView = (TextView)findViewById(R.id.txtNetAmt);
			totalDQtyView = (TextView)findViewById(R.id.txtTotDQty);
			// The demand column header shows only when market demand is on.
			if(AppSettings.getMarketDemand()==1){
				findViewById(R.id.tvDemandQty).setVisibility(View.VISIBLE);
				findViewById(R.id.imgDemandQty).setVisibility(View.VISIBLE);
			}
		}catch(Exception ex)
		{
			ErrorLogger.error("initialize",ex,getClass().getSimpleName());
		}
	}

	/**
	 * Recomputes all header totals from allItems on the UI thread and writes them into the header
	 * and footer views. It also rebuilds sourceItems, which populateSummaryLines and the search
	 * use.
	 */
	public final void loadHeaderData()
	{
		try
		{
			// Called from the loader thread, so the work is posted to the UI thread. There it
			// refills sourceItems before the queued populateSummaryLines runnable reads that list.
			runOnUiThread(new Runnable() {
			    public void run() {
			    	try
			    	{
			    		// Totals are reset before the loop because the method runs again on every
			    		// resume.
			    		promoTotal = 0;
			    		sourceItems.clear();
						lineValueTotal = 0;
						demandTotal=0;

						lineCount = 0;
						subtotal = 0.0;
						discountTotal = 0;
						grossAmount = 0;
						double volTotal = 0;
						double discountPercent = 0;
						
						for(OrderItem lne : allItems){
								// A line counts if it has a sold quantity or, with market demand
								// on, a demand quantity. Lines with neither are left out of
								// sourceItems and of all totals.
								if(lne.getQuantity() > 0 || (AppSettings.getMarketDemand()==1 && lne.getDemandQuantity() >0)){
									// Quantity text with no "/" is parsed as the number, so "12"
									// adds 12. Text containing "/" is a split quantity, so the
									// numeric getQuantity is added instead.
									if(!(lne.getQuantityText().contains("/"))){
	
										lineValueTotal = lineValueTotal + Double.valueOf(lne.getQuantityText());
									}else{
										lineValueTotal = lineValueTotal + lne.getQuantity();
									}
									if(AppSettings.getMarketDemand()==1){
										if(!(lne.getQuantityText().contains("/"))){
											// A null demand text adds nothing for an unsplit line.
											if(lne.getDemandQuantityText() != null){
												demandTotal = demandTotal + (Double.valueOf(lne.getDemandQuantityText()));
											}
	
										}else{
											demandTotal = demandTotal + (lne.getDemandQuantity());
										}
									}
									// Only non-free lines add to the line count, money totals and
									// tax. Free lines still count toward the quantity total and
									// are listed.
									if(lne.getFreeFlag() == 0){
										lineCount = lineCount + 1;
										volTotal = volTotal+lne.getGrossValue();
										promoTotal = promoTotal + lne.getNetAmount();
										
										// For discount type 4 in the inclusive-discount market,
										// this keeps the VAT percent of the last non-free line
										// with a positive rate for the tax back-calculation below.
										if((AppSettings.getDiscountType() == 4) && (lne.getVatPercent() > 0) && (AppSettings.getCountryCode().equals(AppConstants.INCLUSIVE_DISCOUNT_MARKET))){
											discountPercent = lne.getVatPercent();
										}
										
										subtotal = subtotal + ((lne.getTaxPerUnit()  * lne.getQuantity()));
										discountTotal = discountTotal + ((lne.getDiscount()  * lne.getQuantity()));
										grossAmount = grossAmount + lne.getAmountWithVat();

									}
									// Every counted line is listed, free or not, in allItems
									// order.
									sourceItems.add(lne);
								}
						}
						//change Vat based on account code param
						if(AppSettings.getAccountVat() == 1){
							// With account VAT on, the gross amount is rebuilt from the gross line
							// values and the single configured rate, replacing the per-line VAT
							// sums; 200 at 7 percent gives 214.
							grossAmount = volTotal + (volTotal*TaxSettings.vatPercent/100.0);
						}
						
						// The shown total comes from InvoiceManager's net payable, not from the
						// loop totals. Format 1 uses formatTotal, format 2 the abbreviated form,
						// and any other value a number rounded to the currency's decimal places.
						if(AppSettings.getTotalFormat() == 1) {
							totalValueView.setText(AppUtils.formatTotal(InvoiceManager.getNetPayable()));
						}
						else if(AppSettings.getTotalFormat()==2) {
							totalValueView.setText(PermissionUtils.formatAbbreviated(InvoiceManager.getNetPayable()));

						}
						else {
							totalValueView.setText(AppUtils.formatNumber(AppUtils.round(InvoiceManager.getNetPayable(), CurrencySettings.getDecimalPlaces())));
						}

						noOfLinesView.setText(InvoiceSummary.this.getString(R.string.FooterText_TotalLines) + "\n" + lineCount);

						totalQtyView.setText(InvoiceSummary.this.getString(R.string.FooterText_TotalCount)+"\n"+(AppUtils.formatNumber(AppUtils.round(lineValueTotal,CurrencySettings.getDecimalPlaces()))));
						custBalView.setText(AppUtils.formatNumber(CreditControl.getCustomerBalanceDue()));

						custCodeView.setText(CustomerInfo.getCode());

						// invoiceTotal starts from the loop's non-free net sum and is rounded only
						// when the rounding setting is positive.
						if(AppSettings.getRounding()>0) {
							invoiceTotal = (AppUtils.roundInvoice(promoTotal));
						}
						else{
							invoiceTotal = promoTotal;
						}
						// The invoice-level discount from InvoiceManager is added to the per-line
						// discounts for the discount label.
						discountTotal = discountTotal + InvoiceManager.getDiscountTotal();

						String lpTotalSales = AppUtils.formatNumber(app.totalSales);
						String lpTotalAchieved = AppUtils.formatNumber(app.totalAchieved);
						String oniTotalTarget = AppUtils.formatNumber(app.totalTarget);
						String taxTitle;
						if(AppSettings.getVatDisplay() == 1) {
							taxTitle = InvoiceSummary.this.getString(R.string.LblText_VAT_Amt);
						}
						else {
							taxTitle = InvoiceSummary.this.getString(R.string.LblText_TotalTax);
							if (AppSettings.getSalesTaxLabel() == 1) {
								taxTitle = InvoiceSummary.this.getString(R.string.LblText_TotalSalesTax);
							}
						}

						String taxValue;
						// Inclusive-discount case: the tax is backed out of the rounded net
						// payable as net - net*100/(p+100). With net 107 and p 7 that is 107 - 100
						// = 7.
						if(AppSettings.getDiscountType()==4 && AppSettings.getCountryCode().equals(AppConstants.INCLUSIVE_DISCOUNT_MARKET)){
							subtotal = AppUtils.round(InvoiceManager.getNetPayable(),2) - (AppUtils.round(InvoiceManager.getNetPayable(),2)*(100.0/(discountPercent+100.0)));
							taxValue = AppUtils.formatNumber(AppUtils.round(subtotal,CurrencySettings.getDecimalPlaces()));
						}
						else if(AppSettings.getTaxAdjustment()>0){
							subtotal = AppUtils.round(subtotal-InvoiceManager.getTaxDeduction(),2);

							taxValue = AppUtils.formatNumber(AppUtils.round(subtotal,CurrencySettings.getDecimalPlaces()));
						}
						else if(subtotal > 0 && InvoiceManager.getTaxAmount() > 0){

							// When both line tax and invoice tax exist, it shows their sum
							// followed by the invoice tax in brackets, so 30 and 5 show "35(5)".
							subtotal = subtotal + InvoiceManager.getTaxAmount();

							taxValue = AppUtils.formatNumber(AppUtils.round(subtotal,CurrencySettings.getDecimalPlaces()))+"("+AppUtils.formatNumber(AppUtils.round(InvoiceManager.getTaxAmount(),CurrencySettings.getDecimalPlaces()))+")";

						}
						else if(InvoiceManager.getTaxAmount() > 0){

							// With only invoice tax, the title is rebuilt with the sales-tax or
							// VAT label plus the configured VAT percent, for example ending in
							// "(7%)".
							taxValue = AppUtils.formatNumber(AppUtils.round(InvoiceManager.getTaxAmount(),CurrencySettings.getDecimalPlaces()));
							taxTitle = InvoiceSummary.this.getString(R.string.LblText_TotalTax);
							if(AppSettings.getSalesTaxLabel() == 1){
								taxTitle = InvoiceSummary.this.getString(R.string.LblText_TotalSalesTax);}
							if(AppSettings.vatLabelMode==1){
								taxTitle = InvoiceSummary.this.getString(R.string.LblText_VAT_Amt);
							}
							taxTitle = taxTitle+"("+AppUtils.formatPercent(TaxSettings.vatPercent,0)+"%"+")";

						}
						else if(subtotal > 0){
							// With only line tax, "(0)" is appended for the missing invoice tax;
							// with neither, the value is "0".
							taxValue = AppUtils.formatNumber(AppUtils.round(subtotal,CurrencySettings.getDecimalPlaces()))+"(0)";

						}
						else
						{
							taxValue = "0";
						}
						// The listed market group shows three target figures from the application
						// totals and no discount or net amount line; the other markets show the
						// discount and net amount instead.
						if((AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET) ||
								AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_TAX_COLUMN_MARKET) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_SECOND) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FOURTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FIFTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET_SECOND) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET_SECOND))){
							((TextView)findViewById(R.id.txtLPTitle)).setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_LP)+"<b>"+lpTotalSales+"</b>"));
							((TextView)findViewById(R.id.txtDTTitle)).setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_DT)+"<b>"+lpTotalAchieved+"</b>"));
							((TextView)findViewById(R.id.txtONITitle)).setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_ONI)+"<b>"+oniTotalTarget+"</b>"));
							custBalView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_CustBal)+"<b>"+AppUtils.formatNumber(CreditControl.getCustomerBalanceDue())+"</b>"));
							custCodeView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_CustCode)+"<b>"+CustomerInfo.getCode()+"</b>"));
							taxTitleView.setText(Html.fromHtml(taxTitle+": <b>"+ taxValue +"</b>"));

							// The same field shows the volume discount when AppConfig asks for it.
							// Otherwise it shows the VAT-inclusive gross amount or the plain gross
							// total, depending on the VAT display setting.
							if (AppConfig.showVolumeDiscount == 1) {
								volDiscountView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatNumber(AppUtils.round(InvoiceManager.getDiscountTotal(), CurrencySettings.getDecimalPlaces())) + "</b>"));
							}
							else{
								if(AppSettings.getVatDisplay() == 1) {
									volDiscountView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_Amt_with_vat) + "<b>" + AppUtils.formatNumber(AppUtils.round(grossAmount, CurrencySettings.getDecimalPlaces())) + "</b>"));
								}
								else {
									volDiscountView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatNumber(AppUtils.round(volTotal, CurrencySettings.getDecimalPlaces())) + "</b>"));
								}
							}

						}else{
							custBalView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_CustBal)+"<b>"+AppUtils.formatNumber(CreditControl.getCustomerBalanceDue())+"</b>"));
							custCodeView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_CustCode)+"<b>"+CustomerInfo.getCode()+"</b>"));
							schemeValView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_Discount)+"<b>"+AppUtils.formatNumber(AppUtils.round(discountTotal,CurrencySettings.getDecimalPlaces()))+"</b>"));
							netAmtView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_NetAmount)+"<b>"+AppUtils.formatNumber(AppUtils.round(invoiceTotal,CurrencySettings.getDecimalPlaces()))+"</b>"));
							taxTitleView.setText(Html.fromHtml(taxTitle+": <b>"+ taxValue +"</b>"));

							if (AppConfig.showVolumeDiscount == 1) {
								volDiscountView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatNumber(AppUtils.round(InvoiceManager.getDiscountTotal(), CurrencySettings.getDecimalPlaces())) + "</b>"));
							}
							else{
								if(AppSettings.getVatDisplay() == 1){
									volDiscountView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_Amt_with_vat)+"<b>"+AppUtils.formatNumber(AppUtils.round(grossAmount,CurrencySettings.getDecimalPlaces())) +"</b>"));
								}

								else {
									volDiscountView.setText(Html.fromHtml(InvoiceSummary.this.getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatNumber(AppUtils.round(volTotal, CurrencySettings.getDecimalPlaces())) + "</b>"));
								}
							}
						}

						// The demand total footer shows only with market demand on; otherwise it
						// is removed.
						if (AppSettings.getMarketDemand() == 1) {
							totalDQtyView.setText(InvoiceSummary.this.getString(R.string.LblText_Tot_DQty) + "\n" + Html.fromHtml("<b>" + AppUtils.formatNumber(AppUtils.round(demandTotal, CurrencySettings.getDecimalPlaces())) + "</b>"));
						} else {
							totalDQtyView.setVisibility(View.GONE);
						}
					}
			    	catch (Exception ex)
			    	{
			    		ErrorLogger.error("loadHeaderData->runOnUiThread",ex,getClass().getSimpleName());
			    	}
			    }
			});
		}
		catch (Exception ex)
		{
			ErrorLogger.error("loadHeaderData", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Lays the norms out two per row, each half the width, with a thin vertical divider between
	 * them and a horizontal one after each row. An empty list hides the container.
	 */
	public final void populateCustomNormsViews(final ArrayList<NormCatalog.NormItem> normList) {
		try {
			if (normList.size() > 0) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.llCustom);
				ll.removeAllViews();

				// The row count rounds up for an odd count: 5 norms give 5/2 + 5%2 = 3 rows, and
				// the last row has only a left cell.
				int rowCount = normList.size() / 2 + normList.size() % 2;

				int normListCounter = 0;

				// The container is cleared first so a reload on resume does not append a second
				// set.
				for (int i = 1; i <= rowCount; i++) {
					LinearLayout ll_ParentRow = new LinearLayout(
							InvoiceSummary.this);
					ll_ParentRow.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
					ll_ParentRow.setWeightSum(2.0f);

					LinearLayout ll_ParentRow1 = createNormRow();
					LinearLayout llVertical = new LinearLayout(
							InvoiceSummary.this);
					llVertical.setLayoutParams(new LinearLayout.LayoutParams(2,
							ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
					llVertical.setBackgroundColor(Color
							.parseColor("#e5e5e5"));

					LinearLayout llHz = new LinearLayout(InvoiceSummary.this);
					llHz.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 2, 0.0f));
					llHz.setBackgroundColor(Color
							.parseColor("#e5e5e5"));

					LinearLayout ll_ParentRow2 = createNormRow();

					// normListCounter points at the left norm of row i (0, 2, 4 and so on); the
					// right cell uses the next index when it exists.
					if (i == 1) {
						normListCounter = 0;
					} else {
						normListCounter = normListCounter + 2;
					}

					for (int j = 1; j <= 2; j++) {
						if (j == 1) {
							addNormView(normList, normListCounter, new TextView(
									InvoiceSummary.this, null,
									R.style.linInfo_text), ll_ParentRow1);
						} else if (normList.size() > normListCounter + 1) {
							addNormView(normList, normListCounter + 1, new TextView(
									InvoiceSummary.this, null,
									R.style.linInfo_text), ll_ParentRow2);
						} else {
							// With an odd count, the last row leaves its right half empty.
							break;
						}

					}

					ll_ParentRow.addView(ll_ParentRow1);
					ll_ParentRow.addView(llVertical);
					ll_ParentRow.addView(ll_ParentRow2);

					ll.addView(ll_ParentRow);
					ll.addView(llHz);

				}
			}else{
				findViewById(R.id.llCustom).setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			ErrorLogger.error("customNormsViews", ex, OrderSummary.class.getSimpleName());
		}
	}

	/**
	 * Each cell has zero width and weight 1 against its row's weight sum of 2, so the two cells
	 * split the row evenly.
	 */
	public final LinearLayout createNormRow()
	{
		LinearLayout ll1 = new LinearLayout(InvoiceSummary.this,null,R.style.linSubHeader);

		ll1.setGravity(Gravity.CENTER_VERTICAL);
		ll1.setLayoutParams(new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ll1.setPadding(0, 1, 0, 1);
		ll1.setWeightSum(1);
		ll1.setMinimumHeight(68);

		return ll1;

	}

	/**
	 * Fills one norm cell and adds its target and achieved count to normTargetTotal and normCount,
	 * which loadHighlightedHeaderData compares afterwards.
	 */
	public final void addNormView(final ArrayList<NormCatalog.NormItem> normList, final int ind, TextView tv, LinearLayout ll)
	{
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
		tv.setPadding(2, 0, 0, 0);
		tv.setTextColor(Color.BLACK);
		final String normName = normList.get(ind).getName();
		int quantity = normList.get(ind).getCount();
		final int normID = normList.get(ind).getId();
		// The target is formatted with no decimals and parsed back, so a fractional target is
		// rounded the way formatDecimals rounds; an empty result counts as 0.
		String targetQty = AppUtils.formatDecimals(normList.get(ind).getTarget(),0);
		if(targetQty.length()<=0) {
			targetQty = "0";
		}

		double normTarget = Double.valueOf(targetQty);

		// The achieved count is the stored count plus what the current invoice lines add for this
		// norm.
		quantity = quantity + TransactionBase.countAchievements(this,this.allItems, normID);

		normTargetTotal = normTargetTotal + normTarget;
		normCount = normCount + quantity;

		tv.setText(Html.fromHtml(normName + "<b>"+quantity+"(" + AppUtils.formatDecimals(normTarget,0) + ")</b>"));
		// A met target turns green; a missed one turns red, underlined and clickable.
		if (quantity >= normTarget) {
			tv.setTextColor(Color.GREEN);

		} else if (quantity < normTarget) {
			tv.setTextColor(Color.RED);
			tv.setText(Html.fromHtml(normName
					+ "<u><b>"+quantity+"(" + AppUtils.formatDecimals(normTarget,0) + ")</u></b>"));
			// Clicking a missed norm drops the session and closes with result code 2 and the norm
			// id, so the caller receives which norm was chosen.
			ll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new OrderSession(InvoiceSummary.this).discard();
					ErrorLogger.info("Norm Clicked Finish - Category1",getClass().getSimpleName(),4,"NAV");
					Intent data = new Intent();
					data.putExtra("normID", normID);
					setResult(2, data);
					finish();

				}
			});

		} else {
			tv.setTextColor(Color.BLACK);
		}
		ll.addView(tv);

	}
	
	/**
	 * Draws either the norm grid or the two category headers on the UI thread, depending on the
	 * getPerfectStoreTarget setting.
	 */
	public final void loadHighlightedHeaderData()
	{
		try
		{
			runOnUiThread(new Runnable() {
			    public void run()  {
                            NormDataSource ns = new NormDataSource(InvoiceSummary.this);

                            if (AppSettings.getPerfectStoreTarget() == 1) {
                            	try {
                                ErrorLogger.info("LoadHighlightedHeaderData:EnableTargerPerfectStore", getClass().getSimpleName(), 4, "NAV");
                                // Must run after onResume has zeroed the norm totals;
                                // populateCustomNormsViews refills them through addNormView before
                                // the comparison below.
                                populateCustomNormsViews(ns.getNormDatas(CustomerInfo.getCustomerId()));

                                findViewById(R.id.tableRow2).setVisibility(View.GONE);
								// After a visit to the promotion summary or the other-items
								// screen, the prompt is skipped.
								if(!navigationEnabled){
									return;
								}

                                //offer to go back when only a few norm items are missing
                                if((normTargetTotal - normCount) > 0 && (normTargetTotal-normCount)<=ns.getThresholdCount(CustomerInfo.getCustomerId()) ) {

                                    // The prompt is offered when the number of targets left is
                                    // between 1 and the customer's threshold. Target 10, achieved
                                    // 8 and threshold 3 leave 2, so it prompts; Yes leads to the
                                    // back confirmation.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceSummary.this);

                                    String message = InvoiceSummary.this.getString(R.string.Msg_Only) + " " + AppUtils.formatDecimals(normTargetTotal - normCount, 0) + " " + InvoiceSummary.this.getString(R.string.Msg_ItemsLeft);
                                    builder.setMessage(message);
                                    builder.setPositiveButton(
                                            InvoiceSummary.this.getString(R.string.Msg_Yes),
                                            new DebouncedDialogClickListener() {
                                                public void handleDialogClick(
                                                        DialogInterface dialog, int which) {

													navigationEnabled = true;

                                                    showBackConfirm();
                                                    dialog.dismiss();
                                                }
                                            });

                                    builder.setNegativeButton(InvoiceSummary.this.getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    });

                                    // Kept so onPause can dismiss it.
                                    targetDialog = builder.show();
                                }
                            	}
                            	catch (Exception ex)
                            	{
                            		ErrorLogger.error("loadHighlightedHeaderData->runOnUiThread",ex,InvoiceSummary.class.getSimpleName());
                            	}
                            } else {
                                // Uses the first two compliance categories returned for argument
                                // 2; with fewer than two, both headers are hidden.
                                final ArrayList<DbCategoryBase> categories = ns.getComplianceNorms(2);

                                ErrorLogger.info("LoadHighlightedHeaderData:DisabledTargetPerfectStore",getClass().getSimpleName(),4,"NAV");

                                // Reset because the counts are recomputed on every reload.
                                category1Count = 0;
                                category2Count = 0;

                                if (categories.size() >= 2) {
                                    category1Items = TransactionBase.getNormsDataList(InvoiceSummary.this, categories.get(0).getId(), true, allItems, false);
                                    category2Items = TransactionBase.getNormsDataList(InvoiceSummary.this, categories.get(1).getId(), true, allItems, false);

                                } else {
                                    header1View.setVisibility(View.GONE);
                                    header2View.setVisibility(View.GONE);
                                }

                                double highTotal = 0;
                                String highIDs = "";

                                // Mode 0 counts category items with a sold quantity. Any other
                                // mode counts distinct high categories whose summed quantity
                                // across all invoice lines reaches the item's minimum.
                                if (AppSettings.getHighCategoryMode() == 0) {
                                    for (OrderItem i : category1Items) {
                                        if (i.getQuantity() > 0) {
                                            category1Count++;
                                        }
                                    }
                                    for (OrderItem i : category2Items) {
                                        if (i.getQuantity() > 0) {
                                            category2Count++;
                                        }
                                    }

                                } else {
                                    for (OrderItem i : category1Items) {
                                        highTotal = 0;
                                        for (OrderItem h : allItems) {
                                            // Quantities of all invoice lines in the same high
                                            // category are summed, so several products can
                                            // together reach the minimum.
                                            if (i.getHighCategoryId() != null && h.getHighCategoryId() != null) {
                                                if (i.getHighCategoryId().equals(h.getHighCategoryId())) {
                                                    highTotal = highTotal + h.getQuantity();
                                                }
                                            }
                                        }

                                        // highIDs is a comma-joined list that starts with a comma,
                                        // and appending one more comma lets the search match whole
                                        // tokens only: ",A,B," contains ",B," but ",A,B1," does
                                        // not.
                                        if (i.getHighCategoryId() != null) {
                                            //only add if the ID does not exist in the idList
                                            if (!(highIDs + ",").contains("," + i.getHighCategoryId() + ",")) {
                                                // Each high category is counted at most once per
                                                // list, the first time one of its items reaches its
                                                // minimum.
                                                if (highTotal >= i.getHighCategoryMin()) {
                                                    category1Count++;
                                                    highIDs = highIDs + "," + i.getHighCategoryId();
                                                }

                                            }
                                        }

                                    }
                                    // Cleared so the second category counts its own high
                                    // categories independently of the first.
                                    highIDs = "";

                                    for (OrderItem i : category2Items) {
                                        highTotal = 0;
                                        for (OrderItem h : allItems) {
                                            if (i.getHighCategoryId() != null && h.getHighCategoryId() != null) {
                                                if (i.getHighCategoryId().equals(h.getHighCategoryId())) {
                                                    highTotal = highTotal + h.getQuantity();
                                                }

                                            }
                                        }

                                        if (i.getHighCategoryId() != null) {
                                            //only add if the ID does not exist in the idList
                                            if (!(highIDs + ",").contains("," + i.getHighCategoryId() + ",")) {
                                                if (highTotal >= i.getHighCategoryMin()) {
                                                    category2Count++;
                                                    highIDs = highIDs + "," + i.getHighCategoryId();
                                                }

                                            }
                                        }

                                    }
                                }

                                // Each header reads "count(itemCount)"; a category with no name
                                // shows empty text.
                                if (categories.size() >= 2) {

                                    //Populate category 1 Data
                                    String header1Text = category1Count + "(" + categories.get(0).getItemCount() + ")";
                                    header1View.setText(categories.get(0).getName() != null ? Html.fromHtml(categories.get(0).getName() + ": " + "<u><b>" + header1Text + "</b></u>") : "");
                                    //Populate category2 data
                                    String header2Text = category2Count + "(" + categories.get(1).getItemCount() + ")";
                                    header2View.setText(categories.get(1).getName() != null ? Html.fromHtml(categories.get(1).getName() + ": " + "<u><b>" + header2Text + "</b></u>") : "");

                                    // A count that differs from the category's item count turns
                                    // the header red and clickable; a matching count redraws it
                                    // without the underline.
                                    if (categories.get(0).getItemCount() != category1Count) {
                                        header1View.setTextColor(getResources().getColor(R.color.red));
                                        header1View.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                new OrderSession(InvoiceSummary.this).discard();
                                                ErrorLogger.info("TextHeaderValue1 Clicked Finish-Category1", getClass().getSimpleName(), 4, "NAV");
                                                Intent data = new Intent();
                                                data.putExtra("normID", categories.get(0).getId());
                                                // Category 1 closes with result 2 and category 2
                                                // with result 3, each passing the category id as
                                                // normID.
                                                setResult(2, data);
                                                finish();
                                            }
                                        });

                                    } else {
                                        header1View.setText(categories.get(0).getName() != null ? Html.fromHtml(categories.get(0).getName() + ": " + "<b>" + header1Text + "</b>") : "");
                                    }
                                    if (categories.get(1).getItemCount() != category2Count) {
                                        header2View.setTextColor(getResources().getColor(R.color.red));

                                        header2View.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                new OrderSession(InvoiceSummary.this).discard();
                                                ErrorLogger.info("TextHeaderValue2 Clicked Finish-Category2", getClass().getSimpleName(), 4, "NAV");
                                                Intent data = new Intent();
                                                data.putExtra("normID", categories.get(1).getId());
                                                setResult(3, data);
                                                finish();
                                            }
                                        });
                                    } else {
                                        header2View.setText(categories.get(1).getName() != null ? Html.fromHtml(categories.get(1).getName() + ": " + "<b>" + header2Text + "</b>") : "");
                                    }


                                }
                            }
			    }
			});
		}
		catch (Exception ex)
		{
			ErrorLogger.error("loadHighlightedHeaderData", ex, getClass().getSimpleName());
		}
		
	}

	/**
	 * Filters sourceItems by the search text and rebuilds the list; an empty search shows all
	 * lines.
	 */
	public final void filterItems() {
		if (searchText.equals("")) {
			populateSummaryLines(sourceItems);
		} else if (sourceItems != null) {
			ArrayList<OrderItem> filtered = new ArrayList<>();
			try {
				for (int idx = 0; idx < sourceItems.size(); idx++) {
					OrderItem item = sourceItems.get(idx);
					String name;
					String query;
					// Matching is a case-insensitive substring test on the description, the short
					// name, and either remarks or product code. Which of the last two is used
					// follows the show-remarks setting, the same field the first column shows.
					if (AppSettings.getShowRemarks() == 1) {
						name = item.getRemarks().toUpperCase();
						query = searchText.toString().toUpperCase();
					} else {
						name = item.getProductCode().toUpperCase();
						query = searchText.toString().toUpperCase();
					}
					boolean contains = name.contains(query);
					if (item.getDescription().toUpperCase().contains(searchText.toString().toUpperCase())
							|| item.getShortName().toUpperCase().contains(searchText.toString().toUpperCase()) || contains) {
						filtered.add(item);
					}
				}
				populateSummaryLines(filtered);
			} catch (Exception ex) {
				ErrorLogger.error("filterdData", ex, getClass().getSimpleName());
			}
		}
	}
	
	/**
	 * Builds one SummaryLine per item on the UI thread, merging repeated free products. It then
	 * sets the column layout, sorts, and installs a new adapter.
	 */
	public final void populateSummaryLines(final ArrayList<OrderItem> items){
		try
		{
			
			runOnUiThread(new Runnable() {
			    public void run() {
			    	try
			    	{
			    		// taxTotal is rebuilt along with the rows because the adapter's column
			    		// choice depends on it.
			    		taxTotal = 0;
						summaryLines.clear();
						for(OrderItem lne : items){
                            SummaryLine slne = new SummaryLine();
                            slne.setProduct(lne.getProductCode());
                            slne.setDetail(lne.getDescription());
                            slne.setQuantityText(lne.getQuantityText());
                            if(lne.getRank() != null) {
                                slne.setRank(Integer.parseInt(lne.getRank()));
                            }
							else{
								slne.setRank(0);
							}
                            // The amount column depends on the market: gross value for the gross
                            // markets, net amount (with VAT when it is shown) for the listed
                            // group, and net amount for the rest. A positive discount appears in
                            // brackets.
                            if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET_SECOND)) {
                                slne.setAmount(AppUtils.formatNumber(AppUtils.round(lne.getGrossValue(), CurrencySettings.getDecimalPlaces())));
                            } else if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_TAX_COLUMN_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_SECOND) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FOURTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FIFTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET_SECOND)) {
                                if(AppSettings.getVatDisplay() == 1) {
                                    double vatPer = 0;
                                    double unitPrice = 0;
                                    double discountWithVat = 0;
                                    double totalAmt = 0;
                                    // With account VAT on, the configured rate is added to the net
                                    // amount. Otherwise the line's own rate is applied only to the
                                    // discount: net 100 at 7 percent shows 107, and a discount of
                                    // 10 times quantity 3 at 7 percent shows (32.1).
                                    if (AppSettings.getAccountVat() == 1) {
                                        vatPer = TaxSettings.vatPercent;
                                        unitPrice = lne.getNetAmount() + (lne.getNetAmount() * vatPer / 100);

                                    } else {
                                        vatPer = lne.getVatPercent();
                                        unitPrice = lne.getNetAmount();
                                    }
                                    discountWithVat = lne.getDiscount() + (lne.getDiscount() * vatPer / 100);
                                    totalAmt = lne.getQuantity() * discountWithVat;
                                    if(totalAmt>0){
                                        slne.setAmount(AppUtils.formatNumber(AppUtils.round(unitPrice, CurrencySettings.getDecimalPlaces())) + "(" + AppUtils.formatNumber(AppUtils.round(totalAmt, CurrencySettings.getDecimalPlaces())) + ")");
                                    }
                                    else {
                                        slne.setAmount(AppUtils.formatNumber(AppUtils.round(unitPrice, CurrencySettings.getDecimalPlaces())));
                                    }
                                }
                                else {
                                    double totalAmt = lne.getDiscount() * lne.getQuantity();
                                    if(totalAmt>0){
                                        slne.setAmount(AppUtils.formatNumber(AppUtils.round(lne.getNetAmount(), CurrencySettings.getDecimalPlaces())) + "(" + AppUtils.formatNumber(AppUtils.round(totalAmt, CurrencySettings.getDecimalPlaces()))+")");
                                    }
                                    else{
                                        slne.setAmount(AppUtils.formatNumber(AppUtils.round(lne.getNetAmount(), CurrencySettings.getDecimalPlaces())));
                                    }
                                }
                            } else {
                                if (lne.getDiscount() * lne.getQuantity() > 0) {

                                    slne.setAmount(AppUtils.formatNumber(AppUtils.round(lne.getNetAmount(), CurrencySettings.getDecimalPlaces())) + "(" + AppUtils.formatNumber(AppUtils.round(lne.getDiscount() * lne.getQuantity(), CurrencySettings.getDecimalPlaces())) + ")");
                                }
                                else{
                                    slne.setAmount(AppUtils.formatNumber(AppUtils.round(lne.getNetAmount(), CurrencySettings.getDecimalPlaces())));
                                }
                            }
                            // Tax per unit times quantity, rounded for the row and added unrounded
                            // to taxTotal.
                            double lineTotal = lne.getTaxPerUnit() * lne.getQuantity();
                            slne.setTaxValue(AppUtils.round(lineTotal, CurrencySettings.getDecimalPlaces()));
                            slne.setDemandQty(UomHelper.formatQuantity(InvoiceSummary.this, lne.getProductCode(), lne.getDemandQuantity(), true));
                            slne.setQty(lne.getQuantity());
                            slne.setType(String.valueOf(lne.getFreeFlag()));
							slne.setRemarks(lne.getRemarks());
							// A trailing ".0" is cut, so 3.0 shows "3" while 2.5 stays as it is.
							String prdVolume = String.valueOf(AppUtils.round(lne.getVolume(), CurrencySettings.getDecimalPlaces()));
							if(prdVolume.endsWith(".0")){
								prdVolume = prdVolume.substring(0,prdVolume.length()-2);
							}
							slne.setVolume(prdVolume);
                            boolean itemFound = false;
                            // A free line whose product already has an earlier free row is added
                            // into that row's quantity, which is reformatted as cases; the new row
                            // is then not added.
                            if (lne.getFreeFlag() == 1) {
                                for (int idx = 0; idx < summaryLines.size(); idx++) {
                                    SummaryLine sLine = summaryLines.get(idx);
                                    //Find the same line in the List
                                    if (sLine.getProduct().equals(lne.getProductCode()) && sLine.getType().equals("1")) {
                                        itemFound = true;
                                        //add the free quantity to the line already listed
                                        double qty = sLine.getQty() + lne.getQuantity();
                                        sLine.setQty(qty);
                                        sLine.setQuantityText(UomHelper.formatCaseQuantity(InvoiceSummary.this, sLine.getProduct(), "", lne.getUnitConversion(), qty, true));
                                        summaryLines.set(idx, sLine);
                                        break;
                                    }
                                }
                                // Free lines show their value followed by the free label in
                                // brackets: gross value for the listed markets, net amount
                                // elsewhere.
                                slne.setAmount((AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_TAX_COLUMN_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_SECOND) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FOURTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FIFTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET_SECOND) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET_SECOND)) ? AppUtils.formatNumber(AppUtils.round(lne.getGrossValue(), CurrencySettings.getDecimalPlaces())) + "(" + InvoiceSummary.this.getString(R.string.LblText_OrdSummaryF) + ")" :
                                        AppUtils.formatNumber(AppUtils.round(lne.getNetAmount(), CurrencySettings.getDecimalPlaces())) + "(" + InvoiceSummary.this.getString(R.string.LblText_OrdSummaryF) + ")");
                            }
                            // Promotion lines are marked "(P)", which replaces any amount set
                            // above, including the free label.
                            if (lne.isPromotion()) {
                                slne.setAmount((AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MI_NUMBER_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_TAX_COLUMN_MARKET) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_SECOND) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_THIRD) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FOURTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NOTE_MARKET_FIFTH) || AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.GROSS_MARKET_SECOND) ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.VAT_MARKET_SECOND)) ? AppUtils.formatNumber(AppUtils.round(lne.getGrossValue(), CurrencySettings.getDecimalPlaces())) + "(P)" : AppUtils.formatNumber(AppUtils.round(lne.getNetAmount(), CurrencySettings.getDecimalPlaces())) + "(P)");
                            }
                            // Merged free lines still add their tax to taxTotal.
                            taxTotal = taxTotal + lineTotal;
                            //Record is not matched, add the line
                            if (!itemFound) {
                                summaryLines.add(slne);
                            }
                        }

						//Adjusting Weight to 5.5 if no Tax
						if(taxTotal ==0 ||  AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.NO_TAX_COLUMN_MARKET)){
							// Header columns get the same visibility and weight sums that getView
							// gives each row, so headers and cells align.
							findViewById(R.id.tvTax).setVisibility(View.GONE);
							((LinearLayout)findViewById(R.id.linTitle)).setWeightSum((float) 5.5);
							findViewById(R.id.imageView3).setVisibility(View.GONE);
							if(AppSettings.getShowWeight() == 1) {
								findViewById(R.id.tvWeight).setVisibility(View.VISIBLE);
								((LinearLayout) findViewById(R.id.linTitle)).setWeightSum((float) 7.5);
								findViewById(R.id.imageView4).setVisibility(View.VISIBLE);
							}
						}else if(AppSettings.getShowWeight() == 1) {
                            findViewById(R.id.tvWeight).setVisibility(View.VISIBLE);
                            ((LinearLayout) findViewById(R.id.linTitle)).setWeightSum((float) 9);
                            findViewById(R.id.imageView4).setVisibility(View.VISIBLE);
                        }

						if(AppSettings.getMarketDemand()==1){
							if(taxTotal == 0){
								((LinearLayout)findViewById(R.id.linTitle)).setWeightSum((float) 7);
							}else{
								((LinearLayout)findViewById(R.id.linTitle)).setWeightSum((float)8.5);
							}
							findViewById(R.id.tvDemandQty).setVisibility(View.VISIBLE);
							findViewById(R.id.imgDemandQty).setVisibility(View.VISIBLE);
						}
						// With sort-by-rank on, the descending sort followed by a reverse puts the
						// lowest rank first.
						if(AppSettings.getSortByRank()==1){
							Collections.sort(summaryLines,new RankDescendingComparator());
							Collections.reverse(summaryLines);
						}

						if(AppSettings.getSalesTaxLabel()==1)
						{
							((TextView)findViewById(R.id.tvTax)).setText(InvoiceSummary.this.getString(R.string.LblText_SalesTax));
						}
			    	
						SummaryAdapter adapter;

						// A new adapter is made for each pass; its constructor points adapterLines
						// at summaryLines.
						adapter = new SummaryAdapter(InvoiceSummary.this, R.layout.ordersummary_listview_readonly,
								summaryLines);
						orderListView.setAdapter(adapter);
			    	}
			    	catch (Exception ex)
			    	{
			    		ErrorLogger.error("loadInvoiceSummaryData->runOnUiThread", ex,
									getClass().getSimpleName());
			    	}
			    }
			});
		}
		catch (Exception ex)
		{
			ErrorLogger.error("loadInvoiceSummaryData", ex, getClass().getSimpleName());
		}
	}
	
	
	/**
	 * Shows a progress dialog that cannot be cancelled and runs the three loaders from a worker
	 * thread.
	 */
	public final void loadInBackground(){
		try 
		{
			loadingDialog = ProgressDialog.show(this,"",this.getString(R.string.Msg_Loading), true,false);
			// Each loader only posts a runnable to the UI thread, so they run there in call order.
			// populateSummaryLines gets sourceItems by reference, and by the time its runnable
			// runs, loadHeaderData's runnable has already refilled that list.
			new Thread(new Runnable() {
			    public void run() 
			    {
					loadHeaderData();
			        loadHighlightedHeaderData();
			        populateSummaryLines(sourceItems);

			        
			        //Dismiss the Dialog
			        try
					{
			        	// The dismissal is posted to the same main queue after the three loader
			        	// runnables, so it runs once they have finished.
			        	handler.post(new Runnable() {
							public void run() {
								
								if (loadingDialog != null && loadingDialog.isShowing()) 
								{
									loadingDialog.dismiss();
								}
							}
			        	});
					} catch (Exception ex)
					{
						ErrorLogger.error("onCreate - run", ex, getClass().getSimpleName());
					}
			    }
			}).start();
		}
		catch (Exception ex)
		{
			ErrorLogger.error("loadViewInThread", ex, getClass().getSimpleName());
		}
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		try
		{
			// Dismissing the norm prompt here keeps it from outliving the paused screen.
			if(targetDialog!=null) {
				targetDialog.dismiss();
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.error("onPause", ex, getClass().getSimpleName());
		}
		
	}
	

	/**
	 * Asks for confirmation before the invoice is completed, in a dialog that cannot be cancelled.
	 */
	public void confirmDone(){
		try{

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.Msg_Prompt));
			builder.setMessage(this.getString(R.string.Msg_DoUWantToContinue))
					.setCancelable(false)
					
					.setPositiveButton(
							this.getString(R.string.Msg_Yes),
							new DebouncedDialogClickListener() {
								public void handleDialogClick(
										final DialogInterface dialog,
										int id) {


									// The Yes button is disabled first so a double tap cannot run
									// the completion twice.
									ErrorLogger.info("InvoiceSummary Done- Yes clicked",getClass().getSimpleName(),3,"NAV");
									((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

									// Channel 2 customers skip saveOrder: the reference and
									// comment go back in the result, GrnNavigator opens, and this
									// screen closes with OK.
									if(AppSettings.getCustomerChannel()==2) {
										ErrorLogger.info("IMT customer calling GRN screen",getClass().getSimpleName(),3,"TRACE");
										Intent data = new Intent();
										data.putExtra(poReferenceKey,InvoiceManager.getFiscalCode());
										data.putExtra(commentsKey,InvoiceManager.getBasketCode());

										(new GrnNavigator(InvoiceSummary.this)).open();
										setResult(Activity.RESULT_OK, data);

										InvoiceSummary.this.finish();

									}
									else {

										// All other customers go through the credit check.
										InvoiceSummary.this.saveOrder();
									}



									dialog.dismiss();

								}
							})
					.setNegativeButton(this.getString(R.string.Msg_No),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										int id) {

									ErrorLogger.info("InvoiceSummary Done- No clicked",getClass().getSimpleName(),3,"NAV");

									((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

									dialog.dismiss();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		
		}catch(Exception ex){
  		  ErrorLogger.error("btnDone",ex,getClass().getSimpleName());
  	  }
	}
	
	/**
	 * Checks the credit limit for credit sales before handing off to finishWithOk.
	 */
	public final void saveOrder()
	{
		try
		{
			ErrorLogger.info("btnSave",getClass().getSimpleName(),4,"NAV");
			//check balance amount exceeded Creditlimit.

			double bal = CreditControl.getCreditLimit()- CreditControl.getCustomerBalanceDue() + CreditControl.getOrderAmount();
			// Available credit is the limit minus the balance due plus the order amount: 1000 -
			// 700 + 50 = 350. A credit-payment invoiceTotal of 400 exceeds it, which flags the
			// invoice and shows an alert whose OK continues to finishWithOk.
			if(invoiceTotal > bal && CustomerInfo.getPaymentType()==1) {

				InvoiceManager.setCreditExceeded((byte) 1);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialogBuilder.setTitle(this.getString(R.string.MenuBtnText_Invoice));
				alertDialogBuilder.setMessage(this.getString(R.string.Msg_CreditLimit_Exceeded));

				alertDialogBuilder.setNeutralButton(this.getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {

					public void handleDialogClick(final DialogInterface dialog, int which) {
						ErrorLogger.info("InvoiceSummary Credit Limit Exceeded clicked",getClass().getSimpleName(),3,"NAV");
						((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
						finishWithOk();
					}

				});
				alertDialogBuilder.show();

			}else {
				finishWithOk();
			}

			// onScreenExit runs as soon as the alert is shown or finishWithOk returns; it does not
			// wait for the alert's OK.
			AppUtils.onScreenExit(this);


		}catch(Exception ex){
  		  ErrorLogger.error("btnDone",ex,getClass().getSimpleName());
  	  }
	}

	/**
	 * Shows an alert and cancels the screen when an item or the invoice value is below the promotion amount.
	 */
	public final boolean isOrderValueBelowPromotion() {

		// Returns true when any invoice line has a negative net amount or the net payable is
		// negative.
		boolean promoAmt=false;

		try {
			//Check All items Final Price and if it is less than
			// 0, then, show an alert.

			for (OrderItem anInvoicelines : InvoiceSales.invoiceLines) {

				if (anInvoicelines.getNetAmount() < 0) {
					promoAmt = true;
					break;
				}
			}

			if (promoAmt || InvoiceManager.getNetPayable() <0) {

				String msg = this.getString(R.string.Msg_OrderValueLessPromotion)+ "\n";

				// Lists each promotion except types 4 and 7. Types 1 to 3 show amount times
				// quantity; the rest show the amount alone.
				for (OrderCalculator.OrderLine promotion : InvoiceManager.promotions) {

					if (promotion.getPromotionTypeCode() == 4 || promotion.getPromotionTypeCode() == 7) {
						continue;
					}
					if(promotion.getPromotionTypeCode() == 1 || promotion.getPromotionTypeCode() == 2 || promotion.getPromotionTypeCode() == 3){
						double discount = promotion.getAmount() * promotion.getQuantity();
						msg += promotion.getItemCode() + " : " + promotion.getDescription() + " : " + AppUtils.formatCurrency(discount, CurrencySettings.getDecimalPlaces()) + ".\n";
					}else{
						msg += promotion.getItemCode() + " : " + promotion.getDescription() + " : " + AppUtils.formatCurrency(promotion.getAmount(), CurrencySettings.getDecimalPlaces()) + ".\n";
					}
				}

				msg += this.getString(R.string.Msg2_OrderValueLessPromotionInvoice);
				promoAmt = true;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialogBuilder.setTitle(this.getString(R.string.MenuBtnText_Order));

				alertDialogBuilder.setMessage(msg).setCancelable(false)
						.setNeutralButton(this.getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
							public void handleDialogClick(final DialogInterface dialog, int which) {
								ErrorLogger.info("value lesser than Promotion Amount clicked Finish-Canceled",getClass().getSimpleName(),3,"NAV");
								((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
								// OK drops the session and closes with a cancelled result, so the
								// invoice cannot continue with the negative value.
								new OrderSession(InvoiceSummary.this).discard();
								InvoiceSummary.this.setResult(Activity.RESULT_CANCELED);

								InvoiceSummary.this.finish();}
						});
				alertDialogBuilder.show();
			}
		}catch(Exception ex){
			ErrorLogger.error("checkOrderValueLessPromotion",ex,getClass().getSimpleName());
		}
		return promoAmt;
	}
	
	/**
	 * Closes with OK, unless market demand is on and demand was entered with nothing sold, in
	 * which case the user must confirm first.
	 */
	public final void finishWithOk(){
		
		try
		{
			if (AppSettings.getMarketDemand() == 1) {
				//nothing sold but market demand entered: confirm before saving
				if (lineValueTotal == 0 && demandTotal > 0) {
					// Yes closes with OK and No closes cancelled; both finish the screen.
					AlertDialog.Builder oBuilder = new AlertDialog.Builder(
							InvoiceSummary.this);
					oBuilder.setIcon(android.R.drawable.ic_dialog_alert);
					oBuilder.setTitle(this
							.getString(R.string.LblText_Market_Demand));
					oBuilder.setMessage(this
							.getString(R.string.Msg_Save_NoStock));
					oBuilder.setPositiveButton(
							this.getString(R.string.Msg_Yes),
							new DebouncedDialogClickListener() {
								public void handleDialogClick(
										final DialogInterface dialog,
										int which) {
									ErrorLogger.info("No stock - Yes clicked Finish-Ok", getClass().getSimpleName(), 3, "NAV");
									((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
									((Toolbar)findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(false);

									setResult(Activity.RESULT_OK, new Intent());
									finish();
								}
							});
					oBuilder.setNegativeButton(
							this.getString(R.string.Msg_No),
							new DebouncedDialogClickListener() {
								public void handleDialogClick(
										final DialogInterface dialog,
										int which) {
									ErrorLogger.info("No stock - No clicked",getClass().getSimpleName(),3,"NAV");
									((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

									setResult(Activity.RESULT_CANCELED, new Intent());
									finish();
								}
							});
					oBuilder.show();
					// Returns so the finish below does not close the screen before the user
					// answers.
					return;
				}
				ErrorLogger.info("SetResultOk MarketDemandEnabled Finish-Ok", getClass().getSimpleName(), 3, "NAV");
				setResult(Activity.RESULT_OK, new Intent());
			} else {
				ErrorLogger.info("SetResultOk Finish-Ok", getClass().getSimpleName(), 3, "NAV");
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_footer);

				// The next item is disabled so a second tap cannot repeat the save while the
				// screen finishes.
				toolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
				setResult(Activity.RESULT_OK, new Intent());
			}

			finish();
			
		}catch (Exception ex){
			ErrorLogger.error("setResultOk",ex,getClass().getSimpleName());
		}
		
		
	}

	/**
	 * Edits the invoice comment, storing each change straight into InvoiceManager's basket code;
	 * the Done button is hidden.
	 */
	public class CommentDialog extends Dialog {

		public CommentDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle(InvoiceSummary.this.getResources().getString(R.string.TitleText_Invoice_Note));
			setContentView(R.layout.order_comment_popup);
			//Hide Done button
			findViewById(R.id.btnDone).setVisibility(View.GONE);
			try{

				final EditTextBackEvent editText = (EditTextBackEvent) findViewById(R.id.etCommentText);

				//Set Focus on the Comment Dialog
				editText.requestFocus();

				// After 500 ms a synthetic down and up touch is sent to the field, which opens the
				// soft keyboard once the dialog has been laid out.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
						editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));


					}
				}, 500);

				// Back from the keyboard hides it and closes the dialog, but only while the input
				// method is accepting text.
				editText.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {

					@Override
					public void onImeBack(EditTextBackEvent ctrl, String text) {
						InputMethodManager manager = (InputMethodManager)InvoiceSummary.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						if(manager.isAcceptingText())
						{
							manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
							dismiss();

						}
					}
				});
				// The counter shows 100 minus the text length, so 37 characters show 63/100.
				editText.setText(InvoiceManager.getBasketCode());
				((TextView)findViewById(R.id.tvRemainChr)).setText((100-InvoiceManager.getBasketCode().length())+"/100");
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						((TextView)findViewById(R.id.tvRemainChr)).setText((100-s.length())+"/100");
						// Each change passes through AppUtils.sanitize before it is stored.
						InvoiceManager.setBasketCode(AppUtils.sanitize(s.toString()));
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

				});
			}catch (Exception ex){
				ErrorLogger.error("Dialog onCreate: ", ex,CommentDialog.class.getSimpleName());
			}
		}

	}

}
