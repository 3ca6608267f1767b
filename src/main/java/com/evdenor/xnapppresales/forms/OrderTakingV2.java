package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import data.AppSettings;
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

/**
 * Order-taking screen. The static accessors let the dialog listeners and worker threads below
 * reach instance state, and each setter returns the value it stored.
 */
public class OrderTakingV2 extends TransactionBaseV2 {

    public static boolean preOrder;
    public static boolean dataLoaded = false;
    public boolean filtered = false;
    public int appMode = 0;
    /**
     * -1 means a new order. Any other value is the id of an earlier order being edited, and
     * saveOrder and showOrderSummary branch on it.
     */
    public int pendingOrderId = -1;
    public String lastOrderCode = "";
    public CollectionDbHelper currentCategory = null;
    public int currentStepIndex = 0;
    public String digitalPhotoFileName = "";
    public boolean connected = false;
    public int orderMode = 0;
    public Button unitButton = null;
    public String pendingCode = "";
    public int copyLimit = 0;
    public String lastGroupKey = "";
    public int pendingQuantity = 0;
    public final ArrayList<String> itemCodes = new ArrayList<>();
    public int categoryId = 0;
    public OrderCalculator capQuotaQuery;
    public int currentItemIndex = -1;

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
        activity.applyPreOrderQty();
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
            OrderData.OrderItem item = itemList.get(position);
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
                updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);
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
                            updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);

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
                            updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);

                            if (isChildView) {
                                expandableList.setSelectedGroup(groupPosition);
                                expandableList.performItemClick(expandableList.getSelectedView(), groupPosition, groupPosition);
                                priceLabel.setText(getResources().getString(R.string.AdvList_Price));
                            } else groupAdapter.notifyDataSetChanged();


                        } else {
                            itemPrice.setUnitCode(code);
                            itemPrice.setPrice(newPriceValue);
                            itemPrice.setPriced(true);
                            updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);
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
                            updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);

                            if (isChildView) {
                                expandableList.setSelectedGroup(groupPosition);
                                expandableList.performItemClick(expandableList.getSelectedView(), groupPosition, groupPosition);
                                priceLabel.setText(getResources().getString(R.string.AdvList_Price));
                            } else groupAdapter.notifyDataSetChanged();

                        } else {
                            itemPrice.setUnitCode(code);
                            itemPrice.setPrice(newPriceValue);
                            itemPrice.setPriced(true);
                            updateOrderQuantities(OrderTakingV2.this, itemPrice.getQuantity(), itemPrice);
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
                            showOrderSummaryView();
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
                if (globalVariable.stringItems.contains("SAVEORDER")) return false;
                else globalVariable.stringItems.add("SAVEORDER");
                // The held-order delete, header, details and report all run in one database
                // transaction. They are committed only after the report is built, so an exception
                // rolls all of them back.
                globalVariable.dbHelper.beginTransaction();
                HeldOrderHelper.deleteHeldOrder(OrderTakingV2.this, AppFlags.enabled);
                if (pendingOrderId != -1) {
                    // Connected edits in order mode 4 replace the earlier request with a new
                    // completed header and fresh details. Other edits update the earlier
                    // transaction in place.
                    if (connected && orderMode == 4) {
                        int documentNumber = capQuotaQuery.getDocumentNumber(pendingOrderId);
                        String signaturePath = "";
                        // A signature path is only looked up in document modes 1 and 2. Otherwise
                        // the header gets an empty path.
                        if (AppConfig.documentMode == 2 || AppConfig.documentMode == 1)
                            signaturePath = getSignaturePath(pendingOrderId);
                        // Without a positive document number, nothing is written for a connected
                        // mode 4 edit.
                        if (documentNumber > 0) {
                            capQuotaQuery.cancelPreviousRequest(pendingOrderId, connected, CustomerInfo.getCustomerId());

                            capQuotaQuery.saveCompletedOrderHeader(connected, documentNumber, signaturePath);
                            capQuotaQuery.saveOrderDetails(capQuotaQuery.getLastTransactionKey(), OrderTaking.items);
                        }
                    } else capQuotaQuery.updatePreviousTransaction(pendingOrderId, OrderTaking.items);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            setLoadingDialog(OrderTakingV2.this, ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.LblText_Location_QuotaLoading)));
                        }
                    });

                    // Sync mode 1 builds the sync message on a separate thread and sends it
                    // through the sync handler.
                    if (AppSettings.getSyncMode() == 1) {
                        new Thread(new Runnable() {
                            public void run() {
                                Message msg = CategoryQueries.buildSyncMessage(OrderTakingV2.this, CustomerInfo.getCustomerId());
                                getSyncHandler(OrderTakingV2.this).sendMessage(msg);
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
                        capQuotaQuery.saveCompletedOrderHeader(false, orderNumber, "");
                    } else {
                        capQuotaQuery.saveOrderHeader();
                    }
                    capQuotaQuery.saveOrderDetails(capQuotaQuery.getLastTransactionKey(), OrderTaking.items);
                    SequenceCounter.setCurrent(SequenceCounter.current() + 1);
                    SequenceCounter.save(OrderTakingV2.this, "OrderPrefix");
                }
                if (RouteInfo.getPrintMode() != 0) {
                    new QuotaQuery(OrderTakingV2.this).refresh();
                }
                String reportData = capQuotaQuery.createOrderReport(OrderTakingV2.this, pendingOrderId, OrderTaking.items);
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
            globalVariable.stringItems.remove("SAVEORDER");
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
                    if (mainItem.getGroupKey() != null && !processedGroups.contains(mainItem.getGroupKey()) && currentGroupTotal >= mainItem.getMinQuantity())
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
                    if (subItem.getGroupKey() != null && !processedGroups.contains(subItem.getGroupKey()) && (currentGroupTotal == 0 || currentGroupTotal < subItem.getMinQuantity())) {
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
                if (c != null)
                    if (c.moveToFirst()) {
                        do {
                            itemCodes.add(c.getString(c.getColumnIndex("UnitsOfMeasure")));
                        } while (c.moveToNext());
                    }
            }
            if (pendingCode.equals(""))
                pendingCode = itemCodes.get(0);
            if (copyLimit == 0)
                copyLimit = 1;
            // The chosen unit and quantity are kept as the last values, and the category is reset
            // to 0 before the dialog opens.
            lastGroupKey = pendingCode;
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
                    itemPriceUnitButton.setText(getSelectedUnit(OrderTakingV2.this));
                }
            });
            alertDialog.setPositiveButton(getString(R.string.Msg_Set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogStatus, int idx) {
                    ((AlertDialog) dialogStatus).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    setSelectedQty(OrderTakingV2.this, Integer.valueOf(etQty.getText().toString()));
                    onPreOrderQtySet(OrderTakingV2.this);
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
                        getUiHandler(OrderTakingV2.this).post(new Runnable() {
                            public void run() {
                                updateItemList(itemList);
                                displayItems(OrderTakingV2.this, itemList);
                                groupAdapter.notifyDataSetChanged();
                                refreshItemViews();
                                setCurrentItemIndex(OrderTakingV2.this, getSelectedQty(OrderTakingV2.this));
                                storeSelectedUnit(OrderTakingV2.this, getSelectedUnit(OrderTakingV2.this));

                                // The quantity dialog is closed only when it exists and is still
                                // showing.
                                if (getQtyDialog(OrderTakingV2.this) != null && getShownQtyDialog(OrderTakingV2.this).isShowing()) {
                                    getQtyDialogToDismiss(OrderTakingV2.this).dismiss();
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
}
