package adapters;

import android.app.Activity;

import java.util.ArrayList;

import menu.MenuItem;

/**
 * Rows of the end-of-day menu: the item's icon and label (row layout main_menu_row).
 */
public class EndDayMenuAdapter extends IconMenuAdapter<MenuItem> {

	public EndDayMenuAdapter(Activity activity, ArrayList<MenuItem> items) {
		super(activity, items);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).type;
	}

	@Override
	public int iconOf(MenuItem item) {
		return item.iconRes;
	}

	@Override
	public String labelOf(MenuItem item) {
		return item.label;
	}
}
