package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;

import app.adapters.DebouncedViewClickListener;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import order.OrderData;

@RunWith(RobolectricTestRunner.class)
public class CoreSessionTest {

    private XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        new CurrencySettings(app).initialize();
        new CurrencySettings(app).refresh();
    }

    @Test
    public void settingsAreReadForTheRouteOverTheGeneralRows() {
        assertEquals("UAE", AppSettings.getCountryCode());
        assertEquals(2, CurrencySettings.getDecimalPlaces());
        assertEquals(5.0, TaxSettings.vatRate, 0.0001);
        assertArrayEquals(new double[]{1000, 500, 200, 100, 50, 20, 10, 5, 1}, AppSettings.getDenominations(), 0.0001);

        app.dbHelper.execSQL("INSERT INTO RtAppSettings VALUES ('AppSettings', 7, 'CountryCode', 'KSA')", new Object[]{});
        new AppSettings().loadSettings(app, 7);
        assertEquals("KSA", AppSettings.getCountryCode());
        new AppSettings().setActiveCustomerId(app, -1);
        assertEquals("UAE", AppSettings.getCountryCode());
    }

    @Test
    public void routeDateGivesWeekOfMonthAndDayOfWeekAndSessionIsStored() {
        RouteSession session = new RouteSession(app);
        session.setRouteDate("2026-12-03");
        assertEquals(1, RouteSession.getRouteWeek());
        assertEquals(5, RouteSession.getRouteDay());
        session.setRouteDate("2026-12-06");
        assertEquals(2, RouteSession.getRouteWeek());
        assertEquals(1, RouteSession.getRouteDay());

        RouteSession.setJourneyDate("2026-12-09");
        session.save();
        RouteSession.store.clear();
        assertEquals("2026-12-09", RouteSession.getJourneyDate());
        assertEquals(1, RouteSession.getRouteKey());
    }

    @Test
    public void customerIsLoadedAndItsVisitRecorded() {
        new CustomerInfo(app).load(1001);
        assertEquals("Sample Market", CustomerInfo.getCustomerName());
        assertEquals(1001, CustomerInfo.getCustomerId());
        CustomerInfo.saveGeoLocation(app, 55.5, 25.5);
        new CustomerInfo(app).load(1001);
        assertEquals(25.5, CustomerInfo.getLatitude(), 0.0001);

        VisitSession visit = new VisitSession(app);
        visit.setCustomerId(1001);
        visit.insertVisit();
        assertTrue(VisitSession.getVisitKey() > 0);
        VisitSession.saveEndGeo(app, 55.6, 25.6, 1001);
        VisitSession.recordVisitTime(app, 3, "C1001");
        try (Cursor c = VisitSession.getVisitCursor(app, 1001)) {
            assertTrue(c.moveToLast());
            assertEquals(55.6, c.getDouble(c.getColumnIndex("EndGeoCodeX")), 0.0001);
            assertEquals(3, c.getInt(c.getColumnIndex("TotalVisitTime")));
        }
        assertEquals(16.0, MessageHelper.getRemainingQuota(app, 1, 1001, "CS"), 0.0001);
    }

    @Test
    public void itemExciseAndFreeGoods() {
        OrderData.OrderItem item = new OrderData().new OrderItem();
        // Excise is 50% of the price less the discount; without VAT the net price is price plus excise.
        item.setUnitPrice(100);
        item.setDiscount(10);
        item.setExciseTax(50);
        item.calculateValues();
        item.calculateTaxes();
        assertEquals(45.0, item.getExciseTaxPerUnit(), 0.0001);
        assertEquals(135.0, item.getNetUnitPrice(), 0.0001);

        // ITM001 gives 1 free unit per full 10 ordered.
        item.setItemCode("ITM001");
        item.setOrderQty(25);
        assertEquals(2, new OrderSession(app).getFreeQty(2, item));
    }

    @Test
    public void debouncedClickWithinTheIntervalIsDropped() {
        final int[] clicks = {0};
        DebouncedViewClickListener listener = new DebouncedViewClickListener() {
            @Override
            public void handleClick(View view) {
                clicks[0]++;
            }
        };
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5000);
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 1500);
        listener.onClick(null);
        assertEquals(2, clicks[0]);
    }
}
