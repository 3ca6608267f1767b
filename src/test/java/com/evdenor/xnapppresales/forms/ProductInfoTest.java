package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductInfoTest {

    static int rows(ListView list) throws InterruptedException {
        // the products load on a worker thread that posts the list back to the main thread
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void brandFilter_narrowsTheProductList() throws Exception {
        SampleDatabase.open();
        ProductInfo screen = Robolectric.buildActivity(ProductInfo.class).setup().get();
        assertEquals(3, rows(screen.lv));

        // tap the brand header: the filter screen opens on the brand level
        screen.ontvSpnCategoryClick(screen.Category1View);
        Intent filter = shadowOf(screen).getNextStartedActivity();
        FilterHierarchy filterScreen = Robolectric.buildActivity(FilterHierarchy.class, filter).setup().get();
        shadowOf(filterScreen.listView).performItemClick(2);     // Snacks

        assertEquals(Activity.RESULT_OK, shadowOf(filterScreen).getResultCode());
        screen.onActivityResult(5, Activity.RESULT_OK, shadowOf(filterScreen).getResultIntent());
        assertEquals("Snacks", screen.Category1View.getText().toString());
        assertEquals(1, screen.lv.getAdapter().getCount());
    }
}
