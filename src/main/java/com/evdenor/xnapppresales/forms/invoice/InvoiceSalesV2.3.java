package com.evdenor.xnapppresales.forms.invoice;

import android.database.Cursor;
import android.view.Menu;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;

import data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.HeldOrderHelper;
import app.data.ItemRecord;
import app.data.RouteInfo;
import app.data.RouteSession;

import app.invoice.inventory.InvoiceManager;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;

import order.OrderData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Invoice item screen that builds order lines from the suggested-invoice cursor, overlays
 * held-order quantities capped by available stock, and builds the category and menu lists. Order
 * lines live in the shared InvoiceSales.orderItems list.
 */
public class InvoiceSalesV2 extends TransactionBaseV2 {

    public int lineCounter = 0;
    public InvoiceManager itemAdapter;

    public String filterText = "";

    /* ******************************************************************  */
    /*   Retrieve (Held) Order data                                         */
    public final void loadHeldData() {
        try {

            // Rebuilds InvoiceSales.orderItems from the suggested-invoice cursor before the held
            // rows are matched against it. Held rows can only update items loaded here.
            loadOrderData();

            double tempUnitRatio = 0.0;

            Cursor objCursor = HeldOrderHelper.getHeldOrderData(this, 2);
            if (objCursor != null) {

                if (objCursor.moveToFirst()) {
                    do {


                        // Locate current row to object
                        int id = 0;
                        boolean blnFound = false;

                        tempUnitRatio = 0.0;
                        // Linear search for the first order item whose ItemNumber matches this
                        // held row. id is 1-based, so the list index is id - 1. A held row with no
                        // match changes nothing.
                        while (!blnFound) {

                            id = id + 1;
                            if (id > InvoiceSales.orderItems.size()) {

                                blnFound = true;

                            } else {

                                OrderData.OrderItem orderItem = InvoiceSales.orderItems.get(id - 1);
                                String ItemNumber = objCursor.getString(objCursor.getColumnIndex("ItemNumber"));
                                if (orderItem.getItemNumber().equals(ItemNumber)) {

                                    blnFound = true;

                                    //update item with maximum QTY available
                                    //get qty
                                    String locaName = "";
                                    double tempDQty = 0.0;

                                    double tempTQty = AppUtils.parseNumber(objCursor.getString(objCursor.getColumnIndex("ItemQuantity")));
                                    if (AppSettings.getStockMode() == 1){
                                        tempDQty = objCursor.getDouble(objCursor.getColumnIndex("DemandQuantity"));
                                    }

                                    String dispQty = "";
                                    if (AppSettings.getDisplayQuantityMode() != 0) {
                                        dispQty = objCursor.getString(objCursor.getColumnIndex("DisplayItemQuantity"));
                                    }else{
                                        dispQty = tempTQty + "";
                                    }

                                    locaName = UomHelper.formatWithUom(this, orderItem.getItemCode(), orderItem.getAvailableQty(), true);
                                    // Zero available stock empties the line. The message shows the
                                    // held quantity and the zero-stock formatted value, and
                                    // tempUnitRatio becomes 0.
                                    if (orderItem.getAvailableQty() == 0.0) {
                                        //stock not available
                                        String formattedQuantity = dispQty;

                                        // filterText is only appended to here, so messages pile up
                                        // across calls until something else clears it.
                                        filterText += orderItem.getItemCode() + " " + getString(R.string.Msg_Invoice_Qty_Reduced) + " " + formattedQuantity + " " + getString(R.string.Msg_Red_To) + " " + locaName + "\n";

                                        dispQty = "0";
                                        tempUnitRatio = 0;

                                    } else if (orderItem.getAvailableQty() < tempTQty) {

                                        String formattedQuantity = dispQty;

                                        filterText += orderItem.getItemCode() + " " + getString(R.string.Msg_Invoice_Qty_Reduced) + " " + formattedQuantity + " " + getString(R.string.Msg_Red_To) + " " + locaName + "\n";

                                        // Requested quantity becomes the larger of the demand and
                                        // the requested quantity, while tempUnitRatio carries the
                                        // available quantity. For example, 3 available, 5
                                        // requested and 0 demand leaves tempTQty at 5,
                                        // tempUnitRatio at 3 and the shown quantity at the
                                        // formatted 3.
                                        tempTQty = tempDQty < tempTQty ? tempTQty : tempDQty;
                                        tempUnitRatio = orderItem.getAvailableQty();
                                        dispQty = UomHelper.formatWithUom(this, orderItem.getItemCode(), tempUnitRatio, true);
                                    } else {
                                        tempUnitRatio = tempTQty;
                                        tempTQty = tempDQty;
                                    }

                                    //assign qty
                                    if (AppSettings.getStockMode() == 1) {
                                        orderItem.setQuantity(tempTQty);
                                        orderItem.setDemandQuantity(0.0);

                                        String formattedAmount = UomHelper.formatWithUom(this, orderItem.getItemCode(), tempTQty, true);
                                        orderItem.setAmountText(formattedAmount);
                                        orderItem.setAmountTextB(formattedAmount);
                                    }

                                    orderItem.setQuantityText(dispQty);
                                    orderItem.setQuantityTextB(dispQty);
                                    orderItem.setTransactionType(objCursor.getString(objCursor.getColumnIndex("ItemTransactionType")));
                                    orderItem.setItemPrice(objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")));

                                    double tempTotal = AppUtils.roundToPlaces(orderItem.getTotalValue(), CurrencySettings.getRoundingPlaces());
                                    orderItem.setRoundedTotal(AppUtils.toRoundedValue(tempTotal));

                                    orderItem.setIncluded(true);

                                    // tempUnitRatio is 0 when nothing is available, the available
                                    // quantity when stock is short, or the requested quantity
                                    // otherwise. The returned item replaces the list entry.
                                    orderItem = updateOrderQuantities(this, tempUnitRatio,orderItem);
                                    InvoiceSales.orderItems.set(id - 1, orderItem);

                                }
                            } // End If
                        } // End While
                    } while (objCursor.moveToNext());
                }

                objCursor.close();

            }


        } catch (Exception objException) {
            // Any failure ends the load. Rows already processed keep their updates.
            ErrorLogger.log("loadHeldData", objException, this.getClass().getSimpleName());
        }
    }

    @Override
    public void prepareOptionsMenu(Menu menu)
    {
        try {
            // The menu is rebuilt from scratch each time, so items are never duplicated.
            menu.clear();

            // Ids 1 to 5 are fixed, with order values 0 to 4. Each icon is set through findItem
            // after its add, since the item must exist first.
            menu.add(Menu.FIRST, 1, 0, R.string.TitleText_Filter);
            menu.add(Menu.FIRST, 2, 1, R.string.TitleText_Copy_SO);
            menu.add(Menu.FIRST, 3, 2, R.string.TitleText_Past_Sales);
            menu.add(Menu.FIRST, 4, 3, R.string.scan_barcode);
            menu.add(Menu.FIRST, 5, 4, R.string.MenuBtnText_Config);
            menu.findItem(1).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_copy);
            menu.findItem(3).setIcon(R.drawable.action_sales_history);
            menu.findItem(4).setIcon(R.drawable.action_barcode);
            menu.findItem(5).setIcon(R.drawable.action_config);
            // The void-delivery entry, id 7, appears only on route type 6.
            if (RouteSession.getRouteType() == 6 ) {
                menu.add(Menu.FIRST, 7, 5, R.string.LblText_VOID_Delivery);
                menu.findItem(7).setIcon(R.drawable.action_order_void);
            }

        }catch(Exception objException)
        {
            ErrorLogger.log("onPrepareOptionsMenu", objException, this.getClass().getSimpleName());
        }
    }
    public void loadNormsCategory()
    {
        try {
            // The list is cleared before it is reassigned, so any other holder of the old list
            // reference sees it emptied.
            if (TransactionBase.categoryList != null) {
                TransactionBase.categoryList.clear();
            }
            // Route type 6 loads the delivery categories
            if (RouteSession.getRouteType() == 6)
                TransactionBase.categoryList = TransactionBase.categoryHelper.queryCategories("DELIVERY");
            else TransactionBase.categoryList = TransactionBase.categoryHelper.queryCategories("INVOICE");
            TransactionBase.categoryHelper.refresh();

            DbCategoryBase objCategory = new DbCategoryBase();
            // With no stored categories, a fixed list is built. For routes other than type 6, ALL
            // is 2, PromoProducts 3 and SpecialItems 4. NoStock is 5 when stock mode is 1, which
            // moves StockTaken to 6; otherwise StockTaken takes 5.
            if (TransactionBase.categoryList == null || TransactionBase.categoryList.size() == 0) {
                if(RouteSession.getRouteType() != 6) {
                    objCategory.setCategoryId(2);
                    objCategory.setCategoryNumber("ALL");
                    objCategory.setCategoryDescription(getString(R.string.Msg_All));
                    TransactionBase.categoryList.add(objCategory);

                    objCategory = new DbCategoryBase();
                    objCategory.setCategoryId(3);
                    objCategory.setCategoryNumber("PromoProducts");
                    objCategory.setCategoryDescription(getString(R.string.LblText_PromoProducts));
                    TransactionBase.categoryList.add(objCategory);

                    objCategory = new DbCategoryBase();
                    objCategory.setCategoryId(4);
                    objCategory.setCategoryNumber("SpecialItems");
                    objCategory.setCategoryDescription(getString(R.string.LblText_SpecialItems));
                    TransactionBase.categoryList.add(objCategory);

                    if (AppSettings.getStockMode() == 1) {

                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(5);
                        objCategory.setCategoryNumber(getString(R.string.LblText_NoStock));
                        objCategory.setCategoryDescription(getString(R.string.LblText_NoStock));
                        TransactionBase.categoryList.add(objCategory);

                        if (AppConfig.stockTakenMode == 1) {
                            objCategory = new DbCategoryBase();
                            objCategory.setCategoryId(6);
                            objCategory.setCategoryNumber(getString(R.string.LblText_StockTakenShort));
                            objCategory.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                            TransactionBase.categoryList.add(objCategory);
                        }

                    } else {
                        if (AppConfig.stockTakenMode == 1) {
                            objCategory = new DbCategoryBase();
                            objCategory.setCategoryId(5);
                            objCategory.setCategoryNumber(getString(R.string.LblText_StockTakenShort));
                            objCategory.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                            TransactionBase.categoryList.add(objCategory);
                        }
                    }
                }

                // InvoiceTaken is always id 1. On route type 6, PreOrderTaken takes id 2, the id
                // that ALL uses on other routes.
                objCategory = new DbCategoryBase();
                objCategory.setCategoryId(1);
                objCategory.setCategoryNumber(getString(R.string.LblText_InvoiceTaken));
                objCategory.setCategoryDescription(getString(R.string.LblText_InvoiceTaken));
                TransactionBase.categoryList.add(objCategory);

                if(RouteSession.getRouteType() == 6) {
                    objCategory = new DbCategoryBase();
                    objCategory.setCategoryId(2);
                    objCategory.setCategoryNumber("PreOrderTaken");
                    objCategory.setCategoryDescription(getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.categoryList.add(objCategory);
                }

                    // ASSORTMENT is added only when at least one assortment exists, with the
                    // assortments as its children.
                    ArrayList<DbCategoryBase> assortment = TransactionBase.categoryHelper.queryAssortments(null);
                    if (assortment != null && assortment.size() > 0) {
                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(7);
                        objCategory.setCategoryNumber("ASSORTMENT");
                        objCategory.setCategoryDescription(getString(R.string.Text_Assortment));
                        objCategory.setChildren(assortment);
                        TransactionBase.categoryList.add(objCategory);
                    }
                    TransactionBase.categoryHelper.setCategoryGroup(CustomerInfo.getCustomerCode(), 8);
            }

            else {
                if(RouteSession.getRouteType() != 6) {
                    if (AppSettings.getStockMode() == 1 && RouteInfo.getStockFlag() == 1) {
                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(countCategories(TransactionBase.categoryList) + 2);
                        objCategory.setCategoryNumber(getString(R.string.LblText_NoStock));
                        objCategory.setCategoryDescription(getString(R.string.LblText_NoStock));
                        TransactionBase.categoryList.add(objCategory);
                    }
                    if (AppConfig.stockTakenMode == 1) {
                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(countCategories(TransactionBase.categoryList) + 1);
                        objCategory.setCategoryNumber(getString(R.string.LblText_StockTakenShort));
                        objCategory.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                        TransactionBase.categoryList.add(objCategory);
                    }
                }
                objCategory = new DbCategoryBase();
                objCategory.setCategoryId(countCategories(TransactionBase.categoryList) + 1);
                objCategory.setCategoryNumber(getString(R.string.LblText_InvoiceTaken));
                objCategory.setCategoryDescription(getString(R.string.LblText_InvoiceTaken));
                TransactionBase.categoryList.add(objCategory);

                if(RouteSession.getRouteType() == 6) {
                    objCategory = new DbCategoryBase();
                    objCategory.setCategoryId(countCategories(TransactionBase.categoryList)+1);
                    objCategory.setCategoryNumber("PreOrderTaken");
                    objCategory.setCategoryDescription(getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.categoryList.add(objCategory);
                }

                    ArrayList<DbCategoryBase> assortment = TransactionBase.categoryHelper.queryAssortments(null);
                    if (assortment != null && assortment.size() > 0) {
                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(countCategories(TransactionBase.categoryList) + 4);
                        objCategory.setCategoryNumber("ASSORTMENT");
                        objCategory.setCategoryDescription(getString(R.string.Text_Assortment));
                        objCategory.setChildren(assortment);
                        TransactionBase.categoryList.add(objCategory);
                    }

                TransactionBase.categoryHelper.setCategoryGroup(CustomerInfo.getCustomerCode(), countCategories(TransactionBase.categoryList) + 5);
            }

            // Filters are reset only for routes other than type 6. Keys 0, 1 and 3 are set to ALL,
            // and key 2 carries keypadPartB and the selected item code.
            if(RouteSession.getRouteType() != 6) {
                resetFilterState();
                {
                    filterResponses.clear();
                    filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                    filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                    filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                    filterResponses.add(new FilterResponse(2, Integer.toString(keypadPartB), selectedItemCode));
                    PermissionUtils.applyFilters(this, filterLabels, filterResponses);
                }
            }

            // normsCategories takes the id of the first category numbered "ALL". If there is none,
            // it keeps its previous value.
            for (DbCategoryBase category : TransactionBase.categoryList) {
                if (category.getCategoryNumber().equals("ALL")) {
                    normsCategories = Integer.toString(category.getCategoryId());
                    break;
                }
            }
        }catch(Exception objException)
        {
            ErrorLogger.log("loadNormsCategory", objException, this.getClass().getSimpleName());
        }
    }

    public final void loadOrderData() {
        try {

            setFilterType(2);

            //Get stock
            Map<String, Double> map = null;
            // The van stock map is loaded only when the route stock flag is 1, and the same flag
            // gates its use further down.
            if (RouteInfo.getStockFlag() == 1) {

                map = CategoryQueries.loadVanStockMap(this);
            }

            //get item description language
            String languageA = "ItemDescriptionA";
            String languageB = "ItemDescription";
            // English, or no language set, reads ItemDescription as the primary text and
            // ItemDescriptionA as the secondary one. Any other language swaps them.
            if (AppConfig.languageName == null || AppConfig.languageName.length() == 0 || AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English))) {
                languageA = "ItemDescription";
                languageB = "ItemDescriptionA";
            }

            Cursor objCursor = itemAdapter.loadSuggestedInvoiceCursor(lineCounter);
            if (objCursor != null) {

                       if (objCursor.moveToFirst()) {
                    do {

                        // Only base-unit rows (IsBUOM = 1) become order items. Other unit rows are
                        // skipped.
                        if (objCursor.getInt(objCursor.getColumnIndex("IsBUOM")) == 1) {
                            OrderData objOrderData = new OrderData();
                            OrderData.OrderItem objItem = objOrderData.new OrderItem();
                            objItem.setTransactionType(objCursor.getString(objCursor.getColumnIndex("TransactionType")));
                            objItem.setItemNumber(objCursor.getString(objCursor.getColumnIndex("ItemNumber")));
                            objItem.setItemCode(objCursor.getString(objCursor.getColumnIndex("ItemCode")));
                            objItem.setEanNumber(objCursor.getString(objCursor.getColumnIndex("EANNumber")));
                            objItem.setDescription(objCursor.getString(objCursor.getColumnIndex(languageA)));
                            objItem.setDescriptionB(objCursor.getString(objCursor.getColumnIndex(languageB)));
                            // The column names depend on the configured category levels. Any
                            // failure reading these three columns is caught here, so the row is
                            // still added without them.
                            try {
                                objItem.setCategoryCodeB(objCursor.getString(objCursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevelB())));
                                objItem.setCategoryCodeC(objCursor.getString(objCursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevelC())));
                                objItem.setHierarchyCode(objCursor.getString(objCursor.getColumnIndex("HierarchyCode")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            objItem.setIsBuom(objCursor.getString(objCursor.getColumnIndex("IsBUOM")));
                            objItem.setUnitOfMeasure(objCursor.getString(objCursor.getColumnIndex("UnitsOfMeasure")));
                            objItem.setNumerator(objCursor.getDouble(objCursor.getColumnIndex("Numerator")));
                            objItem.setDenominator(objCursor.getDouble(objCursor.getColumnIndex("Denominator")));
                            objItem.setTaxId(objCursor.getInt(objCursor.getColumnIndex("TaxID")));
                            objItem.setUnitCost(objCursor.getDouble(objCursor.getColumnIndex("UnitCost")));
                            objItem.setItemQuantity(objCursor.getDouble(objCursor.getColumnIndex("ItemQuantity")));
                            objItem.setSuggestedOrder(objCursor.getDouble(objCursor.getColumnIndex("SuggestedOrder")));
                            objItem.setAlternativeQty(objCursor.getDouble(objCursor.getColumnIndex("AlternativeQty")));

                            // Determine discount rate
                            if (CustomerInfo.getDiscountPercent() != 0) {
                                objItem.setItemPrice(objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")) + objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")) * (CustomerInfo.getDiscountPercent() / 100.0));
                            } else {
                                objItem.setItemPrice(objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")));
                            }

                            objItem.setBasePrice(objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")));
                            objItem.setItemDeposit(objCursor.getDouble(objCursor.getColumnIndex("ItemDeposit")));
                            objItem.setUseAlternativeUom(objCursor.getString(objCursor.getColumnIndex("UseAlternativeUOM")));
                            objItem.setChangeLimit(objCursor.getDouble(objCursor.getColumnIndex("ChangeLimit")));
                            objItem.setOriginalPrice(objCursor.getDouble(objCursor.getColumnIndex("OriginalPrice")));
                            objItem.setPriceLevel1(objCursor.getString(objCursor.getColumnIndex("PriceLevel1")));
                            objItem.setPriceLevel2(objCursor.getString(objCursor.getColumnIndex("PriceLevel2")));
                            objItem.setPriceLevel3(objCursor.getString(objCursor.getColumnIndex("PriceLevel3")));
                            objItem.setPriceLevel4(objCursor.getString(objCursor.getColumnIndex("PriceLevel4")));
                            objItem.setPriceLevel5(objCursor.getString(objCursor.getColumnIndex("PriceLevel5")));
                            objItem.setItemWeight(objCursor.getString(objCursor.getColumnIndex("ItemWeight")));
                            objItem.setUseFixedConversion(objCursor.getString(objCursor.getColumnIndex("UseFixedConversion")));
                            objItem.setItemExciseTax(objCursor.getDouble(objCursor.getColumnIndex("ItemExciseTax")));
                            objItem.setItemTotalPromotion(objCursor.getDouble(objCursor.getColumnIndex("ItemTotalPromotion")));
                            objItem.setPriceChgIndicator(objCursor.getInt(objCursor.getColumnIndex("PriceChgIndicator")));
                            objItem.setInventory(objCursor.getString(objCursor.getColumnIndex("Inventory")));
                            objItem.setOrderPoint(objCursor.getString(objCursor.getColumnIndex("OrderPoint")));
                            objItem.setRbCategoryId(objCursor.getString(objCursor.getColumnIndex("RBCategoryID")));
                            objItem.setIsFreeGood(objCursor.getInt(objCursor.getColumnIndex("IsFreeGood")));
                            int tempD = RouteSession.getDayCode();
                            // The column follows the route's day code. For example, day code 3
                            // reads "BuildToQtyDay3".
                            String tempBTQ = "BuildToQtyDay" + tempD;
                            objItem.setBuildToQtyDay(objCursor.getString(objCursor.getColumnIndex(tempBTQ)));
                            objItem.setLdtcQtyWrtUom(objCursor.getDouble(objCursor.getColumnIndex("ldtcQtywrtUOM")));
                            objItem.setBaseUnitQty(objCursor.getString(objCursor.getColumnIndex("BaseUnitQty")));
                            objItem.setExtendedAmount(objCursor.getDouble(objCursor.getColumnIndex("ExtendedAmount")));
                            objItem.setNetAmount(objCursor.getDouble(objCursor.getColumnIndex("NetAmount")));
                            objItem.setIsChanged(objCursor.getString(objCursor.getColumnIndex("IsChanged")));
                            objItem.setIsPromoEnabled(objCursor.getString(objCursor.getColumnIndex("IsPromoEnabled")));
                            objItem.setSequenceNumber(objCursor.getString(objCursor.getColumnIndex("SequenceNumber")));
                            objItem.setRowIndex(0);
                            objItem.setSelectedIndex(-1);

                            // The total is rounded to the currency's configured decimal places
                            // before it is stored as the rounded total. This is repeated in
                            // loadHeldData after the price changes.
                            double tempTotal = AppUtils.roundToPlaces(objItem.getTotalValue(), CurrencySettings.getRoundingPlaces());
                            objItem.setRoundedTotal(AppUtils.toRoundedValue(tempTotal));

                            objItem.setShortDescription(objCursor.getString(objCursor.getColumnIndex("ShortDescription")));
                            objItem.setTaxId1(objCursor.getInt(objCursor.getColumnIndex("TaxID1")));
                            objItem.setMrp(objCursor.getDouble(objCursor.getColumnIndex("MRP")));
                            // hasStock is true only when quantity on hand is above zero. Zero or
                            // negative means no stock.
                            boolean hasStock = objItem.getQuantityOnHand() > 0;
                            objItem.setHasStock(hasStock);

                            objItem.setLineGroup(0);

                            // Enable promotion for the first matching record; record types 5 and 6 count only when their category is active
                            int id1 = 0;
                            boolean blnFound = false;

                            while (!blnFound) {

                                id1 = id1 + 1;
                                // Stops at the first record whose item number equals this item's
                                // code, so a later duplicate record is ignored. Running past the
                                // end leaves the promotion flag as read from the cursor.
                                if (id1 <= TransactionBaseV2.itemRecords.size()) {
                                    ItemRecord mPCR1 = TransactionBaseV2.itemRecords.get(id1 - 1);
                                    if (objItem.getItemCode().equals(mPCR1.getItemNumber())) {
                                        // Record types 5 and 6 count only when their category is
                                        // active. On an inactive one, continue returns to the
                                        // while with blnFound still false, so the search moves on
                                        // to the next record.
                                        if (mPCR1.getRecordType() == 5 || mPCR1.getRecordType() == 6) {
                                            //check if active
                                            if (!CategoryQueries.isCategoryActive(InvoiceSalesV2.this, mPCR1.getCategoryCode())) {
                                                //item not active
                                                continue;
                                            }
                                            objItem.setIsPromoEnabled("1");
                                            objItem.setItemCount(mPCR1.getCountValue());
                                        } else {
                                            objItem.setIsPromoEnabled("1");
                                            objItem.setItemCount(mPCR1.getCountValue());
                                        }
                                        blnFound = true;
                                    }
                                } else {
                                    blnFound = true;
                                }
                            }

                            if (objItem.getDescriptionB() == null ){
                                objItem.setDescriptionB("");
                            }
                            // An empty primary description falls back to the secondary one. The
                            // line above turns a null secondary into "", so the description is
                            // never left null.
                            if (objItem.getDescription() == null || objItem.getDescription().length() == 0) {
                                objItem.setDescription(objItem.getDescriptionB());
                            }

                            // New lines start unincluded and with zero quantity and amount texts.
                            // loadHeldData later fills these and marks matched lines as included.
                            objItem.setQuantityText("0");
                            objItem.setQuantityTextB("0");
                            objItem.setAmountText("0");
                            objItem.setAmountTextB("0");
                            objItem.setTaxLine("0,0,0");

                            if (RouteInfo.getStockFlag() == 1) {
                                double stockQty = 0.0D;
                                try {
                                    // An item missing from the van stock map gets 0. A lookup
                                    // failure is logged and also leaves 0.
                                    if (map != null && map.containsKey(objItem.getItemNumber()))
                                        stockQty = map.get(objItem.getItemNumber());
                                }catch(Exception ex){
                                    ErrorLogger.log("loadOrderData - VanStock", ex, this.getClass().getSimpleName());
                                }
                                objItem.setVanStockQty(stockQty);
                            }

                            objItem.setIncluded(false);
                            objItem.setNoteText("0");
                            // Available stock is read per item only in stock-taken mode 1.
                            // Otherwise it is 0.
                            if (AppConfig.stockTakenMode == 1) {
                                objItem.setAvailableStock(CategoryQueries.getAvailableQty(InvoiceSalesV2.this, objItem.getItemNumber()));
                            } else {
                                objItem.setAvailableStock(0.0D);
                            }

                            objItem.setTotalDiscount(0.0);

                            //add to item list
                            if (AppSettings.getInvoiceMode() == 0) {
                                InvoiceSales.orderItems.add(objItem);
                            } else if (AppSettings.getInvoiceMode() == 1) {
                                if (objItem.getTotalValue() > 0) {
                                    InvoiceSales.orderItems.add(objItem);
                                }
                            }

                        }

                    } while (objCursor.moveToNext());
                }

                objCursor.close();
            }



        } catch (Exception objException) {
            ErrorLogger.log("loadOrderData", objException, this.getClass().getSimpleName());
        }
    }

}
