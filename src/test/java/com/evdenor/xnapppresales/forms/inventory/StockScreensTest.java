package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.reports.VanStockTabFragment;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.OrderTakingTest;
import com.evdenor.xnapppresales.forms.StockTake;
import com.evdenor.xnapppresales.forms.StockTakeTest;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Van sales, from the start: the van menu's Inventory opens the stock take, the van stock (per batch on a batch route) and
 * the warehouse stock, each searched.
 */
@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

    @After
    public void tearDown() {
        XnappBaseActivity.receiverRegistered = false;   // the chat receiver of this test's screens
        TestBackend.stop();
    }

    /** Where a view's text starts on screen. */
    static int textLeft(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0] + view.getPaddingLeft();
    }

    /** The tab's Code and Item titles start where its first row's code and name do. */
    static void titlesOverColumns(View tab) {
        ViewGroup titles = (ViewGroup) ((ViewGroup) tab).getChildAt(0);
        View row = ((ListView) tab.findViewById(R.id.listVanstock)).getChildAt(0);
        assertEquals("Code Item", ((TextView) titles.getChildAt(1)).getText() + " " + ((TextView) titles.getChildAt(2)).getText());
        assertEquals(textLeft(row.findViewById(R.id.tv_ItemCode)) + " " + textLeft(row.findViewById(R.id.tv_Itemdesc)),
                textLeft(titles.getChildAt(1)) + " " + textLeft(titles.getChildAt(2)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void vanAndWarehouseStockAreListedAndSearched() throws Exception {
        Journey journey = Journey.start(TestBackend.VAN_SALES);
        StockTake take = StockTakeTest.vanStockTake(journey);      // outside a visit, nothing logged
        Activity menu = journey.tapMainMenu(R.string.MenuBtnText_Inventory);
        StockTakeTest.searchWater(take);
        StockTakeTest.count(take, 0, R.id.btnKeyPad1);              // the open row names its counts
        String shown = Journey.shown(take.expandableList).toString();
        assertTrue(shown, shown.contains("tvShelf=Shelf, tvBack=Display, tvStore=Store, tvEndCap=End Cap, "));
        take.finish();
        assertEquals("", OrderTakingTest.errorsLogged());
        VanStock_MainV1 van = (VanStock_MainV1) Journey.tap(menu, menu.getString(R.string.TitleText_StockCheck));
        TextView count = van.tabs[0].getView().findViewById(R.id.tvCount);
        assertEquals("Count : 3", count.getText().toString());
        assertEquals("Total Lines: 3", ((TextView) van.tabs[0].getView().findViewById(R.id.tvTotalQty)).getText().toString().trim());
        Journey.rowsShown(van, R.id.listVanstock);          // on a phone's screen each row shows its code, name and quantity whole
        shown = Journey.shown(van.tabs[0].getView()).toString();   // under the columns' titles
        assertTrue(shown, shown.matches("\\[=Code, =Item, =Qty, tv_ItemCode=ITM001, tv_Itemdesc=Cola 330ml x24, tv_Qty=\\d+/\\d+.*tv_ItemCode=ITM003, tv_Itemdesc=Potato Chips 45g x20, tv_Qty=\\d+/\\d+.*"));
        titlesOverColumns(van.tabs[0].getView());
        ((EditText) van.findViewById(R.id.etVanStockSearch)).setText("water");
        assertEquals("Count : 1", count.getText().toString());

        WarehouseStock warehouse = (WarehouseStock) Journey.tap(menu, menu.getString(R.string.TitleText_WareHouseStock));
        for (int i = 0; i < 100 && warehouse.stockItems.isEmpty(); i++) {
            Thread.sleep(100);
            Journey.idle();
        }
        count = warehouse.findViewById(R.id.tvCount);
        assertEquals("Count : 3", count.getText().toString());
        assertEquals("500", warehouse.stockItems.get(0).get("DisplayQuantity"));
        Journey.rowsShown(warehouse, R.id.listWareHouse_Stock);   // the columns named over the list
        shown = Journey.shown(warehouse.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("=Code, =Qty, =Expiring, tv6=Cola 330ml x24, tv1=ITM001, imageView1, tv2=20/20, imageView2, tv3=0/20,"));
        warehouse.onSearchTextChanged("chips");
        assertEquals("Count : 1", count.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void batchRouteListsTheVanStockPerBatch() throws Exception {
        Activity menu = Journey.start("VanSales.Batch").tapMainMenu(R.string.MenuBtnText_Inventory);
        VanStockBatch_MainV1 van = (VanStockBatch_MainV1) Journey.tap(menu, menu.getString(R.string.TitleText_StockCheck));
        assertEquals("ITM003 B2612 40.0", VanStockBatch_MainV1.stockItems.get(2).getItemCode() + " " + VanStockBatch_MainV1.stockItems.get(2).getAltDamagedQty()
                + " " + VanStockBatch_MainV1.stockItems.get(2).getQuantity());
        // each row's batch under its column's title (Batch No), over the list with the others'
        Journey.rowsShown(van, R.id.listVanstock);
        String shown = Journey.shown(van.getSupportFragmentManager().getFragments().get(0).getView()).toString();
        assertTrue(shown, shown.matches("\\[imageView3, =Code, =Item, =Qty, tvItems3=Batch No, imageView3, tv_ItemCode=ITM001, .*tv_ItemCode=ITM003, tv_Itemdesc=Potato Chips 45g x20, tv_Qty=2/0, tv_dmgQty=B2612, .*"));
        titlesOverColumns(van.getSupportFragmentManager().getFragments().get(0).getView());
        VanStockTabFragment damages = (VanStockTabFragment) van.getSupportFragmentManager().getFragments().get(1);
        // damaged on the van: 2 of ITM001
        assertEquals("Count : 1", ((TextView) damages.getView().findViewById(R.id.tvCount)).getText().toString());
    }
}
