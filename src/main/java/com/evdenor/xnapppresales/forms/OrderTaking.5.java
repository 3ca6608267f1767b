package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import data.AppMode;
import data.AppSettings;
import data.CustomerContext;
import data.FeatureFlags;
import app.data.HeldOrderHelper;
import data.OrderDbAdapter;
import app.data.OrderSession;
import data.QueryFilter;
import data.VisitContext;

import order.OrderData;

import java.io.File;
import java.util.ArrayList;

import app.adapters.DebouncedDialogClickListener;

/**
 * Order-taking screen. Its item list and cap quota list are static, so they are shared by every
 * instance of this activity and outlive any one of them.
 */
public class OrderTaking extends TransactionBase {
    /**
     * Replaced by loadCapQuota on each call. It is empty if the query returns no cursor, and may
     * be only partly filled if reading a row throws.
     */
    public static ArrayList<OrderData.CapQuota> capQuotaList;
    public static ArrayList<OrderData.OrderItem> items = new ArrayList<>();
    public static boolean heldDataPending = false;
    public OrderDbAdapter orderAdapter;
    public OrderAdapter groupAdapter;
    public int currentTransactionKey;
    public ArrayList<OrderData.OrderItem> orderItems = new ArrayList<>();
    public String photoFileName = "";

    public class ItemViewHolder {
        public TextView itemCode, titleView, codeView, totalView, availableQty;
        public LinearLayout layoutAchieved, actionLayout, detailLayout, basePackSeparator;
        public ImageView expandIcon, fullFillIcon;
        public TextView fourthText;
    }

    /**
     * Rebuilds capQuotaList from the cap quota rows of the given route product transaction. The
     * list is replaced before the query, so a failed load never leaves old entries behind.
     */
    public final void loadCapQuota(int routeProdTranKey) {

        try {
            capQuotaList = new ArrayList<>();
            Cursor cursor = orderAdapter.getCapQuotaDetails(routeProdTranKey);
            if (cursor == null) return;
            if (cursor.moveToFirst()) {
                do {
                    OrderData.CapQuota capQuotaObj = new OrderData().new CapQuota();
                    capQuotaObj.setRouteProductId(cursor.getString(cursor.getColumnIndex("RouteProductCapQuotaID")));
                    capQuotaObj.setItemNumber(cursor.getInt(cursor.getColumnIndex("ItemNumber")));
                    double capQuota = cursor.getDouble(cursor.getColumnIndex("CapQuota"));
                    capQuotaObj.setCapQuota(capQuota);
                    double quotaUsed = cursor.getDouble(cursor.getColumnIndex("QuotaUsed"));
                    capQuotaObj.setQuotaUsed(quotaUsed);
                    // Remaining quantity is derived, not read: a cap of 10 with 4 used gives 6.
                    capQuotaObj.setRemainingQty(capQuota - quotaUsed);
                    capQuotaObj.setRealTimeQty(cursor.getDouble(cursor.getColumnIndex("RealTimeQty")));
                    capQuotaList.add(capQuotaObj);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            ErrorLogger.e("loadCapQuota", ex, getClass().getSimpleName());
        }
    }

    /**
     * Loads the order items first, then overlays held quantities onto the entries whose item
     * number matches a held row. Held rows with no matching item are ignored. heldDataPending is
     * cleared only when the whole load finishes without an exception.
     */
    public final void loadHeldData() {
        try {
            loadOrderData();
            Cursor cursor = HeldOrderHelper.getHeldOrderData(this, AppFlags.transactionType);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        for (int iLoop = 0; iLoop < items.size(); iLoop++) {
                            OrderData.OrderItem itemObj = items.get(iLoop);
                            String strItemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));
                            if (!itemObj.getItemNumber().equals(strItemNumber)) {
                                continue;
                            }
                            double enteredQty = AppUtils.parseQuantity(cursor.getString(cursor.getColumnIndex("ItemQuantity")));
                            // Display quantity and display text both come from the same
                            // DisplayItemQuantity column.
                            itemObj.setDisplayQuantity(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));
                            itemObj.setDisplayText(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));


                            itemObj.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));


                            // Allowed quantity and the held flag are set on the item before it is
                            // passed to applyQuantity.
                            itemObj.setAllowedQty(QueryFilter.queryUnitQty(this, itemObj.getItemNumber(), itemObj.getItemUnit()));
                            itemObj.setHeld(true);
                            OrderData.OrderItem orderItemNew = applyQuantity(this, enteredQty, itemObj);
                            // The item returned by applyQuantity replaces the list entry. The
                            // break means only the first item with a matching number takes the
                            // held row.
                            items.set(iLoop, orderItemNew);
                            break;
                        }
                    } while (cursor.moveToNext());

                }
                cursor.close();
            }
            heldDataPending = false;
        } catch (Exception ex) {
            ErrorLogger.e("loadHeldData", ex, getClass().getSimpleName());
        }
    }


    /**
     * Request 4 is PromotionReview, started below. Branch order matters: the mandatory-photo
     * cancel case for request 100 must stay above the plain cancel case for request 100, or that
     * case would return to the menu without the prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.updateLastActivity(this);
        ErrorLogger.i("OnActivityResult-req:" + requestCode + ",res:" + resultCode, getClass().getSimpleName(), 4, "NAV");
        if (requestCode == 1) {
            // Re-apply entered quantities whatever the summary screen returned
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                OrderData.OrderItem item = items.get(itemIndex);
                if (item.getQuantity() > 0) {
                    OrderData.OrderItem orderItemNew = applyQuantity(this, item.getQuantity(), item);
                    items.set(itemIndex, orderItemNew);
                }
            }
            // The activity stays open only if the order saves. On failure the session is released
            // and the screen finishes.
            if (resultCode == Activity.RESULT_OK) {
                if (saveOrder()) {
                    new android.app.AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(getString(R.string.MenuBtnText_Order))
                            .setMessage(getString(R.string.Msg_OrderTakenSuccess))
                            .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                @Override
                                public void handleDialogClick(DialogInterface dialog, int which) {
                                    ErrorLogger.i("Order Taken Successfully - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                                    ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                    // In quota mode 1, the quota message is built on a worker
                                    // thread and posted through the message handler. The progress
                                    // dialog is shown before the thread starts.
                                    if (AppSettings.getQuotaMode() == 1) {
                                        OrderTaking taking = OrderTaking.this;
                                        setLoadingDialog(taking, ProgressDialog.show(taking, "", taking.getString(R.string.LblText_Location_QuotaLoading)));
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setStatusTextC(OrderTaking.this, "");
                                                getMessageHandler(OrderTaking.this).sendMessage(QueryFilter.buildQuotaMessage(OrderTaking.this, CustomerContext.currentCustomerId()));
                                            }
                                        }).start();
                                    }
                                    else {
                                        finishMessageUpdate(OrderTaking.this);
                                    }
                                }
                            }).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.Msg_Order_taking_failed), Toast.LENGTH_LONG).show();
                    new OrderSession(this).release();
                    resetSubNormsFilter();
                    ErrorLogger.i("OrderTaking - Finish: Ordertaking Failed", getClass().getSimpleName(), 4, "NAV");
                    finish();
                }
            } else if (resultCode == 2 || resultCode == 3) {
                // normID defaults to 0 when the extra is absent. If nothing matches, the previous
                // selection is kept.
                int newNormID = data.getIntExtra("normID", 0);
                String newNormCode = data.getStringExtra("normCode");
                boolean norIdFount = false;
                for (int iConstraints = 0; iConstraints < TransactionBase.hierarchyList.size(); iConstraints++) {
                    DbCategoryBase dbConstraintsBase = TransactionBase.hierarchyList.get(iConstraints);

                    // A top-level category matches on its id, or on the ASSORTMENT code
                    // (case-insensitive) when the returned code is also ASSORTMENT.
                    if (dbConstraintsBase.getId() == newNormID || (dbConstraintsBase.getCode().equalsIgnoreCase("ASSORTMENT") &&
                            newNormCode != null && newNormCode.equalsIgnoreCase("ASSORTMENT"))) {
                        selectedCategoryId = dbConstraintsBase.getId();
                        selectedCategoryCode = dbConstraintsBase.getCode();
                        selectedCategoryName = dbConstraintsBase.getName();
                        selectedCategoryDescription = dbConstraintsBase.getDescription();
                        // Sub-category id 0 marks a top-level selection. The check below relies on
                        // it to choose the label and the id to load.
                        selectedSubCategoryId = 0;
                        break;
                    }
                    else {
                        if (dbConstraintsBase.getChildren() != null) {
                            for (int is = 0; is < dbConstraintsBase.getChildren().size(); is++) {
                                DbCategoryBase subCatObj = (DbCategoryBase) dbConstraintsBase.getChildren().get(is);
                                if (subCatObj.getId() == newNormID) {
                                    selectedCategoryId = dbConstraintsBase.getId();
                                    selectedCategoryCode = dbConstraintsBase.getCode();
                                    selectedCategoryName = dbConstraintsBase.getName();
                                    selectedCategoryDescription = dbConstraintsBase.getDescription();


                                    selectedSubCategoryId = subCatObj.getId();
                                    selectedSubCategoryName = subCatObj.getName();
                                    subCatObj.getDescription();
                                    norIdFount = true;
                                    break;
                                }
                            }
                        }

                    }
                    // Stops the outer loop once a sub-category has matched. A top-level match
                    // breaks out directly.
                    if (norIdFount) break;
                }
                showingCachedSearch = true;
                if (selectedSubCategoryId == 0) {
                    summaryLabel.setText(selectedCategoryName);
                    loadSummaryCategories(selectedCategoryId, selectedCategoryCode);
                } else {
                    summaryLabel.setText(selectedSubCategoryName);
                    loadSummaryCategories(selectedSubCategoryId, selectedCategoryCode);
                }
                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            }

        } else if (requestCode == 2) {
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            // Request 2 always falls back to the last category in hierarchyList.
            DbCategoryBase lastCategory = getCategoryAt(TransactionBase.hierarchyList.size() - 1);
            selectedCategoryId = lastCategory.getId();
            selectedCategoryCode = lastCategory.getCode();
            selectedCategoryName = lastCategory.getName();
            selectedCategoryDescription = lastCategory.getDescription();
            summaryLabel.setText(selectedCategoryName);
            onAdvanceFilterSelected();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // With cap quota enabled, PromotionReview (request 4) runs before the order summary.
            // Otherwise the summary opens directly.
            if (CustomerContext.isCapQuotaEnabled() != 0) {
                Intent intent = new Intent(OrderTaking.this, PromotionReview.class);
                intent.putExtra("TransactionType", AppFlags.transactionType);
                startActivityForResult(intent, 4);
            }
            else {
                openOrderSummary();
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_CANCELED) {
            // On cancel, entered quantities are re-applied, the same as after request 1.
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                OrderData.OrderItem item = items.get(itemIndex);
                if (item.getQuantity() > 0) {
                    OrderData.OrderItem orderItemNew = applyQuantity(this, item.getQuantity(), item);
                    items.set(itemIndex, orderItemNew);
                }
            }
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
        } else if ((requestCode == 3 && resultCode == 1) || (requestCode == 4 && resultCode == Activity.RESULT_OK)) {
            openOrderSummary();
        } else if (requestCode == 4 && resultCode == Activity.RESULT_CANCELED) {
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
        } else if (requestCode == filterRequestCode && resultCode == Activity.RESULT_OK) {
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            ArrayList<FilterHierarchy.FilterResponse> filterList = data.getParcelableArrayListExtra(FilterHierarchy.FILTER_RESULTS_EXTRA);
            // Sub-norm filters are reset before the returned selections are applied. Each
            // selection is then applied in list order.
            resetSubNormsFilter();
            for (FilterHierarchy.FilterResponse obj : filterList) {


                switch (obj.getFilterType()) {
                    case 0: {
                        primaryFilterCode = obj.getValue();
                        for (DbCategoryBase filterGroup : primaryFilters) {
                            if (!filterGroup.getCode().equals(primaryFilterCode)) {
                                continue;
                            }
                            primaryLabel.setText(filterGroup.getName());
                            break;
                        }
                        // The first selection only initialises the filter
                        if (primaryFilterInitialized) {
                            onAdvanceFilterSelected();
                        }
                        primaryFilterInitialized = true;
                        break;
                    }
                    case 1: {

                        secondaryFilterCode = obj.getValue();
                        for (DbCategoryBase filterGroup : secondaryFilters) {
                            if (!filterGroup.getCode().equals(secondaryFilterCode)) {
                                continue;
                            }
                            secondaryLabel.setText(filterGroup.getName());
                            break;
                        }


                        // As with the primary filter, the first selection only initialises the
                        // filter.
                        if (secondaryFilterInitialized) {
                            onAdvanceFilterSelected();
                        }
                        secondaryFilterInitialized = true;
                        break;
                    }
                    case 2: {
                        // Type 2 values must be numeric, because Integer.valueOf throws
                        // NumberFormatException otherwise.
                        selectedCategoryId = Integer.valueOf(obj.getValue());
                        for (DbCategoryBase parentCategory : TransactionBase.hierarchyList) {
                            if (parentCategory.getId() != Integer.valueOf(obj.getValue()).intValue()) {
                                continue;
                            }
                            selectedCategoryCode = parentCategory.getCode();
                            selectedCategoryName = parentCategory.getName();
                            selectedCategoryDescription = parentCategory.getDescription();
                            break;
                        }
                        summaryLabel.setText(selectedCategoryName);
                        onAdvanceFilterSelected();
                        if (!primaryFilterCode.equals("0")) {
                            primaryFilterCode.equals(getString(R.string.Msg_All));
                        }
                        break;
                    }
                    case 3: {

                        // A value of "0" leaves the sub-category selection unchanged.
                        if (!obj.getValue().equals("0")) {
                            selectedSubCategoryId = Integer.valueOf(obj.getValue());
                            DbCategoryBase ss = TransactionBase.achievementStore.findCategory(obj.getValue());
                            selectedSubCategoryName = ss.getName();
                            selectedCategoryCode = ss.getCode();
                            ss.getDescription();
                            summaryLabel.setText(selectedSubCategoryName);
                            onAdvanceFilterSelected();
                        }
                        break;
                    }

                }
            }


            // Returns straight after applying the filters, so no later branch runs for this
            // result.
            return;
        }
        else if (requestCode == scanRequestCode) {
            toolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            if (resultCode == Activity.RESULT_OK) {
                String scannedBarCode = data.getStringExtra("SCAN_RESULT");
                filterByScan(scannedBarCode, false);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // On scan cancel, the previously expanded group is reopened and the toolbar
                // hidden, but only if a group was expanded (-1 means none).
                int groupIndex = expandedGroupIndex;
                if (groupIndex != -1) {
                    expandableList.expandGroup(groupIndex);
                    listPanel.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.GONE);
                }
                Toast.makeText(OrderTaking.this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
            }
        }

        else if (resultCode == Activity.RESULT_CANCELED && requestCode == 100 && AppConfig.photoCaptureMode == 2)
        {
            ErrorLogger.i("Alert:Photo Capture Mandatory", getClass().getSimpleName(), 4, "NAV");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(getString(R.string.Msg_Photo_Mandatory))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int id) {
                            refreshPromoLines(OrderTaking.this);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }

        else if (resultCode == Activity.RESULT_OK && requestCode == 100)
        {
            File file = null;
            // The directory is created if it is missing. photoFileName is appended to the path
            // with no separator added.
            File prvCusDocPath = getExternalFilesDir("/DigitalPhoto/");

            if (!prvCusDocPath.exists())
                prvCusDocPath.mkdirs();
            file = new File(prvCusDocPath.getPath() + photoFileName);
            // The photo path is saved only if the file exists. The screen returns to the operation
            // menu either way.
            if (file.exists()) {
                QueryFilter.saveDigitalPhotoPath(this, AppMode.current(), VisitContext.currentVisitId(), currentTransactionKey,
                        file.getPath(), "DigitalPhotoPath");
            }
            returnToOperationMenu();
        }
        else if (requestCode == 5)
        {
            // 1: photo optional, 2: photo mandatory
            if (AppConfig.photoCaptureMode == 1)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int id) {
                                refreshPromoLines(OrderTaking.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int id) {
                                finishOrderTaking(OrderTaking.this);
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if (AppConfig.photoCaptureMode == 2) {

                // In mandatory mode, the camera permission is requested without asking the user
                // first.
                requestCameraPermission();
            }
            else
            {
                returnToOperationMenu();
            }

        }
        else if (resultCode == Activity.RESULT_CANCELED && requestCode == 100)
        {
            returnToOperationMenu();
        }
        else if (requestCode == 8 && resultCode == Activity.RESULT_OK)
        {
            enableBI300Service();
        }



    }

    /**
     * Applies the keypad quantity to the current item, or clears it when the button reads Clear.
     * The button text is the only record of which state it is in.
     */
    public void onBtnKeyPadCopy(View view) {
        try {
            double totalQty = 0;
            OrderData.OrderItem item = resetDisplayQty(orderItems.get(keypadGroupIndex));
            int keypadQty = (int) item.getEnteredQty();

            // Cap quota check: the new quantity counts for this item, and the remaining quantity
            // counts for each other item under the same route product. Example: cap 10, used 2,
            // another item with 3 remaining, keypad 6 gives 9 > 8, so the entry is rejected. With
            // cap quota mode 0, totalQty stays 0 and the check never fires.
            if (FeatureFlags.getCapQuotaMode() != 0 && item.getCapQuota() > 0) {
                for (OrderData.CapQuota capQuotaObj : capQuotaList) {
                    if (capQuotaObj.getRouteProductId() != null && capQuotaObj.getRouteProductId().equals(item.getRouteProductId())) {
                        // Item numbers are compared as integers, so the item number must be
                        // numeric.
                        if (capQuotaObj.getItemNumber() == Integer.valueOf(item.getItemNumber()).intValue()) {
                            capQuotaObj.setRealTimeQty(keypadQty);
                            totalQty += keypadQty;
                        } else {
                            totalQty += capQuotaObj.getRemainingQty();
                        }
                    }
                }
            }

            // On rejection, the item's real-time quantity is reset to 0 and nothing is applied.
            if (item.getCapQuota() > 0 && totalQty > item.getCapQuota() - item.getQuotaUsed()) {
                Toast.makeText(this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();
                for (OrderData.CapQuota capQuotaObj : capQuotaList) {
                    if (capQuotaObj.getRouteProductId() != null && capQuotaObj.getRouteProductId().equals(item.getRouteProductId()))
                        if (capQuotaObj.getItemNumber() == Integer.valueOf(item.getItemNumber()).intValue()) {
                            capQuotaObj.setRealTimeQty(0);
                        }
                }
                return;
            }

            item.setEnteredQty(item.getEnteredQty());
            keypadQty = (int) item.getEnteredQty();
            String tempDisplayQty = "0";
            boolean isClear = false;
            Button btnCopy = (Button) findViewById(R.id.btnKeyPadCopy);
            if (btnCopy != null && btnCopy.getText().toString().trim().equalsIgnoreCase(getString(R.string.MenuBtnText_Clear))) {
                setKeypadValue("0");
                ArrayList<OrderData.ItemUnit> itemUnits = item.getUnits();
                // Builds one zero per unit. For example, three units give "0/0/0".
                for (int i = 0; i < itemUnits.size(); i++) {
                    if (i > 0)
                        tempDisplayQty += "/0";
                }
                item.setDisplayQuantity(tempDisplayQty);
                item.setDisplayText(tempDisplayQty);
                orderItems.set(keypadGroupIndex, item);
                updateItemRow(item);
                btnCopy.setText(getString(R.string.MenuBtnText_Copy));
                isClear = true;
                keypadQty = 0;
            } else {
                if (btnCopy != null) {
                    // The button switches to Clear only when a positive quantity was entered.
                    if (keypadQty > 0)
                        btnCopy.setText(getString(R.string.MenuBtnText_Clear));

                    // A display text with "/" means multiple units. The quantity comes from the
                    // unit conversion, and the keypad is reset.
                    if (item.getDisplayText().contains("/")) {
                        item = TransactionBase.applyUomConversion(item, keypadQty, this);
                        keypadQty = (int) item.getQuantity();
                        setKeypadValue("0");
                    } else {
                        tempDisplayQty = String.valueOf(keypadQty);
                        item.setDisplayQuantity(tempDisplayQty);
                        item.setDisplayText(tempDisplayQty);
                    }
                }
            }
            OrderData.OrderItem orderItemNew = applyQuantity(OrderTaking.this, keypadQty, item);
            orderItems.set(keypadGroupIndex, orderItemNew);
            updateItemRow(orderItemNew);
            // After a clear, the list is refreshed so the filter reflects the emptied item.
            if (isClear)
                onAdvanceFilterSelected();
            // If the expanded index is past the end of the list, the previous group is used
            // instead.
            if (orderItems.size() > expandedGroupIndex)
            {
                onKeypadGroupChanged(expandedGroupIndex);
                expandableList.expandGroup(expandedGroupIndex);
            }
            else
            {
                onKeypadGroupChanged(expandedGroupIndex - 1);
                expandableList.expandGroup(expandedGroupIndex - 1);
            }

        } catch (Exception ex) {
            ErrorLogger.e("btnCopy - onClick", ex, getClass().getSimpleName());
        }
    }

    /**
     * Moves the keypad to the next group and stops at the last one. The tracked focused group is
     * collapsed and moved along, but only when one is set.
     */
    public void onBtnKeyPadDown(View view) {

        try {


            if (keypadGroupIndex < groupAdapter.getGroupCount() - 1)
                keypadGroupIndex++;
            pendingRefresh = true;
            if (focusedGroup != -1) {
                expandableList.collapseGroup(focusedGroup);
                focusedGroup = keypadGroupIndex;
            }
            // keypadPartA is reset so the new group starts from a fresh keypad entry.
            keypadPartA = 0;
            onKeypadGroupChanged(keypadGroupIndex);
            expandableList.expandGroup(keypadGroupIndex);

        } catch (Exception ex) {
            ErrorLogger.e("onBtnKeyPadDown", ex, getClass().getSimpleName());
        }
    }

    /**
     * Toggles the label between Dozen and Unit. Any text other than Dozen becomes Dozen.
     */
    public void onBtnKeyPadDozen(View view) {
        try {
            if (dozenToggle.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)))
                dozenToggle.setText(getResources().getString(R.string.LblText_Unit));
            else
                dozenToggle.setText(getResources().getString(R.string.LblText_Dozen));
        } catch (Exception ex) {
            ErrorLogger.e("onBtnKeyPadDozen", ex, getClass().getSimpleName());
        }
    }
}
