package com.evdenor.xnapppresales.forms;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.adapters.ExpandableAdapterBase;
import data.AppSettings;
import app.data.CurrencySettings;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import order.OrderData;

import java.util.ArrayList;

/**
 * Order entry screen listing order lines as expandable groups.
 */
public class OrderTaking extends TransactionBase {
    /**
     * Static, so it is shared by every instance and survives screen recreation. The base-pack
     * totals read it directly.
     */
    public static ArrayList<OrderData.OrderItem> items = new ArrayList<>();
    public OrderAdapter groupAdapter;
    public String searchText2 = "";
    public String photoFileName = "";
    public double pendingQuantity = 0.0;
    public Button unitButton = null;
    public String barcodeScannerLabel = "Barcode Scanner";

    /**
     * Caches the row's child views in the row tag so recycled rows skip findViewById.
     */
    public class ItemViewHolder {
        public TextView titleView;
        public TextView codeView;
        public TextView itemCode;
        public TextView fourthText;
        public TextView totalView;
        public LinearLayout detailLayout;
        public LinearLayout actionLayout;
        public ImageView expandIcon;
        public TextView availableQty;
        public ImageView fullFillIcon;
        public LinearLayout layoutAchieved;
        public LinearLayout basePackSeparator;
    }

    public class OrderAdapter extends ExpandableAdapterBase {

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            try {
                final OrderData.OrderItem item;
                if (convertView == null) {
                    holder = new ItemViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.order_taking_list_main, null);
                    holder.titleView = ((TextView) convertView.findViewById(R.id.tvItemDesc));
                    holder.codeView = ((TextView) convertView.findViewById(R.id.tvOrderQty));
                    holder.itemCode = ((TextView) convertView.findViewById(R.id.tvItemCode));
                    holder.fourthText = ((TextView) convertView.findViewById(R.id.tvOrderValue));
                    holder.totalView = ((TextView) convertView.findViewById(R.id.tvOrderSO));
                    holder.detailLayout = ((LinearLayout) convertView.findViewById(R.id.lstRow1));
                    holder.layoutAchieved = ((LinearLayout) convertView.findViewById(R.id.lstRow2));
                    holder.actionLayout = ((LinearLayout) convertView.findViewById(R.id.linSeparator));
                    holder.basePackSeparator = ((LinearLayout) convertView.findViewById(R.id.linBasePackSeparator));
                    holder.expandIcon = ((ImageView) convertView.findViewById(R.id.imgPromo));
                    holder.availableQty = ((TextView) convertView.findViewById(R.id.tvFullFillValue));
                    holder.fullFillIcon = ((ImageView) convertView.findViewById(R.id.imageViewFullFill));
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                // A view whose tag is null is returned unbound rather than failing on the holder
                // fields.
                if (holder == null) {
                    return convertView;
                }

                // groupPosition must be a valid index into the order lines, otherwise the catch
                // below swallows the error.
                item = (OrderData.OrderItem) OrderTaking.getOrderLines(OrderTaking.this).get(groupPosition);
                if (AppSettings.getItemCodeMode() == 1) {
                    holder.itemCode.setText(item.getAltItemCode());
                } else {
                    holder.itemCode.setText(item.getItemCode());
                }
                holder.codeView.setId(groupPosition);
                holder.titleView.setText(item.getDescription());
                holder.codeView.setText(!isKioskMode() ? item.getOrderQtyText() : item.getKioskOrderQtyText());
                // Ids encode the row position: codeView gets groupPosition, and this view gets the
                // offset plus groupPosition. The two stay distinct only while the offset exceeds
                // the group count.
                holder.fourthText.setId(OrderTaking.getQuantityBuffer(OrderTaking.this) + groupPosition);
                if (OrderTaking.isScanningFlag(OrderTaking.this)) {
                    holder.availableQty.setText(item.getFullFillText());
                } else {
                    holder.availableQty.setVisibility(View.GONE);
                    holder.fullFillIcon.setVisibility(View.GONE);
                    // With the fulfil column gone, the weight sum is reduced so the remaining
                    // columns fill the row.
                    holder.detailLayout.setWeightSum(6.0f);
                }
                String str = "";
                if (AppSettings.getValueMode() == 1) {
                    str = AppUtils.formatNumber(AppUtils.round(item.getAltOrderValue(), CurrencySettings.getDecimalPlaces()));
                    // Only the exact string "0.0" is turned into "0". Other zero renderings pass
                    // through unchanged.
                    if (str.equals("0.0")) {
                        str = "0";
                    }
                    holder.fourthText.setText(str);
                } else {
                    str = AppUtils.formatNumber(AppUtils.round(item.getOrderValue(), CurrencySettings.getDecimalPlaces()));
                    if (str.equals("0.0")) {
                        str = "0";
                    }
                    holder.fourthText.setText(str);
                }

                // Writes the computed value back to the item, so later binds of the same row skip
                // the computation. A result of "0" is recomputed on every bind.
                if (item.getSuggestedQty().equals("0")) {
                    item.setSuggestedQty(UomHelper.computeSuggestedQty(OrderTaking.this, item.getItemCode(), item.getTargetQty()));
                }
                holder.totalView.setText(item.getSuggestedQty());

                if (isExpanded) {
                    holder.codeView.setTypeface(null, Typeface.BOLD);
                    if (holder.detailLayout != null && holder.layoutAchieved != null) {
                        // The large expanded drawable is skipped when deviceType is 34. The
                        // collapsed branches below do not check deviceType.
                        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.deviceType != 34) {
                            holder.detailLayout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                            holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                        } else {
                            holder.detailLayout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                            holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                        }
                        // The action strip is hidden while expanded. When collapsed it shows only
                        // for rows with a positive order quantity.
                        holder.actionLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.codeView.setTypeface(null, Typeface.NORMAL);
                    if (holder.detailLayout != null && holder.layoutAchieved != null) {
                        if (item.getOrderQty() > 0d) {
                            holder.actionLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionLayout.setVisibility(View.GONE);
                        }
                        // The fulfil highlight takes priority over highlightMode. It only applies
                        // while scanning, when more has been ordered than can be fulfilled, and
                        // the item is a fulfil item.
                        if (OrderTaking.isScanningFlag(OrderTaking.this) && item.getOrderQty() > item.getFullFillQty() && item.isFullFillItem()) {
                            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                holder.detailLayout.setBackgroundResource(R.drawable.lstrow_full_fill_qty_large);
                                holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_full_fill_qty_large);
                            } else {
                                holder.detailLayout.setBackgroundResource(R.drawable.lstrow_full_fill_qty);
                                holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_full_fill_qty);
                            }
                        } else if (AppConfig.highlightMode == 0) {

                            // In highlight mode 0 any positive quantity counts as done, with no
                            // target check.
                            if (item.getOrderQty() > 0d) {//normal, sku is done

                                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                } else {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                }
                            } else {
                                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1_large);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1_large);
                                } else {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1);
                                }
                            }

                        } else {
                            if (item.isTopSku()) {//sku is top sku: done once it or its base pack reaches the target quantity
                                double sumOfOrderQty = 0;
                                // Sums over the static items list, not over getOrderLines, and the
                                // row itself is included. For example, with a target of 10, this
                                // row at 4 and another row of the same base pack at 6, the sum is
                                // 10 and the row shows as achieved.
                                for (OrderData.OrderItem orderItem : items) {
                                    if (orderItem.getBasePack() != null && item.getBasePack() != null) {
                                        if (orderItem.getBasePack().equals(item.getBasePack())) {
                                            sumOfOrderQty = sumOfOrderQty + orderItem.getOrderQty();
                                        }
                                    }
                                }
                                // A top SKU counts as done when either its own quantity or its
                                // base-pack total reaches the target.
                                if (item.getOrderQty() >= item.getTargetQty() || sumOfOrderQty >= item.getTargetQty()) {
                                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                        holder.detailLayout.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                        holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                    } else {
                                        holder.detailLayout.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                        holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                    }
                                } else {
                                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                        holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1_large);
                                        holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1_large);
                                    } else {
                                        holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1);
                                        holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1);
                                    }
                                }
                            } else {// All other sku
                                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1_large);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1_large);
                                } else {
                                    holder.detailLayout.setBackgroundResource(R.drawable.lstrow_row1);
                                    holder.layoutAchieved.setBackgroundResource(R.drawable.lstrow_row1);
                                }
                            }
                        }
                    }
                }
                if (item.getPromoFlag().equals("1")) {
                    holder.expandIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.expandIcon.setVisibility(View.GONE);
                }
                int color = 0;
                // Per-item colour codes are used only when they contain a comma. A single code
                // without a comma falls back to the remark text.
                if (item.getColorCodes() != null && item.getColorCodes().length() > 0 && item.getColorCodes().contains(",")) {
                    color = AppUtils.parseColor(item.getColorCodes().split(","));
                } else {
                    color = AppUtils.parseColor(new String[]{OrderTaking.getRemarkText(OrderTaking.this)});
                }

                // A parsed colour of 0 means no colour, and the text goes black. 0 is also fully
                // transparent, so a transparent colour cannot be shown.
                if (color != 0) {
                    holder.titleView.setTextColor(color);
                    {
                        holder.totalView.setTextColor(color);
                        holder.codeView.setTextColor(color);
                        holder.itemCode.setTextColor(color);
                        holder.availableQty.setTextColor(color);
                    }
                    holder.fourthText.setTextColor(color);
                } else {
                    holder.titleView.setTextColor(Color.BLACK);
                    holder.totalView.setTextColor(Color.BLACK);
                    holder.codeView.setTextColor(Color.BLACK);
                    holder.itemCode.setTextColor(Color.BLACK);
                    holder.availableQty.setTextColor(Color.BLACK);
                    holder.fourthText.setTextColor(Color.BLACK);
                }

                // rows starting a new base pack get the base-pack separator colour
                int prevGroupId = 0;
                // At position 0 the row is compared with itself, so the first row always gets the
                // plain separator colour when it has a base pack. If either base pack is null, the
                // colour is left unchanged, so a recycled view keeps whatever colour its last row
                // set.
                if (groupPosition > 0)
                    prevGroupId = groupPosition - 1;

                if (((OrderData.OrderItem) OrderTaking.getOrderLines(OrderTaking.this).get(prevGroupId)).getBasePack() != null && item.getBasePack() != null) {
                    if (item.getBasePack().equals(((OrderData.OrderItem) OrderTaking.getOrderLines(OrderTaking.this).get(prevGroupId)).getBasePack()))
                        holder.basePackSeparator.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
                    else
                        holder.basePackSeparator.setBackgroundColor(getResources().getColor(R.color.color_lin_basepack_seperator));
                }
                if (item.getBoldFlag() == 1) {
                    holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    {
                        holder.totalView.setTypeface(Typeface.DEFAULT_BOLD);
                        holder.codeView.setTypeface(Typeface.DEFAULT_BOLD);
                        holder.itemCode.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    holder.fourthText.setTypeface(Typeface.DEFAULT_BOLD);
                }

            } catch (Exception e) {
                ErrorLogger.logError("getGroupView", e, OrderAdapter.class
                        .getSimpleName());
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
