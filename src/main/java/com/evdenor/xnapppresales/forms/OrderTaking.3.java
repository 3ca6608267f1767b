package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CustomerContext;
import app.data.RouteInfo;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;
import java.util.ArrayList;

/**
 * Order-entry screen. The keypad handlers edit the row at keypadGroupIndex in orderItems, while
 * the min-line check and checkOrderTaken read the static items list instead.
 */
public class OrderTaking extends TransactionBase {

    /**
     * Static, so it is shared by every instance. Entries are matched by group code plus item
     * number, and setValue sums them per group to test the item's cap.
     */
    public static ArrayList<OrderData.CapQuota> capQuotaList;
    public static ArrayList<OrderData.OrderItem> items = new ArrayList<>();
    public ArrayList<OrderData.OrderItem> orderItems = new ArrayList<>();

    public OrderAdapter groupAdapter;

    public int currentItemIndex = 0;
    public double pendingQuantity = 0.0;
    public Button unitButton = null;

    @Override
    public void btnKeyPadBackSpace(View keypadButton) {
        try {
            OrderData.OrderItem orderItem = resetDisplayQty(orderItems.get(keypadGroupIndex));

            double singleUnitQuantity;
            String sDisplayQty = "0";

            // A multi-unit quantity is a "/"-joined string with one part per unit, in getUnits()
            // order. keypadPartA selects which part the keypad edits.
            if (orderItem.getItemQty().contains("/")) {
                //operate on display Quantity
                String[] displayQuantities = (valueField.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? orderItem.getDisplayQty() : orderItem.getItemQty()).split("/");
                // If keypadPartA is past the last part, nothing is trimmed, but the total is still
                // rebuilt from the unchanged parts.
                if (keypadPartA <= displayQuantities.length - 1) {
                    String selectedPart = displayQuantities[keypadPartA];
                    // Drops the last typed character. For example "12.5" becomes "12." and then
                    // "12", and "5" becomes "" and then "0".
                    sDisplayQty = selectedPart.substring(0, selectedPart.length() - 1);
                    if (sDisplayQty.length() == 0)
                        sDisplayQty = "0";
                    else if (sDisplayQty.endsWith(".")) {
                        // A number holds at most one dot, so when it ends with "." that dot is the
                        // only one, and replace plus trim removes it.
                        sDisplayQty = sDisplayQty.replace(".", " ").trim();
                    }
                    displayQuantities[keypadPartA] = sDisplayQty;
                }

                //constructing complete display quantity
                ArrayList<OrderData.ItemUnit> itemUnitList = orderItem.getUnits();
                singleUnitQuantity = 0.0;
                for (int i = 0; i < displayQuantities.length; i++) {
                    OrderData.ItemUnit itemUnit = itemUnitList.get(i);
                    // The total is expressed in the single unit. With units 24/1 and 1/1, "2/3"
                    // gives 2*24 + 3 = 51. The unit list must be at least as long as the part
                    // list; otherwise get(i) throws and the catch logs it.
                    singleUnitQuantity += AppUtils.toDouble(displayQuantities[i]) * itemUnit.getNumerator() / itemUnit.getDenominator();
                    if (i == 0) {
                        sDisplayQty = displayQuantities[i];
                    } else {
                        sDisplayQty = sDisplayQty + "/" + displayQuantities[i];
                    }
                }
                String[] joinedQuantities = sDisplayQty.split("/");
                itemUnitList = orderItem.getUnits();
                // Only the part whose unit name matches the unit button's text is echoed to the
                // display.
                for (int i = 0; i < joinedQuantities.length; i++) {
                    // show the value of the unit currently selected on the unit button
                    if (itemUnitList.get(i).getUnitName().equals(unitButton.getText().toString())) {
                        setDisplayText(displayQuantities[i]);
                        // A non-zero part lets the next digit append; a "0" part is replaced by
                        // the next key.
                        if (!displayQuantities[i].equals("0"))
                            replaceOnNextKey = false;
                    }
                }
            } else {
                String sCurrentQty;
                // Outside the two dozen modes the raw item quantity is trimmed, and in them the
                // converted display quantity is trimmed.
                if (!AppSettings.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) && !AppSettings.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE_ALT)) {
                    sCurrentQty = orderItem.getItemQty();
                } else {
                    sCurrentQty = String.valueOf(orderItem.getDisplayQty());
                }

                // An empty result after trimming leaves sDisplayQty at "0".
                String sTrimmedQty = sCurrentQty.substring(0, sCurrentQty.length() - 1);
                if (sTrimmedQty.length() != 0) {
                    if (sTrimmedQty.endsWith(".")) {
                        sDisplayQty = sTrimmedQty.replace(".", " ").trim();
                    } else {
                        sDisplayQty = sTrimmedQty;
                    }
                }

                singleUnitQuantity = AppUtils.toDouble(sDisplayQty);
                setDisplayText(AppUtils.formatDecimal(singleUnitQuantity, 2));

                ArrayList<OrderData.ItemUnit> itemUnitList = orderItem.getUnits();
                if (itemUnitList != null && itemUnitList.size() == 1) {
                    OrderData.ItemUnit itemUnit = itemUnitList.get(0);
                    // Scaling applies only when the conversion flag is not 1 and the single unit's
                    // ratio is above 1. For example, a 12/1 unit with "3" gives 36.
                    if (AppSettings.getUnitConversionFlag() != 1 && (itemUnit.getNumerator() / itemUnit.getDenominator()) > 1.0)
                        singleUnitQuantity = AppUtils.toDouble(sDisplayQty) * itemUnit.getNumerator() / itemUnit.getDenominator();
                }
            }

            // Cap tracking applies only when the route flag is set and this item has a positive
            // cap.
            boolean isCapQuota_Active = RouteInfo.getCapQuotaFlag() != 0 && orderItem.getCapQuota() > 0.0;

            if (isCapQuota_Active) {
                for (OrderData.CapQuota capQuota : capQuotaList) {
                    // Integer.valueOf throws on a non-numeric item number, and that ends the whole
                    // handler in the catch.
                    if (capQuota.getGroupCode() != null && capQuota.getGroupCode().equals(orderItem.getGroupCode()) && capQuota.getItemNumber() == Integer.valueOf(orderItem.getItemNumber()).intValue()) {
                        capQuota.setQuantity(singleUnitQuantity);
                    }
                }
            }

            // Backspace writes the same trimmed string to both the item and display quantity.
            orderItem.setItemQty(sDisplayQty);
            orderItem.setDisplayQty(sDisplayQty);

            // applyQuantity returns the item to store, which replaces the list entry.
            orderItem = applyQuantity(this, singleUnitQuantity, orderItem);
            orderItems.set(keypadGroupIndex, orderItem);

            refreshItemRow(orderItem);

            Button copyButton = (Button) findViewById(R.id.btnKeyPadCopy);
            // The copy key reads Clear while the row has a positive quantity, and Copy otherwise.
            copyButton.setText(orderItem.getQuantity() > 0.0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy));

            groupAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ErrorLogger.logError("btnKeyPadBackSpace", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadMinus(View keypadButton) {
        double quantity;

        try {

            OrderData.OrderItem orderItem = resetDisplayQty(orderItems.get(keypadGroupIndex));

            if (orderItem.getItemQty().contains("/")) {
                //operate on display Quantity
                String[] itemQuantities = orderItem.getDisplayQty().split("/");
                // In dozen display, before any override, a step is 12; otherwise it is 1.
                quantity = AppUtils.toDouble(itemQuantities[keypadPartA]) - (valueField.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? 12.0 : 1.0);
            } else {
                EditText keypadValue = (EditText) findViewById(R.id.edtKeypadValue);
                if (keypadValue != null) {
                    replaceOnNextKey = true;
                    quantity = (valueField.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? AppUtils.toFloat(orderItem.getDisplayQty()) - 12.0F : AppUtils.toFloat(orderItem.getItemQty()) - 1.0F);
                } else {
                    // Without a keypad field the row is set to 0.
                    quantity = 0.0;
                }
            }

            // Quantities never go below zero.
            if (quantity < 0)
                quantity = 0;

            pendingSearch = true;

            String strQuantity = String.valueOf(quantity);
            // Drops a whole-number ".0" so the keypad shows "5" rather than "5.0"; a value such as
            // "2.5" is kept.
            strQuantity = strQuantity.endsWith(".0") ? strQuantity.substring(0, strQuantity.length() - 2) : strQuantity;

            //For Dozen Conversion
            TransactionBase.dozenOverride = true;
            // The override set just above is cleared by setValue only in the dozen modes and only
            // when the value is accepted. A cap-quota rejection returns before that point.
            setValue(strQuantity);
        } catch (Exception ex) {
            ErrorLogger.logError("btnKeyPadMinus", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadPlus(View keypadButton) {

        // Without a keypad field this stays 0, so plus sends "0" to setValue.
        double quantity = 0;

        try {
            OrderData.OrderItem orderItem = resetDisplayQty(orderItems.get(keypadGroupIndex));

            if (orderItem.getItemQty().contains("/")) {
                //operate on display Quantity
                String[] itemQuantities = orderItem.getDisplayQty().split("/");
                quantity = AppUtils.toDouble(itemQuantities[keypadPartA]) + (valueField.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? 12.0 : 1.0);
            } else {
                EditText keypadValue = (EditText) findViewById(R.id.edtKeypadValue);
                if (keypadValue != null) {
                    replaceOnNextKey = true;
                    quantity = (valueField.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? AppUtils.toFloat(orderItem.getDisplayQty()) + 12.0F : AppUtils.toFloat(orderItem.getItemQty()) + 1.0F);
                }
            }

            pendingSearch = true;

            String strQuantity = String.valueOf(quantity);
            strQuantity = strQuantity.endsWith(".0") ? strQuantity.substring(0, strQuantity.length() - 2) : strQuantity;

            //For Dozen Conversion
            TransactionBase.dozenOverride = true;
            setValue(strQuantity);

        } catch (Exception ex) {
            ErrorLogger.logError("btnKeyPadPlus", ex, getClass().getSimpleName());
        }
    }

    public final void applyPromotion() {
        ErrorLogger.log("applyPromotion - CustPromotionList", getClass().getSimpleName(), 4);
        Intent promotionListIntent = new Intent(OrderTaking.this, CustPromotionList.class);
        // The promotion list is opened with the enabled transaction flag and item transaction type
        // 1.
        promotionListIntent.putExtra("TransactionType", AppFlags.enabled);
        promotionListIntent.putExtra("ItemTransactionType", (byte) 1);
        // Request code 3 identifies the promotion list result.
        startActivityForResult(promotionListIntent, 3);
    }

    public final void callNextOperation() {
        try {
            int signatureMode = AppConfig.signatureMode;
            AlertDialog promptDialog;
            // signatureMode 1 asks the user and 2 captures at once. Any other mode falls through
            // to pictureMode, where 1 asks, 2 goes through the camera permission check, and
            // anything else completes the order directly.
            if (signatureMode == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                // The dialog is not cancelable, so the user must choose either capture or skip.
                builder.setMessage(getString(R.string.Msg_DoYouWantTakeSignature))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                OrderTaking.takeSignature(OrderTaking.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                OrderTaking.skipCapture(OrderTaking.this);
                            }
                        });
                promptDialog = builder.create();
            } else {
                if (signatureMode == 2) {
                    captureSignature();
                    return;
                }
                int pictureMode = AppConfig.pictureMode;
                if (pictureMode != 1) {
                    if (pictureMode == 2) {
                        requestCameraPermission();
                        return;
                    }
                    completeOrder();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                OrderTaking.takePicture(OrderTaking.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                OrderTaking.skipCapture(OrderTaking.this);
                            }
                        });
                promptDialog = builder.create();
            }
            promptDialog.show();
        } catch (Exception ex) {
            ErrorLogger.logError("callNextOperation", ex, getClass().getSimpleName());
        }
    }

    public class ItemViewHolder {
        public TextView codeView;
        public TextView itemCode;
        public TextView titleView;
        public TextView availableQty;
        public TextView totalView;
        public LinearLayout detailLayout;
        public LinearLayout layoutAchieved;
        public LinearLayout actionLayout;
        public LinearLayout basePackSeparator;
        public ImageView expandIcon;
        public ImageView fullFillIcon;
        public TextView fourthText;
    }

    public final void requestCameraPermission() {
        // The photo is taken here only when checkPermissions returns true.
        if (PermissionUtils.checkPermissions(this, new String[]{"android.permission.CAMERA"}, 2))
            capturePhoto();
    }

    /**
     * For each min-line norm of the current customer, counts the active norm items and the sold
     * ones (quantity > 0). Norms with no active items are never reported.
     */
    public final void checkMinLinesRules() {
        try {
            Cursor cursor = TransactionBase.achievementStore.getMinLineNorms(CustomerContext.getCustomerCode());
            ArrayList<String> minLineRulesList = new ArrayList<>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int normID = cursor.getInt(cursor.getColumnIndex("NormID"));
                        int minLines = cursor.getInt(cursor.getColumnIndex("MinLines"));
                        String normName = TransactionBase.achievementStore.getNorm(String.valueOf(normID)).getName();

                        int totalNormItems = 0;
                        int totalSoldItems = 0;
                        for (OrderData.OrderItem item : TransactionBase.getNormsDataList(this, normID, false, items, false)) {
                            if (item.getNormItemFlag().equals("1") && item.getActiveFlag().equals("1")) {
                                // An item counts toward a norm only when its item number equals
                                // the norm ID as a string.
                                if (item.getQuantity() > 0.0 && item.getItemNumber().equals(String.valueOf(normID)))
                                    totalSoldItems += 1;
                            }
                            if (item.getNormItemFlag().equals("1") && item.getActiveFlag().equals("1")) {
                                if (item.getItemNumber().equals(String.valueOf(normID)))
                                    totalNormItems += 1;
                            }
                        }
                        // Each fragment ends in " and" so the fragments chain into one sentence.
                        if (minLines > totalSoldItems && totalNormItems != 0)
                            minLineRulesList.add(normName + " is " + minLines + " and");

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // With any unmet norm the user chooses between booking more (the advance filter) and
            // stopping; otherwise the flow continues to promotions or the summary.
            if (minLineRulesList.size() > 0) {
                String message = getString(R.string.Msg_MinLineToSold);
                for (String strMessage : minLineRulesList) {
                    message = message + " " + strMessage;
                }
                // drop the trailing " and" of the last rule
                message = message.substring(0, message.length() - 4) + ". " + getString(R.string.Msg_WishToBookMore);

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                ErrorLogger.logEvent("Minimum lines to sold - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                // The Yes button is disabled first, so repeated taps cannot start
                                // the filter twice.
                                OrderTaking.this.onAdvanceFilterSelected();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                ErrorLogger.logEvent("Minimum lines to sold - No clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                                // Answering No disables Next before the items are reloaded.
                                OrderTaking.this.bottomNav.getMenu().findItem(R.id.item_next).setEnabled(false);
                                OrderTaking.reloadOrderItems(OrderTaking.this);
                            }
                        })
                        .show();
            } else {
                // Next is disabled before leaving the screen, so the flow cannot be started twice.
                bottomNav.getMenu().findItem(R.id.item_next).setEnabled(false);
                if (RouteInfo.getPromotionFlag() == 1) {
                    applyPromotion();
                } else
                    openOrderSummary();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("checkMinLinesRules", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void setValue(String quantity) {
        String sDisplayQty = "";
        String sItemQty = "";

        try {
            ErrorLogger.logEvent("setValue - " + quantity, getClass().getSimpleName(), 2, "NAV");
            // "0." is reduced to "." so that a zero part keeps the "0." form on the branch below.
            if (quantity.equals("0.")) quantity = ".";

            OrderData.OrderItem orderItem = orderItems.get(keypadGroupIndex);
            ErrorLogger.logEvent("DisplayQty - " + orderItem.getItemQty() + " ItemNumber:" + orderItem.getItemNumber() + ", ItemCode:" + orderItem.getItemCode(), getClass().getSimpleName(), 2, "NAV");

            double singleUnitQuantity = 0;
            if (orderItem.getItemQty().contains("/")) {
                String[] itemQuantities = orderItem.getItemQty().split("/");
                String[] displayQuantities = orderItem.getDisplayQty().split("/");
                if (keypadPartA <= itemQuantities.length - 1) {
                    // When a zero part receives ".", only the item part becomes "0.", and the
                    // display part is left unchanged.
                    if (AppUtils.toDouble(itemQuantities[keypadPartA]) == 0 && quantity.equals(".")) {
                        itemQuantities[keypadPartA] = "0.";
                    } else if (AppUtils.toDouble(itemQuantities[keypadPartA]) == 0) {
                        itemQuantities[keypadPartA] = quantity;
                        displayQuantities[keypadPartA] = applyDozenConversion(quantity);

                    } else if (pendingSearch) {
                        itemQuantities[keypadPartA] = quantity;
                        displayQuantities[keypadPartA] = applyDozenConversion(quantity);

                    } else {
                        itemQuantities[keypadPartA] = quantity;
                        displayQuantities[keypadPartA] = applyDozenConversion(itemQuantities[keypadPartA]);
                    }
                    // pendingSearch is cleared only when keypadPartA is in range.
                    pendingSearch = false;
                }

                ArrayList<OrderData.ItemUnit> itemUnitList = orderItem.getUnits();
                // Defaults to "0" if there are no parts.
                sItemQty = "0";
                for (int i = 0; i < itemQuantities.length; i++) {
                    OrderData.ItemUnit itemUnit = itemUnitList.get(i);
                    ErrorLogger.logEvent("ItemNumber:" + itemUnit.getItemNumber() + ", Numerator:" + itemUnit.getNumerator() + ", Denominator " + itemUnit.getDenominator(), getClass().getSimpleName(), 2, "NAV");
                    singleUnitQuantity += AppUtils.toDouble(displayQuantities[i]) * itemUnit.getNumerator() / itemUnit.getDenominator();
                    if (i == 0) {
                        sItemQty = itemQuantities[i];
                        sDisplayQty = displayQuantities[i];
                    } else {
                        sItemQty += "/" + itemQuantities[i];
                        sDisplayQty += "/" + displayQuantities[i];
                    }
                }
            } else {

                sDisplayQty = applyDozenConversion(quantity);
                ArrayList<OrderData.ItemUnit> itemUnitList = orderItem.getUnits();
                singleUnitQuantity = AppUtils.toDouble(sDisplayQty);
                // The display shows the typed value to 2 decimals, while the total uses the
                // dozen-converted value.
                setDisplayText(AppUtils.formatDecimal(AppUtils.toDouble(quantity), 2));
                sItemQty = quantity;
                if (itemUnitList != null && itemUnitList.size() == 1) {
                    OrderData.ItemUnit itemUnit = itemUnitList.get(0);
                    if (AppSettings.getUnitConversionFlag() != 1 && (itemUnit.getNumerator() / itemUnit.getDenominator()) > 1.0)
                        singleUnitQuantity = AppUtils.toDouble(sDisplayQty) * itemUnit.getNumerator() / itemUnit.getDenominator();
                }
                replaceOnNextKey = false;
            }

            ErrorLogger.logEvent("DisplayQty - " + sDisplayQty + " ItemNumber:" + orderItem.getItemNumber() + " ItemCode:" + orderItem.getItemCode(), getClass().getSimpleName(), 2, "NAV");
            ErrorLogger.logEvent("ItemQty - " + singleUnitQuantity, getClass().getSimpleName(), 2, "NAV");

            double capQuotaItemTotalQuantity = 0;
            // The group total combines this item's new quantity with the stored quantities of the
            // other items in the same group.
            boolean isCapQuota_Active = RouteInfo.getCapQuotaFlag() != 0 && orderItem.getCapQuota() > 0.0;
            if (isCapQuota_Active) {
                for (OrderData.CapQuota capQuota : capQuotaList) {
                    if (capQuota.getGroupCode() != null && capQuota.getGroupCode().equals(orderItem.getGroupCode())) {
                        if (capQuota.getItemNumber() == Integer.valueOf(orderItem.getItemNumber()).intValue()) {
                            capQuota.setQuantity(singleUnitQuantity);
                            capQuotaItemTotalQuantity += singleUnitQuantity;
                        } else
                            capQuotaItemTotalQuantity += capQuota.getQuantity();
                    }
                }
            }

            // reject the entry when it exceeds the remaining cap quota
            if (orderItem.getCapQuota() > 0.0 && capQuotaItemTotalQuantity > orderItem.getCapQuota() - orderItem.getCapQuotaUsed()) {
                // On rejection, only this item's quota entry is zeroed and the display is reset.
                // The row's quantity strings keep their previous values. For example, with a cap
                // of 100 and 30 used, a group total of 75 exceeds the 70 remaining and is
                // rejected.
                Toast.makeText(OrderTaking.this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();
                setDisplayText("0");
                for (OrderData.CapQuota capQuota : capQuotaList) {
                    if (capQuota.getGroupCode() != null && capQuota.getGroupCode().equals(orderItem.getGroupCode()) && capQuota.getItemNumber() == Integer.valueOf(orderItem.getItemNumber()).intValue()) {
                        capQuota.setQuantity(0.0);
                    }
                }
                return;
            }

            orderItem = applyQuantity(this, singleUnitQuantity, orderItem);
            orderItems.set(keypadGroupIndex, orderItem);

            refreshItemRow(orderItem);

            Button copyButton = (Button) findViewById(R.id.btnKeyPadCopy);
            copyButton.setText(orderItem.getQuantity() > 0.0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy));
            onSummaryUpdated();

            if (AppSettings.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) || AppSettings.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE_ALT)) {
                TransactionBase.dozenOverride = false;
            }

            // The strings are stored on the item returned by applyQuantity, after the summary
            // refresh.
            orderItem.setDisplayQty(sDisplayQty);
            orderItem.setItemQty(sItemQty);
            groupAdapter.notifyDataSetChanged();

            // Keeps the edited row in view.
            listViewItems.setSelection(keypadGroupIndex);
        } catch (Exception e) {
            ErrorLogger.logError("setValue", e, getClass().getSimpleName());
        }
    }

    /**
     * Returns true if any row in the static items list has a positive quantity. An empty list
     * gives false. On an exception, the result found so far is returned.
     */
    public final boolean checkOrderTaken() {
        boolean isOrderTaken = false;
        try {
            for (int i = 0; i < items.size(); i++) {
                OrderData.OrderItem orderItem = items.get(i);
                if (orderItem.getQuantity() > 0.0) {
                    isOrderTaken = orderItem.getQuantity() > 0.0;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("checkOrderTaken", ex, getClass().getSimpleName());
        }
        return isOrderTaken;
    }
}
