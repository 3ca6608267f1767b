package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnappsales.ulth.R;
import app.data.CurrencySettings;
import app.data.CustomerTaxInfo;
import data.FeatureFlags;
import app.data.OrderCalculator;
import app.data.RouteInfo;

import order.OrderData;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2 {

    public Button actionButton;

    public int appMode = 0;

    public static boolean dataLoaded = false;

    public OrderCalculator capQuotaQuery;

    /**
     * Static, so the list is shared by every instance. setValue updates it in place.
     */
    public static ArrayList<OrderData.CapQuota> capQuotaList;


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

    public Button unitButton = null;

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
        try {
            Cursor cursor = capQuotaQuery.querySignature(i);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("SignaturePath"));
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException("getSignaturePath", ex, this.getClass().getSimpleName());
        }
        return "";
    }

    @Override
    public void setValue(String text) {
        try {
            ArrayList<OrderData.OrderItem> mergeItems = new ArrayList<>();
            listView.setSelection(selectedIndex);
            // selectedIndex must be valid for orderItemList. Otherwise the outer catch logs the
            // error and nothing changes.
            OrderData.OrderItem pItem = orderItemList.get(selectedIndex);
            String strUnit = "";
            double newShelfQty = 0.0;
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
                        strUnit = formatQuantity(text);

                        itemUnits = pItem.getUnits();

                        newShelfQty = AppUtils.toDouble(strUnit);
                        // The display shows the typed value to two decimals, while strUnit carries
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

                                    shelfStringArr[selectedSubIndex] = formatQuantity(text);

                                } else {
                                    if (shelfFlag) {
                                        strUnits[selectedSubIndex] = text;
                                        shelfStringArr[selectedSubIndex] = formatQuantity(text);
                                    } else {
                                        strUnits[selectedSubIndex] = text;
                                        shelfStringArr[selectedSubIndex] = formatQuantity(strUnits[selectedSubIndex]);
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
                    pItem = updateOrderQuantities(OrderTakingV2.this, newShelfQty, pItem);


                    orderItemList.set(selectedIndex, pItem);

                    updateItemView(OrderTaking.items, pItem);
                    if (pItem.getTotalQuantity() > 0) {
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    } else {
                        actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                    refreshTotals();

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
                    switch (quantityType) {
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

                    switch (quantityType) {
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
                            stockIndicator.setBackgroundResource(R.drawable.lv_stocknottaken);
                            pItem.setStatus(-1);
                        }
                    }
                    orderItemList.set(selectedIndex, pItem);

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
                            for (int i = 0; i < orderItemList.size(); i++) {
                                OrderData.OrderItem otherItem = orderItemList.get(i);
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


                                    orderItemList.set(i, otherItem);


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
                        updateItemView(OrderTaking.items, pItem);
                    }
                }

            }

            // The early returns skip this refresh and the restored selection.
            listAdapter.notifyDataSetChanged();
            listView.setSelection(selectedIndex);

        } catch (Exception ex) {
            ErrorLogger.logException("setValue", ex, this.getClass().getSimpleName());
        }


    }

}
