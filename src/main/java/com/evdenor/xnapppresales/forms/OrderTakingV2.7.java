package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.HeldOrderHelper;
import app.data.OrderCalculator;
import app.data.OrderSession;
import app.data.RouteSession;
import app.data.VisitSession;
import app.util.AppConfig;
import app.util.AppFlags;
import util.AppLogger;
import app.util.AppUtils;
import app.util.PermissionUtils;
import app.adapters.DebouncedDialogClickListener;

import order.OrderData;

import java.io.File;
import java.util.Locale;

/**
 * Order-taking screen that dispatches the results of its child screens by request and result code.
 * preOrder and dataLoaded are static, so every instance shares them and they keep their values
 * after the activity finishes.
 */
public class OrderTakingV2 extends TransactionBaseV2 {

    /**
     * Chooses the flow: the pre-order path shows a confirmation and closes the screen, otherwise
     * the order is saved in the background. It also changes which hierarchy level request 2
     * selects.
     */
    public static boolean preOrder;
    /**
     * Request 2 only refreshes the hierarchy when this is set.
     */
    public static boolean dataLoaded = false;
    public int digitalPhotoId;
    public String digitalPhotoFileName = "";

    /**
     * Restores held quantities and prices onto the loaded order items. A held row whose ItemNumber
     * matches no item is skipped. Any exception is logged and swallowed, so rows handled before
     * the failure stay applied.
     */
    public final void loadHeldData() {

        try {

            // The items must be loaded first, because held rows are matched against
            // OrderTaking.items.
            loadOrderData();

            Cursor cursor = HeldOrderHelper.getHeldOrderData(this, AppFlags.enabled);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    do {

                        for (int item = 0; item < OrderTaking.items.size(); item++) {

                            OrderData.OrderItem orderItem = OrderTaking.items.get(item);

                            String itemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));

                            // Items are matched by exact, case-sensitive item number.
                            if (!orderItem.getItemNumber().equals(itemNumber)) {
                                continue;
                            }

                            // This parsed ItemQuantity is the value passed to
                            // updateOrderQuantities below, not the display column set on the next
                            // lines.
                            double decQty = AppUtils.parseQuantity(cursor.getString(cursor.getColumnIndex("ItemQuantity")));

                            orderItem.setItemQuantity(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));
                            orderItem.setDisplayItemQuantity(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));

                            orderItem.setItemTransactionType(cursor.getString(cursor.getColumnIndex("ItemTransactionType")));
                            orderItem.setPreOrderQuantity(cursor.getDouble(cursor.getColumnIndex("PreOrderQuantity")));

                            orderItem.setItemPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                            orderItem.setItemAmount(AppUtils.roundAmount(AppUtils.multiplyAmounts(orderItem.getItemPriceValue(), CurrencySettings.getCurrencyPrecision())));

                            orderItem = updateOrderQuantities(this, decQty, orderItem);
                            OrderTaking.items.set(item, orderItem);

                            // Only the first item with this number takes the held row.
                            break;

                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            AppLogger.logError("loadHeldData", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Every path runs inside one try block, so a failure in any branch is logged and the result is
     * dropped without rethrowing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            AppUtils.checkSession(this);

            AppLogger.logInfo("OnActivityResult-req:" + requestCode + ",res:" + resultCode, this.getClass().getSimpleName(), 4, "NAV");

            // Pending quantities are applied whatever the result code is, before the outcome is
            // handled.
            if (requestCode == 1) {

                // Apply the pending quantities before handling the result
                for (int itemIndex = 0; itemIndex < OrderTaking.items.size(); itemIndex++) {

                    OrderData.OrderItem orderItem = OrderTaking.items.get(itemIndex);

                    if (orderItem.getPendingQuantity() > 0) {

                        orderItem = updateOrderQuantities(this, orderItem.getPendingQuantity(), orderItem);
                        OrderTaking.items.set(itemIndex, orderItem);

                    }

                }

                if (resultCode == RESULT_OK) {

                    if (preOrder) {
                        AlertDialog.Builder ordTakenDialog = new AlertDialog.Builder(this);

                        ordTakenDialog.setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.MenuBtnText_Order))
                                .setMessage(getString((R.string.Msg_PreOrderTakenSuccess)))
                                .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        AppLogger.logInfo("PreOrder Taken Successfully - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                                        OrderSession orderSession = new OrderSession(OrderTakingV2.this);
                                        orderSession.release();
                                        OrderCalculator.reset();
                                        dialog.dismiss();
                                        OrderTakingV2.this.finish();
                                    }
                                }).show();
                    }
                    else {
                        toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
                        deletePreOrderFile();

                        progressDialog = ProgressDialog.show(this,
                                "",
                                getString(R.string.Msg_saving),
                                true,
                                false);

                        // Save the order in the background and report the outcome on the UI thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // This check runs on the worker thread, so the success and failure
                                // outcomes are posted to handlers to touch the UI.
                                if (OrderTakingV2.isReady(OrderTakingV2.this)) {

                                    OrderTakingV2.getSuccessHandler(OrderTakingV2.this).post(new Runnable() {

                                        @Override
                                        public void run() {

                                            AlertDialog.Builder ordTakenDialog = new AlertDialog.Builder(OrderTakingV2.this);

                                            ordTakenDialog.setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setCancelable(false)
                                                    .setTitle(getString(R.string.MenuBtnText_Order))
                                                    .setMessage(getString((R.string.Msg_OrderTakenSuccess)))
                                                    .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {

                                                        @Override
                                                        public void handleDialogClick(DialogInterface dialog, int which) {

                                                            // The clicked dialog is stored before the quota or
                                                            // finish step that follows.
                                                            OrderTakingV2.setDialog(OrderTakingV2.this, dialog);

                                                            AppLogger.logInfo("Order Taken Successfully - Ok clicked", getClass().getSimpleName(), 3, "NAV");

                                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                                                                    .setEnabled(false);

                                                            // In quota mode 1 the quota query for the current
                                                            // customer is built off the UI thread and handed to
                                                            // the message handler. Any other mode finishes
                                                            // directly.
                                                            if (AppSettings.getQuotaMode() == 1) {

                                                                OrderTakingV2.setProgressDialog(OrderTakingV2.this,
                                                                        ProgressDialog.show(OrderTakingV2.this,
                                                                        "",
                                                                        getString(R.string.LblText_Location_QuotaLoading)));

                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The last error is cleared before the query message
                                                                        // is sent, so a stale error is not reported for this
                                                                        // load.
                                                                        OrderTakingV2.setLastError(OrderTakingV2.this, "");
                                                                        OrderTakingV2.getMessageHandler(OrderTakingV2.this)
                                                                                .sendMessage(CategoryQueries.createQueryMessage(OrderTakingV2.this, CustomerInfo.getCustomerCode()));
                                                                    }
                                                                }).start();

                                                            } else {

                                                                OrderTakingV2.finishLoad(OrderTakingV2.this);

                                                            }
                                                        }
                                                    })
                                                    .show();

                                            // The saving dialog is dismissed only after the
                                            // success dialog is shown, so one dialog is always on
                                            // screen.
                                            if (OrderTakingV2.getSavingDialog(OrderTakingV2.this) != null) {

                                                if (OrderTakingV2.getSavingDialogToCheck(OrderTakingV2.this).isShowing()) {

                                                    OrderTakingV2.getSavingDialogToDismiss(OrderTakingV2.this).dismiss();

                                                }

                                            }

                                        }

                                    });

                                } else {

                                    OrderTakingV2.getFailureHandler(OrderTakingV2.this).post(new Runnable() {

                                        @Override
                                        public void run() {

                                            Toast dialog = Toast.makeText(getApplicationContext(), getString(R.string.Msg_Order_taking_failed), Toast.LENGTH_LONG);
                                            dialog.show();

                                            // On failure the session is released and the screen
                                            // closes without a retry.
                                            OrderSession orderSession = new OrderSession(OrderTakingV2.this);
                                            orderSession.release();

                                            OrderTakingV2.finishOrder(OrderTakingV2.this);
                                            AppLogger.logInfo("OrderTaking - Finish: Ordertaking Failed", getClass().getSimpleName(), 4, "NAV");

                                            OrderTakingV2.this.finish();

                                            if (OrderTakingV2.getFailedSavingDialog(OrderTakingV2.this) != null) {

                                                if (OrderTakingV2.getFailedSavingDialogToCheck(OrderTakingV2.this).isShowing()) {

                                                    OrderTakingV2.getFailedSavingDialogToDismiss(OrderTakingV2.this).dismiss();

                                                }

                                            }

                                        }

                                    });

                                }

                            }
                        }).start();

                    }

                    return;

                } else if (resultCode == 2 || resultCode == 3) {

                    resetFilters();

                    // data is read without a null check, so result codes 2 and 3 need an Intent.
                    // normID defaults to 0 when the extra is absent.
                    int normID = data.getIntExtra("normID", 0);
                    String normIndex = data.getStringExtra("normCode");
                    boolean normFound = false;

                    // The first match wins, checked in this order: a top-level id, an assortment
                    // category, then a child id. If nothing matches, the selection fields keep the
                    // values they had before.
                    for (DbCategoryBase category : TransactionBase.hierarchyList) {

                        if (category.getCategoryId() == normID) {

                            selectedCategoryId = category.getCategoryId();
                            scanMatched = category.getCategoryNumber();
                            achievementStore = category.getCategoryDescription();
                            selectedNormIndex = category.getCategoryCode();
                            selectedSubCategoryId = 0;
                            break;

                        } else if (category.getCategoryNumber().toUpperCase(Locale.ROOT).contains("ASSORTMENT") && normIndex != null &&
                                (normIndex.equalsIgnoreCase("ASSORTMENT") || normIndex.equalsIgnoreCase(category.getCategoryNumber()))) {

                            selectedCategoryId = category.getCategoryId();
                            scanMatched = category.getCategoryNumber();
                            achievementStore = category.getCategoryDescription();
                            selectedNormIndex = category.getCategoryCode();
                            selectedSubCategoryId = 0;
                            break;

                        } else if (null != category.getChildren()) {

                            for (int index = 0; index < category.getChildren().size(); index++) {

                                DbCategoryBase subCategory = (DbCategoryBase) category.getChildren().get(index);

                                if (subCategory.getCategoryId() == normID) {

                                    selectedCategoryId = category.getCategoryId();
                                    scanMatched = category.getCategoryNumber();
                                    achievementStore = category.getCategoryDescription();
                                    selectedNormIndex = category.getCategoryCode();
                                    selectedSubCategoryId = subCategory.getCategoryId();
                                    cachedItems = subCategory.getCategoryDescription();
                                    selectedSubIndex = subCategory.getCategoryCode();
                                    normFound = true;
                                    break;

                                }
                            }

                        }

                        // A child match only breaks the inner loop, so this flag stops the outer
                        // one.
                        if (normFound) {
                            break;
                        }

                    }

                    // The list is rebuilt from scratch, so each contains check below only sees
                    // entries added earlier in this block.
                    filterResponses.clear();

                    if (!filterResponses.contains(new FilterResponse(0, "-1"))) {
                        filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                    }
                    if (!filterResponses.contains(new FilterResponse(1, "-1"))) {
                        filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                    }
                    if (!filterResponses.contains(new FilterResponse(2, "-1"))) {
                        filterResponses.add(new FilterResponse(2, normsCategories, getString(R.string.Msg_All)));
                    }
                    if (!filterResponses.contains(new FilterResponse(3, "-1"))) {
                        // Type 3 shows the matched subcategory if there is one, otherwise the
                        // top-level category. The summary call below uses the same choice.
                        if (selectedSubCategoryId == 0) {
                            filterResponses.add(new FilterResponse(3, Integer.toString(selectedCategoryId), achievementStore));
                        } else {
                            filterResponses.add(new FilterResponse(3, Integer.toString(selectedSubCategoryId), cachedItems));
                        }
                    }
                    if (!filterResponses.contains(new FilterResponse(4, "-1"))) {
                        filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));
                    }

                    PermissionUtils.showFilters(this, filterListView, filterResponses);

                    filterNorms = true;

                    setOrderSummaryCategoryData((selectedSubCategoryId == 0 ? selectedCategoryId : selectedSubCategoryId), scanMatched);

                    toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                    return;

                } else if (resultCode == RESULT_CANCELED) {

                    toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                }

                return;

            } else if (requestCode == 2) {

                //Refresh the Hierarchy List

                if (dataLoaded) {

                    toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                    DbCategoryBase selectedHierarchy = null;
                    // The default is the last hierarchy level. Outside pre-order with transaction
                    // mode 1 it is the level above that. For example, a list of 5 gives index 4,
                    // or 3 in mode 1.
                    int hier = TransactionBase.hierarchyList.size() - 1;

                    if (!preOrder) {

                        if (AppSettings.getTransactionMode() == 1) {

                            hier = TransactionBase.hierarchyList.size() - 2;

                        }

                    }

                    selectedHierarchy = getCategoryAt(hier);
                    selectedCategoryId = selectedHierarchy.getCategoryId();
                    scanMatched = selectedHierarchy.getCategoryNumber();
                    achievementStore = selectedHierarchy.getCategoryDescription();
                    selectedNormIndex = selectedHierarchy.getCategoryCode();

                    // Only the first type-2 filter is replaced. The break after the remove is
                    // needed, because going on with the for-each after removing from the list it
                    // walks would throw ConcurrentModificationException.
                    for (FilterResponse data1 : filterResponses) {

                        if (data1.getFilterType().intValue() == 2) {

                            filterResponses.remove(data1);

                            break;

                        }

                    }

                    filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), achievementStore));

                    PermissionUtils.showFilters(this, filterListView, filterResponses);

                    loadSubHierarchyFilterData();

                }

                return;

            } else if (requestCode == 3 && resultCode == RESULT_OK) {

                // Review the promotions first when the customer has any
                if (CustomerInfo.getPromotionCount() != 0) {
                    Intent intent = new Intent(this, PromotionReview.class);
                    intent.putExtra("TransactionType", AppFlags.enabled);
                    startActivityForResult(intent, 4);
                } else {
                    proceedToOrder();
                }

                return;

            } else if (requestCode == 3 && resultCode == RESULT_CANCELED) {

                // Canceling request 3 still applies pending quantities, the same as request 1.
                for (int i = 0; i < OrderTaking.items.size(); i++) {

                    OrderData.OrderItem orderItem = OrderTaking.items.get(i);

                    if (orderItem.getPendingQuantity() > 0) {

                        orderItem = updateOrderQuantities(this, orderItem.getPendingQuantity(), orderItem);
                        OrderTaking.items.set(i, orderItem);

                    }

                }

                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

            } else if ((requestCode == 3 && resultCode == RESULT_FIRST_USER) ||
                    (requestCode == 4 && resultCode == RESULT_OK)) {

                proceedToOrder();

                return;

            } else if (requestCode == 4 && resultCode == RESULT_CANCELED) {

                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                return;

            } else if (requestCode == filterRequestCode && resultCode == RESULT_OK) {    //filter requestCode

                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                // The filter screen's list replaces the current filters entirely before they are
                // refreshed and shown.
                filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.hierarchyExtra);
                refreshFilters();

                PermissionUtils.showFilters(this, filterListView, filterResponses);

                return;

            } else if (requestCode == barcodeRequestCode) {

                // Next is re-enabled whether or not the scan succeeded.
                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);

                if (resultCode == RESULT_OK) {
                    String scanContent = data.getStringExtra("SCAN_RESULT");
                    processBarcode(scanContent, false);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
                }

                return;

            } else if (requestCode == 100 && resultCode == RESULT_CANCELED && AppConfig.photoCaptureMode == 2) {
                //Alert:Capture Photo Mandatory

                AppLogger.logInfo("Alert:Photo Capture Mandatory", this.getClass().getSimpleName(), 4, "NAV");

                AlertDialog.Builder alertPhotoCaptureMandatoryDialog = new AlertDialog.Builder(OrderTakingV2.this);
                alertPhotoCaptureMandatoryDialog.setTitle(getString(R.string.Msg_Prompt));
                alertPhotoCaptureMandatoryDialog.setMessage(getString(R.string.Msg_Photo_Mandatory))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Ok),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int id) {
                                        OrderTakingV2.refreshView(OrderTakingV2.this);
                                    }
                                });
                AlertDialog alert = alertPhotoCaptureMandatoryDialog.create();
                alert.show();

                return;

            } else if (requestCode == 100 && resultCode == RESULT_OK) {

                // The photo directory is created if it is missing.
                File f = getExternalFilesDir("/DigitalPhoto/");

                if (!f.exists()) {
                    f.mkdir();
                }

                // The name is appended with no separator added, so digitalPhotoFileName has to
                // carry its own leading separator.
                f = new File(f.getPath() + digitalPhotoFileName);

                // The photo path is recorded only if the file exists. The order state moves on
                // either way.
                if (f.exists()) {
                    CategoryQueries.updateColumnValue(this, RouteSession.getRouteCode(), VisitSession.getVisitCode(), digitalPhotoId,
                            f.getPath(), "DigitalPhotoPath");
                }

                setOrderState(true);

                return;

            } else if (requestCode == 5) {

                // Capture mode 1 asks first, mode 2 requires the camera, and any other mode moves
                // on without a photo.
                int captureMode = AppConfig.photoCaptureMode;

                if (captureMode == 1) {
                    //Prompt:Start Capture Photo

                    AlertDialog.Builder startCapturePhotoDialog = new AlertDialog.Builder(this);
                    startCapturePhotoDialog.setTitle(getString(R.string.Msg_Prompt));
                    startCapturePhotoDialog.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Msg_Yes),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int id) {
                                            OrderTakingV2.refreshView(OrderTakingV2.this);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.Msg_No),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int id) {
                                            OrderTakingV2.setControlsEnabled(OrderTakingV2.this, true);
                                            dialog.dismiss();
                                        }
                                    }); // end of dialog setup
                    AlertDialog alert = startCapturePhotoDialog.create();
                    alert.show();

                } else if (captureMode == 2) {

                    requestCameraPermission();

                } else {

                    setOrderState(true);

                }

                return;

            } else if (requestCode == 100 && resultCode == RESULT_CANCELED) {

                setOrderState(true);

                return;

            } else if (requestCode == 8 && resultCode == RESULT_OK) {

                enableBI300Service();

                return;

            } else if (requestCode == 6) {

                // Returning from request 6 drops the keyboard and search focus.
                hideKeyboard();
                searchField.clearFocus();

            }

        } catch (Exception e) {
            AppLogger.logError("onActivityResult", e, this.getClass().getSimpleName());
        }
    }

}
