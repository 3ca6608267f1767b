package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.DataLoader;
import app.data.NormDataSource;
import app.data.OrderSession;
import app.data.RouteInfo;
import app.invoice.inventory.InvoiceManager;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.ConfigV1;
import com.evdenor.xnapppresales.forms.CustPromotionList;
import com.evdenor.xnapppresales.structures.FilterResponse;

import order.OrderData;

import java.util.ArrayList;

public class InvoiceSalesV2 extends TransactionBaseV2 {
    public static int takenState;
    public Button holdButton;
    public Button actionButton;
    public Button cancelButton;
    public InvoiceManager itemAdapter;
    public int lineCounter = 0;
    public Button priceButton = null;
    public int maxLines = 5;

    /**
     * Calculate Total Transaction
     */
    @Override
    public void setFooter() {
        // Footer totals come from InvoiceSales.invoiceItems, not itemList. Only lines with a
        // positive order quantity add to value and count. In stock capture mode 1, a line with
        // only stock adds to the line count but not to value or count. For example, qty 3 at 12.5
        // and qty 2 at 7.25, plus one stock-only line, give value 19.75, count 5 and 3 lines.
        try {
            double totalValue = 0;
            double totalCount = 0;
            int totalLines = 0;
            for (OrderData.OrderItem item : InvoiceSales.invoiceItems) {
                if (item.getOrderQty() > 0) {
                    // Footer value type 1 totals line values with tax; any other value totals them
                    // without tax.
                    totalValue += AppSettings.getFooterValueType() == 1 ? item.getLineValueWithTax() : item.getLineValue();
                    totalCount += item.getOrderQty();
                    totalLines = totalLines + 1;
                } else if ((AppSettings.getStockCaptureMode() == 1) && (item.getStockQty() > 0)) {
                    totalLines = totalLines + 1;
                }
            }
            // Trim Values
            totalValue = AppUtils.round(totalValue, CurrencySettings.getDecimalPlaces());
            // The count is rounded with the currency's decimal places as well, so fractional UOM
            // quantities show at that precision.
            totalCount = AppUtils.round(totalCount, CurrencySettings.getDecimalPlaces());

            if (AppConfig.footerDisplayMode == 1) {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalLines) + "\n" + totalLines);
            } else {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalCount) + "\n" + totalCount);
            }
            // Update Footer
            ((TextView) findViewById(R.id.tvTotalValue)).setText(getString(R.string.FooterText_TotalValue) + "\n" + AppUtils.formatAmount(totalValue));
        } catch (Exception e) {
            ErrorLogger.logError("setFooter", e, getClass().getSimpleName());
        }
    }

    /**
     * Copies Suggested Invoice
     */
    public final void copyAllSo() {
        try {
            ErrorLogger.logMethod("copyAllSo", getClass().getSimpleName(), 4);
            final ArrayList<OrderData.OrderItem> items = itemList;
            int suggestedQty = 0;
            for (int i = 0; i < items.size(); i++) {
                // The cast truncates, so a suggested quantity below 1 (e.g. 0.9) does not count as
                // a suggestion. The same truncation is used at 118, so this check matches what the
                // copy will find.
                if ((int) items.get(i).getSuggestedQty() > 0) {
                    suggestedQty = 1;
                    break;
                }
            }

            (suggestedQty == 1 ? new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.MenuBtnText_Invoice))
                    .setMessage(getString(R.string.Msg_CopySI))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {
                            ErrorLogger.logEvent("Copy Suggested Invoice - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                            AlertDialog alertDialog = (AlertDialog) dialog;
                            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            // Disable Yes once the copy starts so a second tap cannot run it again
                            // while the dialog is still showing.
                            positiveButton.setEnabled(false);
                            for (int i = 0; i < itemList.size(); i++) {
                                OrderData.OrderItem item = itemList.get(i);
                                // With item type restriction 1, only item types 0, 1 and 3 are
                                // copied. Every item qualifies when the restriction is off.
                                boolean copyValidInv = (!(RouteInfo.getItemTypeRestriction() == 1 && item.getItemType() != 1 && item.getItemType() != 0 && item.getItemType() != 3));
                                if (copyValidInv) {
                                    int qty = (int) itemList.get(i).getSuggestedQty();
                                    if (qty > 0) {
                                        loadSkuDetails(item);
                                        // Convert the quantity when the pack size contains '/'
                                        if (item.getPackSize().contains("/")) {
                                            item = applyUomConversion(item, qty, InvoiceSalesV2.this);
                                            qty = (int) item.getOrderQty();
                                            updateEnteredValue("0");
                                        } else {
                                            item.setOrderQtyText(String.valueOf(qty));
                                            item.setOrderQtyDisplay(String.valueOf(qty));
                                            item.setStockQtyText(String.valueOf(qty));
                                            item.setStockQtyDisplay(String.valueOf(qty));
                                        }
                                        // In stock capture mode the stock quantity keeps the full
                                        // suggested amount, but the order quantity is capped at
                                        // the item's maximum stock quantity. For example,
                                        // suggested 12 with max stock 8 gives stock 12 and order
                                        // 8.
                                        if (AppSettings.getStockCaptureMode() == 1) {
                                            item.setStockQty(qty);
                                            if (qty > item.getMaxStockQty()) {
                                                qty = (int) item.getMaxStockQty();
                                            }
                                        }
                                        item = applyOrderQuantity(InvoiceSalesV2.this, qty, item);
                                        // items is the list captured when the dialog was built.
                                        // Writing back by index keeps positions aligned with
                                        // itemList, and itemList is set to this list at 145.
                                        items.set(i, item);
                                    }
                                }
                            }

                            // Display
                            setItems(itemList = items);
                            refreshWithList(InvoiceSalesV2.this, items);

                            // The last hierarchy level becomes the selected category after a copy.
                            int position = hierarchyList.size() - 1;
                            DbCategoryBase dbCategoryBase = getCategoryAt(InvoiceSalesV2.this, position);
                            setSelectedCategoryId(InvoiceSalesV2.this, dbCategoryBase.getCategoryId());
                            setSelectedCategoryNumber(InvoiceSalesV2.this, dbCategoryBase.getCategoryNumber());
                            setSelectedCategoryDescription(InvoiceSalesV2.this, dbCategoryBase.getCategoryDescription());
                            setSelectedCategoryCode(InvoiceSalesV2.this, dbCategoryBase.getCategoryCode());

                            // Reset Filters
                            for (FilterResponse filterResponse : filterResponses) {
                                if (filterResponse.getType() == 2) {
                                    filterResponses.remove(filterResponse);
                                    break;
                                }
                            }
                            filterResponses.add(new FilterResponse(2, Integer.toString(getUnitIndexB(InvoiceSalesV2.this)), getCodeE(InvoiceSalesV2.this)));
                            PermissionUtils.applyFilterView(InvoiceSalesV2.this, filterLayout, filterResponses);

                            reloadItemList();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), null) : new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.MenuBtnText_Invoice))
                    .setMessage(getString(R.string.Msg_SINotFound))
                    .setNeutralButton(getString(R.string.Msg_Ok), null)).show();
        } catch (Exception e) {
            ErrorLogger.logError("copyAllSo", e, getClass().getSimpleName());
        }
    }

    public final void finishInvoiceSales() {
        try {
            ErrorLogger.logEvent("InvoiceSales Finish", getClass().getSimpleName(), 4, "NAV");
            // Transaction data is cleared before finish() so nothing from this invoice remains for
            // the next screen.
            clearTransactionData();
            finish();
        } catch (Exception e) {
            ErrorLogger.logError("finishActivity", e, getClass().getSimpleName());
        }
    }

    /**
     * Initialize objects
     */
    public final void initialize() {
        try {
            // Initialize Variables
            takenState = 0;
            filterResponses = new ArrayList<>();
            advanceFilterList = new ArrayList<>();
            clearTransactionData();
            // The category hierarchy shown on this screen runs from level 5 to level 7.
            hierarchyStartLevel = 5;
            hierarchyEndLevel = 7;
            selectedFilterText = getString(R.string.Msg_All);
            setFilterActive(false);

            // Reset Lists
            ArrayList<OrderData.OrderItem> invoiceItems = InvoiceSales.invoiceItems;
            if (invoiceItems != null) {
                invoiceItems.clear();
            }

            // Initialize Components
            TransactionBase.achievementStore = new NormDataSource(this);
            ((XnappPreSalesMain) getApplicationContext()).selectedIndex = -1;

            // Update based on configuration
            lineCounter = AppConfig.lineCount;

            // Screen Layout Initialization
            itemAdapter = new InvoiceManager(this);
            dataLoader = new DataLoader(this);
            invoiceKeypadLayout = (LinearLayout) findViewById(R.id.linInvoiceKeyPadMain);
            stockKeypadLayout = (LinearLayout) findViewById(R.id.linStockKeypadMain);
            expandableList = (ExpandableListView) findViewById(R.id.expandableList);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);
            actionButton = (Button) findViewById(R.id.btnKeyPadCopy);
            holdButton = keypadHoldButton;
            cancelButton = (Button) findViewById(R.id.btnKeyPadDot);
            priceButton = (Button) findViewById(R.id.btnKeyPadUnit);
            dozenButton = (Button) findViewById(R.id.btnKeyPadDozen);
            int keyPadLayout = AppSettings.getKeypadLayout();
            boolean isConsumerOrdering = CustomerInfo.getOrderingMode() == 1;
            boolean merchOrPromo = CustomerInfo.getOrderingMode() == 3 || CustomerInfo.getOrderingMode() == 4;
            // Consumer ordering (mode 1), modes 3 and 4, and keypad layout 1 all use the small
            // OK/Copy buttons. actionButton is re-pointed to the small copy button, and the large
            // ones are hidden.
            if (keyPadLayout == 1 || isConsumerOrdering || merchOrPromo) {
                actionButton = (Button) findViewById(R.id.btnKeyPadCopySmall);

                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                holdButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);

                findViewById(R.id.btnKeyPadCopy).setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
            }
            // Hide Key Pad Large and Show only Key Pad Small
            if (!(AppSettings.getKeypadSize().equalsIgnoreCase(AppConstants.KEYPAD_SIZE_SMALL)
                    || AppSettings.getKeypadSize().equalsIgnoreCase(AppConstants.KEYPAD_SIZE_COMPACT))) {
                largeKeypadMode = true;
                priceButton = (Button) findViewById(R.id.btnKeyPadUnit);
            } else {
                findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
                priceButton = (Button) findViewById(R.id.btnKeyPadUnitSmall);
                priceButton.setVisibility(View.VISIBLE);
                dozenButton.setVisibility(View.VISIBLE);
                if (AppSettings.getUnitLabelType() == 0) {
                    dozenButton.setText(getResources().getString(R.string.LblText_Unit));
                } else {
                    dozenButton.setText(getResources().getString(R.string.LblText_Dozen));
                }
            }
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    try {
                        // When the group is already expanded and no group click is pending, one
                        // click is swallowed and skipGroupClick is cleared, so only that single
                        // click is skipped.
                        if (!isGroupClickPending() && parent.isGroupExpanded(groupPosition)) {
                            if (skipGroupClick) {
                                skipGroupClick = false;
                                return true;
                            }
                        }
                        // Tapping the group that is already open closes the keypad body.
                        // btnKeyPadOk(null) runs as if OK had been pressed, and the click is
                        // consumed.
                        if (getCategoryIndexC(InvoiceSalesV2.this) == groupPosition) {
                            setExpandedGroupIndex(InvoiceSalesV2.this, -1);
                            getBodyLayout(InvoiceSalesV2.this).setVisibility(View.GONE);
                            bottomBar.setVisibility(View.VISIBLE);
                            btnKeyPadOk(null);
                            return true;
                        }

                        // Collapse previously expanded Item
                        if (getCategoryIndex(InvoiceSalesV2.this) != -1) {
                            getItemListView(InvoiceSalesV2.this).collapseGroup(getCategoryIndexB(InvoiceSalesV2.this));
                            setCategoryIndexE(InvoiceSalesV2.this, -1);
                        }

                        resetKeypad();

                        // Read the body visibility before it is set to VISIBLE below, because the
                        // branch at the end needs the state from before this click.
                        int category = getBodyLayoutE(InvoiceSalesV2.this).getVisibility();
                        getItemListViewC(InvoiceSalesV2.this).setSelectionFromTop(groupPosition, -1);
                        setSelectedGroup(InvoiceSalesV2.this, groupPosition);
                        getBodyLayoutB(InvoiceSalesV2.this).setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.GONE);
                        stockKeypadLayout.setVisibility(View.GONE);
                        invoiceKeypadLayout.setVisibility(View.VISIBLE);
                        stockKeypadActive = false;
                        refreshKeypad();
                        getBodyLayoutC(InvoiceSalesV2.this).bringToFront();

                        onGroupSelected(groupPosition);

                        if (getCategoryIndexD(InvoiceSalesV2.this) != groupPosition) {
                            getItemListViewB(InvoiceSalesV2.this).expandGroup(groupPosition);
                            setCategoryIndex(InvoiceSalesV2.this, groupPosition);
                        } else {
                            // 8 is the value of View.GONE. If the body was hidden before this
                            // click, re-expand the same group; otherwise the click closes it and
                            // shows the bottom bar again.
                            if (category == 8) {
                                getItemListViewD(InvoiceSalesV2.this).expandGroup(groupPosition);
                                setCategoryIndexB(InvoiceSalesV2.this, groupPosition);
                            } else {
                                setCategoryIndexC(InvoiceSalesV2.this, -1);
                                getBodyLayoutD(InvoiceSalesV2.this).setVisibility(View.GONE);
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                        }

                        // Reset flag
                        setGroupClickPending(false);
                    } catch (Exception e) {
                        ErrorLogger.logError("initialize - setOnGroupClickListener", e, getClass().getSimpleName());
                    }
                    // Always return true so ExpandableListView does no expand or collapse of its
                    // own. Expanding and collapsing happen only through the explicit calls in this
                    // listener.
                    return true;
                }
            });
            expandableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long id) {
                    try {
                        // In view-only mode a long click does nothing but is still consumed.
                        if (!viewOnly) showPromotions(position);
                        return true;
                    } catch (Exception e) {
                        ErrorLogger.logError("initialize - onItemLongClick", e, getClass().getSimpleName());
                        // Returning false after an error lets the list apply its default
                        // long-click handling.
                        return false;
                    }
                }
            });
            expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    try {
                        setCategoryIndexD(InvoiceSalesV2.this, groupPosition);

                        // Group positions index itemList directly. The Next button offers Clear
                        // when the line already has an order quantity, and Copy otherwise.
                        if (itemList.get(groupPosition).getOrderQty() > 0) {
                            getNextButton(InvoiceSalesV2.this).setText(getString(R.string.MenuBtnText_Clear));
                        } else {
                            getNextButton(InvoiceSalesV2.this).setText(getString(R.string.MenuBtnText_Copy));
                        }
                    } catch (Exception e) {
                        ErrorLogger.logError("onGroupExpand", e, getClass().getSimpleName());
                    }
                }
            });
            expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    try {
                        promotionsVisible = false;
                        bottomToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                        // 136 is the same menu id that handleMenuItem routes to togglePromotion.
                        // It is hidden together with the promotions item whenever a group
                        // collapses.
                        bottomToolbar.getMenu().findItem(136).setVisible(false);
                        if (groupPosition != -1) {
                            int count;
                            OrderData.OrderItem item = itemList.get(groupPosition);
                            // A negative order quantity left by the keypad is reset to 0 before
                            // the row is reformatted.
                            if (item.getOrderQty() < 0) {
                                applyOrderQuantity(InvoiceSalesV2.this, 0, item);
                            }

                            // Reset formatting
                            String unit = UomHelper.formatQuantity(InvoiceSalesV2.this, item.getUomDetails(), item.getOrderQty(), true);
                            item.setOrderQtyText(unit);
                            item.setOrderQtyDisplay(unit);
                            unit = UomHelper.formatQuantity(InvoiceSalesV2.this, item.getUomDetails(), item.getStockQty(), true);
                            item.setStockQtyText(unit);
                            item.setStockQtyDisplay(unit);
                            item.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getLineAmount(), CurrencySettings.getDecimalPlaces())));
                            item.setSchemeValue(item.getSchemeValue());
                            item.setDiscountAmountText(AppUtils.formatAmount(item.getDiscountAmount()));

                            OrderSession session = new OrderSession(InvoiceSalesV2.this);
                            // Reset Free Quantities if no net order placed
                            CustPromotionList promotionList = new CustPromotionList();
                            // Promotions of type 2 are loaded before the session reads the item's
                            // free quantity.
                            promotionList.loadPromotions(InvoiceSalesV2.this, false, 2);
                            // && short-circuits, so the free quantity is looked up (and count
                            // assigned) only for promotion flag "1" items with a positive order
                            // quantity. Every other item gets free quantity 0.
                            if (item.getPromotionFlag().equals("1")
                                    && item.getOrderQty() > 0
                                    && (count = session.getFreeQty(2, item)) > 0) {
                                item.setFreeQty(count);
                            } else {
                                item.setFreeQty(0);
                            }

                            updateGroupRow(item, groupPosition, true);
                        }
                        // The pending keypad entry is cleared on every collapse, including when
                        // groupPosition is -1.
                        enteredValue = "";
                    } catch (Exception e) {
                        ErrorLogger.logError("setOnGroupCollapseListener", e, getClass().getSimpleName());
                    }
                }
            });
            filterLayout = (LinearLayout) findViewById(R.id.linFilterLayout);
        } catch (Exception e) {
            ErrorLogger.logError("initialize", e, getClass().getSimpleName());
        }
    }

    /**
     * Perform action on click of a menu item
     */
    @Override
    public boolean handleMenuItem(MenuItem item) {
        // Ids 1 to 7, 301 and 136 are plain numbers used as menu item ids, handled alongside
        // resource ids. Any id not listed returns false so the caller can handle it.
        switch (item.getItemId()) {
            case 1:
                ErrorLogger.logEvent("onOptionsItemSelected Case 0", getClass().getSimpleName(), 2, "NAV");
                keypadOpen = false;
                showFilterDialog();
                return true;
            case 2:
                ErrorLogger.logEvent("onOptionsItemSelected Case 1", getClass().getSimpleName(), 2, "NAV");
                keypadOpen = false;
                copyAllSo();
                return true;
            case 3:
                ErrorLogger.logEvent("onOptionsItemSelected Case 2", getClass().getSimpleName(), 2, "NAV");
                keypadOpen = false;
                showPastSales();
                return true;
            case 4:
                ErrorLogger.logEvent("onOptionsItemSelected Case 3", getClass().getSimpleName(), 2, "NAV");
                // Unlike the other numbered options, stock details leave keypadOpen unchanged.
                showStockDetails();
                return true;
            case 5:
                ErrorLogger.logEvent("onOptionsItemSelected Case 4", getClass().getSimpleName(), 2, "NAV");
                keypadOpen = false;
                Intent returnAct = new Intent(this, ConfigV1.class);
                returnAct.putExtra("CallingActivity", "invoiceSales");
                startActivity(returnAct);
                return true;
            case 6:
                ErrorLogger.logEvent("onOptionsItemSelected Case 5", getClass().getSimpleName(), 2, "NAV");
                keypadOpen = false;
                showReturnsDamages();
                return true;
            case 7:
                showAdditionalOptions();
                return true;
            case R.id.item_filter:
                keypadOpen = false;
                keypadLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                showFilterDialog();
                return true;
            case 301:
                resetFilters();
                reloadFilters();
                return true;
            case R.id.item_next:
                showNext();
                return true;
            case R.id.item_promotions:
                showPromotions(selectedPosition);
                return true;
            case 136:
                togglePromotion(selectedPosition);
                return true;
        }
        return false;
    }

    /**
     * Builds the advance filter options
     */
    public void loadAdvanceSpinner() {
        try {
            // Clear first so repeated calls do not duplicate entries. Ids 0, 1 and 3 are always
            // present, while 2, 5 and 6 depend on stock take, assortment and warehouse stock
            // settings.
            advanceFilterList.clear();
            DbCategoryBase categoryBase = new DbCategoryBase();
            categoryBase.setCategoryNumber("ALL");
            categoryBase.setCategoryId(0);
            categoryBase.setCategoryDescription(getString(R.string.Msg_All));
            advanceFilterList.add(categoryBase);
            categoryBase = new DbCategoryBase();
            categoryBase.setCategoryId(1);
            categoryBase.setCategoryNumber("InvoiceTaken");
            categoryBase.setCategoryDescription(getString(R.string.LblText_InvoiceNotTaken));
            advanceFilterList.add(categoryBase);
            if (AppConfig.stockTakeEnabled == 1) {
                categoryBase = new DbCategoryBase();
                categoryBase.setCategoryId(2);
                categoryBase.setCategoryNumber("StkTakeOrder");
                categoryBase.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
                advanceFilterList.add(categoryBase);
            }

            categoryBase = new DbCategoryBase();
            categoryBase.setCategoryId(3);
            categoryBase.setCategoryNumber("PromoProducts");
            categoryBase.setCategoryDescription(getString(R.string.LblText_PromoProducts));
            advanceFilterList.add(categoryBase);

            if (AppSettings.getAssortmentMode() == 1) {
                categoryBase = new DbCategoryBase();
                categoryBase.setCategoryId(5);
                categoryBase.setCategoryNumber("AchievedAssortment");
                categoryBase.setCategoryDescription(getString(R.string.LblText_AssortmentNotAchieved));
                advanceFilterList.add(categoryBase);
            }

            if (AppSettings.getWarehouseStockMode() != 0) {
                categoryBase = new DbCategoryBase();
                categoryBase.setCategoryId(6);
                categoryBase.setCategoryNumber("WarehouseStock");
                categoryBase.setCategoryDescription(getString(R.string.LblText_StockNotAvailable));
                advanceFilterList.add(categoryBase);
            }
        } catch (Exception e) {
            ErrorLogger.logError("loadAdvanceSpinner5", e, getClass().getSimpleName());
        }
    }
}
