package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import app.data.OrderCalculator;
import app.data.VisitSession;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import model.PromoSummaryItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

// The V1 order of sample customer C1001 on the pre-sales route, from the start: 12 cola and 5 chips typed on the
// keypad; Next lists the customer's two promotions, which earn plan 21 (10 cola: 1 water free) and plan 22 (5% off
// the chips line); both reach the summary, its total and the saved rows.
@RunWith(RobolectricTestRunner.class)
public class OrderFreeGoodsTest {

    @After
    public void tearDown() {
        OrderCalculator.resetState();
        TestBackend.stop();
    }

    @Test
    public void freeGoodsAndLineDiscountReachTheSummaryAndTheSavedRows() throws Exception {
        Journey journey = Journey.start();
        OrderTaking screen = (OrderTaking) OrderTakingTest.open(journey, TestBackend.PRE_SALES);
        OrderTakingTest.type(screen, "ITM001", R.id.btnKeyPad1, R.id.btnKeyPad2);
        OrderTakingTest.type(screen, "ITM003", R.id.btnKeyPad5);
        assertEquals(12.0, OrderTakingTest.item("ITM001").getQuantity(), 0.001);
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        CustPromotionList promotions = OrderTakingTest.next(screen, CustPromotionList.class);
        ListView list = promotions.findViewById(R.id.lvCustPromotions);
        assertEquals(2, list.getCount());
        assertEquals("Cola free goods", ((PromoSummaryItem) list.getItemAtPosition(0)).getPromoTitle());
        assertEquals("Chips discount", ((PromoSummaryItem) list.getItemAtPosition(1)).getPromoTitle());
        promotions.onCustomMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());

        OrderSummary summary = OrderTakingTest.next(screen, OrderSummary.class);
        // 12 x 35.00 + 5 x 23.50 less 5% of the chips line (5.875), plus 5% tax
        assertEquals("558.21", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());
        ArrayList<String> rows = new ArrayList<>();
        for (OrderSummary.SummaryRow row : summary.displayRows) {
            rows.add(row.getItemCode() + " " + row.getQuantity() + " " + row.getAmountText());
        }
        assertTrue(rows.toString(), rows.contains("ITM002 1.0 0.00(" + summary.getString(R.string.LblText_OrdSummaryF) + ")"));
        assertTrue(rows.toString(), rows.contains("ITM003 5.0 111.63"));
        OrderTakingTest.save(screen, summary, OrderTakingTest.confirm(summary));   // past the credit alert

        Cursor c = journey.app.dbHelper.rawQuery("SELECT ItemNumber, ItemQuantity, IsFreeGood, ItemTotalPromotion FROM RtCstTrnDetail WHERE VisitKey = ? ORDER BY ItemNumber",
                new String[]{String.valueOf(VisitSession.getVisitKey())});
        StringBuilder details = new StringBuilder();
        while (c.moveToNext()) {
            details.append(c.getInt(0)).append(" ").append(c.getDouble(1)).append(" ").append(c.getInt(2)).append(" ").append(c.getDouble(3)).append(";");
        }
        c.close();
        assertEquals("1 12.0 0 0.0;2 1.0 1 0.0;3 5.0 0 1.175;", details.toString());
        c = journey.app.dbHelper.rawQuery("SELECT PromotionPlanNumber, PromotionTypeCode, ItemNumber, PromotionQuantity, PromotionAmount FROM RtPromoDetail"
                + " WHERE VisitKey = ? ORDER BY PromotionPlanNumber", new String[]{String.valueOf(VisitSession.getVisitKey())});
        StringBuilder promos = new StringBuilder();
        while (c.moveToNext()) {
            promos.append(c.getInt(0)).append(" ").append(c.getInt(1)).append(" ").append(c.getString(2)).append(" ")
                    .append(c.getDouble(3)).append(" ").append(c.getDouble(4)).append(";");
        }
        c.close();
        assertEquals("21 4 2 1.0 0.0;22 2 3 5.0 1.175;", promos.toString());
    }
}
