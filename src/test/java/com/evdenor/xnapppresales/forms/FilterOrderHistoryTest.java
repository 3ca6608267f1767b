package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;


import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

// The order history of customer C1001 (one pending order) narrowed by the status picked in
// FilterOrderHistory; clearing the filter asks for every status.
@RunWith(RobolectricTestRunner.class)
public class FilterOrderHistoryTest {

    static Intent pick(OrderHistoryList history, int row) {
        history.onCustomMenuItemSelected(new RoboMenuItem(R.id.item_filter));
        FilterOrderHistory filter = Robolectric.buildActivity(FilterOrderHistory.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        if (row < 0) {
            filter.finishWithAll();
        } else {
            ListView rows = filter.findViewById(R.id.listViewDetails);
            assertEquals(2, rows.getAdapter().getCount());       // pending, delivered
            SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5000);   // past the double-click window
            shadowOf(rows).performItemClick(row);
        }
        ShadowActivity result = shadowOf(filter);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        return result.getResultIntent();
    }

    @Test
    public void pickedStatusNarrowsTheHistoryAndClearShowsAll() throws Exception {
        // from the start on the pre-sales route with layout version 1: C1001's CustomerProfileV1, its Order History
        CustomerProfileV1 profile = (CustomerProfileV1) Journey.start("PreSales.LayoutV1").customer("C1001");
        profile.handleMenuItem(new RoboMenuItem(15));
        OrderHistoryList history = (OrderHistoryList) Journey.build(Journey.next(profile, OrderHistoryList.class));
        ListView orders = history.findViewById(R.id.listView);

        history.onActivityResult(1, Activity.RESULT_OK, pick(history, 0));     // pending
        assertEquals(1, orders.getAdapter().getCount());
        assertEquals("SO-501  2026-11-30  457.00", orders.getAdapter().getItem(0));   // its amount as an amount
        history.onActivityResult(1, Activity.RESULT_OK, pick(history, 1));     // delivered
        assertEquals(0, orders.getAdapter().getCount());
        Intent all = pick(history, -1);
        assertEquals(-2, all.getIntExtra("SELECTEDID", 0));      // clear: every status
        history.onActivityResult(1, Activity.RESULT_OK, all);
        assertEquals(1, orders.getAdapter().getCount());
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }
}
