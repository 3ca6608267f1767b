package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.OrderCalculator;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Returns and damages of sample customer C1001 on the pre-sales route, from the start to the visit's Returns:
// two lines typed on the keypad, a quantity without a reason refused when its row is closed, then the return
// reviewed in ReturnSummary and saved as the route's next order document.
// On route variant PreSales.Previous a saved return is reopened from the visit's Returns and saved over itself.
@RunWith(RobolectricTestRunner.class)
public class ReturnsDamagesTest {

    @After
    public void tearDown() {
        ReturnsDamages.returnsDamagesList.clear();
        ReturnsDamages.cachedItemsCursor = null;       // set by OperationMenu.startReturnsDamages
        ReturnsDamages.previousTransactionCursor = null;
        OrderCalculator.resetState();
        TestBackend.stop();
    }

    /** Opens the row at position on the keypad; the screen draws it (the keypad finds its views among the laid out rows). */
    static void open(ReturnsDamages screen, int group) {
        int row = screen.expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        screen.expandableList.performItemClick(null, row, row);
        Journey.rowsShown(screen, R.id.expandableList);
    }

    /** Picks the reason at position in the open row's spinner. */
    static void reason(ReturnsDamages screen, int group, int position) {
        int row = screen.expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) + 1;
        Spinner reason = screen.expandableList.getChildAt(row - screen.expandableList.getFirstVisiblePosition()).findViewById(R.id.spinnerReason);
        reason.setSelection(position);
        Journey.rowsShown(screen, R.id.expandableList);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void returnAndDamageAreSavedWithTheirReasons() throws Exception {
        Journey journey = Journey.start();
        OperationMenu visit = journey.visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        ReturnsDamages screen = (ReturnsDamages) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Returns));
        StockTakeTest.waitForRows(screen);
        assertEquals("All (3)", ((TextView) screen.findViewById(R.id.tvSpnCategoryRB)).getText().toString());   // the category's name and count
        assertEquals("Snacks:ITM003;", StockTakeTest.pick(screen, R.id.tvSpnCategory1, 2));   // the item category picked
        assertEquals("Category (All):ITM001;ITM002;ITM003;", StockTakeTest.pick(screen, R.id.tvSpnCategory1, 0));
        assertEquals("Beverages:ITM001;ITM002;", StockTakeTest.pick(screen, R.id.tvSpnCategory1, 1));
        assertEquals("[tvFilterName=Beverages]", StockTakeTest.marked(screen, R.id.tvSpnCategory1));   // reopened, the level marks its pick

        // item 1: a damage of 3, reason Broken (list 51)
        open(screen, 0);
        screen.findViewById(R.id.btnKeyPadAvailable).performClick();      // returns -> damages
        Journey.rowsShown(screen, R.id.expandableList);
        screen.findViewById(R.id.btnKeyPad3).performClick();
        reason(screen, 0, 1);
        // item 2: a return of 2, no reason yet; OK closes the row and its check refuses it
        open(screen, 1);
        screen.findViewById(R.id.btnKeyPad2).performClick();
        OrderTakingTest.idle(100);                                     // the open row shows its code, name and 0/2 whole, on a phone's screen
        String open = Journey.shown(screen.expandableList).toString();
        assertTrue(open, open.matches(".*tvItemCode=ITM002, tvItemDesc=Water 500ml x12, .*=0/2.*"));
        int asked = ShadowDialog.getShownDialogs().size() + ShadowToast.shownToastCount();
        OrderTakingTest.searched(screen, "");                           // Search tapped: it asks nothing and the keypad stays
        assertEquals(asked + " " + android.view.View.VISIBLE, ShadowDialog.getShownDialogs().size() + ShadowToast.shownToastCount() + " " + screen.keypadLayout.getVisibility());
        screen.btnKeyPadOk(null);
        Journey.idle();
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.Msg_ReasonMandatory), Shadows.shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Journey.rowsShown(screen, R.id.expandableList);
        reason(screen, 1, 1);                                           // its first returns reason
        screen.onToolbarItemSelected(new RoboMenuItem(3));              // the return note: its field and Done only
        android.app.Dialog note = ShadowDialog.getLatestDialog();
        OrderTakingTest.idle(100);
        assertEquals("[etCommentText=, btnDone=Done]", Journey.shown(note.findViewById(android.R.id.content)).toString());
        assertEquals(264, note.findViewById(R.id.etCommentText).getWidth());   // the field across a 280 dp dialog
        note.dismiss();

        // Next opens the review; back and Yes return to the lines, Beverages still listed
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        Intent review = Shadows.shadowOf(screen).getNextStartedActivity();
        ReturnSummary left = Robolectric.buildActivity(ReturnSummary.class, review).setup().get();
        OrderTakingTest.idle(3000);
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Journey.confirm(Journey.waitForDialog(left.getString(R.string.Msg_DoUWantGoBack)));
        Shadows.shadowOf(screen).receiveResult(review, Shadows.shadowOf(left).getResultCode(), Shadows.shadowOf(left).getResultIntent());
        assertEquals("Beverages:ITM001;ITM002;", StockTakeTest.listed(screen, R.id.tvSpnCategory1));
        // its Next asks to continue and Yes saves
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        review = Shadows.shadowOf(screen).getNextStartedActivity();
        ReturnSummary summary = Robolectric.buildActivity(ReturnSummary.class, review).setup().get();
        TextView total = summary.findViewById(R.id.txtTotalVal);
        for (int i = 0; i < 50 && total.getText().length() == 0; i++) {
            Thread.sleep(100);                                         // the totals load on a worker thread
            Journey.idle();
        }
        // 3 x 30.00 (damage price) + 2 x 12.50 (return price), plus 5% tax
        assertEquals("-120.75", total.getText().toString());
        assertTrue(Journey.rowsShown(summary, R.id.listView_ReturnSummary) > 0);   // on a phone's screen
        // the tax after its title on one line; the code and net amount after their labels
        assertEquals("[txtTaxTitle=Total Tax(5%), txtTotalTax=: 5.75]", Journey.shown((android.view.View) summary.findViewById(R.id.txtTotalTax).getParent()).toString());
        assertEquals("[=Total Value, txtTotalVal=-120.75, =Total Lines: , txtNoOfLines=2, =Total Count: , txtTotalQty=5.00]",
                Journey.shown((android.view.View) summary.findViewById(R.id.txtTotalVal).getParent().getParent()).subList(0, 6).toString());   // the totals after their labels
        assertEquals("Cust Code: C1001|Net Amount: 115.00", ((TextView) summary.findViewById(R.id.txtCustCode)).getText() + "|" + ((TextView) summary.findViewById(R.id.txtNetAmt)).getText());
        String lines = Journey.shown(summary.findViewById(R.id.listView_ReturnSummary)).toString();   // each line's code, name, quantity and value
        assertEquals("[tv1=ITM001, tv2=Cola 330ml x24, tv3=3.0, tv4=90.00, tv1=ITM002, tv2=Water 500ml x12, tv3=2.0, tv4=25.00]", lines);
        String titles = Journey.shown(summary.getWindow().getDecorView()).toString();   // the columns' titles over the lines
        assertTrue(titles, titles.contains("=Code, =Item, =Qty, =Value, tv1=ITM001"));
        summary.onMenuItemSelected(new RoboMenuItem(1));               // the comment panel, its field saying what it takes; Back closes it
        assertEquals(summary.getString(R.string.TitleText_Comment), ((TextView) summary.findViewById(R.id.etCommentText)).getHint().toString());
        assertTrue(summary.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK)));
        assertEquals(android.view.View.GONE, summary.findViewById(R.id.linComment).getVisibility());
        summary.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        OrderTakingTest.idle(5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Journey.idle();
        Shadows.shadowOf(screen).receiveResult(review, Shadows.shadowOf(summary).getResultCode(), Shadows.shadowOf(summary).getResultIntent());
        Journey.idle();
        assertTrue(ReturnsDamages.returnsDamagesList.isEmpty());   // the saved return is cleared

        // the order document (header type 1, number 101 after the route's 100) with the damage (type 3) and
        // the return (type 2) and their reasons
        Cursor c = journey.app.dbHelper.rawQuery("SELECT H.TransactionType, H.DocumentNumber, D.TransactionType, D.ItemNumber, D.ItemQuantity, R.ReasonCode"
                + " FROM RtCstTrnHeader H INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey"
                + " INNER JOIN RtReturnExchange R ON R.TransactionKey = H.TransactionKey AND R.ItemNumber = D.ItemNumber"
                + " WHERE H.CustomerID = 1001 AND H.DocumentNumber = 101 ORDER BY D.ItemNumber", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0)).append(" ").append(c.getInt(1)).append(" ").append(c.getInt(2)).append(" ").append(c.getInt(3))
                    .append(" ").append(c.getDouble(4)).append(" ").append(c.getString(5)).append(";");
        }
        c.close();
        assertEquals("1 101 3 1 3.0 1;1 101 2 2 2.0 1;", rows.toString());
        // and each line's tax row (5 %), which its print reads
        c = journey.app.dbHelper.rawQuery("SELECT T.ItemNumber, T.TaxAmount FROM RtTrnTaxDetail T INNER JOIN RtCstTrnHeader H ON H.TransactionKey = T.TransactionKey"
                + " WHERE H.CustomerID = 1001 AND H.DocumentNumber = 101 ORDER BY T.ItemNumber", null);
        rows.setLength(0);
        while (c.moveToNext()) {
            rows.append(c.getInt(0)).append(" ").append(c.getDouble(1)).append(";");
        }
        c.close();
        assertEquals("1 4.5;2 1.25;", rows.toString());
        assertEquals("", OrderTakingTest.errorsLogged());

        // Reports, Daily Report: the Returns tab lists it (an order's header, type 1, holding returned lines only)
        ReportsMenu reports = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        ReportsMainV1 daily = (ReportsMainV1) Journey.tap(reports, reports.getString(R.string.TitleText_DailyReport));
        daily.pager.setCurrentItem(ReportsMainV1.returnTab);
        ReportsMainV1Test.idle();
        app.reports.ReturnReportFragment tab = (app.reports.ReturnReportFragment) daily.pager.getAdapter().instantiateItem(daily.pager, ReportsMainV1.returnTab);
        assertEquals("SO-101  Sample Market  -120.75", tab.listView.getAdapter().getItem(0));
    }

    @Test
    public void keyedQuantityShowsOnTheOpenRowAtTheDefaultSize() throws Exception {
        OperationMenu visit = Journey.start().visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        ReturnsDamages screen = (ReturnsDamages) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Returns));
        StockTakeTest.waitForRows(screen);
        open(screen, 1);
        screen.findViewById(R.id.btnKeyPad2).performClick();
        OrderTakingTest.idle(100);
        String open = Journey.shown(screen.expandableList).toString();   // the 320x470 dp screen keeps the open row's quantity in view
        assertTrue(open, open.matches(".*tvItemCode=ITM002, .*=0/2.*tvQtyValue=0/2.*"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void keypadLabelsStandOnOneLineAtTheDefaultSize() throws Exception {
        OperationMenu visit = Journey.start().visit("C1001");
        ReturnsDamages screen = (ReturnsDamages) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Returns));
        StockTakeTest.waitForRows(screen);
        open(screen, 1);
        assertEquals("", OrderTakingTest.keysCut(screen.keypadLayout));
    }

    /** Next, the review's Next and Yes: the return is saved. */
    static void save(ReturnsDamages screen) throws InterruptedException {
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        Intent review = Shadows.shadowOf(screen).getNextStartedActivity();
        ReturnSummary summary = Robolectric.buildActivity(ReturnSummary.class, review).setup().get();
        OrderTakingTest.idle(5000);
        summary.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Journey.confirm(Journey.waitForDialog(null));
        Shadows.shadowOf(screen).receiveResult(review, Shadows.shadowOf(summary).getResultCode(), Shadows.shadowOf(summary).getResultIntent());
        Journey.idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void previousReturnIsReopenedAndSavedOverItself() throws Exception {
        // route variant PreSales.Previous: the visit's Returns offers the customer's unsent returns
        Journey journey = Journey.start("PreSales.Previous");
        OperationMenu visit = journey.visit("C1001");
        ReturnsDamages screen = (ReturnsDamages) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Returns));
        StockTakeTest.waitForRows(screen);
        open(screen, 1);                                                // 2 bottles of water returned
        screen.findViewById(R.id.btnKeyPad2).performClick();
        reason(screen, 1, 1);
        save(screen);

        visit = journey.visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        PreviousTransaction previous = (PreviousTransaction) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Returns));
        assertEquals(1, previous.documents.size());
        assertTrue(previous.documents.get(0), previous.documents.get(0).matches("SO-101  \\d{4}-\\d{2}-\\d{2} .*  -26\\.25"));
        Journey.tapRow((android.widget.ListView) previous.findViewById(R.id.listView), 0);
        ReturnsDamages edit = (ReturnsDamages) Journey.build(Journey.nextStarted(previous));
        StockTakeTest.waitForRows(edit);
        assertTrue(Journey.shown(edit.expandableList).toString().contains("tvItemCode=ITM002, tvItemDesc=Water 500ml x12, tvOrderQty=Returns, tvOrderValue=0/2"));
        open(edit, 1);                                                  // now 5
        edit.findViewById(R.id.btnKeyPad5).performClick();
        save(edit);
        Cursor c = journey.app.dbHelper.rawQuery("SELECT H.DocumentNumber, D.ItemNumber, D.ItemQuantity, H.BalanceDueAmount FROM RtCstTrnHeader H"
                + " INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey WHERE H.CustomerID = 1001 AND H.DocumentPrefix = 'SO'", null);
        assertTrue(c.moveToFirst());
        assertEquals("101 2 5.0 -65.63 1", c.getInt(0) + " " + c.getInt(1) + " " + c.getDouble(2) + " " + c.getDouble(3) + " " + c.getCount());
        c.close();
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
