package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CustPromotionListTest {

    static CustPromotionList open(String customerId) throws Exception {
        SampleDatabase.open();
        CustomerInfo.store.put("CustomerID", customerId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustPromotionList.class)
                .putExtra("TransactionType", 1).putExtra("ItemTransactionType", (byte) 1);
        return Robolectric.buildActivity(CustPromotionList.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        RouteInfo.store.clear();
    }

    @Test
    public void orderNextOpensTheCustomersPromotionsAndNextAppliesThem() throws Exception {
        // an order of 5 on the first item, taken from the visit menu on a route with promotions on
        XnappPreSalesMain app = SampleDatabase.open();
        RouteInfo.store.put("PromotionFlag", "1");
        Intent open = ReturnsDamagesTest.openFromVisitMenu(app, R.string.MenuBtnText_Order);
        OrderTaking order = Robolectric.buildActivity(OrderTaking.class, open).setup().get();
        for (int i = 0; i < 50 && order.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            ReturnsDamagesTest.idle(0);
        }
        order.expandableList.performItemClick(null, 0, 0);
        order.findViewById(R.id.btnKeyPad5).performClick();
        order.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Intent promotions = shadowOf(order).getNextStartedActivity();
        assertEquals(CustPromotionList.class.getName(), promotions.getComponent().getClassName());

        CustPromotionList screen = Robolectric.buildActivity(CustPromotionList.class, promotions).setup().get();
        assertEquals(2, CustPromotionList.promotionList.size());
        assertEquals(21, CustPromotionList.summaries.get(0).getPlanNumber());
        assertEquals(2, screen.listView.getAdapter().getCount());
        screen.onCustomMenuItemSelected(screen.footerToolbar.getMenu().findItem(R.id.item_next));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutPromotionsTheListIsSkipped() throws Exception {
        CustPromotionList screen = open("1002");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void promotionSummaryListsTheLinesThePromotionsLeft() throws Exception {
        // (job 5, summary: ReturnSummary's and OrderSummary's promotions menu opens it without extras)
        XnappPreSalesMain app = SampleDatabase.open();
        new CustomerInfo(app).load(1001);
        // an invoice discount line as the promotion step leaves it in OrderCalculator.orderLines
        OrderCalculator.OrderLine line = new OrderCalculator(app).new OrderLine();
        line.setReasonCode("PR22");
        line.setManufactureCode("Invoice discount");
        line.setPromotionTypeCode(5);
        line.setAmount(10);
        OrderCalculator.orderLines.add(line);
        try {
            PromotionSummary summary = Robolectric.buildActivity(PromotionSummary.class).setup().get();
            for (int i = 0; i < 50 && summary.listView.getAdapter() == null; i++) {
                Thread.sleep(100);
                ReturnsDamagesTest.idle(0);
            }
            assertEquals(1, summary.listView.getAdapter().getCount());
            assertEquals("Amount Off Invoice", summary.summaryRows.get(0).get("Type"));
            assertEquals("10.00", summary.summaryRows.get(0).get("Value"));
        } finally {
            OrderCalculator.orderLines.clear();
        }
    }
}
