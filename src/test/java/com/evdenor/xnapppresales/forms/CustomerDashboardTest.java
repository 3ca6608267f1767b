package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerInfo;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import model.CustomerDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerDashboardTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        new CustomerInfo(app).setCustomerId(1001);
    }

    @Test
    public void customerDashboard_showsTargetsAndGrowth() {
        CustomerDetails customer = new CustomerDetails();
        customer.setCustomerId(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDashboard.class)
                .putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", customer);
        CustomerDashboard screen = Robolectric.buildActivity(CustomerDashboard.class, intent).setup().get();
        assertEquals(2, ((ListView) screen.findViewById(R.id.lvCustomerDashboard)).getAdapter().getCount());
        assertTrue(((TextView) screen.findViewById(R.id.tvPercentGrowth)).getText().toString().endsWith("12.5"));
    }
}
