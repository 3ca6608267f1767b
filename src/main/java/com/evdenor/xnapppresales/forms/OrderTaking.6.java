package com.evdenor.xnapppresales.forms;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import app.data.RouteInfo;
import data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.ItemRecord;

import order.OrderData;
import order.OrderData.CapQuota;
import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;
import java.util.ArrayList;
import java.util.Iterator;

public class OrderTaking extends TransactionBase {

    /**
     * Static, so it is shared by every instance and outlives the activity. loadOrderData only
     * appends to it.
     */
    public static ArrayList<OrderItem> items = new ArrayList<OrderItem>();
    public OrderCalculator orderAdapter;
    public ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
    public int expandedGroupIndex2 = 0;
    public int currentItemIndex = 0;
    /**
     * Static, and it must be filled before loadItemCapQuota or loadPreviousCapQuotaData run.
     * Otherwise they throw, log the error, and leave their targets unchanged.
     */
    public static ArrayList<CapQuota> capQuotaList;
    /**
     * View ids of the price and amount texts that onBtnKeyPadUnit updates in price mode 1.
     */
    public int priceViewId = 0;
    public int amountViewId = 0;
    public double pendingQuantity = 0;
    /**
     * Must be set before onBtnKeyPadUnit runs. Its text is the current unit name used to find the
     * next unit.
     */
    public Button unitButton = null;
    public int orderStatus;

    /**
     * Holds the views of one item row so they are looked up once.
     */
    public class ItemViewHolder {
        public TextView titleView;
        public TextView totalView;
        public ImageView expandIcon;
        public LinearLayout detailLayout;
        public LinearLayout actionLayout;
        public TextView availableQty;
        public TextView codeView;
        public TextView itemCode;
        public LinearLayout basePackSeparator;
        public LinearLayout layoutAchieved;
        public ImageView fullFillIcon;
        public TextView fourthText;
    }

    /**
     * Moves the unit button to the next unit in the item's list, wrapping from the last unit back
     * to the first. Units are loaded on first use. keypadPartA is set to the index of the newly
     * shown unit.
     */
    public void onBtnKeyPadUnit(View view) {
        try {
            OrderItem mitemDetail = orderItems.get(keypadGroupIndex);
            if (mitemDetail.getItemUnits() == null || mitemDetail.getItemUnits().size() == 0) {
                mitemDetail.setItemUnits(UomHelper.loadUnits(this, mitemDetail.getItemCode(), true));
            }
            ArrayList<ItemUnit> marrItemUnit = mitemDetail.getItemUnits();
            // With zero or one unit there is nothing to cycle. pendingQuantity is reset only after
            // this check, so it keeps its old value here.
            if (marrItemUnit.size() <= 1) return;
            pendingQuantity = 0;
            String curObj = unitButton.getText().toString();
            for (int i = 0; i < marrItemUnit.size(); i++) {
                // curObj is read once before the loop, so entries after the match are still
                // compared with the old unit name and the button advances only once. If a unit
                // name appears twice, each copy matches and the later one decides the final unit.
                if (curObj.equals(marrItemUnit.get(i).getUnitName())) {
                    String nextUnit;
                    if (i == marrItemUnit.size() - 1) {
                        nextUnit = marrItemUnit.get(0).getUnitName();
                        keypadPartA = 0;
                        // In price mode 1, pendingQuantity becomes the new unit's numerator over
                        // denominator. In any other mode it stays 0.
                        if (AppSettings.getPriceMode() == 1)
                            pendingQuantity = marrItemUnit.get(0).getNumerator() / marrItemUnit.get(0).getDenominator();
                    } else {
                        nextUnit = marrItemUnit.get(i + 1).getUnitName();
                        keypadPartA = i + 1;
                        if (AppSettings.getPriceMode() == 1)
                            pendingQuantity = marrItemUnit.get(i + 1).getNumerator() / marrItemUnit.get(i + 1).getDenominator();
                    }
                    unitButton.setText(nextUnit);
                    if (AppSettings.getPriceMode() == 1) {
                        // The price is rounded to the currency's decimal places before formatting,
                        // for example 2.5 * 12 gives 30 to that precision. The grand total and
                        // promotion lines below are formatted without that rounding step.
                        String sTotalAmount = AppUtils.formatAmount(AppUtils.roundAmount(mitemDetail.getItemPrice() * pendingQuantity, CurrencySettings.getDecimalPlaces()));
                        String sGrandTotal = AppUtils.formatAmount(mitemDetail.getTotalAmount() * pendingQuantity);
                        ((TextView) findViewById(priceViewId)).setText(sTotalAmount);
                        ((TextView) findViewById(amountViewId)).setText(sGrandTotal);
                        String sPromotion = AppUtils.formatAmount(mitemDetail.getItemTotalPromotion() * pendingQuantity);
                        ((TextView) findViewById(expandedGroupIndex2)).setText(sPromotion);
                    }
                    // An empty search text is replaced by "0" before the search is run again.
                    if (searchText.trim().equals("")) searchText = "0";
                    searchItems("0");
                    pendingSearch = true;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("setUnit", ex, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The session is checked before any layout is built, so a logged-out user leaves at
            // once.
            if (AppUtils.isLoggedOut(this)) {
                finish();
                return;
            }
            Intent callIntent = getIntent();
            // The OrderType extra defaults to 0 when it is absent.
            orderStatus = callIntent.getIntExtra("OrderType", 0);
            setContentView(R.layout.order_taking);
            setupToolbar(true, true, true, true, true, new int[]{
                    301, 103, R.id.item_next}, new int[]{
                    102}, getString(R.string.TitleText_Order_Taking));
            // The result stays cancelled unless a later step sets another one.
            setResult(RESULT_CANCELED);
            ErrorLogger.i("onCreate", this.getClass().getSimpleName(), 4, "NAV");
            initialize();
            hideHeaders();
            loadAdvanceSpinner();
            loadViewInThread();
            if (AppSettings.getBalanceCheckMode() == 1) {
                showBalanceCapacityAlert(OrderCalculator.getPromotionBase());
            }
            hideKeyboard();
            // Fetched last in onCreate, which always runs before onStart uses it. It is null when
            // the device has no Bluetooth adapter or when onCreate stopped before this line.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            ErrorLogger.i("onCreate:End", this.getClass().getSimpleName(), 4, "NAV");
        } catch (Exception e) {
            ErrorLogger.e("onCreate", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        if (items != null)
            ErrorLogger.i("marrListOrderDetails:Count " + items.size(), this.getClass().getSimpleName(), 4, "NAV");
        AppUtils.logActivity(this, "OrderTaking - onDestroy");
        super.onDestroy();
        if (bluetoothAdapter != null)
            bluetoothAdapter = null;
        // The printer service is released and dropped so a later start creates a new one.
        if (bi300Service != null) {
            bi300Service.r();
            bi300Service = null;
        }
    }

    public BluetoothAdapter bluetoothAdapter = null;
    public BI300Service bi300Service = null;

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            // An empty result array, as from an interrupted request, is ignored.
            if (grantResults.length > 0)
                switch (requestCode) {
                    // Request code 2 resumes photo capture once the first permission is granted.
                    case 2:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            capturePhoto();
                        }
                        break;
                }
        } catch (Exception ex) {
            ErrorLogger.e("onRequestPermissionsResult", ex, this.getClass().getName());
        }
    }

    @Override
    public void onResume() {
        AppUtils.refreshSession(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            //** Connect to the BT device if a Bluetooth device is configured
            if (AppConfig.deviceAddress.length() > 0 && RouteInfo.getBluetoothMode() == 1) {
                if (!bluetoothAdapter.isEnabled()) {
                    // Bluetooth is not enabled
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Request code 8 identifies the result of the enable prompt.
                    startActivityForResult(enableBluetooth, 8);
                } else {
                    enableBI300Service();
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("onStart", e, this.getClass().getSimpleName());
        }
    }

    public final void loadItemCapQuota(OrderItem mitemDetail) {
        try {
            for (int i = 0; i < capQuotaList.size(); i++) {
                CapQuota mcapQuota = capQuotaList.get(i);
                // The item number is parsed as an int, so a non-numeric value throws, is logged,
                // and leaves the item without quota. The loop does not stop at a match, so if
                // several quota entries share an item id, the last one wins.
                if (mcapQuota.getItemId() == Integer.valueOf(mitemDetail.getItemNumber()).intValue()) {
                    mitemDetail.setCapQuotaId(mcapQuota.getCapQuotaId());
                    mitemDetail.setTotalQuota(mcapQuota.getTotalQuota());
                    mitemDetail.setUsedQuota(mcapQuota.getUsedQuota());
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadItemCapQuota", ex, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onAdvanceFilterSelected() {
        // Refilters the cached search results when a search is showing, and the full item list
        // otherwise.
        if (showingCachedSearch) {
            updateSummary(cachedItems);
        } else {
            applyFilters(items);
        }
    }

    public void loadNormsCategory() {
        try {
            DbCategoryBase categoryInfo;
            if (hierarchyList != null) hierarchyList.clear();
            hierarchyList = achievementStore.getCategoriesByType("ORDER");
            normsCategories = achievementStore.getAllCategories();
            achievementStore.close();
            categoryInfo = new DbCategoryBase();
            // With no ORDER categories, a fixed list is built with levels ALL=2, PromoProducts=3,
            // SpecialItems=4, StkTakeOrder=5 (only when stock take or assortment is on), order
            // taken=1 and ASSORTMENT=6. Level 5 is skipped rather than renumbered when its entry
            // is left out.
            if (hierarchyList == null || hierarchyList.size() == 0) {
                categoryInfo.setParentLevel(2);
                categoryInfo.setCategoryCode("ALL");
                categoryInfo.setCategoryDescription(getString(R.string.Msg_All));
                hierarchyList.add(categoryInfo);
                categoryInfo = new DbCategoryBase();
                categoryInfo.setParentLevel(3);
                categoryInfo.setCategoryCode("PromoProducts");
                categoryInfo.setCategoryDescription(getString(R.string.LblText_PromoProducts));
                hierarchyList.add(categoryInfo);
                categoryInfo = new DbCategoryBase();
                categoryInfo.setParentLevel(4);
                categoryInfo.setCategoryCode("SpecialItems");
                categoryInfo.setCategoryDescription(getString(R.string.LblText_SpecialItems));
                hierarchyList.add(categoryInfo);
                if (AppConfig.stockTakeFlag == 1 || AppSettings.getAssortmentMode() == 1) {
                    categoryInfo = new DbCategoryBase();
                    categoryInfo.setParentLevel(5);
                    categoryInfo.setCategoryCode("StkTakeOrder");
                    categoryInfo.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                    hierarchyList.add(categoryInfo);
                }
                categoryInfo = new DbCategoryBase();
                categoryInfo.setParentLevel(1);
                // The code here is the localized label text rather than a fixed code, so anything
                // matching on it depends on the current language.
                categoryInfo.setCategoryCode(getString(R.string.LblText_OrderTaken));
                categoryInfo.setCategoryDescription(getString(R.string.LblText_OrderTaken));
                hierarchyList.add(categoryInfo);
                ArrayList<DbCategoryBase> assortmentCategories = achievementStore.getAssortmentCategories(null);
                if (assortmentCategories != null && assortmentCategories.size() > 0) {
                    DbCategoryBase assortmentHierarchy = new DbCategoryBase();
                    assortmentHierarchy.setParentLevel(6);
                    assortmentHierarchy.setCategoryCode("ASSORTMENT");
                    assortmentHierarchy.setCategoryDescription(getString(R.string.Text_Assortment));
                    assortmentHierarchy.setChildren(assortmentCategories);
                    hierarchyList.add(assortmentHierarchy);
                }
            } else {
                if (AppConfig.stockTakeFlag == 1 || AppSettings.getAssortmentMode() == 1) {
                    categoryInfo = new DbCategoryBase();
                    // Each appended entry takes getMaxId(hierarchyList) + 1, recomputed after
                    // every add, so the order of these adds decides their numbers.
                    categoryInfo.setParentLevel(getMaxId(hierarchyList) + 1);
                    categoryInfo.setCategoryCode("StkTakeOrder");
                    categoryInfo.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                    hierarchyList.add(categoryInfo);
                }
                categoryInfo = new DbCategoryBase();
                categoryInfo.setParentLevel(getMaxId(hierarchyList) + 1);
                categoryInfo.setCategoryCode(getString(R.string.LblText_OrderTaken));
                categoryInfo.setCategoryDescription(getString(R.string.LblText_OrderTaken));
                hierarchyList.add(categoryInfo);
                ArrayList<DbCategoryBase> assortmentCategories = achievementStore.getAssortmentCategories(null);
                if (assortmentCategories != null && assortmentCategories.size() > 0) {
                    DbCategoryBase assortmentHierarchy = new DbCategoryBase();
                    assortmentHierarchy.setParentLevel(getMaxId(hierarchyList) + 1);
                    assortmentHierarchy.setCategoryCode("ASSORTMENT");
                    assortmentHierarchy.setCategoryDescription(getString(R.string.Text_Assortment));
                    assortmentHierarchy.setChildren(assortmentCategories);
                    hierarchyList.add(assortmentHierarchy);
                }
            }
            ArrayAdapter data = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for (Iterator it = hierarchyList.iterator(); it.hasNext(); ) {
                data.add(((DbCategoryBase) it.next()).getCategoryLabel());
            }
            initAdvanceSpinner();
        } catch (Exception ex) {
            ErrorLogger.e("loadNormsCategory", ex, this.getClass().getSimpleName());
        }
    }

    public final void loadOrderComments(int currentInvoiceId) {
        try {
            Cursor trans = orderAdapter.getPreOrderComments(currentInvoiceId);
            if (trans != null) {
                if (trans.moveToFirst()) {
                    // Uses the invoice comment, falls back to the delivery instruction, then to an
                    // empty string. With no rows the sales purpose is left unchanged.
                    String comment = trans.getString(trans.getColumnIndex("InvoiceCommentText"));
                    if (comment == null || comment.length() == 0) {
                        comment = trans.getString(trans.getColumnIndex("DeliveryInstructText"));
                        if (comment == null || comment.length() == 0)
                            comment = "";
                    }
                    OrderCalculator.setSalesPurpose(comment);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadOrderComments", ex, this.getClass().getSimpleName());
        }
    }

    public final void loadOrderData() {
        try {
            loadPromotions();
            String ItemDesc = "ItemDescription";
            String ItemDescB = "ItemDescriptionA";
            // In any language other than the one named by LblText_English, the two description
            // columns swap roles: ItemDescriptionA becomes the main text and ItemDescription the
            // alternate.
            if (AppConfig.languageCode != null && !(AppConfig.languageCode.length() == 0) && !AppConfig.languageCode.equalsIgnoreCase(getString(R.string.LblText_English))) {
                ItemDesc = "ItemDescriptionA";
                ItemDescB = "ItemDescription";
            }
            Cursor trans = orderAdapter.createOrderFromSuggestSales(currentItemIndex);
            if (trans != null) {
                if (trans.moveToFirst()) {
                    do {
                        // Only rows in the base unit of measure become order items. Rows in other
                        // units are skipped.
                        if (trans.getInt(trans
                                .getColumnIndex("IsBUOM")) == 1) {
                            OrderData mAdapterOrder = new OrderData();
                            OrderItem mOrderItem = mAdapterOrder
                                    .new OrderItem();

                            mOrderItem.setTransactionType(trans.getString(trans
                                    .getColumnIndex("TransactionType")));
                            mOrderItem.setItemNumber(trans.getString(trans
                                    .getColumnIndex("ItemNumber")));
                            mOrderItem.setItemCode(trans.getString(trans
                                    .getColumnIndex("ItemCode")));
                            mOrderItem.setEanNumber(trans.getString(trans
                                    .getColumnIndex("EANNumber")));
                            mOrderItem.setItemDescription(trans.getString(trans
                                    .getColumnIndex(ItemDesc)));
                            mOrderItem.setItemDescriptionAlt(trans.getString(trans
                                    .getColumnIndex(ItemDescB)));

                            // The category column name is built from the configured level, for
                            // example level 2 reads "CategoryCode2". A missing column can make
                            // these reads throw, so they have their own catch and the item is
                            // still loaded without its category codes.
                            try{
                                mOrderItem.setCategoryCode1(trans.getString(trans
                                        .getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel1())));
                                mOrderItem.setCategoryCode2(trans.getString(trans
                                        .getColumnIndex("CategoryCode" + AppSettings.getCategoryLevel2())));
                                mOrderItem.setHierarchyCode(trans.getString(trans
                                        .getColumnIndex("HierarchyCode")));

                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            mOrderItem.setIsBuom(trans.getString(trans
                                    .getColumnIndex("IsBUOM")));
                            mOrderItem.setUnitsOfMeasure(trans.getString(trans
                                    .getColumnIndex("UnitsOfMeasure")));
                            mOrderItem.setNumerator(trans.getDouble(trans
                                    .getColumnIndex("Numerator")));
                            mOrderItem.setDenominator(trans.getDouble(trans
                                    .getColumnIndex("Denominator")));
                            mOrderItem.setTaxId(trans.getInt(trans
                                    .getColumnIndex("TaxID")));
                            mOrderItem.setUnitCost(trans.getDouble(trans
                                    .getColumnIndex("UnitCost")));
                            mOrderItem
                                    .setItemQuantity(trans.getDouble(trans.getColumnIndex("ItemQuantity")));
                            mOrderItem.setSuggestedOrder(trans.getDouble(trans.getColumnIndex("SuggestedOrder")));
                            mOrderItem.setAlternativeQty(trans.getDouble(trans.getColumnIndex("AlternativeQty")));
                            // The customer percent is added to the row price: ItemPrice 100 with a
                            // percent of 5 gives 100 + 100 * 0.05 = 105, and a negative percent
                            // lowers the price.
                            if (CustomerInfo.getDiscountPercent() != 0) {
                                mOrderItem.setItemPrice(trans.getDouble(trans.getColumnIndex("ItemPrice")) +
                                        trans.getDouble(trans.getColumnIndex("ItemPrice")) * (CustomerInfo.getDiscountPercent() / 100.0));
                            } else
                                mOrderItem.setItemPrice(trans.getDouble(trans.getColumnIndex("ItemPrice")));
                            mOrderItem
                                    .setItemDeposit(trans.getDouble(trans.getColumnIndex("ItemDeposit")));
                            mOrderItem.setUseAlternativeUom(trans.getString(trans.getColumnIndex("UseAlternativeUOM")));
                            mOrderItem.setChangeLimit(trans.getDouble(trans.getColumnIndex("ChangeLimit")));
                            mOrderItem.setOriginalPrice(trans.getDouble(trans.getColumnIndex("OriginalPrice")));
                            mOrderItem.setItemWeight(trans.getString(trans.getColumnIndex("ItemWeight")));
                            mOrderItem.setItemExciseTax(trans.getDouble(trans.getColumnIndex("ItemExciseTax")));
                            mOrderItem.setItemTotalPromotion(trans.getDouble(trans.getColumnIndex("ItemTotalPromotion")));
                            mOrderItem.setPriceChgIndicator(trans.getInt(trans.getColumnIndex("PriceChgIndicator")));
                            mOrderItem.setIsFreeGood(trans.getInt(trans.getColumnIndex("IsFreeGood")));
                            mOrderItem.setQtyWrtUom(trans.getDouble(trans.getColumnIndex("ldtcQtywrtUOM")));
                            mOrderItem.setBaseUnitQty(trans.getString(trans.getColumnIndex("BaseUnitQty")));
                            mOrderItem.setIsChanged(trans.getString(trans.getColumnIndex("IsChanged")));
                            mOrderItem.setIsPromoEnabled(trans.getString(trans.getColumnIndex("IsPromoEnabled")));
                            mOrderItem.setSequenceNumber(trans.getString(trans.getColumnIndex("SequenceNumber")));
                            mOrderItem.setVolume(trans.getDouble(trans.getColumnIndex("Volume")));
                            mOrderItem.setShortDescription(trans.getString(trans.getColumnIndex("ShortDescription")));
                            mOrderItem.setTaxId1(trans.getInt(trans.getColumnIndex("TaxID1")));
                            mOrderItem.setMrp(trans.getDouble(trans.getColumnIndex("MRP")));
                            // hasQuantity is true only for a quantity above zero.
                            if(mOrderItem.getItemQuantity() > 0) { mOrderItem.setHasQuantity(true);} else {mOrderItem.setHasQuantity(false);}

                            //**Mark the item as promotion enabled when a matching promotion applies to it**//
                            for(int i=0;i<TransactionBase.priceDetails.size();i++) {
                                ItemRecord promoFields =TransactionBase.priceDetails.get(i);
                                if(mOrderItem.getItemCode().equals(promoFields.getItemCode())) {
                                    // For item types 5 and 6, a match counts only if the item
                                    // group's category is allowed; otherwise the search continues
                                    // with later entries for the same item code. Only the first
                                    // qualifying entry is used, and without one the IsPromoEnabled
                                    // value from the cursor is kept.
                                    if((promoFields.getItemType() == 5 || promoFields.getItemType() == 6) && !CategoryQueries.isCategoryAllowed(this, promoFields.getItemGroup()))
                                        continue;
                                    mOrderItem.setIsPromoEnabled("1");
                                    break;
                                }
                            }
                            // The alternate description is made non-null first because it is the
                            // fallback on the next line. After these two lines the description is
                            // never null.
                            if(mOrderItem.getItemDescriptionAlt() == null) {mOrderItem.setItemDescriptionAlt("");}
                            if(mOrderItem.getItemDescription() == null || mOrderItem.getItemDescription().length() == 0) {mOrderItem.setItemDescription(mOrderItem.getItemDescriptionAlt());}

                            // New order lines start with zero discounts and a zero three-part
                            // quantity breakdown.
                            mOrderItem.setDiscountPercent("0");
                            mOrderItem.setDiscountAmount("0");
                            mOrderItem.setQtyBreakdown("0,0,0");
                            mOrderItem.setFocused(false);
                            mOrderItem.setDiscountValue("0");
                            // Stock-taken quantity is looked up only when stock take is on.
                            if (AppConfig.stockTakeFlag == 1) {
                                mOrderItem.setStockTakenQty(CategoryQueries.getUsedQuantity(this, mOrderItem.getItemNumber()));
                            } else {
                                mOrderItem.setStockTakenQty(0);
                            }
                            mOrderItem.setStockQty(0);

                            // Cap quota fields are filled only when cap quota mode is not 0.
                            if (RouteInfo.getCapQuotaMode() != 0) {
                                loadItemCapQuota(mOrderItem);
                            }

                            // Promotion mode 0 keeps every row and mode 1 keeps only rows priced
                            // above zero. Any other mode value adds nothing to items.
                            if (AppSettings.getPromotionMode() == 0) {
                                items.add(mOrderItem);
                            } else if (AppSettings.getPromotionMode() == 1) {
                                if (mOrderItem.getItemPrice() > 0) {
                                    items.add(mOrderItem);
                                }
                            }
                        }
                    } while (trans.moveToNext());
                }
                trans.close();
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadOrderData", ex, this.getClass().getSimpleName());
        }
    }

    public final void loadPreviousCapQuotaData(int currentInvId) {
        try {
            Cursor cursor = orderAdapter.getPreviousUsedCapQuota(currentInvId);
            // Copies each previously edited used quota onto every cap quota entry with the same ID
            // string. IDs with no match are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String capQuotaID = cursor.getString(cursor.getColumnIndex("RouteProductCapQuotaID"));
                    double editedUsedQuota = cursor.getDouble(cursor.getColumnIndex("EditedUsedQuota"));
                    for (CapQuota marrCapQuota : capQuotaList) {
                        if (marrCapQuota.getCapQuotaId().equals(capQuotaID)) {
                            marrCapQuota.setEditedUsedQuota(editedUsedQuota);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadPreviousCapQuotaData", ex, this.getClass().getSimpleName());
        }
    }
}
