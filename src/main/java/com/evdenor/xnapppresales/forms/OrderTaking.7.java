package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import data.AppSettings;
import app.data.CategoryQueries;
import app.data.MessageHelper;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.RouteSession;
import network.ConnectionChecker;
import order.OrderData;
import service.LogSender;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;
import app.data2.DuplicateChecker;

import java.util.ArrayList;

public class OrderTaking extends TransactionBase {
    /**
     * Static, so it is shared by every instance of this screen. loadPreviousData changes entries
     * in place and appends to it.
     */
    public static ArrayList<OrderData.OrderItem> items = new ArrayList<>();
    public static boolean heldDataPending = false;
    public OrderCalculator orderAdapter;
    public boolean isNavigationEnabled = false;
    /**
     * -1 means no previous transaction is being edited. proceedOrderTaking uses this to choose the
     * new-order or edit rules.
     */
    public int orderIndex = -1;
    public int expandedGroupIndex2 = 0;

    public class ItemViewHolder {
        public TextView itemCode;
        public TextView codeView;
        public TextView titleView;
        public TextView availableQty;
        public TextView fourthText;
        public LinearLayout actionLayout;
        public LinearLayout basePackSeparator;
        public LinearLayout detailLayout;
        public LinearLayout layoutAchieved;
        public ImageView expandIcon;
        public ImageView fullFillIcon;
        public TextView totalView;
    }

    /**
     * Rebuilds the order from a previous transaction into the shared items list. Rows whose item
     * number is not in the list are skipped, except type 5 rows, which are appended as other
     * items.
     */
    public final void loadPreviousData(final int prevTransactionKey, final boolean isFullfill, final boolean isNormOrder)
    {
        try {
            if (RouteInfo.getQuantityCappingFlag() != 0)
                loadPreviousCapQuotaData(prevTransactionKey);

            // The current product list must be loaded first, since previous lines are only merged
            // into items already in it.
            loadOrderData();
            String descColumnName = "ItemDescription";
            String descColumnNameArabic = "ItemDescriptionA";

            // With a null, empty or English language the English column is the main description.
            // For any other language the two columns swap.
            if (AppConfig.language != null && !AppConfig.language.isEmpty()
                    && !AppConfig.language.equalsIgnoreCase(getString(com.evdenor.xnappsales.ulth.R.string.LblText_English))) {
                descColumnName = "ItemDescriptionA";
                descColumnNameArabic = "ItemDescription";
            }

            Cursor cursor = orderAdapter.getPreviousTransactionDetails(isNavigationEnabled, isFullfill, isNormOrder, prevTransactionKey);

            // A null cursor returns early, so comments are not loaded and heldDataPending keeps
            // its value.
            if (cursor == null)
                return;

            if (cursor.moveToFirst()) {
                do {
                    // Get previous order item details
                    String selectedItemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));
                    int transactionKey = AppUtils.toInt(cursor.getString(cursor.getColumnIndex("TransactionKey")));
                    double selectedQuantity = cursor.getDouble(cursor.getColumnIndex("ItemQuantity"));
                    String selectedDisplayQuantity = cursor.getString(cursor.getColumnIndex("DisplayItemQuantity"));
                    // Defaults for a non-fulfil load: no fulfil quantity and an empty document
                    // number.
                    int fullFillQty = 0;
                    String internalDocumentNo = "";

                    if (isFullfill) {
                        fullFillQty = AppUtils.toInt(cursor.getString(cursor.getColumnIndex("FulfillQuantity")));
                        internalDocumentNo = cursor.getString(cursor.getColumnIndex("InternalDocumentNo"));
                    }

                    // Check for presence of selected item number in the current product
                    // list. And set the selected quantity plus other transaction details
                    for (int index = 0;index < items.size();index++) {
                        OrderData.OrderItem orderItem = items.get(index);

                        // Only the first entry with this item number is updated, because of the
                        // break below. Later duplicates keep their current state.
                        if (orderItem.getItemNumber().equals(selectedItemNumber)) {
                            orderItem.setBasePack(CategoryQueries.getBasePackFlag(OrderTaking.this, orderItem.getItemNumber(), orderItem.getUomCode()));
                            orderItem.setUomFlag(true);
                            orderItem = applyItemQuantity(OrderTaking.this, selectedQuantity, orderItem);
                            orderItem.setDisplayQuantity(selectedDisplayQuantity);
                            orderItem.setOriginalDisplayQuantity(selectedDisplayQuantity);

                            // This is the same object as orderItem, not a copy, so the fulfil
                            // quantity is set on the item written back below.
                            OrderData.OrderItem orderItemPromo = orderItem;
                            orderItemPromo.setFulfillQuantity(fullFillQty);

                            // When not fulfilling, internalDocumentNo stays "" (not null), so any
                            // positive quantity marks the line ordered. In a fulfil load, a null
                            // document number leaves the line neither ordered nor fulfilled.
                            if (orderItem.getQuantity() > 0 && internalDocumentNo != null) {
                                orderItem.setOrdered(true);
                                DuplicateChecker duplicateChecker = new DuplicateChecker(OrderTaking.this);

                                if (isFullfill && duplicateChecker.contains(internalDocumentNo,orderItem.getItemNumber()))
                                    orderItem.setFulfilled(true);
                                else
                                    orderItem.setFulfilled(false);
                            } else {
                                orderItem.setFulfilled(false);
                                orderItem.setOrdered(false);
                            }

                            // The ordered display text is rebuilt from the ordered quantity after
                            // the new quantity is applied.
                            String pSelectedDisplayQuantity = UomHelper.formatQuantity(OrderTaking.this, orderItem.getUnitConversion(),orderItem.getOrderedQuantity(),true);
                            orderItem.setOrderedDisplayQuantity(pSelectedDisplayQuantity);
                            // applyItemQuantity may return a different object, so the result is
                            // stored back at the matched index.
                            items.set(index, orderItem);
                            break;
                        }
                    }

                    // add other items to other categories.
                    try {
                        // A type 5 row has already gone through the matching loop above. Here it
                        // is also appended as a separate other item, so the same item number can
                        // appear twice in items.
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
                                    // Other items carry no category, price, discount, stock or
                                    // promotion. Only their quantity and unit data come from the
                                    // transaction.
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
                                    // If Numerator or Denominator cannot be read, the item is
                                    // still added with whatever values it already had.
                                    try {
                                        orderItem.setNumerator(categoryCursor.getDouble(categoryCursor.getColumnIndex("Numerator")));
                                        orderItem.setDenominator(categoryCursor.getDouble(categoryCursor.getColumnIndex("Denominator")));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Turning a null alternate description into "" keeps the
                                    // fallback below from setting a null description.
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

            cursor.close();
            loadOrderComments(prevTransactionKey);
            // This is reached only when every step succeeded. Any exception above leaves the flag
            // set.
            heldDataPending = false;
        } catch (Exception e) {
            ErrorLogger.logException("loadPreviousData", e,getClass().getSimpleName());
        }
    }

    /**
     * Shows a non-cancelable loading dialog, does data work on a worker thread, then posts view
     * updates to a handler, because views may only be touched on the main thread. Page index 0, 1
     * and 2 each prepare a different kind of order.
     */
    public final void loadViewInThread() {
        try {
            ErrorLogger.logInfo("OrderTaking - LoadViewInThread Progress started", getClass().getSimpleName(), Log.INFO, "NAV");
            progressDialog = ProgressDialog.show(this, "", getString(com.evdenor.xnappsales.ulth.R.string.Msg_Loading), true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ErrorLogger.logInfo("OrderTaking - LoadViewInThread with order type:" + getPageIndex(OrderTaking.this), getClass().getSimpleName(), Log.INFO, "NAV");

                        // Capping is applied before any page-specific setup.
                        if (RouteInfo.getQuantityCappingFlag() != 0) {
                            setSelectionIndexC(OrderTaking.this, getIntent().getIntExtra("PrevTransactionKey", -1));
                            applyRowQuantity(OrderTaking.this, getSelectionIndex(OrderTaking.this));
                        }

                        // Page 0 starts a new order, so presold date, prefix and purpose are
                        // cleared and a fresh transaction time is taken.
                        if (getPageIndex(OrderTaking.this) == 0) {
                            OrderCalculator.setPresoldOrderDate("");
                            OrderCalculator.setPresoldOrderPrefix("");
                            OrderCalculator.setSalesPurpose("");
                            OrderCalculator.setTransactionDateTime(RouteSession.getCurrentDateTime());

                            refreshOrderView(OrderTaking.this);
                            getDeviceHandler(OrderTaking.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    onDataFiltered(items);

                                    loadNormsCategory();
                                    onAdvanceFilterSelected();

                                    if (getProgressDialog(OrderTaking.this) != null && getLoadingDialog(OrderTaking.this).isShowing()) {
                                        getSpinnerDialog(OrderTaking.this).dismiss();
                                    }
                                }
                            });
                        } else if (getPageIndex(OrderTaking.this) == 1) {
                            setAltPricing(true);
                            OrderCalculator.setTransactionDateTime(RouteSession.getCurrentDateTime());

                            refreshOrderLines(OrderTaking.this);

                            getSyncHandler(OrderTaking.this).post(new Runnable() {
                                @Override
                                public void run() {

                                    loadNormsCategory();
                                    onAdvanceFilterSelected();

                                    // hierarchyList must not be empty here. An empty list gives
                                    // index -1, and this code runs on the handler thread, outside
                                    // the try in the loading thread.
                                    int baseCount = TransactionBase.hierarchyList.size();
                                    DbCategoryBase dataRow = getCategoryAt(OrderTaking.this, baseCount - 1);
                                    setSelectionIndex(OrderTaking.this,dataRow.getKey());
                                    setBarcodeText(OrderTaking.this, dataRow.getCode());
                                    setScannerLabel(OrderTaking.this,dataRow.getName());
                                    setRemarkText(OrderTaking.this, dataRow.getDescription());
                                    getQuantityView(OrderTaking.this).setText(getScannerLabel(OrderTaking.this));
                                    // Filtering runs again after the selection and labels change,
                                    // so the list reflects the chosen category.
                                    onAdvanceFilterSelected();

                                    if (getSyncDialog(OrderTaking.this) != null && getUploadDialog(OrderTaking.this).isShowing()) {
                                        getPrintDialog(OrderTaking.this).dismiss();
                                    }
                                }
                            });
                        } else if (getPageIndex(OrderTaking.this) == 2) {
                            setAltPricing(true);
                            setSelectionIndexC(OrderTaking.this, getIntent().getIntExtra("PrevTransactionKey", -1));
                            ((XnappPreSalesMain) getApplicationContext()).selectedIndex = getSelectionIndex(OrderTaking.this);
                            setBarcodeTextB(OrderTaking.this, getIntent().getStringExtra("DocumentNo"));
                            setScanningFlag(OrderTaking.this, getIntent().getBooleanExtra("FullFillValue", false));
                            updateLineState(OrderTaking.this,getSelectionIndex(OrderTaking.this), isScanningFlag(OrderTaking.this),getIntent().getBooleanExtra("freeGoods",false));

                            getHandlerC(OrderTaking.this).post(new Runnable() {
                                @Override
                                public void run() {

                                    loadNormsCategory();
                                    onAdvanceFilterSelected();

                                    int baseCount = TransactionBase.hierarchyList.size();
                                    DbCategoryBase dataRow = getCategoryAtB(OrderTaking.this, baseCount - 1);
                                    setPageIndex(OrderTaking.this, dataRow.getKey());
                                    setBarcodeTextC(OrderTaking.this, dataRow.getCode());
                                    setScannerLabelB(OrderTaking.this, dataRow.getName());
                                    setRemarkTextB(OrderTaking.this, dataRow.getDescription());
                                    getQuantityViewB(OrderTaking.this).setText(getScannerLabelB(OrderTaking.this));
                                    onAdvanceFilterSelected();

                                    if (getHandlerB(OrderTaking.this) != null && getBusyDialogB(OrderTaking.this).isShowing()) {
                                        getWaitDialogB(OrderTaking.this).dismiss();
                                    }
                                }
                            });
                        }
                        // This runs right after posting, so the count can be logged before the
                        // posted UI work has run.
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

    /**
     * With the location quota flag set, the connectivity check and service call run off the main
     * thread. The result goes to the message handler as 1 (data received), -1 (empty reply) or 31
     * (no connection). Otherwise the order proceeds at once.
     */
    public void onDone() {
        try {
            if (AppSettings.getLocationQuotaFlag()==1) {
                progressDialog = ProgressDialog.show(this, "", getString(com.evdenor.xnappsales.ulth.R.string.LblText_Location_QuotaLoading));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure that their is internet connection
                        String result = ConnectionChecker.checkInternet(AppConfig.serviceUrl, OrderTaking.this);
                        Message msg = Message.obtain();

                        // The check result is compared with a localized string resource, not a
                        // code.
                        if (result.equals(getString(com.evdenor.xnappsales.ulth.R.string.LblText_InternetPassed))) {
                            LogSender logSender = new LogSender(OrderTaking.this, AppConfig.userName, AppConfig.password, AppConfig.serviceUrl);
                            setStatusTextE(OrderTaking.this, logSender.callService());
                            // A reply of "Null", in any letter case, counts as no data.
                            if (!getStatusTextD(OrderTaking.this).isEmpty() && !getStatusTextE(OrderTaking.this).equalsIgnoreCase("Null")) {
                                MessageHelper.processResponse(OrderTaking.this, getStatusTextF(OrderTaking.this));
                                msg.what = 1;
                            } else {
                                msg.what = -1;
                                setStatusTextA(OrderTaking.this, "SYNCERROR_DOWNLOAD_ERROR");
                            }
                        } else {
                            msg.what = 31;
                            setStatusTextB(OrderTaking.this, "SYNCERROR_NETWORKERROR");
                        }
                        getMessageHandler(OrderTaking.this).sendMessage(msg);
                        getHandler(OrderTaking.this).post(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed and totals refreshed whatever the
                                // outcome of the call.
                                if (getBusyDialog(OrderTaking.this) != null && getWaitDialog(OrderTaking.this).isShowing()) {
                                    getProgressPopup(OrderTaking.this).dismiss();
                                }

                                refreshOrderTotals(OrderTaking.this);
                            }
                        });
                    }
                }).start();
            } else {
                proceedOrderTaking();
            }
            // This runs right away in both paths, without waiting for the worker thread.
            AppUtils.hideKeyboard(this);
        } catch (Exception e) {
            ErrorLogger.logException("btnDone", e,getClass().getSimpleName());
        }
    }

    /**
     * Resets the scanner, search panel and keypad state, then takes one of three paths. Editing a
     * previous order with no lines is refused. A new order with no lines shows "not taken".
     * Otherwise the order moves on to promotion or summary.
     */
    public final void proceedOrderTaking() {
        try {
            if (scanner.isOpen()) {
                scanner.close();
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
                // The minimum-lines rule applies only to new orders. When it runs, neither
                // promotion nor summary is opened from here.
                if(AppSettings.getMinLinesRuleFlag()==1 && orderIndex == -1) {
                    checkMinLinesRules();
                }else { navigation.getMenu().findItem(com.evdenor.xnappsales.ulth.R.id.item_next).setEnabled(false);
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

}
