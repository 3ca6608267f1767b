package com.evdenor.xnapppresales.forms.startendday;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.adapters.RouteNoteBookPagerAdapter;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulth.R;

/**
 * Route notebook: five tabs of free notes, each a RouteNotebookFragment kept in the preferences.
 */
public class RouteNoteBookTabV1 extends XnappBaseFragmentActivity {

    // Tab positions read by RouteNoteBookPagerAdapter.
    public static int firstTab = 0;
    public static int secondTab = 1;
    public static int thirdTab = 2;
    public static int fourthTab = 3;
    public static int fifthTab = 4;

    public ViewPager pager;
    public SlidingTabLayout slidingTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_pager_layout);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_RouteNoteBook));
        try {
            pager = (ViewPager) findViewById(R.id.pager);
            slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            pager.setAdapter(new RouteNoteBookPagerAdapter(getSupportFragmentManager(), this, 5));
            slidingTabs.setViewPager(pager);
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }
}
