package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import data.AppSettings;
import app.data.CollectionDbHelper;
import app.data.CurrencySettings;
import app.data.ItemRecord;
import app.data.MessageHelper;
import app.data.OrderCalculator;
import data.TaxCalculator;
import order.OrderData;
import app.util.AppUtils;
import app.util.ErrorLogger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class OrderTaking extends TransactionBase {

    public ArrayList<OrderData.OrderItem> orderItems = new ArrayList<>();
    public OrderAdapter groupAdapter;

    public OrderCalculator orderAdapter;
    /**
     * This field is static, so every instance shares it. When it is true, pricing always falls
     * back to the unit price.
     */
    public static boolean heldDataPending = false;
    public int currentTransactionKey;
    public static ArrayList<OrderData.OrderItem> items = new ArrayList<>();
    public static ArrayList<OrderData.ListEntry> listEntries;
    public boolean isNavigationEnabled = false;

    public int currentItemIndex = 0;
    public int orderIndex = -1;
    public String searchText2 = "";
    public CollectionDbHelper orderLineStore = null;
    public int lastSelectedIndex = 0;

    public String photoFileName = "";
    public boolean fullFillEnabled = false;

    public int cancelState = 0;
    public int priceViewId = 0;
    public int amountViewId = 0;

    public double pendingQuantity = 0.0;
    public Button unitButton = null;
    public int expandedGroupIndex2 = 0;

    public BluetoothAdapter bluetoothAdapter = null;
    public BI300Service bi300Service = null;
    public String barcodeScannerLabel = "Barcode Scanner";

    public int orderStatus;

    // Receives scanner data, connection state changes and the device name from the BI300 service
    public final Handler bluetoothHandler = new Handler() {

        /**
         * {@inheritDoc}
         */
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // scanned data
                case 2:
                    collapseExpandedGroup();
                    byte[] message1 = (byte[]) msg.obj;
                    // msg.arg1 is taken as the number of valid bytes, so only that prefix of the
                    // buffer is decoded as UTF-8.
                    String message = new String(message1, 0, msg.arg1, StandardCharsets.UTF_8);

                    // A literal backslash followed by n (two characters) becomes a real line break
                    // before the text is used.
                    if (message.contains("\\n"))
                        message = message.replace("\\n", "\n");

                    // Everything from the first carriage return on is dropped, so a trailing CR
                    // from the scanner never reaches the filter.
                    if (message.contains("\r"))
                        message = message.substring(0, message.indexOf("\r"));

                    if (!message.trim().equals(""))
                        filterByScan(message, false);
                    else {
                        // A blank scan does no filtering; it reopens the group that
                        // collapseExpandedGroup closed above, if one was expanded.
                        if (expandedGroupIndex != -1) {
                            expandableList.expandGroup(expandedGroupIndex);
                            orderLayout.setVisibility(View.VISIBLE);
                            orderHintView.setVisibility(View.GONE);
                        }
                    }

                    bi300Service.l("OK");

                    break;

                // connection state change
                case 1:
                    // 3 means connected, 2 connecting, 0 and 1 not connected, and 4 an error; any
                    // other value shows nothing.
                    switch (msg.arg1) {
                        case 3:
                            showToast("CONNECTED");
                            break;

                        case 2:
                            showToast("CONNECTING...");
                            break;

                        case 1:
                        case 0:
                            showToast("NOT CONNECTED");
                            break;

                        case 4:
                            showToast("ERROR OCCURRED");
                            break;
                    }
                    break;

                // connected device name
                case 4:
                    // Bundle.getString gives null when the key is missing, and the label then
                    // becomes null.
                    barcodeScannerLabel = msg.getData().getString("device_name");
                    break;
            }
        }
    };

    // region message handlers

    // Handles the result of a promotion quota update
    public Handler quotaHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ErrorLogger.log("messageHandler :  " + msg.what, getClass().getSimpleName(), 5, "TRACE");

            // Code 31 maps to the network error text; other codes go through
            // AppUtils.getMessageText, and an empty result means there is nothing to report.
            String message = msg.what == 31 ? getResources().getString(R.string.Msg_Quota_Update_Network_Error) : AppUtils.getMessageText(msg.what);

            // The dialog is dismissed before any branch can return, so it never stays on screen.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (!message.isEmpty()) {
                ErrorLogger.log("messageHandler : error " + message, getClass().getSimpleName(), 5, "TRACE");
                Toast.makeText(OrderTaking.this, message, Toast.LENGTH_LONG).show();

                // While a location query is pending, an error stops here and the next operation is
                // not started.
                if (!lastQuery.isEmpty())
                    return;
            } else if (message.isEmpty() && msg.what == 1) {
                // A success with a pending location query clears it and returns without resetting
                // the quota or moving on.
                if (!lastQuery.isEmpty()) {
                    lastQuery = "";
                    ErrorLogger.log("messageHandler updateLocationPromotionQuota" + getString(R.string.LblText_Location_QuotaUpdated), getClass().getSimpleName(), 5, "TRACE");
                    Toast.makeText(OrderTaking.this, getString(R.string.LblText_Location_QuotaUpdated), Toast.LENGTH_LONG).show();
                    return;
                }
                MessageHelper.resetPromotionQuota(OrderTaking.this);
                ErrorLogger.log("messageHandler resetPromotionQuota", getClass().getSimpleName(), 5, "TRACE");
            } else if (!(message.isEmpty() && msg.what == 0 && lastQuery.isEmpty())) {
                return;
            }

            // Reached after an error with no pending query, after a quota reset, or for code 0
            // with no pending query.
            callNextOperation();
        }
    };

    // endregion

    // Sets the ordered quantity of a line and recalculates its amounts and, if enabled, its tax
    public static OrderData.OrderItem updateOrderQuantities(Context context, double quantity, OrderData.OrderItem item) {
        try {
            item.setQuantity(quantity);
            // With flag "1", the billed quantity stays at the fixed quantity whatever was entered;
            // the ordered quantity still takes the entry.
            if (item.getFixedQuantityFlag() != null && item.getFixedQuantityFlag().equals("1")) {
                item.setBilledQuantity(item.getFixedQuantity());
            } else {
                item.setBilledQuantity(quantity);
            }
            // For example, 3 units with a unit factor of 12 and a base factor of 1 give "36.0".
            item.setConvertedQuantity(String.valueOf(quantity * (item.getUnitFactor() / item.getBaseFactor()) * 1000.0 / 1000.0));
            double grossAmount;
            double billedQuantity;
            double price;
            double discount;
            // The pack price is used only in price mode 1, for a unit of measure without "/", and
            // while no held data is pending.
            if (AppSettings.getPriceSelectionMode() == 1 && !item.getUnitOfMeasure().contains("/") && !heldDataPending) {
                grossAmount = (item.getPackPrice() + item.getPriceAdjustment()) * item.getBilledQuantity();
                billedQuantity = item.getBilledQuantity();
                price = item.getPackPrice() + item.getPriceAdjustment();
                discount = item.getDiscount();
            } else {
                grossAmount = (item.getUnitPrice() + item.getPriceAdjustment()) * item.getBilledQuantity();
                billedQuantity = item.getBilledQuantity();
                price = item.getUnitPrice() + item.getPriceAdjustment();
                discount = item.getDiscount();
            }
            // For example, 2 × (10 − 1 + 0.5) = 19. Unlike the gross amount, this value is not
            // rounded.
            double netAmount = billedQuantity * (price - discount + item.getSurcharge());
            item.setGrossAmount(AppUtils.roundAmount(grossAmount, CurrencySettings.getDecimalPlaces()));
            item.setNetAmount(netAmount);
            // Tax is applied only when tax calculation is 1. The tax amount is the tax per unit ×
            // the billed quantity, rounded to the currency's decimal places.
            if (AppSettings.getTaxCalculation() == 1) {
                if (AppSettings.getTaxMode() == 1) {
                    new TaxCalculator(context).applyTax(item, context);
                } else {
                    TransactionBase.applyLineTax(item, context);
                }
                item.setTaxAmount(AppUtils.roundAmount(item.getTaxPerUnit() * item.getBilledQuantity(), CurrencySettings.getDecimalPlaces()));
            }
        } catch (Exception ex) {
            // The item is still returned, keeping whatever fields were set before the exception.
            ErrorLogger.logError("updateOrderQuantities", ex, context.getClass().getSimpleName());
        }
        return item;
    }

    /**
     * Copies the promotion columns of the cursor's current row into the item. A column that fails
     * stops the copy, so later fields keep their old values.
     */
    public final void readPromotion(ItemRecord item, Cursor cursor) {
        try {
            item.setPromotionCode(cursor.getString(cursor.getColumnIndex("PromotionCode")));
            item.setPromotionDescription(cursor.getString(cursor.getColumnIndex("PromotionDescription")));
            item.setPromotionType(cursor.getString(cursor.getColumnIndex("PromotionType")));
            item.setQualification(cursor.getString(cursor.getColumnIndex("Qualification")));
            item.setQualificationGroup(cursor.getInt(
                    cursor.getColumnIndex("QualificationGroup")));
            item.setAssignmentGroup(cursor.getInt(
                    cursor.getColumnIndex("AssignmentGroup")));
            item.setPerformCriteriaKey(cursor.getInt(
                    cursor.getColumnIndex("PerformCriteriaKey")));
            item.setAmountBasis(cursor.getInt(cursor.getColumnIndex("AmountBasis")));
            item.setPromotionIndicator(cursor.getInt(
                    cursor.getColumnIndex("PromotionIndicator")));
            item.setExclusionOption(cursor.getInt(
                    cursor.getColumnIndex("ExclusionOption")));
            item.setActiveIndicator(cursor.getInt(
                    cursor.getColumnIndex("ActiveIndicator")));
            item.setSequenceNumber(cursor.getInt(
                    cursor.getColumnIndex("SequenceNumber")));
            item.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
            item.setPromotionTypeCode(cursor.getInt(cursor.getColumnIndex("PromotionTypeCode")));
            item.setRangeBasis(cursor.getInt(cursor.getColumnIndex("RangeBasis")));
            item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class ItemViewHolder {
        public TextView codeView;
        public TextView titleView;
        public TextView fourthText;
        public TextView totalView;
        public TextView itemCode;
        public LinearLayout detailLayout;
        public LinearLayout layoutAchieved;
        public LinearLayout actionLayout;
        public LinearLayout basePackSeparator;
        public ImageView fullFillIcon;
        public ImageView expandIcon;
        public TextView availableQty;
    }
}
