package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.ContractDao;
import app.data.CustomerInfo;
import app.reports.PrimaryContractFragment;
import app.reports.SecondaryContractFragment;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulth.R;

/**
 * Contract of the current customer: a primary and a secondary tab, whose fragments read the
 * contract id from this screen's EXTRA_CONTRACT.
 */
public class Contracts extends XnappBaseFragmentActivity {

    public static final String EXTRA_CONTRACT = "com.evdenor.xnapppresales.EXTRA_CONTRACT";

    public ViewPager pager;
    public SlidingTabLayout slidingTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_pager_layout);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_Contracts));
        try {
            // Without a contract given, the first contract of the visited customer is shown.
            if (getIntent().getStringExtra(EXTRA_CONTRACT) == null) {
                Cursor cursor = new ContractDao(this).getContracts(CustomerInfo.getCustomerId());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        getIntent().putExtra(EXTRA_CONTRACT, cursor.getString(cursor.getColumnIndex("ContractID")));
                    }
                    cursor.close();
                }
            }
            pager = (ViewPager) findViewById(R.id.pager);
            slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public Fragment getItem(int position) {
                    return position == 0 ? new PrimaryContractFragment() : new SecondaryContractFragment();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return getString(position == 0 ? R.string.LblText_PrimaryContract : R.string.LblText_SecondaryContract);
                }
            });
            slidingTabs.setViewPager(pager);
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }
}
