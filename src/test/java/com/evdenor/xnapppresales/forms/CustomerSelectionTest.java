package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import app.data.VisitKeyManager;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import model.CustomerDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomerSelectionTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
    }

    int count(String sql, String... args) {
        Cursor cursor = app.dbHelper.rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void routeCustomerPicked_opensItsProfileForTheVisit() {
        CustomerSelection screen = Robolectric.buildActivity(CustomerSelection.class).setup().get();
        assertEquals(2, screen.listView.getCount());
        Shadows.shadowOf(screen.listView).performItemClick(0);

        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomerProfile.class.getName(), next.getComponent().getClassName());
        CustomerDetails picked = (CustomerDetails) next.getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
        assertEquals("C1001", picked.getCustomerCode());
        assertTrue(CustomerSelection.visitFromSelection);
    }

    @Test
    public void existingCustomerPicked_joinsTheDaysRoute() {
        CustomerSelectionExisting screen = Robolectric.buildActivity(CustomerSelectionExisting.class,
                new Intent().putExtra("WeekNumber", 1).putExtra("DayNumber", 2)).setup().get();
        assertEquals(1, screen.listView.getCount());
        Shadows.shadowOf(screen.listView).performItemClick(0);

        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1003, shadow.getResultIntent().getIntExtra("CustomerID", 0));
        assertEquals(1, count("SELECT COUNT(*) FROM RtRouteCustomer WHERE CustomerID = 1003 AND IsExisting = 1 AND SequenceNumber = 3"));
    }

    @Test
    public void visitKeys_keepTheCustomersVisitOrTakeTheNextFree() {
        VisitKeyManager keys = new VisitKeyManager(app);
        assertEquals(1, keys.getVisitKey(1001));
        app.dbHelper.execSQL("INSERT INTO RtVisit (RouteKey, VisitKey, VisitID, CustomerID, VisitSequence) VALUES (1, 1, 1, 1001, 1)", new Object[0]);
        assertEquals(2, keys.getVisitKey(1002));
        assertEquals(1, keys.getVisitKey(1001));

        keys.setVisitStatus(1001, 2);
        assertEquals(1, count("SELECT COUNT(*) FROM RtRouteCustomer WHERE CustomerID = 1001 AND ServiceStatus = 2"));
    }
}
