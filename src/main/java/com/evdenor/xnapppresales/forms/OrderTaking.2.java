package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.data.CategoryQueries;
import app.data.CollectionDbHelper;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.HeldOrderHelper;
import app.data.ItemRecord;
import app.data.MessageHelper;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.VisitSession;
import app.data.AppSettings;
import app.data2.DuplicateChecker;
import app.report.DocumentRemover;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.FileUriUtils;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import order.OrderData.OrderItem;

import java.io.File;
import java.util.ArrayList;

public class OrderTaking extends TransactionBase {


    /**
     * Shared static state: every instance of this screen and every helper given this list sees the
     * same order lines.
     */
    public static ArrayList<OrderItem> items = new ArrayList<>();
    public static boolean heldDataPending = false;
    public OrderCalculator orderAdapter;
    public OrderAdapter adapter;
    public int orderStatus;
    public int currentTransactionKey;
    public int pendingValueRefreshIndex = 0;
    /**
     * -1 means no existing transaction key was given.
     */
    public int txnKey = -1;
    public String searchText2 = "";
    public CollectionDbHelper orderLineStore = null;
    public String photoFileName = "";
    public boolean fullFillEnabled = false;
    public int cancelState = 0;
    public int pendingUpdateCount = 0;


    public class ItemViewHolder {
        // Define a view holder to reuse in list scrolling, this saves time and saves memory on the device
        public TextView titleView;
        public TextView codeView;
        public TextView totalView;
        public TextView fourthText;
        public TextView availableQty;
        public LinearLayout detailLayout;
        public LinearLayout layoutAchieved;
        public LinearLayout basePackSeparator;
        public LinearLayout actionLayout;
        public ImageView expandIcon;
        public ImageView fullFillIcon;
        public TextView itemCode;
    }

    public final void loadPromotions() {
        try {

            ItemRecord objSPR = null;

            // The list is cleared rather than replaced, so after this call it holds only the
            // promotions from this query.
            if (TransactionBase.priceDetails != null) {
                TransactionBase.priceDetails.clear();
            }
            Cursor promotions = dataLoader.query(1,
                    OrderCalculator.getSelectionArgument());

            if (promotions != null) {
                if (promotions.moveToFirst()) {
                    do {
                        objSPR = new ItemRecord();
                        // If a column read fails here, only the stack trace is printed. The row is
                        // not skipped and continues with the fields set so far.
                        try {
                            objSPR.setPromotionPlanNumber(promotions.getInt(promotions.getColumnIndex("PromotionPlanNumber")));
                            objSPR.setPromotionQuotaCode(promotions.getString(promotions.getColumnIndex("PromotionQuotaCode")));
                            objSPR.setAllowPromotionQuota(promotions.getInt(promotions.getColumnIndex("AllowPromotionQuota")));
                            objSPR.setPromotionQuota(promotions.getDouble(promotions.getColumnIndex("PromotionQuota")));
                            objSPR.setPromotionAchieved(promotions.getDouble(promotions.getColumnIndex("PromotionAchieved")));
                            objSPR.setDisplayType(promotions.getInt(promotions.getColumnIndex("DisplayType")));
                            objSPR.setAllowCapQuota(promotions.getInt(promotions.getColumnIndex("AllowCapQuota")));
                            objSPR.setAllowLocationQuota(promotions.getInt(promotions.getColumnIndex("AllowLocationQuota")));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }


                        // When getQuotaCheckFlag() is nonzero, the promotion is kept only if
                        // CategoryQueries reports quota left for its plan, quota code and
                        // cap/location flags. Otherwise it is kept unconditionally.
                        if (objSPR.getQuotaCheckFlag() != 0) {
                            if (CategoryQueries.isQuotaAvailable(this, objSPR.getPlanNumber(), objSPR.getQuotaCode(),
                                    objSPR.getCapQuotaFlag(), objSPR.getLocationQuotaFlag())) {
                                fillPromotionDetails(objSPR,promotions);
                                // Add the PRO to priceDetails collection
                                TransactionBase.priceDetails.add(objSPR);
                            }
                        } else {
                            // Add the PRO to priceDetails collection
                            fillPromotionDetails(objSPR, promotions);
                            TransactionBase.priceDetails.add(objSPR);
                        }

                    } while (promotions.moveToNext());
                }
                promotions.close();
            }
        } catch (Exception exception) {
            ErrorLogger.logError("setPromotionData", exception, getClass().getSimpleName());
        }
    }

    /**
     * Posting to the UI thread lets worker threads call this. The message is prefixed with the
     * device label.
     */
    public final void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OrderTaking.this,
                        OrderTaking.getDeviceLabel(OrderTaking.this) + " - " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void openPastSales() {
        try {
            ErrorLogger.log("showPastSales", getClass().getSimpleName(), 4, "NAV");
            Intent appInfo = new Intent(OrderTaking.this, PastSalesOrder.class);
            appInfo.putExtra("TransactionType", AppFlags.enabled);
            // Request code 2 returns the past sales result to this screen.
            startActivityForResult(appInfo, 2);
        } catch (Exception ex) {
            ErrorLogger.logError("showPastSales", ex, getClass().getSimpleName());
        }
    }

    public final void startCapturePod() {
        try {
            Intent intent = new Intent(OrderTaking.this, CapturePOD.class);
            intent.putExtra("com.evdenor.xnapppresales.intentdata.transactionkey",
                    (txnKey == -1 ? orderAdapter.getTransactionKey() : txnKey));
            startActivityForResult(intent, 5);

        } catch (Exception e) {
            ErrorLogger.logError("startCapturePOD", e, getClass().getSimpleName());
        }
    }

    public final void returnToOperationMenu() {
        ErrorLogger.log("startOperationMenu OrderTaking - Finish OK", getClass().getSimpleName(),
                4, "NAV");
        // The flag is set before finishing so that the operation menu sees the transaction as
        // done.
        OperationMenu.transactionFinished = true;
        setResult(RESULT_OK);
        finish();
    }



    public final void openOrderSummary() {
        try {
            ErrorLogger.log("startOrderSummary", getClass().getSimpleName(),
                    4, "NAV");
            // The summary data is prepared before OrderSummary opens, which then reads it.
            orderAdapter.prepareSummary();


            Intent orderSummaryIntent = new Intent(this, OrderSummary.class);
            orderSummaryIntent.putExtra("PrevTransactionKey",
                    txnKey);

            startActivityForResult(orderSummaryIntent, 1);
        } catch (Exception ex) {
            ErrorLogger.logError("startOrderSummary", ex, getClass().getSimpleName());
        }
    }

    public final void capturePhoto() {
        try {
            File path = getExternalFilesDir("/DigitalPhoto/");
            if (!path.exists()) path.mkdir();
            // The same -1 fallback as for POD capture; the chosen key is kept in
            // currentTransactionKey and is also part of the file name.
            currentTransactionKey = txnKey;
            if (currentTransactionKey == -1) {
                currentTransactionKey = orderAdapter.getTransactionKey();
            }

            // The name is fixed per route, visit and transaction. For example, route R01, visit V5
            // and key 42 give "digitalPhoto_R01_V5_42.jpg", so a retake reuses the same file.
            photoFileName = "digitalPhoto_"
                    + RouteSession.getRouteCode() + "_"
                    + VisitSession.getVisitCode()
                    + "_" + currentTransactionKey
                    + ".jpg";
            ErrorLogger.log("CaptureImage " + photoFileName, getClass().getSimpleName(),
                    4, "NAV");
            File photo = new File(path.getPath() + photoFileName);

            // An earlier photo with the same name is removed first, so the file present after
            // capture comes from this capture.
            if (photo.exists()) {
                photo.delete();
                ErrorLogger.logMessage("Already existing File Deleted " + photo.getName(), this.getClass().getName());
            }
            Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Above Lollipop, the camera receives a content Uri from FileUriUtils along with a
            // read grant instead of a file Uri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                newIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileUriUtils.getUriForFile(this, path.getPath(), photoFileName));
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                newIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Uri.fromFile(photo));
            }
            // Request code 100 identifies the photo result; 1, 2 and 5 are used for summary, past
            // sales and POD.
            startActivityForResult(newIntent, 100);

        } catch (Exception e) {
            ErrorLogger.logError("takePicture", e, getClass().getSimpleName());
        }
    }


    /**
     * Updates the order items collection with latest data from order detail collection
     *
     * @param orderAdapter order detail collection
     */
    public final void updateMainOrderList(ArrayList<OrderItem> orderAdapter) {
        try {
            // Inside this method, orderAdapter is the parameter list and not the field. Each entry
            // in items is replaced by reference with the matching line; if the list holds the same
            // item code twice, the later entry wins. This costs items × list comparisons.
            for (int index = 0; index < OrderTaking.items.size(); index++) {
                for (OrderItem order : orderAdapter) {
                    if (OrderTaking.items.get(index).getItemCode().equals(order.getItemCode())) {
                        OrderTaking.items.set(index, order);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("updateMainOrderArray", e, getClass().getSimpleName());
        }
    }

    /**
     * Updates the order details from order detail collection to order items collection.
     *
     * @param item order items model
     */
    public final void updateMainOrderItem(final OrderItem item) {
        try {
            // Only the first line with the same item code is replaced.
            for (int itemIndex = 0; itemIndex < OrderTaking.items.size(); itemIndex++) {
                if (OrderTaking.items.get(itemIndex).getItemCode().equals(item.getItemCode())) {
                    OrderTaking.items.set(itemIndex, item);
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("updateMainOrderDetails", e, getClass().getSimpleName());
        }
    }

    /**
     * Displays an alert to confirm with the user to cancel the current ongoing order.
     */
    public final void confirmCancelOrder() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_DelPrevVisit))
                .setMessage(getString(R.string.Msg_CancelOrdertMSG))
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(final DialogInterface dialog, final int which) {
                        ErrorLogger.log(" Do you want to cancel this order - Yes clicked", getClass().getSimpleName(),
                                3, "NAV");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                .setEnabled(false);
                        OrderTaking.refreshOrderDocument(OrderTaking.this);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ErrorLogger.log(" Do you want to cancel this order - No clicked", getClass().getSimpleName(),
                                3, "NAV");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        if (dialog != null)
                            dialog.dismiss();
                    }
                })
                .show();
    }

    public final void voidTransaction() {
        try {

            // Fulfilment handling applies only when fulfilmentMode is 1 and a fulfilment id
            // exists. Cancel state 4 or 5 with fulfilment enabled deletes the stored lines and
            // reverts the fulfilment. Otherwise the order is cancelled and reverted, and its
            // stored lines are left in place.
            if ((AppConfig.fulfilmentMode == 1) && (AppSettings.getFulfilmentId() > 0)) {
                if (fullFillEnabled && ((cancelState == 4) || (cancelState == 5))) {
                    orderLineStore.deleteTransaction(txnKey);
                    orderAdapter.cancelFulfilment(txnKey, fullFillEnabled, CustomerInfo.getCustomerCode());
                    DuplicateChecker dupChecker = new DuplicateChecker(this);
                    dupChecker.revertFulfilment(txnKey);
                } else {
                    MessageHelper.cancelOrder(this, txnKey, CustomerInfo.getCustomerCode());
                    DuplicateChecker dupChecker = new DuplicateChecker(this);
                    dupChecker.revertOrder(txnKey);
                }
            } else {
                MessageHelper.cancelOrder(this, txnKey, CustomerInfo.getCustomerCode());
                orderLineStore.deleteTransaction(txnKey);
            }
            // The location quota is reloaded on a worker thread and its result is posted through
            // the message handler. finish() below does not wait for this thread.
            if (AppSettings.getLocationQuotaMode() == 1) {
                progressDialog = ProgressDialog.show(OrderTaking.this, "",
                        getString(R.string.LblText_Location_QuotaLoading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reload the location quota in the background
                        OrderTaking.getMessageHandler(OrderTaking.this).sendMessage(
                                CategoryQueries.loadLocationQuota(OrderTaking.this,
                                        CustomerInfo.getCustomerCode()));
                    }
                }).start();
            }

            DocumentRemover deleteDoc = new DocumentRemover(this);
            // The document keyed by searchText2 is removed after the order is cancelled.
            deleteDoc.delete(searchText2);

            // Achievements are recalculated for the cancelled transaction, with null as the second
            // argument.
            TransactionBase.updateAchievements(OrderTaking.this, null, txnKey);
            Toast.makeText(this, getString(R.string.Msg_Cancel_Order_Success), Toast.LENGTH_SHORT).show();

            ErrorLogger.log("OrderTaking - Finish: OK - Order Cancelled", getClass().getSimpleName(), 4, "NAV");
            resetSubNormsFilter();
            setResult(RESULT_OK);

            finish();
        } catch (Exception e) {
            ErrorLogger.logError("voidTransaction", e, getClass().getSimpleName());
        }
    }


    // Refreshes the order grid with the given order items.
    @Override
    public void onDataFiltered(ArrayList<OrderItem> orderItems) {

        try {

            ArrayList filteredOrderItems = new ArrayList<>();

            for (OrderItem item : orderItems) {
                if (!item.isExcluded()) {
                     filteredOrderItems.add(item);
                }
            }

            /**
             *  Retain the expanded item, when the grid is refreshed
             * */
            if ((collapsedGroupIndex != -1) && (!isInputFromKeypad) && !isRefreshGrid) {
                expandedListView.collapseGroup(collapsedGroupIndex);
                collapsedGroupIndex = -1;
                expandedGroupIndex = 0;
                gridInputContainer.setVisibility(View.GONE);

                defView.setVisibility(View.VISIBLE);
            }
            /**
             *  Recreate the Order Grid Adapter with latest Order Items
             * */
            adapter = new OrderAdapter(orderItems);
            // Setting the order Adapter to ExpandableListView
            expandedListView.setAdapter(adapter);
        } catch (Exception e) {
            ErrorLogger.logError("setAdapter", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onGoBack() {
        try {
            boolean isOrderTaken = false;
            isOrderTaken = checkOrderTaken();

            // Check if order has been generated and in Pending mode, if so ask the user to hold the order or cancel it
            if (((txnKey == -1) && isOrderTaken)) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(getString(R.string.Msg_HoldOrCancelOrder))
                        .setPositiveButton(getString(R.string.Msg_Hold), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(final DialogInterface dialog, final int which) {
                                ErrorLogger.log("Hold the order - Hold clicked", getClass().getSimpleName(),
                                        3, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setEnabled(false);
                                // The held order is cleared before saving, so only the current
                                // items remain held.
                                HeldOrderHelper.clearHeldOrder(OrderTaking.this, AppFlags.enabled);
                                HeldOrderHelper.saveHeldOrder(OrderTaking.this, items, AppFlags.enabled);
                                OrderTaking.finishOrderTaking(OrderTaking.this);
                                ErrorLogger.log("setBackView - HeldOrder yes", getClass().getSimpleName(),
                                        4, "NAV");
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_Cancel), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(final DialogInterface dialog, final int which) {
                                ErrorLogger.log("Cancel the order - Cancel clicked", getClass().getSimpleName(),
                                        3, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                                // Cancelling from here drops any held order; the current items are
                                // not saved.
                                HeldOrderHelper.clearHeldOrder(OrderTaking.this, AppFlags.enabled);
                                OrderTaking.finishOrderTaking(OrderTaking.this);
                                ErrorLogger.log("setBackView - HeldOrder no", getClass().getSimpleName(),
                                        4, "NAV");
                            }
                        })
                        .show();
            } else {
                returnToOperationMenu();
                ErrorLogger.log("setBackView - startOperationMenu", getClass().getSimpleName(),
                        4, "NAV");
            }
            // show() does not block, so this runs right after the dialog appears, before the user
            // picks Hold or Cancel.
            AppUtils.onScreenExit(this);
        } catch (Exception ex) {
            ErrorLogger.logError("setBackView", ex, getClass().getSimpleName());
        }
    }

    // Updates the footer with the ordered line count or quantity and the order value.
    @Override
    public void onSummaryUpdated() {
        // Only lines with quantity above zero count. For example, quantities 2 and 3 with net
        // values 10.5 and 20.25 give 2 lines, 5 cases and a value of 30.75. Gross value is used
        // instead when value display mode is 1.
        double orderValue = 0, orderCases = 0;
        int orderedCount = 0;
        try {

            for (OrderItem oItem : items) {
                if (oItem.getOrderedQuantity() > 0) {
                    if (AppSettings.getValueDisplayMode() == 1) {
                        orderValue = orderValue + oItem.getGrossValue();
                    } else {
                        orderValue = orderValue + oItem.getNetValue();
                    }
                    orderCases = orderCases + oItem.getOrderedQuantity();
                    orderedCount++;
                }
            }

            // order value
            orderValue = AppUtils.round(orderValue, CurrencySettings.getDecimalPlaces());
            // Cases
            orderCases = AppUtils.round(orderCases, CurrencySettings.getDecimalPlaces());

            // Footer mode 1 shows the number of ordered lines; any other mode shows the summed
            // quantity.
            if (AppConfig.footerDisplayMode == 1) {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalLines) + orderedCount);
            } else {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalCount) + orderCases);
            }
            ((TextView) findViewById(R.id.tvTotalValue)).setText(getString(R.string.FooterText_TotalValue) + AppUtils.formatAmount(orderValue));
        } catch (Exception ex) {
            ErrorLogger.logError("setFooter", ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Ids 1 (Menu.FIRST) to 5 match the items added in prepareOptionsMenu, and 6 is the void
        // item. Menu.FIRST + 300 is 301. Id 102 is consumed without any action.
        switch (item.getItemId()) {
            case 102:
                break;

            case R.id.item_next:
                onDone();
                break;

            case Menu.FIRST:
                // The cache flag is reset before filter, copy and past sales, but not before
                // barcode scan or config.
                isDataFetchedFromCache = false;
                openFilterScreen();
                break;
            case 2:
                isDataFetchedFromCache = false;
                copySuggestedOrder();
                break;

            case 3:
                isDataFetchedFromCache = false;
                openPastSales();
                break;
            case 4:
                scanBarcode();
                break;
            case 5:
                Intent appProperties = new Intent(OrderTaking.this, ConfigV1.class);
                appProperties.putExtra("CallingActivity", "orderTaking");
                startActivity(appProperties);
                break;
            case 6:
                confirmCancelOrder();
                break;
            case Menu.FIRST + 300:
                showNextFilter();
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        try {

            // The menu is rebuilt on each call, so clearing it first prevents duplicate items.
            menu.clear();
            /**
             * group, item id, order, title
             * */
            menu.add(Menu.FIRST, Menu.FIRST, 0,
                    R.string.TitleText_Filter);
            menu.add(Menu.FIRST, 2, 1,
                    R.string.TitleText_Copy_SO);
            menu.add(Menu.FIRST, 3, 2,
                    R.string.TitleText_Past_Sales);
            menu.add(Menu.FIRST, 4, 3,
                    R.string.scan_barcode);
            menu.add(Menu.FIRST, 5, 4,
                    R.string.MenuBtnText_Config);



            menu.findItem(Menu.FIRST).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_copy);
            menu.findItem(3).setIcon(R.drawable.action_sales_history);
            menu.findItem(4).setIcon(R.drawable.action_barcode);
            menu.findItem(5).setIcon(R.drawable.action_config);



            // Voiding is offered only for order status 2 when invoice generation mode is 1 or 2;
            // selecting it goes to confirmCancelOrder.
            if (orderStatus == 2) {
                if ((RouteInfo.getInvoiceGenerationMode() == 1)
                        || (RouteInfo.getInvoiceGenerationMode() == 2)) {
                    menu.add(Menu.FIRST, 6, 5,
                            R.string.LblText_VOID_Transaction);
                    menu.findItem(6).setIcon(R.drawable.action_order_void);
                }

            }
        } catch (Exception ex) {
            ErrorLogger.logError("onPrepareOptionsMenu", ex, getClass().getSimpleName());
        }
    }
}
