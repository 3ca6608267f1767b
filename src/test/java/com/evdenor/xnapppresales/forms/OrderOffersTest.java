package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.VisitKeyManager;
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

// Issue 6 job 1 for sample customer 1001, reached from the visit's operation menu: what the order screen shows
// besides prices: the customer's promotions (before the summary) and the norm filter of the ORDER module.
@RunWith(RobolectricTestRunner.class)
public class OrderOffersTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        app.stringItems = new ArrayList<>();   // as MainMenu leaves it at start-up
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'MenuFlags', '00010')", new Object[]{});
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(new VisitKeyManager(app).createVisit(CustomerInfo.getCustomerCode(), 1));
    }

    @After
    public void tearDown() {
        OrderCalculator.resetState();
        CustPromotionList.promoList.clear();
        TransactionBase.hierarchyList = null;
        OperationMenu.pendingAutoOpen = false;
        RouteInfo.store.clear();
        AppSettings.store.clear();
        TestBackend.stop();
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
        OrderTakingTest.next(OrderTakingTest.tapOrder(), OrderTaking.class);
        // step 1 of module ORDER, then the screen's own "order taken" entry
        assertEquals("MSL", TransactionBase.hierarchyList.get(0).getCategoryNumber());
        assertEquals("[Must sell lines, Order Taken]", names());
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
