package com.evdenor.xnapppresales.forms;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.adapters.ReportsPagerAdapter;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulth.R;

/**
 * Reports: tabs of the day's orders, invoices, collections, returns and B2B orders. The fragments
 * read CALLING_FROM_REPAIR from this screen's intent; CALLING_FROM_CHAT (ChatActivity) turns on the
 * selection of orders whose PDF goes back to the chat as filePath.
 */
public class ReportsMainV1 extends XnappBaseFragmentActivity {

    // Tab positions read by ReportsPagerAdapter.
    public static int orderTab = 0;
    public static int invoiceTab = 1;
    public static int collectionTab = 2;
    public static int returnTab = 3;
    public static int b2bOrderTab = 4;

    public ViewPager pager;
    public SlidingTabLayout slidingTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_pager_layout);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Reports));
        try {
            pager = (ViewPager) findViewById(R.id.pager);
            slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            pager.setAdapter(new ReportsPagerAdapter(getSupportFragmentManager(), this, 5,
                    getIntent().getBooleanExtra("CALLING_FROM_CHAT", false)));
            slidingTabs.setViewPager(pager);
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }
}
