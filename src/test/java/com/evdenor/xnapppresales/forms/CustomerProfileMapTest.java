package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.data.CustomerInfo;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomerProfileMapTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        new CustomerInfo(app).setCustomerId(1001);
    }

    @Test
    public void customerMap_marksTheStoreAndCentresOnIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerProfileMapActivity.class)
                .putExtra(CustomerProfileMapActivity.EXTRA_LATITUDE, 25.14)
                .putExtra(CustomerProfileMapActivity.EXTRA_LONGITUDE, 55.22)
                .putExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, 1);
        CustomerProfileMapActivity screen = Robolectric.buildActivity(CustomerProfileMapActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.map.getMarkers().size());
        assertEquals("Sample Market", screen.map.getMarkers().get(0).getTitle());
        assertEquals(25.14, screen.map.getCameraTarget().latitude, 1e-6);
    }
}
