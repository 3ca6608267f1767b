package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import app.data.AppSettings;

import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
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

    /** The info menu (product info offered) with the entry of the given title tapped. */
    static Intent openFromInfoMenu(int title) throws Exception {
        SampleDatabase.open();
        AppSettings.store.put("ProductInfoSetting", "1");
        InfoMenu menu = Robolectric.buildActivity(InfoMenu.class).setup().get();
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5000);   // past the double-tap guard
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i).title.equals(menu.getString(title))) {
                shadowOf((ListView) menu.findViewById(R.id.lv_MainMenu)).performItemClick(i);
            }
        }
        return shadowOf(menu).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        AppSettings.store.clear();
    }

    @Test
    public void brandFilter_narrowsTheProductList() throws Exception {
        Intent open = openFromInfoMenu(R.string.MenuBtnText_Product);
        ProductInfo screen = Robolectric.buildActivity(ProductInfo.class, open).setup().get();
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
