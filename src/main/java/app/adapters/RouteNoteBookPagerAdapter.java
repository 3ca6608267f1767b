/*
 * Builds the route notebook pages for a ViewPager. Every page is a RouteNotebookFragment; the tab
 * position only chooses the numeric type passed to it and the title.
 */
package app.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.reports.RouteNotebookFragment;
import com.evdenor.xnapppresales.forms.startendday.RouteNoteBookTabV1;
import com.evdenor.xnappsales.ulth.R;

public class RouteNoteBookPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;

    /**
     * getCount returns this directly, so it may ask for positions that match none of the five tab
     * fields.
     */
    public int pageCount = 0;

    public RouteNoteBookPagerAdapter(FragmentManager fm, Context mContext, int pageCount) {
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
        // The default of 5 covers positions matching no tab, so such a page gets type 5 while
        // getPageTitle labels it with LblText_1.
        int type = 5;

        // The tab order maps straight to type: a position equal to thirdTab gives type 3 and title
        // LblText_3.
        if (position == RouteNoteBookTabV1.firstTab){
            type = 1;
        } else if (position == RouteNoteBookTabV1.secondTab){
            type = 2;
        } else if (position == RouteNoteBookTabV1.thirdTab){
            type = 3;
        } else if (position == RouteNoteBookTabV1.fourthTab){
            type = 4;
        } else if (position == RouteNoteBookTabV1.fifthTab){
            type = 5;
        }




        // Each call creates a new fragment, always with null as its second argument.
        return RouteNotebookFragment.newInstance(type, null);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (position == RouteNoteBookTabV1.firstTab){
            return context.getResources().getString(R.string.LblText_1);
        } else if (position == RouteNoteBookTabV1.secondTab){
            return context.getResources().getString(R.string.LblText_2);
        } else if (position == RouteNoteBookTabV1.thirdTab){
            return context.getResources().getString(R.string.LblText_3);
        } else if (position == RouteNoteBookTabV1.fourthTab){
            return context.getResources().getString(R.string.LblText_4);
        }
        else if (position == RouteNoteBookTabV1.fifthTab){
            return context.getResources().getString(R.string.LblText_5);
        }

        return context.getResources().getString(R.string.LblText_1);
    }
}
