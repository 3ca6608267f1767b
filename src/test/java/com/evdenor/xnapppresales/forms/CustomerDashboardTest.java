package com.evdenor.xnapppresales.forms;

import static com.evdenor.xnapppresales.forms.CustomerSelectionTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppConfig;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** The customer dashboard before an offline visit and its sales review (issue 12, jobs 2 and 4). */
@RunWith(RobolectricTestRunner.class)
public class CustomerDashboardTest {

    XnappPreSalesMain app;
    String configFlags;

    @Before
    public void setUp() throws Exception {
        configFlags = AppConfig.configFlags;
        app = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        AppConfig.configFlags = configFlags;
        CustomerSelection.visitFromSelection = false;
    }

    @Test
    public void offlineVisit_passesTheDashboardOfTargetsAndItsSalesReview() {
        // position 4: the profile stays open; position 6: offline, Next shows the dashboard first
        AppConfig.configFlags = "00001010";
        CustomerProfile profile = CustomerSelectionTest.openProfile();
        app.connected = false;
        profile.btnNext(null);

        CustomerDashboard dashboard = Robolectric.buildActivity(CustomerDashboard.class,
                started(profile, CustomerDashboard.class)).setup().get();
        assertEquals(2, ((ListView) dashboard.findViewById(R.id.lvCustomerDashboard)).getAdapter().getCount());
        assertTrue(((TextView) dashboard.findViewById(R.id.tvPercentGrowth)).getText().toString().endsWith("12.5"));

        dashboard.handleMenuItem(new RoboMenuItem(1));
        CustomerReview review = Robolectric.buildActivity(CustomerReview.class, started(dashboard, CustomerReview.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ExpandableListView performance = review.findViewById(R.id.listView_CustomerReviewExpandable);
        assertEquals(2, performance.getExpandableListAdapter().getGroupCount());
    }
}
