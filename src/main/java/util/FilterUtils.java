package util;

import android.app.Activity;
import android.widget.LinearLayout;

import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;

/** Shows the chosen filters as chips in a filter layout (as the selection screens do). */
public class FilterUtils {

    public static void applyFilterSummary(Activity context, LinearLayout filterLayout, ArrayList<FilterResponse> filters) {
        FilterViewHelper.applyFilters(context, filterLayout, filters);
    }
}
