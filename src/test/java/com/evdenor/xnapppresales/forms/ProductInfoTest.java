package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The product information of the pre-sales route, from the start to the main menu's Info: the brand filter
// narrows the product list.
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

    /** The filter row as shown: its headers and the count after its label. */
    static String count(Activity screen) {
        return Journey.shown((View) screen.findViewById(R.id.ItemCount).getParent()).toString();
    }

    /** From the start on the pre-sales route: the main menu's Info, then its entry of the given title. */
    static Activity openFromInfoMenu(int title) throws Exception {
        Activity info = Journey.start().tapMainMenu(R.string.MenuBtnText_Info);
        return Journey.tap(info, info.getString(title));
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void brandFilter_narrowsTheProductList() throws Exception {
        ProductInfo screen = (ProductInfo) openFromInfoMenu(R.string.MenuBtnText_Product);
        assertEquals(3, rows(screen.lv));
        assertTrue(count(screen), count(screen).contains("=Items, ItemCount=: 3"));     // the count after its label
        // tap the brand header: the filter screen opens on the brand level
        screen.ontvSpnCategoryClick(screen.Category1View);
        Intent filter = shadowOf(screen).getNextStartedActivity();
        // turned before the pick: the recreated screen lists the brands again
        FilterHierarchy filterScreen = Robolectric.buildActivity(FilterHierarchy.class, filter).setup().recreate().get();
        shadowOf(filterScreen.listView).performItemClick(2);     // Snacks
        assertEquals(Activity.RESULT_OK, shadowOf(filterScreen).getResultCode());
        screen.onActivityResult(5, Activity.RESULT_OK, shadowOf(filterScreen).getResultIntent());
        assertEquals("Snacks", screen.Category1View.getText().toString());
        assertEquals(1, screen.lv.getAdapter().getCount());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void closedWhileLoading_leavesNoLoadingDialog() throws Exception {
        ProductInfo shown = (ProductInfo) openFromInfoMenu(R.string.MenuBtnText_Product);
        // the same screen again, closed (e.g. turned) before its products are loaded
        ActivityController<ProductInfo> again = Robolectric.buildActivity(ProductInfo.class, shown.getIntent()).create();
        assertTrue(again.get().dialog.isShowing());
        again.destroy();
        assertFalse(again.get().dialog.isShowing());
        Thread.sleep(1000);                                     // the load ends on its worker thread
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.get().lv.getAdapter());                // and is not laid out on the closed screen
    }
}
