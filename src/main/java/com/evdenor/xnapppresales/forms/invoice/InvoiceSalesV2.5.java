package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.invoice.inventory.InvoiceManager;
import log.LogSender;
import network.ConnectionChecker;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;

import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;

import java.util.ArrayList;

public class InvoiceSalesV2 extends TransactionBaseV2 {

    /**
     * This default matches the "PreOrderPaymentType" fallback used when loading order type 2.
     */
    public int lineFilterMode = 1;
    /**
     * Static, so the value is shared by every instance of this screen.
     */
    public static int takenState;
    public Button holdButton, actionButton, cancelButton;
    public boolean filterChanged = false;
    public int refreshCount = 0;
    public Button priceButton = null;
    public double maxQty;
    public int maxLines = 5;
    public int heldOrderId = -1;

    public String filterText = "";

    public int expectedLineCount = 0, expectedQuantity = 0;
    public InvoiceItemAdapter itemAdapter2;
    public InvoiceManager itemAdapter;

    /**
     * Steps the keypad through its entry modes, using the hold button's label as the current mode.
     * Weighed items (weight mode 1, flag "1") with price types 1, 3 and 4 cycle Qty → Weight →
     * Price → Qty. Other price types toggle Qty ↔ Weight. Items without weight toggle Qty ↔ Price.
     * Leaving Price validates the entered price first.
     */
    public void btnKeyPadQtyWeight(View v) {
        try {
            String tempCurrency = "";
            resetKeypad();
            OrderItem item = items.get(selectedIndex);
            if (AppSettings.getWeightMode() == 1 && item.getWeightFlag().equals("1")) {
                // Price entry allows 10 digits; quantity and weight allow 5. The large Ok button
                // is shown only in Qty mode. Every other mode shows the small Ok button and the
                // cancel button.
                if (CustomerInfo.getPriceType() == 1 || CustomerInfo.getPriceType() == 3 || CustomerInfo.getPriceType() == 4) {
                    if (holdButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {
                        holdButton.setText(getString(R.string.LblText_Weight));
                        setWeightMode(true);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                        setMaxDigits(5);
                    } else if (holdButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                        holdButton.setText(getResources().getString(R.string.AdvList_Price));
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                        setWeightMode(true);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                        setMaxDigits(10);
                    } else if (holdButton.getText().toString().equals(getString(R.string.AdvList_Price))) {
                        validatePriceChange(item, selectedIndex, false);
                        holdButton.setText(getResources().getString(R.string.AdvList_Qty));
                        setWeightMode(false);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                        setMaxDigits(5);
                        tempCurrency = priceButton.getText().toString();
                        setItemUnitLabel(item, tempCurrency, priceButton);
                    } else {
                        holdButton.setText(getString(R.string.AdvList_Qty));
                        setWeightMode(false);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                        setMaxDigits(5);
                    }
                } else { //default mode for weight
                    if (holdButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {
                        holdButton.setText(getString(R.string.LblText_Weight));
                        setWeightMode(true);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    } else {
                        holdButton.setText(getString(R.string.AdvList_Qty));
                        setWeightMode(false);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    }
                }
            } else {
                if (!holdButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                    validatePriceChange(item, selectedIndex, false);
                    holdButton.setText(getResources().getString(R.string.AdvList_Qty));
                    setWeightMode(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    setMaxDigits(5);
                    tempCurrency = priceButton.getText().toString();
                    setItemUnitLabel(item, tempCurrency, priceButton);
                } else {
                    holdButton.setText(getResources().getString(R.string.AdvList_Price));
                    actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    setWeightMode(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    setMaxDigits(10);
                }
            }
            // Resetting the entry to "0" keeps a value typed in one mode from carrying into the
            // next.
            itemAdapter2.notifyDataSetChanged();
            setQuantityText("0");
        } catch (Exception e) {
            ErrorLogger.e("onBtnKeyPadAvailable", e, this.getClass().getSimpleName());
        }
    }


    /**
     * Makes the expanded row the current item and prepares the unit or quantity panel, the price
     * label, the price and the keypad mode. An out-of-range position still updates the keypad
     * buttons.
     */
    public void processGroupExpand(int groupPosition) {
        try {
            reloading = true;
            pendingDiscount = 0;
            setItems(items);
            itemListView.setSelectionFromTop(groupPosition, 0);
            selectedIndex = groupPosition;
            if (groupPosition < items.size()) {
                OrderItem item = items.get(groupPosition);
                if (RouteInfo.getRouteType() == 1) {
                    item.getItemCode();
                    maxQty = item.getMaxQty();
                }

                // All later edits apply to the item this returns.
                item = resolveItem(item);
                if (item.getUnits().size() == 0) {
                    uomLayout.setVisibility(View.GONE);
                    qtyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "UOM is disable", Toast.LENGTH_SHORT).show();
                } else {
                    uomLayout.setVisibility(View.VISIBLE);
                    qtyLayout.setVisibility(View.GONE);
                }
                uomLayout.bringToFront();
                dataLoaded = true;
                // A pending filter takes precedence. Otherwise the upper-cased default filter
                // labels the price button.
                String priceButtonStr = !(pendingFilter.equals("")) ? pendingFilter : AppConfig.defaultFilter.toUpperCase();
                setItemUnitLabel(item, priceButtonStr, priceButton);
                if (quantityText.equals("")) {
                    quantityText = "0";
                }
                setQuantityText("0");
                if (item.getDisplayQty().contains("/")) {
                    // Each part of the display quantity belongs to the unit at the same position
                    String[] displayStrArr = item.getDisplayQty().split("/");
                    ArrayList<ItemUnit> itemUnits = item.getUnits();
                    for (int index = 0; index < displayStrArr.length; index++) {
                        if (itemUnits.get(index).getUnitCode().equals(priceButton.getText().toString())) {
                            selectedUnitCode = displayStrArr[index];
                        }
                    }

                }
                item.setQtyDisplay(item.getQty());
                // The price is filled in only once per item. Later expansions keep any price
                // already set or edited.
                if (!item.isPriceSet()) {
                    item.setUnitPrice(CategoryQueries.buildItemFilter(this, item.getItemNumber(), item.getBaseQty()));
                    item.setRoundedAmount(AppUtils.normalizeAmount(AppUtils.roundCurrency(item.getBaseQty(), CurrencySettings.getDecimalPlaces())));
                    item.setRecalculated(true);
                    updateOrderQuantities(this, item.getQty(), item);
                }
                // The weight flag is null-checked here before the comparison.
                if ((AppSettings.getWeightMode() == 1) && (item.getWeightFlag() != null && item.getWeightFlag().equals("1"))) {
                    holdButton.setText(getString(R.string.LblText_Weight));
                    setWeightMode(true);
                } else {
                    holdButton.setText(getString(R.string.AdvList_Qty));
                    setWeightMode(false);
                }
                // Promotions are offered only when the promo flag is "1" and the promo count is 0.
                if (item.getPromoFlag().equals("1") && item.getPromoCount() == 0) {
                    toolbar.getMenu().findItem(R.id.item_promotions).setVisible(true);
                } else {
                    toolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                }
                // This must follow the unit-panel choice above: a pending count overrides it and
                // forces quantity entry.
                if (AppSettings.getPendingCount() > 0) {
                    toolbar.getMenu().findItem(R.id.item_TransferCurrentOrder).setVisible(true);
                    uomLayout.setVisibility(View.GONE);
                    qtyLayout.setVisibility(View.VISIBLE);
                }
            }
            // The Ok and cancel buttons follow the label that the item's mode set above.
            if (holdButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {
                findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.e("ProcessGroupExpand", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Loads the screen for the "OrderType" extra (default 0). Data work runs on a background
     * thread. Anything touching views is posted to the UI handler, because Android views may only
     * change on the main thread. Each case dismisses the progress dialog once its views are
     * refreshed.
     */
    public final void loadViewInThread() {
        try {
            final int orderType = getIntent().getIntExtra("OrderType", 0);
            ErrorLogger.i("InvoiceSalev2 - LoadViewInThread with order type:" + orderType, this.getClass().getSimpleName(), 4, "NAV");
            // The dialog is indeterminate and not cancelable, so the user waits until a case
            // dismisses it.
            progressDialog = ProgressDialog.show(InvoiceSalesV2.this, "", getString(R.string.Msg_Loading), true, false);
            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (orderType) {
                            case 0: {
                                // The presold date and prefix are cleared before the lines are
                                // recalculated.
                                OrderCalculator.setPresoldOrderDate("");
                                OrderCalculator.setPresoldOrderPrefix("");
                                recalcLines(InvoiceSalesV2.this);
                                getUiHandlerD(InvoiceSalesV2.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadNormsCategory();
                                        reloadItemList();
                                        loadStockData();
                                        refreshViews();
                                        if (getLoadingDialogM(InvoiceSalesV2.this) != null
                                                && getLoadingDialogN(InvoiceSalesV2.this).isShowing())
                                            getLoadingDialogO(InvoiceSalesV2.this).dismiss();
                                    }
                                });
                                break;
                            }
                            case 1: {
                                refreshHeader(InvoiceSalesV2.this);
                                getUiHandler(InvoiceSalesV2.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadNormsCategory();
                                        // Type 1 opens at the last entry of the category
                                        // hierarchy.
                                        DbCategoryBase category = getCategoryAtB(InvoiceSalesV2.this, TransactionBase.hierarchyList.size() - 1);
                                        setUnitIndex(InvoiceSalesV2.this, category.getCategoryId());
                                        setCode(InvoiceSalesV2.this, category.getCategoryDescription());
                                        setSecondCode(InvoiceSalesV2.this, category.getCategoryNumber());
                                        setFirstCode(InvoiceSalesV2.this, category.getCategoryCode());
                                        reloadItemList();
                                        loadStockData();
                                        refreshViews();
                                        if (getLoadingDialog(InvoiceSalesV2.this) != null
                                                && getLoadingDialogB(InvoiceSalesV2.this).isShowing())
                                            getLoadingDialogC(InvoiceSalesV2.this).dismiss();
                                        // A non-empty saved description is shown as a stock
                                        // shortage alert after loading.
                                        if (getSavedDescription(InvoiceSalesV2.this).length() > 0) {
                                            new AlertDialog.Builder(InvoiceSalesV2.this)
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setTitle(getString(R.string.Msg_Stock_Shortage))
                                                    .setMessage(getSavedDescription(InvoiceSalesV2.this))
                                                    .setNeutralButton(getString(R.string.Msg_Ok), null).show();
                                        }
                                    }
                                });
                                break;
                            }
                            case 2: {
                                setExpectedLineCount(InvoiceSalesV2.this, 0);
                                setExpectedQuantity(InvoiceSalesV2.this, 0);
                                // This falls back to 1, the field's own default.
                                setLineFilterMode(InvoiceSalesV2.this, getIntent().getIntExtra("PreOrderPaymentType", 1));
                                callRefreshList(InvoiceSalesV2.this);
                                getUiHandlerB(InvoiceSalesV2.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadNormsCategory();
                                        // Type 2 opens one level up, so the hierarchy needs at
                                        // least two entries.
                                        DbCategoryBase category = TransactionBase.hierarchyList.get(TransactionBase.hierarchyList.size() - 2);
                                        setUnitIndexB(InvoiceSalesV2.this, category.getCategoryId());
                                        setCodeB(InvoiceSalesV2.this, category.getCategoryDescription());
                                        setFirstCodeB(InvoiceSalesV2.this, category.getCategoryCode());
                                        setSecondCodeB(InvoiceSalesV2.this, category.getCategoryNumber());
                                        // Filter keys 0, 1 and 3 are set to "ALL". Key 2 is
                                        // narrowed to the current category.
                                        filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                                        filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                                        filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                                        filterResponses.add(new FilterResponse(2, Integer.toString(getUnitIndex(InvoiceSalesV2.this)), getCodeD(InvoiceSalesV2.this)));
                                        PermissionUtils.applyFilters(InvoiceSalesV2.this, filterKeys, filterResponses);
                                        // The first hierarchy entry numbered "ALL" selects the
                                        // category. If there is none, the previous selection
                                        // stays.
                                        for (DbCategoryBase item : TransactionBase.hierarchyList) {
                                            if (item.getCategoryNumber().equals("ALL")) {
                                                selectedCategoryId = Integer.toString(item.getCategoryId());
                                                break;
                                            }
                                        }
                                        reloadItemList();
                                        loadStockData();
                                        refreshViews();
                                        if (getLoadingDialogG(InvoiceSalesV2.this) != null
                                                && getLoadingDialogH(InvoiceSalesV2.this).isShowing())
                                            getLoadingDialogI(InvoiceSalesV2.this).dismiss();
                                    }
                                });
                                break;
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.e("onCreate - run", e, this.getClass().getSimpleName());
                    }
                }
            });
            t1.start();
        } catch (Exception e) {
            ErrorLogger.e("loadViewInThread", e, this.getClass().getSimpleName());
        }
    }

    public void openBatchSelection(int position) {
        try {
            OrderItem item = items.get(position);
            Intent intent = new Intent(this, BatchSelection.class);
            intent.putExtra("ItemNumber", item.getItemNumber());
            intent.putExtra("ItemCode", item.getItemCode());
            intent.putExtra("ItemDesc", item.getItemDescription());
            intent.putExtra("ItemDisplayQty", item.getDisplayQty());
            intent.putExtra("ItemQty", item.getQty());
            // The result returns to this screen with request code 6.
            startActivityForResult(intent, 6);
        } catch (Exception e) {
            ErrorLogger.e("onBatchSelectionItemClick", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Finishes the invoice. With location quota mode 1 it first fetches the quota message in the
     * background, then reloads the order on the UI thread. batchNumber is cleared only when the
     * toolbar check passes.
     */
    public void onDone() {
        try {
            if (this.toolbar.v()) {
                this.toolbar.e();
                batchNumber = "";
            }

            if (AppSettings.getLocationQuotaMode() == 1) {
                progressDialog = ProgressDialog.show(InvoiceSalesV2.this, "", getString(R.string.LblText_Location_QuotaLoading));
                Thread t1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String message = ConnectionChecker.checkConnection(AppConfig.serverUrl, InvoiceSalesV2.this);
                        Message messageObj = Message.obtain();
                        // The handler receives 1 for a message, -1 for an empty or "Null" (any
                        // case) reply, and 31 when the connection check fails.
                        if (message.equals(getString(R.string.LblText_InternetPassed))) {
                            LogSender sender = new LogSender(InvoiceSalesV2.this, AppConfig.serverHost, AppConfig.serverPath, AppConfig.serverUrl);
                            setMessageTextB(InvoiceSalesV2.this, sender.fetchMessage());
                            if (getMessageTextB(InvoiceSalesV2.this).isEmpty() || getMessageTextC(InvoiceSalesV2.this).equalsIgnoreCase("Null"))
                                messageObj.what = -1;
                            else
                                messageObj.what = 1;
                        } else
                            messageObj.what = 31;

                        getMessageHandler(InvoiceSalesV2.this).sendMessage(messageObj);

                        getUiHandlerC(InvoiceSalesV2.this).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getLoadingDialogJ(InvoiceSalesV2.this) != null
                                        && getLoadingDialogK(InvoiceSalesV2.this).isShowing())
                                    getLoadingDialogL(InvoiceSalesV2.this).dismiss();
                                reloadOrder(InvoiceSalesV2.this);
                            }
                        });
                    }
                });
                t1.start();
            } else
                finishInvoice();
        } catch (Exception e) {
            ErrorLogger.e("btnDone", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Checks an edited price against the customer's price type and the item's change limit. It
     * only acts when the item's price edit flag is 1. On rejection it shows a message, restores
     * the price from the price button label and recomputes the line. With reselect true it then
     * reselects the row and stays in price entry.
     */
    public void validatePriceChange(OrderItem item, int position, boolean reselect) {
        // The limit is rounded to the currency's decimal places, so comparisons below use the same
        // precision as the prices.
        double priceLimit = AppUtils.roundCurrency(item.getPriceChangeLimit(), CurrencySettings.getDecimalPlaces());
        if (item.getPriceEditFlag() == 1) {
            String priceUnitCode = item.getPriceUnitCode();
            String defaultUnitCode = "";
            double newPrice = 0.0;
            for (ItemUnit unit : item.getUnits()) {
                if (unit.getDefaultFlag().equals("1")) {
                    defaultUnitCode = unit.getUnitCode();
                }
                // Convert the entered price of the price unit to the default unit
                if (priceUnitCode.equalsIgnoreCase(unit.getUnitCode()) || priceUnitCode.equalsIgnoreCase(unit.getUnitDescription())) {
                    // The price held in getBaseQty() is rescaled from the price unit to the
                    // default unit, for example 2.5 × (12 / 1) = 30.0. If no unit matches by code
                    // or description, newPrice stays 0.0. If several match, the last one wins.
                    newPrice = item.getBaseQty() * (unit.getUnitFactor() / unit.getBaseFactor());
                }
            }
            // A negative entry is undone without a message, before any limit check runs.
            if (item.getBaseQty() < 0.0) {
                restorePrice(priceButton.getText().toString(), item);
                updateOrderQuantities(this, item.getQty(), item);
                return;
            }
            byte priceType = CustomerInfo.getPriceType();
            boolean rejected = false;
            // Type 3 rejects any price below the rounded original, even when the limit is 0. A
            // positive limit also caps the rise: with an original of 10.00 and a limit of 1.50,
            // 10.00 to 11.50 is accepted. A limit of 0 leaves no upper cap.
            if (priceType == 3) {
                // Price may only rise, and by no more than the limit
                if (priceLimit > 0.0 && AppUtils.roundCurrency(item.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) + priceLimit
                        < AppUtils.roundCurrency(newPrice, CurrencySettings.getDecimalPlaces())) {
                    Toast.makeText(this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                    rejected = true;
                } else if (AppUtils.roundCurrency(item.getOriginalPrice(), CurrencySettings.getDecimalPlaces())
                        > AppUtils.roundCurrency(newPrice, CurrencySettings.getDecimalPlaces())) {
                    Toast.makeText(this, getResources().getString(R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT).show();
                    rejected = true;
                }
            } else if (priceType == 1 || priceType == 4) {
                // Price may move either way, but by no more than the limit
                if (priceLimit > 0.0 && (AppUtils.roundCurrency(item.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) + priceLimit
                        < AppUtils.roundCurrency(newPrice, CurrencySettings.getDecimalPlaces())
                        || AppUtils.roundCurrency(item.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) - priceLimit
                        > AppUtils.roundCurrency(newPrice, CurrencySettings.getDecimalPlaces()))) {
                    Toast.makeText(this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                    rejected = true;
                }
            } else {
                // Price types other than 1, 3 and 4 leave the entered price unapplied and
                // unrestored.
                return;
            }
            if (rejected) {
                restorePrice(priceButton.getText().toString(), item);
                updateOrderQuantities(this, item.getQty(), item);
                if (!reselect) {
                    itemAdapter2.notifyDataSetChanged();
                    return;
                }
                itemListView.setSelectedGroup(position);
                View selectedView = itemListView.getSelectedView();
                itemListView.performItemClick(selectedView, position, position);
                // This is set after the simulated click so the keypad ends in price entry,
                // whatever label the click leaves behind.
                holdButton.setText(getResources().getString(R.string.AdvList_Price));
                return;
            }
            // The stored price now belongs to the default unit. If no unit has the default flag
            // "1", the code becomes "". If several have it, the last one wins.
            item.setPriceUnitCode(defaultUnitCode);
            item.setUnitPrice(newPrice);
            item.setPriceChanged(true);
            updateOrderQuantities(this, item.getQty(), item);
        }
    }

}
