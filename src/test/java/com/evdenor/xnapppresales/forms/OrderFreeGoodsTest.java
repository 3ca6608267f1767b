package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import app.data.AppSettings;
import app.data.CreditControl;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.VisitSession;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;
import order.OrderData.OrderItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

// Promotions of sample customer 1001 applied to an order taken from the operation menu: plan 21 (10 cola
// earn 1 water free) and plan 22 (5% off chips) reach the summary, its total and the saved rows.
@RunWith(RobolectricTestRunner.class)
public class OrderFreeGoodsTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = OrderTakingTest.startOrderVisit();
        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES (?, ?, ?, ?)", new Object[]{"RouteInfo", -1, "PromotionFlag", "1"});
        RouteInfo.store.clear();
        CreditControl.creditLimit = 1000;                         // room for the order
    }

    @After
    public void tearDown() {
        CreditControl.creditLimit = 0;
        CreditControl.customerBalanceDue = 0;
        OrderCalculator.resetState();
        CustPromotionList.promoList.clear();
        OperationMenu.pendingAutoOpen = false;
        RouteInfo.store.clear();
        AppSettings.store.clear();
        TestBackend.stop();
    }

    @Test
    public void freeGoodsAndDiscountReachTheSummaryAndTheSavedRows() throws Exception {
        OrderTaking screen = OrderTakingTest.next(OrderTakingTest.tapOrder(), OrderTaking.class);
        OrderTakingTest.enterOnFirstItem(screen, R.id.btnKeyPad5);        // 5 chips (item 3): plan 22
        // 10 cola (item 1): plan 21. The V1 screen lists only chips for 1001 on the sample data, so the
        // line is added as the keypad adds one.
        OrderItem cola = new OrderData().new OrderItem();
        cola.setItemNumber("1");
        cola.setItemCode("ITM001");
        cola.setTransactionType("1");
        cola.setItemPrice(35.0);
        cola.setQuantity(10.0);
        cola.setNetAmount(350.0);
        OrderTaking.items.add(cola);
        screen.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        CustPromotionList promotions = OrderTakingTest.next(screen, CustPromotionList.class);
        promotions.onCustomMenuItemSelected(new RoboMenuItem(R.id.item_next));
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());

        OrderSummary summary = OrderTakingTest.next(screen, OrderSummary.class);
        // 467.50 less 5% (23.375), plus 5% tax
        assertEquals("466.33", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());
        ArrayList<String> rows = new ArrayList<>();
        for (OrderSummary.SummaryRow row : summary.displayRows) {
            rows.add(row.getItemCode() + " " + row.getQuantity() + " " + row.getAmountText());
        }
        assertTrue(rows.toString(), rows.contains("ITM002 1.0 0.00(" + summary.getString(R.string.LblText_OrdSummaryF) + ")"));
        assertEquals(null, OrderTakingTest.confirm(summary));
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        OrderTakingTest.idle(0);

        Cursor c = app.dbHelper.rawQuery("SELECT ItemNumber, ItemQuantity, IsFreeGood FROM RtCstTrnDetail WHERE VisitKey = ? ORDER BY ItemNumber",
                new String[]{String.valueOf(VisitSession.getVisitKey())});
        StringBuilder details = new StringBuilder();
        while (c.moveToNext()) {
            details.append(c.getInt(0)).append(" ").append(c.getDouble(1)).append(" ").append(c.getInt(2)).append(";");
        }
        c.close();
        assertEquals("1 10.0 0;2 1.0 1;3 5.0 0;", details.toString());
        c = app.dbHelper.rawQuery("SELECT PromotionPlanNumber, PromotionTypeCode, ItemNumber, PromotionQuantity, PromotionAmount FROM RtPromoDetail"
                + " WHERE VisitKey = ? ORDER BY PromotionPlanNumber", new String[]{String.valueOf(VisitSession.getVisitKey())});
        StringBuilder promos = new StringBuilder();
        while (c.moveToNext()) {
            promos.append(c.getInt(0)).append(" ").append(c.getInt(1)).append(" ").append(c.getString(2)).append(" ")
                    .append(c.getDouble(3)).append(" ").append(c.getDouble(4)).append(";");
        }
        c.close();
        assertEquals("21 4 2 1.0 0.0;22 6 null 5.0 23.375;", promos.toString());
    }
}
