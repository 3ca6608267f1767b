package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import chartviews.ChartView;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The customer dashboard before an offline visit and its sales review, from the start on the pre-sales route whose
 * profile stays open and shows the dashboard before an offline visit (PreSales.Profile, configFlags 00001010).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDashboardTest {

    @After
    public void tearDown() {
        TestBackend.stop();
        CustomerSelection.visitFromSelection = false;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void offlineVisit_passesTheDashboardOfTargetsAndItsSalesReview() throws Exception {
        Journey journey = Journey.start("PreSales.Profile");
        CustomerProfile profile = (CustomerProfile) journey.customer("C1001");
        profile.btnNext(null);

        CustomerDashboard dashboard = Journey.build(profile, CustomerDashboard.class);
        assertEquals(2, ((ListView) dashboard.findViewById(R.id.lvCustomerDashboard)).getAdapter().getCount());
        assertTrue(Journey.rowsShown(dashboard, R.id.lvCustomerDashboard) > 0);   // on a phone's screen
        assertEquals("Percent growth: 12.5", ((TextView) dashboard.findViewById(R.id.tvPercentGrowth)).getText().toString());
        // the channel sub type: C1001's downloaded sub channel (CategoryCode2)
        assertEquals("Channel sub type: Supermarket chain", ((TextView) dashboard.findViewById(R.id.tvChannelSubtype)).getText().toString());
        // the header, then each target's figures beside their labels, and no blank line after them
        String shown = Journey.shown(dashboard.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.matches(".*tvCabinetCapacity=Cabinets capacity: 1500, tvLabel=Beverage Cases, =Achieved, tvValue=90.00, =Target, tvTarget=100, bulletChart1, "
                + "tvLabel=Sales Value, =Achieved, tvValue=3600.00, =Target, tvTarget=5000, bulletChart1, item_one_click=More.*"));

        dashboard.handleMenuItem(new RoboMenuItem(1));
        CustomerReview review = Journey.build(dashboard, CustomerReview.class);
        Journey.idle();
        ExpandableListView performance = review.findViewById(R.id.listView_CustomerReviewExpandable);
        assertEquals(2, performance.getExpandableListAdapter().getGroupCount());
        assertTrue(Journey.rowsShown(review, R.id.listView_CustomerReviewExpandable) > 0);   // on a phone's screen
        assertEquals("Channel sub type: Supermarket chain", ((TextView) review.findViewById(R.id.tvChannelSubtype)).getText().toString());

        // Invoice Ageing, then its chart: the pie holds every bucket, 30+ (INV-9001, 2800.00) beside 0 - 10 (INV-9002)
        for (int item : new int[]{2, 113}) {
            Toolbar bar = review.headerToolbar.getMenu().findItem(item) != null ? review.headerToolbar : review.menuBar;
            bar.getMenu().performIdentifierAction(item, 0);
            Journey.idle();
        }
        ChartView pie = (ChartView) review.invoiceChartLayout.getChildAt(0);
        assertArrayEquals(new double[]{2000, 0, 0, 2800}, pie.series[0], 0.001);

        // Promotions: the customer's promotion whose quota is not used up (PR01, 4 of 20)
        review.onMenuItemSelected(new RoboMenuItem(4));
        assertEquals(1, review.listView.getAdapter().getCount());
        assertEquals("PR01", ((java.util.Map<?, ?>) review.listView.getAdapter().getItem(0)).get("code"));

        // Sales History: the customer's average and month-to-date sales as downloaded (AverageSales, MTDSales)
        review.onMenuItemSelected(new RoboMenuItem(3));
        assertEquals(" : 950.00| : 1200.00", ((TextView) review.findViewById(R.id.txtAvgSales)).getText() + "|"
                + ((TextView) review.findViewById(R.id.txtMTDSalesVal)).getText());
    }

    @Test
    public void configuredHeaderInPerfectStoreMode0_answersTheIqRowFromTheTargets() throws Exception {
        Journey journey = Journey.start("PreSales.LayoutV1.Dashboard");
        CustomerProfileV1 profile = (CustomerProfileV1) journey.customer("C1001");
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        profile.btnNext();
        CustomerDashboardV2 dashboard = Journey.build(profile, CustomerDashboardV2.class);
        // the header's one field (value 23); C1001 reached 72% of its Sales Value target, below the threshold of 80%
        assertEquals(1, dashboard.customHeaderRows.size());
        assertEquals("No", ((TextView) dashboard.customHeaderRows.get(0).getView()).getText().toString());
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
