package util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;

/**
 * Shows the filters in force above an item list: one label per filter level that is not set to
 * "ALL" (or "0", which FilterHierarchy sends for All), or that holds a list of entries picked. The
 * layout is hidden when every level is All.
 */
public class FilterViewHelper {

	public static void applyFilters(Activity activity, LinearLayout filterLayout, ArrayList<FilterResponse> filterResponses) {
		if (filterLayout == null) return;
		filterLayout.removeAllViews();
		if (filterResponses != null) {
			for (FilterResponse response : filterResponses) {
				// a level handed as a list (FilterHierarchyV3's levels 0 and 1) names the entries picked
				ArrayList<String> names = new ArrayList<>();
				if (response.getFilters() != null) for (MultiFilter entry : response.getFilters()) names.add(entry.getCategoryDescription());
				if (names.isEmpty() && (response.getId() == null || response.getId().equals("ALL") || response.getId().equals("0"))) continue;
				TextView label = new TextView(activity);
				label.setText(names.isEmpty() ? response.getDescription() : TextUtils.join(", ", names));
				label.setPadding(8, 4, 8, 4);
				filterLayout.addView(label);
			}
		}
		filterLayout.setVisibility(filterLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
