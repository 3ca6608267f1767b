package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.data.DatabaseHelper;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

// The promotions of the pre-sales route, from the start to the main menu's Info: the list shows a promotion's remaining
// quota; a tapped promotion opens the details of its own plan, with its tabs, and is kept in the route's promotion summary.
@RunWith(RobolectricTestRunner.class)
public class PromotionDetailsMainV1Test {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    static PromotionDetailsMainV1 details(PromotionInfo info, int row) {
        View view = info.listView.getAdapter().getView(row, null, info.listView);
        view.findViewById(R.id.lstRowPromotionMain).performClick();
        Intent details = shadowOf(info).getNextStartedActivity();
        return Robolectric.buildActivity(PromotionDetailsMainV1.class, details).setup().get();
    }

    @Test
    public void tappedPromotionShowsItsOwnPlan() throws Exception {
        OrderTakingTest.logMark = 0;
        Journey journey = Journey.start();
        PromotionInfo info = promotions(journey);
        assertEquals(2, info.listView.getAdapter().getCount());
        // Q21 takes the customer quota (no location quota): the download's customer row, 10 less 2 used
        assertEquals(List.of("tvSchemeDesc=Buy 10 Cola get 1 Water free", "tvSchemeCode=Q21", "tvQualification=Cola 330ml x24",
                "tvRemQuota=8.00"), Journey.shown(info.listView).subList(0, 4));
        assertEquals("", OrderTakingTest.errorsLogged());
        // plan 21: free goods with route and customer quota
        PromotionDetailsMainV1 cola = details(info, 0);
        assertEquals("Buy 10 Cola get 1 Water free", ((TextView) cola.findViewById(R.id.txtDesc)).getText().toString());
        assertEquals("Valid on full cases only", ((TextView) cola.findViewById(R.id.tvDescription)).getText().toString());
        ViewPager pager = cola.findViewById(R.id.pager_promotion_details);
        // Range, Qualification (a qualifying plan with quota rows), Assignment (free goods), then the quota tabs
        assertEquals("Range", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Qualification", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Assignment", pager.getAdapter().getPageTitle(2).toString());
        // the plans opened are kept in the promotion summary of the route, outside a visit (visit key 0)
        details(info, 1);
        Cursor c = DatabaseHelper.getInstance().rawQuery("SELECT RouteKey, VisitKey, PromotionPlanNumber FROM RtPromoSummary ORDER BY PromotionPlanNumber", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getInt(0)).append(" ").append(c.getInt(1)).append(" ").append(c.getInt(2)).append(";");
        }
        c.close();
        assertEquals("1 0 21;1 0 22;", rows.toString());

        // the same day, an order of 12 cases of cola saved (its free case booked on Q21): the list reads 10 less 3 used
        OrderTaking order = (OrderTaking) OrderTakingTest.open(journey, TestBackend.PRE_SALES);
        OrderTakingTest.type(order, "ITM001", R.id.btnKeyPad2, R.id.btnKeyPad8, R.id.btnKeyPad8);
        order.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        OrderTakingTest.next(order, CustPromotionList.class).onCustomMenuItemSelected(new RoboMenuItem(R.id.item_next));
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        OrderSummary summary = OrderTakingTest.next(order, OrderSummary.class);
        OrderTakingTest.save(order, summary, OrderTakingTest.confirm(summary));   // past the credit alert
        assertEquals("tvRemQuota=7.00", Journey.shown(promotions(journey).listView).get(3));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    static PromotionInfo promotions(Journey journey) {
        Activity info = journey.tapMainMenu(R.string.MenuBtnText_Info);
        return (PromotionInfo) Journey.tap(info, info.getString(R.string.MenuBtnText_Promotion));
    }
}
