/*
 * Drives the invoice item screen. A background thread builds the invoice lines in the shared
 * InvoiceSales lists from one of three sources, chosen by the OrderType extra: the suggested
 * invoice, a held invoice or a pre-sold order. The UI thread then loads the norm categories,
 * filters the lines into itemList and copies in the stock figures. Tapping a row opens the keypad,
 * whose handlers (typed values, backspace, Copy/Clear, the unit key and the mode key) edit the
 * open line, recompute it through updateOrderQuantities and copy it into InvoiceSales.orderItems
 * with updateOrderItem. InvoiceGroupAdapter draws itemList, while the footer totals come from
 * InvoiceSales.invoiceItems. Next opens the invoice summary, and a confirmed summary saves the
 * invoice, reduces van stock and moves on to payment or goods-received entry; route or session
 * type 6 turns the same screen into a delivery screen.
 */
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
import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.HeldOrderHelper;
import app.data.MessageHelper;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SequenceCounter;
import app.data.TransactionHeader;
import app.data.VisitSession;
import app.data.TaxSettings;
import app.invoice.inventory.InvoiceInventoryUpdater;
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
import java.util.Collections;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import app.data.DataLoader;
import app.data.NormDataSource;
import app.data.OrderSession;
import app.util.AppConstants;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.ConfigV1;
import com.evdenor.xnapppresales.structures.FilterResponse;
import android.view.Menu;
import app.data.CategoryQueries;
import app.data.ItemRecord;
import java.util.Map;
import com.evdenor.xnapppresales.forms.OrderTaking;
import order.NormCatalog;
import order.OrderData.ItemUnit;
import order.OrderData.OrderItem;
import android.app.ProgressDialog;
import app.data.OrderCalculator;
import app.sync.LogSender;
import network.ConnectionChecker;
import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnapppresales.forms.FilterHierarchy;
import com.evdenor.xnapppresales.forms.GRNEntry;
import com.evdenor.xnapppresales.forms.PromotionReview;
import java.util.Locale;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import app.adapters.ExpandableAdapterBase;
import app.data.DeliveryCancellation;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import app.data.DatabaseHelper2;
import ui.ScreenController;

//this class is used to call invoice screen
/**
 * Invoice item screen that builds order lines from the suggested-invoice cursor, overlays
 * held-order quantities capped by available stock, and builds the category and menu lists. Order
 * lines live in the shared InvoiceSales.orderItems list.
 *
 * Invoice screen that edits shared item lists in place. It works on InvoiceSales.invoiceItems,
 * OrderTaking.orderItems and the base class items list. Every handler logs and swallows
 * exceptions, so changes made before a failure remain.
 *
 * Invoice sales screen built on TransactionBaseV2; the same screen serves deliveries when the
 * session type is 6.
 */
public class InvoiceSalesV2 extends TransactionBaseV2 {
    /**
     * Static, so its value outlives one screen. initialize sets it to 0, and only hasTakenItems
     * changes it. For user type 6 it becomes 1 when both the keyed line count and the whole keyed
     * quantity match the pre-sold expectation, and 2 when either differs. Other user types leave
     * it at 0.
     */
    public static int takenState;

    /**
     * Collection mode handed to PayInvoice when the route's collection type is 6. Order type 2
     * replaces the default 1 with the caller's "PreOrderPaymentType" extra before the pre-sold
     * lines load.
     */
    public int preOrderPaymentType = 1;
    /**
     * Line count passed to the suggested-invoice cursor in loadOrderData. initialize copies it
     * from AppConfig.lineCount, and onCreate starts loading only after initialize, so the cursor
     * never sees the 0 this field starts with.
     */
    public int lineCounter = 0;
    /**
     * handleBackNavigation offers to hold or cancel the invoice only while this is -1. Any other
     * value makes back leave the screen at once without touching held data.
     */
    public int heldOrderId = -1;
    /**
     * The first two are the pre-sold line count and whole quantity that loadPreSoldOrderData
     * totals in sales mode 6 and hasTakenItems compares against. maxLines doubles as the request
     * code whose result closes this screen in onActivityResult.
     */
    public int expectedLineCount=0, expectedQuantity=0, maxLines=5;

    /**
     * Set from the opened line only on route type 1, in processGroupExpand. Backspace treats a
     * line whose quantity equals it as holding the maximum, and that makes the secondary quantity
     * copy the primary one instead of being trimmed on its own.
     */
    public double maxQty;
    /**
     * Keypad "Copy/Clear" button
     **/
    public Button actionButton;
    /**
     * The same button object as keypadHoldButton and the base class modeButton (initialize aliases
     * them). Its text, Qty, Weight or Price, is the keypad mode that setValue, backspace, Copy and
     * the mode key all compare against, so relabelling it changes what the next key press edits.
     */
    public Button holdButton;
    /**
     * The keypad's dot key. It is shown in Weight and Price modes, where decimals are allowed, and
     * hidden again in Qty mode.
     */
    public Button cancelButton;
    /**
     * Loads the suggested-invoice and pre-sold cursors, and after a confirmed summary writes the
     * invoice header, the invoice itself and its report.
     */
    public InvoiceManager itemAdapter;
    /**
     * Rebuilt by every onDataFiltered call. It stays null until a list has been shown, which
     * closeOpenRow checks before it touches any row.
     */
    public InvoiceGroupAdapter itemAdapter2;
    /**
     * Set through setFilterActive. reloadItemList reads it once, clears it and falls back to the
     * first category. onResume reloads the categories while it is still set.
     */
    public boolean filterChanged = false;
    public int refreshCount = 0;
    /**
     * The unit key of the invoice keypad. Its text is the unit code of the open line, and quantity
     * entry, backspace, Copy in price mode and the price checks all read it back.
     */
    public Button priceButton = null;
    /**
     * Built by loadHeldData with one line per item whose held quantity was cut to the available
     * stock. After a held load it is shown as a stock shortage alert.
     */
    public String quantityReducedMessage = "";

    public ScreenController screenController;
    public InvoiceGroupAdapter invoiceGroupAdapter;
    public String selectedText = "";
    public int defaultCount = 5;

    // list shown (the filtered invoice lines) and its selected row
    public ArrayList<OrderData.OrderItem> itemList = new ArrayList<>();
    /**
     * Index into itemList of the line the keypad edits. Most handlers begin with
     * itemList.get(selectedIndex), so an index outside the list makes them throw, log the error
     * and change nothing.
     */
    public int selectedIndex = 0;
    // keypad row parts (quantity part, unit part) passed to PermissionUtils.animateKeypad, the
    // footer toolbar and the hold button; the unit-picked / quantity-mode / cancelled flags
    public View bodyLayout, summaryView;
    public Button keypadHoldButton;
    public Toolbar bottomToolbar;
    /**
     * keypadRequested becomes keypadShown when a drag ends. tabletMode decides whether that end
     * animates the keypad row. rowView and touchHelper are passed through to the animation.
     */
    public boolean keypadRequested = false, tabletMode = false, rowView = false, touchHelper = false;
    public boolean viewOnly = false;
    // default unit of the open line and the screen's invoice status label
    public String primaryValue = "", invoiceStatus = "";
    /**
     * keypadGroup is written by setKeypadGroup and reset to -1 when a drag opens the stock keypad.
     * filterType is set to 2 at each loadOrderData.
     */
    public int keypadGroup = -1, filterType = 0;
    // keypad and row layout state
    public boolean keypadOpen = false, keypadShown = false, dragActive = false, editingUnit = false;
    /**
     * largeKeypadMode is true when the configured keypad size is neither small nor compact.
     * stockKeypadActive is cleared whenever a group click shows the invoice keypad. skipGroupClick
     * makes the next click on an expanded group do nothing.
     */
    public boolean largeKeypadMode = false, stockKeypadActive = false, skipGroupClick = false;
    public View touchLayout, pendingLayout;
    public LinearLayout invoiceKeypadLayout, stockKeypadLayout;
    /**
     * Stock status image of the expanded row, kept by getGroupView when that row has a child.
     */
    public ImageView selectedStockStatusImage;
    // unit cycling: price factor of the new unit and the code / value shown for it
    public double unitConversionFactor = 0.0;
    /**
     * selectedUnitCode and selectedUnitValue hold the slot of the line's display or code text that
     * belongs to the unit now on the key. selectedSecondary holds the slot of the unit quantities
     * for the stock Unit key.
     */
    public String selectedUnitCode = "", selectedUnitValue = "", selectedSecondary = "";
    /**
     * Set by the stock Unit key for the location being edited. shelfUnitChanged is also set by the
     * invoice Unit key.
     */
    public boolean shelfUnitChanged = false, backUnitChanged = false, storeUnitChanged = false, endCapUnitChanged = false;
    // filter and screen state
    public String categoryDescription = "", selectedFilterText = "", enteredValue = "", pendingMessage = "", batchNumber = "";
    /**
     * pickedSubCategoryId is 0 when the summary's category matched at the top level and holds the
     * child's id when a child matched. hierarchyStartLevel and hierarchyEndLevel are set to 5 and
     * 7 in initialize.
     */
    public int pickedSubCategoryId = 0, hierarchyStartLevel = 0, hierarchyEndLevel = 0;
    public double pendingDiscount = 0;
    /**
     * reloading is set and pendingDiscount cleared at each processGroupExpand. dataLoaded becomes
     * true once a line has been opened. promotionsVisible is flipped by togglePromotion and
     * cleared on every group collapse.
     */
    public boolean barcodeEnabled = false, dataLoaded = false, promotionsVisible = false, reloading = false;
    public boolean scanPending = false, screenInitialized = false;
    // category picked from the summary / filter (code, name, child name, "ALL" id)
    public String pickedCategoryCode = "", pickedCategoryName = "", pickedSubCategoryName = "", allCategoryId = "";
    /**
     * Set when the summary sends the user back to a norm category, just before that category's
     * unsold items are listed.
     */
    public boolean normEntries = false;

    /**
     * Created on the UI thread, so the worker in onDone can post its outcome code here and the
     * toast or dialog is shown on the UI thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Code 31 comes from onDone when the connection check fails. Other codes are turned
            // into text by AppUtils.getErrorMessage. Only when that text is empty does code 1 show
            // pendingMessage in a dialog.
            int what = message.what;
            String msg;
            if (what == 31) {
                msg = InvoiceSalesV2.this.getResources().getString(R.string.Msg_Quota_Update_Network_Error);
            } else {
                msg = AppUtils.getErrorMessage(what);
            }
            if (!msg.isEmpty()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(InvoiceSalesV2.this, msg, Toast.LENGTH_LONG).show();
            } else if (message.what == 1) {
                MessageHelper.showMessage(InvoiceSalesV2.this, pendingMessage);
                // Clearing it keeps a later code 1 from showing the same server message again.
                pendingMessage = "";
            }
        }
    };


    @Override
    public void onSearchSubmitted(String pSearchString) {
        isSearchMode = !pSearchString.isEmpty();    // reloadItemList (Clear) lists the search's items again while it is set
        closeOpenRow();                             // a search closes the open row, even one listing the same items
        // Closing first commits the open line while selectedIndex still points into the current
        // itemList, before the search replaces that list.
        super.onSearchSubmitted(pSearchString);
    }

    // The open row closes as a tap on it does (its collapse keeps the figure, the keypad hides)
    // and no position of the old list stays selected for the keys.
    public final void closeOpenRow() {
        // The null check covers the time before any list was shown. setFocusedGroup returns -1, so
        // setSelectedGroup then sets selectedIndex, keypadGroupIndex and lastExpandedGroup to -1
        // as well, and no key can act on a row of the old list.
        if (itemAdapter2 != null && getExpandedGroup(this) != -1) {
            btnKeyPadOk(null);
            setSelectedGroup(this, setFocusedGroup(this, -1));
        }
    }

    @Override
    public void onDataFiltered(ArrayList<OrderData.OrderItem> items) {
        try {
            // ArrayList.equals compares element by element. The same list, or one holding equal
            // items in the same order, keeps the open row; any other list closes it before the
            // adapter is replaced.
            if (!items.equals(itemList)) closeOpenRow();   // other items listed; not Clear's reload of the same ones
            // The adapter's constructor also makes items the activity's itemList and stores its
            // size as the group count, so the rows and itemList are always one list.
            itemAdapter2 = new InvoiceGroupAdapter(items);
            expandableList.setAdapter(itemAdapter2);
        } catch (Exception ex) {
            ErrorLogger.logError("setAdapter", ex, getClass().getSimpleName());
        }
    }


    /**
     * Recomputes a line from a base-unit quantity and returns the same object. The money figures
     * read item.getQuantity(), not qty, so they follow whatever quantity the item holds when this
     * runs; setValue sets it just before the call. For unit price 10, surcharge 1, discount 2 and
     * charge 0.5 at quantity 3, the gross amount is 33 and the net amount 28.5.
     */
    public static OrderData.OrderItem updateOrderQuantities(Context context, double qty, OrderData.OrderItem item){

        try {

            item.setEnteredQuantity(qty);

            // The billed quantity is the item's fixed quantity only when fixed quantities are
            // enabled and the item's flag is "1". A null flag falls through to the typed quantity.
            if (AppSettings.getUseFixedQuantity() == 1 && item.getFixedQuantityFlag() != null && item.getFixedQuantityFlag().equals("1"))
                item.setBilledQuantity(item.getFixedQuantity());
            else
                item.setBilledQuantity(qty);

            // The converted quantity is qty times unitFactor over conversionFactor, kept as text.
            // For example, 24 with a unit factor of 1 and a conversion factor of 12 gives "2.0".
            item.setConvertedQuantity(String.valueOf(qty*(item.getUnitFactor() / item.getConversionFactor())*1000/1000));

            double subtotal=(item.getUnitPrice() + item.getUnitSurcharge()) * item.getQuantity();
            double total=(item.getUnitPrice() + item.getUnitSurcharge() - item.getUnitDiscount() + item.getUnitCharge()) * item.getQuantity();

            item.setGrossAmount(subtotal);
            item.setNetAmount(total);

            // With tax enabled, mode 1 uses TaxSettings and every other mode uses
            // TransactionBase.computeTax. Both read the gross and net amounts just set, so tax has
            // to come after them.
            if (AppSettings.getTaxEnabled() == 1) {
                if (AppSettings.getTaxCalculationMode() == 1) {
                    TaxSettings taxSettings = new TaxSettings(context);
                    taxSettings.applyTax(item, context);
                } else
                    TransactionBase.computeTax(item, context);
            }

            // The case unit value is looked up only for lines that have an ordered quantity.
            if (item.getOrderedQuantity() > 0) {
                item.setCaseUomValue(UomHelper.getCaseUomValue(context, item.getProductCode()));
            }

            // The line total is the unit amount times the quantity, rounded to the currency's
            // decimal places.
            item.setLineTotal(AppUtils.roundOff(item.getUnitAmount()*item.getQuantity(), CurrencySettings.getDecimalPlaces()));

        } catch (Exception ex) {
            // A failure part-way leaves the fields already set and still returns the item, so
            // callers store a partly updated line.
            ErrorLogger.logError("updateOrderQuantities", ex, context.getClass().getSimpleName());
        }

        return item;
    }

    /**
     * Opens the customer promotion list.
     */
    public final void openPromotionList() {
        // Request code 3 brings the result back to onActivityResult, which continues to the
        // promotion review or the summary, or re-enables Next when the list is cancelled.
        ErrorLogger.logEvent("applyPromotion - CustPromotionList", getClass().getSimpleName(), 4);

        Intent promotionIntent = new Intent(this, CustPromotionList.class);
        promotionIntent.putExtra("TransactionType", 2);
        promotionIntent.putExtra("ItemTransactionType", (byte) 1);
        startActivityForResult(promotionIntent, 3);
    }

    @Override
    public void handleBackNavigation() {

        try {
            ErrorLogger.logTagged("setBackView", getClass().getSimpleName(), 2, "NAV");
            // The hold-or-cancel question is asked only when no held order is loaded, at least one
            // line is taken and the user type is not 6. In every other case the screen leaves at
            // once.
            boolean orderTaken = hasTakenItems();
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
                            // Disabling the pressed button keeps a second tap from saving or
                            // deleting twice.
                            btn.setEnabled(false);
                            // The held invoice (type 2) is deleted before the current lines are
                            // saved, so the saved set replaces the earlier one rather than adding
                            // to it.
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
                            Button nbtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                            nbtn.setEnabled(false);
                            // Cancel discards any earlier held invoice and leaves without saving
                            // the current lines.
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
            // builder.show() returns at once, so this cleanup runs while the dialog is still
            // waiting for an answer, not after the user has chosen.
            AppUtils.cleanUpActivity(InvoiceSalesV2.this);
        } catch (Exception ex) {
            ErrorLogger.logError("setBackView", ex, getClass().getSimpleName());
        }
    }

    /**
     * Formats the span max minus min as a unit breakdown and reports whether any "/" part is above
     * zero: "0/3" gives true and "0/0" false. A part that is not a whole number makes
     * Integer.parseInt throw to the caller.
     */
    public final boolean hasStockInRange(double min, double max, String id) {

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
            int customerId = CustomerInfo.getCustomerId();
            // Each row gives a norm id and its minimum line count. The items counted for it come
            // from getNormsDataList over the shared InvoiceSales.orderItemList.
            Cursor cursor = TransactionBase.achievementStore.getNormsCategoryMinLines(customerId);
            final ArrayList<String> minLines = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int normId = cursor.getInt(cursor.getColumnIndex("NormID"));
                        int minLine = cursor.getInt(cursor.getColumnIndex("MinLines"));
                        String normName = TransactionBase.achievementStore.getSubCategoryData(String.valueOf(normId)).getCategoryDescription();

                        int minLinesVal = 0, minItems = 0;
                        // Each norm gets two counts: active norm items with an ordered quantity,
                        // and all active norm items of that norm. With a minimum of 3 and 1 line
                        // ordered out of 5 listed, the norm joins the message.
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
                        // A norm with no listed items is skipped even if its minimum is above
                        // zero, since nothing could be sold to meet it.
                        if (minLine > minLinesVal && minItems != 0) {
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

                // The dialog names every short norm in turn, for example "... Biscuits is 3 and
                // Juice is 2.", because only the final " and" was cut away.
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
                            // Yes keeps the user on the list, reloaded with the current filter, so
                            // more lines can be added before Next is pressed again.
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
                            // Next is disabled before the summary opens so it cannot open a second
                            // summary. onActivityResult enables it again when the summary is
                            // cancelled.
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
                // With no shortfall, the route's promotion setting decides whether the customer
                // promotion list comes before the summary.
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

            // The line is read before any check, so an empty list or an out-of-range selectedIndex
            // throws here; the touch is then logged and reported as unhandled.
            OrderData.OrderItem currentItem = itemList.get(selectedIndex);

            if (touchLayout != null && pendingLayout != null) {

                // Only the end of a gesture finishes a drag. While both layouts are set, every
                // other event goes to the gesture detector.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (dragActive) {
                        hideKeyboard();
                        expandableList.setSelectionFromTop(selectedIndex, -1);
                        // The requested state becomes the shown state, and in tablet mode the
                        // keypad row is animated to it.
                        keypadShown = keypadRequested;
                        if (tabletMode) PermissionUtils.animateKeypad(touchLayout, pendingLayout, keypadShown, rowView, touchHelper,
                                bodyLayout, summaryView, keypadView, false, false, currentItem.getInputMode());
                        if (keypadShown) {

                            // Showing the stock keypad starts on the shelf location, with the open
                            // line's unit (or the default unit in upper case) on the stock Unit
                            // key and a zero entry.
                            editingUnit = true;
                            displayLocation = DisplayLocation.Shelf;
                            Button btnUnit = findViewById(R.id.btnStkKeyPadUnit);

                            applyUnitSelection(currentItem, !primaryValue.equals("") ?
                                    primaryValue : AppConfig.defaultUnit.toUpperCase(), btnUnit);

                           if (quantityText.equals("")) quantityText = "0";
                            setKeypadValue("0");

                            // Picks the unit-quantity slot whose unit name matches the stock Unit
                            // key: "2/5" with units CS and EA and EA on the key gives "5".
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
                            // Hiding returns to the invoice keypad layout: default unit on the
                            // price key, body and summary visible, calculator reset and entry at
                            // 0.
                            applyUnitSelection(currentItem, AppConfig.defaultUnit.toUpperCase(), priceButton);
                            keypadView.setVisibility(View.GONE);
                            bodyLayout.setVisibility(View.VISIBLE);
                            summaryView.setVisibility(View.VISIBLE);
                            editingUnit = false;
                            resetCalculator();
                            setKeypadValue("0");
                        }
                        // Both layouts and the drag flag are cleared so the next up event does not
                        // repeat this work.
                        pendingLayout = null;
                        touchLayout = null;
                        dragActive = false;
                    }
                    scanPending = false;
                    // Lines with input mode 1 have their keypad entry cleared at the end of every
                    // gesture, dragged or not.
                    if(currentItem.getInputMode() == 1)
                        clearKeypadState();
                    return true;
                }
                return gestureDetector.onTouchEvent(event);
            }
            else if (pendingLayout != null && touchLayout != null && dragActive) {

                keypadShown = keypadRequested;

                if (tabletMode) PermissionUtils.animateKeypad(touchLayout, pendingLayout, keypadShown, rowView, touchHelper,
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
        // Returns true as soon as a line has an ordered quantity, or a secondary quantity when
        // secondary quantities count. User type 6 instead walks the lines to total them for
        // takenState.
        boolean state = false;
        try {

            int selectedCount=0, selectedQty=0;

            for (int i = 0; i < InvoiceSales.orderItemList.size(); i++) {
                OrderData.OrderItem tmpOrderItem = InvoiceSales.orderItemList.get(i);

                if (tmpOrderItem.getOrderedQuantity() > 0) {
                    state = true;

                    // For user type 6 the loop does not stop at the first taken line, because the
                    // line count and whole quantity are compared with the pre-sold totals below.
                    if(RouteSession.getUserType()==6){
                        selectedCount++;
                        // The cast drops fractions, so 2.5 counts as 2 toward the expected
                        // quantity.
                        selectedQty=selectedQty+ (int)tmpOrderItem.getOrderedQuantity();
                        state = true;
                    }else {
                        state = true;
                        break;
                    }

                } else if (AppSettings.getCountSecondaryQuantity() == 1) {
                    // A line without an ordered quantity still counts as taken through its
                    // secondary quantity. Its break also ends the user-type-6 totals at that line.
                    if (tmpOrderItem.getSecondaryQuantity() > 0) {
                        state = true;
                        break;
                    }
                }

            }


            if(RouteSession.getUserType()==6){
                // Example: 2 expected lines totalling 10 match keyed lines of 4 and 6 (takenState
                // 1), while lines of 4 and 5 give 2.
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

    /**
     * Calculate Total Transaction
     */
    @Override
    public void onSummaryUpdated() {
        // Totals come from InvoiceSales.invoiceItems, not from the filtered itemList, so the
        // footer covers every line whatever filter is shown.
        try {
            double totalValue = 0;
            double totalCount = 0;
            int totalLines = 0;
            for (OrderData.OrderItem item : InvoiceSales.invoiceItems) {
                if (item.getOrderQty() > 0) {
                    // Footer value type 1 adds each line's value with tax and other types add it
                    // without. A line with only a stock quantity counts as a line when stock
                    // capture mode is 1 but adds no value or count.
                    totalValue += AppSettings.getFooterValueType() == 1 ? item.getLineValueWithTax() : item.getLineValue();
                    totalCount += item.getOrderQty();
                    totalLines = totalLines + 1;
                } else if ((AppSettings.getStockCaptureMode() == 1) && (item.getStockQty() > 0)) {
                    totalLines = totalLines + 1;
                }
            }
            // Trim Values
            totalValue = AppUtils.round(totalValue, CurrencySettings.getDecimalPlaces());
            // The count is also rounded with the currency's decimal places.
            totalCount = AppUtils.round(totalCount, CurrencySettings.getDecimalPlaces());

            // Footer display mode 1 shows the line count; every other mode shows the summed
            // quantity.
            if (AppConfig.footerDisplayMode == 1) {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalLines) + "\n" + totalLines);
            } else {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalCount) + "\n" + totalCount);
            }
            // Update Footer
            ((TextView) findViewById(R.id.tvTotalValue)).setText(getString(R.string.FooterText_TotalValue) + "\n" + AppUtils.formatAmount(totalValue));
        } catch (Exception e) {
            ErrorLogger.logError("setFooter", e, getClass().getSimpleName());
        }
    }

    /**
     * Copies Suggested Invoice
     */
    public final void copyAllSo() {
        try {
            ErrorLogger.logMethod("copyAllSo", getClass().getSimpleName(), 4);
            // items is the same list object as itemList, so the copies below change the shown list
            // in place.
            final ArrayList<OrderData.OrderItem> items = itemList;
            int suggestedQty = 0;
            for (int i = 0; i < items.size(); i++) {
                // The cast makes a suggested quantity below 1, such as 0.5, count as none. With no
                // whole suggestion the user only sees the not-found message.
                if ((int) items.get(i).getSuggestedQty() > 0) {
                    suggestedQty = 1;
                    break;
                }
            }

            (suggestedQty == 1 ? new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.MenuBtnText_Invoice))
                    .setMessage(getString(R.string.Msg_CopySI))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {
                            ErrorLogger.logEvent("Copy Suggested Invoice - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                            AlertDialog alertDialog = (AlertDialog) dialog;
                            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            positiveButton.setEnabled(false);
                            for (int i = 0; i < itemList.size(); i++) {
                                OrderData.OrderItem item = itemList.get(i);
                                // With item type restriction 1, only item types 0, 1 and 3 are
                                // copied and type 2 is skipped. With the restriction off, every
                                // line with a suggestion is copied.
                                boolean copyValidInv = (!(RouteInfo.getItemTypeRestriction() == 1 && AppUtils.toInt(item.getItemType()) != 1 && AppUtils.toInt(item.getItemType()) != 0 && AppUtils.toInt(item.getItemType()) != 3));
                                if (copyValidInv) {
                                    int qty = (int) itemList.get(i).getSuggestedQty();
                                    if (qty > 0) {
                                        // The line's display state is reset before it takes the
                                        // suggested quantity.
                                        item = resetDisplayQty(item);
                                        // Convert the quantity when the pack size contains '/'
                                        if (item.getPackSize().contains("/")) {
                                            // The ordered quantity that the unit split returns is
                                            // used from here on, and the keypad entry is reset.
                                            item = applyUomConversion(item, qty, InvoiceSalesV2.this);
                                            qty = item.getOrderQty();
                                            setKeypadValue("0");
                                        } else {
                                            item.setOrderQtyText(String.valueOf(qty));
                                            item.setOrderQtyDisplay(String.valueOf(qty));
                                            item.setStockQtyText(String.valueOf(qty));
                                            item.setStockQtyDisplay(String.valueOf(qty));
                                        }
                                        // The stock quantity takes the full suggestion and only
                                        // the order quantity is capped: a suggestion of 12 with a
                                        // maximum stock of 8 stores stock 12 and orders 8.
                                        if (AppSettings.getStockCaptureMode() == 1) {
                                            item.setStockQty(qty);
                                            if (qty > item.getMaxStockQty()) {
                                                qty = item.getMaxStockQty();
                                            }
                                        }
                                        item = updateOrderQuantities(InvoiceSalesV2.this, qty, item);
                                        items.set(i, item);
                                    }
                                }
                            }

                            // Display
                            onDataFiltered(itemList = items);
                            // The reassignment just above binds itemList to the same list object,
                            // so onDataFiltered keeps the open row and only rebuilds the adapter.
                            updateSummary(items);

                            // After copying, the last category of the hierarchy becomes the
                            // selection and the category filter.
                            int position = hierarchyList.size() - 1;
                            DbCategoryBase dbCategoryBase = getCategoryAt(InvoiceSalesV2.this, position);
                            setSelectedCategoryId(InvoiceSalesV2.this, dbCategoryBase.getCategoryId());
                            setSelectedCategoryName(InvoiceSalesV2.this, dbCategoryBase.getCategoryNumber());
                            setSelectedCategoryDescription(InvoiceSalesV2.this, dbCategoryBase.getCategoryDescription());
                            setSelectedCategoryCode(InvoiceSalesV2.this, dbCategoryBase.getCategoryCode());

                            // Reset Filters
                            for (FilterResponse filterResponse : filterResponses) {
                                // Only the first category filter is removed. The break is needed
                                // because removing inside a for-each and then continuing would
                                // throw ConcurrentModificationException.
                                if (filterResponse.getType() == 2) {
                                    filterResponses.remove(filterResponse);
                                    break;
                                }
                            }
                            filterResponses.add(new FilterResponse(2, Integer.toString(getSelectedCategoryId(InvoiceSalesV2.this)), getSelectedCategoryDescription(InvoiceSalesV2.this)));
                            PermissionUtils.applyFilterView(InvoiceSalesV2.this, filterLayout, filterResponses);

                            // The reload then replaces the shown list with the filter's items,
                            // which now carry the copied quantities.
                            reloadItemList();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), null) : new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.MenuBtnText_Invoice))
                    .setMessage(getString(R.string.Msg_SINotFound))
                    .setNeutralButton(getString(R.string.Msg_Ok), null)).show();
        } catch (Exception e) {
            ErrorLogger.logError("copyAllSo", e, getClass().getSimpleName());
        }
    }

    public final void finishInvoiceSales() {
        try {
            ErrorLogger.logEvent("InvoiceSales Finish", getClass().getSimpleName(), 4, "NAV");
            // The sub-norm filter is reset before the screen closes.
            resetSubNormsFilter();
            finish();
        } catch (Exception e) {
            ErrorLogger.logError("finishActivity", e, getClass().getSimpleName());
        }
    }

    /**
     * Initialize objects
     */
    public final void initialize() {
        try {
            // Initialize Variables
            takenState = 0;
            // Fresh filter lists mean a reopened screen never starts with the previous session's
            // filters.
            filterResponses = new ArrayList<>();
            advanceFilterList = new ArrayList<>();
            resetSubNormsFilter();
            hierarchyStartLevel = 5;
            hierarchyEndLevel = 7;
            selectedFilterText = getString(R.string.Msg_All);
            setFilterActive(false);

            // Reset Lists
            ArrayList<OrderData.OrderItem> invoiceItems = InvoiceSales.invoiceItems;
            // The shared list is emptied in place, so every holder of that list object sees it
            // empty.
            if (invoiceItems != null) {
                invoiceItems.clear();
            }

            // Initialize Components
            TransactionBase.achievementStore = new NormDataSource(this);
            ((XnappPreSalesMain) getApplicationContext()).selectedIndex = -1;

            // Update based on configuration
            lineCounter = AppConfig.lineCount;

            // Screen Layout Initialization
            itemAdapter = new InvoiceManager(this);
            dataLoader = new DataLoader(this);
            // Both keypad panels and the list are found by id, so this has to run after
            // setContentView; onCreate keeps that order.
            invoiceKeypadLayout = (LinearLayout) findViewById(R.id.linInvoiceKeyPadMain);
            stockKeypadLayout = (LinearLayout) findViewById(R.id.linStockKeypadMain);
            keypadTopPanel = invoiceKeypadLayout;
            keypadBottomPanel = stockKeypadLayout;
            expandableList = (ExpandableListView) findViewById(R.id.expandableList);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);
            // the Qty/Weight/Price mode key, the unit keys (uomLayout) or plain quantity entry (qtyLayout)
            keypadHoldButton = modeButton;
            // groupList, keypadView and the other aliases point at the same views, so base-class
            // code and this screen act on one list and one keypad.
            groupList = expandableList;
            keypadView = keypadLayout;
            summaryLabel = findViewById(R.id.tvSpnCategoryRB);    // the count that the search writes, as on the order screen
            bottomToolbar = bottomBar;
            uomLayout = findViewById(R.id.linUomKeypad);
            qtyLayout = (LinearLayout) findViewById(R.id.linQtyKeypad);
            actionButton = (Button) findViewById(R.id.btnKeyPadCopy);
            // holdButton, keypadHoldButton and the base modeButton are one button, whose text is
            // the keypad mode.
            holdButton = keypadHoldButton;
            cancelButton = (Button) findViewById(R.id.btnKeyPadDot);
            priceButton = (Button) findViewById(R.id.btnKeyPadUnit);
            dozenButton = (Button) findViewById(R.id.btnKeyPadDozen);
            unitLabel = dozenButton;
            int keyPadLayout = AppSettings.getKeypadLayout();
            boolean isConsumerOrdering = CustomerInfo.getOrderingMode() == 1;
            boolean merchOrPromo = CustomerInfo.getOrderingMode() == 3 || CustomerInfo.getOrderingMode() == 4;
            // Keypad layout 1 and ordering modes 1, 3 and 4 use the small keypad variant: the
            // small Copy and OK keys, the dot key and the mode key are shown, and the large Copy
            // and OK keys are hidden.
            if (keyPadLayout == 1 || isConsumerOrdering || merchOrPromo) {
                actionButton = (Button) findViewById(R.id.btnKeyPadCopySmall);

                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                holdButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);

                findViewById(R.id.btnKeyPadCopy).setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
            }
            // Hide Key Pad Large and Show only Key Pad Small
            if (!(AppSettings.getKeypadSize().equalsIgnoreCase(AppConstants.KEYPAD_SIZE_SMALL)
                    || AppSettings.getKeypadSize().equalsIgnoreCase(AppConstants.KEYPAD_SIZE_COMPACT))) {
                // Sizes other than small or compact keep the large unit key. The small sizes show
                // the small unit key and the dozen key, labelled Unit or Dozen by the unit label
                // setting.
                largeKeypadMode = true;
                priceButton = (Button) findViewById(R.id.btnKeyPadUnit);
            } else {
                findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
                priceButton = (Button) findViewById(R.id.btnKeyPadUnitSmall);
                priceButton.setVisibility(View.VISIBLE);
                dozenButton.setVisibility(View.VISIBLE);
                if (AppSettings.getUnitLabelType() == 0) {
                    dozenButton.setText(getResources().getString(R.string.LblText_Unit));
                } else {
                    dozenButton.setText(getResources().getString(R.string.LblText_Dozen));
                }
            }
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    try {
                        // A click on an already expanded group is swallowed once when
                        // skipGroupClick is set, unless a barcode scan has just matched.
                        if (!(TransactionBase.scanMatched) && parent.isGroupExpanded(groupPosition)) {
                            if (skipGroupClick) {
                                skipGroupClick = false;
                                return true;
                            }
                        }
                        // A click on the open group closes it: no focused group, keypad hidden,
                        // footer shown, and OK commits the entry and collapses the line.
                        if (getExpandedGroup(InvoiceSalesV2.this) == groupPosition) {
                            setFocusedGroup(InvoiceSalesV2.this, -1);
                            getKeypadLayout(InvoiceSalesV2.this).setVisibility(View.GONE);
                            bottomBar.setVisibility(View.VISIBLE);
                            btnKeyPadOk(null);
                            return true;
                        }

                        // Collapse previously expanded Item
                        if (getExpandedGroup(InvoiceSalesV2.this) != -1) {
                            // Another open group is collapsed first, which runs the collapse
                            // listener's formatting for that line.
                            getExpandableList(InvoiceSalesV2.this).collapseGroup(getFocusedGroup(InvoiceSalesV2.this));
                            setFocusedGroup(InvoiceSalesV2.this, -1);
                        }

                        resetCalculator();

                        // The keypad visibility is read before the keypad is shown. 8 is
                        // View.GONE, which lets a click on the focused but hidden group open it
                        // again instead of closing it.
                        int category = getKeypadLayout(InvoiceSalesV2.this).getVisibility();
                        getExpandableList(InvoiceSalesV2.this).setSelectionFromTop(groupPosition, -1);
                        setSelectedGroup(InvoiceSalesV2.this, groupPosition);
                        selectedItemView = v;
                        getKeypadLayout(InvoiceSalesV2.this).setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.GONE);
                        stockKeypadLayout.setVisibility(View.GONE);
                        invoiceKeypadLayout.setVisibility(View.VISIBLE);
                        stockKeypadActive = false;
                        refreshKeypad();
                        getKeypadLayout(InvoiceSalesV2.this).bringToFront();

                        // onGroupSelected rebuilds the adapter from itemList (processGroupExpand),
                        // so the expand below acts on the new adapter.
                        onGroupSelected(groupPosition);

                        // A group that is not yet focused is expanded. The focused one is expanded
                        // again only when its keypad was hidden; otherwise it closes.
                        if (getFocusedGroup(InvoiceSalesV2.this) != groupPosition) {
                            getExpandableList(InvoiceSalesV2.this).expandGroup(groupPosition);
                            setFocusedGroup(InvoiceSalesV2.this, groupPosition);
                        } else {
                            if (category == 8) {
                                getExpandableList(InvoiceSalesV2.this).expandGroup(groupPosition);
                                setFocusedGroup(InvoiceSalesV2.this, groupPosition);
                            } else {
                                setFocusedGroup(InvoiceSalesV2.this, -1);
                                getKeypadLayout(InvoiceSalesV2.this).setVisibility(View.GONE);
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                        }

                        // Reset flag
                        TransactionBase.scanMatched = false;
                    } catch (Exception e) {
                        ErrorLogger.logError("initialize - setOnGroupClickListener", e, getClass().getSimpleName());
                    }
                    // Returning true marks the click as handled, so the list does not toggle the
                    // group itself; this listener does all the expanding and collapsing.
                    return true;
                }
            });
            expandableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long id) {
                    try {
                        // The position given is the list view's flat row position, which
                        // showPromotions stores as selectedIndex.
                        if (!viewOnly) showPromotions(position);
                        return true;
                    } catch (Exception e) {
                        ErrorLogger.logError("initialize - onItemLongClick", e, getClass().getSimpleName());
                        return false;
                    }
                }
            });
            expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    try {
                        setFocusedGroup(InvoiceSalesV2.this, groupPosition);

                        // The action key says Clear when the opened line has a quantity and Copy
                        // when it has none.
                        if (itemList.get(groupPosition).getOrderQty() > 0) {
                            actionButton.setText(getString(R.string.MenuBtnText_Clear));
                        } else {
                            actionButton.setText(getString(R.string.MenuBtnText_Copy));
                        }
                    } catch (Exception e) {
                        ErrorLogger.logError("onGroupExpand", e, getClass().getSimpleName());
                    }
                }
            });
            expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    try {
                        // Collapsing always hides both promotion items in the footer.
                        promotionsVisible = false;
                        bottomToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                        bottomToolbar.getMenu().findItem(136).setVisible(false);
                        if (groupPosition != -1) {
                            int count;
                            OrderData.OrderItem item = itemList.get(groupPosition);
                            // A negative quantity is reset to zero before the texts are rebuilt.
                            if (item.getOrderQty() < 0) {
                                updateOrderQuantities(InvoiceSalesV2.this, 0, item);
                            }

                            // Reset formatting
                            String unit = UomHelper.formatQuantity(InvoiceSalesV2.this, item.getUomDetails(), item.getOrderQty(), true);
                            item.setOrderQtyText(unit);
                            item.setOrderQtyDisplay(unit);
                            unit = UomHelper.formatQuantity(InvoiceSalesV2.this, item.getUomDetails(), item.getStockQty(), true);
                            item.setStockQtyText(unit);
                            item.setStockQtyDisplay(unit);
                            item.setLineAmountText(AppUtils.formatAmount(AppUtils.round(item.getLineAmount(), CurrencySettings.getDecimalPlaces())));
                            item.setSchemeValue(item.getSchemeValue());
                            item.setDiscountAmountText(AppUtils.formatAmount(item.getDiscountAmount()));

                            OrderSession session = new OrderSession(InvoiceSalesV2.this);
                            // Reset Free Quantities if no net order placed
                            CustPromotionList promotionList = new CustPromotionList();
                            // The customer's promotions for transaction type 2 are loaded before
                            // the free quantity is read.
                            promotionList.loadPromotions(InvoiceSalesV2.this, false, 2);
                            // A free quantity is kept only for promoted lines with an order
                            // quantity and a positive free quantity from the session; every other
                            // line gets 0.
                            if (item.getPromotionFlag().equals("1")
                                    && item.getOrderQty() > 0
                                    && (count = session.getFreeQty(2, item)) > 0) {
                                item.setFreeQty(count);
                            } else {
                                item.setFreeQty(0);
                            }

                            // The row and the footer totals are redrawn with the reformatted line.
                            updateGroupRow(item, groupPosition, true);
                        }
                        enteredValue = "";
                    } catch (Exception e) {
                        ErrorLogger.logError("setOnGroupCollapseListener", e, getClass().getSimpleName());
                    }
                }
            });
            filterLayout = (LinearLayout) findViewById(R.id.linFilterLayout);
        } catch (Exception e) {
            ErrorLogger.logError("initialize", e, getClass().getSimpleName());
        }
    }

    /**
     * Perform action on click of a menu item
     */
    @Override
    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            // Ids 1 to 5 and 7 are the items that prepareOptionsMenu adds. The named ids are
            // toolbar items.
            case 1:
                ErrorLogger.logEvent("onOptionsItemSelected Case 0", getClass().getSimpleName(), 2, "NAV");
                // keypadOpen is cleared before leaving for another screen or dialog.
                keypadOpen = false;
                openFilterScreen();
                return true;
            case 2:
                ErrorLogger.logEvent("onOptionsItemSelected Case 1", getClass().getSimpleName(), 2, "NAV");
                keypadOpen = false;
                copyAllSo();
                return true;
            case 3:
                ErrorLogger.logEvent("onOptionsItemSelected Case 2", getClass().getSimpleName(), 2, "NAV");
                keypadOpen = false;
                showPastSales();
                return true;
            case 4:
                ErrorLogger.logEvent("onOptionsItemSelected Case 3", getClass().getSimpleName(), 2, "NAV");
                showStockDetails();
                return true;
            case 5:
                ErrorLogger.logEvent("onOptionsItemSelected Case 4", getClass().getSimpleName(), 2, "NAV");
                keypadOpen = false;
                Intent returnAct = new Intent(this, ConfigV1.class);
                returnAct.putExtra("CallingActivity", "invoiceSales");
                startActivity(returnAct);
                return true;
            case 6:
                ErrorLogger.logEvent("onOptionsItemSelected Case 5", getClass().getSimpleName(), 2, "NAV");
                keypadOpen = false;
                showReturnsDamages();
                return true;
            case 7:
                showAdditionalOptions();
                return true;
            // The toolbar filter also hides the keypad and shows the footer before the filter
            // screen opens.
            case R.id.item_filter:
                keypadOpen = false;
                keypadLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                openFilterScreen();
                return true;
            // Id 301 resets the filters and lists the items again.
            case 301:
                resetFilters();
                reloadFilters();
                return true;
            case R.id.item_next:
                showNext();
                return true;
            case R.id.item_promotions:
                showPromotions(selectedIndex);
                return true;
            // Id 136 shows or hides the promotions of the selected line.
            case 136:
                togglePromotion(selectedIndex);
                return true;
        }
        return false;
    }

    /**
     * Builds the advance filter options
     */
    public void loadAdvanceSpinner() {
        try {
            // The option ids stay fixed whatever is shown: 0 all, 1 invoice not taken, 2 stock not
            // taken, 3 promotions, 5 assortment and 6 warehouse stock. Id 4 is not added here.
            advanceFilterList.clear();
            DbCategoryBase categoryBase = new DbCategoryBase();
            categoryBase.setCategoryNumber("ALL");
            categoryBase.setCategoryId(0);
            categoryBase.setCategoryDescription(getString(R.string.Msg_All));
            advanceFilterList.add(categoryBase);
            categoryBase = new DbCategoryBase();
            categoryBase.setCategoryId(1);
            categoryBase.setCategoryNumber("InvoiceTaken");
            categoryBase.setCategoryDescription(getString(R.string.LblText_InvoiceNotTaken));
            advanceFilterList.add(categoryBase);
            // Stock not taken appears only with stock take enabled, the assortment option only
            // with assortment mode 1, and warehouse stock with any warehouse stock mode other than
            // 0.
            if (AppConfig.stockTakeEnabled == 1) {
                categoryBase = new DbCategoryBase();
                categoryBase.setCategoryId(2);
                categoryBase.setCategoryNumber("StkTakeOrder");
                categoryBase.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
                advanceFilterList.add(categoryBase);
            }

            categoryBase = new DbCategoryBase();
            categoryBase.setCategoryId(3);
            categoryBase.setCategoryNumber("PromoProducts");
            categoryBase.setCategoryDescription(getString(R.string.LblText_PromoProducts));
            advanceFilterList.add(categoryBase);

            if (AppSettings.getAssortmentMode() == 1) {
                categoryBase = new DbCategoryBase();
                categoryBase.setCategoryId(5);
                categoryBase.setCategoryNumber("AchievedAssortment");
                categoryBase.setCategoryDescription(getString(R.string.LblText_AssortmentNotAchieved));
                advanceFilterList.add(categoryBase);
            }

            if (AppSettings.getWarehouseStockMode() != 0) {
                categoryBase = new DbCategoryBase();
                categoryBase.setCategoryId(6);
                categoryBase.setCategoryNumber("WarehouseStock");
                categoryBase.setCategoryDescription(getString(R.string.LblText_StockNotAvailable));
                advanceFilterList.add(categoryBase);
            }
        } catch (Exception e) {
            ErrorLogger.logError("loadAdvanceSpinner5", e, getClass().getSimpleName());
        }
    }

    /* ******************************************************************  */
    /*   Retrieve (Held) Order data                                         */
    public final void loadHeldData() {
        try {

            // The suggested-invoice lines are rebuilt first, so the held rows only lay their
            // quantities and prices over a fresh list.
            loadOrderData();

            double orderQty = 0.0;

            // Rows of held type 2 are matched to lines by item number.
            Cursor objCursor = HeldOrderHelper.getHeldOrderData(this, 2);
            if (objCursor != null) {

                if (objCursor.moveToFirst()) {
                    do {


                        // Locate current row to object
                        int id = 0;
                        boolean blnFound = false;

                        orderQty = 0.0;
                        // A linear search with a 1-based counter. Each held row scans the lines
                        // from the start, and a row with no matching line is passed over.
                        while (!blnFound) {

                            id = id + 1;
                            if (id > InvoiceSales.orderItems.size()) {

                                blnFound = true;

                            } else {

                                OrderData.OrderItem orderItem = InvoiceSales.orderItems.get(id - 1);
                                String ItemNumber = objCursor.getString(objCursor.getColumnIndex("ItemNumber"));
                                if (orderItem.getItemNumber().equals(ItemNumber)) {

                                    blnFound = true;

                                    //update item with maximum QTY available
                                    //get qty
                                    String availableQtyText = "";
                                    double demandQty = 0.0;

                                    // The held quantity arrives as text and is parsed. The demand
                                    // quantity is read only in stock mode 1 and stays 0 otherwise.
                                    double itemQty = AppUtils.parseNumber(objCursor.getString(objCursor.getColumnIndex("ItemQuantity")));
                                    if (AppSettings.getStockMode() == 1){
                                        demandQty = objCursor.getDouble(objCursor.getColumnIndex("DemandQuantity"));
                                    }

                                    String dispQty = "";
                                    // A display quantity mode other than 0 keeps the held display
                                    // text; mode 0 shows the parsed number, for example "4.0".
                                    if (AppSettings.getDisplayQuantityMode() != 0) {
                                        dispQty = objCursor.getString(objCursor.getColumnIndex("DisplayItemQuantity"));
                                    }else{
                                        dispQty = itemQty + "";
                                    }

                                    // The available quantity is formatted in units up front for
                                    // the shortage message.
                                    availableQtyText = UomHelper.formatWithUom(this, orderItem.getItemCode(), orderItem.getAvailableQty(), true);
                                    // Zero available stock empties the line. The message shows the
                                    // held quantity and the zero-stock formatted value, and
                                    // orderQty becomes 0.
                                    if (orderItem.getAvailableQty() == 0.0) {
                                        //stock not available
                                        String formattedQuantity = dispQty;

                                        // quantityReducedMessage is only appended to here, so messages pile up
                                        // across calls until something else clears it.
                                        quantityReducedMessage += orderItem.getItemCode() + " " + getString(R.string.Msg_Invoice_Qty_Reduced) + " " + formattedQuantity + " " + getString(R.string.Msg_Red_To) + " " + availableQtyText + "\n";

                                        dispQty = "0";
                                        orderQty = 0;

                                    } else if (orderItem.getAvailableQty() < itemQty) {

                                        String formattedQuantity = dispQty;

                                        quantityReducedMessage += orderItem.getItemCode() + " " + getString(R.string.Msg_Invoice_Qty_Reduced) + " " + formattedQuantity + " " + getString(R.string.Msg_Red_To) + " " + availableQtyText + "\n";

                                        // Requested quantity becomes the larger of the demand and
                                        // the requested quantity, while orderQty carries the
                                        // available quantity. For example, 3 available, 5
                                        // requested and 0 demand leaves itemQty at 5,
                                        // orderQty at 3 and the shown quantity at the
                                        // formatted 3.
                                        itemQty = demandQty < itemQty ? itemQty : demandQty;
                                        orderQty = orderItem.getAvailableQty();
                                        dispQty = UomHelper.formatWithUom(this, orderItem.getItemCode(), orderQty, true);
                                    } else {
                                        // With enough stock the held quantity is ordered in full
                                        // and itemQty becomes the demand quantity, so in stock
                                        // mode 1 the line's quantity field takes the demand. For
                                        // example, 4 held with 10 available orders 4.
                                        orderQty = itemQty;
                                        itemQty = demandQty;
                                    }

                                    //assign qty
                                    if (AppSettings.getStockMode() == 1) {
                                        orderItem.setQuantity(itemQty);
                                        orderItem.setDemandQuantity(0.0);

                                        String formattedAmount = UomHelper.formatWithUom(this, orderItem.getItemCode(), itemQty, true);
                                        orderItem.setAmountText(formattedAmount);
                                        orderItem.setAmountTextB(formattedAmount);
                                    }

                                    orderItem.setQuantityText(dispQty);
                                    orderItem.setQuantityTextB(dispQty);
                                    orderItem.setDisplayQuantity(dispQty);   // as the keypad: the text a second hold keeps
                                    // The held transaction type and price replace those of the
                                    // suggested line.
                                    orderItem.setTransactionType(objCursor.getString(objCursor.getColumnIndex("ItemTransactionType")));
                                    orderItem.setItemPrice(objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")));

                                    double tempTotal = AppUtils.roundToPlaces(orderItem.getTotalValue(), CurrencySettings.getRoundingPlaces());
                                    orderItem.setRoundedTotal(AppUtils.toRoundedValue(tempTotal));

                                    // Held lines are marked as included.
                                    orderItem.setIncluded(true);

                                    // orderQty is 0 when nothing is available, the available
                                    // quantity when stock is short, or the requested quantity
                                    // otherwise. The returned item replaces the list entry.
                                    orderItem = updateOrderQuantities(this, orderQty,orderItem);
                                    // as a row's collapse: the summary's quantity
                                    orderItem.setOrderQtyText(UomHelper.formatQuantity(this, orderItem.getUomDetails(), orderItem.getOrderQty(), true));
                                    // The updated object goes back in place; id - 1 turns the
                                    // 1-based counter into an index.
                                    InvoiceSales.orderItems.set(id - 1, orderItem);

                                }
                            } // End If
                        } // End While
                    } while (objCursor.moveToNext());
                }

                objCursor.close();

            }


        } catch (Exception objException) {
            // A failure stops the overlay at that row; earlier rows keep their held quantities.
            ErrorLogger.log("loadHeldData", objException, this.getClass().getSimpleName());
        }
    }

    @Override
    public void prepareOptionsMenu(Menu menu)
    {
        try {
            // The menu is rebuilt from scratch each time, so items never repeat. Ids 1 to 5, plus
            // 7 for route type 6, are the ones handleMenuItem handles.
            menu.clear();

            menu.add(Menu.FIRST, 1, 0, R.string.TitleText_Filter);
            menu.add(Menu.FIRST, 2, 1, R.string.TitleText_Copy_SO);
            menu.add(Menu.FIRST, 3, 2, R.string.TitleText_Past_Sales);
            menu.add(Menu.FIRST, 4, 3, R.string.scan_barcode);
            menu.add(Menu.FIRST, 5, 4, R.string.MenuBtnText_Config);
            menu.findItem(1).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_copy);
            menu.findItem(3).setIcon(R.drawable.action_sales_history);
            menu.findItem(4).setIcon(R.drawable.action_barcode);
            menu.findItem(5).setIcon(R.drawable.action_config);
            // Only route type 6 gets the void-delivery item.
            if (RouteSession.getRouteType() == 6 ) {
                menu.add(Menu.FIRST, 7, 5, R.string.LblText_VOID_Delivery);
                menu.findItem(7).setIcon(R.drawable.action_order_void);
            }

        }catch(Exception objException)
        {
            ErrorLogger.log("onPrepareOptionsMenu", objException, this.getClass().getSimpleName());
        }
    }
    public void loadNormsCategory()
    {
        try {
            // The shared hierarchyList is cleared and replaced by the module's norm categories:
            // delivery for route type 6, invoice otherwise.
            if (TransactionBase.hierarchyList != null) {
                TransactionBase.hierarchyList.clear();
            }
            // Route type 6 loads the delivery categories
            if (RouteSession.getRouteType() == 6)
                TransactionBase.hierarchyList = TransactionBase.achievementStore.getNormsCategoryByModule("DELIVERY");
            else TransactionBase.hierarchyList = TransactionBase.achievementStore.getNormsCategoryByModule("INVOICE");
            TransactionBase.achievementStore.close();

            DbCategoryBase objCategory = new DbCategoryBase();
            // With no norm categories, a fixed list is built. For a non-delivery route with stock
            // mode 1 and stock-taken mode 1 it holds All 2, Promo 3, Special 4, No stock 5 and
            // Stock taken short 6, then Invoice taken 1 and Assortment 7, with customer categories
            // from 8.
            if (TransactionBase.hierarchyList == null || TransactionBase.hierarchyList.size() == 0) {
                if(RouteSession.getRouteType() != 6) {
                    objCategory.setCategoryId(2);
                    objCategory.setCategoryNumber("ALL");
                    objCategory.setCategoryDescription(getString(R.string.Msg_All));
                    TransactionBase.hierarchyList.add(objCategory);

                    objCategory = new DbCategoryBase();
                    objCategory.setCategoryId(3);
                    objCategory.setCategoryNumber("PromoProducts");
                    objCategory.setCategoryDescription(getString(R.string.LblText_PromoProducts));
                    TransactionBase.hierarchyList.add(objCategory);

                    objCategory = new DbCategoryBase();
                    objCategory.setCategoryId(4);
                    objCategory.setCategoryNumber("SpecialItems");
                    objCategory.setCategoryDescription(getString(R.string.LblText_SpecialItems));
                    TransactionBase.hierarchyList.add(objCategory);

                    // Without stock mode 1, the stock-taken-short entry takes id 5 instead of 6.
                    if (AppSettings.getStockMode() == 1) {

                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(5);
                        objCategory.setCategoryNumber(getString(R.string.LblText_NoStock));
                        objCategory.setCategoryDescription(getString(R.string.LblText_NoStock));
                        TransactionBase.hierarchyList.add(objCategory);

                        if (AppConfig.stockTakenMode == 1) {
                            objCategory = new DbCategoryBase();
                            objCategory.setCategoryId(6);
                            objCategory.setCategoryNumber(getString(R.string.LblText_StockTakenShort));
                            objCategory.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                            TransactionBase.hierarchyList.add(objCategory);
                        }

                    } else {
                        if (AppConfig.stockTakenMode == 1) {
                            objCategory = new DbCategoryBase();
                            objCategory.setCategoryId(5);
                            objCategory.setCategoryNumber(getString(R.string.LblText_StockTakenShort));
                            objCategory.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                            TransactionBase.hierarchyList.add(objCategory);
                        }
                    }
                }

                // Invoice taken (id 1) is added for every route type. Delivery routes add
                // Pre-order taken with id 2, the id that non-delivery routes use for All.
                objCategory = new DbCategoryBase();
                objCategory.setCategoryId(1);
                objCategory.setCategoryNumber(getString(R.string.LblText_InvoiceTaken));
                objCategory.setCategoryDescription(getString(R.string.LblText_InvoiceTaken));
                TransactionBase.hierarchyList.add(objCategory);

                if(RouteSession.getRouteType() == 6) {
                    objCategory = new DbCategoryBase();
                    objCategory.setCategoryId(2);
                    objCategory.setCategoryNumber("PreOrderTaken");
                    objCategory.setCategoryDescription(getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.hierarchyList.add(objCategory);
                }

                    // The assortment entry appears only when the store has top-level assortment
                    // norms, and those norms become its children.
                    ArrayList<DbCategoryBase> assortment = TransactionBase.achievementStore.getAssortmentNormsByParent(null);
                    if (assortment != null && assortment.size() > 0) {
                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(7);
                        objCategory.setCategoryNumber("ASSORTMENT");
                        objCategory.setCategoryDescription(getString(R.string.Text_Assortment));
                        objCategory.setChildren(assortment);
                        TransactionBase.hierarchyList.add(objCategory);
                    }
                    // Customer categories are appended with ids from 8.
                    TransactionBase.achievementStore.appendCustomerCategories(CustomerInfo.getCustomerCode(), 8);
            }

            else {
                // With norm categories present, new ids are derived from the largest id so far.
                // With a largest id of 10 on a non-delivery route with stock and stock-taken modes
                // on: No stock 12, Stock taken short 13, Invoice taken 14, Assortment 18, and
                // customer categories from 23.
                if(RouteSession.getRouteType() != 6) {
                    if (AppSettings.getStockMode() == 1 && RouteInfo.getStockFlag() == 1) {
                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(getMaxId(TransactionBase.hierarchyList) + 2);
                        objCategory.setCategoryNumber(getString(R.string.LblText_NoStock));
                        objCategory.setCategoryDescription(getString(R.string.LblText_NoStock));
                        TransactionBase.hierarchyList.add(objCategory);
                    }
                    if (AppConfig.stockTakenMode == 1) {
                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(getMaxId(TransactionBase.hierarchyList) + 1);
                        objCategory.setCategoryNumber(getString(R.string.LblText_StockTakenShort));
                        objCategory.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                        TransactionBase.hierarchyList.add(objCategory);
                    }
                }
                objCategory = new DbCategoryBase();
                objCategory.setCategoryId(getMaxId(TransactionBase.hierarchyList) + 1);
                objCategory.setCategoryNumber(getString(R.string.LblText_InvoiceTaken));
                objCategory.setCategoryDescription(getString(R.string.LblText_InvoiceTaken));
                TransactionBase.hierarchyList.add(objCategory);

                if(RouteSession.getRouteType() == 6) {
                    objCategory = new DbCategoryBase();
                    objCategory.setCategoryId(getMaxId(TransactionBase.hierarchyList)+1);
                    objCategory.setCategoryNumber("PreOrderTaken");
                    objCategory.setCategoryDescription(getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.hierarchyList.add(objCategory);
                }

                    ArrayList<DbCategoryBase> assortment = TransactionBase.achievementStore.getAssortmentNormsByParent(null);
                    if (assortment != null && assortment.size() > 0) {
                        objCategory = new DbCategoryBase();
                        objCategory.setCategoryId(getMaxId(TransactionBase.hierarchyList) + 4);
                        objCategory.setCategoryNumber("ASSORTMENT");
                        objCategory.setCategoryDescription(getString(R.string.Text_Assortment));
                        objCategory.setChildren(assortment);
                        TransactionBase.hierarchyList.add(objCategory);
                    }

                TransactionBase.achievementStore.appendCustomerCategories(CustomerInfo.getCustomerCode(), getMaxId(TransactionBase.hierarchyList) + 5);
            }

            // Non-delivery routes reset the filters to All for types 0, 1 and 3, and set type 2 to
            // keypadPartB and pickedCategoryName.
            if(RouteSession.getRouteType() != 6) {
                resetFilterState();
                {
                    filterResponses.clear();
                    filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                    filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                    filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                    filterResponses.add(new FilterResponse(2, Integer.toString(keypadPartB), pickedCategoryName));
                    PermissionUtils.applyFilters(this, filterLayout, filterResponses);
                }
            }

            // allCategoryId takes the id of the first category numbered "ALL". If there is none,
            // it keeps its previous value.
            for (DbCategoryBase category : TransactionBase.hierarchyList) {
                if (category.getCategoryNumber().equals("ALL")) {
                    allCategoryId = Integer.toString(category.getCategoryId());
                    break;
                }
            }
        }catch(Exception objException)
        {
            ErrorLogger.log("loadNormsCategory", objException, this.getClass().getSimpleName());
        }
    }

    public final void loadOrderData() {
        try {

            // Rebuilds InvoiceSales.orderItems from the suggested-invoice cursor. Only base-unit
            // rows (IsBUOM 1) become lines.
            setFilterType(2);

            //Get stock
            Map<String, Double> map = null;
            // The van stock map is loaded only with the route stock flag, and each line later
            // takes its item's entry or 0.
            if (RouteInfo.getStockFlag() == 1) {

                map = CategoryQueries.loadVanStockMap(this);
            }

            //get item description language
            String languageA = "ItemDescriptionA";
            String languageB = "ItemDescription";
            // An unset or English language shows ItemDescription first and the other column
            // second; any other language swaps them.
            if (AppConfig.languageName == null || AppConfig.languageName.length() == 0 || AppConfig.languageName.equalsIgnoreCase(getString(R.string.LblText_English))) {
                languageA = "ItemDescription";
                languageB = "ItemDescriptionA";
            }

            // The list is cleared before the cursor is read, so every call starts empty, even when
            // the cursor is null.
            InvoiceSales.orderItems.clear();
            Cursor objCursor = itemAdapter.loadSuggestedInvoiceCursor(lineCounter);
            if (objCursor != null) {

                       if (objCursor.moveToFirst()) {
                    do {

                        if (objCursor.getInt(objCursor.getColumnIndex("IsBUOM")) == 1) {
                            OrderData objOrderData = new OrderData();
                            OrderData.OrderItem objItem = objOrderData.new OrderItem();
                            objItem.setTransactionType(objCursor.getString(objCursor.getColumnIndex("TransactionType")));
                            objItem.setItemNumber(objCursor.getString(objCursor.getColumnIndex("ItemNumber")));
                            objItem.setItemCode(objCursor.getString(objCursor.getColumnIndex("ItemCode")));
                            objItem.setEanNumber(objCursor.getString(objCursor.getColumnIndex("EANNumber")));
                            objItem.setDescription(objCursor.getString(objCursor.getColumnIndex(languageA)));
                            objItem.setDescriptionB(objCursor.getString(objCursor.getColumnIndex(languageB)));
                            // The category columns depend on the configured levels. A failure
                            // reading them is printed and the line is still built without them.
                            try {
                                objItem.setCategoryCodeB(objCursor.getString(objCursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevelB())));
                                objItem.setCategoryCodeC(objCursor.getString(objCursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryLevelC())));
                                objItem.setHierarchyCode(objCursor.getString(objCursor.getColumnIndex("HierarchyCode")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            objItem.setIsBuom(objCursor.getString(objCursor.getColumnIndex("IsBUOM")));
                            objItem.setUnitOfMeasure(objCursor.getString(objCursor.getColumnIndex("UnitsOfMeasure")));
                            objItem.setNumerator(objCursor.getDouble(objCursor.getColumnIndex("Numerator")));
                            objItem.setDenominator(objCursor.getDouble(objCursor.getColumnIndex("Denominator")));
                            objItem.setTaxId(objCursor.getInt(objCursor.getColumnIndex("TaxID")));
                            objItem.setUnitCost(objCursor.getDouble(objCursor.getColumnIndex("UnitCost")));
                            objItem.setItemQuantity(objCursor.getDouble(objCursor.getColumnIndex("ItemQuantity")));
                            objItem.setSuggestedOrder(objCursor.getDouble(objCursor.getColumnIndex("SuggestedOrder")));
                            objItem.setAlternativeQty(objCursor.getDouble(objCursor.getColumnIndex("AlternativeQty")));

                            // Determine discount rate
                            if (CustomerInfo.getDiscountPercent() != 0) {
                                // A customer discount lowers the price by that percentage: 50 at 5
                                // percent becomes 47.5. The base price below keeps the cursor
                                // price.
                                objItem.setItemPrice(objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")) - objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")) * (CustomerInfo.getDiscountPercent() / 100.0));
                            } else {
                                objItem.setItemPrice(objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")));
                            }

                            objItem.setBasePrice(objCursor.getDouble(objCursor.getColumnIndex("ItemPrice")));
                            objItem.setItemDeposit(objCursor.getDouble(objCursor.getColumnIndex("ItemDeposit")));
                            objItem.setUseAlternativeUom(objCursor.getString(objCursor.getColumnIndex("UseAlternativeUOM")));
                            objItem.setChangeLimit(objCursor.getDouble(objCursor.getColumnIndex("ChangeLimit")));
                            objItem.setOriginalPrice(objCursor.getDouble(objCursor.getColumnIndex("OriginalPrice")));
                            objItem.setPriceLevel1(objCursor.getString(objCursor.getColumnIndex("PriceLevel1")));
                            objItem.setPriceLevel2(objCursor.getString(objCursor.getColumnIndex("PriceLevel2")));
                            objItem.setPriceLevel3(objCursor.getString(objCursor.getColumnIndex("PriceLevel3")));
                            objItem.setPriceLevel4(objCursor.getString(objCursor.getColumnIndex("PriceLevel4")));
                            objItem.setPriceLevel5(objCursor.getString(objCursor.getColumnIndex("PriceLevel5")));
                            objItem.setItemWeight(objCursor.getString(objCursor.getColumnIndex("ItemWeight")));
                            objItem.setUseFixedConversion(objCursor.getString(objCursor.getColumnIndex("UseFixedConversion")));
                            objItem.setItemExciseTax(objCursor.getDouble(objCursor.getColumnIndex("ItemExciseTax")));
                            objItem.setItemTotalPromotion(objCursor.getDouble(objCursor.getColumnIndex("ItemTotalPromotion")));
                            objItem.setPriceChgIndicator(objCursor.getInt(objCursor.getColumnIndex("PriceChgIndicator")));
                            objItem.setInventory(objCursor.getString(objCursor.getColumnIndex("Inventory")));
                            objItem.setOrderPoint(objCursor.getString(objCursor.getColumnIndex("OrderPoint")));
                            objItem.setRbCategoryId(objCursor.getString(objCursor.getColumnIndex("RBCategoryID")));
                            objItem.setIsFreeGood(objCursor.getInt(objCursor.getColumnIndex("IsFreeGood")));
                            // The build-to quantity column is chosen by the route's day code; day
                            // 3, for example, reads BuildToQtyDay3.
                            int dayCode = RouteSession.getDayCode();
                            String buildToQtyColumn = "BuildToQtyDay" + dayCode;
                            objItem.setBuildToQtyDay(objCursor.getString(objCursor.getColumnIndex(buildToQtyColumn)));
                            objItem.setLdtcQtyWrtUom(objCursor.getDouble(objCursor.getColumnIndex("ldtcQtywrtUOM")));
                            objItem.setBaseUnitQty(objCursor.getString(objCursor.getColumnIndex("BaseUnitQty")));
                            objItem.setExtendedAmount(objCursor.getDouble(objCursor.getColumnIndex("ExtendedAmount")));
                            objItem.setNetAmount(objCursor.getDouble(objCursor.getColumnIndex("NetAmount")));
                            objItem.setIsChanged(objCursor.getString(objCursor.getColumnIndex("IsChanged")));
                            objItem.setIsPromoEnabled(objCursor.getString(objCursor.getColumnIndex("IsPromoEnabled")));
                            objItem.setSequenceNumber(objCursor.getString(objCursor.getColumnIndex("SequenceNumber")));
                            objItem.setRowIndex(0);
                            objItem.setSelectedIndex(-1);

                            double tempTotal = AppUtils.roundToPlaces(objItem.getTotalValue(), CurrencySettings.getRoundingPlaces());
                            objItem.setRoundedTotal(AppUtils.toRoundedValue(tempTotal));

                            objItem.setShortDescription(objCursor.getString(objCursor.getColumnIndex("ShortDescription")));
                            objItem.setTaxId1(objCursor.getInt(objCursor.getColumnIndex("TaxID1")));
                            objItem.setMrp(objCursor.getDouble(objCursor.getColumnIndex("MRP")));
                            // hasStock follows the quantity on hand at load time.
                            boolean hasStock = objItem.getQuantityOnHand() > 0;
                            objItem.setHasStock(hasStock);

                            objItem.setLineGroup(0);

                            // Enable promotion for the first matching record; record types 5 and 6 count only when their category is active
                            int recordNumber = 0;
                            boolean blnFound = false;

                            // Walks itemRecords looking for a record with this item code. A
                            // matching record of type 5 or 6 whose category is inactive is skipped
                            // with continue, and the search goes on to later records. Any other
                            // match enables the promotion with the record's count and ends the
                            // search.
                            while (!blnFound) {

                                recordNumber = recordNumber + 1;
                                if (recordNumber <= TransactionBaseV2.itemRecords.size()) {
                                    ItemRecord itemRecord = TransactionBaseV2.itemRecords.get(recordNumber - 1);
                                    if (objItem.getItemCode().equals(itemRecord.getItemNumber())) {
                                        if (itemRecord.getRecordType() == 5 || itemRecord.getRecordType() == 6) {
                                            //check if active
                                            if (!CategoryQueries.isCategoryActive(InvoiceSalesV2.this, itemRecord.getCategoryCode())) {
                                                //item not active
                                                continue;
                                            }
                                            objItem.setIsPromoEnabled("1");
                                            objItem.setItemCount(itemRecord.getCountValue());
                                        } else {
                                            objItem.setIsPromoEnabled("1");
                                            objItem.setItemCount(itemRecord.getCountValue());
                                        }
                                        blnFound = true;
                                    }
                                } else {
                                    blnFound = true;
                                }
                            }

                            // A missing secondary description becomes empty, and an empty primary
                            // description falls back to the secondary one.
                            if (objItem.getDescriptionB() == null ){
                                objItem.setDescriptionB("");
                            }
                            if (objItem.getDescription() == null || objItem.getDescription().length() == 0) {
                                objItem.setDescription(objItem.getDescriptionB());
                            }

                            // Quantity and amount texts start at "0" and the tax line at three
                            // zeros.
                            objItem.setQuantityText("0");
                            objItem.setQuantityTextB("0");
                            objItem.setAmountText("0");
                            objItem.setAmountTextB("0");
                            objItem.setTaxLine("0,0,0");

                            if (RouteInfo.getStockFlag() == 1) {
                                double stockQty = 0.0D;
                                try {
                                    if (map != null && map.containsKey(objItem.getItemNumber()))
                                        stockQty = map.get(objItem.getItemNumber());
                                }catch(Exception ex){
                                    ErrorLogger.log("loadOrderData - VanStock", ex, this.getClass().getSimpleName());
                                }
                                objItem.setVanStockQty(stockQty);
                            }

                            objItem.setIncluded(false);
                            objItem.setNoteText("0");
                            // The available stock is queried per item only with stock-taken mode
                            // 1; otherwise it is 0.
                            if (AppConfig.stockTakenMode == 1) {
                                objItem.setAvailableStock(CategoryQueries.getAvailableQty(InvoiceSalesV2.this, objItem.getItemNumber()));
                            } else {
                                objItem.setAvailableStock(0.0D);
                            }

                            objItem.setTotalDiscount(0.0);

                            //add to item list
                            if (AppSettings.getInvoiceMode() == 0) {
                                // Invoice mode 0 keeps every line and mode 1 only lines with a
                                // total above zero; other modes add none.
                                InvoiceSales.orderItems.add(objItem);
                            } else if (AppSettings.getInvoiceMode() == 1) {
                                if (objItem.getTotalValue() > 0) {
                                    InvoiceSales.orderItems.add(objItem);
                                }
                            }

                        }

                    } while (objCursor.moveToNext());
                }

                objCursor.close();
            }



        } catch (Exception objException) {
            ErrorLogger.log("loadOrderData", objException, this.getClass().getSimpleName());
        }
    }

    public final void loadPreSoldOrderData() {
        try {
            // Suggested lines are loaded first. Each pre-sold row then sets the quantity of the
            // first invoice line with its item number.
            loadOrderData();
            Cursor preSoldItems = itemAdapter.createPresoldOrderCursor();
            if(preSoldItems != null) {
                if(preSoldItems.moveToFirst()) {
                    do {

                        for(int i = 0; i < InvoiceSales.invoiceItems.size(); i++) {
                            OrderItem item = InvoiceSales.invoiceItems.get(i);
                            String itemNumber = preSoldItems.getString(preSoldItems.getColumnIndex("ItemNumber"));
                            if(item.getItemNumber().equals(itemNumber)) {
                                double itemQuantity = AppUtils.toDouble(preSoldItems.getString(preSoldItems.getColumnIndex("ItemQuantity")));
                                // The price comes from CategoryQueries with the base price passed
                                // in, while the price text shows the base price.
                                item.setPrice(CategoryQueries.getItemPrice(this, item.getItemNumber(), item.getBasePrice()));
                                item.setPriceText(AppUtils.formatAmount(AppUtils.roundAmount(item.getBasePrice(), CurrencySettings.getDecimalPlaces())));
                                item.setPreSold(true);
                                // Sales mode 6 also totals the pre-sold lines and quantities that
                                // hasTakenItems later compares against.
                                if(RouteSession.getSalesMode() == 6) {
                                    if(itemQuantity > 0) {
                                        expectedLineCount++;
                                        expectedQuantity += (int)itemQuantity;
                                        item.setPreSaleQuantity(itemQuantity);
                                        // Cap the quantity to the available quantity when capping is switched on
                                        if(item.getAvailableQuantity() < itemQuantity && RouteInfo.getQuantityCapFlag() == 1) {
                                            itemQuantity = item.getAvailableQuantity();
                                            item.setQuantityCapped(1);
                                        }else {
                                            item.setQuantityCapped(0);
                                        }
                                    }
                                }
                                // The quantity text is built in units from the possibly capped
                                // quantity before the line is recomputed.
                                String unitName = UomHelper.formatQuantity(this, item.getUnitData(), itemQuantity, true);
                                item.setQuantityText(unitName);
                                item.setEnteredQuantityText(unitName);
                                item = updateOrderQuantities(this, itemQuantity, item);

                                if(item.getQuantity() > 0) {
                                    item.setHasQuantity(true);
                                }else {
                                    item.setHasQuantity(false);
                                }

                                InvoiceSales.invoiceItems.set(i, item);
                                // Only the first matching line takes the pre-sold quantity.
                                break;
                            }
                        }

                    }while(preSoldItems.moveToNext());
                }
                preSoldItems.close();
            }
        }catch (Exception e){
            ErrorLogger.logError("loadPreSoldOrderData", e, getClass().getSimpleName());
        }
    }

    public void loadStockData() {
        try {

            OrderItem invoiceItem;
            // For each invoice line, every norm entry with the same item number copies its stock
            // fields in, so a later duplicate entry overwrites an earlier one.
            for(int i = 0; i < InvoiceSales.invoiceItems.size(); i++) {
                invoiceItem = InvoiceSales.invoiceItems.get(i);

                for(int j = 0; j < TransactionBase.normEntries.size(); j++) {
                    NormCatalog.ItemStockRow normItem = TransactionBase.normEntries.get(j);
                    String itemNumber = normItem.getItemNumber();

                    if(invoiceItem.getItemNumber().equals(itemNumber)) {

                        invoiceItem.setStockReference(normItem.getStockReference());

                        invoiceItem.setStockSource(normItem.getStockSource());

                        invoiceItem.setLoadedStockTotal(normItem.getTotalQuantity());
                        invoiceItem.setStockUnitCode(normItem.getStockUnitCode());
                        invoiceItem.setBackQuantity(normItem.getBackQuantity());
                        invoiceItem.setStoreQuantity(normItem.getStoreQuantity());
                        invoiceItem.setEndCapQuantity(normItem.getEndCapQuantity());
                        invoiceItem.setShelfQuantity(normItem.getShelfQuantity());
                        invoiceItem.setLoadedEntryStatus(normItem.getEntryStatus());
                        invoiceItem.setReasonCode(normItem.getReasonCode());
                        invoiceItem.setStockLocation(normItem.getStockLocation());
                        invoiceItem.setStockBatch(normItem.getStockBatch());

                        // The entry fields are seeded from the loaded figures, so editing starts
                        // from what was loaded.
                        invoiceItem.setStockTotal(normItem.getTotalQuantity());
                        invoiceItem.setShelfEntryQuantity(normItem.getShelfQuantity());
                        invoiceItem.setBackEntryQuantity(normItem.getBackQuantity());
                        invoiceItem.setStoreEntryQuantity(normItem.getStoreQuantity());
                        invoiceItem.setEndCapEntryQuantity(normItem.getEndCapQuantity());

                        invoiceItem.setEntryStatus(normItem.getEntryStatus());

                        invoiceItem.setRemainingQuantity(normItem.getRemainingQuantity());
                        invoiceItem.setRemainingLimit(normItem.getRemainingLimit());
                        invoiceItem.setOverallQuantity(normItem.getOverallQuantity());
                        invoiceItem.setOverallQuantityText(normItem.getOverallQuantityText());

                        // A non-empty remark sets the flag; an empty one leaves it as it was.
                        if(normItem.getRemark() != null && normItem.getRemark().length() > 0) {
                            invoiceItem.setHasRemark(true);
                        }

                        // Starting inventory is the loaded total only when
                        // AppConfig.loadStartingInventory is 1.
                        if(AppConfig.loadStartingInventory == 1)
                            invoiceItem.setStartingInventory(normItem.getTotalQuantity());
                        else
                            invoiceItem.setStartingInventory(0.0);

                        InvoiceSales.invoiceItems.set(i, invoiceItem);
                    }
                }

                // Opening stock is queried for every line, matched or not, using the quoted item
                // number.
                invoiceItem.setOpeningStock(AppUtils.toDouble(CategoryQueries.getOpeningStock(this, AppUtils.quoteValue(invoiceItem.getItemNumber()))));

                InvoiceSales.invoiceItems.set(i, invoiceItem);
            }
        }catch (Exception e){
            ErrorLogger.logError("loadStockData", e, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            // Removes the last typed character from whichever figure the keypad mode edits and
            // recomputes the line. pressedKeyName stays "0" when trimming leaves nothing.
            String pressedKeyName = "0";
            keypadValue = "0";
            hideKeyboard();
            ErrorLogger.logInfo("btnKeyPadBackSpace", getClass().getSimpleName(), 2, "NAV");
            final OrderItem item = itemList.get(selectedIndex);
            if(!keypadOpen) {
                // Weight mode applies only to weight items, when weight entry is on and the mode
                // key reads Weight.
                if(AppSettings.getWeightEntryEnabled() == 1 && item.getWeightItem() != null && item.getWeightItem().equals("1") && holdButton.getText().toString().equals(getString(R.string.LblText_Weight))) {

                    // The weight text loses a trailing ".0" before its last character goes. A text
                    // of 12.5 becomes 12. and then 12, and a single digit becomes 0.
                    String itemQtyName = AppUtils.formatDecimal(item.getWeight(), 2);

                    if (itemQtyName.endsWith(".0")) {
                        itemQtyName = itemQtyName.substring(0, itemQtyName.length() - 2);
                    }

                    String weightName = itemQtyName.substring(0, itemQtyName.length() - 1);

                    if (weightName.length() == 0)
                        weightName = "0";
                    else if (weightName.endsWith("."))
                        weightName = weightName.replace(".", " ").trim();

                    item.setWeight(AppUtils.toDouble(weightName));

                    setKeypadText(weightName);

                    barcodeEnabled = false;

                    // A weight of zero clears the line's quantity, recomputes it at zero and
                    // returns the action key to Copy.
                    if (item.getWeight() == 0) {
                        item.setQuantityText(null);

                        final OrderItem orderItem = updateOrderQuantities(this, 0, resetDisplayQty(item));

                        itemList.set(selectedIndex, orderItem);

                        updateOrderItem(orderItem);

                        setKeypadText("0");

                        actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                } else if(!holdButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {

                    // Price mode (mode key not Qty): the price text loses its last character, so
                    // 12.5 becomes 12. and then 12, and the line is recomputed at its current
                    // quantity.
                    String weightQty = item.getPriceText();
                    weightQty = weightQty.substring(0, weightQty.length() - 1);
                    if (weightQty.length() == 0)
                        weightQty = "0";
                    else if (weightQty.endsWith("."))
                        weightQty = weightQty.replace(".", " ").trim();

                    item.setPrice(AppUtils.toDouble(weightQty));
                    setKeypadText(weightQty);

                    item.setPriceText(weightQty);

                    updateOrderQuantities(this, item.getQuantity(), item);

                } else {
                    // maxValueEntered is true only when a positive maximum was recorded and equals
                    // the line quantity.
                    double previousQty = maxQty;
                    boolean maxValueEntered = false;
                    if(previousQty > 0) {
                        if(previousQty == item.getQuantity())
                            maxValueEntered = true;
                    }

                    OrderItem editedItem = resetDisplayQty(item);

                    String quantityText;
                    double itemQty;

                    // A "/" text holds one slot per unit. Only the slot at unitIndex is trimmed,
                    // and the base quantity is the sum of each slot times its conversion factor
                    // over its base factor. With units of 12 and 1, "2/5" at slot 1 becomes "2/0"
                    // and 24.
                    if(editedItem.getQuantityText().contains("/")) {
                        // The dozen text is used when the dozen key reads Dozen and no dozen
                        // override is set.
                        String qtyNames = unitLabel.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? editedItem.getDozenQuantityText() : editedItem.getQuantityText();
                        String[] pressedKeyNames = qtyNames.split("/");
                        if(unitIndex <= pressedKeyNames.length - 1) {
                            quantityText = pressedKeyNames[unitIndex];
                            quantityText = quantityText.substring(0, quantityText.length() - 1);

                            if (quantityText.length() == 0)
                                quantityText = "0";
                            else if (quantityText.endsWith("."))
                                quantityText = quantityText.replace(".", " ").trim();

                            pressedKeyNames[unitIndex] = quantityText;
                        }else {
                            // A unitIndex past the slots trims nothing; the loop below still
                            // rebuilds the text from all slots.
                            quantityText = "0";
                        }

                        ArrayList<ItemUnit> itemUnits = editedItem.getUnitList();
                        itemQty = 0;
                        for(int i = 0; i < pressedKeyNames.length; i++) {
                            final ItemUnit unit = itemUnits.get(i);

                            itemQty += AppUtils.toDouble(pressedKeyNames[i]) * unit.getConversionFactor() / unit.getBaseFactor();

                            if(i == 0) {
                                quantityText = pressedKeyNames[0];
                            } else {
                                quantityText += "/" + pressedKeyNames[i];
                            }
                        }

                        String[] quantitySlots = quantityText.split("/");

                        final ArrayList<ItemUnit> slotUnits = editedItem.getUnitList();

                        // The keypad shows the slot whose unit matches the price key.
                        for (int i = 0; i < quantitySlots.length; i++) {
                            if(slotUnits.get(i).getUnitName().equals(priceButton.getText().toString())) {
                                setKeypadText(pressedKeyNames[i]);
                            }
                        }

                    } else {
                        String unitName;
                        // The dozen and dozen-pack display modes trim the dozen text instead.
                        if(AppSettings.getQuantityDisplayMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) || AppSettings.getQuantityDisplayMode().equalsIgnoreCase(AppConstants.DOZEN_PACK_MODE)) {
                            unitName = String.valueOf(editedItem.getDozenQuantityText());
                        } else {
                            unitName = editedItem.getQuantityText();
                        }

                        quantityText = unitName.substring(0, unitName.length() - 1);

                        if (quantityText.length() == 0)
                            quantityText = "0";
                        else if (quantityText.endsWith("."))
                            quantityText = quantityText.replace(".", " ").trim();

                        itemQty = AppUtils.toDouble(quantityText);
                        setKeypadText(AppUtils.formatDecimal(itemQty, 2));

                        final ArrayList<ItemUnit> itemUnits2 = editedItem.getUnitList();

                        // A single unit larger than the base unit counts in base units: "35" trims
                        // to "3" and, with a factor of 12, gives 36. Both settings branches
                        // compute the same value.
                        if (itemUnits2 != null && itemUnits2.size() == 1) {
                            final ItemUnit itemUnit = itemUnits2.get(0);

                            if (AppSettings.getUnitConversionMode() != 1 && (itemUnit.getConversionFactor() / itemUnit.getBaseFactor()) > 1) {
                                itemQty = AppUtils.toDouble(quantityText) * itemUnit.getConversionFactor() / itemUnit.getBaseFactor();
                            } else if (AppSettings.getUnitConversionMode() == 1 && (itemUnit.getConversionFactor() / itemUnit.getBaseFactor()) > 1) {
                                itemQty = AppUtils.toDouble(quantityText) * itemUnit.getConversionFactor() / itemUnit.getBaseFactor();
                            }

                        }
                    }

                    // The entered text follows the trimmed text, so the keypad and the stored line
                    // agree.
                    editedItem.setQuantityText(quantityText);
                    editedItem.setEnteredQuantityText(quantityText);
                    editedItem.setDisplayQuantity(quantityText);   // as setValue: the saved and held DisplayItemQuantity

                    editedItem = updateOrderQuantities(this, itemQty, editedItem);

                    // When secondary quantities are on and the line has one, the secondary
                    // quantity is trimmed the same way.
                    if(AppSettings.getSecondaryQuantityEnabled() == 1 && editedItem.getSecondaryQuantity() > 0) {

                        String preSoldPriceName = String.valueOf(editedItem.getSecondaryQuantity());
                        double preSoldPriceQty;
                        if(editedItem.getSecondaryQuantityText().contains("/")) {
                            String preSoldPrices = unitLabel.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !TransactionBase.dozenOverride ? editedItem.getSecondaryDozenText() : editedItem.getSecondaryQuantityText();
                            String[] pressedKeyNames = preSoldPrices.split("/");
                            if(unitIndex <= pressedKeyNames.length - 1) {
                                String unitText = pressedKeyNames[unitIndex];
                                String trimmedText = unitText.substring(0, unitText.length() - 1);

                                if (trimmedText.length() != 0) {
                                    if (trimmedText.endsWith("."))
                                        pressedKeyName = trimmedText.replace(".", " ").trim();
                                    else
                                        pressedKeyName = trimmedText;
                                }

                                pressedKeyNames[unitIndex] = pressedKeyName;
                                preSoldPriceName = pressedKeyName;
                            }

                            ArrayList<ItemUnit> itemUnits = editedItem.getUnitList();
                            preSoldPriceQty = 0;
                            for(int i = 0; i < pressedKeyNames.length; i++) {
                                final ItemUnit unit = itemUnits.get(i);

                                preSoldPriceQty += AppUtils.toDouble(pressedKeyNames[i]) * unit.getConversionFactor() / unit.getBaseFactor();

                                if(i == 0) {
                                    preSoldPriceName = pressedKeyNames[0];
                                } else {
                                    preSoldPriceName += "/" + pressedKeyNames[i];
                                }
                            }

                            String[] quantitySlots = preSoldPriceName.split("/");
                            final ArrayList<ItemUnit> slotUnits = editedItem.getUnitList();

                            for (int i = 0; i < quantitySlots.length; i++) {
                                if(slotUnits.get(i).getUnitName().equals(priceButton.getText().toString())) {
                                    setKeypadText(pressedKeyNames[i]);
                                }
                            }

                            pressedKeyName = preSoldPriceName;

                        } else {
                            // A single secondary figure is trimmed as text, but its quantity is
                            // set to 0, so the primary copy below applies whenever the line still
                            // has a quantity.
                            if (preSoldPriceName.endsWith(".0")) {
                                preSoldPriceName = preSoldPriceName.substring(0, preSoldPriceName.length() - 2);
                            }
                            String trimmedText = preSoldPriceName.substring(0, preSoldPriceName.length() - 1);

                            if (trimmedText.length() != 0) {
                                if (trimmedText.endsWith("."))
                                    pressedKeyName = trimmedText.replace(".", " ").trim();
                                else
                                    pressedKeyName = trimmedText;
                            }

                            preSoldPriceQty = 0;
                        }

                        // The secondary takes the primary quantity and text when the maximum was
                        // entered, or when the secondary sums to zero while the primary is
                        // positive.
                        if(maxValueEntered || (editedItem.getQuantity() > 0 && preSoldPriceQty == 0)) {

                            editedItem.setSecondaryQuantity(editedItem.getQuantity());
                            editedItem.setSecondaryEnteredQuantity(editedItem.getQuantity());

                            editedItem.setSecondaryQuantityText(quantityText);
                            editedItem.setSecondaryEnteredText(quantityText);
                        } else {
                            editedItem.setSecondaryQuantity(preSoldPriceQty);
                            editedItem.setSecondaryEnteredQuantity(preSoldPriceQty);

                            editedItem.setSecondaryQuantityText(pressedKeyName);
                            editedItem.setSecondaryEnteredText(pressedKeyName);
                        }
                    }

                    // The edited line goes back into itemList and into the shared order list.
                    itemList.set(selectedIndex, editedItem);

                    updateOrderItem(editedItem);

                    if (editedItem.getQuantity() > 0)
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    else {
                        // When invoiceStatus shows the invoice-taken label and the line drops to
                        // zero, the list is reloaded.
                        if(invoiceStatus.equalsIgnoreCase(getString(R.string.LblText_InvoiceTaken)))
                            reloadItemList();
                        actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                }

            } else {
                // Stock keypad branch. The stock Unit key gives the unit, and the display location
                // picks which quantity text and unit slot the backspace edits.
                Button unitButton = (Button) findViewById(R.id.btnStkKeyPadUnit);
                itemAdapter2.notifyDataSetChanged();
                // Lines with edit restriction 1 cannot be changed: the user is told and nothing is
                // edited.
                if(item.getEditRestriction() == 1) {
                    showEditRestrictedMessage();
                    return;
                }

                OrderItem invoiceItem = resetDisplayQty(item);

                String unitName;
                int unitPosition;

                switch (displayLocation) {
                    case Shelf:
                        unitName = invoiceItem.getShelfQuantityText();
                        unitPosition = unitIndex;
                        break;
                    case Back:
                        unitName = invoiceItem.getBackQuantityText();
                        unitPosition = backUnitIndex;
                        break;
                    case Store:
                        unitName = invoiceItem.getStoreQuantityText();
                        unitPosition = storeUnitIndex;
                        break;
                    case EndCap:
                        unitName = invoiceItem.getEndCapQuantityText();
                        unitPosition = endCapUnitIndex;
                        break;
                    default:
                        unitName = "";
                        unitPosition = 0;
                        break;
                }

                double itemQty;
                // For a multi-unit location text, the slot of the location's unit is trimmed, the
                // base quantity is summed as above, and the keypad shows the slot of the Unit
                // key's unit.
                if(unitName.contains("/")) {
                    String[] pressedKeyNames = unitName.split("/");
                    if(unitPosition <= pressedKeyNames.length - 1) {
                        String unitText = pressedKeyNames[unitPosition];
                        String trimmedText = unitText.substring(0, unitText.length() - 1);

                        if (trimmedText.length() != 0) {
                            if (trimmedText.endsWith("."))
                                pressedKeyName = trimmedText.replace(".", " ").trim();
                            else
                                pressedKeyName = trimmedText;
                        }

                        pressedKeyNames[unitPosition] = pressedKeyName;
                    }
                    ArrayList<ItemUnit> itemUnits = invoiceItem.getUnitList();
                    itemQty = 0;
                    for(int i = 0; i < pressedKeyNames.length; i++) {
                        final ItemUnit unit = itemUnits.get(i);

                        itemQty += AppUtils.toDouble(pressedKeyNames[i]) * unit.getConversionFactor() / unit.getBaseFactor();

                        if(i == 0) {
                            pressedKeyName = pressedKeyNames[0];
                        } else {
                            pressedKeyName += "/" + pressedKeyNames[i];
                        }
                    }

                    String[] quantitySlots = pressedKeyName.split("/");
                    final ArrayList<ItemUnit> slotUnits = invoiceItem.getUnitList();

                    for (int i = 0; i < quantitySlots.length; i++) {
                        if(slotUnits.get(i).getUnitName().equals(unitButton.getText().toString())) {
                            setKeypadText(quantitySlots[i]);
                        }
                    }

                } else {
                    // A single figure is trimmed and parsed; a one-character text leaves
                    // pressedKeyName at "0".
                    String trimmedText = unitName.substring(0, unitName.length() - 1);
                    if (trimmedText.length() != 0) {
                        if (trimmedText.endsWith("."))
                            pressedKeyName = trimmedText.replace(".", " ").trim();
                        else
                            pressedKeyName = trimmedText;
                    }

                    itemQty = AppUtils.toDouble(pressedKeyName);

                }

                switch (displayLocation) {
                    case Shelf:
                        invoiceItem.setShelfEntryQuantity(itemQty);
                        invoiceItem.setShelfQuantityText(pressedKeyName);

                        invoiceItem.setShelfQuantity(itemQty);
                        break;

                    case Back:
                        invoiceItem.setBackEntryQuantity(itemQty);
                        invoiceItem.setBackQuantityText(pressedKeyName);

                        invoiceItem.setBackQuantity(itemQty);
                        break;

                    case Store:
                        invoiceItem.setStoreEntryQuantity(itemQty);
                        invoiceItem.setStoreQuantityText(pressedKeyName);

                        invoiceItem.setStoreQuantity(itemQty);
                        break;

                    case EndCap:
                        invoiceItem.setEndCapEntryQuantity(itemQty);
                        invoiceItem.setEndCapQuantityText(pressedKeyName);

                        invoiceItem.setEndCapQuantity(itemQty);
                        break;

                    default:
                        break;
                }

                // The stock total is the sum of the four location quantities. The entry status is
                // 1 when that total is positive and -1 otherwise.
                double entryQuantity = 0;
                entryQuantity += invoiceItem.getShelfQuantity();
                entryQuantity += invoiceItem.getBackQuantity();
                entryQuantity += invoiceItem.getStoreQuantity();
                entryQuantity += invoiceItem.getEndCapQuantity();

                invoiceItem.setStockTotal(entryQuantity);

                if (entryQuantity > 0) {
                    invoiceItem.setEntryStatus(1);

                } else {
                    invoiceItem.setEntryStatus(-1);
                }

                String orderQuantity = "";

                // For multi-unit texts, the total text adds the four locations slot by slot and
                // drops ".0" endings: shelf "1/2", back "0/3", store "0/0" and end cap "1/0" give
                // "2/5". Slot counts that differ leave the text empty.
                if (unitName.contains("/")) {
                    String[] shelfQuantity = invoiceItem.getShelfQuantityText().split("/");
                    String[] backQuantity = invoiceItem.getBackQuantityText().split("/");
                    String[] storeQuantity = invoiceItem.getStoreQuantityText().split("/");
                    String[] eCapQuantity = invoiceItem.getEndCapQuantityText().split("/");

                    if (shelfQuantity != null && backQuantity != null && storeQuantity != null && eCapQuantity != null) {

                        if ((shelfQuantity.length == backQuantity.length) && (backQuantity.length == storeQuantity.length) && (storeQuantity.length == eCapQuantity.length)) {
                            String orderCalculatedQuantity = "";
                            for (int i = 0; i < shelfQuantity.length; i++) {

                                double locationTotalQty = AppUtils.toDouble(shelfQuantity[i]) + AppUtils.toDouble(backQuantity[i]) + AppUtils.toDouble(storeQuantity[i]) + AppUtils.toDouble(eCapQuantity[i]);

                                orderCalculatedQuantity = String.valueOf(AppUtils.roundQuantity(locationTotalQty, CurrencySettings.getDecimalPlaces()));

                                if (orderCalculatedQuantity.endsWith(".0"))
                                    orderCalculatedQuantity = orderCalculatedQuantity.substring(0, orderCalculatedQuantity.length() - 2);

                                if (i == 0) {
                                    orderQuantity = orderCalculatedQuantity;
                                } else {
                                    orderQuantity += "/" + orderCalculatedQuantity;
                                }
                            }
                        }
                    }

                } else {
                    // A single-unit total is the plain double text, for example "5.0".
                    orderQuantity = String.valueOf(entryQuantity);
                }

                invoiceItem.setStockTotalText(orderQuantity);

                itemList.set(selectedIndex, invoiceItem);

                if(invoiceItem.isGroupItem()) {
                    if(invoiceItem.getGroupQuantity() > 0) {

                        double totalEntryQuantity = invoiceItem.getStockTotal();

                        for(OrderItem itemV1 : OrderTaking.items) {
                            if(!itemV1.getItemNumber().equals(invoiceItem.getItemNumber())) {
                                if(itemV1.getGroupCode() != null && invoiceItem.getGroupCode() != null){
                                    if(itemV1.getGroupCode().equals(invoiceItem.getGroupCode())) {
                                        totalEntryQuantity += itemV1.getStockTotal();
                                    }
                                }
                            }
                        }

                        // Share what is left of the group quantity among all items of the group
                        for(int i = 0; i < itemList.size(); i++) {
                            OrderItem item1 = itemList.get(i);
                            if(item1.getGroupCode() != null && invoiceItem.getGroupCode() != null) {
                                if (item1.getGroupCode().equals(invoiceItem.getGroupCode())) {

                                    double quantity = invoiceItem.getGroupQuantity() - totalEntryQuantity;
                                    if (quantity < 0)
                                        quantity = 0;
                                    item1.setRemainingQuantity(quantity);


                                    item1.setRemainingQuantityText(UomHelper.formatQuantity(this, invoiceItem.getUnitData(), quantity, true));

                                    itemList.set(i, item1);
                                }
                            }
                        }

                        // The same remaining quantity is written to the group's items in
                        // OrderTaking.items so both lists agree.
                        for(int i = 0; i < OrderTaking.items.size(); i++) {
                            OrderItem item1 = OrderTaking.items.get(i);
                            if(item1.getGroupCode() != null && invoiceItem.getGroupCode() != null) {
                                if (item1.getGroupCode().equals(invoiceItem.getGroupCode())) {

                                    double quantity = invoiceItem.getGroupQuantity() - totalEntryQuantity;
                                    if (quantity < 0)
                                        quantity = 0;
                                    item1.setRemainingQuantity(quantity);

                                    item1.setRemainingQuantityText(UomHelper.formatQuantity(this, invoiceItem.getUnitData(), quantity, true));

                                    OrderTaking.items.set(i, item1);
                                }
                            }
                        }
                    }
                } else {
                    // Only non-group lines are copied into the shared order list here.
                    updateOrderItem(invoiceItem);
                }
            }
            // The rows are redrawn on every path that does not return early.
            itemAdapter2.notifyDataSetChanged();

        } catch (Exception e) {
            ErrorLogger.logError("btnKeyPadBackSpace", e, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadOk(View view) {
        try {

            // The base class handles OK first. The entry status is set only while the stock keypad
            // is open.
            super.btnKeyPadOk(view);

            // Update the entry status once a stock quantity is confirmed
            if(keypadOpen) {
                OrderItem orderItem = itemList.get(selectedIndex);

                // Status is 1 for a counted stock, 0 for sale types 0 and 3 with nothing counted,
                // and -1 otherwise.
                if(orderItem.getStockTotal() > 0) {
                    orderItem.setEntryStatus(1);
                } else if(((orderItem.getSaleType() == 3) || (orderItem.getSaleType() == 0)) && orderItem.getStockTotal() == 0) {
                    orderItem.setEntryStatus(0);
                } else {
                    orderItem.setEntryStatus(-1);
                }
            }

            // Collapsing the selected group runs the collapse listener, which reformats and stores
            // the line. A negative index is skipped.
            if(selectedIndex >= 0)
                groupList.collapseGroup(selectedIndex);


        }catch (Exception e){
            ErrorLogger.logError("btnKeyPadOk", e, getClass().getSimpleName());
        }
    }

    public void btnKeyPadQtyWeight(View v) {
        try {
            String tempCurrency = "";
            // Each press moves the mode key to the next mode. Decimal entry, the visible OK keys
            // and the maximum length follow the new mode.
            resetCalculator();
            OrderItem item = itemList.get(selectedIndex);
            // Weight items with weight mode on cycle through Qty, Weight and Price for price types
            // 1, 3 and 4. Other price types only switch between Qty and Weight, and other items
            // switch between Qty and Price.
            if (AppSettings.getWeightMode() == 1 && item.getWeightFlag().equals("1")) {
                if (CustomerInfo.getPriceType() == 1 || CustomerInfo.getPriceType() == 3 || CustomerInfo.getPriceType() == 4) {
                    if (holdButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {
                        holdButton.setText(getString(R.string.LblText_Weight));
                        setAllowDecimal(true);
                        // Decimal modes hide the large OK key and show the dot and small OK keys;
                        // Qty mode does the reverse.
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                        // Maximum lengths are 5 for quantity and weight and 10 for price.
                        setMaxLength(5);
                    } else if (holdButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                        holdButton.setText(getResources().getString(R.string.AdvList_Price));
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                        setAllowDecimal(true);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                        setMaxLength(10);
                    } else if (holdButton.getText().toString().equals(getString(R.string.AdvList_Price))) {
                        // Leaving Price mode validates the typed price before switching back.
                        validatePriceChange(item, selectedIndex, false);
                        holdButton.setText(getResources().getString(R.string.AdvList_Qty));
                        setAllowDecimal(false);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                        setMaxLength(5);
                        tempCurrency = priceButton.getText().toString();
                        // The price key is relabelled with its own text through setItemUnitLabel,
                        // which also records that text as the price unit and moves unitIndex to
                        // that unit.
                        setItemUnitLabel(item, tempCurrency, priceButton);
                    } else {
                        holdButton.setText(getString(R.string.AdvList_Qty));
                        setAllowDecimal(false);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                        setMaxLength(5);
                    }
                } else { //default mode for weight
                    // This two-mode switch sets no maximum length, so the previous one stays.
                    if (holdButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {
                        holdButton.setText(getString(R.string.LblText_Weight));
                        setAllowDecimal(true);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    } else {
                        holdButton.setText(getString(R.string.AdvList_Qty));
                        setAllowDecimal(false);
                        findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    }
                }
            } else {
                if (!holdButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                    validatePriceChange(item, selectedIndex, false);
                    holdButton.setText(getResources().getString(R.string.AdvList_Qty));
                    setAllowDecimal(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    setMaxLength(5);
                    tempCurrency = priceButton.getText().toString();
                    setItemUnitLabel(item, tempCurrency, priceButton);
                } else {
                    holdButton.setText(getResources().getString(R.string.AdvList_Price));
                    actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    setAllowDecimal(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    setMaxLength(10);
                }
            }
            // The rows are redrawn and the entry reset to 0 after every switch.
            itemAdapter2.notifyDataSetChanged();
            setKeypadValue("0");
        } catch (Exception e) {
            ErrorLogger.e("onBtnKeyPadAvailable", e, this.getClass().getSimpleName());
        }
    }


    public void processGroupExpand(int groupPosition) {
        try {
            // Rebuilding the adapter from itemList redraws the rows before the line at
            // groupPosition is opened.
            reloading = true;
            pendingDiscount = 0;
            onDataFiltered(itemList);
            expandableList.setSelectionFromTop(groupPosition, 0);
            selectedIndex = groupPosition;
            // A position beyond the list skips the line setup and only sets the OK keys.
            if (groupPosition < itemList.size()) {
                OrderItem item = itemList.get(groupPosition);
                // Only route type 1 records the line's maximum quantity for backspace.
                if (RouteInfo.getRouteType() == 1) {
                    item.getItemCode();
                    maxQty = item.getMaxQty();
                }

                item = resetDisplayQty(item);
                // A line without units shows plain quantity keys and a toast; otherwise the unit
                // keys show.
                if (item.getUnits().size() == 0) {
                    uomLayout.setVisibility(View.GONE);
                    qtyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "UOM is disable", Toast.LENGTH_SHORT).show();
                } else {
                    uomLayout.setVisibility(View.VISIBLE);
                    qtyLayout.setVisibility(View.GONE);
                }
                uomLayout.bringToFront();
                dataLoaded = true;
                // The price key takes pendingFilter when it is set, and the default filter in
                // upper case otherwise.
                String priceButtonStr = !(pendingFilter.equals("")) ? pendingFilter : AppConfig.defaultFilter.toUpperCase();
                setItemUnitLabel(item, priceButtonStr, priceButton);
                if (quantityText.equals("")) {
                    quantityText = "0";
                }
                setKeypadValue("0");
                // A display text of "2/5" with units CS and EA and EA on the key stores "5" as
                // selectedUnitCode.
                if (item.getDisplayQty().contains("/")) {
                    // Each part of the display quantity belongs to the unit at the same position
                    String[] displayStrArr = item.getDisplayQty().split("/");
                    ArrayList<ItemUnit> itemUnits = item.getUnits();
                    for (int index = 0; index < displayStrArr.length; index++) {
                        if (itemUnits.get(index).getUnitCode().equals(priceButton.getText().toString())) {
                            selectedUnitCode = displayStrArr[index];
                        }
                    }

                }
                item.setQtyDisplay(item.getQty());
                // A line without a set price takes one from CategoryQueries for its base quantity,
                // is marked recalculated and is recomputed.
                if (!item.isPriceSet()) {
                    item.setUnitPrice(CategoryQueries.buildItemFilter(this, item.getItemNumber(), item.getBaseQty()));
                    item.setRoundedAmount(AppUtils.normalizeAmount(AppUtils.roundCurrency(item.getBaseQty(), CurrencySettings.getDecimalPlaces())));
                    item.setRecalculated(true);
                    updateOrderQuantities(this, item.getQty(), item);
                }
                // Weight items in weight mode open in Weight mode with decimals; all others open
                // in Qty mode.
                if ((AppSettings.getWeightMode() == 1) && (item.getWeightFlag() != null && item.getWeightFlag().equals("1"))) {
                    holdButton.setText(getString(R.string.LblText_Weight));
                    setAllowDecimal(true);
                } else {
                    holdButton.setText(getString(R.string.AdvList_Qty));
                    setAllowDecimal(false);
                }
                // The promotion item shows only for promoted lines whose promotion count is 0.
                if (item.getPromoFlag().equals("1") && item.getPromoCount() == 0) {
                    toolbar.getMenu().findItem(R.id.item_promotions).setVisible(true);
                } else {
                    toolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                }
                // With pending transfers, the transfer item appears and plain quantity keys
                // replace the unit keys.
                if (AppSettings.getPendingCount() > 0) {
                    toolbar.getMenu().findItem(R.id.item_TransferCurrentOrder).setVisible(true);
                    uomLayout.setVisibility(View.GONE);
                    qtyLayout.setVisibility(View.VISIBLE);
                }
            }
            if (holdButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {
                findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.e("ProcessGroupExpand", e, this.getClass().getSimpleName());
        }
    }

    public final void loadViewInThread() {
        try {
            // The order type extra picks the load: 0 the suggested invoice, 1 a held invoice, 2 a
            // pre-sold order. Any other value loads nothing.
            final int orderType = getIntent().getIntExtra("OrderType", 0);
            ErrorLogger.i("InvoiceSalev2 - LoadViewInThread with order type:" + orderType, this.getClass().getSimpleName(), 4, "NAV");
            // The dialog cannot be cancelled (the last argument is false) and is dismissed by the
            // posted UI step.
            progressDialog = ProgressDialog.show(InvoiceSalesV2.this, "", getString(R.string.Msg_Loading), true, false);
            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Database loading runs on this worker. List, category and view work is
                        // posted to the UI thread's handler only after the load returns, so it
                        // sees the loaded lines.
                        switch (orderType) {
                            case 0: {
                                // The suggested invoice clears the pre-sold date and prefix first.
                                OrderCalculator.setPresoldOrderDate("");
                                OrderCalculator.setPresoldOrderPrefix("");
                                runLoadOrderData(InvoiceSalesV2.this);
                                getHandler(InvoiceSalesV2.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadNormsCategory();
                                        reloadItemList();
                                        loadStockData();
                                        refreshViews();
                                        if (getProgressDialog(InvoiceSalesV2.this) != null
                                                && getProgressDialog(InvoiceSalesV2.this).isShowing())
                                            getProgressDialog(InvoiceSalesV2.this).dismiss();
                                    }
                                });
                                break;
                            }
                            case 1: {
                                runLoadHeldData(InvoiceSalesV2.this);
                                getHandler(InvoiceSalesV2.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadNormsCategory();
                                        // A held invoice opens on the last category and then warns
                                        // about any quantities that were cut to stock.
                                        DbCategoryBase category = getCategoryAt(InvoiceSalesV2.this, TransactionBase.hierarchyList.size() - 1);
                                        setSelectedCategoryId(InvoiceSalesV2.this, category.getCategoryId());
                                        setSelectedCategoryDescription(InvoiceSalesV2.this, category.getCategoryDescription());
                                        setSelectedCategoryName(InvoiceSalesV2.this, category.getCategoryNumber());
                                        setSelectedCategoryCode(InvoiceSalesV2.this, category.getCategoryCode());
                                        reloadItemList();
                                        loadStockData();
                                        refreshViews();
                                        if (getProgressDialog(InvoiceSalesV2.this) != null
                                                && getProgressDialog(InvoiceSalesV2.this).isShowing())
                                            getProgressDialog(InvoiceSalesV2.this).dismiss();
                                        // A non-empty quantityReducedMessage is shown as a stock
                                        // shortage alert after loading.
                                        if (getQuantityReducedMessage(InvoiceSalesV2.this).length() > 0) {
                                            new AlertDialog.Builder(InvoiceSalesV2.this)
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setTitle(getString(R.string.Msg_Stock_Shortage))
                                                    .setMessage(getQuantityReducedMessage(InvoiceSalesV2.this))
                                                    .setNeutralButton(getString(R.string.Msg_Ok), null).show();
                                        }
                                    }
                                });
                                break;
                            }
                            case 2: {
                                // The expected totals are zeroed before the pre-sold load counts
                                // them again.
                                setExpectedLineCount(InvoiceSalesV2.this, 0);
                                setExpectedQuantity(InvoiceSalesV2.this, 0);
                                setPreOrderPaymentType(InvoiceSalesV2.this, getIntent().getIntExtra("PreOrderPaymentType", 1));
                                runLoadPreSoldOrderData(InvoiceSalesV2.this);
                                getHandler(InvoiceSalesV2.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadNormsCategory();
                                        // A pre-sold order opens on the second-to-last category,
                                        // which needs at least two categories.
                                        DbCategoryBase category = TransactionBase.hierarchyList.get(TransactionBase.hierarchyList.size() - 2);
                                        setSelectedCategoryId(InvoiceSalesV2.this, category.getCategoryId());
                                        setSelectedCategoryDescription(InvoiceSalesV2.this, category.getCategoryDescription());
                                        setSelectedCategoryCode(InvoiceSalesV2.this, category.getCategoryCode());
                                        setSelectedCategoryName(InvoiceSalesV2.this, category.getCategoryNumber());
                                        // The filter bar shows All for types 0, 1 and 3 and the
                                        // chosen category for type 2.
                                        filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                                        filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                                        filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                                        filterResponses.add(new FilterResponse(2, Integer.toString(getSelectedCategoryId(InvoiceSalesV2.this)), getSelectedCategoryDescription(InvoiceSalesV2.this)));
                                        PermissionUtils.applyFilters(InvoiceSalesV2.this, filterLayout, filterResponses);
                                        // allCategoryId takes the id of the first ALL category.
                                        for (DbCategoryBase item : TransactionBase.hierarchyList) {
                                            if (item.getCategoryNumber().equals("ALL")) {
                                                allCategoryId = Integer.toString(item.getCategoryId());
                                                break;
                                            }
                                        }
                                        reloadItemList();
                                        loadStockData();
                                        refreshViews();
                                        if (getProgressDialog(InvoiceSalesV2.this) != null
                                                && getProgressDialog(InvoiceSalesV2.this).isShowing())
                                            getProgressDialog(InvoiceSalesV2.this).dismiss();
                                    }
                                });
                                break;
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.e("onCreate - run", e, this.getClass().getSimpleName());
                    }
                }
            });
            t1.start();
        } catch (Exception e) {
            ErrorLogger.e("loadViewInThread", e, this.getClass().getSimpleName());
        }
    }

    public void openBatchSelection(int position) {
        try {
            // Request code 6 returns the chosen quantity, which onActivityResult applies to the
            // line with the returned item number.
            OrderItem item = itemList.get(position);
            Intent intent = new Intent(this, BatchSelection.class);
            intent.putExtra("ItemNumber", item.getItemNumber());
            intent.putExtra("ItemCode", item.getItemCode());
            intent.putExtra("ItemDesc", item.getItemDescription());
            intent.putExtra("ItemDisplayQty", item.getDisplayQty());
            intent.putExtra("ItemQty", item.getQty());
            startActivityForResult(intent, 6);
        } catch (Exception e) {
            ErrorLogger.e("onBatchSelectionItemClick", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Finishes the invoice. With location quota mode 1 it first fetches the quota message in the
     * background, then reloads the order on the UI thread. batchNumber is cleared only when the
     * toolbar's search view was expanded.
     */
    public void onDone() {
        try {
            if (this.toolbar.hasExpandedActionView()) {
                this.toolbar.collapseActionView();
                batchNumber = "";
            }

            if (AppSettings.getLocationQuotaMode() == 1) {
                progressDialog = ProgressDialog.show(InvoiceSalesV2.this, "", getString(R.string.LblText_Location_QuotaLoading));
                Thread t1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The connection check and the server fetch run on the worker thread. The
                        // outcome code goes to messageHandler, and the order data is reloaded on
                        // the UI thread.
                        final String message = ConnectionChecker.checkConnection(AppConfig.serverUrl, InvoiceSalesV2.this);
                        Message messageObj = Message.obtain();
                        if (message.equals(getString(R.string.LblText_InternetPassed))) {
                            LogSender sender = new LogSender(InvoiceSalesV2.this, AppConfig.serverHost, AppConfig.serverPath, AppConfig.serverUrl);
                            setPendingMessage(InvoiceSalesV2.this, sender.fetchMessage());
                            // An empty reply, or the text "Null" in any case, counts as no message
                            // (code -1). Anything else stays in pendingMessage with code 1.
                            if (getPendingMessage(InvoiceSalesV2.this).isEmpty() || getPendingMessage(InvoiceSalesV2.this).equalsIgnoreCase("Null"))
                                messageObj.what = -1;
                            else
                                messageObj.what = 1;
                        } else
                            messageObj.what = 31;

                        getMessageHandler(InvoiceSalesV2.this).sendMessage(messageObj);

                        getHandler(InvoiceSalesV2.this).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getProgressDialog(InvoiceSalesV2.this) != null
                                        && getProgressDialog(InvoiceSalesV2.this).isShowing())
                                    getProgressDialog(InvoiceSalesV2.this).dismiss();
                                // runLoadOrderData clears and rebuilds InvoiceSales.orderItems
                                // from the suggested invoice.
                                runLoadOrderData(InvoiceSalesV2.this);
                            }
                        });
                    }
                });
                t1.start();
            } else
                finishInvoice();
        } catch (Exception e) {
            ErrorLogger.e("btnDone", e, this.getClass().getSimpleName());
        }
    }

    public void validatePriceChange(OrderItem item, int position, boolean reselect) {
        // Checks a typed price against the customer's price rules and either stores it on the
        // default unit or puts the original price back.
        double priceLimit = AppUtils.roundCurrency(item.getPriceChangeLimit(), CurrencySettings.getDecimalPlaces());
        if (item.getPriceEditFlag() == 1) {
            String priceUnitCode = item.getPriceUnitCode();
            String defaultUnitCode = "";
            double newPrice = 0.0;
            // The default unit is the last unit flagged "1", and newPrice converts the typed
            // figure by the price unit's factor: 30 on a unit with factor 12 over base 1 gives
            // 360.
            for (ItemUnit unit : item.getUnits()) {
                if (unit.getDefaultFlag().equals("1")) {
                    defaultUnitCode = unit.getUnitCode();
                }
                // Convert the entered price of the price unit to the default unit
                if (priceUnitCode.equalsIgnoreCase(unit.getUnitCode()) || priceUnitCode.equalsIgnoreCase(unit.getUnitDescription())) {
                    newPrice = item.getBaseQty() * (unit.getUnitFactor() / unit.getBaseFactor());
                }
            }
            // A negative typed figure is rejected at once.
            if (item.getBaseQty() < 0.0) {
                restorePrice(priceButton.getText().toString(), item);
                updateOrderQuantities(this, item.getQty(), item);
                return;
            }
            byte priceType = CustomerInfo.getPriceType();
            boolean rejected = false;
            // With an original of 100 and a limit of 10, 105 passes while 115 and 95 fail; a limit
            // of 0 allows any rise.
            if (priceType == 3) {
                // Price may only rise, and by no more than the limit
                if (priceLimit > 0.0 && AppUtils.roundCurrency(item.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) + priceLimit
                        < AppUtils.roundCurrency(newPrice, CurrencySettings.getDecimalPlaces())) {
                    Toast.makeText(this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                    rejected = true;
                } else if (AppUtils.roundCurrency(item.getOriginalPrice(), CurrencySettings.getDecimalPlaces())
                        > AppUtils.roundCurrency(newPrice, CurrencySettings.getDecimalPlaces())) {
                    Toast.makeText(this, getResources().getString(R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT).show();
                    rejected = true;
                }
            } else if (priceType == 1 || priceType == 4) {
                // Price may move either way, but by no more than the limit
                if (priceLimit > 0.0 && (AppUtils.roundCurrency(item.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) + priceLimit
                        < AppUtils.roundCurrency(newPrice, CurrencySettings.getDecimalPlaces())
                        || AppUtils.roundCurrency(item.getOriginalPrice(), CurrencySettings.getDecimalPlaces()) - priceLimit
                        > AppUtils.roundCurrency(newPrice, CurrencySettings.getDecimalPlaces()))) {
                    // With an original of 100 and a limit of 10, prices from 90 to 110 pass; a
                    // limit of 0 allows any price. Price types other than 1, 3 and 4 leave the
                    // line untouched.
                    Toast.makeText(this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                    rejected = true;
                }
            } else {
                return;
            }
            // A rejected price restores the original and recomputes the line. With reselect, the
            // row is clicked again and the mode key returns to Price for another try.
            if (rejected) {
                restorePrice(priceButton.getText().toString(), item);
                updateOrderQuantities(this, item.getQty(), item);
                if (!reselect) {
                    itemAdapter2.notifyDataSetChanged();
                    return;
                }
                expandableList.setSelectedGroup(position);
                View selectedView = expandableList.getSelectedView();
                expandableList.performItemClick(selectedView, position, position);
                holdButton.setText(getResources().getString(R.string.AdvList_Price));
                return;
            }
            // An accepted price is stored for the default unit and the line is recomputed.
            item.setPriceUnitCode(defaultUnitCode);
            item.setUnitPrice(newPrice);
            item.setPriceChanged(true);
            updateOrderQuantities(this, item.getQty(), item);
        }
    }

    public final void updateOrderList(ArrayList<OrderData.OrderItem> itemsList){
        try{
            // Every line whose item number matches an item of the given list is replaced. With
            // duplicates in the given list, the last match wins.
            for(int i=0;i<InvoiceSales.orderItems.size();i++){
                for(OrderData.OrderItem item: itemsList) {
                    if(InvoiceSales.orderItems.get(i).getItemNo().equals(item.getItemNo()))    InvoiceSales.orderItems.set(i,item);
                }
            }
        }
        catch(Exception ex){
            ErrorLogger.logError("updateMainOrderArray", ex,getClass().getSimpleName());
        }
    }
    public final void updateOrderItem(OrderData.OrderItem item){
        try{
            // Replaces the first shared line with the same item number, keeping
            // InvoiceSales.orderItems in step with an edited itemList entry. No match changes
            // nothing.
            for(int i=0;i<InvoiceSales.orderItems.size();i++){
                OrderData.OrderItem orderItem = InvoiceSales.orderItems.get(i);
                if(orderItem.getItemNo().equals(item.getItemNo())) {
                    InvoiceSales.orderItems.set(i,item);
                    return;
                }
            }
        }
        catch(Exception ex){
            ErrorLogger.logError("updateMainOrderDetails", ex,getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are checked in order, so a keypadPartA, scanRequestCode or maxLines value
        // equal to an earlier code is handled by the earlier branch.
        AppUtils.updateLastInteraction(this);
        ErrorLogger.logInfo("OnActivityResult-req:" + requestCode + ",res:" + resultCode, getClass().getSimpleName(), 4, "NAV");
        if (requestCode == 1)    //Order Summary screen
        {
            OrderData.OrderItem orderItem;
            double ordered_count = 0;
            // Lines of line type 0 with an ordered quantity are recomputed and counted before any
            // result code is acted on.
            for (int i = 0; i < InvoiceSales.orderItems.size(); i++) {
                orderItem = InvoiceSales.orderItems.get(i);
                if (orderItem.getOrderedQty() > 0 && orderItem.getLineType() == 0) {
                    orderItem = updateOrderQuantities(this, orderItem.getOrderedQty(), orderItem);
                    InvoiceSales.orderItems.set(i, orderItem);
                    ordered_count=ordered_count+1;
                }
            }
            if (resultCode == RESULT_OK) {    //Confirm, Start Collection

                Intent intent;
                // Invoice flow 2 goes on to goods-received entry with the summary's PO reference
                // and comments.
                if (AppSettings.getInvoiceFlow() == 2) { //  GRN entry screen
                    final String strReferenceNumber = data.getStringExtra(InvoiceSummaryV2.poReferenceExtra);
                    final String strComments = data.getStringExtra(InvoiceSummaryV2.commentsExtra);
                    intent = new Intent(this, GRNEntry.class).putExtra(InvoiceSummaryV2.poReferenceExtra, strReferenceNumber).putExtra(InvoiceSummaryV2.commentsExtra, strComments);
                } else if (AppSettings.getMarketDemandFlag() == 1) {
                    // With market demand on and no ordered line, only the loyalty header is saved,
                    // and the screen closes without saving an invoice.
                    if (ordered_count > 0) {
                        // Collection type 6 passes the pre-order payment type to the payment
                        // screen.
                        if (RouteSession.getCollectionType() != 6) {
                            intent = new Intent(this, PayInvoice.class);
                        } else {
                            intent = new Intent(this, PayInvoice.class);
                            intent.putExtra(CollectionSummaryV1.EXTRA_COLLECTION_MODE, preOrderPaymentType);
                        }
                    } else {
                        try {
                            itemAdapter.saveLoyaltyHeader();
                            Toast.makeText(this, getString(R.string.LblText_Market_Demand_Saved), Toast.LENGTH_SHORT).show();
                            finishInvoiceSales();
                        }
                        catch (Exception ex){
                            ErrorLogger.logError("REQUEST_CODE_ORD_SUM onActivityResult",ex,getClass().getSimpleName());
                        }

                        return;
                    }
                } else {

                    if (RouteSession.getCollectionType() != 6) {
                        intent = new Intent(this, PayInvoice.class);
                    } else {
                        intent = new Intent(this, PayInvoice.class);
                        intent.putExtra(CollectionSummaryV1.EXTRA_COLLECTION_MODE, preOrderPaymentType);
                    }
                }
                // The confirmed invoice is saved (as ReturnsDamages saves a return) and the van stock
                // reduced before its payment or GRN opens. The header totals come from its lines.
                itemAdapter.setHeaderProperties();
                itemAdapter.finishInvoice(2);
                // Its comments row, which the GRN entry completes with the GRN photo or reason
                ((XnappPreSalesMain) getApplicationContext()).dbHelper.execSQL("INSERT INTO RtOrderComments (RouteKey, VisitKey, TransactionKey, OrderComments) VALUES (?, ?, ?, ?)",
                        new Object[]{RouteSession.getRouteKey(), VisitSession.getVisitKey(), TransactionHeader.getTransactionKey(), data == null ? "" : data.getStringExtra(InvoiceSummaryV2.commentsExtra)});
                // Stock is reduced using the same shared lines that were saved.
                new InvoiceInventoryUpdater(this).updateInventoryOnInvoice(InvoiceSales.orderItems, true);
                // The counter moves on only after the invoice, its comments row and its stock
                // changes are written.
                SequenceCounter.setInvoiceSequence(SequenceCounter.getInvoiceSequence() + 1);
                SequenceCounter.save(this, "InvoicePrefix");
                // its document for the Print screen, under the number just taken
                itemAdapter.createInvoiceReport(2, InvoiceSales.orderItems);
                // The next screen opens before this one finishes, so going back from it does not
                // return here.
                startActivity(intent);
                finishInvoiceSales();
            } else if (resultCode == 2 || resultCode == 3) {
                // Return to ordering with the category chosen on the summary screen
                resetCategoryFilters();
                // normID defaults to 0 and normCode may be null. A top-level category matches by
                // id, or when its code contains ASSORTMENT and normCode is ASSORTMENT or equals
                // that code. Otherwise a child with normID selects its parent plus the child, and
                // pickedSubCategoryId holds the child id; 0 there means a top-level match.
                int normID = data.getIntExtra("normID", 0);
                String normCode = data.getStringExtra("normCode");
                boolean isBreak = false;
                for (int i = 0; i < TransactionBase.hierarchyList.size(); i++) {
                    DbCategoryBase obj = TransactionBase.hierarchyList.get(i);
                    if (obj.getId() == normID
                            || (obj.getCode().toUpperCase(Locale.ROOT).contains("ASSORTMENT")
                            && normCode != null
                            && (normCode.equalsIgnoreCase("ASSORTMENT") || normCode.equalsIgnoreCase(obj.getCode())))) {
                        keypadPartB = obj.getId();
                        pickedCategoryCode = obj.getCode();
                        pickedCategoryName = obj.getName();
                        selectedNormIndex = obj.getParentLevel();
                        isBreak = true;
                        pickedSubCategoryId = 0;
                        break;
                    } else if (obj.getChildren() != null) {
                        for (int j = 0; j < obj.getChildren().size(); j++) {
                            DbCategoryBase childObj = obj.getChildren().get(j);
                            if (childObj.getId() == normID) {
                                keypadPartB = obj.getId();
                                pickedCategoryCode = obj.getCode();
                                pickedCategoryName = obj.getName();
                                selectedNormIndex = obj.getParentLevel();
                                isBreak = true;
                                pickedSubCategoryId = childObj.getId();
                                pickedSubCategoryName = childObj.getName();
                                selectedSubIndex = childObj.getParentLevel();
                                break;
                            }
                        }
                    }
                    if (isBreak)
                        break;
                }

                // The filter bar is rebuilt from empty: All for types 0 and 1, the All category id
                // for type 2, and the summary's category or child as type 3.
                if (!filterResponses.isEmpty()) {
                    filterResponses.clear();
                }

                if (!filterResponses.contains(new FilterResponse(0, "-1"))) {
                    filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                }
                if (!filterResponses.contains(new FilterResponse(1, "-1"))) {
                    filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                }
                final ArrayList<FilterResponse> responses = filterResponses;
                if (!responses.contains(new FilterResponse(2, "-1"))) {
                    filterResponses.add(new FilterResponse(2, allCategoryId, getString(R.string.Msg_All)));
                }
                if (!filterResponses.contains(new FilterResponse(3, "-1"))) {
                    ArrayList<FilterResponse> filterResponseArrayList;
                    FilterResponse obj;
                    if(pickedSubCategoryId == 0) {
                        filterResponseArrayList = filterResponses;
                        obj = new FilterResponse(3, Integer.toString(keypadPartB), pickedCategoryName);
                    }   else  {
                        filterResponseArrayList = filterResponses;
                        obj = new FilterResponse(3, Integer.toString(pickedSubCategoryId), pickedSubCategoryName);
                    }
                    filterResponseArrayList.add(obj);
                }
                PermissionUtils.updateFilterView(this, filterLayout, filterResponses);

                // normEntries marks that the list now shows a norm's unsold items. The child's id
                // is listed when a child matched.
                normEntries = true;
                if(pickedSubCategoryId == 0) loadOrderSummaryCategory(keypadPartB, pickedCategoryCode);
                else {
                    loadOrderSummaryCategory(pickedSubCategoryId, pickedCategoryCode);
                }
                // Next is enabled again for the return to the summary.
                footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            } else if (resultCode == RESULT_CANCELED) {
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            }
        } else if (requestCode == 2)
        {
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            // Back from past sales, the last category is chosen, the category filter replaced and
            // the list reloaded.
            DbCategoryBase category = getCategoryAt(TransactionBase.hierarchyList.size() - 1);
            keypadPartB = category.getId();
            pickedCategoryCode = category.getCode();
            pickedCategoryName = category.getName();
            selectedNormIndex = category.getParentLevel();

            //Remove any previous category response before inserting new.
            for(FilterResponse response:filterResponses){
                // Only the first level-2 response is removed; the break keeps the for-each from
                // continuing over a changed list.
                if(response.getLevel()==2){
                    filterResponses.remove(response);
                    break;
                }
            }
            filterResponses.add(new FilterResponse(2,Integer.toString(keypadPartB),pickedCategoryName));

            PermissionUtils.updateFilterView(this, filterLayout, filterResponses);

            reloadItemList();
        } else if (requestCode == 3)
        {
            // A confirmed promotion list opens the review (request 4) when the customer has
            // promotions, and the summary otherwise.
            if (resultCode == RESULT_OK) {
                if (CustomerInfo.getPromotionCount() != 0) {
                    final Intent mIntent = (new Intent(this, PromotionReview.class));
                    mIntent.putExtra("TransactionType", 2);
                    startActivityForResult(mIntent, 4);
                } else {
                    startInvoiceSummary();
                }
            }
            // Unlike request 1, every line with an ordered quantity is refreshed here, whatever
            // its line type.
            if (resultCode == RESULT_CANCELED) {
                OrderData.OrderItem orderItem;
                for (int i = 0; i < InvoiceSales.orderItems.size(); i++) {
                    orderItem = InvoiceSales.orderItems.get(i);
                    if (orderItem.getOrderedQty() > 0) {
                        orderItem = updateOrderQuantities(this, orderItem.getOrderedQty(), orderItem);
                        InvoiceSales.orderItems.set(i, orderItem);
                    }
                }
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            } else if (resultCode == RESULT_FIRST_USER)
            {
                startInvoiceSummary();
            }
        } else if (requestCode == 4)    //PromotionReview Screen
        {
            // OK from the review opens the summary; cancel re-enables Next.
            if (requestCode == 4 && resultCode == RESULT_OK) {    //Done
                startInvoiceSummary();
            } else if (resultCode == RESULT_CANCELED)
            {
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            }
        } else if (requestCode == keypadPartA)    //FilterHierarchy Screen
        {
            if (resultCode == RESULT_OK) {    //Done
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
                // The filter screen returns the whole filter list, which replaces the current one
                // before the list is filtered again.
                filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.EXTRA_FILTERS);
                onAdvanceFilterSelected();
                PermissionUtils.updateFilterView(this, filterLayout, filterResponses);
            }
        } else if (requestCode == scanRequestCode) {
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(true);
            //Scan completed
            if (resultCode == RESULT_OK) {
                // The scanned code filters the list; a cancelled scan only shows a toast.
                String barcodeNumber = data.getStringExtra("SCAN_RESULT");
                filterByScan(barcodeNumber, false);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 6)
        {
            if (resultCode == RESULT_OK) {
                OrderData.OrderItem orderItem;
                for (int i = 0; i < InvoiceSales.orderItems.size(); i++) {
                    orderItem = InvoiceSales.orderItems.get(i);
                    // The returned item number is an int compared as text, so 1234 matches "1234"
                    // but not "01234". Every matching line takes the returned quantity.
                    int itemNo = data.getIntExtra("ItemNo", 0);
                    double qty = data.getDoubleExtra("qty", 0);
                    if (orderItem.getItemNo().equals(String.valueOf(itemNo))) {
                        orderItem = updateOrderQuantities(this, qty, orderItem);
                        String val = UomHelper.formatQuantity(this, orderItem.getUomFactors(), qty, true);
                        orderItem.setQtyText(val);
                        orderItem.setEnteredQtyText(val);
                        InvoiceSales.orderItems.set(i, orderItem);
                        setKeypadValue("0");
                        itemAdapter2.notifyDataSetChanged();
                    }
                }

            }
        } else if (requestCode == maxLines)
        {
            // maxLines (5) serves here as a request code.
            finishInvoiceSales();
        }
    }

    /**
     * Copy/Clear toggle. In quantity mode, Clear zeroes the line and Copy fills in the suggested
     * quantity; in price mode, the price button text is applied. focusedGroup must index itemList,
     * or the exception is only logged.
     */
    public void onBtnKeyPadCopy(View view) {
        try {
            ErrorLogger.logInfo("onBtnKeyPadCopy", getClass().getSimpleName(), 2, "NAV");
            OrderData.OrderItem mOrderItem = itemList.get(focusedGroup);
            // the open line is the group reselected below
            keypadPartC = focusedGroup;
            if (holdButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                int refreshIndex = 0;
                mOrderItem = resetDisplayQty(mOrderItem);
                // The suggested quantity is recorded as copied even when Clear runs.
                mOrderItem.setCopiedQty(mOrderItem.getSuggestedQty());
                int mNewcount = (int) mOrderItem.getSuggestedQty();
                if (actionButton != null && actionButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.MenuBtnText_Clear))) {
                    String blankQty = "0";
                    setKeypadValue(blankQty);
                    ArrayList<OrderData.ItemUnit> itemUnits = mOrderItem.getUnits();
                    // Clear builds one "0" slot per unit, so three units give "0/0/0".
                    for (int j = 0; j < itemUnits.size(); j++) {
                        if (j > 0) {
                            blankQty += "/" + 0;
                        }
                    }
                    mNewcount = 0;
                    mOrderItem.setQtyText(blankQty);
                    mOrderItem.setEnteredQtyText(blankQty);
                    // With market demand on, Clear also zeroes the demand figures.
                    if (AppSettings.getMarketDemandFlag() == 1) {
                        mOrderItem.setDemandQty(0);
                        mOrderItem.setDemandFreeQty(0);
                        mOrderItem.setDemandQtyText(blankQty);
                        mOrderItem.setDemandFreeQtyText(blankQty);
                    }
                    itemList.set(focusedGroup, mOrderItem);
                    updateOrderItem(mOrderItem);
                    actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    // refreshIndex makes Clear reload the list after the line is stored.
                    refreshIndex = 1;
                    if (AppSettings.getWeightEntryFlag() == 1 && mOrderItem.getWeightedFlag().equals("1")) {
                        if (holdButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                            mOrderItem.setWeight(0);
                        }
                    }
                } else {
                    if (actionButton != null) {
                        // In Weight mode, Copy does nothing for weight items.
                        if (AppSettings.getWeightEntryFlag() == 1 && mOrderItem.getWeightedFlag().equals("1")) {
                            if (holdButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                                return;
                            }
                        }
                        if (mNewcount > 0) {
                            actionButton.setText(getString(R.string.MenuBtnText_Clear));
                        }
                        // With the stock limit flag, the copy is cut to the line's stock quantity:
                        // a suggestion of 12 with stock 8 gives 8.
                        if (mNewcount > 0 && mNewcount > mOrderItem.getStockQty() && RouteInfo.getStockLimitFlag() == 1) {
                            mNewcount = (int) mOrderItem.getStockQty();
                        }
                        // A "/" unit pattern spreads the quantity over the units, and the ordered
                        // quantity becomes the new count.
                        if (mOrderItem.getUomPattern().contains("/")) {
                            mOrderItem = TransactionBase.distributeQuantity(mOrderItem, mNewcount, this);
                            mNewcount = (int) mOrderItem.getOrderedQty();
                            setKeypadValue("0");
                        } else {
                            String qty = String.valueOf(mNewcount);
                            mOrderItem.setQtyText(qty);
                            mOrderItem.setEnteredQtyText(qty);
                        }

                        if (AppSettings.getMarketDemandFlag() == 1) {
                            mOrderItem.setDemandQty(mNewcount);
                        }
                    }

                }
                // The line is recomputed with the new count, stored in both lists and, after
                // Clear, the list is reloaded.
                mOrderItem = updateOrderQuantities(this, mNewcount, mOrderItem);
                itemList.set(focusedGroup, mOrderItem);
                updateOrderItem(mOrderItem);
                if(refreshIndex == 1)
                    reloadItemList();
                // keypadPartC keeps the position across the reload. If the reload shortened the
                // list past it, the row before is opened: a 5-row list reloaded to 4 with row 4
                // open opens row 3. An empty list hides the keypad.
                if (itemList.size() > keypadPartC) {
                    selectGroup(keypadPartC);
                    expandableList.expandGroup(keypadPartC);
                } else if (itemList.size() > 0) {
                    selectGroup(keypadPartC - 1);
                    expandableList.expandGroup(keypadPartC - 1);
                } else {
                    keypadLayout.setVisibility(View.GONE);
                    footerToolbar.setVisibility(View.VISIBLE);
                }


            } else if (holdButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {
                // In Price mode, the action key restores the original price and recomputes the
                // line.
                applyPrice(priceButton.getText().toString(), mOrderItem);
                itemAdapter2.notifyDataSetChanged();
                expandableList.setSelection(focusedGroup);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("btnCopy - onClick", ex, getClass().getSimpleName());
        }
    }

    public void onBtnKeyPadDozen(View view) {
        // Flips the dozen key between Dozen and Unit; backspace reads the dozen text only while
        // the key shows Dozen.
        if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))) {
            dozenButton.setText(getResources().getString(R.string.LblText_Unit));
        } else {
            dozenButton.setText(getResources().getString(R.string.LblText_Dozen));
        }
    }

    public void onBtnKeyPadOOS(View view) {
        try {
            ErrorLogger.logInfo("onBtnKeyPadOOS", getClass().getSimpleName(), 2, "NAV");
            OrderData.OrderItem mOrderItem = itemList.get(focusedGroup);
            // Locked lines are refused with a message.
            if (mOrderItem.getLockedFlag() == 1) {
                handleLockedItem();
                return;
            }
            double mNewCount = 0;
            // Marks the line out of stock: stock flag 0, every sold, free and return quantity
            // zero, zero texts, and the out-of-stock row background.
            mOrderItem.setStockFlag(0);
            mOrderItem.setInvoiceQty(0);
            mOrderItem.setPrimaryQty(0);
            mOrderItem.setSecondaryQty(0);
            mOrderItem.setTertiaryQty(0);
            mOrderItem.setFreeQty(0);
            mOrderItem.setFreePrimaryQty(0);
            mOrderItem.setFreeSecondaryQty(0);
            mOrderItem.setFreeTertiaryQty(0);
            mOrderItem.setReturnQty(0);
            mOrderItem.setPrimaryQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), mNewCount, true));
            mOrderItem.setSecondaryQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), mNewCount, true));
            mOrderItem.setTertiaryQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), mNewCount, true));
            mOrderItem.setFreeQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), mNewCount, true));
            mOrderItem.setAvailableText("0");
            selectedItemView.setBackgroundResource(R.drawable.lv_oos);
            itemList.set(focusedGroup, mOrderItem);
            // For free-group items with a limit, the balance is the limit less the group's free
            // quantities, floored at 0, and every member gets it in both lists: a limit of 10 with
            // 4 and 3 used leaves 3.
            if (mOrderItem.isFreeGroupItem()) {
                if (mOrderItem.getFreeLimit() > 0) {
                    double balanceFree = 0;
                    for (OrderData.OrderItem item : itemList) {
                        if (item.getFreeGroupCode() != null && mOrderItem.getFreeGroupCode() != null) {
                            if (item.getFreeGroupCode().equals(mOrderItem.getFreeGroupCode())) {
                                balanceFree = balanceFree + item.getGroupFreeQty();
                            }
                        }
                    }
                    for (int i = 0; i < itemList.size(); i++) {
                        OrderData.OrderItem item = itemList.get(i);
                        if (item.getFreeGroupCode() != null && mOrderItem.getFreeGroupCode() != null) {
                            if (item.getFreeGroupCode().equals(mOrderItem.getFreeGroupCode())) {
                                double balance = mOrderItem.getFreeLimit() - balanceFree;
                                balance = balance < 0 ? 0 : balance;
                                item.setBalanceFreeQty(balance);
                                item.setBalanceFreeQtyText(UomHelper.formatQuantity(this, mOrderItem.getUomFactors(), balance, true));
                                itemList.set(i, item);
                                updateOrderItem(item);
                            }
                        }
                    }
                }

            } else {
                updateOrderItem(mOrderItem);
            }
            // The keypad closes on every path that reaches here.
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
            keypadTopPanel.setVisibility(View.GONE);
            keypadBottomPanel.setVisibility(View.GONE);
            // Collapses group focusedGroup only when it is not negative.
            if (focusedGroup >= 0) {
                expandableList.collapseGroup(focusedGroup);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onBtnKeyPadOOS", ex, getClass().getSimpleName());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the try so that initialize can find its views.
        setContentView(R.layout.invoice_sales_v2);
        try {
            // Footer (toolbar) and header menu ids; 136 (batch/promotion toggle) is a footer item, hidden below.
            int[] removedActionIds = new int[]{301, 103, R.id.item_next, 136};
            int[] removedMenuIds = new int[]{136, R.id.item_promotions, R.id.item_filter, 102};

            this.setupToolbar(true, true, true, true, true, removedActionIds, removedMenuIds, getString(R.string.MenuBtnText_Delivery));

            String title;
            // Session type 6 titles the screen as a delivery.
            if (RouteSession.getSessionType() == 6) {
                title = getString(R.string.MenuBtnText_Delivery);
            } else {
                title = getString(R.string.TitleText_Invoice_Sales);
            }

            toolbar.setTitle(title);

            toolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
            toolbar.getMenu().findItem(136).setVisible(false);

            screenInitialized = true;
            ErrorLogger.info("onCreate", getClass().getSimpleName(), 4, "NAV");

            // The keypad is set up (mode 2) before initialize, which reads base keypad fields such
            // as modeButton.
            this.initKeypad(2);

            initialize();

            hideHeaders();
            loadAdvanceSpinner();
            if(AppSettings.getWeekSummaryMode() == 1)
            {
                loadWeekSummary();
            }
            // Loading starts last, after the views and filter options exist.
            loadViewInThread();
            ErrorLogger.info("onCreate:End", getClass().getSimpleName(), 4, "NAV");
        } catch (Exception exception) {
            ErrorLogger.error("onCreate", exception, this.getClass().getSimpleName());
        }
    }


    // Cycles the unit of the selected item to the next one in its unit list
    public void onBtnKeyPadUnit(View unitView) {
        try {
            hideKeyboard();

            // Moves the open line to its next unit, wrapping from the last unit to the first. The
            // invoice and stock keypads keep separate unit positions.
            OrderItem item = itemList.get(selectedIndex);
            if (!this.stockCountMode) {
                ErrorLogger.info("onBtnKeyPadUnit", getClass().getSimpleName(), 2, "NAV");
                ArrayList<ItemUnit> units = item.getUnits();
                // A line with one unit or none has nothing to cycle.
                if (units.size() <= 1) {
                    return;
                }
                unitConversionFactor = 0.0;
                // The current code is read once before the loop, so relabelling the key inside the
                // loop does not produce a second match.
                String currentUnitCode = this.priceButton.getText().toString();
                for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
                    ItemUnit unit = units.get(unitIndex);
                    String nextUnitCode;
                    if (currentUnitCode.equals(unit.getUnitCode())) {
                        // Wrap case: units EA and CS with CS on the key go to EA and unitIndex 0.
                        if (unitIndex == units.size() - 1) {
                            nextUnitCode = (units.get(0)).getUnitCode();
                            this.unitIndex = 0;

                            // Pricing mode 1 derives the factor that rescales amounts to the new
                            // unit from numerator and denominator, inverting it where the base
                            // unit is involved. Outside unit mode 1 it is the target unit's
                            // numerator over denominator, so 12 over 1 gives 12.
                            if (AppSettings.getPricingMode() == 1) {
                                if (item.getUnitMode() == 1) {
                                    if ((unit.getBaseFlag()).equals("1") && item.getSelectedUnitCode().equalsIgnoreCase(unit.getUnitCode())) {
                                        unitConversionFactor = (units.get(0)).getNumerator() / (units.get(0)).getDenominator();
                                    } else if ((units.get(0)).getBaseFlag().equals("1") && item.getSelectedUnitCode().equalsIgnoreCase((units.get(0)).getUnitCode())) {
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
                            this.unitIndex = nextIndex;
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

                        // With pricing mode 1, the amounts and unit quantity are multiplied by the
                        // factor, so a total of 5 at factor 12 shows 60. Other modes only reformat
                        // the display quantity.
                        if (AppSettings.getPricingMode() == 1) {
                            String amountText = AppUtils.formatAmount(item.getTotalAmount() * unitConversionFactor);
                            item.setUnitQuantity(item.getUnitQuantity() * unitConversionFactor);
                            item.setDisplayQuantity(AppUtils.formatAmount(AppUtils.roundAmount(item.getStockQty(), CurrencySettings.getDecimalPlaces())));
                            item.setAmountText(amountText);
                            item.setTotalAmount(item.getBaseTotal() * unitConversionFactor);
                            itemAdapter2.notifyDataSetChanged();
                        } else {
                            item.setDisplayQuantity(AppUtils.formatAmount(AppUtils.roundAmount(item.getUnitQuantity(), CurrencySettings.getDecimalPlaces())));
                            itemAdapter2.notifyDataSetChanged();
                        }

                        if (keypadInput.equals("")) {
                            keypadInput = "0";
                        }
                        this.setKeypadValue("0");
                        shelfUnitChanged = true;
                    }
                }

                // selectedUnitValue takes the code slot of the new unit; in Price mode the default
                // price replaces it.
                if ((item.getMultiCodes()).contains("/")) {
                    String[] multiCodes = item.getMultiCodes().split("/");
                    ArrayList<ItemUnit> itemUnits = item.getUnits();
                    for (int unitIndex = 0; unitIndex < multiCodes.length; unitIndex++) {
                        if ((itemUnits.get(unitIndex)).getUnitCode().equals(this.priceButton.getText().toString())) {
                            selectedUnitValue = multiCodes[unitIndex];
                        }
                    }
                }


                if (this.holdButton.getText().toString().equals(this.getResources().getString(R.string.AdvList_Price))) {
                    selectedUnitValue = String.valueOf(item.getDefaultPrice());
                }
                // The row is redrawn without moving the list.
                this.refreshItemRow(item, this.selectedIndex, false);
            } else {
                // Stock keypad: units are loaded from UomHelper when the line has none.
                if (item.getUnits() == null || item.getUnits().size() == 0) {
                    ArrayList<ItemUnit> units = UomHelper.getUnitList(this, item.getItemNumber(), true);
                    item.setUnits(units);
                }
                ArrayList<ItemUnit> units = item.getUnits();
                if (units.size() <= 1) {
                    return;
                }
                // The stock Unit key is looked up inside the clicked view, so that view has to be
                // the key or contain it.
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
                        // Each location keeps its own unit index and changed flag.
                        switch (this.displayLocation) {
                            case Shelf:
                                this.unitIndex = nextIndex;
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

                // selectedUnitValue takes the location code slot of the new unit.
                switch (this.displayLocation) {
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
            // unregisterReceiver throws when the receiver is not registered; that case is ignored.
            unregisterReceiver(orderFilterReceiver);

        } catch (Exception e) {

            // Nothing to Do
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The categories are reloaded while a filter change is pending.
        if (filterChanged) {
            AppUtils.refreshView(this);
            this.loadNormsCategory();
        }

        IntentFilter filter = new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED");
        // The receiver takes broadcasts only from senders holding the app's broadcast permission.
        // It is registered on every resume and removed on every pause.
        registerReceiver(this.orderFilterReceiver, filter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
        AppUtils.refreshView(this);
    }

    public final void showRejectDeliveryDialog() {
        // Yes cancels the delivery and closes the screen; No only closes the dialog.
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
     * Holds the views of a week summary row; every field starts null.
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

    /*
     * Builds and binds the group rows of the invoice item list, with their quantity, price,
     * stock, promotion and trend views.
     */
    public class InvoiceGroupAdapter extends ExpandableAdapterBase {

        /**
         * super gets the group count and 1. The list becomes the activity's itemList, and its size
         * the group count used to build the value view ids.
         */
        public InvoiceGroupAdapter(ArrayList<OrderItem> listTempItems) {
            super(listTempItems.size(), 1);
            InvoiceSalesV2.this.itemList = listTempItems;
            InvoiceSalesV2.setGroupCount(InvoiceSalesV2.this, listTempItems.size());
        }

        /**
         * Returns the absolute days value of the first row's SalesDate and the average SalesQty
         * per row: rows of 4, 6 and 8 give "6.0". A null or empty cursor gives "0" and "0".
         */
        public final String[] getSalesAvgQtyAndSalesLag(String basePack)
        {
            Cursor cursor = null;
            String[] res = new  String[2];
            try {

                int salesLag = 0;

                cursor = CategoryQueries.getSalesCursor(InvoiceSalesV2.this,basePack);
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
                        double sum = 0;
                        do {
                            sum += AppUtils.toDouble(cursor.getString(cursor.getColumnIndex("SalesQty")));
                            salesLag++;
                        } while (cursor.moveToNext());

                        if (salesLag <= 0) {
                            res[1] = "0";
                        } else {
                            double tot = sum;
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
                // A failure leaves unset entries null and the cursor open.
                ErrorLogger.error("getSalesAvgQtyAndSalesLag",e,InvoiceGroupAdapter.class.getSimpleName());
            }
            return res;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Child mode 1 gives each group one child, its week summary; other modes give none.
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
                // A new child row is inflated on every call; convertView is not reused.
                rowView = inflater.inflate(R.layout.week_summary_v2, null);
                if (rowView != null) {

                    // Drawing the child selects its group and scrolls the list to it.
                    InvoiceSalesV2.setSelectedIndex(InvoiceSalesV2.this, groupPosition);
                    InvoiceSalesV2.getExpandableList(InvoiceSalesV2.this).smoothScrollToPosition(groupPosition);

                    OrderItem oi = InvoiceSalesV2.this.itemList.get(groupPosition);

                    LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) rowView.findViewById(R.id.linWeekSummaryMain).getLayoutParams();

                    //params left/right margin setter
                    int margin = (int) InvoiceSalesV2.this.getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                    params.setMargins(margin, 0, margin, 0);

                    // The item's week range is applied before its week figures are read.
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


        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            GroupRowHolder holder = null;
            try {
                // Row views are looked up once and kept in a holder on the view's tag, so reused
                // views skip the lookups.
                if (view == null) {
                    holder = new GroupRowHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.invoice_sale_main_v2, null);
                    holder.imgOrderTaken = view.findViewById(R.id.imgOrderTaken);
                    holder.imgTrend = view.findViewById(R.id.imgTrend);
                    holder.imgSOAchieved = view.findViewById(R.id.imgSOAchieved);
                    holder.tvWHStock = view.findViewById(R.id.tvWHStock);
                    holder.tvCustStock = view.findViewById(R.id.tvCustStock);
                    holder.llCustStock = view.findViewById(R.id.llCustStock);
                    holder.llCustStockSeparator = view.findViewById(R.id.llCustStockSeparator);
                    holder.tvLag = view.findViewById(R.id.tvLag);
                    holder.llLag = view.findViewById(R.id.llLag);
                    holder.llInclvTaxLPAT = view.findViewById(R.id.llInclvTaxLPAT);
                    holder.llLagSeparator = view.findViewById(R.id.llLagSeparator);
                    holder.tvLagTitle = view.findViewById(R.id.tvLagTitle);
                    holder.tvUnitPrice = view.findViewById(R.id.tvUnitPrice);
                    holder.tvRSP = view.findViewById(R.id.tvRSP);
                    holder.tvRSPTitle = view.findViewById(R.id.tvRSPTitle);
                    holder.llRSPBoarder = view.findViewById(R.id.llRSPBoarder);
                    holder.tvShelfLocation = view.findViewById(R.id.tvShelfLocation);
                    holder.tvEndCapLocation = view.findViewById(R.id.tvEndCapLocation);
                    holder.tvDisplayLocation = view.findViewById(R.id.tvDisplayLocation);
                    holder.tvStoreLocation = view.findViewById(R.id.tvStoreLocation);
                    holder.tvShelfLocationTitle = view.findViewById(R.id.tvShelfLocationTitle);
                    holder.tvEndCapLocationTitle = view.findViewById(R.id.tvEndCapLocationTitle);
                    holder.tvDisplayLocationTitle = view.findViewById(R.id.tvDisplayLocationTitle);
                    holder.tvStoreLocationTitle = view.findViewById(R.id.tvStoreLocationTitle);
                    holder.imgStockStatus = view.findViewById(R.id.imgStockStatus);
                    holder.tvItemDesc = view.findViewById(R.id.tvItemDesc);
                    holder.tvItemCode = view.findViewById(R.id.tvItemCode);
                    holder.tvOrderSO = view.findViewById(R.id.tvOrderSO);
                    holder.tvOrderQty = view.findViewById(R.id.tvOrderQty);
                    holder.tvOrderValue = view.findViewById(R.id.tvOrderValue);
                    holder.imgPromo = view.findViewById(R.id.imgPromo);
                    holder.llTaxLPATBoarder = view.findViewById(R.id.llTaxLPATBoarder);
                    holder.tvInclvTaxLPAT = view.findViewById(R.id.tvInclvTaxLPAT);
                    holder.tvInclvTaxLPATTitle = view.findViewById(R.id.tvInclvTaxLPATTitle);
                    TextView availableQuota = view.findViewById(R.id.tvAvailableQuota);
                    TextView availableQuotaTitle = view.findViewById(R.id.tvAvailableQuotaTitle);
                    LinearLayout llavailableQuotaBoarder = view.findViewById(R.id.llAvailableQuotaBoarder);
                    holder.llRSP = view.findViewById(R.id.llRSP);
                    LinearLayout linMore = view.findViewById(R.id.linMore);
                    LinearLayout linRow2 = view.findViewById(R.id.linRow2);
                    LinearLayout linRightSlideRow = view.findViewById(R.id.linRightSlideRow);
                    holder.linMainLayout = view.findViewById(R.id.linMainLayout);
                    LinearLayout linBorder3 = view.findViewById(R.id.border3);
                    holder.llActOrd = view.findViewById(R.id.lltvActOrd);
                    holder.tvActOrdValue = view.findViewById(R.id.tvtvActOrdValue);
                    holder.tvActOrdTitle = view.findViewById(R.id.tvtvActOrdTitle);
                    TextView tvTHB = view.findViewById(R.id.tvTHB);
                    holder.llLOQBoarder = view.findViewById(R.id.llLOQBoarder);
                    holder.llLOQty = view.findViewById(R.id.llLOQty);
                    holder.tvLOQty = view.findViewById(R.id.tvLOQty);
                    holder.llWeightBoarder = view.findViewById(R.id.llWeightBoarder);
                    holder.llWeight = view.findViewById(R.id.llWeight);
                    holder.tvWeight = view.findViewById(R.id.tvWeight);
                    holder.relRow2 = view.findViewById(R.id.relRow2);
                    holder.linBottomLine = view.findViewById(R.id.linBottomLine);
                    holder.linTopRow = view.findViewById(R.id.linTopRow);
                    holder.linMiddleSeparator = view.findViewById(R.id.linMiddleSeparator);
                    holder.tvGiftCount = view.findViewById(R.id.tvGiftCount);
                    holder.imgQtyAsStock = view.findViewById(R.id.imgQtyAsStock);
                    holder.llPreOrder = view.findViewById(R.id.llPreOrder);
                    holder.tvPreOrderValue = view.findViewById(R.id.tvPreOrderValue);
                    holder.tvPreOrderTitle = view.findViewById(R.id.tvPreOrderTitle);
                    holder.llPreOrderBoarder = view.findViewById(R.id.llPreOrderBoarder);
                    holder.llMoqSeparator = view.findViewById(R.id.llMoqSeparator);
                    holder.llMoq = view.findViewById(R.id.llMoq);
                    holder.tvMoq = view.findViewById(R.id.tvMoq);
                    holder.imgMoq = view.findViewById(R.id.imgMoq);
                    view.setTag(holder);
                }
                else {
                    holder = (GroupRowHolder) view.getTag();
                }
                // A reused view without a holder is returned as it is.
                if (holder == null) return view;
                // Order mode 1 always shows the second row; otherwise only expanded rows show it.
                if (RouteInfo.getOrderMode() == 1) {
                    holder.relRow2.setVisibility(View.VISIBLE);
                    holder.linBottomLine.setVisibility(View.GONE);
                    holder.linTopRow.setBackgroundResource(0);
                    holder.linMiddleSeparator.setVisibility(View.VISIBLE);
                } else {
                    if (isExpanded) {
                        holder.relRow2.setVisibility(View.VISIBLE);
                        holder.linBottomLine.setVisibility(View.GONE);
                        holder.linTopRow.setBackgroundResource(0);
                        holder.linMiddleSeparator.setVisibility(View.VISIBLE);
                    } else {
                        holder.relRow2.setVisibility(View.GONE);
                        holder.linMiddleSeparator.setVisibility(View.GONE);
                        holder.linTopRow.setBackgroundResource(R.drawable.lv_bg_v2);
                    }
                }
                OrderData.OrderItem item = itemList.get(groupPosition);
                if (AppSettings.getDescriptionMode() == 1) {
                    holder.tvItemCode.setText(item.getAltCode());
                } else {
                    holder.tvItemCode.setText(item.getItemCode());
                }
                // Quantity views take the group position as id and value views the group count
                // plus the position, so the two never share an id.
                holder.tvOrderQty.setId(groupPosition);
                holder.tvItemDesc.setText(item.getDescription());
                // A decimal mode other than 0 shows the alternate quantity text.
                holder.tvOrderQty.setText(isSharedFlagV1() ? item.getSharedQtyText() : item.getQtyText());
                holder.tvOrderValue.setId(InvoiceSalesV2.getGroupCount(InvoiceSalesV2.this) + groupPosition);
                // With stock display on, customer stock is shown and lag hidden; with it off, lag
                // is shown and stock and last-order quantity are hidden.
                if (AppSettings.getStockDisplayMode() != 0) {
                    holder.llCustStock.setVisibility(View.VISIBLE);
                    holder.llCustStockSeparator.setVisibility(View.VISIBLE);
                    holder.llLag.setVisibility(View.GONE);
                    holder.llLagSeparator.setVisibility(View.GONE);
                }
                else {
                    holder.llLOQBoarder.setVisibility(View.GONE);
                    holder.llLOQty.setVisibility(View.GONE);
                    holder.llCustStock.setVisibility(View.GONE);
                    holder.llCustStockSeparator.setVisibility(View.GONE);
                    holder.llLag.setVisibility(View.VISIBLE);
                    holder.llLagSeparator.setVisibility(View.VISIBLE);
                }
                if (AppSettings.getTaxMode() == 1) {
                    holder.llInclvTaxLPAT.setVisibility(View.VISIBLE);
                    holder.llTaxLPATBoarder.setVisibility(View.VISIBLE);
                    holder.tvInclvTaxLPAT.setVisibility(View.VISIBLE);
                    holder.tvInclvTaxLPATTitle.setVisibility(View.VISIBLE);
                    // With tax shown, the tax is computed on first display while the figure is
                    // still 0, using the configured tax mode.
                    if (AppSettings.getPriceDisplayMode() == 1) {
                        if (item.getLineTax() == 0) {
                            if (AppSettings.getTaxCalcMode() == 1) {
                                new TaxSettings(InvoiceSalesV2.this).applyTax(item, InvoiceSalesV2.this);
                            } else {
                                TransactionBase.computeTax(item, InvoiceSalesV2.this);
                            }
                        }
                        holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundTo(item.getLineTax(), CurrencySettings.getDecimals())));
                    } else {
                        if (item.getTaxAmount() == 0) {
                            if (AppSettings.getTaxCalcMode() == 1) {
                                new TaxSettings(InvoiceSalesV2.this).applyTax(item, InvoiceSalesV2.this);
                            } else {
                                TransactionBase.computeTax(item, InvoiceSalesV2.this);
                            }
                        }
                        holder.tvInclvTaxLPAT.setText(AppUtils.formatNumber(AppUtils.roundTo(item.getTaxAmount(), CurrencySettings.getDecimals())));
                    }
                    String strTotalLineValue = AppUtils.formatNumber(AppUtils.roundTo(item.getTotalValue(), CurrencySettings.getDecimals()));
                    // A zero value shows "0" rather than "0.0".
                    if (strTotalLineValue.equals("0.0")) {
                        strTotalLineValue = "0";
                    }
                    holder.tvOrderValue.setText(strTotalLineValue);
                }
                else {
                    holder.llInclvTaxLPAT.setVisibility(View.GONE);
                    holder.llTaxLPATBoarder.setVisibility(View.GONE);
                    holder.tvInclvTaxLPAT.setVisibility(View.GONE);
                    holder.tvInclvTaxLPATTitle.setVisibility(View.GONE);
                    String strItemValue = AppUtils.formatNumber(AppUtils.roundTo(item.getOrderValue(), CurrencySettings.getDecimals()));
                    if (strItemValue.equals("0.0"))
                        strItemValue = "0";
                    holder.tvOrderValue.setText(strItemValue);
                }
                if (AppSettings.getShowPriceMode() == 1) {
                    holder.tvRSPTitle.setVisibility(View.VISIBLE);
                    holder.tvRSP.setVisibility(View.VISIBLE);
                    holder.llRSP.setVisibility(View.VISIBLE);
                    holder.llRSPBoarder.setVisibility(View.VISIBLE);
                }
                else {
                    holder.tvRSPTitle.setVisibility(View.GONE);
                    holder.tvRSP.setVisibility(View.GONE);
                    holder.llRSP.setVisibility(View.GONE);
                    holder.llRSPBoarder.setVisibility(View.GONE);
                }

                if (AppSettings.getShowWeightMode() == 1) {
                    holder.llWeight.setVisibility(View.VISIBLE);
                    holder.tvWeight.setVisibility(View.VISIBLE);
                    holder.llWeightBoarder.setVisibility(View.VISIBLE);
                    String text = String.valueOf(AppUtils.roundTo(item.getQtyValue(), CurrencySettings.getDecimals()));
                    if (text.endsWith(".0"))
                        text = text.substring(0, text.length() - 2);
                    holder.tvWeight.setText(text);
                }
                else {
                    holder.llWeight.setVisibility(View.GONE);
                    holder.tvWeight.setVisibility(View.GONE);
                    holder.llWeightBoarder.setVisibility(View.GONE);
                }
                // CSQ mode shows the item's CSQ. Otherwise lag is queried from sales history for
                // every row drawn.
                if (AppConfig.csqMode == 1) {
                    holder.tvLag.setText(String.valueOf(item.getCsq()));
                    holder.tvLagTitle.setText(getString(R.string.LblText_CSQ));
                }
                else {
                    String[] strSales = getSalesAvgQtyAndSalesLag(item.getGroupKey());
                    holder.tvLag.setText(strSales[0]);
                    holder.tvLagTitle.setText(getString(R.string.LblText_Lag));
                }
                if (RouteInfo.getPriceMode() == 1) {
                    holder.tvWHStock.setText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), item.getUomQty(), true));
                }
                else {
                    holder.tvWHStock.setText(UomHelper.formatQtyFor(InvoiceSalesV2.this, item.getItemCode(), 0, CurrencySettings.getDecimals(), true));
                }
                if (AppSettings.getPriceDisplayMode() == 1) {
                    holder.tvRSP.setText(AppUtils.formatNumber(AppUtils.toDisplayPrice(item.getRetailPrice())));
                }
                else {
                    holder.tvRSP.setText(AppUtils.formatNumber(item.getPriceValue()));
                }

                // Delivery mode 6 shows the pre-order quantity.
                if(RouteSession.getMode() == 6){
                    holder.llPreOrder.setVisibility(View.VISIBLE);
                    holder.tvPreOrderTitle.setVisibility(View.VISIBLE);
                    holder.tvPreOrderValue.setVisibility(View.VISIBLE);
                    holder.llPreOrderBoarder.setVisibility(View.VISIBLE);
                    holder.tvPreOrderValue.setText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), item.getPackQty(), true));
                }

                // The first bind of a line loads its category value and price text and recomputes
                // the line with its on-hand quantity; setLoaded keeps later binds from repeating
                // this.
                if (!item.isLoaded()) {
                    item.setCategoryValue(CategoryQueries.getCategoryValue(InvoiceSalesV2.this, item.getGroupKey(), item.getPriceBasis()));
                    item.setFormattedPrice(AppUtils.formatNumber(AppUtils.roundTo(item.getPriceBasis(), CurrencySettings.getDecimals())));
                    item.setLoaded(true);
                    InvoiceSalesV2.updateOrderQuantities(InvoiceSalesV2.this, item.getOnHandQty(), item);
                }

                holder.tvUnitPrice.setText(item.getUnitPriceText());
                holder.tvLOQty.setText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), item.getOrderedQty(), true));
                Drawable trendImg = null;

                // Trend states 1 to 4 choose the up, down, neutral and unstable icons; any other
                // state clears the icon.
                if (item.getTrendState() == 1) {
                    trendImg = getResources().getDrawable(R.drawable.trend_up);
                }
                else if (item.getTrendState() == 2) {
                    trendImg = getResources().getDrawable(R.drawable.trend_down);
                }
                else if (item.getTrendState() == 3) {
                    trendImg = getResources().getDrawable(R.drawable.trend_neutral);
                }
                else if (item.getTrendState() == 4) {
                    trendImg = getResources().getDrawable(R.drawable.trend_unstable);
                }
                holder.imgTrend.setImageDrawable(trendImg);

                // The taken marker is filled for lines with an on-hand quantity.
                if (item.getOnHandQty() > 0) {
                    holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle_1);
                }
                else {
                    holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle);
                }

                // Outside delivery mode, the actual order column shows when enabled. Otherwise the
                // borders of the remaining columns are hidden.
                if (AppSettings.getShowActOrdMode() == 1 && RouteSession.getMode() != 6) {
                    holder.llActOrd.setVisibility(View.VISIBLE);
                    holder.tvActOrdValue.setVisibility(View.VISIBLE);
                    holder.tvActOrdTitle.setVisibility(View.VISIBLE);
                    holder.tvActOrdValue.setText(String.valueOf(isSessionFlagV1() ? item.getActOrdQtyAlt() : item.getActOrdQty()));
                    holder.tvActOrdTitle.setText(getString(R.string.LblText_Act_Ord));
                }
                else {
                    if (AppSettings.getShowPriceMode() == 1 && AppSettings.getShowWeightMode() != 1)
                        holder.llRSPBoarder.setVisibility(View.GONE);
                    if (AppSettings.getShowWeightMode() == 1)
                        holder.llWeightBoarder.setVisibility(View.GONE);
                    holder.llActOrd.setVisibility(View.GONE);
                    holder.tvActOrdValue.setVisibility(View.GONE);
                    holder.tvActOrdTitle.setVisibility(View.GONE);
                }
                // A sales-order text of "0" is replaced once by the alternate quantity and then
                // kept.
                if (item.getSoNumber().equals("0")) {
                    item.setSoNumber(UomHelper.formatAltQty(InvoiceSalesV2.this, item.getItemCode(), item.getUomCode()));
                }
                holder.tvOrderSO.setText(item.getSoNumber());
                // Location titles need at least four labels; with fewer, the layout's titles stay.
                if (locationLabels != null && locationLabels.size() >= 4) {
                    holder.tvShelfLocationTitle.setText(locationLabels.get(0));
                    holder.tvDisplayLocationTitle.setText(locationLabels.get(1));
                    holder.tvStoreLocationTitle.setText(locationLabels.get(2));
                    holder.tvEndCapLocationTitle.setText(locationLabels.get(3));
                }
                // The customer stock shown is the sum of four stock figures, which is also stored
                // as the line's stock total.
                double stockTotal = item.getStockOnHand() + item.getStockOnOrder() + item.getStockInTransit() + item.getStockBackorder();
                item.setStockTotal(stockTotal);
                holder.tvShelfLocation.setText(item.getShelfLocation());
                holder.tvDisplayLocation.setText(item.getDisplayLocation());
                holder.tvStoreLocation.setText(item.getStoreLocation());
                holder.tvEndCapLocation.setText(item.getEndCapLocation());
                int stockStatus = item.getStockStatusCode();
                holder.tvCustStock.setText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), stockTotal, true));

                // Status 0 shows the out-of-stock icon, 1 and 2 the available icon, -1 hides the
                // icon, and 3 shows a download icon that depends on whether stock is zero.
                if (holder.imgStockStatus != null) {
                    if (stockStatus == 0) {
                        holder.imgStockStatus.setVisibility(View.VISIBLE);
                        holder.imgStockStatus.setBackgroundResource(R.drawable.lv_oos);
                    }
                    else if (stockStatus == 2) {
                        holder.imgStockStatus.setVisibility(View.VISIBLE);
                        holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
                    }
                    else if(stockStatus == -1){
                        holder.imgStockStatus.setVisibility(View.INVISIBLE);
                    }
                    else if (stockStatus == 1) {
                        holder.imgStockStatus.setVisibility(View.VISIBLE);
                        holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
                    }
                    else if (stockStatus == 3){
                        holder.imgStockStatus.setVisibility(View.VISIBLE);
                        if(stockTotal == 0){
                            holder.imgStockStatus.setBackgroundResource(R.drawable.oos_download);
                        }
                        else{
                            holder.imgStockStatus.setBackgroundResource(R.drawable.downloaded);
                        }

                    }
                }

                // Promoted lines with promotion code 0 switch to the second promotion icon once
                // their count is above 0.
                if (item.getPromoFlag().equals("1")) {
                    if (item.getPromoCode() == 0) {
                        if (item.getPromoCount() > 0) {
                            holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon_1);
                        }
                        else {
                            holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon);
                        }
                    }
                }
                if(RouteSession.getMode() == 6){
                    if(item.getQtyAsStockFlag() == 1) {
                        holder.imgQtyAsStock.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgQtyAsStock.setVisibility(View.GONE);
                    }
                } else {
                    holder.imgQtyAsStock.setVisibility(View.GONE);
                }

                // flag is true only for a collapsed row with a child, and it is stored on the
                // second row's tag.
                boolean flag = false;
                if (getChildrenCount(groupPosition) <= 0)
                    flag = false;
                else if (isExpanded)
                    flag = false;
                else
                    flag = true;

                LinearLayout linMore = view.findViewById(R.id.linMore);
                LinearLayout linRow2 = view.findViewById(R.id.linRow2);
                LinearLayout linRightSlideRow = view.findViewById(R.id.linRightSlideRow);

                linRow2.setTag(flag);

                // An expanded row with a child is highlighted, and its stock icon is kept in
                // selectedStockStatusImage.
                if (getChildrenCount(groupPosition) > 0 && isExpanded) {
                    holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                    linRow2.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
                    linMore.setVisibility(View.INVISIBLE);
                    selectedStockStatusImage = holder.imgStockStatus;
                }
                else {
                    holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_v2);
                    linRow2.setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
                    if (getChildrenCount(groupPosition) <= 0)
                        linMore.setVisibility(View.INVISIBLE);
                    else {
                        linMore.setVisibility(View.VISIBLE);
                        linMore.bringToFront();
                    }
                }
                // Status 1 shows the star, status 0 a grey star, and anything else no image.
                int status = getStockStatus(item, 2, true);

                if (status == 1) {
                    holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star));
                }
                else if (status == 0) {
                    holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star_disabled));
                }
                else {
                    holder.imgSOAchieved.setImageDrawable(null);
                }
                boolean gift = item.getPromoFlag().equals("1");
                if (gift) {
                    // The label is cleared first, so each binding looks up the count for the item
                    // it now shows.
                    holder.tvGiftCount.setText("");
                    if ((holder.tvGiftCount.getText().toString() == null) || (holder.tvGiftCount.getText().toString().length() == 0)) {
                        long count = 0;
                        // The gift count comes from the first item record with the row's group key
                        // and is counted only for a positive quantity; a count of zero hides the
                        // label.
                        for (int i = 0; i < itemRecords.size(); i++) {
                            ItemRecord itemRecord = itemRecords.get(i);
                            if (item.getGroupKey().equals(itemRecord.getItemId())) {
                                if (itemRecord.getQuantity() > 0) {
                                    count = new DatabaseHelper2(InvoiceSalesV2.this).countItems(itemRecord.getQuantity());
                                }
                                break;
                            }
                        }
                        if (count > 0) {
                            holder.tvGiftCount.setVisibility(View.VISIBLE);
                            holder.tvGiftCount.setText(String.valueOf(count));
                        }
                        else {
                            holder.tvGiftCount.setText("0");
                            holder.tvGiftCount.setVisibility(View.GONE);
                        }
                    }
                }
                if (item.getPromoFlag().equals("1")) {
                    if (item.getPromoCode() != 0)
                        holder.imgPromo.setVisibility(View.GONE);
                    else
                        holder.imgPromo.setVisibility(View.VISIBLE);
                }

                else {
                    holder.imgPromo.setVisibility(View.GONE);
                }
                // The "red lines" match on the selected category description ignores case and
                // surrounding spaces. It forces red on the four text views and skips per-item colours.
                boolean redLinesByCode = getSelectedCategoryDescription(InvoiceSalesV2.this).toLowerCase().trim().equals("red lines");
                if ((redLinesByCode) || getSelectedCategoryDescription(InvoiceSalesV2.this).toLowerCase().trim().equals("red lines")) {
                    holder.tvItemDesc.setTextColor(Color.RED);
                    holder.tvOrderSO.setTextColor(Color.RED);
                    holder.tvOrderQty.setTextColor(Color.RED);
                    holder.tvItemCode.setTextColor(Color.RED);
                }
                else {
                    int result;
                    // The item's colour list is used only when it holds a comma. Otherwise the
                    // selected category's code is used when getColorMode returns 0, and the
                    // secondary colour code when it doesn't.
                    if ((item.getColorCodes() != null) && (item.getColorCodes().length() > 0) && item.getColorCodes().contains(",")) {
                        result = AppUtils.parseColorList(item.getColorCodes().split(","));
                    }
                    else {
                        if (getColorMode(InvoiceSalesV2.this) == 0)
                            result = AppUtils.parseColorList(new String[]{getSelectedCategoryCode(InvoiceSalesV2.this)});
                        else
                            result = AppUtils.parseColorList(new String[]{getSecondaryColorCode(InvoiceSalesV2.this)});
                    }
                    if (result != 0) {
                        holder.tvItemDesc.setTextColor(result);
                        holder.tvOrderSO.setTextColor(result);
                        holder.tvOrderQty.setTextColor(result);
                        holder.tvItemCode.setTextColor(result);
                    }
                }
                // Each row is compared with the row before it; row 0 is compared with itself.
                int pos = 0;
                if (groupPosition > 0)
                    pos = groupPosition - 1;
                if (item.getBoldFlag() == 1)
                    holder.tvItemDesc.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.linMainLayout.getLayoutParams();
                int margin = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                int dividerHeight = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_height_v2);
                String colorHeader = itemList.get((pos)).getGroupHeader();
                // Rows under the same header as the previous row overlap its divider
                if ((colorHeader != null) && (item.getGroupHeader() != null)) {
                    if (item.getGroupHeader().equals(itemList.get((pos)).getGroupHeader()))
                        params.setMargins(margin, -dividerHeight, margin, 0);
                    else
                        params.setMargins(margin, margin, margin, 0);
                }
                holder.linMainLayout.setLayoutParams(params);
                // Collapsed rows reset the swipe state. Expanded rows use rowFlag, the list layout
                // and the row offsets.
                if (!isExpanded) {
                    PermissionUtils.setSwipeState(linRow2, linRightSlideRow, false, null, isExpanded, null, null, null, false, false, item.isFullFill());
                }
                else {
                    if (getChildrenCount(groupPosition) == 0) {
                        holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                        linRow2.setBackgroundColor(getResources().getColor(R.color.beige_v2));
                    }
                    PermissionUtils.setSwipeState(linRow2, linRightSlideRow, rowFlag, null, isExpanded, getListLayout(InvoiceSalesV2.this), rowOffsetA, rowOffsetB, false, false, item.isFullFill());
                }

                // displayIndex records the last bound value view id.
                setDisplayIndex(InvoiceSalesV2.this, holder.tvOrderValue.getId());
                int id1 = holder.tvUnitPrice.getId();
                int id2 = holder.tvRSP.getId();
                int id3 = holder.tvInclvTaxLPAT.getId();
                // MOQ mode writes the pre-order text to the line and shows its label.
                if (AppSettings.getShowMoqMode() == 1) {
                    item.setPreOrderText(UomHelper.formatQty(InvoiceSalesV2.this, item.getItemCode(), item.getPreOrderQty(), true));
                    holder.tvMoq.setText(item.getPreOrderLabel());
                    holder.llMoqSeparator.setVisibility(View.VISIBLE);
                    holder.llMoq.setVisibility(View.VISIBLE);
                }
                else {
                    holder.llMoqSeparator.setVisibility(View.GONE);
                    holder.llMoq.setVisibility(View.GONE);
                }
                // Perfect mode shows a default or green icon for status 0 or 1 and hides the icon
                // otherwise.
                if (AppSettings.getPerfectMode() == 1) {
                    holder.imgMoq.setVisibility(View.VISIBLE);
                    int value = getStockStatus(item, 2, false);
                    if (value == 0) {
                        holder.imgMoq.setImageDrawable(getResources().getDrawable(R.drawable.icon_perfect_default));
                    }
                    else if (value == 1) {
                        holder.imgMoq.setImageDrawable(getResources().getDrawable(R.drawable.icon_perfect_green));
                    }
                    else {
                        holder.imgMoq.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.imgMoq.setVisibility(View.GONE);
                }
            }
            catch (Exception ex) {
                ErrorLogger.logError("getGroupView", ex, InvoiceGroupAdapter.class.getSimpleName());
            }
            return view;
        }

    }


    public void reloadItemList() {
        ArrayList<OrderItem> tempOrderItemList;
        // Search mode filters the search results instead of the categories.
        if (isSearchMode) {
            filterSearchResults();
        } else {

            // A pending filter change is consumed, and the first category becomes the selection.
            if (filterChanged) {
                filterChanged = false;
                try {
                    DbCategoryBase selectedItem1 = getCategoryAt(0);

                    categoryId = selectedItem1.getCategoryId();
                    categoryDescription = selectedItem1.getCategoryDescription();
                    categoryCode = selectedItem1.getCategoryCode();
                    categoryNumber = selectedItem1.getCategoryNumber();

                } catch (Exception e) {
                    ErrorLogger.error("filteredData3", e, this.getClass().getSimpleName());
                }
                tempOrderItemList = new ArrayList<>();
                // With the route flag on, only lines with a sales quantity are listed, except in
                // the no-stock and invoice-taken categories.
                if (RouteInfo.getFlagValue() == 1 && !categoryDescription.equals(this.getString(R.string.LblText_NoStock)) &&
                        !categoryDescription.equals(this.getString(R.string.LblText_InvoiceTaken))) {
                    for (OrderItem item : InvoiceSales.allItems) {
                        if (item.getSalesQty() > 0) {
                            tempOrderItemList.add(item);
                        }
                    }
                } else {
                    // The full list is InvoiceSales.allItems itself, not a copy, so edits on the
                    // shown list change it directly.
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
                    // Otherwise a delivery session (type 6) lists only lines with a promotion
                    // quantity, and other sessions list everything.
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
            filteredItems = tempOrderItemList;    // the list before search, that the search narrows
            onDataFiltered(tempOrderItemList);
        }
    }


    /**
     * Yes on the reject dialog gives the delivery cancellation status 3 and reason 3, tells the
     * user, and closes the screen with RESULT_OK.
     */
    public class RejectDeliveryConfirmListener extends DebouncedDialogClickListener {
        RejectDeliveryConfirmListener() {
        }
        @Override
        public void handleDialogClick(DialogInterface dialog, int which) {
            ErrorLogger.info(" Do you want to reject this delivery - Yes clicked", RejectDeliveryConfirmListener.class.getSimpleName(), 3, "NAV");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            DeliveryCancellation deliveryCancellation = new DeliveryCancellation(InvoiceSalesV2.this);
            deliveryCancellation.setStatus(3);
            deliveryCancellation.setCancelReason(3);
            Toast.makeText(InvoiceSalesV2.this, getString(R.string.Msg_Cancel_Delivery_Success), Toast.LENGTH_SHORT).show();
            ErrorLogger.info("InvoiceSales - Finish: OK - Delivery Cancelled", RejectDeliveryConfirmListener.class.getSimpleName(), 4, "NAV");
            // The result is set before runFinishInvoiceSales runs.
            InvoiceSalesV2.this.setResult(RESULT_OK);
            InvoiceSalesV2.runFinishInvoiceSales(InvoiceSalesV2.this);
        }
    }

    /**
     * No on the reject dialog disables its button and dismisses the dialog.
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

    // Opens the invoice summary (the newer screen when the route's summary mode is set), which
    // shows the header totals computed here; its result comes back to onActivityResult as request 1.
    public final void startInvoiceSummary() {
        try {
            ErrorLogger.logInfo("startInvoiceSummary", this.getClass().getSimpleName(), 4, "NAV");
            itemAdapter.setHeaderProperties();
            Intent summary = new Intent(this, RouteInfo.summaryMode() != 0 ? InvoiceSummaryV2.class : InvoiceSummary.class);
            startActivityForResult(summary, 1);
        } catch (Exception ex) {
            ErrorLogger.logError("startInvoiceSummary", ex, this.getClass().getSimpleName());
        }
    }

    // Leaves the invoice (held, cancelled or nothing taken) back to the operation menu that opened it.
    public final void finishOperationMenu() {
        ErrorLogger.logInfo("startOperationMenu InvoiceSales - Finish OK", this.getClass().getSimpleName(), 4, "NAV");
        finish();
    }

    // region static accessors: the listeners, adapter and worker threads above reach the
    // screen's state through these; each setter returns the value it stored.

    // the list on screen (the base class list view)
    public static ExpandableListView getExpandableList(InvoiceSalesV2 activity) {
        return activity.expandableList;
    }

    // the keypad body shown under the open group
    public static LinearLayout getKeypadLayout(InvoiceSalesV2 activity) {
        return activity.keypadLayout;
    }

    // the open group of the list and its keypad, -1 when none (once OK or a collapse closed it)
    public static int getExpandedGroup(InvoiceSalesV2 activity) {
        return activity.expandableList.isGroupExpanded(activity.focusedGroup) ? activity.focusedGroup : -1;
    }

    public static int getFocusedGroup(InvoiceSalesV2 activity) {
        return activity.focusedGroup;
    }

    /**
     * The setters return the stored value so calls can be nested, as closeOpenRow does.
     */
    public static int setFocusedGroup(InvoiceSalesV2 activity, int value) {
        activity.focusedGroup = value;
        return value;
    }

    public static int setSelectedGroup(InvoiceSalesV2 activity, int value) {
        // the keypad's Up key (TransactionBase) moves from this group
        activity.selectedIndex = activity.keypadGroupIndex = activity.lastExpandedGroup = value;
        return value;
    }

    // the category picked in the filter
    public static int getSelectedCategoryId(InvoiceSalesV2 activity) {
        return activity.selectedCategoryId;
    }

    public static int setSelectedCategoryId(InvoiceSalesV2 activity, int value) {
        activity.selectedCategoryId = value;
        return value;
    }

    public static String setSelectedCategoryDescription(InvoiceSalesV2 activity, String value) {
        activity.selectedCategoryDescription = value;
        return value;
    }

    public static String setSelectedCategoryCode(InvoiceSalesV2 activity, String value) {
        activity.selectedCategoryCode = value;
        return value;
    }

    public static String setSelectedCategoryName(InvoiceSalesV2 activity, String value) {
        activity.selectedCategoryName = value;
        return value;
    }

    public static int setExpectedLineCount(InvoiceSalesV2 activity, int value) {
        activity.expectedLineCount = value;
        return value;
    }

    public static int setExpectedQuantity(InvoiceSalesV2 activity, int value) {
        activity.expectedQuantity = value;
        return value;
    }

    public static int setPreOrderPaymentType(InvoiceSalesV2 activity, int value) {
        activity.preOrderPaymentType = value;
        return value;
    }

    // loading dialog, UI thread handler, and the server message shown by messageHandler
    public static ProgressDialog getProgressDialog(InvoiceSalesV2 activity) {
        return activity.progressDialog;
    }

    public static Handler getHandler(InvoiceSalesV2 activity) {
        return activity.handler;
    }

    public static Handler getMessageHandler(InvoiceSalesV2 activity) {
        return activity.messageHandler;
    }

    public static String getPendingMessage(InvoiceSalesV2 activity) {
        return activity.pendingMessage;
    }

    public static String setPendingMessage(InvoiceSalesV2 activity, String value) {
        activity.pendingMessage = value;
        return value;
    }

    /**
     * Looks up the base class category at that position.
     */
    public static DbCategoryBase getCategoryAt(InvoiceSalesV2 activity, int position) {
        return activity.getCategoryAt(position);
    }

    // endregion
    public final void applyUnitSelection(OrderData.OrderItem item, String unitName, Button button) {
        setUnitButton(item, unitName, button);
    }

    // Keypad group (unit part) being edited; -1 when none.
    public final void setKeypadGroup(int group) {
        keypadGroup = group;
    }

    // Clears the keypad entry of the open line.
    public final void clearKeypadState() {
        resetCalculator();
        enteredValue = "";
    }

    public final void setFilterActive(boolean active) {
        filterChanged = active;
    }

    // Filter flags back to none, "All" shown (the callers then set the filter keys).
    public final void resetFilterState() {
        setFilterActive(false);
        selectedFilterText = getString(R.string.Msg_All);
    }

    public final void setFilterType(int type) {
        filterType = type;
    }

    // Selection of a line from the list: its row becomes the selected one, with its unit key, price and keypad mode
    // (processGroupExpand; as OrderTakingV2.selectItem).
    public final void onGroupSelected(int position) {
        // processGroupExpand rebuilds the rows. When the layout has a stock Unit key, it then
        // takes the open line's unit.
        processGroupExpand(position);
        if (position < itemList.size()) {
            OrderData.OrderItem item = resetDisplayQty(itemList.get(position));
            Button unitButton = (Button) findViewById(R.id.btnStkKeyPadUnit);
            if (unitButton != null)
                applyUnitSelection(item, !primaryValue.equals("") ? primaryValue : AppConfig.defaultUnit.toUpperCase(), unitButton);
        }
    }

    // The keypad's Up key: the line above becomes the selected one, its row at the top.
    @Override
    public void onKeypadNavigationGroupChanged(int position) {
        onGroupSelected(position);
        expandableList.setSelectionFromTop(position, 0);
    }

    // Puts the edited line back in the list and redraws its row and the footer's totals.
    public final void updateGroupRow(OrderData.OrderItem item, int position, boolean refresh) {
        // Positions outside the list leave it unchanged.
        if (position >= 0 && position < itemList.size()) itemList.set(position, item);
        if (refresh) refreshViews();
    }

    // The customer promotions of the line at this position, for viewing: no result comes back as the promotion step.
    public final void showPromotions(int position) {
        // The promotions screen opens without a request code, so closing it changes nothing here.
        selectedIndex = position;
        ErrorLogger.logInfo("showPromotions - CustPromotionList", getClass().getSimpleName(), 4);
        Intent promotions = new Intent(InvoiceSalesV2.this, CustPromotionList.class);
        promotions.putExtra("TransactionType", app.util.AppFlags.enabled);
        promotions.putExtra("ItemTransactionType", (byte) 1);
        startActivity(promotions);
    }

    // Shows or hides the promotions of the line at this position.
    public final void togglePromotion(int position) {
        // Only switching on opens the screen. Switching off just flips the flag, which a collapse
        // also clears.
        promotionsVisible = !promotionsVisible;
        if (promotionsVisible) showPromotions(position);
    }

    public final void showPastSales() {
        try {
            ErrorLogger.logInfo("showPastSales", this.getClass().getSimpleName(), 4, "NAV");
            Intent i = new Intent(this, com.evdenor.xnapppresales.forms.PastSalesOrder.class);
            i.putExtra("TransactionType", (byte) app.util.AppFlags.enabled);
            // Request code 2 makes onActivityResult pick the last category and reload.
            startActivityForResult(i, 2);
        } catch (Exception ex) {
            ErrorLogger.logError("showPastSales", ex, this.getClass().getSimpleName());
        }
    }

    // The van stock screen.
    public final void showStockDetails() {
        try {
            startActivity(new Intent(this, com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1.class));
        } catch (Exception ex) {
            ErrorLogger.logError("showStockDetails", ex, this.getClass().getSimpleName());
        }
    }

    // The returns and damages screen (as OperationMenu).
    public final void showReturnsDamages() {
        try {
            startActivity(new Intent(this, com.evdenor.xnapppresales.forms.ReturnsDamages.class));
        } catch (Exception ex) {
            ErrorLogger.logError("showReturnsDamages", ex, this.getClass().getSimpleName());
        }
    }

    public final void showAdditionalOptions() {
        openOptionsMenu();
    }

    // Filters the list with the current filters (as OrderTakingV2.refreshFilters).
    public final void reloadFilters() {
        refreshOrderList();
    }

    // Next: on to the invoice summary; with nothing keyed, "not taken" as the order screens say.
    public final void showNext() {
        // Next opens the summary only when a line is taken, without the minimum-line check.
        if (hasTakenItems()) startInvoiceSummary();
        else new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Invoice))
                .setMessage(getString(R.string.Msg_OrderNotTaken)).setNeutralButton(getString(R.string.Msg_Ok), null).show();
    }

    public final void showEditRestrictedMessage() {
        Toast.makeText(this, getString(R.string.Msg_StockCanNotEdit), Toast.LENGTH_SHORT).show();
    }

	// region invoice-3A
	// Views and state of the keypad, unit bar and list rows (invoice-3B; as OrderTakingV2's field block).
	public View uomLayout, keypadTopPanel, keypadBottomPanel, selectedItemView, rowOffsetA, rowOffsetB;
	public String pendingFilter = "";
	public boolean stockCountMode = false, isSearchMode = false, rowFlag = false;
	public ArrayList<String> locationLabels;
	public LinearLayout listLayout;
	public int colorMode = 0, groupCount = 0, displayIndex = 0;
	public String secondaryColorCode = "";
	// Group row text colours (as StockTakeV2): "red lines" is matched on the category description.
	public static String getSelectedCategoryDescription(InvoiceSalesV2 activity) {
		return activity.selectedCategoryDescription;
	}

	// end row of the swiped group row (as OrderTakingV2.getListLayout)
	public static LinearLayout getListLayout(InvoiceSalesV2 activity) {
		return activity.listLayout;
	}

	public static int getColorMode(InvoiceSalesV2 activity) {
		return activity.colorMode;
	}

	public static String getSelectedCategoryCode(InvoiceSalesV2 activity) {
		return activity.selectedCategoryCode;
	}

	public static String getSecondaryColorCode(InvoiceSalesV2 activity) {
		return activity.secondaryColorCode;
	}

	// base of the value view ids: the group count (as OrderTakingV2's valueViewIdOffset)
	public static int getGroupCount(InvoiceSalesV2 activity) {
		return activity.groupCount;
	}

	public static int setGroupCount(InvoiceSalesV2 activity, int value) {
		activity.groupCount = value;
		return value;
	}

	public static int setSelectedIndex(InvoiceSalesV2 activity, int value) {
		activity.selectedIndex = value;
		return value;
	}

	public static int setDisplayIndex(InvoiceSalesV2 activity, int value) {
		activity.displayIndex = value;
		return value;
	}

	// quantity lines after loading, as OrderTakingV2's runLoadOrderData/runLoadHeldData per order type
	public static void runLoadOrderData(InvoiceSalesV2 activity) {
		activity.loadOrderData();
	}

	public static void runLoadHeldData(InvoiceSalesV2 activity) {
		activity.loadHeldData();
	}

	public static void runLoadPreSoldOrderData(InvoiceSalesV2 activity) {
		activity.loadPreSoldOrderData();
	}

	// the quantities reduced to stock while loading a held invoice (built in loadHeldData)
	public static String getQuantityReducedMessage(InvoiceSalesV2 activity) {
		return activity.quantityReducedMessage;
	}

	// after a cancelled delivery the transaction is cleared and the screen closes
	public static void runFinishInvoiceSales(InvoiceSalesV2 activity) {
		activity.finishInvoiceSales();
	}

	// fractional quantities (DecimalMode != 0) show the alternate quantity texts
	public boolean isSharedFlagV1() {
		// Both flags read the same decimal-mode setting.
		return AppSettings.getDecimalMode() != 0;
	}

	public boolean isSessionFlagV1() {
		return AppSettings.getDecimalMode() != 0;
	}

	// list and totals redrawn (as OrderTakingV2.updateView)
	public void refreshViews() {
		// Redraws the rows when an adapter exists and always recomputes the footer.
		if (itemAdapter2 != null) itemAdapter2.notifyDataSetChanged();
		onSummaryUpdated();
	}

	// Done without a location quota check opens the invoice summary
	public void finishInvoice() {
		startInvoiceSummary();
	}
	// the base's filter refresh re-filters this screen's list
	@Override
	public void refreshOrderList() {
		reloadItemList();
	}
	// Lists the norm category's items that still need selling (as OrderTakingV2.setOrderSummaryCategoryData):
	// filter 0 lists items with no quantity; otherwise items whose group total is below the group minimum.
	public final void loadOrderSummaryCategory(int categoryID, String categoryName) {
		try {
			ArrayList<OrderData.OrderItem> summaryItems = new ArrayList<>();
			// The second argument is false for assortment categories; the items come from
			// InvoiceSales.allItems.
			ArrayList<OrderData.OrderItem> subCategoryList = TransactionBase.getNormsDataList(this, categoryID,
					!categoryName.toUpperCase(Locale.ROOT).contains("ASSORTMENT"), InvoiceSales.allItems, true);
			// Example: with a group minimum of 6 and group lines holding 2 and 3, the total of 5
			// lists the item. Lines without a group key are skipped.
			if (AppSettings.getDefaultFilter() == 0) {
				for (OrderData.OrderItem subItem : subCategoryList) {
					if (subItem.getQuantity() == 0) summaryItems.add(subItem);
				}
			} else {
				for (OrderData.OrderItem subItem : subCategoryList) {
					if (subItem.getGroupKey() == null) continue;
					double groupTotal = 0;
					for (OrderData.OrderItem other : InvoiceSales.allItems) {
						if (subItem.getGroupKey().equals(other.getGroupKey())) groupTotal += other.getQuantity();
					}
					if (groupTotal == 0 || groupTotal < subItem.getMinQuantity()) summaryItems.add(subItem);
				}
			}
			onDataFiltered(summaryItems);
		} catch (Exception e) {
			ErrorLogger.logError("loadOrderSummaryCategory", e, this.getClass().getSimpleName());
		}
	}
	// Back from the summary with a category: the filters start again from the first category.
	public void resetCategoryFilters() {
		resetFilters();
	}

	// A rejected price goes back to the item's original price (as OrderTakingV2.restoreItemPrice).
	public final void restorePrice(String unitCode, OrderData.OrderItem item) {
		// The unit code is not read; the price always returns to the original.
		item.setUnitPrice(item.getOriginalPrice());
	}

	// Copy in price mode: the line takes the original price again and is recomputed.
	public final void applyPrice(String unitCode, OrderData.OrderItem item) {
		restorePrice(unitCode, item);
		updateOrderQuantities(this, item.getQty(), item);
	}

	// A locked line is not edited: the user is told so (as OrderTakingV2.showLockedMessage).
	public final void handleLockedItem() {
		Toast.makeText(this, getString(R.string.Msg_StockCanNotEdit), Toast.LENGTH_SHORT).show();
	}

	// Makes the group the open, selected row (the caller expands it).
	public final void selectGroup(int group) {
		focusedGroup = group;
		selectedIndex = group;
		onKeypadNavigationGroupChanged(group);
	}

	// The price button shows the item's price unit, which the price checks read back ("Unit" when none is named); the
	// keys fill that unit's slot (unitIndex, which the Unit key moves on).
	public final void setItemUnitLabel(OrderData.OrderItem item, String unitLabel, Button button) {
		// unitIndex moves to the matching unit and keeps its old value when none matches: units CS
		// and EA with "EA" give 1.
		item.setPriceUnitCode(unitLabel);
		button.setText(unitLabel.equals("") ? getString(R.string.LblText_Unit) : unitLabel);
		for (int i = 0; i < item.getUnits().size(); i++)
			if (item.getUnits().get(i).getUnitCode().equals(unitLabel)) unitIndex = i;
	}

	// Puts the changed line back in the list and redraws it; select keeps the list on that row.
	public final void refreshItemRow(OrderData.OrderItem item, int position, boolean select) {
		// select also moves the list to the row.
		if (position >= 0 && position < itemList.size()) itemList.set(position, item);
		if (itemAdapter2 != null) itemAdapter2.notifyDataSetChanged();
		if (select) expandableList.setSelection(position);
	}
	/** Week summary mode: the list is reloaded so each row shows its week figures. */
	public void loadWeekSummary() {
		refreshOrderList();
	}

	/** Applies the item's week range to its week figures before the row shows them. */
	public void applyWeekRange(OrderData.OrderItem item, int range) {
		item.limitWeeks(range);
	}

	// region invoice-3B

	/**
	 * A typed keypad value for the open line (the reverse of btnKeyPadBackSpace, as OrderTakingV2.setValue):
	 * in Qty mode the text is the quantity of the unit slot being edited ("/"-separated, one slot per unit,
	 * converted to base units), in Weight or Price mode the line's weight or price. (The stock keypad,
	 * keypadOpen, is never opened by the current code.)
	 */
	@Override
	public void setValue(String text) {
		try {
			// The line is read through resetDisplayQty and written back to both lists, after which
			// the footer is recomputed.
			OrderItem item = resetDisplayQty(itemList.get(selectedIndex));
			// Weight and Price modes store only the typed figure; the line is not recomputed here.
			if (holdButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
				item.setWeight(AppUtils.toDouble(text));
			} else if (!holdButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {
				item.setPrice(AppUtils.toDouble(text));
				item.setPriceText(text);
			} else {
				double itemQty = 0;
				ArrayList<ItemUnit> units = item.getUnitList();
				// the figure counts in the unit that the Unit key shows: its slot of the line's text, one slot a unit
				if (unitIndex < units.size() && units.get(unitIndex).getUnitCode().equals(priceButton.getText().toString())) {
					// A slot is replaced only when unitIndex is inside the units and that unit's
					// code is on the Unit key. Text without "/" starts from one "0" per unit. With
					// units of 12 and 1, text "2/0", slot 1 and "5" give "2/5" and 29.
					String[] slots = (item.getQuantityText().contains("/") ? item.getQuantityText() : TextUtils.join("/", Collections.nCopies(units.size(), "0"))).split("/");
					if (unitIndex < slots.length) slots[unitIndex] = text;
					for (int i = 0; i < slots.length; i++)
						itemQty += AppUtils.toDouble(slots[i]) * units.get(i).getConversionFactor() / units.get(i).getBaseFactor();
					text = TextUtils.join("/", slots);
				} else {
					// A typed "3" on a lone unit with factor 12 gives 36.
					itemQty = AppUtils.toDouble(text);
					// a lone unit larger than the base unit is counted in base units
					if (units != null && units.size() == 1 && units.get(0).getConversionFactor() / units.get(0).getBaseFactor() > 1)
						itemQty = itemQty * units.get(0).getConversionFactor() / units.get(0).getBaseFactor();
				}
				item.setQuantityText(text);
				item.setEnteredQuantityText(text);
				// the saved line's display quantity (DisplayItemQuantity), as a held invoice reads it back
				item.setDisplayQuantity(text);
				// The quantity is set before updateOrderQuantities because that method's amounts
				// read getQuantity.
				item.setQuantity(itemQty);
				item = updateOrderQuantities(this, itemQty, item);
				// The action key offers Clear once the line has a quantity and Copy when it is
				// back to zero.
				actionButton.setText(getString(item.getQuantity() > 0 ? R.string.MenuBtnText_Clear : R.string.MenuBtnText_Copy));
			}
			itemList.set(selectedIndex, item);
			updateOrderItem(item);
			onSummaryUpdated();
		} catch (Exception e) {
			ErrorLogger.logError("setValue", e, getClass().getSimpleName());
		}
	}
}
