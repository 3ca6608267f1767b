package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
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

// The V1 order of sample customer C1001 on the pre-sales route, from the start: 288 cola (12 cases) and 100 chips
// (5 cases) typed on the keypad in units; Next lists the customer's two promotions, whose ranges count cases: plan 21
// (10-19 cases of cola: 1 case of water free) and plan 22 (5% off the chips line); both reach the summary, its lines,
// gross and total, and the saved rows.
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
        OrderTakingTest.type(screen, "ITM001", R.id.btnKeyPad2, R.id.btnKeyPad8, R.id.btnKeyPad8);   // 288 cans: 12 cases
        OrderTakingTest.type(screen, "ITM003");
        screen.btnKeyPadBackSpace(null);                                  // "<" on an empty entry
        for (int key : new int[]{R.id.btnKeyPad1, R.id.btnKeyPad0, R.id.btnKeyPad0}) {     // 100 bags: 5 cases
            screen.findViewById(key).performClick();
        }
        assertEquals(288.0, OrderTakingTest.item("ITM001").getQuantity(), 0.001);
        assertEquals(100.0, OrderTakingTest.item("ITM003").getQuantity(), 0.001);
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
        // 288 x 35.00 + 100 x 23.50 less 5% of the chips line (117.50), plus 5% tax; the gross before the discount
        assertEquals("12928.13", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());
        assertEquals("Gross Amt: 12430.00|Cust Bal: 4800.00|Cust Code: C1001|ONI: 0.00", ((TextView) summary.findViewById(R.id.txtVolDiscount)).getText() + "|" + ((TextView) summary.findViewById(R.id.txtCustBal)).getText()
                + "|" + ((TextView) summary.findViewById(R.id.txtCustCode)).getText() + "|" + ((TextView) summary.findViewById(R.id.txtONITitle)).getText());
        ListView lines = OrderTakingTest.summaryLines(summary, 3);
        assertEquals(3, lines.getAdapter().getCount());
        View chips = lines.getAdapter().getView(1, null, lines);
        assertEquals("ITM003", ((TextView) chips.findViewById(R.id.tv1)).getText().toString());
        assertEquals("2232.50", ((TextView) chips.findViewById(R.id.tv4)).getText().toString());
        ArrayList<String> rows = new ArrayList<>();
        for (OrderSummary.SummaryRow row : summary.displayRows) {
            rows.add(row.getItemCode() + " " + row.getQuantity() + " " + row.getAmountText());
        }
        assertTrue(rows.toString(), rows.contains("ITM002 12.0 0.00(Free)"));
        assertTrue(rows.toString(), rows.contains("ITM003 100.0 2232.50"));
        OrderTakingTest.save(screen, summary, OrderTakingTest.confirm(summary));   // past the credit alert

        Cursor c = journey.app.dbHelper.rawQuery("SELECT ItemNumber, ItemQuantity, IsFreeGood, ItemTotalPromotion FROM RtCstTrnDetail WHERE VisitKey = ? ORDER BY ItemNumber",
                new String[]{String.valueOf(VisitSession.getVisitKey())});
        StringBuilder details = new StringBuilder();
        while (c.moveToNext()) {
            details.append(c.getInt(0)).append(" ").append(c.getDouble(1)).append(" ").append(c.getInt(2)).append(" ").append(c.getDouble(3)).append(";");
        }
        c.close();
        assertEquals("1 288.0 0 0.0;2 12.0 1 0.0;3 100.0 0 1.175;", details.toString());
        c = journey.app.dbHelper.rawQuery("SELECT PromotionPlanNumber, PromotionTypeCode, ItemNumber, PromotionQuantity, PromotionQuantityA, PromotionAmount FROM RtPromoDetail"
                + " WHERE VisitKey = ? ORDER BY PromotionPlanNumber", new String[]{String.valueOf(VisitSession.getVisitKey())});
        StringBuilder promos = new StringBuilder();
        while (c.moveToNext()) {
            promos.append(c.getInt(0)).append(" ").append(c.getInt(1)).append(" ").append(c.getString(2)).append(" ")
                    .append(c.getDouble(3)).append(" ").append(c.getDouble(4)).append(" ").append(c.getDouble(5)).append(";");
        }
        c.close();
        // the free goods in units (12 water: 1 case) and in the plan's unit (1 case)
        assertEquals("21 4 2 12.0 1.0 0.0;22 2 3 100.0 0.0 1.175;", promos.toString());
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
