package app.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;
import com.evdenor.xnappsales.ulth.R;

import app.reports.LoadTransferTab;

/**
 * Pages of the load transfer screen, one LoadTransferTab per list at the tab positions set by
 * LoadTransferMainV1 (Off Load, Add On, Damages, Van Spoils).
 */
public class LoadTransferPagerAdapter extends FragmentPagerAdapter {

    public Context context;
    public int tabCount;

    public LoadTransferPagerAdapter(FragmentManager fm, Context context, int tabCount) {
        super(fm);
        this.context = context;
        this.tabCount = tabCount;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        return LoadTransferTab.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == LoadTransferMainV1.secondTabPosition) {
            return context.getString(R.string.TabText_AddOn);
        } else if (position == LoadTransferMainV1.thirdTabPosition) {
            return context.getString(R.string.TabText_Damages);
        } else if (position == LoadTransferMainV1.fourthTabPosition) {
            return context.getString(R.string.TabText_VanSpoils);
        }
        return context.getString(R.string.TabText_OffLoad);
    }
}
