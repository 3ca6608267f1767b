package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.data.OrderCalculator;
import app.data.VisitSession;
import app.util.AppConfig;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;

// Orders of sample customer C1001, from the start (Journey) to the visit's Order: the V2 screen (route variant
// PreSales.V2) with two items typed in cases on its keypad, their promotions and saved from its summary, the credit limit alert of the V1
// summary, a held order resumed (its keypad closed by OK), the V1 screen's category levels, and the customer's past sales.
@RunWith(RobolectricTestRunner.class)
public class OrderTakingTest {

    @After
    public void tearDown() {
        OrderCalculator.resetState();                              // also empties the shared item lists
        OperationMenu.pendingAutoOpen = false;
        AppConfig.appMode = 0;                                     // kept by the next start when its route has no APPMODE
        AppConfig.signatureMode = 0;                               // likewise SIGNATUREMODE (PreSales.Previous.Void)
        TestBackend.stop();
    }

    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // the length of the app's log when the visit opened (errorsLogged reads what follows)
    public static long logMark;

    /** The visit of C1001 on the started route, its Order tapped: the order screen with its items loaded. */
    static TransactionBase open(Journey journey, String route) throws Exception {
        OperationMenu visit = journey.visit("C1001");
        logMark = ErrorLogger.getLogFile().length();
        return loaded((TransactionBase) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order)));
    }

    /** The order screen once its items are loaded. */
    static TransactionBase loaded(TransactionBase screen) throws InterruptedException {
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);                                     // the items load on a worker thread
            Journey.idle();
        }
        Journey.idle();
        return screen;
    }

    static OrderData.OrderItem item(String code) {
        for (OrderData.OrderItem item : OrderTaking.items) {
            if (code.equals(item.getItemCode())) {
                return item;
            }
        }
        throw new AssertionError(code + " not listed");
    }

    /** Opens the row of the item on the keypad and types the keys. */
    public static void type(TransactionBase screen, String code, int... keys) {
        // the rows shown: the V1 screen's filtered list, the V2 screen's listed items
        java.util.List<OrderData.OrderItem> rows = screen instanceof OrderTaking ? ((OrderTaking) screen).orderItems : screen.visibleItems;
        int row = screen.expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(rows.indexOf(item(code))));
        screen.expandableList.performItemClick(null, row, row);
        idle(0);
        for (int key : keys) {
            screen.findViewById(key).performClick();
        }
    }

    /** Starts the screen the given one started, with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return screen;
    }

    /** The summary's list once it holds the given number of lines (they load on a worker thread). */
    static ListView summaryLines(Activity summary, int count) throws InterruptedException {
        ListView lines = summary.findViewById(R.id.listView_OrderSummary);
        for (int i = 0; i < 50 && (lines.getAdapter() == null || lines.getAdapter().getCount() < count); i++) {
            Thread.sleep(100);
            Journey.idle();
        }
        return lines;
    }

    /** Next on the summary, then Yes on its question; returns the alert shown after it, if any. */
    static AlertDialog confirm(XnappBaseActivity summary) {
        summary.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        idle(5000);                                                // past the double-click guard
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return latest != question && latest.isShowing() ? latest : null;
    }

    /** The footer's More and Next show whole on screen, once laid out. */
    static void footerShown(Activity screen) {
        idle(100);
        String shown = Journey.shown(screen.findViewById(R.id.toolbar_footer)).toString();
        assertTrue(shown, shown.contains("item_one_click=More, item_next=Next"));
    }

    /** The keys shown on the keypad whose label is not one line inside the key, as drawn ("" when none). */
    static String keysCut(View keypad) {
        String cut = "";
        for (int i = 0; keypad instanceof ViewGroup && i < ((ViewGroup) keypad).getChildCount(); i++) {
            cut += keysCut(((ViewGroup) keypad).getChildAt(i));
        }
        if (keypad instanceof android.widget.Button && keypad.isShown()) {
            TextView key = (TextView) keypad;
            key.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(key.getWidth(), key.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            if (key.getLineCount() != 1 || key.getLayout().getLineWidth(0) > key.getWidth() - key.getTotalPaddingLeft() - key.getTotalPaddingRight()
                    || key.getLayout().getHeight() > key.getHeight() - key.getTotalPaddingTop() - key.getTotalPaddingBottom()) {
                cut += key.getText() + ";";
            }
        }
        return cut;
    }

    /** The errors that the app logged since the visit opened ("" when none). */
    public static String errorsLogged() throws IOException {
        return Journey.errorsSince(logMark);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void orderTakenInTheV2ScreenIsSavedFromItsSummary() throws Exception {
        Journey journey = Journey.start("PreSales.V2");
        OrderTakingV2 screen = (OrderTakingV2) open(journey, "PreSales.V2");
        // Filter, first level: Beverages, Snacks, then All listed; the filter screen names each level beside its pick
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_filter));
        assertEquals("[tvFilterName=Category: All, tvFilterName=Line: All, tvFilterName=Status: Must sell lines, tvFilterName=Sub Status: All]",
                StockTakeV2Test.pick(screen, 0, 1));
        assertEquals("ITM001 ITM002 | 2 Beverages | ITM001 ITM002", StockTakeV2Test.listed(screen));
        EditText keypad = screen.findViewById(R.id.edtKeypadValue);
        type(screen, "ITM002", R.id.btnKeyPad3, R.id.btnKeyPadUnit, R.id.btnKeyPad2);   // 3 cases of water and 2 bottles (unit key: EA)
        assertEquals("3/2 38", item("ITM002").getDisplayQty() + " " + item("ITM002").getQuantity());
        screen.findViewById(R.id.btnKeyPadCopySmall).performClick();   // Copy, then Clear: the row only is cleared
        screen.findViewById(R.id.btnKeyPadCopySmall).performClick();
        assertEquals(0.0, item("ITM002").getQuantity(), 0.001);
        assertEquals("0 0/0", keypad.getText() + " " + item("ITM002").getDisplayQty());   // cleared, the keypad and the slots the next key edits read 0
        screen.btnKeyPadOk(null);
        assertEquals("ITM001 ITM002 | 2 Beverages | ITM001 ITM002", StockTakeV2Test.listed(screen));   // the pick holds while keying
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_filter));
        assertTrue(StockTakeV2Test.pick(screen, 0, 2).startsWith("[tvFilterName=Category: Beverages, "));   // reopened on the pick
        assertEquals("ITM003 | 1 Snacks | ITM003", StockTakeV2Test.listed(screen));
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_filter));
        StockTakeV2Test.pick(screen, 0, 0);
        assertEquals("ITM001 ITM002 ITM003 | 3 Category (All) | ITM001 ITM002 ITM003", StockTakeV2Test.listed(screen));
        type(screen, "ITM001", R.id.btnKeyPad1, R.id.btnKeyPad2);   // 12 cases of 24
        screen.btnKeyPadOk(null);
        footerShown(screen);                                       // OK shows the footer again
        type(screen, "ITM001");                                    // one tap after OK reopens the row, with its 12
        assertEquals(View.VISIBLE + " 12", screen.keypadLayout.getVisibility() + " " + keypad.getText());
        type(screen, "ITM001");                                    // a tap on the open row closes it
        assertEquals(View.GONE, screen.keypadLayout.getVisibility());
        footerShown(screen);
        type(screen, "ITM003");
        assertEquals("0", keypad.getText().toString());             // the next row starts from 0
        screen.btnKeyPadBackSpace(null);                             // "<" on an empty entry
        screen.findViewById(R.id.btnKeyPad1).performClick();        // 15 cases of 20
        screen.findViewById(R.id.btnKeyPad5).performClick();
        assertEquals("12/0", item("ITM001").getDisplayQty());
        assertEquals(288.0, item("ITM001").getQuantity(), 0.001);
        assertEquals("15/0", item("ITM003").getDisplayQty());
        assertEquals(300.0, item("ITM003").getQuantity(), 0.001);
        // the open row, above the keypad, shows its code, name and the 300 units keyed, whole
        idle(100);
        String open = Journey.shown(screen.expandableList).toString();
        assertTrue(open, open.matches(".*tvItemCode=ITM003, tvItemDesc=Potato Chips 45g x20, .*=300, .*"));
        assertEquals("Total Count: 588.0|Total Value: 17130.00", ((TextView) screen.findViewById(R.id.tvOrdersTaken)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.tvTotalValue)).getText());   // the header's totals as read
        // and no expand arrow drawn over the rows' text
        org.junit.Assert.assertNull(org.robolectric.util.ReflectionHelpers.getField(screen.expandableList, "mGroupIndicator"));
        // the keypad's +, - and x keys show a plus, a bar and a cross
        int[] keys = {R.id.btnKeyPadPlus, R.id.btnKeyPadMinus, R.id.btnKeyPadMultiply};
        int[] signs = {R.drawable.keypad_plus, R.drawable.keypad_minus, R.drawable.multiply};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(signs[i], Shadows.shadowOf(((ImageButton) screen.findViewById(keys[i])).getDrawable()).getCreatedFromResId());
        }
        // the cola row shows its 288 units and their value before tax, 288 x 35.00
        OrderTakingV2.WeekSummaryHolder colaRow = (OrderTakingV2.WeekSummaryHolder) screen.groupAdapter
                .getGroupView(OrderTaking.items.indexOf(item("ITM001")), false, null, screen.expandableList).getTag();
        assertEquals("288 10080.00", colaRow.tvOrderQty.getText() + " " + colaRow.tvOrderValue.getText());
        // and its lag: the days since the customer last bought it (2026-12-10, RtSalesHistory)
        assertEquals(String.valueOf(Math.abs(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(2026, 12, 10), java.time.LocalDate.now()))),
                colaRow.tvLag.getText().toString());
        // a category picked with a row open closes it, its figure kept, and leaves no keypad for the rows listed then
        assertEquals(View.GONE + " 12/0 288 0/0 0 15/0 300", picked(screen, 1));   // Beverages over the open chips row
        type(screen, "ITM001", R.id.btnKeyPad1, R.id.btnKeyPad2);   // 12 again, no OK
        assertEquals(View.GONE + " 12/0 288 0/0 0 15/0 300", picked(screen, 2));   // Snacks: the chips alone
        type(screen, "ITM003", R.id.btnKeyPad1, R.id.btnKeyPad5);   // one tap opens the chips row, 15 again
        screen.btnKeyPadOk(null);

        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        OrderSummaryV2 summary = next(screen, OrderSummaryV2.class);
        // 288 x 35.00 + 300 x 23.50 less 5% of the chips line (plan 22: 15 cases in its 1-99), plus 5% tax
        assertEquals("17616.38", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());
        assertEquals("[txtTotalValTitle=Total Value, txtTotalVal=17616.38]", Journey.shown((View) summary.findViewById(R.id.txtTotalVal).getParent()).toString());   // beside its title
        // its lines: the two items and the water that 12 cases of cola earn (plan 21: 10-19 cases, 1 case free)
        ListView lines = summaryLines(summary, 3);
        assertEquals(3, lines.getAdapter().getCount());
        assertTrue(Journey.rowsShown(summary, R.id.listView_OrderSummary) > 0);   // on a phone's screen
        View cola = lines.getAdapter().getView(0, null, lines);
        assertEquals("ITM001", ((TextView) cola.findViewById(R.id.tvItemCode)).getText().toString());
        assertEquals("10080.00", ((TextView) cola.findViewById(R.id.tvTotalLineAmt)).getText().toString());
        assertEquals("12/0", ((TextView) cola.findViewById(R.id.tvOrder)).getText().toString());
        // the chips line and the header show its 5% off, 7050.00 x 5%
        View chips = lines.getAdapter().getView(1, null, lines);
        assertEquals("15/0 352.50", ((TextView) chips.findViewById(R.id.tvOrder)).getText() + " " + ((TextView) chips.findViewById(R.id.tvPromoAmt)).getText());
        assertEquals(summary.getString(R.string.LblText_Discount) + "352.50", ((TextView) summary.findViewById(R.id.txtSchVal)).getText().toString());
        // the date it is delivered on, the route's DeliveryDate (as saved below)
        assertEquals(java.time.LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yy")), ((TextView) summary.findViewById(R.id.editTextDeliveryDate)).getText().toString());
        android.widget.ScrollView totals = (android.widget.ScrollView) summary.findViewById(R.id.txtCustCode).getParent().getParent();
        totals.scrollTo(0, ((View) summary.findViewById(R.id.editTextDeliveryDate).getParent()).getTop());
        String end = Journey.shown(totals).toString();   // the totals scrolled to the date: no blank row or field, the date after its label
        assertTrue(end, !end.matches("(?s).*\\w=[,\\]].*") && end.contains("=Delivery Date, editTextDeliveryDate="));
        // more than the 200 left on the customer's credit line: the order goes on, flagged
        AlertDialog alert = confirm(summary);
        assertEquals(summary.getString(R.string.Msg_CreditLimit_Exceeded), Shadows.shadowOf(alert).getMessage().toString());
        save(screen, summary, alert);

        Cursor c = journey.app.dbHelper.rawQuery("SELECT H.DocumentPrefix, H.DocumentNumber, H.TransmitIndicator, D.ItemNumber, D.ItemQuantity, D.IsFreeGood"
                + " FROM RtCstTrnHeader H INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey"
                + " WHERE H.CustomerID = 1001 AND H.VisitKey = ? ORDER BY D.ItemNumber, D.IsFreeGood", new String[]{String.valueOf(VisitSession.getVisitKey())});
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append(" ").append(c.getInt(1)).append(" ").append(c.getInt(2)).append(" ").append(c.getInt(3)).append(" ")
                    .append(c.getDouble(4)).append(" ").append(c.getInt(5)).append(";");
        }
        c.close();
        // document SO 101 after the route's last order number 100; the free case of water in units
        assertEquals("SO 101 1 1 288.0 0;SO 101 1 2 12.0 1;SO 101 1 3 300.0 0;", rows.toString());
        // delivered on the route's delivery date (RouteSession DeliveryDate, core.sql), 352.50 off (the chips line's 5%)
        c = journey.app.dbHelper.rawQuery("SELECT OrderDeliveryDate, NetOffAmount FROM RtCstTrnHeader WHERE CustomerID = 1001 AND VisitKey = ?",
                new String[]{String.valueOf(VisitSession.getVisitKey())});
        assertTrue(c.moveToFirst());
        assertEquals(java.time.LocalDate.now().plusDays(1) + " 352.5", c.getString(0) + " " + c.getDouble(1));
        c.close();
        // the free case booked on plan 21's customer, route and location quotas (2, 12 and 5 cases before)
        c = journey.app.dbHelper.rawQuery("SELECT Q.PromotionAchieved, R.PromotionAchieved, L.PromotionAchieved FROM RtCustomerPromotionQuota Q,"
                + " RtRoutePromotionQuota R, xdLocationPromotionQuota L WHERE Q.CustomerID = 1001 AND Q.PromotionPlanNumber = 21"
                + " AND R.PromotionPlanNumber = 21 AND L.PromotionPlanNumber = 21", null);
        assertTrue(c.moveToFirst());
        assertEquals("3.0 13.0 6.0", c.getDouble(0) + " " + c.getDouble(1) + " " + c.getDouble(2));
        c.close();
        assertEquals("", errorsLogged());
    }

    /** OK on the summary's credit alert (none under the credit line), then the summary's result back to the order screen, which saves. */
    static void save(Activity screen, Activity summary, AlertDialog alert) throws InterruptedException {
        if (alert != null) {
            idle(5000);
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle(0);
            assertTrue(summary.isFinishing());
        }
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(summary).getResultCode(), Shadows.shadowOf(summary).getResultIntent());
        Journey.waitForDialog(screen.getString(R.string.Msg_OrderTakenSuccess));   // shown once saved (V2: on a worker thread)
    }

    /** OK, then Hold on the question that Back asked: the order is held and the screen closes. */
    static void hold(Activity screen) {
        for (int i = 0; i < 2; i++) {
            idle(5000);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                          // text measured as drawn, for the keys' lines
    public void orderHeldOnLeavingIsResumedFromTheOperationMenu() throws Exception {
        Journey journey = Journey.start();
        OrderTaking screen = (OrderTaking) open(journey, TestBackend.PRE_SALES);
        assertEquals("All (3)", ((TextView) screen.findViewById(R.id.tvSpnCategoryRB)).getText().toString());   // the category's name and count
        type(screen, "ITM003");
        assertEquals(View.VISIBLE, screen.keypadLayout.getVisibility());   // the first tap opens the keypad
        // no dozen mode on the route: the bottom row has no Dozen or Unit/Dzn key, and each key's word is on one line
        idle(100);
        ViewGroup bottom = (ViewGroup) screen.findViewById(R.id.btnKeyPad0).getParent();
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < bottom.getChildCount(); i++) {
            TextView key = (TextView) bottom.getChildAt(i);
            if (key.isShown()) {
                keys.append(key.getText()).append(" ").append(key.getLineCount()).append(";");
            }
        }
        assertEquals("0 1;Copy 1;EA 1;OK 1;", keys.toString());   // the unit key shows the row's unit
        screen.findViewById(R.id.btnKeyPad5).performClick();
        screen.findViewById(R.id.btnKeyPadMultiply).performClick(); // "x" waits for its operand
        screen.btnKeyPadOk(null);                                  // OK closes the keypad
        idle(0);
        // the chips row shows the 5 keyed, in the item's last unit (no default unit configured)
        View chips = screen.groupAdapter.getGroupView(screen.orderItems.indexOf(item("ITM003")), false, null, screen.expandableList);
        assertEquals("0/5", ((OrderTaking.ItemViewHolder) chips.getTag()).codeView.getText().toString());   // 5 bags, no cases
        assertEquals(View.GONE, screen.keypadLayout.getVisibility());
        type(screen, "ITM003");                                    // one tap reopens the row keyed, with its 5
        EditText keypad = screen.findViewById(R.id.edtKeypadValue);
        assertEquals(View.VISIBLE + " 5.00", screen.keypadLayout.getVisibility() + " " + keypad.getText());
        idle(100);
        String open = Journey.shown(screen.expandableList).toString();   // its figures: the stock, the line's value (5 x 23.50), each labelled
        assertTrue(open, open.contains("=Stock, tvStkValue=150, =Value, tvValue=117.50"));
        screen.btnKeyPadOk(null);
        // + and - step the row and show its value in the keypad; the next key starts a new entry
        type(screen, "ITM001", R.id.btnKeyPad2, R.id.btnKeyPadPlus);
        assertEquals("3 0/3", keypad.getText() + " " + rowQty(screen, "ITM001"));
        screen.findViewById(R.id.btnKeyPad3).performClick();
        assertEquals("3 0/3", keypad.getText() + " " + rowQty(screen, "ITM001"));
        type(screen, "ITM001", R.id.btnKeyPad9, R.id.btnKeyPadMinus, R.id.btnKeyPad2);
        assertEquals("2 0/2", keypad.getText() + " " + rowQty(screen, "ITM001"));
        type(screen, "ITM002", R.id.btnKeyPad3, R.id.btnKeyPadPlus, R.id.btnKeyPadPlus);
        assertEquals("5 0/5", keypad.getText() + " " + rowQty(screen, "ITM002"));
        type(screen, "ITM002", R.id.btnKeyPad3, R.id.btnKeyPadUnit, R.id.btnKeyPad2);   // 3 bottles of water, the unit key, 2 cases
        screen.btnKeyPadOk(null);
        idle(0);
        View water = screen.groupAdapter.getGroupView(screen.orderItems.indexOf(item("ITM002")), false, null, screen.expandableList);
        assertEquals("2/3 27", ((OrderTaking.ItemViewHolder) water.getTag()).codeView.getText() + " " + item("ITM002").getQuantity());
        assertEquals("", errorsLogged());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Do you want to go back?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        hold(screen);                                              // OK, then Hold
        Cursor c = journey.app.dbHelper.rawQuery("SELECT ItemTransactionType, ItemNumber, ItemQuantity, DisplayItemQuantity FROM RtHoldedOrder"
                + " WHERE CustomerID = 1001 AND TransactionType = 1 ORDER BY ItemNumber DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals("1 3 5.0 0/5", c.getInt(0) + " " + c.getString(1) + " " + c.getDouble(2) + " " + c.getString(3));
        c.close();
        OrderCalculator.resetState();                              // the shared item lists, as on a new visit

        OperationMenu visit = journey.visit("C1001");
        logMark = ErrorLogger.getLogFile().length();
        Journey.tapRow((ListView) visit.findViewById(R.id.lv_MainMenu), rowOf(visit, visit.getString(R.string.MenuBtnText_Order)));
        AlertDialog held = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(visit.getString(R.string.Msg_AcceptOrDiscardHeldOrder), Shadows.shadowOf(held).getMessage().toString());
        held.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        OrderTaking resumed = (OrderTaking) loaded(next(visit, OrderTaking.class));   // its items load on a worker thread
        assertEquals(1, resumed.getIntent().getIntExtra("OrderType", -1));
        assertEquals(5.0, item("ITM003").getQuantity(), 0.001);
        // the chips row shows the 5 held
        chips = resumed.groupAdapter.getGroupView(resumed.orderItems.indexOf(item("ITM003")), false, null, resumed.expandableList);
        assertEquals("0/5", ((OrderTaking.ItemViewHolder) chips.getTag()).codeView.getText().toString());
        assertEquals("", errorsLogged());
    }

    @Test
    public void orderHeldOnTheV2ScreenIsResumedAndEdited() throws Exception {
        Journey journey = Journey.start("PreSales.V2");
        OrderTakingV2 screen = (OrderTakingV2) open(journey, "PreSales.V2");
        type(screen, "ITM001", R.id.btnKeyPad2, R.id.btnKeyPadUnit, R.id.btnKeyPad5);   // 2 cases and 5 cans
        type(screen, "ITM002", R.id.btnKeyPad3);
        type(screen, "ITM003", R.id.btnKeyPadUnit, R.id.btnKeyPad7);
        screen.btnKeyPadOk(null);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        hold(screen);                                              // OK, then Hold
        OrderCalculator.resetState();                              // the shared item lists, as on a new visit

        OperationMenu visit = journey.visit("C1001");
        logMark = ErrorLogger.getLogFile().length();
        Journey.tapRow((ListView) visit.findViewById(R.id.lv_MainMenu), rowOf(visit, visit.getString(R.string.MenuBtnText_Order)));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // Accept
        idle(0);
        OrderTakingV2 resumed = (OrderTakingV2) loaded(next(visit, OrderTakingV2.class));
        assertEquals("2/5 53 3/0 36 0/7 7", held("ITM001") + " " + held("ITM002") + " " + held("ITM003"));
        type(resumed, "ITM001", R.id.btnKeyPad1);                  // 1 case, the 5 cans kept
        assertEquals(View.GONE + " 1/5 29 3/0 36 0/7 7", picked(resumed, 2));   // Snacks over the open row, as at 360x640
        type(resumed, "ITM003", R.id.btnKeyPadUnit, R.id.btnKeyPad5);   // 5 bags
        assertEquals(View.GONE + " 1/5 29 3/0 36 0/5 5", picked(resumed, 1));   // Beverages over the open chips row
        type(resumed, "ITM002", R.id.btnKeyPadUnit, R.id.btnKeyPad4);   // and 4 bottles
        resumed.btnKeyPadOk(null);
        assertEquals("1/5 29 3/4 40 0/5 5", held("ITM001") + " " + held("ITM002") + " " + held("ITM003"));
        footerShown(resumed);                                      // at the default size too
        resumed.findViewById(R.id.toolbar_footer).findViewById(R.id.item_next).performClick();   // Next on the footer
        OrderSummaryV2 summary = next(resumed, OrderSummaryV2.class);
        summaryLines(summary, 3);
        save(resumed, summary, confirm(summary));
        Cursor c = journey.app.dbHelper.rawQuery("SELECT D.ItemNumber, D.ItemQuantity FROM RtCstTrnHeader H INNER JOIN RtCstTrnDetail D"
                + " ON D.TransactionKey = H.TransactionKey WHERE H.CustomerID = 1001 AND D.IsFreeGood = 0 ORDER BY D.ItemNumber", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0)).append(" ").append(c.getDouble(1)).append(";");
        }
        c.close();
        assertEquals("1 29.0;2 40.0;3 5.0;", rows.toString());
        assertEquals("", errorsLogged());
    }

    @Test
    public void v2OrderGoesOnAfterTheUserLeavesTheAppAndComesBack() throws Exception {
        OrderTakingV2 screen = (OrderTakingV2) open(Journey.start("PreSales.V2"), "PreSales.V2");
        type(screen, "ITM002", R.id.btnKeyPad3);                   // 3 cases of water
        screen.btnKeyPadOk(null);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);   // Home
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);  // and back
        type(screen, "ITM001", R.id.btnKeyPad2);                   // 2 cases of cola
        screen.btnKeyPadOk(null);
        assertEquals("36 48", item("ITM002").getQuantity() + " " + item("ITM001").getQuantity());
        assertEquals("", errorsLogged());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                          // text measured as drawn, for the keys' lines
    public void keypadLabelsAndTheOpenRowShowAtTheDefaultSize() throws Exception {
        TransactionBase screen = open(Journey.start(), TestBackend.PRE_SALES);   // the V1 screen
        type(screen, "ITM003", R.id.btnKeyPad2);
        idle(100);
        assertEquals("", keysCut(screen.keypadLayout));
        OrderCalculator.resetState();
        TestBackend.stop();
        screen = open(Journey.start("PreSales.V2"), "PreSales.V2");
        type(screen, "ITM003", R.id.btnKeyPad2);
        idle(100);
        assertEquals("", keysCut(screen.keypadLayout));
        String open = Journey.shown(screen.expandableList).toString();   // the open row whole above the keypad, its Lag figure too
        assertTrue(open, open.matches(".*tvItemCode=ITM003, tvItemDesc=Potato Chips 45g x20, .*=40, .*tvLag=0, .*"));
        assertEquals("", errorsLogged());
    }

    /** Filter, the first level's entry picked: the keypad's visibility and the items' quantities (as held) then. */
    static String picked(TransactionBase screen, int entry) {
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_filter));
        StockTakeV2Test.pick(screen, 0, entry);
        return screen.keypadLayout.getVisibility() + " " + held("ITM001") + " " + held("ITM002") + " " + held("ITM003");
    }

    /** The V2 row's quantity per unit and in units. */
    static String held(String code) {
        return item(code).getDisplayQty() + " " + Math.round(item(code).getQuantity());
    }

    /** The quantity that the V1 screen's row of the item shows. */
    static CharSequence rowQty(OrderTaking screen, String code) {
        View row = screen.groupAdapter.getGroupView(screen.orderItems.indexOf(item(code)), false, null, screen.expandableList);
        return ((OrderTaking.ItemViewHolder) row.getTag()).codeView.getText();
    }

    @Test
    public void categoryLevelsListTheRouteCategoriesAndFilterTheItems() throws Exception {
        OrderTaking screen = (OrderTaking) open(Journey.start(), TestBackend.PRE_SALES);
        screen.findViewById(R.id.tvSpnCategory1).performClick();
        FilterHierarchy filter = next(screen, FilterHierarchy.class);
        ListView list = filter.findViewById(R.id.listViewDetails);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(((com.evdenor.xnapppresales.database.DbCategoryBase) list.getAdapter().getItem(i)).getCategoryDescription()).append(";");
        }
        assertEquals(screen.getString(R.string.Msg_All) + ";Beverages;Snacks;", shown.toString());
        list.performItemClick(null, 1, 1);                          // Beverages
        Intent request = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(screen).receiveResult(request, Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
        idle(0);
        StringBuilder codes = new StringBuilder();
        for (OrderData.OrderItem item : screen.orderItems) {
            codes.append(item.getItemCode()).append(";");
        }
        assertEquals("ITM001;ITM002;", codes.toString());
        assertEquals("Beverages", ((TextView) screen.findViewById(R.id.tvSpnCategory1)).getText().toString());
        // the second level: the lines, Water picked
        screen.findViewById(R.id.tvSpnCategory2).performClick();
        filter = next(screen, FilterHierarchy.class);
        list = filter.findViewById(R.id.listViewDetails);
        shown.setLength(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(((com.evdenor.xnapppresales.database.DbCategoryBase) list.getAdapter().getItem(i)).getCategoryDescription()).append(";");
        }
        assertEquals(screen.getString(R.string.Msg_All) + ";Chips;Soft drinks;Water;", shown.toString());
        list.performItemClick(null, 3, 3);
        request = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(screen).receiveResult(request, Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
        idle(0);
        codes.setLength(0);
        for (OrderData.OrderItem item : screen.orderItems) {
            codes.append(item.getItemCode()).append(";");
        }
        assertEquals("ITM002;", codes.toString());
        assertEquals("", errorsLogged());
    }

    static int rowOf(Activity menu, String label) {
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(Journey.labelOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void pastSalesOpenFromTheOrderScreen() throws Exception {
        OrderTaking screen = (OrderTaking) open(Journey.start(), TestBackend.PRE_SALES);
        screen.onMenuItemSelected(new RoboMenuItem(3));
        PastSalesOrder pastSales = next(screen, PastSalesOrder.class);
        ListView list = pastSales.findViewById(R.id.lvOrdersList);
        assertEquals(3, list.getCount());
        assertTrue(((String) list.getItemAtPosition(0)).startsWith("2026-12-10   ITM001"));
        assertEquals("", errorsLogged());
    }

    @Test
    public void distributorItemsLoadWithAndWithoutAPricingKey() throws Exception {
        for (String route : new String[] {"PreSales.V2.Distributor", "PreSales.V2.Distributor.NoPricingKey"}) {
            open(Journey.start(route), route);
            assertEquals(route, "", errorsLogged());
            item("ITM001");                                        // the items listed: the suggestion queries ran with the product list
            item("ITM002");                                        // the route book's, priced across a month end
            item("ITM003");
            tearDown();
        }
    }

    @Test
    public void salesQuantitySuggestionsLoadWithAndWithoutAPricingKey() throws Exception {
        for (String route : new String[] {"PreSales.SuggestedOrder", "PreSales.SuggestedOrder.NoPricingKey"}) {
            open(Journey.start(route), route);                     // the V1 screen
            assertEquals(route, "", errorsLogged());
            assertEquals(route, "1", item("ITM001").getItemNumber()); // each column under its own name
            assertEquals(route, "2", item("ITM002").getItemNumber()); // the route book's, priced across a month end
            tearDown();
        }
    }

    /** Next, the promotion list's Next, the summary's Next and Yes (under the credit line): the V1 screen saves. */
    static void saveOrder(OrderTaking screen) throws InterruptedException {
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        next(screen, CustPromotionList.class).onCustomMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        OrderSummary summary = next(screen, OrderSummary.class);
        assertEquals(null, confirm(summary));
        save(screen, summary, null);
    }

    @Test
    public void previousOrderIsReopenedAndSavedOverItself() throws Exception {
        // route variant PreSales.Previous: the visit's Order offers the customer's unsent orders
        Journey journey = Journey.start("PreSales.Previous");
        OrderTaking screen = (OrderTaking) open(journey, "PreSales.Previous");
        type(screen, "ITM003", R.id.btnKeyPad2);                   // 2 bags of chips
        screen.btnKeyPadOk(null);
        saveOrder(screen);

        OperationMenu visit = journey.visit("C1001");
        logMark = ErrorLogger.getLogFile().length();
        PreviousTransaction previous = (PreviousTransaction) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order));
        ListView list = previous.findViewById(R.id.listView);
        // SO-101 alone (none of the sample day's documents), its date and total: 2 x 23.50 plus 5% tax
        assertEquals(1, list.getCount());
        assertTrue((String) list.getItemAtPosition(0), ((String) list.getItemAtPosition(0)).matches("SO-101  \\d{4}-\\d{2}-\\d{2} .*  49\\.35"));
        Journey.tapRow(list, 0);
        OrderTaking edit = (OrderTaking) loaded((TransactionBase) Journey.build(Journey.nextStarted(previous)));
        View chips = edit.groupAdapter.getGroupView(edit.orderItems.indexOf(item("ITM003")), false, null, edit.expandableList);
        assertEquals("0/2", ((OrderTaking.ItemViewHolder) chips.getTag()).codeView.getText().toString());   // no cases, 2 bags
        type(edit, "ITM003", R.id.btnKeyPad4);                     // chips now 4
        edit.btnKeyPadOk(null);
        saveOrder(edit);

        Cursor c = journey.app.dbHelper.rawQuery("SELECT H.DocumentNumber, D.ItemNumber, D.ItemQuantity, H.BalanceDueAmount FROM RtCstTrnHeader H"
                + " INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey WHERE H.CustomerID = 1001 AND H.DocumentPrefix = 'SO'", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0)).append(" ").append(c.getInt(1)).append(" ").append(c.getDouble(2)).append(" ").append(c.getDouble(3)).append(";");
        }
        c.close();
        assertEquals("101 3 4.0 98.7;", rows.toString());          // one document 101, its line and total replaced
        assertEquals("", errorsLogged());
    }

    @Test
    public void previousOrderVoidedReloadsTheQuotaAndAsksForNoSignature() throws Exception {
        // PreSales.Previous.Void: voiding offered, the location quota reloaded on a void, a signature asked after an order
        Journey journey = Journey.start("PreSales.Previous.Void");
        OrderTaking screen = (OrderTaking) open(journey, "PreSales.Previous.Void");
        type(screen, "ITM003", R.id.btnKeyPad2);
        screen.btnKeyPadOk(null);
        saveOrder(screen);
        OperationMenu visit = journey.visit("C1001");
        logMark = ErrorLogger.getLogFile().length();
        PreviousTransaction previous = (PreviousTransaction) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order));
        Journey.tapRow((ListView) previous.findViewById(R.id.listView), 0);
        OrderTaking edit = (OrderTaking) loaded((TransactionBase) Journey.build(Journey.nextStarted(previous)));
        edit.onMenuItemSelected(edit.footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu().findItem(6));   // Void
        Journey.confirm(Journey.waitForDialog(edit.getString(R.string.Msg_CancelOrdertMSG)));
        for (int i = 0; i < 50 && OrderTaking.getProgressDialog(edit).isShowing(); i++) {
            Thread.sleep(100);                                     // the quota reloads on a worker thread
            Journey.idle();
        }
        // the voided order's screen closes: no signature is asked for on it
        assertTrue(edit.isFinishing() && !OrderTaking.getProgressDialog(edit).isShowing());
        assertFalse(edit.getString(R.string.Msg_DoYouWantTakeSignature).equals(
                String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("", errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void previousOrderSavedAfterALaterReturnKeepsItsOwnPrintLog() throws Exception {
        // PreSales.Previous: order SO-101 (2 bags of chips), return SO-102 (2 bottles of water), then SO-101 reopened with 4 bags
        Journey journey = Journey.start("PreSales.Previous");
        OrderTaking screen = (OrderTaking) open(journey, "PreSales.Previous");
        type(screen, "ITM003", R.id.btnKeyPad2);
        screen.btnKeyPadOk(null);
        saveOrder(screen);
        OperationMenu visit = journey.visit("C1001");
        ReturnsDamages returns = (ReturnsDamages) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Returns));
        StockTakeTest.waitForRows(returns);
        ReturnsDamagesTest.open(returns, 1);
        returns.findViewById(R.id.btnKeyPad2).performClick();
        ReturnsDamagesTest.reason(returns, 1, 1);
        ReturnsDamagesTest.save(returns);
        visit = journey.visit("C1001");
        PreviousTransaction previous = (PreviousTransaction) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order));
        Journey.tapRow((ListView) previous.findViewById(R.id.listView), previous.documents.get(0).startsWith("SO-101") ? 0 : 1);
        OrderTaking edit = (OrderTaking) loaded((TransactionBase) Journey.build(Journey.nextStarted(previous)));
        type(edit, "ITM003", R.id.btnKeyPad4);
        edit.btnKeyPadOk(null);
        saveOrder(edit);
        // the saved document of SO-101 is its own transaction's: the 4 bags of chips (item 3)
        Cursor c = journey.app.dbHelper.rawQuery("SELECT SavedDocument FROM RtPrintLog WHERE DocumentNumber = 'SO-101'", null);
        assertTrue(c.moveToFirst());
        String saved = c.getString(0);
        c.close();
        assertTrue(saved, saved.contains("<ItemNumber>3</ItemNumber>") && saved.contains("<ItemQuantity>4</ItemQuantity>"));
    }
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void previousOrderIsReopenedAndSavedOverItselfOnTheV2Screen() throws Exception {
        Journey journey = Journey.start("PreSales.V2.Previous");
        OrderTakingV2 screen = (OrderTakingV2) open(journey, "PreSales.V2.Previous");
        type(screen, "ITM002", R.id.btnKeyPad1);                   // a case of water, under the credit line
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        OrderSummaryV2 summary = next(screen, OrderSummaryV2.class);
        summaryLines(summary, 1);
        assertEquals(null, confirm(summary));
        save(screen, summary, null);

        OperationMenu visit = journey.visit("C1001");
        logMark = ErrorLogger.getLogFile().length();
        PreviousTransaction previous = (PreviousTransaction) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order));
        Journey.tapRow((ListView) previous.findViewById(R.id.listView), 0);
        OrderTakingV2 edit = (OrderTakingV2) loaded((TransactionBase) Journey.build(Journey.nextStarted(previous)));
        // the water row shows its 12 units at the customer's price, 12 x 12.00
        assertTrue(Journey.shown(edit.expandableList).toString().contains("tvItemCode=ITM002, tvItemDesc=Water 500ml x12, imgSOAchieved, imgTrend, tvOrderSO=, =12, =144.00"));
        type(edit, "ITM002", R.id.btnKeyPad2);                     // now 2 cases
        edit.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        summary = next(edit, OrderSummaryV2.class);
        summaryLines(summary, 1);
        save(edit, summary, confirm(summary));
        Cursor c = journey.app.dbHelper.rawQuery("SELECT H.DocumentNumber, D.ItemNumber, D.ItemQuantity, H.BalanceDueAmount FROM RtCstTrnHeader H"
                + " INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey WHERE H.CustomerID = 1001 AND H.DocumentPrefix = 'SO'", null);
        assertTrue(c.moveToFirst());
        assertEquals("101 2 24.0 302.4 1", c.getInt(0) + " " + c.getInt(1) + " " + c.getDouble(2) + " " + c.getDouble(3) + " " + c.getCount());
        c.close();
        assertEquals("", errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void headerSearchListsTheMatchingItemsAndClosingItListsAllAgain() throws Exception {
        // PreSales.V2: cola 5 cases, chips 1 case and 7 bags; searched, then the search closed (collapsed, or by Back): all listed, as keyed
        OrderTakingV2 screen = (OrderTakingV2) open(Journey.start("PreSales.V2"), "PreSales.V2");
        type(screen, "ITM001", R.id.btnKeyPad5);
        type(screen, "ITM003", R.id.btnKeyPad1, R.id.btnKeyPadUnit, R.id.btnKeyPad7);
        assertEquals("ITM003 27 1/7,ALL (3)|", searched(screen, ""));   // Search tapped with the chips row open: the list stays on it
        // the chips row left open: "Water" searched closes it (no keypad left for the listed row), its figure kept
        String all = "ITM001 120 5/0,ITM002 0,ITM003 27 1/7,ALL (3)|";
        assertEquals("ITM002 0,ALL (1)|ALL (0)|" + all + "ALL (0)|" + all, searched(screen, "Water", "zzzz", null, "zzzz", "Back"));
        assertEquals("", errorsLogged());
        // PreSales, the V1 screen
        OrderCalculator.resetState();
        TestBackend.stop();
        OrderTaking v1 = (OrderTaking) open(Journey.start(), TestBackend.PRE_SALES);
        all = "ITM001 0,ITM002 0,ITM003 0,All (3)|";
        assertEquals("ITM002 0,All (1)|" + all + "ITM002 0,All (1)|" + all, searched(v1, "Water", null, "ITM002", "Back"));
        assertTrue(Journey.shown(v1.expandableList).toString().contains("tvItemCode=ITM002, tvItemDesc=Water 500ml x12, "));
        assertEquals("", errorsLogged());
    }

    /** Each query submitted in the header's search ("": Search tapped alone; null: the search collapsed; "Back": the Back key), then the rows that the list
     *  lays out on a phone's screen (code, the quantity shown, the item's cases/units if keyed) and the count beside the category. */
    static String searched(TransactionBase screen, String... queries) {
        android.view.MenuItem search = ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar_header)).getMenu().findItem(R.id.item_search);
        StringBuilder listed = new StringBuilder();
        for (String query : queries) {
            if (query == null) {
                search.collapseActionView();
            } else if (query.equals("Back")) {
                screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } else {
                search.expandActionView();
                ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery(query, true);
            }
            Journey.idle();
            Journey.rowsShown(screen, R.id.expandableList);
            java.util.regex.Matcher row = java.util.regex.Pattern.compile("tvItemCode=(\\w+), tvItemDesc=[^,]*(?:, \\w+(?:=[^,]*)?)*?, =(\\w+)")
                    .matcher(Journey.shown(screen.expandableList).toString());
            while (row.find()) {
                listed.append((row.group(1) + " " + row.group(2) + " " + item(row.group(1)).getDisplayQty()).trim()).append(",");
            }
            listed.append(((TextView) screen.findViewById(R.id.tvSpnCategoryRB)).getText()).append("|");
        }
        return listed.toString();
    }
}
