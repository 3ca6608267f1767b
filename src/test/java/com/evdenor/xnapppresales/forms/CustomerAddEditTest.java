package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import app.data.CustomerInfo;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CustomerAddEditTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
    }

    String text(String sql) {
        Cursor cursor = app.dbHelper.rawQuery(sql, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Test
    public void newCustomerSaved_joinsTheRouteUnderANegativeId() {
        CustomerAddEdit screen = Robolectric.buildActivity(CustomerAddEdit.class).setup().get();
        ((EditText) screen.findViewById(com.evdenor.xnappsales.ulth.R.id.etCustomerName)).setText("New Bakery");
        ((EditText) screen.findViewById(com.evdenor.xnappsales.ulth.R.id.etCity)).setText("Dubai");
        screen.findViewById(com.evdenor.xnappsales.ulth.R.id.btnSave).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("NEW1|New Bakery|-2", text("SELECT CustomerCode || '|' || CustomerName || '|' || CustomerType FROM RtCustomer WHERE CustomerID = -1"));
        assertEquals("3", text("SELECT SequenceNumber FROM RtRouteCustomer WHERE CustomerID = -1"));
    }

    @Test
    public void customerWithoutName_isNotSaved() {
        CustomerAddEdit screen = Robolectric.buildActivity(CustomerAddEdit.class).setup().get();
        screen.findViewById(com.evdenor.xnappsales.ulth.R.id.btnSave).performClick();
        assertEquals(null, text("SELECT CustomerID FROM RtCustomer WHERE CustomerID < 0"));
    }

    @Test
    public void noSaleReasonPicked_recordsTheNoSaleOfTheVisit() {
        new CustomerInfo(app).setCustomerId(1001);
        NoSales screen = Robolectric.buildActivity(NoSales.class).setup().get();
        assertEquals(3, screen.reasonList.getCount());
        Shadows.shadowOf(screen.reasonList).performItemClick(1);

        assertEquals("1", text("SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionType = 4 AND CustomerID = 1001 AND NoSaleReasonCode = '2'"));
        assertEquals("4", text("SELECT ServiceStatus FROM RtRouteCustomer WHERE CustomerID = 1001"));
    }
}
