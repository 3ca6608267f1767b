package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.adapters.ExpandableAdapterBase;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.HeldOrderHelper;
import app.data.OrderCalculator;
import app.data.QuotaQuery;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.AppSettings;
import app.data.SequenceCounter;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.BeatTargetDao;
import order.OrderData;

import java.util.ArrayList;

public class OrderTaking extends TransactionBase {
    /**
     * Static, so the lines are shared by every instance and outlive the screen.
     */
    public static ArrayList<OrderData.OrderItem> orderLines = new ArrayList<>();
    /**
     * -1 marks a new order; any other value indexes an existing order in orderAdapter.
     */
    public int orderIndex = -1;
    public OrderCalculator orderAdapter;
    public boolean fullFillEnabled = false;
    public int cancelState = 0;
    public OrderAdapter groupAdapter;
    public int expandedGroupIndex2 = 0;
    public String barcodeScannerLabel = "Barcode Scanner";
    public static boolean heldDataPending = false;

    public final void loadSummaryCategories(int normId, String assortmentCategory) {
        try {
            cachedItems.clear();
            ArrayList<OrderData.OrderItem> list;

            if (assortmentCategory.equalsIgnoreCase("ASSORTMENT"))
                list = getNormsDataList(this, normId, false, orderLines, true);
            else
                list = getNormsDataList(this, normId, true, orderLines, true);

            if (AppSettings.getNormsGroupMode() == 0) {
                for (OrderData.OrderItem item : list) {
                    // In mode 0, only items not yet ordered (quantity 0) are listed.
                    if (item.getQuantity() == 0.0)
                        cachedItems.add(item);
                }
            } else {
                // In group mode, a norm group counts as met when the summed quantity of its order
                // lines reaches its norm quantity. For example, norm 10 with lines of 4 and 6
                // gives 10, so the group is met and its items are left out. A single line of 4
                // keeps them.
                double sumQty;
                // Norm groups whose ordered quantity already reaches the norm
                String str2 = "";
                for (OrderData.OrderItem item : list) {

                    sumQty = 0.0D;
                    for (OrderData.OrderItem line : orderLines) {
                        if (item.getNormGroup() != null && line.getNormGroup() != null &&
                                item.getNormGroup().equals(line.getNormGroup())) {
                            sumQty += line.getQuantity();
                        }
                    }
                    if (item.getNormGroup() != null && !str2.contains(item.getNormGroup())) {
                        if (sumQty >= item.getNormQuantity()) {
                            str2 = str2 + "," + item.getNormGroup();
                        }
                    }
                }
                for (OrderData.OrderItem item : list) {
                    sumQty = 0.0D;
                    for (OrderData.OrderItem line : orderLines) {
                        if (item.getNormGroup() != null && line.getNormGroup() != null &&
                                item.getNormGroup().equals(line.getNormGroup())) {
                            sumQty += line.getQuantity();
                        }
                    }
                    // Items with a null norm group are never listed in group mode.
                    if (item.getNormGroup() != null && !str2.contains(item.getNormGroup())) {
                        if (sumQty == 0.0 || sumQty < item.getNormQuantity()) {
                            cachedItems.add(item);
                        }
                    }
                }
            }
            onAdvanceFilterSelected();
        } catch (Exception ex) {
            try {
                // If logging itself throws, the second exception is logged instead.
                ErrorLogger.log("setOrderSummaryCategoryData", ex, this.getClass().getSimpleName());
            } catch (Exception ex2) {
                ErrorLogger.log("setOrderSummaryCategoryData", ex2, this.getClass().getSimpleName());
            }
        }
    }

    public final boolean saveOrder() {
        XnappPreSalesMain xnappPreSalesMain = (XnappPreSalesMain) this.getApplicationContext();
        boolean isSizeZero = true;
        try {
            for (OrderData.OrderItem orderItem : orderLines) {
                if (orderItem.getQuantity() > 0)
                    isSizeZero = false;
            }

            // A save already in progress leaves the "SAVEORDER" marker in the shared list, so a
            // second call returns false here, as does an order whose lines all have quantity 0 or
            // less.
            if (isSizeZero || xnappPreSalesMain.stringItems.contains("SAVEORDER")) {
                return false;
            }

            xnappPreSalesMain.stringItems.add("SAVEORDER");
            xnappPreSalesMain.dbHelper.beginTransaction();

            // Any held order of the current type is dropped inside the same transaction as the
            // save.
            HeldOrderHelper.deleteHeldOrder(this, AppFlags.heldOrderType);

            // A non-negative orderIndex means an existing order is being edited.
            if (orderIndex != -1) {
                // In fulfilment with cancelState 4, the earlier request is cancelled and rewritten
                // under its own document number. A number of 0 or less skips this branch entirely.
                if (fullFillEnabled && cancelState == 4) {
                    int orderInvNo = orderAdapter.getDocumentNumber(orderIndex);
                    if (orderInvNo > 0) {
                        orderAdapter.cancelPreviousRequest(orderIndex, fullFillEnabled, CustomerInfo.getCustomerCode());
                        orderAdapter.saveCompletedOrderHeader(fullFillEnabled, orderInvNo, "");
                        orderAdapter.saveOrderDetails(orderAdapter.getLastTransactionKey(), orderLines);
                    }
                } else
                    orderAdapter.updatePreviousTransaction(orderIndex, orderLines);

                // The dialog is shown on the UI thread because saveOrder may run off it. The quota
                // result is posted to the handler from a worker thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        setProgressDialog(OrderTaking.this, ProgressDialog.show(OrderTaking.this, "", getString(R.string.LblText_Location_QuotaLoading)));
                    }
                });

                if (AppSettings.getRefreshQuotaOnSave() == 1) {
                    new Thread(new Runnable() {
                        public void run() {
                            Message message = CategoryQueries.refreshQuota(OrderTaking.this, CustomerInfo.getCustomerCode());
                            getMessageHandler(OrderTaking.this).sendMessage(message);
                        }
                    }).start();
                }

            } else //New Order
            {
                // With the seed in use, the header takes the next number. If the last number is
                // 41, the header gets 42 and the counter below then stores 42.
                if (AppConfig.useDocumentNumberSeed == 1 && AppSettings.getDocumentNumberSeed() > 0L)
                    orderAdapter.saveCompletedOrderHeader(false, SequenceCounter.getLastNumber() + 1, "");
                else
                    orderAdapter.saveOrderHeader();

                // Details are keyed by the last transaction key, so this must follow the header
                // save.
                orderAdapter.saveOrderDetails(orderAdapter.getLastTransactionKey(), orderLines);

                // The counter advances and is persisted under "OrderPrefix" only for new orders,
                // after the header and details are written.
                SequenceCounter.setLastNumber(SequenceCounter.getLastNumber() + 1);
                //save the current order number
                SequenceCounter.save(this, "OrderPrefix");
            }

            if (RouteInfo.getQuotaMode() != 0) {
                new QuotaQuery(this).refresh();
            }

            //To generate pre sales order report
            String data = orderAdapter.createOrderReport(this, orderIndex, orderLines);
            if (AppConfig.reportOutputEnabled == 1)
                AppUtils.outputReport(AppConfig.reportOutputTarget, 1, data, null);

            xnappPreSalesMain.dbHelper.setTransactionSuccessful();
            xnappPreSalesMain.dbHelper.endTransaction();
            // Runs only after the transaction has ended, so it is not part of the committed order
            // data.
            BeatTargetDao.update(this, RouteSession.getRouteCode(), RouteSession.getSessionKey());
        } catch (Exception ex) {
            // Ends the transaction without marking it successful, so the database work above is
            // not committed.
            xnappPreSalesMain.dbHelper.endTransaction();
            ErrorLogger.log("saveOrder", ex, this.getClass().getSimpleName());
            return false;
        }
        finally {
            // Runs on every exit, including the early return above, so the calculator state is
            // reset and the marker is removed even when saving fails.
            OrderCalculator.resetState();
            xnappPreSalesMain.stringItems.remove("SAVEORDER");
        }

        return true;
    }

    public class OrderAdapter extends ExpandableAdapterBase {
        public OrderAdapter(ArrayList<OrderData.OrderItem> _ProductGroup) {
            // Passes the group count and 1 to the base adapter.
            super(_ProductGroup.size(), 1);

            setOrderLines(OrderTaking.this, _ProductGroup);
            // The quantity buffer is sized to the lines just set, so setOrderLines must come
            // first.
            setQuantityBuffer(OrderTaking.this, getOrderLines(OrderTaking.this).size());
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        /**
         * Returns the sales lag in days and the average sales quantity of a product.
         **/
        public final String[] getSalesStats(String productCode) {
            String[] salesStats = new String[2];
            Cursor salesCursor;
            String qty = "0";
            int iCount = 0;
            try {
                salesCursor = CategoryQueries.getSalesHistory(OrderTaking.this, productCode);
                // With no cursor or no rows, both the lag and the average are "0".
                if (salesCursor == null) {
                    salesStats[0] = "0";
                    salesStats[1] = "0";
                    return salesStats;
                }
                if (salesCursor.moveToFirst()) {
                    // The lag is the absolute day count between today and the first row's
                    // SalesDate.
                    salesStats[0] = String.valueOf(Math.abs(AppUtils.daysFromToday(salesCursor.getString(salesCursor.getColumnIndex("SalesDate")))));
                    do {
                        qty += salesCursor.getString(salesCursor.getColumnIndex("SalesQty"));
                        iCount++;
                    } while (salesCursor.moveToNext());
                    if (iCount > 0) {
                        salesStats[1] = String.valueOf(AppUtils.parseDouble(qty) / iCount);
                    } else {
                        salesStats[1] = "0";
                    }
                } else {
                    salesStats[0] = "0";
                    salesStats[1] = "0";
                }
                salesCursor.close();
            } catch (Exception ex) {
                ErrorLogger.log("getSalesAvgQtyAndSalesLag", ex, OrderAdapter.class.getSimpleName());
            }
            // If an exception was thrown, any entry not yet set stays null.
            return salesStats;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            View view = null;
            try {
                LayoutInflater infalInflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new view is inflated on each call, and convertView is not reused.
                view = infalInflater.inflate(R.layout.order_taking_child, null);
                if (view == null)
                    return view;
                getOrderListViewB(OrderTaking.this).smoothScrollToPosition(groupPosition);
                setPendingCount(OrderTaking.this, groupPosition);
                final OrderData.OrderItem orderChildData = (OrderData.OrderItem) getOrderLines(OrderTaking.this).get(groupPosition);
                final TextView itemStock = view.findViewById(R.id.tvStkValue);
                final TextView SalesAvg = view.findViewById(R.id.tvLagValue);
                final TextView tvUnitPrcLbl = view.findViewById(R.id.tvUnitPr);
                final TextView tvUnitPrc = view.findViewById(R.id.tvUnitPrValue);
                final LinearLayout linearLayUnitPrc = view.findViewById(R.id.LinUnitPr);
                final LinearLayout linearLayoutUnitPrices = view.findViewById(R.id.LinUnitPrValue);
                final TextView tvMrpPrc = view.findViewById(R.id.tvMrpValue);
                final TextView tvValue = view.findViewById(R.id.tvValue);
                TextView tvMrpPrcLbl = view.findViewById(R.id.tvMRP);
                LinearLayout linearLayoutMRP = view.findViewById(R.id.LinearLayoutMRP);
                LinearLayout linearLayoutMRPChild = view.findViewById(R.id.LinearLayoutMRPValue);
                LinearLayout linearLayoutTaxValue = view.findViewById(R.id.LinInclvTaxLPAT);
                TextView tvTaxValueLbl = view.findViewById(R.id.tvInclvTaxLPAT);
                LinearLayout linearLayoutTaxValueChild = view.findViewById(R.id.LinInclvTaxLPATValue);
                TextView tvTaxValue = view.findViewById(R.id.tvInclvTaxLPATValue);
                TextView tvSalesLag = view.findViewById(R.id.tvLag);

                // Inclusive-tax price and unit price are shown in place of each other, never
                // together.
                if (AppSettings.getShowInclusiveTax() == 1) {
                    linearLayoutTaxValue.setVisibility(View.VISIBLE);
                    tvTaxValueLbl.setVisibility(View.VISIBLE);
                    linearLayoutTaxValueChild.setVisibility(View.VISIBLE);
                    tvTaxValue.setVisibility(View.VISIBLE);
                    tvTaxValue.setText(AppSettings.getApplyPriceFactor() == 1 ? AppUtils.formatAmount(orderChildData.getInclusiveTaxPrice() * getOrderTotal(OrderTaking.this))
                            : AppUtils.formatAmount(orderChildData.getInclusiveTaxPrice()));
                    tvUnitPrc.setVisibility(View.GONE);
                    tvUnitPrcLbl.setVisibility(View.GONE);
                    linearLayUnitPrc.setVisibility(View.GONE);
                    linearLayoutUnitPrices.setVisibility(View.GONE);
                } else {
                    //Inclv.Tax
                    linearLayoutTaxValue.setVisibility(View.GONE);
                    tvTaxValueLbl.setVisibility(View.GONE);
                    linearLayoutTaxValueChild.setVisibility(View.GONE);
                    tvTaxValue.setVisibility(View.GONE);
                    tvUnitPrc.setVisibility(View.VISIBLE);
                    tvUnitPrcLbl.setVisibility(View.VISIBLE);
                    linearLayUnitPrc.setVisibility(View.VISIBLE);
                    linearLayoutUnitPrices.setVisibility(View.VISIBLE);
                }

                if (AppSettings.getShowMrp() == 1) {
                    linearLayoutMRP.setVisibility(View.VISIBLE);
                    linearLayoutMRPChild.setVisibility(View.VISIBLE);
                    tvMrpPrcLbl.setVisibility(View.VISIBLE);
                    tvMrpPrc.setVisibility(View.VISIBLE);
                } else {
                    //MRP
                    linearLayoutMRP.setVisibility(View.GONE);
                    linearLayoutMRPChild.setVisibility(View.GONE);
                    tvMrpPrcLbl.setVisibility(View.GONE);
                    tvMrpPrc.setVisibility(View.GONE);
                }

                String productCode = orderChildData.getProductCode();

                if (AppConfig.showCsq == 1) {
                    SalesAvg.setText(String.valueOf(orderChildData.getCreditSalesQuantity()));
                    tvSalesLag.setText(getString(R.string.LblText_CSQ));
                } else {
                    SalesAvg.setText(getSalesStats(productCode)[0]);
                    tvSalesLag.setText(getString(R.string.LblText_Lag));
                }

                String qty = CategoryQueries.getStockQuantity(OrderTaking.this, AppUtils.toQueryValue(productCode));

                // A null or non-numeric stock value throws here. The catch below then returns a
                // partly filled view.
                itemStock.setText(UomHelper.formatQuantity(OrderTaking.this, orderChildData.getItemOptions(),
                        Double.valueOf(qty), true));

                // With the price factor on, prices are multiplied by getOrderTotal. A unit price
                // of 12.345 with a factor of 2 and 2 decimal places is stored as 24.69.
                if (AppSettings.getApplyPriceFactor() == 1) {
                    orderChildData.setAdjustedUnitPrice(AppUtils.round(orderChildData.getUnitPrice()
                            * getOrderTotal(OrderTaking.this), CurrencySettings.getDecimalPlaces()));

                    tvUnitPrc.setText(AppUtils.formatAmount(orderChildData.getAdjustedUnitPrice()));
                    tvMrpPrc.setText(AppUtils.formatAmount(orderChildData.getMrp()
                            * getOrderTotal(OrderTaking.this)));
                } else {

                    tvUnitPrc.setText(AppUtils.formatAmount(AppUtils.round(orderChildData.getUnitPrice(),
                            CurrencySettings.getDecimalPlaces())));
                    tvMrpPrc.setText(AppUtils.formatAmount(orderChildData.getMrp()));
                }

                tvValue.setText(AppUtils.formatAmount(AppUtils.round(orderChildData.getTotalValue(),
                        CurrencySettings.getDecimalPlaces())));

                //region "Available Quota"
                final TextView tvAvailableQuotaLbl = view.findViewById(R.id.tvAvailableQuota);
                final TextView tvAvailableQuota = view.findViewById(R.id.tvAvailableQuotaValue);
                final LinearLayout linearLayoutAvailable = view.findViewById(R.id.LinAvailableQuota);
                final LinearLayout linearLayoutAvailableChild = view.findViewById(R.id.LinAvailableQuotaValue);

                if (RouteInfo.getQuotaMode() != 0) {
                    // Quota left is the quota minus the used quota. For example, 50 - 20 shows 30.
                    double availableQuota = orderChildData.getQuota() - orderChildData.getUsedQuota();

                    tvAvailableQuotaLbl.setVisibility(View.VISIBLE);
                    tvAvailableQuota.setVisibility(View.VISIBLE);
                    linearLayoutAvailable.setVisibility(View.VISIBLE);
                    linearLayoutAvailableChild.setVisibility(View.VISIBLE);
                    String option = orderChildData.getItemOptions();
                    tvAvailableQuota.setText(UomHelper.formatQuantity(OrderTaking.this, option, availableQuota, true));

                    // With no quota code, every "0" in the label is replaced by "-".
                    if (orderChildData.getQuotaCode() == null || orderChildData.getQuotaCode().length() == 0)
                        tvAvailableQuotaLbl.setText(tvAvailableQuotaLbl.getText().toString().replace("0","-"));
                } else {
                    tvAvailableQuotaLbl.setVisibility(View.GONE);
                    tvAvailableQuota.setVisibility(View.GONE);
                    linearLayoutAvailable.setVisibility(View.GONE);
                    linearLayoutAvailableChild.setVisibility(View.GONE);
                }
                //endregion "Available Quota"

                setCategoryCount(OrderTaking.this, tvValue.getId());
                setGroupCount(OrderTaking.this, tvUnitPrc.getId());
                setLineCount(OrderTaking.this, tvMrpPrc.getId());
                setScanModeB(OrderTaking.this, tvTaxValue.getId());

                // Writes the displayed item back at the selected line index before adding it as an
                // order line.
                getOrderLines(OrderTaking.this).set(getSelectedLineCount(OrderTaking.this), orderChildData);
                addOrderLine(OrderTaking.this, orderChildData);

            } catch (Exception ex) {
                ErrorLogger.log("getChildView", ex, OrderAdapter.class.getSimpleName());
            }
            return view;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
    }

    public class ItemViewHolder {
        public LinearLayout actionLayout;
        public TextView totalView;
        public TextView codeView;
        public TextView titleView;
        public TextView availableQty;
        public TextView itemCode;
        public ImageView expandIcon;
        public ImageView fullFillIcon;
        public TextView fourthText;
        public LinearLayout basePackSeparator;
        public LinearLayout detailLayout;
        public LinearLayout layoutAchieved;

    }
}
