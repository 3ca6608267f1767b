package app.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.reports.CmpPromoFragment;
import app.reports.ExpiryFragment;
import app.reports.StockDetailsFragment;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetailsMainV1;
import com.evdenor.xnappsales.ulth.R;

/**
 * Maps the tab positions defined on MerchandiseStockDetailsMainV1 to fragments and titles. getItem
 * and getPageTitle must test the same fields in the same order so each page keeps its title.
 */
public class StockDetailsPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;

    public int pageCount = 0;

    public StockDetailsPagerAdapter(FragmentManager fm, Context mContext, int pageCount) {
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
        // The selection is read from static fields when the fragment is built, so those fields
        // must be set before the pager asks for this page.
        if (position == MerchandiseStockDetailsMainV1.detailsTab) {
            return StockDetailsFragment.newInstance(
                    MerchandiseStockDetailsMainV1.byCategory,
                    MerchandiseStockDetailsMainV1.mode,
                    MerchandiseStockDetailsMainV1.rowIndex,
                    MerchandiseStockDetailsMainV1.stockType);
        } else if (position == MerchandiseStockDetailsMainV1.cmpPromoTab){
            return new CmpPromoFragment();
        }else if (position == MerchandiseStockDetailsMainV1.expiryTab){
            return new ExpiryFragment();
        }
        // Positions that match no tab field get the details fragment, which fits the details title
        // that getPageTitle falls back to.
        return StockDetailsFragment.newInstance(
                MerchandiseStockDetailsMainV1.byCategory,
                MerchandiseStockDetailsMainV1.mode,
                MerchandiseStockDetailsMainV1.rowIndex,
                MerchandiseStockDetailsMainV1.stockType);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == MerchandiseStockDetailsMainV1.detailsTab){
            return context.getResources().getString(R.string.TitleText_Details);
        }else if (position == MerchandiseStockDetailsMainV1.cmpPromoTab){
            return "Cmp Promo";
        }else if (position == MerchandiseStockDetailsMainV1.expiryTab){
            return "Expiry";
        }
        return context.getResources().getString(R.string.TitleText_Details);
    }
}
