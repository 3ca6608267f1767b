package adapters;

import android.app.Activity;

import java.util.ArrayList;

import model.InfoMenuItem;

/**
 * Rows of the information menu: the item's icon and title (row layout main_menu_row).
 */
public class InfoMenuAdapter extends IconMenuAdapter<InfoMenuItem> {

	public InfoMenuAdapter(Activity activity, ArrayList<InfoMenuItem> items) {
		super(activity, items);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public int iconOf(InfoMenuItem item) {
		return item.iconRes;
	}

	@Override
	public String labelOf(InfoMenuItem item) {
		return item.title;
	}
}
