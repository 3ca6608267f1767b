/*
 * Shows the order being taken for one customer as a read-only summary screen, and carries it
 * either to completion or to cancellation. On create it applies promotions through OrderCalculator
 * and binds header views chosen by market. loadViewInThread then queues four UI-thread loads that
 * compute the totals, the norm progress, the delivery date and the list rows from the shared
 * OrderTaking.items list. The next action runs a chain of checks: PO reference, sales mode,
 * minimum quantity and value, volume capacity, a final confirmation and an optional scratch card.
 * The chain ends in processDoneClick, which sets the activity result and finishes. Inner classes
 * supply the list row model, its adapter and a note dialog.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryV2;
import com.evdenor.xnapppresales.scratchcard.ScratchCardGame;
import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CreditControl;
import app.data.CurrencySettings;
import app.data.CustomerDetailsLoader;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.NormDataSource;
import app.data.OrderCalculator;
import app.data.OrderSession;
import app.data.RouteInfo;
import app.data.TaxSettings;
import app.adapters.DebouncedDialogClickListener;
import order.NormCatalog;
import order.OrderData;
import order.OrderItemData;
import app.bluetooth.ZebraLabelPrinter;
import app.report.PreOrderDocumentWriter;
import app.report.PreOrderPrinter;
import app.report.PriceListPdfPrinter;
import reports.PriceListPrinter;
import app.report.PriceListReport;
import app.report.PrintDocumentBuilder;
import app.report.ShareCsvBuilder;
import app.report.ShareTextBuilder;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.POReferenceDialog;
import app.util.PermissionUtils;
import app.util.UomHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Screen state sits in public fields that the inner classes and the anonymous listeners read and
 * write directly. Several totals are reset at the start of each load, so their values only reflect
 * the latest load.
 */
public class OrderSummaryV2 extends XnappBaseActivity {
    /**
     * Supplies the compliance categories, the norm lists, the threshold count and the assortment
     * and child norm ids; it is created in initialize, so it must run before any load.
     */
    public NormDataSource normHelper;
    public ListView orderListView;
    public TextView totalValueView;
    public TextView linesCountView;
    public TextView customerBalanceView;
    public TextView schemeValueView;
    public TextView taxTitleView;
    public TextView customerCodeView;
    public TextView totalQtyView;
    public TextView netAmountView;
    public TextView volumeDiscountView;
    public EditText deliveryDateEdit;
    public EditText secondDateEdit;
    /**
     * Text typed in the toolbar search. Empty means the full list is shown. The back key clears it
     * when it collapses the search view.
     */
    public CharSequence searchText = "";
    public XnappPreSalesMain preSalesApp;
    /**
     * Points to the same list object as OrderTaking.items, not a copy. It holds every line,
     * including zero-quantity ones, so edits made here, such as the zero-stock additions, change
     * the shared order lines.
     */
    public ArrayList<OrderData.OrderItem> orderTakingLines;
    /**
     * Lines with quantity above zero. loadHeaderData clears and refills it in place.
     * loadOrderSummaryData compares the list it receives against this field by reference to tell a
     * full load from a search result.
     */
    public ArrayList<OrderData.OrderItem> visibleLines;
    /**
     * Rows that the list view shows. Each loadOrderSummaryData call rebuilds it, merging free-good
     * lines that share an item code into a single row.
     */
    public ArrayList<OrderLine> summaryLines = new ArrayList<OrderLine>();
    /**
     * Set by the adapter constructor to the list it is given, which is always summaryLines.
     * getCount and getView read this field rather than a field of their own.
     */
    public ArrayList<OrderLine> adapterLines;
    /**
     * Sum of the net amounts of regular lines (line type 0), rounded off when a rounding mode is
     * set. processDoneClick compares it against the available credit.
     */
    public double orderTotal = 0.0;
    public double lineAmountTotal = 0.0;
    /**
     * Sum of the scratch card values of all lines with quantity; startScratchCard launches the
     * game only while this sum is positive.
     */
    public double scratchCardAmount = 0.0;
    /**
     * Scratch card progress: 0 means not started, 1 means the game was launched, 2 means a result
     * came back. cancelOrderAndExit only leaves the screen while this is 0.
     */
    public int scratchCardState = 0;
    /**
     * Zero-based index into the High, Medium and Low choices; OrderCalculator stores the one-based
     * value, index + 1.
     */
    public int priorityIndex = 0;
    public ProgressDialog loadingDialog;
    public Handler handler = new Handler();
    public double taxAmount = 0.0;
    public double totalQuantity = 0.0;
    public int lineCount = 0;
    public double taxableAmount = 0.0;
    public double discountAmount = 0.0;
    public int primaryCategoryCount = 0;
    public int secondaryCategoryCount = 0;
    public ArrayList<OrderData.OrderItem> primaryCategoryLines = new ArrayList<OrderData.OrderItem>();
    public ArrayList<OrderData.OrderItem> secondaryCategoryLines = new ArrayList<OrderData.OrderItem>();
    /**
     * Formatted balance-due amount shown as the total. The minimum-value check parses it back
     * after removing commas, so its format must stay parseable.
     */
    public String orderValueText;
    /**
     * Key taken from the intent extra; it is passed unchanged to
     * TransactionBase.updateAchievements when the order completes.
     */
    public int prevTransactionKey = -1;
    public double amountWithVat = 0.0;
    /**
     * Sum of volume per unit × quantity over all lines, including merged free goods. It is only
     * computed when the volume check setting is on and the full list is loaded;
     * setVolumeCalculation reads it.
     */
    public double volumeUsed = 0.0;
    /**
     * Id passed to showDialog for the delivery date picker. Managed dialogs are cached per id, so
     * after a past-date warning the id is increased and the next tap builds a fresh picker from
     * the corrected transaction date.
     */
    public int dialogId = 1;
    /**
     * Running sum of norm targets that addNormView adds to. loadViewInThread resets it before each
     * load, and the items-left alert uses the gap between this and targetCount.
     */
    public double targetValue = 0.0;
    /**
     * Running sum of achieved norm counts from addNormView; it is paired with targetValue.
     */
    public int targetCount = 0;
    /**
     * Gates the items-left alert in loadHighlightedHeaderData. It is set false before opening the
     * promotion summary or the premium order screen, and true again on create and when that
     * alert's Yes is pressed.
     */
    public boolean resumeAllowed = true;
    /**
     * Taken from the "PreOrder" intent extra. It switches the titles, the menu items, the document
     * logic and whether processDoneClick saves lines instead of updating achievements.
     */
    public boolean isPreOrder = false;
    public OrderItemData orderLineStore;
    /**
     * Cash, then Credit. initialize removes Credit for cash customers, so indexes here match the
     * payment type values 0 and 1.
     */
    public ArrayList<String> salesModeOptions;
    /**
     * Chosen sales mode: -1 means none chosen yet, otherwise an index into salesModeOptions.
     * processDoneClick uses it as the payment type when it is set.
     */
    public int salesModeIndex = -1;
    /**
     * Label for the PO reference menu item and its prompts. It is only filled in
     * onPrepareActionMenu, so it stays empty until the menu has been prepared.
     */
    public String poReferenceLabel = "";
    /**
     * Holds only the items-left alert so that onPause can dismiss it.
     */
    public AlertDialog activeDialog;
    /**
     * Total quantity of the rows of a full load, merged free goods excepted. The minimum order
     * quantity check compares against it.
     */
    public int orderedQty = 0;
    /**
     * Name returned by the last document builder; shareDocument receives it.
     */
    public String documentName = "";
    /**
     * 1 means print only, 2 means email only, 3 means both, all from the document mode setting.
     * Several build branches lower 3 to 1 so that the positive button prints.
     */
    public int documentMode = 0;
    /**
     * Makes the discount distribution in showDocumentDialog run once per screen instance, since it
     * changes the order lines.
     */
    public boolean stockUpdated = false;
    /**
     * Set quantity and its UOM read from the intent for pre-orders; the price list builders
     * receive both, with -1 and an empty UOM when absent.
     */
    public int setQty = -1;
    public String setUom = "";
    /**
     * Set by showCodeSelection when Bar Code is chosen, passed to the CSV builder, then cleared
     * after each CSV build.
     */
    public boolean barCodeSelected = false;
    public String selectedCodeType;

    /**
     * Receives the date chosen in the delivery date picker. It stores that date as the transaction
     * date in yyyy-MM-dd form and shows it in the configured date format. A date before today is
     * replaced by today, with a warning.
     */
    public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            try {
                // DatePicker months are zero-based, so month + 1 is shown. The test month < 9 is
                // the same as month + 1 < 10, so the zero-based month 8 becomes "09" and month 9
                // stays "10".
                String chosenMonthText = "" + (month + 1), chosenDayText = "" + day;
                if (month < 9) {
                    chosenMonthText = "0" + (month + 1) + "";
                }

                if (day <= 9) {
                    chosenDayText = "0" + day + "";
                }

                // Calendar.MONTH is also zero-based, hence the + 1. Today's date is built in the
                // same padded text form as the chosen date, so that both parse the same way.
                Calendar cal = Calendar.getInstance();
                int currentYear = cal.get(Calendar.YEAR), currentMonth = cal
                        .get(Calendar.MONTH) + 1, currentDay = cal
                        .get(Calendar.DAY_OF_MONTH);
                String currentMonthText = "" + currentMonth, currentDayText = "" + currentDay;
                if (currentMonth < 10) {
                    currentMonthText = "0" + (currentMonth) + "";
                }

                if (currentDay < 10) {
                    currentDayText = "0" + currentDay + "";
                }

                // yyyy-MM-dd
                String date = year + "-" + (chosenMonthText) + "-" + chosenDayText, currentDateString = currentYear
                        + "-" + currentMonthText + "-" + currentDayText;
                // Both strings parse to midnight of their day, so the comparison below only looks
                // at the calendar day and never at the time of day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                Date currentDate;

                currentDate = sdf.parse(currentDateString);
                Date chosenDate = sdf.parse(date);
                // compareTo is positive when today is after the chosen day. Choosing yesterday
                // takes this branch, while choosing today or any later day takes the else branch.
                if (currentDate.compareTo(chosenDate) > 0) {
                    // a past date is replaced by today
                    String formattedCurrentDate = currentDateString;
                    // The transaction date keeps the yyyy-MM-dd text, while the field shows it
                    // through AppUtils.formatDate with the configured format.
                    OrderCalculator.setTransactionDateTime(formattedCurrentDate);
                    deliveryDateEdit.setText(AppUtils.formatDate(formattedCurrentDate,
                            CurrencySettings.getDateFormat(), false));

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            OrderSummaryV2.this);

                    alertDialogBuilder
                            .setMessage(
                                    R.string.Msg_Past_Date_Not_Allowed)
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    alertDialogBuilder.show();

                    // Without a new id, the cached picker would reopen on the rejected past date
                    // instead of today's date.
                    dialogId = dialogId + 1;
                } else {

                    String formattedCurrentDate = date;
                    OrderCalculator.setTransactionDateTime(formattedCurrentDate);
                    deliveryDateEdit.setText(AppUtils.formatDate(formattedCurrentDate,
                            CurrencySettings.getDateFormat(), false));
                }
            } catch (Exception e) {
                // A parse failure leaves both the field and the transaction date unchanged; it is
                // only logged.
                ErrorLogger.e("mDateSetListener", e, getClass().getSimpleName());
            }
        }
    };

    @Override
    public void onSearch(String enteredText) {
        ErrorLogger.i("OnSearch:" + enteredText, getClass().getSimpleName(), 4, "NAV");
        searchText = enteredText;
        applyFilter();

        AppUtils.logSearch(this, enteredText);
    }

    /**
     * Entry point of the completion checks. With credit check mode 1 and the sales mode on, the
     * sales mode dialog runs first and its OK button continues the same chain. Otherwise the
     * minimum check runs, then the volume check or the final confirmation. When a minimum fails,
     * the dialog shown by that check takes over the flow.
     */
    public void checkOrderBeforeDone() {
        if (CustomerTaxInfo.getCreditCheckMode() == 1 && AppSettings.getSalesModeEnabled() == 1) {
            showSalesModeDialog(true);
        } else {
            if (isMinQuantityAndValueSatisfied()) {
                if (AppSettings.getVolumeCheck() == 1) {
                    setVolumeCalculation(CustomerInfo.getCustomerId());
                } else
                    showContinueConfirmation();
            }
        }
    }

    @Override
    public void onToolbarBack() {
        cancelOrderAndExit();
    }

    /**
     * Returns true when the order cannot go ahead because promotions exceed its value. That is the
     * case when any line has a negative net amount, or when the balance due is negative. It then
     * shows a non-cancelable alert whose only button clears the session and finishes cancelled.
     * onCreate skips the pending-notice alerts when this returns true.
     */
    public final boolean checkOrderValueLessPromotion() {

        boolean isOrderLessThanPromotion = false;
        try {
            // Reads OrderTaking.items directly; this runs in onCreate before initialize has set
            // orderTakingLines.
            for (OrderData.OrderItem item : OrderTaking.items) {

                if (item.getNetAmount() < 0) {
                    isOrderLessThanPromotion = true;
                    break;
                }

            }

            if (isOrderLessThanPromotion || OrderCalculator.getBalanceDueAmount() < 0) {
                String msg = getString(R.string.Msg_OrderValueLessPromotion) + "\n";
                // Lists each promotion line in the message, except type codes 4 and 7.
                for (OrderCalculator.OrderLine promotionLine : OrderCalculator.orderLines) {

                    if (promotionLine.getPromotionTypeCode() != 4 &&
                            promotionLine.getPromotionTypeCode() != 7) {
                        // Types 1 to 3 show amount × quantity, for example 2.50 × 4 = 10.00. Other
                        // types show the amount alone.
                        if (promotionLine.getPromotionTypeCode() == 1 ||
                                promotionLine.getPromotionTypeCode() == 2 ||
                                promotionLine.getPromotionTypeCode() == 3) {
                            msg = msg + promotionLine.getReasonCode()
                                    + " : "
                                    + promotionLine.getManufactureCode()
                                    + " : "
                                    + AppUtils.formatNumber(promotionLine.getAmount()
                                            * promotionLine.getQuantity(),
                                    CurrencySettings.getDecimalPlaces()) + ".\n";
                        } else {
                            msg = msg + promotionLine.getReasonCode()
                                    + " : "
                                    + promotionLine.getManufactureCode()
                                    + " : "
                                    + AppUtils.formatNumber(promotionLine.getAmount(),
                                    CurrencySettings.getDecimalPlaces()) + ".\n";
                        }
                    }
                }

                msg = msg + getString(R.string.Msg2_OrderValueLessPromotionOrder);

                // Also set when only the balance due is negative, so the return value matches
                // whether the alert was shown.
                isOrderLessThanPromotion = true;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);

                alertDialogBuilder
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(msg).setCancelable(false)
                        .setNeutralButton(getString(R.string.Msg_Ok),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        ErrorLogger.i("Order value lesser than Promotion Amount - Ok clicked Finish-Cancelled", getClass().getSimpleName(), 3, "NAV");

                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                        // Clearing the session discards the order, and
                                        // RESULT_CANCELED tells the caller that nothing was
                                        // completed.
                                        new OrderSession(OrderSummaryV2.this).clear();

                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });

                alertDialogBuilder.show();
            }
        } catch (Exception e) {
            // On an exception the flag keeps the value it had, and no alert is shown if the
            // exception happened before the dialog was built.
            ErrorLogger.e("checkOrderValueLessPromotion", e, getClass().getSimpleName());
        }
        return isOrderLessThanPromotion;

    }

    @Override
    public void onDonePressed() {
        if (startScratchCard())
            processDoneClick();
    }

    /**
     * Fills the custom norm area with a grid of two cells per row. Each cell is built by
     * addNormView, which also adds to targetValue and targetCount, so those must be reset before
     * this runs. An empty list hides the area instead.
     */
    public final void buildCustomNormsViews(ArrayList<NormCatalog.NormItem> list) {
        try {
            if (list.size() > 0) {
                LinearLayout llIncrement = (LinearLayout) findViewById(R.id.llCustom);
                llIncrement.removeAllViews();
                // Integer ceiling of size / 2; for 5 norms this is 2 + 1 = 3 rows, the last with
                // only a left cell.
                int rowCount = list.size() / 2 + list.size() % 2;
                int normIndex = 0;

                for (int i = 1; i <= rowCount; i++) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                    // Each cell from createNormLayout has weight 1, so a weight sum of 2 splits
                    // the row into equal halves whether or not the right cell is filled.
                    linearLayout.setWeightSum(2f);
                    LinearLayout leftLayout = createNormLayout();

                    LinearLayout verticalLine = new LinearLayout(this);
                    // This is a 2-pixel vertical divider between the cells, and horizontalLine is a 2-pixel
                    // line under each row.
                    verticalLine.setLayoutParams(new LinearLayout.LayoutParams(2,
                            LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
                    verticalLine.setBackgroundColor(Color.parseColor("#e5e5e5"));

                    LinearLayout horizontalLine = new LinearLayout(this);
                    horizontalLine.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 2, 0.0f));
                    horizontalLine.setBackgroundColor(Color.parseColor("#e5e5e5"));

                    LinearLayout rightLayout = createNormLayout();

                    // normIndex is the list index of the left cell of row i, which is 2 * (i - 1).
                    if (i == 1) {
                        normIndex = 0;
                    } else {
                        normIndex = normIndex + 2;
                    }

                    for (int j = 1; j <= 2; j++) {
                        if (j == 1) {
                            addNormView(list, normIndex, new TextView(this, null,
                                    R.style.linInfo_text), leftLayout);
                        } else {
                            // With an odd count, the last row's right cell stays empty but is
                            // still added, which keeps the left cell at half width.
                            if (list.size() > normIndex + 1) {
                                addNormView(list, normIndex + 1, new TextView(this, null,
                                        R.style.linInfo_text), rightLayout);
                            } else
                                break;
                        }
                    }

                    // Order inside the row: left cell, divider, right cell. Under each row goes
                    // the horizontal line.
                    linearLayout.addView(leftLayout);
                    linearLayout.addView(verticalLine);
                    linearLayout.addView(rightLayout);
                    llIncrement.addView(linearLayout);
                    llIncrement.addView(horizontalLine);
                }
            } else {
                findViewById(R.id.llCustom).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.e("customNormsViews", e, OrderSummary.class
                    .getSimpleName());
        }
    }

    @Override
    public void onToggleStatusbar() {
        try {
            LinearLayout orderHeader = (LinearLayout) findViewById(R.id.linOrderHeader);
            if (orderHeader.isShown()) {
                orderHeader.setVisibility(View.GONE);
            } else {
                orderHeader.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.e("onToggleStatusbar", e, getClass().getSimpleName());
        }
    }

    /**
     * Reloads the list with the lines that match the search text.
     */
    public final void applyFilter() {
        if (searchText.equals("")) {
            loadOrderSummaryData(visibleLines);
        } else {
            if (visibleLines != null) {
                ArrayList<OrderData.OrderItem> filteredLines = new ArrayList<OrderData.OrderItem>();
                try {
                    for (int i = 0; i < visibleLines.size(); i++) {
                        OrderData.OrderItem tempItem = visibleLines.get(i);
                        boolean filterItem = matchesSearchFilter(tempItem);
                        if (filterItem) {
                            filteredLines.add(tempItem);
                        }
                    }
                    loadOrderSummaryData(filteredLines);
                } catch (Exception e) {
                    ErrorLogger.e("filterdData", e, getClass().getSimpleName());
                }
            }
        }
    }

    @Override
    public boolean onActionItemSelected(MenuItem item) {
        // item_next starts completion. The numbered ids 1 to 9 match the items added in
        // onPrepareActionMenu, and any other id is left unhandled by returning false.
        int itemId = item.getItemId();
        if (itemId == R.id.item_next) {
            // PO reference mode 2 requires a reference for normal orders. When the prefix is blank
            // the user is prompted and completion does not start.
            if ((AppSettings.getPoReferenceMode() == 2) && !isPreOrder &&
                    (OrderCalculator.getPresoldOrderPrefix().trim() == null ||
                            OrderCalculator.getPresoldOrderPrefix().trim().equals(""))) {

                ErrorLogger.i("Alert:POReference Mandatory", getClass().getSimpleName(), 3, "NAV");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);

                alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));

                alertDialogBuilder.setMessage(poReferenceLabel + " " +
                        getString(R.string.Msg_PoPrompt));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                dialog.cancel();

                            }
                        });
                alertDialogBuilder.create().show();

            } else {

                checkOrderBeforeDone();
            }

            return true;
        }

        switch (itemId) {
            case 1:
                ErrorLogger.i("Order Comments", getClass().getSimpleName(), 4, "NAV");
                NoteDialog noteDialog = new NoteDialog(this,
                        "OrderComments");
                noteDialog.show();
                return true;
            case 2:
                showPriorityDialog();
                return true;

            case 3:
                // Prevents the items-left alert from appearing when the screen reloads after this
                // screen returns.
                resumeAllowed = false;
                startActivity(new Intent(this, PromotionSummary.class));
                return true;
            case 4:
                try {
                    resumeAllowed = false;

                    Intent otherIntent = new Intent(this, PremiumOrder.class);

                    // Hands PremiumOrder the same list object, not a copy. Request code 2 makes
                    // onActivityResult reload the screen when it returns RESULT_OK.
                    PremiumOrder.orderItems = visibleLines;

                    otherIntent.putExtra("TransactionType", AppFlags.enabled);

                    startActivityForResult(otherIntent, 2);

                } catch (Exception e) {
                    ErrorLogger.e("Other Item Click : ",
                            e, OrderSummary.class.getSimpleName());
                }
                return true;
            case 5:
                // Only flips the toggle button's text; the payment type is not changed here.
                toggleTrancTypeClick(null);
                return true;
            case 6:
                ErrorLogger.i("POReference", getClass().getSimpleName(), 4, "NAV");
                POReferenceDialog poRefDialog = new POReferenceDialog(this, AppFlags.enabled, poReferenceLabel);
                poRefDialog.show();
                return true;

            case 7:
                showSalesModeDialog(false);
                return true;

            case 8:
                // In market P the code type is chosen first, and that dialog's OK button opens the
                // document dialog for button 8.
                if (AppSettings.getCountryCode().equals(AppConstants.MARKET_P)) {
                    showCodeSelection();
                    return true;

                }
                showDocumentDialog(8);
                return true;

            case 9:
                showDocumentDialog(9);
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns the item's unit price, scaled when default UOM pricing is on. The UOM whose code or
     * name equals AppConfig.defaultUom, ignoring case, supplies price / conversion factor.
     * Example: unit price 2, UOM price 120, factor 12 gives 2 × 10 = 20. With pricing off, or
     * after any exception, the plain unit price is returned.
     */
    public final double getDefaultUomUnitPrice(OrderData.OrderItem item) {
        try {
            String defaultUom = AppConfig.defaultUom.toUpperCase();
            ArrayList<OrderData.UomEntry> uomList = UomHelper.getUomList(this, item.getItemCode(), true);
            int uomFound = 0;
            for (int i = 0; i < uomList.size(); i++) {
                OrderData.UomEntry uom = uomList.get(i);
                // The first matching UOM returns at once when pricing is on. With pricing off the
                // match is only recorded, and the plain price is returned at the end.
                if (defaultUom.equals(uom.getCode().toUpperCase()) || defaultUom.equals(uom.getName().toUpperCase())) {
                    if (AppSettings.getDefaultUomPricing() == 1) {
                        double perUnitPrice = uomList.get(i).getPrice() / uomList.get(i).getConversionFactor();
                        return item.getUnitPrice() * perUnitPrice;
                    }
                    uomFound = 1;
                }
            }
            if (uomFound == 0) {
                // No match in the UomHelper list: the item's own UOM list is tried next, using its
                // last entry. When that list is null or empty, case price / case size is used
                // instead.
                if (item.getUomList() != null && item.getUomList().size() > 0) {
                    if (AppSettings.getDefaultUomPricing() == 1) {
                        // the last UOM of the item is used
                        OrderData.UomEntry lastUom = item.getUomList().get(item.getUomList().size() - 1);
                        double perUnitPrice = lastUom.getPrice() / lastUom.getConversionFactor();
                        return item.getUnitPrice() * perUnitPrice;
                    }
                } else if (AppSettings.getDefaultUomPricing() == 1) {
                    double perUnitPrice = item.getCasePrice() / item.getCaseSize();
                    return item.getUnitPrice() * perUnitPrice;
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("getDefaultUOMUnitPrice", e, getClass().getSimpleName());
        }
        return item.getUnitPrice();
    }

    /**
     * Creates the data helpers and binds the header views. The header layout was chosen by market
     * in onCreate, so this must run after the stub is inflated. It also sets the starting order
     * priority and sales mode. Views bound in only one market branch, such as schemeValueView or
     * secondDateEdit, are only written in the same branch elsewhere.
     */
    public final void initialize() {

        try {

            normHelper = new NormDataSource(this);

            orderLineStore = new OrderItemData(this);

            // A shared reference, so later changes to OrderTaking.items are seen here and changes
            // made here are seen there.
            orderTakingLines = OrderTaking.items;

            visibleLines = new ArrayList<OrderData.OrderItem>();

            orderListView = (ListView) findViewById(R.id.listView_OrderSummary);

            totalValueView = (TextView) findViewById(R.id.txtTotalVal);

            TextView totalValueTitle = (TextView) findViewById(R.id.txtTotalValTitle);
            linesCountView = (TextView) findViewById(R.id.txtNoOfLines);

            totalQtyView = (TextView) findViewById(R.id.txtTotalQty);

            totalValueTitle.setText(AppSettings.getVatMode() == 1 ?
                    getString(R.string.LblText_Net_invoice_Amt) :
                    getString(R.string.LblText_Total_Val_Title));

            // Markets outside this list use the header with scheme value, net amount and payment
            // type. The listed markets use the other header, matching the stub layout chosen in
            // onCreate.
            if (!AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_O) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_V) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Q) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_K) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_M)) {

                customerBalanceView = (TextView) findViewById(R.id.txtCustBal);

                schemeValueView = (TextView) findViewById(R.id.txtSchVal);

                taxTitleView = (TextView) findViewById(R.id.txtTaxTitle);

                customerCodeView = (TextView) findViewById(R.id.txtCustCode);

                volumeDiscountView = (TextView) findViewById(R.id.txtVolDiscount);

                netAmountView = (TextView) findViewById(R.id.txtNetAmt);

                deliveryDateEdit = (EditText) findViewById(R.id.editTextDeliveryDate);

                // The payment type row is only shown when the sales mode is on; it shows Cash for
                // payment type 0 and Credit for 1.
                if (AppSettings.getSalesModeEnabled() == 1) {
                    findViewById(R.id.linPaymentType).setVisibility(View.VISIBLE);
                    TextView paymentType = (TextView) findViewById(R.id.txtPaymentType);

                    if (CustomerInfo.getPaymentType() == 0) {
                        paymentType.setText(Html.fromHtml(" : " + "<b>" + getString(R.string.LblText_Cash)
                                + "</b>"));
                    } else if (CustomerInfo.getPaymentType() == 1) {
                        paymentType.setText(Html.fromHtml(" : " + "<b>" + getString(R.string.LblText_Credit)
                                + "</b>"));
                    }

                } else {
                    findViewById(R.id.linPaymentType).setVisibility(View.INVISIBLE);
                }
            } else {

                customerBalanceView = (TextView) findViewById(R.id.txtCustBal);

                customerCodeView = (TextView) findViewById(R.id.txtCustCode);

                taxTitleView = (TextView) findViewById(R.id.txtTaxTitle);
                volumeDiscountView = (TextView) findViewById(R.id.txtVolDiscount);

                deliveryDateEdit = (EditText) findViewById(R.id.editTextDeliveryDate);
                secondDateEdit = (EditText) findViewById(R.id.EditText02);

                // For VAT-exclusive setups in this subset of markets, the tax title is hidden;
                // markets O and K keep it.
                if (AppSettings.getVatInclusive() == 0) {
                    if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) ||
                            AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_V) ||
                            AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Q) ||
                            AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) ||
                            AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) ||
                            AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) ||
                            AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) ||
                            AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) ||
                            AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_M)) {
                        taxTitleView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            if (!isPreOrder) {
                toolbar.setTitle(getString(R.string.TitleText_OrderSummary) + "-" + CustomerInfo.getName());
            } else {
                toolbar.setTitle(getString(R.string.TitleText_PreOrderSummary) + "-" + CustomerInfo.getName());
            }
            CustomerDetailsLoader cust = new CustomerDetailsLoader(this);

            int currentPriority = cust.getOrderPriority();

            // A stored priority is used when the app has a selection and the stored value exists;
            // otherwise the customer's default is used. Both values are one-based, so a stored 2
            // gives index 1, Medium.
            if (preSalesApp.selectedIndex != -1 && currentPriority != -1)
                priorityIndex = currentPriority - 1;
            else
                priorityIndex = cust.getDefaultPriority() - 1;

            OrderCalculator.setOrderPriority(priorityIndex + 1);

            prevTransactionKey = getIntent().getIntExtra(
                    "PrevTransactionKey", -1);

            salesModeOptions = new ArrayList<String>();

            salesModeOptions.add(getString(R.string.LblText_Cash));

            salesModeOptions.add(getString(R.string.LblText_Credit));

            // Cash customers keep only the Cash option; credit customers see both. When credit
            // check mode 1 and the sales mode are both on, the index stays -1 so that the sales
            // mode dialog makes the user choose.
            if (CustomerInfo.getPaymentType() == 0) {

                if (CustomerTaxInfo.getCreditCheckMode() != 1 ||
                        AppSettings.getSalesModeEnabled() != 1) {
                    salesModeIndex = 0;
                }
                // Index 1 is Credit, added just above.
                salesModeOptions.remove(1);
            } else {

                if (CustomerTaxInfo.getCreditCheckMode() != 1 ||
                        AppSettings.getSalesModeEnabled() != 1) {
                    salesModeIndex = 1;
                }
            }

        } catch (Exception e) {
            ErrorLogger.e("initialize", e, getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds the whole menu on every call. Each id is also its group, and the sort order runs
     * from 0 to 8. Items are added first and then removed according to settings, so the removal
     * order below decides what stays.
     */
    @Override
    public void onPrepareActionMenu(Menu menu) {
        try {
            menu.clear();

            // The listed markets label item 1 as a comment; all others label it as an order note.
            menu.add(1, 1, 0,
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) &&
                            !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) &&
                            !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) &&
                            !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) &&
                            !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) &&
                            !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) ?
                            getString(R.string.TitleText_Comment) : getString(R.string.TitleText_Order_Note));

            menu.findItem(1).setIcon(R.drawable.action_message);

            menu.add(2, 2, 1, R.string.TitleText_OdrPriority);

            menu.findItem(2).setIcon(R.drawable.action_delivery_priority);

            menu.add(3, 3, 2, R.string.TitleText_OdrPromoSummary);

            menu.findItem(3).setIcon(R.drawable.action_promotion_summary);

            menu.add(4, 4, 3, R.string.MenuText_Other);

            menu.findItem(4).setIcon(R.drawable.action_other_items);

            menu.add(5, 5, 4, R.string.LblText_Credit);

            menu.findItem(5).setIcon(R.drawable.action_trans_type);

            poReferenceLabel = AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_H) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_I) ?
                    getString(R.string.TitleText_PO_Number) :
                    getString(R.string.TitleText_PO_Reference);

            menu.add(6, 6, 5, poReferenceLabel);

            menu.findItem(6).setIcon(R.drawable.action_po_reference);

            menu.add(7, 7, 6, R.string.TitleText_SalesMode);

            menu.findItem(7).setIcon(R.drawable.action_po_reference);

            String posummaryText, polistText;

            if (isPreOrder) {
                posummaryText = getString(R.string.LblText_PreOrderDocument);
                polistText = getString(R.string.LblText_PreOrderPriceList);
            } else {
                posummaryText = getString(R.string.LblText_DraftOrderDocument);
                polistText = getString(R.string.LblText_DraftOrderPriceList);
            }

            menu.add(8, 8, 7, posummaryText);

            menu.findItem(8).setIcon(R.drawable.action_share);

            menu.add(9, 9, 8, polistText);

            menu.findItem(9).setIcon(R.drawable.action_share);

            // Document items: a pre-order with either pre-order flag set, and a document mode
            // other than 0, keeps the items whose flag is 1. Otherwise && binds tighter than ||,
            // so both items go when neither draft flag is 1 or when the document mode is 0. In the
            // remaining case each item follows its own draft flag.
            if (isPreOrder && (RouteInfo.getPreOrderDocumentFlag() == 1 || RouteInfo.getPreOrderPriceListFlag() == 1)
                    && AppSettings.getDocumentMode() != 0) {

                if (RouteInfo.getPreOrderDocumentFlag() == 0)
                    menu.removeItem(8);
                if (RouteInfo.getPreOrderPriceListFlag() == 0)
                    menu.removeItem(9);
            } else if (RouteInfo.getDraftDocumentFlag() != 1 && RouteInfo.getDraftPriceListFlag() != 1
                    || AppSettings.getDocumentMode() == 0) {
                menu.removeItem(8);
                menu.removeItem(9);
            } else {
                if (RouteInfo.getDraftDocumentFlag() == 0)
                    menu.removeItem(8);
                if (RouteInfo.getDraftPriceListFlag() == 0)
                    menu.removeItem(9);
            }

            if (AppSettings.getOtherItemsEnabled() == 0) {

                menu.removeItem(4);

            }
            // The transaction type item stays only for markets O or K, and only when both the
            // credit check mode and the sales mode are non-zero.
            if ((!AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_O) &&
                    !AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_K)) ||
                    CustomerTaxInfo.getCreditCheckMode() == 0 || AppSettings.getSalesModeEnabled() == 0) {
                menu.removeItem(5);
            }

            // A pre-order keeps only the promotion summary and whichever document items survived
            // above.
            if (isPreOrder) {
                menu.removeItem(1);
                menu.removeItem(2);

                menu.removeItem(4);
                menu.removeItem(5);

                menu.removeItem(6);

                menu.removeItem(7);
            }

            // These two removals also apply to pre-orders, where removing an absent item does
            // nothing.
            if (AppSettings.getPoReferenceMode() == 0)
                menu.removeItem(6);

            if (AppSettings.getSalesModeEnabled() == 0)
                menu.removeItem(7);

        } catch (Exception e) {
            ErrorLogger.e("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }

    /**
     * Returns true only when no minimum applies or every minimum is met. Otherwise it shows a
     * prompt and returns false, so the caller stops. The prompt's Yes continues to the volume
     * check, or directly to the scratch card and completion, without the final confirmation. The
     * quantity check runs first, so at most one prompt appears.
     */
    public boolean isMinQuantityAndValueSatisfied() {

        AlertDialog.Builder alertDialogBuilder;
        try {
            // orderedQty only reflects the full list, so a search result does not lower it.
            // Example: a minimum of 50 with 38 ordered asks about the 12 missing.
            if (CustomerTaxInfo.getMinOrderQuantity() > 0 && this.orderedQty < CustomerTaxInfo.getMinOrderQuantity()) {

                alertDialogBuilder = new AlertDialog.Builder(OrderSummaryV2.this);

                alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));

                alertDialogBuilder
                        .setMessage(
                                getString(R.string.Msg_MinorderQunatity1)
                                        + " "
                                        + AppUtils.round(CustomerTaxInfo.getMinOrderQuantity() - orderedQty, CurrencySettings.getDecimalPlaces())
                                        + " "
                                        + getString(R.string.Msg_MinorderQunatity2))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {

                                        if (AppSettings.getVolumeCheck() == 1) {
                                            setVolumeCalculation(CustomerInfo.getCustomerId());
                                        } else if (startScratchCard())
                                            processDoneClick();

                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.Msg_No),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                alertDialogBuilder.create().show();

                return false;

            } else if (CustomerTaxInfo.getMinOrderValue() > 0
                    && Double.parseDouble(orderValueText.replace(",", "")) < CustomerTaxInfo
                    .getMinOrderValue()) {

                alertDialogBuilder = new AlertDialog.Builder(OrderSummaryV2.this);

                alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));

                alertDialogBuilder
                        .setMessage(
                                getString(R.string.Msg_MinorderValue1)
                                        + " "
                                        + AppUtils.round(CustomerTaxInfo.getMinOrderValue()
                                        - Double.parseDouble(orderValueText
                                        .replace(",", "")), CurrencySettings.getDecimalPlaces())
                                        + " "
                                        + getString(R.string.Msg_MinorderValue2))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        if (AppSettings.getVolumeCheck() == 1) {
                                            setVolumeCalculation(CustomerInfo.getCustomerId());
                                        } else if (startScratchCard())
                                            processDoneClick();

                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.Msg_No),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });

                alertDialogBuilder.create().show();

                return false;
            } else {

                return true;
            }
        } catch (Exception e) {
            ErrorLogger.e("isMinQuantityAndValueSatisfied", e,
                    getClass().getSimpleName());
        }
        // Reached only after an exception, so a failed check blocks completion.
        return false;
    }

    /**
     * Linear search of visibleLines by item code. The zero-stock additions call it once per order
     * line, so the cost grows with the product of both list sizes.
     */
    public final boolean hasLineWithCode(String itemCode) {
        for (int i = 0; i < visibleLines.size(); i++) {
            if (visibleLines.get(i).getItemCode().equals(itemCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the order totals and fills the header views.
     */
    public final void loadHeaderData() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        taxAmount = 0;
                        // Cleared and refilled in place rather than replaced, so every holder of
                        // this list, including PremiumOrder.orderItems and the list load, sees the
                        // new contents.
                        visibleLines.clear();
                        totalQuantity = 0.0;
                        lineCount = 0;
                        taxableAmount = 0;
                        discountAmount = 0;
                        amountWithVat = 0;
                        double grossAmount = 0;
                        double inclusiveTaxPercent = 0;
                        for (OrderData.OrderItem orderLine : orderTakingLines) {

                            // Every line with quantity enters visibleLines and the total quantity,
                            // but only regular lines (type 0) add to the line count and the
                            // amounts.
                            if (orderLine.getQuantity() > 0) {
                                totalQuantity += orderLine.getQuantity();

                                if (orderLine.getLineType() == 0) {
                                    lineCount += 1;
                                    // Remembers the tax percent of the last qualifying line. The
                                    // tax-inclusive calculation below uses it as the single rate
                                    // for the whole order.
                                    if (AppSettings.getTaxCalculationMode() == 4 && orderLine.getTaxPercent() > 0 &&
                                            AppSettings.getCountryCode().equals(AppConstants.MARKET_U)) {
                                        inclusiveTaxPercent = orderLine.getTaxPercent();
                                    }
                                    grossAmount += orderLine.getGrossAmount();
                                    // taxAmount sums net amounts, not taxes; orderTotal is derived
                                    // from it below.
                                    taxAmount += orderLine.getNetAmount();
                                    taxableAmount += orderLine.getTaxPerUnit() * orderLine.getQuantity();
                                    // With discount quantity mode 1, the discount uses the base
                                    // quantity, for example 0.5 per unit × 10 base units = 5.
                                    discountAmount += orderLine.getDiscountPerUnit() * (AppSettings.getDiscountQuantityMode() == 1 ? orderLine.getBaseQuantity() : orderLine.getQuantity());
                                    amountWithVat += orderLine.getAmountWithVat();
                                }
                                visibleLines.add(orderLine);
                                // Added on every load without being cleared here.
                                scratchCardAmount += orderLine.getScratchCardValue();
                            }
                        }
                        // VAT-inclusive setups recompute the amount from gross and the global
                        // rate, for example 200 + 7% = 214.
                        if (AppSettings.getVatInclusive() == 1) {
                            amountWithVat = grossAmount + (TaxSettings.vatRate * grossAmount / 100);
                        }
                        // Amount format 1 groups digits, format 2 uses the compact form, and any
                        // other value rounds to the configured decimal places.
                        if (AppSettings.getAmountFormat() == 1) {
                            orderValueText = AppUtils.formatAmountGrouped(OrderCalculator.getBalanceDueAmount());
                        } else if (AppSettings.getAmountFormat() == 2) {
                            orderValueText = PermissionUtils.formatCompactAmount(OrderCalculator.getBalanceDueAmount());
                        } else {

                            orderValueText = AppUtils.formatAmount(AppUtils.round(OrderCalculator.getBalanceDueAmount(), CurrencySettings.getDecimalPlaces()));
                        }

                        totalValueView.setText(orderValueText);

                        linesCountView.setText(Integer.toString(lineCount));

                        totalQtyView.setText(AppUtils.formatNumber(totalQuantity, CurrencySettings.getDecimalPlaces()));

                        if (AppSettings.getRoundingMode() > 0) {
                            orderTotal = AppUtils.roundOff(taxAmount);
                        } else {
                            orderTotal = taxAmount;
                        }
                        // The promotion total is added after orderTotal is fixed, so it only
                        // changes the displayed discount.
                        discountAmount = discountAmount + OrderCalculator.getPromotionTotal();

                        String lpMtdSales = AppUtils.formatAmount(preSalesApp.totalSales);
                        String dtMtdSales = AppUtils.formatAmount(preSalesApp.totalAchieved);
                        String oniMtdSales = AppUtils.formatAmount(preSalesApp.totalTarget);

                        String salesTaxLabel;
                        if (AppSettings.getVatMode() == 1) {
                            salesTaxLabel = getString(R.string.LblText_VAT_Amt);

                        } else {
                            salesTaxLabel = getString(R.string.LblText_TotalTax);
                            if (AppSettings.getSalesTaxLabelMode() == 1)
                                salesTaxLabel = getString(R.string.LblText_TotalSalesTax);
                        }
                        String salesTax;

                        // Tax-inclusive mode backs the tax out of the balance due B: B − B × 100 /
                        // (p + 100). With B = 107 and p = 7 this is 107 − 100 = 7. When no line
                        // has a positive tax percent, p is 0 and the tax shown is 0.
                        if (AppSettings.getTaxCalculationMode() == 4 && AppSettings.getCountryCode().equals(AppConstants.MARKET_U)) {
                            // tax included in the amount
                            taxableAmount = AppUtils.round(OrderCalculator.getBalanceDueAmount(), 2) -
                                    (AppUtils.round(OrderCalculator.getBalanceDueAmount(), 2)) * (100 /
                                            (inclusiveTaxPercent + 100));
                            salesTax = AppUtils.formatAmount(AppUtils.round(taxableAmount, CurrencySettings.getDecimalPlaces()));
                        } else {
                            // A header discount rate lowers the tax by OrderCalculator's offset,
                            // rounded to 2 places.
                            if (AppSettings.getHeaderDiscountRate() > 0) {

                                taxableAmount = AppUtils.round(taxableAmount - OrderCalculator.getHeaderDiscountTaxOffset(), 2);

                                salesTax = AppUtils.formatAmount(AppUtils.round(taxableAmount, CurrencySettings.getDecimalPlaces()));

                            } else if (taxableAmount > 0 && OrderCalculator.getTotalTaxes() > 0) {
                                taxableAmount = taxableAmount + OrderCalculator.getTotalTaxes();
                                salesTax = AppUtils.formatAmount(AppUtils.round(taxableAmount, CurrencySettings.getDecimalPlaces()));
                                salesTax += "(" + AppUtils.formatAmount(AppUtils.round(OrderCalculator.getTotalTaxes(), CurrencySettings.getDecimalPlaces())) + ")";
                            } else if (OrderCalculator.getTotalTaxes() > 0) {

                                salesTax = AppUtils.formatAmount(AppUtils.round(OrderCalculator.getTotalTaxes(), CurrencySettings.getDecimalPlaces()));
                                if (AppSettings.getVatMode() == 1) {
                                    salesTaxLabel = getString(R.string.LblText_VAT_Amt) + "(" + AppUtils.formatPercentValue(TaxSettings.vatRate, 0) + "%)";
                                } else {
                                    if (AppSettings.getSalesTaxLabelMode() == 1) {
                                        salesTaxLabel = getString(R.string.LblText_TotalSalesTax) + "(" + AppUtils.formatPercentValue(TaxSettings.vatRate, 0) + "%)";

                                    } else
                                        salesTaxLabel = getString(R.string.LblText_TotalTax) + "(" + AppUtils.formatPercentValue(TaxSettings.vatRate, 0) + "%)";
                                }
                            } else if (taxableAmount > 0) {

                                salesTax = AppUtils.formatAmount(AppUtils.round(taxableAmount, CurrencySettings.getDecimalPlaces()));
                                salesTax += "(0)";

                            } else
                                salesTax = "0";
                        }

                        // The listed markets use the header with the three application totals. The
                        // others use the header with discount and net amount. Each branch writes
                        // only views that exist in its own header layout.
                        if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_O) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_V) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Q) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_K) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_M)) {

                            TextView txtLPTitle = (TextView) findViewById(R.id.txtLPTitle);

                            TextView txtDTTitle = (TextView) findViewById(R.id.txtDTTitle);

                            TextView txtONITitle = (TextView) findViewById(R.id.txtONITitle);
                            txtLPTitle.setText(Html.fromHtml(getString(R.string.LblText_LP)
                                    + "<b>" + lpMtdSales + "</b>"));

                            txtDTTitle.setText(Html.fromHtml(getString(R.string.LblText_DT)
                                    + "<b>" + dtMtdSales + "</b>"));

                            txtONITitle.setText(Html.fromHtml(getString(R.string.LblText_ONI)
                                    + "<b>" + oniMtdSales + "</b>"));

                            customerBalanceView.setText(Html.fromHtml(getString(R.string.LblText_CustBal)
                                    + "<b>" + AppUtils.formatAmount(CreditControl.getCustomerBalanceDue()) + "</b>"));

                            customerCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode)
                                    + "<b>" + CustomerInfo.getCode() + "</b>"));

                            taxTitleView.setText(Html.fromHtml(salesTaxLabel
                                    + ": " + "<b>" + salesTax + "</b>"));
                        } else {
                            customerBalanceView.setText(Html.fromHtml(getString(R.string.LblText_CustBal)
                                    + "<b>" + AppUtils.formatAmount(CreditControl.getCustomerBalanceDue()) + "</b>"));

                            customerCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode)
                                    + "<b>" + CustomerInfo.getCode() + "</b>"));

                            schemeValueView.setText(Html.fromHtml(getString(R.string.LblText_Discount)
                                    + "<b>" + AppUtils.formatAmount(AppUtils.round(discountAmount, CurrencySettings.getDecimalPlaces())) + "</b>"));

                            netAmountView.setText(Html.fromHtml(getString(R.string.LblText_NetAmount)
                                    + "<b>" + AppUtils.formatAmount(AppUtils.round(orderTotal, CurrencySettings.getDecimalPlaces())) + "</b>"));

                            taxTitleView.setText(Html.fromHtml(salesTaxLabel
                                    + ": " + "<b>" + salesTax + "</b>"));
                        }

                        // The third value shows the volume discount when that is enabled, then the
                        // amount with VAT in VAT mode, and otherwise the gross amount.
                        if (AppConfig.volumeDiscountEnabled == 1)
                            volumeDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc)
                                    + "<b>" + AppUtils.formatAmount(AppUtils.round(OrderCalculator.getPromotionTotal(),
                                    CurrencySettings.getDecimalPlaces())) + "</b>"));
                        else if (AppSettings.getVatMode() == 1)
                            volumeDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat)
                                    + "<b>" + AppUtils.formatAmount(AppUtils.round(amountWithVat, CurrencySettings.getDecimalPlaces())) + "</b>"));
                        else {
                            volumeDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt)
                                    + "<b>" + AppUtils.formatAmount(AppUtils.round(grossAmount, CurrencySettings.getDecimalPlaces())) + "</b>"));
                        }
                    } catch (Exception e) {
                        ErrorLogger.e("loadHeaderData->runOnUiThread", e, OrderSummary.class.getSimpleName());
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.e("loadHeaderData", e, getClass().getSimpleName());
        }
    }

    /**
     * Single-choice list of High, Medium and Low, preselected at the current priority. A tap
     * stores the index, writes index + 1 to OrderCalculator and closes the dialog, so no confirm
     * button is needed.
     */
    public final void showPriorityDialog() {
        ErrorLogger.i("Order Priority", getClass().getSimpleName(), 4, "NAV");
        final CharSequence[] orderpriorityListArray = {
                getString(R.string.LblText_High),
                getString(R.string.LblText_Medium),
                getString(R.string.LblText_Low)};

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle(getResources().getString(
                R.string.TitleText_OdrPriority));
        alertDialogBuilder.setSingleChoiceItems(orderpriorityListArray,
                priorityIndex,
                new DebouncedDialogClickListener() {

                    @Override
                    public void handleDialogClick(DialogInterface dialog, int index) {
                        ErrorLogger.i(" Order Priority list - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        priorityIndex = index;
                        OrderCalculator
                                .setOrderPriority(index + 1);

                        dialog.cancel();
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * Fills the norm progress header in one of two modes. When target perfect store is not 1, the
     * first two compliance categories are counted and each incomplete one is made a red link back
     * to ordering. Otherwise the custom norm grid is built, and an alert warns when only a few
     * norm items remain.
     */
    public final void loadHighlightedHeaderData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int targetPerfectStore = AppSettings.getTargetPerfectStore();
                        if (targetPerfectStore != 1) {
                            // Final because the click listeners below read it after this method
                            // returns.
                            final ArrayList<DbCategoryBase> normResultTabs = normHelper
                                    .getComplianceNorms(AppFlags.enabled);

                            ErrorLogger.i("LoadHighlightedHeaderData:DisabledTargetPerfectStore", getClass().getSimpleName(), 4, "NAV");

                            findViewById(R.id.llCustom).setVisibility(View.GONE);

                            TextView header1Val = (TextView) findViewById(R.id.txtHeader1Val);

                            TextView header2Val = (TextView) findViewById(R.id.txtHeader2Val);

                            // Counts are reset because this runs again on every reload.
                            primaryCategoryCount = 0;
                            secondaryCategoryCount = 0;

                            // Both lists come from TransactionBase for the first two categories.
                            // With fewer categories the headers are hidden, and the lists keep
                            // their earlier contents, which start empty.
                            if (normResultTabs.size() >= 2) {
                                // Updating Primary Values
                                primaryCategoryLines = TransactionBase
                                        .getNormsDataList(
                                                OrderSummaryV2.this,
                                                normResultTabs
                                                        .get(0)
                                                        .getCategoryId(),
                                                true, orderTakingLines,
                                                false);

                                // Updating Secondary Values
                                secondaryCategoryLines = TransactionBase
                                        .getNormsDataList(
                                                OrderSummaryV2.this,
                                                normResultTabs
                                                        .get(1)
                                                        .getCategoryId(),
                                                true, orderTakingLines,
                                                false);
                            } else {
                                header1Val.setVisibility(View.GONE);
                                header2Val.setVisibility(View.GONE);
                                findViewById(R.id.tableRow2).setVisibility(
                                        View.GONE);
                            }
                            // Mode 0 counts the category lines ordered with quantity above zero.
                            if (AppSettings.getNormCountMode() == 0) {
                                for (OrderData.OrderItem item : primaryCategoryLines) {
                                    if (item.getQuantity() > 0)
                                        primaryCategoryCount += 1;
                                }

                                for (OrderData.OrderItem item : secondaryCategoryLines) {
                                    if (item.getQuantity() > 0)
                                        secondaryCategoryCount += 1;
                                }
                            } else {
                                // each category code is counted once
                                String countedPrimaryCategories = "";
                                for (OrderData.OrderItem item : primaryCategoryLines) {
                                    double itemQty = 0;
                                    for (OrderData.OrderItem orderLine : orderTakingLines) {
                                        if (item.getCategoryCode() != null && orderLine.getCategoryCode() != null
                                                && item.getCategoryCode().equals(orderLine.getCategoryCode())) {
                                            itemQty += orderLine.getQuantity();
                                        }
                                    }
                                    // Norm quantity mode 1 compares against the minimum quantity;
                                    // other modes use the suggested quantity.
                                    if (AppSettings.getNormQuantityMode() == 1) {
                                        // Counted codes are kept as ",A,B"; appending "," and
                                        // searching for ",A," matches whole codes only, so code 1
                                        // does not match code 10.
                                        if (item.getCategoryCode() != null && !(countedPrimaryCategories + ",").contains("," + item.getCategoryCode() + ",")) {
                                            if (itemQty >= item.getMinimumQuantity()) {
                                                primaryCategoryCount += 1;
                                                countedPrimaryCategories = countedPrimaryCategories + "," + item.getCategoryCode();
                                            }
                                        }
                                    } else {
                                        if (item.getCategoryCode() != null && !(countedPrimaryCategories + ",").contains("," + item.getCategoryCode() + ",")) {
                                            if (itemQty >= item.getSuggestedQuantity()) {
                                                primaryCategoryCount += 1;
                                                countedPrimaryCategories = countedPrimaryCategories + "," + item.getCategoryCode();
                                            }
                                        }
                                    }
                                }

                                String countedSecondaryCategories = "";
                                for (OrderData.OrderItem item : secondaryCategoryLines) {
                                    double itemQty = 0;
                                    for (OrderData.OrderItem orderLine : orderTakingLines) {
                                        if (item.getCategoryCode() != null && orderLine.getCategoryCode() != null
                                                && item.getCategoryCode().equals(orderLine.getCategoryCode())) {
                                            itemQty += orderLine.getQuantity();
                                        }
                                    }
                                    if (AppSettings.getNormQuantityMode() == 1) {
                                        if (item.getCategoryCode() != null && !(countedSecondaryCategories + ",").contains("," + item.getCategoryCode() + ",")) {
                                            if (itemQty >= item.getMinimumQuantity()) {
                                                secondaryCategoryCount += 1;
                                                countedSecondaryCategories = countedSecondaryCategories + "," + item.getCategoryCode();
                                            }
                                        }
                                    } else {
                                        if (item.getCategoryCode() != null && !(countedSecondaryCategories + ",").contains("," + item.getCategoryCode() + ",")) {
                                            if (itemQty >= item.getSuggestedQuantity()) {
                                                secondaryCategoryCount += 1;
                                                countedSecondaryCategories = countedSecondaryCategories + "," + item.getCategoryCode();
                                            }
                                        }
                                    }
                                }
                            }
                            // Shown as "achieved(required)", for example "3(5)", underlined until
                            // complete.
                            if (normResultTabs.size() >= 2) {
                                // Updating Primary Values
                                String normInitValues1 = primaryCategoryCount + "("
                                        + normResultTabs.get(0).getItemCount() + ")";

                                header1Val.setText(normResultTabs.get(0)
                                        .getCategoryTitle() != null ? Html
                                        .fromHtml(normResultTabs.get(0).getCategoryTitle()
                                                + ": " + "<u><b>"
                                                + normInitValues1 + "</b></u>")
                                        : "");

                                // Updating Secondary Values

                                String normInitValues2 = secondaryCategoryCount + "("
                                        + normResultTabs.get(1).getItemCount() + ")";

                                header2Val.setText(normResultTabs.get(1)
                                        .getCategoryTitle() != null ? Html
                                        .fromHtml(normResultTabs.get(1).getCategoryTitle()
                                                + ": " + "<u><b>"
                                                + normInitValues2 + "</b></u>")
                                        : "");

                                // Only an exact match with the item count counts as complete and
                                // removes the underline. Anything else turns the text red and
                                // makes it a link.
                                if (normResultTabs.get(0)
                                        .getItemCount() == primaryCategoryCount) {
                                    header1Val.setText(normResultTabs.get(0)
                                            .getCategoryTitle() != null ? Html
                                            .fromHtml(normResultTabs.get(0)
                                                    .getCategoryTitle() + ": "
                                                    + "<b>"
                                                    + normInitValues1
                                                    + "</b>")
                                            : "");

                                } else {

                                    header1Val.setTextColor(getResources()
                                            .getColor(R.color.red));

                                    header1Val
                                            .setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // Clears the session and finishes with result 2 and
                                                    // the category id, so the caller can reopen ordering
                                                    // for that category.
                                                    new OrderSession(OrderSummaryV2.this).clear();

                                                    ErrorLogger.i("TextHeaderValue1 Clicked Finish-Category1", getClass().getSimpleName(), 4, "NAV");

                                                    Intent intent = new Intent();

                                                    intent.putExtra("normID", normResultTabs
                                                            .get(0).getCategoryId());

                                                    setResult(2, intent);

                                                    finish();
                                                }
                                            });

                                }
                                if (normResultTabs.get(1)
                                        .getItemCount() == secondaryCategoryCount) {
                                    header2Val.setText(normResultTabs.get(1)
                                            .getCategoryTitle() != null ? Html
                                            .fromHtml(normResultTabs.get(1)
                                                    .getCategoryTitle() + ": "
                                                    + "<b>"
                                                    + normInitValues2
                                                    + "</b>")
                                            : "");
                                    // Leaves run() early; the red link for the second category is
                                    // only set when it is incomplete.
                                    return;
                                }

                                header2Val.setTextColor(getResources()
                                        .getColor(R.color.red));

                                header2Val
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                new OrderSession(OrderSummaryV2.this).clear();

                                                ErrorLogger.i("TextHeaderValue2 Clicked Finish-Category2", getClass().getSimpleName(), 4, "NAV");

                                                Intent intent = new Intent();

                                                intent.putExtra("normID", normResultTabs
                                                        .get(1).getCategoryId());

                                                // Result 3 marks the second category, where the
                                                // first category uses result 2.
                                                setResult(3, intent);

                                                finish();
                                            }
                                        });
                            }
                            // Keeps this mode from also building the custom norm grid below.
                            return;
                        }

                        ErrorLogger.i("LoadHighlightedHeaderData:EnableTargerPerfectStore", getClass().getSimpleName(), 4, "NAV");
                        // buildCustomNormsViews adds to targetValue and targetCount through
                        // addNormView, and the alert below reads those sums.
                        buildCustomNormsViews(normHelper
                                .getNormDatas(CustomerInfo.getCustomerId()));

                        findViewById(R.id.tableRow2).setVisibility(View.GONE);
                        // No alert after returning from the promotion summary or the premium order
                        // screen.
                        if (!resumeAllowed) {
                            return;
                        }
                        // Example: targets summing to 10 with 8 achieved and a threshold of 3
                        // leave 2, so the alert says only 2 items are left. A gap of 0 or less
                        // shows nothing.
                        if (targetValue - targetCount > 0) {
                            if (targetValue - targetCount <= normHelper
                                    .getThresholdCount(CustomerInfo.getCustomerId())) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                        OrderSummaryV2.this);
                                alertDialogBuilder.setMessage(getString(R.string.Msg_Only)
                                        + " "
                                        + AppUtils.formatDecimal(targetValue - targetCount, 0)
                                        + " "
                                        + getString(R.string.Msg_ItemsLeft));
                                alertDialogBuilder
                                        .setPositiveButton(getString(R.string.Msg_Yes),
                                                new DebouncedDialogClickListener() {
                                                    @Override
                                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                                        // Yes leaves the summary through cancelOrderAndExit,
                                                        // clearing the session, unless a scratch card game
                                                        // has started.
                                                        resumeAllowed = true;
                                                        cancelOrderAndExit();
                                                        dialog.dismiss();

                                                    }
                                                });
                                alertDialogBuilder
                                        .setNegativeButton(getString(R.string.Msg_No),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                activeDialog = alertDialogBuilder.show();
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.e("loadHighlightedHeaderData->runOnUiThread", e, OrderSummary.class.getSimpleName());
                    }

                }
            });
        } catch (Exception e) {
            ErrorLogger.e("loadHighlightedHeaderData", e, getClass().getSimpleName());
        }
    }

    /**
     * Completes the order: sets the payment type, checks the credit limit for credit customers,
     * then saves or records achievements and finishes with RESULT_OK. With credit check mode 0,
     * going over the limit shows an alert first and finishes only on its OK. The finish transition
     * runs after every branch, even when only the alert is shown.
     */
    public void processDoneClick() {
        try {
            ErrorLogger.i("btnDone", getClass().getSimpleName(), 4, "NAV");

            // The chosen sales mode wins; with none chosen (-1), the customer's own payment type
            // is used.
            OrderCalculator.setPaymentType(salesModeIndex == -1
                    ? (byte) CustomerInfo.getPaymentType()
                    : (byte) salesModeIndex);

            // Example: a limit of 1000, a balance due of 900 and a current order amount of 50
            // leave 150, so an orderTotal of 200 is over the limit.
            double availableCredit = CreditControl.getCreditLimit()
                    - CreditControl.getCustomerBalanceDue()
                    + CreditControl.getOrderAmount();

            // Tests the customer's payment type, not the chosen sales mode.
            if (orderTotal > availableCredit
                    && CustomerInfo.getPaymentType() == 1) {
                if (CustomerTaxInfo.getCreditCheckMode() == 0) {
                    // With credit check mode 0 an over-limit order is still completed, with the
                    // transmit indicator set to 1.
                    OrderCalculator.setTransmitIndicator((byte) 1);
                }

                if (isPreOrder) {
                    // Pre-orders save summaryLines, the rows of the last list load, so a search
                    // filter still in effect limits what is saved.
                    orderLineStore.saveLines(summaryLines);
                    setResult(RESULT_OK, new Intent());

                    finish();

                } else if (CustomerTaxInfo.getCreditCheckMode() == 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    alertDialogBuilder
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.MenuBtnText_Order)).setMessage(getString(R.string.Msg_CreditLimit_Exceeded))
                            .setNeutralButton(getString(R.string.Msg_Ok),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int which) {
                                            ErrorLogger.i(" Credit limit exceeded - Ok clicked Finish OK", getClass().getSimpleName(), 3, "NAV");

                                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                            TransactionBase.updateAchievements(OrderSummaryV2.this, orderTakingLines, prevTransactionKey);

                                            Intent intent = new Intent();

                                            setResult(RESULT_OK, intent);

                                            finish();
                                        }
                                    });
                    alertDialogBuilder.show();
                } else {
                    ErrorLogger.i(" Order Summary - Finish OK", getClass().getSimpleName(), 3, "NAV");
                    TransactionBase.updateAchievements(this, orderTakingLines, prevTransactionKey);
                    setResult(RESULT_OK, new Intent());

                    finish();
                }
            } else {
                ErrorLogger.i(" Order Summary - Finish OK", getClass().getSimpleName(), 3, "NAV");

                if (isPreOrder) {
                    orderLineStore.saveLines(summaryLines);
                } else
                    TransactionBase.updateAchievements(this, orderTakingLines, prevTransactionKey);

                setResult(RESULT_OK, new Intent());

                finish();
            }
            AppUtils.applyFinishTransition(this);

        } catch (Exception e) {
            ErrorLogger.e("ProcessDoneClick", e, getClass().getSimpleName());
        }
    }

    /**
     * Builds one display row per line and merges free goods of the same item into one row. It then
     * optionally sorts the rows and sets a new adapter. Any exception aborts the whole load and
     * leaves the previous adapter in place. Only a full load, given visibleLines itself, updates
     * orderedQty and volumeUsed.
     */
    public final void loadOrderSummaryData(final ArrayList<OrderData.OrderItem> list) {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        lineAmountTotal = 0;
                        // A search lists part of the order; the order's quantity and volume stay.
                        if (list == visibleLines) {
                            orderedQty = 0;
                            volumeUsed = 0;
                        }

                        summaryLines.clear();

                        OrderLine temp;

                        for (OrderData.OrderItem item : list) {

                            temp = new OrderLine();

                            temp.setCode(item.getItemCode());

                            temp.setDescription(item.getDescription());

                            temp.setKey(item.getKey());

                            temp.setQuantity(item.getQuantity());

                            temp.setSuggestedQuantity(item.getSuggestedQuantity());

                            temp.setQuantityWithPack(item.getQuantityWithPack());

                            temp.setSecondaryCode(item.getSecondaryCode());

                            temp.setDiscountPerUnit(item.getDiscountPerUnit());

                            // Requested stock arrives as text and must hold an integer. Null
                            // counts as 0, while non-numeric text throws and aborts the load.
                            if (item.getRequestedStock() != null)
                                temp.setRequestedStock(Integer.parseInt(item.getRequestedStock()));
                            else
                                temp.setRequestedStock(0);

                            // The SO value is computed only when it is still 0 and is stored back
                            // on the line, so later loads reuse it.
                            if (item.getSoValue() == 0) {
                                item.setSoValue(UomHelper.getSoValue(OrderSummaryV2.this,
                                        item.getItemCode(), item.getSuggestedQuantity()));
                            }

                            temp.setSoValue(AppUtils.formatNumber(item.getSoValue()));

                            // Price shown per default UOM, as derived in getDefaultUomUnitPrice.
                            double unitPrice = getDefaultUomUnitPrice(item);

                            temp.setUnitPriceText(AppUtils.formatNumber(unitPrice, CurrencySettings.getDecimalPlaces()));
                            temp.setUnitPrice(String.valueOf(unitPrice));
                            temp.setHighlight(item.getHighlight());

                            // Stock shown is on hand + allocated + in transit + reserved,
                            // formatted by UomHelper.
                            double stockQuantity = item.getStockOnHand() + item.getStockAllocated() + item.getStockInTransit()
                                    + item.getStockReserved();

                            temp.setStockLabel(UomHelper.formatStockQuantity(OrderSummaryV2.this, item.getItemCode(),
                                    stockQuantity, true));

                            // Markets O and K show the gross amount. The second group shows net
                            // amounts, with VAT handling in VAT mode. All others show the net
                            // amount and the plain discount.
                            if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_O) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_K)) {

                                temp.setAmount(AppUtils.formatAmount(AppUtils.round(item.getGrossAmount(), CurrencySettings.getDecimalPlaces())));

                            } else if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_V) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Q) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_M)) {

                                if (AppSettings.getVatMode() == 1) {
                                    double netAmount;
                                    double finalPercentage;
                                    // VAT-inclusive: the net amount is grossed up by the global
                                    // rate, for example 100 at 7% becomes 107. Otherwise the
                                    // line's own tax percent is used only for the discount.
                                    if (AppSettings.getVatInclusive() == 1) {
                                        finalPercentage = TaxSettings.vatRate;

                                        netAmount = item.getNetAmount() + (item.getNetAmount() *
                                                finalPercentage / 100);
                                    } else {
                                        finalPercentage = item.getTaxPercent();

                                        netAmount = item.getNetAmount();
                                    }

                                    // The base quantity defaults to the quantity when 0. This
                                    // writes to the shared line, and the discount below needs the
                                    // value.
                                    if (item.getBaseQuantity() == 0) {
                                        item.setBaseQuantity(item.getQuantity());
                                    }
                                    double discount = item.getDiscountPerUnit() * ((AppSettings.getDiscountQuantityMode() == 1
                                            ? item.getBaseQuantity() : item.getQuantity()));
                                    // The discount includes tax at the same rate: 10 at 7% becomes
                                    // 10.7.
                                    double discountTax = discount + discount
                                            * finalPercentage / 100;

                                    // A positive discount is rounded and formatted; zero or a
                                    // negative value goes through formatSignedAmount instead.
                                    if (discountTax > 0) {
                                        temp.setAmount(AppUtils.formatAmount(AppUtils.round(netAmount, CurrencySettings.getDecimalPlaces())));

                                        temp.setDiscount(AppUtils.formatAmount(AppUtils.round(discountTax, CurrencySettings.getDecimalPlaces())));
                                    } else {
                                        temp.setAmount(AppUtils.formatAmount(AppUtils.round(netAmount, CurrencySettings.getDecimalPlaces())));
                                        temp.setDiscount(AppUtils.formatSignedAmount(discountTax));
                                    }

                                } else {
                                    double discount = item.getDiscountPerUnit() * ((AppSettings.getDiscountQuantityMode() == 1
                                            ? item.getBaseQuantity() : item.getQuantity()));

                                    if (discount > 0) {
                                        temp.setAmount(AppUtils.formatAmount(AppUtils.round(item.getNetAmount(), CurrencySettings.getDecimalPlaces())));

                                        temp.setDiscount(AppUtils.formatAmount(AppUtils.round(discount, CurrencySettings.getDecimalPlaces())));
                                    } else {
                                        temp.setAmount(AppUtils.formatAmount(AppUtils.round(item.getNetAmount(), CurrencySettings.getDecimalPlaces())));
                                        temp.setDiscount(AppUtils.formatSignedAmount(discount));
                                    }

                                }
                            } else {

                                double discount = item.getDiscountPerUnit() * ((AppSettings.getDiscountQuantityMode() == 1
                                        ? item.getBaseQuantity() : item.getQuantity()));

                                if (discount > 0) {
                                    temp.setAmount(AppUtils.formatAmount(AppUtils.round(item.getNetAmount(), CurrencySettings.getDecimalPlaces())));

                                    temp.setDiscount(AppUtils.formatAmount(AppUtils.round(discount, CurrencySettings.getDecimalPlaces())));
                                } else {
                                    temp.setAmount(AppUtils.formatAmount(AppUtils.round(item.getNetAmount(), CurrencySettings.getDecimalPlaces())));
                                    temp.setDiscount(AppUtils.formatSignedAmount(discount));
                                }
                            }
                            // Line tax is tax per unit × quantity, for example 0.35 × 6 = 2.10,
                            // rounded to the configured decimal places.
                            double lineTotal = item.getTaxPerUnit()
                                    * item.getQuantity();

                            temp.setLineTax(AppUtils.round(lineTotal,
                                    CurrencySettings.getDecimalPlaces()));

                            temp.setQuantity(item.getQuantity());

                            temp.setLineType(item.getLineType());

                            temp.setPremium(item.isPremium());
                            /*
                             * Check and update for free goods merge
                             */
                            boolean bIsSummaryItemAFreeGood = false;

                            // A free-good line (type 1) whose code already has a type-1 row adds
                            // its quantity to that row, and the pack text is rebuilt with this
                            // line's UOM. Lines of 2 and 3 become one row of 5. The merged row
                            // keeps the amount text of the first line.
                            if (item.getLineType() == 1) {

                                for (int i = 0; i < summaryLines.size(); i++) {

                                    OrderLine summaryLine = summaryLines
                                            .get(i);

                                    if (summaryLine.getCode().equals(
                                            item.getItemCode()) && summaryLine.getLineType() == 1) {

                                        double newQuantity = summaryLine.getQuantity()
                                                + item.getQuantity();

                                        summaryLine.setQuantity(newQuantity);

                                        summaryLine.setQuantityWithPack(UomHelper.formatQuantityWithUom(
                                                OrderSummaryV2.this,
                                                summaryLine.getCode(),
                                                item.getUomCode(),
                                                newQuantity,
                                                true));
                                        /*
                                         * We need to update back the item to
                                         * the list...
                                         */
                                        summaryLines.set(i, summaryLine);
                                        bIsSummaryItemAFreeGood = true;
                                        break;
                                    }
                                }
                                // A free-good amount carries the free label in brackets, gross for
                                // the listed markets and net for the others.
                                if ((AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_O) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_V) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Q) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_K) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_M)))
                                    temp.setAmount(AppUtils.formatAmount(AppUtils.round(item.getGrossAmount(), CurrencySettings.getDecimalPlaces())) + "(" +
                                            getString(R.string.LblText_OrdSummaryF) + ")");
                                else
                                    temp.setAmount(AppUtils.formatAmount(AppUtils.round(item.getNetAmount(), CurrencySettings.getDecimalPlaces())) + "(" +
                                            getString(R.string.LblText_OrdSummaryF) + ")");

                                temp.setQuantityWithPack(UomHelper
                                        .formatQuantityWithUom(OrderSummaryV2.this,
                                                temp.getCode(),
                                                item.getUomCode(),
                                                temp.getQuantity(),
                                                true));
                            }
                            // The premium marker "(P)" replaces any amount text set above.
                            if (item.isPremium()) {

                                if ((AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_O) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_V) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Q) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_K) ||
                                        AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_M)))
                                    temp.setAmount(AppUtils.formatAmount(AppUtils.round(item.getGrossAmount(), CurrencySettings.getDecimalPlaces())) + "(P)");
                                else
                                    temp.setAmount(AppUtils.formatAmount(AppUtils.round(item.getNetAmount(), CurrencySettings.getDecimalPlaces())) + "(P)");
                            }

                            temp.setLineValue(item.getLineValue());
                            temp.setPromotionItem(item.isPromotionItem());
                            temp.setCategoryCode(item.getCategoryCode());

                            // Merged free goods add no row and no quantity. Volume below still
                            // counts every line.
                            if (!bIsSummaryItemAFreeGood) {
                                lineAmountTotal += lineTotal;
                                if (list == visibleLines)
                                    orderedQty += temp.getQuantity();

                                summaryLines.add(temp);
                            }

                            if (AppSettings.getVolumeCheck() == 1 && list == visibleLines) {

                                volumeUsed += item.getVolumePerUnit() * item.getQuantity();
                            }
                        }
                        // The comparator sorts by requested stock from high to low, and the
                        // reversal turns that into low to high: 0, 5, 2 sorts to 5, 2, 0 and ends
                        // as 0, 2, 5. Equal values end up in reverse of their input order.
                        if (AppSettings.getSortByRequestedStock() == 1) {
                            Collections.sort(summaryLines,
                                    new OrderLineComparator());
                            Collections.reverse(summaryLines);
                        }

                        // A new adapter is set on every load; it reads summaryLines through
                        // adapterLines.
                        orderListView.setAdapter(new OrderLineAdapter(
                                OrderSummaryV2.this,
                                R.layout.ordersummary_listview_readonly_v2,
                                summaryLines));
                    } catch (Exception e) {
                        ErrorLogger.e("loadOrderSummaryData->runOnUiThread", e,
                                OrderSummary.class.getSimpleName());
                    }
                }
            });

        } catch (Exception e) {

            ErrorLogger.e("loadOrderSummaryData", e, getClass().getSimpleName());
        }
    }

    /**
     * Confirms a sales mode change already made in the sales mode dialog. Yes updates the payment
     * type label to the new index. No only closes, leaving salesModeIndex at its new value.
     */
    public final void showSalesModeAlert() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderSummaryV2.this);

            alertDialogBuilder
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_AlertSalesMode))
                    .setPositiveButton(getString(R.string.Msg_Yes),
                            new DebouncedDialogClickListener() {
                                @Override
                                public void handleDialogClick(DialogInterface dialog, int which) {

                                    if (AppSettings.getSalesModeEnabled() == 1) {

                                        TextView paymentType = (TextView) OrderSummaryV2.this.findViewById(R.id.txtPaymentType);
                                        if (salesModeIndex == 0) {
                                            ErrorLogger.i("Alert:Sales Mode changes from Credit to Cash", getClass().getSimpleName(), 3, "TRACE");

                                            paymentType.setText(Html.fromHtml(" : " + "<b>" + getString(R.string.LblText_Cash)
                                                    + "</b>"));
                                        } else if (salesModeIndex == 1) {
                                            ErrorLogger.i("Alert:Sales Mode changes from Cash to Credit", getClass().getSimpleName(), 3, "TRACE");

                                            paymentType.setText(Html.fromHtml(" : " + "<b>" + getString(R.string.LblText_Credit)
                                                    + "</b>"));
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.Msg_No),
                            new DebouncedDialogClickListener() {
                                @Override
                                public void handleDialogClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

            alertDialogBuilder.show();

        } catch (Exception e) {
            ErrorLogger.e("SalesModeAlert", e, getClass().getSimpleName());
        }
    }

    /**
     * Shows the delivery date and decides whether it can be edited. Today's date goes to
     * CategoryQueries.getDeliveryDate as dd/MM/yy together with the customer, and the returned
     * text is shown unchanged. When the route allows edits, tapping the field opens the date
     * picker through showDialog and onCreateDialog; otherwise the fields are disabled.
     */
    public final void loadTransactionDetails() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Calendar c = Calendar.getInstance();

                        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");

                        String formattedDate = df.format(c.getTime());
                        formattedDate = new CategoryQueries()
                                .getDeliveryDate(OrderSummaryV2.this, formattedDate, CustomerInfo.getCustomerId());

                        deliveryDateEdit.setText(formattedDate);
                        // secondDateEdit is bound only for these markets in initialize, so it is
                        // only written for them.
                        if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_O) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_V) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Q) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_K) ||
                                AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_M))
                            secondDateEdit.setText(formattedDate);
                        if (RouteInfo.getDeliveryDateEditable() == 1) {

                            deliveryDateEdit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(dialogId);
                                }
                            });

                        } else {
                            deliveryDateEdit.setEnabled(false);

                            if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_O) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_V) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Q) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_K) ||
                                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_M))
                                secondDateEdit.setEnabled(false);
                        }
                    } catch (Exception e) {
                        ErrorLogger.e("loadTransactionDetails->runOnUiThread", e, getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.e("loadTransactionDetails", e, getClass().getSimpleName());
        }
    }

    /**
     * Lets the user pick Cash or Credit. The dialog cannot be cancelled, so OK is the only way
     * out. A tap only sets the index when the sales mode is on. Once an index is set, only credit
     * customers can change it, and each change asks for confirmation. With triggerDocumentDialog
     * true, OK carries on with the completion checks.
     */
    public final void showSalesModeDialog(final boolean triggerDocumentDialog) {

        String[] modeOptions = new String[salesModeOptions.size()];
        modeOptions = salesModeOptions.toArray(modeOptions);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.TitleText_SalesMode));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setSingleChoiceItems(modeOptions,
                salesModeIndex, new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        if (AppSettings.getSalesModeEnabled() == 1) {
                            // The first choice is taken as is; a later different choice triggers
                            // showSalesModeAlert.
                            if (salesModeIndex != -1) {
                                if (CustomerInfo.getPaymentType() != 0) {
                                    if (salesModeIndex != which) {
                                        salesModeIndex = which;
                                        showSalesModeAlert();
                                    }
                                }
                            } else
                                salesModeIndex = which;
                        }
                    }
                });
        alertDialogBuilder.setPositiveButton(getString(R.string.Msg_Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Read before dismissing, as the decision below only depends on this
                        // value.
                        int selectedIndex = salesModeIndex;

                        dialog.dismiss();

                        if (selectedIndex != -1) {
                            if (triggerDocumentDialog) {
                                if (isMinQuantityAndValueSatisfied()) {
                                    if (AppSettings.getVolumeCheck() == 1) {
                                        setVolumeCalculation(CustomerInfo.getCustomerId());
                                    } else
                                        showContinueConfirmation();

                                }
                            }

                        } else {
                            // With no choice made during completion, a toast is shown and the
                            // dialog reopens, so completion cannot continue without a sales mode.
                            if (triggerDocumentDialog) {

                                Toast.makeText(OrderSummaryV2.this, "Please select Salesmode", Toast.LENGTH_LONG).show();
                                showSalesModeDialog(true);
                            }
                        }
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * Loads the screen data on a background thread while a progress dialog is shown.
     */
    public final void loadViewInThread() {

        try {
            // addNormView adds to both sums, so they are cleared before each load.
            targetValue = 0;
            targetCount = 0;
            // Indeterminate and not cancelable, so the user waits until the dismissal posted at
            // the end.
            loadingDialog = ProgressDialog.show(this, "", getString(
                    R.string.Msg_Loading), true, false);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loadHeaderData();
                    loadHighlightedHeaderData();
                    loadTransactionDetails();
                    loadOrderSummaryData(visibleLines);

                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null
                                        && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorLogger.e("onCreate - run", e, getClass().getSimpleName());
                    }
                }
            }).start();
        } catch (Exception e) {
            ErrorLogger.e("loadViewInThread", e, getClass().getSimpleName());
        }
    }

    /**
     * Cancels the order and leaves, but only while no scratch card game has started. After a
     * launch, state 1 or 2 keeps the user here with a toast, so a revealed card cannot be dropped
     * by leaving.
     */
    public final void cancelOrderAndExit() {
        try {

            if (scratchCardState == 0) {
                new OrderSession(this).clear();

                ErrorLogger.i("setBackView: Finish - Cancelled", getClass().getSimpleName(), 4, "NAV");

                setResult(RESULT_CANCELED);

                finish();

                AppUtils.applyFinishTransition(this);
            } else
                Toast.makeText(this, getString(R.string.Msg_backAfterScratch), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            ErrorLogger.e("setBackView", e, getClass().getSimpleName());
        }
    }

    /**
     * Adds one norm cell and adds its target and achieved count to the screen's running sums.
     * Achieved is the stored initial value plus achievements counted from the current lines.
     * Assortment (id 0) and group norms sum over their member norm ids. A norm below target turns
     * red and links back to ordering.
     */
    public final void addNormView(ArrayList<NormCatalog.NormItem> list, int position,
                                  TextView tv, LinearLayout pLinearLayout) {
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        tv.setPadding(2, 0, 0, 0);
        tv.setTextColor(Color.BLACK);

        String msgTxt = list.get(position).getLabel();

        int initValues = list.get(position).getInitialValue();

        final int normID = list.get(position).getNormId();
        final String normCode = list.get(position).getNormCode();

        String targetText = AppUtils.formatDecimal(list.get(position).getTarget(), 0);
        // The target passes through the zero-decimal text and is parsed back, so comparisons use
        // the same whole number the user sees. An empty text counts as 0.
        double target = Double.valueOf(targetText.length() > 0 ? targetText
                : "0");

        int normDyValues;

        if (normID == 0 &&
                list.get(position).getNormCode().equalsIgnoreCase("ASSORTMENT")) {
            normDyValues = 0;
            for (Integer normId : normHelper.getAssortmentNormIds()) {
                normDyValues += TransactionBase.countAchievements(this,
                        orderTakingLines, normId);
            }
        } else if (list.get(position).getGroupFlag() == 1) {
            normDyValues = 0;
            for (Integer normId : normHelper.getChildNormIds(list.get(position)
                    .getGroupCode())) {
                normDyValues += TransactionBase.countAchievements(this,
                        orderTakingLines, normId);
            }
        } else {
            normDyValues = TransactionBase.countAchievements(this,
                    orderTakingLines, normID);
        }

        // Example: 2 stored plus 3 counted gives 5 achieved.
        int achievedCount = initValues + normDyValues;

        targetValue = targetValue + target;

        targetCount = targetCount + achievedCount;

        tv.setText(Html.fromHtml(msgTxt + "<b>" + achievedCount
                + "(" + AppUtils.formatDecimal(target, 0) + ")</b>"));

        // Meeting the target shows green. A target not met shows red with an underline and makes
        // the whole cell a link. The last branch only catches values that compare neither way.
        if (achievedCount >= target) {

            tv.setTextColor(Color.GREEN);
        } else if (achievedCount < target) {
            tv.setTextColor(Color.RED);

            tv.setText(Html.fromHtml(msgTxt + "<u><b>" + achievedCount
                    + "(" + AppUtils.formatDecimal(target, 0) + ")</u></b>"));

            // a norm below target sends the user back to its category
            pLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clears the session and returns result 2 with the norm id and code, so the
                    // caller can reopen ordering for that norm.
                    new OrderSession(OrderSummaryV2.this).clear();

                    ErrorLogger.i("Norm Clicked Finish - Category1", getClass().getSimpleName(), 4, "NAV");

                    Intent intent = new Intent();

                    intent.putExtra("normID", normID);

                    intent.putExtra("normCode", normCode);

                    setResult(2, intent);

                    finish();
                }
            });
        } else
            tv.setTextColor(Color.BLACK);

        pLinearLayout.addView(tv);
    }

    /**
     * Makes an empty grid cell: width 0 and weight 1, so two cells share a row with weight sum 2
     * equally. Content is centred vertically, and the minimum height is 68 pixels.
     */
    public final LinearLayout createNormLayout() {

        LinearLayout lin = new LinearLayout(this, null,
                R.style.linSubHeader);
        lin.setGravity(Gravity.CENTER_VERTICAL);
        lin.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        lin.setPadding(0, 1, 0, 1);
        lin.setWeightSum(1f);
        lin.setMinimumHeight(68);

        return lin;
    }

    /**
     * Picks the suggested-order star for a row: 0 for the disabled star, 1 for the star and -1 to
     * hide it. Example with per-line SOQ: quantity 6, suggested 8 and line value 5 gives 0 in SOQ
     * mode 0. In other modes the star shows, because the line value is positive and at most the
     * quantity. Exceptions also give -1.
     */
    public int computeSoqIcon(OrderLine line) {
        int iconIndex = -1;
        try {
            if (AppConfig.categorySoq == 0) {
                // Per line: the star needs a positive quantity plus either suggested > 0 with
                // quantity ≥ suggested, or, outside SOQ mode 0, a positive line value ≤ quantity.
                if (!(line.getQuantity() > 0) || (AppSettings.getSoqMode() == 0
                        ? !(line.getSuggestedQuantity() > 0) || !(line.getQuantity() >= line.getSuggestedQuantity())
                        : (!(line.getSuggestedQuantity() > 0) || !(line.getQuantity() >= line.getSuggestedQuantity()))
                        && (!(line.getLineValue() > 0) || !(line.getLineValue() - line.getQuantity() <= 0)))) {
                    return 0;
                }
            } else {
                // Category-level SOQ only rates promotion rows; all other rows hide the icon.
                if (!line.isPromotionItem()) {
                    return iconIndex;
                }
                // quantity of all lines in the same category
                double categoryQuantity = 0;
                // Sums every displayed row in the row's category, merged free-good rows included.
                for (OrderLine summaryLine : summaryLines) {
                    if (summaryLine.getCategoryCode() != null && line.getCategoryCode() != null
                            && summaryLine.getCategoryCode().equals(line.getCategoryCode())) {
                        categoryQuantity += summaryLine.getQuantity();
                    }
                }
                // The star shows if the row or its category reaches the suggested quantity;
                // outside mode 0, a line value ≤ quantity also counts. Suggested 10, row 4 and
                // category 12 gives the star.
                if (AppSettings.getSoqMode() == 0
                        ? !(line.getQuantity() >= line.getSuggestedQuantity()) && !(categoryQuantity >= line.getSuggestedQuantity())
                        : !(line.getQuantity() >= line.getSuggestedQuantity()) && !(categoryQuantity >= line.getSuggestedQuantity())
                        && !(line.getLineValue() - line.getQuantity() <= 0)) {
                    return 0;
                }
            }
            iconIndex = 1;
        } catch (Exception e) {
            ErrorLogger.e("setSOQIcon", e, getClass().getSimpleName());
        }
        return iconIndex;
    }

    /**
     * Checks the order volume against capacity when the customer's volume type is "C" and warns
     * about over-booking; otherwise it goes straight to the final confirmation. The parameter is
     * only logged. An exception in the check stops the flow with no dialog.
     */
    public final void setVolumeCalculation(int customerId) {

        try {
            ErrorLogger.i("setVolumeCalculation:" + customerId, getClass().getSimpleName(), 3, "NAV");
            if (CustomerTaxInfo.getVolumeType().equalsIgnoreCase("C")) {

                // Remaining = promotion base − volume used + tolerance × capacity% / 100. Example:
                // base 100, used 110, tolerance 5, capacity 80 gives −10 + 4 = −6, so 6 over.
                double remainingVolume = OrderCalculator.getPromotionBase()
                        - volumeUsed;

                String capacityText = CategoryQueries.getCapacity(CustomerInfo.getCustomerId(), this);

                // A null capacity counts as 0%, removing the tolerance.
                double capacityPercent = capacityText != null ? AppUtils.parseDouble(capacityText) : 0;

                remainingVolume += AppSettings.getCapacityTolerance() * capacityPercent / 100;

                if (remainingVolume < 0) {
                    remainingVolume = Math.abs(remainingVolume);

                    // The over-booked amount is stored as a positive value through setGrossAmount.
                    OrderCalculator.setGrossAmount(remainingVolume);

                    ErrorLogger.i("Alert:Capacity - Over booking by " + AppUtils.formatAmount(AppUtils.round(remainingVolume, CurrencySettings.getDecimalPlaces())), getClass().getSimpleName(), 3, "NAV");

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            this);

                    alertDialogBuilder
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(
                                    getString(R.string.MsgTxt_Overbooking)
                                            + " "
                                            + AppUtils.formatAmount(AppUtils.round(remainingVolume, CurrencySettings.getDecimalPlaces()))
                                            + " "
                                            + getString(R.string.MsgTxt_Revise_Order))
                            .setPositiveButton(getString(R.string.Msg_Yes),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int which) {
                                            // Yes leaves the order through cancelOrderAndExit, so
                                            // the order is revised.
                                            cancelOrderAndExit();
                                        }
                                    }).setNegativeButton(getString(R.string.Msg_No),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int which) {
                                            // No asks for variance remarks; that dialog's Done,
                                            // which needs text, leads to the final confirmation.
                                            NoteDialog noteDialog = new NoteDialog(OrderSummaryV2.this,
                                                    "VarianceRemaks");

                                            noteDialog.show();

                                        }
                                    });

                    alertDialogBuilder.show();
                    return;
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("setVolumeCalculation", e, OrderSummary.class.getSimpleName());
            return;
        }
        try {
            showContinueConfirmation();
        } catch (Exception e) {
            ErrorLogger.e("setVolumeCalculation", e, OrderSummary.class.getSimpleName());
        }
    }

    /**
     * Prints or shares a built document. Mode 1 prints only in markets whose code contains W, on
     * the label printer with pFileName. Mode 2 picks a recipient and shares fixed attachment names
     * for report type 8 or the price list, in PDF (and CSV) from KitKat on, text before. Any other
     * mode does nothing.
     */
    public void shareDocument(final String pFileName, final int operationMode, final int reportType) {
        String filepath = "";

        try {
            // operation mode 1 prints, 2 shares
            if (operationMode == 1) {
                if (AppSettings.getCountryCode().contains(AppConstants.MARKET_W)) {
                    ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(this);

                    labelPrinter.printLabel(pFileName, "", "");
                }

            } else if (operationMode == 2) {

                AppUtils.shareInProgress = false;
                // The share setting "0" or blank means the default address and "1" means the
                // customer's email; any other valid address is used as is. A null or invalid value
                // leaves the recipient empty.
                if (AppSettings.getShareEmailSetting() != null) {
                    if (AppSettings.getShareEmailSetting().equalsIgnoreCase("0") ||
                            AppSettings.getShareEmailSetting().trim().equalsIgnoreCase("")) {
                        filepath = AppUtils.getDefaultShareAddress();
                    } else if (AppSettings.getShareEmailSetting().equalsIgnoreCase("1")) {
                        filepath = CustomerInfo.getEmail();
                    } else if (AppSettings.getShareEmailSetting().length() > 0
                            && PermissionUtils.isValidEmail(AppSettings.getShareEmailSetting())) {
                        filepath = AppSettings.getShareEmailSetting();
                    }
                }
                // Report 8 shares the pre-order document, using a route-specific PDF name in
                // market P; every other report type shares the price list files.
                if (reportType == 8) {

                    String title = getString(R.string.LblText_PreOrderDocument);
                    String[] attachmentsToShare;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (AppSettings.getCountryCode().equals(AppConstants.MARKET_P))
                            attachmentsToShare = new String[]{"PreOrderDocument" + RouteInfo.getRouteCode() + ".pdf"};
                        else {
                            attachmentsToShare = new String[]{
                                    "PreOrderDocument.pdf"};
                        }
                    } else {
                        attachmentsToShare = new String[]{"PreOrderDocument.txt"};
                    }
                    AppUtils.shareDocuments(filepath, 6, title,
                            attachmentsToShare);

                } else {
                    String title = getString(R.string.LblText_PreOrderPriceList);

                    String[] attachmentsToShare;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        attachmentsToShare = new String[]{
                                "PriceListDocument.pdf", "PriceListDocument.csv"};
                    } else {
                        attachmentsToShare = new String[]{"PriceListDocument.txt"};
                    }
                    AppUtils.shareDocuments(filepath, 9, title,
                            attachmentsToShare);
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("shareDocument", e, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Lets the user choose the product code printed on the pre-order document.
     */
    public final void showCodeSelection() {

        final CharSequence[] codeTypeItems = new CharSequence[]{
                getString(R.string.LblText_SAPCode),
                getString(R.string.LblText_BarCode)};

        selectedCodeType = "";

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.LblText_SelectCode))
                    .setSingleChoiceItems(codeTypeItems, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedCodeType = codeTypeItems[which].toString();
                        }
                    })

                    .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (selectedCodeType.equals(getString(R.string.LblText_BarCode))) {
                                barCodeSelected = true;
                            }
                            showDocumentDialog(8);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            ErrorLogger.e("showCodeSelection", e, getClass().getSimpleName());
        }

    }

    /**
     * Last confirmation before completing. Yes starts the scratch card game if one is due;
     * otherwise processDoneClick finishes the order at once. After a game, onActivityResult only
     * reloads, and the user has to confirm again.
     */
    public final void showContinueConfirmation() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderSummaryV2.this);

        alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));

        alertDialogBuilder
                .setMessage(getString(R.string.Msg_DoUWantToContinue))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        if (startScratchCard())
                            processDoneClick();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Builds and prints or shares the document for menu item 8 (order document) or 9 (price list).
     * The positive button follows the route flags, the pre-order state and the market. The
     * negative button only acts when both print and email are allowed. Builders that cannot share
     * by email lower mode 3 to 1.
     */
    public final void showDocumentDialog(final int btnnumber) {
        try {
            // stock is distributed once when auto stock update is off
            if (AppSettings.getAutoStockUpdate() == 0 && !stockUpdated) {
                for (OrderCalculator.OrderLine promotionLine : OrderCalculator.orderLines) {
                    if (promotionLine.getPromotionTypeCode() != 6 &&
                            promotionLine.getPromotionTypeCode() != 5) {
                        continue;
                    }
                    OrderCalculator.distributeDiscount(orderTakingLines, promotionLine, 2);
                }
                stockUpdated = true;
            }
            String printText;
            String positiveButton;
            String negativeButton;
            // Document mode 1 asks to print and 2 asks to email, both with Yes and No. Any other
            // value offers Print as positive and Email as negative.
            if (AppSettings.getDocumentMode() == 1) {
                // print only
                printText = getString(R.string.Msg_DoyouwantPrint);
                positiveButton = getString(R.string.Msg_Yes);
                negativeButton = getString(R.string.Msg_No);
                documentMode = 1;

            } else if (AppSettings.getDocumentMode() == 2) {
                // email only
                printText = getString(R.string.Msg_DoyouwantEmail);
                positiveButton = getString(R.string.Msg_Yes);
                negativeButton = getString(R.string.Msg_No);
                documentMode = 2;

            } else {
                // both print and email
                printText = getString(R.string.Msg_DoyouwantPrintEmail);
                positiveButton = getString(R.string.TitleText_Print);
                negativeButton = getString(R.string.LblText_email);
                documentMode = 3;
            }
            // A copy, so the zero-stock lines added for the document do not enter visibleLines.
            // The line objects themselves are still shared with the order.
            final ArrayList<OrderData.OrderItem> todayOderLines = new ArrayList<OrderData.OrderItem>(visibleLines);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));
            alertDialogBuilder.setMessage(printText).setCancelable(true)
                    .setPositiveButton(positiveButton, new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {

                            if (isPreOrder) {
                                if (btnnumber == 8) {

                                    // Pre-order documents need the route's document flag; only
                                    // markets N, P and H can build them.
                                    if (RouteInfo.getPreOrderDocumentFlag() != 1) {
                                        return;
                                    }
                                    if (AppSettings.getCountryCode().equals(AppConstants.MARKET_N) ||
                                            AppSettings.getCountryCode().equals(AppConstants.MARKET_P) ||
                                            AppSettings.getCountryCode().equals(AppConstants.MARKET_H)) {

                                        if (AppSettings.getIncludeZeroStockItems() == 1) {
                                            addZeroStockItemsToList();
                                        }
                                        // From KitKat on, market N builds text, P builds CSV using
                                        // the bar code choice and H builds the document; older
                                        // versions fall back to the pre-order printer.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            if (AppSettings.getCountryCode().equals(AppConstants.MARKET_N)) {
                                                ShareTextBuilder shareTextBuilder = new ShareTextBuilder();
                                                documentName = shareTextBuilder.build(OrderSummaryV2.this, todayOderLines);

                                                if (documentMode == 3)
                                                    documentMode = 1;
                                            } else if (AppSettings.getCountryCode().equals(AppConstants.MARKET_P)) {
                                                ShareCsvBuilder shareCsvBuilder = new ShareCsvBuilder();
                                                documentName = shareCsvBuilder.build(OrderSummaryV2.this, todayOderLines, barCodeSelected);

                                                if (documentMode == 3)
                                                    documentMode = 1;

                                                barCodeSelected = false;

                                            } else if (AppSettings.getCountryCode().equals(AppConstants.MARKET_H)) {

                                                PreOrderDocumentWriter preOrderDocument = new PreOrderDocumentWriter();
                                                documentName = preOrderDocument.createDocument(OrderSummaryV2.this, todayOderLines, null);
                                            }
                                        } else {
                                            PreOrderPrinter preorderPrintBuilder = new PreOrderPrinter();

                                            documentName = preorderPrintBuilder.printPreOrder(OrderSummaryV2.this, todayOderLines);

                                            if (documentMode == 3)
                                                documentMode = 1;
                                        }

                                        shareDocument(documentName, documentMode, btnnumber);
                                        return;
                                    }
                                    Toast.makeText(OrderSummaryV2.this, getString(R.string.Msg_EmailNotAvailable),
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    // Price lists need button 9 and the route's price list flag,
                                    // and only market N builds them.
                                    if (btnnumber != 9 || RouteInfo.getPreOrderPriceListFlag() != 1) {
                                        return;
                                    }

                                    if (AppSettings.getCountryCode().equals(AppConstants.MARKET_N)) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            // The PDF builder's name is the one shared;
                                            // PriceListPrinter builds its output as well.
                                            PriceListPdfPrinter priceListPdfPrinter = new PriceListPdfPrinter();

                                            documentName = priceListPdfPrinter.generatePdf(
                                                    OrderSummaryV2.this, visibleLines, setQty, setUom);
                                            PriceListPrinter priceListBuilder = new PriceListPrinter();

                                            priceListBuilder.build(OrderSummaryV2.this, visibleLines,
                                                    setQty, setUom);

                                        } else {
                                            PriceListReport priceListBuilder = new PriceListReport();

                                            documentName = priceListBuilder.printPriceList(OrderSummaryV2.this, visibleLines,
                                                    setQty, setUom);
                                        }

                                        if (documentMode == 3)
                                            documentMode = 1;

                                        shareDocument(documentName, documentMode, btnnumber);
                                        return;
                                    }
                                    Toast.makeText(OrderSummaryV2.this, getString(R.string.Msg_EmailNotAvailable),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Normal orders only build the document for button 8 with the
                                // draft document flag, and only in markets whose code contains W.
                                // Button 9 builds nothing here.
                                if (btnnumber != 8) {
                                    if (btnnumber == 9) {
                                        RouteInfo.getDraftPriceListFlag();
                                    }
                                    return;
                                }

                                if (RouteInfo.getDraftDocumentFlag() != 1) {
                                    return;
                                }

                                if (AppSettings.getCountryCode().contains(AppConstants.MARKET_W)) {
                                    PrintDocumentBuilder printDocumentBuilder = new PrintDocumentBuilder();

                                    documentName = printDocumentBuilder.build(
                                            OrderSummaryV2.this, visibleLines, AppFlags.enabled);

                                    if (documentMode == 3)
                                        documentMode = 1;

                                    shareDocument(documentName, documentMode, btnnumber);
                                    return;
                                }
                                Toast.makeText(OrderSummaryV2.this, getString(R.string.Msg_PrintNotAvailable),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Adds catalogue lines not ordered today with quantity 0 and label "0/0".
                        // A line needs stock status other than -1, plus a previous order or stock
                        // status 0 or 3. This writes quantity 0 into the shared lines.
                        private void addZeroStockItemsToList() {
                            for (int i = 0; i < orderTakingLines.size(); i++) {

                                OrderData.OrderItem qItem = orderTakingLines.get(i);

                                if (qItem.getStockStatus() != -1) {

                                    if (!hasLineWithCode(qItem.getItemCode())) {
                                        /*
                                         * This item is not included in the main
                                         * order, so add it with zero quantity...
                                         */

                                        if ((qItem.getLastOrderQuantity() > 0) || (qItem.getStockStatus() == 0) ||
                                                (qItem.getStockStatus() == 3)) {

                                            qItem.setQuantity(0);

                                            qItem.setQuantityLabel("0/0");

                                            todayOderLines.add(qItem);
                                        }
                                    }
                                }
                            }
                        }
                    })
                    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the Email button of mode 3 acts; in modes 1 and 2 this button
                            // is No and only closes the dialog.
                            if ((documentMode == 3) &&
                                    (btnnumber == 8)) {

                                // Unlike the positive path, every unordered line with stock status
                                // other than -1 is added, with no check on previous orders or
                                // status.
                                if (AppSettings.getIncludeZeroStockItems() == 1) {

                                    for (int i = 0; i < orderTakingLines.size(); i++) {

                                        OrderData.OrderItem qItem = orderTakingLines.get(i);

                                        if (qItem.getStockStatus() != -1) {

                                            if (!hasLineWithCode(qItem.getItemCode())) {
                                                /*
                                                 * This item is not included in
                                                 * the main order, so add it
                                                 * with zero quantity...
                                                 */

                                                qItem.setQuantity(0);

                                                qItem.setQuantityLabel("0/0");

                                                todayOderLines.add(qItem);
                                            }
                                        }
                                    }
                                }

                                // From KitKat on, market N shares text and P shares CSV. Other
                                // markets share with documentName left from any earlier build.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    if (!AppSettings.getCountryCode().equals(AppConstants.MARKET_N)) {

                                        if (AppSettings.getCountryCode().equals(AppConstants.MARKET_P)) {
                                            ShareCsvBuilder shareCsvBuilder = new ShareCsvBuilder();

                                            documentName = shareCsvBuilder.build(OrderSummaryV2.this, todayOderLines, barCodeSelected);
                                            barCodeSelected = false;
                                        }
                                    } else {
                                        ShareTextBuilder shareTextBuilder = new ShareTextBuilder();
                                        documentName = shareTextBuilder.build(OrderSummaryV2.this, todayOderLines);
                                    }
                                    shareDocument(documentName, 2,
                                            btnnumber);
                                } else {
                                    if (AppSettings.getCountryCode().equals(AppConstants.MARKET_N) ||
                                            AppSettings.getCountryCode().equals(AppConstants.MARKET_P)) {
                                        PreOrderPrinter preorderPrintBuilder = new PreOrderPrinter();
                                        documentName = preorderPrintBuilder.printPreOrder(OrderSummaryV2.this, todayOderLines);
                                        shareDocument(documentName, 2, btnnumber);

                                    } else {
                                        Toast.makeText(OrderSummaryV2.this, getString(R.string.Msg_EmailNotAvailable),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else if ((documentMode == 3) &&
                                    (btnnumber == 9)) {
                                // Email price lists exist only for market N; the others get a
                                // toast.
                                if (!AppSettings.getCountryCode().equals(AppConstants.MARKET_N)) {
                                    Toast.makeText(OrderSummaryV2.this, getString(R.string.Msg_EmailNotAvailable),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                        PriceListPdfPrinter priceListPdfPrinter = new PriceListPdfPrinter();

                                        documentName = priceListPdfPrinter.generatePdf(
                                                OrderSummaryV2.this, visibleLines, setQty, setUom);

                                        PriceListPrinter priceListBuilder = new PriceListPrinter();
                                        priceListBuilder.build(OrderSummaryV2.this, visibleLines, setQty, setUom);
                                    } else {

                                        PriceListReport priceListBuilder = new PriceListReport();

                                        documentName = priceListBuilder.printPriceList(OrderSummaryV2.this, visibleLines,
                                                setQty, setUom);
                                    }

                                    shareDocument(documentName, 2,
                                            btnnumber);
                                }
                            }
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = alertDialogBuilder.create();

            alert.show();
        } catch (Exception e) {
            ErrorLogger.e("showDraftDocumentCustomerDialog", e, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Returns false when it launches the scratch card game, so the caller must not complete yet,
     * and true when no game is due. Once a result has returned (state 2) the game is never
     * launched again.
     */
    public final boolean startScratchCard() {

        try {

            if (scratchCardAmount > 0 && scratchCardState != 2) {

                // Set before the launch, so back and cancel are refused from now on.
                scratchCardState = 1;

                Intent scratchCardIntent = new Intent(this,
                        ScratchCardGame.class);

                scratchCardIntent.putExtra("Intent_TransactionType",
                        AppFlags.enabled);

                startActivityForResult(scratchCardIntent, 1);

                return false;
            }
        } catch (Exception e) {
            ErrorLogger.e("startScratchCard", e, getClass().getSimpleName());
        }

        return true;
    }

    /**
     * Request 1 is the scratch card game, request 2 the premium order screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            ErrorLogger.i("OnActivityResult req:" + requestCode + ",res:" + resultCode, getClass().getSimpleName(), 4, "NAV");

            switch (requestCode) {
                case 1:
                    // Any result, cancelled included, marks the game done, so startScratchCard
                    // lets completion through and cancelOrderAndExit keeps refusing to leave.
                    scratchCardState = 2;

                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(this, "Scratch card not found",
                                Toast.LENGTH_LONG).show();
                    } else if (resultCode == RESULT_OK) {

                        // Status 5 reveals the rows that show the card value from
                        // ScratchCardGame.result.
                        if (ScratchCardGame.result.getStatus() == 5) {
                            findViewById(R.id.linRow8).setVisibility(
                                    View.VISIBLE);
                            findViewById(R.id.tableRow8).setVisibility(
                                    View.VISIBLE);

                            ((TextView) findViewById(R.id.txtScratchCardValue))
                                    .setText(Html.fromHtml(getString(R.string.LblText_ScratchCardValue)
                                            + "<b>"
                                            + ScratchCardGame.result.getValue()
                                            + "</b>"));
                        }
                        // Reloads so that totals and rows reflect what the game may have changed.
                        loadViewInThread();

                        Toast.makeText(this,
                                "Scratch Card updated successfully",
                                Toast.LENGTH_LONG).show();
                    }

                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        loadViewInThread();
                    }
                    break;
            }

        } catch (Exception e) {
            ErrorLogger.e("onActivityResult", e, getClass().getSimpleName());
        }
    }

    /**
     * Sets up the screen and the order before the first load. Promotions are applied and header
     * properties set before initialize and before any totals are read. RESULT_CANCELED is set up
     * front, so leaving without an explicit result counts as a cancel. A restarted app finishes
     * immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (AppUtils.isAppRestarted(this)) {
            finish();
            return;
        }
        try {
            resumeAllowed = true;
            isPreOrder = getIntent().getBooleanExtra("PreOrder", false);
            if (isPreOrder) {
                // Only pre-orders carry a set quantity and UOM; otherwise they stay -1 and empty.
                setQty = getIntent().getIntExtra("SELECTED_SET_QTY", -1);
                setUom = getIntent().getStringExtra("SELECTED_SET_QTY_UOM");
            }
            ErrorLogger.i("onCreate", getClass().getSimpleName(), 4, "NAV");

            setContentView(R.layout.order_summary_v2);
            String title;
            if (!isPreOrder) {
                title = getString(R.string.TitleText_Order_Taking);
            } else {
                title = getString(R.string.TitleText_PreOrder_Taking);
            }

            setupToolbar(true, true, true, true, true,
                    new int[]{R.id.item_next, 103},
                    new int[]{102}, title);

            ViewStub stub = (ViewStub) findViewById(R.id.headerStub);
            // These markets get the header layout with the three totals, the rest the other one;
            // initialize and loadHeaderData branch on the same list.
            if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_O) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_P) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_V) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Q) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Y) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_A) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_Z) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_F) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_G) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_K) ||
                    AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.MARKET_M)) {
                stub.setLayoutResource(R.layout.order_summary_header_vn_v1);
            } else {
                stub.setLayoutResource(R.layout.order_summary_header_th_v1);
            }
            stub.inflate();

            setResult(RESULT_CANCELED, new Intent());
            preSalesApp = (XnappPreSalesMain) getApplicationContext();
            // The promotion lines (free goods, discounts) are added before the totals are read.
            OrderCalculator calculator = new OrderCalculator(this);
            calculator.applyPromotions();
            calculator.setHeaderProperties();

            initialize();

            // Pending minimum-SKU and promotion or quota notices only appear when the promotion
            // check did not already block the order.
            if (!checkOrderValueLessPromotion()) {

                if (!preSalesApp.lastError.isEmpty())
                    AppUtils.showMinSkuAlert(OrderSummaryV2.this,
                            getString(R.string.LblText_MinSKU),
                            preSalesApp.lastError);

                if (!preSalesApp.promotionNotices.isEmpty() ||
                        !preSalesApp.quotaNotices.isEmpty()) {
                    AppUtils.showPendingItemsAlert(OrderSummaryV2.this, preSalesApp.promotionNotices,
                            preSalesApp.quotaNotices);
                }
            }
            ErrorLogger.i("OnCreate:End", getClass().getSimpleName(), 4, "NAV");

            loadViewInThread();
        } catch (Exception e) {
            ErrorLogger.e("onCreate", e, getClass().getSimpleName());
        }
    }

    /**
     * Builds the delivery date picker from the transaction date. The date is formatted as
     * dd/MM/yyyy with an English locale, so the digits sit at fixed places: day at 0–1, month at
     * 3–4, year from 6. The month is lowered by 1 because the picker is zero-based. On failure it
     * returns null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        try {
            String data = AppUtils.formatDate(
                    OrderCalculator.getTransactionDate(),
                    new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
            int year = Integer.valueOf(data.substring(6)), month = Integer
                    .valueOf(data.substring(3, 5)) - 1, day = Integer.valueOf(data
                    .substring(0, 2));

            return new DatePickerDialog(this, mDateSetListener, year, month, day);
        } catch (Exception e) {
            ErrorLogger.e("onCreateDialog", e, getClass().getSimpleName());
        }
        return null;
    }

    @Override
    public void onDestroy() {

        AppUtils.releaseResources(OrderSummaryV2.this, "OrderSummary - onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back without key repeat is always consumed here, so the system never finishes the
        // activity on its own; every other key is left unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // While the toolbar's search view is expanded, back only collapses it and clears the
            // search text, staying on this screen.
            if (toolbar.hasExpandedActionView()) {
                // The list is not reloaded here.
                toolbar.collapseActionView();

                searchText = "";
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);

                alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));

                alertDialogBuilder.setMessage(
                        getString(R.string.Msg_DoUWantGoBack)).setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        ErrorLogger.i("OrderSummaryV2 Go Back - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                        ((AlertDialog) dialog)
                                                .getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                        // Yes cancels through cancelOrderAndExit, so the scratch
                                        // card rule also applies to the back key.
                                        cancelOrderAndExit();

                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ErrorLogger.i("OrderSummaryV2 Go Back - No clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog)
                                        .getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                                dialog.dismiss();
                            }
                        });

                alertDialogBuilder.create().show();
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (activeDialog != null) {
                // activeDialog only ever holds the items-left alert.
                activeDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.e("onPause", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AppUtils.updateLastActivity(this);
        } catch (Exception e) {
            ErrorLogger.e("onResume", e, getClass().getSimpleName());
        }
    }

    /*
     * Every word of the search text must be found in the description, the short
     * description or the item code (secondary code when that setting is on).
     */
    public final boolean matchesSearchFilter(OrderData.OrderItem pItem) {

        boolean isFilterMatched = false;
        try {

            String[] fields;
            if (String.valueOf(searchText).contains(" ")) {
                fields = String.valueOf(searchText).split(" ");
            } else {
                fields = new String[]{String.valueOf(searchText)};
            }

            for (String input : fields) {

                boolean codeMatched;
                // With the secondary code setting on, the secondary code is searched instead of
                // the item code.
                if (AppSettings.getShowSecondaryCode() == 1) {
                    codeMatched = pItem.getSecondaryCode().toUpperCase().contains(input.toUpperCase());
                } else {
                    codeMatched = pItem.getItemCode().toUpperCase().contains(input.toUpperCase());
                }
                if (!pItem.getDescription().toUpperCase().contains(input.toUpperCase())
                        && !pItem.getShortDescription().toUpperCase().contains(input.toUpperCase())
                        && !codeMatched) {
                    return false;
                }
                isFilterMatched = true;
            }

        } catch (Exception e) {
            ErrorLogger.e("wildCardFilter", e, getClass().getSimpleName());
        }

        return isFilterMatched;
    }

    public void toggleTrancTypeClick(View v) {
        // Only flips the button text between Credit and Cash; no order value changes.
        try {
            Button btn = (Button) findViewById(R.id.btnToggleTrancType);

            if (btn.getText().equals(getString(R.string.LblText_Credit))) {
                btn.setText(getString(R.string.LblText_Cash));
            } else {
                btn.setText(getString(R.string.LblText_Credit));
            }
        } catch (Exception e) {
            ErrorLogger.e("toggleTrancTypeClick", e, getClass().getSimpleName());
        }
    }

    /**
     * Orders rows by requested stock from high to low; loadOrderSummaryData reverses the result
     * after sorting.
     */
    public class OrderLineComparator implements Comparator<OrderLine> {

        @Override
        public int compare(OrderLine lhs, OrderLine rhs) {

            if (lhs.getRequestedStock() < rhs.getRequestedStock()) {

                return 1;

            }
            if (lhs.getRequestedStock() > rhs.getRequestedStock()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * One display row of the summary list. Amounts, discount, SO value and unit price text are
     * already formatted by loadOrderSummaryData, while quantity, line tax and discount per unit
     * stay numeric. unitPrice holds the unformatted price as text.
     */
    public class OrderLine {
        public String code;
        public String description;
        public String quantityWithPack;
        public String amount;
        public double lineTax;
        public double quantity;
        public int lineType;
        public String key;
        public String soValue;
        public String unitPriceText;
        public String unitPrice;
        public String highlight;
        public String stockLabel;
        public String discount;
        public double suggestedQuantity;
        public boolean premium;
        public int requestedStock;
        public String secondaryCode;
        public double discountPerUnit;
        public double lineValue;
        public String categoryCode;
        public boolean promotionItem = false;

        public void setCategoryCode(String pItemCategoryCode) {
            categoryCode = pItemCategoryCode;
        }

        public void setPromotionItem(boolean pIsPromotionItem) {
            promotionItem = pIsPromotionItem;
        }

        public void setLineType(int pLineType) {
            lineType = pLineType;
        }

        public void setCode(String pCode) {
            code = pCode;
        }

        public void setDescription(String pDescription) {
            description = pDescription;
        }

        public void setDiscountPerUnit(double pDiscountPerUnit) {
            discountPerUnit = pDiscountPerUnit;
        }

        public void setKey(String pKey) {
            key = pKey;
        }

        public void setQuantityWithPack(String pQuantityWithPak) {
            quantityWithPack = pQuantityWithPak;
        }

        public void setAmount(String pAmount) {
            amount = pAmount;
        }

        public void setUnitPrice(String pUnitPrice) {
            unitPrice = pUnitPrice;
        }

        public void setPremium(boolean pIsPremiumItem) {
            premium = pIsPremiumItem;
        }

        public void setDiscount(String pDiscount) {
            discount = pDiscount;
        }

        public void setQuantity(double pQuantity) {
            quantity = pQuantity;
        }

        public void setRequestedStock(int pHasRequestedStock) {
            requestedStock = pHasRequestedStock;
        }

        public void setSecondaryCode(String pItemSecondaryCode) {
            secondaryCode = pItemSecondaryCode;
        }

        public void setSuggestedQuantity(double pRecordQuantity) {
            suggestedQuantity = pRecordQuantity;
        }

        public void setLineTax(double pAmount) {
            lineTax = pAmount;
        }

        public void setUnitPriceText(String pAmount) {
            unitPriceText = pAmount;
        }

        public double getLineValue() {
            return lineValue;
        }

        public String getHighlight() {
            return highlight;
        }

        public String getStockLabel() {
            return stockLabel;
        }

        public String getSoValue() {
            return soValue;
        }

        public String getCategoryCode() {
            return categoryCode;
        }

        public int getLineType() {
            return lineType;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public double getDiscountPerUnit() {
            return discountPerUnit;
        }

        public String getKey() {
            return key;
        }

        public String getQuantityWithPack() {
            return quantityWithPack;
        }

        public String getAmount() {
            return amount;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public String getDiscount() {
            return discount;
        }

        public double getQuantity() {
            return quantity;
        }

        public int getRequestedStock() {
            return requestedStock;
        }

        public String getSecondaryCode() {
            return secondaryCode;
        }

        public double getSuggestedQuantity() {
            return suggestedQuantity;
        }

        public double getLineTax() {
            return lineTax;
        }

        public String getUnitPriceText() {
            return unitPriceText;
        }

        public boolean isPromotionItem() {
            return promotionItem;
        }

        public boolean isPremium() {
            return premium;
        }

        public void setLineValue(double pLineValue) {
            lineValue = pLineValue;
        }

        public void setHighlight(String pHighLiter) {
            highlight = pHighLiter;
        }

        public void setStockLabel(String pQuantityLable) {
            stockLabel = pQuantityLable;
        }

        public void setSoValue(String pSOValue) {
            soValue = pSOValue;
        }
    }

    /**
     * Caches one row's views in the view's tag, so recycled rows skip the lookups.
     */
    public class ViewHolder {
        public TextView itemCode;
        public TextView description;
        public TextView order;
        public TextView totalLineAmount;
        public TextView promoAmount;
        public LinearLayout row3;
        public LinearLayout thbLayout;
        public LinearLayout lineTaxLayout;
        public TextView soValue;
        public TextView lineTax;
        public TextView stock;
        public TextView unitPrice;
        public TextView currency;
        public ImageView promotionIcon;
        public ImageView soAchievedIcon;
        public ImageView unitPriceIcon;
        public ImageView freeGoodIcon;
    }

    /**
     * Adapter over the summary rows. It keeps the list in the activity's adapterLines field, so
     * the newest adapter's list is the one all of them read. getItem and getItemId return
     * placeholders, as rows are only rendered.
     */
    public class OrderLineAdapter extends BaseAdapter {
        public int layoutResource;

        public OrderLineAdapter(Context context, int resourceId, ArrayList<OrderLine> lines) {

            adapterLines = lines;

            layoutResource = resourceId;
        }

        @Override
        public int getCount() {

            return adapterLines.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            try {
                ViewHolder holder;
                // New rows are inflated and tagged; recycled rows reuse their tagged holder. Every
                // value below is set on every call, because a recycled row still holds the old
                // row's state.
                if (view == null) {
                    holder = new ViewHolder();

                    LayoutInflater inflater = (LayoutInflater) OrderSummaryV2.this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    view = inflater.inflate(layoutResource, null);

                    holder.itemCode = (TextView) view.findViewById(R.id.tvItemCode);

                    holder.promoAmount = (TextView) view.findViewById(R.id.tvPromoAmt);

                    holder.description = (TextView) view.findViewById(R.id.tvItemDesc);

                    holder.order = (TextView) view.findViewById(R.id.tvOrder);

                    holder.totalLineAmount = (TextView) view.findViewById(R.id.tvTotalLineAmt);

                    holder.soValue = (TextView) view.findViewById(R.id.tvSOVal);

                    holder.lineTax = (TextView) view.findViewById(R.id.tvLineLevelTax);

                    holder.stock = (TextView) view.findViewById(R.id.tvCstStock);

                    holder.unitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);

                    holder.currency = (TextView) view.findViewById(R.id.tvTHB);

                    holder.promotionIcon = (ImageView) view.findViewById(R.id.imgPromotion);

                    holder.soAchievedIcon = (ImageView) view.findViewById(R.id.imgSOAchieved);

                    holder.unitPriceIcon = (ImageView) view.findViewById(R.id.imgLineLevelTax);

                    holder.unitPriceIcon = (ImageView) view.findViewById(R.id.imgUnitPrice);

                    holder.row3 = (LinearLayout) view.findViewById(R.id.lstRow3);

                    holder.freeGoodIcon = (ImageView) view.findViewById(R.id.imgFreegood);

                    holder.thbLayout = (LinearLayout) view.findViewById(R.id.thblayout);
                    holder.lineTaxLayout = (LinearLayout) view.findViewById(R.id.lin_LineLevelTax);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                if (holder != null) {
                    OrderLine temp = adapterLines.get(position);

                    if (AppSettings.getShowSecondaryCode() == 1)
                        holder.itemCode.setText(temp.getSecondaryCode());
                    else
                        holder.itemCode.setText(temp.getCode());

                    holder.description.setText(temp.getDescription());
                    holder.order.setText(temp.getQuantityWithPack());
                    holder.totalLineAmount.setText(temp.getAmount());

                    holder.soValue.setText(temp.getSoValue());

                    // Net unit price mode shows the formatted unit price minus the discount per
                    // unit, for example 12.50 − 1.25 = 11.25, with the green icon.
                    if (AppSettings.getShowNetUnitPrice() == 1) {
                        if (temp.getDiscountPerUnit() > 0) {
                            double total = Double.parseDouble(temp.getUnitPriceText()) - temp.getDiscountPerUnit();
                            holder.unitPrice.setText(String.valueOf(AppUtils.round(total, CurrencySettings.getDecimalPlaces())));
                        } else
                            holder.unitPrice.setText(temp.getUnitPriceText());

                        holder.unitPriceIcon.setBackgroundResource(R.drawable.lv_icon_unit_price_green);
                    } else {
                        holder.unitPrice.setText(temp.getUnitPriceText());
                        holder.unitPriceIcon.setBackgroundResource(R.drawable.lv_icon_unit_price);
                    }
                    holder.stock.setText(temp.getStockLabel());
                    holder.currency.setText(AppSettings.getCurrencyLabel());
                    temp.getQuantity();

                    int soqIconIndex = computeSoqIcon(temp);

                    // The star is cleared before choosing, because a recycled row may still show
                    // another row's icon.
                    holder.soAchievedIcon.setImageDrawable(null);
                    holder.soAchievedIcon.setVisibility(View.VISIBLE);

                    if (soqIconIndex == 0) {
                        @SuppressWarnings("deprecation")
                        Drawable iconDrawable = OrderSummaryV2.this.getResources().getDrawable(R.drawable.star_disabled);

                        holder.soAchievedIcon.setImageDrawable(iconDrawable);
                    } else if (soqIconIndex == 1) {
                        @SuppressWarnings("deprecation")
                        Drawable iconDrawable = OrderSummaryV2.this.getResources().getDrawable(R.drawable.star);

                        holder.soAchievedIcon.setImageDrawable(iconDrawable);
                    } else {
                        holder.soAchievedIcon.setVisibility(View.GONE);
                    }
                    String discountValue = temp.getDiscount();
                    // The promotion amount shows unless the discount text is null or exactly
                    // "0.0".
                    if (discountValue != null && !discountValue.equals("0.0")) {

                        holder.promoAmount.setVisibility(View.VISIBLE);
                        holder.promotionIcon.setVisibility(View.VISIBLE);

                        holder.promoAmount.setText(temp.getDiscount());

                    } else {
                        holder.promoAmount.setVisibility(View.INVISIBLE);
                        holder.promotionIcon.setVisibility(View.INVISIBLE);
                    }
                    // A zero line tax hides its area but keeps the space it takes.
                    if (temp.getLineTax() == 0) {
                        holder.lineTaxLayout.setVisibility(View.INVISIBLE);
                    } else {
                        holder.lineTaxLayout.setVisibility(View.VISIBLE);
                        holder.lineTax.setText(AppUtils.formatAmount(temp.getLineTax()));
                    }
                    boolean isPremium = temp.isPremium();

                    // Regular rows show their amounts. Free-good and premium rows hide the amounts
                    // and show an icon instead, premium winning when a row is both.
                    if (temp.getLineType() != 1 && !isPremium) {

                        holder.row3.setVisibility(View.VISIBLE);

                        holder.thbLayout.setVisibility(View.VISIBLE);

                        holder.totalLineAmount.setVisibility(View.VISIBLE);

                        holder.freeGoodIcon.setVisibility(View.GONE);

                    } else {
                        holder.row3.setVisibility(View.GONE);

                        holder.thbLayout.setVisibility(View.INVISIBLE);
                        holder.totalLineAmount.setVisibility(View.INVISIBLE);
                        holder.promoAmount.setVisibility(View.INVISIBLE);
                        holder.promotionIcon.setVisibility(View.INVISIBLE);

                        holder.freeGoodIcon.setVisibility(View.VISIBLE);

                        if (isPremium) {
                            holder.freeGoodIcon
                                    .setBackgroundResource(R.drawable.lv_icon_premium);
                        } else {
                            holder.freeGoodIcon
                                    .setBackgroundResource(R.drawable.lv_icon_freegood);
                        }
                    }

                    // The route's stock row setting decides last and overrides the row visibility
                    // set above.
                    if (RouteInfo.getShowStockRow() == 1) {
                        holder.row3.setVisibility(View.VISIBLE);

                        if (RouteInfo.getShowStockColumn() == 1) {
                            /* Show stock column view */
                            holder.stock.setVisibility(View.VISIBLE);
                        } else {
                            /* Hide stock column view */
                            holder.stock.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.row3.setVisibility(View.GONE);
                    }

                    /*
                     * Highlighted items get their own font color
                     */
                    int highlightColor = 0;
                    // A highlight needs at least one comma; its parts go to parseHighlightColor,
                    // and a result of 0 means plain black text.
                    if (temp.getHighlight() != null && temp.getHighlight().length() > 0 &&
                            temp.getHighlight().contains(",")) {
                        String[] highlights = temp.getHighlight().split(",");
                        highlightColor = AppUtils.parseHighlightColor(highlights);
                    }
                    if (highlightColor != 0) {
                        holder.description.setTextColor(highlightColor);
                    } else {
                        holder.description.setTextColor(Color.BLACK);
                    }
                }

            } catch (Exception e) {
                ErrorLogger.e("getView", e, OrderLineAdapter.class.getSimpleName());
            }
            return view;
        }
    }

    /**
     * Text entry dialog with two modes. "OrderComments" edits the order note through
     * OrderCalculator's sales purpose, with a character counter and no Done button. Any other mode
     * edits variance remarks, written through setCustomerCode, and its Done requires text before
     * continuing to the final confirmation.
     */
    public class NoteDialog extends Dialog {
        public String dialogMode;

        public NoteDialog(Context context, String mode) {
            super(context);
            dialogMode = mode;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(dialogMode.equalsIgnoreCase(
                    "OrderComments") ? OrderSummaryV2.this.getResources()
                    .getString(R.string.TitleText_Order_Note)
                    : OrderSummaryV2.this.getResources().getString(
                    R.string.Msg_Title_VarianceRemarks));
            setContentView(R.layout.order_comment_popup);
            try {
                final EditTextBackEvent commentEdit = (EditTextBackEvent) findViewById(R.id.etCommentText);
                commentEdit.requestFocus();

                // a simulated tap opens the keyboard
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentEdit.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                        commentEdit.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_UP, 0f, 0f, 0));

                    }
                }, 500);

                // Closing the keyboard with back closes the dialog; the text entered so far is
                // already stored by the text watcher.
                commentEdit.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
                    @Override
                    public void onImeBack(
                            EditTextBackEvent ctrlView,
                            String text) {
                        NoteDialog.this.dismiss();
                    }
                });
                if (dialogMode.equalsIgnoreCase(
                        "OrderComments")) {
                    findViewById(R.id.btnDone).setVisibility(View.GONE);
                    commentEdit.setText(OrderCalculator.getSalesPurpose());

                    findViewById(R.id.tvRemainChr).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvRemainChr))
                            .setText((100 - OrderCalculator.getSalesPurpose().length()) + "/100");
                }

                // Every edit is written through at once, so closing the dialog by any route keeps
                // the latest text.
                commentEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {

                        if (dialogMode.equalsIgnoreCase(
                                "OrderComments")) {
                            TextView tvRemainChr = (TextView) NoteDialog.this.findViewById(R.id.tvRemainChr);

                            tvRemainChr.setText((100 - s.length()) + "/100");

                            OrderCalculator.setSalesPurpose(s.toString());
                        } else {
                            OrderCalculator.setCustomerCode(s.toString());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                });

                findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Empty remarks are refused with a toast. Otherwise the keyboard is
                            // hidden, the dialog closes and the final confirmation opens.
                            if (commentEdit.getText().toString().length() > 0) {
                                InputMethodManager inputManager = (InputMethodManager) OrderSummaryV2.this.getSystemService(INPUT_METHOD_SERVICE);
                                if (inputManager != null)
                                    inputManager.hideSoftInputFromWindow(commentEdit.getWindowToken(),
                                            0);

                                NoteDialog.this.dismiss();
                                showContinueConfirmation();
                            } else {
                                Toast.makeText(OrderSummaryV2.this.getApplicationContext(),
                                        OrderSummaryV2.this.getResources()
                                                .getString(
                                                        R.string.Msg_VarianceRemarks_Mandatory),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            ErrorLogger.e("onClick Done: ", e, OrderSummary.class.getSimpleName());
                        }
                    }
                });
            } catch (Exception e) {
                ErrorLogger.e("Dialog onCreate: ", e, NoteDialog.class.getSimpleName());
            }
        }
    }
}
