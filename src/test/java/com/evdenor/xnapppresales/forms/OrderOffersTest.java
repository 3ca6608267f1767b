package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import app.data.OrderCalculator;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

// What the order screens of sample customer C1001 show besides prices, from the start: the items of its
// promotions marked, the norm filter of the ORDER module, and in the V2 screen the must-stock filter (C1001's
// route book holds a mandatory item).
@RunWith(RobolectricTestRunner.class)
public class OrderOffersTest {

    @After
    public void tearDown() {
        OrderCalculator.resetState();
        TransactionBase.hierarchyList = null;
        TransactionBase.priceDetails.clear();
        OperationMenu.pendingAutoOpen = false;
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
    public void promotedItemsAndTheNormsOfTheOrderModule() throws Exception {
        OrderTakingTest.open(Journey.start(), TestBackend.PRE_SALES);
        // item 1 qualifies for plan 21, item 3 for plan 22
        assertEquals("[1, 3]", promoted());
        // step 1 of module ORDER, then the screen's own "order taken" entry
        assertEquals("MSL", TransactionBase.hierarchyList.get(0).getCategoryNumber());
        assertEquals("[Must sell lines, Order Taken]", names());
    }

    @Test
    public void mustStockFilterIsOfferedInTheV2Screen() throws Exception {
        OrderTakingV2 screen = (OrderTakingV2) OrderTakingTest.open(Journey.start("PreSales.V2"), "PreSales.V2");
        // the ORDER module's norm, the must-stock filter, the screen's own entry
        assertEquals("[Must sell lines, " + screen.getString(R.string.LblText_MSTCK) + ", Order Taken]", names());
    }
}
