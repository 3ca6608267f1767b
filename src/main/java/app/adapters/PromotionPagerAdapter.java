/*
 * Builds the promotion detail pages for a ViewPager. getItem and getPageTitle both compare the
 * position with PromotionDetailsMainV1's tab fields, while the number of pages comes from the
 * caller.
 */
package app.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.reports.MechanicsTabFragment;
import app.reports.PromotionCustQuotaFragment;
import app.reports.PromotionListFragment;
import app.reports.PromotionLocationQuotaFragment;
import app.reports.PromotionQualificationFragment;
import app.reports.PromotionQuotaFragment;
import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;
import com.evdenor.xnappsales.ulth.R;

/**
 * Maps PromotionDetailsMainV1's tab positions to fragments and titles. getItem and getPageTitle
 * must list the same fields in the same order, or pages and titles drift apart.
 */
public class PromotionPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;

    /**
     * getCount returns this as is; positions past the known tabs still get a page through the
     * fallbacks.
     */
    public int pageCount = 0;

    public PromotionPagerAdapter(FragmentManager fm, Context mContext, int pageCount) {
        super(fm);
        context = mContext;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Separate ifs run in a fixed order, so if two tab fields share a value, the earlier one
        // wins here and in getPageTitle alike.
        if (position == PromotionDetailsMainV1.infoTab) {
            // Each call builds a new fragment instance.
            return new PromotionListFragment();
        }
        if (position == PromotionDetailsMainV1.quotaTab) {
            return new PromotionQualificationFragment();
        }
        if (position == PromotionDetailsMainV1.mechanicsTab) {
            return new MechanicsTabFragment();
        }
        if (position == PromotionDetailsMainV1.locationTab) {
            // locationTab gets PromotionQuotaFragment, titled Quota, while lastTab below gets
            // PromotionLocationQuotaFragment, titled Location Quota.
            return new PromotionQuotaFragment();
        }
        if (position == PromotionDetailsMainV1.customerTab2) {
            return new PromotionCustQuotaFragment();
        }
        if (position == PromotionDetailsMainV1.lastTab) {
            return new PromotionLocationQuotaFragment();
        }
        // Unmatched positions fall back to the Range page, here and in getPageTitle.
        return new PromotionListFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each title check uses the same field as the matching check in getItem, so the tab's
        // label follows its fragment.
        if (position == PromotionDetailsMainV1.infoTab) {
            return context.getResources().getString(R.string.LblText_Range);
        }
        if (position == PromotionDetailsMainV1.quotaTab) {
            return context.getResources().getString(R.string.LblText_Qualification);
        }
        if (position == PromotionDetailsMainV1.mechanicsTab) {
            return context.getResources().getString(R.string.LblText_Assignment);
        }
        if (position == PromotionDetailsMainV1.locationTab) {
            return context.getResources().getString(R.string.LblText_Quota);
        }
        if (position == PromotionDetailsMainV1.customerTab2) {
            return context.getResources().getString(R.string.LblText_Cust_Quota);
        }
        if (position == PromotionDetailsMainV1.lastTab) {
            return context.getResources().getString(R.string.LblText_Location_Quota);
        }
        return context.getResources().getString(R.string.LblText_Range);
    }


}
