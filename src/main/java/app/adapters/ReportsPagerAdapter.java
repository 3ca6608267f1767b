/*
 * Builds the report pages for a ViewPager by comparing the position with ReportsMainV1's tab
 * fields. The caller sets the page count and whether the order-type reports are detailed.
 */
package app.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.reports.OrderReportFragment;
import app.reports.OrderReportFragment2;
import app.reports.ReportsCollectionFragment;
import app.reports.ReportsOrderFragment;
import app.reports.ReturnReportFragment;
import com.evdenor.xnapppresales.forms.ReportsMainV1;
import com.evdenor.xnappsales.ulth.R;

public class ReportsPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;

    public int pageCount = 0;
    /**
     * Passed only to the order, invoice and B2B order pages; the collection and return pages and
     * the fallback page are built without it.
     */
    public boolean detailed = false;

    public ReportsPagerAdapter(FragmentManager fm, Context mContext, int pageCount, boolean detailed) {
        super(fm);
        context = mContext;
        this.pageCount = pageCount;
        this.detailed = detailed;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Else-if order means the first matching tab field wins, and getPageTitle follows the same
        // order.
        if (position == ReportsMainV1.orderTab) {
            OrderReportFragment2 fragItem = new OrderReportFragment2();
            return OrderReportFragment2.newInstance(detailed);
        } else if (position == ReportsMainV1.invoiceTab){
            ReportsOrderFragment fragItem = new ReportsOrderFragment();
            return ReportsOrderFragment.newInstance(detailed);
        }else if (position == ReportsMainV1.collectionTab){
            return new ReportsCollectionFragment();
        }
        else if (position == ReportsMainV1.returnTab){
            return new ReturnReportFragment();
        }
        else if (position == ReportsMainV1.b2bOrderTab){
            OrderReportFragment fragItem = new OrderReportFragment();
            return OrderReportFragment.newInstance(detailed);
        }
        // An unmatched position gets an OrderReportFragment2 built with no detailed flag, and
        // getPageTitle labels it as orders taken.
        return new OrderReportFragment2();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == ReportsMainV1.orderTab){
            return context.getResources().getString(R.string.LblText_OrderTaken);
        } else if (position == ReportsMainV1.invoiceTab){
            return context.getResources().getString(R.string.LblText_InvoiceTaken);
        } else if (position == ReportsMainV1.collectionTab){
            return context.getResources().getString(R.string.LblText_CollectionShort);

        }
        else if (position == ReportsMainV1.returnTab){
            return context.getResources().getString(R.string.LblText_Return);
        }
        else if (position == ReportsMainV1.b2bOrderTab){
            return context.getResources().getString(R.string.LblText_B2BOrder);
        }

        return context.getResources().getString(R.string.LblText_OrderTaken);
    }
}
