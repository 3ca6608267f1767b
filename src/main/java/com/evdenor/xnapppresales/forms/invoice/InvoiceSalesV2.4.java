package com.evdenor.xnapppresales.forms.invoice;

import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnappsales.ulth.R;

import data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.invoice.inventory.InvoiceManager;
import order.NormCatalog;
import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import java.util.ArrayList;

/**
 * Invoice screen that edits shared item lists in place. It works on InvoiceSales.invoiceItems,
 * OrderTaking.orderItems and the base class items list. Every handler logs and swallows
 * exceptions, so changes made before a failure remain.
 */
public class InvoiceSalesV2 extends TransactionBaseV2 {

    public InvoiceManager itemAdapter;

    public Button actionButton;
    public Button priceButton = null;
    public InvoiceItemAdapter itemAdapter2;
    public Button holdButton;
    public double maxQty;
    /**
     * Totals of pre-sold lines and quantities gathered in sales mode 6 by loadPreSoldOrderData.
     */
    public int expectedLineCount = 0;
    public int expectedQuantity = 0;

    /**
     * Applies pre-sold quantities to the already loaded invoice items. loadOrderData runs first;
     * rows whose item number matches no invoice item are ignored.
     */
    public final void loadPreSoldOrderData() {
        try {
            loadOrderData();
            Cursor preSoldItems = itemAdapter.getPreSoldItems();
            if(preSoldItems != null) {
                if(preSoldItems.moveToFirst()) {
                    do {

                        for(int i = 0; i < InvoiceSales.invoiceItems.size(); i++) {
                            OrderItem item = InvoiceSales.invoiceItems.get(i);
                            String itemNumber = preSoldItems.getString(preSoldItems.getColumnIndex("ItemNumber"));
                            if(item.getItemNumber().equals(itemNumber)) {
                                double itemQuantity = AppUtils.toDouble(preSoldItems.getString(preSoldItems.getColumnIndex("ItemQuantity")));
                                item.setPrice(CategoryQueries.getItemPrice(this, item.getItemNumber(), item.getBasePrice()));
                                // The shown price text comes from the base price rounded to the
                                // currency's decimal places, not from the price looked up on the
                                // line above.
                                item.setPriceText(AppUtils.formatAmount(AppUtils.roundAmount(item.getBasePrice(), CurrencySettings.getDecimalPlaces())));
                                item.setPreSold(true);
                                // Counting and capping happen only in sales mode 6 and only for
                                // positive quantities. In other modes the cursor quantity is
                                // applied as is and the capped flag is not touched.
                                if(RouteSession.getSalesMode() == 6) {
                                    if(itemQuantity > 0) {
                                        expectedLineCount++;
                                        // The cast drops fractions, so 2.7 adds 2. Both counters
                                        // grow on every call and are never reset in this class.
                                        // They are counted before capping, so they reflect the
                                        // pre-sold amount.
                                        expectedQuantity += (int)itemQuantity;
                                        // Stored before any capping so the pre-sold amount
                                        // survives even when itemQuantity is lowered below.
                                        item.setPreSaleQuantity(itemQuantity);
                                        // Cap the quantity to the available quantity when capping is switched on
                                        if(item.getAvailableQuantity() < itemQuantity && RouteInfo.getQuantityCapFlag() == 1) {
                                            itemQuantity = item.getAvailableQuantity();
                                            item.setQuantityCapped(1);
                                        }else {
                                            item.setQuantityCapped(0);
                                        }
                                    }
                                }
                                String unitName = UomHelper.formatQuantity(this, item.getUnitData(), itemQuantity, true);
                                item.setQuantityText(unitName);
                                item.setEnteredQuantityText(unitName);
                                item = updateOrderQuantities(this, itemQuantity, item);

                                // hasQuantity follows the quantity after updateOrderQuantities,
                                // not the raw cursor value.
                                if(item.getQuantity() > 0) {
                                    item.setHasQuantity(true);
                                }else {
                                    item.setHasQuantity(false);
                                }

                                InvoiceSales.invoiceItems.set(i, item);
                                // Only the first invoice item with a matching number takes the
                                // pre-sold row.
                                break;
                            }
                        }

                    }while(preSoldItems.moveToNext());
                }
                preSoldItems.close();
            }
        }catch (Exception e){
            ErrorLogger.logError("loadPreSoldOrderData", e, getClass().getSimpleName());
        }
    }

    /**
     * Copies stock and norm data onto each invoice item, then sets its opening stock.
     */
    public void loadStockData() {
        try {

            OrderItem invoiceItem;
            for(int i = 0; i < InvoiceSales.invoiceItems.size(); i++) {
                invoiceItem = InvoiceSales.invoiceItems.get(i);

                // Every matching norm row is applied in turn, so with duplicate item numbers the
                // last row wins.
                for(int j = 0; j < TransactionBase.normEntries.size(); j++) {
                    NormCatalog.ItemStockRow normItem = TransactionBase.normEntries.get(j);
                    String itemNumber = normItem.getItemNumber();

                    if(invoiceItem.getItemNumber().equals(itemNumber)) {

                        invoiceItem.setStockReference(normItem.getStockReference());

                        invoiceItem.setStockSource(normItem.getStockSource());

                        invoiceItem.setLoadedStockTotal(normItem.getTotalQuantity());
                        invoiceItem.setStockUnitCode(normItem.getStockUnitCode());
                        invoiceItem.setBackQuantity(normItem.getBackQuantity());
                        invoiceItem.setStoreQuantity(normItem.getStoreQuantity());
                        invoiceItem.setEndCapQuantity(normItem.getEndCapQuantity());
                        invoiceItem.setShelfQuantity(normItem.getShelfQuantity());
                        invoiceItem.setLoadedEntryStatus(normItem.getEntryStatus());
                        invoiceItem.setReasonCode(normItem.getReasonCode());
                        invoiceItem.setStockLocation(normItem.getStockLocation());
                        invoiceItem.setStockBatch(normItem.getStockBatch());

                        // Entry fields start equal to the loaded fields, so later keypad edits
                        // begin from the loaded stock.
                        invoiceItem.setStockTotal(normItem.getTotalQuantity());
                        invoiceItem.setShelfEntryQuantity(normItem.getShelfQuantity());
                        invoiceItem.setBackEntryQuantity(normItem.getBackQuantity());
                        invoiceItem.setStoreEntryQuantity(normItem.getStoreQuantity());
                        invoiceItem.setEndCapEntryQuantity(normItem.getEndCapQuantity());

                        invoiceItem.setEntryStatus(normItem.getEntryStatus());

                        invoiceItem.setRemainingQuantity(normItem.getRemainingQuantity());
                        invoiceItem.setRemainingLimit(normItem.getRemainingLimit());
                        invoiceItem.setOverallQuantity(normItem.getOverallQuantity());
                        invoiceItem.setOverallQuantityText(normItem.getOverallQuantityText());

                        // The remark flag is only ever set here, never cleared.
                        if(normItem.getRemark() != null && normItem.getRemark().length() > 0) {
                            invoiceItem.setHasRemark(true);
                        }

                        // Starting inventory takes the loaded total only when the config flag is
                        // 1; otherwise it is zero.
                        if(AppConfig.loadStartingInventory == 1)
                            invoiceItem.setStartingInventory(normItem.getTotalQuantity());
                        else
                            invoiceItem.setStartingInventory(0.0);

                        InvoiceSales.invoiceItems.set(i, invoiceItem);
                    }
                }

                // Opening stock is read for every invoice item, whether or not a norm row matched.
                // The item number is quoted before the query.
                invoiceItem.setOpeningStock(AppUtils.toDouble(CategoryQueries.getOpeningStock(this, AppUtils.quoteValue(invoiceItem.getItemNumber()))));

                InvoiceSales.invoiceItems.set(i, invoiceItem);
            }
        }catch (Exception e){
            ErrorLogger.logError("loadStockData", e, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            // "0" is what a slot or secondary value becomes when backspace empties it on the paths
            // that use pressedKeyName.
            String pressedKeyName = "0";
            keypadValue = "0";
            prepareKeypad();
            ErrorLogger.logInfo("btnKeyPadBackSpace", getClass().getSimpleName(), 2, "NAV");
            final OrderItem item = items.get(selectedIndex);
            // With the stock keypad closed there are three modes, chosen by the hold button text:
            // weight editing, price editing, or quantity editing.
            if(!keypadOpen) {
                if(AppSettings.getWeightEntryEnabled() == 1 && item.getWeightItem() != null && item.getWeightItem().equals("1") && holdButton.getText().toString().equals(getString(R.string.LblText_Weight))) {

                    // Two-decimal weight with a trailing ".0" removed, so the last real digit is
                    // the one deleted.
                    String itemQtyName = AppUtils.formatDecimal(item.getWeight(), 2);

                    if (itemQtyName.endsWith(".0")) {
                        itemQtyName = itemQtyName.substring(0, itemQtyName.length() - 2);
                    }

                    String weightName = itemQtyName.substring(0, itemQtyName.length() - 1);

                    if (weightName.length() == 0)
                        weightName = "0";
                    else if (weightName.endsWith("."))
                        weightName = weightName.replace(".", " ").trim();

                    item.setWeight(AppUtils.toDouble(weightName));

                    setKeypadDisplay(weightName);

                    barcodeEnabled = false;

                    // A weight of zero clears the line: quantity text is nulled, quantity is set
                    // to 0, and the button returns to Copy.
                    if (item.getWeight() == 0) {
                        item.setQuantityText(null);

                        final OrderItem orderItem = updateOrderQuantities(this, 0, resolveItem(item));

                        items.set(selectedIndex, orderItem);

                        updateOrderItem(orderItem);

                        setKeypadDisplay("0");

                        actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                } else if(!holdButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {

                    String weightQty = item.getPriceText();
                    weightQty = weightQty.substring(0, weightQty.length() - 1);
                    if (weightQty.length() == 0)
                        weightQty = "0";
                    else if (weightQty.endsWith("."))
                        weightQty = weightQty.replace(".", " ").trim();

                    item.setPrice(AppUtils.toDouble(weightQty));
                    setKeypadDisplay(weightQty);

                    item.setPriceText(weightQty);

                    updateOrderQuantities(this, item.getQuantity(), item);

                } else {
                    // maxQty is compared with the quantity as it was before this backspace.
                    double previousQty = maxQty;
                    boolean maxValueEntered = false;
                    if(previousQty > 0) {
                        if(previousQty == item.getQuantity())
                            maxValueEntered = true;
                    }

                    OrderItem invoiceItem1 = resolveItem(item);

                    String quantityText;
                    double itemQty;

                    if(invoiceItem1.getQuantityText().contains("/")) {
                        // Multi-unit text holds one slot per unit, separated by "/". The dozen
                        // text is used only while the unit label reads Dozen and dozen entry is
                        // enabled. unitIndex picks the slot the backspace edits.
                        String qtyNames = unitLabel.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBaseV2.dozenEntryDisabled ? invoiceItem1.getDozenQuantityText() : invoiceItem1.getQuantityText();
                        String[] pressedKeyNames = qtyNames.split("/");
                        if(unitIndex <= pressedKeyNames.length - 1) {
                            quantityText = pressedKeyNames[unitIndex];
                            quantityText = quantityText.substring(0, quantityText.length() - 1);

                            if (quantityText.length() == 0)
                                quantityText = "0";
                            else if (quantityText.endsWith("."))
                                quantityText = quantityText.replace(".", " ").trim();

                            pressedKeyNames[unitIndex] = quantityText;
                        }else {
                            quantityText = "0";
                        }

                        ArrayList<ItemUnit> itemUnits = invoiceItem1.getUnitList();
                        itemQty = 0;
                        for(int i = 0; i < pressedKeyNames.length; i++) {
                            final ItemUnit unit = itemUnits.get(i);

                            // Rebuilds the base quantity from every unit slot: slot value ×
                            // conversion factor / base factor. For example, "2/0" over units 12/1
                            // and 1/1 gives 24. The unit list must have at least as many entries
                            // as there are slots.
                            itemQty += AppUtils.toDouble(pressedKeyNames[i]) * unit.getConversionFactor() / unit.getBaseFactor();

                            if(i == 0) {
                                quantityText = pressedKeyNames[0];
                            } else {
                                quantityText += "/" + pressedKeyNames[i];
                            }
                        }

                        String[] userEnteredQuantity1 = quantityText.split("/");

                        final ArrayList<ItemUnit> itemUnits1 = invoiceItem1.getUnitList();

                        for (int i = 0; i < userEnteredQuantity1.length; i++) {
                            // The keypad shows the slot whose unit name matches the price button
                            // text.
                            if(itemUnits1.get(i).getUnitName().equals(priceButton.getText().toString())) {
                                setKeypadDisplay(pressedKeyNames[i]);
                            }
                        }

                    } else {
                        String unitName;
                        // In the dozen display modes the dozen text is edited instead of the plain
                        // quantity text.
                        if(AppSettings.getQuantityDisplayMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) || AppSettings.getQuantityDisplayMode().equalsIgnoreCase(AppConstants.DOZEN_PACK_MODE)) {
                            unitName = String.valueOf(invoiceItem1.getDozenQuantityText());
                        } else {
                            unitName = invoiceItem1.getQuantityText();
                        }

                        quantityText = unitName.substring(0, unitName.length() - 1);

                        if (quantityText.length() == 0)
                            quantityText = "0";
                        else if (quantityText.endsWith("."))
                            quantityText = quantityText.replace(".", " ").trim();

                        itemQty = AppUtils.toDouble(quantityText);
                        setKeypadDisplay(AppUtils.formatDecimal(itemQty, 2));

                        final ArrayList<ItemUnit> itemUnits2 = invoiceItem1.getUnitList();

                        if (itemUnits2 != null && itemUnits2.size() == 1) {
                            final ItemUnit itemUnit = itemUnits2.get(0);

                            // A lone unit whose conversion ratio exceeds 1 has the typed number
                            // scaled by that ratio in either conversion mode. For example, "3"
                            // with 6/1 gives 18. A ratio of 1 or less leaves the number as typed.
                            if (AppSettings.getUnitConversionMode() != 1 && (itemUnit.getConversionFactor() / itemUnit.getBaseFactor()) > 1) {
                                itemQty = AppUtils.toDouble(quantityText) * itemUnit.getConversionFactor() / itemUnit.getBaseFactor();
                            } else if (AppSettings.getUnitConversionMode() == 1 && (itemUnit.getConversionFactor() / itemUnit.getBaseFactor()) > 1) {
                                itemQty = AppUtils.toDouble(quantityText) * itemUnit.getConversionFactor() / itemUnit.getBaseFactor();
                            }

                        }
                    }

                    invoiceItem1.setQuantityText(quantityText);
                    invoiceItem1.setEnteredQuantityText(quantityText);

                    invoiceItem1 = updateOrderQuantities(this, itemQty, invoiceItem1);

                    if(AppSettings.getSecondaryQuantityEnabled() == 1 && invoiceItem1.getSecondaryQuantity() > 0) {

                        String preSoldPriceName = String.valueOf(invoiceItem1.getSecondaryQuantity());
                        double preSoldPriceQty;
                        if(invoiceItem1.getSecondaryQuantityText().contains("/")) {
                            String preSoldPrices = unitLabel.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBaseV2.dozenEntryDisabled ? invoiceItem1.getSecondaryDozenText() : invoiceItem1.getSecondaryQuantityText();
                            String[] pressedKeyNames = preSoldPrices.split("/");
                            if(unitIndex <= pressedKeyNames.length - 1) {
                                String unitText = pressedKeyNames[unitIndex];
                                String trimmedText = unitText.substring(0, unitText.length() - 1);

                                if (trimmedText.length() != 0) {
                                    if (trimmedText.endsWith("."))
                                        pressedKeyName = trimmedText.replace(".", " ").trim();
                                    else
                                        pressedKeyName = trimmedText;
                                }

                                pressedKeyNames[unitIndex] = pressedKeyName;
                                preSoldPriceName = pressedKeyName;
                            }

                            ArrayList<ItemUnit> itemUnits = invoiceItem1.getUnitList();
                            preSoldPriceQty = 0;
                            for(int i = 0; i < pressedKeyNames.length; i++) {
                                final ItemUnit unit = itemUnits.get(i);

                                preSoldPriceQty += AppUtils.toDouble(pressedKeyNames[i]) * unit.getConversionFactor() / unit.getBaseFactor();

                                if(i == 0) {
                                    preSoldPriceName = pressedKeyNames[0];
                                } else {
                                    preSoldPriceName += "/" + pressedKeyNames[i];
                                }
                            }

                            String[] userEnteredQuantity1 = preSoldPriceName.split("/");
                            final ArrayList<ItemUnit> itemUnits1 = invoiceItem1.getUnitList();

                            for (int i = 0; i < userEnteredQuantity1.length; i++) {
                                if(itemUnits1.get(i).getUnitName().equals(priceButton.getText().toString())) {
                                    setKeypadDisplay(pressedKeyNames[i]);
                                }
                            }

                            pressedKeyName = preSoldPriceName;

                        } else {
                            if (preSoldPriceName.endsWith(".0")) {
                                preSoldPriceName = preSoldPriceName.substring(0, preSoldPriceName.length() - 2);
                            }
                            String trimmedText = preSoldPriceName.substring(0, preSoldPriceName.length() - 1);

                            if (trimmedText.length() != 0) {
                                if (trimmedText.endsWith("."))
                                    pressedKeyName = trimmedText.replace(".", " ").trim();
                                else
                                    pressedKeyName = trimmedText;
                            }

                            // On this path preSoldPriceQty is always 0. A positive primary
                            // quantity therefore always overwrites the secondary fields below.
                            preSoldPriceQty = 0;
                        }

                        // Secondary quantity follows the primary when the current quantity equaled
                        // maxQty before the edit, or when the primary is positive and the
                        // secondary parsed to zero. Otherwise it keeps its own edited value.
                        if(maxValueEntered || (invoiceItem1.getQuantity() > 0 && preSoldPriceQty == 0)) {

                            invoiceItem1.setSecondaryQuantity(invoiceItem1.getQuantity());
                            invoiceItem1.setSecondaryEnteredQuantity(invoiceItem1.getQuantity());

                            invoiceItem1.setSecondaryQuantityText(quantityText);
                            invoiceItem1.setSecondaryEnteredText(quantityText);
                        } else {
                            invoiceItem1.setSecondaryQuantity(preSoldPriceQty);
                            invoiceItem1.setSecondaryEnteredQuantity(preSoldPriceQty);

                            invoiceItem1.setSecondaryQuantityText(pressedKeyName);
                            invoiceItem1.setSecondaryEnteredText(pressedKeyName);
                        }
                    }

                    items.set(selectedIndex, invoiceItem1);

                    updateOrderItem(invoiceItem1);

                    if (invoiceItem1.getQuantity() > 0)
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    else {
                        // A line emptied after the invoice was taken reloads the list before the
                        // button returns to Copy.
                        if(invoiceStatus.equalsIgnoreCase(getString(R.string.LblText_InvoiceTaken)))
                            reloadItemList();
                        actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                }

            } else {
                Button unitButton = (Button) findViewById(R.id.btnStkKeyPadUnit);
                itemAdapter2.notifyDataSetChanged();
                // Edit-restricted items show a message and are left unchanged. The adapter has
                // already been refreshed above.
                if(item.getEditRestriction() == 1) {
                    showEditRestrictedMessage();
                    return;
                }

                OrderItem invoiceItem = resolveItem(item);

                String unitName;
                int unitPosition;

                // Each stock location has its own text and its own selected unit slot. Any other
                // display mode uses an empty text and slot 0.
                switch (displayMode) {
                    case Shelf:
                        unitName = invoiceItem.getShelfQuantityText();
                        unitPosition = unitIndex;
                        break;
                    case Back:
                        unitName = invoiceItem.getBackQuantityText();
                        unitPosition = backUnitIndex;
                        break;
                    case Store:
                        unitName = invoiceItem.getStoreQuantityText();
                        unitPosition = storeUnitIndex;
                        break;
                    case EndCap:
                        unitName = invoiceItem.getEndCapQuantityText();
                        unitPosition = endCapUnitIndex;
                        break;
                    default:
                        unitName = "";
                        unitPosition = 0;
                        break;
                }

                double itemQty;
                if(unitName.contains("/")) {
                    String[] pressedKeyNames = unitName.split("/");
                    if(unitPosition <= pressedKeyNames.length - 1) {
                        String unitText = pressedKeyNames[unitPosition];
                        String trimmedText = unitText.substring(0, unitText.length() - 1);

                        if (trimmedText.length() != 0) {
                            if (trimmedText.endsWith("."))
                                pressedKeyName = trimmedText.replace(".", " ").trim();
                            else
                                pressedKeyName = trimmedText;
                        }

                        pressedKeyNames[unitPosition] = pressedKeyName;
                    }
                    ArrayList<ItemUnit> itemUnits = invoiceItem.getUnitList();
                    itemQty = 0;
                    for(int i = 0; i < pressedKeyNames.length; i++) {
                        final ItemUnit unit = itemUnits.get(i);

                        itemQty += AppUtils.toDouble(pressedKeyNames[i]) * unit.getConversionFactor() / unit.getBaseFactor();

                        if(i == 0) {
                            pressedKeyName = pressedKeyNames[0];
                        } else {
                            pressedKeyName += "/" + pressedKeyNames[i];
                        }
                    }

                    String[] userEnteredQuantity1 = pressedKeyName.split("/");
                    final ArrayList<ItemUnit> itemUnits1 = invoiceItem.getUnitList();

                    for (int i = 0; i < userEnteredQuantity1.length; i++) {
                        if(itemUnits1.get(i).getUnitName().equals(unitButton.getText().toString())) {
                            setKeypadDisplay(userEnteredQuantity1[i]);
                        }
                    }

                } else {
                    String trimmedText = unitName.substring(0, unitName.length() - 1);
                    if (trimmedText.length() != 0) {
                        if (trimmedText.endsWith("."))
                            pressedKeyName = trimmedText.replace(".", " ").trim();
                        else
                            pressedKeyName = trimmedText;
                    }

                    itemQty = AppUtils.toDouble(pressedKeyName);

                }

                switch (displayMode) {
                    case Shelf:
                        invoiceItem.setShelfEntryQuantity(itemQty);
                        invoiceItem.setShelfQuantityText(pressedKeyName);

                        invoiceItem.setShelfQuantity(itemQty);
                        break;

                    case Back:
                        invoiceItem.setBackEntryQuantity(itemQty);
                        invoiceItem.setBackQuantityText(pressedKeyName);

                        invoiceItem.setBackQuantity(itemQty);
                        break;

                    case Store:
                        invoiceItem.setStoreEntryQuantity(itemQty);
                        invoiceItem.setStoreQuantityText(pressedKeyName);

                        invoiceItem.setStoreQuantity(itemQty);
                        break;

                    case EndCap:
                        invoiceItem.setEndCapEntryQuantity(itemQty);
                        invoiceItem.setEndCapQuantityText(pressedKeyName);

                        invoiceItem.setEndCapQuantity(itemQty);
                        break;

                    default:
                        break;
                }

                // Stock total is the sum of shelf, back, store and end-cap quantities. Backspace
                // sets only status 1 or -1; status 0 comes only from btnKeyPadOk.
                double entryQuantity = 0;
                entryQuantity += invoiceItem.getShelfQuantity();
                entryQuantity += invoiceItem.getBackQuantity();
                entryQuantity += invoiceItem.getStoreQuantity();
                entryQuantity += invoiceItem.getEndCapQuantity();

                invoiceItem.setStockTotal(entryQuantity);

                if (entryQuantity > 0) {
                    invoiceItem.setEntryStatus(1);

                } else {
                    invoiceItem.setEntryStatus(-1);
                }

                String orderQuantity = "";

                if (unitName.contains("/")) {
                    String[] shelfQuantity = invoiceItem.getShelfQuantityText().split("/");
                    String[] backQuantity = invoiceItem.getBackQuantityText().split("/");
                    String[] storeQuantity = invoiceItem.getStoreQuantityText().split("/");
                    String[] eCapQuantity = invoiceItem.getEndCapQuantityText().split("/");

                    if (shelfQuantity != null && backQuantity != null && storeQuantity != null && eCapQuantity != null) {

                        // The per-slot total text is built only when all four location texts have
                        // the same number of slots. Otherwise the stock total text stays empty.
                        // For example, "1/2" + "0/3" + "0/0" + "1/0" gives "2/5".
                        if ((shelfQuantity.length == backQuantity.length) && (backQuantity.length == storeQuantity.length) && (storeQuantity.length == eCapQuantity.length)) {
                            String orderCalculatedQuantity = "";
                            for (int i = 0; i < shelfQuantity.length; i++) {

                                double sldBCKStEndQty = AppUtils.toDouble(shelfQuantity[i]) + AppUtils.toDouble(backQuantity[i]) + AppUtils.toDouble(storeQuantity[i]) + AppUtils.toDouble(eCapQuantity[i]);

                                orderCalculatedQuantity = String.valueOf(AppUtils.roundQuantity(sldBCKStEndQty, CurrencySettings.getDecimalPlaces()));

                                if (orderCalculatedQuantity.endsWith(".0"))
                                    orderCalculatedQuantity = orderCalculatedQuantity.substring(0, orderCalculatedQuantity.length() - 2);

                                if (i == 0) {
                                    orderQuantity = orderCalculatedQuantity;
                                } else {
                                    orderQuantity += "/" + orderCalculatedQuantity;
                                }
                            }
                        }
                    }

                } else {
                    // Single-unit totals are not stripped of ".0", so 5 shows as "5.0".
                    orderQuantity = String.valueOf(entryQuantity);
                }

                invoiceItem.setStockTotalText(orderQuantity);

                items.set(selectedIndex, invoiceItem);

                // Group items with a positive group quantity update remaining quantities in both
                // lists instead of calling updateOrderItem. Group items without a group quantity
                // get neither.
                if(invoiceItem.isGroupItem()) {
                    if(invoiceItem.getGroupQuantity() > 0) {

                        // Group total starts from this item's edited stock total. Entries in
                        // OrderTaking.orderItems with the same item number are skipped so their
                        // older copy is not counted twice. Only items whose group code is non-null
                        // and equal are added.
                        double totalEntryQuantity = invoiceItem.getStockTotal();

                        for(OrderItem itemV1 : OrderTaking.orderItems) {
                            if(!itemV1.getItemNumber().equals(invoiceItem.getItemNumber())) {
                                if(itemV1.getGroupCode() != null && invoiceItem.getGroupCode() != null){
                                    if(itemV1.getGroupCode().equals(invoiceItem.getGroupCode())) {
                                        totalEntryQuantity += itemV1.getStockTotal();
                                    }
                                }
                            }
                        }

                        // Share what is left of the group quantity among all items of the group
                        for(int i = 0; i < items.size(); i++) {
                            OrderItem item1 = items.get(i);
                            if(item1.getGroupCode() != null && invoiceItem.getGroupCode() != null) {
                                if (item1.getGroupCode().equals(invoiceItem.getGroupCode())) {

                                    // Remaining = group quantity minus the summed stock totals,
                                    // floored at zero. For example, group quantity 10 with this
                                    // item at 4 and two others at 2 and 1 leaves 3, while a total
                                    // of 12 leaves 0. Every member's text is formatted with this
                                    // item's unit data.
                                    double quantity = invoiceItem.getGroupQuantity() - totalEntryQuantity;
                                    if (quantity < 0)
                                        quantity = 0;
                                    item1.setRemainingQuantity(quantity);


                                    item1.setRemainingQuantityText(UomHelper.formatQuantity(this, invoiceItem.getUnitData(), quantity, true));

                                    items.set(i, item1);
                                }
                            }
                        }

                        for(int i = 0; i < OrderTaking.orderItems.size(); i++) {
                            OrderItem item1 = OrderTaking.orderItems.get(i);
                            if(item1.getGroupCode() != null && invoiceItem.getGroupCode() != null) {
                                if (item1.getGroupCode().equals(invoiceItem.getGroupCode())) {

                                    double quantity = invoiceItem.getGroupQuantity() - totalEntryQuantity;
                                    if (quantity < 0)
                                        quantity = 0;
                                    item1.setRemainingQuantity(quantity);

                                    item1.setRemainingQuantityText(UomHelper.formatQuantity(this, invoiceItem.getUnitData(), quantity, true));

                                    OrderTaking.orderItems.set(i, item1);
                                }
                            }
                        }
                    }
                } else {
                    updateOrderItem(invoiceItem);
                }
            }
            itemAdapter2.notifyDataSetChanged();

        } catch (Exception e) {
            ErrorLogger.logError("btnKeyPadBackSpace", e, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadOk(View view) {
        try {

            // Base handling runs first, so the status below reflects the confirmed stock total.
            super.btnKeyPadOk(view);

            // Update the entry status once a stock quantity is confirmed
            if(keypadOpen) {
                OrderItem orderItem = items.get(selectedIndex);

                // Status 1 means stock was entered. Status 0 means a zero stock total on sale type
                // 3 or 0. Status -1 covers everything else.
                if(orderItem.getStockTotal() > 0) {
                    orderItem.setEntryStatus(1);
                } else if(((orderItem.getSaleType() == 3) || (orderItem.getSaleType() == 0)) && orderItem.getStockTotal() == 0) {
                    orderItem.setEntryStatus(0);
                } else {
                    orderItem.setEntryStatus(-1);
                }
            }

            // Collapses the group row of the selected item. Skipped when no row is selected.
            if(selectedIndex >= 0)
                groupList.collapseGroup(selectedIndex);


        }catch (Exception e){
            ErrorLogger.logError("btnKeyPadOk", e, getClass().getSimpleName());
        }
    }
}
