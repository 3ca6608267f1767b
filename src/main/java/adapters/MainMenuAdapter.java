package adapters;

import android.app.Activity;

import java.util.ArrayList;

import menuitems.MainMenuItem;

/**
 * Rows of the pre-sales main menu: the item's icon and label (row layout main_menu_row).
 */
public class MainMenuAdapter extends IconMenuAdapter<MainMenuItem> {

	public MainMenuAdapter(Activity activity, ArrayList<MainMenuItem> items) {
		super(activity, items);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).actionId;
	}

	@Override
	public int iconOf(MainMenuItem item) {
		return item.iconRes;
	}

	@Override
	public String labelOf(MainMenuItem item) {
		return item.label;
	}
}
