/*
 * Runs a pre-sales order-taking screen. A worker thread fills the static items list from suggested
 * sales, a held order or a previous transaction, and an expandable list shows the lines with a
 * numeric keypad under the open row. Keypad, copy and unit actions rewrite a line's quantity
 * strings, pass its base quantity to updateOrderQuantities for amounts and tax, and mirror the
 * line into items by item code. Next leads through an optional location quota call, minimum-line
 * checks, promotions and the summary. A summary OK saves in one database transaction, then
 * callNextOperation chains signature, proof-of-delivery and photo steps back to the operation
 * menu.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import app.data.AppSettings;
import app.data.CollectionDbHelper;
import app.data.CurrencySettings;
import app.data.ItemRecord;
import app.data.MessageHelper;
import app.data.OrderCalculator;
import order.OrderData;
import app.util.AppUtils;
import app.util.ErrorLogger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import app.adapters.DebouncedDialogClickListener;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.HeldOrderHelper;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.VisitSession;
import app.data.AppSettings;
import app.data2.DuplicateChecker;
import app.report.DocumentRemover;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.FileUriUtils;
import order.OrderData.OrderItem;
import java.io.File;
import android.widget.EditText;
import app.data.CustomerContext;
import app.util.AppConstants;
import app.util.PermissionUtils;
import android.bluetooth.BluetoothDevice;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import app.data.CustomerTaxInfo;
import app.data.DataLoader;
import app.data.NormDataSource;
import app.data.QueryFilter;
import app.data.TaxSettings;
import app.util.UomHelper;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import order.OrderData.CapQuota;
import order.OrderData.ItemUnit;
import android.app.Activity;
import data.AppMode;
import app.data.CustomerContext;
import data.FeatureFlags;
import app.data.OrderSession;
import data.VisitContext;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import java.util.Iterator;
import android.util.Log;
import network.ConnectionChecker;
import app.sync.LogSender;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import app.adapters.ExpandableAdapterBase;
import app.data.QuotaQuery;
import app.data.SequenceCounter;
import com.evdenor.xnapppresales.database.BeatTargetDao;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Builds on TransactionBase, which supplies the keypad state (keypadGroupIndex, keypadPartA,
 * dozenOverride, replaceOnNextKey, pendingSearch), the list and layout views, the filter and
 * category fields, and helpers such as resetDisplayQty and applyDozenConversion that the keypad
 * code below relies on.
 */
public class OrderTaking extends TransactionBase {

    /**
     * Rows of the list currently shown. The OrderAdapter constructor replaces this through
     * setOrderLines, so after a refresh it is whatever list onDataFiltered received. Keypad
     * handlers index it with keypadGroupIndex and copy each edited row into items with
     * updateMainOrderItem, because the footer, checkOrderTaken and the save all read items.
     */
    public ArrayList<OrderData.OrderItem> orderItems = new ArrayList<>();
    /**
     * Adapter bound to expandableList. onDataFiltered builds a new one on every refresh, so code
     * that edits a row must call notifyDataSetChanged on the instance held here at that moment.
     */
    public OrderAdapter groupAdapter;

    /**
     * Holds the OrderCalculator, which also reads and writes the order tables: the last
     * transaction key, header and detail saves, and the cap quota, comment and
     * previous-transaction cursors.
     */
    public OrderCalculator orderAdapter;
    /**
     * True while a held order or previous transaction is being reloaded; updateOrderQuantities
     * then skips the pack-price branch and prices every line from the item price. loadViewInThread
     * sets it before those loads, and loadHeldData and loadPreviousData clear it at their end.
     * Being static, it is shared by every instance of the screen.
     */
    public static boolean heldDataPending = false;
    /**
     * Transaction key used in the photo file name and stored with the photo path: txnKey, or for a
     * new order the last key OrderCalculator reports. capturePhoto sets it and the camera result
     * reads it back.
     */
    public int currentTransactionKey;
    /**
     * Master list of every loaded line, shared across instances because it is static. The loaders
     * append to it, initialize clears it, updateMainOrderItem copies keypad edits into it by item
     * code, and checkOrderTaken, the footer, the held-order save and the filters read it.
     * orderLines points at this same list object.
     */
    public static ArrayList<OrderData.OrderItem> items = new ArrayList<>();
    public static ArrayList<OrderData.ListEntry> listEntries;
    /**
     * Copied from the application's connected flag in initialize and passed as the first argument
     * of getPreviousTransactionDetails.
     */
    public boolean isNavigationEnabled = false;

    /**
     * Index from AppConfig.selectedItemIndex that is handed to createOrderFromSuggestSales when
     * the lines are built.
     */
    public int currentItemIndex = 0;
    /**
     * Previous transaction key when editing, -1 for a new order; setTxnKeyAndOrderIndex keeps it
     * equal to txnKey. saveOrder updates the previous transaction when it is not -1, and
     * proceedOrderTaking refuses to continue an edited order left without any quantity.
     */
    public int orderIndex = -1;
    /**
     * Document number from the DocumentNo extra; voidTransaction passes it to DocumentRemover
     * after cancelling the order.
     */
    public String fullFillDocumentNo = "";
    /**
     * Store whose deleteTransaction removes the cancelled transaction's lines in voidTransaction.
     */
    public CollectionDbHelper orderLineStore = null;
    /**
     * Group position of the row whose child view was built last; getChildView writes the line it
     * showed back to this index of the order lines.
     */
    public int lastSelectedIndex = 0;

    /**
     * Name of the photo file built in capturePhoto. The camera result rebuilds the same path from
     * the photo folder and this name, so both places must build it the same way.
     */
    public String photoFileName = "";
    /**
     * Whether the screen was opened for fulfilment (the FullFillValue extra). False hides the
     * fulfil columns; true selects the fulfilment branches of voidTransaction, saveOrder and the
     * row backgrounds.
     */
    public boolean fullFillEnabled = false;

    /**
     * Compared with 4 (and also 5 in voidTransaction) to pick the fulfilment cancel-and-resave
     * paths; any other value takes the ordinary cancel or update path.
     */
    public int cancelState = 0;
    /**
     * View ids recorded by getChildView for the child row's value text, unit price text and MRP
     * text. onBtnKeyPadUnit looks them up to show prices scaled by the newly chosen unit's factor.
     */
    public int priceViewId = 0;
    public int amountViewId = 0;

    /**
     * Price factor of the unit chosen on the keypad: price over conversion factor in
     * onKeypadNavigationGroupChanged, or numerator over denominator in onBtnKeyPadUnit. With the
     * price factor setting on, getChildView multiplies unit price, MRP and tax-inclusive price by
     * it; 0 means no unit has set it yet.
     */
    public double pendingQuantity = 0.0;
    /**
     * Unit button of the keypad. initialize assigns the dozen or plain variant to both this field
     * and the inherited one, and its text names the unit whose part the keypad is editing.
     */
    public Button unitButton = null;
    public int promotionViewId = 0;

    /**
     * Default adapter fetched in onCreate; onStart checks whether it is enabled before starting
     * the scanner service.
     */
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Scanner service created once by enableBI300Service with bluetoothHandler as its callback;
     * onDestroy drops the reference.
     */
    public BI300Service bi300Service = null;
    /**
     * Text put in front of every connection toast; replaced by the connected device's name when
     * the service reports one.
     */
    public String barcodeScannerLabel = "Barcode Scanner";

    /**
     * Value of the OrderType extra: 0 new order, 1 held order, 2 previous transaction.
     * loadViewInThread chooses the loader from it, and prepareOptionsMenu offers the void entry
     * only for 2.
     */
    public int orderStatus;
    // reply of the quota service; not empty while a location quota query is pending
    public String lastQuery = "";
    // last code read by the scanner; empty means the default unit is used
    public String lastScannedCode = "";
    /**
     * Search area, hidden once the user moves on with Next.
     */
    public View searchPanel;

    // Receives scanner data, connection state changes and the device name from the BI300 service
    public final Handler bluetoothHandler = new Handler() {

        /**
         * {@inheritDoc}
         */
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            // The handler is created without a Looper while the activity is built, so these cases
            // run on that thread and may touch views directly.
            switch (msg.what) {
                // scanned data
                case 2:
                    // Collapsing first lets filterByScan open the row it matches without the
                    // previously open row staying expanded.
                    collapseExpandedGroup();
                    byte[] scannedBytes = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer hold the scan; they are decoded as
                    // UTF-8.
                    String message = new String(scannedBytes, 0, msg.arg1, StandardCharsets.UTF_8);

                    // A literal backslash followed by n becomes a real line break, so the text
                    // A1\n with a literal backslash becomes A1 and a newline.
                    if (message.contains("\\n"))
                        message = message.replace("\\n", "\n");

                    // Keeps only the text before the first carriage return: 12345\rXYZ becomes
                    // 12345.
                    if (message.contains("\r"))
                        message = message.substring(0, message.indexOf("\r"));

                    // A blank scan reopens the row that was expanded, with its keypad, instead of
                    // filtering the list.
                    if (!message.trim().equals(""))
                        filterByScan(message, false);
                    else {
                        if (expandedGroupIndex != -1) {
                            expandableList.expandGroup(expandedGroupIndex);
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerLayout.setVisibility(View.GONE);
                        }
                    }

                    bi300Service.l("OK");

                    break;

                // connection state change
                case 1:
                    // arg1 carries the connection state: 3 connected, 2 connecting, 1 or 0 not
                    // connected, 4 error; any other value shows nothing.
                    switch (msg.arg1) {
                        case 3:
                            showToast("CONNECTED");
                            break;

                        case 2:
                            showToast("CONNECTING...");
                            break;

                        case 1:
                        case 0:
                            showToast("NOT CONNECTED");
                            break;

                        case 4:
                            showToast("ERROR OCCURRED");
                            break;
                    }
                    break;

                // connected device name
                case 4:
                    // The name is kept for later toasts; a message without the key sets the label
                    // to null.
                    barcodeScannerLabel = msg.getData().getString("device_name");
                    break;
            }
        }
    };

    // region message handlers

    // Handles the result of a promotion quota update
    public Handler quotaHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // quotaHandler receives the result codes of background quota work started by onDone,
            // voidTransaction, saveOrder and the order-saved dialog; msg.what is that code.
            super.handleMessage(msg);

            ErrorLogger.log("messageHandler :  " + msg.what, getClass().getSimpleName(), 5, "TRACE");

            // Code 31 is the network failure onDone reports. Other codes take their text from
            // AppUtils.getMessageText, and an empty text is read below as a code with no message.
            String message = msg.what == 31 ? getResources().getString(R.string.Msg_Quota_Update_Network_Error) : AppUtils.getMessageText(msg.what);

            // Closes the progress dialog the caller showed before starting the background work,
            // whatever the result.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // With a message the user sees it. While lastQuery still holds a reply or error string
            // the flow stops here; with an empty lastQuery it goes on to callNextOperation.
            if (!message.isEmpty()) {
                ErrorLogger.log("messageHandler : error " + message, getClass().getSimpleName(), 5, "TRACE");
                Toast.makeText(OrderTaking.this, message, Toast.LENGTH_LONG).show();

                if (!lastQuery.isEmpty())
                    return;
            } else if (message.isEmpty() && msg.what == 1) {
                // Code 1 without a message: a pending location query is cleared and reported as
                // updated, ending here; otherwise the promotion quota is reset and the flow
                // continues to the next operation.
                if (!lastQuery.isEmpty()) {
                    lastQuery = "";
                    ErrorLogger.log("messageHandler updateLocationPromotionQuota" + getString(R.string.LblText_Location_QuotaUpdated), getClass().getSimpleName(), 5, "TRACE");
                    Toast.makeText(OrderTaking.this, getString(R.string.LblText_Location_QuotaUpdated), Toast.LENGTH_LONG).show();
                    return;
                }
                MessageHelper.resetPromotionQuota(OrderTaking.this);
                ErrorLogger.log("messageHandler resetPromotionQuota", getClass().getSimpleName(), 5, "TRACE");
            } else if (!(message.isEmpty() && msg.what == 0 && lastQuery.isEmpty())) {
                // Any other code without a message stops here, so apart from the branches above
                // only code 0 with no pending query continues.
                return;
            }

            // Reached after an error with no pending query, after a quota reset, or for code 0
            // with no pending query. A screen already closing (its order voided) goes no further.
            if (!isFinishing())
                callNextOperation();
        }
    };

    // endregion

    // Sets the ordered quantity of a line and recalculates its amounts and, if enabled, its tax
    public static OrderData.OrderItem updateOrderQuantities(Context context, double quantity, OrderData.OrderItem item) {
        try {
            // The entered quantity is stored first; billed quantity, converted quantity and every
            // amount below are derived from it.
            item.setQuantity(quantity);
            // A fixed-quantity flag of "1" bills the fixed quantity whatever was entered: entering
            // 5 with a fixed quantity of 1 bills 1, and the gross, net and tax amounts all use
            // that 1.
            if (item.getFixedQuantityFlag() != null && item.getFixedQuantityFlag().equals("1")) {
                item.setBilledQuantity(item.getFixedQuantity());
            } else {
                item.setBilledQuantity(quantity);
            }
            // Quantity expressed in base units through the unit and base factors: 2 entered with
            // unit factor 12 and base factor 1 gives "24.0".
            item.setConvertedQuantity(String.valueOf(quantity * (item.getUnitFactor() / item.getBaseFactor()) * 1000.0 / 1000.0));
            double grossAmount;
            double billedQuantity;
            double price;
            double discount;
            // Price selection mode 1 prices a single-unit line (no "/" in its unit of measure)
            // from the pack price, except while held data loads; every other line uses the item
            // price. Both add the price adjustment: pack price 50, adjustment 2 and billed 3 give
            // gross 156.
            if (AppSettings.getPriceSelectionMode() == 1 && !item.getUnitOfMeasure().contains("/") && !heldDataPending) {
                grossAmount = (item.getPackPrice() + item.getPriceAdjustment()) * item.getBilledQuantity();
                billedQuantity = item.getBilledQuantity();
                price = item.getPackPrice() + item.getPriceAdjustment();
                discount = item.getDiscount();
            } else {
                grossAmount = (item.getItemPrice() + item.getPriceAdjustment()) * item.getBilledQuantity();
                billedQuantity = item.getBilledQuantity();
                price = item.getItemPrice() + item.getPriceAdjustment();
                discount = item.getDiscount();
            }
            // Net keeps full precision while gross is rounded to the currency's decimals: billed 3
            // at price 52, discount 4 and surcharge 1 gives net 3 × 49 = 147.
            double netAmount = billedQuantity * (price - discount + item.getSurcharge());
            item.setGrossAmount(AppUtils.roundAmount(grossAmount, CurrencySettings.getDecimalPlaces()));
            item.setNetAmount(netAmount);
            // When tax is calculated, tax mode 1 uses TaxSettings and other modes
            // TransactionBase.computeTax to fill the per-unit tax, which is then multiplied by the
            // billed quantity and rounded to the currency's decimals.
            if (AppSettings.getTaxCalculation() == 1) {
                if (AppSettings.getTaxMode() == 1) {
                    new TaxSettings(context).applyTax(item, context);
                } else {
                    TransactionBase.computeTax(item, context);
                }
                item.setTaxAmount(AppUtils.roundAmount(item.getTaxPerUnit() * item.getBilledQuantity(), CurrencySettings.getDecimalPlaces()));
            }
        } catch (Exception ex) {
            // A failure leaves the fields set so far and the item is still returned, so callers
            // store a partly updated line.
            ErrorLogger.logError("updateOrderQuantities", ex, context.getClass().getSimpleName());
        }
        // Returns the same object it was given, so callers that set the result back into a list
        // keep the same reference.
        return item;
    }

    /**
     * Copies the promotion columns of the cursor's current row onto the item. A failing column
     * stops the copy there, leaving earlier fields set and later ones untouched, and the exception
     * is only printed.
     */
    public final void readPromotion(ItemRecord item, Cursor cursor) {
        try {
            item.setPromotionCode(cursor.getString(cursor.getColumnIndex("PromotionCode")));
            item.setPromotionDescription(cursor.getString(cursor.getColumnIndex("PromotionDescription")));
            item.setPromotionType(cursor.getString(cursor.getColumnIndex("PromotionType")));
            item.setQualification(cursor.getString(cursor.getColumnIndex("Qualification")));
            item.setQualificationGroup(cursor.getInt(
                    cursor.getColumnIndex("QualificationGroup")));
            item.setAssignmentGroup(cursor.getInt(
                    cursor.getColumnIndex("AssignmentGroup")));
            item.setPerformCriteriaKey(cursor.getInt(
                    cursor.getColumnIndex("PerformCriteriaKey")));
            item.setAmountBasis(cursor.getInt(cursor.getColumnIndex("AmountBasis")));
            item.setPromotionIndicator(cursor.getInt(
                    cursor.getColumnIndex("PromotionIndicator")));
            item.setExclusionOption(cursor.getInt(
                    cursor.getColumnIndex("ExclusionOption")));
            item.setActiveIndicator(cursor.getInt(
                    cursor.getColumnIndex("ActiveIndicator")));
            item.setSequenceNumber(cursor.getInt(
                    cursor.getColumnIndex("SequenceNumber")));
            item.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
            item.setPromotionTypeCode(cursor.getInt(cursor.getColumnIndex("PromotionTypeCode")));
            item.setRangeBasis(cursor.getInt(cursor.getColumnIndex("RangeBasis")));
            item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Row views of one group row, looked up once when getGroupView inflates a row and kept as that
     * row view's tag so recycled rows skip the lookups.
     */
    public class ItemViewHolder {
        // Define a view holder to reuse in list scrolling, this saves time and saves memory on the device
        public TextView titleView;
        public TextView codeView;
        public TextView totalView;
        public TextView fourthText;
        public TextView availableQty;
        public LinearLayout detailLayout;
        public LinearLayout layoutAchieved;
        public LinearLayout basePackSeparator;
        public LinearLayout actionLayout;
        public ImageView expandIcon;
        public ImageView fullFillIcon;
        public TextView itemCode;
    }
    public OrderAdapter adapter;
    /**
     * View id of the tax-inclusive price text, recorded by getChildView.
     */
    public int taxViewId = 0;
    /**
     * Previous transaction key from PrevTransactionKey, or -1 for a new order; the
     * proof-of-delivery and photo steps fall back to the last transaction key when it is -1.
     */
    public int txnKey = -1;
    /**
     * Added to a group position to give each row's value text a distinct view id; it equals the
     * line count set by the adapter constructor.
     */
    public int orderValueViewIdOffset = 0;

    /**
     * Rebuilds TransactionBase.priceDetails from data-loader query 1. Each promotion row becomes
     * an ItemRecord with its quota fields and then its promotion fields through readPromotion.
     * Rows with a nonzero quota check flag are kept only when CategoryQueries.isQuotaAvailable
     * reports their quota available; the rest are always kept. loadOrderData relies on this list
     * to mark promoted lines, so it must run first.
     */
    public final void loadPromotions() {
        try {

            ItemRecord promotion = null;

            if (TransactionBase.priceDetails != null) {
                TransactionBase.priceDetails.clear();
            }
            Cursor promotions = dataLoader.query(1,
                    OrderCalculator.getSelectionArgument());

            if (promotions != null) {
                if (promotions.moveToFirst()) {
                    do {
                        promotion = new ItemRecord();
                        // A failing quota column is printed and skipped, so the row is still
                        // judged below and may be kept with some quota fields unset.
                        try {
                            promotion.setPromotionPlanNumber(promotions.getInt(promotions.getColumnIndex("PromotionPlanNumber")));
                            promotion.setPromotionQuotaCode(promotions.getString(promotions.getColumnIndex("PromotionQuotaCode")));
                            promotion.setAllowPromotionQuota(promotions.getInt(promotions.getColumnIndex("AllowPromotionQuota")));
                            promotion.setPromotionQuota(promotions.getDouble(promotions.getColumnIndex("PromotionQuota")));
                            promotion.setPromotionAchieved(promotions.getDouble(promotions.getColumnIndex("PromotionAchieved")));
                            promotion.setDisplayType(promotions.getInt(promotions.getColumnIndex("DisplayType")));
                            promotion.setAllowCapQuota(promotions.getInt(promotions.getColumnIndex("AllowCapQuota")));
                            promotion.setAllowLocationQuota(promotions.getInt(promotions.getColumnIndex("AllowLocationQuota")));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }


                        if (promotion.getQuotaCheckFlag() != 0) {
                            if (CategoryQueries.isQuotaAvailable(this, promotion.getPlanNumber(), promotion.getQuotaCode(),
                                    promotion.getCapQuotaFlag(), promotion.getLocationQuotaFlag())) {
                                readPromotion(promotion,promotions);
                                // Add the PRO to priceDetails collection
                                TransactionBase.priceDetails.add(promotion);
                            }
                        } else {
                            // Add the PRO to priceDetails collection
                            readPromotion(promotion, promotions);
                            TransactionBase.priceDetails.add(promotion);
                        }

                    } while (promotions.moveToNext());
                }
                // The cursor is closed only when the loop finishes; an exception inside it goes
                // straight to the outer catch.
                promotions.close();
            }
        } catch (Exception exception) {
            ErrorLogger.logError("setPromotionData", exception, getClass().getSimpleName());
        }
    }

    public final void showToast(final String message) {
        // runOnUiThread lets callers on any thread show the toast; with the default label a
        // connection reads "Barcode Scanner - CONNECTED".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OrderTaking.this,
                        OrderTaking.getDeviceLabel(OrderTaking.this) + " - " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void openPastSales() {
        // Opens past sales with request code 2; whatever it returns, onActivityResult moves to the
        // last category of the hierarchy and re-enables Next.
        try {
            ErrorLogger.log("showPastSales", getClass().getSimpleName(), 4, "NAV");
            Intent appInfo = new Intent(OrderTaking.this, PastSalesOrder.class);
            appInfo.putExtra("TransactionType", AppFlags.enabled);
            startActivityForResult(appInfo, 2);
        } catch (Exception ex) {
            ErrorLogger.logError("showPastSales", ex, getClass().getSimpleName());
        }
    }

    public final void startCapturePod() {
        // Request code 5; its result, whatever the code, leads to the photo step chosen by
        // photoCaptureMode.
        try {
            Intent intent = new Intent(OrderTaking.this, CapturePOD.class);
            intent.putExtra("com.evdenor.xnapppresales.intentdata.transactionkey",
                    (txnKey == -1 ? orderAdapter.getLastTransactionKey() : txnKey));
            startActivityForResult(intent, 5);

        } catch (Exception e) {
            ErrorLogger.logError("startCapturePOD", e, getClass().getSimpleName());
        }
    }

    /**
     * End of every completed path: flags the operation menu to open automatically, reports
     * RESULT_OK to the caller and closes the screen.
     */
    public final void returnToOperationMenu() {
        ErrorLogger.log("startOperationMenu OrderTaking - Finish OK", getClass().getSimpleName(),
                4, "NAV");
        OperationMenu.pendingAutoOpen = true;
        setResult(RESULT_OK);
        finish();
    }



    public final void openOrderSummary() {
        // Header properties are set before the summary starts so it shows the current header.
        // Request code 1; a RESULT_OK from it saves the order in onActivityResult.
        try {
            ErrorLogger.log("startOrderSummary", getClass().getSimpleName(),
                    4, "NAV");
            orderAdapter.setHeaderProperties();


            Intent orderSummaryIntent = new Intent(this, OrderSummary.class);
            orderSummaryIntent.putExtra("PrevTransactionKey",
                    txnKey);

            startActivityForResult(orderSummaryIntent, 1);
        } catch (Exception ex) {
            ErrorLogger.logError("startOrderSummary", ex, getClass().getSimpleName());
        }
    }

    public final void capturePhoto() {
        // Photos go in the DigitalPhoto folder under the app's external files; for route R1, visit
        // V7 and key 42 the name is digitalPhoto_R1_V7_42.jpg.
        try {
            File path = getExternalFilesDir("/DigitalPhoto/");
            // getExternalFilesDir returns null when shared storage is unavailable; the exception
            // that follows is logged and no camera starts.
            if (!path.exists()) path.mkdir();
            currentTransactionKey = txnKey;
            if (currentTransactionKey == -1) {
                currentTransactionKey = orderAdapter.getLastTransactionKey();
            }

            photoFileName = "digitalPhoto_"
                    + RouteSession.getRouteCode() + "_"
                    + VisitSession.getVisitCode()
                    + "_" + currentTransactionKey
                    + ".jpg";
            ErrorLogger.log("CaptureImage " + photoFileName, getClass().getSimpleName(),
                    4, "NAV");
            File photo = new File(path.getPath() + photoFileName);

            // An existing file with the same name is removed first, so the result handler only
            // finds a file the camera has just written.
            if (photo.exists()) {
                photo.delete();
                ErrorLogger.logMessage("Already existing File Deleted " + photo.getName(), this.getClass().getName());
            }
            Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Newer systems need a content URI with read permission granted to the camera app;
            // older ones take a plain file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                newIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileUriUtils.getUriForFile(this, path.getPath(), photoFileName));
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                newIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Uri.fromFile(photo));
            }
            startActivityForResult(newIntent, 100);

        } catch (Exception e) {
            ErrorLogger.logError("takePicture", e, getClass().getSimpleName());
        }
    }


    /**
     * Updates the order items collection with latest data from order detail collection
     *
     * @param orderAdapter order detail collection
     */
    public final void updateMainOrderList(ArrayList<OrderItem> orderAdapter) {
        // For each entry of items, any line with the same item code replaces it; when several
        // lines share a code, the last one in the given list wins. The parameter shadows the
        // orderAdapter field.
        try {
            for (int index = 0; index < OrderTaking.items.size(); index++) {
                for (OrderItem order : orderAdapter) {
                    if (OrderTaking.items.get(index).getItemCode().equals(order.getItemCode())) {
                        OrderTaking.items.set(index, order);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("updateMainOrderArray", e, getClass().getSimpleName());
        }
    }

    /**
     * Updates the order details from order detail collection to order items collection.
     *
     * @param item order items model
     */
    public final void updateMainOrderItem(final OrderItem item) {
        try {
            // Replaces only the first entry with the same item code; an item whose code is not in
            // items changes nothing. Keypad and copy actions call it so items matches the shown
            // rows.
            for (int itemIndex = 0; itemIndex < OrderTaking.items.size(); itemIndex++) {
                if (OrderTaking.items.get(itemIndex).getItemCode().equals(item.getItemCode())) {
                    OrderTaking.items.set(itemIndex, item);
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("updateMainOrderDetails", e, getClass().getSimpleName());
        }
    }

    /**
     * Displays an alert to confirm with the user to cancel the current ongoing order.
     */
    public final void confirmCancelOrder() {
        // Both buttons disable themselves on the first tap; Yes voids the order through
        // voidTransaction, No only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_DelPrevVisit))
                .setMessage(getString(R.string.Msg_CancelOrdertMSG))
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(final DialogInterface dialog, final int which) {
                        ErrorLogger.log(" Do you want to cancel this order - Yes clicked", getClass().getSimpleName(),
                                3, "NAV");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                .setEnabled(false);
                        OrderTaking.voidTransaction(OrderTaking.this);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ErrorLogger.log(" Do you want to cancel this order - No clicked", getClass().getSimpleName(),
                                3, "NAV");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        if (dialog != null)
                            dialog.dismiss();
                    }
                })
                .show();
    }

    public final void voidTransaction() {
        try {

            // Fulfilment mode with a fulfilment id above 0: a fulfilment load in cancel state 4 or
            // 5 deletes the lines, cancels the fulfilment and reverts its duplicate record;
            // otherwise the order is cancelled and its duplicate record reverted. Without
            // fulfilment the order is cancelled and its lines deleted.
            if ((AppConfig.fulfilmentMode == 1) && (AppSettings.getFulfilmentId() > 0)) {
                if (fullFillEnabled && ((cancelState == 4) || (cancelState == 5))) {
                    orderLineStore.deleteTransaction(txnKey);
                    orderAdapter.cancelFulfilment(txnKey, fullFillEnabled, CustomerInfo.getCustomerCode());
                    DuplicateChecker dupChecker = new DuplicateChecker(this);
                    dupChecker.revertFulfilment(txnKey);
                } else {
                    MessageHelper.cancelOrder(this, txnKey, CustomerInfo.getCustomerCode());
                    DuplicateChecker dupChecker = new DuplicateChecker(this);
                    dupChecker.revertOrder(txnKey);
                }
            } else {
                MessageHelper.cancelOrder(this, txnKey, CustomerInfo.getCustomerCode());
                orderLineStore.deleteTransaction(txnKey);
            }
            // Location quota mode 1 reloads the customer's location quota on a background thread.
            // Its message reaches quotaHandler, which closes the progress dialog; that happens
            // after finish below has been called, so no next operation starts.
            if (AppSettings.getLocationQuotaMode() == 1) {
                progressDialog = ProgressDialog.show(OrderTaking.this, "",
                        getString(R.string.LblText_Location_QuotaLoading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reload the location quota in the background
                        OrderTaking.getMessageHandler(OrderTaking.this).sendMessage(
                                CategoryQueries.loadLocationQuota(OrderTaking.this,
                                        CustomerInfo.getCustomerCode()));
                    }
                }).start();
            }

            DocumentRemover deleteDoc = new DocumentRemover(this);
            // The document keyed by fullFillDocumentNo is removed after the order is cancelled.
            deleteDoc.delete(fullFillDocumentNo);

            // Achievements are recalculated for the voided key with no lines.
            TransactionBase.updateAchievements(OrderTaking.this, null, txnKey);
            Toast.makeText(this, getString(R.string.Msg_Cancel_Order_Success), Toast.LENGTH_SHORT).show();

            ErrorLogger.log("OrderTaking - Finish: OK - Order Cancelled", getClass().getSimpleName(), 4, "NAV");
            resetSubNormsFilter();
            // RESULT_OK tells the caller the screen ended with its order cancelled.
            setResult(RESULT_OK);

            finish();
        } catch (Exception e) {
            ErrorLogger.logError("voidTransaction", e, getClass().getSimpleName());
        }
    }


    // Refreshes the order grid with the given order items.
    @Override
    public void onDataFiltered(ArrayList<OrderItem> orderItems) {

        try {

            ArrayList filteredOrderItems = new ArrayList<>();

            for (OrderItem item : orderItems) {
                if (!item.isExcluded()) {
                     filteredOrderItems.add(item);
                }
            }

            /**
             *  Retain the expanded item, when the grid is refreshed
             * */
            if ((focusedGroup != -1) && (!keypadUsed) && !pendingRefresh) {
                // A refresh that did not come from keypad navigation (keypadUsed and
                // pendingRefresh both false) closes the open row and its keypad and shows the
                // footer again.
                expandableList.collapseGroup(focusedGroup);
                focusedGroup = -1;
                expandedGroupIndex = 0;
                keypadLayout.setVisibility(View.GONE);

                footerLayout.setVisibility(View.VISIBLE);
            }
            /**
             *  Recreate the Order Grid Adapter with latest Order Items
             * */
            groupAdapter = new OrderAdapter(orderItems);
            // Setting the order Adapter to ExpandableListView
            expandableList.setAdapter(groupAdapter);
        } catch (Exception e) {
            ErrorLogger.logError("setAdapter", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onGoBack() {
        try {
            // Leaving a new order (txnKey -1) that has any quantity asks whether to hold it;
            // edited orders and new orders without quantities leave directly.
            boolean isOrderTaken = false;
            isOrderTaken = checkOrderTaken();

            // Check if order has been generated and in Pending mode, if so ask the user to hold the order or cancel it
            if (((txnKey == -1) && isOrderTaken)) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(getString(R.string.Msg_HoldOrCancelOrder))
                        .setPositiveButton(getString(R.string.Msg_Hold), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(final DialogInterface dialog, final int which) {
                                ErrorLogger.log("Hold the order - Hold clicked", getClass().getSimpleName(),
                                        3, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setEnabled(false);
                                // Hold replaces the stored held order with the current items
                                // before leaving; Cancel only deletes it. Both leave through
                                // returnToOperationMenu, which reports RESULT_OK.
                                HeldOrderHelper.deleteHeldOrder(OrderTaking.this, AppFlags.enabled);
                                HeldOrderHelper.saveHeldData(OrderTaking.this, items, AppFlags.enabled);
                                OrderTaking.finishOrderTaking(OrderTaking.this);
                                ErrorLogger.log("setBackView - HeldOrder yes", getClass().getSimpleName(),
                                        4, "NAV");
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_Cancel), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(final DialogInterface dialog, final int which) {
                                ErrorLogger.log("Cancel the order - Cancel clicked", getClass().getSimpleName(),
                                        3, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                                HeldOrderHelper.deleteHeldOrder(OrderTaking.this, AppFlags.enabled);
                                OrderTaking.finishOrderTaking(OrderTaking.this);
                                ErrorLogger.log("setBackView - HeldOrder no", getClass().getSimpleName(),
                                        4, "NAV");
                            }
                        })
                        .show();
            } else {
                returnToOperationMenu();
                ErrorLogger.log("setBackView - startOperationMenu", getClass().getSimpleName(),
                        4, "NAV");
            }
            // show() does not wait for an answer, so this runs as soon as the dialog appears,
            // before the user chooses.
            AppUtils.onScreenExit(this);
        } catch (Exception ex) {
            ErrorLogger.logError("setBackView", ex, getClass().getSimpleName());
        }
    }

    // Updates the footer with the ordered line count or quantity and the order value.
    @Override
    public void onSummaryUpdated() {
        // Sums over items, the full line list, not only the rows currently in view.
        double orderValue = 0, orderCases = 0;
        int orderedCount = 0;
        try {

            for (OrderItem oItem : items) {
                // Only lines with an ordered quantity count: quantities 2 and 3.5 give 2 lines and
                // 5.5 cases. Value mode 1 adds gross values, other modes net values.
                if (oItem.getOrderedQuantity() > 0) {
                    if (AppSettings.getValueDisplayMode() == 1) {
                        orderValue = orderValue + oItem.getGrossValue();
                    } else {
                        orderValue = orderValue + oItem.getNetValue();
                    }
                    orderCases = orderCases + oItem.getOrderedQuantity();
                    orderedCount++;
                }
            }

            // order value
            orderValue = AppUtils.round(orderValue, CurrencySettings.getDecimalPlaces());
            // Cases
            orderCases = AppUtils.round(orderCases, CurrencySettings.getDecimalPlaces());

            // Footer mode 1 shows the number of ordered lines, other modes the summed quantity;
            // the quantity total is rounded with the currency's decimal places as well.
            if (AppConfig.footerDisplayMode == 1) {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalLines) + orderedCount);
            } else {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalCount) + orderCases);
            }
            ((TextView) findViewById(R.id.tvTotalValue)).setText(getString(R.string.FooterText_TotalValue) + AppUtils.formatAmount(orderValue));
        } catch (Exception ex) {
            ErrorLogger.logError("setFooter", ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Menu.FIRST is 1, so ids 1 to 6 come from prepareOptionsMenu, and Menu.FIRST + 300 is
        // 301, the toolbar id given in onCreate. 102 is consumed without an action; unknown ids
        // return false so the framework handles them.
        switch (item.getItemId()) {
            case 102:
                break;

            case R.id.item_next:
                onDone();
                break;

            case Menu.FIRST:
                // Filter, copy and past sales clear showCachedItems so the next refresh filters
                // the full items list instead of the cached summary lines.
                showCachedItems = false;
                openFilterScreen();
                break;
            case 2:
                showCachedItems = false;
                copySuggestedOrder();
                break;

            case 3:
                showCachedItems = false;
                openPastSales();
                break;
            case 4:
                scanBarcode();
                break;
            case 5:
                Intent appProperties = new Intent(OrderTaking.this, ConfigV1.class);
                appProperties.putExtra("CallingActivity", "orderTaking");
                startActivity(appProperties);
                break;
            case 6:
                confirmCancelOrder();
                break;
            case Menu.FIRST + 300:
                showNextFilter();
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        try {

            // The menu is cleared and rebuilt on every prepare, so the void entry appears or
            // disappears as orderStatus and the invoice mode allow.
            menu.clear();
            /**
             * group, item id, order, title
             * */
            menu.add(Menu.FIRST, Menu.FIRST, 0,
                    R.string.TitleText_Filter);
            menu.add(Menu.FIRST, 2, 1,
                    R.string.TitleText_Copy_SO);
            menu.add(Menu.FIRST, 3, 2,
                    R.string.TitleText_Past_Sales);
            menu.add(Menu.FIRST, 4, 3,
                    R.string.scan_barcode);
            menu.add(Menu.FIRST, 5, 4,
                    R.string.MenuBtnText_Config);



            menu.findItem(Menu.FIRST).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_copy);
            menu.findItem(3).setIcon(R.drawable.action_sales_history);
            menu.findItem(4).setIcon(R.drawable.action_barcode);
            menu.findItem(5).setIcon(R.drawable.action_config);



            // Void is offered only when editing a previous transaction (orderStatus 2) under
            // invoice generation mode 1 or 2.
            if (orderStatus == 2) {
                if ((RouteInfo.getInvoiceGenerationMode() == 1)
                        || (RouteInfo.getInvoiceGenerationMode() == 2)) {
                    menu.add(Menu.FIRST, 6, 5,
                            R.string.LblText_VOID_Transaction);
                    menu.findItem(6).setIcon(R.drawable.action_order_void);
                }

            }
        } catch (Exception ex) {
            ErrorLogger.logError("onPrepareOptionsMenu", ex, getClass().getSimpleName());
        }
    }

    /**
     * Cap quota entries shared by every instance. Keypad, copy and suggested-order actions write a
     * line's entered quantity into its entry, so the check for one line can add up its whole
     * group.
     */
    public static ArrayList<OrderData.CapQuota> capQuotaList;

    @Override
    public void btnKeyPadBackSpace(View keypadButton) {
        try {
            // Works on the keypad row after resetDisplayQty, deleting the last character of the
            // part being edited and recalculating the line from what remains.
            OrderData.OrderItem orderItem = resetDisplayQty(orderItems.get(keypadGroupIndex));

            double singleUnitQuantity;
            String sDisplayQty = "0";

            // Multi-unit quantities are slash-separated, one part per unit. The dozen display
            // string is edited while the dozen button shows Dozen and no override is set,
            // otherwise the typed string.
            if (orderItem.getItemQty().contains("/")) {
                //operate on display Quantity
                String[] displayQuantities = (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? orderItem.getDisplayQty() : orderItem.getItemQty()).split("/");
                // A part index beyond the string leaves every part as it is. Deleting from part 0
                // of "12/5" gives "1/5"; deleting from "3" gives "0"; a part left ending in a dot
                // loses the dot.
                if (keypadPartA <= displayQuantities.length - 1) {
                    String selectedPart = displayQuantities[keypadPartA];
                    sDisplayQty = selectedPart.substring(0, selectedPart.length() - 1);
                    if (sDisplayQty.length() == 0)
                        sDisplayQty = "0";
                    else if (sDisplayQty.endsWith(".")) {
                        sDisplayQty = sDisplayQty.replace(".", " ").trim();
                    }
                    displayQuantities[keypadPartA] = sDisplayQty;
                }

                //constructing complete display quantity
                ArrayList<OrderData.ItemUnit> itemUnitList = orderItem.getUnits();
                singleUnitQuantity = 0.0;
                // The base quantity is each part times its unit's numerator over denominator,
                // matched by position: units 12/1 and 1/1 with "1/5" give 12 + 5 = 17.
                for (int i = 0; i < displayQuantities.length; i++) {
                    OrderData.ItemUnit itemUnit = itemUnitList.get(i);
                    singleUnitQuantity += AppUtils.toDouble(displayQuantities[i]) * itemUnit.getNumerator() / itemUnit.getDenominator();
                    if (i == 0) {
                        sDisplayQty = displayQuantities[i];
                    } else {
                        sDisplayQty = sDisplayQty + "/" + displayQuantities[i];
                    }
                }
                String[] joinedQuantities = sDisplayQty.split("/");
                itemUnitList = orderItem.getUnits();
                // The keypad shows the part whose unit name matches the unit button; a nonzero
                // part clears replaceOnNextKey so the next digit appends to it.
                for (int i = 0; i < joinedQuantities.length; i++) {
                    // show the value of the unit currently selected on the unit button
                    if (itemUnitList.get(i).getUnitName().equals(unitButton.getText().toString())) {
                        setDisplayText(displayQuantities[i]);
                        if (!displayQuantities[i].equals("0"))
                            replaceOnNextKey = false;
                    }
                }
            } else {
                String sCurrentQty;
                // Single-unit lines edit the typed quantity, or the display quantity in the two
                // dozen display modes.
                if (!AppSettings.getQuantityDisplayMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) && !AppSettings.getQuantityDisplayMode().equalsIgnoreCase(AppConstants.DOZEN_MODE_ALT)) {
                    sCurrentQty = orderItem.getItemQty();
                } else {
                    sCurrentQty = String.valueOf(orderItem.getDisplayQty());
                }

                // Example: "25" becomes "2", and "2" becomes empty, which leaves sDisplayQty at
                // "0".
                String sTrimmedQty = sCurrentQty.substring(0, sCurrentQty.length() - 1);
                if (sTrimmedQty.length() != 0) {
                    if (sTrimmedQty.endsWith(".")) {
                        sDisplayQty = sTrimmedQty.replace(".", " ").trim();
                    } else {
                        sDisplayQty = sTrimmedQty;
                    }
                }

                singleUnitQuantity = AppUtils.toDouble(sDisplayQty);
                setDisplayText(AppUtils.formatDecimal(singleUnitQuantity, 2));

                ArrayList<OrderData.ItemUnit> itemUnitList = orderItem.getUnits();
                // A single unit worth more than one base unit scales the quantity unless the unit
                // conversion flag is 1: "2" with a 24/1 unit gives 48.
                if (itemUnitList != null && itemUnitList.size() == 1) {
                    OrderData.ItemUnit itemUnit = itemUnitList.get(0);
                    if (AppSettings.getUnitConversionFlag() != 1 && (itemUnit.getNumerator() / itemUnit.getDenominator()) > 1.0)
                        singleUnitQuantity = AppUtils.toDouble(sDisplayQty) * itemUnit.getNumerator() / itemUnit.getDenominator();
                }
            }

            // Cap quota applies when the route enables it and the line has a cap; the entry with
            // the same group code and item number takes the new base quantity.
            boolean isCapQuota_Active = RouteInfo.getCapQuotaFlag() != 0 && orderItem.getCapQuota() > 0.0;

            if (isCapQuota_Active) {
                for (OrderData.CapQuota capQuota : capQuotaList) {
                    if (capQuota.getGroupCode() != null && capQuota.getGroupCode().equals(orderItem.getGroupCode()) && capQuota.getItemNumber() == Integer.valueOf(orderItem.getItemNumber()).intValue()) {
                        capQuota.setQuantity(singleUnitQuantity);
                    }
                }
            }

            orderItem.setItemQty(sDisplayQty);
            orderItem.setDisplayQty(sDisplayQty);

            // updateOrderQuantities returns the item to store, which replaces the list entry.
            orderItem = updateOrderQuantities(this, singleUnitQuantity, orderItem);
            orderItems.set(keypadGroupIndex, orderItem);

            updateMainOrderItem(orderItem);

            Button copyButton = (Button) findViewById(R.id.btnKeyPadCopy);
            // The copy button reads Clear while the line has a quantity and Copy when it is 0.
            copyButton.setText(orderItem.getQuantity() > 0.0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy));

            // Redraws the rows so the group row shows the new quantity and value.
            groupAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ErrorLogger.logError("btnKeyPadBackSpace", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadMinus(View keypadButton) {
        // Steps the active part down by 12 when the dozen button shows Dozen and no override is
        // set, otherwise by 1, clamps at 0 and passes the result through setValue like typed
        // input.
        double quantity;

        try {

            OrderData.OrderItem orderItem = resetDisplayQty(orderItems.get(keypadGroupIndex));

            if (orderItem.getItemQty().contains("/")) {
                //operate on display Quantity
                String[] itemQuantities = orderItem.getDisplayQty().split("/");
                // Multi-unit lines step the display part selected by keypadPartA: a part of "5"
                // steps to 4.
                quantity = AppUtils.toDouble(itemQuantities[keypadPartA]) - (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? 12.0 : 1.0);
            } else {
                EditText keypadValue = (EditText) findViewById(R.id.edtKeypadValue);
                if (keypadValue != null) {
                    replaceOnNextKey = true;
                    // Single-unit lines step the dozen display quantity or the typed quantity; a
                    // layout with no keypad value view gives 0.
                    quantity = (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? AppUtils.toDouble(orderItem.getDisplayQty()) - 12.0 : AppUtils.toDouble(orderItem.getItemQty()) - 1.0);
                } else {
                    quantity = 0.0;
                }
            }

            if (quantity < 0)
                quantity = 0;

            pendingSearch = true;

            // String.valueOf gives "4.0" for 4, so a trailing ".0" is cut to give "4"; fractional
            // results such as 2.5 keep their decimals.
            String strQuantity = String.valueOf(quantity);
            strQuantity = strQuantity.endsWith(".0") ? strQuantity.substring(0, strQuantity.length() - 2) : strQuantity;

            setKeypadText(strQuantity);   // the keypad shows the new value, which the next key replaces
            //For Dozen Conversion
            TransactionBase.dozenOverride = true;
            // dozenOverride is set before setValue runs; in the two dozen display modes setValue
            // clears it again at its end.
            setValue(strQuantity);
        } catch (Exception ex) {
            ErrorLogger.logError("btnKeyPadMinus", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadPlus(View keypadButton) {

        // Mirrors btnKeyPadMinus without the lower clamp; a single-unit line with no keypad value
        // view keeps 0.
        double quantity = 0;

        try {
            OrderData.OrderItem orderItem = resetDisplayQty(orderItems.get(keypadGroupIndex));

            if (orderItem.getItemQty().contains("/")) {
                //operate on display Quantity
                String[] itemQuantities = orderItem.getDisplayQty().split("/");
                quantity = AppUtils.toDouble(itemQuantities[keypadPartA]) + (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? 12.0 : 1.0);
            } else {
                EditText keypadValue = (EditText) findViewById(R.id.edtKeypadValue);
                if (keypadValue != null) {
                    replaceOnNextKey = true;
                    quantity = (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? AppUtils.toDouble(orderItem.getDisplayQty()) + 12.0 : AppUtils.toDouble(orderItem.getItemQty()) + 1.0);
                }
            }

            pendingSearch = true;

            String strQuantity = String.valueOf(quantity);
            strQuantity = strQuantity.endsWith(".0") ? strQuantity.substring(0, strQuantity.length() - 2) : strQuantity;

            setKeypadText(strQuantity);   // the keypad shows the new value, which the next key replaces
            //For Dozen Conversion
            TransactionBase.dozenOverride = true;
            setValue(strQuantity);

        } catch (Exception ex) {
            ErrorLogger.logError("btnKeyPadPlus", ex, getClass().getSimpleName());
        }
    }

    /**
     * Request code 3: RESULT_OK continues to promotion review (code 4) when cap quota is enabled
     * or to the summary, result code 1 goes straight to the summary, and a cancel recalculates
     * lines and re-enables Next.
     */
    public final void applyPromotion() {
        ErrorLogger.log("applyPromotion - CustPromotionList", getClass().getSimpleName(), 4);
        Intent promotionListIntent = new Intent(OrderTaking.this, CustPromotionList.class);
        promotionListIntent.putExtra("TransactionType", AppFlags.enabled);
        promotionListIntent.putExtra("ItemTransactionType", (byte) 1);
        startActivityForResult(promotionListIntent, 3);
    }

    /**
     * Chooses the step after saving. Signature mode 1 asks whether to take a signature (Yes opens
     * proof of delivery, No returns to the menu); mode 2 opens proof of delivery at once.
     * Otherwise picture mode 1 asks whether to take a photo, mode 2 asks for camera permission and
     * captures, and any other mode returns to the menu. The prompts cannot be cancelled, so one
     * button must be chosen.
     */
    public final void callNextOperation() {
        try {
            int signatureMode = AppConfig.signatureMode;
            AlertDialog promptDialog;
            if (signatureMode == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoYouWantTakeSignature))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                OrderTaking.takeSignature(OrderTaking.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                OrderTaking.finishOrderTaking(OrderTaking.this);
                            }
                        });
                promptDialog = builder.create();
            } else {
                if (signatureMode == 2) {
                    startCapturePod();
                    return;
                }
                int pictureMode = AppConfig.pictureMode;
                if (pictureMode != 1) {
                    if (pictureMode == 2) {
                        requestCameraPermission();
                        return;
                    }
                    returnToOperationMenu();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                OrderTaking.takePicture(OrderTaking.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                OrderTaking.finishOrderTaking(OrderTaking.this);
                            }
                        });
                promptDialog = builder.create();
            }
            promptDialog.show();
        } catch (Exception ex) {
            ErrorLogger.logError("callNextOperation", ex, getClass().getSimpleName());
        }
    }

    /**
     * Captures right away when checkPermissions returns true; otherwise a grant reported with
     * request code 2 is handled in onRequestPermissionsResult.
     */
    public final void requestCameraPermission() {
        if (PermissionUtils.checkPermissions(this, new String[]{"android.permission.CAMERA"}, 2))
            capturePhoto();
    }

    /**
     * Before the summary, checks each norm with a minimum line count for the current customer.
     * Lines from the norm data list that are norm items, active and whose item number equals the
     * norm id are counted, and those with a quantity are counted as sold. A norm with lines but
     * fewer sold than its minimum adds a phrase to the warning.
     */
    public final void checkMinLinesRules() {
        try {
            Cursor cursor = TransactionBase.achievementStore.getNormsCategoryMinLines(CustomerContext.getCustomerId());
            ArrayList<String> minLineRulesList = new ArrayList<>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int normID = cursor.getInt(cursor.getColumnIndex("NormID"));
                        int minLines = cursor.getInt(cursor.getColumnIndex("MinLines"));
                        String normName = TransactionBase.achievementStore.getSubCategoryData(String.valueOf(normID)).getCategoryDescription();

                        int totalNormItems = 0;
                        int totalSoldItems = 0;
                        for (OrderData.OrderItem item : TransactionBase.getNormsDataList(this, normID, false, items, false)) {
                            if (item.getNormItemFlag().equals("1") && item.getActiveFlag().equals("1")) {
                                if (item.getQuantity() > 0.0 && item.getItemNumber().equals(String.valueOf(normID)))
                                    totalSoldItems += 1;
                            }
                            if (item.getNormItemFlag().equals("1") && item.getActiveFlag().equals("1")) {
                                if (item.getItemNumber().equals(String.valueOf(normID)))
                                    totalNormItems += 1;
                            }
                        }
                        // Norms with no matching lines are never reported, however high their
                        // minimum.
                        if (minLines > totalSoldItems && totalNormItems != 0)
                            minLineRulesList.add(normName + " is " + minLines + " and");

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // Phrases are joined and the final " and" is cut off: two rules give "<prompt> Fruit
            // is 3 and Dairy is 2. <question>".
            if (minLineRulesList.size() > 0) {
                String message = getString(R.string.Msg_MinLineToSold);
                for (String strMessage : minLineRulesList) {
                    message = message + " " + strMessage;
                }
                // drop the trailing " and" of the last rule
                message = message.substring(0, message.length() - 4) + ". " + getString(R.string.Msg_WishToBookMore);

                // Yes keeps Next enabled and refilters the list so more lines can be booked; No
                // disables Next and goes on to promotions or the summary.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                ErrorLogger.logEvent("Minimum lines to sold - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                OrderTaking.this.onAdvanceFilterSelected();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                ErrorLogger.logEvent("Minimum lines to sold - No clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                                // Answering No disables Next before the promotion is applied or the order summary opened.
                                OrderTaking.this.footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
                                OrderTaking.applyPromotionOrOpenSummary(OrderTaking.this);
                            }
                        })
                        .show();
            } else {
                // With no unmet norm Next is disabled so it cannot start a second run, then
                // promotions or the summary open.
                footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
                if (RouteInfo.getPromotionFlag() == 1) {
                    applyPromotion();
                } else
                    openOrderSummary();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("checkMinLinesRules", ex, getClass().getSimpleName());
        }
    }

    /**
     * Applies a keypad value to the active part of the keypad row: stores typed and
     * dozen-converted strings, recalculates the base quantity, checks the cap quota, then
     * recalculates amounts and refreshes the footer and rows.
     */
    @Override
    public void setValue(String quantity) {
        String sDisplayQty = "";
        String sItemQty = "";

        try {
            ErrorLogger.logEvent("setValue - " + quantity, getClass().getSimpleName(), 2, "NAV");
            // A typed "0." is reduced to "." so the zero-part branch below can store it as "0.".
            if (quantity.equals("0.")) quantity = ".";

            OrderData.OrderItem orderItem = orderItems.get(keypadGroupIndex);
            ErrorLogger.logEvent("DisplayQty - " + orderItem.getItemQty() + " ItemNumber:" + orderItem.getItemNumber() + ", ItemCode:" + orderItem.getItemCode(), getClass().getSimpleName(), 2, "NAV");

            double singleUnitQuantity = 0;
            if (orderItem.getItemQty().contains("/")) {
                String[] itemQuantities = orderItem.getItemQty().split("/");
                String[] displayQuantities = orderItem.getDisplayQty().split("/");
                if (keypadPartA <= itemQuantities.length - 1) {
                    // On a multi-unit line a zero part given "." becomes "0."; every other case
                    // stores the value as typed, with its dozen-converted form as the display
                    // part. pendingSearch is cleared once a part has been written.
                    if (AppUtils.toDouble(itemQuantities[keypadPartA]) == 0 && quantity.equals(".")) {
                        itemQuantities[keypadPartA] = "0.";
                    } else if (AppUtils.toDouble(itemQuantities[keypadPartA]) == 0) {
                        itemQuantities[keypadPartA] = quantity;
                        displayQuantities[keypadPartA] = applyDozenConversion(quantity);

                    } else if (pendingSearch) {
                        itemQuantities[keypadPartA] = quantity;
                        displayQuantities[keypadPartA] = applyDozenConversion(quantity);

                    } else {
                        itemQuantities[keypadPartA] = quantity;
                        displayQuantities[keypadPartA] = applyDozenConversion(itemQuantities[keypadPartA]);
                    }
                    pendingSearch = false;
                }

                ArrayList<OrderData.ItemUnit> itemUnitList = orderItem.getUnits();
                sItemQty = "0";
                // Rebuilds both strings and sums the display parts into base units: units 12/1 and
                // 1/1 with parts "2/3" give 27. Each part needs a unit at the same position.
                for (int i = 0; i < itemQuantities.length; i++) {
                    OrderData.ItemUnit itemUnit = itemUnitList.get(i);
                    ErrorLogger.logEvent("ItemNumber:" + itemUnit.getItemNumber() + ", Numerator:" + itemUnit.getNumerator() + ", Denominator " + itemUnit.getDenominator(), getClass().getSimpleName(), 2, "NAV");
                    singleUnitQuantity += AppUtils.toDouble(displayQuantities[i]) * itemUnit.getNumerator() / itemUnit.getDenominator();
                    if (i == 0) {
                        sItemQty = itemQuantities[i];
                        sDisplayQty = displayQuantities[i];
                    } else {
                        sItemQty += "/" + itemQuantities[i];
                        sDisplayQty += "/" + displayQuantities[i];
                    }
                }
            } else {

                // Single-unit lines store the typed value as item quantity and its dozen-converted
                // form as display quantity; the base quantity comes from the converted form.
                sDisplayQty = applyDozenConversion(quantity);
                ArrayList<OrderData.ItemUnit> itemUnitList = orderItem.getUnits();
                singleUnitQuantity = AppUtils.toDouble(sDisplayQty);
                // The display keeps the typed value (1 stays 1, not 1.00), while the total uses the
                // dozen-converted value.
                setDisplayText(AppUtils.formatDecimal(AppUtils.toDouble(quantity), 2));
                sItemQty = quantity;
                if (itemUnitList != null && itemUnitList.size() == 1) {
                    OrderData.ItemUnit itemUnit = itemUnitList.get(0);
                    if (AppSettings.getUnitConversionFlag() != 1 && (itemUnit.getNumerator() / itemUnit.getDenominator()) > 1.0)
                        singleUnitQuantity = AppUtils.toDouble(sDisplayQty) * itemUnit.getNumerator() / itemUnit.getDenominator();
                }
                // The next digit is appended to this value instead of replacing it.
                replaceOnNextKey = false;
            }

            ErrorLogger.logEvent("DisplayQty - " + sDisplayQty + " ItemNumber:" + orderItem.getItemNumber() + " ItemCode:" + orderItem.getItemCode(), getClass().getSimpleName(), 2, "NAV");
            ErrorLogger.logEvent("ItemQty - " + singleUnitQuantity, getClass().getSimpleName(), 2, "NAV");

            double capQuotaItemTotalQuantity = 0;
            boolean isCapQuota_Active = RouteInfo.getCapQuotaFlag() != 0 && orderItem.getCapQuota() > 0.0;
            if (isCapQuota_Active) {
                for (OrderData.CapQuota capQuota : capQuotaList) {
                    if (capQuota.getGroupCode() != null && capQuota.getGroupCode().equals(orderItem.getGroupCode())) {
                        if (capQuota.getItemNumber() == Integer.valueOf(orderItem.getItemNumber()).intValue()) {
                            capQuota.setQuantity(singleUnitQuantity);
                            capQuotaItemTotalQuantity += singleUnitQuantity;
                        } else
                            capQuotaItemTotalQuantity += capQuota.getQuantity();
                    }
                }
            }

            // reject the entry when it exceeds the remaining cap quota
            if (orderItem.getCapQuota() > 0.0 && capQuotaItemTotalQuantity > orderItem.getCapQuota() - orderItem.getCapQuotaUsed()) {
                Toast.makeText(OrderTaking.this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();
                setDisplayText("0");
                for (OrderData.CapQuota capQuota : capQuotaList) {
                    if (capQuota.getGroupCode() != null && capQuota.getGroupCode().equals(orderItem.getGroupCode()) && capQuota.getItemNumber() == Integer.valueOf(orderItem.getItemNumber()).intValue()) {
                        capQuota.setQuantity(0.0);
                    }
                }
                return;
            }

            // Only an accepted entry reaches here; the line is recalculated and mirrored into
            // items before the footer is refreshed.
            orderItem = updateOrderQuantities(this, singleUnitQuantity, orderItem);
            orderItems.set(keypadGroupIndex, orderItem);

            updateMainOrderItem(orderItem);

            Button copyButton = (Button) findViewById(R.id.btnKeyPadCopy);
            copyButton.setText(orderItem.getQuantity() > 0.0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy));
            onSummaryUpdated();

            // In the two dozen display modes the override is cleared so the next plus or minus
            // again follows the dozen button.
            if (AppSettings.getQuantityDisplayMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) || AppSettings.getQuantityDisplayMode().equalsIgnoreCase(AppConstants.DOZEN_MODE_ALT)) {
                TransactionBase.dozenOverride = false;
            }

            // The strings are stored on the item returned by updateOrderQuantities, after the summary
            // refresh.
            orderItem.setDisplayQty(sDisplayQty);
            orderItem.setItemQty(sItemQty);
            groupAdapter.notifyDataSetChanged();

            // Keeps the edited row on screen after the redraw.
            expandableList.setSelection(keypadGroupIndex);
        } catch (Exception e) {
            ErrorLogger.logError("setValue", e, getClass().getSimpleName());
        }
    }

    /**
     * True when any line of items has a quantity above 0; lines without a quantity never reset the
     * flag once set.
     */
    public final boolean checkOrderTaken() {
        boolean isOrderTaken = false;
        try {
            for (int i = 0; i < items.size(); i++) {
                OrderData.OrderItem orderItem = items.get(i);
                if (orderItem.getQuantity() > 0.0) {
                    isOrderTaken = orderItem.getQuantity() > 0.0;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("checkOrderTaken", ex, getClass().getSimpleName());
        }
        return isOrderTaken;
    }
	/**
	 * Value of the RequestStatus extra, read in initialize.
	 */
	public int requestStatus=0;
	
	/**
	 * Called when the keypad moves to a row: saves the scroll position, rebuilds the adapter from
	 * orderItems, makes the row the keypad row and picks its unit. The keypad then shows the row's
	 * quantity, and pendingSearch makes the first key replace it.
	 */
	@Override
	public void onKeypadNavigationGroupChanged(int groupPosition)
	{

		// Clears the unit price factor; it is set again only when a unit is chosen under unit
		// price mode 1.
		pendingQuantity=0;

		// Remember the scroll position so the list can be restored after refreshing
		selectedNormIndex = expandableList.getFirstVisiblePosition();

		View v=expandableList.getChildAt(0);
		selectedSubIndex = (v == null) ? 0 : v.getTop();

		// After keypad use the saved position steps back one row, after a pending refresh forward
		// one, never past the last group.
		if(keypadUsed)
		{
			if(selectedNormIndex!=0)
				selectedNormIndex=selectedNormIndex-1;
		}
		if(pendingRefresh)
		{
			if(selectedNormIndex<groupAdapter.getGroupCount()-1)
				selectedNormIndex = selectedNormIndex+1;
		}
		// The flags are cleared only after the rebuild, so onDataFiltered still sees them and
		// leaves the row open.
		onDataFiltered(orderItems);
		pendingRefresh=false;
		keypadUsed=false;

		expandableList.setSelectionFromTop(groupPosition, -1);
		keypadGroupIndex=groupPosition;
		// A position past the end only moves the selection; no row is prepared.
		if(groupPosition < orderItems.size())
		{
			OrderItem groupItem = orderItems.get(groupPosition);
			double groupValue = groupItem.getOrderQuantity();		
			setKeypadText(AppUtils.formatDecimal(groupValue, 2));

			// Items without any unit of measure cannot be entered on the keypad
			if(groupItem.getUnits()!=null && groupItem.getUnits().size() == 0)
			{
				// Only an empty, non-null unit list hides the keypad; a null list shows it and is
				// loaded below.
				keypadLayout.setVisibility(View.GONE);
				footerLayout.setVisibility(View.VISIBLE);
				Toast.makeText(this, "UOM is disable", Toast.LENGTH_SHORT).show();
			}
			else
			{
				keypadLayout.setVisibility(View.VISIBLE);
				footerLayout.setVisibility(View.GONE);
			}			
			keypadLayout.bringToFront();

			pendingSearch=true;
			groupItem.setInitialQuantity(groupItem.getOrderQuantity());
			groupItem = resetDisplayQty(groupItem);
			String unitCodeToMatch =  "";
			boolean isAvailable = false;
			// Unit to select: the last scanned code, or the default unit code upper-cased. Unit
			// names and codes are upper-cased for the match but the scanned code is not, so only
			// an upper-case scan can match.
			if(lastScannedCode.equals(""))
				unitCodeToMatch = AppConfig.defaultUnitCode.toUpperCase();
			else
				unitCodeToMatch =  lastScannedCode;

			OrderItem saveData = groupItem;

			if(saveData.getUnits() == null || saveData.getUnits().size() == 0)
			{
				saveData.setUnits(UomHelper.getItemUnits(OrderTaking.this, saveData.getItemCode(), true));
			}
			// Select the unit matching the scanned or default unit code
			ArrayList<ItemUnit> uomList = saveData.getUnits();
			for(int index2 = 0; index2 < uomList.size(); index2++)
			{	
				ItemUnit currentUnit = uomList.get(index2);

				if(unitCodeToMatch.equals(currentUnit.getUnitName().toUpperCase()) || unitCodeToMatch.equals(currentUnit.getUnitCode().toUpperCase()))
				{
					keypadPartA=index2;

					// With unit price mode 1 the factor is price over conversion factor: price 24
					// with conversion 12 gives 2.
					if(AppSettings.getUnitPriceMode()==1)
						pendingQuantity = uomList.get(index2).getPrice()/uomList.get(index2).getConversionFactor();

					unitButton.setText(uomList.get(index2).getUnitName());

					isAvailable = true;
					break;
				}
			}

			// Fall back to the last unit, or to the item's own unit when it has none
			if(!isAvailable)
			{
				// With no match the last unit of the list is chosen; a line without units uses its
				// own unit name and price.
				if(saveData.getUnits()!=null && saveData.getUnits().size() > 0)
				{
					if(AppSettings.getUnitPriceMode()==1)
						pendingQuantity = saveData.getUnits().get(saveData.getUnits().size()-1).getPrice()/saveData.getUnits().get(saveData.getUnits().size()-1).getConversionFactor();

					unitButton.setText(saveData.getUnits().get(saveData.getUnits().size()-1).getUnitName());
					keypadPartA=saveData.getUnits().size()-1;
				}
				else
				{
					if(AppSettings.getUnitPriceMode()==1)
						pendingQuantity = saveData.getPrice()/saveData.getConversionFactor();
					unitButton.setText(saveData.getUnitName());
				}
			}

			// Load the unit details once per item
			if(!groupItem.isUomLoaded())
			{
				// Unit details are loaded once per line, and the line's amounts are recalculated
				// with its current quantity.
				groupItem.setUomDetails(QueryFilter.getUomDetails(this, groupItem.getItemNumber(), groupItem.getProductCode()));
				groupItem.setUomLoaded(true);

				updateOrderQuantities(this, groupItem.getOrderQuantity(), groupItem);
			}
		}
	}

	/**
	 * Offers to copy suggested quantities into the order. getSuggestedQuantity returns whole
	 * numbers, and when none is above 0 only a not-found message is shown.
	 */
	public final void copySuggestedOrder()
	{
		try{
			ErrorLogger.info("copyAllSo", getClass().getSimpleName(), 4, "NAV");

			final ArrayList<OrderItem> orderList = orderItems;

			boolean hasSO = false;

			for(int i = 0; i < orderList.size(); i++)
			{
				// getSuggestedQuantity rounds, so a suggested quantity below 0.5 counts as no
				// suggestion.
				int suggestedQty = orderList.get(i).getSuggestedQuantity();
				if(suggestedQty > 0)
				{
					hasSO = true;
					break;
				}
			}

			// Yes walks every line with a suggested quantity: lines whose cap group would exceed
			// its cap are skipped and named, the rest take the suggested quantity, and afterwards
			// the list moves to the last category. No and OK only close the dialog.
			AlertDialog.Builder adb = (hasSO ?
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.MenuBtnText_Order))
							.setMessage(getString(R.string.Msg_CopySO))
							.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

								@Override
								public void handleDialogClick(DialogInterface dialog, int buttonIndex) {

									ErrorLogger.info("Copy Suggested Order - Yes clicked", getClass().getSimpleName(), 3, "NAV");

									((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

									int pos = 0;

									String nmsg = "";

									int sugValidCount = 0;

									while(pos < orderList.size()) {
										double qtyCap = 0.0;

										int sugQty = orderList.get(pos).getSuggestedQuantity();

										// Sum the capped quantity of the item's quota group, counting this item with its suggested quantity
										if((sugQty > 0 ) && ((RouteInfo.getCapQuotaEnabled()!= 0) &&
												(orderList.get(pos).getCapQuota() > 0)))
										{
											// The group sum counts this line at its suggested
											// quantity and every other entry of the same quota
											// group at its stored quantity; this line's entry
											// takes the suggested quantity.
											OrderItem orderItem = orderList.get(pos);
											for(CapQuota capQuota : capQuotaList)
											{
												if(capQuota.getQuotaGroup() != null)
												{
													if(capQuota.getQuotaGroup().equals(orderItem.getQuotaGroup()))
													{
														if(capQuota.getItemNumber()==Integer.valueOf(orderItem.getItemNumber()))
														{
															capQuota.setQuantity(sugQty);
															qtyCap = qtyCap + sugQty;
															continue;
														}
														else qtyCap = qtyCap +capQuota.getQuantity();
													}
												}
											}
										}
										else qtyCap=0.0;

										if(sugQty > 0)
										{
											// Exceeded when the group sum passes cap minus
											// achieved: cap 50, achieved 40 and a sum of 12 reject
											// the line, reset its entry to 0 and add its code to
											// the message.
											if(orderList.get(pos).getCapQuota()>0 && qtyCap > (orderList.get(pos).getCapQuota()-orderList.get(pos).getCapAchieved()))
											{
												// Quota exceeded: undo the item's cap quantity and report it
												for(CapQuota capQuota : capQuotaList)
												{
													if(capQuota.getQuotaGroup() != null)
													{
														if(capQuota.getQuotaGroup().equals(orderList.get(pos).getQuotaGroup())
																&& capQuota.getItemNumber()==Integer.valueOf(orderList.get(pos).getItemNumber()))
														{
															capQuota.setQuantity(0.0);
														}
													}
												}
												// Codes are listed as "A100\n" and then ", B200\n"
												// for each further rejected line.
												if(nmsg.length()==0)
													nmsg = orderList.get(pos).getItemCode()+"\n";
												else
													nmsg = nmsg+", "+orderList.get(pos).getItemCode()+"\n";
											}
											else{
												sugValidCount++;
												OrderItem orderItem = orderList.get(pos);

												OrderItem saveData = resetDisplayQty(orderItem);

												// Multi-unit lines get their parts from
												// applyUomConversion and their base quantity is read
												// back and truncated to a whole number; single-unit
												// lines take the suggested quantity as both text
												// fields.
												if (saveData.getQuantityText().contains("/")) { // Quantity is split into units

													saveData = applyUomConversion(saveData, sugQty, OrderTaking.this);
													sugQty = (int) saveData.getOrderQuantity();
													setKeypadText("0");
												} else {
													String qtystr = String.valueOf(sugQty);
													saveData.setQuantityText(qtystr);
													saveData.setEnteredQuantity(qtystr);
												}
												// Lines are recalculated and written back to
												// orderList, which is the same list object as
												// orderItems.
												OrderItem selectedItem = updateOrderQuantities(OrderTaking.this, sugQty, saveData);
												orderList.set(pos, selectedItem);
											}
										}
										pos++;
									}

									if(nmsg.length()>0){
										Toast.makeText(OrderTaking.this, getString(R.string.LblText_CopyAllSO_Cap_Quota_Exceeded)+" "+nmsg, Toast.LENGTH_LONG).show();
									}

									// The list is set, shown through onDataFiltered and set again,
									// so orderItems ends as orderList after the adapter rebuild.
									setOrderLines(OrderTaking.this, orderList);
									onDataFiltered(OrderTaking.getOrderLines(OrderTaking.this));

									setOrderLines(OrderTaking.this, orderList);

									if(sugValidCount>0)
									{
										// Switch to the last category of the hierarchy
										int lastIndex = hierarchyList.size() - 1;
										DbCategoryBase category = getCategoryAt(OrderTaking.this, lastIndex);

										setSelectedCategoryId(OrderTaking.this, category.getCategoryId());
										setSelectedCategoryCode(OrderTaking.this, category.getCategoryCode());
										setSelectedCategoryName(OrderTaking.this, category.getCategoryDescription());
										setSelectedCategoryDescription(OrderTaking.this, category.getCategoryDescription());
										getSummaryLabel(OrderTaking.this).setText(getSelectedCategoryName(OrderTaking.this));
										onAdvanceFilterSelected();
									}
								}
							})

							.setNegativeButton(getString(R.string.Msg_No), null)

							: new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.MenuBtnText_Order))
							.setMessage(getString(R.string.Msg_SONotFound))
							.setNeutralButton(getString(R.string.Msg_Ok), null));

			adb.show();
			
		}
		catch (Exception e) {
			 ErrorLogger.error("copyAllSo", e, getClass().getSimpleName());
		}
		
	}

	/**
	 * Only customers with capping type C, in either case, see the balance; it is appended to the
	 * message formatted with the currency's decimals.
	 */
	public final void showBalanceCapacityAlert(double balance)
	{
		
		// Only shown for customers with capping type "C"
		if(CustomerTaxInfo.getCappingType().equalsIgnoreCase("C"))
		{
			ErrorLogger.info("Alert:Display Balance Capacity", getClass().getSimpleName(), 4, "NAV");
			
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.TitleText_Messages)).setMessage(getString(R.string.MsgTxt_Balance_Capacity)+""+AppUtils.formatCurrency(balance, CurrencySettings.getDecimalPlaces())).setPositiveButton(getString(R.string.Msg_Ok), null).show();	
		}
		
	}
	
	/**
	 * Creates and starts the scanner service once; later calls do nothing while the reference
	 * exists. The configured address is formatted first, and an address getRemoteDevice rejects
	 * throws an exception that is logged.
	 */
	public final void enableBI300Service(){
		try{
			ErrorLogger.info("EnableBI300Service: " + AppConfig.scannerAddress, getClass().getSimpleName(), 4, "NAV");
			if (bi300Service == null){
				bi300Service = new BI300Service(this, bluetoothHandler);
				String address = AppUtils.formatDeviceAddress(AppConfig.scannerAddress);
			    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			    bi300Service.m(device);
		    }
		}
		catch(Exception e){
			ErrorLogger.error("enableBI300Service", e, getClass().getSimpleName());
		}
	}
	
	/**
	 * Sets up the screen before any loading: request codes for filter (6) and scan (7), an emptied
	 * items list, the data stores and views, the list listeners and the keypad unit and dozen
	 * buttons. onCreate calls it before loadViewInThread, which needs orderAdapter and dataLoader.
	 */
	public final void initialize()
	{
		try
		{
			filterRequestCode = 6;
			scanRequestCode = 7;

			isLoading = false;
			
			// Free the order details of a previous screen
			if(items!=null){
				ErrorLogger.info("marrListOrderDetails:Count " + items.size() , getClass().getSimpleName(), 4, "NAV");
				items.clear();
			}
			achievementStore = new NormDataSource(this);					
			XnappPreSalesMain app=(XnappPreSalesMain)getApplicationContext();
			// Resets the application's selected index; a previous-transaction load later sets it
			// to the transaction key.
			app.selectedIndex=-1;
			isNavigationEnabled = app.connected;
			currentItemIndex = AppConfig.selectedItemIndex;			
			expandableList = (ExpandableListView)findViewById(R.id.expandableList);
			keypadLayout = (LinearLayout)findViewById(R.id.linKeypad);
			keypadView = keypadLayout;
			initKeypad(AppFlags.enabled);
			keypadLayout.setVisibility(View.GONE);
			primaryLabel = (TextView) findViewById(R.id.tvSpnCategory1);
			secondaryLabel = (TextView) findViewById(R.id.tvSpnCategory2);
			summaryLabel = (TextView) findViewById(R.id.tvSpnCategoryRB);
			searchPanel = findViewById(R.id.searchPanel);

			orderLineStore = new CollectionDbHelper(this);
			orderAdapter = new OrderCalculator(this);
			dataLoader = new DataLoader(this);
						
			// The group-click listener replaces the list's own expand and collapse by always
			// returning true.
			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick (ExpandableListView parent, View v, int groupPosition, long id) {

					try {
						// Clicking the open group again closes it and hides the keypad
						if (!scanMatched && getExpandedFocusedGroup(OrderTaking.this) == groupPosition) {
							// A click that follows a scan match skips this close and goes on to
							// open the row.
							getExpandableList(OrderTaking.this).collapseGroup(groupPosition);
							setFocusedGroup(OrderTaking.this, -1);
							getKeypadLayout(OrderTaking.this).setVisibility(View.GONE);
							footerLayout.setVisibility(View.VISIBLE);
							return true;
						}

						hideKeyboard();
						int keypadVisibility = getKeypadLayout(OrderTaking.this).getVisibility();

						// Any other click starts at the first unit part, prepares the row, then
						// expands it when it is not the focused row or the keypad is hidden; a
						// focused row with a visible keypad is closed instead.
						setKeypadPartA(OrderTaking.this, 0);
						onKeypadNavigationGroupChanged(groupPosition);

						if (OrderTaking.getFocusedGroup(OrderTaking.this) != groupPosition) {
							getExpandableList(OrderTaking.this).expandGroup(groupPosition);
							setFocusedGroup(OrderTaking.this, groupPosition);
						} else if (keypadVisibility == View.GONE) {
							getExpandableList(OrderTaking.this).expandGroup(groupPosition);
							setFocusedGroup(OrderTaking.this, groupPosition);
						} else {
							setFocusedGroup(OrderTaking.this, -1);
							getKeypadLayout(OrderTaking.this).setVisibility(View.GONE);
							footerLayout.setVisibility(View.VISIBLE);
						}
						// The scan match applies to one click only.
						scanMatched = false;
					}catch(Exception le)
					{
						
						ErrorLogger.error("initialize - setOnGroupClickListener", le, getClass().getSimpleName());	
						
					}

					return true;
				}
				
			});
			expandableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// Long-pressing a group row is always consumed; for promotion rows the
						// first promotion with the same item code opens its details.
						if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
						{
							int groupPosition = ExpandableListView.getPackedPositionGroup(id);
							OrderItem orderItem = OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition);
							// Promotion items open the promotion details
							if (orderItem.getPromotionFlag().equals("1"))
							{
								for (int i = 0; i < priceDetails.size(); i++)
								{
									ItemRecord promotion = priceDetails.get(i);
									if (orderItem.getItemCode().equals(promotion.getItemCode()))
									{
										Intent promoDetails = new Intent(OrderTaking.this,
												PromotionDetailsMainV1.class);
										promoDetails.putExtra("PromoItemNumber", orderItem.getItemCode());
										promoDetails.putExtra("PromoTypeCode", promotion.getPromoTypeCode());
										promoDetails.putExtra("PromoQualification", promotion.getPromoQualification());
										promoDetails.putExtra("CallingClass", "OrderTaking");
										promoDetails.putExtra("CustomerID", CustomerInfo.getCustomerId());
										promoDetails.putExtra("AllowCapQuota", promotion.getAllowCapQuota());

										startActivity(promoDetails);
										return true;
									}
								}
								return true;
							}

							return true;
						}
						// Long-pressing a child row opens sales details for its line only when
						// sales details are enabled; otherwise false lets the list handle the
						// press.
						if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
								&& AppSettings.getEnableSalesDetails() == 1)
						{
							int groupPosition = ExpandableListView.getPackedPositionGroup(id);
							Intent salesDetails = new Intent(OrderTaking.this, SalesDetails.class);

							salesDetails.putExtra("ItemNumber", OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition).getItemNumber());
							salesDetails.putExtra("HierarchyCode", OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition).getHierarchyCode());
							startActivity(salesDetails);
							return true;
						}
					} catch (Exception e)
					{
						ErrorLogger.error("initialize - onItemLongClick", e, getClass().getSimpleName());
					}
					return false;
				}

			});

			expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
			{

				@Override
				public void onGroupExpand(int groupPosition) {

					try
					{
						// Expanding makes the row the keypad row, recalculates its tax when tax is
						// enabled and labels the copy button Clear or Copy.
						setKeypadGroupIndex(OrderTaking.this, groupPosition);
						OrderItem order = OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition);

						if (AppSettings.getEnableTaxCalculation() == 1)
						{
							if (AppSettings.getTaxCalculationMode() == 1)
								(new TaxSettings(OrderTaking.this)).applyTax(order, OrderTaking.this);
							else
								computeTax(order, OrderTaking.this);
						}

						Button copy = (Button) OrderTaking.this.findViewById(R.id.btnKeyPadCopy);
						copy.setText((order.getOrderQuantity() > 0 ? getString(R.string.MenuBtnText_Clear)
								: getString(R.string.MenuBtnText_Copy)));
					} catch (Exception e)
					{
						ErrorLogger.error("onGroupExpand", e, getClass().getSimpleName());
					}

				}

			});

			expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

				@Override
				public void onGroupCollapse(int groupPosition) {

					// On collapse the row's quantity text is rebuilt from its order quantity so
					// the group row shows the unit form.
					OrderItem orderItem =getOrderLines(OrderTaking.this).get(groupPosition);
					
					String newQtyString=UomHelper.getQuantityText(OrderTaking.this, orderItem.getItemCode(), orderItem.getOrderQuantity(), true);
					orderItem.setQuantityText(newQtyString);
					orderItem.setEnteredQuantity(newQtyString);		
					
				}
			});
			fullFillEnabled = getIntent().getBooleanExtra("FullFillValue", false);
			requestStatus = getIntent().getIntExtra("RequestStatus", 0);
			// Without fulfilment the fulfil header and available-quantity column are hidden and
			// the title's weight sum becomes 6 to fill the space.
			if(!fullFillEnabled)
			{
				findViewById(R.id.imageViewFullFillHeader).setVisibility(View.GONE);
				findViewById(R.id.tvAvlQty).setVisibility(View.GONE);
				LinearLayout linTitle = (LinearLayout) findViewById(R.id.linTitle);
				linTitle.setWeightSum(6);
				
			}
			dozenButton = (Button)findViewById(R.id.btnKeyPadDozen);
			// Dozen unit modes show the dozen unit button and the dozen toggle, starting on Unit
			// when the default dozen unit is 0. Other modes set dozenOverride, so the plus and
			// minus steps never use 12.
			boolean isDznUomApplicable = AppSettings.getUnitMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) || AppSettings.getUnitMode().equalsIgnoreCase(AppConstants.DOZEN_UNIT_MODE);
			
			if(isDznUomApplicable){
				
				unitButton = super.unitButton = (Button)findViewById(R.id.btnKeyPadUnitDzn);
				findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
				unitButton.setVisibility(View.VISIBLE);
				dozenButton.setVisibility(View.VISIBLE);
				dozenButton.setText(AppSettings.getDefaultDozenUnit() == 0 ? getResources().getString(R.string.LblText_Unit) : getResources().getString(R.string.LblText_Dozen));
			
			}
			else{
				dozenOverride = true;
				unitButton = super.unitButton = (Button)findViewById(R.id.btnKeyPadUnit);
			
			}
		}
		catch(Exception ex)
		{
		
			ErrorLogger.error("initialize", ex, getClass().getSimpleName());	
		}
	}

    /**
     * Rebuilds capQuotaList from the cap quota rows of a route product transaction; remaining
     * quantity is cap minus used, so 100 and 30 give 70. A null cursor leaves the new list empty.
     */
    public final void loadCapQuota(int routeProdTranKey) {

        try {
            capQuotaList = new ArrayList<>();
            Cursor cursor = orderAdapter.getCapQuotaDetails(routeProdTranKey);
            if (cursor == null) return;
            if (cursor.moveToFirst()) {
                do {
                    OrderData.CapQuota capQuotaObj = new OrderData().new CapQuota();
                    capQuotaObj.setRouteProductId(cursor.getString(cursor.getColumnIndex("RouteProductCapQuotaID")));
                    capQuotaObj.setItemNumber(cursor.getInt(cursor.getColumnIndex("ItemNumber")));
                    double capQuota = cursor.getDouble(cursor.getColumnIndex("CapQuota"));
                    capQuotaObj.setCapQuota(capQuota);
                    double quotaUsed = cursor.getDouble(cursor.getColumnIndex("QuotaUsed"));
                    capQuotaObj.setQuotaUsed(quotaUsed);
                    capQuotaObj.setRemainingQty(capQuota - quotaUsed);
                    capQuotaObj.setRealTimeQty(cursor.getDouble(cursor.getColumnIndex("RealTimeQty")));
                    capQuotaList.add(capQuotaObj);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            ErrorLogger.e("loadCapQuota", ex, getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds the lines with loadOrderData, then applies each held row to the first line with the
     * same item number: display strings, transaction type, allowed quantity, the held flag and
     * amounts recalculated from the held quantity. Held rows without a matching line are ignored.
     */
    public final void loadHeldData() {
        try {
            loadOrderData();
            Cursor cursor = HeldOrderHelper.getHeldOrderData(this, AppFlags.enabled);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        for (int iLoop = 0; iLoop < items.size(); iLoop++) {
                            OrderData.OrderItem itemObj = items.get(iLoop);
                            String strItemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));
                            if (!itemObj.getItemNumber().equals(strItemNumber)) {
                                continue;
                            }
                            double enteredQty = AppUtils.parseQuantity(cursor.getString(cursor.getColumnIndex("ItemQuantity")));
                            itemObj.setDisplayQuantity(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));
                            itemObj.setDisplayText(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));


                            itemObj.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));


                            // Allowed quantity and the held flag are set on the item before it is
                            // passed to updateOrderQuantities.
                            itemObj.setAllowedQty(QueryFilter.queryUnitQty(this, itemObj.getItemNumber(), itemObj.getItemUnit()));
                            itemObj.setHeld(true);
                            OrderData.OrderItem orderItemNew = updateOrderQuantities(this, enteredQty, itemObj);
                            // The item returned by updateOrderQuantities replaces the list entry. The
                            // break means only the first item with a matching number takes the
                            // held row.
                            items.set(iLoop, orderItemNew);
                            break;
                        }
                    } while (cursor.moveToNext());

                }
                cursor.close();
            }
            // Cleared even when no cursor came back, so later recalculations use pack prices again
            // where configured.
            heldDataPending = false;
        } catch (Exception ex) {
            ErrorLogger.e("loadHeldData", ex, getClass().getSimpleName());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result first records activity; the branches then follow the request code.
        AppUtils.updateLastActivity(this);
        ErrorLogger.i("OnActivityResult-req:" + requestCode + ",res:" + resultCode, getClass().getSimpleName(), 4, "NAV");
        if (requestCode == 1) {
            // Re-apply entered quantities whatever the summary screen returned
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                OrderData.OrderItem item = items.get(itemIndex);
                if (item.getQuantity() > 0) {
                    OrderData.OrderItem orderItemNew = updateOrderQuantities(this, item.getQuantity(), item);
                    items.set(itemIndex, orderItemNew);
                }
            }
            // A summary OK saves the order. After the success message, quota mode 1 sends a quota
            // message through quotaHandler with lastQuery cleared, which closes the progress
            // dialog and, depending on the code, continues to callNextOperation; other modes call
            // it directly.
            if (resultCode == Activity.RESULT_OK) {
                if (saveOrder()) {
                    new android.app.AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(getString(R.string.MenuBtnText_Order))
                            .setMessage(getString(R.string.Msg_OrderTakenSuccess))
                            .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                @Override
                                public void handleDialogClick(DialogInterface dialog, int which) {
                                    ErrorLogger.i("Order Taken Successfully - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                                    ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                    if (AppSettings.getQuotaMode() == 1) {
                                        OrderTaking taking = OrderTaking.this;
                                        setProgressDialog(taking, ProgressDialog.show(taking, "", taking.getString(R.string.LblText_Location_QuotaLoading)));
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setLastQuery(OrderTaking.this, "");
                                                getMessageHandler(OrderTaking.this).sendMessage(QueryFilter.buildQuotaMessage(OrderTaking.this, CustomerContext.currentCustomerId()));
                                            }
                                        }).start();
                                    }
                                    else {
                                        callNextOperation(OrderTaking.this);
                                    }
                                }
                            }).show();
                } else {
                    // A failed save releases the order session, resets the sub-norm filter and
                    // closes the screen with the RESULT_CANCELED set in onCreate.
                    Toast.makeText(getApplicationContext(), getString(R.string.Msg_Order_taking_failed), Toast.LENGTH_LONG).show();
                    new OrderSession(this).release();
                    resetSubNormsFilter();
                    ErrorLogger.i("OrderTaking - Finish: Ordertaking Failed", getClass().getSimpleName(), 4, "NAV");
                    finish();
                }
            } else if (resultCode == 2 || resultCode == 3) {
                int newNormID = data.getIntExtra("normID", 0);
                String newNormCode = data.getStringExtra("normCode");
                boolean normIdFound = false;
                for (int iConstraints = 0; iConstraints < TransactionBase.hierarchyList.size(); iConstraints++) {
                    DbCategoryBase dbConstraintsBase = TransactionBase.hierarchyList.get(iConstraints);

                    if (dbConstraintsBase.getId() == newNormID || (dbConstraintsBase.getCode().equalsIgnoreCase("ASSORTMENT") &&
                            newNormCode != null && newNormCode.equalsIgnoreCase("ASSORTMENT"))) {
                        selectedCategoryId = dbConstraintsBase.getId();
                        selectedCategoryCode = dbConstraintsBase.getCode();
                        selectedCategoryName = dbConstraintsBase.getName();
                        selectedCategoryDescription = dbConstraintsBase.getCategoryCode();
                        selectedSubCategoryId = 0;
                        break;
                    }
                    else {
                        if (dbConstraintsBase.getChildren() != null) {
                            for (int is = 0; is < dbConstraintsBase.getChildren().size(); is++) {
                                DbCategoryBase subCatObj = dbConstraintsBase.getChildren().get(is);
                                if (subCatObj.getId() == newNormID) {
                                    selectedCategoryId = dbConstraintsBase.getId();
                                    selectedCategoryCode = dbConstraintsBase.getCode();
                                    selectedCategoryName = dbConstraintsBase.getName();
                                    selectedCategoryDescription = dbConstraintsBase.getCategoryCode();


                                    selectedSubCategoryId = subCatObj.getId();
                                    selectedSubCategoryName = subCatObj.getName();
                                    subCatObj.getCategoryCode();
                                    normIdFound = true;
                                    break;
                                }
                            }
                        }

                    }
                    if (normIdFound) break;
                }
                // Cached items are shown next, and loadSummaryCategories fills them from the
                // chosen category or sub-category.
                showCachedItems = true;
                if (selectedSubCategoryId == 0) {
                    summaryLabel.setText(selectedCategoryName);
                    loadSummaryCategories(selectedCategoryId, selectedCategoryCode);
                } else {
                    summaryLabel.setText(selectedSubCategoryName);
                    loadSummaryCategories(selectedSubCategoryId, selectedCategoryCode);
                }
                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel only re-enables Next, which the Next path disabled.
                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            }

        } else if (requestCode == 2) {
            // Past sales returns to the last category of the hierarchy whatever its result.
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            DbCategoryBase lastCategory = getCategoryAt(TransactionBase.hierarchyList.size() - 1);
            selectedCategoryId = lastCategory.getId();
            selectedCategoryCode = lastCategory.getCode();
            selectedCategoryName = lastCategory.getName();
            selectedCategoryDescription = lastCategory.getCategoryCode();
            summaryLabel.setText(selectedCategoryName);
            onAdvanceFilterSelected();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // With cap quota enabled promotions are reviewed next (request code 4); otherwise the
            // summary opens.
            if (CustomerContext.isCapQuotaEnabled() != 0) {
                Intent intent = new Intent(OrderTaking.this, PromotionReview.class);
                intent.putExtra("TransactionType", AppFlags.enabled);
                startActivityForResult(intent, 4);
            }
            else {
                openOrderSummary();
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled promotion list recalculates every line with a quantity, then re-enables
            // Next.
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                OrderData.OrderItem item = items.get(itemIndex);
                if (item.getQuantity() > 0) {
                    OrderData.OrderItem orderItemNew = updateOrderQuantities(this, item.getQuantity(), item);
                    items.set(itemIndex, orderItemNew);
                }
            }
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
        } else if ((requestCode == 3 && resultCode == 1) || (requestCode == 4 && resultCode == Activity.RESULT_OK)) {
            openOrderSummary();
        } else if (requestCode == 4 && resultCode == Activity.RESULT_CANCELED) {
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
        } else if (requestCode == filterRequestCode && resultCode == Activity.RESULT_OK) {
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            // Filter results are applied in order after resetting the sub-norm filter: type 0
            // primary, 1 secondary, 2 category id, 3 sub-category id, where a value of "0" skips
            // the sub-category.
            ArrayList<FilterHierarchy.FilterResponse> filterList = data.getParcelableArrayListExtra(FilterHierarchy.FILTER_RESULTS_EXTRA);
            resetSubNormsFilter();
            for (FilterHierarchy.FilterResponse obj : filterList) {


                switch (obj.getFilterType()) {
                    case 0: {
                        primaryCode = obj.getValue();
                        for (DbCategoryBase filterGroup : primaryFilters) {
                            if (!filterGroup.getCode().equals(primaryCode)) {
                                continue;
                            }
                            primaryLabel.setText(filterGroup.getName());
                            break;
                        }
                        // The first selection only initialises the filter
                        if (filterActive) {
                            onAdvanceFilterSelected();
                        }
                        filterActive = true;
                        break;
                    }
                    case 1: {

                        secondaryCode = obj.getValue();
                        for (DbCategoryBase filterGroup : secondaryFilters) {
                            if (!filterGroup.getCode().equals(secondaryCode)) {
                                continue;
                            }
                            secondaryLabel.setText(filterGroup.getName());
                            break;
                        }


                        // As with the primary filter, the first secondary result only sets busy;
                        // later ones refresh the list.
                        if (busy) {
                            onAdvanceFilterSelected();
                        }
                        busy = true;
                        break;
                    }
                    case 2: {
                        // Category values are parsed as integers and looked up in hierarchyList
                        // for the code, name and description shown.
                        selectedCategoryId = Integer.valueOf(obj.getValue());
                        for (DbCategoryBase parentCategory : TransactionBase.hierarchyList) {
                            if (parentCategory.getId() != Integer.valueOf(obj.getValue()).intValue()) {
                                continue;
                            }
                            selectedCategoryCode = parentCategory.getCode();
                            selectedCategoryName = parentCategory.getName();
                            selectedCategoryDescription = parentCategory.getCategoryCode();
                            break;
                        }
                        summaryLabel.setText(selectedCategoryName);
                        onAdvanceFilterSelected();
                        if (!primaryCode.equals("0")) {
                            primaryCode.equals(getString(R.string.Msg_All));
                        }
                        break;
                    }
                    case 3: {

                        if (!obj.getValue().equals("0")) {
                            selectedSubCategoryId = Integer.valueOf(obj.getValue());
                            DbCategoryBase subCategory = TransactionBase.achievementStore.getSubCategoryData(obj.getValue());
                            selectedSubCategoryName = subCategory.getName();
                            selectedCategoryCode = subCategory.getCode();
                            subCategory.getCategoryCode();
                            summaryLabel.setText(selectedSubCategoryName);
                            onAdvanceFilterSelected();
                        }
                        break;
                    }

                }
            }


            return;
        }
        else if (requestCode == scanRequestCode) {
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            // A scan result filters the list by its text; a cancelled scan reopens the row that
            // was open and hides the toolbar before the failure message.
            if (resultCode == Activity.RESULT_OK) {
                String scannedBarCode = data.getStringExtra("SCAN_RESULT");
                filterByScan(scannedBarCode, false);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                int groupIndex = expandedGroupIndex;
                if (groupIndex != -1) {
                    expandableList.expandGroup(groupIndex);
                    keypadLayout.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.GONE);
                }
                Toast.makeText(OrderTaking.this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
            }
        }

        else if (resultCode == Activity.RESULT_CANCELED && requestCode == 100 && AppConfig.photoCaptureMode == 2)
        {
            // A cancelled photo in mandatory mode 2 shows a prompt that cannot be dismissed and
            // whose OK restarts the camera; this branch is tested before the general cancel branch
            // below.
            ErrorLogger.i("Alert:Photo Capture Mandatory", getClass().getSimpleName(), 4, "NAV");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(getString(R.string.Msg_Photo_Mandatory))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int id) {
                            takePicture(OrderTaking.this);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }

        else if (resultCode == Activity.RESULT_OK && requestCode == 100)
        {
            // A saved photo's path is stored only when the file exists; the screen returns to the
            // menu either way.
            File file = null;
            File prvCusDocPath = getExternalFilesDir("/DigitalPhoto/");

            if (!prvCusDocPath.exists())
                prvCusDocPath.mkdirs();
            file = new File(prvCusDocPath.getPath() + photoFileName);
            if (file.exists()) {
                QueryFilter.saveDigitalPhotoPath(this, AppMode.current(), VisitContext.currentVisitId(), currentTransactionKey,
                        file.getPath(), "DigitalPhotoPath");
            }
            returnToOperationMenu();
        }
        else if (requestCode == 5)
        {
            // 1: photo optional, 2: photo mandatory
            if (AppConfig.photoCaptureMode == 1)
            {
                // After proof of delivery, photo mode 1 asks whether to take a photo: Yes opens
                // the camera and No returns to the menu.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int id) {
                                takePicture(OrderTaking.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int id) {
                                finishOrderTaking(OrderTaking.this);
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if (AppConfig.photoCaptureMode == 2) {

                // Mandatory mode 2 goes straight to the camera permission check.
                requestCameraPermission();
            }
            else
            {
                returnToOperationMenu();
            }

        }
        else if (resultCode == Activity.RESULT_CANCELED && requestCode == 100)
        {
            // Any other cancelled photo returns to the menu without a photo.
            returnToOperationMenu();
        }
        else if (requestCode == 8 && resultCode == Activity.RESULT_OK)
        {
            // Bluetooth switched on by the user starts the scanner; a refusal leaves it off.
            enableBI300Service();
        }



    }

    /**
     * Toggles the keypad row between its entered quantity (Copy) and zero (Clear) after a cap
     * quota check, then recalculates it and reopens the keypad on the same row.
     */
    public void onBtnKeyPadCopy(View view) {
        try {
            double totalQty = 0;
            OrderData.OrderItem item = resetDisplayQty(orderItems.get(keypadGroupIndex));
            // The entered quantity is a whole number; it is both the quantity copied in and the
            // quantity checked against the cap.
            int keypadQty = item.getEnteredQty();

            // With the cap feature on, entries of the same route product are summed: this line's
            // entry takes the entered quantity and the others add their remaining quantity. A
            // total above cap minus used rejects the copy and resets this line's entry.
            if (FeatureFlags.getCapQuotaMode() != 0 && item.getCapQuota() > 0) {
                for (OrderData.CapQuota capQuotaObj : capQuotaList) {
                    if (capQuotaObj.getRouteProductId() != null && capQuotaObj.getRouteProductId().equals(item.getRouteProductId())) {
                        if (capQuotaObj.getItemNumber() == Integer.valueOf(item.getItemNumber()).intValue()) {
                            capQuotaObj.setRealTimeQty(keypadQty);
                            totalQty += keypadQty;
                        } else {
                            totalQty += capQuotaObj.getRemainingQty();
                        }
                    }
                }
            }

            if (item.getCapQuota() > 0 && totalQty > item.getCapQuota() - item.getQuotaUsed()) {
                Toast.makeText(this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();
                for (OrderData.CapQuota capQuotaObj : capQuotaList) {
                    if (capQuotaObj.getRouteProductId() != null && capQuotaObj.getRouteProductId().equals(item.getRouteProductId()))
                        if (capQuotaObj.getItemNumber() == Integer.valueOf(item.getItemNumber()).intValue()) {
                            capQuotaObj.setRealTimeQty(0);
                        }
                }
                return;
            }

            item.setEnteredQty(item.getEnteredQty());
            keypadQty = item.getEnteredQty();
            String tempDisplayQty = "0";
            boolean isClear = false;
            Button btnCopy = (Button) findViewById(R.id.btnKeyPadCopy);
            // Clear writes "0" for every unit, so three units give "0/0/0", and the line quantity
            // becomes 0 before the list is refiltered.
            if (btnCopy != null && btnCopy.getText().toString().trim().equalsIgnoreCase(getString(R.string.MenuBtnText_Clear))) {
                setKeypadValue("0");
                ArrayList<OrderData.ItemUnit> itemUnits = item.getUnits();
                for (int i = 0; i < itemUnits.size(); i++) {
                    if (i > 0)
                        tempDisplayQty += "/0";
                }
                item.setDisplayQuantity(tempDisplayQty);
                item.setDisplayText(tempDisplayQty);
                orderItems.set(keypadGroupIndex, item);
                updateMainOrderItem(item);
                btnCopy.setText(getString(R.string.MenuBtnText_Copy));
                isClear = true;
                keypadQty = 0;
            } else {
                if (btnCopy != null) {
                    if (keypadQty > 0)
                        btnCopy.setText(getString(R.string.MenuBtnText_Clear));

                    // Copy on a multi-unit line splits the entered quantity with
                    // applyUomConversion and reads back the base quantity; a single-unit line
                    // takes it as its display strings.
                    if (item.getDisplayText().contains("/")) {
                        item = TransactionBase.applyUomConversion(item, keypadQty, this);
                        keypadQty = item.getQuantity();
                        setKeypadValue("0");
                    } else {
                        tempDisplayQty = String.valueOf(keypadQty);
                        item.setDisplayQuantity(tempDisplayQty);
                        item.setDisplayText(tempDisplayQty);
                    }
                }
            }
            OrderData.OrderItem orderItemNew = updateOrderQuantities(OrderTaking.this, keypadQty, item);
            orderItems.set(keypadGroupIndex, orderItemNew);
            updateMainOrderItem(orderItemNew);
            if (isClear)
                onAdvanceFilterSelected();
            // The keypad reopens on expandedGroupIndex, or on the row before it when the
            // refiltered list no longer reaches that index.
            if (orderItems.size() > expandedGroupIndex)
            {
                onKeypadNavigationGroupChanged(expandedGroupIndex);
                expandableList.expandGroup(expandedGroupIndex);
            }
            else
            {
                onKeypadNavigationGroupChanged(expandedGroupIndex - 1);
                expandableList.expandGroup(expandedGroupIndex - 1);
            }

        } catch (Exception ex) {
            ErrorLogger.e("btnCopy - onClick", ex, getClass().getSimpleName());
        }
    }

    public void onBtnKeyPadDown(View view) {

        try {


            // Moves to the next row, staying on the last one; pendingRefresh makes the rebuild
            // keep the keypad open.
            if (keypadGroupIndex < groupAdapter.getGroupCount() - 1)
                keypadGroupIndex++;
            pendingRefresh = true;
            if (focusedGroup != -1) {
                expandableList.collapseGroup(focusedGroup);
                focusedGroup = keypadGroupIndex;
            }
            // The new row starts at its first unit part.
            keypadPartA = 0;
            onKeypadNavigationGroupChanged(keypadGroupIndex);
            expandableList.expandGroup(keypadGroupIndex);

        } catch (Exception ex) {
            ErrorLogger.e("onBtnKeyPadDown", ex, getClass().getSimpleName());
        }
    }

    public void onBtnKeyPadDozen(View view) {
        try {
            // Toggles between Dozen and Unit; the plus, minus and backspace keys read this label.
            if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)))
                dozenButton.setText(getResources().getString(R.string.LblText_Unit));
            else
                dozenButton.setText(getResources().getString(R.string.LblText_Dozen));
        } catch (Exception ex) {
            ErrorLogger.e("onBtnKeyPadDozen", ex, getClass().getSimpleName());
        }
    }

    public void onBtnKeyPadUnit(View view) {
        try {
            OrderItem keypadItem = orderItems.get(keypadGroupIndex);
            // Units are loaded on demand; a line with fewer than two units keeps its unit.
            if (keypadItem.getItemUnits() == null || keypadItem.getItemUnits().size() == 0) {
                keypadItem.setItemUnits(UomHelper.loadUnits(this, keypadItem.getItemCode(), true));
            }
            ArrayList<ItemUnit> itemUnits = keypadItem.getItemUnits();
            if (itemUnits.size() <= 1) return;
            pendingQuantity = 0;
            String currentUnitName = unitButton.getText().toString();
            for (int i = 0; i < itemUnits.size(); i++) {
                // currentUnitName is read once before the loop, so entries after the match are still
                // compared with the old unit name and the button advances only once. If a unit
                // name appears twice, each copy matches and the later one decides the final unit.
                if (currentUnitName.equals(itemUnits.get(i).getUnitName())) {
                    String nextUnit;
                    // The last unit wraps to the first. Units CS 12/1 and EA 1/1 with EA shown
                    // select CS, part 0 and, with price mode 1, factor 12.
                    if (i == itemUnits.size() - 1) {
                        nextUnit = itemUnits.get(0).getUnitName();
                        keypadPartA = 0;
                        if (AppSettings.getPriceMode() == 1)
                            pendingQuantity = itemUnits.get(0).getNumerator() / itemUnits.get(0).getDenominator();
                    } else {
                        nextUnit = itemUnits.get(i + 1).getUnitName();
                        keypadPartA = i + 1;
                        if (AppSettings.getPriceMode() == 1)
                            pendingQuantity = itemUnits.get(i + 1).getNumerator() / itemUnits.get(i + 1).getDenominator();
                    }
                    unitButton.setText(nextUnit);
                    // Price mode 1 refreshes the child texts: price times factor, rounded, into
                    // the value text, total amount times factor into the unit price text, and
                    // promotion times factor into the MRP text, using the ids getChildView
                    // recorded.
                    if (AppSettings.getPriceMode() == 1) {
                        String sTotalAmount = AppUtils.formatAmount(AppUtils.roundAmount(keypadItem.getItemPrice() * pendingQuantity, CurrencySettings.getDecimalPlaces()));
                        String sGrandTotal = AppUtils.formatAmount(keypadItem.getTotalAmount() * pendingQuantity);
                        ((TextView) findViewById(priceViewId)).setText(sTotalAmount);
                        ((TextView) findViewById(amountViewId)).setText(sGrandTotal);
                        String sPromotion = AppUtils.formatAmount(keypadItem.getItemTotalPromotion() * pendingQuantity);
                        ((TextView) findViewById(promotionViewId)).setText(sPromotion);
                    }
                    // the keypad shows 0 for the new unit's part, as on opening a row
                    setKeypadText("0");
                    pendingSearch = true;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("setUnit", ex, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A logged-out session closes the screen before any layout is set.
            if (AppUtils.isLoggedOut(this)) {
                finish();
                return;
            }
            Intent callIntent = getIntent();
            // OrderType decides which loader runs in loadViewInThread and whether void is offered.
            orderStatus = callIntent.getIntExtra("OrderType", 0);
            setContentView(R.layout.order_taking);
            setupToolbar(true, true, true, true, true, new int[]{
                    301, 103, R.id.item_next}, new int[]{
                    102}, getString(R.string.TitleText_Order_Taking));
            // RESULT_CANCELED is the default result, replaced only by paths that return RESULT_OK.
            setResult(RESULT_CANCELED);
            ErrorLogger.i("onCreate", this.getClass().getSimpleName(), 4, "NAV");
            // initialize must run before loading, which uses its stores and views; loading runs on
            // a worker thread behind a progress dialog.
            initialize();
            hideHeaders();
            loadAdvanceSpinner();
            loadViewInThread();
            if (AppSettings.getBalanceCheckMode() == 1) {
                showBalanceCapacityAlert(OrderCalculator.getPromotionBase());
            }
            hideKeyboard();
            // The Bluetooth adapter is fetched after loading starts; onStart, which follows
            // onCreate, uses it.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            ErrorLogger.i("onCreate:End", this.getClass().getSimpleName(), 4, "NAV");
        } catch (Exception e) {
            ErrorLogger.e("onCreate", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        if (items != null)
            ErrorLogger.i("marrListOrderDetails:Count " + items.size(), this.getClass().getSimpleName(), 4, "NAV");
        AppUtils.logActivity(this, "OrderTaking - onDestroy");
        super.onDestroy();
        // Both Bluetooth references are dropped when the screen is destroyed.
        if (bluetoothAdapter != null)
            bluetoothAdapter = null;
        if (bi300Service != null) {
            bi300Service.r();
            bi300Service = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            // Only request code 2, the camera, is handled: a grant captures the photo, a denial
            // does nothing and the screen stays open.
            if (grantResults.length > 0)
                switch (requestCode) {
                    case 2:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            capturePhoto();
                        }
                        break;
                }
        } catch (Exception ex) {
            ErrorLogger.e("onRequestPermissionsResult", ex, this.getClass().getName());
        }
    }

    @Override
    public void onResume() {
        AppUtils.refreshSession(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            //** Connect to the BT device if a Bluetooth device is configured
            if (AppConfig.deviceAddress.length() > 0 && RouteInfo.getBluetoothMode() == 1) {
                // With a scanner address configured and Bluetooth mode 1, a disabled adapter is
                // switched on through the system prompt (request code 8) and the scanner starts
                // from that result; an enabled one starts it now.
                if (!bluetoothAdapter.isEnabled()) {
                    // Bluetooth is not enabled
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 8);
                } else {
                    enableBI300Service();
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("onStart", e, this.getClass().getSimpleName());
        }
    }

    /** Kiosk mode (setting KioskMode 1) shows the kiosk quantity text of the order lines. */
    public final boolean isKioskMode() {
        return AppSettings.getKioskMode() == 1;
    }

    /**
     * Copies cap quota id, total and used quota from the entry whose item id equals the line's
     * item number; when several match, the last one wins.
     */
    public final void loadItemCapQuota(OrderItem item) {
        try {
            for (int i = 0; i < capQuotaList.size(); i++) {
                CapQuota capQuota = capQuotaList.get(i);
                if (capQuota.getItemId() == Integer.valueOf(item.getItemNumber()).intValue()) {
                    item.setCapQuotaId(capQuota.getCapQuotaId());
                    item.setTotalQuota(capQuota.getTotalQuota());
                    item.setUsedQuota(capQuota.getUsedQuota());
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadItemCapQuota", ex, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onAdvanceFilterSelected() {
        // Cached items from a summary jump are shown as they are; otherwise the full items list is
        // filtered.
        if (showCachedItems) {
            updateSummary(cachedItems);
        } else {
            applyFilters(items);
        }
    }

    /**
     * Builds the category hierarchy for the ORDER module. With no stored categories a fixed set is
     * built: All (level 2), promotion products (3), special items (4), stock-take when enabled
     * (5), order taken (1) and, when assortment norms exist, ASSORTMENT (6) with them as children.
     * Otherwise stock-take, order taken and ASSORTMENT are appended, each at getMaxId of the list
     * plus one, recomputed after every add.
     */
    public void loadNormsCategory() {
        try {
            DbCategoryBase categoryInfo;
            if (hierarchyList != null) hierarchyList.clear();
            hierarchyList = achievementStore.getNormsCategoryByModule("ORDER");
            normsCategories = achievementStore.getNormsCategory();
            achievementStore.close();
            categoryInfo = new DbCategoryBase();
            if (hierarchyList == null || hierarchyList.size() == 0) {
                categoryInfo.setParentLevel(2);
                categoryInfo.setCategoryCode("ALL");
                categoryInfo.setCategoryDescription(getString(R.string.Msg_All));
                hierarchyList.add(categoryInfo);
                categoryInfo = new DbCategoryBase();
                categoryInfo.setParentLevel(3);
                categoryInfo.setCategoryCode("PromoProducts");
                categoryInfo.setCategoryDescription(getString(R.string.LblText_PromoProducts));
                hierarchyList.add(categoryInfo);
                categoryInfo = new DbCategoryBase();
                categoryInfo.setParentLevel(4);
                categoryInfo.setCategoryCode("SpecialItems");
                categoryInfo.setCategoryDescription(getString(R.string.LblText_SpecialItems));
                hierarchyList.add(categoryInfo);
                if (AppConfig.stockTakeFlag == 1 || AppSettings.getAssortmentMode() == 1) {
                    categoryInfo = new DbCategoryBase();
                    categoryInfo.setParentLevel(5);
                    categoryInfo.setCategoryCode("StkTakeOrder");
                    categoryInfo.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                    hierarchyList.add(categoryInfo);
                }
                categoryInfo = new DbCategoryBase();
                categoryInfo.setParentLevel(1);
                categoryInfo.setCategoryCode(getString(R.string.LblText_OrderTaken));
                categoryInfo.setCategoryDescription(getString(R.string.LblText_OrderTaken));
                hierarchyList.add(categoryInfo);
                ArrayList<DbCategoryBase> assortmentCategories = achievementStore.getAssortmentNormsByParent(null);
                if (assortmentCategories != null && assortmentCategories.size() > 0) {
                    DbCategoryBase assortmentHierarchy = new DbCategoryBase();
                    assortmentHierarchy.setParentLevel(6);
                    assortmentHierarchy.setCategoryCode("ASSORTMENT");
                    assortmentHierarchy.setCategoryDescription(getString(R.string.Text_Assortment));
                    assortmentHierarchy.setChildren(assortmentCategories);
                    hierarchyList.add(assortmentHierarchy);
                }
            } else {
                if (AppConfig.stockTakeFlag == 1 || AppSettings.getAssortmentMode() == 1) {
                    categoryInfo = new DbCategoryBase();
                    categoryInfo.setParentLevel(getMaxId(hierarchyList) + 1);
                    categoryInfo.setCategoryCode("StkTakeOrder");
                    categoryInfo.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                    hierarchyList.add(categoryInfo);
                }
                categoryInfo = new DbCategoryBase();
                categoryInfo.setParentLevel(getMaxId(hierarchyList) + 1);
                categoryInfo.setCategoryCode(getString(R.string.LblText_OrderTaken));
                categoryInfo.setCategoryDescription(getString(R.string.LblText_OrderTaken));
                hierarchyList.add(categoryInfo);
                ArrayList<DbCategoryBase> assortmentCategories = achievementStore.getAssortmentNormsByParent(null);
                if (assortmentCategories != null && assortmentCategories.size() > 0) {
                    DbCategoryBase assortmentHierarchy = new DbCategoryBase();
                    assortmentHierarchy.setParentLevel(getMaxId(hierarchyList) + 1);
                    assortmentHierarchy.setCategoryCode("ASSORTMENT");
                    assortmentHierarchy.setCategoryDescription(getString(R.string.Text_Assortment));
                    assortmentHierarchy.setChildren(assortmentCategories);
                    hierarchyList.add(assortmentHierarchy);
                }
            }
            // Category labels are collected into a spinner adapter before loadAdvanceSpinner runs.
            ArrayAdapter data = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for (Iterator it = hierarchyList.iterator(); it.hasNext(); ) {
                data.add(((DbCategoryBase) it.next()).getCategoryLabel());
            }
            loadAdvanceSpinner();
        } catch (Exception ex) {
            ErrorLogger.e("loadNormsCategory", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Sets the sales purpose from the transaction's invoice comment, falling back to its delivery
     * instruction and then to an empty string; without a row the sales purpose keeps its value.
     */
    public final void loadOrderComments(int currentInvoiceId) {
        try {
            Cursor trans = orderAdapter.getPreOrderComment(currentInvoiceId);
            if (trans != null) {
                if (trans.moveToFirst()) {
                    String comment = trans.getString(trans.getColumnIndex("InvoiceCommentText"));
                    if (comment == null || comment.length() == 0) {
                        comment = trans.getString(trans.getColumnIndex("DeliveryInstructText"));
                        if (comment == null || comment.length() == 0)
                            comment = "";
                    }
                    OrderCalculator.setSalesPurpose(comment);
                }
                trans.close();
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadOrderComments", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Loads the lines of the suggested-sales cursor into items. Promotions load first because the
     * promotion flag below reads priceDetails. Only base-unit rows (IsBUOM 1) become lines.
     */
    public final void loadOrderData() {
        try {
            loadPromotions();
            String descColumn = "ItemDescription";
            String altDescColumn = "ItemDescriptionA";
            // A language other than English swaps the description columns, so the main description
            // comes from ItemDescriptionA.
            if (AppConfig.languageCode != null && !(AppConfig.languageCode.length() == 0) && !AppConfig.languageCode.equalsIgnoreCase(getString(R.string.LblText_English))) {
                descColumn = "ItemDescriptionA";
                altDescColumn = "ItemDescription";
            }
            Cursor trans = orderAdapter.createOrderFromSuggestSales(currentItemIndex);
            if (trans != null) {
                if (trans.moveToFirst()) {
                    do {
                        if (trans.getInt(trans
                                .getColumnIndex("IsBUOM")) == 1) {
                            OrderData orderData = new OrderData();
                            OrderItem orderItem = orderData
                                    .new OrderItem();

                            orderItem.setTransactionType(trans.getString(trans
                                    .getColumnIndex("TransactionType")));
                            orderItem.setItemNumber(trans.getString(trans
                                    .getColumnIndex("ItemNumber")));
                            orderItem.setItemCode(trans.getString(trans
                                    .getColumnIndex("ItemCode")));
                            orderItem.setEanNumber(trans.getString(trans
                                    .getColumnIndex("EANNumber")));
                            orderItem.setItemDescription(trans.getString(trans
                                    .getColumnIndex(descColumn)));
                            orderItem.setItemDescriptionAlt(trans.getString(trans
                                    .getColumnIndex(altDescColumn)));

                            // Category and hierarchy codes are read in their own try, so a missing
                            // category level column leaves only these fields unset.
                            try{
                                orderItem.setCategoryCode1(trans.getString(trans
                                        .getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel1())));
                                orderItem.setCategoryCode2(trans.getString(trans
                                        .getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel2())));
                                orderItem.setHierarchyCode(trans.getString(trans
                                        .getColumnIndex("HierarchyCode")));

                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            orderItem.setIsBuom(trans.getString(trans
                                    .getColumnIndex("IsBUOM")));
                            orderItem.setUnitsOfMeasure(trans.getString(trans
                                    .getColumnIndex("UnitsOfMeasure")));
                            orderItem.setNumerator(trans.getDouble(trans
                                    .getColumnIndex("Numerator")));
                            orderItem.setDenominator(trans.getDouble(trans
                                    .getColumnIndex("Denominator")));
                            orderItem.setTaxId(trans.getInt(trans
                                    .getColumnIndex("TaxID")));
                            orderItem.setUnitCost(trans.getDouble(trans
                                    .getColumnIndex("UnitCost")));
                            orderItem
                                    .setItemQuantity(trans.getDouble(trans.getColumnIndex("ItemQuantity")));
                            orderItem.setSuggestedOrder(trans.getDouble(trans.getColumnIndex("SuggestedOrder")));
                            orderItem.setAlternativeQty(trans.getDouble(trans.getColumnIndex("AlternativeQty")));
                            // The customer's discount percent comes off the row price: ItemPrice 100
                            // with a percent of 5 gives 100 - 100 * 0.05 = 95.
                            if (CustomerInfo.getDiscountPercent() != 0) {
                                orderItem.setItemPrice(trans.getDouble(trans.getColumnIndex("ItemPrice")) -
                                        trans.getDouble(trans.getColumnIndex("ItemPrice")) * (CustomerInfo.getDiscountPercent() / 100.0));
                            } else
                                orderItem.setItemPrice(trans.getDouble(trans.getColumnIndex("ItemPrice")));
                            orderItem
                                    .setItemDeposit(trans.getDouble(trans.getColumnIndex("ItemDeposit")));
                            orderItem.setUseAlternativeUom(trans.getString(trans.getColumnIndex("UseAlternativeUOM")));
                            orderItem.setChangeLimit(trans.getDouble(trans.getColumnIndex("ChangeLimit")));
                            orderItem.setOriginalPrice(trans.getDouble(trans.getColumnIndex("OriginalPrice")));
                            orderItem.setItemWeight(trans.getString(trans.getColumnIndex("ItemWeight")));
                            orderItem.setItemExciseTax(trans.getDouble(trans.getColumnIndex("ItemExciseTax")));
                            orderItem.setItemTotalPromotion(trans.getDouble(trans.getColumnIndex("ItemTotalPromotion")));
                            orderItem.setPriceChgIndicator(trans.getInt(trans.getColumnIndex("PriceChgIndicator")));
                            orderItem.setIsFreeGood(trans.getInt(trans.getColumnIndex("IsFreeGood")));
                            orderItem.setQtyWrtUom(trans.getDouble(trans.getColumnIndex("ldtcQtywrtUOM")));
                            orderItem.setBaseUnitQty(trans.getString(trans.getColumnIndex("BaseUnitQty")));
                            orderItem.setIsChanged(trans.getString(trans.getColumnIndex("IsChanged")));
                            orderItem.setIsPromoEnabled(trans.getString(trans.getColumnIndex("IsPromoEnabled")));
                            orderItem.setSequenceNumber(trans.getString(trans.getColumnIndex("SequenceNumber")));
                            orderItem.setVolume(trans.getDouble(trans.getColumnIndex("Volume")));
                            orderItem.setShortDescription(trans.getString(trans.getColumnIndex("ShortDescription")));
                            orderItem.setTaxId1(trans.getInt(trans.getColumnIndex("TaxID1")));
                            orderItem.setMrp(trans.getDouble(trans.getColumnIndex("MRP")));
                            if(orderItem.getItemQuantity() > 0) { orderItem.setHasQuantity(true);} else {orderItem.setHasQuantity(false);}

                            //**Mark the item as promotion enabled when a matching promotion applies to it**//
                            for(int i=0;i<TransactionBase.priceDetails.size();i++) {
                                ItemRecord promoFields =TransactionBase.priceDetails.get(i);
                                if(orderItem.getItemCode().equals(promoFields.getItemCode())) {
                                    // Promotions of item type 5 or 6 whose category is not allowed
                                    // are skipped and the search goes on; the first other match
                                    // marks the line as promoted.
                                    if((promoFields.getItemType() == 5 || promoFields.getItemType() == 6) && !CategoryQueries.isCategoryAllowed(this, promoFields.getItemGroup()))
                                        continue;
                                    orderItem.setIsPromoEnabled("1");
                                    break;
                                }
                            }
                            // An empty main description falls back to the alternative one, which
                            // is set to "" when missing.
                            if(orderItem.getItemDescriptionAlt() == null) {orderItem.setItemDescriptionAlt("");}
                            if(orderItem.getItemDescription() == null || orderItem.getItemDescription().length() == 0) {orderItem.setItemDescription(orderItem.getItemDescriptionAlt());}

                            orderItem.setDiscountPercent("0");
                            orderItem.setDiscountAmount("0");
                            orderItem.setQtyBreakdown("0,0,0");
                            orderItem.setFocused(false);
                            orderItem.setDiscountValue("0");
                            if (AppConfig.stockTakeFlag == 1) {
                                orderItem.setStockTakenQty(CategoryQueries.getUsedQuantity(this, orderItem.getItemNumber()));
                            } else {
                                orderItem.setStockTakenQty(0);
                            }
                            orderItem.setStockQty(0);

                            if (RouteInfo.getCapQuotaMode() != 0) {
                                loadItemCapQuota(orderItem);
                            }

                            // Promotion mode 0 keeps every line and mode 1 only lines priced above
                            // 0; any other value adds none.
                            if (AppSettings.getPromotionMode() == 0) {
                                items.add(orderItem);
                            } else if (AppSettings.getPromotionMode() == 1) {
                                if (orderItem.getItemPrice() > 0) {
                                    items.add(orderItem);
                                }
                            }
                        }
                    } while (trans.moveToNext());
                }
                trans.close();
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadOrderData", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Writes each previous row's edited used quota onto every cap entry with the same cap quota
     * id.
     */
    public final void loadPreviousCapQuotaData(int currentInvId) {
        try {
            Cursor cursor = orderAdapter.getPreviousUsedCapQuota(currentInvId);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String capQuotaID = cursor.getString(cursor.getColumnIndex("RouteProductCapQuotaID"));
                    double editedUsedQuota = cursor.getDouble(cursor.getColumnIndex("EditedUsedQuota"));
                    for (CapQuota marrCapQuota : capQuotaList) {
                        if (marrCapQuota.getCapQuotaId().equals(capQuotaID)) {
                            marrCapQuota.setEditedUsedQuota(editedUsedQuota);
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) {
            ErrorLogger.e("loadPreviousCapQuotaData", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Reloads a previous transaction: cap usage, fresh lines from loadOrderData, then each detail
     * row's quantity and display strings on the matching line. Rows of transaction type 5 also add
     * separate other-item lines.
     */
    public final void loadPreviousData(final int prevTransactionKey, final boolean isFullfill, final boolean isNormOrder)
    {
        try {
            if (RouteInfo.getQuantityCappingFlag() != 0)
                loadPreviousCapQuotaData(prevTransactionKey);

            loadOrderData();
            String descColumnName = "ItemDescription";
            String descColumnNameArabic = "ItemDescriptionA";

            if (AppConfig.language != null && !AppConfig.language.isEmpty()
                    && !AppConfig.language.equalsIgnoreCase(getString(com.evdenor.xnappsales.ulth.R.string.LblText_English))) {
                descColumnName = "ItemDescriptionA";
                descColumnNameArabic = "ItemDescription";
            }

            Cursor cursor = orderAdapter.getPreviousTransactionDetails(isNavigationEnabled, isFullfill, isNormOrder, prevTransactionKey);

            if (cursor == null)
                return;

            if (cursor.moveToFirst()) {
                do {
                    // Get previous order item details
                    String selectedItemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));
                    int transactionKey = AppUtils.toInt(cursor.getString(cursor.getColumnIndex("TransactionKey")));
                    double selectedQuantity = cursor.getDouble(cursor.getColumnIndex("ItemQuantity"));
                    String selectedDisplayQuantity = cursor.getString(cursor.getColumnIndex("DisplayItemQuantity"));
                    int fullFillQty = 0;
                    String internalDocumentNo = "";

                    // Fulfilment quantity and document number are read only on a fulfilment load;
                    // otherwise the number stays "" and a line with a quantity counts as ordered.
                    if (isFullfill) {
                        fullFillQty = AppUtils.toInt(cursor.getString(cursor.getColumnIndex("FulfillQuantity")));
                        internalDocumentNo = cursor.getString(cursor.getColumnIndex("InternalDocumentNo"));
                    }

                    // Check for presence of selected item number in the current product
                    // list. And set the selected quantity plus other transaction details
                    for (int index = 0;index < items.size();index++) {
                        OrderData.OrderItem orderItem = items.get(index);

                        if (orderItem.getItemNumber().equals(selectedItemNumber)) {
                            orderItem.setBasePack(CategoryQueries.getBasePackFlag(OrderTaking.this, orderItem.getItemNumber(), orderItem.getUomCode()));
                            orderItem.setUomFlag(true);
                            // The quantity goes through updateOrderQuantities first; the previous
                            // display strings are then stored as both the current and the original
                            // display quantity.
                            orderItem = updateOrderQuantities(OrderTaking.this, selectedQuantity, orderItem);
                            orderItem.setDisplayQuantity(selectedDisplayQuantity);
                            orderItem.setOriginalDisplayQuantity(selectedDisplayQuantity);

                            OrderData.OrderItem orderItemPromo = orderItem;
                            orderItemPromo.setFulfillQuantity(fullFillQty);

                            if (orderItem.getQuantity() > 0 && internalDocumentNo != null) {
                                orderItem.setOrdered(true);
                                DuplicateChecker duplicateChecker = new DuplicateChecker(OrderTaking.this);

                                // On a fulfilment load a line is fulfilled when the duplicate
                                // record of its document holds the item.
                                if (isFullfill && duplicateChecker.contains(internalDocumentNo,orderItem.getItemNumber()))
                                    orderItem.setFulfilled(true);
                                else
                                    orderItem.setFulfilled(false);
                            } else {
                                orderItem.setFulfilled(false);
                                orderItem.setOrdered(false);
                            }

                            String pSelectedDisplayQuantity = UomHelper.formatQuantity(OrderTaking.this, orderItem.getUnitConversion(),orderItem.getOrderedQuantity(),true);
                            orderItem.setOrderedDisplayQuantity(pSelectedDisplayQuantity);
                            items.set(index, orderItem);
                            break;
                        }
                    }

                    // add other items to other categories.
                    try {
                        // A transaction type 5 row adds its own line from the item details of that
                        // transaction, with price, discount and stock 0, marked as an other item
                        // carrying the previous quantity.
                        if(AppUtils.toInt(cursor.getString(cursor.getColumnIndex("TransactionType"))) == 5) {
                            // Get correct item description for other item
                            Cursor categoryCursor = CategoryQueries.getItemDetails(OrderTaking.this, selectedItemNumber, prevTransactionKey);

                            if (categoryCursor != null) {
                                if (categoryCursor.moveToFirst()) {
                                    OrderData orderData = new OrderData();
                                    OrderData.OrderItem orderItem = orderData.new OrderItem();

                                    orderItem.setItemCode(categoryCursor.getString(categoryCursor.getColumnIndex("ItemCode")));
                                    orderItem.setDescription(categoryCursor.getString(categoryCursor.getColumnIndex(descColumnName)));
                                    orderItem.setAlternateDescription(categoryCursor.getString(categoryCursor.getColumnIndex(descColumnNameArabic)));
                                    orderItem.setCategoryId(0);
                                    orderItem.setItemNumber(categoryCursor.getString(categoryCursor.getColumnIndex("ItemNumber")));
                                    orderItem.setComment("");
                                    orderItem.setTransactionType(String.valueOf(5));
                                    orderItem.setItemTypeCode(categoryCursor.getInt(categoryCursor.getColumnIndex("ItemTypeCode")));
                                    orderItem.setPromoCode("0");
                                    orderItem.setPrice(0.0);
                                    orderItem.setStockQuantity(0);
                                    orderItem.setUnitsOfMeasure(categoryCursor.getString(categoryCursor.getColumnIndex("UnitsOfMeasure")));
                                    orderItem.setDiscount(0.0);
                                    try {
                                        orderItem.setNumerator(categoryCursor.getDouble(categoryCursor.getColumnIndex("Numerator")));
                                        orderItem.setDenominator(categoryCursor.getDouble(categoryCursor.getColumnIndex("Denominator")));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (orderItem.getAlternateDescription() == null) {
                                        orderItem.setAlternateDescription("");
                                    }
                                    if (orderItem.getDescription() == null || orderItem.getDescription().length() == 0) {
                                        orderItem.setDescription(orderItem.getAlternateDescription());
                                    }
                                    orderItem.setOtherQuantity(selectedQuantity);  // Other quantity updation
                                    orderItem.setOtherItem(true);
                                    String pSelectedDisplayQuantity = UomHelper.formatQuantity(this,orderItem.getUnitConversion(),orderItem.getQuantity(),true);
                                    orderItem.setDisplayQuantity(pSelectedDisplayQuantity);
                                    orderItem.setOriginalDisplayQuantity(pSelectedDisplayQuantity);

                                    items.add(orderItem);
                                }
                                categoryCursor.close();
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException("loadPreviousData-otheritems", e, getClass().getSimpleName());
                    }
                } while (cursor.moveToNext());
            }

            // After the rows, the order comment is loaded and held-data pricing ends.
            cursor.close();
            loadOrderComments(prevTransactionKey);
            heldDataPending = false;
        } catch (Exception e) {
            ErrorLogger.logException("loadPreviousData", e,getClass().getSimpleName());
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled and loads lines on a worker thread by
     * orderStatus: 0 builds a new order, 1 a held order, 2 a previous transaction. Views are
     * touched only in runnables posted to the handler, which also close the dialog.
     */
    public final void loadViewInThread() {
        try {
            ErrorLogger.logInfo("OrderTaking - LoadViewInThread Progress started", getClass().getSimpleName(), Log.INFO, "NAV");
            progressDialog = ProgressDialog.show(this, "", getString(com.evdenor.xnappsales.ulth.R.string.Msg_Loading), true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ErrorLogger.logInfo("OrderTaking - LoadViewInThread with order type:" + getOrderStatus(OrderTaking.this), getClass().getSimpleName(), Log.INFO, "NAV");

                        // With quantity capping on, the previous key is taken from the extras
                        // first and its cap usage loaded before any lines.
                        if (RouteInfo.getQuantityCappingFlag() != 0) {
                            setTxnKeyAndOrderIndex(OrderTaking.this, getIntent().getIntExtra("PrevTransactionKey", -1));
                            loadPreviousCapQuotaData(OrderTaking.this, getTxnKey(OrderTaking.this));
                        }

                        if (getOrderStatus(OrderTaking.this) == 0) {
                            // A new order clears the presold date, prefix and sales purpose and
                            // takes the route's current time.
                            OrderCalculator.setPresoldOrderDate("");
                            OrderCalculator.setPresoldOrderPrefix("");
                            OrderCalculator.setSalesPurpose("");
                            OrderCalculator.setTransactionDateTime(RouteSession.getCurrentDateTime());

                            loadOrderData(OrderTaking.this);
                            getHandler(OrderTaking.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    onDataFiltered(items);

                                    loadNormsCategory();
                                    onAdvanceFilterSelected();

                                    if (getProgressDialog(OrderTaking.this) != null && getProgressDialog(OrderTaking.this).isShowing()) {
                                        getProgressDialog(OrderTaking.this).dismiss();
                                    }
                                }
                            });
                        } else if (getOrderStatus(OrderTaking.this) == 1) {
                            // Held and previous loads set heldDataPending so their recalculations
                            // use the item price.
                            heldDataPending = true;
                            OrderCalculator.setTransactionDateTime(RouteSession.getCurrentDateTime());

                            loadHeldData(OrderTaking.this);

                            getHandler(OrderTaking.this).post(new Runnable() {
                                @Override
                                public void run() {

                                    loadNormsCategory();
                                    onAdvanceFilterSelected();

                                    // Held and previous orders open on the last category of the
                                    // hierarchy, with its name in the summary label.
                                    int baseCount = TransactionBase.hierarchyList.size();
                                    DbCategoryBase dataRow = getCategoryAt(OrderTaking.this, baseCount - 1);
                                    setSelectedCategoryId(OrderTaking.this,dataRow.getId());
                                    setSelectedCategoryCode(OrderTaking.this, dataRow.getCode());
                                    setSelectedCategoryName(OrderTaking.this,dataRow.getName());
                                    setSelectedCategoryDescription(OrderTaking.this, dataRow.getCategoryCode());
                                    getSummaryLabel(OrderTaking.this).setText(getSelectedCategoryName(OrderTaking.this));
                                    onAdvanceFilterSelected();

                                    if (getProgressDialog(OrderTaking.this) != null && getProgressDialog(OrderTaking.this).isShowing()) {
                                        getProgressDialog(OrderTaking.this).dismiss();
                                    }
                                }
                            });
                        } else if (getOrderStatus(OrderTaking.this) == 2) {
                            heldDataPending = true;
                            // The key becomes both txnKey and orderIndex, so the save updates this
                            // transaction; the application also records it as its selected index.
                            setTxnKeyAndOrderIndex(OrderTaking.this, getIntent().getIntExtra("PrevTransactionKey", -1));
                            ((XnappPreSalesMain) getApplicationContext()).selectedIndex = getTxnKey(OrderTaking.this);
                            setFullFillDocumentNo(OrderTaking.this, getIntent().getStringExtra("DocumentNo"));
                            setFullFillEnabled(OrderTaking.this, getIntent().getBooleanExtra("FullFillValue", false));
                            // The freeGoods extra is passed as the norm-order flag.
                            loadPreviousData(OrderTaking.this,getTxnKey(OrderTaking.this), isFullFillEnabled(OrderTaking.this),getIntent().getBooleanExtra("freeGoods",false));

                            getHandler(OrderTaking.this).post(new Runnable() {
                                @Override
                                public void run() {

                                    loadNormsCategory();
                                    onAdvanceFilterSelected();

                                    int baseCount = TransactionBase.hierarchyList.size();
                                    DbCategoryBase dataRow = getCategoryAt(OrderTaking.this, baseCount - 1);
                                    setSelectedCategoryId(OrderTaking.this, dataRow.getId());
                                    setSelectedCategoryCode(OrderTaking.this, dataRow.getCode());
                                    setSelectedCategoryName(OrderTaking.this, dataRow.getName());
                                    setSelectedCategoryDescription(OrderTaking.this, dataRow.getCategoryCode());
                                    getSummaryLabel(OrderTaking.this).setText(getSelectedCategoryName(OrderTaking.this));
                                    onAdvanceFilterSelected();

                                    if (getProgressDialog(OrderTaking.this) != null && getProgressDialog(OrderTaking.this).isShowing()) {
                                        getProgressDialog(OrderTaking.this).dismiss();
                                    }
                                }
                            });
                        }
                        ErrorLogger.logInfo("OrderTaking - LoadViewInThread completed with count: " + items.size(), getClass().getSimpleName(), Log.INFO, "NAV");
                    } catch (Exception e) {
                        ErrorLogger.logException("onCreate - run", e, getClass().getSimpleName());
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            ErrorLogger.logException("loadViewInThread", e,getClass().getSimpleName());
        }
    }

    public void onDone() {
        try {
            // Location quota flag 1 first checks the connection, downloads and processes the
            // service reply on a worker thread and reports through quotaHandler; otherwise the
            // order goes straight on.
            if (AppSettings.getLocationQuotaFlag()==1) {
                progressDialog = ProgressDialog.show(this, "", getString(com.evdenor.xnappsales.ulth.R.string.LblText_Location_QuotaLoading));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure that their is internet connection
                        String result = ConnectionChecker.checkInternet(AppConfig.serviceUrl, OrderTaking.this);
                        Message msg = Message.obtain();

                        // A reply other than empty or "Null" is processed and sent as code 1 with
                        // the reply still in lastQuery; an empty reply sends -1 and a failed
                        // connection check 31, each with an error string in lastQuery, so
                        // quotaHandler shows or clears it and goes no further.
                        if (result.equals(getString(com.evdenor.xnappsales.ulth.R.string.LblText_InternetPassed))) {
                            LogSender logSender = new LogSender(OrderTaking.this, AppConfig.userName, AppConfig.password, AppConfig.serviceUrl);
                            setLastQuery(OrderTaking.this, logSender.callService());
                            if (!getLastQuery(OrderTaking.this).isEmpty() && !getLastQuery(OrderTaking.this).equalsIgnoreCase("Null")) {
                                MessageHelper.processResponse(OrderTaking.this, getLastQuery(OrderTaking.this));
                                msg.what = 1;
                            } else {
                                msg.what = -1;
                                setLastQuery(OrderTaking.this, "SYNCERROR_DOWNLOAD_ERROR");
                            }
                        } else {
                            msg.what = 31;
                            setLastQuery(OrderTaking.this, "SYNCERROR_NETWORKERROR");
                        }
                        getMessageHandler(OrderTaking.this).sendMessage(msg);
                        // The posted runnable closes the dialog again and refilters the list.
                        getHandler(OrderTaking.this).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getProgressDialog(OrderTaking.this) != null && getProgressDialog(OrderTaking.this).isShowing()) {
                                    getProgressDialog(OrderTaking.this).dismiss();
                                }

                                refreshOrderTotals(OrderTaking.this);
                            }
                        });
                    }
                }).start();
            } else {
                proceedOrderTaking();
            }
            AppUtils.hideKeyboard(this);
        } catch (Exception e) {
            ErrorLogger.logException("btnDone", e,getClass().getSimpleName());
        }
    }

    /**
     * Runs Next: stops scanner input, hides search, resets the unit part and decides from the
     * order state. An edited order left empty cannot continue; an order with quantities goes to
     * the minimum-line check (new orders with the rule on) or disables Next and opens promotions
     * or the summary; a new order without quantities shows a not-taken message.
     */
    public final void proceedOrderTaking() {
        try {
            if (bi300Service != null) {
                bi300Service.r();
                searchText = "";
            }

            searchPanel.setVisibility(View.GONE);
            keypadPartA = 0;
            boolean orderSaved = checkOrderTaken();
            ErrorLogger.logInfo("OrderTaking - btnDone Prev Transaction Key:" + orderIndex + "  isOrderTaken:" + orderSaved, getClass().getSimpleName(), Log.DEBUG, "NAV");

            if (orderIndex != -1 && !orderSaved) {
                ErrorLogger.logInfo("Order Cancel Not Allowed", getClass().getSimpleName(), Log.DEBUG, "TRACE");
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(com.evdenor.xnappsales.ulth.R.string.MenuBtnText_Order))
                        .setMessage(getString(com.evdenor.xnappsales.ulth.R.string.Msg_OrderCancelNotAllow))
                        .setNeutralButton(getString(com.evdenor.xnappsales.ulth.R.string.Msg_Ok), null)
                        .show();
            }
            else if (orderSaved) {
                if(AppSettings.getMinLinesRuleFlag()==1 && orderIndex == -1) {
                    checkMinLinesRules();
                }else { footerToolbar.getMenu().findItem(com.evdenor.xnappsales.ulth.R.id.item_next).setEnabled(false);
                    if(RouteInfo.getPromotionFlag()==1 ) applyPromotion();
                    else openOrderSummary();
                }
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(com.evdenor.xnappsales.ulth.R.string.MenuBtnText_Order))
                        .setMessage(getString(com.evdenor.xnappsales.ulth.R.string.Msg_OrderNotTaken))
                        .setNeutralButton(getString(com.evdenor.xnappsales.ulth.R.string.Msg_Ok), null)
                        .show();
            }
        } catch (Exception e) {
            ErrorLogger.logException("proceedOrderTacking", e,getClass().getSimpleName());
        }
    }
    /**
     * Static, so the lines are shared by every instance and outlive the screen.
     */
    // the order's lines: the same list as items
    public static ArrayList<OrderData.OrderItem> orderLines = items;

    /**
     * Fills cachedItems for a summary jump and refilters. ASSORTMENT passes false as the third
     * argument of getNormsDataList, other categories true. Norm group mode 0 lists the lines
     * without a quantity; other modes list the lines whose norm group has not reached its norm
     * quantity.
     */
    public final void loadSummaryCategories(int normId, String assortmentCategory) {
        try {
            cachedItems.clear();
            ArrayList<OrderData.OrderItem> list;

            if (assortmentCategory.equalsIgnoreCase("ASSORTMENT"))
                list = getNormsDataList(this, normId, false, orderLines, true);
            else
                list = getNormsDataList(this, normId, true, orderLines, true);

            if (AppSettings.getNormsGroupMode() == 0) {
                for (OrderData.OrderItem item : list) {
                    if (item.getQuantity() == 0.0)
                        cachedItems.add(item);
                }
            } else {
                double sumQty;
                // Norm groups whose ordered quantity already reaches the norm
                String metNormGroups = "";
                // A group is met when the quantities of all order lines in it reach the norm
                // quantity of the first of its items checked: norm 10 with lines at 4 and 3 sums
                // 7, so the group is unmet and both lines are listed.
                for (OrderData.OrderItem item : list) {

                    sumQty = 0.0D;
                    for (OrderData.OrderItem line : orderLines) {
                        if (item.getNormGroup() != null && line.getNormGroup() != null &&
                                item.getNormGroup().equals(line.getNormGroup())) {
                            sumQty += line.getQuantity();
                        }
                    }
                    // Met groups are stored as ",G1,G2", and wrapping the test in commas keeps G1
                    // from matching G12. Lines without a group are never listed.
                    if (item.getNormGroup() != null && !(metNormGroups + ",").contains("," + item.getNormGroup() + ",")) {
                        if (sumQty >= item.getNormQuantity()) {
                            metNormGroups = metNormGroups + "," + item.getNormGroup();
                        }
                    }
                }
                for (OrderData.OrderItem item : list) {
                    sumQty = 0.0D;
                    for (OrderData.OrderItem line : orderLines) {
                        if (item.getNormGroup() != null && line.getNormGroup() != null &&
                                item.getNormGroup().equals(line.getNormGroup())) {
                            sumQty += line.getQuantity();
                        }
                    }
                    if (item.getNormGroup() != null && !(metNormGroups + ",").contains("," + item.getNormGroup() + ",")) {
                        if (sumQty == 0.0 || sumQty < item.getNormQuantity()) {
                            cachedItems.add(item);
                        }
                    }
                }
            }
            // The caller sets showCachedItems, so this refresh shows cachedItems.
            onAdvanceFilterSelected();
        } catch (Exception ex) {
            try {
                ErrorLogger.log("setOrderSummaryCategoryData", ex, this.getClass().getSimpleName());
            } catch (Exception ex2) {
                ErrorLogger.log("setOrderSummaryCategoryData", ex2, this.getClass().getSimpleName());
            }
        }
    }

    /**
     * Saves the order in one database transaction and returns whether it succeeded. With no
     * quantity on any line, or while the SAVEORDER marker is present, it returns false at once.
     */
    public final boolean saveOrder() {
        XnappPreSalesMain xnappPreSalesMain = (XnappPreSalesMain) this.getApplicationContext();
        boolean isSizeZero = true;
        try {
            for (OrderData.OrderItem orderItem : orderLines) {
                if (orderItem.getQuantity() > 0)
                    isSizeZero = false;
            }

            if (isSizeZero || xnappPreSalesMain.stringItems.contains("SAVEORDER")) {
                return false;
            }

            // The marker is added and the transaction begun before any write; the finally block
            // removes the marker on every exit, including the early false return.
            xnappPreSalesMain.stringItems.add("SAVEORDER");
            xnappPreSalesMain.dbHelper.beginTransaction();

            // The held order for this transaction type is deleted, since the order is now being
            // saved.
            HeldOrderHelper.deleteHeldOrder(this, AppFlags.enabled);

            // Editing a fulfilment in cancel state 4 with a document number above 0 cancels the
            // fulfilment and saves a completed header and its lines under the new last key; other
            // edits update the previous transaction in place.
            if (orderIndex != -1) {
                if (fullFillEnabled && cancelState == 4) {
                    int orderInvNo = orderAdapter.getDocumentNumber(orderIndex);
                    if (orderInvNo > 0) {
                        orderAdapter.cancelFulfilment(orderIndex, fullFillEnabled, CustomerInfo.getCustomerCode());
                        orderAdapter.saveCompletedOrderHeader(fullFillEnabled, orderInvNo, "");
                        orderAdapter.saveOrderDetails(orderAdapter.getLastTransactionKey(), orderLines);
                    }
                } else
                    orderAdapter.updatePreviousTransaction(orderIndex, orderLines);

                runOnUiThread(new Runnable() {
                    public void run() {
                        setProgressDialog(OrderTaking.this, ProgressDialog.show(OrderTaking.this, "", getString(R.string.LblText_Location_QuotaLoading)));
                    }
                });

                // The quota refresh reports to quotaHandler, which closes the progress dialog
                // shown above.
                if (AppSettings.getRefreshQuotaOnSave() == 1) {
                    new Thread(new Runnable() {
                        public void run() {
                            Message message = CategoryQueries.refreshQuota(OrderTaking.this, CustomerInfo.getCustomerCode());
                            getMessageHandler(OrderTaking.this).sendMessage(message);
                        }
                    }).start();
                }

            } else //New Order
            {
                // A new order uses the document number seed when configured, numbering the header
                // as the counter's last number plus one; the counter is then advanced and saved
                // under OrderPrefix.
                if (AppConfig.useDocumentNumberSeed == 1 && AppSettings.getDocumentNumberSeed() > 0L)
                    orderAdapter.saveCompletedOrderHeader(false, SequenceCounter.getLastNumber() + 1, "");
                else
                    orderAdapter.saveOrderHeader();

                orderAdapter.saveOrderDetails(orderAdapter.getLastTransactionKey(), orderLines);

                SequenceCounter.setLastNumber(SequenceCounter.getLastNumber() + 1);
                //save the current order number
                SequenceCounter.save(this, "OrderPrefix");
            }

            if (RouteInfo.getQuotaMode() != 0) {
                new QuotaQuery(this).refresh();
            }

            //To generate pre sales order report
            String data = orderAdapter.createOrderReport(this, orderIndex, orderLines);
            // The report text is built for both new and edited orders and written out only when
            // report output is enabled.
            if (AppConfig.reportOutputEnabled == 1)
                AppUtils.outputReport(AppConfig.reportOutputTarget, 1, data, null);

            // The transaction commits only after every write and the report; the beat target
            // update runs after the commit.
            xnappPreSalesMain.dbHelper.setTransactionSuccessful();
            xnappPreSalesMain.dbHelper.endTransaction();
            BeatTargetDao.updateBeatTarget(this, RouteSession.getRouteCode(), RouteSession.getVisitCode());
        } catch (Exception ex) {
            // On failure the transaction ends without being marked successful and false is
            // returned.
            xnappPreSalesMain.dbHelper.endTransaction();
            ErrorLogger.log("saveOrder", ex, this.getClass().getSimpleName());
            return false;
        }
        finally {
            OrderCalculator.resetState();
            xnappPreSalesMain.stringItems.remove("SAVEORDER");
        }

        return true;
    }

    /**
     * Adapter for the order list, one group per line with a detail child view; its base is given
     * the line count and 1, and its constructor makes the given list the screen's order lines.
     */
    public class OrderAdapter extends ExpandableAdapterBase {
        public OrderAdapter(ArrayList<OrderData.OrderItem> lines) {
            super(lines.size(), 1);

            setOrderLines(OrderTaking.this, lines);
            // The order value view id offset is the count of the lines just set, so
            // setOrderLines must come first.
            setOrderValueViewIdOffset(OrderTaking.this, getOrderLines(OrderTaking.this).size());
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        /**
         * Returns the sales lag in days and the average sales quantity of a product.
         **/
        public final String[] getSalesStats(String productCode) {
            // Returns the days since the first sales row's date, as an absolute value, and the
            // average sales quantity: rows of 4 and 6 give "5.0". No cursor or no rows give "0"
            // for both.
            String[] salesStats = new String[2];
            Cursor salesCursor;
            double qty = 0;
            int rowCount = 0;
            try {
                salesCursor = CategoryQueries.getSalesHistory(OrderTaking.this, productCode);
                if (salesCursor == null) {
                    salesStats[0] = "0";
                    salesStats[1] = "0";
                    return salesStats;
                }
                if (salesCursor.moveToFirst()) {
                    salesStats[0] = String.valueOf(Math.abs(AppUtils.daysFromToday(salesCursor.getString(salesCursor.getColumnIndex("SalesDate")))));
                    do {
                        qty += salesCursor.getDouble(salesCursor.getColumnIndex("SalesQty"));
                        rowCount++;
                    } while (salesCursor.moveToNext());
                    if (rowCount > 0) {
                        salesStats[1] = String.valueOf(qty / rowCount);
                    } else {
                        salesStats[1] = "0";
                    }
                } else {
                    salesStats[0] = "0";
                    salesStats[1] = "0";
                }
                salesCursor.close();
            } catch (Exception ex) {
                ErrorLogger.log("getSalesAvgQtyAndSalesLag", ex, OrderAdapter.class.getSimpleName());
            }
            return salesStats;
        }

        /**
         * Inflates a fresh detail view for the open row, showing the tax-inclusive price or the
         * unit price, MRP when enabled, credit sales quantity or sales lag, stock, value and
         * available quota. It also records the text view ids the unit button updates and writes
         * the line back.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            View view = null;
            try {
                LayoutInflater infalInflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = infalInflater.inflate(R.layout.order_taking_child, null);
                if (view == null)
                    return view;
                // Building the child scrolls to its group and makes it the last selected index.
                getExpandableList(OrderTaking.this).smoothScrollToPosition(groupPosition);
                setLastSelectedIndex(OrderTaking.this, groupPosition);
                final OrderData.OrderItem orderChildData = getOrderLines(OrderTaking.this).get(groupPosition);
                final TextView itemStock = view.findViewById(R.id.tvStkValue);
                final TextView lagValueView = view.findViewById(R.id.tvLagValue);
                final TextView tvUnitPrcLbl = view.findViewById(R.id.tvUnitPr);
                final TextView tvUnitPrc = view.findViewById(R.id.tvUnitPrValue);
                final LinearLayout linearLayUnitPrc = view.findViewById(R.id.LinUnitPr);
                final LinearLayout linearLayoutUnitPrices = view.findViewById(R.id.LinUnitPrValue);
                final TextView tvMrpPrc = view.findViewById(R.id.tvMrpValue);
                final TextView tvValue = view.findViewById(R.id.tvValue);
                TextView tvMrpPrcLbl = view.findViewById(R.id.tvMRP);
                LinearLayout linearLayoutMRP = view.findViewById(R.id.LinearLayoutMRP);
                LinearLayout linearLayoutMRPChild = view.findViewById(R.id.LinearLayoutMRPValue);
                LinearLayout linearLayoutTaxValue = view.findViewById(R.id.LinInclvTaxLPAT);
                TextView tvTaxValueLbl = view.findViewById(R.id.tvInclvTaxLPAT);
                LinearLayout linearLayoutTaxValueChild = view.findViewById(R.id.LinInclvTaxLPATValue);
                TextView tvTaxValue = view.findViewById(R.id.tvInclvTaxLPATValue);
                TextView tvSalesLag = view.findViewById(R.id.tvLag);

                // Tax-inclusive display hides the unit price; with the price factor setting it is
                // scaled by the keypad unit's factor.
                if (AppSettings.getShowInclusiveTax() == 1) {
                    linearLayoutTaxValue.setVisibility(View.VISIBLE);
                    tvTaxValueLbl.setVisibility(View.VISIBLE);
                    linearLayoutTaxValueChild.setVisibility(View.VISIBLE);
                    tvTaxValue.setVisibility(View.VISIBLE);
                    tvTaxValue.setText(AppSettings.getApplyPriceFactor() == 1 ? AppUtils.formatAmount(orderChildData.getInclusiveTaxPrice() * getPendingQuantity(OrderTaking.this))
                            : AppUtils.formatAmount(orderChildData.getInclusiveTaxPrice()));
                    tvUnitPrc.setVisibility(View.GONE);
                    tvUnitPrcLbl.setVisibility(View.GONE);
                    linearLayUnitPrc.setVisibility(View.GONE);
                    linearLayoutUnitPrices.setVisibility(View.GONE);
                } else {
                    //Inclv.Tax
                    linearLayoutTaxValue.setVisibility(View.GONE);
                    tvTaxValueLbl.setVisibility(View.GONE);
                    linearLayoutTaxValueChild.setVisibility(View.GONE);
                    tvTaxValue.setVisibility(View.GONE);
                    tvUnitPrc.setVisibility(View.VISIBLE);
                    tvUnitPrcLbl.setVisibility(View.VISIBLE);
                    linearLayUnitPrc.setVisibility(View.VISIBLE);
                    linearLayoutUnitPrices.setVisibility(View.VISIBLE);
                }

                if (AppSettings.getShowMrp() == 1) {
                    linearLayoutMRP.setVisibility(View.VISIBLE);
                    linearLayoutMRPChild.setVisibility(View.VISIBLE);
                    tvMrpPrcLbl.setVisibility(View.VISIBLE);
                    tvMrpPrc.setVisibility(View.VISIBLE);
                } else {
                    //MRP
                    linearLayoutMRP.setVisibility(View.GONE);
                    linearLayoutMRPChild.setVisibility(View.GONE);
                    tvMrpPrcLbl.setVisibility(View.GONE);
                    tvMrpPrc.setVisibility(View.GONE);
                }

                String productCode = orderChildData.getProductCode();

                if (AppConfig.showCsq == 1) {
                    lagValueView.setText(String.valueOf(orderChildData.getCreditSalesQuantity()));
                    tvSalesLag.setText(getString(R.string.LblText_CSQ));
                } else {
                    lagValueView.setText(getSalesStats(productCode)[0]);
                    tvSalesLag.setText(getString(R.string.LblText_Lag));
                }

                String qty = CategoryQueries.getStockQuantity(OrderTaking.this, AppUtils.toQueryValue(productCode));

                itemStock.setText(UomHelper.formatQuantity(OrderTaking.this, orderChildData.getItemOptions(),
                        Double.valueOf(qty), true));

                // With the price factor on, prices are multiplied by getPendingQuantity. A unit price
                // of 12.345 with a factor of 2 and 2 decimal places is stored as 24.69.
                if (AppSettings.getApplyPriceFactor() == 1) {
                    orderChildData.setAdjustedUnitPrice(AppUtils.round(orderChildData.getUnitPrice()
                            * getPendingQuantity(OrderTaking.this), CurrencySettings.getDecimalPlaces()));

                    tvUnitPrc.setText(AppUtils.formatAmount(orderChildData.getAdjustedUnitPrice()));
                    tvMrpPrc.setText(AppUtils.formatAmount(orderChildData.getMrp()
                            * getPendingQuantity(OrderTaking.this)));
                } else {

                    tvUnitPrc.setText(AppUtils.formatAmount(AppUtils.round(orderChildData.getUnitPrice(),
                            CurrencySettings.getDecimalPlaces())));
                    tvMrpPrc.setText(AppUtils.formatAmount(orderChildData.getMrp()));
                }

                tvValue.setText(AppUtils.formatAmount(AppUtils.round(orderChildData.getTotalValue(),
                        CurrencySettings.getDecimalPlaces())));

                //region "Available Quota"
                final TextView tvAvailableQuotaLbl = view.findViewById(R.id.tvAvailableQuota);
                final TextView tvAvailableQuota = view.findViewById(R.id.tvAvailableQuotaValue);
                final LinearLayout linearLayoutAvailable = view.findViewById(R.id.LinAvailableQuota);
                final LinearLayout linearLayoutAvailableChild = view.findViewById(R.id.LinAvailableQuotaValue);

                if (RouteInfo.getQuotaMode() != 0) {
                    // Available quota is quota minus used quota, formatted in the line's units.
                    double availableQuota = orderChildData.getQuota() - orderChildData.getUsedQuota();

                    tvAvailableQuotaLbl.setVisibility(View.VISIBLE);
                    tvAvailableQuota.setVisibility(View.VISIBLE);
                    linearLayoutAvailable.setVisibility(View.VISIBLE);
                    linearLayoutAvailableChild.setVisibility(View.VISIBLE);
                    String option = orderChildData.getItemOptions();
                    tvAvailableQuota.setText(UomHelper.formatQuantity(OrderTaking.this, option, availableQuota, true));

                    // Without a quota code every "0" in the label's text becomes "-".
                    if (orderChildData.getQuotaCode() == null || orderChildData.getQuotaCode().length() == 0)
                        tvAvailableQuotaLbl.setText(tvAvailableQuotaLbl.getText().toString().replace("0","-"));
                } else {
                    tvAvailableQuotaLbl.setVisibility(View.GONE);
                    tvAvailableQuota.setVisibility(View.GONE);
                    linearLayoutAvailable.setVisibility(View.GONE);
                    linearLayoutAvailableChild.setVisibility(View.GONE);
                }
                //endregion "Available Quota"

                setPriceViewId(OrderTaking.this, tvValue.getId());
                setAmountViewId(OrderTaking.this, tvUnitPrc.getId());
                setPromotionViewId(OrderTaking.this, tvMrpPrc.getId());
                setTaxViewId(OrderTaking.this, tvTaxValue.getId());

                // The line is set back at lastSelectedIndex, which was just set to this group, and
                // mirrored into items.
                getOrderLines(OrderTaking.this).set(getLastSelectedIndex(OrderTaking.this), orderChildData);
                updateMainOrderItem(OrderTaking.this, orderChildData);

            } catch (Exception ex) {
                ErrorLogger.log("getChildView", ex, OrderAdapter.class.getSimpleName());
            }
            return view;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds one group row, reusing its holder when the row view is recycled.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            try {
                final OrderData.OrderItem item;
                if (convertView == null) {
                    holder = new ItemViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.order_taking_list_main, null);
                    holder.titleView = ((TextView) convertView.findViewById(R.id.tvItemDesc));
                    holder.codeView = ((TextView) convertView.findViewById(R.id.tvOrderQty));
                    holder.itemCode = ((TextView) convertView.findViewById(R.id.tvItemCode));
                    holder.fourthText = ((TextView) convertView.findViewById(R.id.tvOrderValue));
                    holder.totalView = ((TextView) convertView.findViewById(R.id.tvOrderSO));
                    holder.detailLayout = ((LinearLayout) convertView.findViewById(R.id.lstRow1));
                    holder.layoutAchieved = ((LinearLayout) convertView.findViewById(R.id.lstRow2));
                    holder.actionLayout = ((LinearLayout) convertView.findViewById(R.id.linSeparator));
                    holder.basePackSeparator = ((LinearLayout) convertView.findViewById(R.id.linBasePackSeparator));
                    holder.expandIcon = ((ImageView) convertView.findViewById(R.id.imgPromo));
                    holder.availableQty = ((TextView) convertView.findViewById(R.id.tvFullFillValue));
                    holder.fullFillIcon = ((ImageView) convertView.findViewById(R.id.imageViewFullFill));
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                if (holder == null) {
                    return convertView;
                }

                item = OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition);
                if (AppSettings.getItemCodeMode() == 1) {
                    holder.itemCode.setText(item.getAltItemCode());
                } else {
                    holder.itemCode.setText(item.getItemCode());
                }
                // The quantity text's id becomes the group position and the value text's id the
                // offset plus the position: with 5 lines, quantity ids 0 to 4 and value ids 5 to
                // 9.
                holder.codeView.setId(groupPosition);
                holder.titleView.setText(item.getDescription());
                holder.codeView.setText(!isKioskMode() ? item.getOrderQtyText() : item.getKioskOrderQtyText());
                holder.fourthText.setId(OrderTaking.getOrderValueViewIdOffset(OrderTaking.this) + groupPosition);
                if (OrderTaking.isFullFillEnabled(OrderTaking.this)) {
                    holder.availableQty.setText(item.getFullFillText());
                } else {
                    holder.availableQty.setVisibility(View.GONE);
                    holder.fullFillIcon.setVisibility(View.GONE);
                    holder.detailLayout.setWeightSum(6.0f);
                }
                String orderValueText = "";
                if (AppSettings.getValueMode() == 1) {
                    orderValueText = AppUtils.formatNumber(AppUtils.round(item.getAltOrderValue(), CurrencySettings.getDecimalPlaces()));
                    // A value formatted as "0.0" is shown as "0".
                    if (orderValueText.equals("0.0")) {
                        orderValueText = "0";
                    }
                    holder.fourthText.setText(orderValueText);
                } else {
                    orderValueText = AppUtils.formatNumber(AppUtils.round(item.getOrderValue(), CurrencySettings.getDecimalPlaces()));
                    if (orderValueText.equals("0.0")) {
                        orderValueText = "0";
                    }
                    holder.fourthText.setText(orderValueText);
                }

                // A suggested quantity of 0 is computed from the target quantity when the row is
                // drawn and kept on the line.
                if (item.getSuggestedQty() == 0) {
                    item.setSuggestedQty(UomHelper.computeSuggestedQty(OrderTaking.this, item.getItemCode(), item.getTargetQty()));
                }
                holder.totalView.setText(AppUtils.formatNumber(item.getSuggestedQty()));

                if (isExpanded) {
                    holder.codeView.setTypeface(null, Typeface.BOLD);
                    if (holder.detailLayout != null && holder.layoutAchieved != null) {
                        // Large screens use the large expanded background, except device type 34.
                        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceType != 34) {
                            holder.detailLayout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                            holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                        } else {
                            holder.detailLayout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                            holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                        }
                        holder.actionLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.codeView.setTypeface(null, Typeface.NORMAL);
                    if (holder.detailLayout != null && holder.layoutAchieved != null) {
                        // Collapsed rows show the action strip only when the line is ordered.
                        if (item.getOrderQty() > 0d) {
                            holder.actionLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionLayout.setVisibility(View.GONE);
                        }
                        // The fulfil highlight takes priority over highlightMode. It only applies
                        // on a fulfilment load, when more has been ordered than can be fulfilled, and
                        // the item is a fulfil item.
                        if (OrderTaking.isFullFillEnabled(OrderTaking.this) && item.getOrderQty() > item.getFullFillQty() && item.isFullFillItem()) {
                            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                holder.detailLayout.setBackgroundResource(R.drawable.lstrow_full_fill_qty_large);
                                holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_full_fill_qty_large);
                            } else {
                                holder.detailLayout.setBackgroundResource(R.drawable.lstrow_full_fill_qty);
                                holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_full_fill_qty);
                            }
                        } else if (AppConfig.highlightMode == 0) {

                            if (item.getOrderQty() > 0d) {//normal, sku is done

                                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                } else {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                }
                            } else {
                                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1_large);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1_large);
                                } else {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1);
                                }
                            }

                        } else {
                            if (item.isTopSku()) {//sku is top sku: done once it or its base pack reaches the target quantity
                                // The base pack sum adds the ordered quantity of every line in
                                // items with the same base pack: a target of 10 with this line at
                                // 4 and a sibling at 6 is met.
                                double sumOfOrderQty = 0;
                                for (OrderData.OrderItem orderItem : items) {
                                    if (orderItem.getBasePack() != null && item.getBasePack() != null) {
                                        if (orderItem.getBasePack().equals(item.getBasePack())) {
                                            sumOfOrderQty = sumOfOrderQty + orderItem.getOrderQty();
                                        }
                                    }
                                }
                                if (item.getOrderQty() >= item.getTargetQty() || sumOfOrderQty >= item.getTargetQty()) {
                                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                        holder.detailLayout.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                        holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                    } else {
                                        holder.detailLayout.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                        holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                    }
                                } else {
                                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                        holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1_large);
                                        holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1_large);
                                    } else {
                                        holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1);
                                        holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1);
                                    }
                                }
                            } else {// All other sku
                                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1_large);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1_large);
                                } else {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1);
                                }
                            }
                        }
                    }
                }
                if (item.getPromoFlag().equals("1")) {
                    holder.expandIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.expandIcon.setVisibility(View.GONE);
                }
                int color = 0;
                // Per-item colour codes are used only when they contain a comma. A single code
                // without a comma falls back to the selected category's description (colour).
                if (item.getColorCodes() != null && item.getColorCodes().length() > 0 && item.getColorCodes().contains(",")) {
                    color = AppUtils.parseColor(item.getColorCodes().split(","));
                } else {
                    color = AppUtils.parseColor(new String[]{OrderTaking.getSelectedCategoryDescription(OrderTaking.this)});
                }

                // A parsed colour of 0 falls back to black for every text.
                if (color != 0) {
                    holder.titleView.setTextColor(color);
                    {
                        holder.totalView.setTextColor(color);
                        holder.codeView.setTextColor(color);
                        holder.itemCode.setTextColor(color);
                        holder.availableQty.setTextColor(color);
                    }
                    holder.fourthText.setTextColor(color);
                } else {
                    holder.titleView.setTextColor(Color.BLACK);
                    holder.totalView.setTextColor(Color.BLACK);
                    holder.codeView.setTextColor(Color.BLACK);
                    holder.itemCode.setTextColor(Color.BLACK);
                    holder.availableQty.setTextColor(Color.BLACK);
                    holder.fourthText.setTextColor(Color.BLACK);
                }

                // rows starting a new base pack get the base-pack separator colour
                int prevGroupId = 0;
                // Row 0 compares with itself, so when it has a base pack it gets the plain
                // separator colour.
                if (groupPosition > 0)
                    prevGroupId = groupPosition - 1;

                if (OrderTaking.getOrderLines(OrderTaking.this).get(prevGroupId).getBasePack() != null && item.getBasePack() != null) {
                    if (item.getBasePack().equals(OrderTaking.getOrderLines(OrderTaking.this).get(prevGroupId).getBasePack()))
                        holder.basePackSeparator.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
                    else
                        holder.basePackSeparator.setBackgroundColor(getResources().getColor(R.color.color_lin_basepack_seperator));
                }
                if (item.getBoldFlag() == 1) {
                    holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    {
                        holder.totalView.setTypeface(Typeface.DEFAULT_BOLD);
                        holder.codeView.setTypeface(Typeface.DEFAULT_BOLD);
                        holder.itemCode.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    holder.fourthText.setTypeface(Typeface.DEFAULT_BOLD);
                }

            } catch (Exception e) {
                ErrorLogger.logError("getGroupView", e, OrderAdapter.class
                        .getSimpleName());
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    // region static accessors: the dialog listeners, adapter and worker threads above reach the
    // screen's state through these; each setter returns the value it stored.

    public static ArrayList<OrderData.OrderItem> getOrderLines(OrderTaking activity) {
        return activity.orderItems;
    }

    public static ArrayList<OrderData.OrderItem> setOrderLines(OrderTaking activity, ArrayList<OrderData.OrderItem> lines) {
        activity.orderItems = lines;
        return lines;
    }

    // the "OrderType" extra: 0 new order, 1 held order, 2 previous transaction
    public static int getOrderStatus(OrderTaking activity) {
        return activity.orderStatus;
    }

    public static Handler getMessageHandler(OrderTaking activity) {
        return activity.quotaHandler;
    }

    public static Handler getHandler(OrderTaking activity) {
        // Returns the inherited handler that worker threads post UI work to.
        return activity.handler;
    }

    public static ProgressDialog getProgressDialog(OrderTaking activity) {
        return activity.progressDialog;
    }

    public static ProgressDialog setProgressDialog(OrderTaking activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
        return dialog;
    }

    // previous transaction key ("PrevTransactionKey" extra); the save reads it as orderIndex
    public static int getTxnKey(OrderTaking activity) {
        return activity.txnKey;
    }

    public static int setTxnKeyAndOrderIndex(OrderTaking activity, int key) {
        activity.txnKey = key;
        activity.orderIndex = key;
        return key;
    }

    // fulfilment load ("FullFillValue" extra)
    public static boolean isFullFillEnabled(OrderTaking activity) {
        return activity.fullFillEnabled;
    }

    public static boolean setFullFillEnabled(OrderTaking activity, boolean value) {
        activity.fullFillEnabled = value;
        return value;
    }

    // document number of the fulfilment ("DocumentNo" extra)
    public static String setFullFillDocumentNo(OrderTaking activity, String value) {
        activity.fullFillDocumentNo = value;
        return value;
    }

    // selected category: id, code, name and description (colour)
    public static int setSelectedCategoryId(OrderTaking activity, int id) {
        activity.selectedCategoryId = id;
        return id;
    }

    public static String setSelectedCategoryCode(OrderTaking activity, String code) {
        activity.selectedCategoryCode = code;
        return code;
    }

    public static String setSelectedCategoryName(OrderTaking activity, String name) {
        activity.selectedCategoryName = name;
        return name;
    }

    public static String getSelectedCategoryName(OrderTaking activity) {
        return activity.selectedCategoryName;
    }

    public static String setSelectedCategoryDescription(OrderTaking activity, String description) {
        activity.selectedCategoryDescription = description;
        return description;
    }

    public static String getSelectedCategoryDescription(OrderTaking activity) {
        return activity.selectedCategoryDescription;
    }

    public static TextView getSummaryLabel(OrderTaking activity) {
        return activity.summaryLabel;
    }

    public static DbCategoryBase getCategoryAt(OrderTaking activity, int position) {
        // Delegates to the inherited instance method of the same name.
        return activity.getCategoryAt(position);
    }

    // the open group of the list and its keypad (-1 once OK or the summary collapsed it)
    public static int getExpandedFocusedGroup(OrderTaking activity) {
        return activity.expandableList.isGroupExpanded(activity.focusedGroup) ? activity.focusedGroup : -1;
    }

    public static int getFocusedGroup(OrderTaking activity) {
        return activity.focusedGroup;
    }

    public static int setFocusedGroup(OrderTaking activity, int group) {
        activity.focusedGroup = group;
        return group;
    }

    public static int setKeypadGroupIndex(OrderTaking activity, int group) {
        activity.keypadGroupIndex = group;
        return group;
    }

    public static int setKeypadPartA(OrderTaking activity, int unitIndex) {
        activity.keypadPartA = unitIndex;
        return unitIndex;
    }

    public static ExpandableListView getExpandableList(OrderTaking activity) {
        return activity.expandableList;
    }

    public static LinearLayout getKeypadLayout(OrderTaking activity) {
        return activity.keypadLayout;
    }

    // line shown in the child view, written back to the order lines
    public static int setLastSelectedIndex(OrderTaking activity, int group) {
        activity.lastSelectedIndex = group;
        return group;
    }

    public static int getLastSelectedIndex(OrderTaking activity) {
        return activity.lastSelectedIndex;
    }

    // view id offset of the rows' order value texts (the line count)
    public static int setOrderValueViewIdOffset(OrderTaking activity, int offset) {
        activity.orderValueViewIdOffset = offset;
        return offset;
    }

    public static int getOrderValueViewIdOffset(OrderTaking activity) {
        return activity.orderValueViewIdOffset;
    }

    // view ids of the child row texts that onBtnKeyPadUnit updates
    public static int setPriceViewId(OrderTaking activity, int viewId) {
        activity.priceViewId = viewId;
        return viewId;
    }

    public static int setAmountViewId(OrderTaking activity, int viewId) {
        activity.amountViewId = viewId;
        return viewId;
    }

    public static int setPromotionViewId(OrderTaking activity, int viewId) {
        activity.promotionViewId = viewId;
        return viewId;
    }

    public static int setTaxViewId(OrderTaking activity, int viewId) {
        activity.taxViewId = viewId;
        return viewId;
    }

    // quantity factor of the unit chosen on the keypad
    public static double getPendingQuantity(OrderTaking activity) {
        return activity.pendingQuantity;
    }

    public static String getDeviceLabel(OrderTaking activity) {
        return activity.barcodeScannerLabel;
    }

    // reply of the quota service; not empty while a location quota query is pending
    public static String setLastQuery(OrderTaking activity, String value) {
        activity.lastQuery = value;
        return value;
    }

    public static String getLastQuery(OrderTaking activity) {
        return activity.lastQuery;
    }

    public static void loadPreviousCapQuotaData(OrderTaking activity, int transactionKey) {
        activity.loadPreviousCapQuotaData(transactionKey);
    }

    public static void loadPreviousData(OrderTaking activity, int transactionKey, boolean fullFill, boolean normOrder) {
        activity.loadPreviousData(transactionKey, fullFill, normOrder);
    }

    public static void loadOrderData(OrderTaking activity) {
        activity.loadOrderData();
    }

    public static void loadHeldData(OrderTaking activity) {
        activity.loadHeldData();
    }

    public static void refreshOrderTotals(OrderTaking activity) {
        // Refilters the list through onAdvanceFilterSelected rather than recomputing the footer.
        activity.onAdvanceFilterSelected();
    }

    public static void updateMainOrderItem(OrderTaking activity, OrderData.OrderItem item) {
        activity.updateMainOrderItem(item);
    }

    public static void voidTransaction(OrderTaking activity) {
        activity.voidTransaction();
    }

    public static void callNextOperation(OrderTaking activity) {
        activity.callNextOperation();
    }

    public static void finishOrderTaking(OrderTaking activity) {
        activity.returnToOperationMenu();
    }

    public static void takeSignature(OrderTaking activity) {
        activity.startCapturePod();
    }

    public static void takePicture(OrderTaking activity) {
        activity.capturePhoto();
    }

    // "No" to booking more lines goes on as when no norm is unmet
    public static void applyPromotionOrOpenSummary(OrderTaking activity) {
        if (RouteInfo.getPromotionFlag() == 1) {
            activity.applyPromotion();
        } else {
            activity.openOrderSummary();
        }
    }

    // endregion
}
