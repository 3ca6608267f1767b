package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.data.CurrencySettings;
import app.data.CustomerInventory;
import app.data.HeldOrderHelper;
import app.data.AppSettings;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.VisitSession;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;

import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.DisplayLocation;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;

import java.io.File;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2 {

    public int pendingQuantity = 0;
    public int appMode = 0;
    /**
     * Static, so the pre-order state is shared by every instance and survives this activity.
     */
    public static boolean preOrder;
    /**
     * -1 means no previous transaction. Otherwise it holds the key reused for photos, proof of
     * delivery and the summary.
     */
    public int pendingOrderId = -1;
    public String digitalPhotoFileName = "";

    public static boolean dataLoaded = false;
    /**
     * Static and shared. Must be filled before cap quotas are checked, or the quota loop fails.
     */
    public static ArrayList<OrderData.CapQuota> capQuotaList;

    public OrderCalculator capQuotaQuery;
    public String categoryName = "";
    public int categoryId = 0;
    public int currentItemIndex = -1;
    public int orderMode = 0;
    public String lastGroupKey = "";
    public final ArrayList<String> itemCodes= new ArrayList<String>();
    public int digitalPhotoId;



    /**
     * Applies pendingQuantity to the unit named by lastGroupKey on every order item. Items that
     * lack that unit are set to zero.
     */
    public final void updatePreOrderQuantities() {
        try {
            String quantity = String.valueOf(pendingQuantity);
            if (quantity != null) {
                ArrayList<OrderData.OrderItem> orderItems = this.orderItems;
                double atmQty = 0;
                String finalQty ="";
                String atmQtyStr ="";
                String strEnabledItems="";
                for (int y = 0; y < orderItems.size(); y++) {
                    OrderData.OrderItem item = refreshItem(orderItems.get(y));
                    ArrayList<OrderData.ItemUnit> pckUnits = item.getUnits();
                    boolean found = false;
                    int id = 0;
                    for (int i = 0; i < pckUnits.size(); i++) {
                        // For a non-English language the local unit name is compared, so
                        // lastGroupKey must hold names in the same language.
                        String pckCode = (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) ? pckUnits.get(i).getLocalName() : pckUnits.get(i).getName();
                        if (pckCode.equals(lastGroupKey)) {
                            found = true;
                            id = i;
                            break;
                        }
                    }

                    if (found) {
                        if (item.getQuantityText().contains("/")) {
                            String[] arrQty = item.getQuantityText().split("/");
                            String[] arrAtmQty = item.getAtmQuantityText().split("/");

                            // Every slot is zeroed first, so only the unit matching lastGroupKey
                            // carries the quantity. Any earlier per-unit entries for this item are
                            // discarded.
                            for (int m = 0; m < arrQty.length; m++) {
                                arrQty[m] = "0";
                                arrAtmQty[m] = "0";
                            }

                            // The split may yield fewer parts than there are units, so the matched
                            // index is written only when a slot exists for it.
                            if (id <= arrQty.length - 1) {
                                if (AppUtils.parseDouble(arrQty[id]) == 0 && quantity.equals(".")) {
                                    arrQty[id] = "0.";
                                } else {
                                    arrQty[id] = quantity;
                                    arrAtmQty[id] = arrQty[id];
                                }
                            }

                            double cAtmQty = 0;
                            for (int i = 0; i < arrQty.length; i++) {
                                OrderData.ItemUnit oUnit = pckUnits.get(i);
                                // Converts each slot to the base unit as quantity × conversion /
                                // divisor. For example, "0/3" with a second unit of conversion 12
                                // and divisor 1 gives 36. pckUnits needs at least as many entries
                                // as there are slash-separated parts.
                                cAtmQty = cAtmQty + AppUtils.parseDouble(arrAtmQty[i]) * oUnit.getConversion() / oUnit.getDivisor();
                                if (i == 0) {
                                    finalQty = arrQty[i];
                                    atmQtyStr = arrAtmQty[i];
                                } else {
                                    finalQty = finalQty + "/" + arrQty[i];
                                    atmQtyStr = atmQtyStr + "/" + arrAtmQty[i];
                                }
                            }

                            atmQty = cAtmQty;

                        } else {
                            // A single-quantity text is taken as entered. Only an item with
                            // exactly one unit is scaled to the base unit below.
                            atmQty = AppUtils.parseDouble(quantity);
                            if (pckUnits.size() == 1 && found) {
                                OrderData.ItemUnit oUnit = pckUnits.get(0);

                                // Whatever uomDisplayMode returns, the quantity is scaled only
                                // when the unit's conversion / divisor ratio is above 1.
                                if ((AppSettings.uomDisplayMode() != 1 && oUnit.getConversion() / oUnit.getDivisor() > 1)
                                        || (AppSettings.uomDisplayMode() == 1 && oUnit.getConversion() / oUnit.getDivisor() > 1)) {
                                    atmQty = AppUtils.parseDouble(quantity) * oUnit.getConversion() / oUnit.getDivisor();
                                }
                            }
                        }

                        double ttNetQty = 0;
                        // Sums the quantity across all cap entries sharing this item code. The
                        // entry for this item key takes the new base quantity and the others keep
                        // their stored values. capQuotaList must be loaded before this runs.
                        if (RouteInfo.capQuotaMode() != 0 && item.getCapQuota() >0) {
                            for(OrderData.CapQuota cap : capQuotaList){
                                if(cap.getItemCode() !=null && cap.getItemCode().equals(item.getItemCode())){
                                    if(cap.getItemKey() ==Integer.valueOf(item.getItemKey())){
                                        cap.setQuantity(atmQty);
                                        ttNetQty = ttNetQty + atmQty;
                                    }else{
                                        ttNetQty = ttNetQty + cap.getQuantity();
                                    }
                                }
                            }
                        }

                        // The remaining allowance is quota minus used. With quota 10, used 4 and
                        // sibling entries of 3, a new 5 makes 8, which is above 6. This item's cap
                        // entry is reset to 0 and its name is collected.
                        if (item.getCapQuota() > 0 && ttNetQty > item.getCapQuota() - item.getCapUsed()) {
                            for(OrderData.CapQuota cap : capQuotaList){
                                if(cap.getItemCode() !=null && cap.getItemCode().equals(item.getItemCode()) &&  cap.getItemKey() ==Integer.valueOf(item.getItemKey())){
                                    cap.setQuantity(0);
                                }
                            }
                            if(strEnabledItems.length()==0) strEnabledItems = item.getItemName() + "\n";
                            else strEnabledItems = strEnabledItems + ", " + item.getItemName() + "\n";
                        }

                        item = updateOrderQuantities(this, atmQty, item);

                        String alCaseAll = "";
                        // The stored text is rebuilt from the item's order quantity after the
                        // update, so it reflects what updateOrderQuantities kept.
                        alCaseAll = UomHelper.formatQuantity(this, item.getItemName(), item.getOrderQuantity(), true);
                        item.setQuantityText(alCaseAll);
                        item.setDisplayQuantity(alCaseAll);
                    } else {
                        // Items without the selected unit get one zero per unit, for example
                        // "0/0/0" for three units, and an order quantity of 0.
                        String qty ="0";
                        for (int j = 0; j < pckUnits.size(); j++) {
                            if (j > 0) qty= qty+"/"+"0";
                        }
                        item.setQuantityText(qty);
                        item.setDisplayQuantity(qty);
                        item = updateOrderQuantities(this, 0, item);
                    }
                    orderItems.set(y, item);
                    finalQty = "";
                    atmQtyStr = "";
                }
                this.orderItems = orderItems;
            }
        } catch (Exception ex) {
            // Errors are logged under the tag setValueForPreOrderSetQty, not under this method's
            // name.
            ErrorLogger.logError("setValueForPreOrderSetQty", ex, this.getClass().getSimpleName());
        }
    }

    public final void showToast(final String messsage) {
        // Posted to the UI thread so it can be called from background work. The message is
        // prefixed with the device name.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(OrderTakingV2.this, OrderTakingV2.getDeviceName(OrderTakingV2.this) + " - " + messsage, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    public final void showPastSales() {
        try {
            ErrorLogger.logInfo("showPastSales", this.getClass().getSimpleName(), 4, "NAV");
            Intent i = new Intent(this, PastSalesOrder.class);
            i.putExtra("TransactionType", (byte) AppFlags.enabled);
            startActivityForResult(i, 2);
        } catch (Exception ex) {
            ErrorLogger.logError("showPastSales", ex, this.getClass().getSimpleName());
        }
    }

    public final void startCapturePOD(){
        try {
            Intent capturePOD = new Intent(this, CapturePOD.class);
            // pendingOrderId of -1 means there is no previous transaction, so the key of the order
            // being built is used.
            int tranId = pendingOrderId ==-1? capQuotaQuery.getTransactionKey(): pendingOrderId;
            capturePOD.putExtra("com.evdenor.xnapppresales.intentdata.transactionkey",tranId);
            startActivityForResult(capturePOD,5);
        } catch (Exception ex) {
            ErrorLogger.logError("startCapturePOD", ex, this.getClass().getSimpleName());

        }
    }

    public final void returnToOperationMenu(boolean flag) {
        if(AppConfig.navigationMode ==2 && flag){
            // finish() only schedules teardown, so the BeatReview start below still runs.
            finish();
            ErrorLogger.logInfo("start BeatReview OrderTaking - Finish OK", this.getClass().getSimpleName(), 4, "NAV");
            Intent beatReview = new Intent(this, BeatReview.class);
            startActivity(beatReview);

        }else{
            ErrorLogger.logInfo("startOperationMenu OrderTaking - Finish OK", this.getClass().getSimpleName(), 4, "NAV");
            // The flag and RESULT_OK tell OperationMenu to reopen its pending entry automatically.
            OperationMenu.pendingAutoOpen = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    public final void startOrderSummary() {
        try {
            ErrorLogger.logInfo("startOrderSummary", this.getClass().getSimpleName(), 4, "NAV");
            // The order is prepared before the summary screen opens, so the summary reads current
            // data.
            capQuotaQuery.prepareOrder();
            Intent orderSum;
            if (RouteInfo.summaryMode() != 0){
                orderSum = new Intent(this, OrderSummaryV2.class);
                // The selected set and unit are passed only in pre-order and only to the newer
                // summary screen.
                if(preOrder){
                    orderSum.putExtra("SELECTED_SET_QTY",currentItemIndex);
                    orderSum.putExtra("SELECTED_SET_QTY_UOM",categoryName);
                }
            }else {
                orderSum = new Intent(this, OrderSummary.class);
            }

            orderSum.putExtra("PrevTransactionKey", pendingOrderId);
            orderSum.putExtra("PreOrder", preOrder);
            startActivityForResult(orderSum,1);

        } catch (Exception ex) {
            ErrorLogger.logError("startOrderSummary", ex, this.getClass().getSimpleName());
        }
    }

    public final void takePicture() {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable. The resulting
            // exception is only logged.
            File file = this.getExternalFilesDir("/DigitalPhoto/");
            if (!file.exists()) file.mkdir();

            int tranId = pendingOrderId ==-1 ? capQuotaQuery.getTransactionKey(): pendingOrderId;
            digitalPhotoId = tranId;

            // The name depends on route session, visit and transaction key, so a retake for the
            // same order reuses it.
            digitalPhotoFileName = "digitalPhoto_" + RouteSession.sessionCode() + '_' + VisitSession.visitCode() + '_' + digitalPhotoId + ".jpg";
            ErrorLogger.logInfo("CaptureImage " + digitalPhotoFileName, this.getClass().getSimpleName(), 4, "NAV");
            File filePath = new File(file.getPath() + digitalPhotoFileName);

            // An earlier photo at this path is removed before the camera writes the new one.
            if(filePath.exists()){
                filePath.delete();
                ErrorLogger.logDebug("Already existing File Deleted "+filePath.getName(),this.getClass().getName());
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT > 21) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, PermissionUtils.getFileUri(this, file.getPath(), digitalPhotoFileName));
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePath));
                takePictureIntent.putExtra("android.intent.extra.screenOrientation", Uri.fromFile(filePath));
            }
            // The result returns to onActivityResult under request code 100.
            startActivityForResult(takePictureIntent, 100);

        } catch (Exception ex) {
            ErrorLogger.logError("takePicture", ex, this.getClass().getSimpleName());
        }
    }

    // Moves lastGroupKey to the next entry of itemCodes that differs from it, starting at categoryId.
    public final void advanceGroupKey() {
        int tCount = itemCodes.size();
        for (int y = categoryId; y < tCount; y++) {
            if (lastGroupKey.equals(itemCodes.get(y))) {
                // On a match at the last index y is set to 0. The loop's y++ then resumes the scan
                // at index 1.
                if (y == tCount - 1) y = 0;
            } else {
                lastGroupKey = itemCodes.get(y);
                // The next scan starts just after the new key and wraps to 0 after the last entry.
                // With itemCodes [A, A, B], categoryId 0 and key A, the key becomes B and
                // categoryId stays 0.
                if (y == tCount - 1) categoryId = 0;
                else categoryId = y + 1;
                break;
            }
        }
    }

    @Override
    public void setAdapter(ArrayList<OrderData.OrderItem> orderLines) {
        try {
            groupAdapter =new GroupViewAdapter(orderLines);
            listView.setAdapter(groupAdapter);
        } catch (Exception ex) {
            ErrorLogger.logError("setAdapter", ex, this.getClass().getSimpleName());
        }
    }
    public final void updateCustomerInventoryAlert() {
        try {
            AlertDialog.Builder builder;
            String message = "";
            int status = getStockTakeStatus(OrderTaking.items);
            // Status 1 goes straight on. Status 0 and 2 show a dialog. Any other value shows a
            // dialog with an empty message.
            if (status ==1)
                proceedOrderTracking();
            else {
                if (status == 0)
                    message = getString(R.string.Msg_StockTakenFailed);
                else if (status == 2 && CustomerInventory.stockCheckSkipped)
                    message = getString(R.string.Msg_StockNotTakenProceed);
                else if (status == 2)
                    message = getString(R.string.Msg_StockNotTaken);

                builder = new AlertDialog.Builder(this);
                final int finalStatus = status;
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt));
                builder.setCancelable(false)
                        .setMessage(message);
                builder.setNeutralButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        ErrorLogger.logInfo("Process Done  - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                        Button btnOk = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
                        // Disabling the button stops a second tap from running the handler again
                        // before the dialog closes.
                        btnOk.setEnabled(false);
                        // This reduces to finalStatus == 2, so OK recalculates totals only when
                        // stock was not taken. For status 0 it just closes the dialog.
                        if (finalStatus ==2 && CustomerInventory.stockCheckSkipped || finalStatus ==2)
                            recalculateTotals(OrderTakingV2.this);
                    }
                });
                // Only the skipped-stock-check case lets the user back out with Cancel.
                if (status ==2 && CustomerInventory.stockCheckSkipped)
                    builder.setNegativeButton(getString(R.string.LblText_cancel), null);
                builder.show();
            }

        } catch (Exception ex) {
            ErrorLogger.logError("updateCustomerInventoryAlert", ex, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onGoBack() {
        try {
            if (RouteInfo.stockTakeMode() == 1 && !(preOrder)) {
                if (getStockTakeStatus(OrderTaking.items)==1) {
                    Toast toast;
                    toast = Toast.makeText(this, getString(R.string.Msg_StockTakenSuccess), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            boolean checkPending = checkOrderTaken();
            // The hold-or-cancel prompt appears only for a new transaction (pendingOrderId is -1),
            // with something ordered, outside pre-order.
            if (!(pendingOrderId != -1) && checkPending && !preOrder) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(getString(R.string.Msg_HoldOrCancelOrder))
                        .setPositiveButton(getString(R.string.Msg_Hold), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        ErrorLogger.logInfo("Hold the order - Hold clicked", getClass().getSimpleName(), 3, "NAV");
                        Button btnHold = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                        btnHold.setEnabled(false);
                        // The held order is cleared before saving, so only the current items
                        // remain held.
                        HeldOrderHelper.clearHeldOrder(OrderTakingV2.this, AppFlags.enabled);
                        HeldOrderHelper.saveHeldOrder(OrderTakingV2.this, OrderTaking.items, AppFlags.enabled);
                        setControlsEnabled(OrderTakingV2.this, false);
                        ErrorLogger.logInfo("setBackView - HeldOrder yes", getClass().getSimpleName(), 4, "NAV");
                    }
                })
                        .setNegativeButton(getString(R.string.Msg_Cancel),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        ErrorLogger.logInfo("Cancel the order - Cancel clicked", getClass().getSimpleName(), 3, "NAV");
                                        Button btnCancel = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                                        btnCancel.setEnabled(false);
                                        HeldOrderHelper.clearHeldOrder(OrderTakingV2.this, AppFlags.enabled);
                                        setControlsEnabled(OrderTakingV2.this, false);
                                        ErrorLogger.logInfo("setBackView - HeldOrder no", getClass().getSimpleName(), 4, "NAV");
                                    }
                                })
                        .show();

            } else {
                if (preOrder) {
                    finish();
                } else {
                    returnToOperationMenu(false);
                }
                ErrorLogger.logInfo("setBackView - startOperationMenu", this.getClass().getSimpleName(), 4, "NAV");
            }
            // This runs on every path, including while the hold-or-cancel dialog is still open.
            AppUtils.onBackNavigation(this);
        } catch (Exception ex) {
            ErrorLogger.logError("setBackView", ex, this.getClass().getSimpleName());
        }
    }

    public final void updateMainOrderArray(ArrayList<OrderData.OrderItem> orderItems){
        try {

            for (int i = 0; i< OrderTaking.items.size(); i++){
                for(OrderData.OrderItem item: orderItems){
                    // Replaces entries by item key. Keys that are not present are not added. If
                    // several incoming items share a key, the last one wins.
                    if(OrderTaking.items.get(i).getItemKey().equals(item.getItemKey())){
                        OrderTaking.items.set(i,item);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("updateMainOrderArray", ex, this.getClass().getSimpleName());
        }
    }


    @Override
    public boolean onDispatchTouchEvent(MotionEvent e) {
        try {
            // The item is read before the null checks. An out-of-range selectedIndex is caught,
            // logged, and the event is reported as unhandled.
            OrderData.OrderItem prodData = orderItems.get(selectedIndex);
            if (expandedLayout != null && keypadLayout != null) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (layoutPending) {
                        closeKeypad();
                        listView.setSelectionFromTop(selectedIndex, -1);
                        unitPicked = unitSelected;
                        if (animationEnabled)
                            PermissionUtils.animateKeypad(expandedLayout, keypadLayout, unitPicked, quantityMode, cancelState, quantityLayout, unitLayout, keypadPanel, preOrder, false, prodData.getStatus());
                        if (unitPicked) {
                            isKeyPadVisible = true;

                            if (!(preOrder)) {

                                stockPanel.setVisibility(View.GONE);
                            } else {
                                stockPanel.setVisibility(View.VISIBLE);
                            }
                            displayLocation = DisplayLocation.Shelf;
                            final Button unitSelected = (Button) findViewById(R.id.btnStkKeyPadUnit);
                            String qtyLabel = quantityLabel.equals("") ? AppConfig.keyboardUnit.toUpperCase() : quantityLabel;
                            setUnitButton(prodData, qtyLabel, unitSelected);
                            if (quantityText.trim().equals(""))
                                quantityText = "0";
                            setKeypadValue("0");
                            // Picks the stock figure whose unit name equals the unit button's
                            // text. The units list must cover every slash-separated part.
                            if (prodData.getStockText().contains("/")) {
                                String[] arAtmStk;
                                arAtmStk = prodData.getStockText().split("/");
                                ArrayList<OrderData.ItemUnit> orArray = prodData.getUnits();
                                for (int y = 0; y < arAtmStk.length; y++) {
                                    if (orArray.get(y).getName().equals(unitSelected.getText().toString())) {
                                        selectedUnit = arAtmStk[y];
                                    }
                                }
                            }
                            selectKeypadGroup(-1);
                        } else {
                            final Button unitSelected = (Button) findViewById(R.id.btnKeyPadUnit);
                            setUnitButton(prodData, AppConfig.keyboardUnit.toUpperCase(), unitSelected);
                            keypadPanel.setVisibility(View.GONE);
                            quantityLayout.setVisibility(View.VISIBLE);
                            unitLayout.setVisibility(View.VISIBLE);
                            isKeyPadVisible = false;
                            resetKeypad();
                            setKeypadValue("0");
                        }
                        // Clearing these makes the next release skip the layout block until a new
                        // layout is pending.
                        keypadLayout = null;
                        expandedLayout = null;
                        layoutPending = false;

                    }
                    keypadDismissed = false;
                    // Not in pre-order, an item with status 1 is confirmed on every touch release,
                    // whether or not the keypad was just closed.
                    if (!(preOrder) && prodData.getStatus() == 1) {

                        onItemConfirmed();
                    }
                    // ACTION_UP is always consumed here. Other actions go to the gesture detector.
                    return true;
                }

                return gestureDetector.onTouchEvent(e);
            } else if (keypadLayout != null && expandedLayout != null && layoutPending) {
                unitPicked = unitSelected;
                if (animationEnabled) {
                    PermissionUtils.animateKeypad(expandedLayout, keypadLayout, unitPicked, quantityMode, cancelState, quantityLayout, unitLayout, keypadPanel, preOrder, false, prodData.getStatus());
                }
                keypadLayout = null;
                expandedLayout = null;
                layoutPending = false;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onDispatchTouchEvent", ex, this.getClass().getSimpleName());
        }
        return false;
    }

    public final void showCancelOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_DelPrevVisit))
                .setMessage(getString(R.string.Msg_CancelOrdertMSG))
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        ErrorLogger.logInfo(" Do you want to cancel this order - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        Button btnYes = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                        btnYes.setEnabled(false);
                        refreshList(OrderTakingV2.this);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ErrorLogger.logInfo(" Do you want to cancel this order - No clicked", getClass().getSimpleName(), 3, "NAV");
                                Button btnNo = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                                btnNo.setEnabled(false);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                .show();

    }

    @Override
    public void setFooter() {
        try {
            double totalOrderVal = 0;
            int orderTaken = 0;
            double quantity = 0, quantityTotal = 0;
            for (OrderData.OrderItem item : OrderTaking.items) {
                quantity = item.getOrderQuantity();
                // Only lines with a positive quantity count toward the totals. For example,
                // quantities 2, 0 and 0.5 give 2 lines and a total of 2.5.
                if (quantity > 0) {
                    // grossValueMode 1 totals gross values; any other mode totals net values.
                    totalOrderVal += (AppSettings.grossValueMode() == 1) ? item.getGrossValue() : item.getNetValue();
                    quantityTotal = quantityTotal + quantity;
                    orderTaken++;
                }
            }
            // Both totals are rounded to the currency's decimal places before display.
            totalOrderVal = AppUtils.round(totalOrderVal, CurrencySettings.decimalPlaces());
            quantityTotal = AppUtils.round(quantityTotal, CurrencySettings.decimalPlaces());
            TextView txtCount = findViewById(R.id.tvOrdersTaken);

            // displayMode 1 shows the number of ordered lines. Otherwise the footer shows the
            // summed quantity.
            if (AppConfig.displayMode == 1)
                txtCount.setText(getString(R.string.FooterText_TotalLines) + orderTaken);
            else
                txtCount.setText(getString(R.string.FooterText_TotalCount) + quantityTotal);


            TextView txtTotalVal = findViewById(R.id.tvTotalValue);
            txtTotalVal.setText(getString(R.string.FooterText_TotalValue) + AppUtils.formatAmount(totalOrderVal));
        } catch (Exception ex) {
            ErrorLogger.logError("setFooter", ex, this.getClass().getSimpleName());
        }
    }
}
