package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.adapters.DebouncedDialogClickListener;
import app.adapters.ExpandableAdapterBase;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.DeliveryCancellation;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.invoice.inventory.InvoiceManager;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulth.R;
import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;

import java.util.ArrayList;

/**
 * Invoice sales screen built on TransactionBaseV2; the same screen serves deliveries when the
 * session type is 6.
 */
public class InvoiceSalesV2 extends TransactionBaseV2 {
    public Button actionButton;
    public double maxQty;

    public int lineFilterMode = 1;
    public InvoiceGroupAdapter itemAdapter2;
    public int lineCounter = 0;
    public Button holdButton;
    public int heldOrderId = -1;
    public boolean filterChanged = false;
    public int refreshCount = 0;
    public InvoiceManager itemAdapter;
    public Button priceButton = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_sales_v2);
        try {
            // These action and menu ids are passed to setupToolbar to be dropped from the toolbar
            // for this screen.
            int[] removedActionIds = new int[]{301, 103, R.id.item_next};
            int[] removedMenuIds = new int[]{136, R.id.item_promotions, R.id.item_filter, 102};

            this.setupToolbar(true, true, true, true, true, removedActionIds, removedMenuIds, getString(R.string.MenuBtnText_Delivery));

            String title;
            if (RouteSession.getSessionType() == 6) {
                title = getString(R.string.MenuBtnText_Delivery);
            } else {
                title = getString(R.string.TitleText_Invoice_Sales);
            }

            toolbar.setTitle(title);

            // The promotions item and menu id 136 are hidden here as well, after setupToolbar has
            // run.
            toolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
            toolbar.getMenu().findItem(136).setVisible(false);

            screenInitialized = true;
            ErrorLogger.info("onCreate", getClass().getSimpleName(), 4, "NAV");

            // The transaction is initialised before any view, control or button setup runs.
            this.initTransaction(2);

            setupViews();

            initControls();
            setupButtons();
            // The week summary is loaded only in week summary mode 1; the rest of the setup runs
            // either way.
            if(AppSettings.getWeekSummaryMode() == 1)
            {
                loadWeekSummary();
            }
            completeSetup();
            ErrorLogger.info("onCreate:End", getClass().getSimpleName(), 4, "NAV");
        } catch (Exception exception) {
            ErrorLogger.error("onCreate", exception, this.getClass().getSimpleName());
        }
    }


    // Cycles the unit of the selected item to the next one in its unit list
    public void onBtnKeyPadUnit(View unitView) {
        try {
            prepareKeypad();

            // selectedPosition must be a valid index into itemList; otherwise the exception is
            // logged under "setUnit" and nothing changes.
            OrderItem item = itemList.get(selectedPosition);
            if (!this.stockCountMode) {
                ErrorLogger.info("onBtnKeyPadUnit", getClass().getSimpleName(), 2, "NAV");
                ArrayList<ItemUnit> units = item.getUnits();
                // With zero or one unit there is nothing to cycle, so the press ends here, after
                // the keypad was prepared.
                if (units.size() <= 1) {
                    return;
                }
                // Reset on every press. If pricing mode is not 1, it stays 0 and only the display
                // quantity is refreshed.
                unitConversionFactor = 0.0;
                // The current unit is taken from the price button text and must equal a unit code
                // exactly, case included.
                String currentUnitCode = this.priceButton.getText().toString();
                // currentUnitCode is read once, so changing the button text inside the loop does
                // not cause a second advance. If two units share a code, each match runs the block
                // and the factor is applied again.
                for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
                    ItemUnit unit = units.get(unitIndex);
                    String nextUnitCode;
                    if (currentUnitCode.equals(unit.getUnitCode())) {
                        // The last unit wraps to the first. For units [A, B, C] with C shown, the
                        // button becomes A and shelfUnitIndex becomes 0.
                        if (unitIndex == units.size() - 1) {
                            nextUnitCode = (units.get(0)).getUnitCode();
                            shelfUnitIndex = 0;

                            if (AppSettings.getPricingMode() == 1) {
                                if (item.getUnitMode() == 1) {
                                    if ((unit.getBaseFlag()).equals("1") && item.getSelectedUnitCode().equalsIgnoreCase(unit.getUnitCode())) {
                                        // Leaving the selected base unit scales by the target's
                                        // numerator over denominator; 12 over 1 gives 12.
                                        unitConversionFactor = (units.get(0)).getNumerator() / (units.get(0)).getDenominator();
                                    } else if ((units.get(0)).getBaseFlag().equals("1") && item.getSelectedUnitCode().equalsIgnoreCase((units.get(0)).getUnitCode())) {
                                        // Going back onto the selected base unit uses the inverse
                                        // ratio, denominator over numerator.
                                        unitConversionFactor = (units.get(0)).getDenominator() / (units.get(0)).getNumerator();
                                    } else {
                                        unitConversionFactor = unit.getDenominator() / unit.getNumerator();
                                    }
                                } else {
                                    unitConversionFactor = (units.get(0)).getNumerator() / (units.get(0)).getDenominator();
                                }
                            }
                        } else {
                            int nextIndex = unitIndex + 1;
                            nextUnitCode = (units.get(nextIndex)).getUnitCode();
                            shelfUnitIndex = nextIndex;
                            if (AppSettings.getPricingMode() == 1) {
                                if (item.getUnitMode() == 1) {
                                    if ((unit.getBaseFlag()).equals("1") && item.getSelectedUnitCode().equals(unit.getUnitCode())) {
                                        unitConversionFactor = (units.get(nextIndex)).getNumerator() / (units.get(nextIndex)).getDenominator();
                                    } else if (!(units.get(nextIndex)).getBaseFlag().equals("1") || !item.getSelectedUnitCode().equalsIgnoreCase((units.get(nextIndex)).getUnitCode())) {
                                        if ((units.get(nextIndex)).getBaseFlag().equals("1") && !item.getSelectedUnitCode().equalsIgnoreCase((units.get(nextIndex)).getUnitCode())) {
                                            unitConversionFactor = unit.getDenominator() / unit.getNumerator();
                                        } else if (!item.getSelectedUnitCode().equalsIgnoreCase((units.get(nextIndex)).getUnitCode())) {
                                            if (item.isUseRatio()) {
                                                unitConversionFactor = (units.get(nextIndex)).getNumerator() / (units.get(nextIndex)).getDenominator();
                                            } else {
                                                // When the item does not use ratios, the factor is
                                                // the current unit's denominator/numerator divided
                                                // by the next unit's denominator/numerator.
                                                unitConversionFactor = unit.getDenominator() / unit.getNumerator() / ((units.get(nextIndex)).getDenominator() / (units.get(nextIndex)).getNumerator());
                                            }
                                        } else {
                                            unitConversionFactor = unit.getDenominator() / unit.getNumerator();
                                        }
                                    } else {
                                        unitConversionFactor = (units.get(nextIndex)).getDenominator() / (units.get(nextIndex)).getNumerator();
                                    }
                                } else {

                                    unitConversionFactor = (units.get(nextIndex)).getNumerator() / (units.get(nextIndex)).getDenominator();
                                }
                            }
                        }
                        this.priceButton.setText(nextUnitCode);

                        if (AppSettings.getPricingMode() == 1) {
                            // The amount text is built from the current total before the total is
                            // rebuilt from the base total below, so these two lines must stay in
                            // this order.
                            String amountText = AppUtils.formatAmount(item.getTotalAmount() * unitConversionFactor);
                            item.setUnitQuantity(item.getUnitQuantity() * unitConversionFactor);
                            // The display quantity comes from the stock quantity, not from the
                            // scaled unit quantity set just above.
                            item.setDisplayQuantity(AppUtils.formatAmount(AppUtils.roundAmount(item.getStockQty(), CurrencySettings.getDecimalPlaces())));
                            item.setAmountText(amountText);
                            item.setTotalAmount(item.getBaseTotal() * unitConversionFactor);
                            itemAdapter2.notifyDataSetChanged();
                        } else {
                            item.setDisplayQuantity(AppUtils.formatAmount(AppUtils.roundAmount(item.getUnitQuantity(), CurrencySettings.getDecimalPlaces())));
                            itemAdapter2.notifyDataSetChanged();
                        }

                        // Each unit change clears the keypad entry to "0"; an empty input is set
                        // to "0" first.
                        if (keypadInput.equals("")) {
                            keypadInput = "0";
                        }
                        this.setKeypadValue("0");
                        shelfUnitChanged = true;
                    }
                }

                // The codes line up with the units by position, so code i belongs to units[i].
                // With no "/" in the codes, selectedUnitValue is left as it was. More codes than
                // units throws, and the exception is logged below.
                if ((item.getMultiCodes()).contains("/")) {
                    String[] multiCodes = item.getMultiCodes().split("/");
                    ArrayList<ItemUnit> itemUnits = item.getUnits();
                    for (int unitIndex = 0; unitIndex < multiCodes.length; unitIndex++) {
                        if ((itemUnits.get(unitIndex)).getUnitCode().equals(this.priceButton.getText().toString())) {
                            selectedUnitValue = multiCodes[unitIndex];
                        }
                    }
                }


                // This check runs after the code lookup, so while the hold button shows the price
                // label, the default price replaces any code chosen above.
                if (this.holdButton.getText().toString().equals(this.getResources().getString(R.string.AdvList_Price))) {
                    selectedUnitValue = item.getDefaultPrice();
                }
                this.refreshItemRow(item, this.selectedPosition, false);
            } else {
                // In stock count mode, units are loaded when first needed and kept on the item, so
                // the next press uses the stored list.
                if (item.getUnits() == null || item.getUnits().size() == 0) {
                    ArrayList<ItemUnit> units = UomHelper.getUnitList(this, item.getItemNumber(), true);
                    item.setUnits(units);
                }
                ArrayList<ItemUnit> units = item.getUnits();
                if (units.size() <= 1) {
                    return;
                }
                // In stock count mode, the unit is read from the button inside the passed view,
                // not from priceButton.
                Button unitButton = (Button) unitView.findViewById(R.id.btnStkKeyPadUnit);
                String currentUnitCode = unitButton.getText().toString();


                for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
                    if (currentUnitCode.equals(units.get(unitIndex).getUnitCode())) {
                        String nextUnitCode;
                        int nextIndex;
                        if (unitIndex == units.size() - 1) {
                            nextIndex = 0;
                            nextUnitCode = (units.get(nextIndex)).getUnitCode();
                        } else {
                            nextIndex = unitIndex + 1;
                            nextUnitCode = (units.get(nextIndex)).getUnitCode();
                        }
                        unitButton.setText(nextUnitCode);
                        if (keypadInput.equals("")) {
                            keypadInput = "0";
                        }
                        this.setKeypadValue("0");
                        // Each stock location keeps its own unit index and changed flag. Cycling
                        // at one location leaves the others untouched.
                        switch (this.stockLocation) {
                            case Shelf:
                                shelfUnitIndex = nextIndex;
                                shelfUnitChanged = true;
                                break;
                            case Back:
                                backUnitIndex = nextIndex;
                                backUnitChanged = true;
                                break;
                            case Store:
                                storeUnitIndex = nextIndex;
                                storeUnitChanged = true;
                                break;
                            case EndCap:
                                endCapUnitIndex = nextIndex;
                                endCapUnitChanged = true;
                                break;
                            default:
                                break;
                        }
                    }
                }

                // The per-location codes pair with units by position, in the same way as the multi
                // codes above.
                switch (this.stockLocation) {
                    case Shelf:
                        if (item.getShelfCodes().contains("/")) {
                            String[] shelfCodes = (item.getShelfCodes()).split("/");
                            ArrayList<ItemUnit> itemUnits = item.getUnits();
                            for (int unitIndex = 0; unitIndex < shelfCodes.length; unitIndex++) {
                                if (itemUnits.get(unitIndex).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnitValue = shelfCodes[unitIndex];
                                }
                            }
                        }
                        break;
                    case Back:
                        if (item.getBackCodes().contains("/")) {
                            String[] backCodes = (item.getBackCodes()).split("/");
                            ArrayList<ItemUnit> itemUnits = item.getUnits();
                            for (int unitIndex = 0; unitIndex < backCodes.length; unitIndex++) {
                                if (itemUnits.get(unitIndex).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnitValue = backCodes[unitIndex];
                                }
                            }
                        }
                        break;
                    case Store:
                        if (item.getStoreCodes().contains("/")) {
                            String[] storeCodes = (item.getStoreCodes()).split("/");
                            ArrayList<ItemUnit> itemUnits = item.getUnits();
                            for (int unitIndex = 0; unitIndex < storeCodes.length; unitIndex++) {
                                if (itemUnits.get(unitIndex).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnitValue = storeCodes[unitIndex];
                                }
                            }
                        }
                        break;
                    case EndCap:
                        if (item.getEndCapCodes().contains("/")) {
                            String[] endCapCodes = (item.getEndCapCodes()).split("/");
                            ArrayList<ItemUnit> itemUnits = item.getUnits();
                            for (int unitIndex = 0; unitIndex < endCapCodes.length; unitIndex++) {
                                if (itemUnits.get(unitIndex).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnitValue = endCapCodes[unitIndex];
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception exception) {
            ErrorLogger.error("setUnit", exception, this.getClass().getSimpleName());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering throws if the receiver is not registered, for example when onResume
            // did not get that far; that case is ignored.
            unregisterReceiver(orderFilterReceiver);

        } catch (Exception e) {

            // Nothing to Do
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filterChanged flag is only read here. reloadItemList clears it.
        if (filterChanged) {
            AppUtils.refreshView(this);
            this.loadNormsCategory();
        }

        IntentFilter filter = new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED");
        // Registered with a permission, so only senders holding it reach the receiver. It is
        // paired with the unregister in onPause.
        registerReceiver(this.orderFilterReceiver, filter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
        AppUtils.refreshView(this);
    }

    /**
     * Asks whether to reject the delivery. Yes cancels it and resets the order; No only closes the
     * dialog.
     */
    public final void showRejectDeliveryDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_DelPrevVisit))
                .setMessage(getString(R.string.Msg_RejectDeliveryMSG))
                .setPositiveButton(getString(R.string.Msg_Yes), new RejectDeliveryConfirmListener())
                .setNegativeButton(getString(R.string.Msg_No),
                        new RejectDeliveryCancelListener())
                .show();

    }

    /**
     * Plain holder for the week summary row views; it has no behaviour of its own.
     */
    public static class WeekSummaryHolder {
        public RelativeLayout weekMainRow;
        public TextView weekTotal;
        public TextView weekTotalLabel;
        public LinearLayout weekSummaryRow;
        public TextView weekSummaryText;
        public ImageView weekArrow;
        public LinearLayout weekDetailRow;
        public LinearLayout weekFooterRow;
        public LinearLayout weekRow1;
        public LinearLayout weekRow2;
        public LinearLayout weekRow3;
        public LinearLayout weekRow4;
        public LinearLayout weekRow5;
        public LinearLayout weekRow6;
        public LinearLayout weekRow7;
        public LinearLayout weekRow8;
        public LinearLayout weekRow9;
        public LinearLayout weekRow10;
        public LinearLayout weekRow11;
        public LinearLayout weekRow12;
        public LinearLayout weekRow13;
        public LinearLayout weekRow14;
        public LinearLayout weekRow15;
        public LinearLayout weekRow16;
        public LinearLayout weekRow17;
        public LinearLayout weekFooterLine;

        public TextView weekLabel1;
        public TextView weekLabel2;
        public TextView weekLabel3;
        public TextView weekLabel4;
        public TextView weekLabel5;
        public TextView weekLabel6;
        public ImageView weekIconOne;
        public ImageView weekIconTwo;
        public ImageView weekIconThree;
        public ImageView weekIconFour;
        public ImageView weekIconFive;
        public ImageView weekIconSix;
        public TextView weekValue1;
        public TextView weekValue2;
        public TextView weekValue3;
        public TextView weekValue4;
        public TextView weekValue5;
        public TextView weekValue6;
        public TextView weekValue7;
        public TextView weekValue8;
        public TextView weekValue9;
        public TextView weekValue10;
        public TextView weekValue11;
        public TextView weekValue12;
        public TextView weekValue13;
        public TextView weekValue14;
        public TextView weekValue15;
        public TextView weekValue16;
        public TextView weekValue17;
        public TextView weekValue18;
        public TextView weekValue19;
        public TextView weekValue20;
        public TextView weekValue21;

        public WeekSummaryHolder() {
        }
    }


    public class InvoiceGroupAdapter extends ExpandableAdapterBase {

        public InvoiceGroupAdapter(ArrayList<OrderItem> listTempItems) {
            // Sizes the adapter from the list and makes that same list the screen's itemList; the
            // list is not copied.
            super(listTempItems.size(), 1);
            InvoiceSalesV2.this.itemList = listTempItems;
            InvoiceSalesV2.setRetryCount(InvoiceSalesV2.this, listTempItems.size());
        }

        /**
         * Returns {days, average quantity}. The days value is the absolute day value of the first
         * row's SalesDate; the average is the parsed sum over the row count. Both are "0" when
         * there is no cursor or no rows. If an exception is thrown, entries not yet set stay null.
         */
        public final String[] getSalesAvgQtyAndSalesLag(String bp)
        {
            Cursor cursor = null;
            String[] res = new  String[2];
            try {

                int salesLag = 0;

                cursor = CategoryQueries.getSalesCursor(InvoiceSalesV2.this,bp);
                if(cursor == null)
                {
                    res[0] = "0";
                    res[1] = "0";
                    return res;
                }
                else
                {
                    if (cursor.moveToFirst()) {
                        res[0] = String.valueOf(Math.abs(AppUtils.parseDaysValue(cursor.getString(cursor.getColumnIndex("SalesDate")))));
                        String sum = "0";
                        do {
                            sum += cursor.getString(cursor.getColumnIndex("SalesQty"));
                            salesLag++;
                        } while (cursor.moveToNext());

                        if (salesLag <= 0) {
                            res[1] = "0";
                        } else {
                            double tot = AppUtils.parseSum(sum);
                            double level = tot / salesLag;
                            res[1] = String.valueOf(level);
                        }
                    }
                    else
                    {
                        res[0] = "0";
                        res[1] = "0";
                    }
                }
                cursor.close();

            }catch (Exception e)
            {
                ErrorLogger.error("getSalesAvgQtyAndSalesLag",e,InvoiceGroupAdapter.class.getSimpleName());
            }
            return res;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Child mode 0 gives no summary row, mode 1 gives one, and any other value also gives
            // none.
            switch (AppSettings.getChildMode()) {
                case 0: {
                    return 0;
                }
                case 1: {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View rowView = null;
            try {
                LayoutInflater inflater = (LayoutInflater) InvoiceSalesV2.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call, and convertView is not reused.
                rowView = inflater.inflate(R.layout.week_summary_v2, null);
                if (rowView != null) {

                    // Building the child also selects its group and scrolls the list to it.
                    InvoiceSalesV2.setSelectedPosition(InvoiceSalesV2.this, groupPosition);
                    InvoiceSalesV2.getItemListView(InvoiceSalesV2.this).smoothScrollToPosition(groupPosition);

                    OrderItem oi = InvoiceSalesV2.this.itemList.get(groupPosition);

                    // The type of the layout params depends on the view's parent. A different type
                    // or a null throws; the error is logged and the row is returned partly filled.
                    LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) rowView.findViewById(R.id.linWeekSummaryMain).getLayoutParams();

                    //params left/right margin setter
                    int margin = (int) InvoiceSalesV2.this.getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                    params.setMargins(margin, 0, margin, 0);

                    // The week range is applied to the item before its week values are read below.
                    InvoiceSalesV2.this.applyWeekRange(oi, oi.getWeekRange());

                    TextView weekValue1 = (TextView) rowView.findViewById(R.id.tvWeek1);
                    TextView weekAlt1 = (TextView) rowView.findViewById(R.id.tvWeek11);
                    TextView weekValue2 = (TextView) rowView.findViewById(R.id.tvWeek2);
                    TextView weekAlt2 = (TextView) rowView.findViewById(R.id.tvWeek22);
                    TextView weekValue3 = (TextView) rowView.findViewById(R.id.tvWeek3);
                    TextView weekAlt3 = (TextView) rowView.findViewById(R.id.tvWeek33);
                    TextView weekValue4 = (TextView) rowView.findViewById(R.id.tvWeek4);
                    TextView weekAlt4 = (TextView) rowView.findViewById(R.id.tvWeek44);
                    TextView weekValue5 = (TextView) rowView.findViewById(R.id.tvWeek5);
                    TextView weekAlt5 = (TextView) rowView.findViewById(R.id.tvWeek55);
                    TextView weekValue6 = (TextView) rowView.findViewById(R.id.tvWeek6);
                    TextView weekAlt6 = (TextView) rowView.findViewById(R.id.tvWeek66);
                    TextView weekValue7 = (TextView) rowView.findViewById(R.id.tvWeek7);
                    TextView weekAlt7 = (TextView) rowView.findViewById(R.id.tvWeek77);
                    TextView weekValue8 = (TextView) rowView.findViewById(R.id.tvWeek8);
                    TextView weekAlt8 = (TextView) rowView.findViewById(R.id.tvWeek88);

                    weekAlt1.setText(String.valueOf(oi.getWeekAlt1()));
                    weekAlt2.setText(String.valueOf(oi.getWeekAlt2()));
                    weekAlt3.setText(String.valueOf(oi.getWeekAlt3()));
                    weekAlt4.setText(String.valueOf(oi.getWeekAlt4()));
                    weekAlt5.setText(String.valueOf(oi.getWeekAlt5()));
                    weekAlt6.setText(String.valueOf(oi.getWeekAlt6()));
                    weekAlt7.setText(String.valueOf(oi.getWeekAlt7()));
                    weekAlt8.setText(String.valueOf(oi.getWeekAlt8()));

                    weekValue1.setText(String.valueOf(oi.getWeekValue1()));
                    weekValue2.setText(String.valueOf(oi.getWeekValue2()));
                    weekValue3.setText(String.valueOf(oi.getWeekValue3()));
                    weekValue4.setText(String.valueOf(oi.getWeekValue4()));
                    weekValue5.setText(String.valueOf(oi.getWeekValue5()));
                    weekValue6.setText(String.valueOf(oi.getWeekValue6()));
                    weekValue7.setText(String.valueOf(oi.getWeekValue7()));
                    weekValue8.setText(String.valueOf(oi.getWeekValue8()));
                }
            } catch (Exception ex) {
                ErrorLogger.error("getChildView", ex, InvoiceGroupAdapter.class.getSimpleName());
            }
            return rowView;
        }

    }


    @Override
    public void reloadItemList() {
        ArrayList<OrderItem> tempOrderItemList;
        // Search mode skips filtering altogether and leaves filterChanged as it is.
        if (isSearchMode) {
            searchItems(searchText);
        } else {

            // The filter change is used up here. If the category lookup fails, the previous
            // category fields stay in use.
            if (filterChanged) {
                filterChanged = false;
                try {
                    DbCategoryBase selectedItem1 = getSelectedCategory(0);

                    // A failed lookup leaves the category fields unchanged, and the comparisons
                    // below rely on categoryDescription not being null.
                    categoryId = selectedItem1.getCategoryId();
                    categoryDescription = selectedItem1.getCategoryDescription();
                    categoryCode = selectedItem1.getCategoryCode();
                    categoryNumber = selectedItem1.getCategoryNumber();

                } catch (Exception e) {
                    ErrorLogger.error("filteredData3", e, this.getClass().getSimpleName());
                }
                tempOrderItemList = new ArrayList<>();
                // With flag value 1, only items with a sales quantity are listed, except in the
                // no-stock and invoice-taken categories. This branch does not exclude the
                // pre-order-taken category, unlike the branch below.
                if (RouteInfo.getFlagValue() == 1 && !categoryDescription.equals(this.getString(R.string.LblText_NoStock)) &&
                        !categoryDescription.equals(this.getString(R.string.LblText_InvoiceTaken))) {
                    for (OrderItem item : InvoiceSales.allItems) {
                        if (item.getSalesQty() > 0) {
                            tempOrderItemList.add(item);
                        }
                    }
                } else {
                    // Shares the InvoiceSales.allItems list itself; it is not copied.
                    tempOrderItemList = InvoiceSales.allItems;
                }
            } else {
                tempOrderItemList = new ArrayList<>();
                if (RouteInfo.getFlagValue() == 1 && !categoryDescription.equals(this.getString(R.string.LblText_NoStock)) &&
                        !categoryDescription.equals(this.getString(R.string.LblText_InvoiceTaken)) &&
                        !categoryDescription.equals(this.getString(R.string.LblText_PreOrderTaken))) {
                    for (OrderItem item : InvoiceSales.allItems) {
                        if (item.getSalesQty() > 0) {
                            tempOrderItemList.add(item);
                        }
                    }
                } else {
                    // A delivery session lists only items with a promo quantity.
                    if (RouteSession.getSessionType() == 6) {
                        for (OrderItem item : InvoiceSales.allItems) {
                            if (item.getPromoQty() > 0) {
                                tempOrderItemList.add(item);
                            }
                        }
                    } else {
                        tempOrderItemList = InvoiceSales.allItems;
                    }
                }

            }
            showItems(tempOrderItemList);
        }
    }


    public class RejectDeliveryConfirmListener extends DebouncedDialogClickListener {
        RejectDeliveryConfirmListener() {
        }
        @Override
        public void onDebouncedClick(DialogInterface dialog, int which) {
            ErrorLogger.info(" Do you want to reject this delivery - Yes clicked", RejectDeliveryConfirmListener.class.getSimpleName(), 3, "NAV");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            // The positive button was disabled just above, so this dialog cannot start a second
            // cancellation while this one runs.
            DeliveryCancellation deliveryCancellation = new DeliveryCancellation(InvoiceSalesV2.this);
            deliveryCancellation.setStatus(3);
            deliveryCancellation.setCancelReason(3);
            Toast.makeText(InvoiceSalesV2.this, getString(R.string.Msg_Cancel_Delivery_Success), Toast.LENGTH_SHORT).show();
            ErrorLogger.info("InvoiceSales - Finish: OK - Delivery Cancelled", RejectDeliveryConfirmListener.class.getSimpleName(), 4, "NAV");
            // The result is set before resetOrder runs.
            InvoiceSalesV2.this.setResult(RESULT_OK);
            InvoiceSalesV2.resetOrder(InvoiceSalesV2.this);
        }
    }

    /**
     * Handles No on the reject dialog by disabling the button and dismissing the dialog, with no
     * other change.
     */
    public class RejectDeliveryCancelListener implements DialogInterface.OnClickListener {
        RejectDeliveryCancelListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ErrorLogger.info(" Do you want to reject this delivery - No clicked", RejectDeliveryCancelListener.class.getSimpleName(), 3, "NAV");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
