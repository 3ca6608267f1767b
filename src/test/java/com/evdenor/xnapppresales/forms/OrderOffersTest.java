package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import app.data.AppSettings;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.VisitSession;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import model.PromoSummaryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

import order.NormCatalog;
import order.OrderData;

// Issue 6 job 1 for sample customer 1001, reached from the visit's operation menu: what the order screen shows
// besides prices: the customer's promotions (before the summary) and the norm filter of the ORDER module.
@RunWith(RobolectricTestRunner.class)
public class OrderOffersTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = OrderTakingTest.startOrderVisit();
    }

    @After
    public void tearDown() {
        OrderCalculator.resetState();
        CustPromotionList.promoList.clear();
        TransactionBase.hierarchyList = null;
        TransactionBase.priceDetails.clear();
        TransactionBase.normEntries.clear();
        OperationMenu.pendingAutoOpen = false;
        RouteInfo.store.clear();
        AppSettings.store.clear();
        TestBackend.stop();
    }

    static String promoted() {
        ArrayList<String> numbers = new ArrayList<>();
        for (OrderData.OrderItem item : OrderTaking.items) {
            if (item.getPromoFlag().equals("1")) numbers.add(item.getItemNumber());
        }
        return numbers.toString();
    }

    static String names() {
        ArrayList<String> names = new ArrayList<>();
        for (DbCategoryBase category : TransactionBase.hierarchyList) {
            names.add(category.getCategoryDescription());
        }
        return names.toString();
    }

    @Test
    public void promotionsOfTheCustomerOpenBeforeTheSummary() throws Exception {
        // the route's promotion flag as the sync stores it
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'PromotionFlag', '1')", new Object[]{});
        RouteInfo.store.clear();
        OrderTaking screen = OrderTakingTest.next(OrderTakingTest.tapOrder(), OrderTaking.class);
        // the listed item 3 qualifies for the customer's plan 22: marked promoted
        assertEquals("[3]", promoted());
        OrderTakingTest.enterOnFirstItem(screen, R.id.btnKeyPad5);
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));

        CustPromotionList promotions = OrderTakingTest.next(screen, CustPromotionList.class);
        ListView list = promotions.findViewById(R.id.lvCustPromotions);
        assertEquals(2, list.getCount());
        assertEquals("Cola free goods", ((PromoSummaryItem) list.getItemAtPosition(0)).getPromoTitle());
        assertEquals("Chips discount", ((PromoSummaryItem) list.getItemAtPosition(1)).getPromoTitle());
    }

    @Test
    public void normsOfTheOrderModuleHeadTheFilter() throws Exception {
        OrderTaking screen = OrderTakingTest.next(OrderTakingTest.tapOrder(), OrderTaking.class);
        // step 1 of module ORDER, then the screen's own "order taken" entry
        assertEquals("MSL", TransactionBase.hierarchyList.get(0).getCategoryNumber());
        assertEquals("[Must sell lines, Order Taken]", names());
        // a stock row as the stock take leaves it (NormBinaryValues '1' at norm 1's position): item 3 is in the norm
        NormCatalog.ItemStockRow row = new NormCatalog().new ItemStockRow();
        row.setItemNumber("3");
        row.setNormBinaryValues("1");
        TransactionBase.normEntries.add(row);
        ArrayList<OrderData.OrderItem> norm = TransactionBase.getNormsDataList(screen,
                TransactionBase.hierarchyList.get(0).getCategoryId(), false, OrderTaking.items, false);
        assertEquals(1, norm.size());
        assertEquals("3", norm.get(0).getItemNumber());
        assertEquals("1", norm.get(0).getNormItemFlag());
    }

    @Test
    public void mustStockFilterIsOfferedInTheV2Screen() throws Exception {
        // the settings for the newer order screen and the must-stock filter, as the sync stores them
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'OrderVersion', '1')", new Object[]{});
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'MustStockFlag', '1')", new Object[]{});
        RouteInfo.store.clear();
        AppSettings.store.clear();
        OrderTakingV2 screen = OrderTakingTest.next(OrderTakingTest.tapOrder(), OrderTakingV2.class);
        // the ORDER module's norm, the must-stock filter (a product is flagged MustStock), the screen's own entry
        assertEquals("[Must sell lines, " + screen.getString(R.string.LblText_MSTCK) + ", Order Taken]", names());
    }
}
