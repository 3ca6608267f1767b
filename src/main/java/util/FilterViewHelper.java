package util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;

/**
 * Shows the filters in force above an item list: one label per filter level that is not set to
 * "ALL". The layout is hidden when every level is "ALL".
 */
public class FilterViewHelper {

	public static void applyFilters(Activity activity, LinearLayout filterLayout, ArrayList<FilterResponse> filterResponses) {
		if (filterLayout == null) return;
		filterLayout.removeAllViews();
		if (filterResponses != null) {
			for (FilterResponse response : filterResponses) {
				if (response.getId() == null || response.getId().equals("ALL")) continue;
				TextView label = new TextView(activity);
				label.setText(response.getDescription());
				label.setPadding(8, 4, 8, 4);
				filterLayout.addView(label);
			}
		}
		filterLayout.setVisibility(filterLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
