package com.evdenor.xnapppresales.forms.invoice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.adapters.ExpandableAdapterBase;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.DatabaseHelper2;
import app.data.ItemRecord;
import data.AppSettings;
import app.data.RouteInfo;
import app.data.RouteSession;
import data.TaxSettings;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;
import ui.ScreenController;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;

import order.OrderData;

public class InvoiceSalesV2 extends TransactionBaseV2 {

    public ScreenController screenController;
    public InvoiceGroupAdapter invoiceGroupAdapter;
    public String selectedText = "";
    public int defaultCount = 5;

    /*
     * Builds and binds the group rows of the invoice item list, with their quantity, price,
     * stock, promotion and trend views.
     */
    public class InvoiceGroupAdapter extends ExpandableAdapterBase {

        /**
         * Inflates a group row, or reuses a recycled one through its holder tag, then binds the
         * item at groupPosition. Visibility is set on both branches of each setting so recycled
         * rows don't keep another item's state.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            GroupRowHolder holder = null;
            try {
                if (view == null) {
                    holder = new GroupRowHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.invoice_sale_main_v2, null);
                    holder.imgOrderTaken = view.findViewById(R.id.imgOrderTaken);
                    holder.imgTrend = view.findViewById(R.id.imgTrend);
                    holder.imgSOAchieved = view.findViewById(R.id.imgSOAchieved);
                    holder.tvWHStock = view.findViewById(R.id.tvWHStock);
                    holder.tvCustStock = view.findViewById(R.id.tvCustStock);
                    holder.llCustStock = view.findViewById(R.id.llCustStock);
                    holder.llCustStockSeparator = view.findViewById(R.id.llCustStockSeparator);
                    holder.tvLag = view.findViewById(R.id.tvLag);
                    holder.llLag = view.findViewById(R.id.llLag);
                    holder.llInclvTaxLPAT = view.findViewById(R.id.llInclvTaxLPAT);
                    holder.llLagSeparator = view.findViewById(R.id.llLagSeparator);
                    holder.tvLagTitle = view.findViewById(R.id.tvLagTitle);
                    holder.tvUnitPrice = view.findViewById(R.id.tvUnitPrice);
                    holder.tvRSP = view.findViewById(R.id.tvRSP);
                    holder.tvRSPTitle = view.findViewById(R.id.tvRSPTitle);
                    holder.llRSPBoarder = view.findViewById(R.id.llRSPBoarder);
                    holder.tvShelfLocation = view.findViewById(R.id.tvShelfLocation);
                    holder.tvEndCapLocation = view.findViewById(R.id.tvEndCapLocation);
                    holder.tvDisplayLocation = view.findViewById(R.id.tvDisplayLocation);
                    holder.tvStoreLocation = view.findViewById(R.id.tvStoreLocation);
                    holder.tvShelfLocationTitle = view.findViewById(R.id.tvShelfLocationTitle);
                    holder.tvEndCapLocationTitle = view.findViewById(R.id.tvEndCapLocationTitle);
                    holder.tvDisplayLocationTitle = view.findViewById(R.id.tvDisplayLocationTitle);
                    holder.tvStoreLocationTitle = view.findViewById(R.id.tvStoreLocationTitle);
                    holder.imgStockStatus = view.findViewById(R.id.imgStockStatus);
                    holder.tvItemDesc = view.findViewById(R.id.tvItemDesc);
                    holder.tvItemCode = view.findViewById(R.id.tvItemCode);
                    holder.tvOrderSO = view.findViewById(R.id.tvOrderSO);
                    holder.tvOrderQty = view.findViewById(R.id.tvOrderQty);
                    holder.tvOrderValue = view.findViewById(R.id.tvOrderValue);
                    holder.imgPromo = view.findViewById(R.id.imgPromo);
                    holder.llTaxLPATBoarder = view.findViewById(R.id.llTaxLPATBoarder);
                    holder.tvInclvTaxLPAT = view.findViewById(R.id.tvInclvTaxLPAT);
                    holder.tvInclvTaxLPATTitle = view.findViewById(R.id.tvInclvTaxLPATTitle);
                    TextView availableQuota = view.findViewById(R.id.tvAvailableQuota);
                    TextView availableQuotaTitle = view.findViewById(R.id.tvAvailableQuotaTitle);
                    LinearLayout llavailableQuotaBoarder = view.findViewById(R.id.llAvailableQuotaBoarder);
                    holder.llRSP = view.findViewById(R.id.llRSP);
                    LinearLayout linMore = view.findViewById(R.id.linMore);
                    LinearLayout linRow2 = view.findViewById(R.id.linRow2);
                    LinearLayout linRightSlideRow = view.findViewById(R.id.linRightSlideRow);
                    holder.linMainLayout = view.findViewById(R.id.linMainLayout);
                    LinearLayout linBorder3 = view.findViewById(R.id.border3);
                    holder.llActOrd = view.findViewById(R.id.lltvActOrd);
                    holder.tvActOrdValue = view.findViewById(R.id.tvtvActOrdValue);
                    holder.tvActOrdTitle = view.findViewById(R.id.tvtvActOrdTitle);
                    TextView tvTHB = view.findViewById(R.id.tvTHB);
                    holder.llLOQBoarder = view.findViewById(R.id.llLOQBoarder);
                    holder.llLOQty = view.findViewById(R.id.llLOQty);
                    holder.tvLOQty = view.findViewById(R.id.tvLOQty);
                    holder.llWeightBoarder = view.findViewById(R.id.llWeightBoarder);
                    holder.llWeight = view.findViewById(R.id.llWeight);
                    holder.tvWeight = view.findViewById(R.id.tvWeight);
                    holder.relRow2 = view.findViewById(R.id.relRow2);
                    holder.linBottomLine = view.findViewById(R.id.linBottomLine);
                    holder.linTopRow = view.findViewById(R.id.linTopRow);
                    holder.linMiddleSeparator = view.findViewById(R.id.linMiddleSeparator);
                    holder.tvGiftCount = view.findViewById(R.id.tvGiftCount);
                    holder.imgQtyAsStock = view.findViewById(R.id.imgQtyAsStock);
                    holder.llPreOrder = view.findViewById(R.id.llPreOrder);
                    holder.tvPreOrderValue = view.findViewById(R.id.tvPreOrderValue);
                    holder.tvPreOrderTitle = view.findViewById(R.id.tvPreOrderTitle);
                    holder.llPreOrderBoarder = view.findViewById(R.id.llPreOrderBoarder);
                    holder.llMoqSeparator = view.findViewById(R.id.llMoqSeparator);
                    holder.llMoq = view.findViewById(R.id.llMoq);
                    holder.tvMoq = view.findViewById(R.id.tvMoq);
                    holder.imgMoq = view.findViewById(R.id.imgMoq);
                    view.setTag(holder);
                }
                else {
                    holder = (GroupRowHolder) view.getTag();
                }
                // A recycled view without a holder tag is returned unbound.
                if (holder == null) return view;
                // Order mode 1 always shows the second row, whatever the expansion state. Other
                // modes show it only when the group is expanded.
                if (RouteInfo.getOrderMode() == 1) {
                    holder.relRow2.setVisibility(View.VISIBLE);
                    holder.linBottomLine.setVisibility(View.GONE);
                    holder.linTopRow.setBackgroundResource(0);
                    holder.linMiddleSeparator.setVisibility(View.VISIBLE);
                } else {
                    if (isExpanded) {
                        holder.relRow2.setVisibility(View.VISIBLE);
                        holder.linBottomLine.setVisibility(View.GONE);
                        holder.linTopRow.setBackgroundResource(0);
                        holder.linMiddleSeparator.setVisibility(View.VISIBLE);
                    } else {
                        holder.relRow2.setVisibility(View.GONE);
                        holder.linMiddleSeparator.setVisibility(View.GONE);
                        holder.linTopRow.setBackgroundResource(R.drawable.lv_bg_v2);
                    }
                }
                OrderData.OrderItem item = orderItems.get(groupPosition);
                if (AppSettings.getDescriptionMode() == 1) {
                    holder.tvItemCode.setText(item.getAltCode());
                } else {
                    holder.tvItemCode.setText(item.getItemCode());
                }
                holder.tvOrderQty.setId(groupPosition);
                holder.tvItemDesc.setText(item.getDescription());
                holder.tvOrderQty.setText(isSharedFlagV1() ? item.getSharedQtyText() : item.getQtyText());
                // The value view's id is offset from the quantity view's id, which is the plain
                // position. The value id is passed to setDisplayIndex near the end of this method.
                holder.tvOrderValue.setId(getRetryCount(InvoiceSalesV2.this) + groupPosition);
                if (AppSettings.getStockDisplayMode() != 0) {
                    holder.llCustStock.setVisibility(View.VISIBLE);
                    holder.llCustStockSeparator.setVisibility(View.VISIBLE);
                    holder.llLag.setVisibility(View.GONE);
                    holder.llLagSeparator.setVisibility(View.GONE);
                }
                else {
                    holder.llLOQBoarder.setVisibility(View.GONE);
                    holder.llLOQty.setVisibility(View.GONE);
                    holder.llCustStock.setVisibility(View.GONE);
                    holder.llCustStockSeparator.setVisibility(View.GONE);
                    holder.llLag.setVisibility(View.VISIBLE);
                    holder.llLagSeparator.setVisibility(View.VISIBLE);
                }
                if (AppSettings.getTaxMode() == 1) {
                    holder.llInclvTaxLPAT.setVisibility(View.VISIBLE);
                    holder.llTaxLPATBoarder.setVisibility(View.VISIBLE);
                    holder.tvInclvTaxLPAT.setVisibility(View.VISIBLE);
                    holder.tvInclvTaxLPATTitle.setVisibility(View.VISIBLE);
                    if (AppSettings.getPriceDisplayMode() == 1) {
                        // Tax is computed only while the stored figure is 0, and the result is
                        // read back from the item. A line whose tax really is 0 is recomputed on
                        // every binding.
                        if (item.getLineTax() == 0) {
                            if (AppSettings.getTaxCalcMode() == 1) {
                                new TaxSettings(InvoiceSalesV2.this).applyTax(item, InvoiceSalesV2.this);
                            } else {
                                TransactionBase.computeTax(item, InvoiceSalesV2.this);
                            }
                        }
                        // Price display mode 1 shows the line tax; other modes show the tax
                        // amount. The calculation mode decides whether TaxSettings or
                        // TransactionBase computes it.
                        holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundTo(item.getLineTax(), CurrencySettings.getDecimals())));
                    } else {
                        if (item.getTaxAmount() == 0) {
                            if (AppSettings.getTaxCalcMode() == 1) {
                                new TaxSettings(InvoiceSalesV2.this).applyTax(item, InvoiceSalesV2.this);
                            } else {
                                TransactionBase.computeTax(item, InvoiceSalesV2.this);
                            }
                        }
                        holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundTo(item.getTaxAmount(), CurrencySettings.getDecimals())));
                    }
                    String strTotalLineValue = AppUtils.formatNumber(AppUtils.roundTo(item.getTotalValue(), CurrencySettings.getDecimals()));
                    // Only the exact string "0.0" becomes "0"; any other zero form is shown as
                    // formatted.
                    if (strTotalLineValue.equals("0.0")) {
                        strTotalLineValue = "0";
                    }
                    holder.tvOrderValue.setText(strTotalLineValue);
                }
                else {
                    holder.llInclvTaxLPAT.setVisibility(View.GONE);
                    holder.llTaxLPATBoarder.setVisibility(View.GONE);
                    holder.tvInclvTaxLPAT.setVisibility(View.GONE);
                    holder.tvInclvTaxLPATTitle.setVisibility(View.GONE);
                    String strItemValue = AppUtils.formatNumber(AppUtils.roundTo(item.getOrderValue(), CurrencySettings.getDecimals()));
                    if (strItemValue.equals("0.0"))
                        strItemValue = "0";
                    holder.tvOrderValue.setText(strItemValue);
                }
                if (AppSettings.getShowPriceMode() == 1) {
                    holder.tvRSPTitle.setVisibility(View.VISIBLE);
                    holder.tvRSP.setVisibility(View.VISIBLE);
                    holder.llRSP.setVisibility(View.VISIBLE);
                    holder.llRSPBoarder.setVisibility(View.VISIBLE);
                }
                else {
                    holder.tvRSPTitle.setVisibility(View.GONE);
                    holder.tvRSP.setVisibility(View.GONE);
                    holder.llRSP.setVisibility(View.GONE);
                    holder.llRSPBoarder.setVisibility(View.GONE);
                }

                if (AppSettings.getShowWeightMode() == 1) {
                    holder.llWeight.setVisibility(View.VISIBLE);
                    holder.tvWeight.setVisibility(View.VISIBLE);
                    holder.llWeightBoarder.setVisibility(View.VISIBLE);
                    // The weight is rounded to the currency decimals and a trailing ".0" is cut,
                    // for example 12.0 shows "12" while 12.5 stays "12.5".
                    String text = String.valueOf(AppUtils.roundTo(item.getQtyValue(), CurrencySettings.getDecimals()));
                    if (text.endsWith(".0"))
                        text = text.substring(0, text.length() - 2);
                    holder.tvWeight.setText(text);
                }
                else {
                    holder.llWeight.setVisibility(View.GONE);
                    holder.tvWeight.setVisibility(View.GONE);
                    holder.llWeightBoarder.setVisibility(View.GONE);
                }
                if (AppConfig.csqMode == 1) {
                    holder.tvLag.setText(String.valueOf(item.getCsq()));
                    holder.tvLagTitle.setText(getString(R.string.LblText_CSQ));
                }
                else {
                    // Only the first element of the returned pair is shown.
                    String[] strSales = getSalesAvgQtyAndSalesLag(item.getGroupKey());
                    holder.tvLag.setText(strSales[0]);
                    holder.tvLagTitle.setText(getString(R.string.LblText_Lag));
                }
                if (RouteInfo.getPriceMode() == 1) {
                    holder.tvWHStock.setText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), item.getUomQty(), true));
                }
                else {
                    holder.tvWHStock.setText(UomHelper.formatQtyFor(InvoiceSalesV2.this, item.getItemCode(), 0, CurrencySettings.getDecimals(), true));
                }
                if (AppSettings.getPriceDisplayMode() == 1) {
                    holder.tvRSP.setText(AppUtils.formatNumber(AppUtils.toDisplayPrice(item.getRetailPrice())));
                }
                else {
                    holder.tvRSP.setText(AppUtils.formatNumber(item.getPriceValue()));
                }

                if(RouteSession.getMode() == 6){
                    holder.llPreOrder.setVisibility(View.VISIBLE);
                    holder.tvPreOrderTitle.setVisibility(View.VISIBLE);
                    holder.tvPreOrderValue.setVisibility(View.VISIBLE);
                    holder.llPreOrderBoarder.setVisibility(View.VISIBLE);
                    holder.tvPreOrderValue.setText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), item.getPackQty(), true));
                }

                // One-time setup per item, guarded by the loaded flag, so category value,
                // formatted price and order quantities are not recomputed each time scrolling
                // rebinds the row.
                if (!item.isLoaded()) {
                    item.setCategoryValue(CategoryQueries.getCategoryValue(InvoiceSalesV2.this, item.getGroupKey(), item.getPriceBasis()));
                    item.setFormattedPrice(AppUtils.formatNumber(AppUtils.roundTo(item.getPriceBasis(), CurrencySettings.getDecimals())));
                    item.setLoaded(true);
                    InvoiceSalesV2.updateOrderQuantities(InvoiceSalesV2.this, item.getOnHandQty(), item);
                }

                holder.tvUnitPrice.setText(item.getUnitPriceText());
                holder.tvLOQty.setText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), item.getOrderedQty(), true));
                // States outside 1 to 4 leave this null, which clears the trend image on a
                // recycled row.
                Drawable trendImg = null;

                if (item.getTrendState() == 1) {
                    trendImg = getResources().getDrawable(R.drawable.trend_up);
                }
                else if (item.getTrendState() == 2) {
                    trendImg = getResources().getDrawable(R.drawable.trend_down);
                }
                else if (item.getTrendState() == 3) {
                    trendImg = getResources().getDrawable(R.drawable.trend_neutral);
                }
                else if (item.getTrendState() == 4) {
                    trendImg = getResources().getDrawable(R.drawable.trend_unstable);
                }
                holder.imgTrend.setImageDrawable(trendImg);

                // A positive on-hand quantity marks the row with the order-taken circle.
                if (item.getOnHandQty() > 0) {
                    holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle_1);
                }
                else {
                    holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle);
                }

                // Session mode 6 always hides the act-ord block. When it is hidden, the border
                // after weight is dropped if weight is shown; otherwise the border after RSP is
                // dropped.
                if (AppSettings.getShowActOrdMode() == 1 && RouteSession.getMode() != 6) {
                    holder.llActOrd.setVisibility(View.VISIBLE);
                    holder.tvActOrdValue.setVisibility(View.VISIBLE);
                    holder.tvActOrdTitle.setVisibility(View.VISIBLE);
                    holder.tvActOrdValue.setText(isSessionFlagV1() ? item.getActOrdQtyAlt() : item.getActOrdQty());
                    holder.tvActOrdTitle.setText(getString(R.string.LblText_Act_Ord));
                }
                else {
                    if (AppSettings.getShowPriceMode() == 1 && AppSettings.getShowWeightMode() != 1)
                        holder.llRSPBoarder.setVisibility(View.GONE);
                    if (AppSettings.getShowWeightMode() == 1)
                        holder.llWeightBoarder.setVisibility(View.GONE);
                    holder.llActOrd.setVisibility(View.GONE);
                    holder.tvActOrdValue.setVisibility(View.GONE);
                    holder.tvActOrdTitle.setVisibility(View.GONE);
                }
                // An SO number of "0" is replaced on the item itself, so the formatting runs once
                // per item.
                if (item.getSoNumber().equals("0")) {
                    item.setSoNumber(UomHelper.formatAltQty(InvoiceSalesV2.this, item.getItemCode(), item.getUomCode()));
                }
                holder.tvOrderSO.setText(item.getSoNumber());
                // Location titles need at least four entries, in the order shelf, display, store,
                // end cap. With fewer, the titles are not set.
                if (locationTitles != null && locationTitles.size() >= 4) {
                    holder.tvShelfLocationTitle.setText(locationTitles.get(0));
                    holder.tvDisplayLocationTitle.setText(locationTitles.get(1));
                    holder.tvStoreLocationTitle.setText(locationTitles.get(2));
                    holder.tvEndCapLocationTitle.setText(locationTitles.get(3));
                }
                // The four stock figures are summed and stored on the item, for example 10 + 5 + 0
                // + 2 = 17. The same total drives the customer stock text and the status 3 icon.
                double stockTotal = item.getStockOnHand() + item.getStockOnOrder() + item.getStockInTransit() + item.getStockBackorder();
                item.setStockTotal(stockTotal);
                holder.tvShelfLocation.setText(item.getShelfLocation());
                holder.tvDisplayLocation.setText(item.getDisplayLocation());
                holder.tvStoreLocation.setText(item.getStoreLocation());
                holder.tvEndCapLocation.setText(item.getEndCapLocation());
                int stockStatus = item.getStockStatusCode();
                holder.tvCustStock.setText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), stockTotal, true));

                // Status 0 shows out of stock, and 1 and 2 show available. -1 hides the icon but
                // keeps its space. 3 shows the downloaded icon, or its out-of-stock variant when
                // the stock total is 0. Any other code leaves the icon as the last binding left
                // it.
                if (holder.imgStockStatus != null) {
                    if (stockStatus == 0) {
                        holder.imgStockStatus.setVisibility(View.VISIBLE);
                        holder.imgStockStatus.setBackgroundResource(R.drawable.lv_oos);
                    }
                    else if (stockStatus == 2) {
                        holder.imgStockStatus.setVisibility(View.VISIBLE);
                        holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
                    }
                    else if(stockStatus == -1){
                        holder.imgStockStatus.setVisibility(View.INVISIBLE);
                    }
                    else if (stockStatus == 1) {
                        holder.imgStockStatus.setVisibility(View.VISIBLE);
                        holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
                    }
                    else if (stockStatus == 3){
                        holder.imgStockStatus.setVisibility(View.VISIBLE);
                        if(stockTotal == 0){
                            holder.imgStockStatus.setBackgroundResource(R.drawable.oos_download);
                        }
                        else{
                            holder.imgStockStatus.setBackgroundResource(R.drawable.downloaded);
                        }

                    }
                }

                // The promotion icon is chosen only for a promo flag of "1" with promo code 0. A
                // positive promo count picks the first variant. Visibility is set further down.
                if (item.getPromoFlag().equals("1")) {
                    if (item.getPromoCode() == 0) {
                        if (item.getPromoCount() > 0) {
                            holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon_1);
                        }
                        else {
                            holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon);
                        }
                    }
                }
                if(RouteSession.getMode() == 6){
                    if(item.getQtyAsStockFlag() == 1) {
                        holder.imgQtyAsStock.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgQtyAsStock.setVisibility(View.GONE);
                    }
                } else {
                    holder.imgQtyAsStock.setVisibility(View.GONE);
                }

                // True only for a collapsed group that has children. It is kept as the tag of row
                // 2.
                boolean flag = false;
                if (getChildrenCount(groupPosition) <= 0)
                    flag = false;
                else if (isExpanded)
                    flag = false;
                else
                    flag = true;

                // The views from the inflate branch were locals of that block, so they are looked
                // up again here; a recycled view never passes through that branch.
                LinearLayout linMore = view.findViewById(R.id.linMore);
                LinearLayout linRow2 = view.findViewById(R.id.linRow2);
                LinearLayout linRightSlideRow = view.findViewById(R.id.linRightSlideRow);

                linRow2.setTag(flag);

                // An expanded group with children gets the selected backgrounds, and its status
                // image is kept in selectedStockStatusImage.
                if (getChildrenCount(groupPosition) > 0 && isExpanded) {
                    holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                    linRow2.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
                    linMore.setVisibility(View.INVISIBLE);
                    selectedStockStatusImage = holder.imgStockStatus;
                }
                else {
                    holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_v2);
                    linRow2.setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
                    // The more marker shows only on a collapsed group that has children. It is
                    // brought to front so it draws over the row.
                    if (getChildrenCount(groupPosition) <= 0)
                        linMore.setVisibility(View.INVISIBLE);
                    else {
                        linMore.setVisibility(View.VISIBLE);
                        linMore.bringToFront();
                    }
                }
                // A status of 1 shows the star, 0 the disabled star, and anything else clears the
                // image.
                int status = getStockStatus(item, 2, true);

                if (status == 1) {
                    holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star));
                }
                else if (status == 0) {
                    holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star_disabled));
                }
                else {
                    holder.imgSOAchieved.setImageDrawable(null);
                }
                boolean gift = item.getPromoFlag().equals("1");
                if (gift) {
                    // The gift count is looked up only while the label is empty. After any value
                    // is written, including "0", later bindings of this view skip the lookup.
                    if ((holder.tvGiftCount.getText().toString() == null) || (holder.tvGiftCount.getText().toString().length() == 0)) {
                        long count = 0;
                        // Only the first record whose id matches the group key counts. The
                        // database count runs only when that record's quantity is positive;
                        // otherwise the count stays 0.
                        for (int i = 0; i < itemRecords.size(); i++) {
                            ItemRecord itemRecord = itemRecords.get(i);
                            if (item.getGroupKey().equals(itemRecord.getItemId())) {
                                if (itemRecord.getQuantity() > 0) {
                                    count = new DatabaseHelper2(InvoiceSalesV2.this).countItems(itemRecord.getQuantity());
                                }
                                break;
                            }
                        }
                        if (count > 0) {
                            holder.tvGiftCount.setVisibility(View.VISIBLE);
                            String giftLable = String.valueOf(count);
                            holder.tvGiftCount.setText(giftLable);
                        }
                        else {
                            holder.tvGiftCount.setText("0");
                            holder.tvGiftCount.setVisibility(View.GONE);
                        }
                    }
                }
                if (item.getPromoFlag().equals("1")) {
                    if (item.getPromoCode() != 0)
                        holder.imgPromo.setVisibility(View.GONE);
                    else
                        holder.imgPromo.setVisibility(View.VISIBLE);
                }

                else {
                    holder.imgPromo.setVisibility(View.GONE);
                }
                // The "red lines" match ignores case and surrounding spaces and may come from
                // either code. It forces red on the four text views and skips per-item colours.
                boolean flag1 = getCode(InvoiceSalesV2.this).toLowerCase().trim().equals("red lines");
                if ((flag1) || getCodeB(InvoiceSalesV2.this).toLowerCase().trim().equals("red lines")) {
                    holder.tvItemDesc.setTextColor(Color.RED);
                    holder.tvOrderSO.setTextColor(Color.RED);
                    holder.tvOrderQty.setTextColor(Color.RED);
                    holder.tvItemCode.setTextColor(Color.RED);
                }
                else {
                    int result;
                    // The item's colour list is used only when it holds a comma. Otherwise the
                    // first code is used when getCountV0 returns 0, and the third code when it
                    // doesn't.
                    if ((item.getColorCodes() != null) && (item.getColorCodes().length() > 0) && item.getColorCodes().contains(",")) {
                        result = AppUtils.parseColorList(item.getColorCodes().split(","));
                    }
                    else {
                        if (getCountV0(InvoiceSalesV2.this) == 0)
                            result = AppUtils.parseColorList(new String[]{getFirstCode(InvoiceSalesV2.this)});
                        else
                            result = AppUtils.parseColorList(new String[]{getThirdCode(InvoiceSalesV2.this)});
                    }
                    // A result of 0 applies no colour, so the text keeps its current colour.
                    if (result != 0) {
                        holder.tvItemDesc.setTextColor(result);
                        holder.tvOrderSO.setTextColor(result);
                        holder.tvOrderQty.setTextColor(result);
                        holder.tvItemCode.setTextColor(result);
                    }
                }
                // Index of the previous row, clamped to 0. Row 0 is compared with itself, so
                // whenever it has a header it takes the overlapping top margin.
                int pos = 0;
                if (groupPosition > 0)
                    pos = groupPosition - 1;
                if (item.getBoldFlag() == 1)
                    holder.tvItemDesc.setTypeface(Typeface.DEFAULT_BOLD);
                // The margins change only when both headers are non-null; otherwise the params are
                // set back unchanged.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.linMainLayout.getLayoutParams();
                int px = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                int px1 = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_height_v2);
                String colorHeader = orderItems.get((pos)).getGroupHeader();
                // Rows under the same header as the previous row overlap its divider
                if ((colorHeader != null) && (item.getGroupHeader() != null)) {
                    if (item.getGroupHeader().equals(orderItems.get((pos)).getGroupHeader()))
                        params.setMargins(px, -px1, px, 0);
                    else
                        params.setMargins(px, px, px, 0);
                }
                holder.linMainLayout.setLayoutParams(params);
                if (!isExpanded) {
                    PermissionUtils.applyRowLayout(linRow2, linRightSlideRow, false, null, isExpanded, null, null, null, false, false, item.getRowStyle());
                }
                else {
                    // An expanded group with no children still gets the selected background and
                    // beige row 2.
                    if (getChildrenCount(groupPosition) == 0) {
                        holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                        linRow2.setBackgroundColor(getResources().getColor(R.color.beige_v2));
                    }
                    PermissionUtils.applyRowLayout(linRow2, linRightSlideRow, rowFlag, null, isExpanded, getCodeC(InvoiceSalesV2.this), rowOffsetA, rowOffsetB, false, false, item.getRowStyle());
                }

                setDisplayIndex(InvoiceSalesV2.this, holder.tvOrderValue.getId());
                int id1 = holder.tvUnitPrice.getId();
                int id2 = holder.tvRSP.getId();
                int id3 = holder.tvInclvTaxLPAT.getId();
                if (AppSettings.getShowMoqMode() == 1) {
                    // The pre-order quantity text is stored on the item before its label is read.
                    item.setPreOrderText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), item.getPreOrderQty(), true));
                    holder.tvMoq.setText(item.getPreOrderLabel());
                    holder.llMoqSeparator.setVisibility(View.VISIBLE);
                    holder.llMoq.setVisibility(View.VISIBLE);
                }
                else {
                    holder.llMoqSeparator.setVisibility(View.GONE);
                    holder.llMoq.setVisibility(View.GONE);
                }
                if (AppSettings.getPerfectMode() == 1) {
                    holder.imgMoq.setVisibility(View.VISIBLE);
                    // In perfect mode a status of 0 shows the default icon and 1 the green one.
                    // Any other value hides it.
                    int value = getStockStatus(item, 2, false);
                    if (value == 0) {
                        holder.imgMoq.setImageDrawable(getResources().getDrawable(R.drawable.icon_perfect_default));
                    }
                    else if (value == 1) {
                        holder.imgMoq.setImageDrawable(getResources().getDrawable(R.drawable.icon_perfect_green));
                    }
                    else {
                        holder.imgMoq.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.imgMoq.setVisibility(View.GONE);
                }
            }
            catch (Exception ex) {
                ErrorLogger.logError("getGroupView", ex, InvoiceGroupAdapter.class.getSimpleName());
            }
            return view;
        }

    }

}
