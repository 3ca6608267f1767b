package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The temporary price reductions of the pre-sales route, from the start to the main menu's Info: listed and
// narrowed by brand.
@RunWith(RobolectricTestRunner.class)
public class TPRInfoTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void priceReductionsAreListedAndNarrowedByBrand() throws Exception {
        TPRInfo screen = (TPRInfo) ProductInfoTest.openFromInfoMenu(R.string.TitleText_TPRInfo);
        assertEquals(1, ProductInfoTest.rows(screen.listView));     // the cola price off
        assertTrue(ProductInfoTest.count(screen), ProductInfoTest.count(screen).contains("=Items, ItemCount=: 1"));
        screen.ontvSpnCategoryClick(screen.categoryLabel1);
        FilterHierarchy filter = Robolectric.buildActivity(FilterHierarchy.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(filter.listView).performItemClick(2);               // Snacks
        screen.onActivityResult(5, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        assertEquals("Snacks", screen.categoryLabel1.getText().toString());
        assertEquals(0, screen.listView.getAdapter().getCount());
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
