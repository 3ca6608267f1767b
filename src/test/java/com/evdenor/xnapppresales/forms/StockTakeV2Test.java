package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;

import app.data.VisitSession;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

// StockTakeV2 of sample customer C1001, from the start to the visit's Stock Take on the route variant PreSales.V2
// (stock take version 1): a shelf count of two keys typed on the keypad (12 cases, no pieces) is saved through
// CustomerInventory when the user confirms; with nothing counted the stock is not taken.
@RunWith(RobolectricTestRunner.class)
public class StockTakeV2Test {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    static Journey journey;

    static StockTakeV2 open() throws Exception {
        journey = Journey.start("PreSales.V2");
        OperationMenu visit = journey.visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        StockTakeV2 screen = (StockTakeV2) Journey.tap(visit, visit.getString(R.string.MenuBtnText_StockTake));
        StockTakeTest.waitForRows(screen);
        assertEquals(3, screen.stockItems.size());
        assertEquals("Total Lines: 3", StockTakeTest.footer(screen));
        return screen;
    }

    static String resultMessage(StockTakeV2 screen) {
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        OrderTakingTest.idle(5000);
        return Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void shelfCountTypedOnTheKeypadIsSaved() throws Exception {
        StockTakeV2 screen = open();
        assertEquals("All (3)", ((android.widget.TextView) screen.findViewById(R.id.tvSpnCategoryRB)).getText().toString());   // the category's name and count
        assertEquals("Category (All) / Line (All)", ((android.widget.TextView) screen.findViewById(R.id.tvSpnCategory1)).getText() + " / "
                + ((android.widget.TextView) screen.findViewById(R.id.tvSpnCategory2)).getText());   // the levels named, as the V2 order opens
        // the user opens the first row, types 1 then 2 as its shelf count (cases) and closes the keypad with OK
        screen.expandableList.performItemClick(null, 0, 0);
        OrderTakingTest.idle(0);
        Journey.rowsShown(screen, R.id.lvStockTake);
        screen.findViewById(R.id.btnKeyPad1).performClick();
        screen.findViewById(R.id.btnKeyPad2).performClick();
        OrderTakingTest.idle(100);                                  // the open row, above the keypad: code, name and the keyed shelf count
        android.view.ViewGroup row = (android.view.ViewGroup) screen.findViewById(R.id.btnKeyPad1).getParent();   // each key's label on one line inside it, Available as high as 1
        assertEquals("" + row.getChildAt(0).getHeight(), OrderTakingTest.keysCut(screen.keypadLayout) + row.getChildAt(4).getHeight());
        String shown = Journey.shown(screen.expandableList).toString();
        assertTrue(shown, shown.matches(".*tvItemCode=1, tvItemDesc=Cola 330ml x24, .*, tvShelfLocationTitle=Shelf, tvShelfLocation=12, .*"));
        screen.btnKeyPadOk(null);
        assertEquals(View.GONE, screen.keypadLayout.getVisibility());
        OrderTakingTest.idle(100);                                  // closed, it shows the count
        shown = Journey.shown(screen.expandableList).toString();
        assertTrue(shown, shown.matches(".*tvItemCode=1, tvItemDesc=Cola 330ml x24, =12/0, .*"));
        screen.expandableList.performItemClick(null, 2, 2);        // chips 7 left open across a search: the row closes, the keys reach no other row
        screen.findViewById(R.id.btnKeyPad7).performClick();
        StockTakeTest.searchWater(screen);
        assertEquals(View.GONE, screen.keypadLayout.getVisibility());

        assertEquals(screen.getString(R.string.Msg_StockTakenSuccess), resultMessage(screen));
        Cursor c = journey.app.dbHelper.rawQuery("SELECT ShelfStockCase, DisplayItemQuantity1 FROM RtCustomerInventory WHERE ItemNumber = ? AND VisitKey = ?",
                new String[]{screen.stockItems.get(0).getItemNumber(), String.valueOf(VisitSession.getVisitKey())});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(288.0, c.getDouble(0), 0.001);    // 12 cases of 24, in units
        assertEquals("12/0", c.getString(1));
        c.close();
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void withNothingCountedTheStockIsNotTaken() throws Exception {
        StockTakeV2 screen = open();
        StockTakeTest.searchWater(screen);
        assertEquals(screen.getString(R.string.Msg_StockNotTakenProceed), resultMessage(screen));
        Cursor c = journey.app.dbHelper.rawQuery("SELECT * FROM RtCustomerInventory WHERE VisitKey = ?", new String[]{String.valueOf(VisitSession.getVisitKey())});
        assertEquals(0, c.getCount());
        c.close();
        // the filter's first level: Beverages, Snacks, All picked in turn; the filter screen names each level beside its pick
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_filter));
        assertEquals("[tvFilterName=Category: All, tvFilterName=Line: All, tvFilterName=Status: All, tvFilterName=Sub Status: All]", pick(screen, 0, 1));
        assertEquals("ITM001 ITM002 | 2 Beverages | 1 2", listed(screen));
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_filter));
        assertTrue(pick(screen, 0, 2).startsWith("[tvFilterName=Category: Beverages, "));   // reopened on the pick
        assertEquals("ITM003 | 1 Snacks | 3", listed(screen));
        assertEquals("Total Lines: 1", StockTakeTest.footer(screen));   // the footer counts the rows the filter lists
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_filter));
        assertTrue(pick(screen, 0, 0).startsWith("[tvFilterName=Category: Snacks, "));
        assertEquals("ITM001 ITM002 ITM003 | 3 Category (All) | 1 2 3", listed(screen));
        assertEquals("Total Lines: 3", StockTakeTest.footer(screen));
        // the filter's category level: Stock Taken picked, Done; the label names it with its count
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_filter));
        pick(screen, 2, 1);
        assertEquals(screen.getString(R.string.Msg_StockTaken) + " (3)", ((android.widget.TextView) screen.findViewById(R.id.tvSpnCategoryRB)).getText().toString());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /** The filter screen that the screen started: its level rows as shown; then the entry picked on the level, Done, and its result back to the screen. */
    static String pick(com.evdenor.xnapppresales.adapter.TransactionBase screen, int level, int entry) {
        android.content.Intent request = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        FilterHierarchy filter = org.robolectric.Robolectric.buildActivity(FilterHierarchy.class, request).setup().get();
        android.widget.ListView list = filter.findViewById(R.id.listViewDetails);
        String rows = Journey.shown(list).toString();
        list.performItemClick(null, level, level);
        list.performItemClick(null, entry, entry);
        ((androidx.appcompat.widget.Toolbar) filter.findViewById(R.id.toolbar_header)).getMenu().performIdentifierAction(R.id.item_done, 0);
        Shadows.shadowOf(screen).receiveResult(request, Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
        OrderTakingTest.idle(0);
        return rows;
    }

    /** The codes of the items the screen lists, the rows its list holds, its first level's label and the codes its rows show. */
    static String listed(com.evdenor.xnapppresales.adapter.TransactionBase screen) {
        StringBuilder codes = new StringBuilder();
        for (order.OrderData.OrderItem item : screen.visibleItems) {
            codes.append(item.getItemCode()).append(" ");
        }
        codes.append("| ").append(screen.expandableList.getExpandableListAdapter().getGroupCount()).append(" ")
                .append(((android.widget.TextView) screen.findViewById(R.id.tvSpnCategory1)).getText()).append(" |");
        Journey.rowsShown(screen, screen.expandableList.getId());
        for (String view : Journey.shown(screen.expandableList)) {
            if (view.startsWith("tvItemCode=")) {
                codes.append(" ").append(view.substring(11));
            }
        }
        return codes.toString();
    }
}
