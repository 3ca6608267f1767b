package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.VisitSession;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

// The stock take (V1) of sample customer C1001 on the pre-sales route, from the start to the visit's Stock Take: searched by name;
// shelf counts of two keys typed on two items are kept when the next item opens or OK closes the keypad, and saved
// to the customer inventory. At the default size (320x470 dp) too, and on VanSales Inventory's stock take; there each
// keypad key's label, and on the V2 stock take the open row, shows whole.
@RunWith(RobolectricTestRunner.class)
public class StockTakeTest {

    /** The rows load on a worker thread and are shown through the main looper. */
    public static void waitForRows(TransactionBase screen) throws InterruptedException {
        for (int i = 0; i < 50 && screen.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Journey.idle();
        }
        Journey.idle();
    }

    /** "Water" searched in the header, then the search closed: the list showed the water item alone, its code (V2: number) and name. */
    public static void searchWater(TransactionBase screen) {
        android.view.MenuItem search = ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar_header)).getMenu().findItem(R.id.item_search);
        search.expandActionView();
        ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery("Water", true);
        Journey.idle();
        Journey.rowsShown(screen, screen.expandableList.getId());
        String shown = Journey.shown(screen.expandableList) + " " + ((TextView) screen.findViewById(R.id.tvSpnCategoryRB)).getText() + " " + footer(screen);
        assertTrue(shown, shown.matches("\\[\\w+, tvItemCode=(ITM00)?2, tvItem\\w+=Water 500ml x12, [^\\[]*\\] All \\(1\\) Total Lines: 1"));
        search.collapseActionView();
        Journey.idle();
        assertEquals("Total Lines: " + screen.visibleItems.size(), footer(screen));   // the footer counts the rows listed again
    }

    static String footer(TransactionBase screen) {
        return ((TextView) screen.findViewById(R.id.tvTotalItems)).getText().toString();
    }

    public static void count(StockTake screen, int group, int key) {
        int row = screen.expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        screen.expandableList.performItemClick(null, row, row);
        Journey.rowsShown(screen, R.id.expandableList);
        screen.findViewById(key).performClick();
    }

    /** The category at position picked on the filter screen that the level's label opens: the label and the codes listed. */
    static String pick(TransactionBase screen, int label, int position) throws InterruptedException {
        screen.findViewById(label).performClick();
        FilterHierarchy filter = OrderTakingTest.next(screen, FilterHierarchy.class);
        ((ListView) filter.findViewById(R.id.listViewDetails)).performItemClick(null, position, position);
        Intent request = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(screen).receiveResult(request, Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
        return listed(screen, label);
    }

    /** The level that the label opens, reopened: the rows its filter screen shows marked as the pick. */
    static String marked(TransactionBase screen, int label) throws InterruptedException {
        screen.findViewById(label).performClick();
        FilterHierarchy filter = OrderTakingTest.next(screen, FilterHierarchy.class);
        Shadows.shadowOf(screen).getNextStartedActivityForResult();
        ListView list = filter.findViewById(R.id.listViewDetails);
        StringBuilder marked = new StringBuilder();
        for (int i = 0; i < Journey.rowsShown(filter, R.id.listViewDetails); i++) {
            if (list.getChildAt(i).getBackground() instanceof ColorDrawable && ((ColorDrawable) list.getChildAt(i).getBackground()).getColor()
                    == filter.getResources().getColor(R.color.beige_v2)) {
                marked.append(Journey.shown(list.getChildAt(i)));
            }
        }
        return marked.toString();
    }

    /** The level's label and the codes that the list's rows show. */
    static String listed(TransactionBase screen, int label) {
        Journey.rowsShown(screen, R.id.expandableList);
        StringBuilder shown = new StringBuilder(((TextView) screen.findViewById(label)).getText() + ":");
        for (String view : Journey.shown(screen.expandableList)) {
            if (view.startsWith("tvItemCode=")) {
                shown.append(view.substring(11)).append(";");
            }
        }
        return shown.toString();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void shelfCountsAreSavedToTheCustomerInventory() throws Exception {
        Journey journey = Journey.start();
        OperationMenu visit = journey.visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        StockTake screen = (StockTake) Journey.tap(visit, visit.getString(R.string.MenuBtnText_StockTake));
        waitForRows(screen);
        assertEquals(3, screen.stockItems.size());
        searchWater(screen);
        // the item category level lists the category picked
        assertEquals("Beverages:ITM001;ITM002;", pick(screen, R.id.tvSpnCategory1, 1));
        assertEquals("[tvFilterName=Beverages]", marked(screen, R.id.tvSpnCategory1));   // reopened, the level marks its pick
        assertEquals("Snacks:ITM003;", pick(screen, R.id.tvSpnCategory1, 2));
        assertEquals("Category (All):ITM001;ITM002;ITM003;", pick(screen, R.id.tvSpnCategory1, 0));   // All, beside the level's name
        count(screen, 0, R.id.btnKeyPad1);
        screen.findViewById(R.id.btnKeyPad2).performClick();        // 1 then 2: 12 units
        count(screen, 1, R.id.btnKeyPad1);                          // the next item: the first keeps its 12 units
        screen.findViewById(R.id.btnKeyPad5).performClick();
        assertEquals(12.0, screen.stockItems.get(0).getShelfStock(), 0.001);
        OrderTakingTest.idle(100);                                  // the open row, above the keypad: code, name, counts under their names
        String shown = Journey.shown(screen.expandableList).toString();
        assertTrue(shown, shown.matches(".*tvItemCode=ITM002, tvItemVal=Water 500ml x12, tvUomVal=CS, =15.0, tvShelf=Shelf, tvBack=Display, tvStore=Store, tvEndCap=End Cap, .*"));
        screen.btnKeyPadOk(null);                                   // OK closes the keypad
        Journey.idle();
        assertEquals(View.GONE, screen.keypadLayout.getVisibility());
        screen.onDoneClicked();
        Journey.idle();
        // the closed rows show their units as cases/units (0 cases of 24 and 12; 1 case of 12 and 3)
        assertEquals("1 12.0 0/12;2 15.0 1/3;3 0.0 0;", saved(journey));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void backspaceTakesTheLastFigureOfACount() throws Exception {
        Journey journey = Journey.start();
        OperationMenu visit = journey.visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        StockTake screen = (StockTake) Journey.tap(visit, visit.getString(R.string.MenuBtnText_StockTake));
        waitForRows(screen);
        count(screen, 2, R.id.btnKeyPad2);                          // the chips, counted in one unit: 2, 5, then "<"
        screen.findViewById(R.id.btnKeyPad5).performClick();
        screen.btnKeyPadBackSpace(null);
        assertEquals(2.0, screen.stockItems.get(2).getShelfStock(), 0.001);
        screen.btnKeyPadOk(null);
        screen.onDoneClicked();
        Journey.idle();
        assertTrue(saved(journey), saved(journey).endsWith("3 2.0 0/2;"));   // 2 units: 0 cases of 20 and 2
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /** The customer inventory rows of the visit (none open: of the van): item, shelf units, shelf cases/units. */
    static String saved(Journey journey) {
        Cursor c = journey.app.dbHelper.rawQuery("SELECT ItemNumber, ShelfStockCase, DisplayItemQuantity1 FROM RtCustomerInventory WHERE VisitKey = ? ORDER BY ItemNumber",
                new String[]{String.valueOf(VisitSession.getVisitKey())});
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0)).append(" ").append(c.getDouble(1)).append(" ").append(c.getString(2)).append(";");
        }
        c.close();
        return rows.toString();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the open row's names and counts as drawn
    public void shelfCountsAreSavedAtTheDefaultSize() throws Exception {
        shelfCountsAreSavedToTheCustomerInventory();               // 320x470 dp: the open row's counts laid out above the keypad
    }

    /** VanSales, Inventory > Stock Take (outside a visit). */
    public static StockTake vanStockTake(Journey journey) throws InterruptedException {
        android.app.Activity menu = journey.tapMainMenu(R.string.MenuBtnText_Inventory);
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        StockTake screen = (StockTake) Journey.tap(menu, menu.getString(R.string.MenuBtnText_StockTake));
        waitForRows(screen);
        return screen;
    }

    @Test
    public void vanCountsAreSavedAtTheDefaultSize() throws Exception {
        Journey journey = Journey.start(TestBackend.VAN_SALES);
        StockTake screen = vanStockTake(journey);
        count(screen, 1, R.id.btnKeyPad9);
        count(screen, 2, R.id.btnKeyPad4);
        screen.btnKeyPadOk(null);
        screen.onDoneClicked();
        Journey.idle();
        assertEquals("1 0.0 0;2 9.0 0/9;3 4.0 0/4;", saved(journey));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void keypadLabelsStandOnOneLineAtTheDefaultSize() throws Exception {
        StockTake screen = vanStockTake(Journey.start(TestBackend.VAN_SALES));
        count(screen, 0, R.id.btnKeyPad1);
        OrderTakingTest.idle(100);
        assertEquals("", OrderTakingTest.keysCut(screen.keypadLayout));
        String shown = Journey.shown(screen.expandableList).toString();   // the open row names its counts
        assertTrue(shown, shown.contains("tvShelf=Shelf, tvBack=Display, tvStore=Store, tvEndCap=End Cap, "));
        TestBackend.stop();
        StockTakeV2 v2 = StockTakeV2Test.open();                   // PreSales.V2: the open row whole above the keypad
        v2.expandableList.performItemClick(null, 0, 0);
        v2.findViewById(R.id.btnKeyPad1).performClick();
        OrderTakingTest.idle(100);
        assertEquals("", OrderTakingTest.keysCut(v2.keypadLayout));
        shown = Journey.shown(v2.expandableList).toString();
        assertTrue(shown, shown.matches(".*tvItemCode=1, tvItemDesc=Cola 330ml x24, .*tvShelfLocation=1, .*tvEndCapLocation=0, .*"));
    }
}
