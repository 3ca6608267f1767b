package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionDetailsMainV1Test {

    @After
    public void tearDown() {
        AppSettings.store.clear();
    }

    @Test
    public void promotionFromTheInfoList_showsItsDetailsAndTabs() throws Exception {
        PromotionInfo info = Robolectric.buildActivity(PromotionInfo.class,
                ProductInfoTest.openFromInfoMenu(R.string.MenuBtnText_Promotion)).setup().get();
        assertEquals(2, info.listView.getAdapter().getCount());

        // tap the first promotion (plan 21: free goods with route and customer quota)
        View row = info.listView.getAdapter().getView(0, null, info.listView);
        row.findViewById(R.id.lstRowPromotionMain).performClick();
        Intent details = shadowOf(info).getNextStartedActivity();
        assertEquals(21, details.getIntExtra("PromoPlanNumber", 0));

        PromotionDetailsMainV1 screen = Robolectric.buildActivity(PromotionDetailsMainV1.class, details).setup().get();
        assertEquals("Valid on full cases only", ((TextView) screen.findViewById(R.id.tvDescription)).getText().toString());
        ViewPager pager = screen.findViewById(R.id.pager_promotion_details);
        // Range, Qualification (a qualifying plan with quota rows), Assignment (free goods), then the quota tabs
        assertEquals("Range", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Qualification", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Assignment", pager.getAdapter().getPageTitle(2).toString());
    }
}
