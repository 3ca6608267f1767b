package com.evdenor.xnapppresales.forms;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CreditControl;
import app.data.CurrencySettings;
import app.data.CustomerDetailsLoader;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.NormDataSource;
import app.data.OrderCalculator;
import app.data.OrderCalculator.OrderLine;
import app.data.OrderSession;
import app.data.RouteInfo;
import app.data.TaxSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.POReferenceDialog;
import app.util.UomHelper;

import order.NormCatalog.NormItem;
import order.OrderData.OrderItem;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.scratchcard.ScratchCardGame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State lives in public fields shared by the loaders, the dialogs and the inner classes; most
 * steps write a field that a later step reads, so the order in which the loaders and dialogs run
 * matters.
 */
public class OrderSummary extends XnappBaseActivity{
	
    public ListView orderListView;
	
    /**
     * Rows shown in the list, rebuilt by loadOrderSummaryData on each load or search and handed to
     * SummaryAdapter; all free lines of one item share a single row here.
     */
    public ArrayList<SummaryRow> displayRows = new ArrayList<SummaryRow>();
	
    /**
     * Source of the norm grid, its threshold and the compliance categories; it is created in
     * initialize, so the loaders must run after that.
     */
    public NormDataSource targetHelper;
    public TextView totalValueView;
    public TextView noOfLinesView;
    public TextView custBalView;
    public TextView schemeValView;
    public TextView taxTitleView;
    public TextView custCodeView;
    public TextView totalQtyView;
    public TextView netAmtView;
    public TextView volDiscountView;
        
    /**
     * Formatted balance due written by loadHeaderData. When the minimum value check is reached,
     * isMinQuantityAndValueSatisfied parses it back with Double.valueOf, so a text that does not
     * parse makes that check log the exception and return false with no dialog.
     */
    public String totalValueText;
	
    public EditText deliveryDateEdit;
	
    /**
     * Bound only for the first group of order types in initialize; loadTransactionDetails copies
     * the delivery date text into it and touches it only for that same group.
     */
    public EditText poReferenceEdit;
	
    /**
     * Current search text; the empty string makes filterData show every line of filteredLines, and
     * onKeyDown resets it when the search view collapses.
     */
    public CharSequence searchText = "";
    /**
     * Net price total of line type 0, rounded for display when the rounding mode is above 0;
     * processDoneClick compares it with the free credit.
     */
    public double netValue = 0;
    /**
     * Sum of unit price times quantity over the rows that loadOrderSummaryData adds; a merged free
     * line adds nothing. When it is 0 the total column is hidden in the list header and in every
     * row SummaryAdapter draws. loadHeaderData declares a local String of the same name that hides
     * this field.
     */
    public double taxAmount = 0;
    /**
     * The same list object as displayRows once SummaryAdapter's constructor stores it; getView
     * reads its rows from here.
     */
    public ArrayList<SummaryRow> adapterRows;    	

    /**
     * Labels for the sales-mode popup, index 0 Cash and index 1 Credit; for a customer whose
     * payment type is 0 only Cash remains, so index 0 is the only choice.
     */
    public ArrayList<String> salesModeLabels;
	
    /**
     * Non-cancelable progress shown by loadDataInThread and dismissed through uiHandler after the
     * loaders have posted their work.
     */
    public ProgressDialog loadingDialog;
    /**
     * Created together with the activity on the main thread, so it posts to the main thread; the
     * worker in loadDataInThread uses it to dismiss loadingDialog.
     */
    public Handler uiHandler = new Handler();

    public XnappPreSalesMain app;
		
    /**
     * Sum of the scratch values of lines with a positive quantity, added to in loadHeaderData;
     * above 0 it makes startScratchCard open the scratch card game.
     */
    public double scratchValue = 0;
    /**
     * 0 before the scratch card, 1 once startScratchCard launches it, 2 after onActivityResult
     * receives its result. Any non-zero value makes setBackView refuse to leave, and 2 stops
     * startScratchCard from launching the game again.
     */
    public int scratchStatus = 0;
    /**
     * Zero-based index into the High, Medium, Low choices of showPriorityDialog; OrderCalculator
     * receives the index plus 1, so index 0 is priority 1.
     */
    public int priorityIndex = 0;
    /**
     * The items-left prompt from loadHighlightedHeaderData, kept so onPause can dismiss it.
     */
    public AlertDialog targetDialog;    
	
    /**
     * Lines of orderLines whose quantity is above 0, rebuilt by loadHeaderData. The list, the
     * search filter and the other-items screen use this same object, and loadOrderSummaryData
     * tells the full list from a search result by identity with it.
     */
    public ArrayList<OrderItem> filteredLines;
    /**
     * The OrderTaking.items list object itself, so changes made to that list through other screens
     * are read on the next load.
     */
    public ArrayList<OrderItem> orderLines;
    /**
     * Totals recomputed from zero on every loadHeaderData run: grossValue sums net prices,
     * lineQtyTotal every positive quantity and lineCount the lines of type 0.
     */
    public double grossValue = 0;
    public double lineQtyTotal = 0;
    public int lineCount = 0;
    /**
     * grossAmount starts as unit price times quantity and is then overwritten with the tax figure
     * shown in the header; discountAmount sums unit tax times quantity and then adds the promotion
     * total.
     */
    public double grossAmount = 0;
    public double discountAmount = 0;
    /**
     * Counts shown in the two compliance headers when the highlight mode is not 1.
     */
    public int categoryOneCount = 0;
    public int categoryTwoCount = 0;
    /**
     * Lines of the first and second compliance category, fetched only when at least two categories
     * exist.
     */
    public ArrayList<OrderItem> selectedLines = new ArrayList<OrderItem>();
    public ArrayList<OrderItem> otherLines = new ArrayList<OrderItem>();
    /**
     * Key passed to updateAchievements when the order is saved; -1 when the intent carries no
     * PrevTransactionKey.
     */
    public int prevTransactionKey = -1;
    /**
     * Amount with tax for the header; in tax-inclusive setups loadHeaderData recomputes it from
     * the base amounts and TaxSettings.taxRate.
     */
    public double amountWithTax = 0;
    /**
     * Sum of discount per unit times quantity over the full line list, read by
     * setVolumeCalculation; a search leaves it unchanged.
     */
    public double volumeUsed = 0;
    /**
     * Id passed to showDialog for the delivery date. Activity keeps one managed dialog per id and
     * calls onCreateDialog only for a new id, so the date listener raises it after a past date to
     * get a fresh picker built from the reset date.
     */
    public int dialogId = 1;
    /**
     * Norm target and achieved totals summed by bindNormItemView and reset by loadDataInThread
     * before each load; their difference is the number of norm items still missing.
     */
    public double targetValue = 0;
    public int targetCount = 0;
    /**
     * Cleared when the promotion summary or the other-items screen is opened, which stops the
     * items-left prompt on the reloads that follow.
     */
    public boolean allowBack = true;
    /**
     * Label of the PO menu item, set in prepareOptionsMenu; it also opens the mandatory PO message
     * and is passed to POReferenceDialog.
     */
    public String poReference = "";
    /**
     * Chosen sales mode as an index into salesModeLabels: -1 for none yet, 0 cash, 1 credit.
     * processDoneClick falls back to the customer's payment type while it is -1.
     */
    public int selectedPaymentType = -1;
    /**
     * Sum of row quantities over the full line list, free lines included, set by
     * loadOrderSummaryData and compared with the customer's minimum quantity.
     */
    public int minQtyTotal = 0;

	/**
	 * Starts confirmation. Each step that shows a dialog continues the chain from that dialog's
	 * button, so a false from isMinQuantityAndValueSatisfied means a prompt is up, not that the
	 * order is refused. With both sales-mode settings at 1 the popup comes first and runs the same
	 * minimum and capacity steps from its OK.
	 */
	public void onConfirmOrder() {				
		if (CustomerTaxInfo.getSalesModeSetting() == 1 && AppSettings.getSalesModeEnabled() == 1) {
			showSalesModePopup(true);
		} else {            
			if (isMinQuantityAndValueSatisfied()) {
				if (AppSettings.getVolumeMode() == 1) {
					setVolumeCalculation(CustomerInfo.getCustomerId());
				} else {
					showConfirmDialog();
				}
			}
		}			
	}

	/**
	 * Returns true when a cancel dialog was shown: some order line has a negative net price or the
	 * balance due is negative. The message lists each promotion line except transaction types 4
	 * and 7, and its OK ends the session and finishes cancelled. Returns false when neither holds,
	 * which lets onCreate show its warnings.
	 */
	public final boolean checkOrderValueLessPromotion() {		  
		boolean bOrderLessPromotion = false;
		boolean result = true;
		try{
			for (OrderItem oItem : OrderTaking.items) {
				if(oItem.getNetPrice() < 0){
					bOrderLessPromotion = true;
					break;
				}
			} 
			if (!bOrderLessPromotion && !(OrderCalculator.getBalanceDueAmount() < 0)) {
				return bOrderLessPromotion;
			}
			String sMessage = getString(R.string.Msg_OrderValueLessPromotion) + "\n";
			for (OrderLine oLine: OrderCalculator.orderLines) {
				if (oLine.getTransactionType() == 4 || oLine.getTransactionType() == 7) {
					continue;
				}
				String sValue;
				
				// Types 1 to 3 carry a per-unit amount, so it is multiplied by the quantity:
				// amount 2.5 with quantity 4 shows 10.00 at two decimals; other types show the
				// amount as stored.
				if (oLine.getTransactionType() == 1 || oLine.getTransactionType() == 2 || oLine.getTransactionType() == 3) {
					sValue = AppUtils.formatCurrency(oLine.getAmount() * oLine.getQuantity(), CurrencySettings.getDecimalPlaces());	                    		
					sMessage = sMessage + oLine.getReasonCode() + " : " + oLine.getManufactureCode() + " : " + sValue + ".\n";
				} else {
					sValue = AppUtils.formatCurrency(oLine.getAmount(), CurrencySettings.getDecimalPlaces());	
					sMessage = sMessage + oLine.getReasonCode() + " : " + oLine.getManufactureCode() + " : " + sValue + ".\n";
				}		    		
			}			        	
			sMessage = sMessage + getString(R.string.Msg2_OrderValueLessPromotionOrder);
			bOrderLessPromotion = true;
			new AlertDialog.Builder(OrderSummary.this) 
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.MenuBtnText_Order))
				.setMessage(sMessage)
				.setCancelable(false)		    		
				.setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
					@Override
					public void handleDialogClick(DialogInterface dialog, int whichButton) {
						ErrorLogger.logInfo("Order value lesser than Promotion Amount - Ok clicked Finish-Cancelled", getClass().getSimpleName(), 3,"NAV");
						((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						new OrderSession(OrderSummary.this).endSession();
						setResult(Activity.RESULT_CANCELED);
						finish(); 
					}
				}).show();
			return result;
		}
		catch (Exception ex) {
			ErrorLogger.logError("checkOrderValueLessPromotion", ex, getClass().getSimpleName()); 
			// On an exception the result is whether a negative net price had been found before it.
			result = bOrderLessPromotion;
		}
		return result;
	}
	  
	/**
	 * Lays the norms out two per row, with a 2-pixel divider between the cells and under each row;
	 * an empty list hides the container instead. Each cell goes through bindNormItemView, which
	 * also adds to targetValue and targetCount.
	 */
	public final void addCustomNormsViews(ArrayList<NormItem> normItems) {
		try {
			if (normItems.size() > 0) {
				LinearLayout mainLayout = (LinearLayout)(findViewById(R.id.llCustom));
				// Clearing first keeps repeated loads from stacking a second grid under the first.
				mainLayout.removeAllViews();
								
				// Rows needed at two cells each, rounded up: 5 norms give 2 + 1 = 3 rows.
				int rowCount = normItems.size() / 2 + normItems.size() % 2;
				int normIndex = 0;
				
				for (int i = 1; i <= rowCount; i ++) {
					LinearLayout rowLayout = new LinearLayout(this);
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
					rowLayout.setWeightSum(2.0f);

					LinearLayout leftLayout = createSubHeaderLayout();
					
					LinearLayout verticalLine = new LinearLayout(this);
					verticalLine.setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
					verticalLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
					
					LinearLayout horizontalLine = new LinearLayout(this);
					horizontalLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2, 0.0f));
					horizontalLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
					
					LinearLayout rightLayout = createSubHeaderLayout();
										
					// normIndex is the left norm of row i: 0, 2 and 4 for rows 1, 2 and 3.
					if (i == 1) {
						normIndex = 0;
					} else {
						normIndex += 2;
					}	
					for (int c = 1; c <= 2; c++) {
						if (c == 1) {							
							bindNormItemView(normItems, normIndex, new TextView(this, null, R.style.linInfo_text), leftLayout);
						}
						else {
							// The right cell is filled only when a norm follows; with 5 norms row
							// 3 holds norm 4 alone and its right cell stays empty.
							if (normItems.size() > normIndex + 1) {
								bindNormItemView(normItems, normIndex + 1, new TextView(this, null, R.style.linInfo_text), rightLayout);
							} else {
								break;
							}
						}
					}		
					rowLayout.addView(leftLayout);
					rowLayout.addView(verticalLine);
					rowLayout.addView(rightLayout);
					mainLayout.addView(rowLayout);
					mainLayout.addView(horizontalLine);				
				}
			} else {
				findViewById(R.id.llCustom).setVisibility(View.GONE);
			}
		}
		catch(Exception ex) {
			ErrorLogger.logError("customNormsViews", ex, OrderSummary.class.getSimpleName());	
		}
	}
	
	/**
	 * Shows filteredLines whole for an empty search, or the lines that pass matchesSearchFilter. A
	 * subset is a different list object, so loadOrderSummaryData leaves minQtyTotal and volumeUsed
	 * as they are.
	 */
	public final void filterData()
	{
		ArrayList<OrderItem> fItems;
		
		if(searchText.equals("")){
			loadOrderSummaryData(filteredLines);
		}
		else if(filteredLines != null){
			fItems = new ArrayList<OrderItem>();
			
			try{										
				for (int i = 0; i < filteredLines.size(); i++){
					OrderItem item = filteredLines.get(i);
					
					if(matchesSearchFilter(item))
						fItems.add(item);
				}
				
				loadOrderSummaryData(fItems);
			}
			catch(Exception e){
				ErrorLogger.logError("filterdData", e, getClass().getSimpleName());
			}
		}
	}
	
	/**
	 * Binds the header views, which exist only after onCreate has inflated the matching header
	 * stub, then sets the payment type, sales-mode labels, title, priority and previous
	 * transaction key. Which view ids are looked up depends on the order type and matches the
	 * branches in loadHeaderData and loadTransactionDetails.
	 */
	public final void initialize(){             
		try {
			targetHelper = new NormDataSource(this);
			
			orderLines = OrderTaking.items;
			filteredLines = new ArrayList<OrderItem>();
			
	        orderListView = (ListView)findViewById(R.id.listView_OrderSummary);	        
	        totalValueView = (TextView)findViewById(R.id.txtTotalVal);
	        TextView totalValTitle = (TextView)findViewById(R.id.txtTotalValTitle);
	        noOfLinesView = (TextView)findViewById(R.id.txtNoOfLines);
	        totalQtyView = (TextView)findViewById(R.id.txtTotalQty);	        	        
	        	  	        
			// Invoice mode 1 labels the total as the net invoice amount.
			totalValTitle.setText(AppSettings.getInvoiceMode() == 1 ? getString(R.string.LblText_Net_invoice_Amt) : getString(R.string.LblText_Total_Val_Title));
	        
	        // This group of order types uses the header inflated from order_summary_header_vn in
	        // onCreate; the else branch uses the other header, which adds the scheme value and net
	        // amount views.
	        if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_O) ||
	        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) ||
	        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_V) ||
	        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q) ||
	        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) ||
	        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) ||
	        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
	        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
	        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G) ||
				AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_K) ||
	        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_M)) {
	        	
	        	custBalView = (TextView)findViewById(R.id.txtCustBal);	        	
	        	custCodeView = (TextView)findViewById(R.id.txtCustCode);
	        	taxTitleView = (TextView)findViewById(R.id.txtTaxTitle);	        
	            volDiscountView = (TextView)findViewById(R.id.txtVolDiscount);
		        deliveryDateEdit = (EditText)findViewById(R.id.editTextDeliveryDate);
				this.poReferenceEdit = (EditText)this.findViewById(R.id.EditText02);
				
				// Tax-exclusive setups of these types hide the tax line; TYPE_O and TYPE_K are not
				// in this inner list and keep it.
				if (AppSettings.getTaxInclusive() == 0 && 
	        		(AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) ||
						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_V) ||
						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q) ||
						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) ||
						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) ||
						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G) ||
						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_M))){
					taxTitleView.setVisibility(View.INVISIBLE);	 
				}
	        }
	        else {       			
	        	custBalView = (TextView)findViewById(R.id.txtCustBal);
	        	schemeValView = (TextView)findViewById(R.id.txtSchVal);
	        	taxTitleView = (TextView)findViewById(R.id.txtTaxTitle);	        	
	            custCodeView = (TextView)findViewById(R.id.txtCustCode);
	            volDiscountView = (TextView)findViewById(R.id.txtVolDiscount);	            
	            netAmtView = (TextView)findViewById(R.id.txtNetAmt);
		        deliveryDateEdit = (EditText)findViewById(R.id.editTextDeliveryDate);
	            
	            // The payment type row shows only when sales mode is enabled: 0 shows Cash, 1
	            // Credit, and any other value leaves the text as the layout has it.
	            if (AppSettings.getSalesModeEnabled() == 1) {
	        	    findViewById(R.id.linPaymentType).setVisibility(View.VISIBLE);
	        	    TextView paymentType = (TextView)findViewById(R.id.txtPaymentType);
	        	    if (CustomerInfo.getPaymentType() == 0) {
	        	    	paymentType.setText(Html.fromHtml( " : " + "<b>" + getString(R.string.LblText_Cash) + "</b>"));
	        	    } else if (CustomerInfo.getPaymentType() == 1) {
	        	    	paymentType.setText(Html.fromHtml(" : " + "<b>" + getString(R.string.LblText_Credit) + "</b>"));
	        	    } 	        	
	            } else {
	        	    findViewById(R.id.linPaymentType).setVisibility(View.INVISIBLE);	            	
	            }	            
	         }	        	       
	                
	        this.salesModeLabels = new ArrayList<String>();
	        this.salesModeLabels.add(getString(R.string.LblText_Cash));    
	        this.salesModeLabels.add(getString(R.string.LblText_Credit));
	        
	        // When both sales-mode settings are 1 the choice stays -1 so the popup must be
	        // answered; otherwise the customer's payment type is taken. A cash customer loses the
	        // Credit label, leaving Cash at index 0.
	        if (CustomerInfo.getPaymentType() == 0) {
	        	if (!(CustomerTaxInfo.getSalesModeSetting() == 1 && AppSettings.getSalesModeEnabled() == 1)) {
	        	    this.selectedPaymentType = 0;
	        	}
	        	this.salesModeLabels.remove(1);
	        } else {
	        	if (!(CustomerTaxInfo.getSalesModeSetting() == 1 && AppSettings.getSalesModeEnabled() == 1)) {
	        	    this.selectedPaymentType = 1;
				}
	        }	        	   
	    	
	        this.toolbar.setTitle(getString(R.string.TitleText_OrderSummary) + "-" + CustomerInfo.getCustomerName());	        	      	        			                           	            	            		
	        
			// If either selection index is -1 the last entry of the customer details list is used;
			// otherwise the loader's index minus 1, so index 2 gives priorityIndex 1 and order
			// priority 2.
			final CustomerDetailsLoader customerDetailsLoader = new CustomerDetailsLoader(this);
			int indexFromCustomerDetails = customerDetailsLoader.getSelectedIndex();
			if (app.selectedIndex == -1 || indexFromCustomerDetails == -1) {
				priorityIndex = customerDetailsLoader.getItemCount() - 1;
			}
			else{
				priorityIndex = indexFromCustomerDetails - 1;
			}
			OrderCalculator.setOrderPriority(priorityIndex + 1);
	        prevTransactionKey = getIntent().getIntExtra("PrevTransactionKey", -1);
	    }
	    catch(Exception e){
	        ErrorLogger.logError("initialize", e, getClass().getSimpleName());
	    }
	}	

	/**
	 * Returns true only when no minimum is set or both are met. Otherwise it shows a Yes/No prompt
	 * with the shortfall and returns false; Yes continues to the capacity check or the confirm
	 * dialog, No leaves the user on the summary. The quantity minimum is tested first, so a
	 * shortfall in both shows only the quantity prompt.
	 */
	public boolean isMinQuantityAndValueSatisfied() {
		boolean satisfied = false;
		
		try {
			if (CustomerTaxInfo.getMinQuantity() > 0 && minQtyTotal < CustomerTaxInfo.getMinQuantity()) { 				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	            alertDialog.setTitle(getString(R.string.Msg_Prompt));
	            // The shortfall is the minimum less the ordered quantity: a minimum of 10 with
	            // minQtyTotal 7 shows 3.
	            alertDialog.setMessage(getString(R.string.Msg_MinorderQunatity1) + " " + (CustomerTaxInfo.getMinQuantity() - minQtyTotal)  + " " + getString(R.string.Msg_MinorderQunatity2)).setCancelable(false)	            				 
	            .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
	                @Override
	                public void handleDialogClick(final DialogInterface dialog, final int id) {
	                	if (AppSettings.getVolumeMode() == 1) {        					
	    					setVolumeCalculation(CustomerInfo.getCustomerId());
	    				} else {
	    					showConfirmDialog();
	    				}                   
	                    dialog.dismiss();
	                }
	            })
	            .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.dismiss();
	                }
	            });                            
	            
	            final AlertDialog alert = alertDialog.create();
	            alert.show();			                            				
			} else if (CustomerTaxInfo.getMinOrderValue() > 0 && Double.valueOf(totalValueText) < CustomerTaxInfo.getMinOrderValue()) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	            alertDialog.setTitle(getString(R.string.Msg_Prompt));
	            alertDialog.setMessage(getString(R.string.Msg_MinorderValue1) + " " + (CustomerTaxInfo.getMinOrderValue() - Double.valueOf(totalValueText))  + " " + getString(R.string.Msg_MinorderValue2)).setCancelable(false)	            				 
	            .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
	                @Override
	                public void handleDialogClick(final DialogInterface dialog, final int id) {
	                	if (AppSettings.getVolumeMode() == 1) {        					
	    					setVolumeCalculation(CustomerInfo.getCustomerId());
	    				} else {
	    					showConfirmDialog();
	    				}
	                    dialog.dismiss();
	                }
	            })
	            .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.dismiss();
	                }
	            });                            
	            
	            final AlertDialog alert = alertDialog.create();
	            alert.show();			                            				
			} else {
				satisfied = true;
			}			
		} catch (Exception e) {
			ErrorLogger.logError("isMinQuantityAndValueSatisfied", e, getClass().getSimpleName());
		}
		return satisfied;
	}
	
    /**
     * Recomputes the header figures on the main thread. It first rebuilds filteredLines, which
     * loadOrderSummaryData reads later in the same load; loadDataInThread posts this runnable
     * first, so the list is complete before the rows are built.
     */
    public final void loadHeaderData(){
    	try{
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run(){	    				
    				try{
	    				String prefValueVT = null;
	    				grossValue = 0;
	    				// Cleared so a repeated load does not add each line a second time.
	    				filteredLines.clear();
	    				lineQtyTotal= 0;
	    				lineCount = 0;
	    				grossAmount = 0;
	    				discountAmount = 0;
	    				amountWithTax = 0;
	    				double lineValue = 0;
	    				double taxVal = 0;
	    				
	    				// Only lines with a positive quantity count. Each such line adds to
	    				// lineQtyTotal, filteredLines and scratchValue, but only line type 0 adds
	    				// to the line count and the money totals, so free and other lines change
	    				// quantities only.
	    				for(OrderItem item: orderLines) {
	    					if(item.getQuantity() > 0){	    						
	    						lineQtyTotal += item.getQuantity();
	    						
	    						if (item.getLineType() == 0) { 
	    							lineCount++;
	    							// For pricing mode 4 with TYPE_U the tax percent of the last
	    							// such line with a positive rate is kept for the tax split
	    							// below.
	    							if (AppSettings.getPricingMode() == 4 && item.getTaxPercent() > 0 && AppSettings.getOrderType().equals(AppConstants.TYPE_U) ) {
	    								taxVal = item.getTaxPercent();
	    							}		    							
	    							lineValue += item.getBaseAmount();			
	    							grossValue += item.getNetPrice();		    							
	    							grossAmount += item.getUnitPrice() * item.getQuantity();
	    							discountAmount += item.getUnitTax() * item.getQuantity();
	    							amountWithTax += item.getLineTax();
	    						}
	    						filteredLines.add(item);
	    						scratchValue += item.getScratchValue();
	    					}
	    				}	 
	    				
	    				// Tax-inclusive setups derive the amount with tax from the base amounts:
	    				// 200 at a rate of 7 gives 200 + 14 = 214.
	    				if (AppSettings.getTaxInclusive() == 1) {
	    	    			amountWithTax = lineValue + ((lineValue * TaxSettings.taxRate)/100);
	    				}

	    				// Display modes 1 and 2 use their own formatters; any other mode rounds
	    				// the balance due to the currency's decimal places.
	    				if (AppSettings.getAmountDisplayMode() == 1) {            	
	    					totalValueText = AppUtils.formatRawAmount(OrderCalculator.getBalanceDueAmount());
	    				} else if (AppSettings.getAmountDisplayMode() == 2) {
	    					totalValueText = PermissionUtils.formatAltAmount(OrderCalculator.getBalanceDueAmount());
	    				} else {
	    					totalValueText = AppUtils.formatNumber(AppUtils.roundAmount(OrderCalculator.getBalanceDueAmount(), CurrencySettings.getDecimalPlaces()));
	    				}
	    				totalValueView.setText(totalValueText);
	    				
	    				noOfLinesView.setText(Integer.toString(lineCount));
	    				totalQtyView.setText(AppUtils.formatCurrency(lineQtyTotal, CurrencySettings.getDecimalPlaces()));
	    				
	    				double tempGross = grossValue;
	    				
	    				if(AppSettings.getRoundingMode() > 0){
	    					tempGross = AppUtils.roundForDisplay(grossValue);
	    				}

	    				netValue = tempGross;
	    				// The discount shown in the second header layout is the unit tax total
	    				// summed above plus the order's promotion total.
	    				discountAmount += OrderCalculator.getPromotionTotal();
	    				
	    				// Sales, achieved and target totals come from the application object and
	    				// are shown only in the first header layout.
	    				double currentSales = app.totalSales;

	    				prefValueVT = AppUtils.formatNumber(currentSales);

	    				double currentDT = app.totalAchieved;

	    				String currentAchieveValue = null;

	    				currentAchieveValue = AppUtils.formatNumber(currentDT);

	    				double currentONI = app.totalTarget;

	    				String currentONIValue = null;

	    				currentONIValue = AppUtils.formatNumber(currentONI);
		    				
	    				String taxTitle = getString(R.string.LblText_TotalTax);
	    				if (AppSettings.getInvoiceMode() == 1) {
	    					taxTitle = getString(R.string.LblText_VAT_Amt);
	    				} else if (AppSettings.getSalesTaxMode() == 1) {
	    					taxTitle = getString(R.string.LblText_TotalSalesTax);
	    				}
	    				
	    				String taxAmount = "";		    					    		
	    				// The tax figure is chosen in order. Pricing mode 4 with TYPE_U splits it
	    				// out of the balance due B at rate t as B − B × 100 / (100 + t): B 107 at
	    				// 7 gives 107 − 100 = 7. A positive override rate subtracts the header
	    				// discount tax offset from grossAmount.
	    				if (AppSettings.getPricingMode() == 4 && AppSettings.getOrderType().equals(AppConstants.TYPE_U) ) { 			    				    				
							grossAmount =  AppUtils.roundAmount(OrderCalculator.getBalanceDueAmount(), 2) - (AppUtils.roundAmount(OrderCalculator.getBalanceDueAmount(), 2)
			    					    		* (100 / (100 + taxVal)));
		    				taxAmount = AppUtils.formatNumber(AppUtils.roundAmount(grossAmount, CurrencySettings.getDecimalPlaces()));		    					    			
						} else if (AppSettings.getOverrideRate() > 0 ) {
		    					grossAmount = AppUtils.roundAmount(grossAmount - OrderCalculator.getHeaderDiscountTaxOffset(), 2);  
		    					taxAmount = AppUtils.formatNumber(AppUtils.roundAmount(grossAmount, CurrencySettings.getDecimalPlaces()));
			    		} else if (grossAmount > 0 && OrderCalculator.getTotalTaxes() > 0) {    
			    			grossAmount = grossAmount + OrderCalculator.getTotalTaxes();
		    				taxAmount = AppUtils.formatNumber(AppUtils.roundAmount(grossAmount, CurrencySettings.getDecimalPlaces())) + "(" + AppUtils.formatNumber(AppUtils.roundAmount(OrderCalculator.getTotalTaxes(), CurrencySettings.getDecimalPlaces())) + ")";
		    			} else if (OrderCalculator.getTotalTaxes() > 0) {
		    				taxAmount = AppUtils.formatNumber(AppUtils.roundAmount(OrderCalculator.getTotalTaxes(), CurrencySettings.getDecimalPlaces()));
		    				if (AppSettings.getInvoiceMode() == 1) {
		    					taxTitle = getString(R.string.LblText_VAT_Amt) + "(" + AppUtils.formatPercent(TaxSettings.taxRate, 0) + "%" + ")";
		    				} else {
		    					taxTitle = getString(R.string.LblText_TotalTax);
		    					if (AppSettings.getSalesTaxMode() == 1) {
		    						taxTitle = getString(R.string.LblText_TotalSalesTax);
		    					}
		    					taxTitle = taxTitle + "(" + AppUtils.formatPercent(TaxSettings.taxRate, 0) + "%" + ")";
		    				}	    				
		    			} else if (grossAmount > 0) {
		    				taxAmount = AppUtils.formatNumber(AppUtils.roundAmount(grossAmount, CurrencySettings.getDecimalPlaces())) + "(0" + ")";
		    			} else {
		    				taxAmount = "0";
		    			}		    					    		
	    				
	    				// The same order-type group as the header stub chosen in onCreate, so only
	    				// views from that layout are touched here.
	    				if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_O) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_V) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G) ||
	    					    AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_K) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_M)) {	    				        			    			    		    		
	    					TextView lpTitleText = (TextView)findViewById(R.id.txtLPTitle);
	    					lpTitleText.setText(Html.fromHtml( getString(R.string.LblText_LP) + "<b>" + prefValueVT + "</b>"));
	    					
	    					TextView daTitleText = (TextView)findViewById(R.id.txtDTTitle);
	    					daTitleText.setText(Html.fromHtml( getString(R.string.LblText_DT) + "<b>" + currentAchieveValue + "</b>"));
	    					
	    					TextView oniTitleText = (TextView)findViewById(R.id.txtONITitle);
	    					oniTitleText.setText(Html.fromHtml( getString(R.string.LblText_ONI) + "<b>" + currentONIValue + "</b>"));	
	    					
	    					custBalView.setText(Html.fromHtml( getString(R.string.LblText_CustBal) + "<b>" + AppUtils.formatNumber(CreditControl.getCustomerBalanceDue()) + "</b>"));
	    				    custCodeView.setText(Html.fromHtml( getString(R.string.LblText_CustCode) + "<b>" + CustomerInfo.getCustomerCode() + "</b>"));
	    				    
	    				    taxTitleView.setText(Html.fromHtml(taxTitle + ": <b>" + taxAmount + "</b>"));
	    				    
	    				    // The last header line shows the volume discount when that mode is on,
	    				    // the amount with VAT in invoice mode, and otherwise the gross of the
	    				    // base amounts.
	    				    if (AppConfig.VOLUME_DISCOUNT_MODE == 1) {
	    				    	volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatNumber(AppUtils.roundAmount(OrderCalculator.getPromotionTotal(), CurrencySettings.getDecimalPlaces())) + "</b>"));
	    				    } else if (AppSettings.getInvoiceMode() == 1) {
	    				    	volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat) + "<b>" + AppUtils.formatNumber(AppUtils.roundAmount(amountWithTax, CurrencySettings.getDecimalPlaces())) + "</b>"));
	    				    } else {
	    				    	volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatNumber(AppUtils.roundAmount(lineValue, CurrencySettings.getDecimalPlaces())) + "</b>"));
	    				    }
	    				} else {
	    					custBalView.setText(Html.fromHtml( getString(R.string.LblText_CustBal) + "<b>" + AppUtils.formatNumber(CreditControl.getCustomerBalanceDue()) + "</b>"));
						    schemeValView.setText(Html.fromHtml( getString(R.string.LblText_Discount) + "<b>" + AppUtils.formatNumber(AppUtils.roundAmount(discountAmount, CurrencySettings.getDecimalPlaces())) + "</b>"));
						    custCodeView.setText(Html.fromHtml( getString(R.string.LblText_CustCode) + "<b>" + CustomerInfo.getCustomerCode() + "</b>"));
						    netAmtView.setText(Html.fromHtml(getString(R.string.LblText_NetAmount) + "<b>" + AppUtils.formatNumber(AppUtils.roundAmount(netValue, CurrencySettings.getDecimalPlaces())) + "</b>"));
						    taxTitleView.setText(Html.fromHtml(taxTitle + ": <b>" + taxAmount + "</b>"));
						    
						    if (AppConfig.VOLUME_DISCOUNT_MODE == 1) {
						    	volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatNumber(AppUtils.roundAmount(OrderCalculator.getPromotionTotal(), CurrencySettings.getDecimalPlaces())) + "</b>"));
						    } else if (AppSettings.getInvoiceMode() == 1) {
						    	volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat) + "<b>" + AppUtils.formatNumber(AppUtils.roundAmount(amountWithTax, CurrencySettings.getDecimalPlaces())) + "</b>"));
						    } else {
						    	volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatNumber(AppUtils.roundAmount(lineValue, CurrencySettings.getDecimalPlaces())) + "</b>"));
						    }
	    				}									 
	    			}
	    			catch(Exception e)
	    		    {
	    				ErrorLogger.logError("loadHeaderData->runOnUiThread", e, OrderSummary.class.getSimpleName()); 
	    		    }
	    		}
    		});    		
    	}
    	catch(Exception e)
	    {
    		ErrorLogger.logError("loadHeaderData", e, getClass().getSimpleName());
	    }    	
    }
    
    /**
     * Fills the norm area. Highlight mode 1 builds the norm grid and may prompt when few norm
     * items are missing; any other mode shows counts for the first two compliance categories, each
     * turning into a red link back to its category while its count differs from the category's
     * variant.
     */
    public final void loadHighlightedHeaderData(){
    	try{
    		runOnUiThread(new Runnable(){
    			@Override
    			public void run(){
    				try {
    					int highlightMode = AppSettings.getHighlightMode();
    					if (highlightMode == 1){
    						ErrorLogger.logInfo("LoadHighlightedHeaderData:EnableTargerPerfectStore", getClass().getSimpleName(), 4,"NAV"); 	 
    						addCustomNormsViews(targetHelper.getNormDatas(CustomerInfo.getCustomerId()));	
    						findViewById(R.id.tableRow2).setVisibility(View.GONE);
    			    			    			
    						// targetValue and targetCount were just summed by addCustomNormsViews,
    						// so the difference is the missing count: target 10 and count 8 leave
    						// 2, which is prompted when 2 is within the customer's threshold. Yes
    						// leaves through setBackView.
    						if (allowBack && (targetValue - targetCount > 0) && (targetValue - targetCount <= targetHelper.getThresholdCount(CustomerInfo.getCustomerId()))) {			        			
    							AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderSummary.this);
    					    	alertDialog.setMessage(getString(R.string.Msg_Only) + " " + AppUtils.formatQuantity(targetValue - targetCount, 0) + " " + getString(R.string.Msg_ItemsLeft)); 
    					    	alertDialog.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
    	        						  @Override
    	        						  public void handleDialogClick(DialogInterface dialog, int whichButton) {
    	        							  	allowBack = true;
    			    		                	setBackView();			    		                	
    			    		                	dialog.dismiss();
    	        						  }
    		        				});
    					    	alertDialog.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
    		       		        			@Override
    		       		        			public void onClick(DialogInterface dialog, int whichButton) 
    		       		        			{
    		       		         	        	dialog.dismiss();        		         	        	
    		       		        			}
    		     	        			});         		
    					    	// Kept so onPause can dismiss it.
    					    	targetDialog = alertDialog.show();
    						}
    					} else {
    						final ArrayList<DbCategoryBase> normCats = targetHelper.getComplianceNorms(AppFlags.enabled);
    						ErrorLogger.logInfo("LoadHighlightedHeaderData:DisabledTargetPerfectStore", getClass().getSimpleName(), 4,"NAV");
    					
    						findViewById(R.id.llCustom).setVisibility(View.GONE);
    			    		TextView headerOne = (TextView)findViewById(R.id.txtHeader1Val);
    			    		TextView headerTwo = (TextView)findViewById(R.id.txtHeader2Val);
    			    		categoryOneCount = 0;
    			    		categoryTwoCount = 0;
    						// Both categories are needed; with fewer, both headers are hidden and
    						// selectedLines and otherLines keep their earlier contents.
    						if(normCats.size() >= 2){
    							selectedLines = TransactionBase.getNormsDataList(OrderSummary.this, normCats.get(0).getCategoryId(), true, orderLines, false);
    							otherLines = TransactionBase.getNormsDataList(OrderSummary.this, normCats.get(1).getCategoryId(), true, orderLines, false);
    						}
    						else{
    							headerOne.setVisibility(View.GONE);
    							headerTwo.setVisibility(View.GONE);
    						}			    			
    						// Filter mode 0 counts the ordered lines of each category; any other
    						// mode counts group keys as described below.
    						if(AppSettings.getFilterMode() == 0){
    					    	for(OrderItem item: selectedLines){
    								if(item.getQuantity() > 0)
    									categoryOneCount++;
    							}
    							for(OrderItem item: otherLines){
    								if(item.getQuantity() > 0)
    									categoryTwoCount++;
    							}
    						}
    						else {
    							// Each group key is counted once, when the ordered quantity of the group reaches its minimum
    							String mappedOneValue = "";
    							String mappedTwoValue = "";
    							double finalPoints = 0;
    							for(OrderItem selectedItem: selectedLines){
    								finalPoints = 0;
    								// Sums the ordered quantity of every order line sharing this
    								// category line's group key.
    								for(OrderItem orderItem: orderLines){
    									if(selectedItem.getGroupKey() != null && orderItem.getGroupKey() != null && selectedItem.getGroupKey().equals(orderItem.getGroupKey()))
    										finalPoints += orderItem.getQuantity();
    								}
    								// The key list is kept as ",A,B"; wrapping both sides in
    								// commas tests ",A,B," for ",B," so only whole keys match and
    								// a key "A" is not found inside "AB".
    								if(selectedItem.getGroupKey() != null && !(mappedOneValue + ",").contains("," + selectedItem.getGroupKey() + ",") && finalPoints >= selectedItem.getMinQuantity()){
    									categoryOneCount++;
    									mappedOneValue += "," + selectedItem.getGroupKey();
    								}
    							}

    							for(OrderItem selectedItem: otherLines){
    								finalPoints = 0;
    								for(OrderItem orderItem: orderLines){
    									if(selectedItem.getGroupKey() != null && orderItem.getGroupKey() != null && selectedItem.getGroupKey().equals(orderItem.getGroupKey()))
    										finalPoints += orderItem.getQuantity();
    								}
    								if(selectedItem.getGroupKey() != null && !(mappedTwoValue + ",").contains("," + selectedItem.getGroupKey() + ",") && finalPoints >= selectedItem.getMinQuantity()){
    									categoryTwoCount++;
    									mappedTwoValue += "," + selectedItem.getGroupKey();
    								}
    							}
    						}
    						
    						if(normCats.size() >= 2){
    							// Shown as count(variant), underlined at first; when the count
    							// equals the variant the text is set again without the underline.
    							String mandatoryStringOne = categoryOneCount + "(" + normCats.get(0).getVariant() + ")";
    							headerOne.setText(normCats.get(0).getCategoryDescription() != null ? Html.fromHtml(normCats.get(0).getCategoryDescription() + ": " + "<u><b>" + mandatoryStringOne + "</b></u>") : "");
    							String mandatoryStringTwo = categoryTwoCount + "(" + normCats.get(1).getVariant() + ")";
    							headerTwo.setText(normCats.get(1).getCategoryDescription() != null ? Html.fromHtml(normCats.get(1).getCategoryDescription() + ": " + "<u><b>" + mandatoryStringTwo + "</b></u>") : "");

    							// A mismatch either way, below or above the variant, makes the
    							// header red and clickable.
    							if(normCats.get(0).getVariant() == categoryOneCount)
    								headerOne.setText(normCats.get(0).getCategoryDescription() != null ? Html.fromHtml(normCats.get(0).getCategoryDescription() + ": " + "<b>" + mandatoryStringOne + "</b>") : "");
    							else{
    								headerOne.setTextColor(getResources().getColor(R.color.red));
    								headerOne.setOnClickListener(new View.OnClickListener() {

    									@Override
    									public void onClick(View v) {
    										// Ends the session and finishes with result 2 and the
    										// first category's id in normID.
    										new OrderSession(OrderSummary.this).endSession();
    										ErrorLogger.logInfo("TextHeaderValue1 Clicked Finish-Category1", getClass().getSimpleName(), 4,"NAV");
    										Intent resultIntent = new Intent();
    										resultIntent.putExtra("normID", normCats.get(0).getCategoryId());
    										setResult(2, resultIntent);

    										finish();
    									}
    								});
    							}

    							if(normCats.get(1).getVariant() == categoryTwoCount)
    								headerTwo.setText(normCats.get(1).getCategoryDescription() != null ? Html.fromHtml(normCats.get(1).getCategoryDescription() + ": " + "<b>" + mandatoryStringTwo + "</b>") : "");
    							else{
    								headerTwo.setTextColor(getResources().getColor(R.color.red));
    								headerTwo.setOnClickListener(new View.OnClickListener() {

    									@Override
    									public void onClick(View v) {
    										// Ends the session and finishes with result 3 and the
    										// second category's id in normID.
    										new OrderSession(OrderSummary.this).endSession();
    										ErrorLogger.logInfo("TextHeaderValue2 Clicked Finish-Category2", getClass().getSimpleName(), 4,"NAV");
    										Intent resultIntent = new Intent();
    										resultIntent.putExtra("normID", normCats.get(1).getCategoryId());
    										setResult(3, resultIntent);

    										finish();
    									}
    								});
    							}
    						}
    						
    						// A header with no text hides itself, its container and the separator
    						// between the two headers.
    						if(headerOne.getText().toString() == null || headerOne.getText().toString().equals("")){
    							headerOne.setVisibility(View.GONE);
    							findViewById(R.id.linHeader1).setVisibility(View.GONE);
    							findViewById(R.id.linHeaderSep).setVisibility(View.GONE);
    						}
    						
    						if(headerTwo.getText().toString() == null || headerTwo.getText().toString().equals("")){
    							headerTwo.setVisibility(View.GONE);
    							findViewById(R.id.linHeader2).setVisibility(View.GONE);
    							findViewById(R.id.linHeaderSep).setVisibility(View.GONE);
    						}
    					}
    				}
    				catch(Exception e)
    			    {
    					ErrorLogger.logError("loadHighlightedHeaderData->runOnUiThread", e, OrderSummary.class.getSimpleName()); 
    			    }
    			}
    		});    		
    	}
    	catch(Exception e)
	    {
    		ErrorLogger.logError("loadHighlightedHeaderData", e, getClass().getSimpleName());
	    }    	
    }
	
    /**
     * Builds one SummaryRow per line of items and sets a new adapter. Free lines of an item merge
     * into one row, promotions get a (P) tag, and the amount text depends on order type and
     * invoice mode. taxAmount is rebuilt on every call, minQtyTotal and volumeUsed only for the
     * full list.
     */
    public final void loadOrderSummaryData(final ArrayList<OrderItem> items){
    	try{
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run(){	    				
	    			try
	    			{
	    				taxAmount = 0;
	    				// A search lists part of the order; the order's quantity and volume stay.
	    				if (items == filteredLines) {
	    					minQtyTotal = 0;
	    					volumeUsed = 0;
	    				}
	    				displayRows.clear();
	    				
	    				for (OrderItem orderItem: items){
	    					boolean found = false;
		    				SummaryRow row = new SummaryRow();
		    				row.setItemCode(orderItem.getItemCode());
		    				row.setItemName(orderItem.getItemName());
		    				row.setDetail(orderItem.getDetail());
		    				row.setExtra(orderItem.getExtraText());
		    				
		    				// A priority text that is not a number throws; the catch logs it and
		    				// no new adapter is set in that call.
		    				if(orderItem.getPriorityText() != null)
		    					row.setPriority(Integer.parseInt(orderItem.getPriorityText()));
		    				else
		    					row.setPriority(0);
		    				
		    				// TYPE_O and TYPE_K show the base amount.
		    				if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_O) || 
		    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_K))
		    				{
		    					row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(orderItem.getBaseAmount(), CurrencySettings.getDecimalPlaces())));
		    				}
		    				else if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_V) ||
		    							AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) ||
		    							AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) ||
		    							AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
		    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
		    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G) ||
		    							AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_M)) {
		    					// In invoice mode the row shows the amount with tax and, in
		    					// brackets, unit tax times quantity grossed up by the rate:
		    					// tax-inclusive at 7, net 100 gives 107, and unit tax 2 on 5 units
		    					// gives 10 + 0.7 = 10.7, so 107.00(10.70). Tax-exclusive lines use
		    					// their own rate and show the net price as is.
		    					double taxValVS = 0;		    					
		    					if (AppSettings.getInvoiceMode() == 1) {
		    						double amountWithTaxValVS = 0;		    						
		    						
			    					if(AppSettings.getTaxInclusive() == 1) {
			    						taxValVS = TaxSettings.taxRate;
			    						amountWithTaxValVS = (orderItem.getNetPrice() + ((orderItem.getNetPrice() * taxValVS)/100));
			    					} else {
			    						taxValVS = orderItem.getTaxPercent();
			    						amountWithTaxValVS = orderItem.getNetPrice();
			    					}
			    					
		    						double totalTaxAmt = (orderItem.getUnitTax() * orderItem.getQuantity()) + ((orderItem.getUnitTax() * orderItem.getQuantity()) * taxValVS)/100; 
			    					if (totalTaxAmt > 0) {
			    						row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(amountWithTaxValVS, CurrencySettings.getDecimalPlaces())) + "(" + AppUtils.formatNumber(AppUtils.roundAmount(totalTaxAmt, CurrencySettings.getDecimalPlaces())) + ")");
									} else {
										row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(amountWithTaxValVS, CurrencySettings.getDecimalPlaces())));
									}
			    				} else {
			    					// Outside invoice mode the bracket holds unit tax times
			    					// quantity and is left off when that is 0.
			    					taxValVS = (orderItem.getUnitTax() * orderItem.getQuantity());
			    					if (taxValVS > 0) {
										row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(orderItem.getNetPrice(), CurrencySettings.getDecimalPlaces())) + "(" + AppUtils.formatNumber(AppUtils.roundAmount(taxValVS, CurrencySettings.getDecimalPlaces())) + ")");
									} else {
										row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(orderItem.getNetPrice(), CurrencySettings.getDecimalPlaces())));
									}
			    				}
		    				}
		    				else{
		    					double taxVal = (orderItem.getUnitTax() * orderItem.getQuantity());
		    					if (taxVal > 0) {
									row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(orderItem.getNetPrice(), CurrencySettings.getDecimalPlaces())) + "(" + AppUtils.formatNumber(AppUtils.roundAmount(taxVal, CurrencySettings.getDecimalPlaces())) + ")");
								} else {
									row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(orderItem.getNetPrice(), CurrencySettings.getDecimalPlaces())));
								}
		    				}
		    				// Unit price times quantity fills the total column and, for new rows,
		    				// the sum that decides whether that column shows.
		    				double totalVal = orderItem.getUnitPrice() * orderItem.getQuantity();
		    				row.setTotalText(AppUtils.formatNumber(AppUtils.roundAmount(totalVal, CurrencySettings.getDecimalPlaces())));
		    				row.setQuantity(orderItem.getQuantity());
		    				// The key holds the line type as text; "1" marks free rows that later
		    				// free lines of the same item merge into.
		    				row.setKey(String.valueOf(orderItem.getLineType()));
			    			
			    			// Free lines of the same item are merged into one row
			    			if(orderItem.getLineType() == 1){
			    				for(int i = 0; i < displayRows.size(); i++){
			    					SummaryRow existingRow = displayRows.get(i);		    				
			    					if(existingRow.getItemCode().equals(orderItem.getItemCode()) && existingRow.getKey().equals("1")){
			    						// Merging adds quantities: an existing free row of 2 and a
			    						// new free line of 3 become 5, and the unit label is
			    						// rebuilt for 5.
			    						double newQty = existingRow.getQuantity() + orderItem.getQuantity();
			    						existingRow.setQuantity(newQty);
			    						existingRow.setDetail(UomHelper.formatUomLabel(OrderSummary.this, existingRow.getItemCode(), orderItem.getNormCode(), newQty, true));				    											    							    							    					
			    						displayRows.set(i, existingRow);
			    						found = true;
			    						break;
			    					}
			    				}
			    				
			    				// Free rows show the base amount or net price tagged with the free
			    				// label; this order-type group adds TYPE_O and TYPE_K to the one
			    				// used above.
			    				if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_O) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_V) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
			    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
			    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_K) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_M)) {
			    					row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(orderItem.getBaseAmount(), CurrencySettings.getDecimalPlaces())) + "(" + getString(R.string.LblText_OrdSummaryF) + ")");
			    				} else {
			    					row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(orderItem.getNetPrice(), CurrencySettings.getDecimalPlaces())) + "(" + getString(R.string.LblText_OrdSummaryF) + ")");
			    				}
				    			
				    			// Free rows describe their quantity with the unit label instead of
				    			// the line's own detail.
				    			row.setDetail(UomHelper.formatUomLabel(OrderSummary.this, row.getItemCode(), orderItem.getNormCode(), row.getQuantity(), true));				    			
			    			}
			    			
			    			// The promotion tag replaces any amount text set above, the free label
			    			// included.
			    			if(orderItem.isPromotion()){
			    				if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_O) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_V) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
			    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
			    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_K) ||
			    					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_M)) {
				    				row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(orderItem.getBaseAmount(), CurrencySettings.getDecimalPlaces())) + "(P)");
			    				} else {
			    					row.setAmountText(AppUtils.formatNumber(AppUtils.roundAmount(orderItem.getNetPrice(), CurrencySettings.getDecimalPlaces())) + "(P)");
			    				}
			    			}			    			
			    			
			    			// Only a new row adds to the sums and the list; a merged line has
			    			// already been added to its row's quantity.
			    			if(!found){
			    				taxAmount += totalVal;
			    				if (items == filteredLines)
			    					minQtyTotal += row.getQuantity();
			    				displayRows.add(row);		    				
			    			}
			    				
							// Volume counts every line of the full list, merged free lines
							// included.
							if(AppSettings.getVolumeMode() == 1 && items == filteredLines){
								volumeUsed += orderItem.getDiscountPerUnit() * orderItem.getQuantity();
	    					}
	    				}
			    		
			    		// Hides the tax column header and sets the others to weights 3, 2 and 2;
			    		// getView applies the same rule to each row so the columns line up.
			    		if (taxAmount == 0 || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q)) {			    			    			
		    				findViewById(R.id.tvTax).setVisibility(View.GONE);	    			    			    		
		    				findViewById(R.id.tvItemCode).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f));
		    				findViewById(R.id.tvOrder).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
		    				findViewById(R.id.tvValue).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));		    					
		    				findViewById(R.id.imageView3).setVisibility(View.GONE);
		    			}
			    		
			    		if(AppSettings.getSortMode() == 1){
		    				// The comparator puts the highest priority first and its reverse order
		    				// the lowest first. Priorities 3, 1, 2 become 1, 2, 3; equal ones keep
		    				// their order.
		    				Collections.sort(displayRows, Collections.reverseOrder(new PriorityComparator()));
		    			}
			    		
			    		// Sales-tax mode renames the column header; a column hidden above stays
			    		// hidden.
			    		if (AppSettings.getSalesTaxMode() == 1) {		    			    			    		
		    				TextView taxTextView = (TextView)findViewById(R.id.tvTax);
		    				taxTextView.setText(getString(R.string.LblText_SalesTax));
		    			}
			    		
			    		// A new adapter on each call; its constructor points adapterRows at
			    		// displayRows.
			    		orderListView.setAdapter(new SummaryAdapter(OrderSummary.this, R.layout.ordersummary_listview_readonly, displayRows));
	    			}
	    			catch(Exception e)
	    		    {
	    				ErrorLogger.logError("loadOrderSummaryData->runOnUiThread", e, OrderSummary.class.getSimpleName()); 
	    		    }
	    		}
    		});    		
    	}
    	catch(Exception e)
	    {
    		ErrorLogger.logError("loadOrderSummaryData", e, getClass().getSimpleName());
	    }
    }
    
    /**
     * Fills the delivery date from the day's default, passing today as dd/MM/yy to the lookup.
     * Only route mode 1 makes the field editable through the date picker; otherwise it is
     * disabled, and so is the PO field for the first order-type group.
     */
    public final void loadTransactionDetails()
    {
    	try
    	{
    		runOnUiThread(new Runnable() {    		
    			@Override
     			public void run()
    			{
    				try 
            		{
    					Calendar c = Calendar.getInstance(); 
    					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
    					String todayDate = sdf.format(c.getTime());
						String deliveryDateValue = new CategoryQueries().getDeliveryDateText(OrderSummary.this, todayDate, CustomerInfo.getCustomerId());
    					deliveryDateEdit.setText(deliveryDateValue);
    					if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_O) ||
    					        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_V) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
	    				        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G) ||
    						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_K) ||
    						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_M)) {    						
    						// This order-type group also copies the delivery date text into the PO
    						// field.
    						poReferenceEdit.setText(deliveryDateValue);    			    		 
    					}
    					if(RouteInfo.getRouteMode()==1) {
    						// A tap opens the managed dialog for the current dialogId, which
    						// onCreateDialog builds as a date picker.
    						deliveryDateEdit.setOnClickListener(new View.OnClickListener()    					    
        						{@Override
        						public void onClick(final View view)
        							{showDialog(dialogId); } });
        				}else{     				
        		    		deliveryDateEdit.setEnabled(false);
        		    		
        		    		if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_O) ||
        		    		        AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) ||
	    				            AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_V) ||
	    				            AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q) ||
	    				            AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) ||
	    				            AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) ||
	    				            AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
	    				        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
	    				        	AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G) ||
	    						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_K) ||
	    						AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_M)) {
        		    			poReferenceEdit.setEnabled(false);
        		    		} 
        				}        				                
            		}
            		catch(Exception e)
            		{	            		 
            			ErrorLogger.logError("loadTransactionDetails->runOnUiThread", e, getClass().getSimpleName());
            		}
    			}
    		});    		
    	}
    	catch(Exception e)
	    {
    		ErrorLogger.logError("loadTransactionDetails", e, getClass().getSimpleName());
	    }        	  	
    }
    
	/**
	 * Reloads every part of the screen. The norm totals are reset first because bindNormItemView
	 * adds to them. The worker only posts: each loader queues a runnable on the main thread, so
	 * they run there in call order, and the dismiss posted last through uiHandler runs after all
	 * of them.
	 */
	public final void loadDataInThread(){
		try{
			targetValue = 0;
			targetCount = 0;
			
			loadingDialog = ProgressDialog.show(OrderSummary.this, "" , getString(R.string.Msg_Loading), true, false);
			
			new Thread(new Runnable(){
				@Override
				public void run(){
					loadHeaderData();	    			
					loadHighlightedHeaderData();	    			
					loadTransactionDetails();						
					// filteredLines itself is passed, so the row sums are taken over the full
					// list.
					loadOrderSummaryData(filteredLines);					
		    		try
		    		{		    			
		        	    uiHandler.post(new Runnable() {
		        	    	@Override
		        	    	public void run() {
								if (loadingDialog != null){
									if (loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
								}
							}
		        		});
		    		}
		    		catch(Exception e)
		    		{
		    			ErrorLogger.logError("onCreate - run", e, getClass().getSimpleName());
		    		}
				}
			}).start();	
		}
		catch(Exception ex){
			ErrorLogger.logError("loadViewInThread", ex, getClass().getSimpleName());
		}
	}
		
	/**
	 * Leaves the order without saving. Once the scratch card has started, status 1 or 2, it only
	 * shows a toast and stays. Otherwise it ends the OrderSession, finishes with RESULT_CANCELED
	 * and records the exit.
	 */
	public final void setBackView(){
		try {				
			if(scratchStatus != 0){				
				Toast.makeText(this, getString(R.string.Msg_backAfterScratch), Toast.LENGTH_LONG).show();
				ErrorLogger.logInfo("setBackView:scratchCardStarted", getClass().getSimpleName(), 4,"NAV");
				return;
			}
			
			new OrderSession(this).endSession();
			ErrorLogger.logInfo("setBackView: Finish - Cancelled", getClass().getSimpleName(), 4,"NAV"); 
	    	setResult(Activity.RESULT_CANCELED);
			finish();
			AppUtils.recordExit(this);
		}
		catch(Exception ex) {
			ErrorLogger.logError("setBackView", ex, getClass().getSimpleName());
		}
	}
	
	/**
	 * Fills one norm cell and adds its target and count to targetValue and targetCount. The count
	 * is the norm's required count plus the achievements found in orderLines; an ASSORTMENT norm
	 * with id 0 sums achievements over each assortment norm id. A count below the target shows red
	 * and underlined; a met target shows green.
	 */
	public final void bindNormItemView(ArrayList<NormItem> normItems, int i, TextView normView, 
				LinearLayout layout){
		normView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.0f));
		normView.setPadding(2, 0, 0, 0);
		normView.setTextColor(Color.BLACK);				
		final String normName = normItems.get(i).getNormName(); 
		final int requiredCount = normItems.get(i).getRequiredCount();
		final int normId = normItems.get(i).getNormId();
		final String normCode = normItems.get(i).getNormCode();
		// The target is read back from its text with no decimals, so the comparison below uses
		// that whole-number form; an empty text counts as 0.
		String formattedValue = AppUtils.formatQuantity(normItems.get(i).getNormValue(), 0);  		
		double normValue = Double.valueOf((formattedValue.length() > 0) ? formattedValue : "0");						
		
		int normCount = 0; 
		if ((normId == 0) && (normItems.get(i).getNormCode().equalsIgnoreCase("ASSORTMENT"))) {
			for (Integer normIdLocal : targetHelper.getAssortmentNormIds()) {
				normCount += TransactionBase.countAchievements(this, orderLines, normIdLocal);
			}
		} else {
			normCount = TransactionBase.countAchievements(this, orderLines, normId);
		}
		  
		// Example: required 1, achieved 3, target 5 gives 4, shown as 4(5) in red.
		normCount = requiredCount + normCount;
		targetValue += normValue;
		targetCount += normCount;
		normView.setText(Html.fromHtml(normName + "<b>" + normCount + "(" + AppUtils.formatQuantity(normValue, 0) + ")</b>"));	    	
		
		if(normCount >= normValue){
			normView.setTextColor(Color.GREEN);			
		}
		else if(normCount < normValue){
			normView.setTextColor(Color.RED);
			normView.setText(Html.fromHtml(normName + "<u><b>" + normCount + "(" + AppUtils.formatQuantity(normValue, 0)+")</u></b>"));		
			
			// The listener is on the cell layout, so the whole half-row is the tap target; a tap
			// ends the session and finishes with result 2 plus normID and normCode.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new OrderSession(OrderSummary.this).endSession();
					ErrorLogger.logInfo("Norm Clicked Finish - Category1", getClass().getSimpleName(), 4,"NAV");
			    	Intent resultIntent = new Intent();
				    resultIntent.putExtra("normID", normId);				    	
				    resultIntent.putExtra("normCode", normCode);
			    	setResult(2, resultIntent);
			    	
			    	finish();
				}					    
			});							
		}
		else{
			normView.setTextColor(Color.BLACK);
		}								
		layout.addView(normView);
	}
	
	/**
	 * Stores the search text, refilters the list and logs the search.
	 */
	@Override
	public void onSearch(String searchText) {
	    ErrorLogger.logInfo("OnSearch:" + searchText, getClass().getSimpleName(), 4,"NAV"); 
		this.searchText = searchText;
    	filterData();
    	AppUtils.logSearch(this, searchText);
	}	
	
	/**
	 * One half of a norm row: width 0 with weight 1, so two cells split the row's weight sum of 2
	 * equally, with a minimum height of 68 pixels.
	 */
	public final LinearLayout createSubHeaderLayout(){
		LinearLayout newLayout = new LinearLayout(this, null, R.style.linSubHeader);
		newLayout.setGravity(Gravity.CENTER_VERTICAL);
		newLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		newLayout.setPadding(0, 1, 0, 1);
		newLayout.setWeightSum(1.0f);
		newLayout.setMinimumHeight(68);
		
		return newLayout; 
	}
	
	/**
	 * Capacity check for customers of capacity type C; any other type goes straight to the confirm
	 * dialog. The balance is the promotion base less volumeUsed, plus the capacity percent of the
	 * customer's quota. A negative result is overbooking: its size is stored as the gross amount,
	 * Yes goes back, and No asks for a variance remark whose Done continues to the confirm dialog.
	 */
	public final void setVolumeCalculation(int customerId) {		
		try {
		    ErrorLogger.logInfo("setVolumeCalculation:"+customerId, getClass().getSimpleName(), 3, "NAV");
		    double qutaSchemeValue = 0;        
		    if (CustomerTaxInfo.getCapacityType().equalsIgnoreCase("C")) { 
		    	double balanceSchemeSale = OrderCalculator.getPromotionBase() - volumeUsed;
			        
		    	String strCapQuotaValue = CategoryQueries.getCapQuotaValue(CustomerInfo.getCustomerId(), this);
		    	if(strCapQuotaValue != null)
		    		qutaSchemeValue = AppUtils.parseAmount(strCapQuotaValue);
			    			    		    	
		    	// Example: base 1000, used 1300, quota 200, percent 50 gives −300 + 100 = −200, an
		    	// overbooking of 200. A null quota text leaves the quota at 0.
		    	qutaSchemeValue = balanceSchemeSale + ((AppSettings.getCapacityPercent() * qutaSchemeValue)/100);
		    	if (qutaSchemeValue < 0) {
		    		double forVolumeDisc = Math.abs(qutaSchemeValue);
		    		OrderCalculator.setGrossAmount(forVolumeDisc);
		    		
		    		ErrorLogger.logInfo("Alert:Capacity - Over booking by " + AppUtils.formatNumber(AppUtils.roundAmount(forVolumeDisc, CurrencySettings.getDecimalPlaces())), getClass().getSimpleName(), 3, "NAV");
		    		new AlertDialog.Builder(this) 
			    		.setIcon(android.R.drawable.ic_dialog_alert) 
			    		.setTitle(getString(R.string.Msg_Prompt))
			    		.setMessage(getString(R.string.MsgTxt_Overbooking) + " " + AppUtils.formatNumber(AppUtils.roundAmount(forVolumeDisc, CurrencySettings.getDecimalPlaces())) + " " + getString(R.string.MsgTxt_Revise_Order))
			    		.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener(){
		    		                	@Override
		    		                	public void handleDialogClick(DialogInterface dialog, int wButton){
		    		                		setBackView();		    		                		    		                		
		    		                	}
		    	        				})
		    	    	.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
		    	    	        		@Override
		    	    	        		public void handleDialogClick(DialogInterface dialog, int wButton){		    	    	         	        		    	    	         		
		    	    	         			CommentDialog dlg = new CommentDialog(OrderSummary.this, "VarianceRemaks");
		  		    	        			dlg.show();
			    	    	        	  }
			    	    	        })		    	       
		    	    .show();	
					return;
		    	}
		    } 		    			
			showConfirmDialog();			
		}
		catch(Exception ex) 
		{
			ErrorLogger.logError("setVolumeCalculation", ex, OrderSummary.class.getSimpleName());
		}		
	}
	
	/**
	 * Comment dialog with two modes. OrderComments edits the sales purpose as it is typed, shows
	 * how many of 100 characters remain and hides Done, so it closes by the keyboard back key; any
	 * other mode writes through OrderCalculator.setCustomerCode and needs text before Done opens
	 * the confirm dialog.
	 */
	public class CommentDialog extends Dialog {

		public String mode = "";		    	
		public CommentDialog(final Context context, String mode_) {
			super(context);
			
			mode = mode_;			
	    }
		
		@Override
	    public void onCreate(final Bundle savedInstanceBundle) {
		    super.onCreate(savedInstanceBundle);           
			if (mode.equalsIgnoreCase("OrderComments")) {
			    setTitle(getResources().getString(R.string.TitleText_Order_Note));
			} else {
				setTitle(getResources().getString(R.string.Msg_Title_VarianceRemarks));
			}							    
		    setContentView(R.layout.order_comment_popup);
		  
		    try {	        	
				final EditTextBackEvent commentText = (EditTextBackEvent) CommentDialog.this.findViewById(R.id.etCommentText);
			    commentText.requestFocus();
			    
			    // Simulate a tap so the soft keyboard opens on the comment field
			    new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        commentText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        commentText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    }
                }, 500);
				
				// The back key while typing hides the keyboard and closes the dialog, but only
				// while the input method is accepting text.
				commentText.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
                    
                    @Override
                    public void onImeBack(EditTextBackEvent imeBackEditText, String value) {                                                 
                        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (manager.isAcceptingText()) {
                            manager.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                            CommentDialog.this.dismiss();                                                 
                        }
                    }
                });
				if (mode.equalsIgnoreCase("OrderComments")) {
					findViewById(R.id.btnDone).setVisibility(View.GONE);					
					// Starts from the saved sales purpose; 37 characters show 63/100.
					commentText.setText(OrderCalculator.getSalesPurpose());
					findViewById(R.id.tvRemainChr).setVisibility(View.VISIBLE);					
					((TextView)findViewById(R.id.tvRemainChr)).setText((100 - OrderCalculator.getSalesPurpose().length())+ "/100");					
				}
				// Every edit is written through at once, so closing without Done keeps the text.
				commentText.addTextChangedListener(new TextWatcher(){

					@Override
					public void afterTextChanged(Editable s) {							
						if (mode.equalsIgnoreCase("OrderComments"))	{
							int remainTxt = 100 - s.length();
			        	    ((TextView)CommentDialog.this.findViewById(R.id.tvRemainChr)).setText(remainTxt +"/100");
							OrderCalculator.setSalesPurpose(s.toString());
						} else {
							OrderCalculator.setCustomerCode(s.toString());		
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {}    				  

	        	  });  
				findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try 
						{						
							// An empty remark only shows a toast and keeps the dialog open.
							if (commentText.getText().toString().length() > 0 ) {
								final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								manager.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
								CommentDialog.this.dismiss();                                                 
									                                                
								showConfirmDialog();
							} else {
								Toast.makeText(OrderSummary.this.getApplicationContext(), OrderSummary.this.getResources().getString(R.string.Msg_VarianceRemarks_Mandatory), Toast.LENGTH_LONG).show();
							}                    						
						}
						catch (Exception ex)
						{
							ErrorLogger.logError("onClick Done: ", ex, OrderSummary.class.getSimpleName());
						}
					}
				});
		    }
		    catch(Exception ex)
		    {
		    	ErrorLogger.logError("Dialog onCreate: ", ex, CommentDialog.class.getSimpleName());
		    }
		}
    }
    
	/**
	 * Last prompt before saving. Yes saves at once when startScratchCard has nothing to show;
	 * otherwise the scratch card opens, and the order is saved by a later confirmation once the
	 * status is 2.
	 */
	public final void showConfirmDialog() {		    	    		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Msg_Prompt));
    	builder.setMessage(getString(R.string.Msg_DoUWantToContinue))
    	.setCancelable(false)
    	.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
			  @Override
			  public void handleDialogClick(DialogInterface dialog1, int whichButton){                    		                          		                   
					if (startScratchCard()) {
                        processDoneClick();
                      }
					dialog1.dismiss();
				  }
		})
		.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton){            		
        			dialog.dismiss();            			            			            			             		               
        	  }
        });
        builder.create().show();
	}
    	
	/**
	 * Goes straight to the scratch card step and processDoneClick, without the sales-mode, minimum
	 * or capacity checks of onConfirmOrder.
	 */
	@Override
	public void onNextPressed(){
		if (startScratchCard()) {
			processDoneClick();
	    }
	}
	
	@Override
	public void onPreviousPressed(){		
		setBackView();
	}
	
	/**
	 * Launches the scratch card game with request code 1 when the order has scratch value and no
	 * result yet, marks status 1 and returns false so the caller does not save. Returns true when
	 * there is nothing to scratch, when a result is already in, or when launching throws.
	 */
	public final boolean startScratchCard(){
		try{
			if(scratchValue > 0 && scratchStatus != 2){
				scratchStatus = 1; 
				Intent intent = new Intent(OrderSummary.this,ScratchCardGame.class);
				intent.putExtra("Intent_TransactionType",  AppFlags.enabled);
				startActivityForResult(intent, 1);
				return false;
			}
		}
		catch(Exception ex){
			ErrorLogger.logError("startScratchCard", ex, getClass().getSimpleName());
		}
		return true;
	}
	
	/**
	 * Toggles the order header between shown and gone.
	 */
	@Override
	public void onToggleStatusbar() {
		try {
			LinearLayout customerInfo = (LinearLayout)OrderSummary.this.findViewById(R.id.linOrderHeader);
			if(customerInfo.isShown())
				customerInfo.setVisibility(View.GONE);
			else
				customerInfo.setVisibility(View.VISIBLE);		
		} catch(Exception ex) {			
		   	ErrorLogger.logError("onToggleStatusbar", ex, getClass().getSimpleName());
		}
	}
	
	/**
	 * True when every space-separated key is found, ignoring case, in the item name, the alternate
	 * code or the code. Display name mode 1 matches the extra text in place of the item code, as
	 * the list shows it. Two spaces in a row give an empty key, which any text contains, while a
	 * text of only spaces yields no keys and matches nothing. An exception, such as a null name,
	 * returns false.
	 */
	public final boolean matchesSearchFilter(OrderItem orderItem) {  	  	  	
    	 boolean isSuccess = false;    	    	   	
    	 try{    		    		
      	  final String searchKeys[];		
      	  if (String.valueOf(searchText).contains(" ")) {
    	 	searchKeys = String.valueOf(searchText).split(" ");    	 		
    	  } else {
    	 	searchKeys = new String[] {String.valueOf(searchText)};
    	  }
    	  // Every search key must match the code, the name or the alternate code
    	  for (final String searchKey : searchKeys) {	                                           	                                             
          	 String codeText;
          	 if (AppSettings.getDisplayNameMode() == 1) {
          		 codeText = orderItem.getExtraText().toUpperCase();
          	 } else {
          		 codeText = orderItem.getItemCode().toUpperCase();
          	 }
          	 boolean codeMatched = codeText.contains(searchKey.toUpperCase());
          	 if ((orderItem.getItemName().toUpperCase().contains(searchKey.toUpperCase())) || 
          		 (orderItem.getAlternateCode().toUpperCase().contains(searchKey.toUpperCase())) || codeMatched) {
          		 isSuccess = true;
          	 } else {         	       	
          		 isSuccess = false;
          		 break;   		             
          	 }         		         		    		 
         }
    	 
    	 return isSuccess;    	
         }
    	 catch(Exception ex)
    	 {
    		 ErrorLogger.logError("wildCardFilter", ex, getClass().getSimpleName());
    	 }
    	 
    	 return isSuccess;
      }
	
	/**
	 * Ids 1 to 6 are the items added in prepareOptionsMenu. Comments and PO reference open a
	 * dialog after the switch; priority, promotion summary, other items and sales mode return from
	 * inside it. The next item confirms unless the PO mode demands a reference that is missing.
	 */
	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != R.id.item_next) {
			Dialog dlg;
			switch (itemId) {
		    	case 1: //Order Comments	    		
		    		ErrorLogger.logInfo("Order Comments", getClass().getSimpleName(), 4,"NAV"); 
		    		dlg = new CommentDialog(this, "OrderComments");
		    		break;
		    	case 2: // Order Priority	    		
		    		showPriorityDialog();
		    		return true;
		    	case 3: //Promotion Summary
		    		// Opening these screens clears allowBack, which stops the items-left prompt
		    		// from reappearing on reload.
		    		allowBack = false;	    		
		    		Intent intent = new Intent(this, PromotionSummary.class);	    			    		
		    		startActivity(intent);
		    		return true;
		    	case 4: //Other Item clicked
		    		try {
						allowBack = false;
						Intent intentStart = new Intent(this, PremiumOrder.class);
						// The other-items screen gets the same filteredLines object through a
						// static field, and its RESULT_OK on request 2 reloads this screen.
						PremiumOrder.orderItems = this.filteredLines;  	          
						intentStart.putExtra("TransactionType", AppFlags.enabled);
						startActivityForResult(intentStart, 2);
				    } catch (Exception ex) {
				    	ErrorLogger.logError("Other Item Click : ", ex, OrderSummary.class.getSimpleName());
				    }
		    		return true;
		    	case 5: //Sales mode
		    		showSalesModePopup(false);
		    		return true;
		    	case 6: //PO Reference 
		    		ErrorLogger.logInfo("POReference", getClass().getSimpleName(), 4,"NAV");
		    		dlg = new POReferenceDialog(this, AppFlags.enabled, poReference);
		    		break;
		    	default:
		    		return false;
			}
			dlg.show();
		} else if (AppSettings.getPoReferenceMode() != 2 || OrderCalculator.getPresoldOrderPrefix() != null && !OrderCalculator.getPresoldOrderPrefix().equals("")) {
			onConfirmOrder();
		} else {
			// PO reference is mandatory
			ErrorLogger.logInfo("Alert:POReference Mandatory", getClass().getSimpleName(), 3, "NAV");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Msg_Prompt));
        	// The message starts with the PO label set in prepareOptionsMenu.
        	builder.setMessage(poReference + " " + getString(R.string.Msg_PoPrompt));					            	
        	builder.setCancelable(true);
        	builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
            AlertDialog alert = builder.create();
            alert.show();
		}
		
		return true;
	}
	
	/**
	 * Rebuilds the menu each time with ids 1 to 6, each in its own group, then removes items per
	 * setting: other items when its mode is 0, sales mode unless the order type and both settings
	 * allow it, and PO reference when its mode is 0.
	 */
	@Override
	public void prepareOptionsMenu(Menu menu) {
		try{
			menu.clear();

    		String title = null;
    		
    		// These order types only change the label; both labels open CommentDialog in
    		// OrderComments mode.
    		if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) ||
    			AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
    			AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
    			AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G)) {
    			title = getString(R.string.TitleText_Order_Note);
    		} else {
    			title = getString(R.string.TitleText_Comment);
    		}
    		
    		menu.add(1, 1, 0, title);
    		menu.findItem(1).setIcon(R.drawable.action_message);        	

			menu.add(2, 2, 1, R.string.TitleText_OdrPriority);
    		menu.findItem(2).setIcon(R.drawable.action_delivery_priority);
    		
    		menu.add(3, 3, 2, R.string.TitleText_OdrPromoSummary);
    		menu.findItem(3).setIcon(R.drawable.action_promotion_summary);    		
    		
    		menu.add(4, 4, 3, R.string.MenuText_Other);
    		menu.findItem(4).setIcon(R.drawable.action_other_items);    		
    		
    		menu.add(5, 5, 4, R.string.TitleText_SalesMode);
    		menu.findItem(5).setIcon(R.drawable.action_trans_type);
    		
            if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_H) || AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_I)) {
               poReference = getString(R.string.TitleText_PO_Number);
			} else {
			   poReference = getString(R.string.TitleText_PO_Reference);
			}
			
            menu.add(6, 6, 5, poReference);
    		menu.findItem(6).setIcon(R.drawable.action_po_reference);
	        if (AppSettings.getOtherItemsMode() == 0) {
 	           menu.removeItem(4);
	        }
	        // The sales-mode item stays for TYPE_O, TYPE_K and TYPE_U with both sales-mode settings at 1.
	        if ((!AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_O) && !AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_K))
	        		&& !AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_U)
	        		|| CustomerTaxInfo.getSalesModeSetting() == 0 || AppSettings.getSalesModeEnabled() == 0) { 
	    		menu.removeItem(5);        		
   		    }	           
            
            if (AppSettings.getPoReferenceMode() == 0) {
               menu.removeItem(6);
            }
		}
		catch(Exception ex){
			ErrorLogger.logError("onPrepareOptionsMenu", ex, getClass().getSimpleName());
		}
	}
		
	/**
	 * Single-choice list with the current priority checked; a tap stores the index and its 1-based
	 * priority and closes at once, so Low at index 2 sets priority 3.
	 */
	public final void showPriorityDialog() {	
		ErrorLogger.logInfo("Order Priority", getClass().getSimpleName(), 4,"NAV"); 
		List<CharSequence> items = new ArrayList<CharSequence>();
		CharSequence priority1 = getString(R.string.LblText_High);
		CharSequence priority2 = getString(R.string.LblText_Medium);
		CharSequence priority3 = getString(R.string.LblText_Low);
		items.add(priority1);
		items.add(priority2);
		items.add(priority3);
		CharSequence[] frameworkAray = new CharSequence[items.size()];
        items.toArray(frameworkAray);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummary.this);
        builder.setTitle(getResources().getString(R.string.TitleText_OdrPriority));
		
		builder.setSingleChoiceItems(frameworkAray, priorityIndex ,new DebouncedDialogClickListener() {
				  @Override
				  public void handleDialogClick(DialogInterface dialog, int selectedindex)                   			    		  
				  {
				  	  ErrorLogger.logInfo(" Order Priority list - Ok clicked", getClass().getSimpleName(), 3,"NAV");
				  	  ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					  priorityIndex = selectedindex;					  
					  OrderCalculator.setOrderPriority(selectedindex + 1);		                			                			 
					  dialog.cancel();
				  }
		  });
        AlertDialog dialog=builder.create();
        dialog.show();
	}
	
	/**
	 * Saves the order. The payment type is the chosen sales mode, or the customer's while none is
	 * chosen. Free credit is the limit less the balance due plus the order amount: 5000 − 4200 +
	 * 300 = 1100, so a net value of 1200 for a customer of payment type 1 exceeds it. With sales
	 * mode setting 0 that sets the transmit indicator to 1 and waits for OK; every other case
	 * updates achievements and finishes with RESULT_OK at once.
	 */
	public void processDoneClick()
	{
		try
		{
			ErrorLogger.logInfo("btnDone", getClass().getSimpleName(), 4,"NAV"); 
			
			OrderCalculator.setPaymentType(this.selectedPaymentType == -1 ? (byte)CustomerInfo.getPaymentType() : (byte)this.selectedPaymentType);
            double freeCreditLimit = CreditControl.getCreditLimit() -  CreditControl.getCustomerBalanceDue() + CreditControl.getOrderAmount();
                		
			if (netValue > freeCreditLimit && CustomerInfo.getPaymentType() == 1){
    			if (CustomerTaxInfo.getSalesModeSetting() == 0) {						
    				OrderCalculator.setTransmitIndicator((byte)1);
    				new AlertDialog.Builder(OrderSummary.this) 
    	    			.setIcon(android.R.drawable.ic_dialog_alert)
    	    			.setTitle(getString(R.string.MenuBtnText_Order))
    	    			.setMessage(getString(R.string.Msg_CreditLimit_Exceeded))
    					.setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
    					    @Override
    					    public void handleDialogClick(DialogInterface dialog, int whichButton) {
    					    	ErrorLogger.logInfo(" Credit limit exceeded - Ok clicked Finish OK", getClass().getSimpleName(), 3,"NAV");
    					    	((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    						  
    						    // Achievements are updated only on the paths that finish with
    						    // RESULT_OK.
    						    TransactionBase.updateAchievements(OrderSummary.this, orderLines, prevTransactionKey);
    						    Intent resultIntent = new Intent();				    			
    						    setResult(Activity.RESULT_OK, resultIntent);				    			
    						    finish();					    		        	      						  
    						}
    	    			}).show();										
		            } else {			        
		            	ErrorLogger.logInfo(" Order Summary - Finish OK", getClass().getSimpleName(), 3,"NAV");
		            	TransactionBase.updateAchievements(OrderSummary.this, orderLines, prevTransactionKey);
		    			Intent resultIntent = new Intent();				    			
			    		setResult(Activity.RESULT_OK, resultIntent);				    			
			    		finish();
	            	}
		        } else {		        		
		        	ErrorLogger.logInfo(" Order Summary - Finish OK", getClass().getSimpleName(), 3,"NAV"); 					    
		        	TransactionBase.updateAchievements(this, orderLines, prevTransactionKey);		            			                				        		        		
					
			        Intent resultIntent = new Intent();				    		
		        	setResult(Activity.RESULT_OK, resultIntent);				    		
			    	finish();				    	
				}		            	            	
				// Runs after whichever branch was taken; in the credit branch that is as soon as
				// the alert is shown, before its OK.
				AppUtils.recordExit(this);
    		}
		catch(Exception ex)
    	{			
    		ErrorLogger.logError("ProcessDoneClick", ex, getClass().getSimpleName());
    	}
    }
	
	/**
	 * Confirms a changed sales mode. The new choice is already in selectedPaymentType; Yes updates
	 * the payment label, and No keeps the old label while the choice stays stored.
	 */
	public final void showSalesModeAlert() {
		try {
			new AlertDialog.Builder(OrderSummary.this) 
		    .setIcon(android.R.drawable.ic_dialog_alert) 
		    .setTitle(getString(R.string.Msg_Prompt))
		    .setMessage(getString(R.string.Msg_AlertSalesMode))
		    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener(){
	                	@Override
	                	public void handleDialogClick(DialogInterface dialog, int wButton){
			    	        if (AppSettings.getSalesModeEnabled() == 1) {          	        	        
			    	        	TextView paymentType = (TextView)findViewById(R.id.txtPaymentType);	        	        	
			    	        	if (selectedPaymentType == 0) {      
			    	        		ErrorLogger.logInfo("Alert:Sales Mode changes from Credit to Cash", getClass().getSimpleName(), 3,"TRACE");
			    	        		paymentType.setText(Html.fromHtml(" : " + "<b>" + getString(R.string.LblText_Cash) + "</b>"));		    	        		
			    	        	} else if (selectedPaymentType == 1) {
			    	        		ErrorLogger.logInfo("Alert:Sales Mode changes from Cash to Credit", getClass().getSimpleName(), 3,"TRACE");
			    	        		paymentType.setText(Html.fromHtml(" : " + "<b>" + getString(R.string.LblText_Credit) + "</b>"));		    	                		
			    	        	}
			    	        }		    	        
			    	        dialog.dismiss();
		        		}
	    		 })
	    	.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
		        	@Override
		        	public void handleDialogClick(DialogInterface dialog, int wButton){	        		         	        		    	    	         	
		        		dialog.dismiss();
	          	    }
	    	 }).show();
		} catch(Exception ex) {
			ErrorLogger.logError("SalesModeAlert", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Sales-mode chooser, opened from the menu or by onConfirmOrder with isFromDoneBtn true. With
	 * nothing chosen the first tap is stored; later changes count only for a customer whose
	 * payment type is not 0 and go through showSalesModeAlert. OK on the confirm path continues to
	 * the minimum and capacity checks, or with nothing chosen shows a toast and opens the chooser
	 * again.
	 */
	public void showSalesModePopup(final boolean isFromDoneBtn) {	
		try {
			CharSequence[] frameworkAray = new CharSequence[this.salesModeLabels.size()];
	        this.salesModeLabels.toArray(frameworkAray);
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummary.this);
            builder.setTitle(getString(R.string.TitleText_SalesMode));
    		builder.setCancelable(false);
    		// A selectedPaymentType of -1 shows no item checked.
    		builder.setSingleChoiceItems(frameworkAray, this.selectedPaymentType, new DebouncedDialogClickListener() {
    			@Override
    			public void handleDialogClick(DialogInterface dialog, int itemPos) {
    				        ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    				        if (AppSettings.getSalesModeEnabled() == 1) {
	    				        if (selectedPaymentType != -1) {
	    				            if (CustomerInfo.getPaymentType() != 0) {
	    				            	if (selectedPaymentType != itemPos) {
	    				                   selectedPaymentType = itemPos;
	    				                   showSalesModeAlert();
	    				                }
	    				        	}
	    				        } else {
	    				        	selectedPaymentType = itemPos;
	    				        }
    				        }
    			   }
    		    }
    	       );
    		builder.setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    				int selected = selectedPaymentType;    				    				
    				dialog.dismiss();    				
    			    if (selected != -1) {    			    	
    	    		     if (isFromDoneBtn) {
	    			           if (isMinQuantityAndValueSatisfied()) {
	    			               if (AppSettings.getVolumeMode() == 1) {                    
	    				               setVolumeCalculation(CustomerInfo.getCustomerId());
	    			                  } else {
    				                       showConfirmDialog();
    			                      }	    			           
	    			               }	    			          
	    			         	}	    			        
    			     } else {
    			    	if (isFromDoneBtn) {
		    				Toast.makeText(OrderSummary.this, "Please select Salesmode", Toast.LENGTH_LONG).show();
		    				showSalesModePopup(true);
		    			}
    			     }
    			  }
    			}
    	    );           
            final AlertDialog dialog = builder.create();
            dialog.show();	       
	    }  catch(Exception ex) {
		   ErrorLogger.logError("SalesModePopUp", ex, getClass().getSimpleName());
	    }
	}

	/**
	 * Request 1 is the scratch card: its status becomes 2 whatever the result, so it is not
	 * offered again and setBackView stays blocked. Request 2 is other items, which reloads the
	 * screen on RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		try
		{
			ErrorLogger.logInfo("OnActivityResult req:"+requestCode+",res:"+resultCode, getClass().getSimpleName(), 4,"NAV"); 
			
		    if(requestCode == 1)
		    {
		    	scratchStatus = 2;
		    	if(resultCode == Activity.RESULT_CANCELED) {
		    		Toast.makeText(this, "Scratch card not found", Toast.LENGTH_LONG).show();
		    	} else if(resultCode == Activity.RESULT_OK) {
		    		// A game result status of 5 reveals the scratch card rows with the returned
		    		// value.
		    		if(ScratchCardGame.result.getStatus() == 5){		    			
		    			findViewById(R.id.linRow8).setVisibility(View.VISIBLE);	    			
		    			findViewById(R.id.tableRow8).setVisibility(View.VISIBLE);	    			
		    			TextView scratchCardValueText = (TextView)findViewById(R.id.txtScratchCardValue);
		    			scratchCardValueText.setText(Html.fromHtml( getString(R.string.LblText_ScratchCardValue) + "<b>" + ScratchCardGame.result.getValue() + "</b>"));
		    		}
		    		loadDataInThread();		    		
		    		Toast.makeText(this, "Scratch Card updated successfully", Toast.LENGTH_LONG).show();
		    	}
		    }
		    else if(requestCode == 2) //Other Item.
			{
		    	if(resultCode == Activity.RESULT_OK)
				{
	    			loadDataInThread();				
				}			
			}		    
		}
		catch(Exception ex)
		{
			ErrorLogger.logError("onActivityResult", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Finishes at once if the session has expired. Otherwise the header stub is chosen by order
	 * type before initialize binds its views, promotions are applied and header properties set
	 * before any totals are read, and the warnings show only when checkOrderValueLessPromotion did
	 * not already cancel the order.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (AppUtils.isSessionExpired(this)) {
			finish();
			return;
		}

		try{
			allowBack = true;
			ErrorLogger.logInfo("onCreate", getClass().getSimpleName(), 4,"NAV"); 				
			setContentView(R.layout.order_summary);

			setupToolbar(true, true, true, true, true, new int[]{R.id.item_next, 103}, new int[]{102}, getString(R.string.TitleText_OrderSummary));

	        ViewStub stub = (ViewStub)findViewById(R.id.headerStub);	         
	        if (AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_O) ||
	        		AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_P) ||
	        		AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_V) ||
	        		AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q) ||
					AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Y) ||
	        	    AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_A) ||
	        	    AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Z) ||
	        	    AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_F) ||
	        	    AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_G) ||
	        	    AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_K) ||
	        		AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_M)) { 
	         stub.setLayoutResource(R.layout.order_summary_header_vn);	         
	        } else {        	
		     stub.setLayoutResource(R.layout.order_summary_header_th);
		    } 
	        stub.inflate();
	        // Default result, so leaving by a path that sets no other result reports
	        // RESULT_CANCELED.
	        setResult(Activity.RESULT_CANCELED, new Intent()); 
	        app = (XnappPreSalesMain)getApplicationContext();
			// The promotion lines (free goods, discounts) are added before the totals are read.
			OrderCalculator calculator = new OrderCalculator(this);
			calculator.applyPromotions();
			calculator.setHeaderProperties();
			initialize();
			if (!checkOrderValueLessPromotion()) {
				if (!app.lastError.isEmpty()){
					AppUtils.showMinSkuWarning(this,getString(R.string.LblText_MinSKU),app.lastError);
				}
				
				if (!app.promotionNotices.isEmpty() || !app.quotaNotices.isEmpty()) {
					AppUtils.showNormsWarning(this, app.promotionNotices, app.quotaNotices);				
				}
			}
			loadDataInThread();
			
			ErrorLogger.logInfo("OnCreate:End", getClass().getSimpleName(), 4,"NAV");			
		}
		catch(Exception ex){
			ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
		}
	}
	
	/**
	 * Takes the picked year, zero-based month and day, pads them into yyyy-MM-dd and compares with
	 * today. A past date is replaced by today with a message; today or later is stored as the
	 * transaction date and shown in the locale's format.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
		@Override
		public void onDateSet(final DatePicker p1, final int p2, final int p3, final int p4)
		{ 
		  try
	        {							    							    	     		
	        	 String month = null;
	        	 String day = null;		
	        	 String pastTxnDate;
	        	 String currentTxnDate;
																      	 
	        	 // The month arrives zero-based: 8 becomes 09 and 9 becomes 10, which is why the
	        	 // test is on the raw value below 9.
	        	 if(p3 < 9)
			        {
			        	month = "0" + (p3 + 1);			        	
			        }
			        else
			        	month = String.valueOf(p3 + 1);
				            
		        // Days 1 to 9 get a leading zero.
		        if(p4 <= 9)
		        	day = "0" + p4;				        	
		        else
		        	day = String.valueOf(p4);
		        
			    Calendar calendar = Calendar.getInstance();		    	
		    	int currentYear = calendar.get(Calendar.YEAR); 
				
				int currentMonth = calendar.get(Calendar.MONTH);
				currentMonth = currentMonth + 1;
				String currentMonthTxt = null;
				
				int currentDay = calendar.get(Calendar.DAY_OF_MONTH);    				          	
				if (currentMonth < 10) {
					currentMonthTxt = "0" + currentMonth;
				} else {
					currentMonthTxt = String.valueOf(currentMonth);
				}
				
			    String currentDayTxt = null;
				if (currentDay < 10) {
					currentDayTxt = "0" + currentDay;
				} else {
					currentDayTxt = String.valueOf(currentDay);
				}	
								        
		        pastTxnDate = p2 + "-" + month + "-" + day;
		        currentTxnDate = currentYear + "-" + currentMonthTxt + "-" + currentDayTxt;
		        
		        SimpleDateFormat formatDateWithTime = new SimpleDateFormat("yyyy-MM-dd");

				Date startDate = formatDateWithTime.parse(currentTxnDate);
				Date endDate = formatDateWithTime.parse(pastTxnDate);		    					
	
				// A past date is replaced by today's date
				if (startDate.compareTo(endDate) > 0) {
					OrderCalculator.setTransactionDateTime(currentTxnDate);
					deliveryDateEdit.setText(AppUtils.formatDate(currentTxnDate, CurrencySettings.getLocale(), false));
			        new AlertDialog.Builder(OrderSummary.this)
					               .setMessage(R.string.Msg_Past_Date_Not_Allowed)	    				        
					               .setCancelable(false)				                						             
					               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						                @Override
						                public void onClick(DialogInterface dialog, int which){
						                	dialog.dismiss();					                	
							                }
							      }).show(); 
					// A new id makes the next tap build a fresh picker from the reset date instead
					// of reusing this one.
					dialogId++ ;
				}		    	
		        else { 		        	
		        	  OrderCalculator.setTransactionDateTime(pastTxnDate);
		        	  deliveryDateEdit.setText(AppUtils.formatDate(pastTxnDate, CurrencySettings.getLocale(), false));
		        }
	    	}
	        catch (Exception ex)
	    	{		   
	        	ErrorLogger.logError("mDateSetListener", ex, getClass().getSimpleName());				    		
	    	}
		}
    };    
    
    /**
     * Builds the delivery date picker for any id from the stored transaction date in dd/MM/yyyy:
     * characters 0 and 1 give the day, 3 and 4 the month, less 1 since the picker counts months
     * from 0, and 6 onward the year. Returns null if the date cannot be read.
     */
    @Override
	public Dialog onCreateDialog(final int id) {
		try{
			String dateString = null;
			String format = "dd/MM/yyyy";
			
			dateString = AppUtils.formatDate(OrderCalculator.getTransactionDate(), new SimpleDateFormat(format, new Locale("en")), true);
									
			final int year = Integer.valueOf(dateString.substring(6));
			final int month = Integer.valueOf(dateString.substring(3, 5)) - 1;
			final int day = Integer.valueOf(dateString.substring(0, 2));		
	        return new DatePickerDialog(this, dateSetListener, year, month, day);	        
		}
		catch (Exception ex) {
		   ErrorLogger.logError("onCreateDialog", ex, getClass().getSimpleName());
		}
		return null;
	}

	@Override
	public void onDestroy(){
		AppUtils.onScreenDestroyed(this, "OrderSummary - onDestroy"); 
		super.onDestroy();
	}

	/**
	 * Back with no key repeat collapses an open search and clears its text, or else asks before
	 * leaving through setBackView; either way the key is consumed. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(toolbar.hasExpandedActionView()){
				toolbar.collapseActionView();
				this.searchText = "";			
			}
			else {
			    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	        alertDialog.setTitle(getString(R.string.Msg_Prompt));
    	        alertDialog.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false)
    	        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
    	        	@Override
    	        	public void handleDialogClick(DialogInterface dialog, int wButton){
    	        		ErrorLogger.logInfo("OrderSummary Go Back - Yes clicked", getClass().getSimpleName(), 3,"NAV");
    	        		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);		    	                	
    	                setBackView();    		    	                	                	
    	            	dialog.dismiss();
    	        	  }
    	           })
    	          .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
    	        	@Override
    	        	public void onClick(DialogInterface dialog, int whichButton){
    	        		ErrorLogger.logInfo("OrderSummary Go Back - No clicked", getClass().getSimpleName(), 3,"NAV");
    	        		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);	    	        		
    	             	dialog.dismiss();
    	        	  }
    	          });

    	         final AlertDialog alert = alertDialog.create();
    	         alert.show();
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * List adapter over adapterRows; it keeps no rows of its own, since the constructor points the
	 * activity's adapterRows at the given list. getItem and getItemId carry no data.
	 */
	public class SummaryAdapter extends BaseAdapter {
    
        public int resourceId;
    
        public SummaryAdapter(final Context context,final int layoutResourceId, ArrayList<SummaryRow> adapterRows) {
        	OrderSummary.this.adapterRows = adapterRows;            
            resourceId = layoutResourceId;
        }
    
		@Override
		public int getCount() {
            return adapterRows.size();
        } 
		
		@Override
        public Object getItem(final int position) {
            return null;
        }

		@Override
        public long getItemId(final int position) {
            return 0;
        }
			   
	    @Override
	    public View getView(final int position, View convertView, final ViewGroup parent){
	    	try {
		        RowHolder rowHolder = null;
		        SummaryRow data;
		        // Views are looked up once per inflated row and cached in a RowHolder tag for
		        // reuse.
		        if (convertView == null) {
		            rowHolder = new RowHolder();
		            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            convertView = inflater.inflate(resourceId, null);
		            rowHolder.nameView = (TextView)convertView.findViewById(R.id.tv1);
		            rowHolder.qtyView = (TextView)convertView.findViewById(R.id.tv2);
		            rowHolder.detailView = (TextView)convertView.findViewById(R.id.tv3);
		            rowHolder.amountView = (TextView)convertView.findViewById(R.id.tv4);
		            rowHolder.totalView = (TextView)convertView.findViewById(R.id.tv5);
		            
		            LinearLayout linTitle = (LinearLayout) convertView.findViewById(R.id.linTitle);
		            rowHolder.iconView = (ImageView)convertView.findViewById(R.id.imageView2);	                
		            convertView.setTag(rowHolder);
		        } else {
		            rowHolder = (RowHolder)convertView.getTag();
		        }
		        if (rowHolder != null) {		        	
		            data = adapterRows.get(position);	            	                
		            
		            // Display name mode 1 shows the extra text in the first column, the same text
		            // matchesSearchFilter compares.
		            if (AppSettings.getDisplayNameMode() == 1) {
		                rowHolder.nameView.setText(data.getExtra());
		            } else {
		      	        rowHolder.nameView.setText(data.getItemCode());
		            }		                
		            
		      	    // The second column shows the item name.
		      	    rowHolder.qtyView.setText(data.getItemName());
		            rowHolder.detailView.setText(data.getDetail());
		            rowHolder.amountView.setText(data.getAmountText());
		            
		            // The same rule as the header in loadOrderSummaryData: with taxAmount 0 or
		            // TYPE_Q the total column and icon are hidden and the rest take weights 3, 2
		            // and 2.
		            if (taxAmount != 0 && !AppSettings.getOrderType().equalsIgnoreCase(AppConstants.TYPE_Q)) {		            	
		            	rowHolder.totalView.setText(data.getTotalText());
		            } else {		            
		                rowHolder.totalView.setVisibility(View.GONE);
		                rowHolder.nameView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f));
		                rowHolder.detailView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
		                rowHolder.amountView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));            	
		                rowHolder.iconView.setVisibility(View.GONE);
		            }	                	                        		              
		        }
	    	}
		    catch(Exception e)
			{
		    	ErrorLogger.logError("getView", e, SummaryAdapter.class.getSimpleName());
			}	    	
	        return convertView;
        }	    
    }
	
	/**
	 * Dismisses the items-left prompt when the screen pauses.
	 */
	@Override
	public void onPause(){
		super.onPause();
		try
		{
			if(targetDialog != null){
				targetDialog.dismiss();
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.logError("onPause", ex, getClass().getSimpleName());
		}		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			AppUtils.onScreenResumed(this);
		}		
		catch(Exception ex){
			ErrorLogger.logError("onResume", ex, getClass().getSimpleName());
		}
	}	
	
	/**
	 * Display data for one list row: key holds the line type as text, quantity grows when free
	 * lines merge, priority drives the optional sort, and extra is the alternate display name.
	 */
	public class SummaryRow{
    	public String itemCode;
    	public String itemName;
    	public String detail;
    	public String amountText;
    	public String totalText;
    	public double quantity;
    	public String key;
    	public int priority;
    	public String extra;
    	    			    		
    	public String getKey(){
    		return key;
    	}
    	public String getItemCode() {
			return itemCode;
		}
		public String getItemName() {
			return itemName;
		}
				
		public String getDetail() {
			return detail;
		}
		public String getAmountText() {
			return amountText;
		}
		public double getQuantity() {
			return quantity;
		}
		public int getPriority() {
			return priority;
		}
		public String getExtra() {
			return extra;
		}
		
		public String getTotalText() {
			return totalText;
		}
					
		public void setKey(String key) {
			this.key = key;
		}
		public void setItemCode(String itemCode) {
			this.itemCode = itemCode;
		}
		public void setItemName(String itemName) {
			this.itemName = itemName;
		}		
		public void setDetail(String detail) {
			this.detail = detail;
		}
		public void setAmountText(String amountText) {
			this.amountText = amountText;
		}
		public void setQuantity(double quantity) {
			this.quantity = quantity;
		}
		public void setPriority(int priority) {
			this.priority = priority;
		}
		public void setExtra(String extra) {
			this.extra = extra;
		}				
		public void setTotalText(String totalText) {
			this.totalText = totalText;
		}
	}
	
	/**
	 * Cached views of one list row, stored as the row view's tag.
	 */
	public class RowHolder {
    	public TextView nameView, qtyView, detailView, amountView, totalView;
    	public ImageView iconView;
    }
	
	/**
	 * Orders rows by descending priority: a lower priority on the left returns 1, so the higher
	 * one comes first. A higher priority on the left returns -1, and equal priorities return 0.
	 */
	public class PriorityComparator implements Comparator<SummaryRow> {
		
		@Override
		public int compare(SummaryRow lhs, SummaryRow rhs) {
			if(lhs.getPriority() < rhs.getPriority())
				return 1;
			else if(lhs.getPriority() > rhs.getPriority())
				return -1;
			else
				return 0;
		}

	}
	
}
