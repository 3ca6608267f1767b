package util;

import android.content.Context;
import android.widget.LinearLayout;

import app.util.PermissionUtils;

import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;

/** Shows the chosen filters as chips in a filter layout (as the selection screens do). */
public class FilterUtils {

    public static void applyFilterSummary(Context context, LinearLayout filterLayout, ArrayList<FilterResponse> filters) {
        PermissionUtils.updateFilterChips(context, filterLayout, filters);
    }
}
