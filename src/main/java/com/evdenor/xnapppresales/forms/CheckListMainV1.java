/*
 * Shows a checklist screen as a ViewPager with sliding tabs and a label that steps through three
 * types. onCreate loads the layout, numbers the tabs, builds the pager adapter with the resulting
 * tab count and then opens the first available tab, so these steps must run in that order. The tab
 * indices are static, so all instances share them. The Done button notifies a hosting CheckList
 * before closing, and onFling consumes large swipes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.TabPagerAdapter;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulth.R;

public class CheckListMainV1 extends XnappBaseFragmentActivity {

    //region VARIABLES
    public static int firstTabIndex, secondTabIndex;
    public TextView typeLabel;
    //endregion

    public ViewPager pager;

    public SlidingTabLayout slidingTabs;
    public int tabCount = 0, typeIndex = 1;

    /**
     * Resets both indices to -1 and the count to 0, then numbers each tab in turn, so the first
     * gets 0, the second 1 and tabCount ends at 2.
     */
    public final void initTabIndices() {
        try {
            firstTabIndex = -1;
            secondTabIndex = -1;

            tabCount = 0;

            tabCount++;
            firstTabIndex = (tabCount - 1);

            tabCount++;
            secondTabIndex = (tabCount - 1);

        } catch (Exception e) {
            ErrorLogger.e("loadTabs", e, this.getClass().getSimpleName());
        }
    }

    public final void selectInitialTab() {
        // Falls back to the second tab when the first is -1; with both unset nothing is selected.
        // pager must already be assigned.
        int startTab = (firstTabIndex == -1) ? secondTabIndex : firstTabIndex;
        if (startTab == -1)
            return;
        pager.setCurrentItem(startTab);
    }

    //region EVENTS
    public void btnDone(View v) {
        // Only a parent activity that is a CheckList is told the list is done; the screen closes
        // either way.
        Activity act = getParent();
        if (act instanceof CheckList)
            ((CheckList) act).onCheckListDone();
        finish();
    }

    public void nextType(View v) {
        // Steps forward 1, 2, 3 and back to 1; any other value resets to 1 with the stock location
        // label.
        if (typeIndex == 1) {
            typeIndex = 2;
            typeLabel.setText(getString(R.string.MenuBtnText_Assets));
        } else if (typeIndex == 2) {
            typeIndex = 3;
            typeLabel.setText(getString(R.string.LblText_POS));
        } else {
            typeIndex = 1;
            typeLabel.setText(getString(R.string.LblText_Stock_Location));
        }
    }

    //endregion

    public void prevType(View v) {
        // Steps backward 1, 3, 2 and back to 1; any other value also resets to 1.
        if (typeIndex == 1) {
            typeIndex = 3;
            typeLabel.setText(getString(R.string.LblText_POS));
        } else if (typeIndex == 3) {
            typeIndex = 2;
            typeLabel.setText(getString(R.string.MenuBtnText_Assets));
        } else {
            typeIndex = 1;
            typeLabel.setText(getString(R.string.LblText_Stock_Location));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Close the screen right away when the app state does not allow it to run.
            if (AppUtils.shouldFinishActivity(this)) {
                finish();
                return;
            }

            setContentView(R.layout.checklist_main_layout_v1);
            typeLabel = (TextView) findViewById(R.id.tvType);

            setupToolbars(true, false, true, false, false, new int[]{}, null, getString(R.string.TabPage_CheckList));

            // Must run before the adapter is created, since the adapter receives tabCount.
            initTabIndices();

            pager = (ViewPager) findViewById(R.id.pager_checklist);
            // Assiging the Sliding Tab Layout View
            slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs_checklist);
            pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this, tabCount));
            slidingTabs.setViewPager(pager);

            selectInitialTab();
        } catch (Exception e) {
            ErrorLogger.e("onCreate", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // Reports the destruction to AppUtils before the base class tears the activity down.
        AppUtils.onActivityDestroyed(this, "CheckListMain - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Example: dx 150, dy 40 and velocityX 300 pass the horizontal test and return true,
            // while dx 80 fails it. Only absolute values are tested, so swipe direction does not
            // matter.
            float dx = e2.getX() - e1.getX();
            float dy = e1.getY() - e2.getY();

            // Horizontal or vertical swipes are consumed.
            if ((Math.abs(dy) < 250) && Math.abs(velocityX) >= 200 && Math.abs(dx) >= 120) {
                return true;
            } else if ((Math.abs(dx) < 250) && Math.abs(velocityY) >= 200 && Math.abs(dy) >= 120) {
                return true;
            }
        } catch (Exception ex) {
            ErrorLogger.e("onFling", ex, this.getClass().getSimpleName());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume after the base class has resumed.
        AppUtils.onActivityResumed(this);
    }
}
