package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.ExpandableAdapterBase;
import data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.RouteInfo;
import data.TaxSettings;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import util.Constants;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnappsales.ulth.R;
import order.OrderData;
import order.OrderItemData;

import java.util.ArrayList;

/**
 * Order-taking screen; lists the order items in an expandable list.
 *
 * @see TransactionBaseV2
 */
public class OrderTakingV2 extends TransactionBaseV2 {
    public Button unitButton = null;
    public String deviceName = "Barcode Scanner";
    public Button btnKeyPadDotRef;
    public String pendingCode = "";
    public int copyLimit = 0;
    public Button actionButton;
    public int pendingQuantity = 0;
    public int categoryId = 0;
    /**
     * Static, so shared by every instance of the screen and kept for as long as the process lives.
     */
    public static ArrayList<OrderData.CapQuota> capQuotaList;
    public static ArrayList<OrderItemData.ItemEntry> orderItems = new ArrayList<OrderItemData.ItemEntry>();
    public static boolean dataLoaded = false;

    /**
     * Adapter that builds the group rows. Binding also recomputes prices and tax on the items, and
     * the touch listeners store the active row in fields of the screen.
     */
    public class GroupViewAdapter extends ExpandableAdapterBase {

        // Builds the row of one order item; touching its second row or its right slide row opens stock entry
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                final WeekSummaryHolder holder;

                // Views are recycled through the holder. Inflating with a null parent means the
                // root's layout attributes are not taken from the list.
                if (convertView == null) {
                    holder = new WeekSummaryHolder();
                    LayoutInflater inffalter = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    convertView = inffalter.inflate(R.layout.order_taking_main_v2, null);

                    holder.imgOrderTaken = (ImageView) convertView.findViewById(R.id.imgOrderTaken);
                    holder.imgTrend = (ImageView) convertView.findViewById(R.id.imgTrend);
                    holder.imgSOAchieved = (ImageView) convertView.findViewById(R.id.imgSOAchieved);
                    holder.tvWHStock = (TextView) convertView.findViewById(R.id.tvWHStock);
                    holder.tvCustStock = (TextView) convertView.findViewById(R.id.tvCustStock);
                    holder.llCustStock = (LinearLayout) convertView.findViewById(R.id.llCustStock);
                    holder.llCustStockSeparator = (LinearLayout) convertView.findViewById(R.id.llCustStockSeparator);
                    holder.tvLag = (TextView) convertView.findViewById(R.id.tvLag);
                    holder.llLag = (LinearLayout) convertView.findViewById(R.id.llLag);
                    holder.llLagSeparator = (LinearLayout) convertView.findViewById(R.id.llLagSeparator);
                    holder.tvLagTitle = (TextView) convertView.findViewById(R.id.tvLagTitle);
                    holder.tvUnitPrice = (TextView) convertView.findViewById(R.id.tvUnitPrice);
                    holder.tvRSP = (TextView) convertView.findViewById(R.id.tvRSP);
                    holder.tvRSPTitle = (TextView) convertView.findViewById(R.id.tvRSPTitle);
                    holder.llRSPBoarder = (LinearLayout) convertView.findViewById(R.id.llRSPBoarder);
                    holder.tvAvgSales = (TextView) convertView.findViewById(R.id.tvAvgSales);
                    holder.tvShelfLocation = (TextView) convertView.findViewById(R.id.tvShelfLocation);
                    holder.tvEndCapLocation = (TextView) convertView.findViewById(R.id.tvEndCapLocation);
                    holder.tvDisplayLocation = (TextView) convertView.findViewById(R.id.tvDisplayLocation);
                    holder.tvStoreLocation = (TextView) convertView.findViewById(R.id.tvStoreLocation);
                    holder.tvShelfLocationTitle = (TextView) convertView.findViewById(R.id.tvShelfLocationTitle);
                    holder.tvEndCapLocationTitle = (TextView) convertView.findViewById(R.id.tvEndCapLocationTitle);
                    holder.tvDisplayLocationTitle = (TextView) convertView.findViewById(R.id.tvDisplayLocationTitle);
                    holder.tvStoreLocationTitle = (TextView) convertView.findViewById(R.id.tvStoreLocationTitle);
                    holder.imgStockStatus = (ImageView) convertView.findViewById(R.id.imgStockStatus);
                    holder.llFullFill = (LinearLayout) convertView.findViewById(R.id.llFullFill);
                    holder.llAvgSales = (LinearLayout) convertView.findViewById(R.id.llAvgSales);
                    holder.llInclvTaxLPAT = (LinearLayout) convertView.findViewById(R.id.llInclvTaxLPAT);
                    holder.tvFullFillValue = (TextView) convertView.findViewById(R.id.tvFullFillValue);
                    holder.tvFullFillTitle = (TextView) convertView.findViewById(R.id.tvFullFillTitle);
                    holder.llFullFillBoarder = (LinearLayout) convertView.findViewById(R.id.llFullFillBoarder);
                    holder.tvItemDesc = (TextView) convertView.findViewById(R.id.tvItemDesc);
                    holder.tvItemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
                    holder.tvOrderSO = (TextView) convertView.findViewById(R.id.tvOrderSO);
                    holder.tvOrderQty = (TextView) convertView.findViewById(R.id.tvOrderQty);
                    holder.tvOrderValue = (TextView) convertView.findViewById(R.id.tvOrderValue);
                    holder.imgPromo = (ImageView) convertView.findViewById(R.id.imgPromo);
                    holder.llTaxLPATBoarder = (LinearLayout) convertView.findViewById(R.id.llTaxLPATBoarder);
                    holder.tvInclvTaxLPAT = (TextView) convertView.findViewById(R.id.tvInclvTaxLPAT);
                    holder.llInclvTaxLPAT = (LinearLayout) convertView.findViewById(R.id.llInclvTaxLPAT);
                    holder.tvInclvTaxLPATTitle = (TextView) convertView.findViewById(R.id.tvInclvTaxLPATTitle);
                    holder.tvAvailableQuota = (TextView) convertView.findViewById(R.id.tvAvailableQuota);
                    holder.tvAvailableQuotaTitle = (TextView) convertView.findViewById(R.id.tvAvailableQuotaTitle);
                    holder.llAvailableQuotaBoarder = (LinearLayout) convertView.findViewById(R.id.llAvailableQuotaBoarder);
                    holder.llRSP = (LinearLayout) convertView.findViewById(R.id.llRSP);
                    LinearLayout linMore = (LinearLayout) convertView.findViewById(R.id.linMore);
                    LinearLayout linSecondRow1 = (LinearLayout) convertView.findViewById(R.id.linRow2);
                    final LinearLayout linRightSlideRow1 = (LinearLayout) convertView.findViewById(R.id.linRightSlideRow);
                    holder.linMainLayout = (LinearLayout) convertView.findViewById(R.id.linMainLayout);
                    LinearLayout border3 = (LinearLayout) convertView.findViewById(R.id.border3);
                    holder.llPreOrder = (LinearLayout) convertView.findViewById(R.id.llPreOrder);
                    holder.tvPreOrderValue = (TextView) convertView.findViewById(R.id.tvPreOrderValue);
                    holder.tvPreOrderTitle = (TextView) convertView.findViewById(R.id.tvPreOrderTitle);
                    holder.llPreOrderBoarder = (LinearLayout) convertView.findViewById(R.id.llPreOrderBoarder);
                    holder.llCapQuota = (LinearLayout) convertView.findViewById(R.id.llCapQuota);
                    holder.tvLOQty = (TextView) convertView.findViewById(R.id.tvLOQty);
                    holder.tvTHB = (TextView) convertView.findViewById(R.id.tvTHB);
                    holder.llLOQBoarder = (LinearLayout) convertView.findViewById(R.id.llLOQBoarder);
                    holder.llLOQty = (LinearLayout) convertView.findViewById(R.id.llLOQty);
                    holder.relRow2 = (RelativeLayout) convertView.findViewById(R.id.relRow2);
                    holder.linBottomLine = (LinearLayout) convertView.findViewById(R.id.linBottomLine);
                    holder.linTopRow = (LinearLayout) convertView.findViewById(R.id.linTopRow);
                    holder.linMiddleSeparator = (LinearLayout) convertView.findViewById(R.id.linMiddleSeparator);
                    holder.llAvgSaleBoarder = (LinearLayout) convertView.findViewById(R.id.llAvgSaleBoarder);
                    holder.llRemTargetBoarder = (LinearLayout) convertView.findViewById(R.id.llRemTargetBoarder);
                    holder.llUnserviceQtyBoarder = (LinearLayout) convertView.findViewById(R.id.llUnserviceQtyBoarder);
                    holder.llRemTarget = (LinearLayout) convertView.findViewById(R.id.llRemTarget);
                    holder.llUnserviceQty = (LinearLayout) convertView.findViewById(R.id.llUnserviceQty);
                    holder.tvRemTarget = (TextView) convertView.findViewById(R.id.tvRemTarget);
                    holder.tvUnservicedQty = (TextView) convertView.findViewById(R.id.tvUnservicedQty);
                    holder.tvRemTargetTitle = (TextView) convertView.findViewById(R.id.tvRemTargetTitle);
                    holder.tvUnservicedQtyTitle = (TextView) convertView.findViewById(R.id.tvUnservicedQtyTitle);
                    holder.imgB2BProduct = (ImageView) convertView.findViewById(R.id.imgB2BProduct);
                    holder.imgUnitPrice = (ImageView) convertView.findViewById(R.id.imgUnitPrice);
                    holder.llMoqSeparator = (LinearLayout) convertView.findViewById(R.id.llMoqSeparator);
                    holder.llMoq = (LinearLayout) convertView.findViewById(R.id.llMoq);
                    holder.tvMoq = (TextView) convertView.findViewById(R.id.tvMoq);
                    holder.imgMoq = (ImageView) convertView.findViewById(R.id.imgMoq);
                    convertView.setTag(holder);
                } else {
                    // A recycled view must carry a WeekSummaryHolder tag. Any other tag makes the
                    // cast throw, which is caught below.
                    holder = (WeekSummaryHolder) convertView.getTag();
                }

                if (holder != null) {
                    // Layout mode 1 shows the second row on every item whether or not the group is
                    // expanded. Other modes show it only when expanded.
                    if (RouteInfo.getLayoutMode() == 1) {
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

                    // Position and item must match the items list. An index outside it throws and
                    // is handled by the catch at the end of this method.
                    final OrderData.OrderItem item = items.get(groupPosition);

                    if (AppSettings.getDisplayMode() == 1) {
                        holder.tvItemCode.setText(item.getShortItemCode());
                    } else {
                        holder.tvItemCode.setText(item.getItemCode());
                    }

                    // The view id is reassigned on every bind, so after recycling it always
                    // matches the current position, not the position the view was created for.
                    holder.tvOrderQty.setId(groupPosition);
                    holder.tvItemDesc.setText(item.getItemDescription());
                    holder.tvOrderQty.setText(OrderTakingV2.isFractionalQty() ? item.getOrderQtyText() : item.getOrderQty());
                    // The id is offset by the screen's selected child so the value view can be
                    // found from that index.
                    holder.tvOrderValue.setId(OrderTakingV2.getSelectedChild(OrderTakingV2.this) + groupPosition);

                    // Shelf mode shows customer stock in place of the lag column. Every other
                    // column set in the else branch is left as the recycled view had it.
                    if (AppSettings.getShelfMode() != 0) {
                        holder.llCustStock.setVisibility(View.VISIBLE);
                        holder.llCustStockSeparator.setVisibility(View.VISIBLE);
                        holder.llLag.setVisibility(View.GONE);
                        holder.llLagSeparator.setVisibility(View.GONE);
                    } else {
                        holder.llLOQBoarder.setVisibility(View.GONE);
                        holder.llLOQty.setVisibility(View.GONE);

                        // The full-fill value is shown only while connected.
                        if (OrderTakingV2.isConnected(OrderTakingV2.this)) {
                            holder.llFullFill.setVisibility(View.VISIBLE);
                            holder.llFullFillBoarder.setVisibility(View.VISIBLE);
                            holder.tvFullFillValue.setVisibility(View.VISIBLE);
                            holder.tvFullFillTitle.setVisibility(View.VISIBLE);
                            holder.tvFullFillValue.setText(item.getValueText());
                        } else {
                            holder.llFullFill.setVisibility(View.GONE);
                            holder.llFullFillBoarder.setVisibility(View.GONE);
                            holder.tvFullFillValue.setVisibility(View.GONE);
                            holder.tvFullFillTitle.setVisibility(View.GONE);
                        }

                        // CSQ mode 1 shows the item's lag value under the CSQ title. Otherwise the
                        // first element of the sales average and lag pair is shown under the lag
                        // title.
                        if (Constants.csqMode == 1) {
                            holder.tvLag.setText(AppUtils.formatNumber(item.getLagValue()));
                            holder.tvLagTitle.setText(getString(R.string.LblText_CSQ));
                        } else {
                            String[] lagValues = getSalesAvgAndLag(item.getSalesHistoryKey());
                            holder.tvLag.setText(lagValues[0]);
                            holder.tvLagTitle.setText(getString(R.string.LblText_Lag));
                        }

                        if (RouteInfo.getQuotaMode() != 0) {
                            // The quota is the price amount minus the cost amount. For example,
                            // 120 - 45 gives 75, which is then shown with the item's unit of
                            // measure.
                            double availableQuota = item.getPriceAmount() - item.getCostAmount();

                            holder.tvAvailableQuota.setVisibility(View.VISIBLE);
                            holder.tvAvailableQuotaTitle.setVisibility(View.VISIBLE);
                            holder.llCapQuota.setVisibility(View.VISIBLE);
                            holder.llAvailableQuotaBoarder.setVisibility(View.VISIBLE);
                            holder.tvAvailableQuota.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), availableQuota, true));


                            // With no note, every '0' character in the formatted quota becomes
                            // '-', so "0.00" shows as "-.--".
                            if (item.getNote() == null || item.getNote().length() == 0) {
                                String text = holder.tvAvailableQuota.getText().toString();
                                text = text.replace("0", "-");
                                holder.tvAvailableQuota.setText(text);
                            }

                        } else {
                            holder.tvAvailableQuota.setVisibility(View.GONE);
                            holder.tvAvailableQuotaTitle.setVisibility(View.GONE);
                            holder.llCapQuota.setVisibility(View.GONE);
                            holder.llAvailableQuotaBoarder.setVisibility(View.GONE);
                        }

                        holder.llCustStock.setVisibility(View.GONE);
                        holder.llCustStockSeparator.setVisibility(View.GONE);
                        holder.llLag.setVisibility(View.VISIBLE);
                        holder.llLagSeparator.setVisibility(View.VISIBLE);
                    }

                    if (AppSettings.getTaxMode() == 1) {
                        holder.llTaxLPATBoarder.setVisibility(View.VISIBLE);
                        holder.tvInclvTaxLPAT.setVisibility(View.VISIBLE);
                        holder.tvInclvTaxLPATTitle.setVisibility(View.VISIBLE);
                        holder.llInclvTaxLPAT.setVisibility(View.VISIBLE);

                        boolean showNetPrice = AppSettings.getLabelMode() == 1;

                        if (showNetPrice) {
                            // A stored value of 0 is taken to mean "not yet computed". Tax is then
                            // worked out on the item and the result is read back, so an item whose
                            // real value is 0 is recomputed on every bind.
                            if (item.getNetQty() != 0.0) {
                                holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundValue(item.getNetQty(), CurrencySettings.getCurrencyDigits())));
                            }
                            else {
                                if (AppSettings.getTaxCalcMode() == 1) {
                                    TaxSettings taxSettings = new TaxSettings(OrderTakingV2.this);
                                    taxSettings.applyTax(item, OrderTakingV2.this);
                                } else {
                                    TransactionBase.computeTax(item, OrderTakingV2.this);
                                }
                                holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundValue(item.getNetQty(), CurrencySettings.getCurrencyDigits())));
                            }
                        } else {
                            // Same rule as the net branch above, applied to the amount value.
                            if (item.getAmountValue() != 0.0) {
                                holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundValue(item.getAmountValue(), CurrencySettings.getCurrencyDigits())));
                            } else {
                                if (AppSettings.getTaxCalcMode() == 1) {
                                    TaxSettings taxSettings = new TaxSettings(OrderTakingV2.this);
                                    taxSettings.applyTax(item, OrderTakingV2.this);
                                } else {
                                    TransactionBase.computeTax(item, OrderTakingV2.this);
                                }
                                holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundValue(item.getAmountValue(), CurrencySettings.getCurrencyDigits())));
                            }
                        }
                    } else {
                        holder.llInclvTaxLPAT.setVisibility(View.GONE);
                        holder.llTaxLPATBoarder.setVisibility(View.GONE);
                        holder.tvInclvTaxLPAT.setVisibility(View.GONE);
                        holder.tvInclvTaxLPATTitle.setVisibility(View.GONE);
                    }

                    String warehouseStock = CategoryQueries.getWarehouseStock(OrderTakingV2.this, AppUtils.normalizeCode(item.getSalesHistoryKey()));
                    // Double.valueOf throws on a null or non-numeric stock string. The catch at
                    // the end of this method logs it, and the row is returned with every field
                    // bound after this line still showing what the recycled view last held.
                    holder.tvWHStock.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), Double.valueOf(warehouseStock), true));

                    holder.llAvgSales.setVisibility(View.GONE);
                    if (AppSettings.getAvgMode() == 1) {
                        holder.llAvgSaleBoarder.setVisibility(View.VISIBLE);
                        holder.llAvgSales.setVisibility(View.VISIBLE);
                        holder.tvAvgSales.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getAvgSales(), true));
                    } else {
                        holder.llAvgSaleBoarder.setVisibility(View.GONE);
                    }

                    if (AppSettings.getRemainderMode() == 1 && (isExpanded || (AppSettings.getDecimalMode() != 0 && !isExpanded))) {
                        holder.tvRSPTitle.setVisibility(View.VISIBLE);
                        holder.tvRSP.setVisibility(View.VISIBLE);
                        holder.llRSPBoarder.setVisibility(View.VISIBLE);
                        holder.llRSP.setVisibility(View.VISIBLE);

                        // The title reads MRP only when the currency code equals the MRP price
                        // constant, and RSP otherwise.
                        if (AppSettings.getCurrencyCode().equals(AppConstants.PRICE_MRP)) {
                            holder.tvRSPTitle.setText(getString(R.string.LblText_MRP));
                        } else {
                            holder.tvRSPTitle.setText(getString(R.string.LblText_RSP));
                        }
                    } else {
                        holder.tvRSPTitle.setVisibility(View.GONE);
                        holder.tvRSP.setVisibility(View.GONE);
                        holder.llRSPBoarder.setVisibility(View.GONE);
                        holder.llRSP.setVisibility(View.GONE);
                    }

                    if (AppSettings.getLabelMode() != 1) {
                        holder.tvRSP.setText(AppUtils.formatNumber(item.getRspValue()));
                    } else {
                        holder.tvRSP.setText(item.getRspText());
                    }

                    // Unlocked items get their price re-read from the cost lookup on every bind.
                    // Scrolling a row into view writes to the item and calls
                    // updateOrderQuantities, so binding has side effects on the order.
                    if (!item.isLocked()) {
                        double CostAmt = CategoryQueries.getCostByCode(OrderTakingV2.this, item.getSalesHistoryKey(), item.getPriceQty());
                        item.setPriceValue(CostAmt);
                        double OrderQty = item.getPriceQty();
                        item.setPriceText(AppUtils.formatNumber(AppUtils.roundValue(OrderQty, CurrencySettings.getCurrencyDigits())));
                        item.setRecalculated(true);
                        OrderTakingV2.updateOrderQuantities(OrderTakingV2.this, item.getLineValue(), item);
                    }

                    if (AppSettings.getRemainderMode() == 1) {
                        holder.tvRSPTitle.setVisibility(View.VISIBLE);
                        holder.tvRSP.setVisibility(View.VISIBLE);
                        holder.llRSPBoarder.setVisibility(View.VISIBLE);
                        holder.llRSP.setVisibility(View.VISIBLE);

                        if (AppSettings.getCurrencyCode().equals(AppConstants.PRICE_MRP)) {
                            holder.tvRSPTitle.setText(getString(R.string.LblText_MRP));
                        } else {
                            holder.tvRSPTitle.setText(getString(R.string.LblText_RSP));
                        }

                    } else {
                        holder.tvRSPTitle.setVisibility(View.GONE);
                        holder.tvRSP.setVisibility(View.GONE);
                        holder.llRSPBoarder.setVisibility(View.GONE);
                        holder.llRSP.setVisibility(View.GONE);
                    }

                    if (AppSettings.getLabelMode() != 1) {
                        holder.tvRSP.setText(AppUtils.formatNumber(item.getRspValue()));
                    } else {
                        holder.tvRSP.setText(item.getRspText());
                    }

                    if (!item.isLocked()) {
                        double CostAmt = CategoryQueries.getCostByCode(OrderTakingV2.this, item.getSalesHistoryKey(), item.getPriceQty());
                        item.setPriceValue(CostAmt);
                        double OrderQty = item.getPriceQty();
                        item.setPriceText(AppUtils.formatNumber(AppUtils.roundValue(OrderQty, CurrencySettings.getCurrencyDigits())));
                        item.setRecalculated(true);

                        OrderTakingV2.updateOrderQuantities(OrderTakingV2.this, item.getLineValue(), item);
                    }

                    if (!isExpanded && (AppSettings.getDecimalMode() == 0 || isExpanded)) {
                        holder.tvUnitPrice.setVisibility(View.GONE);
                        holder.imgUnitPrice.setVisibility(View.GONE);
                    } else {
                        holder.tvUnitPrice.setVisibility(View.VISIBLE);
                        holder.imgUnitPrice.setVisibility(View.VISIBLE);
                    }

                    holder.tvUnitPrice.setText(item.getUnitPriceText());
                    holder.tvLOQty.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getLimitValue(), true));

                    if (item.getTrendState() == 1) {
                        holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_up));
                    } else if (item.getTrendState() == 2) {
                        holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_down));
                    } else if (item.getTrendState() == 3) {
                        holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_neutral));
                    } else if (item.getTrendState() == 4) {
                        holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_unstable));
                    } else {
                        holder.imgTrend.setImageDrawable(null);
                    }

                    if (item.getLineValue() > 0) {
                        holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle_1);
                    } else {
                        holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle);
                    }

                    // Status 1 shows a star, 0 shows a disabled star, and any other value shows no
                    // icon.
                    int haveStock = getStockStatus(item, AppFlags.enabled, true);

                    if (haveStock == 1) {
                        holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star));
                    } else if (haveStock == 0) {
                        holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star_disabled));
                    } else {
                        holder.imgSOAchieved.setImageDrawable(null);
                    }

                    // The titles change only when at least four labels exist, and the order is
                    // shelf, display, store, end cap. With fewer labels the titles keep their
                    // layout or recycled text.
                    if (locationLabels != null && locationLabels.size() >= 4) {
                        holder.tvShelfLocationTitle.setText(locationLabels.get(0));
                        holder.tvDisplayLocationTitle.setText(locationLabels.get(1));
                        holder.tvStoreLocationTitle.setText(locationLabels.get(2));
                        holder.tvEndCapLocationTitle.setText(locationLabels.get(3));
                    }

                    // The customer stock is the sum of the four location stocks. For example, 2 +
                    // 0 + 5 + 1 gives 8. The sum is stored on the item and also decides the flag-3
                    // icon below.
                    double sum = item.getStockOne() + item.getStockTwo() + item.getStockThree() + item.getStockFour();
                    item.setTotal(sum);
                    holder.tvShelfLocation.setText(item.getShelfLocation());
                    holder.tvDisplayLocation.setText(item.getDisplayLocation());
                    holder.tvStoreLocation.setText(item.getStoreLocation());
                    holder.tvEndCapLocation.setText(item.getEndCapLocation());
                    int stockFlag = item.getStockFlag();
                    holder.tvCustStock.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), sum, true));

                    if (holder.imgStockStatus != null) {
                        // -1 hides the icon. 0 marks out of stock, and 1 and 2 both mark
                        // available. Any other flag leaves the icon as the recycled view had it.
                        if (stockFlag == -1) {
                            holder.imgStockStatus.setVisibility(View.GONE);
                        } else if (stockFlag == 0) {
                            holder.imgStockStatus.setVisibility(View.VISIBLE);
                            holder.imgStockStatus.setBackgroundResource(R.drawable.lv_oos);
                        } else if (stockFlag == 1) {
                            holder.imgStockStatus.setVisibility(View.VISIBLE);
                            holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
                        } else if (stockFlag == 2) {
                            holder.imgStockStatus.setVisibility(View.VISIBLE);
                            holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
                        } else if (stockFlag == 3) {
                            holder.imgStockStatus.setVisibility(View.VISIBLE);
                            // For flag 3, a zero location sum picks the out-of-stock download
                            // icon, and any other sum picks the plain downloaded icon.
                            if (sum == 0) {
                                holder.imgStockStatus.setBackgroundResource(R.drawable.oos_download);
                            } else {
                                holder.imgStockStatus.setBackgroundResource(R.drawable.downloaded);
                            }
                        }
                    }

                    // A null promo flag throws here. The icon image is chosen only for a promo
                    // item without the special flag, and its visibility is decided further down.
                    if (item.getPromoFlag().equals("1")) {
                        if (item.getSpecialFlag() == 0) {
                            if (item.getPromotionCount() > 0) {
                                holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon_1);
                            } else {
                                holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon);
                            }
                        }
                    }

                    // Without tax mode the column shows the order amount. With tax mode it shows
                    // the order quantity. Both are rounded to the currency's digits.
                    if (AppSettings.getTaxMode() != 1) {
                        String orderValue = AppUtils.formatNumber(AppUtils.roundValue(item.getOrderAmount(), CurrencySettings.getCurrencyDigits()));

                        // Only the exact text "0.0" is shortened to "0". Other zero forms such as
                        // "0.00" are shown as formatted.
                        if (orderValue.equals("0.0")) {
                            orderValue = "0";
                        }

                        holder.tvOrderValue.setText(orderValue);
                    } else {
                        String orderQuantity = AppUtils.formatNumber(AppUtils.roundValue(item.getOrderQuantity(), CurrencySettings.getCurrencyDigits()));

                        if (orderQuantity.equals("0.0")) {
                            orderQuantity = "0";
                        }

                        holder.tvOrderValue.setText(orderQuantity);
                    }

                    // An SO number of "0" makes the trend text the unit-of-measure text of the
                    // item's amount.
                    if (item.getSoNumber().equals("0")) {
                        item.setTrendText(UomHelper.getUomText(OrderTakingV2.this, item.getItemCode(), item.getUomAmount()));
                    }

                    holder.tvOrderSO.setText(item.getSoNumber());
                    holder.tvTHB.setText(AppSettings.getTHBLabel());

                    // The pre-order column is shown only in barcode mode and only when stock
                    // override is off.
                    if (OrderTakingV2.getBarcodeMode() != 0) {
                        if (!OrderTakingV2.isStockOverride()) {
                            holder.llPreOrder.setVisibility(View.VISIBLE);
                            holder.tvPreOrderTitle.setVisibility(View.VISIBLE);
                            holder.tvPreOrderValue.setVisibility(View.VISIBLE);
                            holder.llPreOrderBoarder.setVisibility(View.VISIBLE);
                            holder.tvPreOrderValue.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getPresoldAmount(), true));
                        }
                    }

                    if (AppSettings.getRemTargetMode() == 1) {
                        holder.llRemTarget.setVisibility(View.VISIBLE);
                        holder.tvRemTarget.setVisibility(View.VISIBLE);
                        holder.tvRemTargetTitle.setVisibility(View.VISIBLE);
                        holder.llRemTargetBoarder.setVisibility(View.VISIBLE);
                        holder.tvRemTarget.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getUomAmount(), true));
                    }

                    if (AppSettings.getUnserviceMode() == 1) {
                        holder.llUnserviceQty.setVisibility(View.VISIBLE);
                        holder.tvUnservicedQty.setVisibility(View.VISIBLE);
                        holder.tvUnservicedQtyTitle.setVisibility(View.VISIBLE);
                        holder.llUnserviceQtyBoarder.setVisibility(View.VISIBLE);
                        holder.tvUnservicedQty.setText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getUnservicedQty(), true));
                    }

                    boolean isBooked;

                    // Captured by the touch listeners below as it stood at bind time: true only
                    // for a row that has children and is collapsed. The listeners are recreated on
                    // every bind, so the value is refreshed whenever the row is rebound.
                    isBooked = (getChildrenCount(groupPosition) > 0) && !isExpanded;

                    LinearLayout linMore = (LinearLayout) convertView.findViewById(R.id.linMore);
                    LinearLayout linSecondRow1 = (LinearLayout) convertView.findViewById(R.id.linRow2);
                    LinearLayout linRightSlideRow1 = (LinearLayout) convertView.findViewById(R.id.linRightSlideRow);
                    // The tags let code outside this adapter read whether the row is booked.
                    linSecondRow1.setTag(isBooked);

                    // Touch handlers are attached only in swipe mode 1. In other modes the second
                    // row and slide row keep whatever listener they already had.
                    if (RouteInfo.getSwipeMode() == 1) {
                        final View rowView = convertView;
                        // Returning false leaves the touch unconsumed, so the list still receives
                        // it for scrolling and expansion. The body runs for every motion action
                        // (down, move, up), so the state below is set again on each one.
                        linSecondRow1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            @SuppressLint("ClickableViewAccessibility")
                            public boolean onTouch(View v, MotionEvent event) {
                                Log.e("XnappUI", "linSecondRow1.setOnTouchListener " + event.getAction());
                                if (isExpanded) {
                                    stockBlocked = false;
                                    rightSlideActive = false;
                                    // The second-row path resets the order key to "0" and clears
                                    // rightSlideActive. The right-slide path instead calls
                                    // clearSelection and sets rightSlideActive to true, and that
                                    // flag tells the two entry modes apart.
                                    OrderTakingV2.setOrderKey(OrderTakingV2.this, "0");
                                    // Stock entry is refused when the item's max quantity is 0 or
                                    // less, unless stock override is on. In that case stockBlocked
                                    // stays true for this touch and nothing else is changed.
                                    if (item.getMaxQty() <= 0 && !OrderTakingV2.isStockOverride()) {
                                        stockBlocked = true;
                                        Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Stock_Entry_Disabled), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Only the first active row is remembered. Later touches
                                        // leave savedRow alone until something else clears it.
                                        if (savedRow == null) {
                                            savedRow = activeRow;
                                        }
                                        row2Layout = (LinearLayout) rowView.findViewById(R.id.linRow2);
                                        rightSlideLayout = (LinearLayout) rowView.findViewById(R.id.linRightSlideRow);
                                        moreLayout = (LinearLayout) rowView.findViewById(R.id.linMore);
                                        stockStatusImage = (ImageView) rowView.findViewById(R.id.imgStockStatus);

                                        // These are fields of the screen, not of the row, so they
                                        // are shared by the listeners of all rows. The last row
                                        // touched decides which row the keypad works on.
                                        slideOpen = true;
                                        hasChildren = isBooked;
                                        // The labels are reloaded on every touch. The keypad
                                        // button uses the first label only when at least four are
                                        // loaded, and otherwise falls back to the default shelf
                                        // text.
                                        locationLabels = loadLocationLabels();
                                        Button keyPadButton = findViewById(R.id.btnKeyPadLocation);
                                        keyPadButton.setText(locationLabels != null && locationLabels.size() >= 4 ? locationLabels.get(0) : getString(R.string.LblText_shelf));
                                        keyPadButton.setBackgroundResource(R.drawable.keypad_keys_green);
                                        if (locationLabels != null && locationLabels.size() >= 4) {
                                            holder.tvShelfLocationTitle.setText(locationLabels.get(0));
                                            holder.tvDisplayLocationTitle.setText(locationLabels.get(1));
                                            holder.tvStoreLocationTitle.setText(locationLabels.get(2));
                                            holder.tvEndCapLocationTitle.setText(locationLabels.get(3));
                                        }

                                        activeRow = row2Layout;

                                        // Negative quantities are reset to 0 together with their
                                        // amounts, so a quantity and its amount never disagree in
                                        // sign.
                                        if (item.getReturnQty() < 0) {
                                            item.setReturnQty(0);
                                            item.setReturnAmount(0);
                                        }
                                        if (item.getDamagedQty() < 0) {
                                            item.setDamagedQty(0);
                                            item.setDamagedAmount(0);
                                        }
                                        if (item.getLostQty() < 0) {
                                            item.setLostQty(0);
                                            item.setLostAmount(0);
                                        }
                                        if (item.getSpoiledQty() < 0) {
                                            item.setSpoiledQty(0);
                                            item.setSpoiledAmount(0);
                                        }

                                        item.setDisplayText1(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockOne(), true));
                                        item.setDisplayText2(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockTwo(), true));
                                        item.setDisplayText3(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockThree(), true));
                                        item.setDisplayText4(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockFour(), true));

                                        holder.tvShelfLocation.setText(item.getShelfLocation());
                                        holder.tvDisplayLocation.setText(item.getDisplayLocation());
                                        holder.tvStoreLocation.setText(item.getStoreLocation());
                                        holder.tvEndCapLocation.setText(item.getEndCapLocation());
                                    }
                                }
                                return false;
                            }

                        });
                        linRightSlideRow1.setTag(isBooked);
                        linRightSlideRow1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            @SuppressLint("ClickableViewAccessibility")
                            public boolean onTouch(View v, MotionEvent event) {
                                // Touches on a collapsed row do nothing, so entry always starts
                                // from an expanded row.
                                if (isExpanded) {
                                    stockBlocked = false;
                                    // The selection is cleared before the max-quantity check, so
                                    // it is cleared even when entry is then refused.
                                    clearSelection();

                                    if (item.getMaxQty() <= 0 && !OrderTakingV2.isStockOverride()) {
                                        Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Stock_Entry_Disabled), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Log.e("XnappUI", "linRightSlideRow1.setOnTouchListener " + event.getAction());
                                        if (savedRow == null) {
                                            savedRow = activeRow;
                                        }
                                        rightSlideActive = true;
                                        row2Layout = (LinearLayout) rowView.findViewById(R.id.linRow2);
                                        rightSlideLayout = (LinearLayout) rowView.findViewById(R.id.linRightSlideRow);
                                        moreLayout = (LinearLayout) rowView.findViewById(R.id.linMore);
                                        stockStatusImage = (ImageView) rowView.findViewById(R.id.imgStockStatus);
                                        hasChildren = isBooked;
                                        slideOpen = true;
                                        activeRow = row2Layout;
                                        locationLabels = loadLocationLabels();

                                        Button keyPadButton = findViewById(R.id.btnKeyPadLocation);
                                        keyPadButton.setText(locationLabels != null && locationLabels.size() >= 4 ? locationLabels.get(0) : getString(R.string.LblText_shelf));
                                        keyPadButton.setBackgroundResource(R.drawable.keypad_keys_green);

                                        if (item.getReturnQty() < 0) {
                                            item.setReturnQty(0);
                                            item.setReturnAmount(0);
                                        }
                                        if (item.getDamagedQty() < 0) {
                                            item.setDamagedQty(0);
                                            item.setDamagedAmount(0);
                                        }
                                        if (item.getLostQty() < 0) {
                                            item.setLostQty(0);
                                            item.setLostAmount(0);
                                        }
                                        if (item.getSpoiledQty() < 0) {
                                            item.setSpoiledQty(0);
                                            item.setSpoiledAmount(0);
                                        }

                                        item.setDisplayText1(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockOne(), true));
                                        item.setDisplayText2(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockTwo(), true));
                                        item.setDisplayText3(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockThree(), true));
                                        item.setDisplayText4(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getStockFour(), true));

                                        // Overwrites the total stored during binding (the sum of
                                        // the four location stocks) with the sum of return,
                                        // damaged, lost and spoiled quantities. For example, 2 + 0
                                        // + 1 + 0 gives 3, which sets trend flag 1. A total of 0
                                        // sets -1.
                                        double total = item.getReturnQty() + 0.0 + item.getDamagedQty() + item.getLostQty() + item.getSpoiledQty();
                                        item.setTotal(total);

                                        if (total > 0) {
                                            item.setTrendFlag(1);
                                        } else {
                                            item.setTrendFlag(-1);
                                        }
                                        // The line total text is formatted with the item's unit of
                                        // measure, the same way as the four location texts above.
                                        item.setLineTotalText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getLineTotal(), true));
                                    }
                                }
                                return false;
                            }

                        });
                    }

                    // An expanded row with children gets the selected background and remembers its
                    // stock icon for the keypad. A collapsed row shows the "more" marker only when
                    // it has children, and brings it to the front so the second row cannot cover
                    // it.
                    if (getChildrenCount(groupPosition) > 0 && isExpanded) {
                        holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                        linSecondRow1.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
                        linMore.setVisibility(View.INVISIBLE);
                        stockStatusImage = holder.imgStockStatus;
                    } else {
                        holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_v2);
                        linSecondRow1.setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
                        if (getChildrenCount(groupPosition) > 0) {
                            linMore.setVisibility(View.VISIBLE);
                            linMore.bringToFront();
                        } else {
                            linMore.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (item.getPromoFlag().equals("1") && item.getSpecialFlag() == 0) {
                        holder.imgPromo.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgPromo.setVisibility(View.GONE);
                    }

                    // When the route code is a comma-separated list, it gives the description
                    // colour. Otherwise the colour comes from the customer id while the item total
                    // is 0, and from the remark after that. A parsed colour of 0 means none was
                    // found, so the text falls back to black.
                    int hasColor = 0;
                    if (item.getRouteCode() != null && item.getRouteCode().length() > 0 && item.getRouteCode().contains(",")) {
                        hasColor = AppUtils.parseColor(item.getRouteCode().split(","));
                    } else {
                        if (OrderTakingV2.getItemTotal(OrderTakingV2.this) == 0) {
                            hasColor = AppUtils.parseColor(new String[]{OrderTakingV2.getCustomerId(OrderTakingV2.this)});
                        } else {
                            hasColor = AppUtils.parseColor(new String[]{OrderTakingV2.getRemark(OrderTakingV2.this)});
                        }
                    }

                    if (hasColor != 0) {
                        holder.tvItemDesc.setTextColor(hasColor);
                    } else {
                        holder.tvItemDesc.setTextColor(Color.BLACK);
                    }

                    // The first row has no predecessor, so previous stays 0 and the row is
                    // compared with itself.
                    int previous = 0;
                    if (groupPosition > 0) {
                        previous = groupPosition - 1;
                    }

                    if (item.getPriorityFlag() == 1) {
                        holder.tvItemDesc.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    // The cast holds only while linMainLayout sits inside a LinearLayout in the
                    // row layout. Moving it to another parent type makes this throw, and the rest
                    // of the bind is skipped.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.linMainLayout.getLayoutParams();
                    // getDimension returns pixels as a float, and the cast truncates any fraction.
                    int getMarginValueInPixel = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                    int getMarginHeightValueInPixel = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_height_v2);

                    // The margins change only when both rows have a promo group. A shared group
                    // gets a negative top margin of one divider height, which pulls the row up
                    // against the one above so the group reads as one block. If either group is
                    // null, the params keep whatever margins the recycled view had.
                    if (items.get(previous).getPromoGroup() != null && item.getPromoGroup() != null) {
                        if (item.getPromoGroup().equals(items.get(previous).getPromoGroup())) {
                            param.setMargins(getMarginValueInPixel, -getMarginHeightValueInPixel, getMarginValueInPixel, 0);
                        } else {
                            param.setMargins(getMarginValueInPixel, getMarginValueInPixel, getMarginValueInPixel, 0);
                        }
                    }

                    holder.linMainLayout.setLayoutParams(param);

                    // An expanded row with no children still gets the selected look. The swipe
                    // state keeps the row slid open only when keepSlide is set.
                    if (isExpanded) {
                        if (getChildrenCount(groupPosition) == 0) {
                            holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                            linSecondRow1.setBackgroundColor((getResources().getColor(R.color.beige_v2)));
                        }
                        boolean isKeepSlided = keepSlide;
                        LinearLayout linEndRow = OrderTakingV2.getListLayout4(OrderTakingV2.this);
                        PermissionUtils.setSwipeState(linSecondRow1, linRightSlideRow1, isKeepSlided, null, true, linEndRow, swipeViews, swipeSeparators, OrderTakingV2.isStockOverride(), false, item.isFullFill());
                    } else {
                        // A collapsed row is always reset to the unslid state with no end row or
                        // swipe views.
                        PermissionUtils.setSwipeState(linSecondRow1, linRightSlideRow1, false, null, false, null, null, null, OrderTakingV2.isStockOverride(), false, item.isFullFill());
                    }

                    // The full-fill highlight replaces the background chosen above. It applies
                    // only when connected, when the line value exceeds the stock limit, and when
                    // the item asks for the highlight.
                    if (OrderTakingV2.isConnected(OrderTakingV2.this) && item.getLineValue() > item.getStockLimit()) {
                        if (item.isFullFillHighlighted()) {
                            holder.linMainLayout.setBackgroundResource(R.drawable.lstrow_full_fill_qty_large);
                        }
                    }

                    // The B2B icon needs B2B mode 1 and at least one tag. getTags must not return
                    // null here.
                    if (RouteInfo.getB2BMode() == 1 && !item.getTags().isEmpty()) {
                        holder.imgB2BProduct.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgB2BProduct.setVisibility(View.GONE);
                    }

                    // The MOQ text is stored on the item before display, so later readers see the
                    // formatted value.
                    if (AppSettings.getMoqMode() == 1) {
                        item.setMoqText(UomHelper.formatWithUom(OrderTakingV2.this, item.getItemCode(), item.getMoqValue(), true));
                        holder.tvMoq.setText(item.getMoqText());
                        holder.llMoqSeparator.setVisibility(View.VISIBLE);
                        holder.llMoq.setVisibility(View.VISIBLE);
                    } else {
                        holder.llMoqSeparator.setVisibility(View.GONE);
                        holder.llMoq.setVisibility(View.GONE);
                    }

                    // Uses the same status call as the star with the third argument false. A
                    // status other than 0 or 1 hides the icon even in image mode.
                    if (AppSettings.getImageMode() == 1) {
                        holder.imgMoq.setVisibility(View.VISIBLE);
                        int haveStock1 = getStockStatus(item, AppFlags.enabled, false);

                        if (haveStock1 == 1) {
                            holder.imgMoq.setImageDrawable(getResources().getDrawable(R.drawable.icon_perfect_green));
                        } else if (haveStock1 == 0) {
                            holder.imgMoq.setImageDrawable(getResources().getDrawable(R.drawable.icon_perfect_default));
                        } else {
                            holder.imgMoq.setVisibility(View.GONE);
                        }
                    } else {
                        holder.imgMoq.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log("getGroupView", e, GroupViewAdapter.class.getSimpleName());
            }

            return convertView;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child row can be selected.
            return true;
        }

    }

}
