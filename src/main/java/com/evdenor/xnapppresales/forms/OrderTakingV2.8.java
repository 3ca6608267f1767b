package com.evdenor.xnapppresales.forms;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import app.data.RouteInfo;
import data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;

import order.OrderData.CapQuota;
import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;
import order.OrderItemData;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2 {
    public Button btnKeyPadDotRef;

    public OrderItemData orderItem;

    /**
     * Static, so these hold the values from the most recently created instance.
     */
    public static int orderType;
    public static boolean preOrder;
    public static boolean dataLoaded = false;

    public Button actionButton;
    public Button unitButton = null;

    public BluetoothAdapter bluetoothAdapter = null;
    public BI300Service bi300Service = null;

    /**
     * These keep "" and 0 unless the screen is opened as a pre-order.
     */
    public String pendingCode = "";
    public int copyLimit = 0;

    /**
     * Static, so it is shared by every instance. Entries are keyed by item code and unit index,
     * and the copy handler sums them per item.
     */
    public static ArrayList<CapQuota> capQuotaList;

    public void onBtnKeyPadCopy(View view) {
        OrderItem selectedItem;
        try {
            selectedItem = items.get(currentItemIndex);
            if (!(this.quantityLabel.getText().toString().equals(this.getResources().getString(R.string.AdvList_Qty)))) {
                applyUnit(unitButton.getText().toString(), selectedItem);
                updateOrderQuantities(OrderTakingV2.this, selectedItem.getAmount(), selectedItem);
                groupAdapter.notifyDataSetChanged();
            }
            else {
                int qty;
                selectedItem = refreshItem(selectedItem);
                double quota = 0;
                // Quota is checked only when quota mode is on and the item has a positive limit.
                // The entry for the current unit index is overwritten with the entered quantity,
                // and the item's other units add what they already recorded. Example: other unit
                // used 2, entering 5 gives 7.
                if (RouteInfo.getQuotaMode() != 0 && selectedItem.getQuotaLimit() > 0) {
                    // The cast drops any fractional quantity before it counts against the quota.
                    qty = (int) selectedItem.getQuantity();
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
                qty = (int) selectedItem.getQuantity();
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

                    saveOrder();
                    items.set(currentItemIndex, selectedItem);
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
                selectedItem = updateOrderQuantities(OrderTakingV2.this, amount, selectedItem);

                items.set(currentItemIndex, selectedItem);
                // After a clear, the list is rebuilt before the item is written back, since the
                // cleared item may drop out of the list.
                if(refresh){
                    refreshOrderList();
                }
                updateItemInList(OrderTaking.items,selectedItem);
                // Reselect the expanded group. If the list is now shorter, step back one group. If
                // it is empty, show the empty layout instead.
                if(items.size() > expandedGroupIndex){
                    selectItem(expandedGroupIndex);
                    expandableList.expandGroup(expandedGroupIndex);
                }
                else{
                    if(items.size() > 0){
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
            OrderItem selectedItem = items.get(currentItemIndex);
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
                selectedItem.setAmountA(UomHelper.format(this, selectedItem.getCustomerCode(), 0, true));
                selectedItem.setAmountB(UomHelper.format(this, selectedItem.getCustomerCode(), 0, true));
                selectedItem.setAmountC(UomHelper.format(this, selectedItem.getCustomerCode(), 0, true));
                selectedItem.setAmountD(UomHelper.format(this, selectedItem.getCustomerCode(), 0, true));
                selectedItem.setCodeValue("0");
                oosButton.setBackgroundResource(R.drawable.lv_oos);
                items.set(currentItemIndex, selectedItem);
                // For stock-take items the stock still free is the available quantity minus the
                // committed quantity of every item in the same group. It is clamped at 0 and
                // written to each group member. Items with a null group code are skipped.
                if(selectedItem.isStockTake()){
                    if(selectedItem.getAvailableQty() > 0){
                        double grpCommit = 0;
                        for (OrderItem item : items) {
                            if (item.getGroupCode() != null && selectedItem.getGroupCode() != null) {
                                if (item.getGroupCode().equals(selectedItem.getGroupCode())) {
                                    grpCommit += item.getCommittedQty();
                                }
                            }
                        }
                        for(int x = 0; x < items.size(); x++){
                            OrderItem item = items.get(x);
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
                                    item.setDisplayAmount(UomHelper.format(this, selectedItem.getCustomerCode(), adjustedQty, true));
                                    items.set(x, item);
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
                                if(orItem.getUnitCode() == selectedItem.getUnitCode()) {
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
                if (currentItemIndex >= 0) {
                    expandableList.collapseGroup(currentItemIndex);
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
            resetKeypad();
            if (quantityLabel.getText().toString().equals(this.getResources().getString(R.string.AdvList_Qty))) {
                quantityLabel.setText(this.getResources().getString(R.string.AdvList_Price));
                actionButton.setText(getString(R.string.MenuBtnText_Clear));
                setPriceMode(true);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                btnKeyPadDotRef.setVisibility(View.VISIBLE);

                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                setMaxDigits(10);
            } else {
                selectedItem = items.get(currentItemIndex);
                validatePriceChange(selectedItem, currentItemIndex, false);
                quantityLabel.setText(this.getResources().getString(R.string.AdvList_Qty));
                setPriceMode(false);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                btnKeyPadDotRef.setVisibility(View.GONE);

                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);

                setMaxDigits(5);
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
            resetKeypad();
            OrderItem selectedItem = items.get(currentItemIndex);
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
                    validatePriceChange(selectedItem, currentItemIndex, false);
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
                            switch (unitGroup) {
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
                    switch (unitGroup) {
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

            toolbar.getMenu().findItem(135).setVisible(false);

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
        // unregisterReceiver throws IllegalArgumentException when scanReceiver isn't registered,
        // and that exception isn't caught here.
        this.unregisterReceiver(scanReceiver);
    }
}
