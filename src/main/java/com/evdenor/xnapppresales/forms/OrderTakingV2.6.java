package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import app.data.CollectionDbHelper;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.DataLoader;
import app.data.AppSettings;
import app.data.NormDataSource;
import app.data.OrderCalculator;
import app.data.OrderSession;
import app.data.RouteInfo;
import app.util.AppConstants;
import app.util.AppConfig;
import app.util.ErrorLogger;
import app.util.AppFlags;
import app.util.UomHelper;
import app.util.AppUtils;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import order.OrderData;
import order.OrderItemData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Order taking screen.
 */
public class OrderTakingV2 extends TransactionBaseV2 {

    public ArrayList<String> messageList;

    public boolean filtered = false;
    public int appMode = 0;

    public CollectionDbHelper currentCategory = null;

    public int orderMode = 0;

    /**
     * This is static and shared by all instances. Each call to loadCapQuota replaces it.
     */
    public static ArrayList<OrderData.CapQuota> capQuotaList;

    public Button unitButton = null;

    /**
     * This is static, so its value carries across screens. It controls whether loadCategorySpinner
     * adds the order-not-taken filter.
     */
    public static boolean preOrder;

    public int digitalPhotoId;

    public Button actionButton,btnKeyPadDotRef;

    public static ArrayList<OrderItemData.ItemEntry> orderItems = new ArrayList<OrderItemData.ItemEntry>();

    public OrderCalculator capQuotaQuery;
    public static boolean dataLoaded = false;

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

                unitButton = (Button) findViewById(R.id.btnKeyPadUnitDzn);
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
                unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
            }
            currentCategory = new CollectionDbHelper(this);
            capQuotaQuery = new OrderCalculator(this);

            dataLoader = new DataLoader(this);

            // Always returns true, so the list never runs its own expand or collapse on a group
            // click. Expanding and collapsing are done by hand below.
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView elvParent, View v, int groupPosition, long id) {
                    try {

                        // When not busy, a click on an already expanded group is swallowed once
                        // while ignoreNextClick is set, and the flag is cleared.
                        if (!(isTransactionBusy()) && elvParent.isGroupExpanded(groupPosition)) {
                            if (ignoreNextClick) {
                                ignoreNextClick = false;
                                return true;
                            }
                        }

                        // Clicking the group that is already selected closes the keypad and
                        // commits the entry through the OK handler.
                        if (getClickedGroup(OrderTakingV2.this) == groupPosition) {
                            setClickedGroup(OrderTakingV2.this, -1);
                            getKeypadToHide(OrderTakingV2.this).setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);

                            btnKeyPadOk(null);
                            return true;
                        }
                        // An open child group has its keypad value committed before it collapses,
                        // so a pending entry is not lost.
                        if (getOpenChildGroup(OrderTakingV2.this) != -1) {
                            commitKeypadValue();
                            getChildList(OrderTakingV2.this).collapseGroup(getChildGroup(OrderTakingV2.this));
                            setOpenChildGroup(OrderTakingV2.this, -1);
                        }

                        int nInd=(int)groupPosition;
                        prepareKeypad();
                        // The keypad visibility is read before the keypad is shown below. The
                        // re-expand branch needs the state from before this click.
                        int visibility = getKeypadToCheck(OrderTakingV2.this).getVisibility();
                        getListToScroll(OrderTakingV2.this).setSelectionFromTop(nInd, -1);
                        updateClickedGroup(OrderTakingV2.this, nInd);
                        getKeypadToShow(OrderTakingV2.this).setVisibility(View.VISIBLE);
                        bottomPanel.setVisibility(View.GONE);
                        collapsedHeader.setVisibility(View.GONE);
                        expandedHeader.setVisibility(View.VISIBLE);
                        splitEntryMode = false;
                        refreshKeypad();
                        getKeypadToFront(OrderTakingV2.this).bringToFront();

                        selectItem(groupPosition);
                        // There are three cases. A new group is expanded. The same group with the
                        // keypad hidden is expanded again. The same group with the keypad showing
                        // is deselected and the keypad is closed.
                        if (getExpandedGroup(OrderTakingV2.this) != groupPosition) {
                            getListToExpand(OrderTakingV2.this).expandGroup(groupPosition);
                            setExpandedGroup(OrderTakingV2.this, groupPosition);
                        } else if (visibility == View.GONE) {
                            getListToReexpand(OrderTakingV2.this).expandGroup(groupPosition);
                            updateExpandedGroup(OrderTakingV2.this, groupPosition);
                        } else {
                            resetExpandedGroup(OrderTakingV2.this, -1);
                            getKeypadToClose(OrderTakingV2.this).setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                        setTransactionBusy(false);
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
                        setGroupBeingExpanded(OrderTakingV2.this, groupPosition);
                        // The copy button reads Clear when the item already has a quantity above
                        // 0, and Copy otherwise.
                        if (displayedItems.get(groupPosition).getQuantity() > 0) {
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
                        int nInd = (int) groupPosition;

                        if (nInd != -1) {

                            OrderData.OrderItem item = displayedItems.get(groupPosition);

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
                                        AppFlags.customerCode);

                                // The discount is kept only when the promotion flag is "1", the
                                // quantity is above 0 and the computed discount is positive.
                                // Otherwise it is 0.
                                if (item.getPromotionFlag().equals("1")) {

                                    if (item.getQuantity() > 0) {
                                        int nPromotionDiscount = orderSession.calculatePromotionDiscount(
                                                AppFlags.customerCode,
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
                        setGroupAfterCollapse(OrderTakingV2.this, -1);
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
            cuCapQuota = capQuotaQuery.queryCapQuota(retailerId);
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

}
