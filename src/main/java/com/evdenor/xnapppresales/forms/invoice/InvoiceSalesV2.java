package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapters.DebouncedDialogClickListener;
import data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.HeldOrderHelper;
import app.data.MessageHelper;
import app.data.RouteInfo;
import app.data.RouteSession;
import data.TaxSettings;
import app.invoice.inventory.InvoiceManager;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.DisplayLocation;
import com.evdenor.xnapppresales.forms.CustPromotionList;

import order.OrderData;

import java.util.ArrayList;

//this class is used to call invoice screen
public class InvoiceSalesV2 extends TransactionBaseV2 {
    /**
     * Static, so the value is shared by every instance of this screen and outlives it.
     */
    public static int takenState;
    public int lineFilterMode = 1;
    public int lineCounter = 0;
    /**
     * -1 means no held order is loaded. This gates the hold prompt on back navigation.
     */
    public int heldOrderId = -1;
    public int expectedLineCount=0, expectedQuantity=0, maxLines=5;

    public double maxQty;
    public Button actionButton;
    public Button holdButton;
    public Button cancelButton;
    public InvoiceManager itemAdapter;
    public InvoiceGroupAdapter itemAdapter2;
    public boolean filterChanged = false;
    public int refreshCount = 0;
    public Button priceButton = null;
    public String filterText = "";

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            String msg;
            // Code 31 has its own message. Other codes use the shared error text.
            if (what == 31) {
                msg = InvoiceSalesV2.this.getResources().getString(R.string.Msg_Quota_Update_Network_Error);
            } else {
                msg = AppUtils.getErrorMessage(what);
            }
            // A non-empty message also closes any open progress dialog. Code 1 shows
            // pendingMessage only when no error text exists for it, and then clears it.
            if (!msg.isEmpty()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(InvoiceSalesV2.this, msg, Toast.LENGTH_LONG).show();
            } else if (message.what == 1) {
                MessageHelper.showMessage(InvoiceSalesV2.this, pendingMessage);
                pendingMessage = "";
            }
        }
    };


    @Override
    public void setItems(ArrayList<OrderData.OrderItem> items) {
        try {
            // On failure the error is logged and the list keeps its previous adapter.
            itemAdapter2 = new InvoiceGroupAdapter(items);
            itemListView.setAdapter(itemAdapter2);
        } catch (Exception ex) {
            ErrorLogger.logError("setAdapter", ex, getClass().getSimpleName());
        }
    }


    public static OrderData.OrderItem updateOrderQuantities(Context context, double qty, OrderData.OrderItem item){

        try {

            item.setEnteredQuantity(qty);

            // Billed quantity is the item's fixed quantity only when the global fixed-quantity
            // setting is 1 and the item's flag is "1". Otherwise it equals the entered quantity.
            if (AppSettings.getUseFixedQuantity() == 1 && item.getFixedQuantityFlag() != null && item.getFixedQuantityFlag().equals("1"))
                item.setBilledQuantity(item.getFixedQuantity());
            else
                item.setBilledQuantity(qty);

            // Converted quantity is stored as the text of a double. For example, qty 3 with unit
            // factor 24 and conversion factor 12 gives "6.0".
            item.setConvertedQuantity(String.valueOf(qty*(item.getUnitFactor() / item.getConversionFactor())*1000/1000));

            // Amounts use item.getQuantity(), not qty, so they follow whatever quantity the item
            // reports after the entered and billed values are set. For example, price 10,
            // surcharge 1, discount 2, charge 0.5 and quantity 3 give gross 33 and net 28.5.
            double subtotal=(item.getUnitPrice() + item.getUnitSurcharge()) * item.getQuantity();
            double total=(item.getUnitPrice() + item.getUnitSurcharge() - item.getUnitDiscount() + item.getUnitCharge()) * item.getQuantity();

            item.setGrossAmount(subtotal);
            item.setNetAmount(total);

            if (AppSettings.getTaxEnabled() == 1) {
                if (AppSettings.getTaxCalculationMode() == 1) {
                    TaxSettings taxSettings = new TaxSettings(context);
                    taxSettings.applyTax(item, context);
                } else
                    TransactionBase.computeTax(item, context);
            }

            if (item.getOrderedQuantity() > 0) {
                String coseUomValue = UomHelper.getCaseUomValue(context, item.getProductCode());
                item.setCaseUomValue(coseUomValue);
            }

            // The line total is rounded to the currency's decimal places after the tax step, so it
            // uses whatever unit amount the tax code left on the item.
            item.setLineTotal(AppUtils.roundOff(item.getUnitAmount()*item.getQuantity(), CurrencySettings.getDecimalPlaces()));

        } catch (Exception ex) {
            ErrorLogger.logError("updateOrderQuantities", ex, context.getClass().getSimpleName());
        }

        return item;
    }

    /**
     * Opens the customer promotion list.
     */
    public final void openPromotionList() {
        ErrorLogger.logEvent("applyPromotion - CustPromotionList", getClass().getSimpleName(), 4);

        Intent promotionIntent = new Intent(this, CustPromotionList.class);
        promotionIntent.putExtra("TransactionType", 2);
        // The byte cast matters because Android extras are typed. A receiver reading a byte extra
        // gets its default if an int is stored.
        promotionIntent.putExtra("ItemTransactionType", (byte) 1);
        // Request code 3 identifies the promotion list's result.
        startActivityForResult(promotionIntent, 3);
    }

    @Override
    public void handleBackNavigation() {

        try {
            ErrorLogger.logTagged("setBackView", getClass().getSimpleName(), 2, "NAV");
            boolean orderTaken = hasTakenItems();
            // The hold prompt appears only when no held order is loaded (-1), items have been
            // taken, and the user type is not 6. hasTakenItems is still called for type 6 because
            // it updates takenState.
            if (heldOrderId == -1 && orderTaken && RouteSession.getUserType() != 6) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(getString(R.string.Msg_HoldOrCancelInvoice));
                DialogInterface.OnClickListener yesListener, noListener;
                {
                    yesListener = new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {
                            ErrorLogger.logTagged("Quit - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                            Button btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                            // The button is disabled so a second tap cannot save or finish twice.
                            btn.setEnabled(false);
                            // The existing held order is deleted before saving, so only the
                            // current list is kept as held.
                            HeldOrderHelper.deleteHeldOrder(InvoiceSalesV2.this, 2);
                            HeldOrderHelper.saveHeldData(InvoiceSalesV2.this, InvoiceSales.orderItemList, 2);
                            finishOperationMenu();
                            ErrorLogger.logTagged("setBackView - HeldOrder yes", getClass().getSimpleName(), 4, "NAV");
                        }
                    };
                }
                builder.setPositiveButton(getString(R.string.Msg_Hold), yesListener);

                {
                    noListener = new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {
                            ErrorLogger.logTagged("Quit - cancel clicked", getClass().getSimpleName(), 3, "NAV");
                            Button nbtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                            nbtn.setEnabled(false);
                            HeldOrderHelper.deleteHeldOrder(InvoiceSalesV2.this, 2);
                            finishOperationMenu();
                            ErrorLogger.logInfo("setBackView - HeldOrder no", getClass().getSimpleName());
                        }
                    };
                }
                builder.setNegativeButton(getString(R.string.Msg_Cancel), noListener);
                builder.show();
            } else {
                finishOperationMenu();
                ErrorLogger.logInfo("setBackView - startOperationMenu", getClass().getSimpleName());
            }
            // This runs in both branches and right after builder.show() returns, before the user
            // has answered the hold dialog.
            AppUtils.cleanUpActivity(InvoiceSalesV2.this);
        } catch (Exception ex) {
            ErrorLogger.logError("setBackView", ex, getClass().getSimpleName());
        }
    }

    /**
     * Returns true when the unit breakdown of max - min has any positive part.
     */
    public final boolean hasStockInRange(double min, double max, String id) {

        // Each "/"-separated part must parse as an int, otherwise NumberFormatException reaches
        // the caller.
        String[] parts = UomHelper.formatUomBreakdown(this, id, max - min, true).split("/");
        for (String part : parts) {
            if (Integer.parseInt(part) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check the minimum-line requirements and guide user to add lines if needed.
     */
    public final void checkMinLines() {
        try {
            String cUID = CustomerInfo.getCustomerId();
            Cursor cursor = TransactionBase.achievementStore.getCustomerNorms(cUID);
            final ArrayList<String> minLines = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int normId = cursor.getInt(cursor.getColumnIndex("NormID"));
                        int minLine = cursor.getInt(cursor.getColumnIndex("MinLines"));
                        String normName = TransactionBase.achievementStore.getNorm(String.valueOf(normId)).getName();

                        // minLinesVal counts eligible lines with a positive ordered quantity, and
                        // minItems counts all eligible lines of this norm.
                        int minLinesVal = 0, minItems = 0;
                        for (OrderData.OrderItem tmpOrderItem : TransactionBase.getNormsDataList(this, normId, false, InvoiceSales.orderItemList, false)) {
                            if (tmpOrderItem.getActiveFlag().equals("1") &&
                                    tmpOrderItem.getNormFlag().equals("1") &&
                                    tmpOrderItem.getOrderedQuantity() > 0 &&
                                    tmpOrderItem.getNormId().equals(String.valueOf(normId))) {
                                minLinesVal = minLinesVal + 1;
                            }
                            if (tmpOrderItem.getActiveFlag().equals("1") &&
                                    tmpOrderItem.getNormFlag().equals("1") &&
                                    tmpOrderItem.getNormId().equals(String.valueOf(normId))) {
                                minItems = minItems + 1;
                            }

                        }
                        // A norm is reported only if it has at least one eligible item and fewer
                        // ordered lines than its MinLines.
                        if (minLine > minLinesVal && minItems != 0) {
                            // Every entry ends in " and" so the entries read as one sentence once
                            // joined.
                            minLines.add(normName + " is " + minLine + " and");
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            if (minLines.size() > 0) {
                String msg = getString(R.string.Msg_MinLineToSold);
                for (String str : minLines) {
                    msg += " " + str;
                }

                // drop the trailing " and"
                msg = msg.substring(0, msg.length() - 4) + ". " + getString(R.string.Msg_WishToBookMore);

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(msg);
                DialogInterface.OnClickListener yesListener, noListener;
                {
                    yesListener = new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {
                            ErrorLogger.logTagged("Invoice- Yes clicked", getClass().getSimpleName(), 3, "NAV");

                            Button btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                            btn.setEnabled(false);
                            // Yes reloads the item list so the user can book more lines.
                            reloadItemList();
                        }
                    };
                }
                builder.setPositiveButton(getString(R.string.Msg_Yes), yesListener);

                {
                    noListener = new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {
                            ErrorLogger.logTagged("Invoice- No clicked", getClass().getSimpleName(), 3, "NAV");
                            Button nbtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                            nbtn.setEnabled(false);
                            Toolbar footerToolbar = findViewById(R.id.toolbar_footer);
                            // Next is disabled before leaving so it cannot be pressed again while
                            // the summary opens.
                            footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);

                            startInvoiceSummary();
                        }
                    };
                }
                builder.setNegativeButton(getString(R.string.Msg_No), noListener);
                builder.show();

            } else {
                Toolbar footerToolbar = findViewById(R.id.toolbar_footer);
                footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
                // With no shortfall, promotions open first when the route applies them, otherwise
                // the summary opens directly.
                if(RouteInfo.getApplyPromotion() == 1)
                    openPromotionList();
                else
                    startInvoiceSummary();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("checkMinLinesRules", ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onDispatchTouch(MotionEvent event) {
        try {

            // If selectedRow is out of range, this throws, and the event is logged and reported as
            // unhandled.
            OrderData.OrderItem currentItem = itemsList.get(selectedRow);

            if (touchLayout != null && pendingLayout != null) {

                // ACTION_UP ends a pending drag and is always consumed. Other events go to the
                // gesture detector.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (dragActive) {
                        hideKeyboard();
                        itemListView.setSelectionFromTop(selectedRow, -1);
                        keypadShown = keypadRequested;
                        if (tabletMode) PermissionUtils.toggleLayouts(touchLayout, pendingLayout, keypadShown, rowView, touchHelper,
                                bodyLayout, summaryView, keypadView, false, false, currentItem.getInputMode());
                        if (keypadShown) {

                            editingUnit = true;
                            displayLocation = DisplayLocation.Shelf;
                            Button btnUnit = findViewById(R.id.btnStkKeyPadUnit);

                            applyUnitSelection(currentItem, !primaryValue.equals("") ?
                                    primaryValue : AppConfig.defaultUnit.toUpperCase(), btnUnit);

                           // An empty quantity text is normalised to "0" before the quantity is
                           // reset.
                           if (quantityText.equals("")) quantityText = "0";
                            setQuantity("0");

                            // Unit quantities are "/"-separated and line up by index with
                            // getUnits(), so there must be no more parts than units. The part for
                            // the unit shown on the button becomes selectedSecondary.
                            if (currentItem.getUnitQuantities().contains("/")) {
                                String[] parts = currentItem.getUnitQuantities().split("/");
                                ArrayList<OrderData.ItemUnit> l = currentItem.getUnits();
                                for (int i = 0; i < parts.length; i++) {
                                    String part = parts[i];
                                    if (l.get(i).getUnitName().equals(btnUnit.getText().toString()))
                                        selectedSecondary = part;
                                }
                            }

                            setKeypadGroup(-1);
                        }else{
                            applyUnitSelection(currentItem, AppConfig.defaultUnit.toUpperCase(), priceButton);
                            keypadView.setVisibility(View.GONE);
                            bodyLayout.setVisibility(View.VISIBLE);
                            summaryView.setVisibility(View.VISIBLE);
                            editingUnit = false;
                            resetKeypad();
                            setQuantity("0");
                        }
                        // Drag state is cleared so a later ACTION_UP does not apply the layout
                        // switch again.
                        pendingLayout = null;
                        touchLayout = null;
                        dragActive = false;
                    }
                    // A pending scan is dropped on every ACTION_UP, whether or not a drag was
                    // active.
                    scanPending = false;
                    if(currentItem.getInputMode() == 1)
                        clearKeypadState();
                    return true;
                }
                return gestureDetector.onTouchEvent(event);
            }
            else if (pendingLayout != null && touchLayout != null && dragActive) {

                keypadShown = keypadRequested;

                if (tabletMode) PermissionUtils.toggleLayouts(touchLayout, pendingLayout, keypadShown, rowView, touchHelper,
                        bodyLayout, summaryView, keypadView, false, false, currentItem.getInputMode());
                pendingLayout = null;
                touchLayout = null;
                dragActive = false;
            }

            return false;
        } catch (Exception ex) {
            ErrorLogger.logError("onDispatchTouchEvent", ex, getClass().getSimpleName());
        }
        return false;
    }


    public final boolean hasTakenItems() {
        boolean state = false;
        try {

            int selectedCount=0, selectedQty=0;

            for (int i = 0; i < InvoiceSales.orderItemList.size(); i++) {
                OrderData.OrderItem tmpOrderItem = InvoiceSales.orderItemList.get(i);

                if (tmpOrderItem.getOrderedQuantity() > 0) {
                    state = true;

                    if(RouteSession.getUserType()==6){
                        selectedCount++;
                        // Quantities are truncated to int before summing, so 2.5 adds 2.
                        selectedQty=selectedQty+ (int)tmpOrderItem.getOrderedQuantity();
                        state = true;
                    }else {
                        state = true;
                        break;
                    }

                } else if (AppSettings.getCountSecondaryQuantity() == 1) {
                    if (tmpOrderItem.getSecondaryQuantity() > 0) {
                        state = true;
                        break;
                    }
                }

            }


            // Only user type 6 sets takenState: 1 when the counted lines and quantity equal the
            // expected ones, otherwise 2. For example, lines of 3 and 2.5 give a count of 2 and a
            // quantity of 5.
            if(RouteSession.getUserType()==6){
                if(expectedLineCount==selectedCount && selectedQty==expectedQuantity)
                    takenState=1;
                else
                    takenState=2;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("checkOrderTaken", ex, getClass().getSimpleName());
        }
        return state;
    }

}
