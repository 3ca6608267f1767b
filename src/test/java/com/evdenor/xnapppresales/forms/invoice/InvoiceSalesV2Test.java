package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.data.TransactionHeader;
import app.invoice.inventory.InvoiceInventoryUpdater;
import app.invoice.inventory.InvoiceManager;
import app.util.ErrorLogger;

import order.OrderData;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.BTPrinterConfigTest;
import com.evdenor.xnapppresales.forms.ConfigV1;
import com.evdenor.xnapppresales.forms.ConfigV1Test;
import com.evdenor.xnapppresales.forms.CustPromotionList;
import com.evdenor.xnapppresales.forms.OperationMenu;
import com.evdenor.xnapppresales.forms.OrderTakingTest;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Van sales, from the start on the van route: the invoice of customer C1002 keyed in InvoiceSalesV2 (the visit's
 * Invoice), reviewed in InvoiceSummaryV2 and confirmed; its lines, totals, balance and van stock; a rollback.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceSalesV2Test {

    @After
    public void tearDown() {
        InvoiceManager.reset();     // the invoice lines are a static list
        XnappBaseActivity.receiverRegistered = false;   // the chat receiver of this test's screens
        TestBackend.stop();
        BTPrinterConfigTest.forgetPrinter();
        // the Default UOM picked in Settings, which AppConfig keeps under these names (the next start reads none back)
        app.util.AppConfig.defaultFilter = app.util.AppConfig.defaultUom = app.util.AppConfig.defaultUnit = app.util.AppConfig.defaultUnitCode
                = app.util.AppConfig.defaultSearch = app.util.AppConfig.keyboardUnit = "";
    }

    /** From the start on the van route: the visit of the customer, Invoice. */
    public static InvoiceSalesV2 openInvoice(String customerCode) throws Exception {
        return openInvoice(TestBackend.VAN_SALES, customerCode);
    }

    /** The same on a van route variant (VanSales.X). */
    public static InvoiceSalesV2 openInvoice(String route, String customerCode) throws Exception {
        return openInvoice(Journey.start(route).visit(customerCode));
    }

    /** The visit's Invoice. */
    public static InvoiceSalesV2 openInvoice(OperationMenu visit) throws Exception {
        Activity opened = Journey.tap(visit, visit.getString(R.string.MenuBtnText_Invoice));
        if (opened == null) {   // a held invoice: Accept
            Journey.confirm(Journey.waitForDialog(visit.getString(R.string.Msg_AcceptOrDiscardHeldInvoice)));
            opened = Journey.build(Journey.nextStarted(visit));
        }
        // invoice version 0 (InvoiceSales) hands on to the same item screen
        InvoiceSalesV2 screen = opened instanceof InvoiceSales ? Journey.build(opened, InvoiceSalesV2.class) : (InvoiceSalesV2) opened;
        for (int i = 0; i < 100 && screen.itemList.isEmpty(); i++) {
            Thread.sleep(100);
            Journey.idle();
        }
        return screen;
    }

    /** Taps the line of the item code (its row opens the keypad) and returns its position. */
    static int tapLine(InvoiceSalesV2 screen, String itemCode) {
        for (int i = 0; i < screen.itemList.size(); i++) {
            if (itemCode.equals(screen.itemList.get(i).getItemCode())) {
                View row = screen.expandableList.getChildAt(i - screen.expandableList.getFirstVisiblePosition());
                screen.expandableList.performItemClick(row, i, i);
                Journey.idle();
                return i;
            }
        }
        throw new AssertionError(itemCode + " not listed");
    }

    static final int[] KEYS = {R.id.btnKeyPad0, R.id.btnKeyPad1, R.id.btnKeyPad2, R.id.btnKeyPad3, R.id.btnKeyPad4,
            R.id.btnKeyPad5, R.id.btnKeyPad6, R.id.btnKeyPad7, R.id.btnKeyPad8, R.id.btnKeyPad9};

    /** Keys the quantity on the item's line ("<" the keypad's Backspace), then OK. */
    public static void key(InvoiceSalesV2 screen, String itemCode, String quantity) {
        tapLine(screen, itemCode);
        for (char c : quantity.toCharArray()) {
            if (c == '<') screen.btnKeyPadBackSpace(null); else screen.findViewById(KEYS[c - '0']).performClick();
        }
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        Journey.idle();
    }

    /** A tap on an item of the screen's footer (or header) toolbar. */
    static void tapToolbar(android.app.Activity screen, int itemId) {
        for (int id : new int[]{R.id.toolbar_footer, R.id.toolbar_header}) {
            Toolbar bar = screen.findViewById(id);
            if (bar != null && bar.getMenu().findItem(itemId) != null) {
                bar.getMenu().performIdentifierAction(itemId, 0);
                Journey.idle();
                return;
            }
        }
        throw new AssertionError("no toolbar item " + itemId);
    }

    /** Next: the summary, once the lines and totals that it loads on a worker thread are shown (its loading dialog dismissed). */
    static InvoiceSummaryV2 openSummary(InvoiceSalesV2 screen) throws InterruptedException {
        tapToolbar(screen, R.id.item_next);
        InvoiceSummaryV2 summary = (InvoiceSummaryV2) Journey.build(Journey.next(screen, InvoiceSummaryV2.class));
        for (int i = 0; i < 100 && summary.loadingDialog.isShowing(); i++) {
            Thread.sleep(100);
            Journey.idle();
        }
        return summary;
    }

    // the net amount, tax and total that the last confirmed invoice's summary showed, and its rows
    static String reviewed, reviewedRows, reviewedShown;

    /**
     * Next, the summary's Next and its confirmations: the invoice is saved and its payment opens. Returns the
     * intent of the screen that the invoice screen started (PayInvoice).
     */
    public static Intent confirm(InvoiceSalesV2 screen) throws Exception {
        return confirm(screen, null);
    }

    /** The same, the PO reference (when not null) typed first in the summary's PO item. */
    public static Intent confirm(InvoiceSalesV2 screen, String po) throws Exception {
        InvoiceSummaryV2 summary = openSummary(screen);
        if (po != null) {
            tapToolbar(summary, 3);
            Dialog entry = ShadowDialog.getLatestDialog();
            ((EditText) entry.findViewById(R.id.etPOReference)).setText(po);
            entry.findViewById(R.id.btnPOReferenceDone).performClick();
        }
        Intent toSummary = summary.getIntent();
        reviewed = summary.netAmountView.getText() + "; " + summary.taxView.getText() + "; " + summary.totalValueView.getText()
                + "; " + summary.totalQtyView.getText().toString().replaceAll("(?s).*\n", "");
        ListView rows = summary.findViewById(R.id.listView_OrderSummary);
        reviewedRows = "";
        Journey.rowsShown(summary, R.id.listView_OrderSummary);
        reviewedShown = Journey.shown(rows).toString();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            reviewedRows += ((TextView) row.findViewById(R.id.tvItemCode)).getText() + " " + ((TextView) row.findViewById(R.id.tvOrder)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tvUnitPrice)).getText() + " " + ((TextView) row.findViewById(R.id.tvTotalLineAmt)).getText() + "|";
        }
        tapToolbar(summary, R.id.item_next);
        // Yes to save, then OK on the credit alert (the sample customer's credit is nearly used)
        Journey.confirm(Journey.waitForDialog(summary.getString(R.string.Msg_DoUWantToContinue)));
        if (!summary.isFinishing()) {       // invoice flow mode 2 hands the PO reference on to the GRN entry with no credit check
            AlertDialog credit = Journey.waitForDialog(summary.getString(R.string.Msg_CreditLimit_Exceeded));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            credit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            Journey.idle();
        }
        assertTrue(summary.isFinishing());
        shadowOf(screen).receiveResult(toSummary, shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        Journey.idle();
        return Journey.nextStarted(screen);
    }

    /** Next to the summary: the code and quantity of each line and the total count that it shows; then Back to the lines. */
    static String summaryShown(InvoiceSalesV2 screen) throws Exception {
        InvoiceSummaryV2 summary = openSummary(screen);
        Intent toSummary = summary.getIntent();
        Journey.rowsShown(summary, R.id.listView_OrderSummary);
        String read = "";   // the lines as a phone's screen shows them, then the total count (its view's text)
        java.util.regex.Matcher row = java.util.regex.Pattern.compile("tvItemCode=(\\w+), tvItemDesc=[^,]*, tvOrder=([^,]*)")
                .matcher(Journey.shown(summary.getWindow().getDecorView()).toString());
        while (row.find()) read += row.group(1) + " " + row.group(2) + ",";
        read += summary.totalQtyView.getText().toString().replace("\n", "") + "|";
        summary.onBackPressed();
        Journey.idle();
        shadowOf(screen).receiveResult(toSummary, shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));       // past the toolbar's double-tap guard again
        Journey.idle();
        return read;
    }

    public static String text(String sql) {
        Cursor c = ((XnappPreSalesMain) RuntimeEnvironment.getApplication()).dbHelper.rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? " " : "|");
            }
        }
        c.close();
        return sb.toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void invoiceOfTwoItemsIsSavedWithItsLinesTotalsBalanceAndVanStock() throws Exception {
        InvoiceSalesV2 screen = openInvoice("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        // the van's stock comes with each line (route StockFlag): 100, 60 + 10 - 1 spoiled, 40
        assertEquals(69, screen.itemList.get(1).getStockQty(), 0);
        // Up on the water line opens the cola line above it: the 5 keyed next are its quantity
        tapLine(screen, "ITM002");
        screen.onBtnKeyPadUp(null);                          // the keypad's Up (its onClick)
        screen.findViewById(R.id.btnKeyPad5).performClick();
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        Journey.idle();
        // Copy on the water line copies its suggested quantity, which the van invoice's lines don't carry (0); the
        // keypad stays on that line, so the 3, 1 and "<" keyed next leave 3 its quantity
        tapLine(screen, "ITM002");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the keypad's last row: no dozen mode, no Dozen key
        assertEquals("[btnKeyPad0=0, btnKeyPadCopy=Copy, btnKeyPadUnit=Unit, btnKeyPadOk=OK]",
                Journey.shown((View) screen.findViewById(R.id.btnKeyPad0).getParent()).toString());
        screen.findViewById(R.id.btnKeyPadCopy).performClick();
        assertEquals(View.VISIBLE, screen.keypadLayout.getVisibility());   // its reselect of the row keeps the keypad
        assertEquals("ITM001 5.0|ITM002 0.0|ITM003 0.0|", lines());
        screen.findViewById(R.id.btnKeyPad3).performClick();
        screen.findViewById(R.id.btnKeyPad1).performClick();
        screen.btnKeyPadBackSpace(null);
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        Journey.idle();
        assertEquals("ITM001 5.0|ITM002 3.0|ITM003 0.0|", lines());
        // the cola line's row shows the 5 keyed and their value before tax (its views' ids: its position, and the
        // line count plus its position)
        View row = screen.itemAdapter2.getGroupView(0, false, null, screen.expandableList);
        assertEquals("5 175.00", ((TextView) row.findViewById(0)).getText() + " " + ((TextView) row.findViewById(screen.itemList.size())).getText());
        // the footer: the 8 units and their value before tax
        assertEquals(screen.getString(R.string.FooterText_TotalCount) + "\n8.0 " + screen.getString(R.string.FooterText_TotalValue) + "\n211.00",
                ((TextView) screen.findViewById(R.id.tvOrdersTaken)).getText() + " " + ((TextView) screen.findViewById(R.id.tvTotalValue)).getText());
        assertEquals(PayInvoice.class.getName(), confirm(screen).getComponent().getClassName());
        // the summary's rows show both lines: code, quantity, unit price and value
        assertEquals("ITM001 5 35.00 175.00|ITM002 3 12.00 36.00|", reviewedRows);
        assertTrue(reviewedShown, reviewedShown.matches(".*tvItemCode=ITM002, tvItemDesc=Water 500ml x12, .*tvOrder=3, .*tvTotalLineAmt=36.00, .*"));
        // its total count: the 8 units invoiced
        assertEquals("Net Amount: 211.00; Total Tax(5%): 10.55; 221.55; 8.00", InvoiceSalesV2Test.reviewed);

        int key = TransactionHeader.getTransactionKey();
        // each line's DisplayItemQuantity as its row reads it, the 31 taken back to 3
        assertEquals("1 5 35 5|2 3 12 3|", text("SELECT ItemNumber, ItemQuantity, ItemPrice, DisplayItemQuantity FROM RtCstTrnDetail WHERE TransactionKey = " + key));
        // items 5 x 35 + 3 x 12 = 211, tax 5 % = 10.55, payable and due 221.55; 8 sold
        assertEquals("2 211 10.55 221.55 221.55 8|", text("SELECT TransactionType, ItemsTotal, TaxAmount, NetPayable, BalanceDueAmount, NetSales"
                + " FROM RtCstTrnHeader WHERE TransactionKey = " + key));
        assertEquals("1 5|2 3|3 0|", text("SELECT ItemNumber, SaleQty FROM RtRouteInventory WHERE InventoryKey = 1 ORDER BY ItemNumber"));
        assertEquals("", OrderTakingTest.errorsLogged());

        // the invoice rolled back (a public call of its class): the van stock is restored
        InvoiceInventoryUpdater updater = new InvoiceInventoryUpdater(screen);
        assertTrue(updater.isStockAvailableForRollback(key));
        updater.rollbackInvoice(key);
        assertEquals("1 0|2 0|3 0|", text("SELECT ItemNumber, SaleQty FROM RtRouteInventory WHERE InventoryKey = 1 ORDER BY ItemNumber"));
        // a returned line above the van stock (the 100 colas now on the van), whose undoing takes them off, fails the check
        ((XnappPreSalesMain) RuntimeEnvironment.getApplication()).dbHelper.execute("UPDATE RtCstTrnDetail SET TransactionType = 2, ItemQuantity = 101 WHERE ItemNumber = 1 AND TransactionKey = " + key);
        assertFalse(updater.isStockAvailableForRollback(key));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void backspaceCorrectsTheLinesQuantityValueFooterAndSummary() throws Exception {
        InvoiceSalesV2 screen = openInvoice("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        // Next with nothing keyed: "Order Not Taken", as on the order screens, and no summary
        tapToolbar(screen, R.id.item_next);
        Journey.waitForDialog(screen.getString(R.string.Msg_OrderNotTaken)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(null, Journey.nextStarted(screen));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));       // past the toolbar's double-tap guard
        // 25 keyed on the cola line, then backspace: 2
        tapLine(screen, "ITM001");
        screen.findViewById(R.id.btnKeyPad2).performClick();
        screen.findViewById(R.id.btnKeyPad5).performClick();
        screen.btnKeyPadBackSpace(null);                     // the keypad's "<" (its onClick)
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        Journey.idle();
        assertEquals("ITM001 2.0|ITM002 0.0|ITM003 0.0|", lines());
        Journey.rowsShown(screen, R.id.expandableList);     // on a phone's screen the row shows its code, name, quantity and value
        String shown = Journey.shown(screen.expandableList).toString();
        assertTrue(shown, shown.matches(".*tvItemCode=ITM001, tvItemDesc=Cola 330ml x24, =2, =70.00, .*"));
        View row = screen.itemAdapter2.getGroupView(0, false, null, screen.expandableList);
        assertEquals("2 70.00", ((TextView) row.findViewById(0)).getText() + " " + ((TextView) row.findViewById(screen.itemList.size())).getText());
        assertEquals(screen.getString(R.string.FooterText_TotalCount) + "\n2.0 " + screen.getString(R.string.FooterText_TotalValue) + "\n70.00",
                ((TextView) screen.findViewById(R.id.tvOrdersTaken)).getText() + " " + ((TextView) screen.findViewById(R.id.tvTotalValue)).getText());
        InvoiceSummaryV2 summary = openSummary(screen);
        assertTrue(summary.totalQtyView.getText().toString(), summary.totalQtyView.getText().toString().endsWith("\n2.00"));
        String top = Journey.shown(summary.getWindow().getDecorView()).toString();   // the payment type and tax above the lines on a phone
        assertTrue(top, top.contains("txtDeliveryDateTitle=Payment Type: Credit, txtTaxTitle=Total Tax(5%): 3.50"));
        // no blank LP / DT / ONI (only the markets of the other header write them) and no Done without a word under the total
        assertTrue(top, !top.contains("txtLPTitle") && top.contains("txtTotalVal=73.50, item_one_click=More"));
        assertTrue(top, top.contains("=Item, =Qty, =Price, =Value, =Promo, tvItemCode=ITM001"));   // the titles over the lines
        assertTrue(Journey.rowsShown(summary, R.id.listView_OrderSummary) > 0);   // on a phone's screen
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void heldInvoiceIsResumedWithItsLinesUpToTheVansStock() throws Exception {
        Journey journey = Journey.start(TestBackend.VAN_SALES);
        ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
        ConfigV1Test.pick(config.btnSpnDefaultUOM, 0);          // Default UOM: CS
        ConfigV1Test.done(config);
        OperationMenu visit = journey.visit("C1001");
        InvoiceSalesV2 screen = openInvoice(visit);
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        // held: ITM003 3 CS (60, above the van's 40), then ITM001 5 EA and ITM003 1 CS (20), then held again unchanged; each comes back on Accept
        String shown = "";
        for (String chips : new String[]{"3", "1", ""}) {
            if (chips.equals("1")) {
                tapLine(screen, "ITM001");
                screen.findViewById(R.id.btnKeyPadUnit).performClick();   // EA
                screen.findViewById(R.id.btnKeyPad5).performClick();
                screen.findViewById(R.id.btnKeyPadOk).performClick();
            }
            if (!chips.isEmpty()) key(screen, "ITM003", chips);
            Toolbar bar = screen.findViewById(R.id.toolbar_header);
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();   // the back arrow
            }
            Journey.confirm(Journey.waitForDialog(screen.getString(R.string.Msg_HoldOrCancelInvoice)));   // Hold
            screen = openInvoice(visit);
            AlertDialog last = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            shown += (last.isShowing() ? shadowOf(last).getMessage() : "") + "|";
            for (int i : new int[]{0, 2}) {   // the rows of ITM001 and ITM003
                View row = screen.itemAdapter2.getGroupView(i, false, null, screen.expandableList);
                shown += ((TextView) row.findViewById(i)).getText() + " " + ((TextView) row.findViewById(screen.itemList.size() + i)).getText() + "|";
            }
            if (!chips.equals("1")) shown += summaryShown(screen);   // Next, no line reopened: the summary's lines and total count
        }
        assertEquals("ITM003 invoice quantity 3/0 reduced to 2/0\n|0 0.00|2/0 940.00|ITM003 40,Total Count: 40.00|"
                + "|0/5 175.00|1/0 470.00||0/5 175.00|1/0 470.00|ITM001 5,ITM003 20,Total Count: 25.00|", shown);
        confirm(screen);
        assertEquals("1 5|3 20|", text("SELECT ItemNumber, ItemQuantity FROM RtCstTrnDetail WHERE TransactionKey = " + TransactionHeader.getTransactionKey()));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void lineMarkedOutOfStockIsShownSoAndLeftOut() throws Exception {
        InvoiceSalesV2 screen = openInvoice("C1001");
        key(screen, "ITM001", "7");
        int row = tapLine(screen, "ITM002");
        screen.findViewById(R.id.btnKeyPad3).performClick();
        File log = ErrorLogger.getLogFile();
        long logged = log.length();
        screen.findViewById(R.id.btnKeyPadOOS).performClick();
        // the keypad closes and nothing is logged as an error
        assertEquals(View.GONE, screen.keypadLayout.getVisibility());
        String added = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).substring((int) logged);
        assertFalse(added, added.contains(" | E | "));
        assertEquals(0, screen.itemList.get(row).getStockFlag());
        assertEquals(R.drawable.lv_oos, shadowOf(screen.selectedItemView.getBackground()).getCreatedFromResId());
        // the 3 waters are out of the count, the summary and the saved invoice
        assertEquals(screen.getString(R.string.FooterText_TotalCount) + "\n7.0", ((TextView) screen.findViewById(R.id.tvOrdersTaken)).getText());
        // its row shows no quantity and no value, as the footer
        View shown = screen.itemAdapter2.getGroupView(row, false, null, screen.expandableList);
        assertEquals("0 0.00 245.00", ((TextView) shown.findViewById(row)).getText() + " " + ((TextView) shown.findViewById(screen.itemList.size() + row)).getText()
                + " " + ((TextView) screen.findViewById(R.id.tvTotalValue)).getText().toString().replaceAll("(?s).*\n", ""));
        confirm(screen);
        assertEquals("ITM001 7 35.00 245.00|", reviewedRows);
        assertEquals("1 7|", text("SELECT ItemNumber, ItemQuantity FROM RtCstTrnDetail WHERE TransactionKey = " + TransactionHeader.getTransactionKey()));
        OrderTakingTest.logMark = logged;
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void promotionsViewedFromALineLeadBackToTheLines() throws Exception {
        InvoiceSalesV2 screen = openInvoice("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        // a long click on the cola line lists the customer's two promotions; their Next is taken
        screen.expandableList.getOnItemLongClickListener().onItemLongClick(screen.expandableList, screen.expandableList.getChildAt(0), 0, 0);
        Intent toList = Journey.next(screen, CustPromotionList.class);
        int requestCode = shadowOf(screen).getNextStartedActivityForResult().requestCode;
        CustPromotionList list = org.robolectric.Robolectric.buildActivity(CustPromotionList.class, toList).setup().get();
        assertEquals(2, list.listView.getAdapter().getCount());
        list.onCustomMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        if (requestCode >= 0) {   // a result comes back only to a screen that asked for one
            shadowOf(screen).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        }
        Journey.idle();
        // the lines stay: neither the promotion review nor the summary opens
        assertEquals(null, Journey.nextStarted(screen));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void firstSummaryShowsTheCustomerCode() throws Exception {
        InvoiceSalesV2 screen = openInvoice(TestBackend.VAN_SALES + ".V1", "C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        key(screen, "ITM001", "5");
        key(screen, "ITM003", "2");
        tapToolbar(screen, R.id.item_next);
        InvoiceSummary summary = (InvoiceSummary) Journey.build(Journey.next(screen, InvoiceSummary.class));
        assertEquals("Cust Code: C1001|Payment Type: Credit", summary.custCodeView.getText() + "|" + ((TextView) summary.findViewById(R.id.txtDeliveryDateTitle)).getText());
        assertTrue(Journey.rowsShown(summary, R.id.listView_OrderSummary) > 0);   // on a phone's screen
        // unscrolled: no blank title, field or Done; the payment type, tax and net amount; titles over the whole lines; the total beside its title
        String shown = Journey.shown(summary.getWindow().getDecorView()).toString();
        assertFalse(shown, shown.matches("(?s).*\\w=[,\\]].*"));
        assertTrue(shown, shown.contains("txtDeliveryDateTitle=Payment Type: Credit, txtTaxTitle=Total Tax(5%): 11.10") && shown.contains("txtNetAmt=Net Amount: 222.00"));
        assertTrue(shown, shown.contains("=Code, =Item, =Qty, =Value, tv1=ITM001, tv2=Cola 330ml x24, tv3=5, tv4=175.00, tv1=ITM003"));
        assertTrue(shown, shown.contains("txtTotalValTitle=Total Value, txtTotalVal=233.10"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void caseKeyedUnderTheDefaultUomIsSavedAndPrintedAsItsUnits() throws Exception {
        Journey journey = Journey.start(TestBackend.VAN_SALES);
        BTPrinterConfigTest.pairPrinter(journey.app);
        // Settings > Default UOM: CS, the first unit that its dialog offers
        ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
        ConfigV1Test.pick(config.btnSpnDefaultUOM, 0);
        assertEquals("CS", config.btnSpnDefaultUOM.getText().toString());
        ConfigV1Test.done(config);
        BTPrinterConfigTest.choosePrinter(journey);
        OperationMenu visit = journey.visit("C1001");
        InvoiceSalesV2 screen = openInvoice(visit);
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        // the chips' Unit key, between Copy and OK, opens on CS and moves CS, EA, CS; 1 keyed under CS is a case of 20
        int tapped = tapLine(screen, "ITM003");
        String moves = Journey.shown((View) screen.findViewById(R.id.btnKeyPad0).getParent()).toString();
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.btnKeyPadUnit).performClick();
            moves += " " + screen.priceButton.getText();
        }
        assertEquals("[btnKeyPad0=0, btnKeyPadCopy=Copy, btnKeyPadUnit=CS, btnKeyPadOk=OK] EA CS", moves);
        // ITM003 1, the keypad's "<" (its onClick), 2, "<", 1, 0, "<" under CS, then the cola 5 and the water 3 under EA,
        // each keyed, "<" and keyed again (the water's 31 taken back to 3): the row reads and holds the units of the figure in the key's unit
        String keyed = "";
        for (String[] line : new String[][]{{"ITM003", "1<2<10<"}, {"ITM001", "5<5"}, {"ITM002", "3<31<"}}) {
            if (!line[0].equals("ITM003")) {
                tapped = tapLine(screen, line[0]);
                screen.findViewById(R.id.btnKeyPadUnit).performClick();
            }
            for (char c : line[1].toCharArray()) {
                if (c == '<') screen.btnKeyPadBackSpace(null); else screen.findViewById(KEYS[c - '0']).performClick();
                View row = screen.itemAdapter2.getGroupView(tapped, false, null, screen.expandableList);
                keyed += ((TextView) row.findViewById(tapped)).getText() + " " + screen.itemList.get(tapped).getQuantity() + " "
                        + ((TextView) row.findViewById(screen.itemList.size() + tapped)).getText() + "|";
            }
            screen.findViewById(R.id.btnKeyPadOk).performClick();
        }
        assertEquals("1/0 20 470.00|0/0 0 0.00|2/0 40 940.00|0/0 0 0.00|1/0 20 470.00|10/0 200 4700.00|1/0 20 470.00|0/5 5 175.00|0/0 0 0.00|0/5 5 175.00"
                + "|0/3 3 36.00|0/0 0 0.00|0/3 3 36.00|0/31 31 372.00|0/3 3 36.00|", keyed);
        Journey.rowsShown(screen, R.id.expandableList);     // the rows as a phone's screen shows them
        String shown = Journey.shown(screen.expandableList).toString();
        assertTrue(shown, shown.matches(".*ITM001, tvItemDesc=Cola 330ml x24, =0/5, =175.00, .*ITM002, .*=0/3, =36.00, .*ITM003, .*=1/0, =470.00, .*"));
        confirm(screen);
        assertEquals("ITM001 5 35.00 175.00|ITM002 3 12.00 36.00|ITM003 20 23.50 470.00|", reviewedRows);
        assertEquals("Net Amount: 681.00; Total Tax(5%): 34.05; 715.05; 28.00", reviewed);
        assertEquals("1 5 35 0/5|2 3 12 0/3|3 20 23.5 1/0|", text("SELECT ItemNumber, ItemQuantity, ItemPrice, DisplayItemQuantity FROM RtCstTrnDetail"
                + " WHERE TransactionKey = " + TransactionHeader.getTransactionKey()));
        // the visit's Print of the invoice
        String printed = app.report.InvoiceFormatsTest.print(journey, visit, "INV-201");
        assertTrue(printed, printed.matches("(?s).*\nITM001 +Cola 330ml x24 +EA +5 +35\\.00 +175\\.00\r\nITM002 +Water 500ml x12 +EA +3 +12\\.00 +36\\.00\r\n"
                + "ITM003 +Potato Chips 45g x20 +EA +20 +23\\.50 +470\\.00\r\n.*TOTAL +28 +681\\.00\r\n.*"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void headerSearchListsTheMatchingLinesAndClosingItListsAllAgain() throws Exception {
        headerSearchClosesTheOpenRow();
    }

    @Test
    public void headerSearchClosesTheOpenRowAtTheDefaultSize() throws Exception {   // 320x470
        headerSearchClosesTheOpenRow();
    }

    static void headerSearchClosesTheOpenRow() throws Exception {
        InvoiceSalesV2 screen = openInvoice("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        key(screen, "ITM001", "2");                                 // confirmed at position 0, where "Chips" lists ITM003
        tapLine(screen, "ITM001");                                  // then 7 keyed on it, no OK, before the search
        screen.findViewById(R.id.btnKeyPad7).performClick();
        android.view.MenuItem search = ((Toolbar) screen.findViewById(R.id.toolbar_header)).getMenu().findItem(R.id.item_search);
        String listed = "", summary = "";
        for (String query : new String[]{"x", "Chips", "Water", null, "zzzz"}) {   // "x": every item, the same list
            if (query == null) {
                search.collapseActionView();                        // closing the search
            } else {
                search.expandActionView();
                ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery(query, true);
            }
            Journey.idle();
            // the row left open is closed (its figure kept, no keypad): the rows as a phone's screen shows them, code and quantity
            listed += (screen.keypadLayout.getVisibility() == View.VISIBLE ? "keypad " : "") + listed(screen);
            if (query == null) summary = summaryShown(screen);     // Next: the summary's lines and total count
            else if (query.equals("Chips")) {                       // ITM003 5, OK, again and Clear: it stays listed alone, open
                key(screen, "ITM003", "5");
                tapLine(screen, "ITM003");
                screen.findViewById(R.id.btnKeyPadCopy).performClick();
                listed += (screen.keypadLayout.getVisibility() == View.VISIBLE ? "keypad " : "") + listed(screen);
            }
            if (query != null && !query.equals("zzzz") && !query.equals("x")) {   // one tap opens the listed row's keypad on 0 (Chips: Clear's):
                if (query.equals("Water")) tapLine(screen, "ITM002");   // Chips 7 left open, Water 6 and OK
                String open = Journey.shown(screen.getWindow().getDecorView()).toString();
                assertTrue(open, open.contains("edtKeypadValue=0,"));
                screen.findViewById(KEYS[query.equals("Chips") ? 7 : 6]).performClick();
                if (query.equals("Water")) {
                    screen.findViewById(R.id.btnKeyPadOk).performClick();
                    Journey.idle();
                    listed += listed(screen);
                }
            }
        }
        assertEquals("ITM001 7,ITM002 0,ITM003 0,|ITM003 0,|keypad ITM003 0,|ITM002 0,|ITM002 6,|ITM001 7,ITM002 6,ITM003 7,||", listed);
        // the summary's first line and its total count: the 7s keyed before a search, as the footer
        assertTrue(summary, summary.startsWith("ITM001 7,") && summary.endsWith(",Total Count: 20.00|"));
        confirm(screen);                                            // (the 20 units bring the credit alert that confirm answers)
        assertEquals("1 7|2 6|3 7|", text("SELECT ItemNumber, ItemQuantity FROM RtCstTrnDetail WHERE TransactionKey = " + TransactionHeader.getTransactionKey()));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /** The rows that the list lays out: the code and quantity of each. */
    static String listed(InvoiceSalesV2 screen) {
        Journey.rowsShown(screen, R.id.expandableList);
        java.util.regex.Matcher row = java.util.regex.Pattern.compile("tvItemCode=(\\w+), tvItemDesc=[^,]*, =(\\w+)")
                .matcher(Journey.shown(screen.expandableList).toString());
        String read = "";
        while (row.find()) read += row.group(1) + " " + row.group(2) + ",";
        return read + "|";
    }

    static String lines() {
        StringBuilder sb = new StringBuilder();
        for (OrderData.OrderItem item : InvoiceSales.orderItems) {
            sb.append(item.getItemCode()).append(" ").append(item.getQty()).append("|");
        }
        return sb.toString();
    }
}
