package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.util.AmountFormatter;
import app.util.AppConstants;
import app.util.AppConfig;
import app.util.ErrorLogger;
import app.util.TransactionTypes;
import app.util.UomHelper;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import app.data.CollectionDbHelper;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.MessageHelper;
import app.data.RouteInfo;
import app.data.AppSettings;
import app.data2.DuplicateChecker;
import app.report.DocumentRemover;
import order.OrderData;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Order entry screen. The backspace key trims the current quantity and recalculates the order,
 * stock, cap quota and free-item offer figures.
 */
public class OrderTakingV2 extends TransactionBaseV2 {

    /**
     * These fields are static, so every instance shares them and they keep their values after the
     * activity finishes.
     */
    public static int orderType;
    public static boolean preOrder;
    public static ArrayList<OrderData.CapQuota> capQuotaList;
    public static boolean dataLoaded = false;

    public Button actionButton;
    public OrderCalculator capQuotaQuery;
    public int appMode = 0;
    public int pendingOrderId = -1;
    public String lastOrderCode = "";
    public CollectionDbHelper currentCategory = null;
    public boolean connected = false;
    public int orderMode = 0;
    public Button unitButton = null;
    public int copyLimit = 0;

    /**
     * Cancels the pending order, removes its document and closes the screen with RESULT_OK. Any
     * exception is logged and the screen stays open, possibly with only some of the steps done.
     */
    public final void voidTransaction() {

        try {
            // With inventory mode 1 and an open inventory day, a connected order in mode 4 or 5 is
            // deleted locally, its stock is restored and the inventory order is voided. Other
            // orders are cancelled through MessageHelper and voided. Without inventory mode the
            // order is cancelled and deleted locally.
            if (AppConfig.inventoryMode == 1 && AppSettings.getInventoryDayId() > 0L) {
                if (connected && (orderMode == 4 || orderMode == 5)) {
                    currentCategory.deleteOrder(pendingOrderId);
                    capQuotaQuery.restoreStock(pendingOrderId, connected, CustomerInfo.getCustomerCode());

                    DuplicateChecker duplicateCheckerNew = new DuplicateChecker(this);
                    duplicateCheckerNew.voidInventoryOrder(pendingOrderId);
                } else {
                    MessageHelper.cancelOrder(this, pendingOrderId, CustomerInfo.getCustomerCode());

                    DuplicateChecker duplicateCheckerNew = new DuplicateChecker(this);
                    duplicateCheckerNew.voidOrder(pendingOrderId);
                }
            } else {
                MessageHelper.cancelOrder(this, pendingOrderId, CustomerInfo.getCustomerCode());
                currentCategory.deleteOrder(pendingOrderId);
            }

            // Reload the location quota in the background
            if (AppSettings.getLocationQuotaFlag() == 1) {
                // Quota loading runs off the UI thread and its result message goes to the quota
                // handler. finish() below does not wait for this thread.
                progressDialog = ProgressDialog.show(this, "", getString(R.string.LblText_Location_QuotaLoading));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getQuotaHandler(OrderTakingV2.this).sendMessage(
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

            clearTransactionData();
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
            initFilterSpinners();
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
                initFilterSpinners();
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
                initAdvanceSpinner();
                break;
            case 5:  // Configuration
                Intent itemConfig = new Intent(this, ConfigV1.class);
                itemConfig.putExtra("CallingActivity", "orderTaking");
                startActivity(itemConfig);
                break;
            case 6:
                confirmVoidTransaction();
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
        apply_promotion.putExtra("TransactionType", TransactionTypes.SALES);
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

            secondaryFilters = "0";
            refreshKeyPad();
            OrderData.OrderItem orderItem = itemList.get(selectedPosition);

            if (!stockCountMode) {
                if (qtyTypeLabel.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                    orderItem = findOrderItem(orderItem);
                    double totalQty;

                    if (orderItem.getQtyString().contains("/")) {
                        String s_qty = unitLabel.getText().toString();
                        String str_qty_full = orderItem.getQtyString();

                        if (s_qty.equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))
                                && !TransactionBaseV2.dozenQtyDisabled) {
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
                                setKeyPadText(arr_qty[k]);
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
                        setKeyPadText(UomHelper.format(totalQty, 2));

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

                    orderItem = updateOrderQuantities(this, totalQty, orderItem);

                    itemList.set(selectedPosition, orderItem);

                    // Keeps OrderTaking's shared order list in step with the on-screen item list.
                    updateOrderList(OrderTaking.items, orderItem);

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
                    setKeyPadText(qty);

                    orderItem.setSecondaryQtyString(qty);
                    updateOrderQuantities(this, orderItem.getOrderQty(), orderItem);
                }
            } else {
                final Button btnUnit = findViewById(R.id.btnStkKeyPadUnit);
                listAdapter.notifyDataSetChanged();

                // Locked items go to handleFreeItem and leave before any stock field is edited.
                if (orderItem.getItemLocked() == 1) {
                    handleFreeItem();
                    return;
                }
                orderItem = findOrderItem(orderItem);

                String totalQtyString = "";
                String s_qty;
                int unitPosition;

                // Quantity string and unit index of the selected stock location
                switch (unitType) {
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
                            setKeyPadText(array[k]);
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
                    setKeyPadText(qty);
                }

                switch (unitType) {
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
                        int foc_size = itemList.size();
                        for (int i = 0; i < foc_size; i++) {
                            OrderData.OrderItem focItem = itemList.get(i);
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
                itemList.set(selectedPosition, orderItem);

                if (orderItem.isOfferItem()) {
                    // For offer product: remaining offer quantity after all orders of the group
                    if (orderItem.getOfferQty() > 0.0) {
                        double myOrderQty = orderItem.getOrderedQty();

                        for (OrderData.OrderItem orderListItem : OrderTaking.items) {
                            if (!orderListItem.getItemId().equals(orderItem.getItemId())
                                    && orderListItem.getFreeItemGroup() != null && orderItem.getFreeItemGroup() != null
                                    && orderListItem.getFreeItemGroup().equals(orderItem.getFreeItemGroup())) {
                                myOrderQty += orderListItem.getOrderedQty();
                            }
                        }

                        int foc_size = itemList.size();
                        for (int i = 0; i < foc_size; i++) {
                            OrderData.OrderItem focItem = itemList.get(i);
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
                                    focItem.setRemainingOfferText(AmountFormatter.formatQuantity(this, focItem.getUnitId(), offerqty, true));
                                    itemList.set(i, focItem);
                                }
                            }
                        }

                        // The same remaining offer is written to OrderTaking's list so that both
                        // lists agree.
                        int orderListSize1 = OrderTaking.items.size();
                        for (int i = 0; i < orderListSize1; i++) {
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
                                    orderListItem.setRemainingOfferText(AmountFormatter.formatQuantity(this, orderListItem.getUnitId(), offerqty, true));
                                    OrderTaking.items.set(i, orderListItem);
                                }
                            }
                        }
                    }
                } else {
                    // For normal product
                    updateOrderList(OrderTaking.items, orderItem);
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
            listAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // Errors are only logged, and the item keeps whatever fields were set before the
            // failure.
            ErrorLogger.logError("btnKeyPadBackSpace", ex, getClass().getSimpleName());
        }
    }

}
