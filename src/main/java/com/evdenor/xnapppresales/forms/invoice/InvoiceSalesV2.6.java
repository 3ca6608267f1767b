package com.evdenor.xnapppresales.forms.invoice;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnapppresales.forms.FilterHierarchy;
import com.evdenor.xnapppresales.forms.GRNEntry;
import com.evdenor.xnapppresales.forms.PromotionReview;
import com.evdenor.xnapppresales.structures.FilterResponse;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.AppSettings;
import app.invoice.inventory.InvoiceManager;

import order.OrderData;

import java.util.ArrayList;
import java.util.Locale;

public class InvoiceSalesV2 extends TransactionBaseV2 {

    public Button holdButton;
    /**
     * Keypad "Copy/Clear" button
     **/
    public Button actionButton;
    public InvoiceManager itemAdapter;
    public InvoiceGroupAdapter itemAdapter2;
    public int lineFilterMode = 1;
    public Button priceButton = null;
    public int maxLines = 5;

    /**
     * Replaces every entry of InvoiceSales.orderItems whose item number matches one in itemsList.
     * Unmatched entries are kept, and items not already present are never added. With duplicate
     * item numbers in itemsList, the last one wins. An exception is logged and may leave the list
     * partly updated.
     */
    public final void updateOrderList(ArrayList<OrderData.OrderItem> itemsList){
        try{
            for(int i=0;i<InvoiceSales.orderItems.size();i++){
                for(OrderData.OrderItem item: itemsList) {
                    if(InvoiceSales.orderItems.get(i).getItemNo().equals(item.getItemNo()))    InvoiceSales.orderItems.set(i,item);
                }
            }
        }
        catch(Exception ex){
            ErrorLogger.logError("updateMainOrderArray", ex,getClass().getSimpleName());
        }
    }
    /**
     * Replaces only the first entry with a matching item number, then stops. If none matches,
     * nothing is added. A null item number on a list entry throws, and the exception is only
     * logged.
     */
    public final void updateOrderItem(OrderData.OrderItem item){
        try{
            for(int i=0;i<InvoiceSales.orderItems.size();i++){
                OrderData.OrderItem orderItem = InvoiceSales.orderItems.get(i);
                if(orderItem.getItemNo().equals(item.getItemNo())) {
                    InvoiceSales.orderItems.set(i,item);
                    return;
                }
            }
        }
        catch(Exception ex){
            ErrorLogger.logError("updateMainOrderDetails", ex,getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.updateLastInteraction(this);
        ErrorLogger.logInfo("OnActivityResult-req:" + requestCode + ",res:" + resultCode, getClass().getSimpleName(), 4, "NAV");
        if (requestCode == 1)    //Order Summary screen
        {
            OrderData.OrderItem orderItem;
            double ordered_count = 0;
            // Quantities are re-applied on every return from the summary screen, whatever the
            // result. Ordered lines of line type 0 are counted; with market demand on, that count
            // decides whether payment opens or demand is saved alone.
            for (int i = 0; i < InvoiceSales.orderItems.size(); i++) {
                orderItem = InvoiceSales.orderItems.get(i);
                if (orderItem.getOrderedQty() > 0 && orderItem.getLineType() == 0) {
                    orderItem = updateOrderQuantities(this, orderItem.getOrderedQty(), orderItem);
                    InvoiceSales.orderItems.set(i, orderItem);
                    ordered_count=ordered_count+1;
                }
            }
            if (resultCode == RESULT_OK) {    //Confirm, Start Collection

                Intent intent;
                if (AppSettings.getInvoiceFlow() == 2) { //  GRN entry screen
                    // data is read without a null check, so this path relies on the summary screen
                    // returning an Intent with RESULT_OK.
                    final String strReferenceNumber = data.getStringExtra(InvoiceSummaryV2.poReferenceExtra);
                    final String strComments = data.getStringExtra(InvoiceSummaryV2.commentsExtra);
                    intent = new Intent(this, GRNEntry.class).putExtra(InvoiceSummaryV2.poReferenceExtra, strReferenceNumber).putExtra(InvoiceSummaryV2.commentsExtra, strComments);
                } else if (AppSettings.getMarketDemandFlag() == 1) {
                    if (ordered_count > 0) {
                        if (RouteSession.getCollectionType() != 6) {
                            intent = new Intent(this, PayInvoice.class);
                        } else {
                            intent = new Intent(this, PayInvoice.class);
                            intent.putExtra(CollectionSummaryV1.EXTRA_COLLECTION_MODE, lineFilterMode);
                        }
                    } else {
                        // With market demand on and no ordered line, only the loyalty header is
                        // saved and the transaction ends. The return is needed because no intent
                        // is built on this path.
                        try {
                            itemAdapter.saveLoyaltyHeader();
                            Toast.makeText(this, getString(R.string.LblText_Market_Demand_Saved), Toast.LENGTH_SHORT).show();
                            finishTransaction();
                        }
                        catch (Exception ex){
                            ErrorLogger.logError("REQUEST_CODE_ORD_SUM onActivityResult",ex,getClass().getSimpleName());
                        }

                        return;
                    }
                } else {

                    if (RouteSession.getCollectionType() != 6) {
                        intent = new Intent(this, PayInvoice.class);
                    } else {
                        intent = new Intent(this, PayInvoice.class);
                        intent.putExtra(CollectionSummaryV1.EXTRA_COLLECTION_MODE, lineFilterMode);
                    }
                }
                startActivity(intent);
                finishTransaction();
            } else if (resultCode == 2 || resultCode == 3) {
                // Return to ordering with the category chosen on the summary screen
                resetCategoryFilters();
                // normID defaults to 0 and normCode may be null. A top-level category matches by
                // id, or when its code contains ASSORTMENT and normCode is ASSORTMENT or equals
                // that code. Otherwise a child with normID selects its parent plus the child, and
                // scanning holds the child id; scanning 0 means a top-level match.
                int normID = data.getIntExtra("normID", 0);
                String normCode = data.getStringExtra("normCode");
                boolean isBreak = false;
                for (int i = 0; i < TransactionBase.hierarchyList.size(); i++) {
                    DbCategoryBase obj = TransactionBase.hierarchyList.get(i);
                    if (obj.getId() == normID
                            || (obj.getCode().toUpperCase(Locale.ROOT).contains("ASSORTMENT")
                            && normCode != null
                            && (normCode.equalsIgnoreCase("ASSORTMENT") || normCode.equalsIgnoreCase(obj.getCode())))) {
                        keypadPartB = obj.getId();
                        scanMatched = obj.getCode();
                        achievementStore = obj.getName();
                        selectedNormIndex = obj.getLevel();
                        isBreak = true;
                        scanning = 0;
                        break;
                    } else if (obj.getChildren() != null) {
                        for (int j = 0; j < obj.getChildren().size(); j++) {
                            DbCategoryBase childObj = (DbCategoryBase) obj.getChildren().get(j);
                            if (childObj.getId() == normID) {
                                keypadPartB = obj.getId();
                                scanMatched = obj.getCode();
                                achievementStore = obj.getName();
                                selectedNormIndex = obj.getLevel();
                                isBreak = true;
                                scanning = childObj.getId();
                                cachedItems = childObj.getName();
                                selectedSubIndex = childObj.getLevel();
                                break;
                            }
                        }
                    }
                    // isBreak carries the inner break out of the outer loop, so the first match in
                    // list order wins. If nothing matches, the previous selection fields keep
                    // their values.
                    if (isBreak)
                        break;
                }

                if (!filterResponses.isEmpty()) {
                    filterResponses.clear();
                }

                // The level 3 entry carries the child id and name when a child matched; otherwise
                // it carries the top-level id and name.
                if (!filterResponses.contains(new FilterResponse(0, "-1"))) {
                    filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                }
                if (!filterResponses.contains(new FilterResponse(1, "-1"))) {
                    filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                }
                final ArrayList<FilterResponse> responses = filterResponses;
                if (!responses.contains(new FilterResponse(2, "-1"))) {
                    filterResponses.add(new FilterResponse(2, normsCategories, getString(R.string.Msg_All)));
                }
                if (!filterResponses.contains(new FilterResponse(3, "-1"))) {
                    ArrayList<FilterResponse> filterResponseArrayList;
                    FilterResponse obj;
                    if(scanning == 0) {
                        filterResponseArrayList = filterResponses;
                        obj = new FilterResponse(3, Integer.toString(keypadPartB), achievementStore);
                    }   else  {
                        filterResponseArrayList = filterResponses;
                        obj = new FilterResponse(3, Integer.toString(scanning), cachedItems);
                    }
                    filterResponseArrayList.add(obj);
                }
                PermissionUtils.updateFilterView(this, filterView, filterResponses);

                normEntries = true;
                // Reloads with the child id when a child matched; the top-level code is passed in
                // both cases.
                if(scanning == 0) loadOrderSummaryCategory(keypadPartB, scanMatched);
                else {
                    loadOrderSummaryCategory(scanning, scanMatched);
                }
                footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            } else if (resultCode == RESULT_CANCELED) {
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            }
        } else if (requestCode == 2)
        {
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            DbCategoryBase category = getCategoryAt(TransactionBase.hierarchyList.size() - 1);
            keypadPartB = category.getId();
            scanMatched = category.getCode();
            achievementStore = category.getName();
            selectedNormIndex = category.getLevel();

            //Remove any previous category response before inserting new.
            for(FilterResponse response:filterResponses){
                // Only the first level-2 entry is removed. The break right after remove ends the
                // for-each before its iterator can throw ConcurrentModificationException.
                if(response.getLevel()==2){
                    filterResponses.remove(response);
                    break;
                }
            }
            filterResponses.add(new FilterResponse(2,Integer.toString(keypadPartB),achievementStore));

            PermissionUtils.updateFilterView(this, filterView, filterResponses);

            reloadItemList();
        } else if (requestCode == 3)
        {
            if (resultCode == RESULT_OK) {
                // When the customer has promotions, the promotion review runs first under request
                // code 4, and the summary opens when it returns OK.
                if (CustomerInfo.getPromotionCount() != 0) {
                    final Intent mIntent = (new Intent(this, PromotionReview.class));
                    mIntent.putExtra("TransactionType", 2);
                    startActivityForResult(mIntent, 4);
                } else {
                    startInvoiceSummary();
                }
            }
            // A result of 0 equals RESULT_CANCELED. Unlike request 1, every line with an ordered
            // quantity is refreshed here, whatever its line type.
            if (resultCode == 0) {
                OrderData.OrderItem orderItem;
                for (int i = 0; i < InvoiceSales.orderItems.size(); i++) {
                    orderItem = InvoiceSales.orderItems.get(i);
                    if (orderItem.getOrderedQty() > 0) {
                        orderItem = updateOrderQuantities(this, orderItem.getOrderedQty(), orderItem);
                        InvoiceSales.orderItems.set(i, orderItem);
                    }
                }
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            } else if (resultCode == 1)
            {
                startInvoiceSummary();
            }
        } else if (requestCode == 4)    //PromotionReview Screen
        {
            if (requestCode == 4 && resultCode == RESULT_OK) {    //Done
                startInvoiceSummary();
            } else if (resultCode == RESULT_CANCELED)
            {
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            }
        } else if (requestCode == keypadPartA)    //FilterHierarchy Screen
        {
            if (resultCode == RESULT_OK) {    //Done
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
                // The whole filter list is replaced by the returned one. applyFilters runs before
                // the view is redrawn from it.
                filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.EXTRA_FILTERS);
                applyFilters();
                PermissionUtils.updateFilterView(this, filterView, filterResponses);
            }
        } else if (requestCode == pendingSearch) {
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            //Scan completed
            if (resultCode == RESULT_OK) {
                String barcodeNumber = data.getStringExtra("SCAN_RESULT");
                searchBarcode(barcodeNumber, false);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 6)
        {
            if (resultCode == RESULT_OK) {
                OrderData.OrderItem orderItem;
                for (int i = 0; i < InvoiceSales.orderItems.size(); i++) {
                    orderItem = InvoiceSales.orderItems.get(i);
                    // Item number and quantity come from the extras and default to 0. The item
                    // number is compared as a decimal string, so "007" would not match 7. Every
                    // matching line is updated, and the keypad resets to 0 for each one.
                    int itemNo = data.getIntExtra("ItemNo", 0);
                    double qty = data.getDoubleExtra("qty", 0);
                    if (orderItem.getItemNo().equals(String.valueOf(itemNo))) {
                        orderItem = updateOrderQuantities(this, qty, orderItem);
                        // The quantity is formatted with the line's UOM factors, and the same text
                        // feeds both the shown and the entered quantity.
                        String val = UomHelper.formatQuantity(this, orderItem.getUomFactors(), qty, true);
                        orderItem.setQtyText(val);
                        orderItem.setEnteredQtyText(val);
                        InvoiceSales.orderItems.set(i, orderItem);
                        setKeypadValue("0");
                        itemAdapter2.notifyDataSetChanged();
                    }
                }

            }
        } else if (requestCode == maxLines)
        {
            finishTransaction();
        }
    }

    /**
     * Copy/Clear toggle. In quantity mode, Clear zeroes the line and Copy fills in the suggested
     * quantity; in price mode, the price button text is applied. keypadOpen must index itemList,
     * or the exception is only logged.
     */
    public void onBtnKeyPadCopy(View view) {
        try {
            ErrorLogger.logInfo("onBtnKeyPadCopy", getClass().getSimpleName(), 2, "NAV");
            OrderData.OrderItem mOrderItem = itemList.get(keypadOpen);
            if (holdButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                int refreshIndex = 0;
                mOrderItem = refreshOrderItem(mOrderItem);
                mOrderItem.setCopiedQty(mOrderItem.getSuggestedQty());
                // The suggested quantity is truncated to int, so 12.7 copies as 12.
                int mNewcount = (int) mOrderItem.getSuggestedQty();
                if (actionButton != null && actionButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.MenuBtnText_Clear))) {
                    String blankQty = "0";
                    setKeypadValue(blankQty);
                    ArrayList<OrderData.ItemUnit> itemUnits = mOrderItem.getUnits();
                    // Builds one zero per unit, joined by "/": three units give "0/0/0", and one
                    // unit gives "0".
                    for (int j = 0; j < itemUnits.size(); j++) {
                        if (j > 0) {
                            blankQty += "/" + 0;
                        }
                    }
                    mNewcount = 0;
                    mOrderItem.setQtyText(blankQty);
                    mOrderItem.setEnteredQtyText(blankQty);
                    if (AppSettings.getMarketDemandFlag() == 1) {
                        mOrderItem.setDemandQty(0);
                        mOrderItem.setDemandFreeQty(0);
                        mOrderItem.setDemandQtyText(blankQty);
                        mOrderItem.setDemandFreeQtyText(blankQty);
                    }
                    itemList.set(keypadOpen, mOrderItem);
                    updateOrderItem(mOrderItem);
                    actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    refreshIndex = 1;
                    if (AppSettings.getWeightEntryFlag() == 1 && mOrderItem.getWeightedFlag().equals("1")) {
                        if (holdButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                            mOrderItem.setWeight(0);
                        }
                    }
                } else {
                    if (actionButton != null) {
                        if (AppSettings.getWeightEntryFlag() == 1 && mOrderItem.getWeightedFlag().equals("1")) {
                            if (holdButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                                // In weight mode for a weighted item, Copy does nothing at all,
                                // not even the quantity update below.
                                return;
                            }
                        }
                        if (mNewcount > 0) {
                            actionButton.setText(getString(R.string.MenuBtnText_Clear));
                        }
                        // With the stock limit flag set, the copy is capped at stock. Suggested 12
                        // with stock 8.9 gives 8.
                        if (mNewcount > 0 && mNewcount > mOrderItem.getStockQty() && RouteInfo.getStockLimitFlag() == 1) {
                            mNewcount = (int) mOrderItem.getStockQty();
                        }
                        // A pattern with "/" means several units. distributeQuantity splits the
                        // count across them, and the ordered quantity it returns replaces
                        // mNewcount.
                        if (mOrderItem.getUomPattern().contains("/")) {
                            mOrderItem = TransactionBase.distributeQuantity(mOrderItem, mNewcount, this);
                            mNewcount = (int) mOrderItem.getOrderedQty();
                            setKeypadValue("0");
                        } else {
                            String qty = String.valueOf(mNewcount);
                            mOrderItem.setQtyText(qty);
                            mOrderItem.setEnteredQtyText(qty);
                        }

                        if (AppSettings.getMarketDemandFlag() == 1) {
                            mOrderItem.setDemandQty(mNewcount);
                        }
                    }

                }
                // Runs on both paths; the Clear path passes 0.
                mOrderItem = updateOrderQuantities(this, mNewcount, mOrderItem);
                itemList.set(keypadOpen, mOrderItem);
                updateOrderItem(mOrderItem);
                // Only the Clear path reloads the item list.
                if(refreshIndex == 1)
                    reloadItemList();
                // Reselects group keypadPartC, stepping back one when the list is no longer than
                // keypadPartC. An empty list hides the keypad and shows the footer.
                if (itemList.size() > keypadPartC) {
                    selectGroup(keypadPartC);
                    focusedGroup.expandGroup(keypadPartC);
                } else if (itemList.size() > 0) {
                    selectGroup(keypadPartC - 1);
                    focusedGroup.expandGroup(keypadPartC - 1);
                } else {
                    keypadLayout.setVisibility(View.GONE);
                    footerToolbar.setVisibility(View.VISIBLE);
                }


            } else if (holdButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {
                applyPrice(priceButton.getText().toString(), mOrderItem);
                itemAdapter2.notifyDataSetChanged();
                focusedGroup.setSelection(keypadOpen);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("btnCopy - onClick", ex, getClass().getSimpleName());
        }
    }

    public void onBtnKeyPadDozen(View view) {
        // Toggles the label between Dozen and Unit; only the button text changes here.
        if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))) {
            dozenButton.setText(getResources().getString(R.string.LblText_Unit));
        } else {
            dozenButton.setText(getResources().getString(R.string.LblText_Dozen));
        }
    }

    /**
     * Marks the keypad line out of stock. Locked lines go to handleLockedItem and stay unchanged;
     * otherwise all sold, free and return quantities are set to 0.
     */
    public void onBtnKeyPadOOS(View view) {
        try {
            ErrorLogger.logInfo("onBtnKeyPadOOS", getClass().getSimpleName(), 2, "NAV");
            OrderData.OrderItem mOrderItem = itemList.get(keypadOpen);
            if (mOrderItem.getLockedFlag() == 1) {
                handleLockedItem();
                return;
            }
            double mNewCount = 0;
            mOrderItem.setStockFlag(0);
            mOrderItem.setInvoiceQty(0);
            mOrderItem.setPrimaryQty(0);
            mOrderItem.setSecondaryQty(0);
            mOrderItem.setTertiaryQty(0);
            mOrderItem.setFreeQty(0);
            mOrderItem.setFreePrimaryQty(0);
            mOrderItem.setFreeSecondaryQty(0);
            mOrderItem.setFreeTertiaryQty(0);
            mOrderItem.setReturnQty(0);
            // Every quantity text is formatted from 0 with the line's UOM factors, so a multi-unit
            // line shows its zero in the same form.
            mOrderItem.setPrimaryQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), mNewCount, true));
            mOrderItem.setSecondaryQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), mNewCount, true));
            mOrderItem.setTertiaryQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), mNewCount, true));
            mOrderItem.setFreeQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), mNewCount, true));
            mOrderItem.setAvailableText("0");
            selectedItemView.setBackgroundResource(R.drawable.lv_oos);
            itemList.set(keypadOpen, mOrderItem);
            // For a free-group item with a limit above 0, the group balance is written to every
            // member, and each member is synced into InvoiceSales.orderItems. With a limit of 0 or
            // less, neither this line nor the group is synced there.
            if (mOrderItem.isFreeGroupItem()) {
                if (mOrderItem.getFreeLimit() > 0) {
                    double balanceFree = 0;
                    for (OrderData.OrderItem item : itemList) {
                        if (item.getFreeGroupCode() != null && mOrderItem.getFreeGroupCode() != null) {
                            if (item.getFreeGroupCode().equals(mOrderItem.getFreeGroupCode())) {
                                balanceFree = balanceFree + item.getGroupFreeQty();
                            }
                        }
                    }
                    for (int i = 0; i < itemList.size(); i++) {
                        OrderData.OrderItem item = itemList.get(i);
                        if (item.getFreeGroupCode() != null && mOrderItem.getFreeGroupCode() != null) {
                            if (item.getFreeGroupCode().equals(mOrderItem.getFreeGroupCode())) {
                                // The remaining free quantity is the limit minus the free quantity
                                // already given across the group, clamped at 0. A limit of 10 with
                                // 4 and 3 given leaves 3; with 15 given it leaves 0. Members with
                                // no group code are skipped, and so is every member when this item
                                // has none.
                                double balance = mOrderItem.getFreeLimit() - balanceFree;
                                balance = balance < 0 ? 0 : balance;
                                item.setBalanceFreeQty(balance);
                                // The balance is formatted with this item's UOM factors for every
                                // member.
                                item.setBalanceFreeQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), balance, true));
                                itemList.set(i, item);
                                updateOrderItem(item);
                            }
                        }
                    }
                }

            } else {
                updateOrderItem(mOrderItem);
            }
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
            keypadTopPanel.setVisibility(View.GONE);
            keypadBottomPanel.setVisibility(View.GONE);
            // Collapses group keypadOpen only when it is not negative.
            if (keypadOpen >= 0) {
                focusedGroup.collapseGroup(keypadOpen);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onBtnKeyPadOOS", ex, getClass().getSimpleName());
        }
    }


}
