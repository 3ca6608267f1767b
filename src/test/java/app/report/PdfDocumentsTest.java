package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.data.OrderCalculator;
import app.reports.OrderReportFragment2;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.CustomerProfileV1;
import com.evdenor.xnapppresales.forms.OrderSummaryV2;
import com.evdenor.xnapppresales.forms.OrderTakingTest;
import com.evdenor.xnapppresales.forms.OrderTakingV2;
import com.evdenor.xnapppresales.forms.ReportsMainV1;
import com.evdenor.xnapppresales.forms.ReportsMenu;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * PDF documents written from the start as a user goes: the Reports screen's Sales Summary PDF (the day's
 * transactions; ReportsMainV1Test writes the Daily Sales one) and the pre-order summary's price list.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentsTest {

    @After
    public void tearDown() {
        OrderCalculator.resetState();                              // also empties the shared item lists
        TestBackend.stop();
    }

    static String pdf(String path) throws Exception {
        File file = new File(path);
        assertTrue(path, file.length() > 0);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.substring(0, 8), text.startsWith("%PDF-"));
        return text;
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void salesSummaryPdf_fromTheReportsScreen() throws Exception {
        // main menu -> Reports -> Daily report -> the order tab's PDF item -> Sales Summary Report, OK
        ReportsMenu menu = (ReportsMenu) Journey.start().tapMainMenu(R.string.MenuBtnText_Reports);
        ReportsMainV1 screen = (ReportsMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_DailyReport));
        screen.pager.setCurrentItem(ReportsMainV1.orderTab);
        idle();
        OrderReportFragment2 orders = (OrderReportFragment2) screen.pager.getAdapter().instantiateItem(screen.pager, ReportsMainV1.orderTab);
        Toolbar footer = orders.getView().findViewById(R.id.toolbar_footer);
        orders.onToolbarMenuItemSelected(footer.getMenu().findItem(2));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        String text = pdf(AppUtils.getReportFilePath("SalesSummary_Report.pdf"));
        assertTrue(text, text.contains("(INV-1503)") && text.contains("(Corner Store)") && text.contains("(180.00)"));
    }

    /** C1001's Pre Order (11) on routes/PreSales.PriceList.sql, from the start: OrderTakingV2 with its items loaded. */
    static OrderTakingV2 preOrder() throws Exception {
        journey = Journey.start("PreSales.PriceList");
        return preOrder("C1001");
    }

    /** The customer's Pre Order in the started journey. */
    static OrderTakingV2 preOrder(String customerCode) throws Exception {
        CustomerProfileV1 profile = (CustomerProfileV1) journey.customer(customerCode);
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        profile.handleMenuItem(new RoboMenuItem(11));
        OrderTakingV2 order = (OrderTakingV2) Journey.build(Journey.next(profile, OrderTakingV2.class));
        for (int i = 0; i < 50 && order.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);                                     // the items load on a worker thread
            Journey.idle();
        }
        return order;
    }

    static Journey journey;

    /** Next to the summary, then its price list item (9) and Yes on its print question: the PDF's text. */
    static String priceList(OrderTakingV2 order, OrderSummaryV2[] shown) throws Exception {
        order.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        OrderSummaryV2 summary = (OrderSummaryV2) Journey.build(Journey.next(order, OrderSummaryV2.class));
        Menu oneClick = ((Toolbar) summary.findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_one_click).getSubMenu();
        MenuItem priceList = oneClick.findItem(9);
        assertNotNull(priceList);
        summary.onMenuItemSelected(priceList);
        Journey.confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        shown[0] = summary;
        return pdf(AppConstants.exportPath + "/PriceListDocument.pdf");
    }

    /** The pre-order's Set Qty (menu item 8): 2 of the unit CS on every item, Set, then Yes. */
    static void setQty(OrderTakingV2 order) throws Exception {
        order.onMenuItemSelected(new RoboMenuItem(8));
        AlertDialog setQty = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CS", ((Button) setQty.findViewById(R.id.btnKeyPadUnitSetPreOrdQty)).getText().toString());
        ((EditText) setQty.findViewById(R.id.etPreOrdQty)).setText("2");
        setQty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Journey.confirm(Journey.waitForDialog(order.getString(R.string.Msg_ConfirmPreOrdQtySet)));
        for (int i = 0; i < 50 && order.currentItemIndex != 2; i++) {
            Thread.sleep(100);                                     // the quantity is set on a worker thread
            Journey.idle();
        }
    }

    @Test
    public void setQtyLeftEmptySetsNothing() throws Exception {
        OrderTakingV2 order = preOrder();
        OrderTakingTest.type(order, "ITM001", R.id.btnKeyPad3);    // the cola keyed 3 under CS, OK
        order.btnKeyPadOk(null);
        order.onMenuItemSelected(new RoboMenuItem(8));
        AlertDialog setQty = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) setQty.findViewById(R.id.etPreOrdQty)).setText("");   // the figure cleared, then Set
        setQty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("false 3/0", setQty.isShowing() + " " + order.visibleItems.get(0).getDisplayQty());   // closed, the 3 cases kept
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /** The customer's saved pre-order lines: item code and quantity in units. */
    static String saved(int customerId) {
        Cursor c = journey.app.dbHelper.rawQuery("SELECT ItemCode, Quantity FROM RtPreOrderLine WHERE CustomerID = ? ORDER BY ItemCode",
                new String[]{String.valueOf(customerId)});
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append(" ").append(c.getDouble(1)).append(";");
        }
        c.close();
        return rows.toString();
    }

    @Test
    public void priceListPdf_fromThePreOrderSummary() throws Exception {
        OrderTakingV2 order = preOrder();
        // the cola keyed 3 under CS first, OK (its row closed): Set Qty then sets it as the others
        OrderTakingTest.type(order, "ITM001", R.id.btnKeyPad3);
        order.btnKeyPadOk(null);
        OrderTakingTest.type(order, "ITM002", R.id.btnKeyPad3, R.id.btnKeyPadUnit, R.id.btnKeyPad2);   // and the water 3 CS + 2 EA
        order.btnKeyPadOk(null);
        Journey.idle();
        setQty(order);
        // the rows read 2 cases each, and one tap on the cola opens the keypad at its 2 under CS (a second tap closes it)
        StringBuilder slots = new StringBuilder();
        for (OrderData.OrderItem item : order.visibleItems) {
            slots.append(item.getDisplayQty()).append(" ");
        }
        assertEquals("2/0 2/0 2/0 ", slots.toString());
        OrderTakingTest.type(order, "ITM001");
        assertEquals("2 CS", ((EditText) order.findViewById(R.id.edtKeypadValue)).getText() + " "
                + ((Button) order.findViewById(R.id.btnKeyPadUnit)).getText());
        OrderTakingTest.type(order, "ITM001");
        // then keyed: the water 5 under CS, the chips 1 under EA (Set Qty's 2 cases kept)
        OrderTakingTest.type(order, "ITM002", R.id.btnKeyPad5);
        OrderTakingTest.type(order, "ITM003", R.id.btnKeyPadUnit, R.id.btnKeyPad1);
        order.btnKeyPadOk(null);
        Journey.idle();
        OrderSummaryV2[] summary = new OrderSummaryV2[1];
        String text = priceList(order, summary);
        // each item at its price by the set (two cases), with 5 % VAT, then 1, 2 and 3 % off
        assertTrue(text, text.contains("(* All Calculations '2 CS')"));
        // C1001's class (1) in the route's class and category lists (ClassCode, CategoryCode)
        assertTrue(text, text.contains("(Class A)") && text.contains("(Retail)"));
        assertTrue(text, text.matches("(?s).*\\(ITM001\\).*\\(Cola 330ml x24\\).*\\(1,764\\.00\\).*\\(1,746\\.36\\).*\\(1,728\\.72\\).*\\(1,711\\.08\\).*"));
        assertTrue(text, text.matches("(?s).*\\(ITM002\\).*\\(Water 500ml x12\\).*\\(302\\.40\\).*\\(ITM003\\).*"));
        // the chips' 2 cases and a bag (41 x 23.50) take plan 22's 5 % off, as after a keyed order
        assertEquals(summary[0].getString(R.string.LblText_Discount) + "48.18", ((TextView) summary[0].findViewById(R.id.txtSchVal)).getText().toString());
        // its lines' Qty: 2 cases, 5 cases, 2 cases and a bag
        ListView lines = summary[0].findViewById(R.id.listView_OrderSummary);
        StringBuilder qty = new StringBuilder();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            qty.append(((TextView) lines.getAdapter().getView(i, null, lines).findViewById(R.id.tvOrder)).getText()).append(" ");
        }
        assertEquals("2/0 5/0 2/1 ", qty.toString());

        // Done on the summary stores the pre-order as it reads
        AlertDialog printed = ShadowAlertDialog.getLatestAlertDialog();
        summary[0].onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question != printed && question.isShowing());
        Journey.confirm(question);
        assertEquals("ITM001 48.0;ITM002 60.0;ITM003 41.0;", saved(1001));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void priceListPdf_afterKeyedQuantities() throws Exception {
        OrderTakingV2 order = preOrder();
        // 3 cases of the first item keyed on its row, OK
        order.expandableList.performItemClick(null, 0, 0);
        Journey.idle();
        order.findViewById(R.id.btnKeyPad3).performClick();
        order.btnKeyPadOk(null);
        Journey.idle();

        String text = priceList(order, new OrderSummaryV2[1]);
        // the route's currency (CurrencyName CS at ConversionRate 1): the item at its case price (24 x 35.00), with
        // 5 % VAT, then 1, 2 and 3 % off
        assertTrue(text, text.contains("(* All Calculations '1.0 CS')"));
        assertTrue(text, text.matches("(?s).*\\(ITM001\\).*\\(Cola 330ml x24\\).*\\(882\\.00\\).*\\(873\\.18\\).*\\(864\\.36\\).*\\(855\\.54\\).*"));
        assertEquals("", OrderTakingTest.errorsLogged());

        // then C1002 (no plans): its Set Qty pre-order, the chips keyed 1 under CS, takes none of C1001's plans (plan 22: 5 % off)
        order = preOrder("C1002");
        setQty(order);
        OrderTakingTest.type(order, "ITM003", R.id.btnKeyPad1);
        order.btnKeyPadOk(null);
        Journey.idle();
        OrderSummaryV2[] summary = new OrderSummaryV2[1];
        priceList(order, summary);
        assertEquals(summary[0].getString(R.string.LblText_Discount) + "0.00", ((TextView) summary[0].findViewById(R.id.txtSchVal)).getText().toString());
        // Done stores it: 2 cases of cola and water, 1 case of 20 chips
        summary[0].onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        idle();
        Journey.confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("ITM001 48.0;ITM002 24.0;ITM003 20.0;", saved(1002));
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
