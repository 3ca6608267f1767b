package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.data.OrderCalculator;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

// The customer's promotions between the order screen and its summary, from the start on the pre-sales route: the
// promotion summary lists the lines the promotions left.
@RunWith(RobolectricTestRunner.class)
public class CustPromotionListTest {

    @After
    public void tearDown() {
        OrderCalculator.resetState();
        TestBackend.stop();
    }

    /** The order of the customer with 100 chips (5 cases) typed, then Next: the promotion list it started. */
    static CustPromotionList promotions(String customerCode, OrderTaking[] order) throws Exception {
        Journey journey = Journey.start();
        OperationMenu visit = journey.visit(customerCode);
        OrderTaking screen = (OrderTaking) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order));
        StockTakeTest.waitForRows(screen);
        OrderTakingTest.type(screen, "ITM003", R.id.btnKeyPad1, R.id.btnKeyPad0, R.id.btnKeyPad0);
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        order[0] = screen;
        return OrderTakingTest.next(screen, CustPromotionList.class);
    }

    @Test
    public void promotionSummaryListsTheLinesThePromotionsLeft() throws Exception {
        OrderTaking[] order = new OrderTaking[1];
        CustPromotionList list = promotions("C1001", order);
        list.onCustomMenuItemSelected(new RoboMenuItem(R.id.item_next));
        shadowOf(order[0]).receiveResult(shadowOf(order[0]).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        OrderTakingTest.next(order[0], OrderSummary.class);                // applies the promotions
        // (the summaries' promotions menu opens it without extras)
        PromotionSummary summary = Robolectric.buildActivity(PromotionSummary.class).setup().get();
        for (int i = 0; i < 50 && summary.listView.getAdapter() == null; i++) {
            Thread.sleep(100);
            Journey.idle();
        }
        // plan 22's 5% off the chips line (5 cases in its range of 1-99): 100 x 1.175
        assertEquals(1, summary.listView.getAdapter().getCount());
        assertEquals("Percent Off Line Item", summary.summaryRows.get(0).get("Type"));
        assertEquals("117.50", summary.summaryRows.get(0).get("Value"));
        assertEquals("PR22 5% off Potato Chips", summary.summaryRows.get(0).get("Code") + " " + summary.summaryRows.get(0).get("Description"));
    }
}
