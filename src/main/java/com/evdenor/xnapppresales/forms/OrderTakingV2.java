package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;
import app.adapters.DebouncedDialogClickListener;
import app.data.CategoryQueries;
import app.data.CollectionDbHelper;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.HeldOrderHelper;
import app.data.AppSettings;
import app.data.OrderCalculator;
import app.data.QuotaQuery;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SequenceCounter;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.BeatTargetDao;
import order.OrderData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;
import app.data.CustomerInventory;
import app.data.AppSettings;
import app.data.VisitSession;
import app.util.PermissionUtils;
import app.util.UomHelper;
import com.evdenor.xnapppresales.common.DisplayLocation;
import java.io.File;
import android.view.Menu;
import android.view.MenuItem;
import app.util.UomHelper;
import app.util.AppConstants;
import app.data.MessageHelper;
import app.data2.DuplicateChecker;
import app.report.DocumentRemover;
import java.util.Objects;
import android.Manifest;
import app.data.CustomerContext;
import data.FeatureFlags;
import order.OrderData;
import order.OrderItemData;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;
import com.mypidion.BI300SDK.BI300Service;
import app.data.CustomerTaxInfo;
import data.FeatureFlags;
import android.widget.AdapterView;
import app.data.DataLoader;
import app.data.NormDataSource;
import app.data.OrderSession;
import order.OrderItemData;
import java.util.HashMap;
import android.app.Activity;
import android.os.Bundle;
import order.OrderData.CapQuota;
import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import app.data.ItemRecord;
import data.AppMode;
import app.data.CurrencySettings;
import app.data.CustomerContext;
import app.data.QueryFilter;
import order.NormCatalog;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import app.adapters.ExpandableAdapterBase;
import network.ConnectionChecker;
import app.sync.LogSender;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import app.data.TaxSettings;

/**
 * Order-taking screen. The static accessors let the dialog listeners and worker threads below
 * reach instance state, and each setter returns the value it stored.
 */
public class OrderTakingV2 extends TransactionBaseV2 {

    /**
     * Chooses the flow: the pre-order path shows a confirmation and closes the screen, otherwise
     * the order is saved in the background. It also changes which hierarchy level request 2
     * selects.
     */
    public static boolean preOrder;
    /**
     * Request 2 only refreshes the hierarchy when this is set.
     */
    public static boolean dataLoaded = false;
	//endregion
	public boolean filtered = false;
    public int appMode = 0;
    /**
     * -1 means a new order. Any other value is the id of an earlier order being edited, and
     * saveOrder and showOrderSummary branch on it.
     */
    public int pendingOrderId = -1;
    public String lastOrderCode = "";
    public CollectionDbHelper collectionDb = null;
    public int currentStepIndex = 0;
    public String digitalPhotoFileName = "";
    public boolean fullFill = false;
    public int orderMode = 0;
    public Button unitButton = null;

    /**
     * These keep "" and 0 unless the screen is opened as a pre-order.
     */
    public String pendingCode = "";
    public int copyLimit = 0;
    public String preOrderUnit = "";
    public int pendingQuantity = 0;
	public final ArrayList<String> itemCodes = new ArrayList<String>();
    public int categoryId = 0;

    public OrderCalculator orderCalculator = null;
    public int currentItemIndex = -1;
    // the row open on the keypad (currentItemIndex keeps the pre-order's Set Qty choice)
    public int clickedGroup = -1;
    // Screen state named by the code (views are bound in the init methods).
    public String selectedCode = "", selectedName = "", selectedUnit = "", selectedUom = "", orderStatus = "";
    public String uomFilter = "", qtyText = "", allLabel = "", filterValue = "", filterKey = "", defaultCategoryId = "", barcodeText = "";
    public LinearLayout buttonBar, expandedLayout, quantityLayout, unitLayout, keypadPanel, stockPanel, listLayout, emptyLayout;
    public View stockKeyPadLayout, keyPadMainLayout, compactKeypadView, oosButton;
    public TextView priceLabel, quantityLabel, labelItemCount, qtyTypeLabel, qtyLabel;
    public ImageView stockStatusImage;
    public EditText searchField;
    public GroupViewAdapter groupAdapter;
    public ArrayList<OrderData.OrderItem> summaryItems = new ArrayList<>();
    public ArrayList<OrderItemData.WeekItem> weekItems = new ArrayList<>();
    public ArrayList<String> locationLabels;
    public ArrayList<DbCategoryBase> categoryList = new ArrayList<>();
    public boolean layoutPending, unitPicked, unitSelected, animationEnabled, isKeyPadVisible, keypadDismissed, pendingNavigation;
    public boolean stockCountMode, valueMode, keypadReset, isManualEntry, filterNorms, headerShown, keepSlide, inputActive;
    public boolean shelfFlag, backFlag, storeFlag, endCapFlag, shelfChanged, backChanged, storeChanged, endCapChanged;
    public int multiSelect, primaryDisplayMode, secondaryDisplayMode, categoryFilterId;
    public float currentQuantity;
    public double unitRatio;
    public Handler mPIDHandler = new Handler();
    public boolean quantityMode, cancelState;
    public View swipeViews, swipeSeparators;
    public LinearLayout savedRow, activeRow, row2Layout, rightSlideLayout, moreLayout, bottomPanel, collapsedHeader, expandedHeader;
    public boolean stockBlocked, rightSlideActive, slideOpen, hasChildren, splitEntryMode, ignoreNextClick, longClickBlocked, menuItemsVisible, normEntries;
    // The selected category's number, description and code (text), as the filter chips take them.
    public String normCategoryNumber = "", normCategoryDescription = "", normCategoryCode = "", normSubCategoryDescription = "", normFilterCode = "0";

    public static int setUnitIndex(OrderTakingV2 activity, int unitIndex) {
        activity.unitIndex = unitIndex;
        return unitIndex;
    }

    public static ProgressDialog setProgressDialog(OrderTakingV2 activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
        return dialog;
    }

    public static int getSelectedPosition(OrderTakingV2 activity) {
        return activity.selectedPosition;
    }

    public static String setSelectedCode(OrderTakingV2 activity, String value) {
        activity.selectedCode = value;
        return value;
    }

    public static void runApplyPreOrderQty(OrderTakingV2 activity) {
        activity.updatePreOrderQuantities();
    }

    public static ExpandableListView getExpandableList(OrderTakingV2 activity) {
        return activity.expandableList;
    }

    public static String setSelectedName(OrderTakingV2 activity, String value) {
        activity.selectedName = value;
        return value;
    }

    public static int setCurrentItemIndex(OrderTakingV2 activity, int index) {
        activity.currentItemIndex = index;
        return index;
    }

    public static LinearLayout getButtonBar(OrderTakingV2 activity) {
        return activity.buttonBar;
    }

    public static String setSelectedValue(OrderTakingV2 activity, String value) {
        activity.selectedValue = value;
        return value;
    }

    /**
     * Opens the cap quota details for the item at this position. A bad position or a failed launch
     * is logged, not thrown.
     */
    public final void openCapQuotaInfo(int position) {
        try {
            OrderData.OrderItem item = visibleItems.get(position);
            Intent intent = new Intent(OrderTakingV2.this, CapQuotaInfo.class);
            intent.putExtra("CallingClass", "OrderTaking");
            intent.putExtra("CapQuotaID", item.getCapQuotaId());
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logError("onCapQuotaItemClick", e, this.getClass().getSimpleName());
        }
    }


    /**
     * Checks a changed unit price against the customer's price change mode. Only items with price
     * rule 1 are handled; the rest are left unchanged.
     */
    public void validatePriceChange(final OrderData.OrderItem itemPrice, final int groupPosition, final boolean isChildView) {
        String code = "";
        // This is the allowed deviation from the original price, not a divisor. A value of 0 or
        // less turns off the limit check.
        double denominator = AppUtils.roundTo(itemPrice.getAmount(), CurrencySettings.getDecimalPlaces()), newPriceValue = 0;
        if (itemPrice.getPriceRule() == 1) {

            String unitPriceCode = itemPrice.getPriceCode();
            for (OrderData.ItemUnit units : itemPrice.getUnits()) {
                // The level "1" unit becomes the item's unit code when the price is accepted. If
                // several units are level 1, the last one wins.
                if (units.getLevel().equals("1")) code = units.getUnitCode();
                // The new price converts the base quantity through the ratio of the unit matching
                // the price code. For example, 2.5 with a ratio of 12 gives 30. If no unit
                // matches, it stays 0.
                if (unitPriceCode.equalsIgnoreCase(units.getUnitCode()) || unitPriceCode.equalsIgnoreCase(units.getAltUnitCode()))
                    newPriceValue = (itemPrice.getBaseQuantity() * (units.getNumerator() / units.getDenominator()));
            }

            // A negative base quantity skips every limit check and puts the price back.
            if (itemPrice.getBaseQuantity() < 0) {
                restoreItemPrice(unitButton.getText().toString(), itemPrice);
                OrderTaking.updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);
            } else {
                // Price change mode: 3 allows only raising the price within the limit, 1 and 4 allow either direction
                switch (CustomerInfo.getPriceChangeMode()) {
                    case 3: {
                        // With original 10.00 and allowance 2.00, a new price of 12.50 is rejected
                        // because 10.00 + 2.00 < 12.50. A price of 11.00 goes on to the
                        // lower-price check.
                        if (denominator > 0 && (AppUtils.roundTo(itemPrice.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) + denominator < AppUtils.roundTo(newPriceValue, CurrencySettings.getDecimalPlaces()))) {

                            Toast.makeText(OrderTakingV2.this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                            restoreItemPrice(unitButton.getText().toString(), itemPrice);
                            OrderTaking.updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);

                            // From the child view, the group is reselected and clicked again so
                            // the restored price shows in the open row.
                            if (isChildView) {
                                expandableList.setSelectedGroup(groupPosition);
                                expandableList.performItemClick(expandableList.getSelectedView(), groupPosition, groupPosition);
                                priceLabel.setText(getResources().getString(R.string.AdvList_Price));
                            } else groupAdapter.notifyDataSetChanged();

                        } else if (AppUtils
                                .roundTo(itemPrice.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) > AppUtils.roundTo(newPriceValue, CurrencySettings.getDecimalPlaces())) {
                            Toast.makeText(OrderTakingV2.this, getResources().getString(R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT).show();
                            restoreItemPrice(unitButton.getText().toString(), itemPrice);
                            OrderTaking.updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);

                            if (isChildView) {
                                expandableList.setSelectedGroup(groupPosition);
                                expandableList.performItemClick(expandableList.getSelectedView(), groupPosition, groupPosition);
                                priceLabel.setText(getResources().getString(R.string.AdvList_Price));
                            } else groupAdapter.notifyDataSetChanged();


                        } else {
                            itemPrice.setUnitCode(code);
                            itemPrice.setPrice(newPriceValue);
                            itemPrice.setPriced(true);
                            OrderTaking.updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);
                        }
                    }
                    break;
                    case 1:
                    case 4: {
                        // Both bounds apply here. With original 10.00 and allowance 2.00, any
                        // price outside 8.00 to 12.00 is rejected. When the allowance is 0 or
                        // less, any price is accepted.
                        if (denominator > 0 && ((AppUtils.roundTo(itemPrice.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) + denominator < AppUtils.roundTo(newPriceValue, CurrencySettings.getDecimalPlaces())) ||
                                (AppUtils.roundTo(itemPrice.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) - denominator > AppUtils.roundTo(newPriceValue, CurrencySettings.getDecimalPlaces())))) {

                            Toast.makeText(OrderTakingV2.this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                            restoreItemPrice(unitButton.getText().toString(), itemPrice);
                            OrderTaking.updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);

                            if (isChildView) {
                                expandableList.setSelectedGroup(groupPosition);
                                expandableList.performItemClick(expandableList.getSelectedView(), groupPosition, groupPosition);
                                priceLabel.setText(getResources().getString(R.string.AdvList_Price));
                            } else groupAdapter.notifyDataSetChanged();

                        } else {
                            itemPrice.setUnitCode(code);
                            itemPrice.setPrice(newPriceValue);
                            itemPrice.setPriced(true);
                            OrderTaking.updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);
                        }
                    }
                    break;
                }
            }

        }

    }


    /**
     * Handles the Done action. It leaves multi-select, then either blocks, goes to promotions or
     * the summary, or says no order was taken.
     */
    public final void showOrderSummary() {
        try {
            buttonBar.setVisibility(View.GONE);
            navBar.setVisibility(View.VISIBLE);
            multiSelect = 0;
            boolean isOrderTaken = checkOrderTaken();
            ErrorLogger.logInfo("btnDone:ProceedOrderTracking Prev Transaction Key:" + pendingOrderId + "  isOrderTaken:" + isOrderTaken, this.getClass().getSimpleName(), 3, "NAV");
            // An earlier order that is being edited cannot be dropped by leaving it empty. The
            // user is told and stays on the screen.
            if (pendingOrderId != -1 && !isOrderTaken) {
                ErrorLogger.logInfo("Order Cancel Not Allowed", this.getClass().getSimpleName(), 3, "TRACE");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderTakingV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order)).setMessage(getString(R.string.Msg_OrderCancelNotAllow));
                alertDialogBuilder.setNeutralButton(getString(R.string.Msg_Ok), null).show();
            } else {
                if (isOrderTaken) {
                    // New orders in pre-order mode 1 must first pass the minimum-lines check
                    // before going on.
                    if (AppSettings.getPreOrderMode() == 1 && pendingOrderId == -1)
                        checkMinLines();
                    else {
                        // Next is disabled before moving on to promotions or the summary.
                        navBar.getMenu().findItem(R.id.item_next).setEnabled(false);
                        if (RouteInfo.getOrderFlow() == 1) {
                            openPromotionList();
                        } else {
                            startOrderSummary();
                        }
                    }
                } else {
                    AlertDialog.Builder dialogBuilder;
                    if (preOrder)
                        dialogBuilder = new AlertDialog.Builder(OrderTakingV2.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.TitleText_PreOrder))
                                .setMessage(getString(R.string.Msg_PreOrderNotTaken));
                    else
                        dialogBuilder = new AlertDialog.Builder(OrderTakingV2.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.MenuBtnText_Order))
                                .setMessage(getString(R.string.Msg_OrderNotTaken));
                    dialogBuilder.setNeutralButton(getString(R.string.Msg_Ok), null).show();
                }
                AppUtils.refreshScreen(OrderTakingV2.this);
            }
        } catch (Exception e) {
            ErrorLogger.logError("proceedOrderTacking", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Saves the current order. Returns false without touching the database when no item has a
     * positive quantity, when a save is already marked as running, or when the save throws.
     */
    public final boolean saveOrder() {

        XnappPreSalesMain globalVariable = (XnappPreSalesMain) getApplicationContext();
        boolean ownsSaveMarker = false;

        try {
            boolean isOrderEmpty = true;

            for (OrderData.OrderItem item : OrderTaking.items) {
                if (item.getQuantity() > 0) {
                    isOrderEmpty = false;
                    break;
                }
            }

            if (isOrderEmpty) {
                return false;
            } else {
                // Guard against saving the same order twice at once
                synchronized (globalVariable.stringItems) {
                    if (globalVariable.stringItems.contains("SAVEORDER")) return false;
                    globalVariable.stringItems.add("SAVEORDER");
                    ownsSaveMarker = true;
                }
                // The held-order delete, header, details and report all run in one database
                // transaction. They are committed only after the report is built, so an exception
                // rolls all of them back.
                globalVariable.dbHelper.beginTransaction();
                HeldOrderHelper.deleteHeldOrder(OrderTakingV2.this, AppFlags.enabled);
                if (pendingOrderId != -1) {
                    // Full-fill edits in order mode 4 replace the earlier request with a new
                    // completed header and fresh details. Other edits update the earlier
                    // transaction in place.
                    if (fullFill && orderMode == 4) {
                        int documentNumber = orderCalculator.getDocumentNumber(pendingOrderId);
                        String signaturePath = "";
                        // A signature path is only looked up in document modes 1 and 2. Otherwise
                        // the header gets an empty path.
                        if (AppConfig.documentMode == 2 || AppConfig.documentMode == 1)
                            signaturePath = getSignaturePath(pendingOrderId);
                        // Without a positive document number, nothing is written for a full-fill
                        // mode 4 edit.
                        if (documentNumber > 0) {
                            orderCalculator.cancelFulfilment(pendingOrderId, fullFill, CustomerInfo.getCustomerCode());

                            orderCalculator.saveCompletedOrderHeader(fullFill, documentNumber, signaturePath);
                            orderCalculator.saveOrderDetails(orderCalculator.getLastTransactionKey(), OrderTaking.items);
                        }
                    } else orderCalculator.updatePreviousTransaction(pendingOrderId, OrderTaking.items);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            setProgressDialog(OrderTakingV2.this, ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.LblText_Location_QuotaLoading)));
                        }
                    });

                    // Sync mode 1 builds the sync message on a separate thread and sends it
                    // through the sync handler.
                    if (AppSettings.getSyncMode() == 1) {
                        new Thread(new Runnable() {
                            public void run() {
                                Message msg = CategoryQueries.buildSyncMessage(OrderTakingV2.this, CustomerInfo.getCustomerId());
                                getHandler(OrderTakingV2.this).sendMessage(msg);
                            }
                        }).start();
                    }
                } else {
                    int orderNumber = 0;
                    // In order number mode 1, once an order time is recorded, the header takes the
                    // next counter value. The counter is bumped and saved below on both branches.
                    // For example, counter 41 gives header 42 and saves 42.
                    if (AppConfig.orderNumberMode == 1 && AppSettings.getLastOrderTime() > 0L) {
                        orderNumber = SequenceCounter.current() + 1;
                        orderCalculator.saveCompletedOrderHeader(false, orderNumber, "");
                    } else {
                        orderCalculator.saveOrderHeader();
                    }
                    orderCalculator.saveOrderDetails(orderCalculator.getLastTransactionKey(), OrderTaking.items);
                    SequenceCounter.setCurrent(SequenceCounter.current() + 1);
                    SequenceCounter.save(OrderTakingV2.this, "OrderPrefix");
                }
                if (RouteInfo.getPrintMode() != 0) {
                    new QuotaQuery(OrderTakingV2.this).refresh();
                }
                String reportData = orderCalculator.createOrderReport(OrderTakingV2.this, pendingOrderId, OrderTaking.items);
                if (AppConfig.sendOnSave == 1) {
                    AppUtils.sendTransaction(AppConfig.deviceId, 1, reportData, null);
                }
                // The transaction must be marked successful before it ends, or endTransaction
                // discards every write above.
                globalVariable.dbHelper.setTransactionSuccessful();
                globalVariable.dbHelper.endTransaction();
                // The beat target is updated after the commit, outside the transaction.
                BeatTargetDao.updateBeatTarget(OrderTakingV2.this, RouteSession.getRouteCode(), RouteSession.getVisitCode());
                return true;
            }
        } catch (Exception e) {
            // Ending without marking success rolls back every write made since beginTransaction.
            globalVariable.dbHelper.endTransaction();
            ErrorLogger.logError("saveOrder", e, this.getClass().getSimpleName());
            return false;
        } finally {
            OrderCalculator.resetState();
            if (ownsSaveMarker) {
                synchronized (globalVariable.stringItems) {
                    globalVariable.stringItems.remove("SAVEORDER");
                }
            }
        }
    }

    /**
     * Fills summaryItems with the items of a category that still need ordering, then refreshes the
     * list. Assortment categories load their norms with the flag set to false.
     */
    public final void setOrderSummaryCategoryData(int categoryID, String categoryName) {
        try {
            summaryItems.clear();
            ArrayList<OrderData.OrderItem> subCategoryList;
            if (categoryName.toUpperCase(Locale.ROOT).contains("ASSORTMENT")) {
                subCategoryList = TransactionBase.getNormsDataList(OrderTakingV2.this, categoryID, false, OrderTaking.items, true);
            } else {
                subCategoryList = TransactionBase.getNormsDataList(OrderTakingV2.this, categoryID, true, OrderTaking.items, true);
            }

            // Filter 0 simply lists the items whose quantity is zero.
            if (AppSettings.getDefaultFilter() == 0) {
                for (OrderData.OrderItem subItem : subCategoryList) {
                    if (subItem.getQuantity() == 0) {
                        summaryItems.add(subItem);
                    }
                }
            } else {
                // First pass: this collects, as a comma-joined string, the group keys whose total
                // quantity over all order items reaches the item's minimum.
                double currentGroupTotal;
                String processedGroups = "";
                for (OrderData.OrderItem mainItem : subCategoryList) {
                    currentGroupTotal = 0;
                    for (OrderData.OrderItem secondaryItem : OrderTaking.items) {
                        if (mainItem.getGroupKey() != null && secondaryItem.getGroupKey() != null) {
                            if (mainItem.getGroupKey().equals(secondaryItem.getGroupKey())) {
                                currentGroupTotal += secondaryItem.getQuantity();
                            }
                        }
                    }
                    if (mainItem.getGroupKey() != null && !(processedGroups + ",").contains("," + mainItem.getGroupKey() + ",") && currentGroupTotal >= mainItem.getMinQuantity())
                        processedGroups += "," + mainItem.getGroupKey();
                }
                currentGroupTotal = 0;
                // Second pass: this lists items whose group is not yet satisfied. For example,
                // with a minimum of 10 and group quantities 4 and 3, the total of 7 lists them.
                // Items without a group key are never listed here.
                for (OrderData.OrderItem subItem : subCategoryList) {
                    currentGroupTotal = 0;
                    for (OrderData.OrderItem nestedItem : OrderTaking.items) {
                        if (subItem.getGroupKey() != null && nestedItem.getGroupKey() != null) {
                            if (subItem.getGroupKey().equals(nestedItem.getGroupKey())) {
                                currentGroupTotal += nestedItem.getQuantity();
                            }
                        }
                    }
                    if (subItem.getGroupKey() != null && !(processedGroups + ",").contains("," + subItem.getGroupKey() + ",") && (currentGroupTotal == 0 || currentGroupTotal < subItem.getMinQuantity())) {
                        summaryItems.add(subItem);
                    }
                }
            }
            refreshOrderList();
        } catch (Exception e) {
            try {
                ErrorLogger.logError("setOrderSummaryCategoryData", e, this.getClass().getSimpleName());
            } catch (Exception ee) {
                ErrorLogger.logError("setOrderSummaryCategoryData", ee, this.getClass().getSimpleName());
            }
        }
    }

    /**
     * Shows the pre-order quantity dialog. The unit list is loaded once, and the unit and quantity
     * default to the first unit and 1.
     */
    public final void showPreOrderQtyDialog() {
        try {
            if (itemCodes == null || itemCodes.size() == 0) {
                Cursor c = CategoryQueries.getUnitsOfMeasure(OrderTakingV2.this);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            itemCodes.add(c.getString(c.getColumnIndex("UnitsOfMeasure")));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            }
            if (pendingCode.equals(""))
                pendingCode = itemCodes.get(0);
            if (copyLimit == 0)
                copyLimit = 1;
            // The chosen unit and quantity are kept as the last values, and the category is reset
            // to 0 before the dialog opens.
            preOrderUnit = pendingCode;
            pendingQuantity = copyLimit;
            categoryId = 0;
            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.preorder_setqty_customlayout, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderTakingV2.this, 1);
            alertDialog.setTitle(R.string.MenuBtnText_PreOrderSetQty);
            alertDialog.setView(dialogView);
            Button itemPriceUnitButton = (Button) dialogView.findViewById(R.id.btnKeyPadUnitSetPreOrdQty);
            itemPriceUnitButton.setText(pendingCode);
            EditText etQty = (EditText) dialogView.findViewById(R.id.etPreOrdQty);
            etQty.setText(String.valueOf(copyLimit));

            itemPriceUnitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectNextUnit(OrderTakingV2.this);
                    itemPriceUnitButton.setText(getPreOrderUnit(OrderTakingV2.this));
                }
            });
            alertDialog.setPositiveButton(getString(R.string.Msg_Set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogStatus, int idx) {
                    ((AlertDialog) dialogStatus).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    int enteredQty;
                    try {
                        enteredQty = Integer.valueOf(etQty.getText().toString());
                    } catch (NumberFormatException e) {
                        if (dialogStatus != null)
                            dialogStatus.dismiss();
                        return;
                    }
                    setSelectedQty(OrderTakingV2.this, enteredQty);
                    runConfirmPreOrderQty(OrderTakingV2.this);
                    if (dialogStatus != null)
                        dialogStatus.dismiss();
                }
            });
            alertDialog.setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogStatus, int idx) {
                    ((AlertDialog) dialogStatus).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                    if (dialogStatus != null)
                        dialogStatus.dismiss();
                }
            });
            alertDialog.create().show();
        } catch (Exception e) {
            ErrorLogger.logError("setQtyForPreOrder", e, this.getClass().getSimpleName());
        }
    }


    /**
     * Asks for confirmation, then applies the pre-order quantity off the UI thread behind a
     * non-cancelable progress dialog.
     */
    public final void confirmPreOrderQty() {
        AlertDialog.Builder confirmDialog;
        confirmDialog = new AlertDialog.Builder(OrderTakingV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_PreOrderSetQty)).setMessage(getString(R.string.Msg_ConfirmPreOrdQtySet)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
            @Override
            public void handleDialogClick(DialogInterface dialogStatus, int idx) {
                ((AlertDialog) dialogStatus).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                dialogStatus.dismiss();
                setProgressDialog(OrderTakingV2.this, ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.Msg_SettingQty), true, false));
                new Thread(new Runnable() {
                    public void run() {
                        runApplyPreOrderQty(OrderTakingV2.this);
                        // The list and adapter updates must run on the UI thread, so they are
                        // posted back through the UI handler after the background work.
                        getHandler(OrderTakingV2.this).post(new Runnable() {
                            public void run() {
                                updateMainOrderArray(OrderTaking.items);
                                displayItems(OrderTakingV2.this, OrderTaking.items);
                                groupAdapter.notifyDataSetChanged();
                                refreshItemViews();
                                setCurrentItemIndex(OrderTakingV2.this, getSelectedQty(OrderTakingV2.this));
                                storeSelectedUnit(OrderTakingV2.this, getPreOrderUnit(OrderTakingV2.this));

                                // The quantity dialog is closed only when it exists and is still
                                // showing.
                                if (getProgressDialog(OrderTakingV2.this) != null && getProgressDialog(OrderTakingV2.this).isShowing()) {
                                    getProgressDialog(OrderTakingV2.this).dismiss();
                                }
                            }
                        });
                    }
                }).start();
            }
        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogStatus, int idx) {
                ((AlertDialog) dialogStatus).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                if (dialogStatus != null)
                    dialogStatus.dismiss();
            }
        });

        confirmDialog.show();
    }
    /**
     * Static, so shared by every instance of the screen and kept for as long as the process lives.
     */
    public static ArrayList<OrderData.CapQuota> capQuotaList;
    public String categoryName = "";
    public int digitalPhotoId;



    /**
     * Applies pendingQuantity to the unit named by preOrderUnit on every order item. Items that
     * lack that unit are set to zero.
     */
    public final void updatePreOrderQuantities() {
        try {
            String quantity = String.valueOf(pendingQuantity);
            if (quantity != null) {
                ArrayList<OrderData.OrderItem> orderItems = OrderTaking.items;
                double atmQty = 0;
                String finalQty ="";
                String atmQtyStr ="";
                String strEnabledItems="";
                for (int y = 0; y < orderItems.size(); y++) {
                    OrderData.OrderItem item = resetDisplayQty(orderItems.get(y));
                    ArrayList<OrderData.ItemUnit> pckUnits = item.getUnits();
                    boolean found = false;
                    int id = 0;
                    for (int i = 0; i < pckUnits.size(); i++) {
                        // For a non-English language the local unit name is compared, so
                        // preOrderUnit must hold names in the same language.
                        String pckCode = (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) ? pckUnits.get(i).getLocalName() : pckUnits.get(i).getName();
                        if (pckCode.equals(preOrderUnit)) {
                            found = true;
                            id = i;
                            break;
                        }
                    }

                    if (found) {
                        if (item.getQuantityText().contains("/")) {
                            String[] arrQty = item.getQuantityText().split("/");
                            String[] arrAtmQty = item.getAtmQuantityText().split("/");

                            // Every slot is zeroed first, so only the unit matching preOrderUnit
                            // carries the quantity. Any earlier per-unit entries for this item are
                            // discarded.
                            for (int m = 0; m < arrQty.length; m++) {
                                arrQty[m] = "0";
                                arrAtmQty[m] = "0";
                            }

                            // The split may yield fewer parts than there are units, so the matched
                            // index is written only when a slot exists for it.
                            if (id <= arrQty.length - 1) {
                                if (AppUtils.parseDouble(arrQty[id]) == 0 && quantity.equals(".")) {
                                    arrQty[id] = "0.";
                                } else {
                                    arrQty[id] = quantity;
                                    arrAtmQty[id] = arrQty[id];
                                }
                            }

                            double cAtmQty = 0;
                            for (int i = 0; i < arrQty.length; i++) {
                                OrderData.ItemUnit oUnit = pckUnits.get(i);
                                // Converts each slot to the base unit as quantity × conversion /
                                // divisor. For example, "0/3" with a second unit of conversion 12
                                // and divisor 1 gives 36. pckUnits needs at least as many entries
                                // as there are slash-separated parts.
                                cAtmQty = cAtmQty + AppUtils.parseDouble(arrAtmQty[i]) * oUnit.getConversion() / oUnit.getDivisor();
                                if (i == 0) {
                                    finalQty = arrQty[i];
                                    atmQtyStr = arrAtmQty[i];
                                } else {
                                    finalQty = finalQty + "/" + arrQty[i];
                                    atmQtyStr = atmQtyStr + "/" + arrAtmQty[i];
                                }
                            }

                            atmQty = cAtmQty;

                        } else {
                            // A single-quantity text is taken as entered. Only an item with
                            // exactly one unit is scaled to the base unit below.
                            atmQty = AppUtils.parseDouble(quantity);
                            if (pckUnits.size() == 1 && found) {
                                OrderData.ItemUnit oUnit = pckUnits.get(0);

                                // Whatever uomDisplayMode returns, the quantity is scaled only
                                // when the unit's conversion / divisor ratio is above 1.
                                if ((AppSettings.uomDisplayMode() != 1 && oUnit.getConversion() / oUnit.getDivisor() > 1)
                                        || (AppSettings.uomDisplayMode() == 1 && oUnit.getConversion() / oUnit.getDivisor() > 1)) {
                                    atmQty = AppUtils.parseDouble(quantity) * oUnit.getConversion() / oUnit.getDivisor();
                                }
                            }
                        }

                        double ttNetQty = 0;
                        // Sums the quantity across all cap entries sharing this item code. The
                        // entry for this item key takes the new base quantity and the others keep
                        // their stored values. capQuotaList must be loaded before this runs.
                        if (RouteInfo.capQuotaMode() != 0 && item.getCapQuota() >0) {
                            for(OrderData.CapQuota cap : capQuotaList){
                                if(cap.getItemCode() !=null && cap.getItemCode().equals(item.getItemCode())){
                                    if(AppUtils.toInt(cap.getItemKey()) ==Integer.valueOf(item.getItemKey())){
                                        cap.setQuantity(atmQty);
                                        ttNetQty = ttNetQty + atmQty;
                                    }else{
                                        ttNetQty = ttNetQty + cap.getQuantity();
                                    }
                                }
                            }
                        }

                        // The remaining allowance is quota minus used. With quota 10, used 4 and
                        // sibling entries of 3, a new 5 makes 8, which is above 6. This item's cap
                        // entry is reset to 0 and its name is collected.
                        if (item.getCapQuota() > 0 && ttNetQty > item.getCapQuota() - item.getCapUsed()) {
                            for(OrderData.CapQuota cap : capQuotaList){
                                if(cap.getItemCode() !=null && cap.getItemCode().equals(item.getItemCode()) &&  AppUtils.toInt(cap.getItemKey()) ==Integer.valueOf(item.getItemKey())){
                                    cap.setQuantity(0);
                                }
                            }
                            if(strEnabledItems.length()==0) strEnabledItems = item.getItemName() + "\n";
                            else strEnabledItems = strEnabledItems + ", " + item.getItemName() + "\n";
                        }

                        item = OrderTaking.updateOrderQuantities(this, atmQty, item);

                        String alCaseAll = "";
                        // The stored text is rebuilt from the item's order quantity after the
                        // update, so it reflects what updateOrderQuantities kept.
                        alCaseAll = UomHelper.formatQuantity(this, item.getItemName(), item.getOrderQuantity(), true);
                        item.setQuantityText(alCaseAll);
                        item.setDisplayQuantity(alCaseAll);
                    } else {
                        // Items without the selected unit get one zero per unit, for example
                        // "0/0/0" for three units, and an order quantity of 0.
                        String qty ="0";
                        for (int j = 0; j < pckUnits.size(); j++) {
                            if (j > 0) qty= qty+"/"+"0";
                        }
                        item.setQuantityText(qty);
                        item.setDisplayQuantity(qty);
                        item = OrderTaking.updateOrderQuantities(this, 0, item);
                    }
                    item.setWeightText(item.getDisplayQty());   // the slots the next key adds up, as the row shows them
                    orderItems.set(y, item);
                    finalQty = "";
                    atmQtyStr = "";
                }
                OrderTaking.items = orderItems;
            }
        } catch (Exception ex) {
            // Errors are logged under the tag setValueForPreOrderSetQty, not under this method's
            // name.
            ErrorLogger.logError("setValueForPreOrderSetQty", ex, this.getClass().getSimpleName());
        }
    }

    public final void showToast(final String message) {
        // Posted to the UI thread so it can be called from background work. The message is
        // prefixed with the device name.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(OrderTakingV2.this, OrderTakingV2.getDeviceName(OrderTakingV2.this) + " - " + message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    public final void showPastSales() {
        try {
            ErrorLogger.logInfo("showPastSales", this.getClass().getSimpleName(), 4, "NAV");
            Intent i = new Intent(this, PastSalesOrder.class);
            i.putExtra("TransactionType", (byte) AppFlags.enabled);
            startActivityForResult(i, 2);
        } catch (Exception ex) {
            ErrorLogger.logError("showPastSales", ex, this.getClass().getSimpleName());
        }
    }

    public final void startCapturePOD(){
        try {
            Intent capturePOD = new Intent(this, CapturePOD.class);
            // pendingOrderId of -1 means there is no previous transaction, so the key of the order
            // being built is used.
            int tranId = pendingOrderId ==-1? orderCalculator.getLastTransactionKey(): pendingOrderId;
            capturePOD.putExtra("com.evdenor.xnapppresales.intentdata.transactionkey",tranId);
            startActivityForResult(capturePOD,5);
        } catch (Exception ex) {
            ErrorLogger.logError("startCapturePOD", ex, this.getClass().getSimpleName());

        }
    }

    public final void returnToOperationMenu(boolean flag) {
        if(AppConfig.navigationMode ==2 && flag){
            // finish() only schedules teardown, so the BeatReview start below still runs.
            finish();
            ErrorLogger.logInfo("start BeatReview OrderTaking - Finish OK", this.getClass().getSimpleName(), 4, "NAV");
            Intent beatReview = new Intent(this, BeatReview.class);
            startActivity(beatReview);

        }else{
            ErrorLogger.logInfo("startOperationMenu OrderTaking - Finish OK", this.getClass().getSimpleName(), 4, "NAV");
            // The flag and RESULT_OK tell OperationMenu to reopen its pending entry automatically.
            OperationMenu.pendingAutoOpen = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    public final void startOrderSummary() {
        try {
            ErrorLogger.logInfo("startOrderSummary", this.getClass().getSimpleName(), 4, "NAV");
            // The order is prepared before the summary screen opens, so the summary reads current
            // data.
            orderCalculator.setHeaderProperties();
            Intent orderSum;
            if (RouteInfo.summaryMode() != 0){
                orderSum = new Intent(this, OrderSummaryV2.class);
                // The selected set and unit are passed only in pre-order and only to the newer
                // summary screen.
                if(preOrder){
                    orderSum.putExtra("SELECTED_SET_QTY",currentItemIndex);
                    orderSum.putExtra("SELECTED_SET_QTY_UOM",categoryName);
                }
            }else {
                orderSum = new Intent(this, OrderSummary.class);
            }

            orderSum.putExtra("PrevTransactionKey", pendingOrderId);
            orderSum.putExtra("PreOrder", preOrder);
            startActivityForResult(orderSum,1);

        } catch (Exception ex) {
            ErrorLogger.logError("startOrderSummary", ex, this.getClass().getSimpleName());
        }
    }

    public final void takePicture() {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable. The resulting
            // exception is only logged.
            File file = this.getExternalFilesDir("/DigitalPhoto/");
            if (!file.exists()) file.mkdir();

            int tranId = pendingOrderId ==-1 ? orderCalculator.getLastTransactionKey(): pendingOrderId;
            digitalPhotoId = tranId;

            // The name depends on route session, visit and transaction key, so a retake for the
            // same order reuses it.
            digitalPhotoFileName = "digitalPhoto_" + RouteSession.sessionCode() + '_' + VisitSession.visitCode() + '_' + digitalPhotoId + ".jpg";
            ErrorLogger.logInfo("CaptureImage " + digitalPhotoFileName, this.getClass().getSimpleName(), 4, "NAV");
            File filePath = new File(file.getPath() + digitalPhotoFileName);

            // An earlier photo at this path is removed before the camera writes the new one.
            if(filePath.exists()){
                filePath.delete();
                ErrorLogger.logDebug("Already existing File Deleted "+filePath.getName(),this.getClass().getName());
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT > 21) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, PermissionUtils.getFileUri(this, file.getPath(), digitalPhotoFileName));
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePath));
                takePictureIntent.putExtra("android.intent.extra.screenOrientation", Uri.fromFile(filePath));
            }
            // The result returns to onActivityResult under request code 100.
            startActivityForResult(takePictureIntent, 100);

        } catch (Exception ex) {
            ErrorLogger.logError("takePicture", ex, this.getClass().getSimpleName());
        }
    }

    // Moves preOrderUnit to the next entry of itemCodes that differs from it, starting at categoryId.
    public final void advanceGroupKey() {
        int tCount = itemCodes.size();
        for (int y = categoryId; y < tCount; y++) {
            if (preOrderUnit.equals(itemCodes.get(y))) {
                // On a match at the last index y is set to 0. The loop's y++ then resumes the scan
                // at index 1.
                if (y == tCount - 1) y = 0;
            } else {
                preOrderUnit = itemCodes.get(y);
                // The next scan starts just after the new unit and wraps to 0 after the last entry.
                // With itemCodes [A, A, B], categoryId 0 and unit A, the unit becomes B and
                // categoryId stays 0.
                if (y == tCount - 1) categoryId = 0;
                else categoryId = y + 1;
                break;
            }
        }
    }

    @Override
    public void onSearchSubmitted(String query) {
        closeOpenRow();
        super.onSearchSubmitted(query);
    }

    // A search or a category picked lists other rows: an open row closes first as a tap on it does (its collapse keeps
    // the figure, the keypad hides), so the next keys reach no line of the new list.
    public final void closeOpenRow() {
        if (keypadLayout.getVisibility() == View.VISIBLE) {
            setClickedGroup(this, -1);
            btnKeyPadOk(null);
        }
    }

    @Override
    public void onDataFiltered(ArrayList<OrderData.OrderItem> orderLines) {
        try {
            groupAdapter =new GroupViewAdapter(toWeekItems(orderLines));
            expandableList.setAdapter(groupAdapter);
        } catch (Exception ex) {
            ErrorLogger.logError("setAdapter", ex, this.getClass().getSimpleName());
        }
    }
    public final void updateCustomerInventoryAlert() {
        try {
            AlertDialog.Builder builder;
            String message = "";
            int status = getStockTakeStatus(OrderTaking.items);
            // Status 1 goes straight on. Status 0 and 2 show a dialog. Any other value shows a
            // dialog with an empty message.
            if (status ==1)
                showOrderSummary();
            else {
                if (status == 0)
                    message = getString(R.string.Msg_StockTakenFailed);
                else if (status == 2 && CustomerInventory.stockCheckSkipped)
                    message = getString(R.string.Msg_StockNotTakenProceed);
                else if (status == 2)
                    message = getString(R.string.Msg_StockNotTaken);

                builder = new AlertDialog.Builder(this);
                final int finalStatus = status;
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt));
                builder.setCancelable(false)
                        .setMessage(message);
                builder.setNeutralButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        ErrorLogger.logInfo("Process Done  - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                        Button btnOk = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
                        // Disabling the button stops a second tap from running the handler again
                        // before the dialog closes.
                        btnOk.setEnabled(false);
                        // This reduces to finalStatus == 2, so OK recalculates totals only when
                        // stock was not taken. For status 0 it just closes the dialog.
                        if (finalStatus ==2 && CustomerInventory.stockCheckSkipped || finalStatus ==2)
                            runRefreshOrderList(OrderTakingV2.this);
                    }
                });
                // Only the skipped-stock-check case lets the user back out with Cancel.
                if (status ==2 && CustomerInventory.stockCheckSkipped)
                    builder.setNegativeButton(getString(R.string.LblText_cancel), null);
                builder.show();
            }

        } catch (Exception ex) {
            ErrorLogger.logError("updateCustomerInventoryAlert", ex, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onGoBack() {
        try {
            if (RouteInfo.stockTakeMode() == 1 && !(preOrder)) {
                if (getStockTakeStatus(OrderTaking.items)==1) {
                    Toast toast;
                    toast = Toast.makeText(this, getString(R.string.Msg_StockTakenSuccess), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            boolean checkPending = checkOrderTaken();
            // The hold-or-cancel prompt appears only for a new transaction (pendingOrderId is -1),
            // with something ordered, outside pre-order.
            if (!(pendingOrderId != -1) && checkPending && !preOrder) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(getString(R.string.Msg_HoldOrCancelOrder))
                        .setPositiveButton(getString(R.string.Msg_Hold), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        ErrorLogger.logInfo("Hold the order - Hold clicked", getClass().getSimpleName(), 3, "NAV");
                        Button btnHold = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                        btnHold.setEnabled(false);
                        // The held order is cleared before saving, so only the current items
                        // remain held.
                        HeldOrderHelper.deleteHeldOrder(OrderTakingV2.this, AppFlags.enabled);
                        HeldOrderHelper.saveHeldData(OrderTakingV2.this, OrderTaking.items, AppFlags.enabled);
                        runReturnToOperationMenu(OrderTakingV2.this, false);
                        ErrorLogger.logInfo("setBackView - HeldOrder yes", getClass().getSimpleName(), 4, "NAV");
                    }
                })
                        .setNegativeButton(getString(R.string.Msg_Cancel),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        ErrorLogger.logInfo("Cancel the order - Cancel clicked", getClass().getSimpleName(), 3, "NAV");
                                        Button btnCancel = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                                        btnCancel.setEnabled(false);
                                        HeldOrderHelper.deleteHeldOrder(OrderTakingV2.this, AppFlags.enabled);
                                        runReturnToOperationMenu(OrderTakingV2.this, false);
                                        ErrorLogger.logInfo("setBackView - HeldOrder no", getClass().getSimpleName(), 4, "NAV");
                                    }
                                })
                        .show();

            } else {
                if (preOrder) {
                    finish();
                } else {
                    returnToOperationMenu(false);
                }
                ErrorLogger.logInfo("setBackView - startOperationMenu", this.getClass().getSimpleName(), 4, "NAV");
            }
            // This runs on every path, including while the hold-or-cancel dialog is still open.
            AppUtils.onBackNavigation(this);
        } catch (Exception ex) {
            ErrorLogger.logError("setBackView", ex, this.getClass().getSimpleName());
        }
    }

    // Filters the list with the current filters (the caller shows their chips).
    public void refreshFilters() {
        closeOpenRow();
        takeLevelPicks();
        applyFilters(OrderTaking.items);
    }

    // The order keypad: price mode button and multiply key (keypad AppFlags.enabled).
    @Override
    public void refreshKeypad() {
        initKeypad(AppFlags.enabled);
    }

    // With false the filters are only set (the list is not loaded yet).
    public void refreshFilters(boolean refreshList) {
        if (refreshList) refreshFilters();
    }

    // The totals and footer after the list changed.
    public final void refreshItemViews() {
        onSummaryUpdated();
    }

    // Hides the open keypad row (as TransactionBase.collapseExpandedGroup).
    public final void closeKeypad() {
        collapseExpandedGroup();
    }

    public final void closeKeyPad() {
        closeKeypad();
    }

    public final void refreshSummary() {
        updateSummary(OrderTaking.items);
    }

    public final void updateView() {
        if (groupAdapter != null) groupAdapter.notifyDataSetChanged();
        onSummaryUpdated();
    }

    public final void selectKeypadGroup(int group) {
        onKeypadNavigationGroupChanged(group);
    }

    // A locked line (status 1 or locked item) is not edited: the user is told so.
    public final void showLockedMessage() {
        Toast.makeText(this, getString(R.string.Msg_StockCanNotEdit), Toast.LENGTH_SHORT).show();
    }

    public final void onItemConfirmed() {
        showLockedMessage();
    }

    public final void handleFreeItem() {
        showLockedMessage();
    }

    // The promotion list opened for viewing: no result comes back as the promotion step.
    public final void showItemPromotions(int position) {
        startActivity(new Intent(OrderTakingV2.this, CustPromotionList.class).putExtra("TransactionType", AppFlags.enabled).putExtra("ItemTransactionType", (byte) 1));
    }

    // Long click on a line: a promotion line opens the promotion list for viewing.
    public final void showItemOptions(int position) {
        int group = ExpandableListView.getPackedPositionGroup(expandableList.getExpandableListPosition(position));
        if (group >= 0 && group < visibleItems.size() && "1".equals(visibleItems.get(group).getPromotionFlag())) {
            showItemPromotions(group);
        }
    }

    // In value mode a line in entry mode 1 is not edited: the keypad entry starts again from 0.
    public final void clearEntry() {
        resetCalculator();
        setQtyText("0");
    }

    public final void clearSelection() {
        selectedCode = "";
    }

    public static LinearLayout getListLayout(OrderTakingV2 activity) {
        return activity.listLayout;
    }

    // Stock entry is not limited by the line's max quantity when the route does not check stock.
    public static boolean isStockOverride() {
        return RouteInfo.getStockCheckMode() == 0;
    }

    public final void updateUnitButton(OrderData.OrderItem item, String unitName, Button button) {
        setUnitButton(item, unitName, button);
    }

    public final void applyUomFilter(OrderData.OrderItem item, String unitName, Button button) {
        setUnitButton(item, unitName, button);
    }

    public final void applyUnit(String unitName, OrderData.OrderItem item) {
        setUnitButton(item, unitName, unitButton);
    }

    // Stores the transaction mode (AppSettings "TransactionMode") for this screen's documents.
    public final void setTransactionMode(int mode) {
        AppSettings.store.put("TransactionMode", Integer.toString(mode));
    }

    public final void applyFlag(int mode) {
        setTransactionMode(mode);
    }

    // Last start-up step, as OrderTaking's onCreate.
    public final void initData() {
        hideKeyboard();
    }

    // Norms mode: the lines of the selected norm (the category filters in force).
    public final void showNormsItems(ArrayList<OrderData.OrderItem> lines) {
        applyFilters(lines);
    }

    // The week figures of each line, for the week summary rows.
    public final ArrayList<OrderItemData.WeekItem> toWeekItems(ArrayList<OrderData.OrderItem> lines) {
        ArrayList<OrderItemData.WeekItem> result = new ArrayList<>();
        OrderItemData data = new OrderItemData(this);
        for (OrderData.OrderItem line : lines) result.add(data.newWeekItem(line));
        return result;
    }

    // Applies the week range to the week figures before they are shown: weeks past it read 0.
    public final void bindWeekItem(OrderItemData.WeekItem weekItem, String range) {
        weekItem.limitWeeks(AppUtils.toInt(range));
    }

    // Replaces the line with the same item code in the list (the first one found).
    public final void updateItemInList(ArrayList<OrderData.OrderItem> list, OrderData.OrderItem item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItemCode().equals(item.getItemCode())) {
                list.set(i, item);
                break;
            }
        }
    }

    // A refused price change puts the item's original price back.
    public final void restoreItemPrice(String unitCode, OrderData.OrderItem item) {
        item.setUnitPrice(item.getOriginalPrice());
    }

    public final void updateMainOrderArray(ArrayList<OrderData.OrderItem> orderItems){
        try {

            for (int i = 0; i< OrderTaking.items.size(); i++){
                for(OrderData.OrderItem item: orderItems){
                    // Replaces entries by item key. Keys that are not present are not added. If
                    // several incoming items share a key, the last one wins.
                    if(OrderTaking.items.get(i).getItemKey().equals(item.getItemKey())){
                        OrderTaking.items.set(i,item);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("updateMainOrderArray", ex, this.getClass().getSimpleName());
        }
    }


    @Override
    public boolean onDispatchTouchEvent(MotionEvent e) {
        try {
            // The item is read before the null checks. An out-of-range selectedIndex is caught,
            // logged, and the event is reported as unhandled.
            OrderData.OrderItem prodData = visibleItems.get(selectedIndex);
            if (expandedLayout != null && keypadLayout != null) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (layoutPending) {
                        closeKeypad();
                        expandableList.setSelectionFromTop(selectedIndex, -1);
                        unitPicked = unitSelected;
                        if (animationEnabled)
                            PermissionUtils.animateKeypad(expandedLayout, keypadLayout, unitPicked, quantityMode, cancelState, quantityLayout, unitLayout, keypadPanel, preOrder, false, prodData.getStatus());
                        if (unitPicked) {
                            isKeyPadVisible = true;

                            if (!(preOrder)) {

                                stockPanel.setVisibility(View.GONE);
                            } else {
                                stockPanel.setVisibility(View.VISIBLE);
                            }
                            displayLocation = DisplayLocation.Shelf;
                            final Button unitSelected = (Button) findViewById(R.id.btnStkKeyPadUnit);
                            String qtyLabel = selectedUnit.equals("") ? AppConfig.keyboardUnit.toUpperCase() : selectedUnit;
                            setUnitButton(prodData, qtyLabel, unitSelected);
                            if (quantityText.trim().equals(""))
                                quantityText = "0";
                            setKeypadValue("0");
                            // Picks the stock figure whose unit name equals the unit button's
                            // text. The units list must cover every slash-separated part.
                            if (prodData.getStockText().contains("/")) {
                                String[] arAtmStk;
                                arAtmStk = prodData.getStockText().split("/");
                                ArrayList<OrderData.ItemUnit> orArray = prodData.getUnits();
                                for (int y = 0; y < arAtmStk.length; y++) {
                                    if (orArray.get(y).getName().equals(unitSelected.getText().toString())) {
                                        selectedUnit = arAtmStk[y];
                                    }
                                }
                            }
                            selectKeypadGroup(-1);
                        } else {
                            final Button unitSelected = (Button) findViewById(R.id.btnKeyPadUnit);
                            setUnitButton(prodData, AppConfig.keyboardUnit.toUpperCase(), unitSelected);
                            keypadPanel.setVisibility(View.GONE);
                            quantityLayout.setVisibility(View.VISIBLE);
                            unitLayout.setVisibility(View.VISIBLE);
                            isKeyPadVisible = false;
                            resetCalculator();
                            setKeypadValue("0");
                        }
                        // Clearing these makes the next release skip the layout block until a new
                        // layout is pending.
                        keypadLayout = null;
                        expandedLayout = null;
                        layoutPending = false;

                    }
                    keypadDismissed = false;
                    // Not in pre-order, an item with status 1 is confirmed on every touch release,
                    // whether or not the keypad was just closed.
                    if (!(preOrder) && prodData.getStatus() == 1) {

                        onItemConfirmed();
                    }
                    // ACTION_UP is always consumed here. Other actions go to the gesture detector.
                    return true;
                }

                return gestureDetector.onTouchEvent(e);
            } else if (keypadLayout != null && expandedLayout != null && layoutPending) {
                unitPicked = unitSelected;
                if (animationEnabled) {
                    PermissionUtils.animateKeypad(expandedLayout, keypadLayout, unitPicked, quantityMode, cancelState, quantityLayout, unitLayout, keypadPanel, preOrder, false, prodData.getStatus());
                }
                keypadLayout = null;
                expandedLayout = null;
                layoutPending = false;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onDispatchTouchEvent", ex, this.getClass().getSimpleName());
        }
        return false;
    }

    public final void showCancelOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_DelPrevVisit))
                .setMessage(getString(R.string.Msg_CancelOrdertMSG))
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        ErrorLogger.logInfo(" Do you want to cancel this order - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        Button btnYes = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                        btnYes.setEnabled(false);
                        runVoidTransaction(OrderTakingV2.this);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ErrorLogger.logInfo(" Do you want to cancel this order - No clicked", getClass().getSimpleName(), 3, "NAV");
                                Button btnNo = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                                btnNo.setEnabled(false);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                .show();

    }

    @Override
    public void onSummaryUpdated() {
        try {
            double totalOrderVal = 0;
            int orderTaken = 0;
            double quantity = 0, quantityTotal = 0;
            for (OrderData.OrderItem item : OrderTaking.items) {
                quantity = item.getOrderQuantity();
                // Only lines with a positive quantity count toward the totals. For example,
                // quantities 2, 0 and 0.5 give 2 lines and a total of 2.5.
                if (quantity > 0) {
                    // grossValueMode 1 totals gross values; any other mode totals net values.
                    totalOrderVal += (AppSettings.grossValueMode() == 1) ? item.getGrossValue() : item.getNetValue();
                    quantityTotal = quantityTotal + quantity;
                    orderTaken++;
                }
            }
            // Both totals are rounded to the currency's decimal places before display.
            totalOrderVal = AppUtils.round(totalOrderVal, CurrencySettings.decimalPlaces());
            quantityTotal = AppUtils.round(quantityTotal, CurrencySettings.decimalPlaces());
            TextView txtCount = findViewById(R.id.tvOrdersTaken);

            // displayMode 1 shows the number of ordered lines. Otherwise the footer shows the
            // summed quantity.
            if (AppConfig.displayMode == 1)
                txtCount.setText(getString(R.string.FooterText_TotalLines) + orderTaken);
            else
                txtCount.setText(getString(R.string.FooterText_TotalCount) + quantityTotal);


            TextView txtTotalVal = findViewById(R.id.tvTotalValue);
            txtTotalVal.setText(getString(R.string.FooterText_TotalValue) + AppUtils.formatAmount(totalOrderVal));
        } catch (Exception ex) {
            ErrorLogger.logError("setFooter", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * These fields are static, so every instance shares them and they keep their values after the
     * activity finishes.
     */
    public static int orderType;

    public Button actionButton;

    /**
     * Cancels the pending order, removes its document and closes the screen with RESULT_OK. Any
     * exception is logged and the screen stays open, possibly with only some of the steps done.
     */
    public final void voidTransaction() {

        try {
            // With inventory mode 1 and an open inventory day, a full-fill order in mode 4 or 5 is
            // deleted locally, its stock is restored and the inventory order is voided. Other
            // orders are cancelled through MessageHelper and voided. Without inventory mode the
            // order is cancelled and deleted locally.
            if (AppConfig.inventoryMode == 1 && AppSettings.getInventoryDayId() > 0L) {
                if (fullFill && (orderMode == 4 || orderMode == 5)) {
                    collectionDb.deleteOrder(pendingOrderId);
                    orderCalculator.cancelFulfilment(pendingOrderId, fullFill, CustomerInfo.getCustomerCode());

                    DuplicateChecker duplicateCheckerNew = new DuplicateChecker(this);
                    duplicateCheckerNew.revertFulfilment(pendingOrderId);
                } else {
                    MessageHelper.cancelOrder(this, pendingOrderId, CustomerInfo.getCustomerCode());

                    DuplicateChecker duplicateCheckerNew = new DuplicateChecker(this);
                    duplicateCheckerNew.revertOrder(pendingOrderId);
                }
            } else {
                MessageHelper.cancelOrder(this, pendingOrderId, CustomerInfo.getCustomerCode());
                collectionDb.deleteOrder(pendingOrderId);
            }

            // Reload the location quota in the background
            if (AppSettings.getLocationQuotaFlag() == 1) {
                // Quota loading runs off the UI thread and its result message goes to the quota
                // handler. finish() below does not wait for this thread.
                progressDialog = ProgressDialog.show(this, "", getString(R.string.LblText_Location_QuotaLoading));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getHandler(OrderTakingV2.this).sendMessage(
                                CategoryQueries.loadLocationQuota(OrderTakingV2.this, CustomerInfo.getCustomerCode()));
                    }
                });
                thread.start();
            }

            DocumentRemover documentRemover = new DocumentRemover(this);
            documentRemover.remove(lastOrderCode);

            TransactionBase.updateAchievements(this, null, pendingOrderId);

            Toast.makeText(this, getString(R.string.Msg_Cancel_Order_Success), Toast.LENGTH_SHORT).show();

            ErrorLogger.logEvent("OrderTaking - Finish: OK - Order Cancelled", getClass().getSimpleName(), 4, "NAV");

            resetSubNormsFilter();
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            ErrorLogger.logError("voidTransaction", e, getClass().getSimpleName());
        }
    }

    /**
     * Resource ids are checked first. The numeric cases cover the items added in
     * prepareOptionsMenu plus 102, 135 and 301, and 102 is consumed with no action. Unknown ids
     * return false so the event goes on to other handlers.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.item_filter) {
            pendingNavigation = false;
            labelItemCount.setVisibility(View.GONE);
            filterLayout.setVisibility(View.VISIBLE);
            openFilterScreen();
            return true;
        }
        if (itemId == R.id.item_next) {
            onDoneClicked();
            return true;
        }
        if (itemId == R.id.item_promotions) {
            showItemPromotions(selectedPosition);
            return true;
        }

        switch (itemId) {
            case 102:
                break;
            case 135:
                openCapQuotaInfo(selectedPosition);
                break;
            case 301:
                closeKeyPad();
                refreshSummary();
                break;
            case 1:
                pendingNavigation = false;
                openFilterScreen();
                break;
            case 2: // Copies a sales order to the new transaction
                pendingNavigation = false;
                copySuggestedOrder();
                break;
            case 3: // View past sales
                pendingNavigation = false;
                showPastSales();
                break;
            case 4: // Scan barcode
                scanBarcode();
                break;
            case 5:  // Configuration
                Intent itemConfig = new Intent(this, ConfigV1.class);
                itemConfig.putExtra("CallingActivity", "orderTaking");
                startActivity(itemConfig);
                break;
            case 6:
                showCancelOrderDialog();
                break;
            // Pre-order item delete option in the option menu
            case 7:
                confirmDeletePreOrder();
                break;
            // Pre-order item set quantity option in the option menu
            case 8:
                showPreOrderQtyDialog();
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        try {
            // Clearing first stops repeated calls from adding each item twice.
            menu.clear();
            menu.add(Menu.FIRST, 1, Menu.NONE, R.string.TitleText_Filter);

            // The order value Menu.NONE + n sets the position. Position 5 is left free for the
            // void item added below.
            menu.add(Menu.FIRST, 2, Menu.NONE + 1, R.string.TitleText_Copy_SO);
            menu.add(Menu.FIRST, 3, Menu.NONE + 2, R.string.TitleText_Past_Sales);
            menu.add(Menu.FIRST, 4, Menu.NONE + 3, R.string.scan_barcode);
            menu.add(Menu.FIRST, 5, Menu.NONE + 4, R.string.MenuBtnText_Config);
            menu.add(Menu.FIRST, 7, Menu.NONE + 6, R.string.MenuBtnText_PreOrderDelet);
            menu.add(Menu.FIRST, 8, Menu.NONE + 7, R.string.MenuBtnText_PreOrderSetQty);

            menu.findItem(1).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_copy);
            menu.findItem(3).setIcon(R.drawable.action_sales_history);
            menu.findItem(4).setIcon(R.drawable.action_barcode);
            menu.findItem(5).setIcon(R.drawable.action_config);
            menu.findItem(7).setIcon(R.drawable.action_config);
            menu.findItem(8).setIcon(R.drawable.action_copy);
            // Void is offered only for order type 2 with void mode 1 or 2. Its icon is set after
            // the add because findItem(6) finds nothing until then.
            if (orderType == 2 && (RouteInfo.getVoidMode() == 1 || RouteInfo.getVoidMode() == 2)) {
                menu.add(Menu.FIRST, 6,
                        Menu.NONE + 5, R.string.LblText_VOID_Transaction);
                menu.findItem(6).setIcon(R.drawable.action_order_void);
            }
            // Pre-order delete stays only for a pre-order of type 4 with the route's delete flag
            // set.
            if (!preOrder ||
                    orderType != 4
                    || RouteInfo.getPreOrderDeleteFlag() == 0) {
                menu.removeItem(7);
            }

            // Set quantity stays only for a pre-order with a non-zero copyLimit.
            if (!preOrder || (preOrder && copyLimit == 0)) {
                menu.removeItem(8);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onPrepareOptionsMenu", ex, getClass().getSimpleName());
        }
    }

    /**
     * Opens the customer promotion list for a sales transaction. Request code 3 identifies its
     * result in onActivityResult.
     */
    public final void openPromotionList() {
        ErrorLogger.logInfo("applyPromotion - CustPromotionList", getClass().getSimpleName(), 4);
        Intent apply_promotion = new Intent(OrderTakingV2.this,
                CustPromotionList.class);
        apply_promotion.putExtra("TransactionType", AppFlags.enabled);
        apply_promotion.putExtra("ItemTransactionType", (byte) 1);
        startActivityForResult(apply_promotion, 3);
    }


    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            // Default for the new quantity: when backspace removes the only remaining digit, the
            // field shows "0" rather than an empty string.
            String qty = "0";
            // Free items of the same group whose status is checked again below
            ArrayList<OrderData.OrderItem> changedFocItems = new ArrayList<>();

            normFilterCode = "0";
            refreshKeypad();
            OrderData.OrderItem orderItem = visibleItems.get(selectedPosition);

            if (!stockCountMode) {
                if (qtyTypeLabel.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                    orderItem = resetDisplayQty(orderItem);
                    double totalQty;

                    if (orderItem.getQtyString().contains("/")) {
                        String s_qty = unitLabel.getText().toString();
                        String str_qty_full = orderItem.getQtyString();

                        if (s_qty.equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))
                                && !TransactionBase.dozenOverride) {
                            str_qty_full = orderItem.getDozenQtyString();
                        }

                        String[] arr_qty = str_qty_full.split("/");

                        // Remove the last character of the selected unit's quantity
                        if (unitIndex <= arr_qty.length - 1) {
                            // Only the selected unit's part loses its last character. With
                            // unitIndex 1, "3/12.5" becomes "3/12." and then "3/12". If the part
                            // becomes empty, qty keeps its "0" default, so that slot reads "0".
                            String unitQty = arr_qty[unitIndex].substring(0, arr_qty[unitIndex].length() - 1);

                            if (unitQty.length() != 0) {
                                // A decimal point left at the end by the deletion is dropped, so
                                // "4.5" turns into "4" rather than "4.".
                                if (unitQty.endsWith(".")) {
                                    qty = unitQty.replace(".", " ").trim();
                                } else {
                                    qty = unitQty;
                                }
                            }

                            arr_qty[unitIndex] = qty;
                        }

                        totalQty = 0;
                        ArrayList<OrderData.ItemUnit> uomList = orderItem.getUnits();

                        for (int i = 0; i < arr_qty.length; i++) {
                            OrderData.ItemUnit uomDetails = uomList.get(i);
                            // Each unit part is converted to base units with numerator/denominator
                            // and summed. With units 12/1 and 1/1, "2/5" gives 2*12 + 5*1 = 29.
                            // The unit list must have at least as many entries as there are parts;
                            // otherwise the index error ends in the catch below.
                            totalQty += UomHelper.parseDouble(arr_qty[i])
                                    * uomDetails.getNumerator() / uomDetails.getDenominator();

                            if (i == 0) {
                                qty = arr_qty[i];
                            } else {
                                qty = qty + "/" + arr_qty[i];
                            }
                        }

                        arr_qty = qty.split("/");

                        ArrayList<OrderData.ItemUnit> uomLists = orderItem.getUnits();
                        for (int k = 0; k < arr_qty.length; k++) {
                            if ((uomLists.get(k).getUnitName()).equals(unitButton.getText().toString())) {
                                setKeypadText(arr_qty[k]);
                            }
                        }
                    } else {
                        String qty_dozen;

                        if (AppSettings.getQtyEntryMode().equalsIgnoreCase(AppConstants.DOZEN_MODE_PRIMARY)
                                || AppSettings.getQtyEntryMode().equalsIgnoreCase(AppConstants.DOZEN_MODE_SECONDARY)) {
                            qty_dozen = String.valueOf(orderItem.getDozenQtyString());
                        } else {
                            qty_dozen = orderItem.getQtyString();
                        }

                        String trimmedQty = qty_dozen.substring(0, qty_dozen.length() - 1);

                        if (trimmedQty.length() != 0) {
                            if (trimmedQty.endsWith(".")) {
                                qty = trimmedQty.replace(".", " ").trim();
                            } else {
                                qty = trimmedQty;
                            }
                        }

                        totalQty = UomHelper.parseDouble(qty);
                        setKeypadText(UomHelper.format(totalQty, 2));

                        ArrayList<OrderData.ItemUnit> uomList = orderItem.getUnits();

                        // With a single unit, convert the quantity to the base unit
                        if (uomList != null && uomList.size() == 1) {
                            OrderData.ItemUnit uomDetails = uomList.get(0);
                            // Both conversion modes do the same here. A single unit larger than
                            // the base unit is expressed in base units, so "3" of a 6/1 unit gives
                            // totalQty 18. A ratio of 1 or less keeps the typed value.
                            if (AppSettings.getUomConversionMode() != 1
                                    && (uomDetails.getNumerator() / uomDetails.getDenominator()) > 1.0) {
                                totalQty = UomHelper.parseDouble(qty)
                                        * uomDetails.getNumerator() / uomDetails.getDenominator();
                            } else if (AppSettings.getUomConversionMode() == 1
                                    && (uomDetails.getNumerator() / uomDetails.getDenominator()) > 1.0) {
                                totalQty = UomHelper.parseDouble(qty)
                                        * uomDetails.getNumerator() / uomDetails.getDenominator();
                            }
                        }
                    }
                    // Cap quota entries are matched by cap code and item id and receive the total
                    // in base units. capQuotaList must be non-null whenever the route's cap quota
                    // flag is set and the item has a quota value.
                    if (RouteInfo.getCapQuotaFlag() != 0 && orderItem.getCapQuotaValue() > 0.0) {
                        for (OrderData.CapQuota capQuota : capQuotaList) {
                            if (capQuota.getCode() != null && capQuota.getCode().equals(orderItem.getCapCode())
                                    && capQuota.getItemId() == Integer.valueOf(orderItem.getItemId()).intValue()) {
                                capQuota.setQty(totalQty);
                            }
                        }
                    }

                    // The trimmed strings are stored first, so the item passed to
                    // updateOrderQuantities already holds them.
                    orderItem.setQtyString(qty);
                    orderItem.setInputQtyString(qty);

                    orderItem = OrderTaking.updateOrderQuantities(this, totalQty, orderItem);

                    visibleItems.set(selectedPosition, orderItem);

                    // Keeps OrderTaking's shared order list in step with the on-screen item list.
                    updateItemInList(OrderTaking.items, orderItem);

                    // While the item still has a quantity the action button offers Clear, and once
                    // it reaches zero it offers Copy. The list of a taken order is refreshed when
                    // a line drops to zero.
                    if (orderItem.getOrderQty() > 0.0) {
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    } else {
                        if (orderStatus.equalsIgnoreCase(getString(R.string.LblText_OrderTaken))) {
                            refreshOrderList();
                        }

                        actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    }
                } else {
                    // Secondary quantity path: only the secondary figure changes. The existing
                    // order quantity is passed back unchanged for recalculation.
                    String qtyValue = orderItem.getSecondaryQtyString();
                    String trimmedQty = qtyValue.substring(0, qtyValue.length() - 1);

                    if (trimmedQty.length() != 0) {
                        if (trimmedQty.endsWith(".")) {
                            qty = trimmedQty.replace(".", " ").trim();
                        } else {
                            qty = trimmedQty;
                        }
                    }

                    orderItem.setSecondaryQty(UomHelper.parseDouble(qty));
                    setKeypadText(qty);

                    orderItem.setSecondaryQtyString(qty);
                    OrderTaking.updateOrderQuantities(this, orderItem.getOrderQty(), orderItem);
                }
            } else {
                final Button btnUnit = findViewById(R.id.btnStkKeyPadUnit);
                groupAdapter.notifyDataSetChanged();

                // Locked items go to handleFreeItem and leave before any stock field is edited.
                if (orderItem.getItemLocked() == 1) {
                    handleFreeItem();
                    return;
                }
                orderItem = resetDisplayQty(orderItem);

                String totalQtyString = "";
                String s_qty;
                int unitPosition;

                // Quantity string and unit index of the selected stock location
                switch (displayLocation) {
                    case Shelf:
                        s_qty = orderItem.getShelfQtyString();
                        unitPosition = unitIndex;
                        break;
                    case Back:
                        s_qty = orderItem.getBackQtyString();
                        unitPosition = backUnitIndex;
                        break;
                    case Store:
                        s_qty = orderItem.getStoreQtyString();
                        unitPosition = storeUnitIndex;
                        break;
                    case EndCap:
                        s_qty = orderItem.getEndCapQtyString();
                        unitPosition = endCapUnitIndex;
                        break;
                    default:
                        s_qty = "";
                        unitPosition = 0;
                        break;
                }

                double qtyFieldValue;
                if (s_qty.contains("/")) {
                    String[] arr_Qty = s_qty.split("/");

                    // Remove the last character of the selected unit's quantity
                    if (unitPosition <= arr_Qty.length - 1) {
                        String unitQty = arr_Qty[unitPosition].substring(0, arr_Qty[unitPosition].length() - 1);

                        if (unitQty.length() != 0) {
                            if (unitQty.endsWith(".")) {
                                qty = unitQty.replace(".", " ").trim();
                            } else {
                                qty = unitQty;
                            }
                        }
                        arr_Qty[unitPosition] = qty;
                    }
                    qtyFieldValue = 0.00;
                    ArrayList<OrderData.ItemUnit> uomList = orderItem.getUnits();

                    for (int i = 0; i < arr_Qty.length; i++) {
                        OrderData.ItemUnit uomDetails = uomList.get(i);
                        qtyFieldValue += UomHelper.parseDouble(arr_Qty[i])
                                * uomDetails.getNumerator() / uomDetails.getDenominator();
                        if (i == 0) {
                            qty = arr_Qty[i];
                        } else {
                            qty = qty + "/" + arr_Qty[i];
                        }
                    }

                    String[] array = qty.split("/");
                    ArrayList<OrderData.ItemUnit> uomLists = orderItem.getUnits();
                    for (int k = 0; k < array.length; k++) {
                        if ((uomLists.get(k).getUnitName()).equals(btnUnit.getText().toString())) {
                            setKeypadText(array[k]);
                        }
                    }
                } else {
                    String trimmedQty = s_qty.substring(0, s_qty.length() - 1);

                    if (trimmedQty.length() != 0) {
                        if (trimmedQty.endsWith(".")) {
                            qty = trimmedQty.replace(".", " ").trim();
                        } else {
                            qty = trimmedQty;
                        }
                    }

                    qtyFieldValue = UomHelper.parseDouble(qty);
                    setKeypadText(qty);
                }

                switch (displayLocation) {
                    case Shelf:
                        orderItem.setShelfQty(qtyFieldValue);
                        orderItem.setShelfQtyString(qty);
                        orderItem.setShelfStockQty(qtyFieldValue);
                        break;

                    case Back:
                        orderItem.setBackQty(qtyFieldValue);
                        orderItem.setBackQtyString(qty);
                        orderItem.setBackStockQty(qtyFieldValue);
                        break;

                    case Store:
                        orderItem.setStoreQty(qtyFieldValue);
                        orderItem.setStoreQtyString(qty);
                        orderItem.setStoreStockQty(qtyFieldValue);
                        break;

                    case EndCap:
                        orderItem.setEndCapQty(qtyFieldValue);
                        orderItem.setEndCapQtyString(qty);
                        orderItem.setEndCapStockQty(qtyFieldValue);
                        break;

                    default:
                        break;
                }

                // Total stock is the sum of all four locations, not only the one just edited.
                double totalQty = 0.00;
                totalQty = totalQty + orderItem.getShelfStockQty();
                totalQty = totalQty + orderItem.getBackStockQty();
                totalQty = totalQty + orderItem.getStoreStockQty();
                totalQty = totalQty + orderItem.getEndCapStockQty();
                orderItem.setTotalStockQty(totalQty);
                // Any remaining stock sets free item status 1. At zero, items with the free item
                // group flag reset status across their group, and the others are set to -1.
                if (totalQty > 0) {
                    orderItem.setFreeItemStatus(1);
                } else {
                    if (RouteInfo.getFreeItemGroupFlag() == 1) {
                        int foc_size = OrderTaking.items.size();
                        for (int i = 0; i < foc_size; i++) {
                            OrderData.OrderItem focItem = OrderTaking.items.get(i);
                            if (focItem.getFreeItemGroup() != null && orderItem.getFreeItemGroup() != null) {
                                if (focItem.getFreeItemGroup().equals(orderItem.getFreeItemGroup())) {
                                    focItem.getOrderedQty();
                                }
                            }
                        }
                        // Update Order List
                        int orderListSize = OrderTaking.items.size();
                        for (int i = 0; i < orderListSize; i++) {
                            OrderData.OrderItem orderListItem = OrderTaking.items.get(i);
                            if (orderListItem.getFreeItemGroup() != null && orderItem.getFreeItemGroup() != null) {
                                if (orderListItem.getFreeItemGroup().equals(orderItem.getFreeItemGroup())) {
                                    // Only the entry for the same item is set to -1, and only when
                                    // the item's FOC type is 0, or when it has an ordered quantity
                                    // and the list entry's FOC type is 1. Every member of the
                                    // group is still collected for the recheck below.
                                    if (Objects.equals(orderItem.getItemId(), orderListItem.getItemId())
                                            && (orderItem.getFocType() == 0
                                            || orderItem.getOrderedQty() > 0.0 && orderListItem.getFocType() == 1)) {
                                        orderListItem.setFreeItemStatus(-1);
                                    }
                                    changedFocItems.add(orderListItem);
                                    OrderTaking.items.set(i, orderListItem);
                                }
                            }
                        }
                    } else {
                        orderItem.setFreeItemStatus(-1);
                    }
                }

                // Builds the combined display per unit position across the four locations. Shelf
                // "1/2", back "0/3", store "0/0" and end cap "1/0" give "2/5". A trailing ".0" is
                // cut after rounding. If the four strings have different part counts,
                // totalQtyString stays empty.
                if (s_qty.contains("/")) {
                    String[] arrshelfstr = orderItem.getShelfQtyString().split("/");
                    String[] arrBackstr = orderItem.getBackQtyString().split("/");
                    String[] arrStorestr = orderItem.getStoreQtyString().split("/");
                    String[] arrEndStr = orderItem.getEndCapQtyString().split("/");

                    if (arrshelfstr != null && arrBackstr != null && arrStorestr != null && arrEndStr != null) {
                        if (arrshelfstr.length == arrBackstr.length && arrBackstr.length == arrStorestr.length && arrStorestr.length == arrEndStr.length) {
                            double qtystrval;
                            totalQtyString = "";
                            for (int i = 0; i < arrshelfstr.length; i++) {
                                qtystrval = UomHelper.parseDouble(arrshelfstr[i]) + UomHelper.parseDouble(arrBackstr[i])
                                        + UomHelper.parseDouble(arrStorestr[i]) + UomHelper.parseDouble(arrEndStr[i]);

                                qtystrval = UomHelper.round(qtystrval, CurrencySettings.getDecimalPlaces());
                                String qtyStr = String.valueOf(qtystrval);
                                if (qtyStr.endsWith(".0")) {
                                    qtyStr = qtyStr.substring(0, qtyStr.length() - 2);
                                }

                                if (i == 0) {
                                    totalQtyString = qtyStr;
                                } else {
                                    totalQtyString = totalQtyString + "/" + qtyStr;
                                }
                            }
                        }
                    }
                } else {
                    // The single-unit total uses Java's double text, so a total of 5 reads "5.0".
                    totalQtyString = String.valueOf(totalQty);
                }
                orderItem.setTotalQtyString(totalQtyString);
                visibleItems.set(selectedPosition, orderItem);

                if (orderItem.isOfferItem()) {
                    // For offer product: remaining offer quantity after all orders of the group
                    if (orderItem.getOfferQty() > 0.0) {
                        double myOrderQty = orderItem.getOrderedQty();

                        for (OrderData.OrderItem orderListItem : OrderTaking.items) {
                            if (orderListItem.getItemId() != orderItem.getItemId()
                                    && orderListItem.getFreeItemGroup() != null && orderItem.getFreeItemGroup() != null
                                    && orderListItem.getFreeItemGroup().equals(orderItem.getFreeItemGroup())) {
                                myOrderQty += orderListItem.getOrderedQty();
                            }
                        }

                        int foc_size = OrderTaking.items.size();
                        for (int i = 0; i < foc_size; i++) {
                            OrderData.OrderItem focItem = OrderTaking.items.get(i);
                            if (focItem.getFreeItemGroup() != null && orderItem.getFreeItemGroup() != null) {
                                if (focItem.getFreeItemGroup().equals(orderItem.getFreeItemGroup())) {
                                    double offerqty = orderItem.getOfferQty() - myOrderQty;
                                    if (offerqty < 0.0) {
                                        offerqty = 0.0;
                                    }
                                    focItem.setRemainingOfferQty(offerqty);
                                    if (focItem.getUnits() != null && focItem.getUnits().size() == 1) {
                                        OrderData.ItemUnit uom = focItem.getUnits().get(0);
                                        // For a single unit larger than the base unit, the
                                        // remaining offer is shown in whole units, truncated. 30
                                        // base units with a 12/1 unit shows 2.
                                        if ((uom.getNumerator() / uom.getDenominator()) > 1.0) {
                                            offerqty = (int) (offerqty / (uom.getNumerator() / uom.getDenominator()));
                                        }
                                    }
                                    focItem.setRemainingOfferText(UomHelper.formatQuantity(this, focItem.getUnitId(), offerqty, true));
                                    OrderTaking.items.set(i, focItem);
                                }
                            }
                        }

                        // The same remaining offer is written to OrderTaking's list so that both
                        // lists agree.
                        int orderListSize = OrderTaking.items.size();
                        for (int i = 0; i < orderListSize; i++) {
                            OrderData.OrderItem orderListItem = OrderTaking.items.get(i);
                            if (orderListItem.getFreeItemGroup() != null && orderItem.getFreeItemGroup() != null) {
                                if (orderListItem.getFreeItemGroup().equals(orderItem.getFreeItemGroup())) {
                                    double offerqty = orderItem.getOfferQty() - myOrderQty;
                                    if (offerqty < 0.0) {
                                        offerqty = 0.0;
                                    }
                                    orderListItem.setRemainingOfferQty(offerqty);
                                    if (orderListItem.getUnits() != null && orderListItem.getUnits().size() == 1) {
                                        OrderData.ItemUnit uom = orderListItem.getUnits().get(0);
                                        if ((uom.getNumerator() / uom.getDenominator()) > 1.0) {
                                            offerqty = (int) (offerqty / (uom.getNumerator() / uom.getDenominator()));
                                        }
                                    }
                                    orderListItem.setRemainingOfferText(UomHelper.formatQuantity(this, orderListItem.getUnitId(), offerqty, true));
                                    OrderTaking.items.set(i, orderListItem);
                                }
                            }
                        }
                    }
                } else {
                    // For normal product
                    updateItemInList(OrderTaking.items, orderItem);
                }

                // Recheck after a group reset. If any collected member has FOC type 0 or still has
                // stock, the group's members with a non-zero FOC type get status 1 again.
                // Otherwise every member of the group is set to -1.
                if (changedFocItems.size() > 0) {
                    boolean flag = false;
                    double orderQty = 0.00;

                    int size = changedFocItems.size();
                    for (int i = 0; i < size; i++) {
                        orderQty = (changedFocItems.get(i).getShelfStockQty() +
                                changedFocItems.get(i).getBackStockQty() +
                                changedFocItems.get(i).getStoreStockQty() +
                                changedFocItems.get(i).getEndCapStockQty());

                        if (changedFocItems.get(i).getFocType() == 0 || orderQty > 0.0) {
                            flag = true;
                        }
                    }

                    if (flag) {
                        int orderListSize = OrderTaking.items.size();
                        for (int i = 0; i < orderListSize; i++) {
                            OrderData.OrderItem orderListItem = OrderTaking.items.get(i);
                            if (orderListItem.getFreeItemGroup() != null && orderItem.getFreeItemGroup() != null) {
                                if (orderListItem.getFreeItemGroup().equals(orderItem.getFreeItemGroup())) {
                                    if (orderListItem.getFocType() != 0) {
                                        orderListItem.setFreeItemStatus(1);
                                    }
                                    OrderTaking.items.set(i, orderListItem);
                                }
                            }
                        }
                    } else {
                        int orderListSize = OrderTaking.items.size();
                        for (int i = 0; i < orderListSize; i++) {
                            OrderData.OrderItem orderListItem = OrderTaking.items.get(i);
                            if (orderListItem.getFreeItemGroup() != null && orderItem.getFreeItemGroup() != null) {
                                if (orderListItem.getFreeItemGroup().equals(orderItem.getFreeItemGroup())) {
                                    orderListItem.setFreeItemStatus(-1);
                                    OrderTaking.items.set(i, orderListItem);
                                }
                            }
                        }
                    }
                }
            }
            // Refreshes the list on every path except the locked-item return, which already
            // notified at the top of the stock branch.
            groupAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // Errors are only logged, and the item keeps whatever fields were set before the
            // failure.
            ErrorLogger.logError("btnKeyPadBackSpace", ex, getClass().getSimpleName());
        }
    }
	public ArrayList<String> messageList;
	public OrderItemData orderItem;
	public Button btnKeyPadDotRef;
	public DialogInterface activeDialog;
	public int selectedIndex = -1;

	@Override
	public void btnKeyPadOk(View v) {
		try {
			super.btnKeyPadOk(v);
			bottomPanel.setVisibility(View.VISIBLE);   // the keypad closed: the footer (More, Next) shows again
			// selectedIndex is -1 when no group is open, so nothing is collapsed then.
			if (selectedIndex >= 0)
				groupList.collapseGroup(selectedIndex);
		} catch (Exception e) {
			ErrorLogger.logError("btnKeyPadOk", e, getClass().getSimpleName());
		}
	}

	public final void confirmDeletePreOrder() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_DelPrevOrderTitle))
				.setMessage(getString(R.string.Msg_DelPreOrder))
				.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
					@Override
					public void handleDialogClick(DialogInterface dialog, int which) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						// The positive button is disabled first so a second tap cannot repeat the
						// delete. All stored lines for the customer are removed before the screen
						// closes with RESULT_OK.
						getOrderItem(OrderTakingV2.this).deleteByCustomer(CustomerContext.getCustomerId());
						setResult(RESULT_OK);
						finish();
					}
				})
				.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
						if (dialog != null)
							dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Prompts for a signature or a picture depending on configuration. When
	 * neither applies, the flow finishes via finishPrompt(true).
	 */
	public final void promptSignatureOrPicture() {
		// Signature settings take precedence: when signatureMode is 1 or 2, the picture settings
		// are never consulted. Order modes 1, 4 and 5 skip the signature, dismiss activeDialog and
		// fall through to finishPrompt(true).
		if (AppConfig.signatureMode == 1) {
			if (orderMode != 1 && orderMode != 4 && orderMode != 5) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderTakingV2.this);
				builder.setTitle(getString(R.string.Msg_Prompt));
				AlertDialog alert = builder.setMessage(getString(R.string.Msg_DoYouWantTakeSignature)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes),
						new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int id) {
								// ask for signature.
								runStartCapturePOD(OrderTakingV2.this);
							}
						}).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
					@Override
					public void handleDialogClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						runReturnToOperationMenu(OrderTakingV2.this, true);
					}
				}).create();
				// Returning after show keeps finishPrompt from running. The dialog's buttons
				// continue the flow instead.
				alert.show();
				{
					return;
				}

			} else if (activeDialog != null) activeDialog.dismiss();
		} else if (AppConfig.signatureMode == 2) {
			if (orderMode != 1 && orderMode != 4 && orderMode != 5) {
				startCapturePOD();
				{
					return;
				}

			} else if (activeDialog != null) activeDialog.dismiss();
		} else if (AppConfig.pictureMode == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderTakingV2.this);
			builder.setTitle(getString(R.string.Msg_Prompt));
			AlertDialog alert = builder.setMessage(getString(R.string.Msg_DoYouWantTakePicture)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes),
					new DebouncedDialogClickListener() {
						@Override
						public void handleDialogClick(DialogInterface dialog, int id) {
							// take picture
							runTakePicture(OrderTakingV2.this);
						}
					}).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
				@Override
				public void handleDialogClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					runReturnToOperationMenu(OrderTakingV2.this, true);
				}
			}).create();
			alert.show();
			{
				return;
			}

		} else if (AppConfig.pictureMode == 2) {
			// The scan starts only when requestPermissions returns true. finishPrompt is not
			// called from here in either case.
			requestCameraPermission();
			return;
		}
		returnToOperationMenu(true);
	}

	public final void deletePreOrderFile() {
		try {
			// Stored lines are deleted only for order type 4 when this is not a pre-order.
			if (orderType == 4 && !preOrder) {
				orderItem.deleteByCustomer(CustomerContext.getCustomerId());
				ErrorLogger.logInfo("DeletePreOrderFile CustomerID : " + CustomerContext.getCustomerId(), getClass().getSimpleName(), 2, "TRACE");
			}
		} catch (Exception e) {
			ErrorLogger.logError("DeletePreOrderFile", e, getClass().getSimpleName());
		}
	}

	public final void requestCameraPermission() {
		if (PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2))
			takePicture();
	}

	public void selectItem(int position) {
		// Selection resets the entered quantity to 0. The keypad buttons below are updated even
		// when position is past the end of orderItems.
		inputActive = true;
		currentQuantity = 0f;
		updateSummary(visibleItems);
		groupList.setSelectionFromTop(position, -1);
		selectedIndex = position;

		if (position < visibleItems.size()) {
			OrderData.OrderItem item = visibleItems.get(position);
			keypadReset = true;
			item.setQtyValue(item.getQty());
			OrderData.OrderItem orderData = resetDisplayQty(item);
			// The quantity pad is hidden only when the unit list exists and is empty. A null list
			// still shows it.
			if (orderData.getUnits() == null || orderData.getUnits().size() != 0) {
				qtyLayout.setVisibility(View.VISIBLE);
				toolbar.setVisibility(View.GONE);
			} else {
				qtyLayout.setVisibility(View.GONE);
				toolbar.setVisibility(View.VISIBLE);
				Toast.makeText(OrderTakingV2.this, "UOM is disable", Toast.LENGTH_SHORT).show();
			}
			qtyLayout.bringToFront();
			// An empty uomFilter falls back to the configured default unit in upper case.
			applyUomFilter(orderData, !uomFilter.equals("") ? uomFilter : AppConfig.defaultUom.toUpperCase(), unitButton);
			if (qtyText != null && qtyText.trim().equals(""))
				qtyText = "0";
			String[] keyedParts = orderData.getDisplayQty().split("/");   // the row's part in the unit shown (0 on a new row)
			setQtyText(shelfIndex < keyedParts.length ? keyedParts[shelfIndex] : "0");
			if (orderData.getUomCodes().contains("/")) {
				String[] selUOM = orderData.getUomCodes().split("/");
				ArrayList<OrderData.ItemUnit> units = orderData.getUnits();
				// units must have at least as many entries as there are "/"-separated codes. If
				// more than one label matches the unit button, the last match sets selectedUom.
				for (int ic = 0; ic < selUOM.length; ic++) {
					if (units.get(ic).getUnitLabel().equals(unitButton.getText().toString())) {
						selectedUom = selUOM[ic];
					}
				}
			}
			// Promotions are offered only for display-flag "1" items whose stock level is 0.
			if (orderData.getDisplayFlag().equals("1") && orderData.getStockLevel() == 0) {
				menuBar.getMenu().findItem(R.id.item_promotions).setVisible(true);
			} else {
				menuBar.getMenu().findItem(R.id.item_promotions).setVisible(false);
			}

			// With promotion mode 0, menu item 135 keeps whatever visibility it already had.
			if (FeatureFlags.getPromotionMode() != 0) {
				if (orderData.getCapValue() > 0) {
					menuBar.getMenu().findItem(135).setVisible(true);
				} else
					menuBar.getMenu().findItem(135).setVisible(false);
			}
		}
		qtyLabel.setText(getResources().getString(R.string.AdvList_Qty));
		if (qtyLabel.getText().toString().equals(getString(R.string.AdvList_Qty))) {
			findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
			btnKeyPadDotRef.setVisibility(View.GONE);
			findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
			btnKeyPadDotRef.setVisibility(View.VISIBLE);
			findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks the minimum-line rule of each norm. If any rule is not met the user
	 * is asked whether to book more; otherwise the order flow moves on.
	 */
	public final void checkMinLines() {
		try {
			Cursor cursor = TransactionBase.achievementStore.getNormsCategoryMinLines(CustomerContext.getCustomerId());
			ArrayList<String> violations = new ArrayList<>();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int normID = cursor.getInt(cursor.getColumnIndex("NormID"));
						int minLine = cursor.getInt(cursor.getColumnIndex("MinLines"));
						String normName = TransactionBase.achievementStore.getSubCategoryData(String.valueOf(normID)).getCategoryDescription();
						int itemCount = 0, orderedCount = 0;
						// Counts come from OrderTaking.items, not from this screen's orderItems,
						// so lines ordered in any category are included.
						for (OrderData.OrderItem orderItem : getNormsDataList(this, normID, false, OrderTaking.items, false)) {
							if (orderItem.getSellFlag().equals("1") && orderItem.getActiveFlag().equals("1") && orderItem.getQty() > 0 && orderItem.getNormId().equals(String.valueOf(normID)))
								orderedCount += 1;
							if (orderItem.getSellFlag().equals("1") && orderItem.getActiveFlag().equals("1") && orderItem.getNormId().equals(String.valueOf(normID)))
								itemCount += 1;
						}
						// A norm counts as violated only when it has at least one sellable, active
						// item. A norm with no such items is skipped even if its MinLines is above
						// zero.
						if (minLine > orderedCount && (itemCount != 0))
							violations.add(normName + " is " + minLine + " and");
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			if (violations.size() > 0) {

				String alertMsg = getString(R.string.Msg_MinLineToSold);
				for (String msg : violations) {
					alertMsg = alertMsg + " " + msg;
				}
				// Each violation ends in " and", so cutting the last 4 characters drops the
				// trailing " and" before the question is appended. For example, "... NormA is 3
				// and NormB is 2 and" becomes "... NormA is 3 and NormB is 2". This line is
				// reached only when at least one violation exists.
				alertMsg = alertMsg.substring(0, alertMsg.length() - 4);
				alertMsg = alertMsg + ". " + getString(R.string.Msg_WishToBookMore);
				new AlertDialog.Builder(OrderTakingV2.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.MenuBtnText_Order))
						.setMessage(alertMsg)
						.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								ErrorLogger.logInfo("Minimum lines to sold - Yes clicked", getClass().getSimpleName(), 3, "NAV");
								((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
								refreshOrderList();
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								ErrorLogger.logInfo("Minimum lines to sold - No clicked", getClass().getSimpleName(), 3, "NAV");
								((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
								//Disable next button
								toolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
								showPromotionsOrSummary(OrderTakingV2.this);
							}
						})
						.show();
			} else {
				// Next is disabled before leaving so it cannot start the save or promotion step
				// twice.
				toolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
				if (FeatureFlags.getOrderWorkflow() == 1) {
					openPromotionList();
				} else {
					startOrderSummary();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError("checkMinLinesRules", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Handles btnDone for stock: if mandatory stock is missing, shows an alert and
	 * jumps to the stock-mandatory category; otherwise continues with showOrderSummary().
	 */
	public final void processStockDone() {
		try {
			if (isStockMandatoryViolated()) {
				ErrorLogger.logInfo("btnDone:ProcessStockDone: Alert:MandatoryStockNotTaken", getClass().getSimpleName(), 3, "NAV");
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setCancelable(false)
						.setMessage(getString(R.string.Msg_StockMandatory))
						.setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								// The flag is cleared while mandatory stock is missing and set
								// only when processStockDone finds it satisfied.
								CustomerInventory.stockCheckSkipped = false;
								// The index stays -1 when no level matches Lbl_StockMandatory. If
								// several levels match, the last one wins.
								int stockmandatoryindex = -1;
								for (int level = 0; level < hierarchyList.size(); level++) {
									if (hierarchyList.get(level).getCategoryNumber().equals
											(getString(R.string.Lbl_StockMandatory))) {
										stockmandatoryindex = level;
									}
								}
								DbCategoryBase stockCategory = lookupCategory(OrderTakingV2.this, stockmandatoryindex);
								setSelectedCategoryId(OrderTakingV2.this, stockCategory.getCategoryId());
								setSelectedCategoryName(OrderTakingV2.this, stockCategory.getCategoryTitle());
								setSelectedCategoryCode(OrderTakingV2.this, stockCategory.getCategoryNumber());
								setSelectedCategoryDescription(OrderTakingV2.this, stockCategory.getCategoryCode());
								// Remove old breadcrumb for this level, then add fresh one
								for (FilterResponse response : filterResponses) {
									if (response.getType() == 2) {
										// The break right after remove is required, because going
										// on with the for-each after changing the list would throw
										// ConcurrentModificationException. Only the first type 2
										// entry is removed.
										filterResponses.remove(response);
										break;
									}
								}
								// Remove the type 3 breadcrumb unless its value is "0"
								for (FilterResponse response : filterResponses) {
									// A type 3 entry whose value is "0" is kept. Only the first
									// type 3 entry with any other value is removed.
									if (response.getType() == 3 && !response.getValue().equalsIgnoreCase("0")) {
										filterResponses.remove(response);
										break;
									}
								}
								filterResponses.add(new FilterResponse(2, Integer.toString(getSelectedCategoryId(OrderTakingV2.this)), getSelectedCategoryName(OrderTakingV2.this)));
								// State is saved after the breadcrumbs change, so the restored
								// screen opens at the stock-mandatory level.
								PermissionUtils.saveOrderState(OrderTakingV2.this, filterLayout, filterResponses);
								refreshOrderList();
							}
						});
				alertDialogBuilder.show();
			} else {
				ErrorLogger.logInfo("btnDone:ProcessStockTaken", getClass().getSimpleName(), 3, "NAV");
				CustomerInventory.stockCheckSkipped = true;
				showOrderSummary();
			}
		} catch (Exception ex) {
			ErrorLogger.logError("btnDone", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Returns true if any order line has a positive quantity; logs any exception.
	 */
	public final boolean checkOrderTaken() {
		boolean orderExists = false;
		try {
			// The loop does not stop at the first match. If an exception is thrown, the result
			// found so far is returned.
			for (int i = 0; i < OrderTaking.items.size(); i++) {
				OrderData.OrderItem orderItem = OrderTaking.items.get(i);
				if (orderItem.getQty() > 0) {
					orderItem.getQty();
					orderExists = true;
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError("checkOrderTaken", ex, getClass().getSimpleName());
		}
		return orderExists;
	}

	/**
	 * Copies quantities from the suggested order (SO) list into the current order.
	 * Prompts for confirmation when suggested-order lines exist; otherwise shows an
	 * informational alert. On confirm, iterates items, updates quantities, refreshes
	 * the list and moves to the last category level.
	 */
	public final void copySuggestedOrder() {
		try {
			ErrorLogger.logInfo("copyAllSo", getClass().getSimpleName(), 4, "NAV");
			final ArrayList<OrderData.OrderItem> itemList = OrderTaking.items;
			boolean qtyExists = false;
			for (int i = 0; i < itemList.size(); i++) {
				OrderData.OrderItem poItem = itemList.get(i);
				if (poItem.getEnteredQty() > 0) {
					qtyExists = true;
					break;
				}
			}
			AlertDialog.Builder alertDialog;
			if (qtyExists) {
				alertDialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.MenuBtnText_Order))
						.setMessage(getString(R.string.Msg_CopySO))
						.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialog, int which) {
								ErrorLogger.logInfo("Copy Suggested Order - Yes clicked", getClass().getSimpleName(), 3, "NAV");
								((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
								String fullName = "";
								int totalCopied = 0;
								for (int i = 0; i < itemList.size(); i++) {
									OrderData.OrderItem poItem = itemList.get(i);

									boolean isStock = true;
									// In suggest mode 1, only item types 0, 1 and 3 are copied. In
									// other modes every type is copied.
									if (FeatureFlags.getSuggestMode() == 1) {
										isStock = false;
										if (AppUtils.toInt(poItem.getItemType()) == 1 || AppUtils.toInt(poItem.getItemType()) == 0 || AppUtils.toInt(poItem.getItemType()) == 3) {
											isStock = true;
										}
									}
									if (isStock && poItem.getEnteredQty() > 0) {
										int qty = poItem.getEnteredQty();
										//getCapQuota
										double cap_quota = 0;
										// The cap total adds qty for this item's own norm,
										// overwriting that entry with qty. For the item's other
										// norms it adds their stored quantities. Example: cap
										// value 10, cap limit 2 leaves 8 allowed; qty 5 plus 4
										// stored under another norm gives 9, so the item is
										// rejected.
										if (FeatureFlags.getPromotionMode() != 0 && poItem.getCapValue() > 0) {
											// capQuotaList is static and must be filled before
											// copying when promotions are on and any item has a
											// cap value.
											for (OrderData.CapQuota data : capQuotaList) {
												if (data.getItemCode() != null && data.getItemCode().equals(poItem.getItemCode())) {
													if (AppUtils.toInt(data.getNormId()) == Integer.valueOf(poItem.getNormId())) {
														cap_quota = cap_quota + qty;
														data.setQty(qty);
													} else {
														cap_quota = cap_quota + data.getQty();
													}
												}
											}
										}
										// With promotion mode 0, cap_quota stays 0, so an item
										// with a cap is rejected only when its cap limit exceeds
										// its cap value. A rejected item has its own-norm quota
										// reset to 0 and its name added to the toast.
										if (poItem.getCapValue() > 0 && cap_quota > (poItem.getCapValue() - poItem.getCapLimit())) {
											for (OrderData.CapQuota data : capQuotaList) {
												if (data.getItemCode() != null && data.getItemCode().equals(poItem.getItemCode()) && AppUtils.toInt(data.getNormId()) == Integer.valueOf(poItem.getNormId())) {
													data.setQty(0);
												}
											}
											if (fullName.length() == 0)
												fullName = poItem.getItemName() + "\n";
											else
												fullName = fullName + ", " + poItem.getItemName() + "\n";
										} else {
											OrderData.OrderItem item = resetDisplayQty(poItem);
											// For multi-unit items, qty is replaced by the
											// converted quantity before updateOrderQuantities uses
											// it.
											if (item.getUomCodes().contains("/")) {
												item = TransactionBase.applyUomConversion(item, qty, OrderTakingV2.this);
												qty = (int) item.getQty();
												setQtyText("0");
											} else {
												item.setQtyString(String.valueOf(qty));
												item.setDisplayQty(String.valueOf(qty));
											}
											item = OrderTaking.updateOrderQuantities(OrderTakingV2.this, qty, item);
											itemList.set(i, item);
											totalCopied++;
										}
									}
								}
								if (fullName.length() > 0) {
									Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_CopyAllSO_Cap_Quota_Exceeded) + " " + fullName, Toast.LENGTH_LONG).show();
								}
								// itemList was captured when the dialog was built. This makes that
								// list, with its replaced entries, the current order list again.
								OrderTaking.items = itemList;
								updateSummary(OrderTaking.items);
								displayItems(OrderTakingV2.this, itemList);
								if (totalCopied > 0) {
									int itemPos;
									// The target is the second-to-last hierarchy level when
									// quantities are whole and level mode is 1. Otherwise it is
									// the last level.
									if (!isFractionalQty() && AppSettings.getLevelMode() == 1) {
										itemPos = OrderTakingV2.hierarchyList.size() - 2;
									} else {
										itemPos = OrderTakingV2.hierarchyList.size() - 1;
									}
									DbCategoryBase categoryBase = lookupCategory(OrderTakingV2.this, itemPos);
									setSelectedCategoryId(OrderTakingV2.this, categoryBase.getCategoryId());
									setSelectedCategoryCode(OrderTakingV2.this, categoryBase.getCategoryNumber());
									setSelectedCategoryName(OrderTakingV2.this, categoryBase.getCategoryTitle());
									setSelectedCategoryDescription(OrderTakingV2.this, categoryBase.getCategoryCode());

									// Only one type 2 entry is removed, and the loop breaks to
									// avoid ConcurrentModificationException. A fresh entry is then
									// added for the new level.
									for (FilterResponse response : filterResponses) {
										if (response.getType() == 2) {
											filterResponses.remove(response);
											break;
										}
									}
									filterResponses.add(new FilterResponse(2,
											Integer.toString(getSelectedCategoryId(OrderTakingV2.this)), getSelectedCategoryName(OrderTakingV2.this)));
									PermissionUtils.saveOrderState(OrderTakingV2.this, filterLayout, filterResponses);
									refreshOrderList();
								}
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), null);
			} else {
				alertDialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.MenuBtnText_Order))
						.setMessage(getString(R.string.Msg_SONotFound))
						.setNeutralButton(getString(R.string.Msg_Ok), null);
			}
			//Display AlertDialog
			alertDialog.show();

		} catch (Exception ex) {
			ErrorLogger.logError("copyAllSo", ex, getClass().getSimpleName());
		}
	}


    /**
     * This does nothing unless the display mode is "C". The balance is formatted with the
     * currency's decimal places.
     */
    public final void showBalanceCapacityAlert(double spaceAvailable) {
        if (CustomerTaxInfo.getDisplayMode().equalsIgnoreCase("C")) {

            ErrorLogger.logMessage("Alert:Display Balance Capacity", this.getClass().getSimpleName(), Log.INFO, "NAV");

            AlertDialog.Builder alert = new AlertDialog.Builder(OrderTakingV2.this);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(getString(R.string.TitleText_Messages));
            alert.setMessage(getString(R.string.MsgTxt_Balance_Capacity) + AppUtils.formatAmount(spaceAvailable, CurrencySettings.getDecimalPlaces()));
            alert.setPositiveButton(getString(R.string.Msg_Ok), null);
            alert.show();
        }
    }

    public BluetoothAdapter bluetoothAdapter = null;
    public BI300Service bi300Service = null;

    /**
     * The service is created once. It is assigned before the device lookup, so if the lookup
     * throws, for example on a bad address or a null adapter, later calls do not retry.
     */
    public final void enableBI300Service() {
        try {
            if (bi300Service == null) {
                ErrorLogger.logMessage("EnableBI300Service: " + AppConfig.bi300Address, this.getClass().getSimpleName(), Log.INFO, "NAV");
                bi300Service = new BI300Service(OrderTakingV2.this, mPIDHandler);
                final String adress = AppUtils.toBluetoothAddress(AppConfig.bi300Address);
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(adress);
                bi300Service.m(device);
            }
        } catch (Exception ex) {
            ErrorLogger.logException("enableBI300Service", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Returns "" when the cursor is null, has no rows, or any exception is raised. Only the first
     * row is read.
     */
    public final String getSignaturePath(int i) {
        Cursor cursor = null;
        try {
            cursor = orderCalculator.getPreOrderComment(i);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("SignaturePath"));
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException("getSignaturePath", ex, this.getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    @Override
    public void setValue(String text) {
        try {
            ArrayList<OrderData.OrderItem> mergeItems = new ArrayList<>();
            expandableList.setSelection(selectedIndex);
            // selectedIndex must be valid for orderItemList. Otherwise the outer catch logs the
            // error and nothing changes.
            OrderData.OrderItem pItem = visibleItems.get(selectedIndex);
            String strUnit = "";
            double newShelfQty = 0.0;
            selectedSubIndex = shelfIndex;                          // the unit that the unit key shows
            if (!valueMode) {
                if (qtyLabel.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                    ErrorLogger.logMessage("setValue - " + text, this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
                    // Turning "0." into "." lets the split-unit branch see a decimal point pressed
                    // on a zero entry and store it as "0.", so the leading zero is kept.
                    if (text.equals("0.")) {
                        text = ".";
                    }
                    ArrayList<OrderData.ItemUnit> itemUnits;
                    String[] strUnits = null;

                    ErrorLogger.logMessage("DisplayQty - " + pItem.getDisplayQty() + " ItemNumber:" + pItem.getItemNumber() + ", ItemCode:" + pItem.getItemCode(), getClass().getSimpleName(), Log.VERBOSE, "NAV");


                    if (!pItem.getDisplayQty().contains("/")) {
                        strUnit = applyDozenConversion(text);

                        itemUnits = pItem.getUnits();

                        newShelfQty = AppUtils.toDouble(strUnit);
                        // The display keeps the typed value (1 stays 1, not 1.00), while strUnit carries
                        // the formatQuantity form used for the count.
                        setDisplayValue(AppUtils.formatDecimal(AppUtils.toDouble(text), 2));

                        // A single unit with a conversion factor is counted in base units
                        if (itemUnits != null && itemUnits.size() == 1) {
                            OrderData.ItemUnit itemUnit = itemUnits.get(0);
                            // A single unit whose numerator/denominator exceeds 1 has its typed
                            // count multiplied into base units. Otherwise the typed count is used
                            // as is.
                            if (RouteInfo.getUnitConversionMode() != 1 && itemUnit.getNumerator() / itemUnit.getDenominator() > 1.0) {
                                newShelfQty = (AppUtils.toDouble(strUnit) * itemUnit.getNumerator()) / itemUnit.getDenominator();
                            } else if (RouteInfo.getUnitConversionMode() == 1 && itemUnit.getNumerator() / itemUnit.getDenominator() > 1.0) {
                                newShelfQty = (AppUtils.toDouble(strUnit) * itemUnit.getNumerator()) / itemUnit.getDenominator();
                            }
                        }
                        keypadReset = false;
                    } else {
                        // One entry per unit, separated by "/"
                        strUnits = pItem.getDisplayQty().split("/");


                        String[] shelfStringArr = pItem.getWeightText().split("/");

                        // An out-of-range sub-index leaves every entry untouched, but the totals
                        // are still rebuilt from the existing values.
                        if (selectedSubIndex <= strUnits.length - 1) {
                            if (AppUtils.toDouble(strUnits[selectedSubIndex]) == 0 && text.equals(".")) {
                                strUnits[selectedSubIndex] = "0.";
                            } else {


                                if (AppUtils.toDouble(strUnits[selectedSubIndex]) == 0) {
                                    strUnits[selectedSubIndex] = text;

                                    shelfStringArr[selectedSubIndex] = applyDozenConversion(text);

                                } else {
                                    if (shelfFlag) {
                                        strUnits[selectedSubIndex] = text;
                                        shelfStringArr[selectedSubIndex] = applyDozenConversion(text);
                                    } else {
                                        strUnits[selectedSubIndex] = text;
                                        shelfStringArr[selectedSubIndex] = applyDozenConversion(strUnits[selectedSubIndex]);
                                    }
                                }

                            }

                            // The shelf flag is cleared after any in-range edit.
                            shelfFlag = false;

                        }

                        // text is rebuilt below as the joined display string. The pre-seeded "0"
                        // is replaced on the first pass, so it survives only when there are no
                        // parts.
                        text = "0";
                        itemUnits = pItem.getUnits();
                        String shelfText = "";
                        for (int i = 0; i < strUnits.length; i++) {

                            // getUnits() needs at least as many entries as there are "/" parts.
                            // Otherwise get(i) throws and the outer catch logs it, leaving the
                            // item unchanged.
                            OrderData.ItemUnit itemUnit = itemUnits.get(i);


                            ErrorLogger.logMessage("ItemNumber:" + itemUnit.getItemNumber() + ", Numerator:" + itemUnit.getNumerator() + ", Denominator " + itemUnit.getDenominator(), getClass().getSimpleName(), Log.VERBOSE, "NAV");

                            // Each unit's entry is converted to base units and summed. For
                            // example, units 12/1 and 1/1 with entries "2/5" give 2*12/1 + 5*1/1 =
                            // 29.
                            newShelfQty = newShelfQty + (AppUtils.toDouble(shelfStringArr[i]) * itemUnit.getNumerator()) / itemUnit.getDenominator();
                            if (i == 0) {
                                text = strUnits[i];
                                shelfText = shelfStringArr[i];
                            } else {
                                text = text + "/" + strUnits[i];
                                shelfText = shelfText + "/" + shelfStringArr[i];
                            }
                        }
                        strUnit = shelfText;
                    }

                    ErrorLogger.logMessage("DisplayQty - " + strUnit + " ItemNumber:" + pItem.getItemNumber() + " ItemCode:" + pItem.getItemCode(), getClass().getSimpleName(), Log.VERBOSE, "NAV");

                    ErrorLogger.logMessage("ItemQty - " + newShelfQty, this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
                    double totalQty = 0d;


                    // The current item's quota entry is set to the new quantity before the limit
                    // is checked. If the check rejects the entry, the rejection branch overwrites
                    // it with the trimmed total.
                    if (FeatureFlags.getCapQuotaSetting() != 0 && pItem.getQuotaLimit() > 0) {
                        // capQuotaList is static and must be non-null whenever this setting is on,
                        // because iterating a null list throws.
                        for (OrderData.CapQuota capQuota : capQuotaList) {
                            if (capQuota.getGroupKey() != null && capQuota.getGroupKey().equals(pItem.getGroupKey())) {
                                if (capQuota.getItemNumber() == Integer.valueOf(pItem.getItemNumber())) {
                                    capQuota.setQuantity(newShelfQty);
                                    totalQty = totalQty + newShelfQty;
                                } else {
                                    totalQty = totalQty + capQuota.getQuantity();
                                }
                            }
                        }
                    }

                    // With the cap quota setting at 0, totalQty stays 0. The check then fires only
                    // when the used quota already exceeds the limit. For example, limit 10 and
                    // used 4 leave room for 6, so a group total of 7 is rejected.
                    if (pItem.getQuotaLimit() > 0 && totalQty > (pItem.getQuotaLimit() - pItem.getUsedQuota())) {
                        Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();

                        // Drop the last typed character of the active unit and recount the quota
                        strUnits = strUnit.split("/");
                        totalQty = 0;
                        itemUnits = pItem.getUnits();
                        for (int i = 0; i < strUnits.length; i++) {
                            OrderData.ItemUnit itemUnit = itemUnits.get(i);
                            // The active unit is found by matching its label to the unit button's
                            // text. If no label matches, nothing is trimmed and only the total is
                            // recounted.
                            if (itemUnit.getUnitLabel().equals(unitButton.getText().toString())) {
                                StringBuilder builder = new StringBuilder(strUnits[i]);
                                builder.setLength(builder.length() - 1);
                                strUnits[i] = builder.toString();


                                // Java's && binds tighter than ||, so the entry becomes "0" when
                                // it is empty, or when the keypad is in reset or overwrite mode
                                // and the entry was not typed by hand.
                                if (strUnits[i].length() == 0 || (RouteInfo.getKeypadMode().equalsIgnoreCase(AppConstants.KEYPAD_MODE_RESET) || RouteInfo.getKeypadMode().equalsIgnoreCase(AppConstants.KEYPAD_MODE_OVERWRITE)) && !isManualEntry) {
                                    strUnits[i] = "0";
                                } else {
                                    if (strUnits[i].endsWith(".")) {
                                        // A trailing decimal point is removed, for example "3."
                                        // becomes "3".
                                        strUnits[i] = strUnits[i].replace(".", " ").trim();
                                    }
                                }

                                totalQty = totalQty + (AppUtils.toDouble(strUnits[i]) * itemUnit.getNumerator()) / itemUnit.getDenominator();
                                setDisplayValue(strUnits[i]);
                            } else {
                                totalQty = totalQty + (AppUtils.toDouble(strUnits[i]) * itemUnit.getNumerator()) / itemUnit.getDenominator();
                            }
                        }
                        for (OrderData.CapQuota capQuota : OrderTakingV2.capQuotaList) {
                            if (capQuota.getGroupKey() != null && capQuota.getGroupKey().equals(pItem.getGroupKey())) {
                                if (capQuota.getItemNumber() == (Integer.valueOf(pItem.getItemNumber()))) {
                                    capQuota.setQuantity(totalQty);
                                }
                            }
                        }
                        // Returning here leaves the item's quantities, display text and totals as
                        // they were. Only the shown value and the quota entry change.
                        return;
                    }
                    pItem = OrderTaking.updateOrderQuantities(OrderTakingV2.this, newShelfQty, pItem);


                    visibleItems.set(selectedIndex, pItem);

                    updateItemInList(OrderTaking.items, pItem);
                    if (pItem.getTotalQuantity() > 0) {
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    } else {
                        actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                    onSummaryUpdated();

                    if (RouteInfo.getKeypadMode().equalsIgnoreCase(AppConstants.KEYPAD_MODE_RESET) || RouteInfo.getKeypadMode().equalsIgnoreCase(AppConstants.KEYPAD_MODE_OVERWRITE)) {
                        isManualEntry = false;
                    }

                    // Both strings are saved after the refresh and are split per unit on the next
                    // keypress. They must keep one "/" part per entry in getUnits().
                    pItem.setWeightText(strUnit);
                    pItem.setDisplayQty(text);

                } else {
                    // Outside the Qty label, the raw text is stored with the current unit label
                    // and entry state 1, and no totals are recomputed.
                    pItem.setUnitLabel(unitButton.getText().toString());
                    pItem.setQuantity(Double.valueOf(text));
                    pItem.setQuantityText(text);
                    pItem.setEntryState(1);
                }
            } else {
                // In value mode, an item with entry mode 1 is cleared instead of edited.
                if (pItem.getEntryMode() == 1) {
                    clearEntry();
                    return;
                } else {
                    String strShelfQty = "";
                    int fixedIndex = 0;
                    boolean flagChecker = false;
                    // quantityType picks which of the four texts, sub-indices and flags is edited.
                    // The flag is copied into a local and written back only for multi-unit text.
                    switch (displayLocation) {
                        case Shelf:
                            fixedIndex = selectedSubIndex;
                            strShelfQty = pItem.getShelfText();
                            flagChecker = shelfFlag;
                            break;
                        case Back:
                            fixedIndex = backIndex;
                            strShelfQty = pItem.getBackText();
                            flagChecker = backFlag;
                            break;
                        case Store:
                            fixedIndex = storeIndex;
                            strShelfQty = pItem.getStoreText();
                            flagChecker = storeFlag;
                            break;
                        case EndCap:
                            fixedIndex = endCapIndex;
                            strShelfQty = pItem.getEndCapText();
                            flagChecker = endCapFlag;
                            break;
                    }

                    if (strShelfQty.contains("/")) {
                        String[] shelfStringArr = strShelfQty.split("/");


                        if (fixedIndex <= shelfStringArr.length - 1) {
                            if (AppUtils.toDouble(shelfStringArr[fixedIndex]) == 0 && text.equals(".")) {
                                shelfStringArr[fixedIndex] = "0.";
                            } else {
                                if (AppUtils.toDouble(shelfStringArr[fixedIndex]) == 0) {
                                    shelfStringArr[fixedIndex] = text;

                                } else {
                                    if (flagChecker) {
                                        shelfStringArr[fixedIndex] = text;
                                    } else {
                                        shelfStringArr[fixedIndex] = text;
                                    }
                                }

                            }

                            // After an in-range edit the local flag is cleared, and the switch
                            // below stores that cleared value back.
                            flagChecker = false;

                        }

                        strUnit = "";
                        ArrayList<OrderData.ItemUnit> itemUnits = pItem.getUnits();
                        for (int i = 0; i < shelfStringArr.length; i++) {
                            OrderData.ItemUnit itemUnit = itemUnits.get(i);

                            newShelfQty = newShelfQty + (AppUtils.toDouble(shelfStringArr[i]) * itemUnit.getNumerator()) / itemUnit.getDenominator();
                            if (i == 0) {
                                strUnit = shelfStringArr[i];
                            } else {
                                strUnit = strUnit + "/" + shelfStringArr[i];
                            }
                        }
                        text = strUnit;
                    } else {
                        // A single value is converted with the first unit only, so getUnits() must
                        // not be empty.
                        strUnit = text;


                        newShelfQty = AppUtils.toDouble(text);
                        ArrayList<OrderData.ItemUnit> itemUnits = pItem.getUnits();
                        OrderData.ItemUnit itemUnit = itemUnits.get(0);
                        newShelfQty = (newShelfQty * itemUnit.getNumerator()) / itemUnit.getDenominator();

                        setDisplayValue(strUnit);

                        keypadReset = false;
                    }

                    switch (displayLocation) {
                        case Shelf:
                            pItem.setShelfQty(newShelfQty);
                            pItem.setShelfText(strUnit);

                            pItem.setShelfTotal(newShelfQty);
                            if (strShelfQty.contains("/")) {
                                shelfFlag = flagChecker;
                            }
                            break;
                        case Back:
                            pItem.setBackQty(newShelfQty);
                            pItem.setBackText(strUnit);

                            pItem.setBackTotal(newShelfQty);
                            if (strShelfQty.contains("/")) {
                                backFlag = flagChecker;
                            }
                            break;
                        case Store:
                            pItem.setStoreQty(newShelfQty);
                            pItem.setStoreText(strUnit);

                            pItem.setStoreTotal(newShelfQty);
                            if (strShelfQty.contains("/")) {
                                storeFlag = flagChecker;
                            }
                            break;
                        case EndCap:
                            pItem.setEndCapQty(newShelfQty);
                            pItem.setEndCapText(strUnit);

                            pItem.setEndCapTotal(newShelfQty);
                            if (strShelfQty.contains("/")) {
                                endCapFlag = flagChecker;
                            }
                            break;
                    }
                    // The first positive total among shelf, back, store and end cap decides the
                    // branch. Only its sign matters.
                    double totalQuantity = pItem.getShelfTotal();
                    if (totalQuantity <= 0) {
                        totalQuantity = pItem.getBackTotal();
                    }
                    if (totalQuantity <= 0) {
                        totalQuantity = pItem.getStoreTotal();
                    }
                    if (totalQuantity <= 0) {
                        totalQuantity = pItem.getEndCapTotal();
                    }
                    if (totalQuantity > 0) {
                        if (FeatureFlags.getGroupStockSetting() == 1) {

                            for (int i = 0; i < OrderTaking.items.size(); i++) {
                                OrderData.OrderItem otherItem = OrderTaking.items.get(i);
                                if (otherItem.getTransactionKey() != null && pItem.getTransactionKey() != null && otherItem.getTransactionKey().equals(pItem.getTransactionKey())) {
                                    double itemSum = pItem.getShelfTotal() + pItem.getBackTotal() + pItem.getStoreTotal() + pItem.getEndCapTotal();


                                    if (otherItem.getItemNumber() == pItem.getItemNumber()) {
                                        if (itemSum > 0 || otherItem.getStatus() == 0) {
                                            otherItem.setStatus(1);
                                        }
                                    } else {
                                        if (otherItem.getStatus() == -1 || otherItem.getStatus() == 3 || otherItem.getStatus() == 2) {
                                            if (otherItem.getStatus() != 0) {
                                                otherItem.setStatus(1);
                                            }
                                        }
                                    }
                                    OrderTaking.items.set(i, otherItem);
                                } else {
                                    pItem.setStatus(1);
                                }
                            }
                        } else {
                            pItem.setStatus(1);
                        }
                    } else {
                        // When nothing is counted, every item sharing the transaction key is
                        // gathered. If any of them has status 0 or a positive total, the group is
                        // set to status 1, except items at 0. Otherwise the whole group is set to
                        // -1.
                        if (FeatureFlags.getGroupStockSetting() == 1) {
                            for (int i = 0; i < OrderTaking.items.size(); i++) {
                                OrderData.OrderItem otherItem = OrderTaking.items.get(i);
                                if (otherItem.getTransactionKey() != null && pItem.getTransactionKey() != null && otherItem.getTransactionKey().equals(pItem.getTransactionKey())) {
                                    if (pItem.getItemNumber() == otherItem.getItemNumber() && (pItem.getStatus() == 0 || ((pItem.getFixedQty() > 0) && (pItem.getStatus() == 1)))) {
                                        otherItem.setStatus(-1);
                                    }

                                    mergeItems.add(otherItem);
                                    OrderTaking.items.set(i, otherItem);
                                }
                            }
                            if (mergeItems.size() > 0) {
                                boolean updateFlag = false;
                                for (int i = 0; i < mergeItems.size(); i++) {
                                    OrderData.OrderItem otherItem = mergeItems.get(i);
                                    double totalSum = otherItem.getShelfTotal() + otherItem.getBackTotal() + otherItem.getStoreTotal() + otherItem.getEndCapTotal();

                                    if (mergeItems.get(i).getStatus() == 0 || totalSum > 0) {
                                        updateFlag = true;
                                    }

                                }
                                if (updateFlag) {
                                    for (int i = 0; i < OrderTaking.items.size(); i++) {
                                        OrderData.OrderItem otherItem = OrderTaking.items.get(i);
                                        if (otherItem.getTransactionKey() != null && pItem.getTransactionKey() != null && otherItem.getTransactionKey().equals(pItem.getTransactionKey())) {
                                            if (otherItem.getStatus() != 0) {
                                                otherItem.setStatus(1);
                                            }
                                            OrderTaking.items.set(i, otherItem);
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < OrderTaking.items.size(); i++) {
                                        OrderData.OrderItem otherItem = OrderTaking.items.get(i);
                                        if (otherItem.getTransactionKey() != null && pItem.getTransactionKey() != null && otherItem.getTransactionKey().equals(pItem.getTransactionKey())) {
                                            otherItem.setStatus(-1);
                                            OrderTaking.items.set(i, otherItem);
                                        }
                                    }
                                }
                            }

                        } else {
                            // Without group stock, only this item and its stock indicator are
                            // marked.
                            stockStatusImage.setBackgroundResource(R.drawable.lv_stocknottaken);
                            pItem.setStatus(-1);
                        }
                    }
                    visibleItems.set(selectedIndex, pItem);

                    if (pItem.isEditable()) {


                        // Used space is this item's four amounts plus the fixed quantities of the
                        // other items in its group. For example, capacity 100 with amounts 30+10
                        // and others fixed at 25 leaves 35, and a negative balance is clamped to
                        // 0.
                        if (pItem.getMaxCapacity() > 0) {
                            // Space used by this item plus the fixed quantities of the rest of its group
                            double totalUsedSpace = pItem.getFrontAmount() + pItem.getBackAmount() + pItem.getStoreAmount() + pItem.getEndCapAmount();
                            for (OrderData.OrderItem otherItem : OrderTaking.items) {
                                if (otherItem.getItemNumber().equals(pItem.getItemNumber()) == false && otherItem.getTransactionKey() != null && pItem.getTransactionKey() != null && otherItem.getTransactionKey().equals(pItem.getTransactionKey())) {
                                    totalUsedSpace = totalUsedSpace + otherItem.getFixedQty();
                                }
                            }
                            // The same balance is written to orderItemList and to
                            // OrderTaking.items, so both loops must change together.
                            for (int i = 0; i < OrderTaking.items.size(); i++) {
                                OrderData.OrderItem otherItem = OrderTaking.items.get(i);
                                if (otherItem.getTransactionKey() != null && pItem.getTransactionKey() != null && otherItem.getTransactionKey().equals(pItem.getTransactionKey())) {

                                    double spaceAvailable = pItem.getMaxCapacity() - totalUsedSpace;
                                    if (spaceAvailable < 0) {
                                        spaceAvailable = 0;
                                    }

                                    otherItem.setBalance(spaceAvailable);
                                    double dispValue = spaceAvailable;


                                    if (otherItem.getUnits() != null && otherItem.getUnits().size() == 1) {
                                        OrderData.ItemUnit itemUnit = otherItem.getUnits().get(0);
                                        if (itemUnit.getNumerator() / itemUnit.getDenominator() > 1) {
                                            // A single unit larger than 1 shows the balance in
                                            // whole units, truncated. For example, 35 with a 12/1
                                            // unit shows 2.
                                            dispValue = (int) (spaceAvailable / (itemUnit.getNumerator() / itemUnit.getDenominator()));
                                        }
                                    }

                                    otherItem.setAmountDisplay(UomHelper.formatUomQuantity(this, otherItem.getItemCode(), dispValue, true));


                                    OrderTaking.items.set(i, otherItem);


                                }
                            }
                            for (int i = 0; i < OrderTaking.items.size(); i++) {
                                OrderData.OrderItem otherItem = OrderTaking.items.get(i);
                                if (otherItem.getTransactionKey() != null && pItem.getTransactionKey() != null && otherItem.getTransactionKey().equals(pItem.getTransactionKey())) {

                                    double spaceAvailable = pItem.getMaxCapacity() - totalUsedSpace;
                                    if (spaceAvailable < 0) {
                                        spaceAvailable = 0;
                                    }

                                    otherItem.setBalance(spaceAvailable);

                                    double dispValue = spaceAvailable;


                                    if (otherItem.getUnits() != null && otherItem.getUnits().size() == 1) {
                                        OrderData.ItemUnit itemUnit = otherItem.getUnits().get(0);
                                        if (itemUnit.getNumerator() / itemUnit.getDenominator() > 1) {
                                            dispValue = (int) (spaceAvailable / (itemUnit.getNumerator() / itemUnit.getDenominator()));
                                        }
                                    }

                                    otherItem.setAmountDisplay(UomHelper.formatUomQuantity(this, otherItem.getItemCode(), dispValue, true));


                                    OrderTaking.items.set(i, otherItem);

                                }
                            }

                        }
                    } else {
                        // Items that are not editable only refresh their view, and no balance is
                        // computed.
                        updateItemInList(OrderTaking.items, pItem);
                    }
                }

            }

            // The early returns skip this refresh and the restored selection.
            groupAdapter.notifyDataSetChanged();
            expandableList.setSelection(selectedIndex);

        } catch (Exception ex) {
            ErrorLogger.logException("setValue", ex, this.getClass().getSimpleName());
        }


    }

    public static ArrayList<OrderItemData.ItemEntry> orderItems = new ArrayList<OrderItemData.ItemEntry>();

    public String selectedText = "";
    public int currentPosition = 0;

    /**
     * Sets up the views, keypad buttons and list listeners. Any exception is logged, which can
     * leave the later views unset.
     */
    public final void initializeViews() {
        try {
            categoryList = new ArrayList<>();
            advanceFilterList = new ArrayList<DbCategoryBase>();
            primaryDisplayMode = 6;
            secondaryDisplayMode = 7;
            allLabel = getString(R.string.Msg_All);

            refreshFilters(false);
            messageList = new ArrayList<String>();

            // OrderTaking.items is a shared static list. It is cleared here so that items from an
            // earlier screen do not carry over.
            if (OrderTaking.items != null) {
                OrderTaking.items.clear();
            }
            TransactionBase.achievementStore = new NormDataSource(this);
            ((XnappPreSalesMain) getApplicationContext()).selectedIndex = -1;
            this.filtered = ((XnappPreSalesMain) getApplicationContext()).connected;

            this.appMode = AppConfig.appMode;
            expandableList = (ExpandableListView) findViewById(R.id.expandableList);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);
            dozenButton = (Button) findViewById(R.id.btnKeyPadDozen);

            actionButton = (Button) findViewById(R.id.btnKeyPadCopy);
            btnKeyPadDotRef = (Button) findViewById(R.id.btnKeyPadDot);
            // the screen's other views (order_taking_v2)
            groupList = expandableList;
            keypadView = keypadLayout;
            primaryLabel = findViewById(R.id.tvSpnCategory1);
            secondaryLabel = findViewById(R.id.tvSpnCategory2);
            summaryLabel = findViewById(R.id.tvSpnCategoryRB);
            qtyLayout = findViewById(R.id.linOrderKeyPadMain);
            qtyLabel = quantityLabel = qtyTypeLabel = priceLabel = findViewById(R.id.tvQtyMode);
            unitLabel = dozenButton;
            compactKeypadView = findViewById(R.id.btnKeyPadPrice);
            oosButton = findViewById(R.id.btnKeyPadOOS);
            searchField = findViewById(R.id.etSearchText);
            labelItemCount = findViewById(R.id.tvItemCount);
            buttonBar = findViewById(R.id.linMultiSelect);
            bottomPanel = findViewById(R.id.linFooter);
            collapsedHeader = findViewById(R.id.linTitle);
            expandedHeader = findViewById(R.id.linTitleExpanded);
            listLayout = findViewById(R.id.linList);
            emptyLayout = findViewById(R.id.linEmpty);

            // these customer types use the compact keypad buttons
            byte customerType = CustomerInfo.getCustomerType();

            if ((customerType == 1)
                    || (customerType == 3)
                    || (customerType == 4)) {
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                btnKeyPadDotRef.setVisibility(View.VISIBLE);
                // For these customer types, actionButton is pointed at the small copy button, and
                // the full-size copy and OK buttons are hidden.
                actionButton = (Button) findViewById(R.id.btnKeyPadCopySmall);
                actionButton.setVisibility(View.VISIBLE);
                compactKeypadView.setVisibility(View.VISIBLE);

                findViewById(R.id.btnKeyPadCopy).setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
            }

            // The order mode comes from the "RequestStatus" intent extra and defaults to 0.
            orderMode = getIntent().getIntExtra("RequestStatus", 0);

            // Either dozen unit mode uses the dozen-aware unit button and shows the dozen toggle.
            if ((AppSettings.getUnitMode().equalsIgnoreCase(AppConstants.UNIT_MODE_DOZEN)
                    || AppSettings.getUnitMode().equalsIgnoreCase(AppConstants.UNIT_MODE_DOZEN_ALT))) {

                unitButton = super.unitButton = (Button) findViewById(R.id.btnKeyPadUnitDzn);
                findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
                unitButton.setVisibility(View.VISIBLE);

                dozenButton.setVisibility(View.VISIBLE);
                // A default entry unit of 0 labels the toggle Unit. Any other value labels it
                // Dozen.
                if (AppSettings.getDefaultEntryUnit() == 0) {
                    dozenButton.setText(getResources().getString(
                            R.string.LblText_Unit));
                } else {
                    dozenButton.setText(getResources().getString(
                            R.string.LblText_Dozen));
                }

            } else {
                // This is a static flag on TransactionBaseV2, and this method only ever sets it to
                // true.
                TransactionBaseV2.unitKeypadOnly = true;
                unitButton = super.unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
            }
            collectionDb = new CollectionDbHelper(this);
            orderCalculator = new OrderCalculator(this);

            dataLoader = new DataLoader(this);

            // Always returns true, so the list never runs its own expand or collapse on a group
            // click. Expanding and collapsing are done by hand below.
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView elvParent, View v, int groupPosition, long id) {
                    try {

                        // When not busy, a click on an already expanded group is swallowed once
                        // while ignoreNextClick is set, and the flag is cleared.
                        if (!(TransactionBase.scanMatched) && elvParent.isGroupExpanded(groupPosition)) {
                            if (ignoreNextClick) {
                                ignoreNextClick = false;
                                return true;
                            }
                        }

                        // Clicking the group that is already selected closes the keypad and
                        // commits the entry through the OK handler.
                        if (getClickedGroup(OrderTakingV2.this) == groupPosition) {
                            setClickedGroup(OrderTakingV2.this, -1);
                            getKeypadLayout(OrderTakingV2.this).setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);

                            btnKeyPadOk(null);
                            return true;
                        }
                        // An open child group has its keypad value committed before it collapses,
                        // so a pending entry is not lost.
                        if (getChildIndex(OrderTakingV2.this) != -1) {
                            btnKeyPadOk(null);
                            getExpandableList(OrderTakingV2.this).collapseGroup(getChildIndex(OrderTakingV2.this));
                            setChildIndex(OrderTakingV2.this, -1);
                        }

                        int nInd=groupPosition;
                        hideKeyboard();
                        // The keypad visibility is read before the keypad is shown below. The
                        // re-expand branch needs the state from before this click.
                        int visibility = getKeypadLayout(OrderTakingV2.this).getVisibility();
                        getExpandableList(OrderTakingV2.this).setSelectionFromTop(nInd, -1);
                        setClickedGroup(OrderTakingV2.this, nInd);
                        getKeypadLayout(OrderTakingV2.this).setVisibility(View.VISIBLE);
                        bottomPanel.setVisibility(View.GONE);
                        collapsedHeader.setVisibility(View.GONE);
                        expandedHeader.setVisibility(View.VISIBLE);
                        splitEntryMode = false;
                        refreshKeypad();
                        getKeypadLayout(OrderTakingV2.this).bringToFront();

                        selectItem(groupPosition);
                        // There are three cases. A new group is expanded. The same group with the
                        // keypad hidden is expanded again. The same group with the keypad showing
                        // is deselected and the keypad is closed.
                        if (getExpandedGroup(OrderTakingV2.this) != groupPosition) {
                            getExpandableList(OrderTakingV2.this).expandGroup(groupPosition);
                            setExpandedGroup(OrderTakingV2.this, groupPosition);
                        } else if (visibility == View.GONE) {
                            getExpandableList(OrderTakingV2.this).expandGroup(groupPosition);
                            setExpandedGroup(OrderTakingV2.this, groupPosition);
                        } else {
                            setExpandedGroup(OrderTakingV2.this, -1);
                            getKeypadLayout(OrderTakingV2.this).setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        TransactionBase.scanMatched = false;
                    } catch (Exception er) {
                        ErrorLogger.log("initialize - setOnGroupClickListener", er,
                                getClass().getSimpleName());
                    }
                    return true;
                }
            });

            // Returns false only when an exception is caught, which lets the long press fall
            // through. While long clicks are blocked, the press is still consumed.
            expandableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    try {
                        if (!longClickBlocked) {
                            showItemOptions(position);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log("initialize - onItemLongClick", ex, getClass().getSimpleName());
                        return false;
                    }
                    return true;
                }
            });

            expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    try {
                        setSelectedPosition(OrderTakingV2.this, groupPosition);
                        // The copy button reads Clear when the item already has a quantity above
                        // 0, and Copy otherwise.
                        if (visibleItems.get(groupPosition).getQuantity() > 0) {
                            getCopyButton(OrderTakingV2.this).setText(getString(R.string.MenuBtnText_Clear));
                        } else {
                            getCopyButton(OrderTakingV2.this).setText(getString(R.string.MenuBtnText_Copy));

                        }

                    } catch (Exception e) {
                        ErrorLogger.log("onGroupExpand", e, getClass().getSimpleName());
                    }
                }
            });
            // Collapsing a group finalises that item: quantities are clamped and formatted,
            // promotions and the promotion discount are applied, and the price and amounts are
            // updated.
            expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {
                    try {
                        menuItemsVisible = false;
                        menuBar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                        menuBar.getMenu().findItem(R.id.item_details).setVisible(false);
                        int nInd = groupPosition;

                        if (nInd != -1) {

                            OrderData.OrderItem item = visibleItems.get(groupPosition);

                            if (!splitEntryMode) {
                                // A negative quantity is reset to 0 before the text is formatted.
                                if (item.getQuantity() < 0) {
                                    OrderTakingV2.updateOrderQuantities(OrderTakingV2.this,0, item);
                                }

                                String quantityText = UomHelper.formatQuantity(OrderTakingV2.this, item.getUnitInfo(), item.getQuantity(), true);
                                item.setQuantityText(quantityText);
                                // The display text and the entered text are set to the same
                                // formatted value.
                                item.setEnteredQuantityText(quantityText);

                                OrderSession orderSession = new OrderSession(OrderTakingV2.this);

                                /**
                                 * * apply promotional discount
                                 */
                                new CustPromotionList().applyPromotions(
                                        OrderTakingV2.this, false,
                                        CustomerInfo.getCustomerCode());

                                // The discount is kept only when the promotion flag is "1", the
                                // quantity is above 0 and the computed discount is positive.
                                // Otherwise it is 0.
                                if (item.getPromotionFlag().equals("1")) {

                                    if (item.getQuantity() > 0) {
                                        int nPromotionDiscount = orderSession.calculatePromotionDiscount(
                                                CustomerInfo.getCustomerCode(),
                                                item);
                                        if (nPromotionDiscount > 0) {
                                            item.setPromotionDiscount(nPromotionDiscount);
                                        } else {
                                            item.setPromotionDiscount(0);
                                        }
                                    } else {
                                        item.setPromotionDiscount(0);
                                    }
                                } else {
                                    item.setPromotionDiscount(0);
                                }

                            } else {

                                // Each of the four split quantities is clamped at 0, together with
                                // its base quantity, before it is added to the total. For example,
                                // 2, -1, 3 and 0 give a total of 5.
                                if (item.getFirstSplitQty() < 0) {
                                    item.setFirstSplitQty(0);
                                    item.setFirstSplitBaseQty(0);

                                }
                                double nVanDiscount = item.getFirstSplitQty();
                                if (item.getSecondSplitQty() < 0) {
                                    item.setSecondSplitQty(0);
                                    item.setSecondSplitBaseQty(0);
                                }
                                nVanDiscount = nVanDiscount
                                        + item.getSecondSplitQty();
                                if (item.getThirdSplitQty() < 0) {
                                    item.setThirdSplitQty(0);

                                    item.setThirdSplitBaseQty(0);

                                }
                                nVanDiscount = nVanDiscount
                                        + item.getThirdSplitQty();

                                if (item.getFourthSplitQty() < 0) {
                                    item.setFourthSplitQty(0);
                                    item.setFourthSplitBaseQty(0);

                                }
                                nVanDiscount = nVanDiscount
                                        + item.getFourthSplitQty();
                                item.setTotalSplitQty(nVanDiscount);

                                item.setFirstSplitText(UomHelper.formatQuantity(OrderTakingV2.this, item.getUnitInfo(), item.getFirstSplitQty(), true));
                                item.setSecondSplitText(UomHelper.formatQuantity(OrderTakingV2.this, item.getUnitInfo(), item.getSecondSplitQty(), true));
                                item.setThirdSplitText(UomHelper.formatQuantity(OrderTakingV2.this, item.getUnitInfo(), item.getThirdSplitQty(), true));
                                item.setFourthSplitText(UomHelper.formatQuantity(OrderTakingV2.this, item.getUnitInfo(), item.getFourthSplitQty(), true));
                                item.setTotalSplitText(UomHelper.formatQuantity(OrderTakingV2.this, item.getUnitInfo(), nVanDiscount, true));
                                // Split entries are written back into the shared OrderTaking.items
                                // list.
                                updateItemInList(OrderTaking.items, item);
                            }

                            validatePriceChange(item, groupPosition, true);

                            // The line amount is rounded to the currency's decimal places and then
                            // normalised.
                            double amt = AppUtils.normalizeAmount(AppUtils.round(
                                    item.getLineAmount(), CurrencySettings.getDecimalPlaces()));

                            item.setRoundedAmount(amt);
                            item.setNetAmountValue(item.getNetAmount());

                            item.setTaxAmountValue(AppUtils.normalizeAmount(item.getTaxAmount()));
                        }
                        // The pending keypad input is cleared so the next group starts empty.
                        keypadInput = "";
                        setSelectedPosition(OrderTakingV2.this, -1);
                    } catch (Exception e) {
                        ErrorLogger.log("setOnGroupCollapseListener", e, getClass().getSimpleName());
                    }
                }
            });

            filterLayout = (LinearLayout) findViewById(R.id.linFilterLayout);

        } catch (Exception er) {
            ErrorLogger.log("initialize", er, getClass().getSimpleName());
        }
    }



    /**
     * Reports whether a mandatory stock check fails for the current order items. Only items with
     * stock check type 2 take part. In stock check mode 0 each item is judged on its own. In any
     * other mode, stock is pooled per hierarchy code first, so one empty item does not fail the
     * check when another item under the same code has stock. For example, quantities 0 and 5 under
     * one code sum to 5, which passes. If an exception is thrown, it is logged and the current
     * result is returned.
     */
    public final boolean isStockMandatoryViolated() {
        boolean isViolated = false;
        try {
            if (RouteInfo.getStockCheckMode() == 0) {
                // Returns on the first failing item. Status 0 or 3, or any nonzero stock quantity,
                // lets the item pass.
                for (OrderData.OrderItem orderItem : OrderTaking.items)
                    if ((orderItem.getStockCheckType() == 2) &&
                            (orderItem.getOutOfStockStatus() != 0)
                            && (orderItem.getStockQty() == 0)
                            && (orderItem.getOutOfStockStatus() != 3)) {
                        return true;
                    }
            } else {
                ArrayList<HashMap<String, String>> hierachyValue = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < OrderTaking.items.size(); i++) {
                    boolean flag = false;
                    // Items with a null hierarchy code are left out of the pooling. They can never
                    // cause a violation in this mode.
                    OrderData.OrderItem orderItem = OrderTaking.items.get(i);
                    if ((orderItem.getStockCheckType() == 2) &&
                            (orderItem.getHierarchyCode() != null)) {

                        HashMap<String, String> hierarchyDetails = null;
                        /**
                         * sums the stock quantity per hierarchy code.
                         */
                        if (hierachyValue.size() != 0) {
                            for (int j = 0; j < hierachyValue.size(); j++) {
                                if ((hierachyValue.get(j).get("Hierarchycode") != null && hierachyValue.get(j).get("Hierarchycode").equals(orderItem.getHierarchyCode()))) {
                                    // Quantities are stored as strings, so each addition parses
                                    // the running total and writes it back with String.valueOf.
                                    double nQty = Double.valueOf(hierachyValue.get(j).get("StockQty")) + orderItem.getStockQty();
                                    hierachyValue.get(j).put("StockQty", String.valueOf(nQty));
                                    flag = true;
                                    // The group keeps the first status that is not -1. A later
                                    // item only replaces a stored -1, never a real status.
                                    if (Integer.parseInt(hierachyValue.get(j).get("OOS")) == -1) {
                                        if (orderItem.getOutOfStockStatus() != -1) {
                                            hierachyValue.get(j).put("OOS", String.valueOf(orderItem.getOutOfStockStatus()));
                                        }
                                    }

                                    break;
                                }
                            }
                            // The hierarchy code was not found in the list yet, so a new group
                            // starts from this item's values.
                            if (!flag) {
                                hierarchyDetails = new HashMap<String, String>();
                                hierarchyDetails.put("Hierarchycode", orderItem.getHierarchyCode());
                                hierarchyDetails.put("StockQty", String.valueOf(orderItem.getStockQty()));
                                hierarchyDetails.put("OOS", String.valueOf(orderItem.getOutOfStockStatus()));
                            }
                        } else {
                            hierarchyDetails = new HashMap<String, String>();
                            hierarchyDetails.put("Hierarchycode", orderItem.getHierarchyCode());
                            hierarchyDetails.put("StockQty", String.valueOf(orderItem.getStockQty()));
                            hierarchyDetails.put("OOS", String.valueOf(orderItem.getOutOfStockStatus()));
                        }
                        if (hierarchyDetails != null) {
                            hierachyValue.add(hierarchyDetails);
                        }
                    }
                }
                /**calculate if mandatory check is not satisfied*/
                for (int i = 0; i < hierachyValue.size(); i++) {
                    // Out-of-stock mode 1 flags a group whose status stayed -1 and whose pooled
                    // stock is 0. Other modes flag any status except 0 and 3 when pooled stock is
                    // 0.
                    if (RouteInfo.getOutOfStockMode() == 1) {
                        if (Integer.parseInt(hierachyValue.get(i).get("OOS")) == -1 && (Double.valueOf(hierachyValue.get(i).get("StockQty")) == 0) && (Integer.parseInt(hierachyValue.get(i).get("OOS")) != 3)) {

                            isViolated = true;
                            break;
                        }

                    }else
                    {
                        if ((Integer.parseInt(hierachyValue.get(i).get("OOS")) != 0) && (Double.valueOf(hierachyValue.get(i).get("StockQty")) == 0) && (Integer.parseInt(hierachyValue.get(i).get("OOS")) != 3)) {

                            isViolated = true;
                            break;
                        }
                    }
                }
                return isViolated;
            }
        } catch (Exception er) {
            ErrorLogger.log("isStockMadatoryCheck", er, getClass().getSimpleName());
        }

        return isViolated;

    }


    /**
     * Rebuilds the advanced filter list in insertion order, and "ALL" with filter type 0 always
     * comes first. Filter types 1 and 2 mean different filters depending on which branch runs, so
     * only the code tells them apart. If an exception is thrown, the list may be left partly
     * built.
     */
    public void loadCategorySpinner() {
        try {

            advanceFilterList.clear();

            DbCategoryBase cAll = new DbCategoryBase();
            cAll.setCode("ALL");
            cAll.setFilterType(0);
            cAll.setDescription(getString(R.string.Msg_All));
            advanceFilterList.add(cAll);

            if (AppSettings.getUnfulfilledFilter() == 1) {

                DbCategoryBase unfulfilledSKU = new DbCategoryBase();
                unfulfilledSKU.setFilterType(1);
                unfulfilledSKU.setCode("Unfulfilled_SKU");
                unfulfilledSKU.setDescription(getString(R.string.LblText_Unfulfilled_SKU));
                advanceFilterList.add(unfulfilledSKU);

                DbCategoryBase unfulfilledQty = new DbCategoryBase();
                unfulfilledQty.setFilterType(2);
                unfulfilledQty.setCode("Unfulfilled_QTY");
                unfulfilledQty.setDescription(getString(R.string.LblText_Unfulfilled_QTY));
                advanceFilterList.add(unfulfilledQty);

            } else {

                if ((AppConfig.stockTakeEnabled == 1) || (AppSettings.getPreOrderEnabled() == 1)) {

                    DbCategoryBase stkTakeOrder = new DbCategoryBase();
                    stkTakeOrder.setFilterType(3);
                    stkTakeOrder.setCode("StkTakeOrder");
                    stkTakeOrder.setDescription(getString(R.string.Msg_StockNotTaken));
                    advanceFilterList.add(stkTakeOrder);
                }
                // The order-not-taken filter is added only when preOrder is false.
                if (!preOrder) {

                    DbCategoryBase orderTaken = new DbCategoryBase();
                    orderTaken.setFilterType(1);
                    orderTaken.setCode("OrderTaken");
                    orderTaken.setDescription(getString(R.string.LblText_OrderNotTaken));
                    advanceFilterList.add(orderTaken);
                }
                if (AppSettings.getPreOrderEnabled() == 1) {

                    DbCategoryBase preOrderTaken = new DbCategoryBase();
                    preOrderTaken.setFilterType(2);
                    preOrderTaken.setCode("PreOrderTaken");
                    preOrderTaken.setDescription(getString(R.string.LblText_PreOrderNotTaken));
                    advanceFilterList.add(preOrderTaken);
                }

                DbCategoryBase promoProduct = new DbCategoryBase();
                promoProduct.setFilterType(4);
                promoProduct.setCode("PromoProducts");
                promoProduct.setDescription(getString(R.string.LblText_PromoProducts));
                advanceFilterList.add(promoProduct);

            }

            if (AppSettings.getAssortmentEnabled() == 1) {

                DbCategoryBase assortmentAchieved = new DbCategoryBase();
                assortmentAchieved.setFilterType(5);
                assortmentAchieved.setCode("AchievedAssortment");
                assortmentAchieved.setDescription(getString(R.string.LblText_AssortmentNotAchieved));
                advanceFilterList.add(assortmentAchieved);
            }

            // The warehouse stock filter appears for any warehouse stock mode other than 0.
            if (AppSettings.getWarehouseStockMode() != 0) {

                DbCategoryBase stockNotAvailable = new DbCategoryBase();
                stockNotAvailable.setFilterType(6);
                stockNotAvailable.setCode("WarehouseStock");
                stockNotAvailable.setDescription(getString(R.string.LblText_StockNotAvailable));
                advanceFilterList.add(stockNotAvailable);
            }

        } catch (Exception er) {
            ErrorLogger.log("loadAdvanceSpinner5", er, getClass().getSimpleName());
        }
    }


    /**
     * Always replaces the shared static capQuotaList first. After this call the list is empty,
     * never null, when there are no rows or the query fails. A missing column makes the cursor
     * getter throw, which leaves the list only partly filled.
     */
    public final void loadCapQuota(int retailerId) {

        Cursor cuCapQuota = null;
        try {
            capQuotaList = new ArrayList<OrderData.CapQuota>();
            cuCapQuota = orderCalculator.getCapQuotaDetails(retailerId);
            if (cuCapQuota != null && cuCapQuota.moveToFirst()) {
                do {
                    OrderData.CapQuota capQuota = new OrderData().new CapQuota();
                    capQuota.setRouteProductCapQuotaId(cuCapQuota.getString(
                            cuCapQuota.getColumnIndex("RouteProductCapQuotaID")));
                    capQuota.setItemNumber(cuCapQuota.getInt(cuCapQuota
                            .getColumnIndex("ItemNumber")));
                    double capQuotaValue = cuCapQuota.getDouble(cuCapQuota
                            .getColumnIndex("CapQuota"));
                    capQuota.setCapQuota(capQuotaValue);
                    double usedQty = cuCapQuota.getDouble(cuCapQuota
                            .getColumnIndex("QuotaUsed"));
                    capQuota.setQuotaUsed(usedQty);
                    // The remaining quota is the cap minus the quota used. For example, 100 - 30 =
                    // 70. It goes negative when usage exceeds the cap.
                    capQuota.setRemainingQuota(capQuotaValue
                            - usedQty);
                    capQuota.setRealTimeQty(cuCapQuota.getDouble(cuCapQuota
                            .getColumnIndex("RealTimeQty")));

                    capQuotaList.add(capQuota);

                } while (cuCapQuota.moveToNext());
            }
        } catch (Exception er) {
            ErrorLogger.log("loadCapQuota", er, getClass().getSimpleName());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cuCapQuota != null) {
                cuCapQuota.close();
            }
        }
    }

    /**
     * Restores held quantities and prices onto the loaded order items. A held row whose ItemNumber
     * matches no item is skipped. Any exception is logged and swallowed, so rows handled before
     * the failure stay applied.
     */
    public final void loadHeldData() {

        try {

            // The items must be loaded first, because held rows are matched against
            // OrderTaking.items.
            loadOrderData();

            Cursor cursor = HeldOrderHelper.getHeldOrderData(this, AppFlags.enabled);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    do {

                        for (int itemIndex = 0; itemIndex < OrderTaking.items.size(); itemIndex++) {

                            OrderData.OrderItem orderItem = OrderTaking.items.get(itemIndex);

                            String itemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));

                            // Items are matched by exact, case-sensitive item number.
                            if (!orderItem.getItemNumber().equals(itemNumber)) {
                                continue;
                            }

                            // This parsed ItemQuantity is the value passed to
                            // updateOrderQuantities below, not the display column set on the next
                            // lines.
                            double decQty = AppUtils.parseQuantity(cursor.getString(cursor.getColumnIndex("ItemQuantity")));

                            orderItem.setItemQuantity(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));
                            orderItem.setDisplayItemQuantity(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));

                            orderItem.setItemTransactionType(cursor.getString(cursor.getColumnIndex("ItemTransactionType")));
                            orderItem.setPreOrderQuantity(cursor.getDouble(cursor.getColumnIndex("PreOrderQuantity")));

                            orderItem.setItemPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                            orderItem.setItemAmount(AppUtils.roundAmount(AppUtils.multiplyAmounts(orderItem.getItemPriceValue(), CurrencySettings.getCurrencyPrecision())));

                            orderItem = OrderTaking.updateOrderQuantities(this, decQty, orderItem);
                            OrderTaking.items.set(itemIndex, orderItem);

                            // Only the first item with this number takes the held row.
                            break;

                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            ErrorLogger.logError("loadHeldData", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Every path runs inside one try block, so a failure in any branch is logged and the result is
     * dropped without rethrowing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            AppUtils.checkSession(this);

            ErrorLogger.logInfo("OnActivityResult-req:" + requestCode + ",res:" + resultCode, this.getClass().getSimpleName(), 4, "NAV");

            // Pending quantities are applied whatever the result code is, before the outcome is
            // handled.
            if (requestCode == 1) {

                // Apply the pending quantities before handling the result
                for (int itemIndex = 0; itemIndex < OrderTaking.items.size(); itemIndex++) {

                    OrderData.OrderItem orderItem = OrderTaking.items.get(itemIndex);

                    if (orderItem.getPendingQuantity() > 0) {

                        orderItem = OrderTaking.updateOrderQuantities(this, orderItem.getPendingQuantity(), orderItem);
                        OrderTaking.items.set(itemIndex, orderItem);

                    }

                }

                if (resultCode == RESULT_OK) {

                    if (preOrder) {
                        AlertDialog.Builder ordTakenDialog = new AlertDialog.Builder(this);

                        ordTakenDialog.setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.MenuBtnText_Order))
                                .setMessage(getString((R.string.Msg_PreOrderTakenSuccess)))
                                .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        ErrorLogger.logInfo("PreOrder Taken Successfully - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                                        OrderSession orderSession = new OrderSession(OrderTakingV2.this);
                                        orderSession.release();
                                        OrderCalculator.resetState();
                                        dialog.dismiss();
                                        OrderTakingV2.this.finish();
                                    }
                                }).show();
                    }
                    else {
                        toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
                        deletePreOrderFile();

                        progressDialog = ProgressDialog.show(this,
                                "",
                                getString(R.string.Msg_saving),
                                true,
                                false);

                        // Save the order in the background and report the outcome on the UI thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // This check runs on the worker thread, so the success and failure
                                // outcomes are posted to handlers to touch the UI.
                                if (OrderTakingV2.runSaveOrder(OrderTakingV2.this)) {

                                    OrderTakingV2.getHandler(OrderTakingV2.this).post(new Runnable() {

                                        @Override
                                        public void run() {

                                            AlertDialog.Builder ordTakenDialog = new AlertDialog.Builder(OrderTakingV2.this);

                                            ordTakenDialog.setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setCancelable(false)
                                                    .setTitle(getString(R.string.MenuBtnText_Order))
                                                    .setMessage(getString((R.string.Msg_OrderTakenSuccess)))
                                                    .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {

                                                        @Override
                                                        public void handleDialogClick(DialogInterface dialog, int which) {

                                                            // The clicked dialog is stored before the quota or
                                                            // finish step that follows.
                                                            OrderTakingV2.setActiveDialog(OrderTakingV2.this, dialog);

                                                            ErrorLogger.logInfo("Order Taken Successfully - Ok clicked", getClass().getSimpleName(), 3, "NAV");

                                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                                                                    .setEnabled(false);

                                                            // In quota mode 1 the quota query for the current
                                                            // customer is built off the UI thread and handed to
                                                            // the message handler. Any other mode finishes
                                                            // directly.
                                                            if (AppSettings.getQuotaMode() == 1) {

                                                                OrderTakingV2.setProgressDialog(OrderTakingV2.this,
                                                                        ProgressDialog.show(OrderTakingV2.this,
                                                                        "",
                                                                        getString(R.string.LblText_Location_QuotaLoading)));

                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The status message is cleared before the query message
                                                                        // is sent, so a stale error is not reported for this
                                                                        // load.
                                                                        OrderTakingV2.setStatusMessage(OrderTakingV2.this, "");
                                                                        OrderTakingV2.getHandler(OrderTakingV2.this)
                                                                                .sendMessage(CategoryQueries.createQueryMessage(OrderTakingV2.this, CustomerInfo.getCustomerCode()));
                                                                    }
                                                                }).start();

                                                            } else {

                                                                OrderTakingV2.runPromptSignatureOrPicture(OrderTakingV2.this);

                                                            }
                                                        }
                                                    })
                                                    .show();

                                            // The saving dialog is dismissed only after the
                                            // success dialog is shown, so one dialog is always on
                                            // screen.
                                            if (OrderTakingV2.getProgressDialog(OrderTakingV2.this) != null) {

                                                if (OrderTakingV2.getProgressDialog(OrderTakingV2.this).isShowing()) {

                                                    OrderTakingV2.getProgressDialog(OrderTakingV2.this).dismiss();

                                                }

                                            }

                                        }

                                    });

                                } else {

                                    OrderTakingV2.getHandler(OrderTakingV2.this).post(new Runnable() {

                                        @Override
                                        public void run() {

                                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Msg_Order_taking_failed), Toast.LENGTH_LONG);
                                            toast.show();

                                            // On failure the session is released and the screen
                                            // closes without a retry.
                                            OrderSession orderSession = new OrderSession(OrderTakingV2.this);
                                            orderSession.release();

                                            OrderTakingV2.finishOrder(OrderTakingV2.this);
                                            ErrorLogger.logInfo("OrderTaking - Finish: Ordertaking Failed", getClass().getSimpleName(), 4, "NAV");

                                            OrderTakingV2.this.finish();

                                            if (OrderTakingV2.getProgressDialog(OrderTakingV2.this) != null) {

                                                if (OrderTakingV2.getProgressDialog(OrderTakingV2.this).isShowing()) {

                                                    OrderTakingV2.getProgressDialog(OrderTakingV2.this).dismiss();

                                                }

                                            }

                                        }

                                    });

                                }

                            }
                        }).start();

                    }

                    return;

                } else if (resultCode == 2 || resultCode == 3) {

                    resetFilters();

                    // data is read without a null check, so result codes 2 and 3 need an Intent.
                    // normID defaults to 0 when the extra is absent.
                    int normID = data.getIntExtra("normID", 0);
                    String normIndex = data.getStringExtra("normCode");
                    boolean normFound = false;

                    // The first match wins, checked in this order: a top-level id, an assortment
                    // category, then a child id. If nothing matches, the selection fields keep the
                    // values they had before.
                    for (DbCategoryBase category : TransactionBase.hierarchyList) {

                        if (category.getCategoryId() == normID) {

                            selectedCategoryId = category.getCategoryId();
                            normCategoryNumber = category.getCategoryNumber();
                            normCategoryDescription = category.getCategoryDescription();
                            normCategoryCode = category.getCategoryCode();
                            selectedSubCategoryId = 0;
                            break;

                        } else if (category.getCategoryNumber().toUpperCase(Locale.ROOT).contains("ASSORTMENT") && normIndex != null &&
                                (normIndex.equalsIgnoreCase("ASSORTMENT") || normIndex.equalsIgnoreCase(category.getCategoryNumber()))) {

                            selectedCategoryId = category.getCategoryId();
                            normCategoryNumber = category.getCategoryNumber();
                            normCategoryDescription = category.getCategoryDescription();
                            normCategoryCode = category.getCategoryCode();
                            selectedSubCategoryId = 0;
                            break;

                        } else if (null != category.getChildren()) {

                            for (int index = 0; index < category.getChildren().size(); index++) {

                                DbCategoryBase subCategory = (DbCategoryBase) category.getChildren().get(index);

                                if (subCategory.getCategoryId() == normID) {

                                    selectedCategoryId = category.getCategoryId();
                                    normCategoryNumber = category.getCategoryNumber();
                                    normCategoryDescription = category.getCategoryDescription();
                                    normCategoryCode = category.getCategoryCode();
                                    selectedSubCategoryId = subCategory.getCategoryId();
                                    normSubCategoryDescription = subCategory.getCategoryDescription();
                                    normFilterCode = subCategory.getCategoryCode();
                                    normFound = true;
                                    break;

                                }
                            }

                        }

                        // A child match only breaks the inner loop, so this flag stops the outer
                        // one.
                        if (normFound) {
                            break;
                        }

                    }

                    // The list is rebuilt from scratch, so each contains check below only sees
                    // entries added earlier in this block.
                    filterResponses.clear();

                    if (!filterResponses.contains(new FilterResponse(0, "-1"))) {
                        filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                    }
                    if (!filterResponses.contains(new FilterResponse(1, "-1"))) {
                        filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                    }
                    if (!filterResponses.contains(new FilterResponse(2, "-1"))) {
                        filterResponses.add(new FilterResponse(2, normFilterCode, getString(R.string.Msg_All)));
                    }
                    if (!filterResponses.contains(new FilterResponse(3, "-1"))) {
                        // Type 3 shows the matched subcategory if there is one, otherwise the
                        // top-level category. The summary call below uses the same choice.
                        if (selectedSubCategoryId == 0) {
                            filterResponses.add(new FilterResponse(3, Integer.toString(selectedCategoryId), normCategoryDescription));
                        } else {
                            filterResponses.add(new FilterResponse(3, Integer.toString(selectedSubCategoryId), normSubCategoryDescription));
                        }
                    }
                    if (!filterResponses.contains(new FilterResponse(4, "-1"))) {
                        filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));
                    }

                    PermissionUtils.showFilters(this, filterLayout, filterResponses);

                    filterNorms = true;

                    setOrderSummaryCategoryData((selectedSubCategoryId == 0 ? selectedCategoryId : selectedSubCategoryId), normCategoryNumber);

                    toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                    return;

                } else if (resultCode == RESULT_CANCELED) {

                    toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                }

                return;

            } else if (requestCode == 2) {

                //Refresh the Hierarchy List

                if (dataLoaded) {

                    toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                    DbCategoryBase selectedHierarchy = null;
                    // The default is the last hierarchy level. Outside pre-order with transaction
                    // mode 1 it is the level above that. For example, a list of 5 gives index 4,
                    // or 3 in mode 1.
                    int hier = TransactionBase.hierarchyList.size() - 1;

                    if (!preOrder) {

                        if (AppSettings.getTransactionMode() == 1) {

                            hier = TransactionBase.hierarchyList.size() - 2;

                        }

                    }

                    selectedHierarchy = getCategoryAt(hier);
                    selectedCategoryId = selectedHierarchy.getCategoryId();
                    normCategoryNumber = selectedHierarchy.getCategoryNumber();
                    normCategoryDescription = selectedHierarchy.getCategoryDescription();
                    normCategoryCode = selectedHierarchy.getCategoryCode();

                    // Only the first type-2 filter is replaced. The break after the remove is
                    // needed, because going on with the for-each after removing from the list it
                    // walks would throw ConcurrentModificationException.
                    for (FilterResponse data1 : filterResponses) {

                        if (data1.getType() == 2) {

                            filterResponses.remove(data1);

                            break;

                        }

                    }

                    filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), normCategoryDescription));

                    PermissionUtils.showFilters(this, filterLayout, filterResponses);

                    loadSubHierarchyFilterData();

                }

                return;

            } else if (requestCode == 3 && resultCode == RESULT_OK) {

                // Review the promotions first when the customer has any
                if (CustomerInfo.getPromotionCount() != 0) {
                    Intent intent = new Intent(this, PromotionReview.class);
                    intent.putExtra("TransactionType", AppFlags.enabled);
                    startActivityForResult(intent, 4);
                } else {
                    startOrderSummary();
                }

                return;

            } else if (requestCode == 3 && resultCode == RESULT_CANCELED) {

                // Canceling request 3 still applies pending quantities, the same as request 1.
                for (int i = 0; i < OrderTaking.items.size(); i++) {

                    OrderData.OrderItem orderItem = OrderTaking.items.get(i);

                    if (orderItem.getPendingQuantity() > 0) {

                        orderItem = OrderTaking.updateOrderQuantities(this, orderItem.getPendingQuantity(), orderItem);
                        OrderTaking.items.set(i, orderItem);

                    }

                }

                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

            } else if ((requestCode == 3 && resultCode == RESULT_FIRST_USER) ||
                    (requestCode == 4 && resultCode == RESULT_OK)) {

                startOrderSummary();

                return;

            } else if (requestCode == 4 && resultCode == RESULT_CANCELED) {

                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                return;

            } else if (requestCode == filterRequestCode && resultCode == RESULT_OK) {    //filter requestCode

                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                // The filter screen's list replaces the current filters entirely before they are
                // refreshed and shown.
                filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.hierarchyExtra);
                refreshFilters();

                PermissionUtils.showFilters(this, filterLayout, filterResponses);

                return;

            } else if (requestCode == scanRequestCode) {

                // Next is re-enabled whether or not the scan succeeded.
                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                if (resultCode == RESULT_OK) {
                    String scanContent = data.getStringExtra("SCAN_RESULT");
                    filterByScan(scanContent, false);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
                }

                return;

            } else if (requestCode == 100 && resultCode == RESULT_CANCELED && AppConfig.photoCaptureMode == 2) {
                //Alert:Capture Photo Mandatory

                ErrorLogger.logInfo("Alert:Photo Capture Mandatory", this.getClass().getSimpleName(), 4, "NAV");

                AlertDialog.Builder alertPhotoCaptureMandatoryDialog = new AlertDialog.Builder(OrderTakingV2.this);
                alertPhotoCaptureMandatoryDialog.setTitle(getString(R.string.Msg_Prompt));
                alertPhotoCaptureMandatoryDialog.setMessage(getString(R.string.Msg_Photo_Mandatory))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Ok),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int id) {
                                        OrderTakingV2.runTakePicture(OrderTakingV2.this);
                                    }
                                });
                AlertDialog alert = alertPhotoCaptureMandatoryDialog.create();
                alert.show();

                return;

            } else if (requestCode == 100 && resultCode == RESULT_OK) {

                // The photo directory is created if it is missing.
                File f = getExternalFilesDir("/DigitalPhoto/");

                if (!f.exists()) {
                    f.mkdir();
                }

                // The name is appended with no separator added, so digitalPhotoFileName has to
                // carry its own leading separator.
                f = new File(f.getPath() + digitalPhotoFileName);

                // The photo path is recorded only if the file exists. The order state moves on
                // either way.
                if (f.exists()) {
                    CategoryQueries.updateColumnValue(this, RouteSession.getRouteCode(), VisitSession.getVisitCode(), digitalPhotoId,
                            f.getPath(), "DigitalPhotoPath");
                }

                returnToOperationMenu(true);

                return;

            } else if (requestCode == 5) {

                // Capture mode 1 asks first, mode 2 requires the camera, and any other mode moves
                // on without a photo.
                int captureMode = AppConfig.photoCaptureMode;

                if (captureMode == 1) {
                    //Prompt:Start Capture Photo

                    AlertDialog.Builder startCapturePhotoDialog = new AlertDialog.Builder(this);
                    startCapturePhotoDialog.setTitle(getString(R.string.Msg_Prompt));
                    startCapturePhotoDialog.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Msg_Yes),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int id) {
                                            OrderTakingV2.runTakePicture(OrderTakingV2.this);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.Msg_No),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int id) {
                                            OrderTakingV2.runReturnToOperationMenu(OrderTakingV2.this, true);
                                            dialog.dismiss();
                                        }
                                    }); // end of dialog setup
                    AlertDialog alert = startCapturePhotoDialog.create();
                    alert.show();

                } else if (captureMode == 2) {

                    requestCameraPermission();

                } else {

                    returnToOperationMenu(true);

                }

                return;

            } else if (requestCode == 100 && resultCode == RESULT_CANCELED) {

                returnToOperationMenu(true);

                return;

            } else if (requestCode == 8 && resultCode == RESULT_OK) {

                enableBI300Service();

                return;

            } else if (requestCode == 6) {

                // Returning from request 6 drops the keyboard and search focus.
                hideKeyboard();
                searchField.clearFocus();

            }

        } catch (Exception e) {
            ErrorLogger.logError("onActivityResult", e, this.getClass().getSimpleName());
        }
    }

    public void onBtnKeyPadCopy(View view) {
        OrderItem selectedItem;
        try {
            selectedItem = visibleItems.get(clickedGroup);
            if (!(this.quantityLabel.getText().toString().equals(this.getResources().getString(R.string.AdvList_Qty)))) {
                applyUnit(unitButton.getText().toString(), selectedItem);
                OrderTaking.updateOrderQuantities(OrderTakingV2.this, selectedItem.getAmount(), selectedItem);
                groupAdapter.notifyDataSetChanged();
            }
            else {
                int qty;
                selectedItem = resetDisplayQty(selectedItem);
                double quota = 0;
                // Quota is checked only when quota mode is on and the item has a positive limit.
                // The entry for the current unit index is overwritten with the entered quantity,
                // and the item's other units add what they already recorded. Example: other unit
                // used 2, entering 5 gives 7.
                if (RouteInfo.getQuotaMode() != 0 && selectedItem.getQuotaLimit() > 0) {
                    qty = selectedItem.getQuantity();
                    // quota taken by the item's other units plus the quantity entered for this unit
                    for (CapQuota cap : capQuotaList) {
                        if (cap.getItemCode() != null) {
                            if (cap.getItemCode().equals(selectedItem.getItemCode())) {
                                // A unit code that isn't numeric throws here. The outer catch logs
                                // it and nothing below is applied.
                                if (cap.getUnitIndex() == Integer.valueOf(selectedItem.getUnitCode())) {
                                    cap.setUsed(qty);
                                    quota += qty;
                                }
                                else
                                    quota += cap.getUsed();
                            }
                        }
                    }
                }

                // When quota mode is off, quota stays 0, so this check can never reject. Example:
                // limit 10 and used quota 4 leave 6, so a total of 7 is refused. The current
                // unit's entry is reset to 0, not to its earlier value, so the refused entry no
                // longer counts.
                if (selectedItem.getQuotaLimit() > 0 && quota > (selectedItem.getQuotaLimit() - selectedItem.getUsedQuota())) {
                    Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();
                    for (CapQuota cap : capQuotaList) {
                        if (cap.getItemCode() != null) {
                            if (cap.getItemCode().equals(selectedItem.getItemCode())) {
                                if (cap.getUnitIndex() == Integer.valueOf(selectedItem.getUnitCode()))
                                    cap.setUsed(0);

                            }
                        }
                    }
                    return;
                }

                selectedItem.setQuantity(selectedItem.getQuantity());
                qty = selectedItem.getQuantity();
                boolean refresh = false;
                // The action button toggles between copy and clear. The Clear label means a copy
                // was applied, and pressing it again zeroes every unit slot. Example: 3 units give
                // "0/0/0". An empty unit list still gives "0".
                if(actionButton != null && actionButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.MenuBtnText_Clear))){
                    setKeypadText("0");
                    String unitCodes = "0";
                    ArrayList<ItemUnit> units = selectedItem.getUnits();
                    for(int i = 0; i < units.size(); i++){
                        if(i > 0){
                            unitCodes += "/0";
                        }
                    }
                    selectedItem.setUnitCodes(unitCodes);
                    selectedItem.setUnitValues(unitCodes);
                    selectedItem.setDisplayQty(unitCodes);      // the row's slots, which the keypad shows and the next key edits
                    selectedItem.setWeightText(unitCodes);

                    visibleItems.set(clickedGroup, selectedItem);
                    updateItemInList(OrderTaking.items, selectedItem);
                    actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    qty = 0;
                    refresh = true;
                }
                else if(actionButton != null){
                    // The button flips to Clear only for a positive quantity, so copying zero
                    // leaves it as Copy.
                    if(qty > 0){
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    }
                    // Multi-unit items keep their per-unit quantities in a "/"-separated string.
                    // They go through UOM conversion, and the converted amount replaces qty. A
                    // single-unit item stores the entered quantity as both codes and values.
                    if(selectedItem.getUnitCodes().contains("/")){
                        selectedItem = TransactionBase.applyUomConversion(selectedItem, qty, OrderTakingV2.this);
                        qty = (int)selectedItem.getAmount();
                        setKeypadText("0");
                    }
                    else{
                        String strQty = String.valueOf(qty);
                        selectedItem.setUnitCodes(strQty);
                        selectedItem.setUnitValues(strQty);
                    }
                }
                double amount = qty;
                selectedItem = OrderTaking.updateOrderQuantities(OrderTakingV2.this, amount, selectedItem);

                visibleItems.set(clickedGroup, selectedItem);
                // After a clear, the list is rebuilt before the item is written back, since the
                // cleared item may drop out of the list.
                if(refresh){
                    refreshOrderList();
                }
                updateItemInList(OrderTaking.items,selectedItem);
                // Reselect the expanded group. If the list is now shorter, step back one group. If
                // it is empty, show the empty layout instead.
                if(OrderTaking.items.size() > expandedGroupIndex){
                    selectItem(expandedGroupIndex);
                    expandableList.expandGroup(expandedGroupIndex);
                }
                else{
                    if(OrderTaking.items.size() > 0){
                        selectItem(expandedGroupIndex - 1);
                        expandableList.expandGroup(expandedGroupIndex - 1);
                    }
                    else{
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        catch(Exception e) {
            // Every failure is logged and swallowed. Changes made to the item before the failure
            // are kept.
            ErrorLogger.e("btnCopy - onClick", e, this.getClass().getSimpleName());
        }
    }


    /**
     * This only flips the label between Dozen and Unit. The comparison ignores case.
     */
    public void onBtnKeyPadDozen(View view){
        try{
            if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))) {
                dozenButton.setText(getResources().getString(R.string.LblText_Unit));
            } else {
                dozenButton.setText(getResources().getString(R.string.LblText_Dozen));
            }
        }
        catch(Exception e){
            ErrorLogger.e("onBtnKeyPadDozen", e, this.getClass().getSimpleName());
        }
    }

    /**
     * A locked item (status 1) only shows a message. Otherwise every money field is zeroed and the
     * item's status is set to 0.
     */
    public void onBtnKeyPadOOS(View view){
        try{
            ErrorLogger.i("onBtnKeyPadOOS", this.getClass().getSimpleName(),2,"NAV");
            OrderItem selectedItem = visibleItems.get(clickedGroup);
            if(selectedItem.getStatus() == 1){
                showLockedMessage();
            }
            else{
                selectedItem.setStatus(0);

                selectedItem.setSubtotal((double) 0);
                selectedItem.setDiscount((double) 0);
                selectedItem.setTax((double) 0);
                selectedItem.setPromo((double) 0);
                selectedItem.setItemDiscount((double) 0);
                selectedItem.setCondDiscount((double) 0);
                selectedItem.setRebate((double) 0);
                selectedItem.setCreditAmount((double) 0);
                selectedItem.setOtherCharge((double) 0);
                selectedItem.setAmountA(UomHelper.format(this, selectedItem.getItemCode(), 0, true));
                selectedItem.setAmountB(UomHelper.format(this, selectedItem.getItemCode(), 0, true));
                selectedItem.setAmountC(UomHelper.format(this, selectedItem.getItemCode(), 0, true));
                selectedItem.setAmountD(UomHelper.format(this, selectedItem.getItemCode(), 0, true));
                selectedItem.setCodeValue("0");
                oosButton.setBackgroundResource(R.drawable.lv_oos);
                visibleItems.set(clickedGroup, selectedItem);
                // For stock-take items the stock still free is the available quantity minus the
                // committed quantity of every item in the same group. It is clamped at 0 and
                // written to each group member. Items with a null group code are skipped.
                if(selectedItem.isStockTake()){
                    if(selectedItem.getAvailableQty() > 0){
                        double grpCommit = 0;
                        for (OrderItem item : OrderTaking.items) {
                            if (item.getGroupCode() != null && selectedItem.getGroupCode() != null) {
                                if (item.getGroupCode().equals(selectedItem.getGroupCode())) {
                                    grpCommit += item.getCommittedQty();
                                }
                            }
                        }
                        for(int x = 0; x < OrderTaking.items.size(); x++){
                            OrderItem item = OrderTaking.items.get(x);
                            if(item.getGroupCode() != null && selectedItem.getGroupCode() != null){
                                if(item.getGroupCode().equals(selectedItem.getGroupCode())){
                                    double adjustedQty = selectedItem.getAvailableQty() - grpCommit;
                                    if(adjustedQty < 0) {
                                        adjustedQty = 0;
                                    }
                                    item.setAdjustedQty(adjustedQty);
                                    //UOM Stock take qty conversion to pcs
                                    if (item.getUnits() != null) {
                                        if (item.getUnits().size() == 1) {
                                            ItemUnit itemUnit = item.getUnits().get(0);
                                            double qty;
                                            // The cast drops the remainder. Example: 25 pieces
                                            // with ratio 12 gives 2.08, shown as 2.
                                            double ratio = itemUnit.getNumerator() / itemUnit.getDenominator();
                                            if (ratio > 1) {
                                                qty = adjustedQty / ratio;
                                                adjustedQty = (int) qty;
                                            }
                                        }
                                    }
                                    item.setDisplayAmount(UomHelper.format(this, selectedItem.getItemCode(), adjustedQty, true));
                                    OrderTaking.items.set(x, item);
                                    updateItemInList(OrderTaking.items, selectedItem);
                                }
                            }
                        }
                    }
                }
                else{
                    updateItemInList(OrderTaking.items, selectedItem);
                }
                // In auto-fill mode 1, items in the same group get status 1, which the OOS handler
                // treats as locked. Items with the same unit code are locked only at order status
                // -1. Other units are locked at order status -1, 2 or 3.
                if(RouteInfo.getAutoFillMode() == 1){
                    for (int x = 0; x < OrderTaking.items.size(); x++) {
                        OrderItem orItem = OrderTaking.items.get(x);
                        if(orItem.getGroupCode() != null && selectedItem.getGroupCode() != null){
                            if(orItem.getGroupCode().equals(selectedItem.getGroupCode())){
                                if(Objects.equals(orItem.getUnitCode(), selectedItem.getUnitCode())) {
                                    if(orItem.getOrderStatus() == -1)
                                        orItem.setStatus(1);
                                }
                                else{
                                    if(orItem.getOrderStatus() == -1 || orItem.getOrderStatus() == 3 || orItem.getOrderStatus() == 2)
                                        orItem.setStatus(1);
                                }
                                OrderTaking.items.set(x, orItem);
                            }
                        }
                    }
                }
                // After OOS the list and both keypads are always hidden. The group is collapsed
                // only for a non-negative index.
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                stockKeyPadLayout.setVisibility(View.GONE);
                keyPadMainLayout.setVisibility(View.GONE);
                if (clickedGroup >= 0) {
                    expandableList.collapseGroup(clickedGroup);
                }
            }
        }
        catch(Exception ex){
            ErrorLogger.e("onBtnKeyPadOOS", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * This toggles between quantity and price entry. Price entry shows the decimal point and the
     * small OK button and allows 10 digits. Going back validates the price change first and
     * restores 5 digits. The keypad is reset to "0" in both directions.
     */
    public void onBtnKeyPadPrice(View view) {
        OrderItem selectedItem;
        try{
            resetCalculator();
            if (quantityLabel.getText().toString().equals(this.getResources().getString(R.string.AdvList_Qty))) {
                quantityLabel.setText(this.getResources().getString(R.string.AdvList_Price));
                actionButton.setText(getString(R.string.MenuBtnText_Clear));
                setAllowDecimal(true);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                btnKeyPadDotRef.setVisibility(View.VISIBLE);

                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                setMaxLength(10);
            } else {
                selectedItem = visibleItems.get(clickedGroup);
                validatePriceChange(selectedItem, clickedGroup, false);
                quantityLabel.setText(this.getResources().getString(R.string.AdvList_Qty));
                setAllowDecimal(false);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                btnKeyPadDotRef.setVisibility(View.GONE);

                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);

                setMaxLength(5);
                updateUnitButton(selectedItem, unitButton.getText().toString(), unitButton);
                groupAdapter.notifyDataSetChanged();
            }
            setKeypadText("0");
        }
        catch(Exception e){
            ErrorLogger.e("btnPrice - onClick", e, this.getClass().getSimpleName());
        }
    }

    /**
     * This cycles to the next unit in list order and wraps from the last to the first. A missing
     * unit list is built first. Nothing changes unless the item has more than one unit.
     */
    public void onBtnKeyPadUnit(View view) {
        try {
            resetCalculator();
            OrderItem selectedItem = visibleItems.get(clickedGroup);
            ArrayList<ItemUnit> units;
            int latestIndex;
            String latestUnitLabel;
            String priceCode;
            if (!stockTakeMode) {
                if (selectedItem.getUnits() == null || selectedItem.getUnits().size() == 0) {
                    selectedItem.setUnits(UomHelper.buildUnitList(this, selectedItem.getCustomerCode(), true));
                }
                units = selectedItem.getUnits();
                if (units.size() > 1) {
                    // The ratio is recomputed only in price mode 1. Otherwise it stays 0 and is
                    // not used below.
                    unitRatio = 0;
                    String currentUnitLabel = unitButton.getText().toString();
                    // The loop does not stop at a match. Unit names must be unique, or the label
                    // would advance once for each duplicate.
                    for (int x = 0; x < units.size(); x++) {
                        ItemUnit itemUnit = units.get(x);
                        if (currentUnitLabel.equals(itemUnit.getUnitName())) {
                            if (x == units.size() - 1) {
                                latestUnitLabel = units.get(0).getUnitName();
                                shelfIndex = 0;
                                // In price mode 1 the ratio converts prices from the unit being
                                // left to the next unit. Wrapping to the first unit uses the same
                                // rules. Example: numerator 12 and denominator 1 give 12.0; the
                                // inverse is about 0.0833.
                                if (AppSettings.getPriceMode() == 1) {
                                    if (selectedItem.getPriceType() == 1) {
                                        if (itemUnit.getDefaultFlag().equals("1") && selectedItem.getBaseUnitCode().equalsIgnoreCase(itemUnit.getUnitName())) {
                                            unitRatio = units.get(0).getNumerator() / (double) units.get(0).getDenominator();
                                        } else if (units.get(0).getDefaultFlag().equals("1") && selectedItem.getBaseUnitCode().equalsIgnoreCase(units.get(0).getUnitName())) {
                                            unitRatio = units.get(0).getDenominator() / (double) units.get(0).getNumerator();
                                        } else {
                                            unitRatio = itemUnit.getDenominator() / (double) itemUnit.getNumerator();
                                        }
                                    } else {
                                        unitRatio = units.get(0).getNumerator() / (double) units.get(0).getDenominator();
                                    }
                                }
                            } else {
                                latestUnitLabel = units.get(x + 1).getUnitName();
                                shelfIndex = x + 1;
                                if (AppSettings.getPriceMode() == 1) {
                                    if (selectedItem.getPriceType() == 1) {
                                        if (itemUnit.getDefaultFlag().equals("1") && selectedItem.getBaseUnitCode().equals(itemUnit.getUnitName())) {
                                            unitRatio = units.get(x + 1).getNumerator() / (double) units.get(x + 1).getDenominator();
                                        } else if (units.get(x + 1).getDefaultFlag().equals("1") && selectedItem.getBaseUnitCode().equalsIgnoreCase(units.get(x + 1).getUnitName())) {
                                            unitRatio = units.get(x + 1).getDenominator() / (double) units.get(x + 1).getNumerator();
                                        } else if (units.get(x + 1).getDefaultFlag().equals("1") && !selectedItem.getBaseUnitCode().equalsIgnoreCase(units.get(x + 1).getUnitName())) {
                                            unitRatio = (itemUnit.getDenominator() / (double) itemUnit.getNumerator());
                                        } else if (!selectedItem.getBaseUnitCode().equalsIgnoreCase(units.get(x + 1).getUnitName())) {
                                            if (selectedItem.isCaseBased()) {
                                                unitRatio = units.get(x + 1).getNumerator() / (double) units.get(x + 1).getDenominator();
                                            } else {
                                                // This ratio moves between two non-base units of a
                                                // piece-based item. Example: current unit 6/1 and
                                                // next unit 12/1 give (1/6)/(1/12) = 2.
                                                unitRatio = (itemUnit.getDenominator() / (double) itemUnit.getNumerator()) / (units.get(x + 1).getDenominator() / (double) units.get(x + 1).getNumerator());
                                            }
                                        } else {
                                            unitRatio = itemUnit.getDenominator() / (double) itemUnit.getNumerator();
                                        }
                                    } else {
                                        unitRatio = units.get(x + 1).getNumerator() / (double) units.get(x + 1).getDenominator();
                                    }
                                }
                            }
                            unitButton.setText(latestUnitLabel);
                            if (AppSettings.getPriceMode() == 1) {
                                String basePriceText = AppUtils.formatAmount(selectedItem.getBasePrice() * unitRatio);
                                selectedItem.setUnitPrice(selectedItem.getUnitCost() * unitRatio);
                                priceCode = AppUtils.formatAmount(AppUtils.calculateAmount(selectedItem.getBaseAmount(), CurrencySettings.getDecimalPlaces()));
                                selectedItem.setDisplayPrice(priceCode);
                                selectedItem.setDisplayUnit(basePriceText);
                                // The total is scaled in place, so each unit switch multiplies the
                                // result of the previous one. Across a full cycle the ratios must
                                // multiply back to 1 for the total to return to its starting
                                // value.
                                selectedItem.setTotalAmount(selectedItem.getTotalAmount() * unitRatio);
                                groupAdapter.notifyDataSetChanged();
                            } else {
                                priceCode = AppUtils.formatAmount(AppUtils.calculateAmount(selectedItem.getUnitCost(), CurrencySettings.getDecimalPlaces()));
                                selectedItem.setDisplayPrice(priceCode);
                                groupAdapter.notifyDataSetChanged();
                            }
                            if (keypadText.trim().equals("")) {
                                keypadText = "0";
                            }
                            setKeypadText("0");
                            shelfChanged = true;
                        }
                    }
                    // Position i in the "/"-separated codes corresponds to units.get(i). If there
                    // are more codes than units, get throws and the exception is caught and
                    // logged.
                    if (selectedItem.getUnitCodes().contains("/")) {
                        String[] unitCodeList = selectedItem.getUnitCodes().split("/");
                        units = selectedItem.getUnits();
                        for (int x = 0; x < unitCodeList.length; x++) {
                            if (units.get(x).getUnitName().equals(unitButton.getText().toString())) {
                                selectedCode = unitCodeList[x];
                            }
                        }
                    }
                    // In price entry the keypad edits the price text, which overrides the unit
                    // slot chosen above.
                    if (quantityLabel.getText().toString().equals(this.getResources().getString(R.string.AdvList_Price))) {
                        selectedCode = selectedItem.getPriceText();
                    }
                    validatePriceChange(selectedItem, clickedGroup, false);
                }
            } else {
                if (selectedItem.getUnits() == null || selectedItem.getUnits().size() == 0) {
                    selectedItem.setUnits(UomHelper.buildUnitList(this, selectedItem.getCustomerCode(), true));
                }
                units = selectedItem.getUnits();
                if (units.size() > 1) {
                    // The clicked view must be or contain btnStkKeyPadUnit. Otherwise this is
                    // null, and the exception is caught and logged below.
                    Button unitSelectedButton = view.findViewById(R.id.btnStkKeyPadUnit);
                    String unitSelectedString = unitSelectedButton.getText().toString();
                    for (int x = 0; x < units.size(); x++) {
                        if (unitSelectedString.equals(units.get(x).getUnitName())) {
                            if (x == units.size() - 1) {
                                latestUnitLabel = units.get(0).getUnitName();
                                latestIndex = 0;
                            } else {
                                latestUnitLabel = units.get(x + 1).getUnitName();
                                latestIndex = x + 1;
                            }
                            unitSelectedButton.setText(latestUnitLabel);
                            if (keypadText.trim().equals("")) {
                                keypadText = "0";
                            }
                            setKeypadText("0");
                            // Each stock group keeps its own unit index and changed flag, so
                            // switching units on one group leaves the others alone.
                            switch (displayLocation) {
                                case Shelf:
                                    shelfIndex = latestIndex;
                                    shelfChanged = true;
                                    break;
                                case Back:
                                    backIndex = latestIndex;
                                    backChanged = true;
                                    break;
                                case Store:
                                    storeIndex = latestIndex;
                                    storeChanged = true;
                                    break;
                                case EndCap:
                                    endCapIndex = latestIndex;
                                    endCapChanged = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    switch (displayLocation) {
                        case Shelf:
                            if (selectedItem.getShelfCodes().contains("/")) {
                                String[] unitCodeList = selectedItem.getShelfCodes().split("/");
                                units = selectedItem.getUnits();
                                for (int x = 0; x < unitCodeList.length; x++) {
                                    if (units.get(x).getUnitName().equals(unitSelectedButton.getText().toString())) {
                                        selectedCode = unitCodeList[x];
                                    }
                                }
                            }
                            break;
                        case Back:
                            if (selectedItem.getBackCodes().contains("/")) {
                                String[] unitCodeList = selectedItem.getBackCodes().split("/");
                                units = selectedItem.getUnits();
                                for (int x = 0; x < unitCodeList.length; x++) {
                                    if (units.get(x).getUnitName().equals(unitSelectedButton.getText().toString())) {
                                        selectedCode = unitCodeList[x];
                                    }
                                }
                            }
                            break;
                        case Store:
                            if (selectedItem.getStoreCodes().contains("/")) {
                                String[] unitCodeList = selectedItem.getStoreCodes().split("/");
                                units = selectedItem.getUnits();
                                for (int x = 0; x < unitCodeList.length; x++) {
                                    if (units.get(x).getUnitName().equals(unitSelectedButton.getText().toString())) {
                                        selectedCode = unitCodeList[x];
                                    }
                                }
                            }
                            break;
                        case EndCap:
                            if (selectedItem.getEndCapCodes().contains("/")) {
                                String[] unitCodeList = selectedItem.getEndCapCodes().split("/");
                                units = selectedItem.getUnits();
                                for (int x = 0; x < unitCodeList.length; x++) {
                                    if (units.get(x).getUnitName().equals(unitSelectedButton.getText().toString())) {
                                        selectedCode = unitCodeList[x];
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        catch(Exception e){
            ErrorLogger.e("setUnit", e, this.getClass().getSimpleName());
        }
    }

    /**
     * A screen opened in an invalid app state closes at once, before any intent data is read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            if(AppUtils.isInvalidState(this)){
                finish();
                return;
            }

            orderType = getIntent().getIntExtra("OrderType", 0);
            preOrder = getIntent().getBooleanExtra("PreOrder", false);
            orderItem = new OrderItemData(this);
            // For order type 4 the data object is tied to the current customer id.
            if(orderType == 4){
                orderItem.setCustomerId(CustomerInfo.getCustomerId());
            }
            setContentView(R.layout.order_taking_v2);
            String caption = (!preOrder ? this.getString(R.string.TitleText_Order_Taking) : this.getString(R.string.TitleText_PreOrder_Taking));

            if(preOrder){
                pendingCode = AppSettings.getPendingCode();
                copyLimit = AppSettings.getCopyLimit();
            }

            setupToolbar(true, true, true, true, true, new int[]{ 301, 103, R.id.item_next }, new int[]{ 135, R.id.item_promotions, R.id.item_filter, 102 }, caption);

            // Menu items exist only after setupToolbar, so hiding them must come after it.
            toolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);

            headerToolbar.getMenu().findItem(135).setVisible(false);

            headerShown = true;

            // These layouts are looked up after setContentView. The OOS handler hides them.
            keyPadMainLayout = findViewById(R.id.linOrderKeyPadMain);
            stockKeyPadLayout = findViewById(R.id.linStockKeypadMain);
            // The result is canceled up front, so leaving the screen without a later result
            // reports a cancel.
            setResult(Activity.RESULT_CANCELED);
            ErrorLogger.i("onCreate",this.getClass().getSimpleName(), 4,"NAV");
            applyFlag(AppFlags.enabled);
            initializeViews();

            loadAdvanceSpinner();
            if(AppSettings.getCategoryMode() == 1) {
                loadCategorySpinner();
            }
            loadViewInThread();
            initData();
            // This returns null on devices without Bluetooth. onDestroy checks for null.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (AppSettings.getBalanceMode() == 1) {
                showBalanceCapacityAlert(OrderCalculator.getPromotionBase());
            }
        }
        catch(Exception e){
            ErrorLogger.e("onCreate",e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.logEvent(this, "OrderTaking - onDestroy");
        super.onDestroy();

        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }

        // The reference is cleared after the call, so a later pass here does not repeat it.
        if (bi300Service != null) {
            bi300Service.r();
            bi300Service = null;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // the receiver that onResume registers
        this.unregisterReceiver(orderFilterReceiver);
    }



	/**
	 * Permission result received
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 2 is handled, and only its first result is checked. Any other
		// permissions in the same request are ignored.
		try {
			if (grantResults.length > 0) {
				if (requestCode == 2) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						takePicture();
					}
				}
			}
		}
		catch (Exception e) {
			ErrorLogger.log("onRequestPermissionsResult", e, this.getClass().getName());
		}

	}

	@Override
	public void onResume() {
		AppUtils.onActivityResumed(this);
		// The receiver is registered with a broadcast permission, so only senders that hold that
		// permission can deliver filter changes.
		registerReceiver(orderFilterReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
		super.onResume();
	}

	@Override
	public void refreshOrderList() {
		// In norms mode the norms list is shown. Otherwise the filters and the search are
		// reapplied over OrderTaking.items.
		if (normEntries) {
			showNormsItems(OrderTaking.items);
		} else {
			applyFilters(OrderTaking.items);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// The Bluetooth flow runs only when a device address is configured and the mode is 1.
			// The user's answer to the enable request returns with request code 8. A null adapter
			// throws here, and the exception is caught and logged.
			if (AppConfig.bluetoothDeviceAddress.length() > 0) {
				if (RouteInfo.getBluetoothMode() == 1) {
					if (!bluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 8);
					} else {
						enableBI300Service();
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log("onStart", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * An item is matched to cap quotas by the integer value of its item number. Every matching
	 * entry is applied, so the last match wins. A non-numeric item number or a null quota list is
	 * caught and logged, and the item is left without quota values.
	 */
	public final void loadItemCapQuota(OrderData.OrderItem item) {
		int i;
		try {
			for (i = 0; i < capQuotaList.size(); i++) {
				OrderData.CapQuota capQuota = capQuotaList.get(i);
				if (capQuota.getItemId() == Integer.valueOf(item.getItemNumber())) {
					item.setCapQuotaId(capQuota.getCapQuotaId());
					item.setCapQuota(capQuota.getQuota());
					item.setUsedCapQuota(capQuota.getUsedQuota());
				}
			}
		}
		catch (Exception e) {
			ErrorLogger.log("loadItemCapQuota", e, this.getClass().getSimpleName());
		}
	}

	public void loadNormsCategory() {
		String allCode = "ALL";
		try {
			DbCategoryBase category;
			if (TransactionBase.hierarchyList != null)
				TransactionBase.hierarchyList.clear();
			TransactionBase.hierarchyList = TransactionBase.achievementStore.getNormsCategoryByModule("ORDER");
			TransactionBase.normsCategories = TransactionBase.achievementStore.getNormsCategory();
			TransactionBase.achievementStore.close();
			DbCategoryBase category2 = new DbCategoryBase();
			if (TransactionBase.hierarchyList == null || TransactionBase.hierarchyList.size() == 0) {
				// No hierarchy categories: use fixed ids
				category2.setId(2);
				category2.setCode(allCode);
				category2.setName(getString(R.string.Msg_All));
				TransactionBase.hierarchyList.add(category2);
				category = new DbCategoryBase();
				category.setId(3);
				category.setCode("PromoProducts");
				category.setName(getString(R.string.LblText_PromoProducts));
				TransactionBase.hierarchyList.add(category);
				category2 = new DbCategoryBase();
				category2.setId(4);
				category2.setCode("SpecialItems");
				category2.setName(getString(R.string.LblText_SpecialItems));
				TransactionBase.hierarchyList.add(category2);
				if (AppConfig.stockTakeEnabled == 1 || AppSettings.getPreOrderFlag() == 1) {
					category2 = new DbCategoryBase();
					category2.setId(5);
					category2.setCode("StkTakeOrder");
					category2.setName(getString(R.string.LblText_StockTakenShort));
					TransactionBase.hierarchyList.add(category2);
				}
				if (AppSettings.getMustStockFlag() == 1 && TransactionBase.achievementStore.hasMustStockItems()) {
					category2 = new DbCategoryBase();
					category2.setId(6);
					category2.setCode(getString(R.string.LblText_MSTCK));
					category2.setName(getString(R.string.LblText_MSTCK));
					TransactionBase.hierarchyList.add(category2);
				}
				if (RouteInfo.getStockHistoryFlag() == 1) {
					category2 = new DbCategoryBase();
					category2.setId(7);
					category2.setCode(getString(R.string.Msg_StockHistory));
					category2.setName(getString(R.string.Msg_StockHistory));
					TransactionBase.hierarchyList.add(category2);
					category2 = new DbCategoryBase();
					category2.setId(8);
					category2.setCode(getString(R.string.Lbl_StockMandatory));
					category2.setName(getString(R.string.Lbl_StockMandatory));
					TransactionBase.hierarchyList.add(category2);
				}
				if (RouteInfo.getCapQuotaMode() != 0) {
					category2 = new DbCategoryBase();
					category2.setId(11);
					category2.setCode("CapQuota");
					category2.setName(getString(R.string.TitleText_CapQuota));
					TransactionBase.hierarchyList.add(category2);
				}
				ArrayList<DbCategoryBase> assortments = TransactionBase.achievementStore.getAssortmentNormsByParent(null);
				if (assortments != null && assortments.size() > 0) {
					category2 = new DbCategoryBase();
					category2.setId(12);
					category2.setCode("ASSORTMENT");
					category2.setName(getString(R.string.Text_Assortment));
					category2.setChildren(assortments);
					TransactionBase.hierarchyList.add(category2);
				}
				// Customer categories are given starting id 13, which comes after the fixed ids 2
				// to 12 used in this branch.
				TransactionBase.achievementStore.appendCustomerCategories(CustomerInfo.getCustomerCode(), 13);
				if (!preOrder) {
					category2 = new DbCategoryBase();
					category2.setId(9);
					category2.setCode(getString(R.string.LblText_OrderTaken));
					category2.setName(getString(R.string.LblText_OrderTaken));
					TransactionBase.hierarchyList.add(category2);
				}
				if (AppSettings.getPreOrderFlag() == 1) {
					category = new DbCategoryBase();
					category.setId(10);
					category.setCode("PreOrderTaken");
					category.setName(getString(R.string.LblText_PreOrderTaken));
					TransactionBase.hierarchyList.add(category);
				}
			} else {
				// Extra categories get ids after the highest existing one
				if (AppConfig.stockTakeEnabled == 1 || AppSettings.getPreOrderFlag() == 1) {
					category2 = new DbCategoryBase();
					// Here every id is the highest id in the list plus a fixed offset, and the
					// highest id is recomputed after each add. For example, if the highest
					// existing id is 20, StkTakeOrder gets 21, and a must-stock entry added next
					// gets 21 + 2 = 23.
					category2.setId(getMaxId(TransactionBase.hierarchyList) + 1);
					category2.setCode("StkTakeOrder");
					category2.setName(getString(R.string.LblText_StockTakenShort));
					TransactionBase.hierarchyList.add(category2);
				}
				if (AppSettings.getMustStockFlag() == 1 && TransactionBase.achievementStore.hasMustStockItems()) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxId(TransactionBase.hierarchyList) + 2);
					category2.setCode(getString(R.string.LblText_MSTCK));
					category2.setName(getString(R.string.LblText_MSTCK));
					TransactionBase.hierarchyList.add(category2);
				}
				if (RouteInfo.getStockHistoryFlag() == 1) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxId(TransactionBase.hierarchyList) + 3);
					category2.setCode(getString(R.string.Msg_StockHistory));
					category2.setName(getString(R.string.Msg_StockHistory));
					TransactionBase.hierarchyList.add(category2);
					category2 = new DbCategoryBase();
					category2.setId(getMaxId(TransactionBase.hierarchyList) + 4);
					category2.setCode(getString(R.string.Lbl_StockMandatory));
					category2.setName(getString(R.string.Lbl_StockMandatory));
					TransactionBase.hierarchyList.add(category2);
				}
				if (RouteInfo.getCapQuotaMode() != 0) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxId(TransactionBase.hierarchyList) + 7);
					category2.setCode("CapQuota");
					category2.setName(getString(R.string.TitleText_CapQuota));
					TransactionBase.hierarchyList.add(category2);
				}
				ArrayList<DbCategoryBase> assortments = TransactionBase.achievementStore.getAssortmentNormsByParent(null);
				if (assortments != null && assortments.size() > 0) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxId(TransactionBase.hierarchyList) + 8);
					category2.setCode("ASSORTMENT");
					category2.setName(getString(R.string.Text_Assortment));
					category2.setChildren(assortments);
					TransactionBase.hierarchyList.add(category2);
				}
				// Customer categories start at the current highest id plus 9. This matches the
				// fixed starting id of 13 used when the store returns no hierarchy.
				TransactionBase.achievementStore.appendCustomerCategories(CustomerInfo.getCustomerCode(), getMaxId(TransactionBase.hierarchyList) + 9);
				if (!preOrder) {
					category2 = new DbCategoryBase();
					category2.setId(getMaxId(TransactionBase.hierarchyList) + 5);
					category2.setCode(getString(R.string.LblText_OrderTaken));
					category2.setName(getString(R.string.LblText_OrderTaken));
					TransactionBase.hierarchyList.add(category2);
				}
				if (AppSettings.getPreOrderFlag() == 1) {
					category = new DbCategoryBase();
					category.setId(getMaxId(TransactionBase.hierarchyList) + 6);
					category.setCode("PreOrderTaken");
					category.setName(getString(R.string.LblText_PreOrderTaken));
					TransactionBase.hierarchyList.add(category);
				}
			}
			loadAdvanceSpinner();
			// The saved filters are rebuilt on every call. Types 0, 1 and 3 reset to "ALL", type 4
			// resets to multi-selected, and type 2 keeps the current category filter id and value.
			filterResponses.clear();
			filterResponses.add(new FilterResponse(0, allCode, getString(R.string.Msg_All)));
			filterResponses.add(new FilterResponse(1, allCode, getString(R.string.Msg_All)));
			filterResponses.add(new FilterResponse(3, allCode, getString(R.string.Msg_All)));
			filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));
			filterResponses.add(new FilterResponse(2, Integer.toString(categoryFilterId), filterValue));
			PermissionUtils.saveFilters(this, filterLayout, filterResponses);
			// The default category is the first entry whose code is "ALL", which is id 2 in the
			// fixed-id branch. If no entry matches, defaultCategoryId keeps its previous value.
			Iterator it = TransactionBase.hierarchyList.iterator();
			while (it.hasNext()) {
				category2 = (DbCategoryBase) it.next();
				if (category2.getCode().equals(allCode)) {
					defaultCategoryId = Integer.toString(category2.getId());
					break;
				}
			}
		}
		catch (Exception ex) {
			ErrorLogger.log("loadNormsCategory", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * The invoice comment is preferred. If it is null or empty, the delivery instruction is used,
	 * with null stored as "". If the query returns no row, the sales purpose is left unchanged.
	 */
	public final void loadOrderComments(int customerCode) {
		Cursor cursor = null;
		try {
			cursor = this.orderCalculator.getPreOrderComment(customerCode);
			if (cursor != null && cursor.moveToFirst()) {

				String comment = cursor.getString(cursor.getColumnIndex("InvoiceCommentText"));
				if (comment != null) {
					if (comment.length() != 0) {
						OrderCalculator.setSalesPurpose(comment);
						return;
					}
				}
				comment = cursor.getString(cursor.getColumnIndex("DeliveryInstructText"));
				if (comment == null) {
					comment = "";
					OrderCalculator.setSalesPurpose(comment);
					return;
				}
				if (comment.length() == 0) {
					comment = "";
				}
				OrderCalculator.setSalesPurpose(comment);

			}
		}
		catch (Exception e) {
			ErrorLogger.log("loadOrderComments", e, this.getClass().getSimpleName());
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public final void loadOrderData() {
		String alternateDescriptionColumn;
		String descriptionColumn = null;
		try {
			OrderData.OrderItem orderItem;
			setTransactionMode(AppFlags.orderMode);
			// Primary description follows the selected language
			if (AppConfig.selectedLanguage == null || AppConfig.selectedLanguage.length() == 0 || AppConfig.selectedLanguage.equalsIgnoreCase(getString(R.string.LblText_English))) {
				descriptionColumn = "ItemDescription";
				alternateDescriptionColumn = "ItemDescriptionA";
			}
			else {
				descriptionColumn = "ItemDescriptionA";
				alternateDescriptionColumn = "ItemDescription";
			}
			Cursor cursor = this.orderCalculator.createOrderFromSuggestSales(appMode);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Only base unit of measure rows become order items. Rows for other units
						// are skipped.
						if (cursor.getInt(cursor.getColumnIndex("IsBUOM")) == 1) {
							OrderData orderData = new OrderData();
							orderItem = orderData.new OrderItem();
							
							orderItem.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
							orderItem.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
							orderItem.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
							orderItem.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
							orderItem.setDescription(cursor.getString(cursor.getColumnIndex(descriptionColumn)));
							orderItem.setAlternateDescription(cursor.getString(cursor.getColumnIndex(alternateDescriptionColumn)));
							orderItem.setIsBaseUom(cursor.getString(cursor.getColumnIndex("IsBUOM")));
							orderItem.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
							orderItem.setNumerator(cursor.getDouble(cursor.getColumnIndex("Numerator")));
							orderItem.setDenominator(cursor.getDouble(cursor.getColumnIndex("Denominator")));
							orderItem.setTaxId(cursor.getInt(cursor.getColumnIndex("TaxID")));
							orderItem.setUnitCost(cursor.getDouble(cursor.getColumnIndex("UnitCost")));
							orderItem.setUnitCostText(AppUtils.formatAmount(cursor.getDouble(cursor.getColumnIndex("UnitCost"))));
							orderItem.setQuantity(cursor.getDouble(cursor.getColumnIndex("ItemQuantity")));
							orderItem.setSuggestedOrder(cursor.getDouble(cursor.getColumnIndex("SuggestedOrder")));
							orderItem.setAlternativeQty(cursor.getDouble(cursor.getColumnIndex("AlternativeQty")));
							if (CustomerInfo.getPriceAdjustmentPercent() != 0.0d) {
								// The adjustment is a percentage of the list price. For example,
								// ItemPrice 50 with 10 percent gives 55, and with -10 percent
								// gives 45. The base price below always keeps the unadjusted
								// ItemPrice.
								orderItem.setPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")) + (cursor.getDouble(cursor.getColumnIndex("ItemPrice")) * (CustomerInfo.getPriceAdjustmentPercent() / 100.0d)));
							}
							else {
								orderItem.setPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
							}
							orderItem.setBasePrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
							orderItem.setItemDeposit(cursor.getDouble(cursor.getColumnIndex("ItemDeposit")));
							orderItem.setUseAlternativeUom(cursor.getString(cursor.getColumnIndex("UseAlternativeUOM")));
							orderItem.setChangeLimit(cursor.getDouble(cursor.getColumnIndex("ChangeLimit")));
							orderItem.setOriginalPrice(cursor.getDouble(cursor.getColumnIndex("OriginalPrice")));
							orderItem.setItemWeight(cursor.getString(cursor.getColumnIndex("ItemWeight")));
							orderItem.setExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
							orderItem.setTotalPromotion(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
							orderItem.setPriceChangeIndicator(cursor.getInt(cursor.getColumnIndex("PriceChgIndicator")));
							orderItem.setIsFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
							orderItem.setQtyWrtUom(cursor.getDouble(cursor.getColumnIndex("ldtcQtywrtUOM")));
							orderItem.setBaseUnitQty(cursor.getString(cursor.getColumnIndex("BaseUnitQty")));
							orderItem.setIsChanged(cursor.getString(cursor.getColumnIndex("IsChanged")));
							orderItem.setIsPromoEnabled(cursor.getString(cursor.getColumnIndex("IsPromoEnabled")));
							orderItem.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
							orderItem.setVolume(cursor.getDouble(cursor.getColumnIndex("Volume")));
							orderItem.setLineStatus(0);
							orderItem.setSelectedPosition(-1);
							// The price text uses the adjusted price, rounded to the currency's
							// decimal places.
							orderItem.setPriceText(AppUtils.formatAmount(AppUtils.round(orderItem.getPrice(), CurrencySettings.getDecimalPlaces())));
							orderItem.setDiscount(0.0d);
							orderItem.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));
							orderItem.setTaxId1(cursor.getInt(cursor.getColumnIndex("TaxID1")));
							orderItem.setMrp(cursor.getDouble(cursor.getColumnIndex("MRP")));
							if (orderItem.getMrp() > 0.0d) {
								orderItem.setMrpEnabled(true);
							}
							else {
								orderItem.setMrpEnabled(false);
							}
							try {
								// Column names are built from the configured levels, so level 2
								// reads "CategoryCode2". A failure here is caught locally, and the
								// item is still added without its category codes.
								orderItem.setCategoryCode1(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel1())));
								orderItem.setCategoryCode2(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel2())));
								orderItem.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Mark items that have a promotion
							for (int i = 0; i < TransactionBaseV2.priceDetails.size(); i++) {
								ItemRecord promoItem = TransactionBaseV2.priceDetails.get(i);
								if (orderItem.getItemCode().equals(promoItem.getItemCode())) {
									orderItem.setIsPromoEnabled("1");
									orderItem.setPromotionId(promoItem.getPromotionId());
									break;
								}
							}
							// The alternate description is defaulted to empty before it serves as
							// the fallback. After this step the description is never null.
							if (orderItem.getAlternateDescription() == null) {
								orderItem.setAlternateDescription("");
							}
							if (orderItem.getDescription() == null || orderItem.getDescription().length() == 0) {
								orderItem.setDescription(orderItem.getAlternateDescription());
							}
							orderItem.setOrderUnit("0");
							orderItem.setPreviousOrderUnit("0");
							orderItem.setQuantityBreakdown("0,0,0");
							orderItem.setModified(false);
							orderItem.setFreeQtyText("0");
							orderItem.setSchemeDiscount(0.0d);
							// This reads capQuotaList, so the cap quotas must be loaded before
							// order data whenever the cap quota mode is non-zero.
							if (RouteInfo.getCapQuotaMode() != 0) {
								loadItemCapQuota(orderItem);
							}
							orderItem.setIsB2BProduct(cursor.getString(cursor.getColumnIndex("IsB2BProduct")));
							// Mode 0 adds every item, and mode 1 adds only items whose adjusted
							// price is above zero. Any other mode adds nothing.
							if (AppSettings.getOrderItemFilterMode() == 0) {
								OrderTaking.items.add(orderItem);
							}
							else if (AppSettings.getOrderItemFilterMode() == 1) {
								if (orderItem.getPrice() > 0.0d) {
									OrderTaking.items.add(orderItem);
								}
							}
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch (Exception ex) {
			ErrorLogger.log("loadOrderData", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Order data is loaded first, then saved pre-order entries are overlaid by item number. The
	 * entry's price replaces the adjusted price. If two entries share an item number, the later
	 * one overwrites the earlier. Matched items are marked modified.
	 */
	public void loadPreOrderData() {
		try {
			loadOrderData();
			for (int i = 0; i < OrderTaking.items.size(); i++) {
				OrderData.OrderItem item = OrderTaking.items.get(i);
				for (int j = 0; j < orderItems.size(); j++) {
					OrderItemData.ItemEntry entry = orderItems.get(j);
					String itemNumber = String.valueOf(entry.getItemNumber());
					double quantity = entry.getQuantity();
					String orderUnit = entry.getOrderUnit();
					if (item.getItemNumber().equals(itemNumber)) {
						item.setPreOrderQuantity(quantity);
						item.setQuantity(quantity);
						item.setOrderUnit(orderUnit);
						item.setPrice(entry.getPrice());
						item.setPreviousOrderUnit(orderUnit);
						item = OrderTaking.updateOrderQuantities(this, quantity, item);
						item.setModified(true);
						OrderTaking.items.set(i, item);
					}
				}
			}
		}
		catch (Exception ex) {
			ErrorLogger.log("loadPreOrderData", ex, this.getClass().getSimpleName());
		}
	}

	/**
	 * Each row overwrites the used quota of every cap quota entry with the same id. Rows whose id
	 * matches no entry are ignored.
	 */
	public final void loadPreviousCapQuotaData(int customerCode) {
		Cursor cursor = null;
		try {
			cursor = this.orderCalculator.getPreviousUsedCapQuota(customerCode);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String capQuotaId = cursor.getString(cursor.getColumnIndex("RouteProductCapQuotaID"));
					double usedQuota = cursor.getDouble(cursor.getColumnIndex("EditedUsedQuota"));
					for (OrderData.CapQuota capQuota : capQuotaList) {
						if (capQuota.getCapQuotaId().equals(capQuotaId)) {
							capQuota.setUsedQuota(usedQuota);
						}
					}
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e) {
			ErrorLogger.log("loadPreviousCapQuotaData", e, this.getClass().getSimpleName());
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}
	//region Database Operations
	public final void loadPreviousData(int iTransactionKey, boolean fullFill, boolean freeGoods)
	{
		Cursor c = null;

		try
		{
			// Cap quota data is loaded first, and only when the mode is nonzero.
			if (FeatureFlags.getCapQuotaMode() != 0)
				loadPreviousCapQuotaData(iTransactionKey);

			// This must run before the cursor loop, which only updates items already present in
			// OrderTaking.items.
			loadOrderData(); // load order data from database

			String nameColumn, alternateDescriptionColumn;

			// A non-English language takes the name from "ItemDescriptionA" and the secondary text
			// from "ItemDescription". A null or empty language falls back to the English order.
			if (AppConfig.language != null && AppConfig.language.length() != 0)
			{
				if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
				{
					nameColumn = "ItemDescriptionA";
					alternateDescriptionColumn = "ItemDescription";
				}
				else
				{
					nameColumn = "ItemDescription";
					alternateDescriptionColumn = "ItemDescriptionA";
				}
			}
			else
			{
				nameColumn = "ItemDescription";
				alternateDescriptionColumn = "ItemDescriptionA";
			}
			// load previous order data

			c = orderCalculator.getPreviousTransactionDetails(filtered, fullFill, freeGoods, iTransactionKey);

			// A null cursor returns early, so the order comments are not loaded either.
			if (c == null)
				return;
			if (c.moveToFirst())
			{
				do
				{
					String str_temp = "";

					String itemNumber = c.getString(c.getColumnIndex("ItemNumber"));
					int transKey = AppUtils.toInt(c.getString(c.getColumnIndex("TransactionKey")));
					String strInternalDocNo = "";
					double quantity = c.getDouble(c.getColumnIndex("ItemQuantity"));
					double price = c.getDouble(c.getColumnIndex("ItemPrice"));
					String displayQty = c.getString(c.getColumnIndex("DisplayItemQuantity"));
					// These values are read only for fulfilment. Otherwise strInternalDocNo stays
					// "" rather than null, so lines with a positive total are still marked
					// lot-tracked, with the duplicate flag false.
					int fulfillQty = 0;
					if (fullFill)
					{
						fulfillQty = AppUtils.toInt(c.getString(c.getColumnIndex("FulfillQuantity")));
						strInternalDocNo = c.getString(c.getColumnIndex("InternalDocumentNo"));
					}

					// Only the first item with a matching item number is updated, because of the
					// break below.
					for (int i = 0; i < OrderTaking.items.size(); i++)
					{
						OrderData.OrderItem item = OrderTaking.items.get(i);
						if (item.getItemNumber().equals(itemNumber))
						{
							byte type = CustomerContext.getPriceMode();
							// Price modes 1, 3 and 4 keep the stored line price. Every other mode
							// reprices from QueryFilter, passing the current unit price.
							if (type == 1 || type == 3 || type == 4)
							{
								item.setUnitPrice(price);
								item.setFormattedPrice(AppUtils.formatNumber(AppUtils.roundTo(item.getUnitPrice(), CurrencySettings.getDecimalPlaces())));
							}
							else
							{
								item.setUnitPrice(QueryFilter.getItemPrice(this, item.getItemNumber(), item.getUnitPrice()));
							}
							item.setFormattedPrice(AppUtils.formatNumber(AppUtils.roundTo(item.getUnitPrice(), CurrencySettings.getDecimalPlaces())));
							item.setSelected(true);

							// The returned item replaces the local reference, and that returned
							// object is what gets written back at index i.
							item = OrderTaking.updateOrderQuantities(this, quantity, item);

							// The stored display quantity overrides whatever updateOrderQuantities
							// set.
							item.setDisplayQuantity(displayQty);
							item.setQuantityLabel(displayQty);
							item.setFulfilledQty(fulfillQty);
							double totalAmount = item.getTotalAmount();
							if(totalAmount > 0 && strInternalDocNo != null)
							{
								item.setLotTracked(true);
								DuplicateChecker duplicateChecker = new DuplicateChecker(this);
								if(fullFill && duplicateChecker.contains(strInternalDocNo, item.getItemNumber()))
								{
									item.setDuplicateFlag(true);
								}
								else
								{
									item.setDuplicateFlag(false);
								}
							}
							else
							{
								item.setDuplicateFlag(false);
								item.setLotTracked(false);
							}

							item.setAmountText(UomHelper.formatValue(this, item.getCurrencyCode(), item.getQuantity(), true));

							OrderTaking.items.set(i, item);
							break;
						}
					}

					try
					{
						// Type 5 rows are appended as new lines whether or not the loop above
						// matched the item number.
						if (AppUtils.toInt(c.getString(c.getColumnIndex("TransactionType"))) == 5)
						{
							Cursor preOrderCursor = QueryFilter.getPreOrderItem(this, itemNumber, iTransactionKey);
							// In this do-while, continue jumps to the moveToNext() condition, so a
							// missing pre-order item skips just this row.
							if (preOrderCursor == null)
								continue;

							if (preOrderCursor.moveToFirst())
							{
								OrderData.OrderItem item = new OrderData().new OrderItem();

								item.setItemCode(preOrderCursor.getString(preOrderCursor.getColumnIndex("ItemCode")));
								item.setItemName(preOrderCursor.getString(preOrderCursor.getColumnIndex(nameColumn)));
								item.setAlternateDescription(preOrderCursor.getString(preOrderCursor.getColumnIndex(alternateDescriptionColumn)));
								item.setItemCount(0);
								item.setItemNumber(preOrderCursor.getString(preOrderCursor.getColumnIndex("ItemNumber")));
								item.setTransactionKey("");
								item.setTransactionType(String.valueOf(5));
								item.setItemTypeCode(preOrderCursor.getInt(preOrderCursor.getColumnIndex("ItemTypeCode")));
								item.setDiscountText("0");
								item.setCost(0);
								item.setFulfillStatus(0);
								item.setUnitOfMeasure(preOrderCursor.getString(preOrderCursor.getColumnIndex("UnitsOfMeasure")));
								item.setRecordedPrice(0);

								try
								{// a failure reading these columns is only printed
									item.setNumerator(preOrderCursor.getDouble(preOrderCursor.getColumnIndex("Numerator")));
									item.setDenominator(preOrderCursor.getDouble(preOrderCursor.getColumnIndex("Denominator")));
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								if (item.getAlternateDescription() == null)
									item.setAlternateDescription("");

								// This depends on the description having been made non-null just
								// above, so the name is never left null.
								if (item.getItemName() == null || item.getItemName().length() == 0)
									item.setItemName(item.getAlternateDescription());

								item.setQuantity(quantity);
								item.setDisplayQuantity(displayQty);
								item.setQuantityLabel(displayQty);
								item.setNewItem(true);

								// This replaces the display quantity set at 180 with the formatted
								// total amount.
								str_temp = UomHelper.formatValue(this, item.getCurrencyCode(), item.getTotalAmount(), true);
								item.setDisplayQuantity(str_temp);
								item.setQuantityLabel(str_temp);

								item.setSequence("0");
								// A sequence of "0" and a line number of -1 mark this as a newly
								// added line.
								item.setLineNo(-1);

								OrderTaking.items.add(item);
							}

							preOrderCursor.close();
						}
					}
					catch (Exception e)
					{
						// The error is logged per row, and the loop then continues with the next
						// row.
						ErrorLogger.logError("loadPreviousData-otheritems", e, getClass().getSimpleName());
					}
				} while (c.moveToNext());
			}

			c.close();
			loadOrderComments(iTransactionKey);
		}
		catch (Exception e)
		{
			ErrorLogger.logError("loadPreviousData", e, getClass().getSimpleName());
		}
	}

	//region ItemStock
	public void loadStockData()
	{
			try
			{
				NormCatalog.ItemStockRow entry; String key;
				for (int i = 0; i < OrderTaking.items.size(); i++)
				{
					OrderData.OrderItem item = OrderTaking.items.get(i);
					for (int j = 0; j < TransactionBase.normEntries.size(); j++)
					{
						entry = TransactionBase.normEntries.get(j);
						key = entry.getItemNumber();
						if (item.getItemNumber().equals(key))
						{
							item.setStockOnHand(entry.getStockOnHand());
							item.setMinQty(entry.getMinQty());
							item.setReorderQty(entry.getReorderQty());
							item.setMaxQty(entry.getMaxQty());
							item.setSafetyQty(entry.getSafetyQty());
							item.setOnOrderQty(entry.getOnOrderQty());
							item.setAllocatedQty(entry.getAllocatedQty());
							item.setAvailableQty(entry.getAvailableQty());
							item.setBalanceQty(entry.getBalanceQty());
							item.setCostPrice(entry.getCostPrice());
							item.setSalesQty(entry.getSalesQty());
							item.setLastSoldDate(entry.getLastSoldDate());
							// These setters reuse entry fields already copied above rather than
							// separate values.
							item.setReorderLevel(entry.getReorderQty());
							item.setMinOrderQty(entry.getAvailableQty());
							item.setMaxOrderQty(entry.getSafetyQty());
							item.setIncrementQty(entry.getOnOrderQty());
							item.setRowState(entry.getAllocatedQty());
							item.setLineNo(entry.getBalanceQty());
							item.setUnitCost(entry.getUnitCost());
							item.setUnitSize(entry.getUnitSize());
							item.setPackSize(entry.getPackSize());
							item.setPackQty(entry.getPackQty());
							item.setPackUnit(entry.getPackUnit());
							item.setPackPrice(entry.getPackPrice());
							item.setPackCost(entry.getPackCost());
							if(entry.getNote()!= null && entry.getNote().length()>0)
							item.setHasNote(true);
							// With fillQtyMode 1 the fill quantity is prefilled from the reorder
							// quantity, otherwise 0.
							if (AppConfig.fillQtyMode == 1)
								item.setFillQty(entry.getReorderQty());
							else
								item.setFillQty(0);
							item.setSalesRank(entry.getSalesRank());
							item.setStockType(entry.getStockType());
							item.setBranch(entry.getBranch());

							// Collects each qualifying item group once. messageList must already
							// be assigned, or the first add throws and the remaining items are
							// skipped.
							if (item.getNetQuantity() > 0 || item.getStatusCode() == 0 || item.getStatusCode() == 3)
							{
								if(!messageList.contains(item.getItemGroup()))
									messageList.add(item.getItemGroup());
							}

							OrderTaking.items.set(i, item);
						}
					}
					// Runs for every item, matched or not. The item number is parsed as an int for
					// the stock value lookup.
					item.setStockValue(AppUtils.toDouble(QueryFilter.getStockValue(this, AppUtils.toInt(item.getItemNumber()))));
					OrderTaking.items.set(i, item);
				}
			}
			catch (Exception e)
			{
				ErrorLogger.logError("loadStockData", e, getClass().getSimpleName());
			}
	}

	/**
	 * Reads the groups that loadStockData collected, so it must run after it. At level 1, items
	 * with status -1 in those groups get line number 2.
	 */
	public final void loadStockTakeAtHierarchyLevel()
	{
		try
		{
			if (FeatureFlags.getStockTakeLevel() == 1)
			{
				for (int i = 0; i < messageList.size(); i++)
				{
					for (OrderData.OrderItem item : OrderTaking.items)
					{
						if (item.getItemGroup() != null)
						{
							if (messageList.get(i).equals(item.getItemGroup()) && item.getStatusCode() == -1)
							{
								item.setLineNo(2);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			ErrorLogger.logError("loadStockTakeAtHeirarchyLevel", e, getClass().getSimpleName());
		}
	}

	//endregion

	public final void loadViewInThread(){
		try
		{
			ErrorLogger.log("OrderTakingv2 - LoadViewInThread with order type:"+orderType,getClass().getSimpleName(), 4, "NAV");

			// The dialog is indeterminate and cannot be cancelled. The thread below does the
			// loading and posts the view work back through handlers.
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.Msg_Loading), true, false);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The pending order id comes from the "PrevTransactionKey" extra, with -1
						// when it is absent.
						if(FeatureFlags.getCapQuotaMode()!= 0)
						{
							setPendingOrderId(OrderTakingV2.this, getIntent().getIntExtra("PrevTransactionKey",-1));
							runLoadPreviousCapQuotaData(OrderTakingV2.this, getPendingOrderId(OrderTakingV2.this));
						}

						// Mode 0 clears the presold date, prefix and purpose before starting a
						// fresh order.
						if(orderType==0) {
							OrderCalculator.setPresoldOrderDate(""); // reset presold order values
							OrderCalculator.setPresoldOrderPrefix("");
							OrderCalculator.setSalesPurpose("");
							OrderCalculator.setTransactionDateTime(AppMode.getCurrentDateTime());
							runLoadOrderData(OrderTakingV2.this);
							getHandler(OrderTakingV2.this).post(new Runnable() {
								@Override
								public void run() {
									loadNormsCategory();
									refreshOrderList();
									loadStockData();
									updateSummary(OrderTaking.items);

									updateView();
									if (getProgressDialog(OrderTakingV2.this) != null) {
										if (getProgressDialog(OrderTakingV2.this).isShowing())
											getProgressDialog(OrderTakingV2.this).dismiss();
									}
								}
							});
						}
						else if(orderType==1 || orderType==4 )
						{
							OrderTaking.heldDataPending = true;
							OrderCalculator.setTransactionDateTime(AppMode.getCurrentDateTime());
							// Pre-order data is loaded for mode 4 or for fractional quantities.
							// Mode 1 with whole quantities collapses instead.
							if (!isFractionalQty() && orderType!=4)
								runLoadHeldData(OrderTakingV2.this);
							else
								loadPreOrderData();
							getHandler(OrderTakingV2.this).post(new Runnable() {
								@Override
								public void run() {
									loadNormsCategory();
									refreshOrderList();
									DbCategoryBase category;
									// Takes the last hierarchy entry, or the second last when
									// hierarchy mode is 1 in mode 1 with whole quantities. For
									// example, a size of 4 gives index 3 or 2, so the list needs
									// at least two entries in the second case.
									int index = (orderType==0 || isFractionalQty() || AppSettings.getHierarchyMode() != 1)?
											TransactionBase.hierarchyList.size()-1:(TransactionBase.hierarchyList.size()-2);
									category = lookupCategory(OrderTakingV2.this, index);
									setSelectedCategoryId(OrderTakingV2.this, category.getCategoryId());
									setSelectedCategoryCode(OrderTakingV2.this, category.getCategoryNumber());
									setSelectedCategoryName(OrderTakingV2.this, category.getCategoryDescription());
									setSelectedCategoryDescription(OrderTakingV2.this, category.getCategoryCode());

									// Filter ids 0, 1 and 3 mean "ALL" and 4 means multi-select.
									// Id 2 carries the chosen category's count and description.
									filterResponses.clear();
									filterResponses.add(new FilterResponse(0,"ALL",getString(R.string.Msg_All)));
									filterResponses.add(new FilterResponse(1,"ALL",getString(R.string.Msg_All)));
									filterResponses.add(new FilterResponse(3,"ALL",getString(R.string.Msg_All)));
									filterResponses.add(new FilterResponse(4,"Selected",(getString(R.string.Msg_MultiSelected))));

									filterResponses.add(new FilterResponse(2, Integer.toString(getSelectedCategoryId(OrderTakingV2.this)), getSelectedCategoryName(OrderTakingV2.this)));

									PermissionUtils.applyFilters(OrderTakingV2.this,filterLayout,filterResponses);

									// normFilterCode takes the id of the first "ALL" entry and
									// stays unchanged if there is none. Every category number must
									// be non-null.
									for (DbCategoryBase hierarchyCategory : TransactionBase.hierarchyList)
									{
										if (hierarchyCategory.getCategoryNumber().equals("ALL"))
										{
											normFilterCode = Integer.toString(hierarchyCategory.getCategoryId());
											break;
										}
									}
									// The list is refreshed again so it reflects the updated
									// normFilterCode.
									refreshOrderList();
									loadStockData();
									updateSummary(OrderTaking.items);
									updateView();
									if (getProgressDialog(OrderTakingV2.this) != null) {
										if (getProgressDialog(OrderTakingV2.this).isShowing())
											getProgressDialog(OrderTakingV2.this).dismiss();
									}
								}
							});
						}
						else if(orderType==2)
						{
							OrderTaking.heldDataPending = true;
							setPendingOrderId(OrderTakingV2.this, getIntent().getIntExtra("PrevTransactionKey", -1));
							((XnappPreSalesMain)getApplicationContext()).selectedIndex = getPendingOrderId(OrderTakingV2.this);
							setLastOrderCode(OrderTakingV2.this, getIntent().getStringExtra("DocumentNo"));
							setFullFill(OrderTakingV2.this, getIntent().getBooleanExtra("FullFillValue", false)) ;
							// "FullFillValue" and "freeGoods" both default to false when absent.
							runLoadPreviousData(OrderTakingV2.this, getPendingOrderId(OrderTakingV2.this), isFullFill(OrderTakingV2.this), getIntent().getBooleanExtra("freeGoods", false));
							getHandler(OrderTakingV2.this).post(new Runnable() {
								@Override
								public void run() {
									loadNormsCategory();
									refreshOrderList();
									DbCategoryBase category;
									// The rule is simpler than in mode 1: hierarchy mode 1 alone
									// selects the second last entry.
									int index = (AppSettings.getHierarchyMode() == 1) ? TransactionBase.hierarchyList.size()-2:TransactionBase.hierarchyList.size()-1;
									category = lookupCategory(OrderTakingV2.this, index);
									setSelectedCategoryId(OrderTakingV2.this, category.getCategoryId());
									setSelectedCategoryCode(OrderTakingV2.this, category.getCategoryNumber());
									setSelectedCategoryName(OrderTakingV2.this, category.getCategoryDescription());
									setSelectedCategoryDescription(OrderTakingV2.this, category.getCategoryCode());

									filterResponses.clear();
									filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
									filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
									filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
									filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));
									filterResponses.add(new FilterResponse(2, Integer.toString(getSelectedCategoryId(OrderTakingV2.this)), getSelectedCategoryName(OrderTakingV2.this)));

									PermissionUtils.applyFilters(OrderTakingV2.this,filterLayout,filterResponses);

									for (DbCategoryBase dbCategoryBase : TransactionBase.hierarchyList) {
										if (dbCategoryBase.getCategoryNumber().equals("ALL")) {
											normFilterCode = Integer.toString(dbCategoryBase.getCategoryId());
											break;
										}
									}

									refreshOrderList();
									loadStockData();

									updateView();
									if (getProgressDialog(OrderTakingV2.this) != null) {
										if (getProgressDialog(OrderTakingV2.this).isShowing())
											getProgressDialog(OrderTakingV2.this).dismiss();
									}

								}
							});

						}
					}
					catch (Exception e)
					{
						ErrorLogger.logError("onCreate - run", e,
								getClass().getSimpleName());
					}
				}
			}).start();
		}
		catch (Exception e)
		{
			ErrorLogger.logError("loadViewInThread", e, getClass().getSimpleName());
		}
	}

    public int childIndex;

    public OrderData orderData;

    public CollectionDbHelper collectionDbHelper;

    public int valueViewIdOffset = 0;

    public int selectedPosition = -1;

    public int itemCount = 0;

    public String statusMessage = "";

    public boolean busy = false;

    public void onDoneClicked() {
        try {
            //tidy up front
            if (bi300Service != null) {
                bi300Service.r();
                barcodeText = "";
            }
            // In location quota mode 1 the server is checked on a worker thread behind a progress
            // dialog; every other mode continues at once on the calling thread.
            if (AppSettings.getLocationQuotaMode() == 1) {
                progressDialog = ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.LblText_Location_QuotaLoading));
                //call the server in the background
                new Thread(new Runnable() {
                    public void run() {
                        String internetStatus = ConnectionChecker.checkInternet(AppConfig.serverUrl, OrderTakingV2.this);
                        Message message = Message.obtain();
                        // Only a status equal to the passed text counts as online; any other text
                        // takes the network-error branch with what = 31.
                        if (internetStatus.equals(getString(R.string.LblText_InternetPassed))) {

                            LogSender logSender = new LogSender(OrderTakingV2.this,
                                    AppConfig.userName,
                                    AppConfig.password,
                                    AppConfig.serverUrl);
                            OrderTakingV2.setStatusMessage(OrderTakingV2.this, logSender.getResult());

                            // An empty result, or the text "null" in any letter case, is handled
                            // as a failed download: what = -1 and the download error code is
                            // stored.
                            if (OrderTakingV2.getStatusMessage(OrderTakingV2.this).isEmpty()
                                    || OrderTakingV2.getStatusMessage(OrderTakingV2.this).equalsIgnoreCase("Null")){
                                message.what = -1;
                                OrderTakingV2.setStatusMessage(OrderTakingV2.this, "SYNCERROR_DOWNLOAD_ERROR");

                            }
                            else{

                                MessageHelper.showMessage(OrderTakingV2.this, OrderTakingV2.getStatusMessage(OrderTakingV2.this));

                                message.what = 1;

                            }

                        } else {
                            message.what = 31;

                            OrderTakingV2.setStatusMessage(OrderTakingV2.this, "SYNCERROR_NETWORKERROR");

                        }


                        // The status message is sent before the dialog runnable is posted, so the
                        // handler gets the outcome even if the runnable fails.
                        OrderTakingV2.getHandler(OrderTakingV2.this).sendMessage(message);
                        // on the main thread: dismiss the dialog and continue
                        OrderTakingV2.getHandler(OrderTakingV2.this).post(new Runnable() {
                            public void run() {
                                // The dialog may be missing or already closed by the time this
                                // runs, so it is dismissed only when present and showing.
                                if (OrderTakingV2.getProgressDialog(OrderTakingV2.this) != null && OrderTakingV2.getProgressDialog(OrderTakingV2.this).isShowing()) {
                                    OrderTakingV2.getProgressDialog(OrderTakingV2.this).dismiss();
                                }

                                // In route mode 1 without fractional quantities the orders are
                                // reloaded; in every other case only the totals are recalculated.
                                if (RouteInfo.getRouteMode() == 1 && !OrderTakingV2.isFractionalQty())
                                    OrderTakingV2.reloadOrders(OrderTakingV2.this);
                                else
                                    OrderTakingV2.runRefreshOrderList(OrderTakingV2.this);

                            }
                        });

                    }
                }).start();
            } else {
                // Without a quota check, route mode 1 outside pre-order goes to stock completion,
                // and everything else goes to order tracking.
                if (RouteInfo.getRouteMode() == 1 && !preOrder)
                    processStockDone();
                else
                    showOrderSummary();
            }
        } catch (Exception ex) {
            // Only the synchronous part is covered here; an exception thrown inside the worker
            // thread is not caught by this block.
            ErrorLogger.logError("btnDone", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Holds the view references of one week summary row so they can be looked up once and reused.
     */
    public static class WeekSummaryHolder {
        // the row views by their layout ids (getGroupView)
        public TextView tvAvailableQuota, tvAvailableQuotaTitle, tvAvgSales, tvCustStock, tvDisplayLocation,
                tvDisplayLocationTitle, tvEndCapLocation, tvEndCapLocationTitle, tvFullFillTitle,
                tvFullFillValue, tvInclvTaxLPAT, tvInclvTaxLPATTitle, tvItemCode, tvItemDesc, tvLOQty, tvLag,
                tvLagTitle, tvMoq, tvOrderQty, tvOrderSO, tvOrderValue, tvPreOrderTitle, tvPreOrderValue,
                tvRSP, tvRSPTitle, tvRemTarget, tvRemTargetTitle, tvShelfLocation, tvShelfLocationTitle,
                tvStoreLocation, tvStoreLocationTitle, tvTHB, tvUnitPrice, tvUnservicedQty,
                tvUnservicedQtyTitle, tvWHStock;
        public ImageView imgB2BProduct, imgMoq, imgOrderTaken, imgPromo, imgSOAchieved, imgStockStatus,
                imgTrend, imgUnitPrice;
        public LinearLayout linBottomLine, linMainLayout, linMiddleSeparator, linTopRow,
                llAvailableQuotaBoarder, llAvgSaleBoarder, llAvgSales, llCapQuota, llCustStock,
                llCustStockSeparator, llFullFill, llFullFillBoarder, llInclvTaxLPAT, llLOQBoarder, llLOQty,
                llLag, llLagSeparator, llMoq, llMoqSeparator, llPreOrder, llPreOrderBoarder, llRSP,
                llRSPBoarder, llRemTarget, llRemTargetBoarder, llTaxLPATBoarder, llUnserviceQty,
                llUnserviceQtyBoarder;
        public RelativeLayout relRow2;
        public TextView textUpperA;
        public ImageView imageUpperB;
        public TextView textUpperC, textUpperD, textUpperE, textUpperF, textUpperG, textUpperH, textUpperI, textUpperJ;
        public LinearLayout layoutUpperK, layoutUpperL, layoutUpperM, layoutUpperN, layoutUpperO, layoutUpperP,
                layoutUpperQ, layoutUpperR, layoutUpperS, layoutUpperT, layoutUpperU, layoutUpperV, layoutUpperW,
                layoutUpperX, layoutUpperY, layoutUpperZ;

        public TextView textLowerA;
        public LinearLayout layoutLowerAAlt;

        public TextView textLowerB;
        public LinearLayout layoutLowerBAlt;

        public TextView textLowerC;
        public RelativeLayout relativeLayoutLowerCAlt;
        public TextView textLowerD;
        public LinearLayout layoutLowerDAlt;
        public TextView textLowerE;
        public LinearLayout layoutLowerEAlt;
        public ImageView imageLowerF;
        public LinearLayout layoutLowerFAlt;
        public TextView textLowerG;
        public LinearLayout layoutLowerGAlt;
        public TextView textLowerH;
        public LinearLayout layoutLowerHAlt;
        public ImageView imageLowerI;
        public LinearLayout layoutLowerIAlt;
        public ImageView imageLowerJ;
        public LinearLayout layoutLowerJAlt;
        public ImageView imageLowerK;
        public LinearLayout layoutLowerKAlt;
        public TextView textLowerL, textLowerLAlt;
        public TextView textLowerM, textLowerMAlt;
        public TextView textLowerN, textLowerNAlt;
        public TextView textLowerO, textLowerOAlt;
        public TextView textLowerP;
        public ImageView imageLowerPAlt;
        public TextView textLowerQ;
        public ImageView imageLowerQAlt;
        public TextView textLowerR, textLowerRAlt;
        public TextView textLowerS;
        public LinearLayout layoutLowerSAlt;
        public TextView textLowerT;
        public LinearLayout layoutLowerTAlt;
        public TextView textLowerU;
        public ImageView imageLowerUAlt;
        public TextView textLowerV, textLowerW, textLowerX, textLowerY, textLowerZ;
    }

    public class GroupViewAdapter extends ExpandableAdapterBase {

        public GroupViewAdapter(ArrayList<OrderItemData.WeekItem> weekItems) {
            //each item is its own group
            super(weekItems.size(), 1);
            OrderTakingV2.this.weekItems = weekItems;
            // The value view id offset is set to the item count, e.g. 5 items give 5, one past the last
            // group index.
            OrderTakingV2.setValueViewIdOffset(OrderTakingV2.this, weekItems.size());
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Expand mode 1 gives each group one child, the week summary; any other mode returns
            // 0, so groups do not expand.
            if (AppSettings.getExpandMode() == 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View v = null;
            LayoutInflater inflater;
            try {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new view is inflated on every call and convertView is never reused.
                v = inflater.inflate(R.layout.week_summary_v2, null);

                if (v != null) {
                    // Binding a child also records its group as the child index and scrolls the
                    // list to it.
                    OrderTakingV2.setChildIndex(OrderTakingV2.this, groupPosition);
                    OrderTakingV2.getExpandableList(OrderTakingV2.this).smoothScrollToPosition(groupPosition);

                    OrderItemData.WeekItem weekItem = weekItems.get(groupPosition);

                    View linearLayoutMain = v.findViewById(R.id.linWeekSummaryMain);
                    // The cast requires the parent of linWeekSummaryMain to be a LinearLayout;
                    // otherwise the ClassCastException is logged and an unbound view is returned.
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayoutMain.getLayoutParams();

                    Resources resources = OrderTakingV2.this.getResources();
                    // getDimension returns pixels as a float, and the cast truncates, e.g. 7.9
                    // becomes 7.
                    int margin = (int) resources.getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                    linearLayoutParams.setMargins(margin, 0, margin, 0);

                    //fill the upper part
                    bindWeekItem(weekItem, weekItem.getWeekLabel());

                    //lower part
                    TextView tvWeek1Sales = (TextView) v.findViewById(R.id.tvWeek1);
                    // Ids with a doubled digit hold quantities, and ids with a single digit hold
                    // sales.
                    TextView tvWeek1Qty = (TextView) v.findViewById(R.id.tvWeek11);
                    TextView tvWeek2Sales = (TextView) v.findViewById(R.id.tvWeek2);
                    TextView tvWeek2Qty = (TextView) v.findViewById(R.id.tvWeek22);

                    TextView tvWeek3Sales = (TextView) v.findViewById(R.id.tvWeek3);
                    TextView tvWeek3Qty = (TextView) v.findViewById(R.id.tvWeek33);
                    TextView tvWeek4Sales = (TextView) v.findViewById(R.id.tvWeek4);
                    TextView tvWeek4Qty = (TextView) v.findViewById(R.id.tvWeek44);

                    TextView tvWeek5Sales = (TextView) v.findViewById(R.id.tvWeek5);
                    TextView tvWeek5Qty = (TextView) v.findViewById(R.id.tvWeek55);
                    TextView tvWeek6Sales = (TextView) v.findViewById(R.id.tvWeek6);
                    TextView tvWeek6Qty = (TextView) v.findViewById(R.id.tvWeek66);

                    TextView tvWeek7Sales = (TextView) v.findViewById(R.id.tvWeek7);
                    TextView tvWeek7Qty = (TextView) v.findViewById(R.id.tvWeek77);
                    TextView tvWeek8Sales = (TextView) v.findViewById(R.id.tvWeek8);
                    TextView tvWeek8Qty = (TextView) v.findViewById(R.id.tvWeek88);


                    tvWeek1Qty.setText(String.valueOf(weekItem.getWeek1Qty()));
                    tvWeek2Qty.setText(String.valueOf(weekItem.getWeek2Qty()));
                    tvWeek3Qty.setText(String.valueOf(weekItem.getWeek3Qty()));
                    tvWeek4Qty.setText(String.valueOf(weekItem.getWeek4Qty()));
                    tvWeek5Qty.setText(String.valueOf(weekItem.getWeek5Qty()));
                    tvWeek6Qty.setText(String.valueOf(weekItem.getWeek6Qty()));
                    tvWeek7Qty.setText(String.valueOf(weekItem.getWeek7Qty()));
                    tvWeek8Qty.setText(String.valueOf(weekItem.getWeek8Qty()));

                    tvWeek1Sales.setText(String.valueOf(weekItem.getWeek1Sales()));
                    tvWeek2Sales.setText(String.valueOf(weekItem.getWeek2Sales()));
                    tvWeek3Sales.setText(String.valueOf(weekItem.getWeek3Sales()));
                    tvWeek4Sales.setText(String.valueOf(weekItem.getWeek4Sales()));
                    tvWeek5Sales.setText(String.valueOf(weekItem.getWeek5Sales()));
                    tvWeek6Sales.setText(String.valueOf(weekItem.getWeek6Sales()));
                    tvWeek7Sales.setText(String.valueOf(weekItem.getWeek7Sales()));
                    tvWeek8Sales.setText(String.valueOf(weekItem.getWeek8Sales()));

                }
            } catch (Exception ex) {
                ErrorLogger.logError("getChildView", ex, GroupViewAdapter.class.getSimpleName());
            }
            // If inflation failed this is null; after a later exception the view comes back partly
            // filled.
            return v;
        }

        /**
         * Returns two strings: [0] is the day count since the first row's sales date and [1] is
         * the average quantity per row. Both are "0" when there is no cursor or no rows.
         */
        public final String[] getSalesAvgAndLag(String articleCode) {
            String[] salesValues = new String[2];
            Cursor salesHistory = null;

            try {

                salesHistory = CategoryQueries.querySalesHistory(OrderTakingV2.this, articleCode);
                int counter = 0;

                if (null == salesHistory) {
                    salesValues[0] = "0";
                    salesValues[1] = "0";
                    return salesValues;
                }

                if (salesHistory.moveToFirst()) {

                    double sumValue = 0;

                    // days since the sale date of the first row
                    String salesDate = salesHistory.getString(salesHistory.getColumnIndex("SalesDate"));
                    // The absolute value keeps the count positive for dates on either side of
                    // today, and only the first row in the query's order is used.
                    salesValues[0] = String.valueOf(Math.abs(AppUtils.daysSince(salesDate)));

                    // add each row's quantity
                    do {
                        sumValue += salesHistory.getDouble(salesHistory.getColumnIndex("SalesQty"));
                        counter++;
                    } while (salesHistory.moveToNext());

                    if (counter > 0) {
                        // The sum is divided by the row count as a double, e.g. 12 over 3
                        // rows gives "4.0".
                        salesValues[1] = String.valueOf(sumValue / (double) counter);
                    } else {
                        salesValues[1] = "0";
                    }

                } else {
                    salesValues[0] = "0";
                    salesValues[1] = "0";
                }

                salesHistory.close();
                return salesValues;

            } catch (Exception ex) {
                ErrorLogger.logError("getSalesAvgQtyAndSalesLag", ex, GroupViewAdapter.class.getSimpleName());
                // If the exception comes before a value is set, an element of the returned array
                // may still be null.
                return salesValues;
            }
        }

        // Builds the row of one order item; touching its second row or its right slide row opens stock entry
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                final WeekSummaryHolder holder;

                // Views are recycled through the holder. Inflating with a null parent means the
                // root's layout attributes are not taken from the list.
                if (convertView == null) {
                    holder = new WeekSummaryHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.order_taking_main_v2, null);

                    holder.imgOrderTaken = (ImageView) convertView.findViewById(R.id.imgOrderTaken);
                    holder.imgTrend = (ImageView) convertView.findViewById(R.id.imgTrend);
                    holder.imgSOAchieved = (ImageView) convertView.findViewById(R.id.imgSOAchieved);
                    holder.tvWHStock = (TextView) convertView.findViewById(R.id.tvWHStock);
                    holder.tvCustStock = (TextView) convertView.findViewById(R.id.tvCustStock);
                    holder.llCustStock = (LinearLayout) convertView.findViewById(R.id.llCustStock);
                    holder.llCustStockSeparator = (LinearLayout) convertView.findViewById(R.id.llCustStockSeparator);
                    holder.tvLag = (TextView) convertView.findViewById(R.id.tvLag);
                    holder.llLag = (LinearLayout) convertView.findViewById(R.id.llLag);
                    holder.llLagSeparator = (LinearLayout) convertView.findViewById(R.id.llLagSeparator);
                    holder.tvLagTitle = (TextView) convertView.findViewById(R.id.tvLagTitle);
                    holder.tvUnitPrice = (TextView) convertView.findViewById(R.id.tvUnitPrice);
                    holder.tvRSP = (TextView) convertView.findViewById(R.id.tvRSP);
                    holder.tvRSPTitle = (TextView) convertView.findViewById(R.id.tvRSPTitle);
                    holder.llRSPBoarder = (LinearLayout) convertView.findViewById(R.id.llRSPBoarder);
                    holder.tvAvgSales = (TextView) convertView.findViewById(R.id.tvAvgSales);
                    holder.tvShelfLocation = (TextView) convertView.findViewById(R.id.tvShelfLocation);
                    holder.tvEndCapLocation = (TextView) convertView.findViewById(R.id.tvEndCapLocation);
                    holder.tvDisplayLocation = (TextView) convertView.findViewById(R.id.tvDisplayLocation);
                    holder.tvStoreLocation = (TextView) convertView.findViewById(R.id.tvStoreLocation);
                    holder.tvShelfLocationTitle = (TextView) convertView.findViewById(R.id.tvShelfLocationTitle);
                    holder.tvEndCapLocationTitle = (TextView) convertView.findViewById(R.id.tvEndCapLocationTitle);
                    holder.tvDisplayLocationTitle = (TextView) convertView.findViewById(R.id.tvDisplayLocationTitle);
                    holder.tvStoreLocationTitle = (TextView) convertView.findViewById(R.id.tvStoreLocationTitle);
                    holder.imgStockStatus = (ImageView) convertView.findViewById(R.id.imgStockStatus);
                    holder.llFullFill = (LinearLayout) convertView.findViewById(R.id.llFullFill);
                    holder.llAvgSales = (LinearLayout) convertView.findViewById(R.id.llAvgSales);
                    holder.llInclvTaxLPAT = (LinearLayout) convertView.findViewById(R.id.llInclvTaxLPAT);
                    holder.tvFullFillValue = (TextView) convertView.findViewById(R.id.tvFullFillValue);
                    holder.tvFullFillTitle = (TextView) convertView.findViewById(R.id.tvFullFillTitle);
                    holder.llFullFillBoarder = (LinearLayout) convertView.findViewById(R.id.llFullFillBoarder);
                    holder.tvItemDesc = (TextView) convertView.findViewById(R.id.tvItemDesc);
                    holder.tvItemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
                    holder.tvOrderSO = (TextView) convertView.findViewById(R.id.tvOrderSO);
                    holder.tvOrderQty = (TextView) convertView.findViewById(R.id.tvOrderQty);
                    holder.tvOrderValue = (TextView) convertView.findViewById(R.id.tvOrderValue);
                    holder.imgPromo = (ImageView) convertView.findViewById(R.id.imgPromo);
                    holder.llTaxLPATBoarder = (LinearLayout) convertView.findViewById(R.id.llTaxLPATBoarder);
                    holder.tvInclvTaxLPAT = (TextView) convertView.findViewById(R.id.tvInclvTaxLPAT);
                    holder.llInclvTaxLPAT = (LinearLayout) convertView.findViewById(R.id.llInclvTaxLPAT);
                    holder.tvInclvTaxLPATTitle = (TextView) convertView.findViewById(R.id.tvInclvTaxLPATTitle);
                    holder.tvAvailableQuota = (TextView) convertView.findViewById(R.id.tvAvailableQuota);
                    holder.tvAvailableQuotaTitle = (TextView) convertView.findViewById(R.id.tvAvailableQuotaTitle);
                    holder.llAvailableQuotaBoarder = (LinearLayout) convertView.findViewById(R.id.llAvailableQuotaBoarder);
                    holder.llRSP = (LinearLayout) convertView.findViewById(R.id.llRSP);
                    LinearLayout linMore = (LinearLayout) convertView.findViewById(R.id.linMore);
                    LinearLayout linSecondRow1 = (LinearLayout) convertView.findViewById(R.id.linRow2);
                    final LinearLayout linRightSlideRow1 = (LinearLayout) convertView.findViewById(R.id.linRightSlideRow);
                    holder.linMainLayout = (LinearLayout) convertView.findViewById(R.id.linMainLayout);
                    LinearLayout border3 = (LinearLayout) convertView.findViewById(R.id.border3);
                    holder.llPreOrder = (LinearLayout) convertView.findViewById(R.id.llPreOrder);
                    holder.tvPreOrderValue = (TextView) convertView.findViewById(R.id.tvPreOrderValue);
                    holder.tvPreOrderTitle = (TextView) convertView.findViewById(R.id.tvPreOrderTitle);
                    holder.llPreOrderBoarder = (LinearLayout) convertView.findViewById(R.id.llPreOrderBoarder);
                    holder.llCapQuota = (LinearLayout) convertView.findViewById(R.id.llCapQuota);
                    holder.tvLOQty = (TextView) convertView.findViewById(R.id.tvLOQty);
                    holder.tvTHB = (TextView) convertView.findViewById(R.id.tvTHB);
                    holder.llLOQBoarder = (LinearLayout) convertView.findViewById(R.id.llLOQBoarder);
                    holder.llLOQty = (LinearLayout) convertView.findViewById(R.id.llLOQty);
                    holder.relRow2 = (RelativeLayout) convertView.findViewById(R.id.relRow2);
                    holder.linBottomLine = (LinearLayout) convertView.findViewById(R.id.linBottomLine);
                    holder.linTopRow = (LinearLayout) convertView.findViewById(R.id.linTopRow);
                    holder.linMiddleSeparator = (LinearLayout) convertView.findViewById(R.id.linMiddleSeparator);
                    holder.llAvgSaleBoarder = (LinearLayout) convertView.findViewById(R.id.llAvgSaleBoarder);
                    holder.llRemTargetBoarder = (LinearLayout) convertView.findViewById(R.id.llRemTargetBoarder);
                    holder.llUnserviceQtyBoarder = (LinearLayout) convertView.findViewById(R.id.llUnserviceQtyBoarder);
                    holder.llRemTarget = (LinearLayout) convertView.findViewById(R.id.llRemTarget);
                    holder.llUnserviceQty = (LinearLayout) convertView.findViewById(R.id.llUnserviceQty);
                    holder.tvRemTarget = (TextView) convertView.findViewById(R.id.tvRemTarget);
                    holder.tvUnservicedQty = (TextView) convertView.findViewById(R.id.tvUnservicedQty);
                    holder.tvRemTargetTitle = (TextView) convertView.findViewById(R.id.tvRemTargetTitle);
                    holder.tvUnservicedQtyTitle = (TextView) convertView.findViewById(R.id.tvUnservicedQtyTitle);
                    holder.imgB2BProduct = (ImageView) convertView.findViewById(R.id.imgB2BProduct);
                    holder.imgUnitPrice = (ImageView) convertView.findViewById(R.id.imgUnitPrice);
                    holder.llMoqSeparator = (LinearLayout) convertView.findViewById(R.id.llMoqSeparator);
                    holder.llMoq = (LinearLayout) convertView.findViewById(R.id.llMoq);
                    holder.tvMoq = (TextView) convertView.findViewById(R.id.tvMoq);
                    holder.imgMoq = (ImageView) convertView.findViewById(R.id.imgMoq);
                    convertView.setTag(holder);
                } else {
                    // A recycled view must carry a WeekSummaryHolder tag. Any other tag makes the
                    // cast throw, which is caught below.
                    holder = (WeekSummaryHolder) convertView.getTag();
                }

                if (holder != null) {
                    // Layout mode 1 shows the second row on every item whether or not the group is
                    // expanded. Other modes show it only when expanded.
                    if (RouteInfo.getLayoutMode() == 1) {
                        holder.relRow2.setVisibility(View.VISIBLE);
                        holder.linBottomLine.setVisibility(View.GONE);
                        holder.linTopRow.setBackgroundResource(0);
                        holder.linMiddleSeparator.setVisibility(View.VISIBLE);
                    } else {
                        if (isExpanded) {
                            holder.relRow2.setVisibility(View.VISIBLE);
                            holder.linBottomLine.setVisibility(View.GONE);
                            holder.linTopRow.setBackgroundResource(0);
                            holder.linMiddleSeparator.setVisibility(View.VISIBLE);
                        } else {
                            holder.relRow2.setVisibility(View.GONE);
                            holder.linMiddleSeparator.setVisibility(View.GONE);
                            holder.linTopRow.setBackgroundResource(R.drawable.lv_bg_v2);
                        }
                    }

                    // Position and item must match the items list. An index outside it throws and
                    // is handled by the catch at the end of this method.
                    final OrderData.OrderItem item = visibleItems.get(groupPosition);

                    if (AppSettings.getDisplayMode() == 1) {
                        holder.tvItemCode.setText(item.getShortItemCode());
                    } else {
                        holder.tvItemCode.setText(item.getItemCode());
                    }

                    // The view id is reassigned on every bind, so after recycling it always
                    // matches the current position, not the position the view was created for.
                    holder.tvOrderQty.setId(groupPosition);
                    holder.tvItemDesc.setText(item.getItemDescription());
                    holder.tvOrderQty.setText(OrderTakingV2.isFractionalQty() ? item.getOrderQtyText() : String.valueOf(item.getOrderQty()));
                    // The id is offset by the screen's value view id offset so the value view can be
                    // found from that index.
                    holder.tvOrderValue.setId(OrderTakingV2.getValueViewIdOffset(OrderTakingV2.this) + groupPosition);

                    // Shelf mode shows customer stock in place of the lag column. Every other
                    // column set in the else branch is left as the recycled view had it.
                    if (AppSettings.getShelfMode() != 0) {
                        holder.llCustStock.setVisibility(View.VISIBLE);
                        holder.llCustStockSeparator.setVisibility(View.VISIBLE);
                        holder.llLag.setVisibility(View.GONE);
                        holder.llLagSeparator.setVisibility(View.GONE);
                    } else {
                        holder.llLOQBoarder.setVisibility(View.GONE);
                        holder.llLOQty.setVisibility(View.GONE);

                        // The full-fill value is shown only for a full-fill order.
                        if (OrderTakingV2.isFullFill(OrderTakingV2.this)) {
                            holder.llFullFill.setVisibility(View.VISIBLE);
                            holder.llFullFillBoarder.setVisibility(View.VISIBLE);
                            holder.tvFullFillValue.setVisibility(View.VISIBLE);
                            holder.tvFullFillTitle.setVisibility(View.VISIBLE);
                            holder.tvFullFillValue.setText(item.getValueText());
                        } else {
                            holder.llFullFill.setVisibility(View.GONE);
                            holder.llFullFillBoarder.setVisibility(View.GONE);
                            holder.tvFullFillValue.setVisibility(View.GONE);
                            holder.tvFullFillTitle.setVisibility(View.GONE);
                        }

                        // CSQ mode 1 shows the item's lag value under the CSQ title. Otherwise the
                        // first element of the sales average and lag pair is shown under the lag
                        // title.
                        if (AppConfig.csqMode == 1) {
                            holder.tvLag.setText(AppUtils.formatNumber(item.getLagValue()));
                            holder.tvLagTitle.setText(getString(R.string.LblText_CSQ));
                        } else {
                            String[] lagValues = getSalesAvgAndLag(item.getSalesHistoryKey());
                            holder.tvLag.setText(lagValues[0]);
                            holder.tvLagTitle.setText(getString(R.string.LblText_Lag));
                        }

                        if (RouteInfo.getQuotaMode() != 0) {
                            // The quota is the price amount minus the cost amount. For example,
                            // 120 - 45 gives 75, which is then shown with the item's unit of
                            // measure.
                            double availableQuota = item.getPriceAmount() - item.getCostAmount();

                            holder.tvAvailableQuota.setVisibility(View.VISIBLE);
                            holder.tvAvailableQuotaTitle.setVisibility(View.VISIBLE);
                            holder.llCapQuota.setVisibility(View.VISIBLE);
                            holder.llAvailableQuotaBoarder.setVisibility(View.VISIBLE);
                            holder.tvAvailableQuota.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), availableQuota, true));


                            // With no note, every '0' character in the formatted quota becomes
                            // '-', so "0.00" shows as "-.--".
                            if (item.getNote() == null || item.getNote().length() == 0) {
                                String text = holder.tvAvailableQuota.getText().toString();
                                text = text.replace("0", "-");
                                holder.tvAvailableQuota.setText(text);
                            }

                        } else {
                            holder.tvAvailableQuota.setVisibility(View.GONE);
                            holder.tvAvailableQuotaTitle.setVisibility(View.GONE);
                            holder.llCapQuota.setVisibility(View.GONE);
                            holder.llAvailableQuotaBoarder.setVisibility(View.GONE);
                        }

                        holder.llCustStock.setVisibility(View.GONE);
                        holder.llCustStockSeparator.setVisibility(View.GONE);
                        holder.llLag.setVisibility(View.VISIBLE);
                        holder.llLagSeparator.setVisibility(View.VISIBLE);
                    }

                    if (AppSettings.getTaxMode() == 1) {
                        holder.llTaxLPATBoarder.setVisibility(View.VISIBLE);
                        holder.tvInclvTaxLPAT.setVisibility(View.VISIBLE);
                        holder.tvInclvTaxLPATTitle.setVisibility(View.VISIBLE);
                        holder.llInclvTaxLPAT.setVisibility(View.VISIBLE);

                        boolean showNetPrice = AppSettings.getLabelMode() == 1;

                        if (showNetPrice) {
                            // A stored value of 0 is taken to mean "not yet computed". Tax is then
                            // worked out on the item and the result is read back, so an item whose
                            // real value is 0 is recomputed on every bind.
                            if (item.getNetQty() != 0.0) {
                                holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundValue(item.getNetQty(), CurrencySettings.getCurrencyDigits())));
                            }
                            else {
                                if (AppSettings.getTaxCalcMode() == 1) {
                                    TaxSettings taxSettings = new TaxSettings(OrderTakingV2.this);
                                    taxSettings.applyTax(item, OrderTakingV2.this);
                                } else {
                                    TransactionBase.computeTax(item, OrderTakingV2.this);
                                }
                                holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundValue(item.getNetQty(), CurrencySettings.getCurrencyDigits())));
                            }
                        } else {
                            // Same rule as the net branch above, applied to the amount value.
                            if (item.getAmountValue() != 0.0) {
                                holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundValue(item.getAmountValue(), CurrencySettings.getCurrencyDigits())));
                            } else {
                                if (AppSettings.getTaxCalcMode() == 1) {
                                    TaxSettings taxSettings = new TaxSettings(OrderTakingV2.this);
                                    taxSettings.applyTax(item, OrderTakingV2.this);
                                } else {
                                    TransactionBase.computeTax(item, OrderTakingV2.this);
                                }
                                holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundValue(item.getAmountValue(), CurrencySettings.getCurrencyDigits())));
                            }
                        }
                    } else {
                        holder.llInclvTaxLPAT.setVisibility(View.GONE);
                        holder.llTaxLPATBoarder.setVisibility(View.GONE);
                        holder.tvInclvTaxLPAT.setVisibility(View.GONE);
                        holder.tvInclvTaxLPATTitle.setVisibility(View.GONE);
                    }

                    String warehouseStock = CategoryQueries.getWarehouseStock(OrderTakingV2.this, AppUtils.normalizeCode(item.getSalesHistoryKey()));
                    // Double.valueOf throws on a null or non-numeric stock string. The catch at
                    // the end of this method logs it, and the row is returned with every field
                    // bound after this line still showing what the recycled view last held.
                    holder.tvWHStock.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), Double.valueOf(warehouseStock), true));

                    holder.llAvgSales.setVisibility(View.GONE);
                    if (AppSettings.getAvgMode() == 1) {
                        holder.llAvgSaleBoarder.setVisibility(View.VISIBLE);
                        holder.llAvgSales.setVisibility(View.VISIBLE);
                        holder.tvAvgSales.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getAvgSales(), true));
                    } else {
                        holder.llAvgSaleBoarder.setVisibility(View.GONE);
                    }

                    if (AppSettings.getRemainderMode() == 1 && (isExpanded || (AppSettings.getDecimalMode() != 0 && !isExpanded))) {
                        holder.tvRSPTitle.setVisibility(View.VISIBLE);
                        holder.tvRSP.setVisibility(View.VISIBLE);
                        holder.llRSPBoarder.setVisibility(View.VISIBLE);
                        holder.llRSP.setVisibility(View.VISIBLE);

                        // The title reads MRP only when the currency code equals the MRP price
                        // constant, and RSP otherwise.
                        if (AppSettings.getCurrencyCode().equals(AppConstants.PRICE_MRP)) {
                            holder.tvRSPTitle.setText(getString(R.string.LblText_MRP));
                        } else {
                            holder.tvRSPTitle.setText(getString(R.string.LblText_RSP));
                        }
                    } else {
                        holder.tvRSPTitle.setVisibility(View.GONE);
                        holder.tvRSP.setVisibility(View.GONE);
                        holder.llRSPBoarder.setVisibility(View.GONE);
                        holder.llRSP.setVisibility(View.GONE);
                    }

                    if (AppSettings.getLabelMode() != 1) {
                        holder.tvRSP.setText(AppUtils.formatNumber(item.getRspValue()));
                    } else {
                        holder.tvRSP.setText(item.getRspText());
                    }

                    // Unlocked items get their price re-read from the cost lookup on every bind.
                    // Scrolling a row into view writes to the item and calls
                    // updateOrderQuantities, so binding has side effects on the order.
                    if (!item.isLocked()) {
                        double CostAmt = CategoryQueries.getCostByCode(OrderTakingV2.this, item.getSalesHistoryKey(), item.getPriceQty());
                        item.setPriceValue(CostAmt);
                        double OrderQty = item.getPriceQty();
                        item.setPriceText(AppUtils.formatNumber(AppUtils.roundValue(OrderQty, CurrencySettings.getCurrencyDigits())));
                        item.setRecalculated(true);
                        OrderTakingV2.updateOrderQuantities(OrderTakingV2.this, item.getQuantity(), item);
                    }

                    if (AppSettings.getRemainderMode() == 1) {
                        holder.tvRSPTitle.setVisibility(View.VISIBLE);
                        holder.tvRSP.setVisibility(View.VISIBLE);
                        holder.llRSPBoarder.setVisibility(View.VISIBLE);
                        holder.llRSP.setVisibility(View.VISIBLE);

                        if (AppSettings.getCurrencyCode().equals(AppConstants.PRICE_MRP)) {
                            holder.tvRSPTitle.setText(getString(R.string.LblText_MRP));
                        } else {
                            holder.tvRSPTitle.setText(getString(R.string.LblText_RSP));
                        }

                    } else {
                        holder.tvRSPTitle.setVisibility(View.GONE);
                        holder.tvRSP.setVisibility(View.GONE);
                        holder.llRSPBoarder.setVisibility(View.GONE);
                        holder.llRSP.setVisibility(View.GONE);
                    }

                    if (AppSettings.getLabelMode() != 1) {
                        holder.tvRSP.setText(AppUtils.formatNumber(item.getRspValue()));
                    } else {
                        holder.tvRSP.setText(item.getRspText());
                    }

                    if (!item.isLocked()) {
                        double CostAmt = CategoryQueries.getCostByCode(OrderTakingV2.this, item.getSalesHistoryKey(), item.getPriceQty());
                        item.setPriceValue(CostAmt);
                        double OrderQty = item.getPriceQty();
                        item.setPriceText(AppUtils.formatNumber(AppUtils.roundValue(OrderQty, CurrencySettings.getCurrencyDigits())));
                        item.setRecalculated(true);

                        OrderTakingV2.updateOrderQuantities(OrderTakingV2.this, item.getQuantity(), item);
                    }

                    if (!isExpanded && (AppSettings.getDecimalMode() == 0 || isExpanded)) {
                        holder.tvUnitPrice.setVisibility(View.GONE);
                        holder.imgUnitPrice.setVisibility(View.GONE);
                    } else {
                        holder.tvUnitPrice.setVisibility(View.VISIBLE);
                        holder.imgUnitPrice.setVisibility(View.VISIBLE);
                    }

                    holder.tvUnitPrice.setText(item.getUnitPriceText());
                    holder.tvLOQty.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getLimitValue(), true));

                    if (item.getTrendState() == 1) {
                        holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_up));
                    } else if (item.getTrendState() == 2) {
                        holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_down));
                    } else if (item.getTrendState() == 3) {
                        holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_neutral));
                    } else if (item.getTrendState() == 4) {
                        holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_unstable));
                    } else {
                        holder.imgTrend.setImageDrawable(null);
                    }

                    if (item.getQuantity() > 0) {
                        holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle_1);
                    } else {
                        holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle);
                    }

                    // Status 1 shows a star, 0 shows a disabled star, and any other value shows no
                    // icon.
                    int haveStock = getStockStatus(item, AppFlags.enabled, true);

                    if (haveStock == 1) {
                        holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star));
                    } else if (haveStock == 0) {
                        holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star_disabled));
                    } else {
                        holder.imgSOAchieved.setImageDrawable(null);
                    }

                    // The titles change only when at least four labels exist, and the order is
                    // shelf, display, store, end cap. With fewer labels the titles keep their
                    // layout or recycled text.
                    if (locationLabels != null && locationLabels.size() >= 4) {
                        holder.tvShelfLocationTitle.setText(locationLabels.get(0));
                        holder.tvDisplayLocationTitle.setText(locationLabels.get(1));
                        holder.tvStoreLocationTitle.setText(locationLabels.get(2));
                        holder.tvEndCapLocationTitle.setText(locationLabels.get(3));
                    }

                    // The customer stock is the sum of the four location stocks. For example, 2 +
                    // 0 + 5 + 1 gives 8. The sum is stored on the item and also decides the flag-3
                    // icon below.
                    double sum = item.getStockOne() + item.getStockTwo() + item.getStockThree() + item.getStockFour();
                    item.setTotal(sum);
                    holder.tvShelfLocation.setText(item.getShelfLocation());
                    holder.tvDisplayLocation.setText(item.getDisplayLocation());
                    holder.tvStoreLocation.setText(item.getStoreLocation());
                    holder.tvEndCapLocation.setText(item.getEndCapLocation());
                    int stockFlag = item.getStockFlag();
                    holder.tvCustStock.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), sum, true));

                    if (holder.imgStockStatus != null) {
                        // -1 hides the icon. 0 marks out of stock, and 1 and 2 both mark
                        // available. Any other flag leaves the icon as the recycled view had it.
                        if (stockFlag == -1) {
                            holder.imgStockStatus.setVisibility(View.GONE);
                        } else if (stockFlag == 0) {
                            holder.imgStockStatus.setVisibility(View.VISIBLE);
                            holder.imgStockStatus.setBackgroundResource(R.drawable.lv_oos);
                        } else if (stockFlag == 1) {
                            holder.imgStockStatus.setVisibility(View.VISIBLE);
                            holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
                        } else if (stockFlag == 2) {
                            holder.imgStockStatus.setVisibility(View.VISIBLE);
                            holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
                        } else if (stockFlag == 3) {
                            holder.imgStockStatus.setVisibility(View.VISIBLE);
                            // For flag 3, a zero location sum picks the out-of-stock download
                            // icon, and any other sum picks the plain downloaded icon.
                            if (sum == 0) {
                                holder.imgStockStatus.setBackgroundResource(R.drawable.oos_download);
                            } else {
                                holder.imgStockStatus.setBackgroundResource(R.drawable.downloaded);
                            }
                        }
                    }

                    // A null promo flag throws here. The icon image is chosen only for a promo
                    // item without the special flag, and its visibility is decided further down.
                    if (item.getPromoFlag().equals("1")) {
                        if (item.getSpecialFlag() == 0) {
                            if (item.getPromotionCount() > 0) {
                                holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon_1);
                            } else {
                                holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon);
                            }
                        }
                    }

                    // Without tax mode the column shows the order amount. With tax mode it shows
                    // the order quantity. Both are rounded to the currency's digits.
                    if (AppSettings.getTaxMode() != 1) {
                        String orderValue = AppUtils.formatNumber(AppUtils.roundValue(item.getOrderAmount(), CurrencySettings.getCurrencyDigits()));

                        // Only the exact text "0.0" is shortened to "0". Other zero forms such as
                        // "0.00" are shown as formatted.
                        if (orderValue.equals("0.0")) {
                            orderValue = "0";
                        }

                        holder.tvOrderValue.setText(orderValue);
                    } else {
                        String orderQuantity = AppUtils.formatNumber(AppUtils.roundValue(item.getOrderQuantity(), CurrencySettings.getCurrencyDigits()));

                        if (orderQuantity.equals("0.0")) {
                            orderQuantity = "0";
                        }

                        holder.tvOrderValue.setText(orderQuantity);
                    }

                    // An SO number of "0" makes the trend text the unit-of-measure text of the
                    // item's amount.
                    if (item.getSoNumber().equals("0")) {
                        item.setTrendText(UomHelper.getUomText(OrderTakingV2.this, item.getItemCode(), item.getUomAmount()));
                    }

                    holder.tvOrderSO.setText(item.getSoNumber());
                    holder.tvTHB.setText(AppSettings.getTHBLabel());

                    // The pre-order column is shown only in barcode mode and only when stock
                    // override is off.
                    if (OrderTakingV2.orderType != 0) {
                        if (!OrderTakingV2.isStockOverride()) {
                            holder.llPreOrder.setVisibility(View.VISIBLE);
                            holder.tvPreOrderTitle.setVisibility(View.VISIBLE);
                            holder.tvPreOrderValue.setVisibility(View.VISIBLE);
                            holder.llPreOrderBoarder.setVisibility(View.VISIBLE);
                            holder.tvPreOrderValue.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getPresoldAmount(), true));
                        }
                    }

                    if (AppSettings.getRemTargetMode() == 1) {
                        holder.llRemTarget.setVisibility(View.VISIBLE);
                        holder.tvRemTarget.setVisibility(View.VISIBLE);
                        holder.tvRemTargetTitle.setVisibility(View.VISIBLE);
                        holder.llRemTargetBoarder.setVisibility(View.VISIBLE);
                        holder.tvRemTarget.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getUomAmount(), true));
                    }

                    if (AppSettings.getUnserviceMode() == 1) {
                        holder.llUnserviceQty.setVisibility(View.VISIBLE);
                        holder.tvUnservicedQty.setVisibility(View.VISIBLE);
                        holder.tvUnservicedQtyTitle.setVisibility(View.VISIBLE);
                        holder.llUnserviceQtyBoarder.setVisibility(View.VISIBLE);
                        holder.tvUnservicedQty.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getUnservicedQty(), true));
                    }

                    boolean isBooked;

                    // Captured by the touch listeners below as it stood at bind time: true only
                    // for a row that has children and is collapsed. The listeners are recreated on
                    // every bind, so the value is refreshed whenever the row is rebound.
                    isBooked = (getChildrenCount(groupPosition) > 0) && !isExpanded;

                    LinearLayout linMore = (LinearLayout) convertView.findViewById(R.id.linMore);
                    LinearLayout linSecondRow1 = (LinearLayout) convertView.findViewById(R.id.linRow2);
                    LinearLayout linRightSlideRow1 = (LinearLayout) convertView.findViewById(R.id.linRightSlideRow);
                    // The tags let code outside this adapter read whether the row is booked.
                    linSecondRow1.setTag(isBooked);

                    // Touch handlers are attached only in swipe mode 1. In other modes the second
                    // row and slide row keep whatever listener they already had.
                    if (RouteInfo.getSwipeMode() == 1) {
                        final View rowView = convertView;
                        // Returning false leaves the touch unconsumed, so the list still receives
                        // it for scrolling and expansion. The body runs for every motion action
                        // (down, move, up), so the state below is set again on each one.
                        linSecondRow1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            @SuppressLint("ClickableViewAccessibility")
                            public boolean onTouch(View v, MotionEvent event) {
                                Log.e("XnappUI", "linSecondRow1.setOnTouchListener " + event.getAction());
                                if (isExpanded) {
                                    stockBlocked = false;
                                    rightSlideActive = false;
                                    // The second-row path resets the selected code to "0" and clears
                                    // rightSlideActive. The right-slide path instead calls
                                    // clearSelection and sets rightSlideActive to true, and that
                                    // flag tells the two entry modes apart.
                                    OrderTakingV2.setSelectedCode(OrderTakingV2.this, "0");
                                    // Stock entry is refused when the item's max quantity is 0 or
                                    // less, unless stock override is on. In that case stockBlocked
                                    // stays true for this touch and nothing else is changed.
                                    if (item.getMaxQty() <= 0 && !OrderTakingV2.isStockOverride()) {
                                        stockBlocked = true;
                                        Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Stock_Entry_Disabled), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Only the first active row is remembered. Later touches
                                        // leave savedRow alone until something else clears it.
                                        if (savedRow == null) {
                                            savedRow = activeRow;
                                        }
                                        row2Layout = (LinearLayout) rowView.findViewById(R.id.linRow2);
                                        rightSlideLayout = (LinearLayout) rowView.findViewById(R.id.linRightSlideRow);
                                        moreLayout = (LinearLayout) rowView.findViewById(R.id.linMore);
                                        stockStatusImage = (ImageView) rowView.findViewById(R.id.imgStockStatus);

                                        // These are fields of the screen, not of the row, so they
                                        // are shared by the listeners of all rows. The last row
                                        // touched decides which row the keypad works on.
                                        slideOpen = true;
                                        hasChildren = isBooked;
                                        // The labels are reloaded on every touch. The keypad
                                        // button uses the first label only when at least four are
                                        // loaded, and otherwise falls back to the default shelf
                                        // text.
                                        locationLabels = loadLocationLabels();
                                        Button keyPadButton = findViewById(R.id.btnKeyPadLocation);
                                        keyPadButton.setText(locationLabels != null && locationLabels.size() >= 4 ? locationLabels.get(0) : getString(R.string.LblText_shelf));
                                        keyPadButton.setBackgroundResource(R.drawable.keypad_keys_green);
                                        if (locationLabels != null && locationLabels.size() >= 4) {
                                            holder.tvShelfLocationTitle.setText(locationLabels.get(0));
                                            holder.tvDisplayLocationTitle.setText(locationLabels.get(1));
                                            holder.tvStoreLocationTitle.setText(locationLabels.get(2));
                                            holder.tvEndCapLocationTitle.setText(locationLabels.get(3));
                                        }

                                        activeRow = row2Layout;

                                        // Negative quantities are reset to 0 together with their
                                        // amounts, so a quantity and its amount never disagree in
                                        // sign.
                                        if (AppUtils.toDouble(item.getReturnQty()) < 0) {
                                            item.setReturnQty(0);
                                            item.setReturnAmount(0);
                                        }
                                        if (item.getDamagedQty() < 0) {
                                            item.setDamagedQty(0);
                                            item.setDamagedAmount(0);
                                        }
                                        if (item.getLostQty() < 0) {
                                            item.setLostQty(0);
                                            item.setLostAmount(0);
                                        }
                                        if (item.getSpoiledQty() < 0) {
                                            item.setSpoiledQty(0);
                                            item.setSpoiledAmount(0);
                                        }

                                        item.setDisplayText1(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockOne(), true));
                                        item.setDisplayText2(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockTwo(), true));
                                        item.setDisplayText3(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockThree(), true));
                                        item.setDisplayText4(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockFour(), true));

                                        holder.tvShelfLocation.setText(item.getShelfLocation());
                                        holder.tvDisplayLocation.setText(item.getDisplayLocation());
                                        holder.tvStoreLocation.setText(item.getStoreLocation());
                                        holder.tvEndCapLocation.setText(item.getEndCapLocation());
                                    }
                                }
                                return false;
                            }

                        });
                        linRightSlideRow1.setTag(isBooked);
                        linRightSlideRow1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            @SuppressLint("ClickableViewAccessibility")
                            public boolean onTouch(View v, MotionEvent event) {
                                // Touches on a collapsed row do nothing, so entry always starts
                                // from an expanded row.
                                if (isExpanded) {
                                    stockBlocked = false;
                                    // The selection is cleared before the max-quantity check, so
                                    // it is cleared even when entry is then refused.
                                    clearSelection();

                                    if (item.getMaxQty() <= 0 && !OrderTakingV2.isStockOverride()) {
                                        Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Stock_Entry_Disabled), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Log.e("XnappUI", "linRightSlideRow1.setOnTouchListener " + event.getAction());
                                        if (savedRow == null) {
                                            savedRow = activeRow;
                                        }
                                        rightSlideActive = true;
                                        row2Layout = (LinearLayout) rowView.findViewById(R.id.linRow2);
                                        rightSlideLayout = (LinearLayout) rowView.findViewById(R.id.linRightSlideRow);
                                        moreLayout = (LinearLayout) rowView.findViewById(R.id.linMore);
                                        stockStatusImage = (ImageView) rowView.findViewById(R.id.imgStockStatus);
                                        hasChildren = isBooked;
                                        slideOpen = true;
                                        activeRow = row2Layout;
                                        locationLabels = loadLocationLabels();

                                        Button keyPadButton = findViewById(R.id.btnKeyPadLocation);
                                        keyPadButton.setText(locationLabels != null && locationLabels.size() >= 4 ? locationLabels.get(0) : getString(R.string.LblText_shelf));
                                        keyPadButton.setBackgroundResource(R.drawable.keypad_keys_green);

                                        if (AppUtils.toDouble(item.getReturnQty()) < 0) {
                                            item.setReturnQty(0);
                                            item.setReturnAmount(0);
                                        }
                                        if (item.getDamagedQty() < 0) {
                                            item.setDamagedQty(0);
                                            item.setDamagedAmount(0);
                                        }
                                        if (item.getLostQty() < 0) {
                                            item.setLostQty(0);
                                            item.setLostAmount(0);
                                        }
                                        if (item.getSpoiledQty() < 0) {
                                            item.setSpoiledQty(0);
                                            item.setSpoiledAmount(0);
                                        }

                                        item.setDisplayText1(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockOne(), true));
                                        item.setDisplayText2(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockTwo(), true));
                                        item.setDisplayText3(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockThree(), true));
                                        item.setDisplayText4(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockFour(), true));

                                        // Overwrites the total stored during binding (the sum of
                                        // the four location stocks) with the sum of return,
                                        // damaged, lost and spoiled quantities. For example, 2 + 0
                                        // + 1 + 0 gives 3, which sets trend flag 1. A total of 0
                                        // sets -1.
                                        double total = AppUtils.toDouble(item.getReturnQty()) + 0.0 + item.getDamagedQty() + item.getLostQty() + item.getSpoiledQty();
                                        item.setTotal(total);

                                        if (total > 0) {
                                            item.setTrendFlag(1);
                                        } else {
                                            item.setTrendFlag(-1);
                                        }
                                        // The line total text is formatted with the item's unit of
                                        // measure, the same way as the four location texts above.
                                        item.setLineTotalText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getLineTotal(), true));
                                    }
                                }
                                return false;
                            }

                        });
                    }

                    // An expanded row with children gets the selected background and remembers its
                    // stock icon for the keypad. A collapsed row shows the "more" marker only when
                    // it has children, and brings it to the front so the second row cannot cover
                    // it.
                    if (getChildrenCount(groupPosition) > 0 && isExpanded) {
                        holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                        linSecondRow1.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
                        linMore.setVisibility(View.INVISIBLE);
                        stockStatusImage = holder.imgStockStatus;
                    } else {
                        holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_v2);
                        linSecondRow1.setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
                        if (getChildrenCount(groupPosition) > 0) {
                            linMore.setVisibility(View.VISIBLE);
                            linMore.bringToFront();
                        } else {
                            linMore.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (item.getPromoFlag().equals("1") && item.getSpecialFlag() == 0) {
                        holder.imgPromo.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgPromo.setVisibility(View.GONE);
                    }

                    // When the route code is a comma-separated list, it gives the description
                    // colour. Otherwise the colour comes from the selected category description while
                    // the item count is 0, and from the selected category code after that. A parsed colour of 0 means none was
                    // found, so the text falls back to black.
                    int descriptionColor = 0;
                    if (item.getRouteCode() != null && item.getRouteCode().length() > 0 && item.getRouteCode().contains(",")) {
                        descriptionColor = AppUtils.parseColor(item.getRouteCode().split(","));
                    } else {
                        if (OrderTakingV2.getItemCount(OrderTakingV2.this) == 0) {
                            descriptionColor = AppUtils.parseColor(new String[]{OrderTakingV2.getSelectedCategoryDescription(OrderTakingV2.this)});
                        } else {
                            descriptionColor = AppUtils.parseColor(new String[]{OrderTakingV2.getSelectedCategoryCode(OrderTakingV2.this)});
                        }
                    }

                    if (descriptionColor != 0) {
                        holder.tvItemDesc.setTextColor(descriptionColor);
                    } else {
                        holder.tvItemDesc.setTextColor(Color.BLACK);
                    }

                    // The first row has no predecessor, so previous stays 0 and the row is
                    // compared with itself.
                    int previous = 0;
                    if (groupPosition > 0) {
                        previous = groupPosition - 1;
                    }

                    if (item.getPriorityFlag() == 1) {
                        holder.tvItemDesc.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    // The cast holds only while linMainLayout sits inside a LinearLayout in the
                    // row layout. Moving it to another parent type makes this throw, and the rest
                    // of the bind is skipped.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.linMainLayout.getLayoutParams();
                    // getDimension returns pixels as a float, and the cast truncates any fraction.
                    int getMarginValueInPixel = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                    int getMarginHeightValueInPixel = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_height_v2);

                    // The margins change only when both rows have a promo group. A shared group
                    // gets a negative top margin of one divider height, which pulls the row up
                    // against the one above so the group reads as one block. If either group is
                    // null, the params keep whatever margins the recycled view had.
                    if (visibleItems.get(previous).getPromoGroup() != null && item.getPromoGroup() != null) {
                        if (item.getPromoGroup().equals(visibleItems.get(previous).getPromoGroup())) {
                            param.setMargins(getMarginValueInPixel, -getMarginHeightValueInPixel, getMarginValueInPixel, 0);
                        } else {
                            param.setMargins(getMarginValueInPixel, getMarginValueInPixel, getMarginValueInPixel, 0);
                        }
                    }

                    holder.linMainLayout.setLayoutParams(param);

                    // An expanded row with no children still gets the selected look. The swipe
                    // state keeps the row slid open only when keepSlide is set.
                    if (isExpanded) {
                        if (getChildrenCount(groupPosition) == 0) {
                            holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                            linSecondRow1.setBackgroundColor((getResources().getColor(R.color.beige_v2)));
                        }
                        boolean isKeepSlided = keepSlide;
                        LinearLayout linEndRow = OrderTakingV2.getListLayout(OrderTakingV2.this);
                        PermissionUtils.setSwipeState(linSecondRow1, linRightSlideRow1, isKeepSlided, null, true, linEndRow, swipeViews, swipeSeparators, OrderTakingV2.isStockOverride(), false, item.isFullFill());
                    } else {
                        // A collapsed row is always reset to the unslid state with no end row or
                        // swipe views.
                        PermissionUtils.setSwipeState(linSecondRow1, linRightSlideRow1, false, null, false, null, null, null, OrderTakingV2.isStockOverride(), false, item.isFullFill());
                    }

                    // The full-fill highlight replaces the background chosen above. It applies
                    // only for a full-fill order, when the line value exceeds the stock limit, and when
                    // the item asks for the highlight.
                    if (OrderTakingV2.isFullFill(OrderTakingV2.this) && item.getQuantity() > item.getStockLimit()) {
                        if (item.isFullFillHighlighted()) {
                            holder.linMainLayout.setBackgroundResource(R.drawable.lstrow_full_fill_qty_large);
                        }
                    }

                    // The B2B icon needs B2B mode 1 and at least one tag. getTags must not return
                    // null here.
                    if (RouteInfo.getB2BMode() == 1 && !item.getTags().isEmpty()) {
                        holder.imgB2BProduct.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgB2BProduct.setVisibility(View.GONE);
                    }

                    // The MOQ text is stored on the item before display, so later readers see the
                    // formatted value.
                    if (AppSettings.getMoqMode() == 1) {
                        item.setMoqText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getMoqValue(), true));
                        holder.tvMoq.setText(item.getMoqText());
                        holder.llMoqSeparator.setVisibility(View.VISIBLE);
                        holder.llMoq.setVisibility(View.VISIBLE);
                    } else {
                        holder.llMoqSeparator.setVisibility(View.GONE);
                        holder.llMoq.setVisibility(View.GONE);
                    }

                    // Uses the same status call as the star with the third argument false. A
                    // status other than 0 or 1 hides the icon even in image mode.
                    if (AppSettings.getImageMode() == 1) {
                        holder.imgMoq.setVisibility(View.VISIBLE);
                        int haveStock1 = getStockStatus(item, AppFlags.enabled, false);

                        if (haveStock1 == 1) {
                            holder.imgMoq.setImageDrawable(getResources().getDrawable(R.drawable.icon_perfect_green));
                        } else if (haveStock1 == 0) {
                            holder.imgMoq.setImageDrawable(getResources().getDrawable(R.drawable.icon_perfect_default));
                        } else {
                            holder.imgMoq.setVisibility(View.GONE);
                        }
                    } else {
                        holder.imgMoq.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log("getGroupView", e, GroupViewAdapter.class.getSimpleName());
            }

            return convertView;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child row can be selected.
            return true;
        }

    }
    public String deviceName = "Barcode Scanner";

    // region static accessors: the dialog listeners, adapters and worker threads above reach the
    // screen's state through these; each setter returns the value it stored.

    public static ProgressDialog getProgressDialog(OrderTakingV2 activity) {
        return activity.progressDialog;
    }

    public static Handler getHandler(OrderTakingV2 activity) {
        return activity.handler;
    }

    // reply of the order service (LogSender)
    public static String setStatusMessage(OrderTakingV2 activity, String value) {
        activity.statusMessage = value;
        return value;
    }

    public static String getStatusMessage(OrderTakingV2 activity) {
        return activity.statusMessage;
    }

    // selected category: id, number, name (description) and code (colour)
    public static DbCategoryBase lookupCategory(OrderTakingV2 activity, int position) {
        return activity.getCategoryAt(position);
    }

    public static int setSelectedCategoryId(OrderTakingV2 activity, int value) {
        activity.selectedCategoryId = value;
        return value;
    }

    public static int getSelectedCategoryId(OrderTakingV2 activity) {
        return activity.selectedCategoryId;
    }

    public static String setSelectedCategoryCode(OrderTakingV2 activity, String value) {
        activity.selectedCategoryCode = value;
        return value;
    }

    public static String getSelectedCategoryCode(OrderTakingV2 activity) {
        return activity.selectedCategoryCode;
    }

    public static String setSelectedCategoryName(OrderTakingV2 activity, String value) {
        activity.selectedCategoryName = value;
        return value;
    }

    public static String getSelectedCategoryName(OrderTakingV2 activity) {
        return activity.selectedCategoryName;
    }

    public static String setSelectedCategoryDescription(OrderTakingV2 activity, String value) {
        activity.selectedCategoryDescription = value;
        return value;
    }

    public static String getSelectedCategoryDescription(OrderTakingV2 activity) {
        return activity.selectedCategoryDescription;
    }

    // the open group of the list and its keypad (-1 once OK collapsed it)
    public static int getClickedGroup(OrderTakingV2 activity) {
        return activity.expandableList.isGroupExpanded(activity.clickedGroup) ? activity.clickedGroup : -1;
    }

    public static int getExpandedGroup(OrderTakingV2 activity) {
        return activity.expandedGroupIndex;
    }

    public static int setClickedGroup(OrderTakingV2 activity, int value) {
        activity.clickedGroup = value;
        return value;
    }

    public static int setExpandedGroup(OrderTakingV2 activity, int value) {
        activity.expandedGroupIndex = value;
        return value;
    }

    public static int getChildIndex(OrderTakingV2 activity) {
        return activity.childIndex;
    }

    public static int setChildIndex(OrderTakingV2 activity, int value) {
        activity.childIndex = value;
        return value;
    }

    public static int setSelectedPosition(OrderTakingV2 activity, int value) {
        activity.selectedPosition = value;
        return value;
    }

    public static LinearLayout getKeypadLayout(OrderTakingV2 activity) {
        return activity.keypadLayout;
    }

    // view id offset of the week rows' value texts
    public static int getValueViewIdOffset(OrderTakingV2 activity) {
        return activity.valueViewIdOffset;
    }

    public static int setValueViewIdOffset(OrderTakingV2 activity, int value) {
        activity.valueViewIdOffset = value;
        return value;
    }

    // previous transaction ("PrevTransactionKey"), fulfilment document and flag
    public static int getPendingOrderId(OrderTakingV2 activity) {
        return activity.pendingOrderId;
    }

    public static int setPendingOrderId(OrderTakingV2 activity, int value) {
        activity.pendingOrderId = value;
        return value;
    }

    public static String setLastOrderCode(OrderTakingV2 activity, String value) {
        activity.lastOrderCode = value;
        return value;
    }

    public static boolean isFullFill(OrderTakingV2 activity) {
        return activity.fullFill;
    }

    public static boolean setFullFill(OrderTakingV2 activity, boolean value) {
        activity.fullFill = value;
        return value;
    }

    public static String getDeviceName(OrderTakingV2 activity) {
        return activity.deviceName;
    }

    public static OrderItemData getOrderItem(OrderTakingV2 activity) {
        return activity.orderItem;
    }

    public static Button getCopyButton(OrderTakingV2 activity) {
        return activity.actionButton;
    }

    public static DialogInterface setActiveDialog(OrderTakingV2 activity, DialogInterface value) {
        activity.activeDialog = value;
        return value;
    }

    // pre-order quantity dialog: unit and quantity
    public static String getPreOrderUnit(OrderTakingV2 activity) {
        return activity.preOrderUnit;
    }

    // the unit set: the dialog's next default, and the summary's (SELECTED_SET_QTY_UOM)
    public static String storeSelectedUnit(OrderTakingV2 activity, String value) {
        activity.pendingCode = activity.categoryName = value;
        return value;
    }

    public static int getSelectedQty(OrderTakingV2 activity) {
        return activity.pendingQuantity;
    }

    public static int setSelectedQty(OrderTakingV2 activity, int value) {
        activity.pendingQuantity = value;
        return value;
    }

    public static void runConfirmPreOrderQty(OrderTakingV2 activity) {
        activity.confirmPreOrderQty();
    }

    public static void runLoadPreviousData(OrderTakingV2 activity, int transactionKey, boolean fullFill, boolean freeGoods) {
        activity.loadPreviousData(transactionKey, fullFill, freeGoods);
    }

    public static void runLoadPreviousCapQuotaData(OrderTakingV2 activity, int transactionKey) {
        activity.loadPreviousCapQuotaData(transactionKey);
    }

    public static void runLoadOrderData(OrderTakingV2 activity) {
        activity.loadOrderData();
    }

    public static void runLoadHeldData(OrderTakingV2 activity) {
        activity.loadHeldData();
    }

    public static void displayItems(OrderTakingV2 activity, ArrayList<OrderData.OrderItem> lines) {
        activity.onDataFiltered(lines);
    }

    public static boolean runSaveOrder(OrderTakingV2 activity) {
        return activity.saveOrder();
    }

    public static void runPromptSignatureOrPicture(OrderTakingV2 activity) {
        activity.promptSignatureOrPicture();
    }

    public static void runStartCapturePOD(OrderTakingV2 activity) {
        activity.startCapturePOD();
    }

    public static void runTakePicture(OrderTakingV2 activity) {
        activity.takePicture();
    }

    public static void runVoidTransaction(OrderTakingV2 activity) {
        activity.voidTransaction();
    }

    // "No" to booking more lines goes on to the promotions or the summary
    public static void showPromotionsOrSummary(OrderTakingV2 activity) {
        if (RouteInfo.getPromotionFlag() == 1) {
            activity.openPromotionList();
        } else {
            activity.showOrderSummary();
        }
    }

    // false after holding the order, true after "No" to the signature/picture prompt
    public static void runReturnToOperationMenu(OrderTakingV2 activity, boolean flag) {
        activity.returnToOperationMenu(flag);
    }

    // the order could not be saved: the screen closes
    public static void finishOrder(OrderTakingV2 activity) {
        activity.finish();
    }

    public static int getItemCount(OrderTakingV2 activity) {
        return activity.itemCount;
    }

    public static OrderData.OrderItem updateOrderQuantities(OrderTakingV2 activity, double quantity, OrderData.OrderItem item) {
        return OrderTaking.updateOrderQuantities(activity, quantity, item);
    }

    // quantities may carry decimals (DecimalMode set)
    public static boolean isFractionalQty() {
        return AppSettings.getDecimalMode() != 0;
    }

    // the list is filtered again, which also refreshes the totals (as OrderTaking.refreshOrderTotals)
    public static void runRefreshOrderList(OrderTakingV2 activity) {
        activity.refreshOrderList();
    }

    public static void reloadOrders(OrderTakingV2 activity) {
        OrderTaking.items.clear();
        activity.loadOrderData();
    }

    // the pre-order unit button steps through the units of measure, back to the first after the last
    public static void selectNextUnit(OrderTakingV2 activity) {
        activity.advanceGroupKey();
    }

    // endregion
}
