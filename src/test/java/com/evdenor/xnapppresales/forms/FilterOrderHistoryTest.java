package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.ListView;

import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FilterOrderHistoryTest {

    @Test
    public void chosenStatusIsReturnedAndClearReturnsAll() throws Exception {
        SampleDatabase.open();
        // the delivery statuses OrderHistoryList offers
        OrderHistoryList.filterItems.clear();
        OrderHistoryList.filterItems.add(new OrderHistoryList.FilterItem(0, "Pending", "Pending"));
        OrderHistoryList.filterItems.add(new OrderHistoryList.FilterItem(1, "Delivered", "Delivered"));

        FilterOrderHistory filter = Robolectric.buildActivity(FilterOrderHistory.class).setup().get();
        ListView rows = filter.findViewById(R.id.listViewDetails);
        assertEquals(2, rows.getAdapter().getCount());
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5000);   // past the double-click window
        shadowOf(rows).performItemClick(1);
        ShadowActivity result = shadowOf(filter);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(1, result.getResultIntent().getIntExtra("SELECTEDID", -1));

        FilterOrderHistory cleared = Robolectric.buildActivity(FilterOrderHistory.class).setup().get();
        cleared.finishWithAll();
        assertEquals(-2, shadowOf(cleared).getResultIntent().getIntExtra("SELECTEDID", -1));
    }
}
