package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;


import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** The route review (issue 12, job 4). */
@RunWith(RobolectricTestRunner.class)
public class RouteReviewTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void messagesReview_listsTheRoutesMessages() {
        // the extra the dashboard's messages item passes
        RouteReview screen = Robolectric.buildActivity(RouteReview.class,
                new Intent(app, RouteReview.class).putExtra("ROUTEREVIEW_TYPE", 2)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView messages = screen.findViewById(R.id.listView_RouteReviewMessages);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("Promotion on beverage cases this week", ((Map<?, ?>) messages.getAdapter().getItem(0)).get("messages"));
    }

    @Test
    public void collectionReview_showsTheSalesLinearityByTenDays() {
        RouteReview screen = Robolectric.buildActivity(RouteReview.class,
                new Intent(app, RouteReview.class).putExtra("ROUTEREVIEW_TYPE", 1)).setup().get();
        // sample day (17th): sales 240 + 30 + 180 and collection 9505 of 500; documents of the 1st: 150.50 + 24
        assertEquals("174.50|0.00", screen.routeRows.get(0).get("Sales") + "|" + screen.routeRows.get(0).get("Colls"));
        assertEquals("450.00|500.00", screen.routeRows.get(1).get("Sales") + "|" + screen.routeRows.get(1).get("Colls"));
    }
}
