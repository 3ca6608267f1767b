package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import app.data.CurrencySettings;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XnappBaseActivityTest {

    /** A screen overriding hooks under the names the app's screens use. */
    public static class Screen extends XnappBaseActivity {
        String events = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cust_promotion_list);
            setupToolbar(true, false, true, true, false, new int[]{R.id.item_next, 107}, new int[]{102}, "Promotions");
        }

        @Override
        public boolean onToolbarItemSelected(MenuItem item) {
            if (item.getItemId() == 107) {
                events += "print;";
                return true;
            }
            return false;
        }

        @Override
        public void onNextPressed() {
            events += "next;";
        }

        @Override
        public void onNavigateBack() {
            events += "back;";
        }
    }

    @Test
    public void toolbarItemsAndNavigationReachTheScreensHooks() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        new CurrencySettings(app).initialize();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        assertEquals("Promotions", screen.headerToolbar.getTitle().toString());
        assertSame(screen.footerToolbar, screen.toolbar);
        assertTrue(screen.footerToolbar.getMenu().findItem(R.id.item_next).isVisible());

        screen.onToolbarItem(screen.footerToolbar.getMenu().findItem(107));
        screen.onToolbarItem(screen.footerToolbar.getMenu().findItem(R.id.item_next));
        for (int i = 0; i < screen.headerToolbar.getChildCount(); i++) {
            View child = screen.headerToolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertEquals("print;next;back;", screen.events);
    }
}
